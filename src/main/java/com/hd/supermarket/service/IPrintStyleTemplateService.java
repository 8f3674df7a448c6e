/*
 * Declares print template operations. changeData takes a list, editing is tied to a printer id and
 * returns a JSONObject, label spacing is passed as BigDecimal values, and remote deletion reports
 * through ServiceResult<String>.
 */
package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.model.dto.ServiceResult;

import java.math.BigDecimal;
import java.util.List;

public interface IPrintStyleTemplateService extends BaseService<PrintStyleTemplate> {
    void changeData(List<PrintStyleTemplate> printStyleTemplates);

    JSONObject editTemplate(PrintStyleTemplate printStyleTemplate, Integer printerId);

    void editPrinterToLabelTemplate(Integer type, String name, BigDecimal leftSpcing, BigDecimal topSpacing, Integer id);

    void refresh();

    boolean checkName(String name);

    ServiceResult<String> deleteRemote(Integer id);
}
