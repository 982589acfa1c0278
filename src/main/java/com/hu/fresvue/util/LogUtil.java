/*
 * Writes an operation log row through LogDao for the logged-in user, filling the enum's detail
 * template with the given arguments. When no user is set, nothing is recorded.
 */
package com.hu.fresvue.util;

import com.hu.fresvue.db.LogDao;
import com.hu.fresvue.entity.Log;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.enums.LogOperateEnum;

public class LogUtil {

    public static void log(LogOperateEnum operateEnum, Object... objects) {
        User user = GlobalData.getUser();
        if (user != null) {
            // String.format fills the detail's placeholders in order, so objects must match them
            // in number and type.
            LogDao.save(new Log(0,
                    operateEnum.getType(),
                    operateEnum.getCode(),
                    user.getId(),
                    user.getUserName(),
                    user.getRealName(),
                    String.format(operateEnum.getDetail(), objects),
                    TimeTool.getDbLocalTime(),
                    TimeTool.getLocalUtc()));
        }
    }

}
