/*
 * Holds one logger device's settings and converts them between three forms: a raw byte frame read
 * from the device, an '&'-separated text record, and the byte list sent to configure the device.
 * The List<Byte> constructor decodes fields at fixed offsets. The String constructor fills them by
 * position in the record. getBytes writes the same fields back in the reader's order, so a frame
 * can be read, edited through setters and written again. Hour/minute pairs are BCD on the wire and
 * plain ints here, and getMaxLogPeriod adds model-specific limits looked up through XmlUtil.
 */
package com.hu.fresvue.model;

import com.hu.fresvue.enums.DeviceStartModelEnum;
import com.hu.fresvue.enums.DeviceStatusEnum;
import com.hu.fresvue.util.TimeTool;
import com.hu.fresvue.util.XmlUtil;
import com.hu.fresvue.util.pdf.ByteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设备信息
 */
public class DeviceInfoVo implements Cloneable{
    /**
     * Offset 12 of a read frame, the first byte after the 12-byte header, or the DeviceStatusEnum
     * value parsed from a text record.
     */
    private int status;        //启动状态
    private int language;      //语言
    private String model;      //型号
    private String deviceId;
    private String version;//固件版本
    private int tempUnit; //温度单位
    /**
     * The logging interval is split into hour and minute parts, each one BCD byte on the wire
     * (offsets 49 and 50). The text constructor splits a minute count, so 125 gives hour 2 and
     * minute 5.
     */
    private int logIntervalHour;    //记录间隔，十进制
    private int logIntervalMinute;
    /**
     * Read as an unsigned byte, so only 0 to 255 survives the single byte getBytes writes back.
     */
    private int logPeriod;    //记录周期
    /**
     * Held as a small index, not the wire byte: wire 2 or 3 reads as 0, 5 as 1 and 7 as 2, and
     * getBytes maps 0, 1 and 2 back to 2, 5 and 7.
     */
    private int reportType;//报警模式
    /**
     * Filled only from a byte frame (offset 53); the text constructor leaves it 0.
     */
    private int dst;
    /**
     * Put straight after "UTC" by getUtcStr, where "+" sits in the zero-offset text, and written
     * in a one-byte slot.
     */
    private String utcFlag;  //utc 标识
    private int utcHour;   //utc 时区
    private int utcMinute;
    private String systemTime; //当前系统时间
    /**
     * Six threshold floats, four bytes each at offsets 64 to 87 of a read frame, in the order h3,
     * h2, h1, l1, l2, l3.
     */
    private float h3;            //上上上限报警值
    private float h2;            //上上限报警值
    private float h1;            //上限报警值
    private float l1;            //下限报警值
    private float l2;            //下下限报警值
    private float l3;            //下下下限报警值
    /**
     * Each hour/minute pair is preceded on the wire by one byte that the reader skips and getBytes
     * writes as 0.
     */
    private int  h3LimitHour;
    private int  h3LimitMinute;
    private int  h2LimitHour;
    private int  h2LimitMinute;
    private int  h1LimitHour;
    private int  h1LimitMinute;
    private int  l1LimitHour;
    private int  l1LimitMinute;
    private int  l2LimitHour;
    private int  l2LimitMinute;
    private int  l3LimitHour;
    private int  l3LimitMinute;
    /**
     * Raw single bytes at offsets 106 to 111, kept without BCD or masking.
     */
    private int  h3Trigger;              //上上上限触发报警
    private int  h2Trigger;              //上上限触发报警
    private int  h1Trigger;              //上限触发报警
    private int  l1Trigger;              //下限触发报警
    private int  l2Trigger;              //下下限触发报警
    private int  l3Trigger;              //下下下限触发报警
    private int recMode;
    private int startDelayHour;      // 启动延迟 小时 分钟
    private int startDelayMinute;
    private int startModel;           //启动模式
    /**
     * Text from TimeTool built on the six bytes at 116 to 121; getBytes converts it back with
     * TimeTool.toBytes(..., false).
     */
    private String alarmTime;        //定时启动时间
    /**
     * From a frame, everything between offset 122 and the last nine bytes; getBytes writes it in a
     * 64-byte slot.
     */
    private String trip;  //行程
    /**
     * Set true by the text constructor only.
     */
    private boolean showDetail;
    /**
     * Neither constructor assigns this, so it stays false until setHasHum is called.
     */
    private boolean hasHum;
    /**
     * True only after the byte constructor has decoded a frame, or after setHasRead.
     */
    private boolean hasRead;//是否已读取

