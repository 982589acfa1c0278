/*
 * Builds JavaFX alerts with a Constant title and no header, and each call blocks until the user
 * closes its alert.
 */
package com.hu.fresvue.util;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import java.util.Optional;

/**
 * Modal alerts shown with showAndWait, so callers must be on the FX thread.
 */
public class AlertUtil {

    /**
     * 提示
     */
    public static void show(String msg) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(Constant.M58.text());
        // A null header leaves only the title bar and the message.
        alert.setHeaderText(null);
        alert.setContentText(msg);
        alert.showAndWait();
    }

    /**
     * 错误
     */
    public static void showErrorAlert(String msg) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle(Constant.M57.text());
        alert.setHeaderText(null);
        alert.setContentText(msg);
        alert.showAndWait();
    }

    /**
     * 保存失败
     */
    public static void showSaveFail() {
        showErrorAlert(Constant.M71.text());
    }

    /**
     * 操作确认, true only when the user presses OK.
     */
    public static boolean showSure(String msg) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle(Constant.M60.text());
        alert.setHeaderText(null);
        alert.setContentText(msg);
        Optional<ButtonType> result = alert.showAndWait();
        // Closing the window gives an empty Optional and Cancel gives another ButtonType, so both
        // count as no.
        return result.isPresent() && result.get() == ButtonType.OK;
    }
}
