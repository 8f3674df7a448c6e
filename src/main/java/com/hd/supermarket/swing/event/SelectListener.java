/*
 * Holds the one selected component shared by the Select listeners. Subclasses supply selectedStyle
 * and basicStyle. clearSelected restores the current component with basicStyle and then sets
 * selected to null.
 */
package com.hd.supermarket.swing.event;

import com.hd.supermarket.config.ColorConfig;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

/** 选中事件监听
 * @param <T>
 */
public abstract class SelectListener<T extends JComponent> extends PressedMouseListener{
	public static final Border DEFAULT_SELECT_BORDER = BorderFactory.createMatteBorder(1, 1, 1, 1,ColorConfig.COMMON_ORANGE);
	public static final Color DEFAULT_SELECT_BACKGROUND = ColorConfig.DEFAULT_SELECT_BACKGROUND;
	/**
	 * @description 选择的当前组件，如果没有则为空
	 */
	protected T selected;
	/**
	 * @description
	 * @return 当前选中
	 */
	public T getSelected() {
		return selected;
	}
	/**
	 * @description
	 * @return 是否有选择
	 */
	public boolean hasSelected(){
		return selected != null;
	}
	
	/**
	 * @description 清除选中
	 */
	public void clearSelected() {
		if(hasSelected()){
			basicStyle(selected);
			selected = null;
		}
	}
	
	/**
	 * @description 设置选中样式
	 * @param t
	 */
	public abstract void selectedStyle(T t);
	
	/**
	 * @description 设置基础样式
	 * @param t
	 */
	public abstract void basicStyle(T t);
	
	
	/** 第一个显示选中 ,其余显示基础样式
	 */	
	public void firstSelectedAndOtherBasic(T t){
		// Called once per component while building a group. On a fresh listener, passing a, b and
		// c leaves a selected and b and c in the basic style.
		if(selected == null){
			selectedStyle(t);
			selected = t;
		}else {
			basicStyle(t);
		}
	}
	
	/**
	 * @description 判断是否选中
	 */	
	public boolean isSelected(Object source) {
		// Compares by identity. Returns false whenever nothing is selected.
		return selected != null ? selected == source : false;
	}


}
