package com.hu.fresvue.util;

/**
 * 配置常量
 *
 */
public class ConfigKey {

    //CFR系统启动
    public static String CFR_STARTUP = "CFR_STARTUP";
    //登录配置用户
    public static String LOGIN_CFR_USER = "LOGIN_CFR_USER";

    /**
     * 登录次数  默认3次
     */
    public static String LOGIN_NUM = "LOGIN_NUM";
    /**
     * 登录安全期限
     */
    public static String SAFE_TIME = "SAFE_TIME";
    /**
     * 登录操作超时时间
     */
    public static String OVER_TIME = "OVER_TIME";
    /**
     * 日期格式
     */
    public static String DATE_FORMAT = "DATE_FORMAT";
    /**
     * 时间格式
     */
    public static String TIME_FORMAT = "TIME_FORMAT";
    /**
     * 语言
     */
    public static String LANGUAGE = "LANGUAGE";
    /**
     * 温度单位
     */
    public static String TEMP_UNIT = "TEMP_UNIT";

}
