/*
 * Static helpers for the application's date and time handling, all in the JVM default time zone
 * and locale unless noted. They convert between `Date`, epoch milliseconds, `Timestamp` and
 * formatted strings using the pattern constants below. Most formatting funnels through
 * `dateToDateStr` and most parsing through `dateStrToDate`, which builds a fresh
 * `SimpleDateFormat` per call. The counting methods (days to week, month, quarter or year end)
 * truncate both ends to local midnight and then divide the millisecond gap by one day.
 */
package com.hd.supermarket.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期转换类
 *
 */
public class DateUtils {
    /**
     * 1000 * 60 * 60 * 24
     */
    public static final long DAY_TO_MILLISECOND = 1000 * 60 * 60 * 24;

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMAT_1 = "yyyy-MM-dd HH-mm-ss";

    public static final String DATE_FORMAT_2 = "yyyyMMdd";

    public static final String DATE_FORMAT_3 = "yyyy-MM-dd";

    public static final String DATE_FORMAT_4 = "HH:mm:ss";

    public static final String DATE_FORMAT_5 = "MM-dd HH:mm";

    public static final String DATE_FORMAT_6 = "HH:mm";

    public static final String DATE_FORMAT_7 = "yyyyMMddHHmmss";

    public static final String DATE_FORMAT_8 = "yyyy-MM-dd HH:mm";

    public static final String DATE_FORMAT_9 = "HH";

    public static final String DATE_FORMAT_10 = "yyyy-MM-dd HH:mm:ss.SSS";

    public static final String DATE_FORMAT_11 = "MM";

    public static final String DATE_FORMAT_12 = "HHmm";

    public static final String DATE_FORMAT_13 = "dd-MM-yyyy";

    public static final String DATE_FORMAT_14 = "MM-dd";

    /**
     * 当前日期加若干天
     */
    public static Date dateAdd(int i) {
        // Starts from the current instant; a negative `i` moves backwards, and the time of day is
        // kept.
        Calendar canlendar = Calendar.getInstance(); // java.util包
        canlendar.add(canlendar.DATE, i);
        return canlendar.getTime();
    }

    /**
     * Same as `dateAdd` but shifts the given date instead of now; `Calendar` rolls month and year
     * boundaries, so adding 1 to the last day of a month gives the 1st of the next.
     */
    public static Date dayAdd(Date date, int i) {
        Calendar canlendar = Calendar.getInstance(); // java.util包
        canlendar.setTime(date);
        canlendar.add(canlendar.DATE, i);
        return canlendar.getTime();
    }


    public static Date minuteAdd(int minute) {
        Calendar canlendar = Calendar.getInstance();
        canlendar.add(Calendar.MINUTE, minute);
        return canlendar.getTime();
    }

    /**
     * Reads `s` as epoch milliseconds and formats it as `DATE_FORMAT`; a non-numeric or empty
     * string throws `NumberFormatException`.
     */
    public static String stampToDate(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = new Long(s);
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }



    /**
     * @return java.lang.String
     * @title 日期格式化1
     * @description yyyyMMdd 格式
     * @params
     */
    public static String nowDate2() {
        String format = DATE_FORMAT_2;
        return nowDate(format);
    }

    /**
     * @return java.lang.String
     * @title 日期格式化1
     * @description yyyy-MM-dd格式
     * @params
     */
    public static String nowDate() {
        String format = DATE_FORMAT_3;
        return nowDate(format);
    }

    /***
     * @title 日期格式化1
     * @description 当前日期格式化
     * @return
     */
    public static String nowDate(String format) {
        return dateToDateStr(new Date(), format);
    }

    /**
     * `DAY_OF_WEEK` runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 yields 0 for Sunday, 1
     * for Monday up to 6 for Saturday.
     */
    public static Integer getWeekDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

