/*
 * Holds the normal and selected background and foreground colors for one display style, with
 * fields open for direct reading.
 */
package com.hd.supermarket.config;

import java.awt.Color;

/**
 * <p>样式颜色
 * @Description: 样式颜色
 */
public class Style {
	//背景色
	public Color backgroundColor;
	//前景色
	public Color foregroundColor;
	//选中背景色
	public Color selectedBackgroundColor;
	//选中前景色
	public Color selectedForegroundColor;

	Style(Color backgroundColor, Color foregroundColor, Color selectedBackgroundColor, Color selectedForegroundColor) {
		super();
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
		this.selectedBackgroundColor = selectedBackgroundColor;
		this.selectedForegroundColor = selectedForegroundColor;
	}

	/**
	 * The two-color form reuses the normal colors for the selected state, so a selected item looks
	 * the same as an unselected one.
	 */
	Style(Color backgroundColor, Color foregroundColor) {
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
		this.selectedBackgroundColor = backgroundColor;
		this.selectedForegroundColor = foregroundColor;
	}
}
