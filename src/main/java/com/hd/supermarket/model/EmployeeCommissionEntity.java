/*
 * Holds one commission record that ties an order line item to the cashier credited with it, mapped
 * through JPA annotations onto the employee_commission table. Lombok's @Data generates every
 * getter, setter, equals, hashCode and toString, so the class declares only fields. Quantities and
 * money are BigDecimal values.
 */
package com.hd.supermarket.model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Table(name="employee_commission")
@Data
public class EmployeeCommissionEntity {
    @Id
    private Long id;
    /**
     * 商家id
     */
    private Long merchantId;
    /**
     * 门店id
     */
    private Long shopId;
    /**
     * 订单id
     */
    private Long orderId;
    /**
     * 订单编号
     */
    private String orderCode;
    /**
     * 商品id
     */
    private Long commodityId;
    /**
     * 商品名称
     */
    private String commodityName;
    /**
     * 商品编码
     */
    private String barCode;
    /**
     * 订单商品id
     */
    private Long orderItemId;
    /**
     * 收银员id
     */
    private Long employeeId;
    /**
     * 商品购买数量
     */
    private BigDecimal salesQuantity;
    /**
     * 商品销售金额
     */
    private BigDecimal salesAmount;
    /**
     * 提成类型 0：系统设置、1定额、2比例
     */
    private Integer type;
    /**
     * 定额金额
     */
    private BigDecimal fixedCommission;
    /**
     * 定额比例
     */
    private BigDecimal ratioCommission;
    /**
     * 提成金额
     */
    private BigDecimal commissionAmount;
    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 是否删除 1:是、0:否。取消订单后修改状态即可删除
     */
    private Integer isDeleted;

    /**
     * 统计时间 为了按照日期统计
     */
    private Date statisticsTime;

    /**
     * 是否PC上传 0否 1是   0还没上传 1已经上传
     */
    private Integer isUpload;

}
