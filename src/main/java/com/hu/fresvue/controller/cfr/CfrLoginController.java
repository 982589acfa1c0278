/*
 * Validates the expert login dialog and closes it only when the credentials pass. The checks run
 * in order: non-empty fields, user exists, lockout after repeated failures, password match,
 * account expiry, then locked status. A wrong password stores the user's failure count and writes
 * an operation log. The looked-up user stays available through getUser.
 */
package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.controller.base.DialogController;
import com.hu.fresvue.db.UserDao;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.enums.UserStatusEnum;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.ConfigKey;
import com.hu.fresvue.util.ConfigUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.LogUtil;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.TimeTool;

import java.time.LocalDateTime;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

public class CfrLoginController extends DialogController {

	@FXML
	private TextField usernameField;
	@FXML
	private PasswordField passwordField;

	/**
	 * Set by every lookup in validateInput, even when a later check fails. It is therefore
	 * meaningful only after the dialog was confirmed.
	 */
	private User user;

	@Override
	public void handleConfirm(ActionEvent event) {
		if (validateInput()) {
			setConfirmed(true);
			getDialogStage().close();
		}
	}

	public boolean validateInput() {
		if (usernameField.getText().isEmpty()) {
			AlertUtil.showErrorAlert(Constant.M91.text());
			return false;
		}
		if (passwordField.getText().isEmpty()) {
			AlertUtil.showErrorAlert(Constant.M92.text());
			return false;
		}
		//验证账号、密码
		user = UserDao.get(usernameField.getText());
		if (user == null) {
			AlertUtil.showErrorAlert(Constant.M93.text());
			return false;
		}
		//验证登录次数
		int loginNum = StringTool.parseInt(ConfigUtil.get(ConfigKey.LOGIN_NUM));
		int nextMinute = StringTool.parseInt(ConfigUtil.get(ConfigKey.SAFE_TIME));
		boolean hadOver = false;//用来控制登录次数是否清空
		// Lockout applies only when both settings are positive and the failure count has reached
		// the limit. Example: limit 5, safe time 10, num 5 and next 12:00 block login until 12:10.
		if(loginNum > 0 && nextMinute > 0 && user.getNum() >= loginNum) {
			LocalDateTime overLocal = TimeTool.strToLocalTime(user.getNext()).plusMinutes(nextMinute);
			if(LocalDateTime.now().isBefore(overLocal)) {//未过期
				AlertUtil.showErrorAlert(String.format(Constant.M94.text(), TimeTool.localTimeToStr(overLocal)));
				return false;
			}else {//已过期，清空登录信息
				// The lockout window has passed, so a further wrong password restarts counting
				// from 0 instead of adding to the old count.
				hadOver = true;
			}
		}
		if(user.getPassWord().equals(passwordField.getText())) {//密码验证成功
			//验证有效期
			int overDay = StringTool.parseInt(ConfigUtil.get(ConfigKey.OVER_TIME));
			// Expiry counts overDay days from the user's over time. Type 1 users, users without an
			// over time, and a setting of 0 or less skip this check.
			if(overDay > 0 && user.getType() != 1 && StringTool.isNotEmpty(user.getOver())) {//非超级管理员
				LocalDateTime overLocal = TimeTool.strToLocalTime(user.getOver()).plusDays(overDay);
				if(overLocal.isBefore(LocalDateTime.now())) {//已过期
					AlertUtil.showErrorAlert(Constant.M95.text());
					return false;
				}
			}
			//验证用户状态
			if(user.getStatus() == UserStatusEnum.LOCK.getCode()) {//禁用
				AlertUtil.showErrorAlert(Constant.M180.text());
				return false;
			}
		}else {
			if(hadOver) {//清空登录信息
				// The count is reset before UserDao.setNum saves it, so an expired lockout does
				// not carry over.
				user.setNum(0);
			}
			//记录登录次数
			UserDao.setNum(user);
			//添加操作日志
			LogUtil.log(LogOperateEnum.EVENT11, usernameField.getText(), Constant.M96.text());
			AlertUtil.showErrorAlert(Constant.M97.text());
			return false;
		}
		return true;
	}

	public User getUser() {
		return user;
	}
}
