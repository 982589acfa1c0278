/*
 * Holds application-wide state in static fields: the logged-in user, that user's permission list
 * and the current data list. Its getters read display and language settings from ConfigUtil on
 * every call. The user is loaded lazily from the id stored under the login config key, and the
 * permission list is derived from that user.
 */
package com.hu.fresvue.util;

import com.hu.fresvue.db.RoleDao;
import com.hu.fresvue.db.UserDao;
import com.hu.fresvue.entity.Data;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.enums.AuthEnum;
import com.hu.fresvue.enums.DeviceTempUnitEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.collections.ObservableList;

public class GlobalData {

    private static User user;
    private static List<String> auths;

    public static String date;
    public static String time;
    public static Integer language;
    public static String unit;

    public static ObservableList<Data> currData;

    public static String getDate() {
        // Each call rereads the config and overwrites the public date field, so the field holds
        // whatever the last call produced. An empty value falls back to YYYY/MM/DD.
        date = ConfigUtil.get(ConfigKey.DATE_FORMAT);
        if (!StringTool.isNotEmpty(date)) {
            date = "YYYY/MM/DD";
        }
        return date;
    }

    public static String getTime() {
        time = ConfigUtil.get(ConfigKey.TIME_FORMAT);
        if (!StringTool.isNotEmpty(time)) {
            time = "HH:MM:SS";
        }
        return time;
    }

    public static int getLanguage() {
        return ConfigUtil.getInt(ConfigKey.LANGUAGE);
    }

    public static String getLocal() {
        int lang = getLanguage();
        if (lang == 1) {
            return "zh";
        } else return "en";
    }

    /**
     * Returns the stored unit as an int, or the code of DeviceTempUnitEnum.C when nothing is
     * stored. A non-numeric stored value makes parseInt throw NumberFormatException.
     */
    public static int getUnit() {
        unit = ConfigUtil.get(ConfigKey.TEMP_UNIT);
        if (!StringTool.isNotEmpty(unit)) {
            return DeviceTempUnitEnum.C.getCode();
        }
        return Integer.parseInt(unit);
    }

    /**
     * Loads the user once, from the id kept under LOGIN_CFR_USER. While no id is stored it returns
     * null and tries again on the next call.
     */
    public static User getUser() {
        if (user == null) {
            String value = ConfigUtil.get(ConfigKey.LOGIN_CFR_USER);
            if (StringTool.isNotEmpty(value)) {
                user = UserDao.get(Integer.valueOf(value));
            }
        }
        return user;
    }

    /**
     * User type 1 gets every permission. Other types get their role's comma-separated list; for
     * example, "A,B" becomes [A, B]. With no user, every permission is granted only while CFR
     * startup is not ON, and otherwise the list is empty. An empty list is not kept, so it is
     * worked out again on the next call.
     */
    public static List<String> getAuths() {
        if (auths == null || auths.isEmpty()) {
            User u = getUser();
            if (u != null) {
                if (u.getType() == 1) {
                    auths = AuthEnum.getAll();
                } else {
                    String auth = RoleDao.getAuth(u.getType());
                    System.out.println(auth);
                    if (StringTool.isNotEmpty(auth)) {
                        auths = Arrays.asList(auth.split(","));
                    } else {
                        auths = new ArrayList<>();
                    }
                }
            } else if (!"ON".equals(ConfigUtil.get(ConfigKey.CFR_STARTUP))) {
                auths = AuthEnum.getAll();
            }
        }
        if (auths == null) auths = new ArrayList<>();
        return auths;
    }

    public static boolean isCfr() {
        return "ON".equals(ConfigUtil.get(ConfigKey.CFR_STARTUP));
    }

    public static void setUser(User user) {
        GlobalData.user = user;
        // the rights belong to the user, so they are read again for the next one
        GlobalData.auths = null;
    }

    public static void setAuths(List<String> auths) {
        GlobalData.auths = auths;
    }

    public static void initData() {
        getUser();
    }

}
