/*
 * Records operator actions as operate log rows and pages through them. orderOperate adds the
 * current session user and forwards to insertOperate. insertOperate builds a new entity marked not
 * deleted and not uploaded, stamps the current time, and does a selective insert.
 */
package com.hd.supermarket.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.mapper.OperateLogMapper;
import com.hd.supermarket.model.OperateLogEntity;
import com.hd.supermarket.service.IOperateLogService;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class OperateLogServiceImpl extends
        BaseServiceImpl<OperateLogEntity, OperateLogMapper>
        implements IOperateLogService {

    @Override
    public void orderOperate(String typeName, Long authorizationEmployeeId, String reamrks) {
        // Order operations are logged as type 1. A null session user id or a null authorizing
        // employee id is stored as 0, and Long ids are narrowed with intValue.
        insertOperate(1, typeName,
                Session.currentSession().getUserId() == null ? 0:Session.currentSession().getUserId().intValue(),
                authorizationEmployeeId==null ? 0: authorizationEmployeeId.intValue(), reamrks);
    }

    @Override
    public void insertOperate(Integer type, String typeName, Integer employeeId, Integer authorizationEmployeeId, String reamrks) {
        OperateLogEntity operateLogEntity = new OperateLogEntity();
        operateLogEntity.setCreateTime(new Date());
        operateLogEntity.setAuthorizationEmployeeId(authorizationEmployeeId);
        operateLogEntity.setIsDeleted(0);
        operateLogEntity.setIsUpload(0);
        operateLogEntity.setEmployeeId(employeeId);
        operateLogEntity.setReamrks(reamrks);
        operateLogEntity.setType(type);
        operateLogEntity.setTypeName(typeName);
        mapper.insertSelective(operateLogEntity);
    }

    @Override
    public PageInfo<OperateLogEntity> selectPages(PageInfo<OperateLogEntity> pageInfo, Example example) {
        // startPage must run directly before selectByExample, because PageHelper applies the page
        // only to the next query on this thread.
        PageHelper.startPage(pageInfo.getPageNum(), pageInfo.getPageSize());
        List<OperateLogEntity> operateLogEntities =  selectByExample(example);
        return new PageInfo<>(operateLogEntities);
    }

}
