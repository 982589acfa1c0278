/*
 * Caches configuration rows from ConfigDao in a static map from key to Config, loaded on first
 * read and rebuilt after each successful save. Reads go through get and getInt, which fall back to
 * empty text or fixed numbers when a key is absent. Writes go through save, which stores the row
 * first and reloads the cache only if that succeeds.
 */
package com.hu.fresvue.util;

import com.hu.fresvue.db.ConfigDao;
import com.hu.fresvue.entity.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置工具类
 *
 */
public class ConfigUtil {

    private final static Logger logger = LoggerFactory.getLogger(ConfigUtil.class.getName());

    /**
     * Null until first use; refresh swaps in a whole new map, and if two listed rows share a key
     * the later one wins.
     */
    private static Map<String, Config> configs;

    private static Map<String, Config> getConfigs() {
        if (configs == null) {
            refresh();
        }
        return configs;
    }

    public static boolean save(String key, String value) {
        logger.info("key == {}, value == {}", key, value);
        Config config;
        // An existing key reuses the cached row's id, so the save targets that stored row; a new
        // key gets a Config built without an id.
        if (getConfigs().containsKey(key)) {
            // a copy, so the cache keeps the saved value until the save succeeds
            config = new Config(configs.get(key).getId(), key, value);
        } else {
            config = new Config(key, value);
        }
        logger.info("config == {}", config);
        boolean flag = ConfigDao.save(config);
        logger.info("ConfigDao.save flag == {}", flag);
        if (flag) {
            refresh();
        }
        return flag;
    }

    /**
     * 刷新配置
     */
    private static void refresh() {
        Map<String, Config> map = new HashMap<>();
        List<Config> list = ConfigDao.list();
        list.forEach(config -> map.put(config.getKey(), config));
        configs = map;
    }

    /**
     * 获取配置
     *
     * @param key 配置key
     * @return 配置值
     */
    public static String get(String key) {
        Config config = getConfigs().get(key);
        return config != null ? config.getValue() : "";
    }

    /**
     * 获取配置，转为int类型
     *
     * @param key 配置key
     * @return 配置值
     */
    public static int getInt(String key) {
        String value = get(key);
        if (StringTool.isNotEmpty(value)) {
            return Integer.parseInt(value);
        }
        // Reached only for a missing or empty value; an unset LOGIN_NUM gives 3, OVER_TIME 30, any
        // other key 0. A non-numeric stored value makes parseInt above throw.
        if (ConfigKey.LOGIN_NUM.equals(key)) {
            return 3;
        } else if (ConfigKey.OVER_TIME.equals(key)) {
            return 30;
        }
        return 0;
    }

    public static void main(String[] args) {

    }
}
