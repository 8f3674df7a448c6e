/*
 * Carries one order's header: amounts, payment and staff ids, status codes and upload flags, with
 * Lombok generating getters, setters and toString.
 */
package com.hd.supermarket.model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import tk.mybatis.mapper.annotation.KeySql;

@Getter
@Setter
@ToString
public class OrderInfo {

    @Id
    @KeySql(useGeneratedKeys = true)
    private Long id;
    private Long merchantId;
    private Long shopId;
    private String orderCode;
    private Integer orderType;
    private Integer orderSource;
    private Integer orderStatus;
    private Long memberId;

    protected String memberInfo;  // 会员信息

    private BigDecimal totalAmount;

    private BigDecimal discountAmount;

    private String discountInfoStr;

    private BigDecimal taxAmount;
    private BigDecimal actualPaymentAmount;
    /**
     * Lombok names these accessors getRPaymentAmount, setRPaymentAmount and so on, with the r
     * capitalised.
     */
    private BigDecimal rPaymentAmount;
    private BigDecimal rWipeAmount;
    private BigDecimal rSmallChange;
    private BigDecimal deliveryAmount;
    private Long cashier;
    private Long authorizerId;
    private Long salesperson;
    private Date createTime;
    private Date paymentTime;
    private Date statisticsTime;
    private Boolean deleted;
    private Long lastUpdateId;
    private Date lastUpdateTime;
    private Boolean uploaded;
    private Integer uploadRetryCount;
    private Integer youxinUploadRetryCount;
    private String returnOrderInfoDetails;
    private String remarks;
    @Transient
    private Integer version;
    private BigDecimal integralAmount;
    @Transient
    private String deviceId;
    @Transient
    private Integer invoiceStatus;
    private String payload;
}
