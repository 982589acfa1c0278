/*
 * Builds the application's modal dialogs from FXML files and returns each one as a stage paired
 * with its controller. Every public method calls getDialog, which does four things: it loads the
 * FXML with the message bundle for the configured language, makes an undecorated window-modal
 * stage, lays a dimming layer over the owner's root pane, and centres the dialog when it appears.
 * The public method then gives the controller its stage and any starting data. None of them shows
 * the stage, so the caller must do that. A null result means loading failed and an error alert has
 * already been displayed.
 */
package com.hu.fresvue.util;

import com.hu.fresvue.controller.cfr.CfrLoginController;
import com.hu.fresvue.controller.cfr.SignAddController;
import com.hu.fresvue.controller.cfr.SignController;
import com.hu.fresvue.controller.cfr.UserAddController;
import com.hu.fresvue.controller.cfr.UserUpdatePassController;
import com.hu.fresvue.controller.pre.DeviceReadController;
import com.hu.fresvue.controller.pre.HistoryExportController;
import com.hu.fresvue.controller.pre.HistoryFilterController;
import com.hu.fresvue.controller.pre.NoteEditController;
import com.hu.fresvue.controller.pre.SignRecordController;
import com.hu.fresvue.controller.set.AboutController;
import com.hu.fresvue.entity.Data;
import com.hu.fresvue.entity.Sign;
import com.hu.fresvue.entity.User;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Pair;

public class DialogUtil {

    /**
     * The controller comes from the controller class declared in the FXML, so the file passed must
     * declare an AboutController or the assignment fails. The same holds for every method below.
     */
    public static Pair<Stage, AboutController> showAboutDialog(Window owner, String fxml) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            AboutController controller = loader.getController();
            // Handing the controller its stage lets it close the dialog. Hiding the stage is the
            // step that removes the dim layer added by getDialog.
            controller.setDialogStage(dialog);
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    public static Pair<Stage, DeviceReadController> showDeviceReadDialog(Window owner, String fxml) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            DeviceReadController controller = loader.getController();
            controller.setDialogStage(dialog);
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    public static Pair<Stage, HistoryExportController> showHistoryExportDialog(Window owner, String fxml) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            HistoryExportController controller = loader.getController();
            controller.setDialogStage(dialog);
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    /**
     * The start and end date strings are passed on unchanged, after the stage has been set.
     */
    public static Pair<Stage, HistoryFilterController> showHistoryFilterDialog(Window owner, String fxml, String startDate, String endDate) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            HistoryFilterController controller = loader.getController();
            controller.setDialogStage(dialog);
            controller.setDate(startDate, endDate);
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    /**
     * This overload takes a Data record and loads a SignRecordController. The overload without
     * Data further down returns a SignController instead.
     */
    public static Pair<Stage, SignRecordController> showSignDialog(Window owner, String fxml, Data data) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            SignRecordController controller = loader.getController();
            controller.setDialogStage(dialog);
            controller.setData(data);
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    /**
     * Only the note text and the id are read from data, so data must be non-null. The controller
     * never receives the Data object itself.
     */
    public static Pair<Stage, NoteEditController> showNoteEditDialog(Window owner, String fxml, Data data) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            NoteEditController controller = loader.getController();
            controller.setDialogStage(dialog);
            controller.setNote(data.getNote(), data.getId());
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    /**
     * Shares SignAddController with showAddSignDialog. The only difference is that this controller
     * also receives sign.
     */
    public static Pair<Stage, SignAddController> showUpdateSignDialog(Window owner, String fxml, Sign sign) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            SignAddController controller = loader.getController();
            controller.setDialogStage(dialog);
            controller.setSign(sign);
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    public static Pair<Stage, SignController> showSignDialog(Window owner, String fxml) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            SignController controller = loader.getController();
            controller.setDialogStage(dialog);
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    public static Pair<Stage, SignAddController> showAddSignDialog(Window owner, String fxml) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            SignAddController controller = loader.getController();
            controller.setDialogStage(dialog);
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    public static Pair<Stage, CfrLoginController> showCfrLoginDialog(Window owner, String fxml) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            CfrLoginController controller = loader.getController();
            controller.setDialogStage(dialog);
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    /**
     * Calls init() after setDialogStage, which is the one step that separates it from
     * showAddUserDialog.
     */
    public static Pair<Stage, UserAddController> showInitUserDialog(Window owner, String fxml) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            UserAddController controller = loader.getController();
            controller.setDialogStage(dialog);
            controller.init();
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    /**
     * Uses the same UserAddController form as showAddUserDialog, and gives it user before
     * returning.
     */
    public static Pair<Stage, UserAddController> showUpdateUserDialog(Window owner, String fxml, User user) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            UserAddController controller = loader.getController();
            controller.setDialogStage(dialog);
            controller.setUser(user);
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    public static Pair<Stage, UserUpdatePassController> showUpdatePassDialog(Window owner, String fxml) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            UserUpdatePassController controller = loader.getController();
            controller.setDialogStage(dialog);
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    public static Pair<Stage, UserAddController> showAddUserDialog(Window owner, String fxml) {
        Pair<Stage, FXMLLoader> pair = getDialog(owner, fxml);
        if (pair != null) {
            Stage dialog = pair.getKey();
            FXMLLoader loader = pair.getValue();
            UserAddController controller = loader.getController();
            controller.setDialogStage(dialog);
            return new Pair<>(dialog, controller);
        }
        return null;
    }

