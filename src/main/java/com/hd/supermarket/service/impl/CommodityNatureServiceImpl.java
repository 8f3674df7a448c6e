/*
 * Builds the list of commodity natures once from a comma-separated message constant, and later
 * calls get the same list back.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.model.CommodityNature;
import com.hd.supermarket.service.ICommodityNatureService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CommodityNatureServiceImpl implements ICommodityNatureService {

    private List<CommodityNature> list;

    @Override
    public synchronized List<CommodityNature> selectAll() {
        if (list == null){
            list = new ArrayList<>();
            String[] names = MessageConstant.TEXT_COMMODITY_NATURE.split(",");
            for (int index =1;index< names.length;index++){
                CommodityNature nature = new CommodityNature();
                nature.setId(index);
                nature.setName(names[index]);
                list.add(nature);
            }
        }
        return list;
    }
}
