/*
 * Sets up the settings form and saves its choices. Each combo box is filled with fixed options and
 * preset from the stored values in GlobalData, and the labels preview the current date and time. A
 * listener on SetEvent waits for a ConfigTarget event. It then writes all four choices through
 * ConfigUtil, logs, shows an alert, fires a language or form refresh event, and finally fires
 * SetEvent success.
 */
package com.hu.fresvue.controller.set;

import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.event.FormEvent;
import com.hu.fresvue.event.LanguageEvent;
import com.hu.fresvue.event.SetEvent;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.ConfigKey;
import com.hu.fresvue.util.ConfigUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.LogUtil;
import com.hu.fresvue.util.TimeTool;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

/**
 * @description SetController: set viewController
 */
public class SetController {
    @FXML
    private ComboBox<String> dateComb, timeComb, languageComb, tempComb;
    @FXML
    private Label dateLabel, timeLabel;

    @FXML
    private void initialize() {
        dateComb.getItems().addAll("YYYY/MM/DD", "MM/DD/YYYY", "DD/MM/YYYY");
        timeComb.getItems().addAll("HH:MM:SS", "MM:SS:HH", "SS:MM:HH");
        languageComb.getItems().addAll("English");
        tempComb.getItems().addAll(Constant.M64.text(), Constant.M65.text());
        dateComb.setValue(GlobalData.getDate());
        timeComb.setValue(GlobalData.getTime());
        languageComb.getSelectionModel().select(0);
        // The stored unit is used as an index into the two temperature options, so 0 selects the
        // M64 entry and 1 selects the M65 entry.
        tempComb.getSelectionModel().select(GlobalData.getUnit());
        dateLabel.setText(String.format(Constant.M1.text(), TimeTool.getDate()));
        timeLabel.setText(String.format(Constant.M1.text(), TimeTool.getTime()));
        SetEvent.getInstance().addListener(event -> {
            if (event.getTarget() instanceof SetEvent.ConfigTarget) {
                boolean languageChanged = false;
                // The selected language index is compared with the stored one before anything is
                // saved, so the choice of refresh event below reflects the user's edit.
                if (languageComb.getSelectionModel().getSelectedIndex() != GlobalData.getLanguage()) {
                    languageChanged = true;
                }
                ConfigUtil.save(ConfigKey.DATE_FORMAT, dateComb.getValue());
                ConfigUtil.save(ConfigKey.TIME_FORMAT, timeComb.getValue());
                // Language and unit are stored as index strings, such as "0" for English, not as
                // the displayed text.
                ConfigUtil.save(ConfigKey.LANGUAGE, String.valueOf(languageComb.getSelectionModel().getSelectedIndex()));
                ConfigUtil.save(ConfigKey.TEMP_UNIT, String.valueOf(tempComb.getSelectionModel().getSelectedIndex()));
                LogUtil.log(LogOperateEnum.EVENT18);
                AlertUtil.show(Constant.M2.text());
                // a language change reinitialises the views, otherwise only the settings change is announced
                if (languageChanged) {
                    LanguageEvent.getInstance().fireEvent(new ActionEvent("", new LanguageEvent.InitTarget()));
                } else {
                    FormEvent.getInstance().fireEvent(new ActionEvent("", new FormEvent.SettingsChangedTarget()));
                }
                // Success is announced only after the refresh event has been fired.
                SetEvent.getInstance().fireEvent(new ActionEvent("", new SetEvent.SuccessTarget()));
            }
        });
    }

    /**
     * @param event: actionEvent
     * @description: shows the current date in the selected format
     */
    @FXML
    private void dateAction(ActionEvent event) {
        // The date is re-rendered with the pattern chosen in dateComb and wrapped by the M1 format
        // string.
        dateLabel.setText(String.format(Constant.M1.text(), TimeTool.getDate(dateComb.getValue())));
    }

    /**
     * @param event: actionEvent
     * @description: shows the current time in the selected format
     */
    @FXML
    private void timeAction(ActionEvent event) {
        timeLabel.setText(String.format(Constant.M1.text(), TimeTool.getTime(timeComb.getValue())));
    }
}
