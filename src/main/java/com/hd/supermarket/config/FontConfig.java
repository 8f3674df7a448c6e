/*
 * Shares Swing Font instances across the UI as mutable static fields, most built at class load
 * from basicFontName and basicFontSize. update rebuilds a subset from the current name and size
 * after those fields change; fonts it skips, such as the Impact and Microsoft YaHei ones, keep
 * their initial values. updateFont walks the main frame's content pane and swaps one Font object
 * for another on each component that still holds the old one, matched by reference.
 */
package com.hd.supermarket.config;

import com.hd.supermarket.view.MainFrame;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JPanel;

/**
 * 字体文件 <br>
 */
public class FontConfig {
	/** 普通字体,及显示字写文本字体 */
	public static String basicFontName = "宋体";

	public static String KaiTi = "楷体";
	/**
	 * Used for the sales amount and chart fonts, which update does not rebuild.
	 */
	public static String Microsoft_YaHei = "Microsoft YaHei";

	/** 主字体大小 */
	public static int basicFontSize = 16;
	/** 宋体文本字体 */
	public static Font basicFont = new Font(basicFontName, Font.PLAIN, basicFontSize);
	/**
	 * Bold counterpart of basicFont; both are rebuilt in update.
	 */
	public static Font boldFont = new Font(basicFontName, Font.BOLD, basicFontSize);
	/** 数字且加粗文本字体 */
	public static Font weightFont = new Font("Impact", Font.BOLD, 26);
	/** 数字且加粗文本字体 较小 */
	public static Font weightFontMin = new Font("Impact", Font.BOLD, 20);

	/** 宋体文本字体/对话框标题字体 */
	public static Font dialogTitleFont = new Font(basicFontName, Font.BOLD, basicFontSize);
	/** 宋体文本字体/对话框内部字体 */
	public static Font dialogFont = new Font(basicFontName, Font.PLAIN, basicFontSize);
	/** 确认对话框信息字体 */
	public static Font messageFont = new Font(basicFontName, Font.BOLD, 24);

	/** 数字键盘字体 */
	public static Font numberKeyboardFont = new Font(basicFontName, Font.BOLD, 22);
	/** 数字键盘字体百分比% */
	public static Font numberKeyboardPercentageFont = new Font(basicFontName, Font.BOLD, 30);
	/** 数字键盘内标题字体 */
	public static Font numberKeyboardTitleFont = new Font(basicFontName, Font.BOLD, 24);

	/** 登陆框特殊字体 */
	public static Font loginFrameFont = new Font(basicFontName, Font.BOLD, 28);

	/** 菜单面板字体 */
	public static Font memuPanelFont = new Font(basicFontName, Font.BOLD, basicFontSize);
	/** 导航面板字体 */
	public static Font navigationPanelFont = new Font(basicFontName, Font.BOLD, basicFontSize);

	/**
	 * Starts at size 46, while update rebuilds it at 36, so its size differs before and after the
	 * first update.
	 */
	public static Font navigationPanelShopNameFont = new Font(basicFontName, Font.BOLD, 46);

	/** 销售面板字体 */
	/** 内容板块标题字体-粗 */
	public static Font salesPanelTouchBoldFont = new Font(basicFontName, Font.BOLD, 14);
	/** 内容板块标题字体-细 */
	public static Font salesPanelTouchFont = new Font(basicFontName, Font.PLAIN, 14);

	/**
	 * Fixed at plain size 13 and not rebuilt by update.
	 */
	public static Font salesBarcode = new Font(basicFontName, Font.PLAIN, 13);
	/** 销售面板右下角操作按钮字体 */
	public static Font salesPanelOperateButtonFont = new Font(basicFontName, Font.BOLD, basicFontSize);

	/** 销售面板金额字体 */
	public static Font salesPanelAmountFont = new Font(Microsoft_YaHei, Font.BOLD, 34);

	/** 销售面板触屏金额字体 */
	public static Font salesPanelTouchAmountFont = new Font(Microsoft_YaHei, Font.BOLD, 24);

	/**
	 * Smaller variant of salesPanelTouchAmountFont, also outside update.
	 */
	public static Font salesPanelTouchAmountFontMin = new Font(Microsoft_YaHei, Font.BOLD, 20);

	/** 销售面板折扣金额和数量字体 */
	public static Font salesPanelDiscountAmountAndQuantityFont = new Font(basicFontName, Font.BOLD, 28);

	/** 销售面板 应收、找零 */
	public static Font salesPanelIncomeAndChange = new Font(basicFontName, Font.BOLD, 65);

	/** 销售面板 应收、找零(触屏版) */
	public static Font salesTouchPanelIncomeAndChange = new Font(basicFontName, Font.BOLD, 45);
	/** 线上充值 应收、找零 */
	public static Font memberOpenCoinPurseDialogIncomeAndChange = new Font(basicFontName, Font.BOLD, 32);

	/** 线上充值 扫码支付提示文本字体 */
	public static Font memberOpenCoinPurseDialogText = new Font(basicFontName, Font.BOLD, 24);

	/** 销售面板单据相关字体 */
	public static Font salesPanelOrderTitleFont = new Font(basicFontName, Font.BOLD, 18);

	/** 销售面板单据相关字体 */
	public static Font salesPanelOrderItemFont = new Font(basicFontName, Font.PLAIN, 16);

