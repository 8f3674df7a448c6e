/*
 * Central Swing palette held in public, mutable static fields. The static block runs after the
 * field initializers. It reads ConfigProperties and, only when selectColor is true, takes the
 * background and selected colors from config instead of the defaults. It then builds every Style
 * bundle from those colors. Example: with selectColor=true and backgroundColor=#000000, menuPanel
 * and navigationPanel start with black, while salesPanelInput keeps its fixed colors.
 */
package com.hd.supermarket.config;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

/**
 * 颜色配置
 */
public class ColorConfig {

    /**
     * The static block always replaces this with the selected color, which equals this literal
     * unless config overrides it.
     */
    public static Color COMMON_ORANGE = Color.decode("#f5711d");
    public static Color COMMON_GREEN = new Color(102, 174, 44);
    public static Color COMMON_GRAY = new Color(148, 164, 174);
    public static Color COMMON_LIGHT_GRAY = new Color(230, 230, 230);
    public static Color COMMON_BLUE = new Color(1, 147, 255);
    public static Color COMMON_BLACK = new Color(38, 50, 56);

    public static Color BORDER_COLOR = new Color(228, 235, 238);
    /**
     * As a ColorUIResource, it may be replaced by look-and-feel defaults when a component's UI is
     * reinstalled.
     */
    public static Color PANE_BACKGROUND_COLOR = new ColorUIResource(240, 244, 245);
    public static Color DEFAULT_SELECT_BACKGROUND = new Color(253, 235, 223);
    public static Color DANGER_RED = Color.decode("#f44730");
    public static Color PLACEHOLDER_COLOR = new Color(203, 211, 216);
    public static Color DIALOG_TITLE_BACKGROUND = new Color(234, 234, 234);
    public static Color CARD_BACKGROUND = new Color(245, 245, 245);
    public static Color SCROLL_THUMB = new Color(148, 164, 174);

    // 按钮颜色
    public static Color buttonForegroundColor = new Color(255, 255, 255);
    public static Color buttonBackgroundColor = new Color(53, 65, 72);
    /**
     * Also overwritten with the selected color in the static block.
     */
    public static Color buttonSelectedColor = new Color(245, 113, 29);


    /**
     * These Style fields are null until the static block has run.
     */
    public static Style salesPanel;
    public static Style salesPanelCommodity;
    public static Style salesPanelBtn;
    public static Style salesPanelTableList;
    public static Style salesPanelTableHeader;
    public static Style salesPanelInput;
    public static Style salesPanelMember;
    public static Style menuPanel;
    public static Style navigationPanel;
    /**
     * One shared instance whose color fields callers can change.
     */
    public static PaymentStyle payment = new PaymentStyle();

    // 背景色
    public static Color checkoutDialogButtonBackgroundColor = Color.decode("#FAFFEB");
    public static Color checkoutDialogBackgroundColor = Color.decode("#DDDDDD");

    public static Style checkoutDialogContentCenterPanel;
    public static Style checkoutDialogTitlePanel;
    public static Style checkoutDialogPaymentBtn;
    public static Style checkoutDialogContentTopPanel;

    /**
     * 支付样式
     */
    public static class PaymentStyle {
        public Color foregroundColor = Color.decode("#ffffff");
        public Color alipay = Color.decode("#02a8f2");
        public Color wechat = Color.decode("#2ca33b");
        public Color cash = Color.decode("#f44730");
        public Color scan = Color.decode("#eb1717");
        public Color member = Color.decode("#f3711e");
        public Color face = Color.decode("#ffffff");
        public Color consumeMachine = Color.decode("#ffffff");
    }

