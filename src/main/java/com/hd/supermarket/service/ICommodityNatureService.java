/*
 * Read-only access to the full list of commodity natures.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.CommodityNature;

import java.util.List;

public interface ICommodityNatureService {
    Integer NATURE_7 = 7;

    List<CommodityNature> selectAll();
}
