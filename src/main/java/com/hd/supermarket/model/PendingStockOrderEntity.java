/*
 * Maps one row of the pending_stock_order table, pairing document-type and operation codes with a
 * text payload, cloud and serial identifiers, an upload flag, string timestamps and an error
 * message. It holds no logic: setters store their arguments unchanged and getters return them. The
 * id is declared both as a JPA IDENTITY key and with tk.mybatis generated-key read-back, so the
 * database assigns it on insert.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import tk.mybatis.mapper.annotation.KeySql;

/**
 * 待处理单据
 */
@Entity
@Table(name = "pending_stock_order")
public class PendingStockOrderEntity implements Serializable {
    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 1L;

    /**
     * 单据ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @KeySql(useGeneratedKeys = true)
    @Column(name = "id")
    private Long id;

    /**
     * 单据类型（1、销售单；2、退货单；3、会员充值；4、采购单；5、采购单退货；6、预存款；7、预存款退款）
     */
    @Column(name = "order_type")
    private Integer orderType;

    /**
     * 业务类型（1、新增；2、删除）【等待上传订单】
     */
    @Column(name = "operate_type")
    private Integer operateType;

    /**
     * 上传数据
     */
    @Column(name = "payload")
    private String payload;

    /**
     * 云端ID
     */
    @Column(name = "cloud_id")
    private Long cloudId;

    /**
     * 流水号
     */
    @Column(name = "water_code")
    private String waterCode;

    /**
     * 版本号
     */
    @Column(name = "version")
    private String version;

    /**
     * 是否上传1:有效 0 为删除【未启动上传】
     */
    @Column(name = "is_upload")
    private Integer isUpload;

    /**
     * 创建时间
     */
    @Column(name = "create_time")
    private String createTime;

    /**
     * 更新时间
     */
    @Column(name = "update_time")
    private String updateTime;

    /**
     * 错误原因
     */
    @Column(name = "error_msg")
    private String errorMsg;

    public void setId(final Long id) {
        this.id = id;
    }

    public void setOrderType(final Integer orderType) {
        this.orderType = orderType;
    }

    public void setOperateType(final Integer operateType) {
        this.operateType = operateType;
    }

    /**
     * Stored verbatim, with no parsing or size check here, so the text must already be in the form
     * its reader expects.
     */
    public void setPayload(final String payload) {
        this.payload = payload;
    }

    public void setCloudId(final Long cloudId) {
        this.cloudId = cloudId;
    }

    public void setWaterCode(final String waterCode) {
        this.waterCode = waterCode;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    /**
     * Accepts any Integer, including null. The documented codes are not enforced.
     */
    public void setIsUpload(final Integer isUpload) {
        this.isUpload = isUpload;
    }

    /**
     * Times are plain Strings, so no format is enforced. Comparing two of them compares text,
     * which matches time order only if every writer uses the same fixed-width format.
     */
    public void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(final String updateTime) {
        this.updateTime = updateTime;
    }

    public void setErrorMsg(final String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Long getId() {
        return id;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public Integer getOperateType() {
        return operateType;
    }

    public String getPayload() {
        return payload;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public String getWaterCode() {
        return waterCode;
    }

    public String getVersion() {
        return version;
    }

    public Integer getIsUpload() {
        return isUpload;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Null until a message is set. Nothing here clears it when isUpload or cloudId change.
     */
    public String getErrorMsg() {
        return errorMsg;
    }
}
