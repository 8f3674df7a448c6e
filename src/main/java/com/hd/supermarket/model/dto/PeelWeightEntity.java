/*
 * Named tare weight; besides the Lombok no-argument constructor, a name-and-weight constructor
 * leaves id null.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 皮重设置，保存在配置文件中
 */
@Data
@NoArgsConstructor
public class PeelWeightEntity {
    private String id;
    private String name;
    private BigDecimal peelWeight;

    public PeelWeightEntity(String name, BigDecimal peelWeight) {
        this.name = name;
        this.peelWeight = peelWeight;
    }
}
