/*
 * Converts between three date-time forms: the display format set in GlobalData, the fixed storage
 * form yyyy-MM-dd HH:mm:ss or yyyy-MM-dd, and six BCD-style bytes used in device frames. The
 * display format's upper-case tokens are rewritten into DateTimeFormatter patterns. Parsing
 * helpers pick the pattern by content: a '-' selects the storage form and a ':' marks a value that
 * carries a time. The display-format getters read GlobalData on every call, so a changed setting
 * applies to the next conversion, except inside a converter() instance, which captures its
 * formatter once.
 */
package com.hu.fresvue.util;

import com.hu.fresvue.util.pdf.ByteUtil;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javafx.util.StringConverter;

/**
 * TimeTool: 日期时间工具类
 */
public class TimeTool {

    /**
     * Fixed storage pattern; strToLocalTime and formatSet(String) treat dashed or colon-bearing
     * text as following this pattern or YYYY_MM_DD.
     */
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String HH_MM = "HH:mm";
    /**
     * Digits only, so values from getNameTime sort chronologically as plain text.
     */
    public static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
    public static final String YYMMDD = "yyMMdd";
    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    public static String getDateFormat() {
        // Rewrites the configured date pattern into DateTimeFormatter letters: Y becomes y (year)
        // and D becomes d (day of month), while M stays upper-case, which DateTimeFormatter reads
        // as month. For example, YYYY/MM/DD becomes yyyy/MM/dd.
        return GlobalData.getDate().replaceAll("Y", "y").replaceAll("D", "d");
    }

    public static String getDateFormat(String format) {
        return format.replaceAll("Y", "y").replaceAll("D", "d");
    }

    public static String getTimeFormat() {
        // Lower-cases M and S so that HH:MM:SS becomes HH:mm:ss; in DateTimeFormatter, upper-case
        // M would mean month and S fraction-of-second. H is left as is.
        return GlobalData.getTime().replaceAll("M", "m").replaceAll("S", "s");
    }

    private static String getTimeFormat(String format) {
        return format.replaceAll("M", "m").replaceAll("S", "s");
    }

    public static String getDateTimeFormat() {
        // Display pattern for full timestamps, used by every display-side parse and format below.
        return getDateFormat() + " " + getTimeFormat();
    }

    public static String getLocalTime(int hour, int minute) {
        // LocalTime.of throws DateTimeException when hour is outside 0-23 or minute outside 0-59;
        // seconds are zero and dropped by HH:mm.
        return LocalTime.of(hour, minute, 0)
                .format(DateTimeFormatter.ofPattern(HH_MM));
    }

    public static String getLocalTime(List<Byte> bytes) {
        // Reads the first six entries as year offset from 2000, month, day, hour, minute and
        // second, each decoded with ByteUtil.bcdToInt, mirroring the first six entries toBytes
        // writes. Extra entries are ignored; fewer than six throw IndexOutOfBoundsException.
        return LocalDateTime
                .of(ByteUtil.bcdToInt(bytes.get(0)) + 2000,
                        ByteUtil.bcdToInt(bytes.get(1)),
                        ByteUtil.bcdToInt(bytes.get(2)),
                        ByteUtil.bcdToInt(bytes.get(3)),
                        ByteUtil.bcdToInt(bytes.get(4)),
                        ByteUtil.bcdToInt(bytes.get(5)))
                .format(DateTimeFormatter.ofPattern(getDateTimeFormat()));
    }

    public static List<Byte> toBytes(String time, boolean withWeekday) {
        List<Byte> bytes = new ArrayList<>();
        LocalDateTime dateTime = strToLocalTime(time);
        // Year is stored as its offset from 2000, matching the +2000 applied when decoding.
        bytes.add(ByteUtil.intToBcd(dateTime.getYear() - 2000));
        bytes.add(ByteUtil.intToBcd(dateTime.getMonthValue()));
        bytes.add(ByteUtil.intToBcd(dateTime.getDayOfMonth()));
        bytes.add(ByteUtil.intToBcd(dateTime.getHour()));
        bytes.add(ByteUtil.intToBcd(dateTime.getMinute()));
        bytes.add(ByteUtil.intToBcd(dateTime.getSecond()));
        // 星期几（周日为 0），未指定时为 0
        bytes.add((byte) (withWeekday ? dateTime.getDayOfWeek().getValue() % 7 : 0));
        return bytes;
    }

