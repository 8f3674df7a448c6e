/*
 * Stores a shop's payment-gateway credentials and sends barcode payment, order query, close,
 * refund and refund-query requests to that gateway. Each request method loads the configuration
 * row keyed by the current session's shop id, and returns a JSON object with returnCode "error"
 * and a message when none exists. Otherwise it builds a parameter JSON and passes it, with the app
 * id, session and secret key and an operation name, to ApiUtil.methodInvoke, then logs both sides
 * and parses the reply. dataExchange must have stored a row for the shop before any request
 * reaches the gateway.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.mapper.UnionPayConfigMapper;
import com.hd.supermarket.model.UnionPayConfigEntity;
import com.hd.supermarket.model.type.BarcodePayType;
import com.hd.supermarket.service.IUnionPayConfigService;
import com.hd.supermarket.util.ApiUtil;
import com.hd.supermarket.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 类功能说明：银联支付配置服务接口实现类
 */
@Service
public class UnionPayConfigServiceImpl extends BaseServiceImpl<UnionPayConfigEntity, UnionPayConfigMapper> implements IUnionPayConfigService {

    /**
     * The gateway's address: setting unionPayUrl, read at each call.
     */
    private static String openApiUrl() {
        return ConfigProperties.getString("unionPayUrl", "https://api.cnnpe.com:7373/openapi/rest");
    }

    /**
     * Each constant is the operation name handed to ApiUtil.methodInvoke, selecting which gateway
     * call is made.
     */
    private static final String FRONT_ORDER_PAYMENT_METHOD = "masget.pay.compay.router.front.pay";//普通订单支付（前置）

    private static final String BACK_ORDER_PAYMENT_METHOD = "masget.pay.compay.router.back.pay";//条码订单支付（后置）

    private static final String QUERY_TRANSACTION_ORDER = "masget.pay.compay.router.paymentjournal.get";//流水订单查询

    private static final String CLOSE_TRANSACTION_ORDER = "masget.pay.compay.router.close";//订单撤销/关闭

    private static final String REFUND_TRANSACTION_ORDER = "masget.pay.compay.router.refund";//订单退款

    private static final String REFUND_QUERY_TRANSACTION_ORDER = "masget.pay.compay.router.refund.get";//退款订单查询

    private static Logger logger = LoggerFactory.getLogger(UnionPayConfigServiceImpl.class);

    @Override
    public void dataExchange(UnionPayConfigEntity unionPayConfigEntity) {
        // A null entity leaves the stored configuration untouched.
        if (unionPayConfigEntity != null) {
            // The delete uses the session's shop id while insertSelective writes the entity's own
            // key and non-null fields, so the entity must carry that same shop id for later
            // selectByPrimaryKey lookups to find it.
            mapper.deleteByPrimaryKey(Session.currentSession().getShopId());
            mapper.insertSelective(unionPayConfigEntity);
        }
    }

    @Override
    public JSONObject scanPay(Integer amount, String barcode) {
        JSONObject result = new JSONObject();
        // The configuration is read fresh on every call, so a dataExchange takes effect on the
        // next request.
        UnionPayConfigEntity unionPayConfig = mapper.selectByPrimaryKey(Session.currentSession().getShopId());
        if (unionPayConfig == null) {
            result.put("returnCode", "error");
            result.put("message", "未配置银联支付");
            return result;
        }
        // Types 1 to 4 each map to a fixed payment type and sub-type pair, e.g. type 3 sends
        // paymenttypeid 30 and subpaymenttypeid 34, while 0 and any other value return an error
        // without calling the gateway.
        BarcodePayType type = Common.barcodeCheck(barcode);
        Integer payTypeId;//支付方式
        Integer subPayTypeId;//子支付方式
        switch (type.getType()) {
            case 0:
                result.put("returnCode", "error");
                result.put("message", "条码类型错误");
                return result;
            case 1:
                payTypeId = 12;
                subPayTypeId = 16;
                break;
            case 2:
                payTypeId = 13;
                subPayTypeId = 17;
                break;
            case 3:
                payTypeId = 30;
                subPayTypeId = 34;
                break;
            case 4:
                payTypeId = 31;
                subPayTypeId = 32;
                break;
            default:
                result.put("returnCode", "error");
                result.put("message", "不支持的支付类型");
                return result;
        }
        JSONObject params = new JSONObject();
        // A new order number is generated on every call and this class does not store it, so a
        // retried scan creates a separate order.
        params.put("ordernumber", Utils.generateUUID());//订单号
        params.put("body", Session.currentSession().getShopEntity().getName());//商品描述
        params.put("paymenttypeid", payTypeId);//支付方式
        params.put("subpaymenttypeid", subPayTypeId);//子支付方式
        params.put("amount", amount);
        params.put("businesstype", "1001");//条码支付
        params.put("backurl", "");
        JSONObject payextraparams = new JSONObject();
        payextraparams.put("authcode", barcode);
        // The authorization code sits inside payextraparams, which is added as a JSON string
        // rather than a nested object, so it is encoded twice in the final params text.
        params.put("payextraparams", payextraparams.toJSONString());
        logger.info("银联条码支付-params:" + params.toJSONString());
        String s = ApiUtil.methodInvoke(openApiUrl(), unionPayConfig.getAppid(), unionPayConfig.getSession(), unionPayConfig.getSecretkey(), BACK_ORDER_PAYMENT_METHOD, params.toJSONString());
        logger.info("银联条码支付：" + s);
        // Gateway replies keep the gateway's own structure, while the local failures above use
        // returnCode and message, so callers must handle both shapes.
        return JSON.parseObject(s);
    }

