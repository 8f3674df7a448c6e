/*
 * Contract with a single no-argument bindHotKey callback for implementers.
 */
package com.hd.supermarket.common;

/**
 * 热键监听
 */
public interface IBindHotKey {

	void bindHotKey();
}
