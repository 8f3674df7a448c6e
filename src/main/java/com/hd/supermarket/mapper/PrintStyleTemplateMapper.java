/*
 * Generic tk.mybatis CRUD mapper for PrintStyleTemplate; declares nothing of its own.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.PrintStyleTemplate;

import tk.mybatis.mapper.common.Mapper;

public interface PrintStyleTemplateMapper extends Mapper<PrintStyleTemplate> {
}