    static {
        // Only "true", in any letter case, enables the overrides. A missing or other value keeps
        // every default.
        Boolean selectColor = Boolean.valueOf(ConfigProperties.getString("selectColor", "false"));
        String backgroundColor = "#132339";
        // Stays equal to backgroundColor, because the override block reads the same
        // backgroundColor key for all three.
        String backgroundColor2 = "#132339";
        String backgroundColor3 = "#132339";
        // The default matches the COMMON_ORANGE literal, so with no override the orange is
        // unchanged.
        String selectedBackgroundColor = "#f5711d";

        if (selectColor) {
            backgroundColor = ConfigProperties.getString("backgroundColor", "#132339");
            backgroundColor2 = ConfigProperties.getString("backgroundColor", "#132339");
            backgroundColor3 = ConfigProperties.getString("backgroundColor", "#132339");
            selectedBackgroundColor = ConfigProperties.getString("selectedBackgroundColor", "#f5711d");
        }
        // Color.decode throws on a malformed configured string. Inside this static block that
        // aborts class initialization, and ColorConfig then becomes unusable.
        ColorConfig.COMMON_ORANGE = Color.decode(selectedBackgroundColor);
        ColorConfig.buttonSelectedColor = Color.decode(selectedBackgroundColor);
        // The first two colors are fixed grays. Only the last two follow the selected color.
        ColorConfig.salesPanel = new Style(
                Color.decode("#ffffff"),
                Color.decode("#ebebeb"),
                Color.decode(selectedBackgroundColor),
                Color.decode(selectedBackgroundColor)
        );
        // The second color follows the configured background, and the last two follow the selected
        // color.
        ColorConfig.salesPanelCommodity = new Style(
                Color.decode("#ebebeb"),
                Color.decode(backgroundColor),
                Color.decode(selectedBackgroundColor),
                Color.decode(selectedBackgroundColor)
        );
        ColorConfig.salesPanelBtn = new Style(
                Color.decode(backgroundColor2),
                Color.decode("#ffffff"),
                Color.decode(selectedBackgroundColor),
                Color.decode("#ffffff")
        );
        // Uses backgroundColor2 twice and no selected color.
        ColorConfig.salesPanelTableList = new Style(
                Color.decode("#ebebeb"),
                Color.decode(backgroundColor2),
                Color.decode(backgroundColor2),
                Color.decode("#ffffff")
        );
        // Uses the two-color Style overload.
        ColorConfig.salesPanelTableHeader = new Style(
                Color.decode(backgroundColor2),
                Color.decode("#ffffff")
        );
        // Uses only fixed colors, so config does not affect it.
        ColorConfig.salesPanelInput = new Style(
                new Color(142, 161, 188),
                Color.decode("#ffffff")
        );
        ColorConfig.salesPanelMember = new Style(
                Color.decode(backgroundColor),
                Color.decode("#ffffff")
        );
        // Built from the same four colors as navigationPanel, so the two always match.
        ColorConfig.menuPanel = new Style(
                Color.decode(backgroundColor),
                Color.decode("#ffffff"),
                Color.decode(selectedBackgroundColor),
                Color.decode("#ffffff")
        );
        ColorConfig.navigationPanel = new Style(
                Color.decode(backgroundColor),
                Color.decode("#ffffff"),
                Color.decode(selectedBackgroundColor),
                Color.decode("#ffffff")
        );
        ColorConfig.checkoutDialogContentCenterPanel = new Style(
                Color.decode("#EBEBEB"),
                Color.decode(backgroundColor),
                Color.decode(selectedBackgroundColor),
                Color.decode("#ffffff")
        );
        ColorConfig.checkoutDialogTitlePanel = new Style(
                Color.decode(backgroundColor),
                Color.decode("#ffffff"),
                Color.decode(selectedBackgroundColor),
                Color.decode("#ffffff")
        );
        // Only the third color follows configuration; the others are fixed.
        ColorConfig.checkoutDialogPaymentBtn = new Style(
                Color.decode("#9F9F9F"),
                Color.decode("#ffffff"),
                Color.decode(selectedBackgroundColor),
                Color.decode("#ffffff")
        );
        // The only style that uses backgroundColor3. Its third color is fixed at #C3D1E3.
        ColorConfig.checkoutDialogContentTopPanel = new Style(
                Color.decode(backgroundColor3),
                Color.decode(backgroundColor),
                Color.decode("#C3D1E3"),
                Color.decode(backgroundColor)
        );
    }

}