    @Override
    public JSONObject queryPay(String orderNum) {
        JSONObject result = new JSONObject();
        UnionPayConfigEntity unionPayConfig = mapper.selectByPrimaryKey(Session.currentSession().getShopId());
        if (unionPayConfig == null) {
            result.put("returnCode", "error");
            result.put("message", "未配置银联支付");
            return result;
        }
        JSONObject params = new JSONObject();
        params.put("ordernumber", orderNum);//订单号
        // The app id is sent in the body as companyid as well as being passed as a credential.
        params.put("companyid", unionPayConfig.getAppid());
        logger.info("银联查询-params:" + params.toJSONString());
        String s = ApiUtil.methodInvoke(openApiUrl(), unionPayConfig.getAppid(), unionPayConfig.getSession(), unionPayConfig.getSecretkey(), QUERY_TRANSACTION_ORDER, params.toJSONString());
        logger.info("银联查询：" + s);
        return JSON.parseObject(s);
    }

    @Override
    public JSONObject closePay(String orderNum, Integer type) {
        JSONObject result = new JSONObject();
        UnionPayConfigEntity unionPayConfig = mapper.selectByPrimaryKey(Session.currentSession().getShopId());
        if (unionPayConfig == null) {
            result.put("returnCode", "error");
            result.put("message", "未配置银联支付");
            return result;
        }
        JSONObject params = new JSONObject();
        params.put("ordernumber", orderNum);//订单号
        // type is forwarded as given, with no local check and null included.
        params.put("type", type);
        logger.info("银联撤销-params:" + params.toJSONString());
        String s = ApiUtil.methodInvoke(openApiUrl(), unionPayConfig.getAppid(), unionPayConfig.getSession(), unionPayConfig.getSecretkey(), CLOSE_TRANSACTION_ORDER, params.toJSONString());
        logger.info("银联撤销：" + s);
        return JSON.parseObject(s);
    }

    @Override
    public JSONObject refundPay(String orderNum, Integer refundamount, Integer allamountflag) {
        JSONObject result = new JSONObject();
        UnionPayConfigEntity unionPayConfig = mapper.selectByPrimaryKey(Session.currentSession().getShopId());
        if (unionPayConfig == null) {
            result.put("returnCode", "error");
            result.put("message", "未配置银联支付");
            return result;
        }
        JSONObject params = new JSONObject();
        params.put("ordernumber", orderNum);//订单号
        // Each refund call generates a fresh refund order number, which refundQuery needs
        // alongside the original order number; this class does not store it.
        params.put("refundordernumber", Utils.generateUUID());
        params.put("refundamount", refundamount);
        // refundamount and allamountflag are passed through with no local check on their range or
        // on each other.
        params.put("allamountflag", allamountflag);
        logger.info("银联退款-params:" + params.toJSONString());
        String s = ApiUtil.methodInvoke(openApiUrl(), unionPayConfig.getAppid(), unionPayConfig.getSession(), unionPayConfig.getSecretkey(), REFUND_TRANSACTION_ORDER, params.toJSONString());
        logger.info("银联退款：" + s);
        return JSON.parseObject(s);
    }

    @Override
    public JSONObject refundQuery(String orderNum, String refundOrderNum) {
        JSONObject result = new JSONObject();
        UnionPayConfigEntity unionPayConfig = mapper.selectByPrimaryKey(Session.currentSession().getShopId());
        if (unionPayConfig == null) {
            result.put("returnCode", "error");
            result.put("message", "未配置银联支付");
            return result;
        }
        JSONObject params = new JSONObject();
        params.put("ordernumber", orderNum);//订单号
        // The refund is identified by both the original order number and the refund order number
        // created in refundPay.
        params.put("refundordernumber", refundOrderNum);
        logger.info("银联退款查询-params:" + params.toJSONString());
        String s = ApiUtil.methodInvoke(openApiUrl(), unionPayConfig.getAppid(), unionPayConfig.getSession(), unionPayConfig.getSecretkey(), REFUND_QUERY_TRANSACTION_ORDER, params.toJSONString());
        logger.info("银联退款查询：" + s);
        return JSON.parseObject(s);
    }
}
