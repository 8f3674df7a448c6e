/*
 * Keeps print style templates in the local table in step with a remote service. It also creates,
 * edits and deletes them. refresh fetches the merchant's remote list and merges it by id in
 * changeData. That merge keeps the local printer name and offsets of existing rows, so settings
 * saved through editPrinterToLabelTemplate survive a refresh. deleteRemote removes the local row
 * only after the remote delete succeeds. editTemplate picks between insert and update from the
 * print style and the edit type.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.mapper.PrintStyleTemplateMapper;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.service.IPrintStyleTemplateService;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 打印样式模板主表 服务实现类
 * </p>
 *
 */
@Service
public class PrintStyleTemplateServiceImpl extends BaseServiceImpl<PrintStyleTemplate, PrintStyleTemplateMapper> implements IPrintStyleTemplateService {

    @Override
    public void refresh() {
        // sarchRemote returns null on any failure, and a null or empty list leaves local data
        // unchanged.
        List<PrintStyleTemplate> list = sarchRemote();
        if(!Utils.isEmpty(list)){
            GetSqlite.getInstance().getPrintStyleTemplateService().changeData(list);
        }
    }

    @Override
    public boolean checkName(String templateName) {
        PrintStyleTemplate styleTemplate = new PrintStyleTemplate();
        // Name checks cover only print style 2 templates; true means the name is already taken.
        styleTemplate.setPrintStyle(2);
        styleTemplate.setTemplateName(templateName);
        return !Utils.isEmpty(select(styleTemplate));
    }

    @Override
    public ServiceResult<String> deleteRemote(Integer id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        try {
            // The local row is deleted only when the remote response code is 0.
            jsonObject = HttpRequestUtils.httpPost(App.RURL.PRINT_STYLE_TEMPLATE_DELETE, jsonObject);
            Integer code = jsonObject.getInteger("code");
            if(Utils.ZERO.equals(code)){
                GetSqlite.getInstance().getPrintStyleTemplateService().deleteByPrimaryKey(id);
                return ServiceResult.success("");
            }else if(code!=null && code.equals(200)){
                return ServiceResult.success("连接超时，请稍后再查询");
            }else{
                return ServiceResult.failure(jsonObject.getString("msg"));
            }
        } catch (Exception e) {
            // Any exception from the request or from parsing becomes a failure carrying the
            // exception message.
            return ServiceResult.failure(e.getMessage());
        }
    }


