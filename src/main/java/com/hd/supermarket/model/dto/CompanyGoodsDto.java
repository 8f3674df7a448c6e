/*
 * Serializable Lombok @Data bean pairing a merchant food id with a wholesale price.
 */
package com.hd.supermarket.model.dto;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CompanyGoodsDto implements Serializable {
    Long merchantFoodId;
    BigDecimal wholesalePrice;
}
