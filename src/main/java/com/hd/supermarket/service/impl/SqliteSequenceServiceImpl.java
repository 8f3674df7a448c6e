/*
 * Keeps a numeric counter per name in a sequence table. getConsumeMachineSeq reads it, creating it
 * at zero on first use, and updateConsumeMachineSeq stores the value after a given one, wrapping
 * back to zero.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.mapper.SqliteSequenceMapper;
import com.hd.supermarket.model.SqliteSequence;
import com.hd.supermarket.service.ISqliteSequenceService;
import com.hd.supermarket.util.Utils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class SqliteSequenceServiceImpl implements ISqliteSequenceService {

    @Autowired
    private SqliteSequenceMapper sqliteSequenceMapper;

    @Override
    public Integer getConsumeMachineSeq(String name) {
        SqliteSequence sqliteSequence = new SqliteSequence();
        sqliteSequence.setName(name);
        // Looks up rows by name; if several match, the first one's value is used.
        List<SqliteSequence> sequenceList = sqliteSequenceMapper.select(sqliteSequence);
        if(Utils.isNotEmpty(sequenceList)){
            return sequenceList.get(0).getSeq();
        }else {
            // A missing counter is inserted with 0, and 0 is returned.
            return this.addConsumeMachineSeq(name);
        }
    }

    @Override
    public Integer addConsumeMachineSeq(String name) {
        Integer seq = Utils.ZERO;
        SqliteSequence sqliteSequence = new SqliteSequence();
        sqliteSequence.setName(name);
        sqliteSequence.setSeq(seq);
        sqliteSequenceMapper.insertSelective(sqliteSequence);
        return seq;
    }

    @Override
    public Integer updateConsumeMachineSeq(@NonNull Integer seq,String name) {
        String toHex = Utils.intToHex(seq);
        Example example = new Example(SqliteSequence.class);
        example.and()
                .andEqualTo("name",name);
        SqliteSequence sqliteSequence = new SqliteSequence();
        Integer nexSeq = seq+1;
        // When Utils.intToHex gives "FFFF", the next value is 0 instead of seq+1; any other seq
        // advances by one, for example 10 becomes 11.
        if(toHex.equalsIgnoreCase("FFFF")){
            nexSeq = Utils.ZERO;
        }
        sqliteSequence.setSeq(nexSeq);
        // Sets only seq on every row with this name and returns the number of rows updated.
        return sqliteSequenceMapper.updateByExampleSelective(sqliteSequence, example);
    }
}
