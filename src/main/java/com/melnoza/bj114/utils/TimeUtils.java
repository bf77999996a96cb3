/*
 * Converts between date strings, epoch milliseconds and epoch-second strings with
 * SimpleDateFormat, and builds relative labels such as 刚刚 or 昨天 for display. Each method that
 * formats or parses builds its own formatter per call; the Locale.CHINESE ones fix localized names
 * such as weekdays, the rest use the device locale, and all use the default time zone. The
 * relative-label methods compare System.currentTimeMillis with the start of the value's calendar
 * day, found by formatting to yyyy-MM-dd and parsing back. Most parse failures are printed and
 * mapped to a fallback: 0, null, -1 or an empty string.
 */
package com.melnoza.bj114.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * ONE_MONTH and ONE_YEAR approximate 30 and 360 days; 360 days is 31,104,000,000 ms, beyond int
 * range, which holds only because ONE_DAY is a long.
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtils {
    /**
     * 时间格式1
     */
    public static final String DATE_TEMPLATE_1 = "MM-dd HH:mm";

    /**
     * 时间格式2
     */
    public static final String DATE_TEMPLATE_2 = "yyyy-MM-dd HH:mm";

    /**
     * 默认时间格式
     */
    public static final String DATE_TEMPLATE_DEFAULT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 时间日期格式1
     */
    public static final String DATE_TEMPLATE_DATE = "yyyy-MM-dd";

    /**
     * 以点分隔的时间日期格式
     */
    public static final String DATE_TEMPLATE_DATE_POINT = "yyyy.MM.dd";


    /**
     * 带星期的时间日期格式
     */
    public static final String DATE_TEMPLATE_WEEK = "yyyy-MM-dd E HH:mm";

    /**
     * 一分钟的毫秒数
     */
    public static final long ONE_MINUTE = 60 * 1000;

    /**
     * 一小时的毫秒数
     */
    public static final long ONE_HOUR = 60 * ONE_MINUTE;

    /**
     * 一天的毫秒数
     */
    public static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * 一月的毫秒数(30天)
     */
    public static final long ONE_MONTH = 30 * ONE_DAY;

    /**
     * 一年的毫秒数(360天)
     */
    public static final long ONE_YEAR = 360 * ONE_DAY;

    /**
     * 获得当前时间
     *
     * @param pattern 时间日期格式
     */
    public static String getCurrentTime(String pattern) {
        // A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss.
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_TEMPLATE_DEFAULT;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINESE);
        return formatter.format(new Date());
    }

    /**
     * 将传入的时间转化为年月日数组
     */
    public static int[] getDateArray(String str) {
        // Null or empty input means today. The string must hold three dash-separated integers;
        // fewer parts throw ArrayIndexOutOfBoundsException, and a time after the day, as in "dd
        // 10:00", throws NumberFormatException.
        if (str == null || "".equals(str)) {
            str = getCurrentTime(DATE_TEMPLATE_DATE);
        }
        String[] date = str.split("-");
        int[] datea = new int[3];
        datea[0] = Integer.parseInt(date[0]);
        datea[1] = Integer.parseInt(date[1]);
        datea[2] = Integer.parseInt(date[2]);
        return datea;
    }

    /**
     * Reads cc_time as whole seconds since the epoch; Integer.parseInt rejects non-numeric text
     * and values above 2147483647 with NumberFormatException.
     */
    public static String timets(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // 例如：cc_time=1291778220
        long lcc_time = Integer.parseInt(cc_time);
        // The 1000L factor forces long multiplication; in int arithmetic, 1291778220 * 1000 would
        // overflow.
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));

        return re_StrTime;
    }

    /**
     * @param timeInMillis 毫秒数值
     * @param pattern      格式
     *                     <p>
     *                     获取一个时间戳所代表的时间
     */
    public static String getTime(long timeInMillis, String pattern) {

        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_TEMPLATE_DEFAULT;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINESE);
        return formatter.format(new Date(timeInMillis));
    }

    /**
     * Same as getTime, except that an empty pattern defaults to the date-only yyyy-MM-dd.
     */
    public static String getTimetwo(long timeInMillis, String pattern) {

        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_TEMPLATE_DATE;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINESE);
        return formatter.format(new Date(timeInMillis));
    }

    /**
     * Seconds-string variant that produces yyyy-MM-dd HH:mm in the device locale.
     */
    public static String timet(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TEMPLATE_2);
        // 例如：cc_time=1291778220
        long lcc_time = Integer.parseInt(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));

        return re_StrTime;
    }

    /**
     * Seconds-string variant that produces yyyy-MM-dd; timettwo performs the same conversion.
     */
    public static String timett(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TEMPLATE_DATE);
        // 例如：cc_time=1291778220
        long lcc_time = Integer.parseInt(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));

        return re_StrTime;
    }

    public static String timettwo(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TEMPLATE_DATE);
        // 例如：cc_time=1291778220
        long lcc_time = Integer.parseInt(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));

        return re_StrTime;
    }

    /**
     * 获取10位时间戳
     *
     * @param data       时间
     * @param dataFormat 时间格式 默认`yyyy-MM-dd`
     */
    public static String getDecadeTimestamp(String data, String dataFormat) {
        // Returns "" when data is null or empty; otherwise the parsed milliseconds divided by 1000
        // with truncation, so an unparseable date gives "0".
        String result = "";
        // 时间默认格式
        String format = DATE_TEMPLATE_DATE;
        // 判断是否传入了时间格式
        if (dataFormat != null && !"".equals(dataFormat)) {
            format = dataFormat;
        }
        // 判断是否传入了相关参数
        if (data != null && !"".equals(data)) {
            // 取得时间戳, 以秒为单位 (10位)
            result = result + getTimestamp(data, format) / 1000;
        }
        // 返回结果
        return result;
    }


    /**
     * @param date    时间字符串
     * @param pattern 格式
     * @return 返回时间对应的毫秒数
     */
    public static long getTimestamp(String date, String pattern) {
        // An empty pattern defaults to yyyy-MM-dd HH:mm, and a ParseException yields 0, the same
        // value as the epoch itself.
        long result = 0;
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_TEMPLATE_2;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINESE);

        try {
            Date d = formatter.parse(date);
            result = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses yyyy-MM-dd and maps Calendar.DAY_OF_WEEK to a Chinese weekday name; unparseable input
     * returns null.
     */
    public static String getWeek(String sdate) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TEMPLATE_DATE, Locale.CHINESE);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(sdate));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return "星期一";
            case Calendar.TUESDAY:
                return "星期二";
            case Calendar.WEDNESDAY:
                return "星期三";
            case Calendar.THURSDAY:
                return "星期四";
            case Calendar.FRIDAY:
                return "星期五";
            case Calendar.SATURDAY:
                return "星期六";
            case Calendar.SUNDAY:
                return "星期天";
            default:
                return null;
        }
    }

    /**
     * Returns "" for future times, then takes the first band that fits: under 60,000 ms gives 刚刚;
     * under an hour gives whole minutes (150,000 ms gives 150000 / 60000 = 2, "2分钟前"); under a day
     * gives whole hours; under ten days gives whole days; anything older gets the formatted date.
     */
    public static String getShowTime2(long dateTimeInMillis, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_TEMPLATE_DATE;
        }

        long now = System.currentTimeMillis();
        long duration = now - dateTimeInMillis;
        if (duration < 0) {
            return "";
        }

        if (duration < ONE_MINUTE) {
            return "刚刚";
        }

        if (duration < ONE_HOUR) {
            return (duration / ONE_MINUTE) + "分钟前";
        }

        if (duration < ONE_DAY) {
            return (duration / ONE_HOUR) + "小时前";
        }

        if (duration < ONE_DAY * 10) {
            return (duration / ONE_DAY) + "天前";
        }

        return getTime(dateTimeInMillis, pattern);
    }

    /**
     * Future times get the full pattern. Otherwise, under one minute shows 刚刚, a time on today's
     * calendar day shows only HH:mm, and anything older shows the full pattern, by default
     * yyyy-MM-dd HH:mm.
     */
    public static String getShowTime(long dateTimeInMillis, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_TEMPLATE_2;
        }

        long now = System.currentTimeMillis();
        long duration = now - dateTimeInMillis;
        // Formatting to yyyy-MM-dd and parsing back drops the time of day, which gives local
        // midnight of the value's date; now below that plus ONE_DAY means the same calendar day.
        long dateDayStart = getTimestamp(getTime(dateTimeInMillis, DATE_TEMPLATE_DATE), DATE_TEMPLATE_DATE);
        if (duration < 0) {
            return getTime(dateTimeInMillis, pattern);
        }

        if (duration < ONE_MINUTE) {
            return "刚刚";
        }

        // A time of the current day shows only HH:mm.
        if (now < dateDayStart + ONE_DAY) {
            return getTime(dateTimeInMillis, "HH:mm");
        }

        return getTime(dateTimeInMillis, pattern);
    }

    /**
     * Labels by calendar day: today shows only the time, yesterday shows 昨天 plus the time, older
     * values get the full pattern, and future values get an empty string.
     */
    public static String getDialogueTime(long dateTimeInMillis, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_TEMPLATE_DEFAULT;
        }

        long now = System.currentTimeMillis();
        long duration = now - dateTimeInMillis;
        long dateDayStart = getTimestamp(getTime(dateTimeInMillis, DATE_TEMPLATE_DATE), DATE_TEMPLATE_DATE);
        if (duration < 0) {
            return "";
        }

        if (now < dateDayStart + ONE_DAY) {
            // substring(11) drops the first 11 characters, which for the default yyyy-MM-dd
            // HH:mm:ss are the date and the space, leaving HH:mm:ss; a pattern whose output is
            // shorter than 11 characters throws StringIndexOutOfBoundsException.
            return getTime(dateTimeInMillis, pattern).substring(11);
        }

        // A time of the previous day is shown as "昨天" plus the time.
        if (now < dateDayStart + 2 * ONE_DAY) {
            return "昨天 " + getTime(dateTimeInMillis, pattern).substring(11);
        }

        return getTime(dateTimeInMillis, pattern);
    }

    /**
     * Only null counts; an empty string returns false.
     */
    public static boolean isNull(String str) {
        if (str == null) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * @param str       输入的时间格式字符串
     * @param format    对应的格式; 格式可参照{@link SimpleDateFormat}
     * @return true:输入正确;false:输入错误
     */
    public static boolean isDate(String str,String format){
        if(isNull(str)) return false;
        SimpleDateFormat sdf=new SimpleDateFormat(format);
        try{
            //设置lenient为false.
            //否则SimpleDateFormat会比较宽松地验证日期，比如2020/02/30或2020/04/31如果没有设置lenient为false,那么会被转换为2020/03/02也就是2月30日相当于3月2日，4月31日相当于5月1日
            sdf.setLenient(false);
            // Only the parse matters here: with leniency off it throws for impossible dates, and
            // the re-formatted result is discarded. Any exception, not just ParseException, is
            // reported as false.
            sdf.format(sdf.parse(str));
            return true;
        }catch(Exception e){
            //如果throw  java.text.ParseException或者NullPointerException，就说明格式不对
            return false;
        }
    }

    /**
     * 将时间转换为毫秒数
     */
    public static String getChangeDateToMilliscond(Date dateToMilliscond) {
        // Round-trips the Date through yyyy-MM-dd HH:mm:ss, which clears its sub-second part: a
        // value ending in 789 ms comes back ending in 000. A null Date gives "0".
        long ct = 0;
        // 日期转换 毫秒
        if (dateToMilliscond != null && !"".equals(dateToMilliscond)) {
            // 日期格式化
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TEMPLATE_DEFAULT);
            try {
                // 转换毫秒
                ct = sdf.parse(sdf.format(dateToMilliscond)).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String milliscond = ct + "";

        // 返回毫秒数字符串
        return milliscond;
    }

    /**
     * 将日期字符串转换为Date
     */
    public static Date getChangeStringToDate(String date) {
        // 日期格式化
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TEMPLATE_DATE);
        // Returns null when the text does not parse as yyyy-MM-dd.
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d;
    }

    /**
     * Both dates are parsed as yyyy-MM-dd at local midnight and their difference is divided by
     * ONE_DAY, truncating toward zero: dates three days apart give 259,200,000 / 86,400,000 = 3,
     * and an earlier end gives a negative count. A parse failure returns -1.
     */
    public static int getDaysBetweenNumber(String timeStart, String timeEnd) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_TEMPLATE_DATE);
            Calendar cal = Calendar.getInstance();
            cal.setTime(formatter.parse(timeStart));
            long time1 = cal.getTimeInMillis();
            cal.setTime(formatter.parse(timeEnd));
            long time2 = cal.getTimeInMillis();
            long between_days = (time2 - time1) / ONE_DAY;

            return Integer.parseInt(String.valueOf(between_days));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Current time as whole epoch seconds, truncated from milliseconds, returned as a decimal
     * string.
     */
    public static String getTimeTen() {
        long time = System.currentTimeMillis();
        return String.valueOf(time / 1000);
    }
}
