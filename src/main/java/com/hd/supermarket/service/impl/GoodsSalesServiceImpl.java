/*
 * Stores goods sales rows through the base service, overriding the single-row writes and the list
 * insert so each runs inside a lock on the shared mapper instance. Concurrent callers going
 * through these methods therefore write one at a time. An empty list insert returns 0 before
 * taking the lock. updateOldId calls the mapper without the lock.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.mapper.GoodsSalesMapper;
import com.hd.supermarket.model.GoodsSalesEntity;
import com.hd.supermarket.service.IGoodsSalesService;
import com.hd.supermarket.util.Utils;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class GoodsSalesServiceImpl extends BaseServiceImpl<GoodsSalesEntity, GoodsSalesMapper>
        implements IGoodsSalesService {

    @Override
    public int deleteByPrimaryKey(Object primaryKey) {
        // The lock is the injected mapper object itself, so only code that also synchronizes on it
        // is serialized with these writes.
        synchronized (mapper) {
          return  mapper.deleteByPrimaryKey(primaryKey);
        }
    }

    @Override
    public int insert(GoodsSalesEntity record) {
        synchronized (mapper) {
            return  mapper.insert(record);
        }
    }

    @Override
    public int insertSelective(GoodsSalesEntity record) {
        synchronized (mapper) {
            return  mapper.insertSelective(record);
        }
    }

    @Override
    public int updateByPrimaryKeySelective(GoodsSalesEntity record) {
        synchronized (mapper) {
            return  mapper.updateByPrimaryKeySelective(record);
        }
    }

    @Override
    public int updateByPrimaryKey(GoodsSalesEntity record) {
        synchronized (mapper) {
            return  mapper.updateByPrimaryKey(record);
        }
    }

    @Override
    public int insertList(List<GoodsSalesEntity> records) {
        // When Utils.isEmpty reports the list empty, 0 is returned with no lock taken and no
        // database call made.
        if (Utils.isEmpty(records)) {
            return 0;
        }
        synchronized (mapper) {
            return  mapper.insertList(records);
        }
    }

    @Override
    public void updateOldId() {
        // Runs outside the mapper lock, unlike the write methods above.
        mapper.updateOldId();
    }
}
