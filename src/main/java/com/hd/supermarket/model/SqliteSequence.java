/*
 * Maps a two-column table row; no field carries @Id.
 */
package com.hd.supermarket.model;

import javax.persistence.Table;

import lombok.Data;

/**
 * SQLite 自建的自增序列表 sqlite_sequence 的一行（该表没有主键），也借来存消费机序号
 */
@Data
@Table(name = "sqlite_sequence")
public class SqliteSequence {
    private String name;
    private Integer seq;
}
