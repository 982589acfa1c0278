/*
 * Turns a device logger's settings and readings into export table rows, and checks the readings
 * against the device's alarm limits. Device settings arrive as one '&'-separated string, and each
 * field is read by its fixed position. getCsvData splits and pads that string, then asks getLimits
 * to count the readings beyond each configured limit. It then builds header rows, a limit table,
 * optional sign records and one row per reading. existLimit and getLimitColor read the same limit
 * fields (16 to 21) to report whether any reading crosses a limit and which colour a single value
 * gets. A positive first humidity value switches every method to the humidity layout of those
 * fields.
 */
package com.hu.fresvue.util;

import com.hu.fresvue.entity.SignRecord;
import com.hu.fresvue.enums.DeviceTempUnitEnum;
import com.hu.fresvue.util.pdf.LimitItem;

import java.awt.Color;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.Label;

/**
 * @Description 字符串工具类
 */
public class StringTool {

    /**
     * 获得6个随机数字的字符串
     *
     * @return
     */
    public static String getRandomPass() {
        // Only decimal digits are drawn, so the result is always six digits and may start with
        // zeros, e.g. "004917".
        String base = "0123456789";
        // SecureRandom gives draws that are hard to predict from earlier ones; each of the six
        // picks is uniform over the ten digits.
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 字符串是否不为空
     *
     * @param str
     * @return
     */
    public static boolean isNotEmpty(String str) {
        // Null, "" and strings of only whitespace such as "  " all count as empty.
        if (str == null || str.trim().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * 替换标签冒号后的文本
     *
     * @param label
     * @param text
     */
    public static void fillText(Label label, String text) {
        // Keeps everything up to and including the first colon, e.g. "Status: old" with text "OK"
        // becomes "Status: OK"; with no colon, indexOf gives -1, the prefix is empty and the label
        // becomes " OK".
        String ori = label.getText();
        label.setText(ori.substring(0, ori.indexOf(":") + 1) + " " + text);
    }

    /**
     * Returns true only for a non-blank string holding some character other than an ASCII letter,
     * digit or whitespace, e.g. "ab_1" gives true and "ab 1" gives false; null or blank gives
     * false.
     */
    public static boolean illegal(String str) {
        if (isNotEmpty(str)) {
            // The ^ and $ anchors make find() equivalent to a whole-string match.
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9\\s]+$");
            Matcher matcher = pattern.matcher(str);
            return !matcher.find();
        }
        return false;
    }

    /**
     * 字符串转 int 值，失败返回 0
     *
     * @param str
     * @return
     */
    public static int parseInt(String str) {
        try {
            // Any failure, including null, "" or "12a", falls to 0, so a real 0 and bad input
            // cannot be told apart.
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取导出用的表格数据
     *
     * @return
     */
    public static List<List<String>> getCsvData(Map<String, String> map, List<String> xValues, List<Double> yValues, List<Double> tValues, List<SignRecord> signRecords) {
        String deviceStr = map.get("device");
        // Device fields are positional; a null device entry gives an empty list, which the padding
        // below then fills.
        List<String> devices = new ArrayList<>(Arrays.asList(deviceStr != null ? deviceStr.split("&") : new String[0]));
        // Padding to 50 entries lets every fixed index up to 49 be read without bounds checks;
        // missing fields become "".
        while (devices.size() < 50) {
            devices.add("");
        }
        // Field 30 is the unit code passed to CommonUtil.tempChange for every stored temperature
        // shown below.
        int deviceUnit = StringTool.parseInt(devices.get(30));
        List<LimitItem> limits = getLimits(devices, xValues, yValues, tValues);

        // The humidity columns and rows appear only when the first humidity value is positive; an
        // empty tValues means temperature only.
        boolean hasHum = !tValues.isEmpty() && tValues.get(0) > 0;

        List<List<String>> data = new ArrayList<>();
        data.add(Arrays.asList("File Name: ", map.get("name")));
        data.add(Arrays.asList("File Created Time: ", map.get("createTime")));
        data.add(Arrays.asList("Time Based On: ", map.get("utc")));
        data.add(Arrays.asList("Time Format: ", map.get("format")));
        data.add(new ArrayList<>());

        // Fields 0 to 7 map one-to-one onto these two header rows; the stop mode is a fixed text,
        // not a device field.
        data.add(Arrays.asList("Model ID: ", devices.get(0), "Device ID: ", devices.get(1), "Status: ", devices.get(2)));
        data.add(Arrays.asList("Start Mode: ", devices.get(3), "Start Delay: ", devices.get(4) + "m", "Stop Mode: ", "Record Stop"));
        data.add(Arrays.asList("Log Interval: ", devices.get(5) + "m", "Log Period: ", devices.get(6) + "d", "Firmware Version: ", devices.get(7)));
        data.add(new ArrayList<>());

        data.add(Arrays.asList("Logging Summary"));
        data.add(Arrays.asList("Trip: ", devices.get(8)));
        if (hasHum) {
            // Humidity extremes and average come from fields 48, 49 and 47 and are printed as
            // stored, while temperatures pass through tempChange and get the current global unit
            // suffix.
            data.add(Arrays.asList("Start Time: ", TimeTool.formatSet(devices.get(9)), "Highest Temperature: ", CommonUtil.tempChange(devices.get(10), deviceUnit) + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit())), "Highest Humidity", devices.get(48) + "%RH"));
            data.add(Arrays.asList("Stop Time: ", TimeTool.formatSet(devices.get(11)), "Lowest Temperature: ", CommonUtil.tempChange(devices.get(12), deviceUnit) + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit())), "Lowest Humidity", devices.get(49) + "%RH"));
            // Trip length is derived from the log interval (field 5) and the data point count
            // (field 14); see getTripLength.
            data.add(Arrays.asList("Trip Length: ", getTripLength(devices.get(5), devices.get(14)), "Average Temperature: ", CommonUtil.tempChange(devices.get(13), deviceUnit) + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit())), "Average Humidity", devices.get(47) + "%RH"));
        } else {
            data.add(Arrays.asList("Start Time: ", TimeTool.formatSet(devices.get(9)), "Highest Temperature: ", CommonUtil.tempChange(devices.get(10), deviceUnit) + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit()))));
            data.add(Arrays.asList("Stop Time: ", TimeTool.formatSet(devices.get(11)), "Lowest Temperature: ", CommonUtil.tempChange(devices.get(12), deviceUnit) + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit()))));
            data.add(Arrays.asList("Trip Length: ", getTripLength(devices.get(5), devices.get(14)), "Average Temperature: ", CommonUtil.tempChange(devices.get(13), deviceUnit) + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit()))));
        }

        // The MKT value in field 15 is converted like the other temperatures.
        data.add(Arrays.asList("Data Point: ", devices.get(14), "MKT: ", CommonUtil.tempChange(devices.get(15), deviceUnit) + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit()))));

        data.add(new ArrayList<>());

        data.add(Arrays.asList("Alarm Limits", "Alarm Delay", "Trigger Time", "Total Time (Over Limits)", "First Trigger Time", "Status"));
        int delayH, delayM, total;
        for (LimitItem item : limits) {
            delayH = item.getDelay() / 60;
            delayM = item.getDelay() % 60;
            // Minutes over the limit are the gaps between counted points: 4 points at a 5-minute
            // interval give (4-1)*5 = 15, and a single point counts as one full interval.
            // Integer.parseInt is used directly, so field 5 must be numeric whenever any limit
            // item exists.
            total = (item.getNum() > 1 ? item.getNum() - 1 : (item.getNum() > 0 ? 1 : 0)) * Integer.parseInt(devices.get(5));

            // Delay 75 minutes shows as "1h15m"; trigger 0 prints "Sin." and any other value
            // "Cum.". Status is ALARM only when total strictly exceeds the delay, so 15 minutes
            // over a 15-minute delay reads OK.
            data.add(Arrays.asList(item.getLable(), delayH + "h" + delayM + "m (" + (item.getTrigger() == 0 ? "Sin" : "Cum") + ".)", item.getGroup() + "", TimeTool.getMinuteDay(total), item.getTime(), total > item.getDelay() ? "ALARM" : "OK"));
        }

        // The sign record block, with its blank separator row, is added only when at least one
        // record exists; rows are numbered from 1.
        if (signRecords != null && !signRecords.isEmpty()) {
            data.add(new ArrayList<>());
            data.add(Arrays.asList("No.", "User Name", "Full Name", "Endorsement", "Time"));
            SignRecord record;
            for (int i = 0; i < signRecords.size(); i++) {
                record = signRecords.get(i);
                data.add(Arrays.asList((i + 1) + "", record.getUserName(), record.getRealName(), record.getSign(), record.getTime()));
            }
        }

        data.add(new ArrayList<>());

        String dateTime, date, time;
        LocalDateTime localDateTime;
        if (hasHum) {
            data.add(Arrays.asList("Date", "Time", "Temperature:" + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit())), "Humidity:%RH"));
        } else {
            data.add(Arrays.asList("Date", "Time", "Temperature:" + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit()))));
        }

        // xValues, yValues and, in humidity mode, tValues are read by the same index, so both
        // value lists must be at least as long as xValues.
        for (int i = 0; i < xValues.size(); i++) {
            dateTime = xValues.get(i);
            // Each timestamp string is parsed once and split into separate date and time columns.
            localDateTime = TimeTool.strToLocalTime(dateTime);
            date = TimeTool.localDateToStr(localDateTime.toLocalDate());
            time = TimeTool.localTimeToStr(localDateTime.toLocalTime());

            if (hasHum) {
                // Readings are written with one decimal place, e.g. 4.25 becomes "4.3" under
                // HALF_UP rounding.
                data.add(Arrays.asList(date, time, String.format("%.1f", yValues.get(i)), String.format("%.1f", tValues.get(i))));
            } else {
                data.add(Arrays.asList(date, time, String.format("%.1f", yValues.get(i))));
            }
        }

        return data;
    }

    /**
     * 获取Trip Length：记录间隔 × (数据点数 - 1)
     *
     * @param logInterval 记录间隔
     * @param count       数据点数
     * @return
     */
    public static String getTripLength(String logInterval, String count) {
        // A 5-minute interval with 289 points gives 5*288 = 1440 minutes; if either value fails to
        // parse it becomes 0, so a missing count yields -interval.
        return TimeTool.getMinuteDay(StringTool.parseInt(logInterval) * (StringTool.parseInt(count) - 1));
    }

    /**
     * 当前设备的温湿度警戒配置值和触发情况
     *
     * @param devices
     * @return
     */
    public static List<LimitItem> getLimits(List<String> devices, List<String> xValues, List<Double> yValues, List<Double> tValues) {
        // Uses the same humidity test as getCsvData, so both pick the same limit layout.
        boolean hasHum = !tValues.isEmpty() && tValues.get(0) > 0;

        // A list already holding 50 or more fields is used as is; a shorter one is copied before
        // padding, so the caller's list is not grown.
        List<String> devices50 = devices.size() >= 50 ? devices : new ArrayList<>(devices);
        while (devices50.size() < 50) {
            devices50.add("");
        }
        int logInterval = StringTool.parseInt(devices50.get(5));
        int deviceUnit = StringTool.parseInt(devices50.get(30));
        // Fields 16 to 21 are copied into a new list, so the set below does not write back into
        // the device fields.
        List<String> limits = new ArrayList<>(devices50.subList(16, 22));

        // With humidity, slot 2 takes slot 0 and the view keeps slots 1 to 4, so i = 0..3 read
        // fields 17, 16, 19 and 20: humidity high, temperature high, temperature low, humidity
        // low.
        if (hasHum) {
            limits.set(2, limits.get(0));
            limits = limits.subList(1, 5);
        }
        // A high limit at or above 200 or a low limit at or below -58 is treated as unset and
        // yields no item; humidity limits instead need to be below 100 or above 0.
        float limit, maxTemp = 200, minTemp = -58;
        String label, time;
        List<LimitItem> items = new ArrayList<>();

        int delay, trigger, times, num, pNum, group, tj;
        // All counters reset per limit; tj starts at -2 so the first counted point always opens a
        // new group.
        for (int i = 0; i < limits.size(); i++) {
            num = 0;
            pNum = 0;
            group = 0;
            time = "";
            label = "";
            delay = 0;
            trigger = 0;
            tj = -2;
            times = 0;
            // Limit fields must hold parseable floats; a blank or non-numeric field throws
            // NumberFormatException here.
            limit = Float.parseFloat(limits.get(i));
            if (hasHum) {
                // Each branch takes its trigger mode and delay fields, hours times 60 plus
                // minutes, e.g. 1 and 15 give 75.
                if (i == 0 && limit < 100) {
                    trigger = StringTool.parseInt(devices50.get(35));
                    delay = StringTool.parseInt(devices50.get(37)) * 60 + StringTool.parseInt(devices50.get(38));
                    // times is how many logged points fit in the delay; 75 minutes at a 5-minute
                    // interval gives 15, and a zero interval gives 0 so no division by zero
                    // occurs.
                    times = logInterval == 0 ? 0 : delay / logInterval;
                    for (int j = 0; j < tValues.size(); j++) {
                        if (tValues.get(j) > limit) {
                            num++;
                            pNum++;

                            // Mode 0 needs a consecutive run: pNum counts the current run and
                            // resets on any in-limit point. With times 3, a run at j = 0..4 counts
                            // from j = 3 on, opens group 1 there and sets time to xValues[3].
                            if (trigger == 0) {
                                if (pNum > times) {
                                    // A counted point next to the previous counted one (j - tj ==
                                    // 1) extends the same group; any gap starts a new one.
                                    if (j - tj > 1) {
                                        group++;
                                    }
                                    tj = j;
                                }

                                if (!isNotEmpty(time) && pNum > times) {
                                    time = xValues.get(j);
                                }
                            } else {
                                // Other modes use the running total num across all runs, so time
                                // is the first point at which the total passes times.
                                if (!isNotEmpty(time)) {
                                    if (num > times) {
                                        time = xValues.get(j);
                                    }
                                }
                            }
                        } else {
                            pNum = 0;
                        }
                    }
                    label = "High: >" + limit + "%RH";
                } else if (i == 1 && limit < maxTemp) {
                    trigger = StringTool.parseInt(devices50.get(41));
                    // Temperature limits are converted with the device unit before comparison, so
                    // yValues must already be in the converted unit.
                    limit = CommonUtil.tempChange(limit, deviceUnit);
                    delay = StringTool.parseInt(devices50.get(43)) * 60 + StringTool.parseInt(devices50.get(44));
                    times = logInterval == 0 ? 0 : delay / logInterval;
                    for (int j = 0; j < yValues.size(); j++) {
                        if (yValues.get(j) > limit) {
                            num++;
                            pNum++;

                            if (trigger == 0) {
                                if (pNum > times) {
                                    if (j - tj > 1) {
                                        group++;
                                    }
                                    tj = j;
                                }

                                if (!isNotEmpty(time) && pNum > times) {
                                    time = xValues.get(j);
                                }
                            } else {
                                if (!isNotEmpty(time)) {
                                    if (num > times) {
                                        time = xValues.get(j);
                                    }
                                }
                            }
                        } else {
                            pNum = 0;
                        }
                    }
                    label = "High: >" + limit + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit()));
                } else if (i == 2 && limit > minTemp) {
                    trigger = StringTool.parseInt(devices50.get(23));
                    limit = CommonUtil.tempChange(limit, deviceUnit);
                    delay = StringTool.parseInt(devices50.get(26)) * 60 + StringTool.parseInt(devices50.get(27));
                    times = logInterval == 0 ? 0 : delay / logInterval;
                    for (int j = 0; j < yValues.size(); j++) {
                        if (yValues.get(j) < limit) {
                            num++;
                            pNum++;

                            if (trigger == 0) {
                                if (pNum > times) {
                                    if (j - tj > 1) {
                                        group++;
                                    }
                                    tj = j;
                                }

                                if (!isNotEmpty(time) && pNum > times) {
                                    time = xValues.get(j);
                                }
                            } else {
                                if (!isNotEmpty(time)) {
                                    if (num > times) {
                                        time = xValues.get(j);
                                    }
                                }
                            }
                        } else {
                            pNum = 0;
                        }
                    }
                    label = "Low: <" + limit + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit()));
                } else if (i == 3 && limit > 0) {
                    trigger = StringTool.parseInt(devices50.get(36));
                    delay = StringTool.parseInt(devices50.get(39)) * 60 + StringTool.parseInt(devices50.get(40));
                    times = logInterval == 0 ? 0 : delay / logInterval;
                    for (int j = 0; j < tValues.size(); j++) {
                        if (tValues.get(j) < limit) {
                            num++;
                            pNum++;

                            if (trigger == 0) {
                                if (pNum > times) {
                                    if (j - tj > 1) {
                                        group++;
                                    }
                                    tj = j;
                                }

                                if (!isNotEmpty(time) && pNum > times) {
                                    time = xValues.get(j);
                                }
                            } else {
                                if (!isNotEmpty(time)) {
                                    if (num > times) {
                                        time = xValues.get(j);
                                    }
                                }
                            }
                        } else {
                            pNum = 0;
                        }
                    }
                    label = "Low: <" + limit + "%RH";
                }
            } else {
                // Without humidity, slots 0 to 2 are temperature highs and 3 to 5 temperature
                // lows, each with its own trigger and delay fields.
                if (i < 3 && limit < maxTemp) {
                    limit = CommonUtil.tempChange(limit, deviceUnit);
                    if (i == 0) {
                        delay = StringTool.parseInt(devices50.get(43)) * 60 + StringTool.parseInt(devices50.get(44));
                        trigger = StringTool.parseInt(devices50.get(41));
                    } else if (i == 1) {
                        delay = StringTool.parseInt(devices50.get(37)) * 60 + StringTool.parseInt(devices50.get(38));
                        trigger = StringTool.parseInt(devices50.get(35));
                    } else if (i == 2) {
                        delay = StringTool.parseInt(devices50.get(24)) * 60 + StringTool.parseInt(devices50.get(25));
                        trigger = StringTool.parseInt(devices50.get(22));
                    }
                    times = logInterval == 0 ? 0 : delay / logInterval;
                    for (int j = 0; j < yValues.size(); j++) {
                        if (yValues.get(j) > limit) {
                            num++;
                            pNum++;

                            if (trigger == 0) {
                                if (pNum > times) {
                                    if (j - tj > 1) {
                                        group++;
                                    }
                                    tj = j;
                                }

                                if (!isNotEmpty(time) && pNum > times) {
                                    time = xValues.get(j);
                                }
                            } else {
                                if (!isNotEmpty(time)) {
                                    if (num > times) {
                                        time = xValues.get(j);
                                    }
                                }
                            }
                        } else {
                            pNum = 0;
                        }
                    }
                    label = "High: >" + limit + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit()));
                } else if (i >= 3 && limit > minTemp) {
                    limit = CommonUtil.tempChange(limit, deviceUnit);
                    if (i == 3) {
                        delay = StringTool.parseInt(devices50.get(26)) * 60 + StringTool.parseInt(devices50.get(27));
                        trigger = StringTool.parseInt(devices50.get(23));
                    } else if (i == 4) {
                        delay = StringTool.parseInt(devices50.get(39)) * 60 + StringTool.parseInt(devices50.get(40));
                        trigger = StringTool.parseInt(devices50.get(36));
                    } else if (i == 5) {
                        delay = StringTool.parseInt(devices50.get(45)) * 60 + StringTool.parseInt(devices50.get(46));
                        trigger = StringTool.parseInt(devices50.get(42));
                    }
                    times = logInterval == 0 ? 0 : delay / logInterval;
                    for (int j = 0; j < yValues.size(); j++) {
                        if (yValues.get(j) < limit) {
                            num++;
                            pNum++;

                            if (trigger == 0) {
                                if (pNum > times) {
                                    if (j - tj > 1) {
                                        group++;
                                    }
                                    tj = j;
                                }

                                if (!isNotEmpty(time) && pNum > times) {
                                    time = xValues.get(j);
                                }
                            } else {
                                if (!isNotEmpty(time)) {
                                    if (num > times) {
                                        time = xValues.get(j);
                                    }
                                }
                            }
                        } else {
                            pNum = 0;
                        }
                    }
                    label = "Low: <" + limit + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit()));
                }
            }

            // An empty label means the branch was skipped, as for an unset limit, so no item is
            // added for that slot.
            if (isNotEmpty(label)) {
                // In mode 1 group becomes a flag: 1 when the total count passes times, otherwise 0
                // with the first time cleared.
                if (trigger == 1) {
                    if (num > times) {
                        group = 1;
                    } else {
                        group = 0;
                        time = "";
                    }
                }
                // num is the total of out-of-limit points over the whole series, whatever the
                // mode.
                items.add(new LimitItem(label, num, time, group, delay, trigger));
            }
        }

        // When all four humidity items exist, the order [hum high, temp high, temp low, hum low]
        // becomes [temp high, temp low, hum high, hum low].
        if (hasHum) {
            // 报告上先放温度上下限
            if (items.size() > 2) {
                // The first item is moved to just before the last; the result is a subList view
                // over the original list.
                LimitItem item = items.get(0);
                items = items.subList(1, items.size());
                items.add(items.size() - 1, item);
            }
        }

        return items;
    }

    /**
     * 是否存在警戒值
     *
     * @param device
     * @return
     */
    public static boolean existLimit(String device, List<Double> yValues, List<Double> tValues) {
        // Arrays.asList over the split array allows set but not resizing; fewer than 22 fields
        // make subList throw.
        List<String> limits = Arrays.asList(device.split("&"));
        float limit, maxTemp = 200, minTemp = -58;
        limits = limits.subList(16, 22);

        // tValues must hold at least one value, otherwise get(0) throws.
        boolean hasHum = tValues.get(0) > 0;
        if (hasHum) {
            // Same slot remap as in getLimits: humidity high, temperature high, temperature low,
            // humidity low.
            limits.set(2, limits.get(0));
            limits = limits.subList(1, 5);
        }
        for (int i = 0; i < limits.size(); i++) {
            limit = Float.parseFloat(limits.get(i));
            // The method returns true at the first reading past any active limit; limits are
            // compared as stored, without unit conversion.
            if (hasHum) {
                if (i == 0) {
                    for (Double t : tValues) {
                        if (t > limit) {
                            return true;
                        }
                    }
                } else if (i == 1 && limit < maxTemp) {
                    for (Double y : yValues) {
                        if (y > limit) {
                            return true;
                        }
                    }
                } else if (i == 2 && limit > minTemp) {
                    for (Double y : yValues) {
                        if (y < limit) {
                            return true;
                        }
                    }
                } else if (i == 3) {
                    for (Double t : tValues) {
                        if (t < limit) {
                            return true;
                        }
                    }
                }
            } else {
                // Without humidity, slots 0 to 2 are highs and 3 to 5 lows, skipped when at or
                // beyond the 200 and -58 bounds.
                if (i < 3 && limit < maxTemp) {
                    for (Double y : yValues) {
                        if (y > limit) {
                            return true;
                        }
                    }
                } else if (i >= 3 && limit > minTemp) {
                    for (Double y : yValues) {
                        if (y < limit) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 根据警戒值获取显示颜色
     *
     * @param device
     * @return
     */
    public static Color getLimitColor(String device, double temp, boolean hasHum) {
        // Limits are checked in slot order and the first one crossed decides the colour: red for
        // above a high, blue for below a low.
        List<String> limits = Arrays.asList(device.split("&"));
        // Field 30 must be an integer here; Integer.parseInt throws rather than falling back to 0.
        int deviceUnit = Integer.parseInt(limits.get(30));
        float limit, maxTemp = 200, minTemp = -58;
        // The device string needs at least 31 fields for the unit read above and the sublist here.
        limits = limits.subList(16, 22);

        if (hasHum) {
            limits.set(2, limits.get(0));
            limits = limits.subList(1, 5);
        }
        // hasHum comes from the caller, so temp is compared against humidity limits in slots 0 and
        // 3 of the humidity layout.
        for (int i = 0; i < limits.size(); i++) {
            limit = Float.parseFloat(limits.get(i));
            if (hasHum) {
                if (i == 0) {
                    if (temp > limit) {
                        return Color.RED;
                    }
                } else if (i == 1 && limit < maxTemp) {
                    // Only temperature limits go through tempChange; humidity limits are compared
                    // as stored.
                    limit = CommonUtil.tempChange(limit, deviceUnit);
                    if (temp > limit) {
                        return Color.RED;
                    }
                } else if (i == 2 && limit > minTemp) {
                    limit = CommonUtil.tempChange(limit, deviceUnit);
                    if (temp < limit) {
                        return Color.BLUE;
                    }
                } else if (i == 3) {
                    if (temp < limit) {
                        return Color.BLUE;
                    }
                }
            } else {
                if (i < 3 && limit < maxTemp) {
                    limit = CommonUtil.tempChange(limit, deviceUnit);
                    if (temp > limit) {
                        return Color.RED;
                    }
                } else if (i >= 3 && limit > minTemp) {
                    limit = CommonUtil.tempChange(limit, deviceUnit);
                    if (temp < limit) {
                        return Color.BLUE;
                    }
                }
            }
        }

        // Black means no active limit was crossed, including when every limit is unset.
        return Color.BLACK;
    }
}
