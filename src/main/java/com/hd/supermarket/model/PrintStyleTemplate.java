/*
 * Holds one print style template: layout numbers (size, offsets, page direction, column count and
 * spacing), the target printer name, and the template body as a JSON string. The body is parsed
 * with fastjson the first time it is read and cached as a JSONObject. setTemplateContent drops
 * that cache, so the next read parses the new text.
 */
package com.hd.supermarket.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;

import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * 打印样式模板
 */
public class PrintStyleTemplate {
    @Id
    private Integer id;// '主键',
    private Integer printStyle;//AS '打印风格，1：热敏打印，2：针打，A5打印',
    private String templateName;//AS '模板名称',
    private Integer templateType;//AS '模板类型，1：设置内容、2：拖拉设置',
    private String templateContent;//AS '模板内容',
    @Transient @JSONField(serialize = false)
    private transient JSONObject templateContentJsonObj;
    private String createTime;//AS '创建时间',
    private String updateTime;//AS '更新时间',
    private BigDecimal templateWidth;//模板宽度',
    private BigDecimal templateHeight;//模板高度',
    private String printerName;//AS '打印机名称',
    private BigDecimal leftOffset;//left_offset AS '左边偏移',
    private BigDecimal topOffset;//top_offset  AS '顶部偏移',
    private Integer pageDirection;//AS '页面方向，1横版，2竖版'  ,
    private BigDecimal columnSpacing;//AS '分列间距',
    private Integer columnQty;//AS '分列数量'


    /**
     * Returns the cached object if it is set. Otherwise it parses templateContent when
     * Utils.isNotEmpty accepts it, and caches the result. A parse exception is swallowed and the
     * field stays null, so malformed content gives null and is parsed again on every later call.
     * Example: after setTemplateContent("{\"w\":58}"), the first call parses and stores the
     * object, and the second returns the same instance without parsing.
     */
    public JSONObject getTemplateContentJsonObj() {
        try{
            if(templateContentJsonObj != null)
                return templateContentJsonObj;
            if(Utils.isNotEmpty(this.templateContent))
            {
                templateContentJsonObj = JSONObject.parseObject(this.templateContent);
            }
        }catch (Exception e){
            // 内容不是合法 JSON 时返回 null
        }
        return templateContentJsonObj;
    }

    /**
     * Clearing the cache keeps the parsed object in step with the string; without it a later read
     * would return the object parsed from the old content.
     */
    public void setTemplateContent(String templateContent) {
        this.templateContent = templateContent;
        this.templateContentJsonObj = null;
    }
    public void setId(final Integer id) {
        this.id = id;
    }
    public void setPrintStyle(final Integer printStyle) {
        this.printStyle = printStyle;
    }
    public void setTemplateName(final String templateName) {
        this.templateName = templateName;
    }
    public void setTemplateType(final Integer templateType) {
        this.templateType = templateType;
    }
    /**
     * Sets the cache directly without touching templateContent, so the getter returns this object
     * even if it differs from the stored string, until setTemplateContent is called again.
     */
    public void setTemplateContentJsonObj(final JSONObject templateContentJsonObj) {
        this.templateContentJsonObj = templateContentJsonObj;
    }
    public void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }
    public void setUpdateTime(final String updateTime) {
        this.updateTime = updateTime;
    }
    public void setTemplateWidth(final BigDecimal templateWidth) {
        this.templateWidth = templateWidth;
    }
    public void setTemplateHeight(final BigDecimal templateHeight) {
        this.templateHeight = templateHeight;
    }
    public void setPrinterName(final String printerName) {
        this.printerName = printerName;
    }
    public void setLeftOffset(final BigDecimal leftOffset) {
        this.leftOffset = leftOffset;
    }
    public void setTopOffset(final BigDecimal topOffset) {
        this.topOffset = topOffset;
    }
    public void setPageDirection(final Integer pageDirection) {
        this.pageDirection = pageDirection;
    }
    public void setColumnSpacing(final BigDecimal columnSpacing) {
        this.columnSpacing = columnSpacing;
    }
    public void setColumnQty(final Integer columnQty) {
        this.columnQty = columnQty;
    }

    public Integer getId() {
        return this.id;
    }
    public Integer getPrintStyle() {
        return this.printStyle;
    }
    public String getTemplateName() {
        return this.templateName;
    }
    public Integer getTemplateType() {
        return this.templateType;
    }
    /**
     * Returns the raw string; changes made to the object from getTemplateContentJsonObj are never
     * written back here.
     */
    public String getTemplateContent() {
        return this.templateContent;
    }
    public String getCreateTime() {
        return this.createTime;
    }
    public String getUpdateTime() {
        return this.updateTime;
    }
    public BigDecimal getTemplateWidth() {
        return this.templateWidth;
    }
    public BigDecimal getTemplateHeight() {
        return this.templateHeight;
    }
    public String getPrinterName() {
        return this.printerName;
    }
    public BigDecimal getLeftOffset() {
        return this.leftOffset;
    }
    public BigDecimal getTopOffset() {
        return this.topOffset;
    }
    public Integer getPageDirection() {
        return this.pageDirection;
    }
    public BigDecimal getColumnSpacing() {
        return this.columnSpacing;
    }
    public Integer getColumnQty() {
        return this.columnQty;
    }



}
