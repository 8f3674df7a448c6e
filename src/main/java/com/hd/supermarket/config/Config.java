/*
 * Holds application-wide settings as static state: fixed display strings and borders, money and
 * amount number formats, and accessors that read and write ConfigProperties for wipe-zero, sales
 * panel options, stock and pricing rules, and quick-payment switches. Wipe-zero is stored as one
 * "mode_value" string under KEY_WIPE_ZORE, which getWipeZeroType splits and the setters rewrite
 * whole. The money format is built lazily and rebuilt whenever setMoneyScale changes the scale.
 * Quick-payment flags are a comma-separated list of booleans indexed by payment type, and each
 * update persists the list and then refreshes the sales panel's buttons.
 */
package com.hd.supermarket.config;

import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.Color;
import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.border.MatteBorder;

import org.springframework.beans.factory.annotation.Value;

/**
 * 程序配置文件
 * 
 */
public class Config {

	public static final String PRODUCT_NAME = "云商管理系统";
	public static final String SIGNATURE_NAME = "云商";

	/**
	 * 字体
	 */
	public static String boldFontName = "Microsoft YaHei";
	public static String normalFontName = "宋体";

	/**
	 * If the user.dir property is absent, the absolute path of an empty relative File resolves to
	 * the current working directory.
	 */
	public static final String USER_DIR = System.getProperty("user.dir", new File("").getAbsolutePath());

	public static final String DOUBLE_SCREEN_NAME = "云商-双屏展示";

	public static String[] COMMON_STATUS_TEST = { "正常", "作废" };

