/*
 * Starts the JavaFX window: it loads main.fxml with the message bundle for the configured locale,
 * applies the configured button colour, and sizes and centres the stage on a screen's visual
 * bounds. Listeners on the stage position and on scene mouse press and release keep the stage
 * sized for whichever screen holds most of it, tracked in currentScreen. A language event rebuilds
 * the scene root in place and re-runs the sizing, colouring and login steps. When
 * GlobalData.isCfr() is true, a modal login dialog, and possibly a password-change dialog, runs
 * after the window appears.
 */
package com.hu.fresvue;

import com.hu.fresvue.controller.cfr.CfrLoginController;
import com.hu.fresvue.controller.cfr.UserUpdatePassController;
import com.hu.fresvue.db.ConfigDao;
import com.hu.fresvue.db.DataDao;
import com.hu.fresvue.db.UserDao;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.event.FormEvent;
import com.hu.fresvue.event.LanguageEvent;
import com.hu.fresvue.event.SetEvent;
import com.hu.fresvue.event.UserEvent;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.DialogUtil;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.LogUtil;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.UsbUtil;
import com.hu.fresvue.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主程序Application类
 * <p>
 *     应用程序加载fxml、监听窗口拖动到对应屏幕
 *     窗口自适应，主要功能为实现从大屏幕移动到小屏幕的缩放功能，从小屏幕移动到大屏幕的自动还原功能
 * </p>
 * */
public class MainApplication extends Application {

    /**
     * Named after javafx.application.Application rather than this class, so entries from here
     * appear under that logger name.
     */
    private static final Logger logger = LoggerFactory.getLogger(Application.class.getName());

    /**
     * Preferred window size; fitStageToVisualBounds uses it whenever the screen's usable area is
     * larger.
     */
    private static final double DESIGN_MIN_WIDTH = 1400;
    private static final double DESIGN_MIN_HEIGHT = 850;
    /**
     * Because these are smaller than the design sizes, the width and height formulas in
     * fitStageToVisualBounds always end up equal to the design size capped by the available area.
     */
    private static final double LAYOUT_MIN_WIDTH = 600;
    private static final double LAYOUT_MIN_HEIGHT = 400;
    /**
     * Floor applied last, so it wins even when the screen area is smaller and the window then
     * extends past the visual bounds.
     */
    private static final double ABS_MIN_WIDTH = 480;
    private static final double ABS_MIN_HEIGHT = 400;
    /**
     * Subtracted from the visual bounds before sizing, leaving a border of half this value on each
     * side once the window is centred.
     */
    private static final double VISUAL_MARGIN = 20;

    /**
     * Screen the window was last fitted to; only a different screen with enough overlap triggers a
     * refit.
     */
    private Screen currentScreen;
    /**
     * Set only by presses inside the scene, so a move made through the window's own title bar
     * leaves it false and is handled by the position listeners.
     */
    private boolean isDragging = false; // 标记是否正在拖动
    // 拖动阈值：当2/3的窗口面积在目标屏幕上时才触发缩放
    private double dragThreshold = 2.0 / 3.0;

