/*
 * Adds to BaseService a dataExchange for one ShopEntity and an expiry check keyed by a String shop
 * id.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.ShopEntity;

public interface IShopService extends BaseService<ShopEntity> {
    void dataExchange(ShopEntity entity);

    Boolean checkShopExpired(String shopId);
}
