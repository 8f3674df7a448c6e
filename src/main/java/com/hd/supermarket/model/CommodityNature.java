/*
 * Holds an id and a display name for one commodity nature option.
 */
package com.hd.supermarket.model;

import lombok.Data;

/**
 * 商品性质，名称取自 MessageConstant.TEXT_COMMODITY_NATURE
 */
@Data
public class CommodityNature {
    private int id;
    private String name;
}
