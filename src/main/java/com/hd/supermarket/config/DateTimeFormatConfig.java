/*
 * Holds two shared arrays of date and time pattern strings in Java SimpleDateFormat letter syntax,
 * such as yyyy-MM-dd and HH:mm:ss.
 */
package com.hd.supermarket.config;

/**
 * 日期时间格式化配置
 * 
 */
public class DateTimeFormatConfig {

	public static final String[] DATE_FORMAT = {
			"yyyy年MM月dd日", "yyyy年MM月", "yyyyMMdd", "yyyy-MM-dd", "yyyy/MM/dd", "yyyy.MM.dd", "yy-MM-dd",
			"yy/MM/dd", };
	public static final String[] TIME_FORMAT = {
			"HH:mm:ss", "H:m:s", "HH:mm", "H:m", "HH-mm-ss", "H-m-s", "H-m", "yy/MM/dd", "HH/mm/ss", "H/m/s", };

}
