package com.hd.supermarket.mapper;

import com.hd.supermarket.model.ExpressCompany;

import tk.mybatis.mapper.common.Mapper;

/**
 * 物流公司Mapper，仅使用通用的单表方法
 */
public interface ExpressCompanyMapper extends Mapper<ExpressCompany> {
}