    /**
     * super.clone copies every field; they are primitives or immutable Strings, so editing the
     * copy through setters never changes the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public DeviceInfoVo() {
    }

    /**
     * Frames of 122 bytes or fewer leave every field at its default and hasRead false, which lets
     * callers tell a failed read apart. The trip slice needs at least 131 bytes: with 123 to 130
     * the subList end falls below its start and the call throws.
     */
    public DeviceInfoVo(List<Byte> datas) {
        if (datas.size() > 122) {
            // Single-byte fields keep Java's signed byte, so any byte above 0x7F arrives negative
            // here.
            this.status = datas.get(12);
            this.language = datas.get(13);
            // The 15 bytes at 14 to 28 are decoded with a different ByteUtil helper from deviceId
            // and version.
            this.model = ByteUtil.byteArrToStringPlus(datas.subList(14, 29));
            this.deviceId =  ByteUtil.byteArrToString(datas.subList(29, 40));
            this.version = ByteUtil.byteArrToString(datas.subList(40, 48));
            this.tempUnit = datas.get(48);
            this.logIntervalHour = ByteUtil.bcdToInt(datas.get(49));
            this.logIntervalMinute = ByteUtil.bcdToInt(datas.get(50));
            // The 0xff mask gives 0 to 255, so a byte 0xC8 becomes 200 instead of -56.
            this.logPeriod =datas.get(51)&0xff;
            // Values below 3, negative bytes included, clamp to 3 and give index 0; wire 5 gives
            // (5-3)/2 = 1 and wire 7 gives 2.
            this.reportType = ((datas.get(52) < 3 ? 3 : datas.get(52))-3)/2;
            this.dst = datas.get(53);
            this.utcFlag = ByteUtil.byteArrToString(datas.subList(54, 55));
            this.utcHour = ByteUtil.bcdToInt(datas.get(55));
            this.utcMinute = ByteUtil.bcdToInt(datas.get(56));
            // Six bytes, 57 to 62; byte 63 is not read.
            this.systemTime = TimeTool.getLocalTime(datas.subList(57, 63));
            // Offsets run contiguously to 87; byte 88 is the first of the skipped bytes ahead of
            // each limit pair.
            this.h3 = ByteUtil.byteArrToFloat(datas.subList(64, 68));
            this.h2 = ByteUtil.byteArrToFloat(datas.subList(68, 72));
            this.h1 = ByteUtil.byteArrToFloat(datas.subList(72, 76));
            this.l1 = ByteUtil.byteArrToFloat(datas.subList(76, 80));
            this.l2 = ByteUtil.byteArrToFloat(datas.subList(80, 84));
            this.l3 = ByteUtil.byteArrToFloat(datas.subList(84, 88));
            // The skipped bytes are 88, 91, 94, 97, 100 and 103, matching the zero bytes getBytes
            // emits before each pair.
            this.h3LimitHour = ByteUtil.bcdToInt(datas.get(89));
            this.h3LimitMinute = ByteUtil.bcdToInt(datas.get(90));
            this.h2LimitHour = ByteUtil.bcdToInt(datas.get(92));
            this.h2LimitMinute = ByteUtil.bcdToInt(datas.get(93));
            this.h1LimitHour = ByteUtil.bcdToInt(datas.get(95));
            this.h1LimitMinute = ByteUtil.bcdToInt(datas.get(96));
            this.l1LimitHour= ByteUtil.bcdToInt(datas.get(98));
            this.l1LimitMinute = ByteUtil.bcdToInt(datas.get(99));
            this.l2LimitHour = ByteUtil.bcdToInt(datas.get(101));
            this.l2LimitMinute = ByteUtil.bcdToInt(datas.get(102));
            this.l3LimitHour = ByteUtil.bcdToInt(datas.get(104));
            this.l3LimitMinute = ByteUtil.bcdToInt(datas.get(105));
            this.h3Trigger =datas.get(106);
            this.h2Trigger =datas.get(107);
            this.h1Trigger =datas.get(108);
            this.l1Trigger =datas.get(109);
            this.l2Trigger =datas.get(110);
            this.l3Trigger =datas.get(111);
            this.recMode =datas.get(112);
            this.startDelayHour = ByteUtil.bcdToInt(datas.get(113));
            this.startDelayMinute = ByteUtil.bcdToInt(datas.get(114));
            this.startModel = datas.get(115);
            this.alarmTime = TimeTool.getLocalTime(datas.subList(116, 122));
            // The last nine bytes of the frame are left out of the trip text.
            this.trip = ByteUtil.byteArrToString(datas.subList(122, datas.size() - 9));
            this.hasRead = true;
        }
    }

