/*
 * Controls the expert-function tab pane. After each login event it enables the user, permission
 * and login tabs only for user type 1, and enables the log tab only with the AUTH3 right. When the
 * selected tab changes, it broadcasts the tab's fx:id as a jump event, which MainController and
 * LogController use to swap panes or reload data.
 */
package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.enums.AuthEnum;
import com.hu.fresvue.event.FormEvent;
import com.hu.fresvue.event.UserEvent;
import com.hu.fresvue.util.GlobalData;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Tab;

public class CfrController {
	@FXML
	private Tab userTab;//用户管理
	@FXML
	private Tab perTab;//权限管理
	@FXML
	private Tab logTab;//系统日志
	@FXML
	private Tab loginTab;//登录管理

	@FXML
	private void initialize() {
		//UserEvent
		UserEvent.getInstance().addListener(event->{
			if(event.getTarget() instanceof UserEvent.LoginTarget) {
				// after a logout no user is set, and no type opens the administrator's tabs
				int type = GlobalData.getUser() == null ? 0 : GlobalData.getUser().getType();
				// With no user, type becomes 0, so these three tabs are disabled.
				userTab.setDisable(type != 1);
				perTab.setDisable(type != 1);
				loginTab.setDisable(type != 1);
				if(!GlobalData.getAuths().contains(AuthEnum.AUTH3.getCode())) {
					logTab.setDisable(true);
				}else {
					logTab.setDisable(false);
				}
			}
		});
	}

	@FXML
	private void onCfrTabChange(Event event) {
		Tab tab = (Tab)event.getSource();
		// The tab's fx:id is the event source, matched against ids such as "logTab" by the
		// listeners.
		FormEvent.getInstance().fireEvent(new ActionEvent(tab.getId(), new FormEvent.JumpTarget()));
	}

}
