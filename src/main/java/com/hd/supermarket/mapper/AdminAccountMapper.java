/*
 * Gives AdminAccount the generic tk.mybatis CRUD methods and adds no queries of its own.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.AdminAccount;

import tk.mybatis.mapper.common.Mapper;

public interface AdminAccountMapper extends Mapper<AdminAccount> {
}
