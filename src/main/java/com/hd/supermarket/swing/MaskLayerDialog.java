package com.hd.supermarket.swing;

import com.hd.supermarket.view.MainFrame;

import java.awt.Color;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

/**
 * 弹窗蒙层
 */
public class MaskLayerDialog extends javax.swing.JDialog {

	/**
	 * One mask per owner class simple name, so two owners of the same class share one mask, which is
	 * recreated for the new owner once its previous owner has been disposed.
	 */
	private static Map<String, MaskLayerDialog> map = new HashMap<>();
	
	/**
	 * 私有构造
	 */
	private MaskLayerDialog(Window owner) {
		super(owner);
		// Must come before setOpacity, since translucency is only allowed on undecorated windows.
		setUndecorated(true);
		if (getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(java.awt.GraphicsDevice.WindowTranslucency.TRANSLUCENT)) setOpacity(.5f);
		getContentPane().setBackground(Color.BLACK);
	}
	
	/**
	 * 获取蒙层实例
	 */
	private static MaskLayerDialog getInstance(Window owner) {
		String key = owner.getClass().getSimpleName();
		MaskLayerDialog mask = map.get(key);
		if(mask == null || (mask.getOwner() != owner && !mask.getOwner().isDisplayable())) {
			map.put(key, new MaskLayerDialog(owner));
		}
		return map.get(key);
	}

	/**
	 * 显示蒙层
	 */
	public static void showing() {
		showing(MainFrame.getInstance());
	}
	
	/**
	 * 显示蒙层
	 */
	public static void showing(Window owner) {
		MaskLayerDialog maskLayerDialog = getInstance(owner);
		if(!maskLayerDialog.isVisible()) {
			// Size and position always follow the main frame, whatever the owner.
			MainFrame mianFrame = MainFrame.getInstance();
			maskLayerDialog.setSize(mianFrame.getSize());
			maskLayerDialog.setLocation(mianFrame.getLocation());
			maskLayerDialog.setVisible(true);
		}
	}

	/**
	 * 关闭蒙层
	 */
	public static void hidden() {
		hidden(MainFrame.getInstance());
	}
	
	/**
	 * 关闭蒙层
	 */
	public static void hidden(Window owner) {
		MaskLayerDialog maskLayerDialog = getInstance(owner);
		if(maskLayerDialog != null && maskLayerDialog.isVisible()) {
			// Disposed rather than removed from the map, so the same mask is shown again later.
			maskLayerDialog.dispose();
		}
	}
}
