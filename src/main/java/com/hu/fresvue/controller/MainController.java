/*
 * Drives the main window's navigation. A left button bar chooses which center pane and which
 * right-side pane are visible, and listeners on the shared form, history and user event buses move
 * that choice from elsewhere. One center node and at most one right node are visible at a time.
 * middleNode and rightNode remember them, so each switch hides the old node before showing the new
 * one. The selected button gets the "selected" style class, plus an inline background when a
 * button color is configured. Login events recheck which buttons the current user's rights enable.
 */
package com.hu.fresvue.controller;

import com.hu.fresvue.enums.AuthEnum;
import com.hu.fresvue.event.FormEvent;
import com.hu.fresvue.event.HistoryEvent;
import com.hu.fresvue.event.SetEvent;
import com.hu.fresvue.event.UserEvent;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.UsbUtil;
import com.hu.fresvue.util.XmlUtil;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class MainController {
    @FXML
    private Button preBtn;
    @FXML
    private Button configBtn;
    @FXML
    private Button setBtn;

    /**
     * The left-bar button drawn as selected. Whoever changes it must first strip the class and
     * inline color from the old button.
     */
    private Button selectedButton;//选中的按钮

    @FXML
    private VBox preBox;//实验面板
    @FXML
    private AnchorPane configPane;//实验前配置
    @FXML
    private TableView historyTable;//历史实验
    @FXML
    private AnchorPane setPane;//设置面板
    @FXML
    private TabPane cfrTab;//专家功能TabPane

    /**
     * The center pane now shown. It is never null, because initialize sets it to preBox before any
     * handler runs.
     */
    private Node middleNode;//中间面板
    @FXML
    private AnchorPane rInfoPane;//右侧信息面板
    @FXML
    private AnchorPane rHistoryPane;//右侧实验历史面板
    @FXML
    private AnchorPane rSetPane;//右侧设置面板
    @FXML
    private AnchorPane rStartupPane;//专家功能开机面板
    @FXML
    private AnchorPane rUserPane;//专家功能用户面板
    @FXML
    private AnchorPane rSignPane;//专家功能签名面板
    @FXML
    private AnchorPane rLogPane;//专家功能日志面板
    @FXML
    private AnchorPane rLoginPane;//专家功能登录面板
    @FXML
    private ImageView subLogoImg;//logo
    /**
     * The right pane now shown. It can be null after the permission tab is chosen, so it is
     * null-checked before hiding.
     */
    private Node rightNode;//右侧面板
    
    /**
     * Configured background for the selected button. When it is empty, no inline style is ever set
     * and selection relies only on the style class.
     */
    private String btnColor;
    
    @FXML
    private void initialize() {
    	//初始化Usb
    	UsbUtil.initUsb();
    	
    	// The logo is a file beside the working directory. The true flag loads it in the
    	// background, so startup does not wait on it.
    	subLogoImg.setImage(new Image("file:sub_logo.png", true));
    	
    	//设置按钮栏颜色
    	btnColor = XmlUtil.getInstance().getBtnBackColor();
        // The experiment button starts out selected, which matches preBox and rInfoPane being the
        // first visible panes.
        preBtn.getStyleClass().add("selected");
        if(StringTool.isNotEmpty(btnColor)) {
        	preBtn.setStyle("-fx-background-color: " + btnColor + ";");
        }
        selectedButton = preBtn;
        middleNode = preBox;
        rightNode = rInfoPane;
        //FormEvent
        FormEvent.getInstance().addListener(e->{
            ActionEvent event = (ActionEvent)e;
            if(event.getTarget() instanceof FormEvent.JumpTarget) {//跳转定位
                // For jump events, the event source carries the id of the expert-function tab that
                // was opened.
                cfrTabChange((String)event.getSource());
            }else if(event.getTarget() instanceof FormEvent.ConnectTarget) {//连接串口
            	//读取权限
                if(GlobalData.getAuths().contains(AuthEnum.AUTH1.getCode())) {
                	configBtn.setDisable(false);
                }else {
                	configBtn.setDisable(true);
                }
                //左侧按钮栏跳到实验面板
                if(selectedButton != null) {
                	selectedButton.getStyleClass().remove("selected");
                	if(StringTool.isNotEmpty(btnColor)) {
                		// An inline style overrides the class style, so the old button's inline
                		// color is set back to white by hand.
                		selectedButton.setStyle("-fx-background-color: white;");
                	}
                }
                selectedButton = preBtn;
                preBtn.getStyleClass().add("selected");
                if(StringTool.isNotEmpty(btnColor)) {
                	preBtn.setStyle("-fx-background-color: " + btnColor + ";");
                }
                //右侧面板跳转
                if(rightNode != null) {
                    rightNode.setVisible(false);
                }
                rightNode = rInfoPane;
                rightNode.setVisible(true);
            }else if(event.getTarget() instanceof FormEvent.DisconnectTarget) {//断开串口
            	//左侧按钮栏跳到实验面板
                configBtn.setDisable(true);
                if(selectedButton != null) {
                	selectedButton.getStyleClass().remove("selected");
                	if(StringTool.isNotEmpty(btnColor)) {
                		selectedButton.setStyle("-fx-background-color: white;");
                	}
                }
                selectedButton = preBtn;
                preBtn.getStyleClass().add("selected");
                if(StringTool.isNotEmpty(btnColor)) {
                	preBtn.setStyle("-fx-background-color: " + btnColor + ";");
                }
                //中间面板跳转
                middleNode.setVisible(false);
                middleNode = preBox;
                middleNode.setVisible(false);
            }
        });
        HistoryEvent.getInstance().addListener(e->{
            ActionEvent event = (ActionEvent)e;
            if(event.getTarget() instanceof HistoryEvent.DetailTarget) {//跳转详情页
            	// While the settings page is selected, a detail request leaves the center pane
            	// alone. Otherwise the experiment pane is shown for the detail.
            	if(!"setBtn".equals(selectedButton.getId())) {
            		middleNode.setVisible(false);
                    middleNode = preBox;
                    middleNode.setVisible(true);
            	}
            	//opened from the history list: its statistics show in the right pane too, above Back
            	if("historyBtn".equals(selectedButton.getId())) {
            		rInfoPane.setVisible(true);
            	}
            }else if(event.getTarget() instanceof HistoryEvent.BackTarget) {//返回历史页，显示历史列表
            	// Back returns to the history table and hides the statistics pane that the detail
            	// view may have shown.
            	middleNode.setVisible(false);
                middleNode = historyTable;
                middleNode.setVisible(true);
                rInfoPane.setVisible(false);
            }
        });
        //UserEvent
        UserEvent.getInstance().addListener(e->{
            ActionEvent event = (ActionEvent)e;
            if(event.getTarget() instanceof UserEvent.LoginTarget) {//登录事件
            	//校验权限: the user logged in now may hold rights the last one lacked
            	configBtn.setDisable(!GlobalData.getAuths().contains(AuthEnum.AUTH1.getCode()) || !UsbUtil.isConnected());
            	// The settings button depends only on the AUTH5 right.
            	setBtn.setDisable(!GlobalData.getAuths().contains(AuthEnum.AUTH5.getCode()));
            }
        });
    }
    
    @FXML
    private void onClick(ActionEvent event) {
    	
    }
    
    @FXML
    private void handleMenuButtonClick(ActionEvent event) {
    	// Shared click handler for every left-bar button. It moves the selection mark, hides the
    	// current center and right panes, picks new panes by the button's fx:id, shows them, then
    	// notifies listeners of page changes.
    	if(selectedButton != null) {
    		selectedButton.getStyleClass().remove("selected");
    		if(StringTool.isNotEmpty(btnColor)) {
        		selectedButton.setStyle("-fx-background-color: white;");
        	}
    	}
    	Button button = (Button)event.getSource();
    	button.getStyleClass().add("selected");
    	if(StringTool.isNotEmpty(btnColor)) {
    		button.setStyle("-fx-background-color: " + btnColor + ";");
    	}
    	selectedButton = button;
    	middleNode.setVisible(false);
    	if(rightNode != null) {
    		rightNode.setVisible(false);
    	}
    	// rInfoPane is hidden even when it is not rightNode, because a history detail can leave it
    	// visible next to rHistoryPane.
    	rInfoPane.setVisible(false);
    	// An id not listed here keeps the previous center and right nodes, which are then shown
    	// again.
    	switch (button.getId()) {
        case "preBtn":
        	middleNode = preBox;
        	rightNode = rInfoPane;
            break;
        case "configBtn":
        	middleNode = configPane;
        	rightNode = rInfoPane;
            break;
        case "historyBtn":
        	middleNode = historyTable;
        	rightNode = rHistoryPane;
            break;
        case "cfrBtn":
        	middleNode = cfrTab;
        	rightNode = rStartupPane;
            break;
        case "setBtn":
        	middleNode = setPane;
        	rightNode = rSetPane;
            break;
        default:
            break;
    	}
    	middleNode.setVisible(true);
    	rightNode.setVisible(true);
    	// Only the experiment and history pages announce the switch. The event source is 1 for the
    	// experiment page and 2 for history.
    	switch (button.getId()) {
        case "preBtn":
            FormEvent.getInstance().fireEvent(new ActionEvent(1, new FormEvent.ChangeTarget()));
            break;
        case "historyBtn":
            FormEvent.getInstance().fireEvent(new ActionEvent(2, new FormEvent.ChangeTarget()));
            break;
        default:
            break;
    	}
    }
    
    /**
     * 专家功能Tab切换
     */
    private void cfrTabChange(String id) {
        // Swaps the right pane to match the expert tab id sent by the tab pane. The current pane
        // is hidden first, so only one right pane stays visible.
        if(rightNode != null) {
            rightNode.setVisible(false);
        }
        switch (id) {
            case "startTab":
                rightNode = rStartupPane;
                break;
            case "userTab":
                rightNode = rUserPane;
                break;
            case "perTab":
                // The permission tab has no right pane. Null leaves the right side empty, and
                // later switches skip hiding it.
                rightNode = null;
                break;
            case "signTab":
                rightNode = rSignPane;
                break;
            case "logTab":
                rightNode = rLogPane;
                break;
            case "loginTab":
                rightNode = rLoginPane;
                break;
            // An unknown id keeps the current right pane, which is shown again below.
            default:
                break;
        }
        if(rightNode != null) {
            rightNode.setVisible(true);
        }
    }

	@FXML
	private void saveLoginSetAction(ActionEvent event) {
		// Broadcasts a request to save the login settings. The empty source carries no data, so
		// listeners read the values themselves.
		SetEvent.getInstance().fireEvent(new ActionEvent("", new SetEvent.LoginTarget()));
	}
}