	/** 打印设置对话框字体 */
	public static Font printSettingFont = new Font(basicFontName, Font.PLAIN, 20);

	/** 小字 */
	public static Font smallFont = new Font(basicFontName, Font.PLAIN, 12);

	/** 会员注册页面字体 */
	public static Font memberRegistrationPageFont = new Font(basicFontName, Font.PLAIN, 18);

	/** 会员注册页面 较小 */
	public static Font memberRegistrationPageMinFont = new Font(basicFontName, Font.PLAIN, 14);

	/** 会员管理界面字体－小 */
	public static Font memberPanelPageMinFont = new Font(basicFontName, Font.PLAIN, 14);

	/** 收银对话框 */
	/** 收银对话框 顶部提示框字体 */
	public static Font checkoutDialogTopFont = new Font(basicFontName, Font.BOLD, 30);

	/** 收银对话框 顶部提示框中的数字字体 */
	public static Font checkoutDialogTopNumberFont = new Font("Impact", Font.BOLD, 36);

	/** 收银对话框 左上角标题栏按钮字体 */
	public static Font checkoutDialogTitleImgButtonFont = new Font(basicFontName, Font.PLAIN, 16);

	/** 收银对话框 右上角标题栏按钮字体 */
	public static Font checkoutDialogTitleButtonFont = new Font(basicFontName, Font.PLAIN, 16);

	/** 收银对话框 标题栏字体 */
	public static Font checkoutDialogTitleFont = new Font(basicFontName, Font.BOLD, 30);

	/** 收银对话框 输入框字体 */
	public static Font checkoutDialogInputFont = new Font(basicFontName, Font.BOLD, 24);

	/** 收银对话框 数字键盘字体 */
	public static Font checkoutDialogNumberKeyBoard = new Font("Impact", Font.BOLD, 33);

	/** 收银对话框 默认字体 */
	public static Font checkoutDialogFont = new Font(basicFontName, Font.BOLD, 20);

	/** 退货对话框 实退 */
	public static Font chargebackDialogReturnAmountFont = new Font(basicFontName, Font.BOLD, 24);

	/** 统计模块 图表标题 */
	public static Font chartTitleFont = new Font(Microsoft_YaHei, Font.PLAIN, 24);

	/** 员工管理对话框界面 */
	public static Font employeeEditDialogFont = new Font(basicFontName, Font.PLAIN, 14);

	/**
	 * 更新
	 */
	public static void update() {
		// Creates new Font objects, so components still hold the old ones. To retarget them, keep
		// the old field value before calling update and pass both fonts to updateFont.
		basicFont = new Font(basicFontName, Font.PLAIN, basicFontSize);
		boldFont = new Font(basicFontName, Font.BOLD, basicFontSize);

		dialogTitleFont = new Font(basicFontName, Font.BOLD, basicFontSize);
		dialogFont = new Font(basicFontName, Font.PLAIN, basicFontSize);
		// Fixed sizes here pick up only a change of font family.
		messageFont = new Font(basicFontName, Font.BOLD, 24);
		loginFrameFont = new Font(basicFontName, Font.BOLD, 28);
		memuPanelFont = new Font(basicFontName, Font.BOLD, basicFontSize);
		navigationPanelFont = new Font(basicFontName, Font.BOLD, basicFontSize);

		navigationPanelShopNameFont = new Font(basicFontName, Font.BOLD, 36);

		salesPanelOperateButtonFont = new Font(basicFontName, Font.BOLD, basicFontSize);

		// Rebuilt at 20 while the initial value is 28.
		salesPanelDiscountAmountAndQuantityFont = new Font(basicFontName, Font.BOLD, 20);

		salesPanelOrderTitleFont = new Font(basicFontName, Font.BOLD, 18);
		salesPanelOrderItemFont = new Font(basicFontName, Font.PLAIN, 16);

		memberRegistrationPageFont = new Font(basicFontName, Font.PLAIN, 18);
		memberRegistrationPageMinFont = new Font(basicFontName, Font.PLAIN, 14);

		printSettingFont = new Font(basicFontName, Font.PLAIN, 20);
		smallFont = new Font(basicFontName, Font.PLAIN, 12);
	}

	/**
	 * The cast requires a JPanel, so callers pass only panels. Recursion descends only into JPanel
	 * children, handling a child's subtree before its own font. The == test matches only the exact
	 * Font instance, not an equal one.
	 */
	private static void updateFont(Component component, Font oldFont, Font newFont) {
		Component[] components = ((JPanel) component).getComponents();
		for (Component child : components) {
			if (child instanceof JPanel) {
				updateFont(child, oldFont, newFont);
			}
			if (child.getFont() == oldFont) {
				child.setFont(newFont);
			}
		}
	}

	public static void updateFont(Font oldFont, Font newFont) {
		// Starts from the top-level components of the main frame's content pane, applying the same
		// reference check as the recursive overload.
		Component[] components = MainFrame.getInstance().getRootPane().getContentPane().getComponents();
		for (Component component : components) {
			if (component instanceof JPanel) {
				updateFont(component, oldFont, newFont);
			}
			if (component.getFont() == oldFont) {
				component.setFont(newFont);
			}
		}
	}
}
