package com.hu.fresvue.entity;

import com.hu.fresvue.model.DeviceInfoVo;
import com.hu.fresvue.util.StringTool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 采集数据, one row of the data table. Humidity -1 means the device has no humidity sensor, and
 * device is the 50-field record joined with "&".
 */
public class Data {
    private int id;
    private String model;      //型号
    private String name;       //csv文件名
    private String startTime;
    private int count;
    private float maxTemp;
    private float minTemp;
    private float maxHum;
    private float minHum;
    private String url;
    private String note;       //备注
    private String device;     //设备信息
    private String time;       //创建时间

    public Data(int id, String model, String name, String startTime, int count, float maxTemp, float minTemp,
                float maxHum, float minHum, String url, String note, String device, String time) {
        this.id = id;
        this.model = model;
        this.name = name;
        this.startTime = startTime;
        this.count = count;
        this.maxTemp = maxTemp;
        this.minTemp = minTemp;
        this.maxHum = maxHum;
        this.minHum = minHum;
        this.url = url;
        this.note = note;
        this.device = device;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getCount() {
        return count;
    }

    public float getMaxTemp() {
        return maxTemp;
    }

    public float getMinTemp() {
        return minTemp;
    }

    public float getMaxHum() {
        return maxHum;
    }

    public float getMinHum() {
        return minHum;
    }

    public String getUrl() {
        return url;
    }

    public String getNote() {
        return note;
    }

    public String getDevice() {
        return device;
    }

    public String getTime() {
        return time;
    }

    /**
     * Parses device into a new DeviceInfoVo on every call; null when device is empty or does not parse.
     */
    public DeviceInfoVo deviceInfoVo() {
        if (!StringTool.isNotEmpty(device)) {
            return null;
        }
        try {
            return new DeviceInfoVo(device);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 采集数据汇总, with the same keys as DeviceReadController and PreviewController.parseData, taken
     * from the saved device fields. "detail" is "1" when opened from the history tab (changeOp 2).
     */
    public Map<String, String> map(Integer changeOp) {
        // The indices follow the fixed 50-field layout, so the record needs all 50 parts. split
        // drops trailing empty fields, so a record whose last fields are blank falls short and
        // throws IndexOutOfBoundsException.
        List<String> devices = Arrays.asList(device.split("&"));
        Map<String, String> map = new HashMap<>();
        map.put("start", devices.get(9));
        // end and maxTemp are fields 11 and 10, not next to each other.
        map.put("end", devices.get(11));
        map.put("maxTemp", devices.get(10));
        map.put("minTemp", devices.get(12));
        map.put("avgTemp", devices.get(13));
        map.put("maxHum", devices.get(48));
        map.put("minHum", devices.get(49));
        map.put("avgHum", devices.get(47));
        map.put("mkt", devices.get(15));
        // changeOp must not be null, because comparing it with 2 unboxes it.
        map.put("detail", changeOp == 2 ? "1" : "0");
        return map;
    }
}
