/*
 * Generic tk.mybatis CRUD mapper for SysApiSweep; declares nothing of its own.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.SysApiSweep;

import tk.mybatis.mapper.common.Mapper;

public interface SysApiSweepMapper extends Mapper<SysApiSweep> {
}
