/*
 * Lombok @Data bean pairing a commodity id with a BigDecimal final number.
 */
package com.hd.supermarket.model.dto;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class CommodityIdNumberOption {

    private Long commodityId;
    private BigDecimal finalNumber;
}
