/*
 * Declares inserting JSONObject print content for an order, and printing an order's receipt,
 * optionally flagged as a reprint, with a boolean result.
 */
package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.PrintList;

public interface IPrintListService extends BaseService<PrintList> {

    void insertPrintList(JSONObject printContent, Integer printType, long orderId);

    boolean printReceipt(long orderInfoId);

    boolean printReceipt(long orderId, boolean isReprint);
}
