package com.hu.fresvue.controller.set;

import com.hu.fresvue.controller.base.DialogController;

import javafx.fxml.FXML;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * @description AboutController: about viewController
 */
public class AboutController extends DialogController {
    /**
     * Typed as an image view despite its name; fill() sets its image.
     */
    @FXML
    private ImageView textArea;

    @FXML
    private void initialize() {
    }

    /**
     * @description: loads about.jpg into the image view
     */
    public void fill() {
        // The second argument loads the image in the background, so the view may show nothing
        // until loading ends; the path is relative to the working directory.
        textArea.setImage(new Image("file:about.jpg", true));
    }
}
