/*
 * Adds the operator's display name to the inherited deposit record; it has accessors only and no
 * @Data.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.MemberDepositEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 寄存记录连同操作员名称
 */
@Getter
@Setter
public class MemberDepositDto extends MemberDepositEntity {
    private String operatorName;
}