    /**
     * The language listener is registered after the try block, so it exists even when the first
     * load fails.
     */
    @Override
    public void start(Stage stage) throws IOException {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle("com.hu.fresvue.language.message", new Locale(GlobalData.getLocal()));
            // Reading the language above has opened data.db, so the file exists and the tables are made here.
            initDb();
            FXMLLoader fxmlLoader = new FXMLLoader(MainApplication.class.getResource("main.fxml"), bundle);
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            stage.setResizable(true);
            stage.setTitle(XmlUtil.getInstance().getAppName());
            stage.getIcons().add(new Image("file:logo.png"));
            initButtonBackColor(scene);
            // Button colours are applied before the scene is shown, to nodes that exist only after
            // the FXML load.
            stage.setScene(scene);
            
            // 适配主屏可视区域并记录当前屏幕
            fitStageToVisualBounds(stage, Screen.getPrimary().getVisualBounds());
            // Taken from the position just set by the fit, before show, so the first drag compares
            // against the primary screen.
            currentScreen = getCurrentScreen(stage);
            stage.show();
            
            // 监听窗口位置变化
            setupDragMonitor(stage);
            // Runs after show because the login dialog is owned by the main window.
            if (GlobalData.isCfr())
                showLoginDialog(scene.getWindow());
        } catch (Exception e){
            logger.error(e.toString(), e);
        }
        // 切换语言时重新加载界面
        LanguageEvent.getInstance().addListener(event->{
            try {
                // Open forms are closed and the SetEvent and FormEvent listeners are cleared
                // first, so handlers of the old node tree do not stay registered when the new one
                // loads.
                FormEvent.getInstance().fireEvent(new ActionEvent("",new FormEvent.CloseTarget()));
                SetEvent.getInstance().clear();
                FormEvent.getInstance().clear();
                UsbUtil.closeUsb();
                ResourceBundle bundle = ResourceBundle.getBundle("com.hu.fresvue.language.message", new Locale(GlobalData.getLocal()));
                FXMLLoader fxmlLoader = new FXMLLoader(MainApplication.class.getResource("main.fxml"), bundle);
                Parent newRoot = fxmlLoader.load();
                // Only the root is swapped; the same scene and stage keep the drag listeners and
                // mouse handlers from setupDragMonitor, so they are not added twice.
                stage.getScene().setRoot(newRoot);
                Screen screen = getCurrentScreen(stage);
                // Refits to the screen under the window centre, falling back to the primary screen
                // when the centre lies outside every screen.
                fitStageToVisualBounds(stage, screen != null ? screen.getVisualBounds() : Screen.getPrimary().getVisualBounds());
                // The new root has fresh buttons without the inline colour, so the colour is
                // applied again.
                initButtonBackColor(stage.getScene());
                if (GlobalData.isCfr())
                    showLoginDialog(stage.getScene().getWindow());
                else if(UsbUtil.isConnected())
                    FormEvent.getInstance().fireEvent(new ActionEvent( UsbUtil.selData,new FormEvent.ConnectTarget()));
            }catch (Exception ee) {
                logger.error(ee.getLocalizedMessage());
                ee.printStackTrace();
            }
        });
    }

    /**
     * Does nothing when no colour is configured; otherwise appends the colour to each Button with
     * style class button that has no inline background and is not a menu button.
     */
    private void initButtonBackColor(Scene scene) {
        String btnColor = XmlUtil.getInstance().getBtnBackColor();
        if(StringTool.isNotEmpty(btnColor)) scene.getRoot().lookupAll(".button").forEach(node->{
            if(node instanceof Button){
                Button button = (Button) node;
                // 检查是否有单独设定的背景色，并跳过菜单按钮
                if(!hasBackgroundColorSet(button) && !button.getStyleClass().contains("menu-button")){
                    // added to the button's own inline style, which is kept
                    button.setStyle(button.getStyle() + ";-fx-background-color: "+btnColor+";");
                }
            }
        });
    }
    
    /**
     * 检查按钮是否有单独设定的背景色
     */
    private boolean hasBackgroundColorSet(Button button) {
        String style = button.getStyle();
        // Any inline property beginning with -fx-background, such as -fx-background-radius, counts
        // as a set colour, since the plain substring check covers the other two tests.
        if(style == null || style.isEmpty()){
            return false;
        }
        
        // 检查是否包含背景色相关属性
        return style.contains("-fx-background-color") || 
               style.contains("-fx-background") ||
               style.matches(".*-fx-background-color\\s*:.*");
    }

    /**
     * 获取当前窗口所在的屏幕
     */
    private Screen getCurrentScreen(Stage stage) {
        // 获取窗口中心点所在的屏幕
        double centerX = stage.getX() + stage.getWidth() / 2;
        // The centre decides the screen, so a window straddling two screens belongs to the one
        // holding its midpoint.
        double centerY = stage.getY() + stage.getHeight() / 2;
        
        // 查找包含中心点的屏幕
        ObservableList<Screen> screens = Screen.getScreensForRectangle(
            centerX, centerY, 1, 1
        );
        
        // Null when the centre lies outside every screen, for example above the top edge; callers
        // then keep the current screen.
        return screens.isEmpty() ? null : screens.get(0);
    }

    /**
     * 设置拖动监控
     */
    private void setupDragMonitor(Stage stage) {
        // 监听窗口位置变化
        stage.xProperty().addListener((obs, oldVal, newVal) -> {
            // Position changes while a scene drag is in progress are ignored; the release handler
            // does the check once instead.
            if (!isDragging) {
                checkAndMoveToScreen(stage);
            }
        });
        
        stage.yProperty().addListener((obs, oldVal, newVal) -> {
            if (!isDragging) {
                checkAndMoveToScreen(stage);
            }
        });
        
        // 监听鼠标按下和释放事件来跟踪拖动状态
        stage.getScene().setOnMousePressed(e -> {
            // These setters replace any press or release handler already on the scene.
            isDragging = true;
        });
        
        stage.getScene().setOnMouseReleased(e -> {
            isDragging = false;
            // 拖动结束后检查是否需要移动到新屏幕
            checkAndMoveToScreen(stage);
        });
    }

    /**
     * 检查并移动到对应屏幕
     */
    private void checkAndMoveToScreen(Stage stage) {
        // Nothing happens unless the screen under the centre differs from currentScreen and covers
        // at least dragThreshold of the window.
        Screen newScreen = getCurrentScreen(stage);
        
        // 如果窗口在不同的屏幕上，进行缩放和移动
        if (newScreen != null && !newScreen.equals(currentScreen)) {
            // 计算窗口与目标屏幕的交集比例
            double overlapRatio = calculateOverlapRatio(stage, newScreen);
            
            // 只有当超过阈值时才进行缩放
            if (overlapRatio >= dragThreshold) {
                moveWindowToScreen(stage, newScreen);
                // Recorded only after the refit, so a move below the threshold is checked again on
                // the next position change.
                currentScreen = newScreen;
            }
        }
    }
    
    /**
     * 计算窗口与屏幕的交集比例
     */
    private double calculateOverlapRatio(Stage stage, Screen screen) {
        // 窗口矩形
        double stageX = stage.getX();
        double stageY = stage.getY();
        double stageWidth = stage.getWidth();
        double stageHeight = stage.getHeight();
        
        // 屏幕矩形
        double screenMinX = screen.getVisualBounds().getMinX();
        double screenMinY = screen.getVisualBounds().getMinY();
        double screenMaxX = screen.getVisualBounds().getMaxX();
        double screenMaxY = screen.getVisualBounds().getMaxY();
        
        // 计算交集矩形
        double overlapMinX = Math.max(stageX, screenMinX);
        double overlapMinY = Math.max(stageY, screenMinY);
        double overlapMaxX = Math.min(stageX + stageWidth, screenMaxX);
        double overlapMaxY = Math.min(stageY + stageHeight, screenMaxY);
        
        // 计算交集面积
        double overlapWidth = Math.max(0, overlapMaxX - overlapMinX);
        double overlapHeight = Math.max(0, overlapMaxY - overlapMinY);
        double overlapArea = overlapWidth * overlapHeight;
        
        // 计算窗口总面积
        double windowArea = stageWidth * stageHeight;
        
        // Example: a 1400x850 window at x=1500 next to a screen starting at x=1920 and 1920 wide
        // overlaps it 980 pixels wide; with full height the ratio is 980/1400 = 0.7, above 2/3, so
        // it moves. A zero-area window returns 0.
        return windowArea > 0 ? overlapArea / windowArea : 0;
    }

    private void fitStageToVisualBounds(Stage stage, Rectangle2D bounds) {
        // The floor of 1 keeps the sizes positive when the margin exceeds a tiny bounds.
        double availW = Math.max(1, bounds.getWidth() - VISUAL_MARGIN);
        double availH = Math.max(1, bounds.getHeight() - VISUAL_MARGIN);
        // 在可用区域内取设计尺寸，不超过可视区域
        double width = Math.max(
                Math.min(LAYOUT_MIN_WIDTH, availW),
                Math.min(DESIGN_MIN_WIDTH, availW));
        // Example on 1920x1040 bounds: availW 1900 and availH 1020 give 1400x850, placed 260 right
        // and 95 down from the bounds origin. On 1280x680 bounds the result is 1260x660, offset 10
        // on each axis.
        double height = Math.max(
                Math.min(LAYOUT_MIN_HEIGHT, availH),
                Math.min(DESIGN_MIN_HEIGHT, availH));
        // With bounds 400 wide, availW 380 is raised to 480, and the centring below then gives a
        // negative x offset of -40.
        width = Math.max(ABS_MIN_WIDTH, Math.min(width, availW));
        height = Math.max(ABS_MIN_HEIGHT, Math.min(height, availH));
        // The minimum equals the fitted size, so the user cannot shrink the window below it on
        // this screen.
        stage.setMinWidth(width);
        stage.setMinHeight(height);
        stage.setWidth(width);
        stage.setHeight(height);
        // 在当前屏可视区域内居中
        stage.setX(bounds.getMinX() + (bounds.getWidth() - width) / 2);
        stage.setY(bounds.getMinY() + (bounds.getHeight() - height) / 2);
    }

    /**
     * 根据目标屏幕重新设置窗口尺寸并移动窗口
     */
    private void moveWindowToScreen(Stage stage, Screen screen) {
        // Moving to another screen re-runs the whole fit, so the window is resized and re-centred
        // on the target screen, not just moved.
        fitStageToVisualBounds(stage, screen.getVisualBounds());
    }

    private void initDb(){
        File file = new File("data.db");
        // If data.db is missing, no tables are created here.
        if(file.exists()) {
            ConfigDao.createTable();
            DataDao.createTable();
            UserDao.createTable();
        }
    }

    private void showLoginDialog(Window window){
        Pair<Stage, CfrLoginController> pair = DialogUtil.showCfrLoginDialog(window, "/com/hu/fresvue/fxml/cfr/cfr_login.fxml");
        // A null pair means no dialog was created and the method returns with no user set.
        if(pair!=null){
            Stage dialog = pair.getKey();
            CfrLoginController controller = pair.getValue();
            /** 模态显示 */
            dialog.showAndWait();
            // showAndWait blocks until the dialog closes, so the confirmed flag and the user are
            // final here.
            if(controller.isConfirmed()){
                User user = controller.getUser();
                // The user is stored before any password check, so a cancelled password change
                // still leaves it in GlobalData, but without a log entry or login event.
                if(user!=null){
                    GlobalData.setUser(user);
                    // 检查是否是初始密码（passWord == oriPass 且类型不为1）
                    if(user.getPassWord().equals(user.getOriPass()) && user.getType()!=1){
                        // 需要修改密码
                        Pair<Stage, UserUpdatePassController> passPair = DialogUtil.showUpdatePassDialog(window, "/com/hu/fresvue/fxml/cfr/update_pass.fxml");
                        // Login is logged and announced only when the new password is confirmed.
                        if(passPair!=null){
                            Stage passDialog = passPair.getKey();
                            UserUpdatePassController passController = passPair.getValue();
                            /** 模态显示 */
                            passDialog.showAndWait();
                            if(passController.isConfirmed()){
                                // 修改密码成功
                                LogUtil.log(LogOperateEnum.EVENT11, user.getUserName(), Constant.M89.text());
                                // 触发登录成功事件，通知所有监听器用户登录
                                UserEvent.getInstance().fireEvent(new ActionEvent(true, new UserEvent.LoginTarget()));
                                // A connect event is sent only when a device is connected but no
                                // device data has been selected yet.
                                if(UsbUtil.isConnected()&&UsbUtil.selData==null)
                                    FormEvent.getInstance().fireEvent(new ActionEvent(UsbUtil.selData,new FormEvent.ConnectTarget()));
                            }
                            // 修改密码取消，不中断后续流程
                        }
                    }else{
                        // 不需要修改密码，直接完成登录
                        LogUtil.log(LogOperateEnum.EVENT11, user.getUserName(), Constant.M89.text());
                        // 触发登录成功事件，通知所有监听器用户登录
                        UserEvent.getInstance().fireEvent(new ActionEvent(true, new UserEvent.LoginTarget()));
                        // Same logging, login event and connect rule as the password-change
                        // branch.
                        if(UsbUtil.isConnected()&&UsbUtil.selData==null)
                                FormEvent.getInstance().fireEvent(new ActionEvent(UsbUtil.selData,new FormEvent.ConnectTarget()));
                    }
                }
            }
            // 登录取消，不中断后续流程
        }
    }

    public static void main(String[] args) {
        // 全局异常处理器
        Thread.setDefaultUncaughtExceptionHandler((t, e)->{
            StringBuilder sb = new StringBuilder();
            sb.append("Uncaught exception: ").append(e.getClass().getName()).append("\n");
            
            // For an InvocationTargetException the wrapped cause is what gets logged, with its
            // class, message and stack, instead of the wrapper's own trace.
            if(e instanceof InvocationTargetException){
                Throwable cause = e.getCause();
                sb.append("Cause: ").append(cause!=null ? cause.getClass().getName() : "null").append("\n");
                if(cause != null){
                    sb.append("Cause message: ").append(cause.getMessage()).append("\n");
                    for(StackTraceElement element : cause.getStackTrace()){
                        sb.append("  at ").append(element.toString()).append("\n");
                    }
                }
            }else{
                sb.append("Message: ").append(e.getLocalizedMessage()).append("\n");
                for(StackTraceElement element : e.getStackTrace()){
                    sb.append("  at ").append(element.toString()).append("\n");
                }
            }
            
            // Logged once through the logger and once to standard error.
            logger.error(sb.toString());
            e.printStackTrace();
        });
        // The handler is installed before launch, so it also covers the JavaFX application thread.
        launch();
    }

    /**
     * Firing the close event first lets open forms close before the platform shuts down.
     */
    @Override
    public void stop() throws Exception {
        // 关闭应用就把所有页面关闭
        FormEvent.getInstance().fireEvent(new ActionEvent("",new FormEvent.CloseTarget()));
        super.stop();
    }
}
