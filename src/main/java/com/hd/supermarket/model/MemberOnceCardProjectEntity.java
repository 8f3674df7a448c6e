/*
 * One project on a member's count card, tied to one commodity through projectCode. It carries
 * total, used and remaining counts, an expiry, an operator and the server's reply message.
 * equalCommodity tests whether a given commodity is this project's item.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.sql.Timestamp;

import lombok.Data;

/**
 * 会员次卡中的一个计次项目（对应一个商品），记录总次数、已用次数和剩余次数
 */
@Data
public class MemberOnceCardProjectEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private Long merchantId;
    private Long shopId;
    private String shopName;
    /** 开卡门店 */
    private Integer initShopId;
    private String initShopName;
    private Integer memberId;
    private String projectName;
    /** 项目商品的商家商品id */
    private String projectCode;
    /**
     * The card's full number of uses for this project; userCount carries the change and
     * balaceCount what is left.
     */
    private Integer totalCount;
    /** 本次使用次数，消费记为负数 */
    private Integer userCount;
    /** 剩余次数 */
    private Integer balaceCount;
    /** 有效天数，0 为永久有效 */
    private Integer validTime;
    private Timestamp expireTime;
    private String remark;
    private Long operatorId;
    private String operatorName;
    /** 服务端返回的处理结果说明 */
    private String message;
    private Timestamp createTime;
    private Timestamp updateTime;

    /** 该项目是否就是这个商品 */
    public boolean equalCommodity(Commodity commodity) {
        // Converts the commodity id to text before comparing, since projectCode is a String. So id
        // 1001 matches "1001" but not "01001". A null commodity or id returns false, and so does a
        // null projectCode, because equals(null) is false.
        return commodity != null && commodity.getMerchantCommodityId() != null
                && commodity.getMerchantCommodityId().toString().equals(projectCode);
    }
}
