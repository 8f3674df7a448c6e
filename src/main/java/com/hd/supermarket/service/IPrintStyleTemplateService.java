package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.model.dto.ServiceResult;

import java.math.BigDecimal;
import java.util.List;

public interface IPrintStyleTemplateService extends BaseService<PrintStyleTemplate> {
    void changeData(List<PrintStyleTemplate> printStyleTemplates);

    JSONObject editTemplate(PrintStyleTemplate printStyleTemplate, Integer type);

    /**
     * Offset values are BigDecimal; argument order is id, printer name, left offset, top offset, then
     * page direction.
     */
    void editPrinterToLabelTemplate(Integer id, String printerName, BigDecimal leftOffset, BigDecimal topOffset, Integer pageDirection);

    void refresh();

    /**
     * Returns a plain boolean for the given template name.
     */
    boolean checkName(String name);

    ServiceResult<String> deleteRemote(Integer id);
}
