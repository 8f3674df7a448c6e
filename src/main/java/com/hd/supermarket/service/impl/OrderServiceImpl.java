/*
 * Prices, saves, checks out and refunds point-of-sale orders, using local mapper tables and remote
 * sync services. downOrder inserts or updates a pending order with a JSON payload snapshot.
 * calculationOrder first re-runs the promotion chain (type 9 member limits, category, types 3, 0,
 * 8, 1 and 2, whole-order type 5, full reduction), then prices lines, adds tax, wipes change and
 * spreads order-level discounts over lines. checkout writes items, aggregated discount rows and
 * payment records under the shared Work checkout lock and uploads after commit; onlinePaymentOrder
 * turns a payment-channel reply into a payment record and calls it. Order codes come from the
 * counter behind synchronized consumeOrderCode.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.SerialPort.ClientDisplay;
import com.hd.supermarket.SerialPort.PrintBox;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.ClearDataSynchronized;
import com.hd.supermarket.dataSynchronized.MemberCouponSynchronized;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dataSynchronized.OrderSynchronized;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.mapper.CommodityMapper;
import com.hd.supermarket.mapper.GoodsSalesMapper;
import com.hd.supermarket.mapper.GoodsStockMapper;
import com.hd.supermarket.mapper.OperateLogMapper;
import com.hd.supermarket.mapper.OrderDiscountDetailMapper;
import com.hd.supermarket.mapper.OrderInfoMapper;
import com.hd.supermarket.mapper.OrderItemMapper;
import com.hd.supermarket.mapper.PaymentRecordMapper;
import com.hd.supermarket.mapper.PrintListMapper;
import com.hd.supermarket.mapper.SQLMapper;
import com.hd.supermarket.mapper.ShiftRecordMapper;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.GoodsSalesEntity;
import com.hd.supermarket.model.LeshuaPayEntity;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.MemberIntegralRecordEntity;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.OperateLogEntity;
import com.hd.supermarket.model.OrderDiscountDetail;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.PrintList;
import com.hd.supermarket.model.SaobeiBarcodepay;
import com.hd.supermarket.model.ShiftRecordEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.MemberOrderDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.OrderitemsEntity;
import com.hd.supermarket.model.dto.ResponseDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.WechatCouponUserDTO;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.service.AllinPayService;
import com.hd.supermarket.service.IBichengPayService;
import com.hd.supermarket.service.ICommodityService;
import com.hd.supermarket.service.IEmployeeCommissionService;
import com.hd.supermarket.service.IFoodPromotionService;
import com.hd.supermarket.service.IFullReductionPromotionService;
import com.hd.supermarket.service.IMaterialService;
import com.hd.supermarket.service.IOrderInfoService;
import com.hd.supermarket.service.IOrderService;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.SalesPanel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import tk.mybatis.mapper.entity.Example;

/**
 * Every public method runs in a Spring transaction from the class-level annotation. With Spring's
 * default proxy mode, a call from one method of this class to another, such as onlinePaymentOrder
 * to checkout, joins the caller's transaction rather than starting its own. A rollback-only mark
 * set in the caller therefore also undoes what the callee wrote.
 */
@Service
@Transactional
public class OrderServiceImpl implements IOrderService {
    protected final Logger log = LoggerFactory.getLogger(getClass());
    @Autowired
    private GoodsStockMapper goodsStockMapper;
    @Autowired
    private IOrderInfoService orderInfoService;
    @Autowired
    private IEmployeeCommissionService employeeCommissionService;
    @Autowired
    private IFoodPromotionService foodPromotionService;
    /**
     * Order-code sequence counter shared by all callers of this singleton bean. It stays null
     * until generateOrderCode seeds it. consumeOrderCode appends only its last decimal digit, so
     * the counter can keep growing while each code gains just one character.
     */
    private Integer orderCodes;
    @Autowired
    private OrderInfoMapper orderInfoMapper;
    @Autowired
    private OrderItemMapper orderItemMapper;
    @Autowired
    private OrderDiscountDetailMapper orderDiscountDetailMapper;
    @Autowired
    private PaymentRecordMapper paymentRecordMapper;
    @Autowired
    private IFullReductionPromotionService fullReductionPromotionService;
    @Autowired
    private CommodityMapper commodityMapper;
    @Autowired
    private IMaterialService materialService;
    @Autowired
    private ICommodityService commodityService;
    @Autowired
    private GoodsSalesMapper goodsSalesMapper;
    @Autowired
    private OperateLogMapper operateLogMapper;
    @Autowired
    private PrintListMapper printListMapper;
    @Autowired
    private ShiftRecordMapper shiftRecordMapper;
    @Autowired
    private SQLMapper sqlMapper;
    @Autowired
    private IBichengPayService bichengPayService;
    @Autowired
    private AllinPayService allinPayService;

    /**
     * Turns each once-card line into a member project usage entry and sends them all in one remote
     * batch. A null order or an empty once-card list returns success without any remote call. A
     * line that throws, for example because memberId or the card limit is null, is logged and left
     * out of the batch rather than failing the other lines.
     */
    @Override
    public ServiceResult<List<MemberOnceCardProjectEntity>> onceCardComsume(OrderInfoDto orderInfoDto) {
        if (orderInfoDto == null || Utils.isEmpty(orderInfoDto.getOnceCardOrderItems())) {
            return ServiceResult.success("无次卡项目");
        }
        List<MemberOnceCardProjectEntity> list = new ArrayList();
        for (OrderItemDto itemDto : orderInfoDto.getOnceCardOrderItems()) {
            try {
                String remark = orderInfoDto.getOrderCode();
                MemberOnceCardProjectEntity projectEntity = new MemberOnceCardProjectEntity();
                projectEntity.setId(itemDto.getOnceCardId());
                projectEntity.setProjectName(itemDto.getCommodityName());
                projectEntity.setMemberId(orderInfoDto.getMemberId().intValue());
                // The used count is always stored as a negative number, whatever the sign of the
                // line quantity: a quantity of 2 or of -2 both give -2.
                projectEntity.setUserCount(0 - itemDto.getQuantity().abs().intValue());
                if (itemDto.getCommodity() != null) {
                    // The project code comes from the attached commodity's merchant commodity id;
                    // when the line has no commodity loaded, the code is left unset.
                    projectEntity.setProjectCode(itemDto.getCommodity().getMerchantCommodityId().toString());
                }
                // Balance is the limit plus the negative used count, so it equals limit -
                // quantity; limit 5 and quantity 2 give 3.
                projectEntity.setBalaceCount(itemDto.getOnceCardLimitQuantity().intValue() + projectEntity.getUserCount().intValue());
                projectEntity.setRemark(remark);
                list.add(projectEntity);
            } catch (Exception e) {
                log.error("次卡异常", JsonUtils.toJSONString(itemDto));
                log.error("次卡异常", e);
            }
        }
        // Whatever the remote batch insert reports is returned to the caller unchanged, including
        // the result for a batch shortened by skipped lines.
        return MemberSynchronized.batchInsertMemberProject(list);
    }

    /**
     * Pages local orders of the current merchant and shop by deleted flag and status, newest
     * payment first. When the local query finds nothing, a full-length order code is looked up on
     * the remote order search endpoint, and any hit is returned as a single-entry page. Otherwise
     * an empty page comes back.
     */
    @Override
    public PageInfo<OrderInfoDto> selectByPages(PageInfo<?> pages, boolean isDeleted, int orderStatus, String orderCode) {
        Example example = new Example(OrderInfo.class);
        Example.Criteria criteria = example.and()
                .andEqualTo("merchantId", Session.currentSession().getMerchantId())
                .andEqualTo("shopId", Session.currentSession().getShopId())
                .andEqualTo("deleted", isDeleted)
                .andEqualTo("orderStatus", orderStatus);
        // Status 1 lists only include orders paid on or after midnight fifteen days ago.
        if (orderStatus == Utils.ONE) {
            // Formatting dateAdd(-15) as yyyyMMdd and parsing it back drops the time of day,
            // giving midnight of that day. Its epoch milliseconds are what paymentTime is compared
            // with.
            Date date = DateUtils.dateStrToDate(DateUtils.dateToDateStr(DateUtils.dateAdd(-15), "yyyyMMdd"), "yyyyMMdd");
            criteria.andGreaterThanOrEqualTo("paymentTime", date.getTime());
        }
        if (Utils.isNotEmpty(orderCode)) {
            // A separate and() group adds a substring match on the order code, so typing any part
            // of a code narrows the page.
            example.and().andLike("orderCode", "%" + orderCode + "%");
        }
        // The id tiebreaker keeps the page order stable when several orders share a payment time.
        example.setOrderByClause("payment_time desc, id desc");
        PageInfo<OrderInfoDto> pageInfo = orderInfoService.selectByPages(pages, example);
        // The remote fallback below runs only when the local query matched no rows at all.
        if (pageInfo.getTotal() > 0) {
            return pageInfo;
        }
        List<OrderInfoDto> list = new ArrayList<>();
        try {
            // consumeOrderCode produces 16 characters: a 15-character yyMMddHHmmssSSS timestamp
            // plus one counter digit. Partial codes typed for the local substring search therefore
            // never trigger a remote request.
            if (Utils.isNotEmpty(orderCode) && orderCode.trim().length() >= 16) {
                String resultStr = HttpRequestUtils.doGet(App.RURL.ORDERINFO_SEARCH + "/" + Session.currentSession().getShopId() + "/" + orderCode);
                JSONObject resultJson = JSON.parseObject(resultStr);
                // A response counts as a hit only when its code is 0 and its result field is
                // non-empty; anything else is logged and the page stays empty.
                if (resultJson.getIntValue("code") == 0 && Utils.isNotEmpty(resultJson.getString("result"))) {
                    OrderInfoDto orderInfoDto = JSONObject.parseObject(resultJson.getString("result"), OrderInfoDto.class);
                    list.add(orderInfoDto);
                } else {
                    log.error("{}", resultJson);
                }
            }
        } catch (Exception e) {
            // Network and parse errors are logged and swallowed, so the caller always receives a
            // page.
            log.error("{}", e);
        }
        // The fallback page holds the remote order or nothing, with 1 passed as the number of
        // navigation pages.
        return new PageInfo(list, 1);
    }

    /**
     * 获取订单号
     */
    @Override
    public synchronized String consumeOrderCode() {
        // The method is synchronized so two threads cannot read and increment the counter at the
        // same time. The first call seeds the counter from today's orders. The code is the current
        // time as yyMMddHHmmssSSS followed by the counter modulo 10. With the counter at 12, the
        // code ends in 2 and the counter becomes 13, so up to ten codes requested within the same
        // millisecond stay distinct.
        if (this.orderCodes == null) {
            generateOrderCode();
        }
        String codePrefix = DateUtils.nowDate("yyMMddHHmmssSSS");
        StringBuilder builder = new StringBuilder().append(codePrefix);
        builder.append(this.orderCodes++ % 10);
        return builder.toString();
    }

    /**
     * Reseeds the counter from the newest order of today. It starts at 0 and finds the non-deleted
     * order with the highest id whose createTime is after the value DateUtils.stampToDay gives for
     * now. It then strips every non-digit from that order's code and parses the second-to-last
     * digit, so digits ending in 47 seed 4. With no such order the counter stays 0.
     */
    @Override
    public void generateOrderCode() {
        orderCodes = 0;
        Example example = new Example(OrderInfo.class);
        example.orderBy("id").desc();
        example.createCriteria().andGreaterThan("createTime", DateUtils.stampToDay(new Date())).andEqualTo("deleted", Boolean.FALSE);
        // RowBounds(0, 1) limits the id-descending query to its first row, the highest id.
        List<OrderInfo> orderInfos = orderInfoMapper.selectByExampleAndRowBounds(example, new RowBounds(0, 1));
        if (orderInfos.size() > 0) {
            String maxOrderCode = orderInfos.get(0).getOrderCode().replaceAll("\\D", "");
            orderCodes = Integer.parseInt(maxOrderCode.substring(maxOrderCode.length() - 2, maxOrderCode.length() - 1));
        }
    }

    @Override
    public ServiceResult<String> downOrder(OrderInfoDto orderInfo, List<OrderItemDto> orderItemsDeleted) {
        return downOrder(orderInfo, orderItemsDeleted, Boolean.TRUE);
    }

    @Override
    public ServiceResult<String> downOrder(OrderInfoDto orderInfo, List<OrderItemDto> orderItemsDeleted, Boolean isLock) {
        try {
            if (Utils.isEmpty(orderInfo.getOrderItems())) {
                return ServiceResult.failure("");
            }
            if (isLock) {
                Work.lockCheckout();
            }
            Long orderId = orderInfo.getId();
            ServiceResult<String> result = null;
            if (orderId == null) {
                result = createOrder(orderInfo);
            } else {
                result = reDownOrder(orderInfo, orderItemsDeleted);
            }
            return result;
        } catch (Exception e) {
            return ServiceResult.failure(e.getMessage());
        } finally {
            if (isLock) {
                Work.unLockCheckout();
            }
        }
    }

    /**
     * Inserts a new pending order. Prices are recomputed from the discounts already on the lines,
     * without re-running promotions. Shop and merchant come from the session, and every payment,
     * wipe and change figure starts at zero. The create time reuses lastUpdateTime when the caller
     * set one.
     */
    ServiceResult<String> createOrder(OrderInfoDto orderInfo) {
        doCalculationOrder(orderInfo, false);
        Long shopId = Session.currentSession().getShopId();
        Long merchantId = Session.currentSession().getMerchantId();
        Date createTime = orderInfo.getLastUpdateTime() == null ? new Date() : orderInfo.getLastUpdateTime();
        orderInfo.setShopId(shopId);
        orderInfo.setMerchantId(merchantId);
        orderInfo.setCreateTime(createTime);
        orderInfo.setActualPaymentAmount(BigDecimal.ZERO);
        orderInfo.setRPaymentAmount(BigDecimal.ZERO);
        orderInfo.setRWipeAmount(BigDecimal.ZERO);
        orderInfo.setRSmallChange(BigDecimal.ZERO);
        orderInfo.setDeleted(Boolean.FALSE);
        orderInfo.setUploaded(Boolean.FALSE);
        orderInfo.setDeliveryAmount(BigDecimal.ZERO);

        // The insert must leave the generated id on orderInfo, because the payload update below is
        // keyed on the primary key.
        orderInfoMapper.insertSelective(orderInfo);
        // Blanking the payload first keeps the previous snapshot from being nested inside the new
        // JSON, since the serialized object includes its own payload field.
        orderInfo.setPayload("");
        orderInfo.setPayload(JsonUtils.toJSONString(orderInfo));
        orderInfoMapper.updateByPrimaryKeySelective(orderInfo);
        return ServiceResult.success();
    }

    private void updateMaterialCommodityCostPrice(OrderItemDto e) {
    }

    /**
     * Updates an existing pending order. Prices are recomputed on the passed object before the
     * stored row is checked, so the caller's object is changed even when the update is refused.
     * Only rows still at status 0 and not deleted are overwritten.
     */
    private ServiceResult<String> reDownOrder(OrderInfoDto orderInfo, List<OrderItemDto> orderItemsDeleted) {

        doCalculationOrder(orderInfo, false);

        OrderInfo sourceOrder = orderInfoMapper.selectByPrimaryKey(orderInfo.getId());
        // A stored status other than 0, such as 1 once the order has been paid, blocks the update.
        if (Utils.ZERO.compareTo(sourceOrder.getOrderStatus()) != 0) {
            return ServiceResult.failure("订单状态异常!");
        }
        if (sourceOrder.getDeleted()) {
            return ServiceResult.failure("下单失败! 订单状态异常!");
        }

        // Same snapshot step as createOrder: the payload is cleared, the object is serialized, and
        // the selective update writes the non-null fields plus the new payload.
        orderInfo.setPayload("");
        orderInfo.setPayload(JsonUtils.toJSONString(orderInfo));
        orderInfoMapper.updateByPrimaryKeySelective(orderInfo);
        return ServiceResult.success();
    }

    /**
     * Builds the per-commodity quantity and original-price amount maps that the promotion rules
     * read as order totals. Only normal sales lines (salesType 0) with a real commodity id and no
     * sale discount count. Two lines of commodity 7, with quantities 2 and 1 at an original price
     * of 3.00, give a quantity of 3 and an amount of 9.00. Later splits only move quantity between
     * lines of the same commodity, so these totals stay valid.
     */
    private void sumOrderItemDto(OrderInfoDto orderInfoDto) {
        Map<Long, BigDecimal> commodityQuantityMap = new HashMap<>();
        Map<Long, BigDecimal> commodityAmountMap = new HashMap<>();
        BigDecimal commodityQuantity = null;
        BigDecimal commodityAmount = null;
        for (OrderItemDto dto : orderInfoDto.getOrderItems()) {
            if (dto.getSalesType() != 0) {
                continue;
            }
            if (dto.getCommodityId() == 0) {
                continue;
            }
            if (dto.isSaleDiscount()) {
                continue;
            }
            commodityQuantity = commodityQuantityMap.get(dto.getCommodityId());
            if (commodityQuantity == null) {
                commodityQuantity = BigDecimal.ZERO;
            }
            commodityQuantity = commodityQuantity.add(dto.getQuantity());
            commodityQuantityMap.put(dto.getCommodityId(), commodityQuantity);

            commodityAmount = commodityAmountMap.get(dto.getCommodityId());
            if (commodityAmount == null) {
                commodityAmount = BigDecimal.ZERO;
            }

            commodityAmount = commodityAmount.add(dto.getQuantity().multiply(dto.getOriginalPrice()));
            commodityAmountMap.put(dto.getCommodityId(), commodityAmount);

        }
        orderInfoDto.setCommodityQuantityMap(commodityQuantityMap);
        orderInfoDto.setCommodityAmountMap(commodityAmountMap);
    }

    /**
     * Applies the member purchase limits of promotion type 9 to the commodities in the quantity
     * map, which sumOrderItemDto must have filled first. An empty or missing map skips the lookup,
     * and the method always returns true.
     */
    @Override
    public boolean checkMemberOfPromoton9(OrderInfoDto orderInfo) {
        Map<Long, BigDecimal> quantityMap = orderInfo.getCommodityQuantityMap();
        if (quantityMap != null && quantityMap.size() > 0) {
            List<FoodPromotionDto> foodPromotionDto9 = this.foodPromotionService.selectCurrentPromotion(9, new ArrayList(quantityMap.keySet()), null);
            this.updateDiscountOfPromoton9(orderInfo, foodPromotionDto9);
        }

        return Boolean.TRUE;
    }

