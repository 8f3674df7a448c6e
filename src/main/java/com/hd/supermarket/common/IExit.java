package com.hd.supermarket.common;

/**
 * 全局退出，子类重写该方法，可自定义全局退出监听事件
 *
 */
public interface IExit {
	/**
	 * 全局退出事件
	 * */
	boolean exit();
}
