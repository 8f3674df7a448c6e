/*
 * Version string, time and log text of one release, all held as plain strings.
 */
package com.hd.supermarket.model.dto;

import lombok.Data;

/**
 * 客户端版本更新日志
 */
@Data
public class SoftUpdateDto {
    private String version;
    private String time;
    private String blog;
}