    /**
     * Enforces type 9 limits by setting isReducedPrice 1 on line commodities, which makes
     * updateDiscountOfCategory strip those lines' discounts. For a member order, it counts what
     * the member already bought of each commodity in today's promotion window. Each line then
     * keeps only the quantity still under the limit, and the rest is split into a flagged line. A
     * commodity whose matching promotion is inactive is flagged on every line, for members and
     * non-members alike.
     */
    private void updateDiscountOfPromoton9(OrderInfoDto orderInfo, List<FoodPromotionDto> foodPromotionDtos) {

        if (Utils.isEmpty(foodPromotionDtos)) {
            return;
        }

        Map<Long, FoodPromotionDto> promotionMap = new HashMap<>();
        String beginDateTime = null;
        String endDateTime = null;

        long beginDateLong = 0;
        long endDateLong = 0;

        for (FoodPromotionDto foodPromotionDto : foodPromotionDtos) {
            boolean promotion = foodPromotionDto.isPromotion();
            if (promotion) {
                // Promotion times are hour:minute strings joined to today's date, so 08:30 becomes
                // today at 08:30:00 and is parsed as yyyy-MM-dd HH:mm:ss. DateUtils.nowDate must
                // return the date in that form.
                String begin = DateUtils.nowDate().concat(" ").concat(foodPromotionDto.getBeginTime()).concat(":00");
                String end = DateUtils.nowDate().concat(" ").concat(foodPromotionDto.getEndTime()).concat(":00");
                // The first active promotion sets the window. Later ones can only widen it, to the
                // earliest begin and the latest end across all active promotions.
                if (Utils.isEmpty(beginDateTime)) {
                    beginDateTime = begin;
                    endDateTime = end;
                    beginDateLong = DateUtils.dateStrToDate(beginDateTime, "yyyy-MM-dd HH:mm:ss").getTime();
                    endDateLong = DateUtils.dateStrToDate(endDateTime, "yyyy-MM-dd HH:mm:ss").getTime();
                } else {
                    Date beginDate = DateUtils.dateStrToDate(begin, "yyyy-MM-dd HH:mm:ss");
                    Date endDate = DateUtils.dateStrToDate(end, "yyyy-MM-dd HH:mm:ss");
                    Date beginDate2 = DateUtils.dateStrToDate(beginDateTime, "yyyy-MM-dd HH:mm:ss");
                    Date endDate2 = DateUtils.dateStrToDate(endDateTime, "yyyy-MM-dd HH:mm:ss");
                    // The millisecond bounds are reloaded from the current window before each
                    // comparison, so they always match beginDateTime and endDateTime.
                    beginDateLong = beginDate2.getTime();
                    endDateLong = endDate2.getTime();
                    if (beginDate.before(beginDate2)) {
                        beginDateTime = DateUtils.dateToDateStr(beginDate, "yyyy-MM-dd HH:mm:ss");
                        beginDateLong = beginDate.getTime();
                    }
                    if (endDate.after(endDate2)) {
                        endDateTime = DateUtils.dateToDateStr(endDate, "yyyy-MM-dd HH:mm:ss");
                        endDateLong = endDate.getTime();
                    }
                }
            }
            // An active promotion already stored for a commodity is never replaced. An inactive
            // one is overwritten by any later entry, so active entries take precedence.
            FoodPromotionDto dto = promotionMap.get(foodPromotionDto.getFoodId());
            if (dto != null && dto.isPromotion()) {
                continue;
            }
            promotionMap.put(foodPromotionDto.getFoodId(), foodPromotionDto);
        }
        Map<Long, BigDecimal> commodityQtyMap = new HashMap<>();
        boolean memberOrder = orderInfo.isMemberOrder();
        // Purchase history is only gathered for member orders, and only when at least one active
        // promotion produced a window.
        if (memberOrder && Utils.isNotEmpty(beginDateTime)) {
            Long memberId = orderInfo.getMemberId();
            Map<String, Object> map = Utils.getMap("memberId", memberId);
            map.put("beginTime", beginDateLong);
            map.put("endTime", endDateLong);
            Map<String, Long> codeIdMap = new HashMap<>();
            // Local history: quantities from this member's order items between the window bounds,
            // in epoch milliseconds, summed per commodity. Each order code is remembered so the
            // remote list below does not count the same order twice.
            List<OrderItemDto> orderItemDtos = GetSqlite.getInstance().getOrderItemService().selectItemParams(map);
            for (OrderItemDto orderItemDto : orderItemDtos) {
                Long commodityId = orderItemDto.getCommodityId();
                String orderCode = orderItemDto.getOrderCode();
                codeIdMap.put(orderCode, commodityId);
                BigDecimal quantity = orderItemDto.getQuantity();
                BigDecimal qty = commodityQtyMap.get(commodityId) == null ? BigDecimal.ZERO : commodityQtyMap.get(commodityId);
                commodityQtyMap.put(commodityId, quantity.add(qty));
            }

            // Remote history for the same member and window, passed as date-time strings.
            List<OrderitemsEntity> orderItems = OrderSynchronized.selectBillItem(memberId, beginDateTime, endDateTime);

            for (OrderitemsEntity orderItem : orderItems) {
                String orderId = orderItem.getOrderId();
                Long codeCommodityId = codeIdMap.get(orderId);
                // Remote items whose order id matches a local order code are skipped, because
                // their quantity was already added from the local items.
                if (codeCommodityId == null) {
                    Long commodityId = orderItem.getFoodId().longValue();
                    BigDecimal quantity = orderItem.getQty();
                    BigDecimal qty = commodityQtyMap.get(commodityId) == null ? BigDecimal.ZERO : commodityQtyMap.get(commodityId);
                    commodityQtyMap.put(commodityId, quantity.add(qty));
                }
            }

        }
        // The loop is index-based because a split inserts a new line right after the current one.
        // The loop then visits that line next, and the updated running quantity flags it.
        for (int index = 0; index < orderInfo.getOrderItems().size(); index++) {
            OrderItemDto orderItemDto = orderInfo.getOrderItems().get(index);
            Long commodityId = orderItemDto.getCommodityId();
            FoodPromotionDto foodPromotionDto = promotionMap.get(commodityId);
            // The effective limit is the smaller of limitedQuantity and meetQuantity. Example:
            // limit 2, one unit already bought and a line of 3. The remaining allowance is 1, so 2
            // units are split into a flagged line after it and the line keeps 1. The running count
            // becomes 2, which flags the new line on the next pass too.
            if (foodPromotionDto != null && foodPromotionDto.isPromotion() && memberOrder) {
                BigDecimal limitedQuantity = foodPromotionDto.getLimitedQuantity();
                if (foodPromotionDto.getMeetQuantity().compareTo(limitedQuantity) == -1) {
                    limitedQuantity = foodPromotionDto.getMeetQuantity();
                }
                BigDecimal hasQty = commodityQtyMap.get(commodityId) == null ? BigDecimal.ZERO : commodityQtyMap.get(commodityId);
                // A member who has already reached the limit gets the whole line flagged.
                if (hasQty.compareTo(limitedQuantity) >= 0) {
                    orderItemDto.getCommodity().setIsReducedPrice(Utils.ONE);
                } else {
                    BigDecimal subtract = limitedQuantity.subtract(hasQty);
                    if (subtract.compareTo(orderItemDto.getQuantity()) == -1) {
                        BigDecimal balanceQty = orderItemDto.getQuantity().subtract(subtract);
                        // splitOrderItem deep-copies the line, so setting the flag on the new
                        // line's commodity leaves the original line's commodity untouched.
                        OrderItemDto newItem = splitOrderItem(orderItemDto, balanceQty);
                        newItem.getCommodity().setIsReducedPrice(Utils.ONE);
                        orderInfo.getOrderItems().add(index + 1, newItem);
                    }
                }
                // After a split, the line quantity is the allowance just used, so the running
                // count reaches the limit exactly.
                hasQty = hasQty.add(orderItemDto.getQuantity());
                commodityQtyMap.put(commodityId, hasQty);
            } else if (foodPromotionDto != null && !foodPromotionDto.isPromotion()) {
                orderItemDto.getCommodity().setIsReducedPrice(Utils.ONE);
            }
        }
    }

    /**
     * Type 1 tiered pricing: a tier's price applies from the meetQuantity-th unit of a commodity
     * onward, up to the tier's limitedQuantity. Tiers the order's total quantity cannot reach are
     * dropped, and the rest are sorted by lowest discount price. Lines are walked in order while
     * countMap tracks units of the commodity already passed. A line that straddles the threshold
     * is split so only units from the threshold on are discounted. Passing null loads the tiers
     * from the promotion service.
     */
    private void updateDiscountOfPromoton1(OrderInfoDto orderInfo, Map<Long, List<OrderDiscountDetailDto>> foodPromotionDiscount) {
        Map<Long, BigDecimal> quantityMap = orderInfo.getCommodityQuantityMap();
        if (foodPromotionDiscount == null) {
            foodPromotionDiscount = foodPromotionService.selectCommodityDiscocunt(orderInfo.isMemberOrder(), 1, new ArrayList(quantityMap.keySet()));
        }
        if (foodPromotionDiscount.size() == 0) {
            return;
        }
        Map<Long, BigDecimal> minMap = new HashMap<>();
        Map<Long, BigDecimal> countMap = new HashMap<>();
        List<OrderDiscountDetailDto> newList = null;
        for (Map.Entry<Long, List<OrderDiscountDetailDto>> entry : foodPromotionDiscount.entrySet()) {
            // A tier is kept only if the commodity's whole order quantity reaches its
            // meetQuantity.
            newList = entry.getValue().stream().filter(dto -> dto.getMeetQuantity().compareTo(quantityMap.get(entry.getKey())) <= 0).collect(Collectors.toList());
            // minMap starts at Integer.MAX_VALUE, so a commodity whose tiers were all dropped can
            // never qualify below.
            minMap.put(entry.getKey(), new BigDecimal(Integer.MAX_VALUE));
            newList.forEach(dto -> {
                dto.calculationDiscount();
                if (minMap.get(entry.getKey()).compareTo(dto.getMeetQuantity()) == 1) {
                    minMap.put(entry.getKey(), dto.getMeetQuantity());
                }
            });
            // Lowest discount price first, so the cheapest reachable tier is tried before the
            // others.
            newList = newList.stream().sorted((o1, o2) -> o1.getDiscountPrice().compareTo(o2.getDiscountPrice())).collect(Collectors.toList());
            foodPromotionDiscount.put(entry.getKey(), newList);
        }
        for (int index = 0; index < orderInfo.getOrderItems().size(); index++) {
            OrderItemDto item = orderInfo.getOrderItems().get(index);
            if (checkPromotionDiscount(item)) {
                continue;
            }
            BigDecimal minQuantity = minMap.get(item.getCommodityId());
            if (minQuantity == null) {
                continue;
            }
            // count is the number of units of this commodity on earlier lines, not including this
            // one.
            BigDecimal count = countMap.get(item.getCommodityId());
            if (count == null) {
                count = BigDecimal.ZERO;
                countMap.put(item.getCommodityId(), count);
            }
            BigDecimal countItem = quantityMap.get(item.getCommodityId());
            // Lines of a commodity whose whole order quantity is below the smallest threshold get
            // nothing and are not counted.
            if (countItem.compareTo(minQuantity) == -1) {
                continue;
            }
            BigDecimal curCount = count.add(item.getQuantity());
            // Lines that end before the smallest threshold only add their quantity to the running
            // count.
            if (curCount.compareTo(minQuantity) == -1) {
                countMap.put(item.getCommodityId(), curCount);
                continue;
            }
            List<OrderDiscountDetailDto> discountList = foodPromotionDiscount.get(item.getCommodityId());
            for (int i = 0; i < discountList.size(); i++) {
                OrderDiscountDetailDto discount = discountList.get(i);
                // A tier is skipped when this line does not reach its threshold or when its
                // remaining limit is used up.
                if (curCount.compareTo(discount.getMeetQuantity()) == -1 || !Utils.greaterZero(discount.getLimitedQuantity())) {
                    continue;
                }
                // count >= meet - 1 means the line's first unit is at or past the meet-th unit, so
                // the whole line, up to the limit, gets this tier. Any quantity over the limit is
                // split into a following line. The tier's limit is reduced by what was granted,
                // and the shared tier object carries that remainder to later lines.
                if (count.compareTo(discount.getMeetQuantity().subtract(BigDecimal.ONE)) >= 0) {
                    if (discount.getLimitedQuantity().compareTo(item.getQuantity()) == -1) {
                        BigDecimal quantity = item.getQuantity().subtract(discount.getLimitedQuantity());
                        OrderItemDto newItem = splitOrderItem(item, quantity);
                        orderInfo.getOrderItems().add(index + 1, newItem);
                    }
                    OrderDiscountDetailDto newDiscount = Utils.deepCopy(discount);
                    newDiscount.setDiscountQuantity(item.getQuantity());
                    item.overlayAddDiscountDetail(newDiscount);
                    discount.setLimitedQuantity(discount.getLimitedQuantity().subtract(item.getQuantity()));
                    break;
                } else {
                    // Otherwise the line keeps the units before the threshold and the rest move to
                    // a new line. Example: threshold 3, count 0, one line of 5. The line keeps 3 -
                    // 0 - 1 = 2 units and a new line of 3 follows. On the next pass count is 2, so
                    // those 3 units get the tier.
                    BigDecimal quantity = discount.getMeetQuantity().subtract(count).subtract(BigDecimal.ONE);
                    OrderItemDto newItem = splitOrderItem(item, item.getQuantity().subtract(quantity));
                    orderInfo.getOrderItems().add(index + 1, newItem);
                    curCount = count.add(item.getQuantity());
                }
            }
            // The running count always advances by the line's quantity after any split, so split
            // remainders start from the right position.
            countMap.put(item.getCommodityId(), count.add(item.getQuantity()));
        }
    }

    /**
     * Type 2 every-Nth-unit pricing, where N is the tier's meetQuantity: only the unit that
     * completes each group of N is discounted. Quantities are treated as whole numbers through
     * intValue. A line is split so the qualifying unit stands alone on a line of quantity 1 that
     * carries the discount, with the units before and after it on separate lines. Null tiers are
     * loaded from the promotion service.
     */
    private void updateDiscountOfPromoton2(OrderInfoDto orderInfo, Map<Long, List<OrderDiscountDetailDto>> foodPromotionDiscount) {
        Map<Long, BigDecimal> quantityMap = orderInfo.getCommodityQuantityMap();
        if (foodPromotionDiscount == null) {
            foodPromotionDiscount = foodPromotionService.selectCommodityDiscocunt(orderInfo.isMemberOrder(), 2, new ArrayList(quantityMap.keySet()));
        }
        if (foodPromotionDiscount.size() == 0) {
            return;
        }
        Map<Long, Integer> minMap = new HashMap<>();
        Map<Long, Integer> countMap = new HashMap<>();
        List<OrderDiscountDetailDto> newList = null;
        for (Map.Entry<Long, List<OrderDiscountDetailDto>> entry : foodPromotionDiscount.entrySet()) {
            // Tiers whose N exceeds the commodity's order quantity are dropped; the rest are
            // sorted by lowest discount price.
            newList = entry.getValue().stream().filter(dto -> dto.getMeetQuantity().compareTo(quantityMap.get(entry.getKey())) <= 0).collect(Collectors.toList());
            minMap.put(entry.getKey(), Integer.MAX_VALUE);
            newList.forEach(dto -> {
                dto.calculationDiscount();
                if (minMap.get(entry.getKey()) > dto.getMeetQuantity().intValue()) {
                    minMap.put(entry.getKey(), dto.getMeetQuantity().intValue());
                }
            });
            newList = newList.stream().sorted((o1, o2) -> o1.getDiscountPrice().compareTo(o2.getDiscountPrice())).collect(Collectors.toList());
            foodPromotionDiscount.put(entry.getKey(), newList);
        }
        for (int index = 0; index < orderInfo.getOrderItems().size(); index++) {
            OrderItemDto item = orderInfo.getOrderItems().get(index);
            if (checkPromotionDiscount(item)) {
                continue;
            }
            Integer minQuantity = minMap.get(item.getCommodityId());
            if (minQuantity == null) {
                continue;
            }
            Integer count = countMap.get(item.getCommodityId());
            if (count == null) {
                count = 0;
                countMap.put(item.getCommodityId(), count);
            }
            BigDecimal countItem = quantityMap.get(item.getCommodityId());
            // Commodities with fewer whole units in the order than the smallest N are skipped.
            if (countItem.intValue() < minQuantity) {
                continue;
            }
            Integer curCount = item.getQuantity().intValue() + count;
            // Lines below one unit, such as fractional weighed quantities, are counted but never
            // discounted.
            if (curCount < minQuantity || item.getQuantity().compareTo(BigDecimal.ONE) == -1) {
                countMap.put(item.getCommodityId(), curCount);
                continue;
            }
            List<OrderDiscountDetailDto> discountList = foodPromotionDiscount.get(item.getCommodityId());
            for (int i = 0; i < discountList.size(); i++) {
                OrderDiscountDetailDto discount = discountList.get(i);
                int mod = discount.getMeetQuantity().intValue();
                // count % mod is the position inside the current group. A line too short to reach
                // the group's last unit, or a tier with no limit left, is skipped.
                if (count % mod + item.getQuantity().intValue() < mod || !Utils.greaterZero(discount.getLimitedQuantity())) {
                    continue;
                }
                // When the group's last unit lies further into the line, the line keeps the units
                // before it and the rest move to a new line. Example: N 2, count 0, a line of 3.
                // The line keeps 2 - 1 = 1 unit and a line of 2 follows. On that line count is 1,
                // so its first unit completes the group: it is split down to 1 discounted unit and
                // a line of 1 follows, which cannot reach the next group.
                if (count % mod < mod - 1) {
                    BigDecimal quantity = discount.getMeetQuantity().subtract(new BigDecimal(count % mod + 1));
                    OrderItemDto newItem = splitOrderItem(item, item.getQuantity().subtract(quantity));
                    orderInfo.getOrderItems().add(index + 1, newItem);
                    curCount = item.getQuantity().intValue() + count;
                } else if (count % mod == mod - 1) {
                    if (item.getQuantity().intValue() != 1) {
                        BigDecimal quantity = item.getQuantity().subtract(BigDecimal.ONE);
                        OrderItemDto newItem = splitOrderItem(item, quantity);
                        orderInfo.getOrderItems().add(index + 1, newItem);
                    }
                    OrderDiscountDetailDto newDiscount = Utils.deepCopy(discount);
                    newDiscount.setDiscountQuantity(item.getQuantity());
                    item.overlayAddDiscountDetail(newDiscount);
                    discount.setLimitedQuantity(discount.getLimitedQuantity().subtract(item.getQuantity()));
                    curCount = count + 1;
                    break;
                }
            }
            // curCount is count plus the quantity still on this line, or count + 1 after a
            // discounted unit.
            countMap.put(item.getCommodityId(), curCount);
        }
    }

    /**
     * 对订单商品统一应用类型5的促销优惠
     */
    private void updateDiscountOfPromoton5(OrderInfoDto orderInfo) {
        // Only the first returned discount is used for ordinary lines, and only the first one
        // marked isAllFood is used for lines flagged noCommodityDiscount. With no isAllFood entry,
        // those lines get nothing. Lines flagged noPromotionDiscount never receive a type 5
        // discount, and an empty result leaves the order unchanged.
        List<OrderDiscountDetailDto> foodPromotionDiscount = foodPromotionService.selectDiscocunt(orderInfo.isMemberOrder(), 5);
        if (foodPromotionDiscount.size() == 0) {
            return;
        }
        OrderDiscountDetailDto normalDiscount = foodPromotionDiscount.get(0);
        OrderDiscountDetailDto isALLFoodDiscount = null;
        for (OrderDiscountDetailDto discount : foodPromotionDiscount) {
            if (discount.isAllFood()) {
                isALLFoodDiscount = discount;
                break;
            }
        }

        for (OrderItemDto item : orderInfo.getOrderItems()) {
            if (item.isNoPromotionDiscount()) {
                continue;
            }
            if (item.isNoCommodityDiscount()) {
                if (isALLFoodDiscount == null) {
                    continue;
                }
                item.overlayAddDiscountDetail(isALLFoodDiscount);
            } else {
                item.overlayAddDiscountDetail(normalDiscount);
            }
        }
    }