    /**
     * Reads fixed positions of the split record; positions 9 to 15 are never read. split drops
     * trailing empty strings, so fewer than 47 parts, even from a record ending in empty fields,
     * makes a get throw IndexOutOfBoundsException, and any non-numeric number field throws
     * NumberFormatException.
     */
    public DeviceInfoVo(String device) {
        List<String> devices = Arrays.asList(device.split("&"));
        this.model = devices.get(0);                                                 //型号
        this.deviceId = devices.get(1);                                              //deviceId
        this.status = DeviceStatusEnum.getByStr(devices.get(2));                    //启动状态
        this.startModel = DeviceStartModelEnum.parseStr(devices.get(3));           //启动模式
        // The record gives minutes, split here into the hour/minute fields: 90 becomes hour 1 and
        // minute 30.
        Integer startDelay = Integer.parseInt(devices.get(4));                        //启动延时 ， 单位分钟
        this.startDelayHour = startDelay/60;
        this.startDelayMinute = startDelay%60;
        Integer logInterval = Integer.parseInt(devices.get(5));                         //记录间隔
        this.logIntervalHour = logInterval/60;
        this.logIntervalMinute = logInterval%60;
        this.logPeriod = Integer.parseInt(devices.get(6));
        this.version = devices.get(7);                                                 //固件版本
        this.trip = devices.get(8);                                                    // 行程
        // Thresholds sit at positions 16 to 21, in the same h3-to-l3 order as the frame.
        this.h3 = Float.parseFloat(devices.get(16));
        this.h2 = Float.parseFloat(devices.get(17));
        this.h1 = Float.parseFloat(devices.get(18));
        this.l1 = Float.parseFloat(devices.get(19));
        this.l2 = Float.parseFloat(devices.get(20));
        this.l3 = Float.parseFloat(devices.get(21));
        // Only the first level's triggers and limits are at 22 to 27; the second level is at 35 to
        // 40 and the third at 41 to 46.
        this.h1Trigger = Integer.parseInt(devices.get(22));
        this.l1Trigger = Integer.parseInt(devices.get(23));
        this.h1LimitHour = Integer.parseInt(devices.get(24));
        // Hour and minute are stored as given, as the device bytes hold them. For example, "2" and
        // "15" give hour 2 and minute 15.
        this.h1LimitMinute = Integer.parseInt(devices.get(25));
        this.l1LimitHour = Integer.parseInt(devices.get(26));
        this.l1LimitMinute = Integer.parseInt(devices.get(27));
        // Kept as the record's text; getBytes later passes it to TimeTool.toBytes, so it must be
        // in a form that helper accepts.
        this.systemTime = devices.get(28);
        String utc = devices.get(29);
        // Only the exact text "UTC" takes this branch; "UTC+00:00" goes through the else branch
        // and still ends at 0 and 0.
        if ("UTC".equals(utc)){
            this.utcHour = 0;
            this.utcMinute = 0;
        }else {
            // substring(4) drops "UTC" and one sign character, so "UTC+08:30" gives hour 8 and
            // minute 30. The sign is not kept here; it comes from position 34 into utcFlag.
            String utcTime = utc.substring(4);
            String[] hourMinute = utcTime.split(":");
            this.utcHour = Integer.parseInt(hourMinute[0]);
            this.utcMinute = Integer.parseInt(hourMinute[1]);
        }
        this.tempUnit = Integer.parseInt(devices.get(30));
        this.language = Integer.parseInt(devices.get(31));
        // Taken as the index already, with no wire-byte mapping as in the frame constructor.
        this.reportType = Integer.parseInt(devices.get(32));
        this.recMode = Integer.parseInt(devices.get(33));
        this.utcFlag = devices.get(34);
        this.h2Trigger = Integer.parseInt(devices.get(35));
        this.l2Trigger = Integer.parseInt(devices.get(36));
        this.h2LimitHour = Integer.parseInt(devices.get(37));
        this.h2LimitMinute = Integer.parseInt(devices.get(38));
        this.l2LimitHour = Integer.parseInt(devices.get(39));
        this.l2LimitMinute = Integer.parseInt(devices.get(40));
        this.h3Trigger = Integer.parseInt(devices.get(41));
        this.l3Trigger = Integer.parseInt(devices.get(42));
        this.h3LimitHour = Integer.parseInt(devices.get(43));
        this.h3LimitMinute = Integer.parseInt(devices.get(44));
        this.l3LimitHour = Integer.parseInt(devices.get(45));
        this.l3LimitMinute = Integer.parseInt(devices.get(46));
        // hasRead stays false on this path, which separates a parsed record from a device read.
        this.showDetail = true;
    }

