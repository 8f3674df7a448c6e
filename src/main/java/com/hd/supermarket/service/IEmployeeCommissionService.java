package com.hd.supermarket.service;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.model.EmployeeCommissionEntity;
import com.hd.supermarket.model.dto.EmployeeCommissionDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.service.impl.IInitService;

import java.util.List;
import java.util.Map;

/**
 * Title: IEmployeeCommissionService
 */
public interface IEmployeeCommissionService extends BaseService<EmployeeCommissionEntity>, IUploadService, IInitService {


    /**
     * 计算员工提成
     *
     * @param orderInfo 订单数据
     * @return 计算结果
     */
    List<EmployeeCommissionEntity> calEmployeeCommission(OrderInfoDto orderInfo, List<OrderItemDto> orderItems);

    /**
     * 查询本地员工提成
     *
     * @param params 查询参数
     */
    PageInfo<EmployeeCommissionDto> selectLocalByPage(PageInfo<EmployeeCommissionDto> pageParam, Map<String, Object> params);
}
