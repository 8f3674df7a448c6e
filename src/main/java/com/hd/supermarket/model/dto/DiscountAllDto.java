package com.hd.supermarket.model.dto;

/**
 * 全场折扣
 */
public class DiscountAllDto {
}