    /**
     * Returns the pane to dim: the owner stage's scene root when that root is a Pane, or the
     * content of a root ScrollPane when that content is a Pane. A non-Stage owner, a stage with no
     * scene, or any other kind of root gives null, and then no dim layer is added.
     */
    private static Pane findTargetPane(Window owner) {
        if (!(owner instanceof Stage)) return null;
        Scene ownerScene = ((Stage) owner).getScene();
        if (ownerScene == null) return null;
        javafx.scene.Parent sceneRoot = ownerScene.getRoot();
        if (sceneRoot instanceof Pane) return (Pane) sceneRoot;
        if (sceneRoot instanceof javafx.scene.control.ScrollPane) {
            javafx.scene.Node content = ((javafx.scene.control.ScrollPane) sceneRoot).getContent();
            if (content instanceof Pane) return (Pane) content;
        }
        return null;
    }

    /**
     * Returns the stage, not yet shown, together with its loader so the caller can fetch the
     * controller. Returns null after showing an error alert when the FXML cannot be read.
     */
    private static Pair<Stage, FXMLLoader> getDialog(Window owner, String fxml) {
        try {
            FXMLLoader loader = new FXMLLoader();
            // A path without a leading slash is resolved against this class's package; a path with
            // one is resolved from the classpath root.
            loader.setLocation(DialogUtil.class.getResource(fxml));
            // GlobalData.getLocal gives zh when the language setting is 1 and en otherwise. The
            // FXML's %key texts are then taken from that language's message bundle.
            ResourceBundle bundle = ResourceBundle.getBundle("com.hu.fresvue.language.message", new Locale(GlobalData.getLocal()));
            loader.setResources(bundle);
            // load builds the node tree and creates the declared controller. An IOException here
            // goes to the catch below.
            Parent root = loader.load();

            Stage dialog = new Stage();
            // initOwner and initModality must run before the stage is first shown. WINDOW_MODAL
            // blocks input to the owner window and its ancestors, not to other windows.
            dialog.initOwner(owner);
            dialog.initModality(Modality.WINDOW_MODAL);
            // TRANSPARENT removes the system frame, so the FXML root draws the whole dialog.
            dialog.initStyle(StageStyle.TRANSPARENT);
            dialog.setResizable(false);

            // 遮罩层：扩展到父窗口容器区域
            StackPane dimLayer = new StackPane();
            dimLayer.setStyle("-fx-background-color: rgba(0, 0, 0, 0.6);");
            Pane targetPane = findTargetPane(owner);
            if (targetPane != null) {
                // The layer's preferred size is bound to the pane's size, so it keeps covering the
                // pane when the owner resizes. Because it is added last, it is painted above the
                // pane's existing children.
                dimLayer.prefWidthProperty().bind(targetPane.widthProperty());
                dimLayer.prefHeightProperty().bind(targetPane.heightProperty());
                targetPane.getChildren().add(dimLayer);
            }
            // The layer is added here, before the caller shows the dialog, and only this hidden
            // handler takes it off again.
            dialog.setOnHidden(e -> {
                if (targetPane != null) {
                    targetPane.getChildren().remove(dimLayer);
                }
            });

            Scene scene = new Scene(root);
            dialog.setScene(scene);
            // Sizes the stage to the root's preferred size, which gives the width and height used
            // for centring.
            dialog.sizeToScene();

            // Centring runs in onShown, once the shown dialog's size is settled. Example: an owner
            // at x 100 with width 800 and a 400-wide dialog gives x = 100 + (800 - 400) / 2 = 300.
            // y is worked out the same way.
            dialog.setOnShown(e -> {
                if (owner instanceof Stage) {
                    Stage ownStage = (Stage) owner;
                    dialog.setX(ownStage.getX() + (ownStage.getWidth() - dialog.getWidth()) / 2);
                    dialog.setY(ownStage.getY() + (ownStage.getHeight() - dialog.getHeight()) / 2);
                }
            });

            return new Pair<>(dialog, loader);
        } catch (IOException e) {
            e.printStackTrace();
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error");
            alert.setHeaderText("Unload form");
            alert.setContentText(e.getLocalizedMessage());
            alert.showAndWait();
        }
        return null;
    }

}
