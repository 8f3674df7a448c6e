/*
 * Sends device payment requests (scan pay, order query, cancel, refund and refund query) to a
 * remote gateway, using per-shop settings stored through DevicePayConfigMapper. orderPay loads the
 * current shop's config and builds a body whose fields depend on the request type. It signs the
 * body with MD5 over the generated signature string plus the store key, then posts it to the
 * configured base URL joined with the given path. dataExchange replaces the stored configuration
 * with one received entity.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.mapper.DevicePayConfigMapper;
import com.hd.supermarket.model.DevicePayConfigEntity;
import com.hd.supermarket.service.IDevicePayService;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DevicePayServiceImpl extends BaseServiceImpl<DevicePayConfigEntity, DevicePayConfigMapper> implements IDevicePayService {

  private static String DOMAIN_URL  = "http://u.ft361.com/api/ypos/";//测试环境地址
  private static String STORE_ID = "YOUR_STORE_ID";
  private static String KEY = "YOUR_KEY";
  private static String MERCHANT_ID = "YOUR_MERCHANT_ID";
  private static String DEVICE_TYPE = "ypos";
  private static Logger logger = LoggerFactory.getLogger(DevicePayServiceImpl.class);

  /**
   * Path suffixes to pass as payUrl, listed in the same order as orderPay's type codes 0 to 4.
   */
  public static String[] REQUEST_URL = { "scan_pay", "order_query", "pay_cancel", "refund", "refund_query" };
  /**
   * RETURN_CODE[2] is what orderPay reports when the shop has no config.
   */
  public static String[] RETURN_CODE = { "SUCCESS", "USERPAYING", "FALL" };

  @Autowired
  private DevicePayConfigMapper devicePayConfigMapper;


  @Override
  public void dataExchange(DevicePayConfigEntity devicePayConfigEntity) {
    if (devicePayConfigEntity != null) {
      // Deletes rows matching a blank entity and then inserts the new one; a null argument leaves
      // the stored config untouched.
      devicePayConfigMapper.delete(new DevicePayConfigEntity());
      devicePayConfigMapper.insertSelective(devicePayConfigEntity);
    }
  }

  @Override
  public DevicePayConfigEntity getDeviceConfig() {
    // The session shop id is the primary key, so each shop has at most one config row.
    return devicePayConfigMapper.selectByPrimaryKey(Session.currentSession().getShopId());
  }

  /**
   * 发起设备支付相关请求
   *
   * @param type 0扫码付款 1支付单 2支付单取消 3退款单 4退款查询
   */
  @Override
  public JSONObject orderPay(Integer type, String payUrl, String scanCode, String payAmount, String outTradeNo, String refundAmount, String refundNo, JSONArray goodsDetail) {
    DevicePayConfigEntity deviceConfig = getDeviceConfig();
    // Without a config, a failure-shaped object is returned and the gateway is never called.
    if(deviceConfig == null){
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("returnCode", RETURN_CODE[2]);
      jsonObject.put("returnMsg", "未配置小草支付");
      return jsonObject;
    }
    JSONObject payObject = new JSONObject();
    payObject.put("store_id", deviceConfig.getStoreId());
    payObject.put("merchant_id", deviceConfig.getCashierId());
    // device_id is filled from the current shop's code.
    payObject.put("device_id", Session.currentSession().getShopEntity().getCode());
    payObject.put("device_type", DEVICE_TYPE);
    // Types 1 and 2 add only out_trade_no, and any other value outside 0 to 4 sends just the
    // common fields.
    switch (type) {
      case 0:
        payObject.put("code", scanCode);//30	条码值	商户扫顾客付款码时传
        payObject.put("total_amount", payAmount);//String 	金额	订单总金额，单位分
        payObject.put("shop_name", Session.currentSession().getShopEntity().getName());
        if (Utils.isNotEmpty(goodsDetail)) {
          payObject.put("goods_detail", goodsDetail.toJSONString());
        }
        break;
      case 1:
      case 2:// pay_cancel
        payObject.put("out_trade_no", outTradeNo);//20	支付单号	该笔交易凭证对应订单号
        break;
      case 3:// refund
        payObject.put("out_trade_no", outTradeNo);//20	支付单号	该笔交易凭证对应订单号
        payObject.put("refund_no", refundNo);//20	退款流水号	全局唯一
        payObject.put("refund_amount", refundAmount);//20	退款金额	退款金额，单位分
        break;
      case 4:// refund_query
        payObject.put("refund_no", refundNo);//20	退款流水号	全局唯一
        break;
      default:
        break;
    }

    // The signature is computed before "sign" is put, so it covers every field except the sign
    // itself.
    String StringA = Utils.generateSignature(payObject);
    //2、拼接商户密钥(key)
    String StringA2 = StringA.concat("&key=").concat(deviceConfig.getStoreKey());
    //3、签名
    String sign = MD5.sign(StringA2, HttpRequestUtils.DEFAULT_ENCODING);
    payObject.put("sign", sign);
    // payUrl is appended to the setting devicePayUrl (default DOMAIN_URL), for example a
    // REQUEST_URL entry such as "refund".
    String url = ConfigProperties.getUrl("devicePayUrl", DOMAIN_URL).concat(payUrl);
    logger.info(url + " params:" + payObject.toJSONString());
    JSONObject jsonObject = HttpRequestUtils.httpPost(url, payObject);
    logger.info(url + " return:" + jsonObject.toJSONString());
    return jsonObject;
  }

  /**
   * Standalone check that prints the timestamp, the string to sign and its MD5 for a fixed sample
   * body. It appends the time and a secret rather than "&key=", so it does not follow orderPay's
   * scheme.
   */
  public static void main(String[] args) {
    long millis = System.currentTimeMillis();
    System.out.println(millis);
    JSONObject orderBody = new JSONObject();
    orderBody.put("name","kkk");
    orderBody.put("versionType","29");
    orderBody.put("mobile","10000000000");
    orderBody.put("contact","ak");
    String StringA = Utils.generateSignature(orderBody);
    String s = StringA.concat("&" + millis + "&YOUR_SECRET");
    System.out.println(s);
    String sign = MD5.md5(s);
    System.out.println(sign);
  }

}
