/*
 * Maps type_rank rows with a composite key: both id and type carry @Id, so one goods id can hold a
 * separate rankIndex for each type.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商品在某种排序（type）中的位置，id 为商品id
 */
@Data
@Table(name = "type_rank")
public class TypeRankEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private Long id;
    @Id
    private Integer type;
    private Integer rankIndex;
}
