package com.hu.fresvue.controller.set;

import com.hu.fresvue.event.SetEvent;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.DialogUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.util.Pair;

/**
 * @description SetOperateController: set operate viewController
 */
public class SetOperateController {
    @FXML
    private Button aboutBtn;

    /**
     * @param event: actionEvent
     * @description: after confirmation, requests the settings to be saved
     */
    @FXML
    private void saveAction(ActionEvent event) {
        // Nothing is saved if the user declines; SetController performs the actual save when it
        // receives this event.
        if (AlertUtil.showSure(Constant.M125.text())) {
            SetEvent.getInstance().fireEvent(new ActionEvent("", new SetEvent.ConfigTarget()));
        }
    }

    /**
     * open help.pdf
     * @param event
     */
    @FXML
    private void helpAction(ActionEvent event) {
        File file = new File("help.pdf");
        // Both checks are needed: Desktop throws if unsupported, and open fails on a missing
        // file. The path is relative to the working directory.
        if (file.exists() && Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            // Opened from another thread: on Linux the desktop call waits for the GTK lock that
            // the FX thread holds.
            Thread thread = new Thread(() -> {
                try {
                    desktop.open(file);
                } catch (IOException ex) {
                    // no viewer for PDF files
                    ex.printStackTrace();
                    Platform.runLater(() -> AlertUtil.showErrorAlert("File does not exist or Desktop is not supported"));
                }
            });
            thread.setDaemon(true);
            thread.start();
        } else {
            AlertUtil.showErrorAlert("File does not exist or Desktop is not supported");
        }
    }

    /**
     * @param event: actionEvent
     * @description: opens the about dialog
     */
    @FXML
    private void aboutAction(ActionEvent event) {
        Pair<Stage, AboutController> pair = DialogUtil.showAboutDialog(aboutBtn.getScene().getWindow(),
                "/com/hu/fresvue/fxml/set/about.fxml");
        // A null pair means the dialog could not be created, so nothing is shown.
        if (pair != null) {
            Stage dialog = pair.getKey();
            AboutController controller = pair.getValue();
            // Filled before showAndWait, which blocks until the dialog closes.
            controller.fill();
            dialog.showAndWait();
        }
    }
}