    /**
     * Type 3 buy-and-give: reaching a quantity or amount threshold on one commodity gives units of
     * a gift commodity, which setGiveDisount turns into gift lines. The quantity and amount maps
     * are copied, so the units used by one tier can be taken off locally without changing the
     * order's own totals. For each line, the tiers of its commodity are tried from the largest
     * total discount down. Each tier reduces the remaining quantity and amount that later tiers
     * see.
     */
    private void updateDiscountOfPromoton3(OrderInfoDto orderInfo, Map<Long, List<OrderDiscountDetailDto>> foodPromotionDiscount) {
        Map<Long, BigDecimal> quantityMap = new HashMap<>();
        quantityMap.putAll(orderInfo.getCommodityQuantityMap());
        if (foodPromotionDiscount == null) {
            foodPromotionDiscount = foodPromotionService.selectCommodityDiscocunt(orderInfo.isMemberOrder(), 3, new ArrayList(quantityMap.keySet()));
        }
        if (foodPromotionDiscount.size() == 0) {
            return;
        }
        Map<Long, BigDecimal> amountMap = new HashMap<>();
        amountMap.putAll(orderInfo.getCommodityAmountMap());
        List<OrderDiscountDetailDto> newList = null;
        // foodPromotionDiscount 按最大优惠金额到最小优惠金额排序
        for (Map.Entry<Long, List<OrderDiscountDetailDto>> entry : foodPromotionDiscount.entrySet()) {
            BigDecimal quantity = quantityMap.get(entry.getKey());
            BigDecimal amount = amountMap.get(entry.getKey());
            // A tier is kept when either its quantity threshold or its amount threshold is
            // reached.
            newList = entry.getValue().stream().filter(dto -> dto.getMeetQuantity().compareTo(quantity) <= 0 || dto.getMeetAmount().compareTo(amount) <= 0).collect(Collectors.toList());
            newList.forEach(d -> {
                d.calculationDiscount();
            });
            newList = newList.stream().sorted((o1, o2) -> o2.getDiscountTotalAmount().compareTo(o1.getDiscountTotalAmount())).collect(Collectors.toList());
            foodPromotionDiscount.put(entry.getKey(), newList);
        }
        for (int index = 0; index < orderInfo.getOrderItems().size(); index++) {
            OrderItemDto item = orderInfo.getOrderItems().get(index);
            if (checkPromotionDiscount(item)) {
                continue;
            }
            List<OrderDiscountDetailDto> discountList = foodPromotionDiscount.get(item.getCommodityId());
            if (discountList == null || discountList.isEmpty()) {
                continue;
            }
            for (OrderDiscountDetailDto discount : discountList) {
                if (!Utils.greaterZero(discount.getLimitedQuantity())) {
                    continue;
                }
                // A positive meetQuantity makes this a quantity rule; otherwise meetAmount is the
                // threshold.
                if (Utils.greaterZero(discount.getMeetQuantity())) {
                    // 最低购买数量
                    BigDecimal meetQuantity = quantityMap.get(item.getCommodityId());
                    if (!Utils.greaterZero(meetQuantity)) {
                        continue;
                    }
                    if (meetQuantity.compareTo(discount.getMeetQuantity()) == -1) {
                        continue;
                    }

                    // When the gift is the same commodity, each full set is meet paid units plus
                    // shouldGive free ones. Example, buy 2 get 2 with 7 units: count = 7 / 4 = 1,
                    // give 2, last = 7 - 4 = 3. Since 3 > 2, one more unit is free, so give
                    // becomes 3 and last 0. With 4 units and buy 3 get 2, count is 0 and give is 4
                    // - 3 = 1.
                    if (discount.getGiveCommodityId().equals(item.getCommodityId())) {
                        int total = meetQuantity.intValue();
                        int meet = discount.getMeetQuantity().intValue();
                        int shouldGive = discount.getGiveQuantity().intValue();
                        // Nothing is free until the commodity has more units than the paid part of
                        // a set.
                        if (total <= meet) {
                            continue;
                        }
                        int give = 1;
                        int count = total / (meet + shouldGive);
                        int last = 0;
                        if (count <= 0) {
                            give = total - meet;
                            last = 0;
                        } else {
                            give = count * shouldGive;
                            last = total - count * (meet + shouldGive);
                            if (last > meet) {
                                give += last - meet;
                                last = 0;
                            }
                        }
                        // Gifts over the tier's remaining limit are moved back to the paid
                        // remainder.
                        if (give > discount.getLimitedQuantity().intValue()) {
                            last += (give - discount.getLimitedQuantity().intValue());
                            give = discount.getLimitedQuantity().intValue();
                        }

                        // The copy carries the gift quantity, while the original tier keeps a
                        // running given quantity in currentGiveQuantity.
                        OrderDiscountDetailDto giveDiscount = Utils.deepCopy(discount);
                        giveDiscount.setDiscountQuantity(new BigDecimal(give));
                        setGiveDisount(orderInfo, giveDiscount, false);
                        discount.setCurrentGiveQuantity(discount.getCurrentGiveQuantity().add(giveDiscount.getDiscountQuantity()));
                        // The local remainder, and its amount at the line's original price, is
                        // what later tiers for this commodity see.
                        quantityMap.put(item.getCommodityId(), new BigDecimal(last));
                        amountMap.put(item.getCommodityId(), item.getOriginalPrice().multiply(new BigDecimal(last)));
                    } else {
                        // When the gift is another commodity, that commodity must be in the order.
                        // Example, buy 2 get 1 with 5 units and 1 gift unit in the order: count 2,
                        // give 2, capped to 1. The sets actually used are rounded up to 1, leaving
                        // 5 - 2 = 3 units.
                        BigDecimal quantity = quantityMap.get(discount.getGiveCommodityId());
                        if (!Utils.greaterZero(quantity)) {
                            continue;
                        }
                        BigDecimal baseQuantity = quantityMap.get(discount.getCommodityId());
                        int count = baseQuantity.intValue() / discount.getMeetQuantity().intValue();
                        int give = count * discount.getGiveQuantity().intValue();
                        if (give > quantity.intValue()) {
                            give = quantity.intValue();
                        }
                        if (give > discount.getLimitedQuantity().intValue()) {
                            give = discount.getLimitedQuantity().intValue();
                        }
                        OrderDiscountDetailDto giveDiscount = Utils.deepCopy(discount);
                        giveDiscount.setDiscountQuantity(new BigDecimal(give));
                        setGiveDisount(orderInfo, giveDiscount, false);
                        discount.setCurrentGiveQuantity(discount.getCurrentGiveQuantity().add(giveDiscount.getDiscountQuantity()));
                        // count is recomputed as the number of buy sets the capped gift really
                        // needed, rounded up, so unused sets stay available.
                        count = give / discount.getGiveQuantity().intValue();
                        if (give % discount.getGiveQuantity().intValue() > 0) {
                            count++;
                        }
                        int last = baseQuantity.intValue() - count * discount.getMeetQuantity().intValue();
                        if (last < 0) {
                            last = 0;
                        }
                        quantityMap.put(item.getCommodityId(), new BigDecimal(last));
                        amountMap.put(item.getCommodityId(), item.getOriginalPrice().multiply(new BigDecimal(last)));
                    }
                } else {
                    // 最低购买金额
                    BigDecimal amount = amountMap.get(item.getCommodityId());
                    // Amount rule: the commodity's remaining original-price amount must reach
                    // meetAmount.
                    if (amount.compareTo(discount.getMeetAmount()) == -1) {
                        continue;
                    }
                    // When the gift is the same commodity and the rule is by amount, a set costs
                    // meetAmount plus the gift units at the original price. Example: meetAmount
                    // 10, price 4, give 1, 5 units worth 20. count = floor(20 / 14) = 1 and give
                    // is 1. lastAmount = 20 - 4 - 10 = 6, so last is 1, and since 6 does not
                    // exceed 10 there is no extra gift.
                    if (item.getCommodityId().equals(discount.getGiveCommodityId())) {
                        BigDecimal quantity = quantityMap.get(item.getCommodityId());
                        int total = quantity.intValue();
                        // meet is the number of units needed to reach meetAmount, rounded up; a
                        // commodity with exactly that many units is skipped.
                        int meet = discount.getMeetAmount().divide(item.getOriginalPrice(), 0, BigDecimal.ROUND_UP).intValue();
                        int shouldGive = discount.getGiveQuantity().intValue();
                        if (total == meet) {
                            continue;
                        }
                        int give = 1;
                        int count = amount.divide(discount.getMeetAmount().add(item.getOriginalPrice().multiply(discount.getGiveQuantity())), 0, BigDecimal.ROUND_FLOOR).intValue();
                        int last = 0;
                        if (count <= 0) {
                            give = amount.subtract(discount.getMeetAmount()).divide(item.getOriginalPrice(), 0, BigDecimal.ROUND_FLOOR).intValue();
                            last = 0;
                        } else {
                            give = count * shouldGive;
                            BigDecimal lastAmount = amount.subtract(item.getOriginalPrice().multiply(new BigDecimal(give))).subtract(discount.getMeetAmount().multiply(new BigDecimal(count)));
                            last = lastAmount.divide(item.getOriginalPrice(), 0, BigDecimal.ROUND_FLOOR).intValue();
                            if (lastAmount.compareTo(discount.getMeetAmount()) == 1) {
                                give += lastAmount.subtract(discount.getMeetAmount()).divide(item.getOriginalPrice(), 0, BigDecimal.ROUND_FLOOR).intValue();
                                last = 0;
                            }
                        }

                        if (give > discount.getLimitedQuantity().intValue()) {
                            last += (give - discount.getLimitedQuantity().intValue());
                            give = discount.getLimitedQuantity().intValue();
                        }

                        OrderDiscountDetailDto giveDiscount = Utils.deepCopy(discount);
                        giveDiscount.setDiscountQuantity(new BigDecimal(give));
                        setGiveDisount(orderInfo, giveDiscount, false);
                        discount.setCurrentGiveQuantity(discount.getCurrentGiveQuantity().add(giveDiscount.getDiscountQuantity()));
                        quantityMap.put(item.getCommodityId(), new BigDecimal(last));
                        amountMap.put(item.getCommodityId(), item.getOriginalPrice().multiply(new BigDecimal(last)));
                    } else {
                        BigDecimal quantity = quantityMap.get(discount.getGiveCommodityId());
                        if (!Utils.greaterZero(quantity)) {
                            continue;
                        }
                        // For another commodity by amount, count is the number of whole meetAmount
                        // steps, since intValue drops the two decimals. Example: 25.00 against
                        // 10.00 gives 2 sets and up to 2 gifts at give 1. After the cap, the
                        // amount left is 25.00 - 2 x 10.00 = 5.00, which at a price of 2.50 leaves
                        // 2 units.
                        int count = amount.divide(discount.getMeetAmount(), 2, BigDecimal.ROUND_HALF_UP).intValue();
                        int give = count * discount.getGiveQuantity().intValue();
                        if (give > quantity.intValue()) {
                            give = quantity.intValue();
                        }
                        if (give > discount.getLimitedQuantity().intValue()) {
                            give = discount.getLimitedQuantity().intValue();
                        }
                        OrderDiscountDetailDto giveDiscount = Utils.deepCopy(discount);
                        giveDiscount.setDiscountQuantity(new BigDecimal(give));
                        setGiveDisount(orderInfo, giveDiscount, false);
                        discount.setCurrentGiveQuantity(discount.getCurrentGiveQuantity().add(giveDiscount.getDiscountQuantity()));
                        count = give / discount.getGiveQuantity().intValue();
                        if (give % discount.getGiveQuantity().intValue() > 0) {
                            count++;
                        }
                        BigDecimal lastAmount = amount.subtract(discount.getMeetAmount().multiply(new BigDecimal(count)).setScale(2));
                        int last = 0;
                        if (Utils.greaterZero(lastAmount)) {
                            last = lastAmount.divide(item.getOriginalPrice(), 2, BigDecimal.ROUND_HALF_UP).intValue();
                        }
                        quantityMap.put(item.getCommodityId(), new BigDecimal(last));
                        amountMap.put(item.getCommodityId(), item.getOriginalPrice().multiply(new BigDecimal(last)));
                    }
                }
            }
        }
    }

    /**
     * Spreads a gift quantity over the lines of the gift commodity, in list order. A line smaller
     * than what is left becomes a gift line as a whole, and the remaining gift shrinks. From a
     * larger line the gift quantity is split off into a new gift line, placed before it when
     * isNextPosition is false and after it otherwise. A line of equal quantity becomes a gift line
     * itself. Gift lines lose their other discounts and have quantity editing disabled. The passed
     * detail's discountQuantity is reduced as lines are used.
     */
    private void setGiveDisount(OrderInfoDto orderInfo, OrderDiscountDetailDto giveDiscount, boolean isNextPosition) {
        for (int i = 0; i < orderInfo.getOrderItems().size(); i++) {
            OrderItemDto item = orderInfo.getOrderItems().get(i);
            if (!item.getCommodityId().equals(giveDiscount.getGiveCommodityId())) {
                continue;
            }
            int result = item.getQuantity().compareTo(giveDiscount.getDiscountQuantity());
            if (result < 0) {
                OrderDiscountDetailDto newDiscount = Utils.deepCopy(giveDiscount);
                newDiscount.setDiscountQuantity(item.getQuantity());
                item.clearDiscountDetail();
                item.overlayAddDiscountDetail(newDiscount);
                item.setGiveDiscount(Boolean.TRUE);
                item.setQuantityEditEnable(false);
                giveDiscount.setDiscountQuantity(giveDiscount.getDiscountQuantity().subtract(item.getQuantity()));
            } else if (result > 0) {
                OrderItemDto newItem = splitOrderItem(item, giveDiscount.getDiscountQuantity());
                newItem.clearDiscountDetail();
                newItem.overlayAddDiscountDetail(giveDiscount);
                newItem.setGiveDiscount(Boolean.TRUE);
                newItem.setQuantityEditEnable(false);
                if (isNextPosition) {
                    orderInfo.getOrderItems().add(i + 1, newItem);
                } else {
                    // Inserting at i puts the gift line before the paid remainder; the method
                    // returns at once, so the shifted index is not revisited.
                    orderInfo.getOrderItems().add(i, newItem);
                }
                return;
            } else if (result == 0) {
                item.clearDiscountDetail();
                item.overlayAddDiscountDetail(giveDiscount);
                item.setGiveDiscount(Boolean.TRUE);
                item.setQuantityEditEnable(false);
                return;
            }
        }
    }

    /**
     * Type 4 promotions are not applied to lines. The active ones that have a price and a
     * meetAmount within the order total are stored on the order as salePromotionList, cheapest
     * first. They are ranked by member price for member orders and by sales price otherwise.
     */
    private void updateDisocuntOfPromoton4(OrderInfoDto orderInfo) {
        List<FoodPromotionDto> list = foodPromotionService.selectCurrentPromotion(4, null, null);
        List<FoodPromotionDto> foodPromotionDtoList = list.stream().filter(e -> e.isPromotion()).collect(Collectors.toList());
        if (orderInfo.isMemberOrder()) {
            foodPromotionDtoList = foodPromotionDtoList.stream().filter(dto -> dto.getPrice() != null && dto.getMeetAmount().compareTo(orderInfo.getTotalAmount()) <= 0).sorted((o1, o2) -> o1.getVipSalesPrice().compareTo(o2.getVipSalesPrice())).collect(Collectors.toList());
        } else {
            foodPromotionDtoList = foodPromotionDtoList.stream().filter(dto -> dto.getPrice() != null && dto.getMeetAmount().compareTo(orderInfo.getTotalAmount()) <= 0).sorted((o1, o2) -> o1.getSalesPrice().compareTo(o2.getSalesPrice())).collect(Collectors.toList());
        }

        orderInfo.setSalePromotionList(foodPromotionDtoList);
    }

    /**
     * Moves newItemQuantity from a line into a deep copy of it and returns the copy for the caller
     * to insert. The id is cleared so checkout inserts the copy as a new row instead of updating
     * the original. Example: splitting 2 from a line of 5 leaves 3 on the original and 2 on the
     * copy. The copy also inherits the original's discount details and flags.
     */
    private OrderItemDto splitOrderItem(OrderItemDto old, BigDecimal newItemQuantity) {
        OrderItemDto newItem = Utils.deepCopy(old);
        newItem.setId(null);
        newItem.setQuantity(newItemQuantity);
        old.setQuantity(old.getQuantity().subtract(newItemQuantity));
        return newItem;
    }

    /**
     * 按促销类型(0, 1, 2, 3, 8)分组计算商品促销优惠
     */
    private void updateDiscountOfPromoton(OrderInfoDto orderInfo) {
        // One lookup fetches every current promotion for the ordered commodities. Only active ones
        // of types 0, 1, 2, 3 and 8 are kept, and other types are ignored. An empty quantity map
        // or an empty promotion list leaves the order untouched.
        Map<Long, BigDecimal> quantityMap = orderInfo.getCommodityQuantityMap();
        if (quantityMap == null || quantityMap.size() == 0) {
            return;
        }
        List<FoodPromotionDto> foodPromotionDtos = foodPromotionService.selectCurrentPromotion(null, new ArrayList(quantityMap.keySet()), null);
        if (!Utils.isNotEmpty(foodPromotionDtos)) {
            return;
        }
        List<FoodPromotionDto> foodPromotionDtos0 = new ArrayList<>();
        List<FoodPromotionDto> foodPromotionDtos1 = new ArrayList<>();
        List<FoodPromotionDto> foodPromotionDtos2 = new ArrayList<>();
        List<FoodPromotionDto> foodPromotionDtos3 = new ArrayList<>();
        List<FoodPromotionDto> foodPromotionDtos8 = new ArrayList<>();
        for (FoodPromotionDto foodPromotionDto : foodPromotionDtos) {
            boolean promotion = foodPromotionDto.isPromotion();
            if (!promotion) {
                continue;
            }
            Integer promotionType = foodPromotionDto.getPromotionType();
            switch (promotionType) {
                case 0: {
                    foodPromotionDtos0.add(foodPromotionDto);
                }
                break;
                case 1: {
                    foodPromotionDtos1.add(foodPromotionDto);
                }
                break;
                case 2: {
                    foodPromotionDtos2.add(foodPromotionDto);
                }
                break;
                case 3: {
                    foodPromotionDtos3.add(foodPromotionDto);
                }
                break;
                case 8: {
                    foodPromotionDtos8.add(foodPromotionDto);
                }
                break;
            }
        }

        // Each bucket becomes discount details, priced for members or non-members, grouped by
        // commodity id.
        Map<Long, List<OrderDiscountDetailDto>> foodPromotionDiscount0 = foodPromotionDtos0.stream().filter(e -> e.isPromotion()).map(dto -> foodPromotionService.toOrderDiscountDetailDto(orderInfo.isMemberOrder(), dto)).collect(Collectors.groupingBy(OrderDiscountDetailDto::getCommodityId));
        Map<Long, List<OrderDiscountDetailDto>> foodPromotionDiscount1 = foodPromotionDtos1.stream().filter(e -> e.isPromotion()).map(dto -> foodPromotionService.toOrderDiscountDetailDto(orderInfo.isMemberOrder(), dto)).collect(Collectors.groupingBy(OrderDiscountDetailDto::getCommodityId));
        Map<Long, List<OrderDiscountDetailDto>> foodPromotionDiscount2 = foodPromotionDtos2.stream().filter(e -> e.isPromotion()).map(dto -> foodPromotionService.toOrderDiscountDetailDto(orderInfo.isMemberOrder(), dto)).collect(Collectors.groupingBy(OrderDiscountDetailDto::getCommodityId));
        Map<Long, List<OrderDiscountDetailDto>> foodPromotionDiscount3 = foodPromotionDtos3.stream().filter(e -> e.isPromotion()).map(dto -> foodPromotionService.toOrderDiscountDetailDto(orderInfo.isMemberOrder(), dto)).collect(Collectors.groupingBy(OrderDiscountDetailDto::getCommodityId));
        Map<Long, List<OrderDiscountDetailDto>> foodPromotionDiscount8 = foodPromotionDtos8.stream().filter(e -> e.isPromotion()).map(dto -> foodPromotionService.toOrderDiscountDetailDto(orderInfo.isMemberOrder(), dto)).collect(Collectors.groupingBy(OrderDiscountDetailDto::getCommodityId));

        // The order is fixed: gifts (type 3) are placed first, then special prices (0), grouped
        // promotions (8), tiers (1) and every-Nth-unit pricing (2). Each step may split lines, so
        // later steps see the lines produced by earlier ones.
        updateDiscountOfPromoton3(orderInfo, foodPromotionDiscount3);
        updateDiscountOfPromoton0(orderInfo, foodPromotionDiscount0, 0);
        updateDiscountOfPromoton0(orderInfo, foodPromotionDiscount8, 8);
        updateDiscountOfPromoton1(orderInfo, foodPromotionDiscount1);
        updateDiscountOfPromoton2(orderInfo, foodPromotionDiscount2);
    }

    /**
     * Applies per-unit special prices for type 0 or grouped type 8. Each line takes the first
     * usable tier of its commodity, up to that tier's remaining limitedQuantity. The excess is
     * split into a following line, which a later tier may cover. Null tiers are loaded from the
     * promotion service.
     */
    private void updateDiscountOfPromoton0(OrderInfoDto orderInfo, Map<Long, List<OrderDiscountDetailDto>> foodPromotionDiscount, Integer promotionType) {
        Map<Long, BigDecimal> quantityMap = orderInfo.getCommodityQuantityMap();
        if (foodPromotionDiscount == null) {
            foodPromotionDiscount = foodPromotionService.selectCommodityDiscocunt(orderInfo.isMemberOrder(), promotionType, new ArrayList(quantityMap.keySet()));
        }
        if (foodPromotionDiscount.size() == 0) {
            return;
        }
        // Total units across all commodities, used by the type 8 threshold.
        BigDecimal totalQty = quantityMap.values().stream().reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        List<OrderDiscountDetailDto> newList = new ArrayList<>();
        // Type 0 keeps the tiers whose meetQuantity the commodity reaches, sorted by lowest
        // discount price.
        if (Utils.ZERO.equals(promotionType)) {
            for (Map.Entry<Long, List<OrderDiscountDetailDto>> entry : foodPromotionDiscount.entrySet()) {
                newList = entry.getValue().stream().filter(dto -> dto.getMeetQuantity().compareTo(quantityMap.get(entry.getKey())) <= 0).collect(Collectors.toList());
                newList.forEach(dto -> {
                    dto.calculationDiscount();
                });
                newList = newList.stream().sorted((o1, o2) -> o1.getDiscountPrice().compareTo(o2.getDiscountPrice())).collect(Collectors.toList());
                foodPromotionDiscount.put(entry.getKey(), newList);
            }
        } else if (8 == promotionType) {
            Map<Long, BigDecimal> limitDiscountQtyMap = new HashMap<>();
            for (Map.Entry<Long, List<OrderDiscountDetailDto>> entry : foodPromotionDiscount.entrySet()) {
                List<OrderDiscountDetailDto> orderDiscountDetailDtos = entry.getValue();
                for (OrderDiscountDetailDto orderDiscountDetailDto : orderDiscountDetailDtos) {
                    Long promotionId2 = orderDiscountDetailDto.getPromotionId2();
                    Long commodityId = orderDiscountDetailDto.getCommodityId();
                    BigDecimal qty = quantityMap.get(commodityId) == null ? BigDecimal.ZERO : quantityMap.get(commodityId);
                    BigDecimal sumQty = limitDiscountQtyMap.get(promotionId2) == null ? BigDecimal.ZERO : limitDiscountQtyMap.get(promotionId2);
                    limitDiscountQtyMap.put(promotionId2, qty.add(sumQty));
                }
            }
            for (Map.Entry<Long, List<OrderDiscountDetailDto>> entry : foodPromotionDiscount.entrySet()) {
                List<OrderDiscountDetailDto> orderDiscountDetailDtos = entry.getValue();
                newList = new ArrayList<>();
                for (OrderDiscountDetailDto dto : orderDiscountDetailDtos) {
                    BigDecimal limitedQuantity = dto.getLimitedQuantity();
                    BigDecimal meetQuantity = dto.getMeetQuantity();
                    Long promotionId2 = dto.getPromotionId2();
                    BigDecimal sumQty = limitDiscountQtyMap.get(promotionId2);
                    if (sumQty.compareTo(limitedQuantity) >= 0 && totalQty.compareTo(meetQuantity) >= 0) {
                        newList.add(dto);
                    }
                }
                newList.forEach(dto -> {
                    dto.calculationDiscount();
                });
                newList = newList.stream().sorted((o1, o2) -> o1.getDiscountPrice().compareTo(o2.getDiscountPrice())).collect(Collectors.toList());
                foodPromotionDiscount.put(entry.getKey(), newList);
            }

        }

        for (int index = 0; index < orderInfo.getOrderItems().size(); index++) {
            OrderItemDto item = orderInfo.getOrderItems().get(index);
            if (checkPromotionDiscount(item)) {
                continue;
            }
            List<OrderDiscountDetailDto> discountList = foodPromotionDiscount.get(item.getCommodityId());
            if (discountList == null || discountList.isEmpty()) {
                continue;
            }
            for (OrderDiscountDetailDto baseDiscount : discountList) {
                if (baseDiscount == null || !Utils.greaterZero(baseDiscount.getLimitedQuantity())) {
                    continue;
                }
                OrderDiscountDetailDto discount = Utils.deepCopy(baseDiscount);
                // Example: remaining limit 3 and a line of 5. The tier's limit becomes 0, 3 units
                // on the line carry the discount, and a new line of 2 follows. That new line finds
                // this tier exhausted and may take the next one.
                if (baseDiscount.getLimitedQuantity().compareTo(item.getQuantity()) >= 0) {
                    discount.setDiscountQuantity(item.getQuantity());
                    item.overlayAddDiscountDetail(discount);
                    baseDiscount.setLimitedQuantity(baseDiscount.getLimitedQuantity().subtract(item.getQuantity()));
                    break;
                } else {
                    BigDecimal newItemQuantity = item.getQuantity().subtract(discount.getLimitedQuantity());
                    OrderItemDto newItem = splitOrderItem(item, newItemQuantity);
                    baseDiscount.setLimitedQuantity(BigDecimal.ZERO);
                    discount.setDiscountQuantity(item.getQuantity());
                    item.overlayAddDiscountDetail(discount);
                    orderInfo.getOrderItems().add(index + 1, newItem);
                    break;
                }
            }
        }
    }

