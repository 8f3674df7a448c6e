/*
 * Turns an order's items into commission records for the salesperson, reading each commodity's
 * commission settings, inserting each record locally and returning them. New records carry
 * isUpload 0; updateToUploaded sets it to 1 for one id after sending, and initData sets a null
 * isUpload to 0 so older rows enter the same flow. selectLocalByPage pages a mapper query through
 * PageHelper.
 */
package com.hd.supermarket.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.mapper.EmployeeCommissionMapper;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.EmployeeCommissionEntity;
import com.hd.supermarket.model.dto.EmployeeCommissionDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.service.ICommodityService;
import com.hd.supermarket.service.IEmployeeCommissionService;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * 员工提成：按商品档案的提成设置（比例优先，否则固定金额）为营业员生成提成记录，待上传云端
 */
@Service
public class EmployeeCommissionServiceImpl extends BaseServiceImpl<EmployeeCommissionEntity, EmployeeCommissionMapper> implements IEmployeeCommissionService {

    /**
     * 提成方式：0 按固定金额（元），1 按比例（%），与商品档案的提成下拉框一致
     */
    private static final int TYPE_FIXED = 0;
    /**
     * Stored in the record's type field so a saved row shows whether ratioCommission or
     * fixedCommission was applied.
     */
    private static final int TYPE_RATIO = 1;

    @Autowired
    private ICommodityService commodityService;

    @Override
    public List<EmployeeCommissionEntity> calEmployeeCommission(OrderInfoDto orderInfo, List<OrderItemDto> orderItems) {
        // A null order or null item list returns this empty list with nothing written.
        List<EmployeeCommissionEntity> list = new ArrayList<>();
        if (orderInfo == null || orderItems == null) {
            return list;
        }
        // One timestamp shared by every record of the call, so all rows of one order carry the
        // same createTime.
        Date now = new Date();
        for (OrderItemDto item : orderItems) {
            // 明细的营业员优先，否则取整单营业员
            Long employeeId = Utils.greaterZero(item.getSalespersonId()) ? item.getSalespersonId() : orderInfo.getSalesperson();
            // Items without a positive salesperson from either source, or without a commodity id,
            // get no record.
            if (!Utils.greaterZero(employeeId) || item.getCommodityId() == null) {
                continue;
            }
            // One lookup per item; a commodity that no longer exists skips the item.
            Commodity commodity = commodityService.selectByPrimaryKey(item.getCommodityId());
            if (commodity == null) {
                continue;
            }
            BigDecimal quantity = Utils.initValue(item.getQuantity());
            BigDecimal amount = Utils.initValue(item.getTotalAmount());
            EmployeeCommissionEntity entity = new EmployeeCommissionEntity();
            // The ratio wins when both settings are positive. Example: amount 50.00 at rate 5
            // gives 50.00 * 5 / 100 = 2.50, rounded half-up to two places.
            if (Utils.greaterZero(commodity.getCommissionRate())) {
                entity.setType(TYPE_RATIO);
                entity.setRatioCommission(commodity.getCommissionRate());
                entity.setCommissionAmount(amount.multiply(commodity.getCommissionRate())
                        .divide(Utils.HUNDRED, 2, BigDecimal.ROUND_HALF_UP));
            } else if (Utils.greaterZero(commodity.getCommissionMoney())) {
                entity.setType(TYPE_FIXED);
                entity.setFixedCommission(commodity.getCommissionMoney());
                // The fixed amount is per unit, e.g. quantity 2.5 at 1.00 gives 2.50 after
                // rounding half-up to two places.
                entity.setCommissionAmount(quantity.multiply(commodity.getCommissionMoney()).setScale(2, BigDecimal.ROUND_HALF_UP));
            } else {
                // Commodities with neither a positive rate nor a positive fixed amount produce no
                // record.
                continue;
            }
            entity.setMerchantId(orderInfo.getMerchantId());
            entity.setShopId(orderInfo.getShopId());
            entity.setOrderId(orderInfo.getId());
            entity.setOrderCode(orderInfo.getOrderCode());
            entity.setCommodityId(item.getCommodityId());
            entity.setCommodityName(item.getCommodityName());
            entity.setBarCode(item.getCommodityBarcode());
            entity.setOrderItemId(item.getId());
            entity.setEmployeeId(employeeId);
            entity.setSalesQuantity(quantity);
            entity.setSalesAmount(amount);
            entity.setCreateTime(now);
            // Uses the order's statistics time when present, otherwise the shared now.
            entity.setStatisticsTime(orderInfo.getStatisticsTime() == null ? now : orderInfo.getStatisticsTime());
            entity.setIsDeleted(Utils.ZERO);
            entity.setIsUpload(Utils.ZERO);
            // Each record is inserted before it joins the returned list, so the list holds only
            // inserted entities.
            mapper.insertSelective(entity);
            list.add(entity);
        }
        return list;
    }

    @Override
    public PageInfo<EmployeeCommissionDto> selectLocalByPage(PageInfo<EmployeeCommissionDto> pageParam, Map<String, Object> params) {
        // startPage must directly precede the mapper call, since PageHelper applies it to the next
        // query on this thread; PageInfo then reads the total from the returned page.
        PageHelper.startPage(pageParam.getPageNum(), pageParam.getPageSize());
        return new PageInfo<>(mapper.selectCommissionByParams(params));
    }

    @Override
    public int updateToUploaded(Long id) {
        // Only id and isUpload are set and the selective update writes non-null fields, so other
        // columns keep their values.
        EmployeeCommissionEntity entity = new EmployeeCommissionEntity();
        entity.setId(id);
        entity.setIsUpload(Utils.ONE);
        return mapper.updateByPrimaryKeySelective(entity);
    }

    /**
     * 未标记上传状态的记录补为未上传，使其进入上传队列
     */
    @Override
    public void initData() {
        EmployeeCommissionEntity entity = new EmployeeCommissionEntity();
        entity.setIsUpload(Utils.ZERO);
        Example example = new Example(EmployeeCommissionEntity.class);
        // Matches only rows whose isUpload is null; rows already 0 or 1 keep their value.
        example.and().andIsNull("isUpload");
        mapper.updateByExampleSelective(entity, example);
    }
}
