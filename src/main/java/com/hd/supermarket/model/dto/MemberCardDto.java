/*
 * Wrapper fields only, so add may be null as well as true or false.
 */
package com.hd.supermarket.model.dto;

import lombok.Data;

/**
 * 会员写卡结果：卡号、会员等级，add 为 true 表示新开卡
 */
@Data
public class MemberCardDto {
    private Boolean add;
    private String cardNo;
    private Integer categoryId;
}