    //获取设置用的数据
    public List<Byte> getBytes(){
        // Twelve fixed bytes occupy the same space as the 12 bytes before status that the frame
        // constructor skips.
        List<Byte> bytes = new ArrayList<>(Arrays.asList(
                //固定头部 12 字节
                (byte) 0xAA, (byte) 0x04, (byte) 0x00, (byte) 0xBE, (byte) 0x00, (byte) 0x01, (byte) 0x78, (byte) 0x56, (byte) 0x34, (byte) 0x12, (byte) 0x01, (byte) 0x00
        ));
        // The (byte) casts keep only the low 8 bits of each int.
        bytes.add((byte) status);
        bytes.add((byte) language);
        // Widths 15, 11 and 8 match the slices the frame constructor reads at 14, 29 and 40.
        bytes.addAll(ByteUtil.stringToByteArr(model, 15));
        bytes.addAll(ByteUtil.stringToByteArr(deviceId, 11));
        bytes.addAll(ByteUtil.stringToByteArr(version, 8));
        bytes.add((byte) tempUnit);
        // Hour and minute parts go back to BCD, the inverse of bcdToInt on read.
        bytes.add(ByteUtil.intToBcd(logIntervalHour));
        bytes.add(ByteUtil.intToBcd(logIntervalMinute));
        bytes.add((byte) logPeriod);
        // Index 0 becomes 2, 1 becomes 5 and 2 becomes 7; on read 2 clamps to 3 and returns 0, so
        // each index round-trips.
        bytes.add((byte) (reportType == 0 ? 2 : (reportType * 2 + 3)));
        bytes.add((byte) dst);
        bytes.addAll(ByteUtil.stringToByteArr(utcFlag, 1));
        bytes.add(ByteUtil.intToBcd(utcHour));
        bytes.add(ByteUtil.intToBcd(utcMinute));
        // systemTime is encoded with flag true and alarmTime below with false; both go through the
        // same helper.
        bytes.addAll(TimeTool.toBytes(systemTime, true));
        bytes.addAll(ByteUtil.floatToByteArr(h3));
        bytes.addAll(ByteUtil.floatToByteArr(h2));
        bytes.addAll(ByteUtil.floatToByteArr(h1));
        bytes.addAll(ByteUtil.floatToByteArr(l1));
        bytes.addAll(ByteUtil.floatToByteArr(l2));
        bytes.addAll(ByteUtil.floatToByteArr(l3));
        // Each zero byte fills the position the reader skips before a limit pair.
        bytes.add((byte) 0);
        bytes.add(ByteUtil.intToBcd( h3LimitHour));
        bytes.add(ByteUtil.intToBcd( h3LimitMinute));
        bytes.add((byte) 0);
        bytes.add(ByteUtil.intToBcd( h2LimitHour));
        bytes.add(ByteUtil.intToBcd( h2LimitMinute));
        bytes.add((byte) 0);
        bytes.add(ByteUtil.intToBcd( h1LimitHour));
        bytes.add(ByteUtil.intToBcd( h1LimitMinute));
        bytes.add((byte) 0);
        bytes.add(ByteUtil.intToBcd( l1LimitHour));
        bytes.add(ByteUtil.intToBcd( l1LimitMinute));
        bytes.add((byte) 0);
        bytes.add(ByteUtil.intToBcd( l2LimitHour));
        bytes.add(ByteUtil.intToBcd( l2LimitMinute));
        bytes.add((byte) 0);
        bytes.add(ByteUtil.intToBcd( l3LimitHour));
        bytes.add(ByteUtil.intToBcd( l3LimitMinute));
        // Trigger order h3 to l3 matches offsets 106 to 111 on read.
        bytes.add((byte)h3Trigger);
        bytes.add((byte)h2Trigger);
        bytes.add((byte)h1Trigger);
        bytes.add((byte)l1Trigger);
        bytes.add((byte)l2Trigger);
        bytes.add((byte)l3Trigger);
        bytes.add((byte) recMode);
        bytes.add(ByteUtil.intToBcd(startDelayHour));
        bytes.add(ByteUtil.intToBcd(startDelayMinute));
        bytes.add((byte) startModel);
        bytes.addAll(TimeTool.toBytes(alarmTime, false));
        bytes.addAll(ByteUtil.stringToByteArr(trip, 64));
        // A new ArrayList, so callers can append to it, for example to add a checksum, without
        // touching this object.
        return bytes;
    }
    /**
     * A zero offset returns the fixed "+00:00" text whatever utcFlag holds. Otherwise both parts
     * are zero-padded, so flag "-", hour 5 and minute 30 give "UTC-05:30".
     */
    public String getUtcStr() {
        if (utcHour == 0 && utcMinute == 0){
            return "UTC+00:00";
        }else {
            return "UTC" + utcFlag + String.format("%02d", utcHour) + ":" + String.format("%02d", utcMinute);
        }
    }

