/*
 * Returns translated strings from the configured language's message bundle. One bundle is cached
 * and reloaded whenever the locale code from GlobalData changes.
 */
package com.hu.fresvue.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class I18N {

    private static ResourceBundle bundle;
    private static String local = "";

    private static ResourceBundle getBundle() {
        if (bundle == null || !GlobalData.getLocal().equals(local)) {
            local = GlobalData.getLocal();
            bundle = ResourceBundle.getBundle("com.hu.fresvue.language.message", new Locale(GlobalData.getLocal()));
        }
        return bundle;
    }

    public static String get(String key) {
        return getBundle().getString(key);
    }

}
