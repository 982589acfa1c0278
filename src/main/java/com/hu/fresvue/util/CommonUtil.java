package com.hu.fresvue.util;

import com.hu.fresvue.enums.DeviceTempUnitEnum;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 公共函数工具
 *
 */
public class CommonUtil {

    /**
     * 摄氏度转华氏度
     * @param temp 温度值
     * @return 转换之后的温度值
     */
    public static float c2f(float temp) {
        // Input is Celsius; the result is rounded to one decimal, e.g. 36.6 gives about 97.88,
        // which returns 97.9.
        float num = temp * 1.8F + 32F;
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));  //保留一位小数
        // Rounding goes through formatting and parsing, so each conversion can shift the value by
        // up to 0.05. Converting there and back can therefore differ from the start by 0.1.
        return Float.parseFloat(df.format(num));
    }

    /**
     *  华氏度转摄氏度
     * @param temp 温度
     * @return float
     */
    public static float f2c(float temp) {
        // Input is Fahrenheit, e.g. 98.6 gives 37.0. It is rounded to one decimal like c2f.
        float num = (temp - 32F) / 1.8F;
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));  //保留一位小数
        return Float.parseFloat(df.format(num));
    }


    /**
     * 获取当前系统温度单位显示转换的温度
     * @param temp 温度参数
     * @return 被转换的温度
     */
    public static float temp(float temp) {
        // The input is taken as Celsius. Any system unit other than F returns it unchanged.
        if(GlobalData.getUnit() == DeviceTempUnitEnum.F.getCode()) {
            return c2f(temp);
        }
        return temp;
    }
    public static float temp(float temp, int unit) {
        if(unit == DeviceTempUnitEnum.F.getCode()) {
            return c2f(temp);
        }
        return temp;
    }
    /**
     *  获取对应的温度值并转换为指定单位
     */
    public static float tempTurn(float temp, int unit) {
        // Only the F code converts to Fahrenheit. Every other code converts from Fahrenheit to
        // Celsius, so the input must already be in the opposite unit.
        if(unit == DeviceTempUnitEnum.F.getCode()) {
            return c2f(temp);
        }else {
            return f2c(temp);
        }
    }

    /**
     * 温度转换  从unit转换为系统单位
     * @param temp 温度
     * @param unit 单位
     * @return float
     */
    public static float tempChange(float temp, int unit) {
        int systemUnit = GlobalData.getUnit();
        if (unit != systemUnit) {
            // A source code greater than the system unit is treated as Fahrenheit. This holds only
            // while the F code is the larger of the two unit codes.
            if (unit > systemUnit) {
                temp = f2c(temp);
            } else {
                temp = c2f(temp);
            }
        }
        return temp;
    }

    /**
     * 温度转换  从unit转换为系统单位
     * @param sTemp 温度
     * @param unit 单位
     * @return float
     */
    public static float tempChange(String sTemp, int unit) {
        // A null or non-numeric string throws before any conversion.
        float temp = Float.parseFloat(sTemp);
        int systemUnit = GlobalData.getUnit();
        if (unit != systemUnit) {
            if (unit > systemUnit) {
                temp = f2c(temp);
            } else {
                temp = c2f(temp);
            }
        }
        return temp;
    }

    /**
     * 将摄氏度温度转化成 unit单位
     *
     * @param sTemp 摄氏度温度
     * @return unit单位对应的温度
     */
    public static float temp(String sTemp, int unit) {
        float temp = Float.parseFloat(sTemp);
        if (unit == DeviceTempUnitEnum.F.getCode()) {
            return c2f(temp);
        }
        return temp;
    }

    /**
     * 将摄氏度温度转化成 当前系统设置单位
     *
     * @param temp 摄氏度温度
     * @return 根据系统单位返加对应的温度
     */
    public static float temp(String temp) {
        float num = Float.parseFloat(temp);
        if (GlobalData.getUnit() == DeviceTempUnitEnum.F.getCode()) {
            return c2f(num);
        }
        return num;
    }

}