    public static String getDbLocalTime() {
        return LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern(YYYY_MM_DD_HH_MM_SS));
    }

    public static boolean inRange(String time, String startDate, String endDate) {
        // Both bounds are inclusive: the time fails only when it is strictly before the start or
        // strictly after the end. An empty bound leaves that side open, and a null one throws on
        // isEmpty.
        LocalDateTime localDateTime = strToLocalTime(time);
        boolean startFlag = true;
        boolean endFlag = true;
        if (!startDate.isEmpty()) {
            // A date-only bound (no ':') is widened to the whole day, start at 00:00:00 and end at
            // 23:59:59, so a time on the end date still matches. Bounds then go through
            // strToLocalTime, so they may be in storage or display form.
            if (!startDate.contains(":")) {
                startDate += " 00:00:00";
            }
            LocalDateTime startLocal = strToLocalTime(startDate);
            if (localDateTime.isBefore(startLocal)) {
                startFlag = false;
            }
        }
        if (!endDate.isEmpty()) {
            if (!endDate.contains(":")) {
                endDate += " 23:59:59";
            }
            LocalDateTime endLocal = strToLocalTime(endDate);
            if (endLocal.isBefore(localDateTime)) {
                endFlag = false;
            }
        }
        return startFlag && endFlag;
    }

    public static String getDbLocalDate() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern(YYYY_MM_DD));
    }

    public static String formatDb(String str) {
        if (str.contains(":")) {
            // A ':' marks a full timestamp in display format, returned as yyyy-MM-dd HH:mm:ss;
            // anything else is parsed as a date-only display value. A pattern mismatch throws
            // DateTimeParseException.
            LocalDateTime localDateTime = LocalDateTime.parse(str, DateTimeFormatter.ofPattern(getDateTimeFormat()));
            return localDateTime.format(DateTimeFormatter.ofPattern(YYYY_MM_DD_HH_MM_SS));
        } else {
            LocalDate localDate = LocalDate.parse(str, DateTimeFormatter.ofPattern(getDateFormat()));
            return localDate.format(DateTimeFormatter.ofPattern(YYYY_MM_DD));
        }
    }

    public static String formatDb(LocalDateTime time) {
        return time.format(DateTimeFormatter.ofPattern(YYYY_MM_DD_HH_MM_SS));
    }

    public static String formatSet(String str) {
        if (str.contains(":")) {
            // Reverse of formatDb(String): storage form in, display form out, with ':' again
            // choosing timestamp versus date.
            LocalDateTime localDateTime = LocalDateTime.parse(str, DateTimeFormatter.ofPattern(YYYY_MM_DD_HH_MM_SS));
            return localDateTime.format(DateTimeFormatter.ofPattern(getDateTimeFormat()));
        } else {
            LocalDate localDate = LocalDate.parse(str, DateTimeFormatter.ofPattern(YYYY_MM_DD));
            return localDate.format(DateTimeFormatter.ofPattern(getDateFormat()));
        }
    }

    public static String formatSet(String str, String format) {
        // Unlike formatSet(String), this goes toward storage: it parses with the caller's pattern
        // and returns yyyy-MM-dd HH:mm:ss.
        LocalDateTime localDateTime = LocalDateTime.parse(str, DateTimeFormatter.ofPattern(format));
        return localDateTime.format(DateTimeFormatter.ofPattern(YYYY_MM_DD_HH_MM_SS));
    }

    public static String getLocalTime() {
        return LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern(getDateTimeFormat()));
    }

    public static String getNameTime() {
        return LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern(YYYYMMDDHHMMSS));
    }

    public static String getDate() {
        return LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern(getDateFormat()));
    }

    public static String getDate(String format) {
        // The caller's pattern gets the same Y/D rewrite as the configured one.
        return LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern(getDateFormat(format)));
    }

    public static String getTime() {
        return LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern(getTimeFormat()));
    }

    public static String getTime(String format) {
        // The caller's pattern gets the same M/S rewrite as the configured one.
        return LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern(getTimeFormat(format)));
    }

    public static String getShortTime() {
        return LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern(YYMMDD));
    }

    public static String localTimeToStr(LocalDateTime localDateTime) {
        return localDateTime.format(DateTimeFormatter.ofPattern(getDateTimeFormat()));
    }

    public static String localTimeToStr(LocalTime localTime) {
        return localTime.format(DateTimeFormatter.ofPattern(getTimeFormat()));
    }

    public static String localDateToStr(LocalDate localDate) {
        return localDate.format(DateTimeFormatter.ofPattern(getDateFormat()));
    }

    public static LocalDateTime strToLocalTime(String str) {
        // Any '-' in the text selects the storage pattern; otherwise the display pattern is used.
        // A display format that itself contains '-' is therefore always parsed with the storage
        // pattern.
        String format = getDateTimeFormat();
        if (str.contains("-")) {
            format = YYYY_MM_DD_HH_MM_SS;
        }
        return LocalDateTime.parse(str, DateTimeFormatter.ofPattern(format));
    }

    public static LocalDate strToLocalDate(String str) {
        // Same rule as strToLocalTime: a '-' selects yyyy-MM-dd, otherwise the display date
        // pattern applies.
        String format = getDateFormat();
        if (str.contains("-")) {
            format = YYYY_MM_DD;
        }
        return LocalDate.parse(str, DateTimeFormatter.ofPattern(format));
    }

    public static List<LocalDateTime> getTimeByMonthRange(int month) {
        List<LocalDateTime> list = new ArrayList<>();
        // Start and end come from separate now() calls, so the end may be slightly later than
        // exactly month months after the start; a negative month puts the first entry in the
        // future.
        list.add(LocalDateTime.now().plusMonths(-month));
        list.add(LocalDateTime.now());
        return list;
    }

    public static String getLocalUtc() {
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime now = ZonedDateTime.now(zone);
        // Returns the offset ID of the system zone at this instant, such as +08:00, or Z when the
        // offset is zero.
        return now.getOffset().getId();
    }

    /**
     * Requires size >= 2, otherwise the division is by zero. The step is truncated to whole
     * seconds. The list gets the start, then size-2 intermediate points, then the end: size
     * entries. For example, a 10 s span with size 3 gives a 5 s step, producing start, +5 s and
     * the end.
     */
    public static List<String> getDivideTimes(String startTime, String endTime, int size) {
        LocalDateTime startLocal = strToLocalTime(startTime);
        LocalDateTime endLocal = strToLocalTime(endTime);
        java.time.Duration duration = java.time.Duration.between(startLocal, endLocal);
        // Milliseconds are divided by size-1 before converting to seconds; e.g. 90 s with size 4
        // gives 90000/3/1000, a 30 s step.
        long second = (duration.toMillis()) / (size - 1) / 1000;

        List<String> list = new ArrayList<>();

        // Endpoints are reformatted from the caller's strings via formatSet, which parses
        // colon-bearing text with the storage pattern, so both arguments must be yyyy-MM-dd
        // HH:mm:ss; intermediate points are formatted from LocalDateTime instead.
        list.add(TimeTool.formatSet(startTime));
        for (int i = 1; i < size - 1; i++) {
            list.add(TimeTool.localTimeToStr(startLocal.plusSeconds(i * second)));
        }
        list.add(TimeTool.formatSet(endTime));

        return list;
    }

    public static StringConverter<LocalDate> converter() {
        return new StringConverter<LocalDate>() {
            // Built once per converter, so a later change to the GlobalData date setting does not
            // reach an existing converter.
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(getDateFormat());

            @Override
            public String toString(LocalDate date) {
                // null becomes an empty string, and in fromString null or empty text becomes null,
                // so a cleared field round-trips as no date.
                if (date != null) {
                    return dateFormatter.format(date);
                } else {
                    return "";
                }
            }

            @Override
            public LocalDate fromString(String string) {
                if (string != null && !string.isEmpty()) {
                    return LocalDate.parse(string, dateFormatter);
                } else {
                    return null;
                }
            }
        };
    }

    public static String getMinuteDay(int total) {
        // 1440 minutes per day; e.g. 1500 gives 1 day with 60 minutes left, so "1d 1h 0m". Java
        // division truncates toward zero, so -90 yields "0d -1h -30m".
        int day = total / 1440;
        int leftday = total % 1440;
        int hour = leftday / 60;
        int minute = leftday % 60;
        StringBuilder sb = new StringBuilder();
        return sb.append(day + "d ").append(hour + "h ").append(minute + "m").toString();
    }

    public static void main(String[] args) {
        // Prints the system offset returned by getLocalUtc.
        System.out.println(getLocalUtc());
    }
}