    private List<PrintStyleTemplate> sarchRemote() {
        try {
            // Asks for page 1 with a count of 9999, so the current session merchant's whole list
            // comes back in one call.
            String string = HttpRequestUtils.doGet(App.RURL.PRINT_STYLE_TEMPLATE+"?merchantId="+Session.currentSession().getMerchantId()+"&page=1&count=9999");
            JSONObject jsonObject = JSONObject.parseObject(string);
            Integer code = jsonObject.getInteger("code");
            // A missing or non-zero code, like any exception below, yields null, so callers cannot
            // tell a failure from an absent list.
            if(!Utils.ZERO.equals(code)){
                return null;
            }
            jsonObject = jsonObject.getJSONObject("data");
            return JsonUtils.toJavaArray(jsonObject.getString("rows"),PrintStyleTemplate.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 数据交换更新
     */
    @Override
    public int dataExchange(List<PrintStyleTemplate> printStyleTemplates) {
        GetSqlite.getInstance().getPrintStyleTemplateService().changeData(printStyleTemplates);
        // Reports the size of the input list, not the number of rows written; null or empty input
        // gives 0.
        return Utils.isEmpty(printStyleTemplates)?0:printStyleTemplates.size();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeData(List<PrintStyleTemplate> printStyleTemplateList) {
        // changeData only inserts or updates; local rows missing from the input are never deleted.
        if(Utils.isEmpty(printStyleTemplateList)){
            return ;
        }
        // Indexes all local rows by id, so each incoming template needs just one map lookup.
        List<PrintStyleTemplate> printStyleTemplates = mapper.selectAll();
        Map<Integer,PrintStyleTemplate> templateHashMap = new HashMap<Integer, PrintStyleTemplate>();
        if(Utils.isNotEmpty(printStyleTemplates)){
            for (PrintStyleTemplate printStyleTemplate : printStyleTemplates) {
                templateHashMap.put(printStyleTemplate.getId(),printStyleTemplate);
            }
        }
        for (PrintStyleTemplate printStyleTemplate : printStyleTemplateList) {
            Integer id = printStyleTemplate.getId();
            PrintStyleTemplate styleTemplate = templateHashMap.get(id);
            if(styleTemplate != null){
                // Incoming rows take the local printer name and offsets, so remote data never
                // overwrites these machine-specific settings.
                printStyleTemplate.setPrinterName(styleTemplate.getPrinterName());
                printStyleTemplate.setLeftOffset(styleTemplate.getLeftOffset());
                printStyleTemplate.setTopOffset(styleTemplate.getTopOffset());
                mapper.updateByPrimaryKeySelective(printStyleTemplate);
            }else{
                mapper.insertSelective(printStyleTemplate);
            }
        }
    }

    @Override
    public JSONObject editTemplate(PrintStyleTemplate printStyleTemplate, Integer type) {
        JSONObject jsonObject = new JSONObject();
        Integer printStyle = printStyleTemplate.getPrintStyle();

        PrintStyleTemplate template = new PrintStyleTemplate();
        template.setPrintStyle(printStyle);
        // printStyle must be non-null, since the switch unboxes it.
        switch (printStyle) {
            case 0:
            case 1:
                // Styles 0 and 1 keep at most one row per style and template type; a match found
                // below is overwritten.
                template.setTemplateType(printStyleTemplate.getTemplateType());
                break;
            case 2:
                // Type 0 always inserts a new row, and type 1 with an id updates that row
                // directly; type 1 without an id, or any other type, falls through to matching by
                // width and height.
                if(Utils.ZERO.equals(type)){
                    printStyleTemplate.setCreateTime(DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
                    mapper.insertSelective(printStyleTemplate);
                    jsonObject.put("returnCode", "ok");
                    jsonObject.put("message", "success");
                    return jsonObject;
                }else if(Utils.ONE.equals(type)){
                    if(printStyleTemplate.getId()!=null){
                        mapper.updateByPrimaryKeySelective(printStyleTemplate);
                        jsonObject.put("returnCode", "ok");
                        jsonObject.put("message", "success");
                        return jsonObject;
                    }
                }
                template.setTemplateWidth(printStyleTemplate.getTemplateWidth());
                template.setTemplateHeight(printStyleTemplate.getTemplateHeight());
                break;
            default:
                jsonObject.put("returnCode", "error");
                jsonObject.put("message", "printStyle is error");
                return jsonObject;
        }
        // The probe holds only printStyle and the matching fields, so the select filters on those.
        // On a match, the first row's id is adopted and the row is updated; for example, a style 1
        // template matching row 5 overwrites row 5. Otherwise a new row is inserted with the
        // current time.
        List<PrintStyleTemplate> select = mapper.select(template);
        if(Utils.isNotEmpty(select)){
            printStyleTemplate.setId(select.get(0).getId());
            mapper.updateByPrimaryKeySelective(printStyleTemplate);
        }else{
            printStyleTemplate.setCreateTime(DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
            mapper.insertSelective(printStyleTemplate);
        }
        jsonObject.put("returnCode", "ok");
        jsonObject.put("message", "success");
        return jsonObject;
    }

    @Override
    public void editPrinterToLabelTemplate(Integer id, String printerName, BigDecimal leftOffset, BigDecimal topOffset,Integer pageDirection) {
        // Only id and these four fields are set, and the selective update leaves any null
        // argument's column unchanged.
        PrintStyleTemplate printStyleTemplate = new PrintStyleTemplate();
        printStyleTemplate.setPrinterName(printerName);
        printStyleTemplate.setLeftOffset(leftOffset);
        printStyleTemplate.setTopOffset(topOffset);
        printStyleTemplate.setPageDirection(pageDirection);
        printStyleTemplate.setId(id);
        this.mapper.updateByPrimaryKeySelective(printStyleTemplate);
    }
}
