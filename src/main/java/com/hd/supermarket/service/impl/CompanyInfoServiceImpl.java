/*
 * Wraps remote HTTP endpoints that read and write company records and company classifications for
 * the merchant held in the current Session. Each request carries the session's merchantId.
 * Requests go as GET query parameters or as POST/PUT bodies made by turning the bean into a
 * JSONObject. The two company-list methods share selectCompanyInfo, which always sends contactType
 * "0" and filters the items by status. Read methods return an empty list, or null for findById,
 * when the reply is missing or unusable. Write methods return a ServiceResult that succeeds only
 * when the reply yields an object with an id.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.model.CompanyClassify;
import com.hd.supermarket.model.CompanyInfo;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.service.ICompanyInfoService;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CompanyInfoServiceImpl implements ICompanyInfoService {

  private final Logger log = LoggerFactory.getLogger(getClass());

  public List<CompanyInfo> selectShopCompany() {
    // Passes status 0 explicitly, so the shop query sends status=0 and the filter below keeps only
    // status-0 entries.
    return selectCompanyInfo(Session.currentSession().getShopId(), 0);
  }


  /**
   * A null shopId or status is left out of the query rather than sent as null; a null status still
   * filters on 0 afterwards.
   */
  private List<CompanyInfo> selectCompanyInfo(Long shopId, Integer status) {
    Map<String, Object> params = Utils
            .getMap("merchantId", Session.currentSession().getMerchantId());
    if (shopId != null) {
      params.put("shopId", shopId);
    }
    if (status != null) {
      params.put("status", status);
    }
    params.put("contactType", "0");
    // A null parse result is logged as a connection error and treated as "no data" rather than
    // thrown.
    String resultStr = HttpRequestUtils.doGet(App.RURL.COMPANY_INFO_SEARCH, params);
    JSONObject resultJson = JSON.parseObject(resultStr);
    log.debug("companyInfo:{}", resultJson);
    if (resultJson == null) {
      log.error(MessageConstant.MSG_HTTP_CONNECT_ERROR);
      return new ArrayList<>();
    }
    // getIntValue yields 0 when "code" is absent, so a reply without a code falls through to the
    // empty list unless SUCCESS_CODE is 0.
    int code = resultJson.getIntValue("code");
    if (code == BaseDto.SUCCESS_CODE) {
      // The filter keeps only entries with the requested status, or status 0 when none was passed in.
      return resultJson.getJSONArray("items").toJavaList(CompanyInfo.class)
              .stream().filter(companyInfo -> (status == null ? Integer.valueOf(0) : status).equals(companyInfo.getStatus())).collect(Collectors.toList());
    }
    return new ArrayList<>();
  }


  @Override
  public List<CompanyInfo> selectMerchantCompany(Integer status) {
    // With no shopId the query spans the whole merchant; e.g. selectMerchantCompany(null) sends no
    // status parameter and still returns only status-0 entries.
    return selectCompanyInfo(null, status);
  }

  @Override
  public List<CompanyClassify> selectCompanyClassify(int contactType) {
    Map<String, Object> params = Utils
            .getMap("merchantId", Session.currentSession().getMerchantId());
    // Unlike selectCompanyInfo, the caller chooses contactType here and no status filtering is
    // applied to the returned items.
    params.put("contactType", contactType);
    String resultStr = HttpRequestUtils.doGet(App.RURL.COMPANY_CLASSIFY_SEARCH, params);
    JSONObject resultJson = JSON.parseObject(resultStr);
    log.debug("CompanyClassify:{}", resultJson);
    if (resultJson == null) {
      log.error(MessageConstant.MSG_HTTP_CONNECT_ERROR);
      return new ArrayList<>();
    }
    int code = resultJson.getIntValue("code");
    if (code == BaseDto.SUCCESS_CODE) {
      return resultJson.getJSONArray("items").toJavaList(CompanyClassify.class);
    }
    return new ArrayList<>();
  }


  @Override
  public ServiceResult<CompanyInfo> addCompanyInfo(CompanyInfo companyInfo) {
    // A missing company name is rejected locally before any request is made.
    if (companyInfo == null || Utils.isEmpty(companyInfo.getCompanyName())) {
      return ServiceResult.failure(MessageConstant.MSG_COMPANY_INFO_NULL);
    }
    companyInfo.setMerchantId(Session.currentSession().getMerchantId());
    // The session's shop is used only when Utils.greaterZero rejects the shopId already set, so an
    // explicit shop chosen by the caller is kept.
    if(!Utils.greaterZero(companyInfo.getShopId())){
      companyInfo.setShopId(Session.currentSession().getShopId());
    }
    log.info("companyInfo:[{}]", companyInfo);
    // The bean is serialized and re-parsed to get the JSONObject body that httpPost takes; the
    // argument object itself is also changed by the setters above.
    JSONObject resultJSON = HttpRequestUtils
            .httpPost(App.RURL.COMPANY_INFO_ADD, JSON.parseObject(JSON.toJSONString(companyInfo)));
    log.info("resultJSON:[{}]", resultJSON);
    if (resultJSON != null) {
      CompanyInfo result = resultJSON.toJavaObject(CompanyInfo.class);
      // The reply is mapped straight onto CompanyInfo; only a reply carrying an id counts as a
      // saved record.
      if (result != null && result.getId() != null) {
        return ServiceResult.success(result);
      }
    }
    return ServiceResult.failure(MessageConstant.MSG_COMPANY_INFO_FAILURE);
  }

  @Override
  public ServiceResult<CompanyInfo> editCompanyInfo(CompanyInfo companyInfo) {
    if (companyInfo == null || Utils.isEmpty(companyInfo.getCompanyName())) {
      return ServiceResult.failure(MessageConstant.MSG_COMPANY_INFO_NULL);
    }
    // Unlike add, the shopId is not defaulted here, so the caller's value is sent as is.
    companyInfo.setMerchantId(Session.currentSession().getMerchantId());
    log.info("edit companyInfo:[{}]", JSON.toJSONString(companyInfo));
    // The record id is appended to the add endpoint path and sent with PUT.
    JSONObject resultJSON = HttpRequestUtils
            .httpPut(App.RURL.COMPANY_INFO_ADD + "/" + companyInfo.getId(), JSON.parseObject(JSON.toJSONString(companyInfo)));
    log.info("edit resultJSON:[{}]", resultJSON);
    if (resultJSON != null) {
      CompanyInfo result = resultJSON.toJavaObject(CompanyInfo.class);
      if (result != null && result.getId() != null) {
        return ServiceResult.success(result);
      }
    }
    return ServiceResult.failure(MessageConstant.MSG_COMPANY_INFO_FAILURE);
  }

  @Override
  public ServiceResult<CompanyClassify> addCompanyClassify(int contactType, CompanyClassify companyClassify) {
    if (companyClassify == null || Utils.isEmpty(companyClassify.getCompanyClassifyName())) {
      return ServiceResult.failure(MessageConstant.MSG_INPUT_COMPANY_CLASSIFY_NAME);
    }
    companyClassify.setMerchantId(Session.currentSession().getMerchantId());
    companyClassify.setContactType(contactType);
    // Missing levels default to 0 so the server always receives both fields.
    if (companyClassify.getParentLevel() == null) {
      companyClassify.setParentLevel(0);
    }
    if (companyClassify.getLevel() == null) {
      companyClassify.setLevel(0);
    }
    log.info("companyClassify:[{}]", companyClassify);
    JSONObject resultJSON = HttpRequestUtils
            .httpPost(App.RURL.COMPANY_CLASSIFY, JSON.parseObject(JSON.toJSONString(companyClassify)));
    log.info("resultJSON:[{}]", resultJSON);
    if (resultJSON != null) {
      // Any exception while mapping the reply, including a missing "message" object or "data"
      // field, ends in the MSG_SAVE_ERROR failure below.
      try {
        CompanyClassify result = resultJSON.toJavaObject(CompanyClassify.class);
        if (result != null && result.getId() != null) {
          return ServiceResult.success(result);
        }
        // code 1201 inside the message JSON: the classification already exists, its record is in "data"
        if (resultJSON.containsKey("code") && resultJSON.getString("code").equals("200") && resultJSON.containsKey("message")) {
          String message = resultJSON.getString("message");
          // The message is read as a nested object only when Utils.isJSON returns 0 for its text.
          if (Utils.isJSON(message) == 0) {
            JSONObject jsonObject = resultJSON.getJSONObject("message");
            if (jsonObject.containsKey("code") && jsonObject.getString("code").equals("1201")) {
              result = jsonObject.getJSONObject("data").toJavaObject(CompanyClassify.class);
              return ServiceResult.success(result);
            }
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ServiceResult.failure(MessageConstant.MSG_SAVE_ERROR);
  }

  @Override
  public CompanyInfoDto findById(Long id) {
    try {
      // An id of 0 short-circuits to null without a request.
      if(id==0){
        return null;
      }
      String resultStr = HttpRequestUtils.doGet(App.Server.STOCK_URL+"company-info/"+id);
      JSONObject resultJson = JSON.parseObject(resultStr);
      log.debug("companyInfo:{}", resultJson);
      if (resultJson == null) {
        log.error(MessageConstant.MSG_HTTP_CONNECT_ERROR);
        return null;
      }
      return resultJson.toJavaObject(CompanyInfoDto.class);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

  }

}