	public static final MatteBorder DEFAULT_BORDER = BorderFactory.createMatteBorder(1, 1, 1, 1, Utils.RGB(228, 235, 238));
	/**
	 * Two pixels wide against the one-pixel default, so a selected component stands out without a
	 * separate style.
	 */
	public static final MatteBorder SELECT_BORDER = BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GREEN);

	public static String version;

	/**
	 * Mode "2" sits in the first field of the wipe-zero setting, e.g. "2_5" gives true here and
	 * false in isWipeZero, so the two checks never both pass.
	 */
	public static boolean isSingleWipeZero() {
		return "2".equals(getWipeZeroType()[0]);
	}

	public static boolean isWipeZero() {
		return "1".equals(getWipeZeroType()[0]);
	}

	/**
	 * A missing key falls back to "1_1", giving ["1","1"]; any exception from ConfigProperties
	 * gives ["0","0"], which callers read as disabled.
	 */
	public static String[] getWipeZeroType() {
		try {
			return ConfigProperties.getString(ConfigProperties.KEY_WIPE_ZORE, "1_1").split("_");
		} catch (Exception e) {
			return new String[] { "0", "0" };
		}
	}

	/**
	 * Returns 0 when the mode is "0"; otherwise parses the second field and lifts non-positive
	 * values to 1. Examples: "1_5" gives 5, "2_-3" gives 1, and "1_x" fails to parse and keeps the
	 * initial 1.
	 */
	public static int getWipeZero() {
		int value = 1;
		try {
			String[] valueArray = getWipeZeroType();
			if (valueArray[0].equals("0")) {
				return 0;
			}
			value = Integer.parseInt(valueArray[1]);

			if (value <= 0) {
				value = 1;
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Empty input means "0". A "0" only switches the mode off and keeps the stored value; any
	 * other value keeps mode 2 if set, else sets mode 1, and stores the value. E.g. stored "0_3"
	 * with value "5" becomes "1_5". Errors are swallowed without writing.
	 */
	public static void setWipeZeroValue(String value) {
		if (Utils.isEmpty(value)) {
			value = "0";
		}
		try {
			String[] valueArray = getWipeZeroType();
			if (value.equals("0")) {
				valueArray[0] = "0";
			} else {
				if ("2".equals(valueArray[0])) {
					valueArray[0] = "2";
				} else {
					valueArray[0] = "1";
				}
				valueArray[1] = value;
			}
			ConfigProperties.setString(ConfigProperties.KEY_WIPE_ZORE, valueArray[0] + "_" + valueArray[1]);
		} catch (Exception e) {
		}
	}

	/**
	 * Enabling keeps mode 2 if present, otherwise sets 1, and returns the stored value; disabling
	 * writes "0_<value>" and returns 0. E.g. "0_5" with true becomes "1_5" and returns 5. If
	 * parsing fails before the write, nothing is saved and 0 is returned.
	 */
	public static int setWipeZero(boolean isWipeZero) {
		int value = 1;
		try {
			String[] valueArray = getWipeZeroType();
			if (isWipeZero) {
				if ("2".equals(valueArray[0])) {
					valueArray[0] = "2";
				} else {
					valueArray[0] = "1";
				}
				value = Integer.parseInt(valueArray[1]);
			} else {
				valueArray[0] = "0";
				value = 0;
			}
			ConfigProperties.setString(ConfigProperties.KEY_WIPE_ZORE, valueArray[0] + "_" + valueArray[1]);
		} catch (Exception e) {
			value = 0;
		}
		return value;
	}

	public static int setWipeZero(boolean isWipeZero, String type) {
		int value = 1;
		try {
			// Reads ConfigProperties directly instead of through getWipeZeroType, so a read
			// failure lands in this method's catch and returns 0.
			String[] valueArray = ConfigProperties.getString(ConfigProperties.KEY_WIPE_ZORE, "1_1").split("_");
			if (isWipeZero) {
				// The caller's type string is written as the mode unchanged.
				valueArray[0] = type;
				value = Integer.parseInt(valueArray[1]);
			} else {
				valueArray[0] = "0";
				value = 0;
			}
			ConfigProperties.setString(ConfigProperties.KEY_WIPE_ZORE, valueArray[0] + "_" + valueArray[1]);
		} catch (Exception e) {
			value = 0;
		}
		return value;
	}

	// 存储及本地销售时四舍五入的位数
	public static int ORDER_WIPE_ZERO_SCALE = 1;
	// 存储及本地销售时四舍五入的方式
	public static int ORDER_WIPE_ZERO_ROUND_MODE = BigDecimal.ROUND_UP;
	// 门店退货/调剂时四舍五入保留位数
	public static int REFUND_WIPE_ZERO_SCALE = 1;
	// 门店退货/调剂时四舍五入的方式
	public static int REFUND_WIPE_ZERO_ROUND_MODE = BigDecimal.ROUND_DOWN;

	public static int getMoneyScale() {
		return MONEY_SCALE;
	}

	/**
	 * Changed only through setMoneyScale, which also rebuilds the money format.
	 */
	private static int MONEY_SCALE = 2;
	private static int MONEY_ROUNDING_MODE = BigDecimal.ROUND_HALF_UP;

	/** 设置商品销售金额的保留位数 */
	public static void setMoneyScale(int scale) {
		if (scale < 0) {
			// A negative scale resets to the default of 2 rather than being rejected.
			scale = 2;
		}
		MONEY_SCALE = scale;
		// Rebuilt eagerly so the next getMoneyFormat call reflects the new scale.
		updateMoneyFormat();
	}

	public static int getMoneyRoundMode() {
		return MONEY_ROUNDING_MODE;
	}

	/**
	 * 最低购买金额
	 */
	public static BigDecimal MIN_ORDER_AMOUNT = Utils.parseMoney(BigDecimal.ZERO);

	/** 当前使用的金额格式化样式 */
	private static String pattern = "#,##0.00";

	/**
	 * Null until the first getMoneyFormat or setMoneyScale call builds it.
	 */
	private static DecimalFormat moneyFormat;

	private static DecimalFormat amountFormat;

	private static void updateAmountFormat() {
		// Also overwrites the shared pattern field, so pattern holds whichever format was built
		// last.
		pattern = "#,##0." + "000";
		amountFormat = new DecimalFormat(pattern);
	}

	private static void updateMoneyFormat() {
		// Scale 3 gives "#,##0.000"; scale 0 gives "#,##0" with no decimal point.
		pattern = MONEY_SCALE > 0 ? "#,##0." + String.join("", Collections.nCopies(MONEY_SCALE, "0")) : "#,##0";
		moneyFormat = new DecimalFormat(pattern);
	}

	public static DecimalFormat getMoneyFormat() {
		if (moneyFormat == null) {
			updateMoneyFormat();
		}
		return moneyFormat;
	}

	public static DecimalFormat getAmountFormat() {
		if (amountFormat == null) {
			updateAmountFormat();
		}
		return amountFormat;
	}

	// 判断收银系统是否联网
	public static boolean ONLINE = true;

	/**
	 * Spring injects supermarket.version through this instance setter into the static field, so
	 * version stays null until that injection has happened.
	 */
	@Value("${supermarket.version}")
	public void setVersion(String version) {
		Config.version = version;
	}

	public static int getSalesPanelStyle() {
		try {
			// A missing key yields "0", and any unparsable value also returns 0; the getters below
			// follow the same rule.
			return Integer.parseInt(ConfigProperties.getString(ConfigProperties.KEY_SALES_PANEL_STYLE, "0"));
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getSalesPanelInput() {
		try {
			return Integer.parseInt(ConfigProperties.getString(ConfigProperties.KEY_SALES_PANEL_INPUT, "0"));
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getStockInadequate() {
		try {
			return Integer.parseInt(ConfigProperties.getString(ConfigProperties.STOCK_INADEQUATE_INDEX, "0"));
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isStockInadequateInvoice() {
		try {
			// Boolean.valueOf treats anything other than "true" (ignoring case) as false.
			return Boolean.valueOf(ConfigProperties.getString(ConfigProperties.STOCK_INADEQUATE_INVOICE, String.valueOf(false)));
		} catch (Exception e) {
			return false;
		}
	}

	public static int getPriceBelowCost() {
		try {
			return Integer.parseInt(ConfigProperties.getString(ConfigProperties.PRICE_BELOW_COST_INDEX, "0"));
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getCommodityType() {
		try {
			return Integer.parseInt(ConfigProperties.getString(ConfigProperties.COMMODITY_SALE_TYPE, "0"));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 更新快捷支付（消费机）
	 * 
	 * @param open
	 */
	public static void updateConsumeMachine(Boolean open) {
		StringBuilder setting = new StringBuilder();
		// Flag positions, as read by isQuickPayment: 0 cash, 1 member, 2 WeChat, 3 Alipay, 4
		// Saobei, 5 face, 6 consume machine, 7 Youxin.
		String[] quickPaymentConfig = ConfigProperties.getQuickPaymentConfig();
		// When index 6 already exists, that entry is overwritten in place and the list is rejoined
		// unchanged in length.
		if (quickPaymentConfig.length >= 7) {
			quickPaymentConfig[6] = String.valueOf(open);
			setting.append(Arrays.stream(quickPaymentConfig).collect(Collectors.joining(",")));
		} else {
			// A shorter list is padded from these defaults. E.g. stored "true,false,true" with
			// open=true copies three entries with trailing commas, then adds defaults for 3 to 5,
			// open at 6 and the default at 7: "true,false,true,true,true,false,true,false".
			String[] targetConfigs = "true,true,true,true,true,false,false,false".split(",");
			for (int i = 0; i < targetConfigs.length; i++) {
				if (quickPaymentConfig.length > i) {
					setting.append(quickPaymentConfig[i]).append(",");
				} else {
					if (6 == i) {
						setting.append(open);
					} else {
						setting.append(targetConfigs[i]);
					}
					if (i != targetConfigs.length - 1) {
						setting.append(",");
					}
				}
			}
		}
		ConfigProperties.setString(ConfigProperties.KEY_QUICK_PAYMENT, setting.toString());
		// Runs after the save so the sales panel's buttons reflect the new flags.
		SalesPanel.getInstance().refreshQuickPaymetButton();
	}

	/**
	 * 更新 快捷支付 优信支付
	 * 
	 * @param open
	 */
	public static void updateYouxinPay(Boolean open) {
		StringBuilder setting = new StringBuilder();
		String[] quickPaymentConfig = ConfigProperties.getQuickPaymentConfig();
		// Same padding scheme as updateConsumeMachine, but for index 7, which needs a list of at
		// least eight entries.
		if (quickPaymentConfig.length >= 8) {
			quickPaymentConfig[7] = String.valueOf(open);
			setting.append(Arrays.stream(quickPaymentConfig).collect(Collectors.joining(",")));
		} else {
			String[] targetConfigs = "true,true,true,true,true,false,false,false".split(",");
			for (int i = 0; i < targetConfigs.length; i++) {
				if (quickPaymentConfig.length > i) {
					setting.append(quickPaymentConfig[i]).append(",");
				} else {
					if (7 == i) {
						setting.append(open);
					} else {
						setting.append(targetConfigs[i]);
					}
					if (i != targetConfigs.length - 1) {
						setting.append(",");
					}
				}
			}
		}
		ConfigProperties.setString(ConfigProperties.KEY_QUICK_PAYMENT, setting.toString());
		SalesPanel.getInstance().refreshQuickPaymetButton();
	}

	/**
	 * 是否支持快捷支付
	 * 
	 * @param paymentType
	 * @return
	 */
	public static boolean isQuickPayment(PaymentType paymentType) {
		String[] quickPaymentConfig = ConfigProperties.getQuickPaymentConfig();
		// A list too short for the requested index throws and falls into the catch, so missing
		// flags count as false.
		try {
			if (paymentType == PaymentType.CASH) {
				return Boolean.parseBoolean(quickPaymentConfig[0]);
			} else if (paymentType == PaymentType.MEMBER_PAY) {
				return Boolean.parseBoolean(quickPaymentConfig[1]);
			} else if (paymentType == PaymentType.WECHAT_PAY) {
				return Boolean.parseBoolean(quickPaymentConfig[2]);
			} else if (paymentType == PaymentType.ALIPAY) {
				return Boolean.parseBoolean(quickPaymentConfig[3]);
			} else if (paymentType == PaymentType.SAOBEI_PAY) {
				return Boolean.parseBoolean(quickPaymentConfig[4]);
			} else if (paymentType == PaymentType.FACE_PAY) {
				return Boolean.parseBoolean(quickPaymentConfig[5]);
			} else if (paymentType == PaymentType.CONSUME_MACHINE) {
				return Boolean.parseBoolean(quickPaymentConfig[6]);
			} else if (paymentType == PaymentType.YOUXIN_PAY) {
				// Youxin needs both its flag and ConfigProperties.youxinPayOpen().
				return Boolean.parseBoolean(quickPaymentConfig[7]) && ConfigProperties.youxinPayOpen();
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