    /**
     * Resets and re-applies every promotion before pricing. Full reduction is removed from the
     * order, the quantity maps are rebuilt and type 9 limits are applied. Each non-once-card line
     * then loses its once-card detail. Unless it is a sale-discount line, it also loses its
     * promotion details, or only its no-discount details when flagged noDiscount; it gets a
     * sequence number and has its commodity loaded if missing. Category discounts, per-commodity
     * promotions and the whole-order type 5 discount follow, in that order.
     */
    private void updateDiscount(OrderInfoDto orderInfo) {
        orderInfo.removeDiscountDetail(DiscountType.FULL_REDUCTION.getId());
        sumOrderItemDto(orderInfo);
        checkMemberOfPromoton9(orderInfo);
        int i = 0;
        for (OrderItemDto itemDto : orderInfo.getOrderItems()) {
            if (itemDto.isOnceCard()) {
                continue;
            }
            itemDto.removeDiscountDetail(DiscountType.ONCE_CARD.getId());
            if (itemDto.isSaleDiscount()) {
                continue;
            }
            if (itemDto.isNoDiscount()) {
                itemDto.clearNoDiscountDetail();
            } else {
                itemDto.clearPromotionDiscountDetail();
            }
            // unionSeq is numbered before the promotion steps split lines. Split copies are deep
            // copies, so they carry the same number as their source.
            itemDto.setUnionSeq(i++);
            if (itemDto.getCommodity() == null) {
                itemDto.setCommodity(GetSqlite
                        .getInstance()
                        .getCommodityService().selectByPrimaryKey(itemDto.getCommodityId()));
            }
        }
        orderInfo.setUpdateOrderItem(null);
        updateDiscountOfCategory(orderInfo);
        updateDiscountOfPromoton(orderInfo);
        updateDiscountOfPromoton5(orderInfo);
    }

    /**
     * Only lines flagged noDiscount are excluded from promotions here.
     */
    private boolean checkPromotionDiscount(OrderItemDto itemDto) {
        return itemDto.isNoDiscount();
    }

    /**
     * Attaches the category discount of the commodity's first-level category. Each category maps
     * to a list: entry 0 is used for non-members, and entry 1 for orders with a memberId above
     * zero. Lines whose commodity was set to isReducedPrice 1 by the type 9 step lose all discount
     * details instead. Earlier food-sales and category details are removed first, so recalculation
     * never stacks them.
     */
    private void updateDiscountOfCategory(OrderInfoDto orderInfo) {
        Map<Long, List<OrderDiscountDetailDto>> categoryMap = GetSqlite.getInstance().getCategoryPromotionService().selectCurrentDiscount();
        // The size is read once; this loop never adds lines.
        int size = orderInfo.getOrderItems().size();
        for (int i = 0; i < size; i++) {
            OrderItemDto item = orderInfo.getOrderItems().get(i);
            if (checkPromotionDiscount(item) || item.getSalesType() != 0 || item.getCommodityId() == 0) {
                continue;
            }
            item.removeDiscountDetail(DiscountType.FOOD_SALES_PROMOTION.getId());
            item.removeDiscountDetail(DiscountType.CATEGORY_PROMOTION.getId());
            Commodity commodity = item.getCommodity();
            if (commodity == null) {
                continue;
            }
            if (Utils.ONE.equals(commodity.getIsReducedPrice())) {
                item.getDiscountDetails().clear();
                continue;
            }
            int index = Utils.greaterZero(orderInfo.getMemberId()) ? 1 : 0;
            if (categoryMap.containsKey(commodity.getCommodityClassifyId1())) {
                item.overlayAddDiscountDetail(Utils.deepCopy(categoryMap.get(commodity.getCommodityClassifyId1()).get(index)));
                continue;
            }
        }

    }

    /**
     * Line amount still unassigned: the total minus every order-level share already given to it,
     * with missing shares read as zero.
     */
    private BigDecimal getOrderItemDtoAmount(OrderItemDto dto) {
        return dto.getTotalAmount()
                .subtract(Utils.initValue(dto.getFullPromotionAmount()))
                .subtract(Utils.initValue(dto.getCouponAmount()))
                .subtract(Utils.initValue(dto.getManualOff()))
                .subtract(Utils.initValue(dto.getWipeZero()))
                .subtract(Utils.initValue(dto.getIntegralPayment()))
                .subtract(Utils.initValue(dto.getMemberPayment()))
                ;
    }

    /**
     * Setter counterpart to the getter passed to assignOrderItemDiscount, so one routine can fill
     * any share field.
     */
    @FunctionalInterface
    interface IFunction<Dto, V> {
        void set(Dto dto, V value);
    }

    /**
     * Spreads an order-level amount over lines in proportion to their unassigned amounts. The rate
     * is the discount divided by totalAmount plus the discount. Each line with a non-zero total
     * gets its unassigned amount times the rate, floored to cents. The cents left over go to the
     * line picked as largest by its remaining amount. Example: 10.00 off with totalAmount 90.00
     * and lines of 33.33, 33.33 and 33.34 gives a rate of 0.1000 and shares of 3.33 each, and the
     * remaining 0.01 goes to the 33.34 line.
     */
    public void assignOrderItemDiscount(BigDecimal discountAmount, BigDecimal totalAmount, List<OrderItemDto> list, Function<OrderItemDto, BigDecimal> getter, IFunction<OrderItemDto, BigDecimal> setter) {
        if (Utils.isEmpty(list)) {
            return;
        }
        discountAmount = Utils.initValue(discountAmount);
        totalAmount = Utils.initValue(totalAmount);
        // Zero discounts, zero totals and a non-positive base leave every line untouched; negative
        // discounts are spread like positive ones.
        if (!Utils.greaterZero(discountAmount.abs())) {
            return;
        }
        if (!Utils.greaterZero(totalAmount.abs())) {
            return;
        }
        BigDecimal total = totalAmount.add(discountAmount);
        if (!Utils.greaterZero(total)) {
            return;
        }

        OrderItemDto maxItem = list.get(0);
        // The rate keeps four decimals, rounded half up.
        BigDecimal rate = discountAmount.divide(total, 4, BigDecimal.ROUND_HALF_UP);
        for (OrderItemDto dto : list) {
            if (Utils.greaterZero(dto.getTotalAmount().abs())) {
                BigDecimal itemAmount = getOrderItemDtoAmount(dto);
                BigDecimal discount = itemAmount.multiply(rate).setScale(2, BigDecimal.ROUND_FLOOR);
                discountAmount = discountAmount.subtract(discount);
                setter.set(dto, discount);
                if (maxItem != dto) {
                    if (getOrderItemDtoAmount(maxItem).compareTo(itemAmount) < 0) {
                        maxItem = dto;
                    }
                }
            }
        }
        if (maxItem != null && Utils.greaterZero(discountAmount.abs())) {
            getter.apply(maxItem);
            setter.set(maxItem, getter.apply(maxItem).add(discountAmount));
        }

    }

    private BigDecimal assignOrderItemCouponDiscount(OrderInfoDto orderInfo) {
        List<WechatCouponUserDTO> couponList = orderInfo.getCouponList();
        if (Utils.isEmpty(couponList)) {
            return BigDecimal.ZERO;
        }
        return MemberCouponSynchronized.sumCoupon(couponList, orderInfo.getOrderItems(), false);
    }

    /**
     * Recomputes each line's order-level shares and points amount. All shares are zeroed first, so
     * repeated calls do not add up. Full reduction, coupons, manual off, whole-order wipe and
     * integral payment are handled in that order, each on the base left after the previous ones.
     * Whole-order wipe applies only when it is enabled and orderType is 0. Then each line's points
     * amount is worked out and summed onto the order.
     */
    @Override
    public void calIntegralAmount(OrderInfoDto orderInfo) {
        if (orderInfo == null) {
            return;
        }
        List<OrderItemDto> orderItems = orderInfo.getOrderItems();
        if (Utils.isEmpty(orderItems)) {
            return;
        }
        orderItems.forEach(dto -> {
            dto.setFullPromotionAmount(BigDecimal.ZERO);
            dto.setIntegralPayment(BigDecimal.ZERO);
            dto.setCouponAmount(BigDecimal.ZERO);
            dto.setMaxCouponAmount(BigDecimal.ZERO);
            dto.setWipeZero(BigDecimal.ZERO);
            dto.setManualOff(BigDecimal.ZERO);
            dto.setMemberPayment(BigDecimal.ZERO);
        });
        BigDecimal totalAmount = Utils.bigSum(orderItems, item -> item.getTotalAmount());
        // Only full-reduction details on the order count here; other order-level amounts come from
        // the fields handled below.
        BigDecimal discountAmount = Utils.bigSum(orderInfo.getDiscountDetails().stream().filter(d -> Utils.initValue(d.getTypeId()) == DiscountType.FULL_REDUCTION.getId()).collect(Collectors.toList()), dto -> Utils.initValue(dto.getDiscountAmount()));
        totalAmount = totalAmount.subtract(discountAmount);
        assignOrderItemDiscount(discountAmount, totalAmount, orderInfo.getOrderItems(), OrderItemDto::getFullPromotionAmount, (dto, value) -> dto.setFullPromotionAmount(value));
        // Coupon shares are worked out by MemberCouponSynchronized.sumCoupon over the lines; only
        // its total is taken off the base here.
        discountAmount = assignOrderItemCouponDiscount(orderInfo);
        totalAmount = totalAmount.subtract(discountAmount);
        discountAmount = Utils.initValue(orderInfo.getManualOff());
        assignOrderItemDiscount(discountAmount, totalAmount, orderInfo.getOrderItems(), OrderItemDto::getManualOff, (dto, value) -> dto.setManualOff(value));
        totalAmount = totalAmount.subtract(discountAmount);
        if (Config.isWipeZero() && Utils.ZERO.equals(orderInfo.getOrderType())) {
            discountAmount = Utils.initValue(orderInfo.getRWipeAmount());
            assignOrderItemDiscount(discountAmount, totalAmount, orderInfo.getOrderItems(), OrderItemDto::getWipeZero, (dto, value) -> dto.setWipeZero(value));
            totalAmount = totalAmount.subtract(discountAmount);
        }
        discountAmount = Utils.initValue(orderInfo.getIntegralPayment());
        assignOrderItemDiscount(discountAmount, totalAmount, orderInfo.getOrderItems(), OrderItemDto::getIntegralPayment, (dto, value) -> dto.setIntegralPayment(value));
        totalAmount = totalAmount.subtract(discountAmount);
        MemberSettingEntity setting = orderInfo.getMemberSetting();
        orderItems.forEach(e -> {
            // A line with isIntegral above zero earns nothing; otherwise it starts from its total.
            // When the member setting has isBargainIntegral 0, lines sold below their original
            // price earn nothing either.
            e.setIntegralAmount(Utils.greaterZero(e.getIsIntegral()) ? BigDecimal.ZERO : e.getTotalAmount());
            if (setting != null) {
                boolean isChange = e.getOriginalPrice().compareTo(e.getFinalPrice()) == 1;
                if (Utils.ZERO.equals(setting.getIsBargainIntegral()) && isChange) {
                    e.setIntegralAmount(BigDecimal.ZERO);
                }
            }
            // The order-level shares are taken off only when an amount remains.
            if (Utils.greaterZero(e.getIntegralAmount().abs())) {
                e.setIntegralAmount(e.getIntegralAmount()
                        .subtract(Utils.initValue(e.getFullPromotionAmount()))
                        .subtract(Utils.initValue(e.getCouponAmount()))
                        .subtract(Utils.initValue(e.getManualOff()))
                        .subtract(Utils.initValue(e.getWipeZero()))
                        .subtract(Utils.initValue(e.getIntegralPayment())));
            }
            // With a line integral above zero and a setting proportion above zero, the amount
            // becomes amount x proportion / integral at two decimals, so 45.00 with proportion 1
            // and integral 10 gives 4.50. Otherwise, a positive proportionIntegral multiplies the
            // amount.
            if (Utils.greaterZero(e.getIntegral())) {
                if (setting != null && Utils.greaterZero(setting.getComsumptionProportion())) {
                    e.setIntegralAmount(
                            e.getIntegralAmount()
                                    .multiply(new BigDecimal(setting.getComsumptionProportion().intValue()))
                                    .divide(e.getIntegral(), 2, BigDecimal.ROUND_HALF_UP));
                }
            } else if (Utils.greaterZero(e.getProportionIntegral())) {
                e.setIntegralAmount(e.getIntegralAmount().multiply(e.getProportionIntegral()).setScale(2, BigDecimal.ROUND_HALF_UP));
            }
        });
        orderInfo.setIntegralAmount(Utils.bigSum(orderInfo.getOrderItems(), d -> d.getIntegralAmount()));
    }

