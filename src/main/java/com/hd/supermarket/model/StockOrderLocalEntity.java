/*
 * JPA entity for the stock_order_local table, one row per stock order. Lombok getters and setters
 * are declared on each field rather than on the class. Amounts, counts and times are all kept as
 * strings, so callers parse and format them themselves.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import tk.mybatis.mapper.annotation.KeySql;

@Entity
@Table(name = "stock_order_local")
public class StockOrderLocalEntity implements Serializable {

    /**
     * Fixed serialization version; changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    @Setter
    @Getter
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @KeySql(useGeneratedKeys = true)
    @Column(name = "id")
    private Long id;

    @Setter
    @Getter
    @Column(name = "order_type")
    private Integer orderType;

    /**
     * Kept apart from the local id, so a row carries both its own generated key and this separate
     * id value.
     */
    @Setter
    @Getter
    @Column(name = "cloud_id")
    private Long cloudId;

    @Setter
    @Getter
    @Column(name = "water_code")
    private String waterCode;

    @Setter
    @Getter
    @Column(name = "shop_id")
    private Long shopId;

    @Setter
    @Getter
    @Column(name = "status")
    private Integer status;

    @Setter
    @Getter
    @Column(name = "company_id")
    private Long companyId;

    @Setter
    @Getter
    @Column(name = "company_name")
    private String companyName;

    @Setter
    @Getter
    @Column(name = "handle_employee_id")
    private Long handleEmployeeId;

    @Setter
    @Getter
    @Column(name = "handle_employee_name")
    private String handleEmployeeName;

    @Setter
    @Getter
    @Column(name = "purchase_employee_id")
    private Long purchaseEmployeeId;

    @Setter
    @Getter
    @Column(name = "purchase_employee_name")
    private String purchaseEmployeeName;

    @Setter
    @Getter
    @Column(name = "review_employee_id")
    private Long reviewEmployeeId;

    @Setter
    @Getter
    @Column(name = "review_employee_name")
    private String reviewEmployeeName;

    /**
     * Stored as text, so SQL sorting or summing on this column works on strings, not numbers;
     * parse before doing arithmetic.
     */
    @Setter
    @Getter
    @Column(name = "total_amount")
    private String totalAmount;

    @Setter
    @Getter
    @Column(name = "total_count")
    private String totalCount;

    /**
     * Times are plain strings with no format enforced by this class; purchaseTime, reviewTime and
     * syncTime all follow this rule.
     */
    @Setter
    @Getter
    @Column(name = "purchase_time")
    private String purchaseTime;

    @Setter
    @Getter
    @Column(name = "review_time")
    private String reviewTime;

    @Setter
    @Getter
    @Column(name = "remark")
    private String remark;

    @Setter
    @Getter
    @Column(name = "payload")
    private String payload;

    /**
     * Stored next to payload as a separate column; nothing in this class computes or checks it.
     */
    @Setter
    @Getter
    @Column(name = "data_hash")
    private String dataHash;

    @Setter
    @Getter
    @Column(name = "sync_time")
    private String syncTime;
}
