/*
 * Generic contract that maps an object of type T to a Swing JComponent.
 */
package com.hd.supermarket.common;

import javax.swing.JComponent;

public interface ISelectButton<T> {
	JComponent getButton(T obj);
}
