/*
 * Reads and writes named database property values as plain strings, with no entity mapping.
 */
package com.hd.supermarket.mapper;

import org.apache.ibatis.annotations.Param;

public interface DatebaseMapper {
    String selectBDPropByName(String name);

    void updateBDPropByName(@Param("name") String name, @Param("value") String tableValue);
}
