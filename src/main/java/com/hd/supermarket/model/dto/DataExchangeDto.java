/*
 * Bundles lists of users, commodities, commodity barcodes and commodity classifications into one
 * object, with Lombok generating a getter and setter for each list.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityBarcode;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.User;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Setter
@Getter
public class DataExchangeDto {
    private  List<User> usersData;
    private List<Commodity> commoditiesData;
    private List<CommodityBarcode> commodityBarcodeData;
    /**
     * Lombok derives the accessors from this field name as it stands, so callers use
     * getCommodityClassifiesDate and setCommodityClassifiesDate.
     */
    private List<CommodityClassify> commodityClassifiesDate;
}
