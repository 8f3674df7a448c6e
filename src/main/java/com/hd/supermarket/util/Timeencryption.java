/*
 * Converts a numeric date into a digit string and back. encryption appends 66, adds a fixed offset
 * and interleaves random digits, decryption reverses those steps, and encryptionDay builds such a
 * string for a date shifted from today.
 */
package com.hd.supermarket.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Timeencryption {
	/**
	 * 将日期加密，每位数字后混入一个随机数字
	 */
	public static String encryption(Integer date) {
		// 创建一个Random类对象实例
		Random rand = new Random();
		String ddd = date + "66";
		Long d = Long.valueOf(ddd) + 214529167L;
		String ds = d.toString();
		String dss = "";
		for (int i = 0; i < ds.length(); i++) {
			// Each real digit is followed by one random digit from 0 to 8, so the result is twice
			// as long as ds.
			dss += ds.charAt(i) + "" + rand.nextInt(9);
		}
		return dss;
	}

	/**
	 * 解密．
	 */
	public static Integer decryption(String encryptionTxt) {

		String s = "";
		for (int i = 0; i < encryptionTxt.length(); i++) {
			if (i % 2 == 0)// 偶数位为原数字，奇数位为混入的随机数字
				s += encryptionTxt.charAt(i);
		}
		// Subtracting the same offset restores the date followed by 66, and that 66 suffix is the
		// only validity check.
		String ss = String.valueOf(Long.valueOf(s) - 214529167L);

		if (ss.toString().endsWith("66")) {

			// substring(0, 8) expects an eight-digit date such as yyyyMMdd; input without the 66
			// suffix yields 0.
			return Integer.valueOf(ss.substring(0, 8));
		} else {

			return 0;
		}
	}

	public static long getDaySub(String beginDateStr, String endDateStr) {
		long day = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date beginDate;
		Date endDate;
		try {
			beginDate = format.parse(beginDateStr);
			endDate = format.parse(endDateStr);
			// The result is end minus begin in whole days, truncated; an unparsable date prints
			// the stack trace and returns 0.
			day = (endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}

	public static String encryptionDay(Integer day, String decryption) {
		String nowDate = DateUtils.nowDate("yyyyMMdd");

		long daySub = getDaySub(nowDate, decryption);

		Integer valueOf = Integer.valueOf(DateUtils.dateToDateTimeStr2(DateUtils.dateAdd(Integer.parseInt(daySub + "") + day)));
		String encryption = encryption(valueOf);

		return encryption;
	}

}
