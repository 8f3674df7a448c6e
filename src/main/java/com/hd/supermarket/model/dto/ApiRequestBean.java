/*
 * Generic request envelope in which the identification and signing fields wrap a typed business
 * payload held in reqData.
 */
package com.hd.supermarket.model.dto;

import lombok.Data;

/**
 * 随行付开放接口的请求报文，reqData 为业务参数
 */
@Data
public class ApiRequestBean<T> {
    private String orgId;
    private String reqId;
    private String signType;
    private String timestamp;
    private String version;
    private T reqData;
}
