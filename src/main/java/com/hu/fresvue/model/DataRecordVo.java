package com.hu.fresvue.model;

/**
 * 采集记录, one CSV sample. index is 1-based; humidity is 0 when the file has no humidity column.
 */
public class DataRecordVo {
    private int index;         //序号
    private String time;       //采集时间
    private float temperature; //温度
    /**
     * Here 0 stands for a missing column, but 0 is also a valid reading, so the two cannot be told
     * apart. Data uses -1 instead.
     */
    private float humidity;    //湿度

    public DataRecordVo(int index, String time, float temperature, float humidity) {
        this.index = index;
        this.time = time;
        this.temperature = temperature;
        this.humidity = humidity;
    }

    public int getIndex() {
        return index;
    }

    public String getTime() {
        return time;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getHumidity() {
        return humidity;
    }
}