        if (w < 0) {
            w = 0;
        }
        return w;

    }

    public static String nowDateTime() {
        String format = DATE_FORMAT;
        return dateToDateStr(new Date(), format);
    }

    public static String nowDateTimeFormat() {
        String format = DATE_FORMAT_1;
        return dateToDateStr(new Date(), format);
    }

    /**
     * @return
     * @title 当前系统时间
     * @description long 获取当前毫秒值
     * @params
     */
    public static long nowDateStamp() {
        Date nowDate = new Date();
        return nowDate.getTime();
    }

    /**
     * @return
     * @title
     * @description java.sql.timestamp 时间戳
     * @params
     */
    public static Timestamp nowTimestamp() {
        return new Timestamp(System.currentTimeMillis());// current timestamp
    }

    /**
     * @param date
     * @return java.lang.String yyyy-MM-dd HH:mm:ss
     * @title 日期转换
     * @description：
     * @params java.util.Date
     */
    public static String dateToDateTimeStr(Date date) {
        String format = DATE_FORMAT;
        return dateToDateStr(date, format);
    }

    /**
     * @param date
     * @return java.lang.String HH:mm:ss
     * @title 日期转换
     * @description
     * @params java.util.Date
     */
    public static String dateToDateTimeStr3(Date date) {
        String format = DATE_FORMAT_4;
        return dateToDateStr(date, format);
    }

    /**
     * @param date
     * @return java.lang.String
     * @title 日期转换
     * @description yyyyMMdd
     * @params java.util.Date
     */
    public static String dateToDateTimeStr2(Date date) {
        String format = DATE_FORMAT_2;
        return dateToDateStr(date, format);
    }

    /**
     * @param date
     * @param format
     * @return java.lang.String
     * @title 日期转换
     * @description：
     * @params java.util.Date
     */
    public static String dateToDateStr(Date date, String format) {
        // The pattern is compiled before the null check, so an invalid pattern throws even when
        // `date` is null; a null date yields null, not an empty string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return date == null ? null : simpleDateFormat.format(date);
    }

    /**
     * @param datesStamp 时间戳
     * @param format     格式
     * @return java.lang.String
     * @title 时间戳转时间
     * @description
     */
    public static String stampToDateTimeStr(long datesStamp, String format) {
        return dateToDateStr(new Date(datesStamp), format);
    }

    /**
     * @param datesStamp 时间戳
     * @return java.lang.String
     * @title 时间戳转时间
     * @description
     */
    public static String stampToDateTimeStr(long datesStamp) {
        String format = DATE_FORMAT;
        return stampToDateTimeStr(datesStamp, format);
    }

    /**
     * 格式 yyyy-MM-dd
     * @param datesStamp
     * @return
     */
    public static String stampToDateStr(long datesStamp) {
        String format = DATE_FORMAT_3;
        return stampToDateTimeStr(datesStamp, format);
    }

    /**
     * @param datesStamp 时间戳
     * @return java.lang.String
     * @title 时间戳转时间
     * @description
     */
    public static String stampToDateTimeStr(String datesStamp) {

        // Empty input gives "" rather than null; any other non-numeric text makes `Long.valueOf`
        // throw.
        return Utils.isEmpty(datesStamp) ? "" : stampToDateTimeStr(Long.valueOf(datesStamp));
    }

    /**
     * @param stame
     * @return java.lang.String
     * @description
     * @title
     */
    public static String stampToDateStr(Timestamp stame) {
        return stame == null ? null : stampToDateStr(stame.getTime());
    }

    /**
     * @param stame
     * @return java.lang.String
     * @description
     * @title
     */
    public static String stampToDateTimeStr(Timestamp stame) {
        return stame == null ? null : stampToDateTimeStr(stame.getTime());
    }

    /**
     * @param stame
     * @param format
     * @return java.lang.String
     * @description
     * @title
     */
    public static String stampToDateStr(Timestamp stame, String format) {
        return stame == null ? null : stampToDateTimeStr(stame.getTime(), format);
    }

    /**
     * @param date
     * @param format
     * @return java.util.Date
     * @description
     * @title
     */
    public static Date dateStrToDate(String date, String format) {
        // Empty input and unparsable text both return null, so callers must null-check. The parser
        // is lenient by default, so a month of 13 rolls into January of the next year instead of
        // failing.
        if (Utils.isNotEmpty(date)) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                return simpleDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @param date
     * @return java.lang.Long
     * @description date转化成当天0点时间戳
     * @title
     */
    public static long stampToDay(Date date) {
        // Clearing hour, minute, second and millisecond gives local midnight of the same day, for
        // example 15:42:10.123 becomes 00:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * @param date
     * @return java.lang.Long
     * @description date转化成当天结束时间戳
     * @title
     */
    public static long stampToDayEnd(Date date) {
        // Pins the same local day to 23:59:59.999, the last millisecond before the next day's
        // `stampToDay` value.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * @return java.lang.Long
     * @description 今日0点时间戳
     * @title
     */
    public static long todayStamp() {
        return stampToDay(new Date());
    }

    /**
     * 时间转毫秒数
     */
    public static long toLong(String time) {
        // Only hours and minutes are parsed, so the date part defaults to the epoch day in the
        // default zone; under UTC "01:30" gives 5,400,000. A parse failure returns 0.
        long longTime = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_6);
            Date date = sdf.parse(time);
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     * 时间转毫秒数
     */
    public static long toLongDate(String time) {
        // Expects `DATE_FORMAT` text; like `toLong`, a parse failure is printed and 0 is returned.
        long longTime = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(time);
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

    public static String toLongDateStr(String dateStr) {
        // Pads a 16-character "yyyy-MM-dd HH:mm" value with ":00" so it fits `DATE_FORMAT`;
        // strings of any other length come back unchanged.
        if (Utils.isNotEmpty(dateStr) && dateStr.length() == 16) {
            dateStr += ":00";
        }
        return dateStr;
    }


    /**
     * @Description: 获取到本周末的天数
     */
    public static Integer getWeekEndDays() {
        // Moves to the week's highest `DAY_OF_WEEK` (Saturday) within the calendar's current week,
        // whose first day depends on the default locale, then one day further. With Sunday-first
        // weeks on a Wednesday, that gives Sunday, and the result is 4.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, cal.getActualMaximum(Calendar.DAY_OF_WEEK));
        cal.add(Calendar.DAY_OF_WEEK, 1);
        return calculateDate(initDate(new Date()), initDate(cal.getTime()));
    }

    /**
     * Shared across threads, which is why `initDate` locks on it; `SimpleDateFormat` keeps
     * internal parse state and is not thread-safe.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * @Description: 初始化日期
     */
    private static Date initDate(Date date) {
        // Formatting to "yyyy-MM-dd" and parsing back drops the time, giving local midnight. If
        // parsing fails, the original date is returned with its time intact.
        synchronized (dateFormat) {
            try {
                return dateFormat.parse(dateFormat.format(date));
            } catch (Exception e) {
                return date;
            }
        }
    }

    /**
     * @param day
     * @return java.util.Date 格式yyyy-MM-dd 23:59:58
     * @description 当前日期几天后的结束时间
     * @title
     */
    public static Date getEndOfDate(int day) {
        // The seconds are set to 58 and the milliseconds keep their current value. The day offset
        // is applied after the clock is set, so `day` of 1 gives tomorrow at 23:59:58.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 58);
        calendar.add(Calendar.DATE, day);
        return calendar.getTime();
    }

    public static Date getEndOfDate(Date date) {
        // `LocalTime.MAX` is 23:59:59.999999999, and converting back to `Date` keeps only
        // milliseconds, giving 23:59:59.999 on the input's local day.
        LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()),
                ZoneId.systemDefault());
        LocalDateTime endOfDay = localDateTime.with(LocalTime.MAX);
        return Date.from(endOfDay.atZone(ZoneId.systemDefault()).toInstant());

    }

    /**
     * @param day
     * @return java.util.Date 格式yyyy-MM-dd 00:00
     * @description 当前日期几天后的0点时间
     * @title
     */
    public static Date getStartOfDate(int day) {
        // Midnight is taken before the offset is applied, so 0 is today at 00:00, -1 is yesterday
        // and 1 is tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, day);
        return calendar.getTime();
    }

    /**
     * @Description: 获取本月末
     */
    public static Integer getMonthEndDays() {
        Calendar ca = Calendar.getInstance();
        // Jumps to the last day of the current month; on the 10th of a 30-day month the result is
        // 20, and on the last day it is 0.
        ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calculateDate(initDate(new Date()), initDate(ca.getTime()));
    }

    /**
     * @Description: 获取本季末
     */
    public static Integer getSeasonEndDays() {
        // Formatting and reparsing today strips the time, so both ends of the gap are local
        // midnights.
        Date nowDate = dateStrToDate(nowDate("yyyy-MM-dd"), "yyyy-MM-dd");
        Date endDate = nowDate;
        // `getMonth` is zero-based, hence the +1. Because pattern digits are literal in
        // `SimpleDateFormat`, "yyyy-06-30" renders as the current year plus "-06-30"; for example,
        // month 5 falls in the second branch.
        if ((nowDate.getMonth() + 1) <= 3) {
            endDate = dateStrToDate(nowDate("yyyy-03-31"), "yyyy-MM-dd");
        } else if ((nowDate.getMonth() + 1) > 3 && (nowDate.getMonth() + 1) <= 6) {
            endDate = dateStrToDate(nowDate("yyyy-06-30"), "yyyy-MM-dd");
        } else if ((nowDate.getMonth() + 1) > 6 && (nowDate.getMonth() + 1) <= 9) {
            endDate = dateStrToDate(nowDate("yyyy-09-30"), "yyyy-MM-dd");
        } else if ((nowDate.getMonth() + 1) > 9 && (nowDate.getMonth() + 1) <= 12) {
            endDate = dateStrToDate(nowDate("yyyy-12-31"), "yyyy-MM-dd");
        }
        // The argument order is reversed compared with `getMonthEndDays`, but `calculateDate`
        // takes the absolute gap, so the count is the same.
        return calculateDate(endDate, nowDate);
    }

    /**
     * @Description: 获取年末
     */
    public static Integer getYearEndDays() {
        Date nowDate = dateStrToDate(nowDate("yyyy-MM-dd"), "yyyy-MM-dd");
        // Days remaining until the 31st of December of the current year; on that day the result is
        // 0.
        Date endDate = dateStrToDate(nowDate("yyyy-12-31"), "yyyy-MM-dd");
        return calculateDate(endDate, nowDate);
    }

    private static int calculateDate(Date end, Date begin) {
        // Takes the absolute gap, so the argument order does not matter, and integer division
        // truncates partial days: a 36-hour gap counts as 1.
        return (int) (Math.abs(end.getTime() - begin.getTime()) / 1000 / 60 / 60 / 24);
    }

    /**
     * Both strings must be "yyyy-MM-dd"; an empty or unparsable one makes `dateStrToDate` return
     * null, and `calculateDate` then throws `NullPointerException`.
     */
    private static int calculateDayStr(String endDate, String beginDate) {
        Date end = dateStrToDate(endDate, "yyyy-MM-dd");
        Date begin = dateStrToDate(beginDate, "yyyy-MM-dd");
        return calculateDate(end, begin);
    }

    /**
     * @param date (yyyy-MM-dd)
     * @return java.lang.Integer 日期到当前日期的天数
     * @description 日期到当前日期的天数
     * @title
     */
    public static Integer differentDaysToNow(String date) {
        // Counts from today to `date`, positive for future dates, so tomorrow gives 1 and
        // yesterday -1.
        if (Utils.isEmpty(date)) {
            return null;
        }
        try {
            LocalDate from = LocalDate.now();
            // An unparsable date makes `dateStrToDate` return null; the resulting
            // `NullPointerException` is caught below and turned into a null result.
            LocalDate to = dateStrToDate(date, DATE_FORMAT_3).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            return differentDays(from, to);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param fromDate
     * @param toDate
     * @return int
     * @description 日期相隔的天数
     * @title
     */
    public static int differentDays(LocalDate fromDate, LocalDate toDate) {
        return (int) ChronoUnit.DAYS.between(fromDate, toDate);
    }

    public static Date changeTimeZone(Date date) {
        // A null, epoch or pre-epoch input is replaced by the current time before conversion.
        if (date == null || date.getTime() <= 0) {
            date = new Date();
        }
        SimpleDateFormat caSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 系统默认时区
        TimeZone zone = TimeZone.getDefault();
        caSdf.setTimeZone(TimeZone.getTimeZone(zone.getID()));
        // Takes the wall-clock text in the default zone and reparses it as Shanghai time, shifting
        // the instant by the offset difference. Under a UTC default, 08:00 UTC becomes the instant
        // of 08:00 in Shanghai, which is 00:00 UTC.
        String format = caSdf.format(date);

        SimpleDateFormat bjSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        bjSdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            return bjSdf.parse(format);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a parse failure; it returns the input, or the current time if the
        // input was replaced above.
        return date;

    }
}
