/*
 * Adds nothing to BaseService, so MoneyCategoryEntity uses only the generic operations.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.MoneyCategoryEntity;

public interface IMoneyCategoryService extends BaseService<MoneyCategoryEntity> {
}
