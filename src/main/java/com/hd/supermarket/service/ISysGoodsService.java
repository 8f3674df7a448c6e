package com.hd.supermarket.service;

import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.SysGoods;
import com.hd.supermarket.model.dto.ServiceResult;

public interface ISysGoodsService extends BaseService<SysGoods> {

    ServiceResult<SysGoods> search(String barcode);

    /**
     * Converts a SysGoods into a Commodity, filling the given commodity when there is one.
     */
    Commodity toCommodity(SysGoods sysGoods, Commodity commodity);
}
