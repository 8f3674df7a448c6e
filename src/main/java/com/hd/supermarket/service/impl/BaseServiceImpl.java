/*
 * Generic service base that forwards each CRUD, example and paging call to the tk.mybatis mapper
 * Spring injects for the subclass's mapper type M. Only dataExchange has logic of its own. It
 * replaces a whole table inside one transaction, and it finds the table's entity class from the
 * subclass's generic declaration through getModelClass.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.service.BaseService;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

import tk.mybatis.mapper.common.Mapper;
import tk.mybatis.mapper.entity.Example;

/**
 * Service基类，所有通用操作经由对应的 tk.mybatis Mapper 完成
 *
 * @param <MODEL> 模型对象
 * @param <M>     模型对应的Mapper
 */
public abstract class BaseServiceImpl<MODEL, M extends Mapper<MODEL>> implements BaseService<MODEL> {

    /**
     * Created with getClass(), so log lines carry the concrete subclass name rather than the base
     * class.
     */
    protected Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    protected M mapper;

    /**
     * 本地数据替换为传入的数据：先清空本地表，再逐条插入，返回插入的条数，失败返回-1
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int dataExchange(List<MODEL> list) {
        // Every exception inside the try is caught, so Spring never sees one. Marking the current
        // transaction rollback-only is what undoes the delete and any partial inserts, and the
        // caller gets -1 instead of an exception.
        try {
            mapper.deleteByExample(new Example(getModelClass()));
            // The delete has already run at this point, so a null list leaves the table empty and
            // returns 0. An empty list also ends with 0, through the empty stream sum.
            if (list == null) {
                return 0;
            }
            // Rows are inserted one at a time with insertSelective, so null fields are left out of
            // each insert. The result is the sum of the per-row counts; for example, three rows
            // that each report 1 give 3.
            return list.stream().mapToInt(mapper::insertSelective).sum();
        } catch (Exception e) {
            log.error("数据交换失败", e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return -1;
        }
    }

    @Override
    public int deleteByPrimaryKey(Object key) {
        return mapper.deleteByPrimaryKey(key);
    }

    @Override
    public int insert(MODEL record) {
        return mapper.insert(record);
    }

    @Override
    public int insertSelective(MODEL record) {
        return mapper.insertSelective(record);
    }

    @Override
    public List<MODEL> selectAll() {
        return mapper.selectAll();
    }

    @Override
    public MODEL selectByPrimaryKey(Object key) {
        return mapper.selectByPrimaryKey(key);
    }

    @Override
    public List<MODEL> select(MODEL record) {
        return mapper.select(record);
    }

    /**
     * 按条件查询前 count 条
     */
    @Override
    public List<MODEL> select(MODEL record, int count) {
        // RowBounds(0, count) asks MyBatis for matching rows 0 to count-1, matching on the
        // non-null fields of record; count 10 gives at most the first ten.
        return mapper.selectByRowBounds(record, new RowBounds(0, count));
    }

    /**
     * 按条件从第 offset 条起查询 limit 条
     */
    @Override
    public List<MODEL> select(MODEL record, int offset, int limit) {
        // offset is zero-based, so offset 20 with limit 10 returns the 21st to 30th matching rows.
        return mapper.selectByRowBounds(record, new RowBounds(offset, limit));
    }

    @Override
    public int updateByPrimaryKey(MODEL record) {
        return mapper.updateByPrimaryKey(record);
    }

    @Override
    public int updateByPrimaryKeySelective(MODEL record) {
        return mapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public List<MODEL> selectByExample(Object example) {
        return mapper.selectByExample(example);
    }

    @Override
    public List<MODEL> selectByExampleAndRowBounds(Object example, RowBounds rowBounds) {
        return mapper.selectByExampleAndRowBounds(example, rowBounds);
    }

    @Override
    public Integer updateByExampleSelective(MODEL record, Object example) {
        return mapper.updateByExampleSelective(record, example);
    }

    @SuppressWarnings("unchecked")
    private Class<MODEL> getModelClass() {
        // Reads the first type argument of the direct generic superclass. This works when the
        // concrete service extends BaseServiceImpl<SomeModel, SomeMapper> directly; a class whose
        // direct superclass is not parameterized makes the ParameterizedType cast throw.
        return (Class<MODEL>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
