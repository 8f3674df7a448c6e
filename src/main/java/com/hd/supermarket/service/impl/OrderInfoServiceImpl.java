/*
 * Manages sales orders: paged listing, filling new held orders, counting held orders and upload
 * bookkeeping. initOrder fills a fresh order from the current Session. getOrderUpload selects
 * orders still pending upload. updateToUploaded, updateUploadRetryCount and updateUploadStatus
 * change the upload flag and retry count. fixBug runs a one-time data migration guarded by a
 * version value kept in ConfigProperties.
 */
package com.hd.supermarket.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.mapper.OrderDiscountDetailMapper;
import com.hd.supermarket.mapper.OrderInfoMapper;
import com.hd.supermarket.mapper.UserThronesMapper;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.service.IOrderInfoService;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class OrderInfoServiceImpl extends BaseServiceImpl<OrderInfo, OrderInfoMapper> implements IOrderInfoService {

    /**
     * Read by fixAuthorizerId to translate stored authorizer ids into user ids.
     */
    @Autowired
    private UserThronesMapper userThronesMapper;
    @Autowired
    private OrderDiscountDetailMapper orderDiscountDetailMapper;

    @Override
    public PageInfo<OrderInfoDto> selectByPages(PageInfo<?> pages, Example example) {
        // PageHelper paging applies only to the next query, so startPage has to stay directly
        // before selectByExample. The page metadata is then copied into a DTO PageInfo, and the
        // list is converted separately.
        PageHelper.startPage(pages.getPageNum(), pages.getPageSize());
        List<OrderInfo> orderInfos = selectByExample(example);
        PageInfo<OrderInfo> pageInfo = new PageInfo<>(orderInfos);
        PageInfo<OrderInfoDto> result = new PageInfo<>();
        BeanUtils.copyProperties(pageInfo, result);
        result.setList(Utils.copyProperties(pageInfo.getList(), OrderInfoDto.class));
        return result;
    }

    @Override
    public void initOrder(OrderInfoDto orderInfo) {
        // 订单号为空时才生成
        if (Utils.isEmpty(orderInfo.getOrderCode())) {
            orderInfo.setOrderCode(GetSqlite.getInstance().getOrderService().consumeOrderCode());
        }
        // A new order starts flagged deleted. countHangOrder and fixAuthorizerId only look at
        // orders with deleted false, so this order is excluded from both until the flag is cleared
        // elsewhere.
        orderInfo.setDeleted(true);
        //2.交易时间
        orderInfo.setCreateTime(new Date());
        //3.状态 0挂单
        orderInfo.setOrderStatus(0);
        //4.是否上传
        orderInfo.setUploaded(false);
        //5.对应商户id
        orderInfo.setMerchantId(Session.currentSession().getMerchantId());
        //6.对应门店id
        orderInfo.setShopId(Session.currentSession().getShopId());
        //7.对应收银员id
        orderInfo.setCashier(Session.currentSession().getUserId());
        //对应实收金额
        orderInfo.setActualPaymentAmount(BigDecimal.ZERO);
        orderInfo.setRPaymentAmount(BigDecimal.ZERO);
        orderInfo.setRSmallChange(BigDecimal.ZERO);
        orderInfo.setRWipeAmount(BigDecimal.ZERO);
        orderInfo.setDeliveryAmount(BigDecimal.ZERO);
        Utils.initObject(orderInfo, "id");
    }

    @Override
    public void fixBug() {
        // Migration errors are logged and not rethrown. The version is written only when the
        // migration finishes, so a failed run is tried again on the next call.
        try {
            fixAuthorizerId();
        } catch (Exception ex) {
            log.error("fixBug:", ex);
        }
    }

    private void fixAuthorizerId() {
        // Runs only while the stored version is below 2, and a missing setting counts as 0. Every
        // finishing path writes Work.VERSION, so later calls skip the migration as long as that
        // constant is at least 2. A non-numeric setting throws, and fixBug catches it.
        if (Long.parseLong(ConfigProperties.getString("OrderInfoServiceImpl.version", "0")) < 2) {
            List<UserThronesEntity> userThronesEntities = userThronesMapper.selectAll();
            if (userThronesEntities == null || userThronesEntities.isEmpty()) {
                ConfigProperties.setString("OrderInfoServiceImpl.version", String.valueOf(Work.VERSION));
                return;
            }

            Example example = new Example(OrderInfo.class);
            example.createCriteria().
                    andEqualTo("deleted", Boolean.FALSE).
                    andGreaterThan("authorizerId", 0);

            List<OrderInfo> list = mapper.selectByExample(example);

            if (list == null || list.isEmpty()) {
                ConfigProperties.setString("OrderInfoServiceImpl.version", String.valueOf(Work.VERSION));
                return;
            }
            // Maps each user-throne row id to its userId, and duplicate ids keep the later row.
            // For example, a row with id 5 and userId 12 turns an order authorizerId of 5 into 12.
            Map<Long, Long> userThronesMap = userThronesEntities.stream().collect(Collectors.toMap(UserThronesEntity::getId, UserThronesEntity::getUserId, (k1, k2) -> k2));

            for (OrderInfo orderInfo : list) {
                if (!Utils.greaterZero(orderInfo.getAuthorizerId())) {
                    continue;
                }
                Long userId = userThronesMap.get(orderInfo.getAuthorizerId());
                // An order whose authorizer id has no mapping, or maps to a non-positive user id,
                // keeps its authorizerId.
                if (!Utils.greaterZero(userId)) {
                    continue;
                }

                orderInfo.setAuthorizerId(userId);
                orderInfo.setId(orderInfo.getId());
                mapper.updateByPrimaryKeySelective(orderInfo);
            }
            ConfigProperties.setString("OrderInfoServiceImpl.version", String.valueOf(Work.VERSION));
        }
    }

    @Override
    public Integer countHangOrder() {
        Example example = new Example(OrderInfo.class);
        // Held orders are those with orderStatus 0, as set by initOrder, and deleted false.
        example.createCriteria().
                andEqualTo("deleted", Boolean.FALSE).
                andEqualTo("orderStatus", Utils.ZERO);
        return mapper.selectCountByExample(example);
    }

    @Override
    public int updateToUploaded(Long id) {
        // The selective update writes only non-null fields. This fresh entity therefore changes
        // just the uploaded flag, retry count and update time of the matching row.
        OrderInfo model = new OrderInfo();
        model.setUploaded(Boolean.TRUE);
        model.setUploadRetryCount(0);
        model.setLastUpdateTime(new Date());
        Example example = new Example(model.getClass());
        example.and().andEqualTo("id", id);
        return mapper.updateByExampleSelective(model, example);
    }

    @Override
    public void initData() {

    }

    @Override
    public List<OrderInfo> getOrderUpload(RowBounds rowBounds) {
        return getOrderUpload(rowBounds, null, null);
    }

    @Override
    public List<OrderInfo> getOrderUpload(RowBounds rowBounds, Long beginTime, Long endTime) {
        Example example = new Example(OrderInfo.class);
        // The paymentTime window is applied only when both bounds are given. If either bound is
        // null, every pending non-held order qualifies.
        if (beginTime != null && endTime != null) {
            example.and()
                    .andEqualTo("uploaded", false)
                    .andNotEqualTo("orderStatus", 0)
                    .andGreaterThanOrEqualTo("paymentTime", beginTime)
                    .andLessThanOrEqualTo("paymentTime", endTime);
        } else {
            example.and()
                    .andEqualTo("uploaded", false)
                    .andNotEqualTo("orderStatus", 0);
        }
        // This group is ANDed with the one above: the retry count must be below
        // Work.MAX_UPLOAD_RETRY_COUNT or still null.
        example.and()
                .andLessThan("uploadRetryCount", Work.MAX_UPLOAD_RETRY_COUNT)
                .orIsNull("uploadRetryCount");
        // This group is ORed with the two above. An order not yet uploaded, with orderSource other
        // than 0 and a non-null retry count under the limit, is selected even if it is held or
        // outside the payment window.
        example.or()
                .andEqualTo("uploaded", false)
                .andNotEqualTo("orderSource", 0)
                .andLessThan("uploadRetryCount", Work.MAX_UPLOAD_RETRY_COUNT);
        // 按id降序
        example.orderBy("id").desc();

        List<OrderInfo> data = selectByExampleAndRowBounds(example, rowBounds);

        return data;
    }

    @Override
    public int updateUploadRetryCount(Long id, Integer retryCount) {
        OrderInfo model = new OrderInfo();
        model.setUploadRetryCount(retryCount);
        model.setLastUpdateTime(new Date());
        Example example = new Example(OrderInfo.class);
        example.and().andEqualTo("id", id);
        return mapper.updateByExampleSelective(model, example);
    }

    @Override
    public void updateUploadStatus(Map<String, Object> map, Integer uploaded) {
        Example example = new Example(OrderInfo.class);
        example.and()
                .andGreaterThanOrEqualTo("paymentTime", map.get("beginTime"))
                .andLessThanOrEqualTo("paymentTime", map.get("endTime"));

        OrderInfo orderInfo = new OrderInfo();
        // Any uploaded value other than 0, null included, marks the orders uploaded. Resetting to
        // 0 also zeroes the retry count, so the retry limit no longer keeps those orders out of
        // getOrderUpload.
        orderInfo.setUploaded(Utils.ZERO.equals(uploaded) ? Boolean.FALSE : Boolean.TRUE);//1是true 0是false
        if (Utils.ZERO.equals(uploaded)) {
            orderInfo.setUploadRetryCount(0);
        }
        orderInfo.setLastUpdateTime(new Date());

        updateByExampleSelective(orderInfo, example);
    }
}
