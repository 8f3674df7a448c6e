/*
 * Declares the order side of the till: placing and checking out an OrderInfoDto, and handing out
 * order codes. It also covers paying online or as a non-member and refunding a PaymentRecord
 * through several payment channels. Amounts are worked out with zero-wiping, and order data can be
 * cleared or deleted. Most results come wrapped in ServiceResult or as a JSONObject. The
 * calculation steps calculationOrder and calIntegralAmount return void.
 */
package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberOrderDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.PaymentType;

import java.math.BigDecimal;
import java.util.List;

public interface IOrderService {

    ServiceResult<List<MemberOnceCardProjectEntity>> onceCardComsume(OrderInfoDto orderInfoDto);

    /**
     * Paging is driven by the passed PageInfo, filtered by the isDeleted flag, orderStatus and
     * orderCode.
     */
    PageInfo<OrderInfoDto> selectByPages(PageInfo<?> pages, boolean isDeleted, int orderStatus, String orderCode);


    /**
     * Returns a code as a String, while generateOrderCode below returns nothing.
     */
    String consumeOrderCode();

    void generateOrderCode();

    ServiceResult<String> downOrder(OrderInfoDto orderInfo, List<OrderItemDto> orderItemsDeleted);

    /**
     * Same as the two-argument form, with an added isLock flag.
     */
    ServiceResult<String> downOrder(OrderInfoDto orderInfo, List<OrderItemDto> orderItemsDeleted, Boolean isLock);

    boolean checkMemberOfPromoton9(OrderInfoDto orderInfoDto);

    ServiceResult<OrderInfoDto> findOrderInfoDto(Long id);

    /**
     * Takes lastUpdateId along with the order id.
     */
    ServiceResult<String> deleteOrder(Long orderId, Long lastUpdateId);

    ServiceResult<String> checkout(OrderInfoDto orderInfo, Boolean isLock);

    /**
     * This overload looks the order up from an OrderInfo probe and returns the DTO bare. The
     * Long-id form above wraps it in a ServiceResult.
     */
    OrderInfoDto findOrderInfoDto(OrderInfo orderFind);

    JSONObject onlinePaymentOrder(OrderInfoDto orderInfo, PaymentType paymentType, BaseDto dto, MemberOrderDto memberOrderDto);

    BaseDto notMemberPay(OrderInfoDto orderInfo, MemberInfoEntity memberInfoDto, Integer paymentMethod);

    /**
     * Each refund method takes the PaymentRecord and returns one inside a ServiceResult. Every one
     * after scanPayRefound also takes a checkFlag.
     */
    ServiceResult<PaymentRecord> scanPayRefound(PaymentRecord payment);

    ServiceResult<PaymentRecord> unionPayRefund(PaymentRecord paymentRecord, boolean checkFlag);

    ServiceResult<PaymentRecord> devicePayRefund(PaymentRecord paymentRecord, boolean checkFlag);

    ServiceResult<PaymentRecord> bichengPayRefund(PaymentRecord paymentRecord, boolean checkFlag);

    ServiceResult<PaymentRecord> allinPayRefund(PaymentRecord paymentRecord, boolean checkFlag);

    void calculationOrder(OrderInfoDto orderInfo);

    /**
     * wipeZero takes only the amount; wipeAmount takes the amounts before and after wiping and
     * returns the wiped-off difference.
     */
    BigDecimal wipeZero(BigDecimal amount);

    BigDecimal wipeAmount(BigDecimal before, BigDecimal after);

    JSONObject clearBusinessRecord(Integer shopId, String clearStartTime, String clearEndTime);

    /**
     * Returns a boxed Boolean rather than a primitive.
     */
    Boolean flowDeleted();

    MemberOrderDto getMemberInfo(OrderInfoDto orderInfoDto);

    void calIntegralAmount(OrderInfoDto orderInfo);

    void orderDeleteByCode(JSONObject params);
}
