/*
 * Holds one printed receipt record as plain fields with getters and setters and no persistence
 * annotations. The receipt text is in printContent, the times are kept as strings, and no value is
 * checked, formatted or derived.
 */
package com.hd.supermarket.model;

/*
* 小票实体类
* */

public class PrintList {
    /**
     * No generator or mapping is declared here, so the id has to come from whatever code saves or
     * loads the record.
     */
    private Long id;
    //来源单号
    private Long sourceId;
    //打印内容
    private String printContent;
    //打印类型 0销售 1退货
    private Integer printType;
    //打印次数
    private Integer printNum;
    //创建时间
    private String createTime;
    //修改时间
    private String updateTime;

    public Long getId() { return id; }
    public Long getSourceId() { return sourceId; }
    public String getPrintContent() { return printContent; }
    public Integer getPrintType() { return printType; }
    public Integer getPrintNum() { return printNum; }
    public String getCreateTime() { return createTime; }
    public String getUpdateTime() { return updateTime; }

    public void setId(final Long id) { this.id = id; }
    public void setSourceId(final Long sourceId) { this.sourceId = sourceId; }
    public void setPrintContent(final String printContent) { this.printContent = printContent; }
    public void setPrintType(final Integer printType) { this.printType = printType; }
    public void setPrintNum(final Integer printNum) { this.printNum = printNum; }
    public void setCreateTime(final String createTime) { this.createTime = createTime; }
    public void setUpdateTime(final String updateTime) { this.updateTime = updateTime; }
}