    /**
     * Prices every line and totals the order. With isUpdateDicount true, the promotion chain runs
     * first, and full reduction and the type 4 list are refreshed after totalling. With false, the
     * discounts already on the lines are priced as they are. A null order does nothing, and null
     * items are treated as an empty list on a local variable only.
     */
    private void doCalculationOrder(OrderInfoDto orderInfo, boolean isUpdateDicount) {
        if (orderInfo == null) {
            return;
        }
        List<OrderItemDto> orderItems = orderInfo.getOrderItems();
        if (orderItems == null) {
            orderItems = new ArrayList<>();
        }
        if (isUpdateDicount) {
            updateDiscount(orderInfo);
        }
        Integer isEnableTaxRate = ConfigProperties.isEnableTaxRateCheck();
        // Per-line wiping applies only when single wipe is configured and orderType is 0.
        boolean isSingleWipe = Config.isSingleWipeZero() && Utils.ZERO.equals(orderInfo.getOrderType());
        MemberSettingEntity setting = orderInfo.getMemberSetting();
        orderItems.forEach(e -> {
            // Once-card lines cost nothing. All their amounts are zero, and their details are
            // recomputed over the full quantity at the line's original price, with missing prices
            // set to zero.
            if (e.isOnceCard()) {
                e.setActualPrice(BigDecimal.ZERO);
                e.setFinalPrice(BigDecimal.ZERO);
                e.setTaxTotalAmount(BigDecimal.ZERO);
                e.setDiscountAmount(BigDecimal.ZERO);
                e.setTotalAmount(BigDecimal.ZERO);
                e.setIntegralAmount(BigDecimal.ZERO);
                e.setDiscountTotalAmount(BigDecimal.ZERO);
                e.setTaxTotalAmount(BigDecimal.ZERO);
                e.getDiscountDetails().forEach(d -> {
                    d.setOriginalPrice(e.getOriginalPrice());
                    if (d.getOriginalPrice() == null) {
                        d.setOriginalPrice(BigDecimal.ZERO);
                    }
                    if (d.getCostPrice() == null) {
                        d.setCostPrice(BigDecimal.ZERO);
                    }
                    d.setDiscountQuantity(e.getTotalQuantity());
                    d.calculationDiscount();
                });
                return;
            }
            BigDecimal originalPrice = e.getOriginalPrice();
            BigDecimal costPrice = BigDecimal.ZERO;
            List<OrderDiscountDetailDto> discountDetails = e.getDiscountDetails();
            List<OrderDiscountDetailDto> effectiveDiscountDetails = new ArrayList<>();
            if (e.isNormal() || e.isGive()) {
                // Details are grouped by DiscountType level, highest level first. Within a level,
                // the candidate with the lowest discount price wins. Each candidate is computed
                // from the line's original price and quantity, and is skipped when it yields the
                // same price as the one carried from the previous level. The winner's price and
                // cost are carried on, and once the carried price is no longer above zero the
                // remaining levels are skipped.
                SortedMap<Integer, List<OrderDiscountDetailDto>> discountDetailsMap = discountDetails.stream().collect(Collectors.groupingBy(
                        e2 -> DiscountType.valueOf(e2.getTypeId()).getLevel(),
                        () -> new TreeMap<>(Comparator.<Integer>reverseOrder()), Collectors.toList()));
                for (List<OrderDiscountDetailDto> details : discountDetailsMap.values()) {
                    if (!Utils.greaterZero(originalPrice)) {
                        continue;
                    }
                    OrderDiscountDetailDto optimal = null;
                    for (OrderDiscountDetailDto e2 : details) {
                        // Single-wipe details are never chosen here; they are re-created below
                        // from the line total.
                        if (DiscountType.ORDER_SINGLE_WIPE_ZERO.getId() == e2.getTypeId().intValue()) {
                            continue;
                        }
                        e2.setDiscountQuantity(e.getQuantity());
                        e2.setOriginalPrice(e.getOriginalPrice());
                        if (originalPrice.compareTo(e2.calculationDiscount()) == 0) {
                            continue;
                        }
                        if (optimal != null && e2.getDiscountPrice().compareTo(optimal.getDiscountPrice()) != -1) {
                            continue;
                        }
                        optimal = e2;
                    }
                    if (optimal != null) {
                        effectiveDiscountDetails.add(optimal);
                        originalPrice = optimal.getDiscountPrice();
                        costPrice = optimal.getCostPrice();
                    }
                }
                // Only the winners stay on the line, and the per-unit discount is their summed
                // discountAmount at two decimals.
                e.setDiscountDetails(effectiveDiscountDetails);
                e.setDiscountAmount(Utils.bigSum(effectiveDiscountDetails, OrderDiscountDetail::getDiscountAmount));
                if (e.getDiscountAmount() != null) {
                    e.setDiscountAmount(e.getDiscountAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
                }
            }
            // Gift lines keep the full per-unit discount for reporting, but their price stays the
            // original price, and their total, tax and points are zero.
            if (e.isGive()) {
                e.setDiscountTotalAmount(e.getDiscountAmount().multiply(e.getActualQuantity()).setScale(2, BigDecimal.ROUND_HALF_UP));
                e.setActualPrice(e.getOriginalPrice());  //实际售价
                e.setFinalPrice(e.getOriginalPrice());//成交价
                e.setTaxAmount(BigDecimal.ZERO);
                e.setTaxTotalAmount(BigDecimal.ZERO);
                e.setTotalAmount(BigDecimal.ZERO);
                e.setIntegralAmount(BigDecimal.ZERO);
                return;
            }
            // Return lines drop their discount and tax amounts here; unlike gift lines, they
            // continue through the price and total steps below.
            if (e.isReturn()) {
                e.setDiscountAmount(BigDecimal.ZERO);
                e.setDiscountTotalAmount(BigDecimal.ZERO);
                e.setTaxAmount(BigDecimal.ZERO);
                e.setTaxTotalAmount(BigDecimal.ZERO);
                e.setTotalAmount(BigDecimal.ZERO);
            }
            // For other sales types no discount was chosen, so the actual price is the original
            // price.
            if (e.isNormal() || e.isGive()) {
                e.setActualPrice(e.getOriginalPrice().subtract(e.getDiscountAmount()));  //实际售价
            } else {
                e.setActualPrice(originalPrice);  //实际售价
            }

            e.setCostPrice(costPrice);
            // Tax mode 1 uses each line's rate, mode 2 the configured order rate, and anything
            // else means no tax. Inclusive tax is the part of the price above price x 100 / (100 +
            // rate): 11.30 at 13 gives 10.0000, so the tax is 1.3000. Exclusive tax is price x
            // rate / 100 at two decimals: 10.00 at 13 gives 1.30.
            if (isEnableTaxRate > 0) {
                if (Utils.ONE.equals(isEnableTaxRate)) {
                    // 商品
                    if (Utils.ONE.equals(ConfigProperties.getTaxType())) {
                        // 含税
                        if (Utils.greaterZero(e.getTaxRate())) {
                            BigDecimal price = e.getActualPrice().multiply(Utils.HUNDRED).divide(Utils.HUNDRED.add(e.getTaxRate()), 4, BigDecimal.ROUND_HALF_UP);
                            e.setTaxAmount(e.getActualPrice().subtract(price));
                        } else {
                            e.setTaxAmount(BigDecimal.ZERO);
                        }
                    } else {
                        // 不含税
                        e.setTaxAmount(e.getActualPrice().multiply(e.getTaxRate().divide(Utils.HUNDRED)).setScale(2, BigDecimal.ROUND_HALF_UP));
                    }
                } else if (Utils.TWO.equals(isEnableTaxRate)) {
                    // 整单
                    BigDecimal defaultOrderTaxRate = ConfigProperties.getDefaultOrderTaxRate();
                    if (defaultOrderTaxRate.compareTo(BigDecimal.ZERO) == 1) {
                        if (Utils.ONE.equals(ConfigProperties.getTaxTypeOrder())) {
                            // 含税
                            BigDecimal price = e.getActualPrice().multiply(Utils.HUNDRED).divide(Utils.HUNDRED.add(defaultOrderTaxRate), 4, BigDecimal.ROUND_HALF_UP);
                            e.setTaxAmount(e.getActualPrice().subtract(price));
                        } else {
                            // 不含税
                            e.setTaxAmount(e.getActualPrice().multiply(defaultOrderTaxRate.divide(Utils.HUNDRED)).setScale(2, BigDecimal.ROUND_HALF_UP));
                        }
                    } else {
                        e.setTaxAmount(BigDecimal.ZERO);
                    }
                } else {
                    e.setTaxAmount(BigDecimal.ZERO);
                }
            } else {
                e.setTaxAmount(BigDecimal.ZERO);
            }
            e.setFinalPrice(e.getActualPrice()); //成交价
            // Line totals use totalQuantity and round half up to cents.
            e.setDiscountTotalAmount(e.getDiscountAmount().multiply(e.getTotalQuantity()).setScale(2, BigDecimal.ROUND_HALF_UP));
            e.setTaxTotalAmount(e.getTaxAmount().multiply(e.getTotalQuantity()).setScale(2, BigDecimal.ROUND_HALF_UP));
            BigDecimal editAmount = e.getEditAmount() == null ? BigDecimal.ZERO : e.getEditAmount();
            // A positive edited amount replaces the computed line total.
            if (editAmount.compareTo(BigDecimal.ZERO) == 1) {
                e.setTotalAmount(editAmount);
            } else {
                e.setTotalAmount(e.getActualPrice().multiply(e.getTotalQuantity()).setScale(2, BigDecimal.ROUND_HALF_UP));
            }

            // Per-line wipe: the total is rounded by wipeZero, and the difference is recorded as
            // an ORDER_SINGLE_WIPE_ZERO detail and added to the discount. Example with mode 2 and
            // quantity 2: 12.37 becomes 12.3, 0.07 is added to the total discount, and the
            // per-unit discount is recomputed from that total.
            if (isSingleWipe) {
                BigDecimal beforeTotalAmount = e.getTotalAmount();
                BigDecimal afterTotalAmount = wipeZero(e.getTotalAmount());
                BigDecimal wipeAmount = wipeAmount(beforeTotalAmount, afterTotalAmount);
                e.setTotalAmount(afterTotalAmount);
                if (wipeAmount.compareTo(BigDecimal.ZERO) != 0) {
                    OrderDiscountDetailDto discountDetail = new OrderDiscountDetailDto();
                    discountDetail.setDiscountPrice(afterTotalAmount);
                    discountDetail.setValue(wipeAmount);
                    discountDetail.setOriginalPrice(beforeTotalAmount);
                    discountDetail.setCostPrice(BigDecimal.ZERO);
                    discountDetail.setTypeId(DiscountType.ORDER_SINGLE_WIPE_ZERO.getId());
                    discountDetail.setDiscountTotalAmount(discountDetail.getValue());
                    discountDetail.setDiscountAmount(discountDetail.getValue());
                    discountDetail.setDiscountQuantity(BigDecimal.ONE);
                    e.overlayAddDiscountDetail(discountDetail);
                    e.setDiscountTotalAmount(e.getDiscountTotalAmount().add(wipeAmount));
                    e.setDiscountAmount(e.getDiscountTotalAmount().divide(e.getTotalQuantity(), 2, BigDecimal.ROUND_HALF_UP));
                }
            }

            // Points amount before order-level shares, by the same rules as calIntegralAmount,
            // which overwrites it at the end of this method.
            e.setIntegralAmount(Utils.greaterZero(e.getIsIntegral()) ? BigDecimal.ZERO : e.getTotalAmount());
            if (setting != null) {
                boolean isChange = e.getOriginalPrice().compareTo(e.getFinalPrice()) == 1;
                if (Utils.ZERO.equals(setting.getIsBargainIntegral()) && isChange) {
                    e.setIntegralAmount(BigDecimal.ZERO);
                }
            }
            if (Utils.greaterZero(e.getIntegral())) {
                if (setting != null && Utils.greaterZero(setting.getComsumptionProportion())) {
                    e.setIntegralAmount(
                            e.getIntegralAmount()
                                    .multiply(new BigDecimal(setting.getComsumptionProportion().intValue()))
                                    .divide(e.getIntegral(), 2, BigDecimal.ROUND_HALF_UP));
                }
            } else if (Utils.greaterZero(e.getProportionIntegral())) {
                e.setIntegralAmount(e.getIntegralAmount().multiply(e.getProportionIntegral()).setScale(2, BigDecimal.ROUND_HALF_UP));
            }

        });

        BigDecimal sumDiscountTotalAmount = BigDecimal.ZERO;
        BigDecimal sumTaxTotalAmount = BigDecimal.ZERO;
        BigDecimal sumTotalAmount = BigDecimal.ZERO;
        BigDecimal sumIntegralAmount = BigDecimal.ZERO;
        // Null line figures count as zero in the order sums.
        for (OrderItemDto orderItem : orderItems) {
            BigDecimal discountTotalAmount = orderItem.getDiscountTotalAmount() == null ? BigDecimal.ZERO : orderItem.getDiscountTotalAmount();
            BigDecimal taxTotalAmount = orderItem.getTaxTotalAmount() == null ? BigDecimal.ZERO : orderItem.getTaxTotalAmount();
            BigDecimal totalAmount = orderItem.getTotalAmount() == null ? BigDecimal.ZERO : orderItem.getTotalAmount();
            BigDecimal integralAmount = orderItem.getIntegralAmount() == null ? BigDecimal.ZERO : orderItem.getIntegralAmount();
            sumDiscountTotalAmount = sumDiscountTotalAmount.add(discountTotalAmount);
            sumTaxTotalAmount = sumTaxTotalAmount.add(taxTotalAmount);
            sumTotalAmount = sumTotalAmount.add(totalAmount);
            sumIntegralAmount = sumIntegralAmount.add(integralAmount);
        }

        orderInfo.setTaxAmount(sumTaxTotalAmount);
        orderInfo.setIntegralAmount(sumIntegralAmount);
        orderInfo.setDiscountAmount(sumDiscountTotalAmount);
        orderInfo.setTotalAmount(sumTotalAmount);


        if (isUpdateDicount) {
            // 满减优惠
            List<OrderDiscountDetailDto> list = fullReductionPromotionService.selectCurrentDiscount();
            // Among the current full-reduction rules whose threshold, held in originalPrice, is
            // within the order total, the one with the largest discount is attached to the order.
            // If none is reachable, any previous one is removed. The total used here does not
            // include exclusive tax yet.
            if (!list.isEmpty()) {
                OrderDiscountDetailDto fullReduction = null;
                for (OrderDiscountDetailDto dto : list) {
                    if (dto.getOriginalPrice().compareTo(orderInfo.getTotalAmount()) <= 0) {
                        if (fullReduction == null) {
                            fullReduction = dto;
                            continue;
                        }
                        if (fullReduction.getDiscountAmount().compareTo(dto.getDiscountAmount()) == -1) {
                            fullReduction = dto;
                        }
                    }
                }
                if (fullReduction != null) {
                    orderInfo.overlayAddDiscountDetail(fullReduction);
                } else {
                    orderInfo.removeDiscountDetail(DiscountType.FULL_REDUCTION.getId());
                }
            }
            updateDisocuntOfPromoton4(orderInfo);
        }
        // Exclusive tax is added to the order total; when the active mode prices tax as inclusive,
        // the total already contains it.
        if (Utils.ONE.equals(isEnableTaxRate)
                && Utils.ONE.equals(ConfigProperties.getTaxType())) {

        } else if (Utils.TWO.equals(isEnableTaxRate) && Utils.ONE.equals(ConfigProperties.getTaxTypeOrder())) {

        } else {
            orderInfo.setTotalAmount(orderInfo.getTotalAmount().add(orderInfo.getTaxAmount()));
        }
        // Order-level shares are spread last, once the order total is final.
        this.calIntegralAmount(orderInfo);
    }

    /**
     * 计算订单: 实际售价 = 原价 - 商品折扣, 总价 = 实际售价乘数量, 并重新计算促销优惠
     */
    @Override
    public synchronized void calculationOrder(OrderInfoDto orderInfo) {
        // Synchronized, so full recalculations run one at a time on this bean.
        doCalculationOrder(orderInfo, Boolean.TRUE);
    }

    /**
     * Rounds a positive amount according to the configured wipe mode. A null amount gives zero
     * through Utils.parseMoney, and zero or negative amounts are returned unchanged. Modes 1 to 3
     * keep one decimal and modes 4 to 6 none, each with its own rounding. Modes 7 to 9 cut down to
     * a multiple of 5, 10 or 100, and other values leave the amount as is. Example: mode 4 turns
     * 12.50 into 13.
     */
    @Override
    public BigDecimal wipeZero(BigDecimal amount) {
        if (amount == null) {
            return Utils.parseMoney(BigDecimal.ZERO);
        }

        if (!Utils.greaterZero(amount)) {
            return amount;
        }
        int wipeZeroValue = Config.getWipeZero();
        switch (wipeZeroValue) {
            case 0: //不抹零
                return amount;
            case 1: //抹零到角(角以下四舍五入)
                return doWipeZero(amount, 1, BigDecimal.ROUND_HALF_UP, null);
            case 2: //抹零到角(角以下全舍)
                return doWipeZero(amount, 1, BigDecimal.ROUND_DOWN, null);
            case 3: //抹零到角(角以下全进)
                return doWipeZero(amount, 1, BigDecimal.ROUND_UP, null);
            case 4: //抹零到元(角以下四舍五入)
                return doWipeZero(amount, 0, BigDecimal.ROUND_HALF_UP, null);
            case 5: //抹零到元(角以下全舍)
                return doWipeZero(amount, 0, BigDecimal.ROUND_DOWN, null);
            case 6: //抹零到元(角以下全进)
                return doWipeZero(amount, 0, BigDecimal.ROUND_UP, null);
            case 7: //抹零到5元
                return doWipeZero(amount, 0, 0, new BigDecimal(5));
            case 8: //抹零到10元
                return doWipeZero(amount, 0, 0, new BigDecimal(10));
            case 9: //抹零到100元
                return doWipeZero(amount, 0, 0, new BigDecimal(100));
            default:
                return amount;
        }
    }

    /**
     * For a step of 5, the decimals are dropped and the last digit is brought down to 0 or 5:
     * 23.80 becomes 23 and then 20, and 27.10 becomes 27 and then 25.
     */
    private BigDecimal doWipeZero(BigDecimal amount, int scale, int roundMode, BigDecimal extend) {
        if (amount == null) {
            return Utils.parseMoney(BigDecimal.ZERO);
        }
        if (extend != null) {
            if (extend.intValue() == 5) {
                amount = amount.setScale(0, BigDecimal.ROUND_DOWN);
                int value = amount.intValue() % 10;
                if (value >= 5) {
                    amount = amount.add(extend).subtract(new BigDecimal(value));
                } else {
                    amount = amount.subtract(new BigDecimal(value));
                }
                return amount;
            }
            // 抹零都是向下抹零
            amount = amount.setScale(0, BigDecimal.ROUND_DOWN);
            // For steps of 10 and 100, the remainder modulo the step is dropped: 137.90 becomes
            // 130 with step 10 and 100 with step 100.
            int value = amount.intValue() % extend.intValue();
            amount = amount.subtract(new BigDecimal(value));
            return amount;
        }
        // Without a step, the amount is set to the requested scale with the given rounding mode;
        // 12.37 at scale 1, rounding down, gives 12.3.
        amount = amount.setScale(scale, roundMode);
        return amount;
    }

    @Override
    public BigDecimal wipeAmount(BigDecimal before, BigDecimal after) {
        if (before == null || after == null) {
            return BigDecimal.ZERO;
        }
        if (Utils.greaterZero(before)) {
            return before.subtract(after);
        }
        return after.subtract(before);
    }

    /**
     * Loads an order for editing or display. A stored payload snapshot is preferred. Otherwise the
     * order is rebuilt from the row, its non-deleted items, and the non-deleted discount details
     * keyed by the order code. A payload that fails to parse returns a failure.
     */
    @Override
    public ServiceResult<OrderInfoDto> findOrderInfoDto(Long orderId) {
        OrderInfo orderInfo = orderInfoMapper.selectByPrimaryKey(orderId);
        OrderInfoDto orderInfoDto;
        if (Utils.isNotEmpty(orderInfo.getPayload())) {
            try {
                orderInfoDto = JsonUtils.toJavaObject(orderInfo.getPayload(), OrderInfoDto.class);
            } catch (Exception e) {
                return ServiceResult.failure("订单数据异常");
            }
        } else {
            orderInfoDto = new OrderInfoDto();
            BeanUtils.copyProperties(orderInfo, orderInfoDto);
            OrderItem queryItemEntity = new OrderItem();
            queryItemEntity.setOrderId(orderId);
            queryItemEntity.setDeleted(Boolean.FALSE);
            List<OrderItem> orderItems = orderItemMapper.select(queryItemEntity);
            List<OrderItemDto> orderItemList = JSONArray.parseArray(JSON.toJSONString(orderItems), OrderItemDto.class);
            orderInfoDto.setOrderItems(orderItemList);
            OrderDiscountDetail queryDetailEntity = new OrderDiscountDetail();
            queryDetailEntity.setOrderId(orderInfo.getOrderCode());
            queryDetailEntity.setDeleted(Boolean.FALSE);
            List<OrderDiscountDetail> discountDetails = orderDiscountDetailMapper.select(queryDetailEntity);
            List<OrderDiscountDetailDto> orderDiscountDetailList = JSONArray.parseArray(JSON.toJSONString(discountDetails), OrderDiscountDetailDto.class);

            // Details whose shopId equals Utils.ZERO become order-level, and each line receives
            // the details whose orderItemId matches its id.
            List<OrderDiscountDetailDto> orderDiscountDetails = orderDiscountDetailList.stream().filter(e -> Utils.ZERO.equals(e.getShopId())).collect(Collectors.toList());
            orderInfoDto.setDiscountDetails(orderDiscountDetails);
            orderInfoDto.getOrderItems().forEach(e -> {
                List<OrderDiscountDetailDto> dtoList = orderDiscountDetailList.stream().filter(e2 -> e.getId().equals(e2.getOrderItemId())).collect(Collectors.toList());
                e.setDiscountDetails(dtoList);
            });
        }

        orderInfoDto.getOrderItems().forEach(e -> {
            List<OrderDiscountDetailDto> dtoList = e.getDiscountDetails();
            // A line whose first detail has typeId 14 is marked as a sale-discount line, which
            // updateDiscount and sumOrderItemDto then skip in their clearing and counting.
            if (!dtoList.isEmpty() && dtoList.get(0).getTypeId() == 14) {
                e.setSaleDiscount(Boolean.TRUE);
            }
        });

        // 加载商品信息及会员价
        orderInfoDto.getOrderItems().forEach(item -> {
            // Only lines with a positive commodity id are reloaded, and the four member price
            // levels are copied from the current commodity row.
            if (Utils.greaterZero(item.getCommodityId())) {
                item.setCommodity(commodityMapper.selectByPrimaryKey(item.getCommodityId()));
                if (item.getCommodity() != null) {
                    item.setMemberPrice(item.getCommodity().getGoodsMemberPrice());
                    item.setMemberPrice2(item.getCommodity().getMemberPrice2());
                    item.setMemberPrice3(item.getCommodity().getMemberPrice3());
                    item.setMemberPrice4(item.getCommodity().getMemberPrice4());
                }
            }
        });

        // Salesperson and cashier users are resolved from the ids on the stored row.
        if (orderInfoDto.getSalesperson() != null) {
            User salesperson = GetSqlite.getInstance().getUserService().selectByPrimaryKey(orderInfo.getSalesperson());
            orderInfoDto.setSalespersonUser(salesperson);
        }
        if (orderInfoDto.getCashier() != null) {
            User cashier = GetSqlite.getInstance().getUserService().selectByPrimaryKey(orderInfo.getCashier());
            orderInfoDto.setCashierUser(cashier);
        }
        return ServiceResult.success(orderInfoDto);
    }

    /**
     * Soft-deletes a pending order with its items and discount details and logs the operation.
     * Paid orders (status 1) are refused, and a load failure is passed back as is. The order and
     * item rows are also marked not uploaded.
     */
    @Override
    public ServiceResult<String> deleteOrder(Long orderId, Long lastUpdateId) {
        ServiceResult<OrderInfoDto> result = findOrderInfoDto(orderId);
        if (result.isFailure()) {
            return ServiceResult.failure(result.getMsg());
        }

        OrderInfoDto orderInfoDto = result.getResult();
        if (orderInfoDto.getOrderStatus() == 1) {
            return ServiceResult.failure("订单已结账，删除失败");
        }
        OrderInfo orderEntity = new OrderInfo();
        orderEntity.setId(orderId);
        orderEntity.setDeleted(Boolean.TRUE);
        orderEntity.setLastUpdateId(lastUpdateId);
        orderEntity.setLastUpdateTime(new Date());
        orderEntity.setUploaded(Boolean.FALSE);
        orderInfoMapper.updateByPrimaryKeySelective(orderEntity);

        OrderItem itemEntity = new OrderItem();
        itemEntity.setDeleted(Boolean.TRUE);
        itemEntity.setLastUpdateTime(new Date());
        itemEntity.setUploaded(Boolean.FALSE);
        Example itemExample = new Example(OrderItem.class);
        itemExample.createCriteria().andEqualTo("orderId", orderId);
        // Items are matched by the order's row id.
        orderItemMapper.updateByExampleSelective(itemEntity, itemExample);

        OrderDiscountDetail detail = new OrderDiscountDetail();
        detail.setDeleted(Boolean.TRUE);
        Example detailExample = new Example(OrderDiscountDetail.class);
        // 优惠明细的 orderId 保存的是订单号
        detailExample.createCriteria().andEqualTo("orderId", orderInfoDto.getOrderCode());
        orderDiscountDetailMapper.updateByExampleSelective(detail, detailExample);
        if (result.isSuccess()) {
            orderInfoDto = result.getResult();
            GetSqlite.getInstance().getOperateLogService().orderOperate("删除订单", 0L, "单号:" + orderInfoDto.getOrderCode());
            log.info("删除订单:" + orderInfoDto.getPayload());
        }
        return ServiceResult.success();
    }

    /**
     * Final save of a paid order. Unless this is a retry, the stored row is checked first. Lines
     * are then repriced without re-running promotions, and order-level discounts are applied to
     * the total in level order. The payments are checked against the new total, and change is
     * taken from the cash record. Each line then receives its order-level shares as extra discount
     * details and is written, followed by the order row, the aggregated discount rows and the
     * payment records.
     */
    private ServiceResult<String> doCheckout(OrderInfoDto orderInfo) {
        Long shopId = orderInfo.getShopId();
        Long merchantId = orderInfo.getMerchantId();
        Date createTime = new Date();

        // Retries skip the status check, so a retried checkout can rewrite an order already marked
        // paid.
        if (orderInfo.getRetry() == 0) {
            OrderInfo sourceOrder = orderInfoMapper.selectByPrimaryKey(orderInfo.getId());
            if (Utils.ONE.compareTo(sourceOrder.getOrderStatus()) == 0) {
                return ServiceResult.failure("错误! 订单已结账,请在清单中查看该订单!");
            }
            if (sourceOrder.getDeleted()) {
                return ServiceResult.failure("错误! 订单已经被删除!");
            }
        }
        doCalculationOrder(orderInfo, false);
        // Order-level details are applied from the lowest level up, each to the total left by the
        // previous one with a quantity of 1; a 5.00 detail on 100.00 leaves 95.00 for the next
        // one.
        List<OrderDiscountDetailDto> discountDetails = orderInfo.getDiscountDetails().stream().filter(e -> DiscountType.valueOf(e.getTypeId()).isOrder()).collect(Collectors.toList());
        discountDetails.sort(Comparator.comparingInt(e -> DiscountType.valueOf(e.getTypeId()).getLevel()));
        // discountStrMap collects a name-to-amount summary of all discounts, later stored as
        // discountInfoStr.
        JSONObject discountStrMap = new JSONObject();
        BigDecimal totalAmount = orderInfo.getTotalAmount();
        orderInfo.setRWipeAmount(BigDecimal.ZERO);
        BigDecimal totalOrderDiscountAmount = BigDecimal.ZERO;
        for (OrderDiscountDetailDto e : discountDetails) {
            e.setOriginalPrice(totalAmount);
            e.setCostPrice(BigDecimal.ZERO);
            e.setDiscountQuantity(BigDecimal.ONE);
            totalAmount = e.calculationDiscount();
            DiscountType discountType = DiscountType.valueOf(e.getTypeId());
            String name = discountType.getName();

            // The whole-order wipe amount is also stored as RWipeAmount and shown as a positive
            // figure in the summary.
            if (e.getTypeId() == DiscountType.ORDER_WIPE_ZERO.getId()) {
                orderInfo.setRWipeAmount(e.getDiscountAmount());
                discountStrMap.put(DiscountType.ORDER_WIPE_ZERO.getName(), e.getDiscountAmount().abs());
            } else if (Utils.isNotEmpty(name)) {
                BigDecimal amount = Utils.isEmpty(discountStrMap.getString(name)) ? BigDecimal.ZERO : discountStrMap.getBigDecimal(name);
                discountStrMap.put(name, amount.add(e.getDiscountTotalAmount()));
            }
            if (DiscountType.ORDER_WIPE_ZERO.getId() == e.getTypeId()
                    || DiscountType.ORDER_MANUAL_OFFER.getId() == e.getTypeId()
                    || DiscountType.ORDER_COUPON.getId() == e.getTypeId()
                    || DiscountType.FULL_REDUCTION.getId() == e.getTypeId()
            ) {
                BigDecimal value = e.getDiscountTotalAmount();
                totalOrderDiscountAmount = totalOrderDiscountAmount.add(value);
            }
        }
        // The order discount grows by what the order-level details removed from the total.
        orderInfo.setDiscountAmount(orderInfo.getDiscountAmount().add(orderInfo.getTotalAmount().subtract(totalAmount)));
        orderInfo.setTotalAmount(totalAmount);
        List<PaymentRecord> paymentRecords = orderInfo.getPaymentRecords();
        paymentRecords.forEach(e -> {
            if (e.getRecordType() == null) {
                e.setRecordType(Utils.ZERO);
            }
            e.setUploaded(Boolean.FALSE);
        });
        BigDecimal paymentAmount = Utils.bigSum(paymentRecords, PaymentRecord::getPaymentAmount);
        // Underpayment fails with the amount still owed; nothing has been written yet at this
        // point.
        if (paymentAmount.compareTo(totalAmount) == -1) {
            return ServiceResult.failure(String.format("订单支付金额不足! 还需要支付【%s】", totalAmount.subtract(paymentAmount)));
        }
        orderInfo.setRPaymentAmount(paymentAmount);
        orderInfo.setRSmallChange(BigDecimal.ZERO);
        orderInfo.setPaymentTime(createTime);
        orderInfo.setOrderStatus(Utils.ONE);
        orderInfo.setUploaded(false);

        // With a cash record, the change comes out of it, and the cash must exceed the change.
        // Example: a total of 47.50 paid with 20.00 by card and 50.00 in cash gives 22.50 change,
        // and the cash record becomes 27.50. Change equal to the cash means cash was not needed
        // and is refused. With no cash record, a separate cash record of type 2 holds the change.
        if (paymentAmount.compareTo(totalAmount) == 1) {
            BigDecimal smallChange = paymentAmount.subtract(totalAmount);
            Optional<PaymentRecord> findCashPayment = paymentRecords.stream().filter(e -> e.getPaymentMethod() == PaymentType.CASH.getId()).findFirst();
            if (findCashPayment.isPresent()) {
                PaymentRecord cashRecord = findCashPayment.get();
                if (cashRecord.getPaymentAmount().compareTo(smallChange) == -1) {
                    return ServiceResult.failure(String.format("<html>错误的支付方式!<br/>找零金额【%s】大于 现金【%s】<html>", smallChange, cashRecord.getPaymentAmount()));
                } else if (cashRecord.getPaymentAmount().compareTo(smallChange) == 0) {
                    return ServiceResult.failure("错误的支付方式! 无需现金支付");
                } else {
                    cashRecord.setPaymentAmount(cashRecord.getPaymentAmount().subtract(smallChange));
                }
            } else {
                PaymentRecord changeRecord = new PaymentRecord();
                changeRecord.setRecordType(2);
                changeRecord.setPaymentAmount(smallChange);
                changeRecord.setPaymentMethod(PaymentType.CASH.getId());
                changeRecord.setScanPay(false);
                paymentRecords.add(changeRecord);
            }
            orderInfo.setRSmallChange(smallChange);
        }
        // Actual payment is the tendered amount less change: 70.00 - 22.50 = 47.50 in the example
        // above.
        orderInfo.setActualPaymentAmount(orderInfo.getRPaymentAmount().subtract(orderInfo.getRSmallChange()));
        orderInfo.setLastUpdateTime(new Date());
        Integer isEnableTaxRate = ConfigProperties.isEnableTaxRateCheck();
        // Reverses the exclusive tax that doCalculationOrder added, so the stored total excludes
        // it.
        if (Utils.ONE.equals(isEnableTaxRate)
                && Utils.ONE.equals(ConfigProperties.getTaxType())) {

        } else if (Utils.TWO.equals(isEnableTaxRate) && Utils.ONE.equals(ConfigProperties.getTaxTypeOrder())) {

        } else {
            orderInfo.setTotalAmount(orderInfo.getTotalAmount().subtract(orderInfo.getTaxAmount()));
        }
        for (int i = 0; i < orderInfo.getOrderItems().size(); i++) {
            OrderItemDto e = orderInfo.getOrderItems().get(i);
            e.setOrderCode(orderInfo.getOrderCode());
            e.setOrderId(orderInfo.getId());
            e.setShopId(orderInfo.getShopId());
            e.setStatisticsTime(createTime);
            e.setMerchantId(orderInfo.getMerchantId());
            e.setCreateTime(createTime);
            e.setLastUpdateTime(createTime);
            List<OrderDiscountDetailDto> eDiscountDetails = new ArrayList<>();
            if (Utils.initValue(e.getFullPromotionAmount()).compareTo(BigDecimal.ZERO) != 0) {
                // Each share is also recorded as its own detail, with a per-unit amount over
                // actualQuantity floored to four decimals.
                BigDecimal soloProportionAmount = e.getFullPromotionAmount().divide(e.getActualQuantity(), 4, BigDecimal.ROUND_FLOOR);
                OrderDiscountDetailDto orderDiscountDetail = new OrderDiscountDetailDto();
                orderDiscountDetail.setOrderId(orderInfo.getOrderCode());
                orderDiscountDetail.setDiscountAmount(soloProportionAmount);
                orderDiscountDetail.setDiscountTotalAmount(e.getFullPromotionAmount());
                orderDiscountDetail.setDiscountPrice(e.getActualPrice());
                orderDiscountDetail.setDiscountQuantity(e.getActualQuantity());
                orderDiscountDetail.setOriginalPrice(e.getOriginalPrice());
                orderDiscountDetail.setCostPrice(BigDecimal.ZERO);
                orderDiscountDetail.setTypeId(DiscountType.FULL_REDUCTION.getId());
                orderDiscountDetail.setValue(soloProportionAmount);
                eDiscountDetails.add(orderDiscountDetail);
            }
            if (Utils.initValue(e.getCouponAmount()).compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal soloProportionAmount = e.getCouponAmount().divide(e.getActualQuantity(), 4, BigDecimal.ROUND_FLOOR);
                OrderDiscountDetailDto orderDiscountDetail = new OrderDiscountDetailDto();
                orderDiscountDetail.setOrderId(orderInfo.getOrderCode());
                orderDiscountDetail.setDiscountAmount(soloProportionAmount);
                orderDiscountDetail.setDiscountTotalAmount(e.getCouponAmount());
                orderDiscountDetail.setDiscountPrice(e.getActualPrice());
                orderDiscountDetail.setDiscountQuantity(e.getActualQuantity());
                orderDiscountDetail.setOriginalPrice(e.getOriginalPrice());
                orderDiscountDetail.setCostPrice(BigDecimal.ZERO);
                orderDiscountDetail.setTypeId(DiscountType.ORDER_COUPON.getId());
                orderDiscountDetail.setValue(soloProportionAmount);
                eDiscountDetails.add(orderDiscountDetail);
            }
            if (Utils.initValue(e.getManualOff()).compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal soloProportionAmount = e.getManualOff().divide(e.getActualQuantity(), 4, BigDecimal.ROUND_FLOOR);
                OrderDiscountDetailDto orderDiscountDetail = new OrderDiscountDetailDto();
                orderDiscountDetail.setOrderId(orderInfo.getOrderCode());
                orderDiscountDetail.setDiscountAmount(soloProportionAmount);
                orderDiscountDetail.setDiscountTotalAmount(e.getManualOff());
                orderDiscountDetail.setDiscountPrice(e.getActualPrice());
                orderDiscountDetail.setDiscountQuantity(e.getActualQuantity());
                orderDiscountDetail.setOriginalPrice(e.getOriginalPrice());
                orderDiscountDetail.setCostPrice(BigDecimal.ZERO);
                orderDiscountDetail.setTypeId(DiscountType.ORDER_MANUAL_OFFER.getId());
                orderDiscountDetail.setValue(soloProportionAmount);
                eDiscountDetails.add(orderDiscountDetail);
            }

            // The line's combined order-level share (coupon, wipe, manual off and full reduction)
            // lowers its final price per unit and its total. Example: a share of 3.00 over 4 units
            // gives 0.7500 per unit, so a final price of 10.00 becomes 9.2500 and a total of 40.00
            // becomes 37.00. The integral payment share is not part of this sum.
            totalOrderDiscountAmount = Utils.initValue(e.getCouponAmount())
                    .add(Utils.initValue(e.getWipeZero()))
                    .add(Utils.initValue(e.getManualOff()))
                    .add(Utils.initValue(e.getFullPromotionAmount()));
            if (totalOrderDiscountAmount.compareTo(BigDecimal.ZERO) != 0) {
                // 整单:
                BigDecimal soloProportionAmount = totalOrderDiscountAmount.divide(e.getActualQuantity(), 4, BigDecimal.ROUND_FLOOR);  //平摊之后的单价
                e.setFinalPrice(e.getFinalPrice().subtract(soloProportionAmount)); //成交价=原价-每项折扣
                e.setTotalAmount(e.getTotalAmount().subtract(totalOrderDiscountAmount)); //总价=总价-折扣总价
                e.setDiscountAmount(e.getDiscountAmount().add(soloProportionAmount));
                e.setDiscountTotalAmount(e.getDiscountTotalAmount().add(totalOrderDiscountAmount));
                OrderDiscountDetailDto orderDiscountDetail = new OrderDiscountDetailDto();
                orderDiscountDetail.setOrderId(orderInfo.getOrderCode());
                orderDiscountDetail.setDiscountAmount(soloProportionAmount);
                orderDiscountDetail.setDiscountTotalAmount(totalOrderDiscountAmount);
                orderDiscountDetail.setDiscountPrice(e.getActualPrice());
                orderDiscountDetail.setDiscountQuantity(e.getActualQuantity());
                orderDiscountDetail.setOriginalPrice(e.getOriginalPrice());
                orderDiscountDetail.setCostPrice(BigDecimal.ZERO);
                orderDiscountDetail.setTypeId(DiscountType.ORDER_APPORTION_DISCOUNT.getId());
                orderDiscountDetail.setValue(soloProportionAmount);
                eDiscountDetails.add(orderDiscountDetail);
            }

            // The line's own discount details follow the apportion details.
            if (Utils.isNotEmpty(e.getDiscountDetails())) {
                eDiscountDetails.addAll(e.getDiscountDetails());
            }
            e.setDiscountDetails(eDiscountDetails);

            List<String> promotionIds = new ArrayList<>();
            List<String> discountTypeIds = new ArrayList<>();
            if (e.getDiscountDetails() != null && !e.getDiscountDetails().isEmpty()) {
                // Once-card lines keep only their once-card details.
                if (e.isOnceCard()) {
                    e.setDiscountDetails(e.getDiscountDetails().stream().filter(d -> {
                        return d.getTypeId() == DiscountType.ONCE_CARD.getId();
                    }).collect(Collectors.toList()));
                }
                for (OrderDiscountDetailDto discountDetailDto : e.getDiscountDetails()) {
                    if (Utils.greaterZero(discountDetailDto.getPromotionId())) {
                        promotionIds.add(discountDetailDto.getPromotionId().toString());
                    }
                    if (Utils.greaterZero(discountDetailDto.getTypeId())) {
                        discountTypeIds.add(discountDetailDto.getTypeId().toString());
                    }
                }
                e.setDiscountTypeIds(String.join(",", discountTypeIds));
                e.setPromotionIds(String.join(",", promotionIds));
                // For each item-level type on the line, the line's whole discount total is added
                // to that type's summary entry.
                if (Utils.isNotEmpty(discountTypeIds)) {
                    BigDecimal discountAmount = e.getDiscountTotalAmount() == null ? BigDecimal.ZERO : e.getDiscountTotalAmount();
                    for (String discountTypeIdStr : discountTypeIds) {
                        DiscountType discountType = DiscountType.valueOf(Utils.parseInteger(discountTypeIdStr));
                        String name = discountType.getName();
                        if (Utils.isNotEmpty(name)
                                && DiscountType.ORDER_APPORTION_DISCOUNT.getId() != discountType.getId()
                                && !DiscountType.valueOf(discountType.getId()).isOrder()) {
                            BigDecimal amount = Utils.isEmpty(discountStrMap.getString(name)) ? BigDecimal.ZERO : discountStrMap.getBigDecimal(name);
                            discountStrMap.put(name, amount.add(discountAmount));
                        }
                    }
                }
            }
            // 精确到3位
            e.setQuantity(e.getQuantity().setScale(3, BigDecimal.ROUND_HALF_UP));

            // Lines carrying FOOD_PROMOTION_D3 or FOOD_PROMOTION_A3 are stored as gift lines: the
            // quantity moves to giveQty and salesType becomes 1.
            if (discountTypeIds.contains(String.valueOf(DiscountType.FOOD_PROMOTION_D3.getId()))
                    || discountTypeIds.contains(String.valueOf(DiscountType.FOOD_PROMOTION_A3.getId()))) {
                e.setGiveQty(e.getQuantity());
                e.setQuantity(BigDecimal.ZERO);
                e.setReturnQty(BigDecimal.ZERO);
                e.setSalesType(Utils.ONE);
            }

            // The line authorizer falls back to the order's authorizer, then to 0.
            if (!Utils.greaterZero(e.getAuthorizerId())) {
                e.setAuthorizerId(orderInfo.getAuthorizerId());
            }
            if (e.getAuthorizerId() == null) {
                e.setAuthorizerId(0L);
            }
            // The once-card remark shows the first detail's limitedQuantity minus the line
            // quantity, in whole units.
            if (e.isOnceCard()) {
                Integer onceCardBalance = 0;
                if (Utils.isNotEmpty(e.getDiscountDetails())) {
                    onceCardBalance = e.getDiscountDetails().get(0).getLimitedQuantity().intValue() - e.getQuantity().intValue();
                }
                e.setRemark("次卡剩余:" + onceCardBalance);
            }
            if (Utils.isNotEmpty(e.getDiscountDetails())) {
                // The full detail list is kept as JSON on the line, since the discount table only
                // receives per-type aggregates below.
                e.setDiscountObj(JsonUtils.toJSONString(e.getDiscountDetails()));
            }
            e.setLastUpdateTime(new Date());
            // Lines without an id, including split copies, are inserted; others are fully updated.
            if (e.getId() == null) {
                orderItemMapper.insertSelective(e);
            } else {
                orderItemMapper.updateByPrimaryKey(e);
            }
        }

        if (Utils.isNotEmpty(discountStrMap.keySet())) {
            orderInfo.setDiscountInfoStr(JSON.toJSONString(discountStrMap));
        }

        orderInfo.setPayload("");
        // The return-order object is dropped, and its details are cut down to order code, shop and
        // merchant; details that cannot be read are cleared.
        orderInfo.setReturnOrderInfo(null);
        if (Utils.isNotEmpty(orderInfo.getReturnOrderInfoDetails())) {
            try {
                OrderInfo object = JSONObject.parseObject(orderInfo.getReturnOrderInfoDetails(), OrderInfo.class);
                OrderInfo temp = new OrderInfo();
                temp.setOrderCode(object.getOrderCode());
                temp.setShopId(object.getShopId());
                temp.setMerchantId(object.getMerchantId());
                orderInfo.setReturnOrderInfoDetails(JSONObject.toJSONString(temp));
            } catch (Exception e) {
                e.printStackTrace();
                orderInfo.setReturnOrderInfoDetails(null);
            }
        }
        String payload = JsonUtils.toJSONString(orderInfo);
        orderInfo.setPayload(payload);
        // This is a full update by primary key, so fields left null on the object are written as
        // null.
        orderInfoMapper.updateByPrimaryKey(orderInfo);

        // Every line detail is stamped with shop, merchant, order code and line id. Item-level
        // details are then merged per typeId. The reduction adds the running discountTotalAmount
        // and discountQuantity onto the next element and returns it, so each type ends up as one
        // of its own details carrying the sums.
        Map<Integer, OrderDiscountDetailDto> orderDiscountDetailMap = orderInfo.getOrderItems().stream().flatMap(e -> {
            e.getDiscountDetails().forEach(e2 -> {
                e2.setShopId(shopId);
                e2.setMerchantId(merchantId);
                e2.setOrderId(orderInfo.getOrderCode());
                e2.setOrderItemId(e.getId());
                e2.setCreateTime(createTime);
                e2.setStatisticsTime(createTime);
                e2.setDeleted(Boolean.FALSE);
                e2.setPartyId(0L);
            });
            return e.getDiscountDetails().stream();
        }).filter(
                e -> !DiscountType.valueOf(e.getTypeId()).isOrder()
        ).collect(Collectors.groupingBy(OrderDiscountDetail::getTypeId,
                Collectors.reducing(createOrderDiscountDetail(),
                        (a, b) -> {
                            b.setDiscountTotalAmount(
                                    (b.getDiscountTotalAmount() == null ? BigDecimal.ZERO : b.getDiscountTotalAmount())
                                            .add(a.getDiscountTotalAmount()));
                            b.setDiscountQuantity(
                                    (b.getDiscountQuantity() == null ? BigDecimal.ZERO : b.getDiscountQuantity())
                                            .add(a.getDiscountQuantity()));
                            return b;
                        })));
        orderDiscountDetailMap.forEach((k, v) -> v.setTypeId(k));

        List<OrderDiscountDetailDto> orderDiscountDetails = orderInfo.getDiscountDetails().stream().filter(
                e -> DiscountType.valueOf(e.getTypeId()).isOrder()
        ).collect(Collectors.toList());
        // The order-level details and the per-type aggregates form the rows stored in the discount
        // table, all with fresh ids, and with orderItemId 0 when unset.
        orderDiscountDetails.addAll(orderDiscountDetailMap.values());
        orderDiscountDetails.forEach(e -> {
            e.setId(null);
            e.setShopId(shopId);
            e.setMerchantId(merchantId);
            if (e.getOrderItemId() == null) {
                e.setOrderItemId(0L);
            }
            e.setOrderId(orderInfo.getOrderCode());
            e.setDeleted(Boolean.FALSE);
            e.setCreateTime(createTime);
        });
        orderInfo.getPaymentRecords().forEach(e -> {
            e.setShopId(shopId);
            e.setMerchantId(merchantId);
            // sourceId is the order code read as a number; a 16-digit code fits in a long.
            e.setSourceId(Utils.parseBigDecimal(orderInfo.getOrderCode()).longValue());
            if (e.getSourceType() == null) {
                e.setSourceType(Utils.ZERO);
            }
            // Change records keep type 2; other records become 1 for negative amounts and 0
            // otherwise.
            if (e.getRecordType() != 2) {
                e.setRecordType(e.getPaymentAmount().compareTo(BigDecimal.ZERO) == -1 ? 1 : 0);
            }
            e.setStatus(Utils.ZERO);
            e.setCreateTime(createTime);
            e.setLastUpdateId(orderInfo.getLastUpdateId());
            e.setLastUpdateTime(createTime);
            e.setDeleted(Boolean.FALSE);
            e.setUploaded(Boolean.FALSE);
        });

        // All existing discount rows for the order code are deleted before the new set is
        // inserted, so a retried checkout does not duplicate them.
        OrderDiscountDetail discountDetail = new OrderDiscountDetail();
        discountDetail.setOrderId(orderInfo.getOrderCode());
        orderDiscountDetailMapper.delete(discountDetail);
        orderDiscountDetails.stream().forEach(orderDiscountDetailMapper::insertSelective);

        for (PaymentRecord e : orderInfo.getPaymentRecords()) {
            if (e.getCreateTime() == null) {
                e.setCreateTime(new Date());
            }
            // uniqueIndex needs the generated id, so each record is inserted first and then
            // updated with sc, the shop id, the record id and the create time in milliseconds.
            paymentRecordMapper.insertUseGeneratedKeys(e);
            e.setUniqueIndex(String.format("%s_%d_%d_%d", "sc", e.getShopId(), e.getId(), e.getCreateTime().getTime()));
            paymentRecordMapper.updateByPrimaryKeySelective(e);
        }

        return ServiceResult.success();
    }

    /**
     * Cost lookup chain: the local stock cost, then its default purchase price, then the first
     * remote stock entry. Last, for a packaged commodity with a basics id, it uses the base item's
     * cost or purchase price times the package quantity. Example: a base cost of 2.00 with 12 per
     * package gives 24.00. Anything else yields zero.
     */
    @Deprecated
    private BigDecimal getCostPrice(OrderItemDto e) {
        if (!Utils.greaterZero(e.getCommodityId())) {
            return BigDecimal.ZERO;
        }
        BigDecimal costPrice = BigDecimal.ZERO;
        GoodsStockDto goodsStock = goodsStockMapper.selectByPrimaryKey(e.getCommodityId());
        if (goodsStock != null) {
            costPrice = goodsStock.getCostPrice();
            if (Utils.greaterZero(costPrice)) {
                return costPrice;
            }
            if (Utils.greaterZero(goodsStock.getDefaultPurchasePrice())) {
                return goodsStock.getDefaultPurchasePrice();
            }
        }
        List<GoodsStockDto> goodsStockDtos = StockSynchronized.searchId(e.getCommodityId());
        if (Utils.isNotEmpty(goodsStockDtos)) {
            return goodsStockDtos.get(0).getCostPrice();
        }

        Commodity commodity = e.getCommodity();
        if (commodity == null) {
            commodity = commodityMapper.selectByPrimaryKey(e.getCommodityId());
            if (commodity == null) {
                return BigDecimal.ZERO;
            }
        }
        if (Utils.greaterZero(commodity.getBasicsId())) {
            BigDecimal quantity = commodity.getPackageQuantity();
            if (quantity == null) {
                quantity = BigDecimal.ZERO;
            }
            goodsStock = goodsStockMapper.selectByPrimaryKey(commodity.getBasicsId());
            if (goodsStock != null) {
                costPrice = goodsStock.getCostPrice();
                if (!Utils.greaterZero(costPrice)) {
                    costPrice = goodsStock.getDefaultPurchasePrice();
                }
            } else {
                commodity = commodityMapper.selectByPrimaryKey(commodity.getBasicsId());
                if (commodity != null) {
                    costPrice = commodity.getPurchasingPrice();
                }
            }
            if (Utils.greaterZero(costPrice)) {
                costPrice = costPrice.multiply(quantity);
                return costPrice;
            }
        }
        if (!Utils.greaterZero(costPrice)) {
            costPrice = BigDecimal.ZERO;
        }
        return costPrice;
    }

    /**
     * 结账: 保存订单信息, 成功后上传订单, 并计算员工提成
     */
    @Override
    public ServiceResult<String> checkout(OrderInfoDto orderInfo, Boolean isLock) {
        // The lock is taken only when asked and released in finally on the same condition.
        // Exceptions from doCheckout are logged and reported as a generic failure. Employee
        // commission is calculated whatever the result, and its errors are only logged.
        ServiceResult result = null;
        try {
            if (isLock) {
                Work.lockCheckout();
            }
            result = doCheckout(orderInfo);
        } catch (Exception e) {
            log.error("保存订单失败", e);
            result = ServiceResult.failure("订单保存失败");
        } finally {
            if (isLock) {
                Work.unLockCheckout();
            }
        }
        // The order is uploaded only after a successful save, once it has been committed: the
        // upload reads the order's items and payments on another connection.
        if (result != null && result.isSuccess()) {
            // registerSynchronization needs active transaction synchronization, which the
            // class-level @Transactional supplies. afterCommit runs only if that transaction
            // commits, so a rollback also cancels the upload.
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCommit() {
                    Work.uploadYouxinOrderNow(orderInfo);
                }
            });
        }
        try {
            employeeCommissionService.calEmployeeCommission(orderInfo, orderInfo.getOrderItems());
        } catch (Exception e) {
            log.error("提成出错", e);
            log.error("提成出错订单", orderInfo);
        }
        return result;
    }

    /**
     * Identity element for the per-type reduction in doCheckout: all amounts start at zero.
     */
    private OrderDiscountDetailDto createOrderDiscountDetail() {
        OrderDiscountDetailDto detail = new OrderDiscountDetailDto();
        detail.setOriginalPrice(BigDecimal.ZERO);
        detail.setCostPrice(BigDecimal.ZERO);
        detail.setDiscountPrice(BigDecimal.ZERO);
        detail.setDiscountAmount(BigDecimal.ZERO);
        detail.setDiscountTotalAmount(BigDecimal.ZERO);
        detail.setDiscountQuantity(BigDecimal.ZERO);
        Utils.initObject(detail, "id");
        return detail;
    }

    /**
     * Loads the order and attaches its payment records, matched on sourceId equal to the numeric
     * order code. On failure, the failed result's content is returned as is.
     */
    @Override
    public OrderInfoDto findOrderInfoDto(OrderInfo orderInfo) {
        ServiceResult<OrderInfoDto> orderInfoResult = findOrderInfoDto(orderInfo.getId());
        if (orderInfoResult.isSuccess()) {
            OrderInfoDto orderInfoDto = orderInfoResult.getResult();
            Example paymentExample = new Example(PaymentRecord.class);
            paymentExample.and().orEqualTo("sourceId", Utils.parseBigDecimal(orderInfo.getOrderCode()).longValue());
            List<PaymentRecord> paymentRecords = GetSqlite.getInstance().getPaymentRecordService().selectByExample(paymentExample);
            orderInfoDto.setPaymentRecords(paymentRecords);
            return orderInfoDto;
        }
        return orderInfoResult.getResult();
    }

    /**
     * Records a member consumption for the order total on the remote member service and returns
     * its response. The payment type is taken as given; onlinePaymentOrder passes the payment type
     * id plus one. The order code serves as order id, water code and remark parameter, and the
     * operator is the session user.
     */
    @Override
    public BaseDto notMemberPay(OrderInfoDto orderInfo, MemberInfoEntity memberInfoDto, Integer paymentMethod) {
        MemberAccountRecordEntity memberAccountRecord = new MemberAccountRecordEntity();
        memberAccountRecord.setMemberId(memberInfoDto.getMemberId());
        memberAccountRecord.setPayType(paymentMethod);
        memberAccountRecord.setAmount(orderInfo.getTotalAmount());
        memberAccountRecord.setPayAmount(memberAccountRecord.getAmount());
        memberAccountRecord.setRemarks(String.format(MessageConstant.MSG_MEMBER_CONSUME_SOURCE, orderInfo.getOrderCode()));
        memberAccountRecord.setLastOperateId(Session.currentSession().getUserId().intValue());
        memberAccountRecord.setWaterType(1);
        memberAccountRecord.setOrderId(orderInfo.getOrderCode());
        memberAccountRecord.setWaterCode(orderInfo.getOrderCode());
        memberAccountRecord.setBeforeAmount(orderInfo.getTotalAmount());
        memberAccountRecord.setIntegralAmount(orderInfo.getIntegralAmount());
        memberAccountRecord.setWaterCategory(13);
        memberAccountRecord.setPayOpenid(memberInfoDto.getPayOpenid());
        return MemberSynchronized.memberConsumptionModel(memberAccountRecord);
    }

    @Override
    public JSONObject onlinePaymentOrder(OrderInfoDto orderInfo, PaymentType curPaymentType, BaseDto baseDto, MemberOrderDto memberOrderDto) {

        JSONObject object = new JSONObject();
        object.put("returnCode", "ok");
        object.put("message", MessageConstant.MSG_ORDER_PAYMENT_SUCCESS);
        MemberInfoEntity memberInfoEntity = orderInfo.getMember();
        try {
            // The member consumption is posted only when the caller has no member result yet. A
            // failed post shows a dialog and is logged, but the payment is still saved.
            if (memberOrderDto == null && memberInfoEntity != null) {
                BaseDto baseDtoFace = notMemberPay(orderInfo, orderInfo.getMember(), curPaymentType.getId() + 1);
                if (baseDtoFace.isSuccess()) {
                    memberOrderDto = baseDtoFace.getObject(MemberOrderDto.class);
                } else {
                    MessageDialog.show(baseDtoFace.getMsgString());
                    log.error("计算积分异常", baseDtoFace.getMsgString());
                    log.error("计算积分异常:" + JSON.toJSONString(orderInfo));
                }
            }
        } catch (Exception e) {
            log.error("计算积分异常", e);
            log.error("计算积分异常:" + JSON.toJSONString(orderInfo));
        }
        try {
            // A single record covers the whole order total with the current payment method.
            // Scan-pay channels store their transaction number in scanPayCode and the raw response
            // in unionJsonObj, parsed according to the shop's payConfig.
            Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();
            EnumMap<PaymentType, PaymentRecord> paymentMap = new EnumMap<>(PaymentType.class);
            PaymentRecord record = new PaymentRecord();
            record.setPaymentMethod(curPaymentType.getId());
            record.setPaymentAmount(orderInfo.getTotalAmount());

            // Only SAOBEI_PAY and FACE_PAY count as scan payments here, and the payConfig branches
            // below apply only to them.
            record.setScanPay(curPaymentType.equals(PaymentType.SAOBEI_PAY) || curPaymentType.equals(PaymentType.FACE_PAY));
            if (record.getScanPay()) {
                record.setPayConfig(payConfig);
                // payConfig 1 reads a LeshuaPayEntity. Values 2, 3, 4, 5 and 7 read
                // data.ordernumber, out_trade_no, ordNo, outTradeNo and trxid respectively. Any
                // other value falls back to the face-pay JSON or a SaobeiBarcodepay object.
                if (payConfig.equals(Utils.ONE)) {
                    LeshuaPayEntity leshuaPayEntity = JSON.parseObject(baseDto.getMsgString(), LeshuaPayEntity.class);
                    record.setScanPayCode(leshuaPayEntity.getLeshuaOrderId());
                    record.setUnionJsonObj(baseDto.getJSONObject().toJSONString());
                } else if (Utils.TWO.equals(payConfig)) {
                    String msgString = baseDto.getMsgString();
                    JSONObject jsonObject = JSON.parseObject(msgString);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String orderNumber = data.getString("ordernumber");
                    record.setScanPay(true);
                    record.setScanPayCode(orderNumber);
                    record.setUnionJsonObj(data.toJSONString());
                } else if (Integer.valueOf(3).equals(payConfig)) {
                    String msgString = baseDto.getMsgString();
                    JSONObject jsonObject = JSON.parseObject(msgString);
                    record.setScanPay(true);
                    record.setScanPayCode(jsonObject.getString("out_trade_no"));
                    record.setUnionJsonObj(jsonObject.toJSONString());
                } else if (Integer.valueOf(4).equals(payConfig)) {
                    String msgString = baseDto.getMsgString();
                    JSONObject data = JSON.parseObject(msgString);
                    record.setScanPay(true);
                    record.setScanPayCode(data.getString("ordNo"));
                    record.setUnionJsonObj(data.toJSONString());
                } else if (Integer.valueOf(5).equals(payConfig)) {
                    String msgString = baseDto.getMsgString();
                    JSONObject data = JSON.parseObject(msgString);
                    record.setScanPay(true);
                    record.setScanPayCode(data.getString("outTradeNo"));
                    record.setUnionJsonObj(data.toJSONString());
                } else if (Integer.valueOf(7).equals(payConfig)) {
                    String msgString = baseDto.getMsgString();
                    JSONObject data = JSON.parseObject(msgString);
                    record.setScanPay(true);
                    record.setScanPayCode(data.getString("trxid"));
                    record.setUnionJsonObj(data.toJSONString());
                } else if (curPaymentType.equals(PaymentType.FACE_PAY)) {
                    JSONObject jsonObject = JSON.parseObject(baseDto.getMsgString());
                    record.setScanPayCode(jsonObject.getString("out_trade_no"));
                    record.setUnionJsonObj(JSON.toJSONString(jsonObject));
                } else {
                    SaobeiBarcodepay saobeiBarcodepay = baseDto.getObject(SaobeiBarcodepay.class);
                    record.setScanPayCode(saobeiBarcodepay.getOutTradeNo());
                    record.setUnionJsonObj(JSON.toJSONString(saobeiBarcodepay));

                }
            }
            // Consume-machine payments take their code from the studentID field of the response.
            if (record.getPaymentMethod() == PaymentType.CONSUME_MACHINE.getId()) {
                String msgString = baseDto.getMsgString();
                JSONObject jsonObject = JSON.parseObject(baseDto.getMsgString());
                record.setScanPayCode(jsonObject.getString("studentID"));//设置码
                record.setUnionJsonObj(JSON.toJSONString(jsonObject));
            }
            // For YOUXIN_PAY, the record amount is lowered to the reported pay_amount when that is
            // smaller, and identifier_value becomes its code. It keeps the youxin_response JSON,
            // when valid, with pay_order_no added.
            if (record.getPaymentMethod() == PaymentType.YOUXIN_PAY.getId() && baseDto != null) {
                JSONObject youxinPhase = JSON.parseObject(baseDto.getMsgString());
                if (youxinPhase != null) {
                    BigDecimal youxinAmount = youxinPhase.getBigDecimal("pay_amount");
                    if (youxinAmount != null && youxinAmount.compareTo(record.getPaymentAmount()) < 0) {
                        record.setPaymentAmount(youxinAmount);
                    }
                    record.setScanPayCode(youxinPhase.getString("identifier_value"));
                    JSONObject youxinUnionJson = new JSONObject(true);
                    String youxinResponse = youxinPhase.getString("youxin_response");
                    if (Utils.isNotEmpty(youxinResponse) && Utils.isJSON(youxinResponse) == 0) {
                        youxinUnionJson = JSON.parseObject(youxinResponse);
                    }
                    youxinUnionJson.put("pay_order_no", youxinPhase.getString("pay_order_no"));
                    record.setUnionJsonObj(youxinUnionJson.toJSONString());
                    String youxinScanJson = youxinPhase.getString("scan_record");
                    // A scan_record adds a second SAOBEI_PAY record whose amount is the record's
                    // current amount minus pay_amount, never below zero.
                    if (Utils.isNotEmpty(youxinScanJson)) {
                        SaobeiBarcodepay youxinBarcodepay = JSON.parseObject(youxinScanJson, SaobeiBarcodepay.class);
                        PaymentRecord scanPayRecord = new PaymentRecord();
                        BigDecimal scanAmount = record.getPaymentAmount().subtract(youxinAmount == null ? BigDecimal.ZERO : youxinAmount);
                        if (scanAmount.compareTo(BigDecimal.ZERO) < 0) {
                            scanAmount = BigDecimal.ZERO;
                        }
                        scanPayRecord.setPaymentMethod(PaymentType.SAOBEI_PAY.getId());
                        scanPayRecord.setPaymentAmount(scanAmount);
                        scanPayRecord.setScanPay(Boolean.TRUE);
                        scanPayRecord.setScanPayCode(youxinBarcodepay.getOutTradeNo());
                        scanPayRecord.setUnionJsonObj(youxinScanJson);
                        paymentMap.put(PaymentType.SAOBEI_PAY, scanPayRecord);
                    }
                }
            }
            // The member id is stored as the payment's party id.
            if (memberInfoEntity != null && Utils.greaterZero(memberInfoEntity.getMemberId())) {
                record.setPartyId(memberInfoEntity.getMemberId().longValue());//会员Id
            }

            // The EnumMap holds one record per payment type and yields them in enum order.
            paymentMap.put(curPaymentType, record);
            SwingUtilities.invokeLater(() -> {
                ClientDisplay.sendData(orderInfo.getTotalAmount().toString(), "3");
            });
            // Checkout works on a deep copy, so the caller's order is not changed by the save, and
            // checkout is called without taking the checkout lock.
            OrderInfoDto copyCheckoutOrder = Utils.deepCopy(orderInfo);
            copyCheckoutOrder.setCashier(Session.currentSession().getUserId());
            copyCheckoutOrder.setLastUpdateTime(new Date());
            copyCheckoutOrder.setLastUpdateId(Session.currentSession().getUserId());
            copyCheckoutOrder.setPaymentRecords(new ArrayList<>(paymentMap.values()));
            copyCheckoutOrder.setTotalAmount(orderInfo.getTotalAmount().add(orderInfo.getRWipeAmount()));
            ServiceResult<String> serviceResult = null;
            serviceResult = checkout(copyCheckoutOrder, Boolean.FALSE);
            if (!serviceResult.isSuccess()) {
                object.put("returnCode", "error");
                object.put("message", serviceResult.getMsg());
                return object;
            }
            // 库存流水，留待 UploadStockSales 上传
            Common.createGoodsSalesList(copyCheckoutOrder.getOrderItems());
            try {
                // Cash drawer, receipt and customer display work is queued on the Swing event
                // thread, so errors in that work are raised there, not in these catch blocks.
                SwingUtilities.invokeLater(() -> PrintBox.checkOpenBox(copyCheckoutOrder));
            } catch (Exception e) {
                log.error("开钱箱异常", e);
            }
            try {
                if (ConfigProperties.isPrintOrder()) {
                    MemberOrderDto temp = memberOrderDto;
                    SwingUtilities.invokeLater(() -> Print.receiptPrint(copyCheckoutOrder, temp, false, true));
                }
            } catch (Exception e) {
                log.error("打印异常", e);
            }

            try {
                SwingUtilities.invokeLater(() -> {
                    if (copyCheckoutOrder.getRSmallChange().compareTo(BigDecimal.ZERO) == 1) {
                        ClientDisplay.sendData(copyCheckoutOrder.getRSmallChange().toString(), "4");
                    }
                });
            } catch (Exception e) {
                log.error("客显-找零异常", e);
            }
            try {
                SalesPanel.getInstance().getSalesMemberPanel().deleteMemberInfo();
            } catch (Exception e) {
                log.error("会员信息清除异常", e);
            }

            // The sales panel is given the sold lines through goodsStockChange.
            SalesPanel.getInstance().goodsStockChange(copyCheckoutOrder.getOrderItems(), Boolean.FALSE);

            SwingUtilities.invokeLater(() -> {
                ClientDisplay.sendData("0.00", "0");
            });

        } catch (Exception e) {
            // Any failure marks the transaction rollback-only, which also discards what checkout
            // wrote in the same transaction and cancels its upload, and reports an error. If the
            // channel already took the money, the cashier is warned that the order was paid but
            // not saved.
            e.printStackTrace();
            log.error("在线支付异常", e);
            log.error("异常订单:", JSON.toJSONString(orderInfo));
            object.put("returnCode", "error");
            object.put("message", e.getMessage());
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            if (baseDto != null && baseDto.isSuccess()) {
                MessageDialog.show("订单已支付，保存出错");
            }
            return object;
        }

        return object;
    }

    /**
     * Refunds a scan payment through orderRefund, for payConfig 0 or 1 only; other configurations
     * and any exception end in the generic refund-failure message. For config 0 the stored
     * response is rebuilt and its total fee set to the refund amount in cents, so 12.34 becomes
     * 1234. Config 1 passes the stored JSON as is.
     */
    @Override
    public ServiceResult<PaymentRecord> scanPayRefound(PaymentRecord record) {
        try {
            BaseDto baseDto = new BaseDto();
            Integer config = Session.currentSession().getShopEntity().getPayConfig();
            if (config.equals(Utils.ZERO) || config.equals(Utils.ONE)) {
                if (config.equals(Utils.ZERO)) {
                    Integer payment = record.getPaymentAmount().multiply(Utils.HUNDRED).abs().intValue();
                    SaobeiBarcodepay saobeiBarcodepay = JSONObject.toJavaObject(JSONObject.parseObject(record.getUnionJsonObj()), SaobeiBarcodepay.class);
                    saobeiBarcodepay.setTotalFee(payment.toString());
                    baseDto.setMsg(saobeiBarcodepay);
                } else {
                    baseDto.setMsg(record.getUnionJsonObj());
                }
                // An ok returnCode succeeds and a message is passed on; a result with neither
                // falls through to the generic failure.
                JSONObject object = orderRefund(baseDto, config);
                if (object.containsKey("returnCode") && object.getString("returnCode").equals("ok")) {
                    return ServiceResult.success(record);
                }
                if (object.containsKey("message")) {
                    return ServiceResult.failure(object.getString("message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("退款异常", e);
        }
        return ServiceResult.failure(MessageConstant.MSG_ORDER_REFUND_FAILURE);
    }

    /**
     * Refunds through the union pay configuration service. Unless checkFlag is set, the payorderid
     * in the stored response must equal the code kept in remarks. The amount is sent in cents as a
     * positive integer, and on success remarks are cleared and the same record is returned.
     */
    @Override
    public ServiceResult<PaymentRecord> unionPayRefund(PaymentRecord record, boolean checkFlag) {
        Integer payment = record.getPaymentAmount().multiply(Utils.HUNDRED).abs().intValue();
        String unionJsonObj = record.getUnionJsonObj();
        JSONObject jsonObject = JSON.parseObject(unionJsonObj);
        String scanPayCode = record.getScanPayCode();
        String payorderid = jsonObject.getString("payorderid");
        String remarks = record.getRemarks();
        if (!payorderid.equals(remarks) && !checkFlag) {
            return ServiceResult.failure("退款码不一致");
        }
        JSONObject refundPay = GetSqlite.getInstance().getUnionPayConfigService().refundPay(scanPayCode, payment, null);
        ServiceResult<PaymentRecord> paymentRecordServiceResult = unionPayRefundQuery(refundPay, scanPayCode, Utils.ZERO);
        if (paymentRecordServiceResult.isSuccess()) {
            record.setRemarks(null);
            return ServiceResult.success(record);
        }
        return paymentRecordServiceResult;
    }

    /**
     * Follows a refund until it settles. ret 0 with respcode 2 succeeds and respcode 3 fails;
     * anything else waits three seconds and queries again by refund order number. times is 1 for
     * the first response, so three follow-up queries are made, about nine seconds in all. The
     * fourth pending answer fails with a message asking to confirm the result, and a non-zero ret
     * fails at once.
     */
    private ServiceResult<PaymentRecord> unionPayRefundQuery(JSONObject refundPay, String scanPayCode, Integer times) {
        times++;
        Integer ret = refundPay.getInteger("ret");
        if (Utils.ZERO.equals(ret)) {
            JSONObject data = refundPay.getJSONObject("data");
            Integer respcode = data.getInteger("respcode");
            String respmsg = data.getString("respmsg");
            if (Utils.TWO.equals(respcode)) {
                return ServiceResult.success(respmsg);
            } else if (Integer.valueOf(3).equals(respcode)) {
                return ServiceResult.failure(refundPay.getString("message"));
            } else {
                if (times > 3) {
                    return ServiceResult.failure(refundPay.getString("message").concat(MessageConstant.MSG_CONFIRM_PAYMENT_RESULT));
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String refundOrderNumber = refundPay.getString("refundordernumber");
                JSONObject refundQuery = GetSqlite.getInstance().getUnionPayConfigService().refundQuery(scanPayCode, refundOrderNumber);
                return unionPayRefundQuery(refundQuery, scanPayCode, times);
            }
        } else {
            return ServiceResult.failure(refundPay.getString("message"));
        }
    }

    /**
     * Refunds a device payment. The amount is sent as a positive two-decimal string, and a new
     * order code is consumed to identify the refund request and later query it. Unless checkFlag
     * is set, remarks must equal the payment's scan code.
     */
    @Override
    public ServiceResult<PaymentRecord> devicePayRefund(PaymentRecord record, boolean checkFlag) {
        String scanPayCode = record.getScanPayCode();
        String paymentAmount = record.getPaymentAmount().compareTo(BigDecimal.ZERO) == -1 ? record.getPaymentAmount().multiply(BigDecimal.valueOf(-1)).setScale(2).toString() : record.getPaymentAmount().setScale(2).toString();
        String orderCode = GetSqlite.getInstance().getOrderService().consumeOrderCode();
        String remarks = record.getRemarks();
        if (!scanPayCode.equals(remarks) && !checkFlag) {
            return ServiceResult.failure("退款码不一致");
        }

        // Request type 3 sends the refund; devicePayRefundQuery then polls with type 4.
        JSONObject refundPay = GetSqlite.getInstance().getDevicePayService().orderPay(3, DevicePayServiceImpl.REQUEST_URL[3], null, null, scanPayCode, paymentAmount, orderCode, null);
        ServiceResult<PaymentRecord> paymentRecordServiceResult = devicePayRefundQuery(refundPay, orderCode, Utils.ZERO);
        if (paymentRecordServiceResult.isSuccess()) {
            record.setRemarks(null);
            return ServiceResult.success(record);
        }
        return paymentRecordServiceResult;
    }

    @Override
    public ServiceResult<PaymentRecord> bichengPayRefund(PaymentRecord record, boolean checkFlag) {
        // As for the other channels, a code the cashier typed (checkFlag false) must be the payment's.
        if (!checkFlag && !record.getScanPayCode().equals(record.getRemarks())) {
            return ServiceResult.failure("退款码不一致");
        }
        // The refund is for the absolute amount. On SUCCESS the record takes the refund number
        // from content.outRefundNo and the content as its stored JSON, so the returned record
        // describes the refund rather than the payment.
        JSONObject refund = bichengPayService.refund(record.getScanPayCode(), record.getPaymentAmount().abs());
        String returnCode = refund.getString("returnCode");
        String returnMsg = refund.getString("returnMsg");
        JSONObject content = refund.getJSONObject("content");
        if ("SUCCESS".equals(returnCode)) {
            record.setRemarks(null);
            record.setScanPayCode(content.getString("outRefundNo"));
            record.setUnionJsonObj(JSON.toJSONString(content));
            return ServiceResult.success(record);
        } else {
            return ServiceResult.failure(returnMsg);
        }
    }

    /**
     * Cancels the payment through allinPayService by its scan code, with a new request code from
     * Utils.orderCode. The amount is sent in cents as a plain string, so 12.30 becomes 1230.
     */
    @Override
    public ServiceResult<PaymentRecord> allinPayRefund(PaymentRecord record, boolean checkFlag) {
        // As for the other channels, a code the cashier typed (checkFlag false) must be the payment's.
        if (!checkFlag && !record.getRemarks().equals(record.getScanPayCode())) {
            return ServiceResult.failure("退款码不一致");
        }
        ResponseDto responseDto = allinPayService.unifiedCancel(Utils.orderCode(), record.getPaymentAmount().abs().multiply(Utils.HUNDRED).stripTrailingZeros().toPlainString(), "", record.getScanPayCode());
        if (responseDto.isSuccess()) {
            JSONObject refund = JSON.parseObject(String.valueOf(responseDto.getData()));
            String returnCode = refund.getString("retcode");
            String returnMsg = refund.getString("retmsg");
            if ("SUCCESS".equals(returnCode)) {
                String errmsg = refund.getString("errmsg");
                String trxstatus = refund.getString("trxstatus");
                // trxstatus 0000, 2008 and 2000 are accepted as refunded, and the record then
                // takes the refund's trxid and response.
                if ("0000".equals(trxstatus) || "2008".equals(trxstatus) || "2000".equals(trxstatus)) {
                    // 退款成功
                    record.setRemarks(null);
                    record.setScanPayCode(refund.getString("trxid"));
                    record.setUnionJsonObj(JSON.toJSONString(refund));
                    return ServiceResult.success(record);
                } else if ("1001".equals(trxstatus)) {
                    return ServiceResult.failure("交易不存在");
                } else {
                    return ServiceResult.failure(errmsg);
                }
            } else {
                return ServiceResult.failure(returnMsg);
            }
        } else {
            return ServiceResult.failure(responseDto.getMessage());
        }
    }

    /**
     * Polls a device refund by the refund order code. It succeeds when both return_code and
     * result_code match RETURN_CODE[0], is pending when result_code matches RETURN_CODE[1], and
     * fails otherwise. The retry count works as in unionPayRefundQuery: three further queries,
     * three seconds apart.
     */
    private ServiceResult<PaymentRecord> devicePayRefundQuery(JSONObject refundPay, String orderCode, Integer times) {
        times++;
        String returnCode = refundPay.getString("return_code");
        String returnMsg = refundPay.getString("return_msg");
        String resultCode = refundPay.getString("result_code");
        if (DevicePayServiceImpl.RETURN_CODE[0].equals(returnCode) && DevicePayServiceImpl.RETURN_CODE[0].equals(resultCode)) {
            return ServiceResult.success(refundPay);
        } else if (DevicePayServiceImpl.RETURN_CODE[0].equals(returnCode) && DevicePayServiceImpl.RETURN_CODE[1].equals(resultCode)) {
            if (times > 3) {
                return ServiceResult.failure(returnMsg.concat(MessageConstant.MSG_CONFIRM_PAYMENT_RESULT));
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            JSONObject refundQuery = GetSqlite.getInstance().getDevicePayService().orderPay(4, DevicePayServiceImpl.REQUEST_URL[4], null, null, null, null, orderCode, null);
            return devicePayRefundQuery(refundQuery, orderCode, times);
        } else {
            return ServiceResult.failure(returnMsg);
        }
    }

    /**
     * Sends a refund for payConfig 0 or 1 and translates the reply into returnCode ok or error
     * with a message. Config 0 refunds the full total fee and needs both codes to be 01. Config 1
     * refunds the settlement amount: status 11 succeeds at once, and status 10 is queried again
     * after three seconds and succeeds unless the query reports status 12. Other configurations
     * ask for online payment to be configured.
     */
    private JSONObject orderRefund(BaseDto baseDto, Integer payConfig) {
        JSONObject object = new JSONObject();
        if (payConfig.compareTo(Utils.ZERO) == 0) {
            SaobeiBarcodepay saobeiBarcodepay = baseDto.getObject(SaobeiBarcodepay.class);
            saobeiBarcodepay.setRefundFee(saobeiBarcodepay.getTotalFee());
            SaobeiBarcodepay refund = GetSqlite.getInstance().getSysApiSweepService().getRefund(saobeiBarcodepay);
            String resultCode = refund.getResultCode();
            String returnCode = refund.getReturnCode();
            if ("01".equals(returnCode) && "01".equals(resultCode)) {
                object.put("returnCode", "ok");
                object.put("message", MessageConstant.MSG_ORDER_REFUND_SUCCESS);
            } else {
                String returnMsg = refund.getReturnMsg();
                object.put("returnCode", "error");
                object.put("message", returnMsg.concat(MessageConstant.MSG_ORDER_REFUND_FAILURE));
            }
        } else if (payConfig.compareTo(Utils.ONE) == 0) {
            LeshuaPayEntity leshuaPayEntity = JSON.parseObject(baseDto.getJSONObject().toJSONString(), LeshuaPayEntity.class);
            leshuaPayEntity.setRefundAmount(leshuaPayEntity.getSettlementAmount());
            JSONObject jsonObject = GetSqlite.getInstance().getLeshuaPayService().refundPay(leshuaPayEntity);
            String respCode = jsonObject.getString("resp_code");
            String resultCode = jsonObject.getString("result_code");
            String status = jsonObject.getString("status");
            // With resp_code and result_code both 0 and a status other than 10 or 11, no branch
            // matches and the object stays empty, which scanPayRefound turns into the generic
            // failure.
            if ("0".equals(respCode) && "0".equals(resultCode) && "11".equals(status)) {
                object.put("returnCode", "ok");
                object.put("message", MessageConstant.MSG_ORDER_REFUND_SUCCESS);
            } else if ("0".equals(respCode) && "0".equals(resultCode) && "10".equals(status)) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    log.error("乐刷退款", e);
                }
                leshuaPayEntity.setQueryType("1");
                leshuaPayEntity.setLeshuaRefundId(jsonObject.getString("leshua_refund_id"));
                JSONObject queryPay = GetSqlite.getInstance().getLeshuaPayService().queryPay(leshuaPayEntity);
                String refundStatus = queryPay.getString("status");
                if ("12".equals(refundStatus)) {
                    String errorMsg = queryPay.getString("error_msg");
                    object.put("returnCode", "error");
                    object.put("message", Utils.isNotEmpty(errorMsg) ? errorMsg.concat(MessageConstant.MSG_ORDER_REFUND_FAILURE) : MessageConstant.MSG_ORDER_REFUND_FAILURE);
                } else {
                    object.put("returnCode", "ok");
                    object.put("message", MessageConstant.MSG_ORDER_REFUND_SUCCESS);
                }
            } else if (!"0".equals(respCode)) {
                String respMsg = jsonObject.getString("resp_msg");
                object.put("returnCode", "error");
                object.put("message", respMsg.concat(MessageConstant.MSG_ORDER_REFUND_FAILURE));
            } else if ("0".equals(respCode) && !"0".equals(resultCode)) {
                String errorCode = jsonObject.getString("error_code");
                object.put("returnCode", "error");
                object.put("message", errorCode.concat(MessageConstant.MSG_ORDER_REFUND_FAILURE));
            }
        } else {
            object.put("returnCode", "error");
            object.put("message", MessageConstant.MSG_CONFIGURE_ONLINE_PAYMENT);
        }
        return object;
    }

    /**
     * Soft-deletes local payments, orders and items created between the two times, inclusive, then
     * asks the remote service to clear the same range and returns its reply. The times must be
     * yyyy-MM-dd HH:mm:ss, and the shop id is only passed to the remote call.
     */
    @Override
    public JSONObject clearBusinessRecord(Integer shopId, String beginTime, String endTime) {
        Date begin = DateUtils.dateStrToDate(beginTime, "yyyy-MM-dd HH:mm:ss");
        Date end = DateUtils.dateStrToDate(endTime, "yyyy-MM-dd HH:mm:ss");
        //查询条件
        Example paymentExample = new Example(PaymentRecord.class);
        Example orderInfoExample = new Example(OrderInfo.class);
        Example orderItemExample = new Example(OrderItem.class);
        paymentExample.and().andGreaterThanOrEqualTo("createTime", begin);
        paymentExample.and().andLessThanOrEqualTo("createTime", end);
        orderInfoExample.and().andGreaterThanOrEqualTo("createTime", begin);
        orderInfoExample.and().andLessThanOrEqualTo("createTime", end);
        orderItemExample.and().andGreaterThanOrEqualTo("createTime", begin);
        orderItemExample.and().andLessThanOrEqualTo("createTime", end);

        // 将时间范围内的订单相关数据标记为已删除
        PaymentRecord paymentRecord = new PaymentRecord();
        paymentRecord.setDeleted(Boolean.TRUE);
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setDeleted(Boolean.TRUE);
        OrderItem orderItem = new OrderItem();
        orderItem.setDeleted(Boolean.TRUE);
        paymentRecordMapper.updateByExampleSelective(paymentRecord, paymentExample);
        orderInfoMapper.updateByExampleSelective(orderInfo, orderInfoExample);
        orderItemMapper.updateByExampleSelective(orderItem, orderItemExample);
        return ClearDataSynchronized.clearBusinessData(shopId, beginTime, endTime);
    }

    /**
     * 清理数据库数据
     */
    @Override
    public Boolean flowDeleted() {
        // Runs the purge at most once per calendar day, when no last date is stored or the stored
        // date differs from today. The return value tells whether a purge was attempted, even if
        // it then failed. The date is saved only after every delete succeeds, so a failed run is
        // retried on the next call.
        String flowLastDeletedTime = ConfigProperties.getFlowLastDeletedTime();
        Integer flowSaveTime = ConfigProperties.getFlowSaveTime();
        boolean isDeleted = false;

        if (Utils.isEmpty(flowLastDeletedTime)) {
            isDeleted = true;
        } else {
            String nowDateStr = DateUtils.nowDate();

            Date nowDate = DateUtils.dateStrToDate(nowDateStr, "yyyy-MM-dd");
            Date LastDeletedDate = DateUtils.dateStrToDate(flowLastDeletedTime, "yyyy-MM-dd");

            if (nowDate.compareTo(LastDeletedDate) != 0) {
                isDeleted = true;
            }
        }
        try {
            if (isDeleted) {
                Date startOfDate = DateUtils.getStartOfDate(0);
                // The cutoff is midnight today minus flowSaveTime days; with 30 days, rows last
                // touched before midnight 30 days ago are removed.
                Long lastUpdateTime = startOfDate.getTime() - 86400000L * flowSaveTime.longValue();

                Example exampleInfo = new Example(OrderInfo.class);
                // Orders are removed when uploaded and paid before the cutoff, when uploaded with
                // orderSource 1 and not updated since, or when deleted while still pending. Each
                // or() adds one of these alternative groups.
                exampleInfo.and().andEqualTo("uploaded", Boolean.TRUE).andEqualTo("orderStatus", 1).andLessThan("paymentTime", lastUpdateTime);
                exampleInfo.or().andEqualTo("uploaded", Boolean.TRUE).andEqualTo("orderSource", 1).andLessThan("lastUpdateTime", lastUpdateTime);
                exampleInfo.or().andEqualTo("deleted", Boolean.TRUE).andEqualTo("orderStatus", 0).andLessThan("lastUpdateTime", lastUpdateTime);
                orderInfoMapper.deleteByExample(exampleInfo);

                Example exampleItem = new Example(OrderItem.class);
                // Items and payments are removed once uploaded and not updated since the cutoff;
                // discount rows go by create time alone.
                exampleItem.and().andEqualTo("uploaded", Boolean.TRUE);
                exampleItem.and().andLessThan("lastUpdateTime", lastUpdateTime);
                orderItemMapper.deleteByExample(exampleItem);

                Example examplePayment = new Example(PaymentRecord.class);
                examplePayment.and().andEqualTo("uploaded", Boolean.TRUE);
                examplePayment.and().andLessThan("lastUpdateTime", lastUpdateTime);
                paymentRecordMapper.deleteByExample(examplePayment);

                Example exampleGoodsSales = new Example(GoodsSalesEntity.class);
                // Goods sales records need isSubmit 1, and operate logs need isUpload 1.
                exampleGoodsSales.and().andEqualTo("isSubmit", Utils.ONE);
                exampleGoodsSales.and().andLessThan("createTime", lastUpdateTime);
                goodsSalesMapper.deleteByExample(exampleGoodsSales);

                Example exampleOrderDiscount = new Example(OrderDiscountDetail.class);
                exampleOrderDiscount.and().andLessThan("createTime", lastUpdateTime);
                orderDiscountDetailMapper.deleteByExample(exampleOrderDiscount);

                Example exampleOperateLog = new Example(OperateLogEntity.class);
                exampleOperateLog.and().andEqualTo("isUpload", Utils.ONE);
                exampleOperateLog.and().andLessThan("createTime", lastUpdateTime);
                operateLogMapper.deleteByExample(exampleOperateLog);

                // Print list entries use their own retention and are compared as yyyy-MM-dd
                // strings.
                Integer printListSaveTime = ConfigProperties.getPrintListSaveTime();
                Long printListCutoff = startOfDate.getTime() - 86400000L * printListSaveTime.longValue();
                Example examplePrintList = new Example(PrintList.class);
                examplePrintList.and().andLessThan("createTime", DateUtils.dateToDateStr(new Date(printListCutoff), "yyyy-MM-dd"));
                printListMapper.deleteByExample(examplePrintList);

                Example exampleShiftRecord = new Example(ShiftRecordEntity.class);
                // Shift records go by end time alone.
                exampleShiftRecord.and().andLessThan("shiftEndTime", lastUpdateTime);
                shiftRecordMapper.deleteByExample(exampleShiftRecord);

                ConfigProperties.setString(ConfigProperties.FLOW_LAST_DELETED_TIME, DateUtils.nowDate());
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Builds the member summary for a receipt, returning null for orders without a positive
     * memberId. Card number and name come from the order's member and are then replaced by the
     * remote member record. Points come from this order's integral record, with surplus = points
     * before + points earned, so 120 before and 15 earned give 135. Remote errors are printed, and
     * the partly filled summary is returned.
     */
    @Override
    public MemberOrderDto getMemberInfo(OrderInfoDto orderInfoDto) {
        if (!Utils.greaterZero(orderInfoDto.getMemberId())) {
            return null;
        }
        MemberInfoEntity memberInfoEntity = orderInfoDto.getMember();
        MemberOrderDto memberOrderDto = new MemberOrderDto();
        if (memberInfoEntity != null) {
            memberOrderDto.setCardNo(memberInfoEntity.getCardNo());
            memberOrderDto.setMemberName(memberInfoEntity.getMemberName());
        }
        try {
            MemberInfoDto memberInfoDto = MemberSynchronized.findMemberById(orderInfoDto.getMemberId().intValue());
            memberOrderDto.setCardNo(memberInfoDto.getCardNo());
            memberOrderDto.setMemberName(memberInfoDto.getMemberName());
            MemberIntegralRecordEntity IntegralRecordEntity = MemberSynchronized.findOrderIntegralRecord(orderInfoDto.getOrderCode(), orderInfoDto.getMemberId());
            memberOrderDto.setCurrentIntegral(IntegralRecordEntity.getIntegral());
            memberOrderDto.setSurplusIntegral(IntegralRecordEntity.getBeforeIntegral() + IntegralRecordEntity.getIntegral());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memberOrderDto;
    }

    /**
     * 多余订单根据订单号删除
     */
    @Override
    public void orderDeleteByCode(JSONObject jsonObject) {
        // Reads shopId, the deleted flag and the orderCode array from the message; any error, such
        // as a missing field, is printed and the message is ignored.
        try {
            Integer shopId = jsonObject.getInteger("shopId");
            Integer deleted = jsonObject.getInteger("deleted");
            JSONArray jsonArray = jsonObject.getJSONArray("orderCode");
            List<String> orderCodeList = JSON.parseArray(JSON.toJSONString(jsonArray), String.class);
            // Acts only for the current shop. deleted 0 restores the orders and any other value
            // deletes them; their items follow, but payments are marked deleted either way.
            if (Session.currentSession().getShopId().equals(shopId.longValue()) && Utils.isNotEmpty(orderCodeList)) {
                Example exampleOrderInfo = new Example(OrderInfo.class);
                exampleOrderInfo.and().andIn("orderCode", orderCodeList);
                OrderInfo orderInfo = new OrderInfo();
                if (Utils.ZERO.equals(deleted)) {
                    orderInfo.setDeleted(Boolean.FALSE);
                } else {
                    orderInfo.setDeleted(Boolean.TRUE);
                }
                orderInfoMapper.updateByExampleSelective(orderInfo, exampleOrderInfo);
                // The ids are read after the update, so orders are found whichever way the flag
                // was set.
                List<Long> orderIds = orderInfoMapper.selectByExample(exampleOrderInfo).stream().map(OrderInfo::getId).collect(Collectors.toList());
                // Items are matched on orderId against the row ids of those orders, and payments
                // on sourceId against order codes.
                if (Utils.isNotEmpty(orderIds)) {
                    Example exampleOrderItem = new Example(OrderItem.class);
                    exampleOrderItem.and().andIn("orderId", orderIds);
                    OrderItem orderItem = new OrderItem();
                    orderItem.setDeleted(orderInfo.getDeleted());
                    orderItemMapper.updateByExampleSelective(orderItem, exampleOrderItem);
                }
                Example examplePayment = new Example(PaymentRecord.class);
                examplePayment.and().andIn("sourceId", orderCodeList);
                PaymentRecord paymentRecord = new PaymentRecord();
                paymentRecord.setDeleted(Boolean.TRUE);
                paymentRecordMapper.updateByExampleSelective(paymentRecord, examplePayment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
