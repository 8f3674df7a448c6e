package com.hd.supermarket.swing.event;

import java.awt.event.ActionEvent;

/** 开关按钮 状态改变监听
 */
public interface SwitchListener {
	/**
	 * @description 开启
	 */
	 void on(ActionEvent e);
	
	/**
	 * @description 关闭
	 */
	 void off(ActionEvent e);
	
}
