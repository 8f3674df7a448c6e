/*
 * Result holder whose field names match SQLite's table_info columns; only dflt_value needs an
 * explicit @Column mapping.
 */
package com.hd.supermarket.model;

import javax.persistence.Column;

import lombok.Data;

/**
 * PRAGMA table_info 返回的一列
 */
@Data
public class SQLEntity {
    private Integer cid;
    private String name;
    private String type;
    private Integer notnull;
    @Column(name = "dflt_value")
    private String dfltValue;
    private Integer pk;
}