    /**
     * Uses TimeTool's hour/minute overload of getLocalTime, not the byte-list one used for
     * systemTime.
     */
    public String getStartDelay() {
        return TimeTool.getLocalTime(startDelayHour, startDelayMinute);
    }

    public String getLogInterval() {
        return TimeTool.getLocalTime(logIntervalHour, logIntervalMinute);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public String getModel() {

        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getTempUnit() {
        return tempUnit;
    }

    public void setTempUnit(int tempUnit) {
        this.tempUnit = tempUnit;
    }

    public int getLogIntervalHour() {
        return logIntervalHour;
    }

    public void setLogIntervalHour(int logIntervalHour) {
        this.logIntervalHour = logIntervalHour;
    }

    public int getLogIntervalMinute() {
        return logIntervalMinute;
    }

    public void setLogIntervalMinute(int logIntervalMinute) {
        this.logIntervalMinute = logIntervalMinute;
    }

    public int getLogPeriod() {
        return logPeriod;
    }

    /**
     * Negative hour or minute parts are ignored, and a total of zero or less returns 0. Otherwise
     * the model's point count times the interval, divided by the 1440 minutes in a day, gives the
     * days the memory covers: 14400 points at 10 minutes gives 100, truncated and then capped at
     * the model's maximum day count.
     */
    public int getMaxLogPeriod(){
        int totalMinute = 0;
        if (logIntervalHour > 0){
            totalMinute +=60 * logIntervalHour;
        }
        if (logIntervalMinute > 0){
            totalMinute += logIntervalMinute;
        }
        if (totalMinute >0){
            // The float division keeps fractional days until the cast truncates, so 14400 points
            // at 7 minutes gives 70.0 days, not a rounded-up value.
            int maxPeriod = (int) ((XmlUtil.getInstance(model).getPoint() / 1440.0f) * totalMinute);
           if (maxPeriod > XmlUtil.getInstance(model).getMaxDay()){
               maxPeriod =   XmlUtil.getInstance(model).getMaxDay();
           }
            return maxPeriod;
        }else {
            return 0;
        }
    }

    public void setLogPeriod(int logPeriod) {
        this.logPeriod = logPeriod;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public int getDst() {
        return dst;
    }

    public void setDst(int dst) {
        this.dst = dst;
    }

    public int getUtcHour() {
        return utcHour;
    }

    public void setUtcHour(int utcHour) {
        this.utcHour = utcHour;
    }

    public int getUtcMinute() {
        return utcMinute;
    }

    public void setUtcMinute(int utcMinute) {
        this.utcMinute = utcMinute;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public float getH3() {
        return h3;
    }

    public void setH3(float h3) {
        this.h3 = h3;
    }

    public float getH2() {
        return h2;
    }

    public void setH2(float h2) {
        this.h2 = h2;
    }

    public float getH1() {
        return h1;
    }

    public void setH1(float h1) {
        this.h1 = h1;
    }

    public float getL1() {
        return l1;
    }

    public void setL1(float l1) {
        this.l1 = l1;
    }

    public float getL2() {
        return l2;
    }

    public void setL2(float l2) {
        this.l2 = l2;
    }

    public float getL3() {
        return l3;
    }

    /**
     * An int argument selects this overload and is widened to float; the float overload below sets
     * the same field.
     */
    public void setL3(int l3) {
        this.l3 = l3;
    }

    public void setL3(float l3) {
        this.l3 = l3;
    }

    public int getH3LimitHour() {
        return h3LimitHour;
    }

    public void setH3LimitHour(int h3LimitHour) {
        this.h3LimitHour = h3LimitHour;
    }

    public int getH3LimitMinute() {
        return h3LimitMinute;
    }

    public void setH3LimitMinute(int h3LimitMinute) {
        this.h3LimitMinute = h3LimitMinute;
    }

    public int getH2LimitHour() {
        return h2LimitHour;
    }

    public void setH2LimitHour(int h2LimitHour) {
        this.h2LimitHour = h2LimitHour;
    }

    public int getH2LimitMinute() {
        return h2LimitMinute;
    }

    public void setH2LimitMinute(int h2LimitMinute) {
        this.h2LimitMinute = h2LimitMinute;
    }

    public int getH1LimitHour() {
        return h1LimitHour;
    }

    public void setH1LimitHour(int h1LimitHour) {
        this.h1LimitHour = h1LimitHour;
    }

    public int getH1LimitMinute() {
        return h1LimitMinute;
    }

    public void setH1LimitMinute(int h1LimitMinute) {
        this.h1LimitMinute = h1LimitMinute;
    }

    public int getL1LimitHour() {
        return l1LimitHour;
    }

    public void setL1LimitHour(int l1LimitHour) {
        this.l1LimitHour = l1LimitHour;
    }

    public int getL1LimitMinute() {
        return l1LimitMinute;
    }

    public void setL1LimitMinute(int l1LimitMinute) {
        this.l1LimitMinute = l1LimitMinute;
    }

    public int getL2LimitHour() {
        return l2LimitHour;
    }

    public void setL2LimitHour(int l2LimitHour) {
        this.l2LimitHour = l2LimitHour;
    }

    public int getL2LimitMinute() {
        return l2LimitMinute;
    }

    public void setL2LimitMinute(int l2LimitMinute) {
        this.l2LimitMinute = l2LimitMinute;
    }

    public int getL3LimitHour() {
        return l3LimitHour;
    }

    public void setL3LimitHour(int l3LimitHour) {
        this.l3LimitHour = l3LimitHour;
    }

    public int getL3LimitMinute() {
        return l3LimitMinute;
    }

    public void setL3LimitMinute(int l3LimitMinute) {
        this.l3LimitMinute = l3LimitMinute;
    }

    public int getH3Trigger() {
        return h3Trigger;
    }

    public void setH3Trigger(int h3Trigger) {
        this.h3Trigger = h3Trigger;
    }

    public int getH2Trigger() {
        return h2Trigger;
    }

    public void setH2Trigger(int h2Trigger) {
        this.h2Trigger = h2Trigger;
    }

    public int getH1Trigger() {
        return h1Trigger;
    }

    public void setH1Trigger(int h1Trigger) {
        this.h1Trigger = h1Trigger;
    }

    public int getL1Trigger() {
        return l1Trigger;
    }

    public void setL1Trigger(int l1Trigger) {
        this.l1Trigger = l1Trigger;
    }

    public int getL2Trigger() {
        return l2Trigger;
    }

    public void setL2Trigger(int l2Trigger) {
        this.l2Trigger = l2Trigger;
    }

    public int getL3Trigger() {
        return l3Trigger;
    }

    public void setL3Trigger(int l3Trigger) {
        this.l3Trigger = l3Trigger;
    }

    public int getRecMode() {
        return recMode;
    }

    public void setRecMode(int recMode) {
        this.recMode = recMode;
    }

    public int getStartDelayHour() {
        return startDelayHour;
    }

    public void setStartDelayHour(int startDelayHour) {
        this.startDelayHour = startDelayHour;
    }

    public int getStartDelayMinute() {
        return startDelayMinute;
    }

    public void setStartDelayMinute(int startDelayMinute) {
        this.startDelayMinute = startDelayMinute;
    }

    public int getStartModel() {
        return startModel;
    }

    public void setStartModel(int startModel) {
        this.startModel = startModel;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getTrip() {
        return trip;
    }

    public void setTrip(String trip) {
        this.trip = trip;
    }

    public String getUtcFlag() {
        return utcFlag;
    }

    public void setUtcFlag(String utcFlag) {
        this.utcFlag = utcFlag;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public boolean isHasHum() {
        return hasHum;
    }

    public void setHasHum(boolean hasHum) {
        this.hasHum = hasHum;
    }

    /**
     * Checked by callers to know whether the fields came from a decoded frame.
     */
    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
