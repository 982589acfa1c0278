package com.hu.fresvue.entity;

/**
 * 配置, one row of the config table. id 0 makes ConfigDao.save insert, id > 0 updates by key.
 */
public class Config {
    private int id;
    private String key;
    private String value;

    public Config(int id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    /**
     * For keys not yet stored. The id stays 0, so saving inserts a row.
     */
    public Config(String key, String value) {
        this(0, key, value);
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
