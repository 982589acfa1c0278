package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.event.SetEvent;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.ConfigKey;
import com.hu.fresvue.util.ConfigUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.LogUtil;
import com.hu.fresvue.util.StringTool;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

/**
 * @description LoginSetController: login security viewController
 */
public class LoginSetController {
    @FXML
    private TextField numField, safeField, overField;

    /**
     * The fields show the stored values when the pane is loaded. Edits reach the config only
     * through the Save event below.
     */
    @FXML
    private void initialize() {
        numField.setText(String.valueOf(ConfigUtil.getInt(ConfigKey.LOGIN_NUM)));
        safeField.setText(String.valueOf(ConfigUtil.getInt(ConfigKey.SAFE_TIME)));
        overField.setText(String.valueOf(ConfigUtil.getInt(ConfigKey.OVER_TIME)));
        // Saved only when the Save button of the right pane (MainController) fires LoginTarget.
        SetEvent.getInstance().addListener(event -> {
            // Events for other targets are ignored, so a Save aimed at another pane stores nothing
            // here.
            if (event.getTarget() instanceof SetEvent.LoginTarget) {
                // Text that is not a number is stored as 0, which CfrLoginController treats as off.
                ConfigUtil.save(ConfigKey.LOGIN_NUM, String.valueOf(StringTool.parseInt(numField.getText())));
                ConfigUtil.save(ConfigKey.SAFE_TIME, String.valueOf(StringTool.parseInt(safeField.getText())));
                ConfigUtil.save(ConfigKey.OVER_TIME, String.valueOf(StringTool.parseInt(overField.getText())));
                // Logged and confirmed only after all three keys are saved. The test expects one
                // operate 17 row per save.
                LogUtil.log(LogOperateEnum.EVENT17);
                AlertUtil.show(Constant.M2.text());
            }
        });
    }
}
