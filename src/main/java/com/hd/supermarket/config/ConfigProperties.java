/*
 * Holds the program's settings in one static Properties object loaded from
 * config/config.properties, with typed getters and setters over its string keys. initialization
 * must run first: it creates the file if it is absent and loads it once, and every later read goes
 * to the shared prop. Each setter goes through setString, which changes prop and then rewrites the
 * whole file through writeFile. Getters turn the stored text into booleans, numbers, addresses,
 * key codes and JSON beans, each with its own default for a missing or unparseable value.
 * getPrintConfig falls back to the built-in templates in getPrintStyle, converts the result and
 * stores it.
 */
package com.hd.supermarket.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.model.AllinPayConfigEntity;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.PeelWeightEntity;
import com.hd.supermarket.model.type.ElectronicScaleType;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.printer.PrinterSettingModel;
import com.hd.supermarket.printer.StyleBean;
import com.hd.supermarket.printer.selfprint.PrintBean;
import com.hd.supermarket.printer.selfprint.PrintConfig;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.StockOrderPanel;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ConfigProperties {

    /**
     * Each constant is the key text written to config.properties, so changing a value leaves
     * settings saved under the old key unread. A field's name and its value need not match, as
     * with the electronic-scale flag stored under chkTS.
     */
    public static String KEY_PRINT_SET = "printerSet";

    /**
     * Holds a ShopEntity as JSON. setUserShop writes it, and getUserShop reads it back and checks
     * it against the session's allowed shops.
     */
    public static String KEY_USER_SHOP = "userShop";
    /**
     * SHOP_NAME stores name--code and SHOP_NAME_CODE stores code-name; setShopName writes both.
     */
    public static String SHOP_NAME = "shopName";
    public static String SHOP_NAME_CODE = "shopNameCode";
    public static String KEY_PRINT_LANGUAGE = "printLanguage";
    /**
     * getBatchEditPriceType reads this as an int, and the next key as the sales percent; each
     * falls back to its default when the text is not a number.
     */
    public static String KEY_BATCH_EDIT_PRICE_TYPE = "batchEditPriceType";
    public static String KEY_SALES_PRICE_PERCENT = "salesPricePercent";

    public static String KEY_SCALE_STYLE = "scaleStyle";
    public static String KEY_ONCE_CARD_CONSUME = "onceCardConsume";

    /**
     * 是否保留最近标签打印的商品
     */
    public static String KEY_KEEP_LABLE_PRINT_GOODS = "keepLablePrintGoods";

    /**
     * 最近标签打印的商品
     */
    public static String KEY_LABLE_PRINT_GOODS = "lablePrintGoods";

    /**
     * getScaleBase reads this as a decimal, with 1 when it is missing or unparseable.
     */
    public static String KEY_SCALE_BASE = "scaleBase";

    /**
     * 扫码支付
     */
    public static String KEY_SCAN_PAY_RETURN = "scanPayRetrun";

    /**
     * 营业员
     */
    public static String KEY_SALESPERSON = "salesperson";

    /**
     * A JSON object that maps ElectronicScaleType names to ElectronicScale beans.
     * getElectronicScaleMap rebuilds it with every type filled in.
     */
    public static String KEY_ELECTRONIC_SCALE = "electronicScale";

    /**
     * 7导入类型
     * 1选中那一行数据，2当前页，3全部，包含7_9400,0不拆分7_9400，1拆分
     */
    public static String KEY_IMPORT_TYPE = "importType";
    /**
     * Read with Integer.parseInt and a default of 0, so non-numeric stored text throws to the
     * caller.
     */
    public static String KEY_IMPORT_SPLIT = "importSplit";

    /**
     * 设备id
     */
    public static String KEY_DEVICE_ID = "deviceId";

    /**
     * 抹零设置
     */
    public static String KEY_WIPE_ZORE = "wipeZero";
    /**
     * getMaxSmallChange and setMaxSmallChange both keep this non-negative, with 100.00 as the
     * default.
     */
    public static String KEY_MAX_SMALL_CHANGE = "maxSmallChange";

    public static String KEY_SALES_PANEL_STYLE = "salesPanelStyle";
    public static String KEY_SALES_PANEL_INPUT = "salesPanelInput";

    public static String KEY_STOCK_PANEL_STYLE = "stockPanelStyle";

    /**
     * A comma-separated list read by getQuickPaymentConfig; DEFAULT_QUICK_PAYMENT_CONFIG is used
     * when it is missing.
     */
    public static String KEY_QUICK_PAYMENT = "quickPayment";
    public static String KEY_PREINSTALL = "preinstall";

    /**
     * 是否隐藏抹零按钮50,20,10,5,1,0.5,0.2,0.1,0.05
     */
    public static String KEY_HIDE_WIPE_ZERO = "hideWipeZero";
    public static String KEY_SALES_WIPE_ZERO = "salesWipeZero";

    public static String KEY_SCAN_PAY = "scanPayBtn";
    /**
     * 0表示有网，1表示没有网络
     */
    public static String KEY_ONLINE = "online";
    /**
     * These three flags compare against Boolean.TRUE.toString(), which is the same case-sensitive
     * text true that the other boolean helpers test for.
     */
    public static String KEY_QUICK_ADD_COMMODITY = "quickAddCommodity";
    public static String KEY_SCALE_UPLOADED = "scaleUploaded";
    public static String KEY_GOODS_SALES_RANKING = "goodsSalesRanking";
    /**
     * 非会员限次单品选中后，自动增加库存
     */
    public static String KEY_ONCE_CARD_STOCK = "onceCardStock";

    /**
     * 默认999元商品税率
     */
    public static String KEY_DEFAULT_999_TAX_RATE = "default999TaxRate";
    /**
     * 订货单默认税率
     */
    public static String KEY_DEFAULT_ORDER_TAX_RATE = "defaultOrderTaxRate";
    /**
     * 商品表格上方的商品搜索框是否支持扫码
     */
    public static String KEY_SEARCH_BAR_CODE = "searchBarcode";

    /**
     * 是否启用税率
     */
    public static String KEY_ENABLE_TAX_RATE = "enableTaxRate";
    /**
     * The second tax flag. isEnableTaxRateCheck ranks it below KEY_ENABLE_TAX_RATE.
     */
    public static String KEY_ENABLE_TAX_RATE_ORDER = "enableTaxRateOrder";

    /**
     * 税控盘识别方式
     */
    public static String KEY_TAX_TYPE = "taxType";
    public static String KEY_TAX_TYPE_ORDER = "taxTypeOrder";

    /**
     * 订货单否打印
     */
    public static String KEY_PRINT_ORDER = "printOrder";

    /**
     * 订货单结账后否打印
     */
    public static String KEY_PRINT_GOODS_ORDER_CHECKOUT = "printGoodsOrderCheck";

    /**
     * 是否使用电子称
     */
    public static String KEY_USING_ELECTRONIC_SCALE = "chkTS";

    /**
     * 发票打印
     */
    public static String INVOICE_PRINT_FLAG = "invoice_print_flag";

    /**
     * 小票打印
     */
    public static String RECEIPT_PRINT_FLAG = "receipt_print_flag";

    /**
     * 标签打印
     */
    public static String LABEL_PRINT_FLAG = "label_print_flag";

    /**
     * 在线单
     */
    public static String ONLINE_ORDER_FLAG = "online_order_flag";

    /**
     * 收银提示音
     */
    public static String CHECKOUT_SOUND_FLAG = "checkout_sound_flag";

    /**
     * 金额提示音
     */
    public static String AMOUNT_SOUND_FLAG = "amount_sound_flag";

    /**
     * 新在线单语音
     */
    public static String ONLINE_SOUND_FLAG = "online_sound_flag";

    /**
     * 哪些单子库存不足
     */
    public static String STOCK_INADEQUATE_INDEX = "stock_inadequate_index";
    public static String STOCK_INADEQUATE_INVOICE = "stock_inadequate_invoice";

    /**
     * 订货哪行价格低于成本价
     */
    public static String PRICE_BELOW_COST_INDEX = "price_below_cost_index";

    /**
     * 商品零售价与会员价是否可以批发商品编辑零售价或会员价 ‘0’表都可以,'1’表零售价,'2'表会员价
     */
    public static String EDIT_PRICE_CONFIG = "edit_price_config";

    /**
     * 商品销售类型 ‘0’不是自动销售，'1’自动销售
     */
    public static String COMMODITY_SALE_TYPE = "commodity_sale_type";

    /**
     * 是否开启微信扫脸支付
     */
    public static String WX_FACE_PAY = "wx_face_pay";

    public static String VERSION_NAME = "versionName";
    /**
     * 更新包下载路径
     */
    public static String VERSION_UPDATE = "versionUpdate";
    public static String AUTO_UPGRADE = "autoUpgrade";
    /**
     * 服务域名
     */
    public static String DOMAIN_NAME_URL = "DOMAIN_NAME_URL";
    /**
     * 云端服务器地址 (App.Server.SERVER_URL)；库存、REST 与商品图片地址默认是它下面的路径
     */
    public static String KEY_SERVER_URL = "serverUrl";
    /**
     * 库存服务地址 (App.Server.STOCK_URL)
     */
    public static String KEY_STOCK_URL = "stockUrl";
    /**
     * 云端 REST 接口地址 (App.RURL 的前缀)
     */
    public static String KEY_REST_URL = "restUrl";
    /**
     * 商品图片地址 (App.Server.COMMODITY_IMAGES_PATH)
     */
    public static String KEY_COMMODITY_IMAGES_URL = "commodityImagesUrl";
    /**
     * RabbitMQ 连接 (App.Server.RABBIT_MQ_*)
     */
    public static String KEY_RABBIT_MQ_IP = "rabbitMqIp";
    public static String KEY_RABBIT_MQ_PORT = "rabbitMqPort";
    public static String KEY_RABBIT_MQ_USER = "rabbitMqUser";
    public static String KEY_RABBIT_MQ_PASSWORD = "rabbitMqPassword";
    public static String KEY_RABBIT_MQ_VHOST = "rabbitMqVhost";
    /**
     * 标签条码标题显示为"产品型号"的商户 id (App.ExtraMerchant.MERCHANT_1)，0 表示没有
     */
    public static String KEY_EXTRA_MERCHANT_1 = "extraMerchant1";

    public static String LAST_UPDATE_TIME = "lastUpdateTime";
    /**
     * 采购过滤供应商
     */
    public static String KEY_STOCK_COMPANY_FILTER = "stockCompanyFilter";

    public static String KEY_SHOW_STOCK_REMAIN_COUNT = "showStockRemainCount";

    public static String KEY_SHOW_STOCK_BARCODE = "showStockBarcode";

    public static String KEY_SHOW_STOCK_3_DECIMAL = "showStock3Decimal";

    public static String KEY_SHOW_UNAPPROVED_PRINT = "showUnapprovedPrint";

    /**
     * 销售界面是否显示库存
     */
    public static String KEY_SALES_SHOW_STOCK_COUNT = "showSalesStockCount";

    /**
     * 销售界面是否显示序号
     */
    public static String KEY_SALES_SHOW_NUMBER = "showSalesNumber";

    /**
     * 销售界面是否显示已选序号
     */
    public static String KEY_SALES_SHOW_SELECT_ITEM = "showSalesSelectItem";

    /**
     * 打开销售界面，是否显示之前录入的销售单
     */
    public static String KEY_SALES_SHOW_PREVIOUS_ORDER = "showSalesPreviousOrder";

    /**
     * 打开销售界面，是否自动同步库存数据
     */
    public static String KEY_SYNC_SALES_STOCK = "syncSalesStock";

    /**
     * 销售界面是否显示条码
     */
    public static String KEY_SALES_SHOW_BARCODE = "showSalesBarcode";

    /**
     * 销售界面是否显示单位
     */
    public static String KEY_SALES_SHOW_UNIT = "showSalesUnit";
    public static String KEY_SHOW_RETURN_PASSWORD = "showReturnPassword";
    public static String KEY_SHOW_CHECKOUT_REFRESH_GOODS = "showCheckoutRefreshGoods";
    public static String KEY_SELECT_CHECKOUT_DEFAULT_PAYMENT = "selectCheckoutDefaultPayment";

    public static String KEY_SHOW_STOCK_BOOKING_COUNT = "showStockBookingCount";

    public static String KEY_PURCHASE_BOOKING_COUNT = "purchaseBookingCount";

    public static String KEY_ALLOCATION_BOOKING_COUNT = "allocationBookingCount";

    /**
     * 最大折扣率
     */
    public static String KEY_MAX_DISCOUNT = "maxDiscount";

    /**
     * 流水保存时间
     */
    public static String FRONT_DESK_FLOW_SAVE_TIME = "frontDeskFlowSaveTime";

    /**
     * 已打印列表保存时间
     */
    public static String KEY_PRINT_LIST_SAVE_TIME = "printListSaveTime";

    /**
     * 流水最后删除时间
     */
    public static String FLOW_LAST_DELETED_TIME = "flowLastDeletedTime";

    /**
     * 更新保鲜促销优惠开始结束日期
     */
    public static String KEY_FOOD_PROMOTION_STATUS_UPDATE_DATE = "foodPromotionStatusUpdateDate";

    /**
     * 采购单类型
     */
    public static String KEY_STOCK_TYPE = "stockType";

    /**
     * 库存采购，销售，菜单显示
     * 0可以多次点击，1可以输入数量
     */
    public static String KEY_STOCK_EDIT_NUMBER = "stockEditNumber";

    /**
     * 是否打开读卡器 true是，false否
     */
    public static String CARD_READER_OPEN = "cardReaderOpen";

    /**
     * 读卡器型号1B8A,2ZZ
     */
    public static String CARD_READER_MODEL = "cardReaderModel";

    /**
     * 键盘防止关闭方式1极智，2蓝越，3影子播放器，0无
     */
    public static String KEYBOARD_CLOSE_TYPE = "keyboardCloseType";

    /**
     * 是否打开收银格式化打印 true是，false否
     */
    public static String CONSUME_MACHINE_OPEN = "consumeMachineOpen";

    /**
     * 收银格式化打印机端口
     */
    public static String CONSUME_MACHINE_PORT = "consumeMachinePort";

    /**
     * 打印类型,'0'字符,'1'图形
     */
    public static String CONSUME_MACHINE_MODEL = "consumeMachineModel";

    /**
     * 悠信支付（公众号）是否开启
     */
    public static String YOUXIN_PAY_OPEN = "youxinPayOpen";

    /**
     * appid
     */
    public static String YOUXIN_PAY_APPID = "youxinPayAppid";

    /**
     * access_token
     */
    public static String YOUXIN_PAY_ACCESS_TOKEN = "youxinPayAccessToken";

    /**
     * server_url
     */
    public static String YOUXIN_PAY_SERVER_URL = "youxinPayServerUrl";

    /**
     * 悠信支付（公众号）配置状态
     */
    public static String YOUXIN_PAY_STATE = "youxinPayState";

    /**
     * 悠信支付（公众号）service
     */
    public static String YOUXIN_PAY_MACHINE_ID = "youxinPayMachineId";

    /**
     * 悠信支付（公众号）租户
     */
    public static String YOUXIN_PAY_TENANT = "youxinPayTenant";

    /**
     * 是否簡化销售界面结账
     */
    public static String SALES_CHECKOUT_BTN_SHOW = "salesCheckoutBtnShow";
    /**
     * 随行付 设备号
     */
    public static String SUIXINGPAY_DEVICE_NO = "suixingpayDeviceNo";


    /**
     * 是否打开副屏
     */
    public static String DOUBLE_SCREEN = "doubleScreen";
    /**
     * 副屏接口
     */
    public static String DISPLAY_PORT = "displayPort";
    /**
     * 是否清扫副屏
     */
    public static String DISPLAY_CHECK = "displayCheck";
    /**
     * 清扫副屏时间
     */
    public static String DISPLAY_RATE = "displayRate";
    /**
     * 广告副屏类型
     */
    public static String DISPLAY_MODEL = "displayModel";
    /**
     * 收银打开副屏
     */
    public static String DISPLAY_SALES_SHOW = "displaySalesShow";

    /**
     * 电子秤串口名称
     */
    public static String SCALES_COMM_NAME = "commName";

    /**
     * 电子秤波特率
     */
    public static String SCALES_BPS_STR = "bpsStr";

    /**
     * 电子秤设备名称
     */
    public static String SCALES_DEVICE_NAME = "deviceName";

    /**
     * 现金钱箱
     */
    public static String MONEY_CASH_BOX = "cashBox";
    public static String MONEY_CHECK_BOX = "checkBox";
    public static String MONEY_UN_CASH_CHECKOUT = "unCashCheckout";


    /**
     * 合并或拆分行
     * 合并:true;拆分:false;
     */
    public static String CONSUME_MERGE_ITEM = "consumeMergeItem";

    /**
     * 先打包后销售
     * true:先打包后销售;false:直接销售;
     */
    public static String SALES_PRE_PACKAGING_MODE = "salesPrePackagingMode";

    /**
     * 触屏字体缩放比例
     */
    public static String TOUCH_SCREEN_TYPE_ADJUST = "touchScreenTypeAdjust";

    /**
     * 交接班是否回显现金校验统计
     */
    public static String SHIFT_SHOW_AMOUNT = "shiftShowAmount";

    /**
     * 交接班数据是否打印
     */
    public static String SHIFT_PRINT = "shiftPrint";

    /**
     * 是否开启微信小程序会员功能
     */
    public static String OPEN_WX_CODE_MEMBER = "openWXCodeMember";

    /**
     * 去皮重列表
     */
    public static String PEEL_WEIGHT_LIST = "peelWeightList";

    /**
     * 是否开启断点续传 true:开启强制关闭;false：开启断点
     */
    public static String CONNECT_CLOSE = "connectClose";

    /**
     * 是否隐藏菜单面板 true:显示面板;
     */
    public static String MENU_PANEL_SHOW = "menuPanelShow";
    /**
     * 销售界面帮助是否显示 true:显示;
     */
    public static String SALES_PANEL_HELP_SHOW = "salesPanelHelpShow";

    public static String SF_AI_OPEN = "sfAIOpen";
    public static String SF_SHOP_CODE = "sfShopCode";
    public static String SF_ACTIVATION_CODE = "sfActivationCode";

    public static String ALLIN_PAY_CONFIG = "allinPayConfigEntity";

    /**
     * 收银快捷键
     */
    public static String KEY_CHECKOUT = "keyCheckout";
    /**
     * The shortcut keys store java.awt.event.KeyEvent key codes as decimal text. getShortcutKeyMap
     * supplies the default for most of them.
     */
    public static String KEY_CASH = "keyCash";
    public static String KEY_WEIXIN = "keyWeixin";
    public static String KEY_ALIPAY = "keyAlipay";
    public static String KEY_MEMBER_PAY = "keyMemberPay";
    public static String KEY_SAOBEI_PAY = "keySaobeiPay";
    public static String KEY_FACE_PAY = "keyFacePay";
    public static String KEY_CONSUME_MACHINE = "keyConsumeMachine";
    public static String KEY_YOUXIN_PAY = "keyYouxinPay";
    public static String KEY_PRICE = "keyPrice";
    public static String KEY_AMOUNT = "keyAmount";
    public static String KEY_AI_SERVER = "keyAIServer";
    public static String KEY_QTY = "keyQty";
    public static String KEY_BATCH_QTY = "keyBatchQty";
    public static String KEY_NO_BARCODE = "keyNoBarcode";
    public static String KEY_RETURN = "keyReturn";
    public static String KEY_DISCOUNT = "keyDiscount";
    public static String KEY_GIVE = "keyGive";
    public static String KEY_RE_PRINT = "keyRePrint";
    public static String KEY_ADD_COMMODITY = "keyAddCommodity";
    public static String KEY_CASH_BOX = "keyCashBox";
    public static String KEY_MEMBER = "keyMember";
    public static String KEY_ADD_MEMBER = "keyAddMember";
    public static String KEY_SALES_MAN = "keySalesMan";
    public static String KEY_PENDING_ORDER = "keyPendingOrder";
    public static String KEY_SHIFT = "keyShift";
    public static String KEY_DATA_CHANGE = "keyDataChange";

    /**
     * isUsbReceiptPrint reads this. It stays off unless the exact text true is stored.
     */
    public static String KEY_USB_RECEIPT_PRINT = "usbReceiptPrint";

    /**
     * The shared settings: null until initialization runs, and afterwards the one instance every
     * getter and setter works on.
     */
    private static Properties prop;

    /**
     * Eight comma-separated flags, returned split by getQuickPaymentConfig when nothing is stored.
     */
    public static final String DEFAULT_QUICK_PAYMENT_CONFIG = "true,true,true,true,true,false,false,false";

    /**
     * Creates the settings file and its directory when absent, then loads the file into prop only
     * if prop is still null. Calls after the first therefore do not reload edits made outside the
     * program. A failed read leaves prop as an empty Properties, so every getter falls back to its
     * default. The method is synchronized, so two overlapping calls cannot both create and load
     * prop.
     */
    @SuppressWarnings("Duplicates")
    public static synchronized void initialization() {
        // The file is read under Config.USER_DIR and written by writeFile under
        // FileUtils.absolutePath, which is the same directory. "/" separates on Windows and Linux.
        File file = new File(Config.USER_DIR.concat("/config/config.properties"));
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // A createNewFile failure is only printed. Opening the file below then fails as well,
            // which leaves prop empty.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // prop is created before the file is opened, so even a failed open leaves a non-null,
        // empty prop for the getters.
        if (prop == null) {
            FileInputStream in = null;
            prop = new Properties();
            try {
                in = new FileInputStream(file);
                prop.load(in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Overwrites the whole file with every entry in prop plus a header line carrying the current
     * time, so each call saves all settings at once. IO failures are only printed, and prop keeps
     * the change in memory either way.
     */
    @SuppressWarnings("Duplicates")
    public static void writeFile() {
        OutputStream os = null;
        try {
            os = new FileOutputStream(FileUtils.absolutePath + "/config/config.properties");
            // 写操作
            prop.store(os, "Last update time:"
                    + DateUtils.nowDateTime());
            os.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also runs after the explicit close on success, so the stream is closed even when
            // store throws.
            Utils.closeStream(os);
        }
    }

    /**
     * 通过参数键来获取值
     */
    public static String getString(String key) {
        // Returns null when the key is absent. The "0" comes only from the catch, for example when
        // prop is still null because initialization has not run.
        try {
            return prop.getProperty(key);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * The same lookup with a caller-supplied default, which is also returned if the lookup throws.
     */
    public static String getString(String key, String defaultValue) {
        try {
            return prop.getProperty(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Each call rewrites the whole file, so setting several keys in a row writes the file once per
     * key.
     */
    public static void setString(String key, String values) {
        prop.setProperty(key, values);
        writeFile();
    }

    /**
     * Example: name A and code 01 store A--01 under SHOP_NAME and 01-A under SHOP_NAME_CODE, in
     * two separate file writes.
     */
    public static void setShopName(ShopEntity shopEntity) {
        setString(SHOP_NAME, shopEntity.getName() + "--" + shopEntity.getCode());
        setString(SHOP_NAME_CODE, shopEntity.getCode() + "-" + shopEntity.getName());
    }

    /**
     * Returns the code-name form saved by setShopName. Otherwise it returns the session shop's
     * name, or an empty string when there is no session shop either.
     */
    public static String getShopName() {
        ShopEntity shopEntity = Session.currentSession().getShopEntity();
        return getString(SHOP_NAME_CODE, shopEntity == null ? "" : shopEntity.getName());
    }

    /**
     * Prefers the printer list in the properties file and falls back to the database row of the
     * same name. Text is parsed only when it is non-empty and Utils.isJSON gives 1. Any exception,
     * including a failed parse, is printed and an empty list is returned.
     */
    public static List<PrinterSettingModel> getPrinterSetting() {
        List<PrinterSettingModel> list = new ArrayList<>();
        try {
            String printerSet = getString(ConfigProperties.KEY_PRINT_SET);
            if (Utils.isNotEmpty(printerSet) && Utils.isJSON(printerSet) == 1) {
                list = JSON.parseArray(printerSet, PrinterSettingModel.class);
            } else {
                String str = GetSqlite.getInstance().getDatebaseMapper().selectBDPropByName(KEY_PRINT_SET);
                if (Utils.isNotEmpty(str) && Utils.isJSON(str) == 1) {
                    list = JSON.parseArray(str, PrinterSettingModel.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Stores the same text in the file and in the database, so the fallback in getPrinterSetting
     * agrees with the file. If setString throws, the database is not updated.
     */
    public static void addPrinterSetting(String printerList) {
        try {
            setString(KEY_PRINT_SET, printerList);
            GetSqlite.getInstance().getDatebaseMapper().updateBDPropByName(KEY_PRINT_SET, printerList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These boolean helpers treat only the exact lowercase text true as on, so TRUE or 1 count as
     * off. The second argument of getString is the value used when the key is missing.
     */
    public static boolean isScanPay() {
        String scanPayBtn = getString(KEY_SCAN_PAY, "true");
        return "true".equals(scanPayBtn);
    }

    public static boolean isPreinstall() {
        String preinstall = getString(KEY_PREINSTALL, "false");
        return "true".equals(preinstall);
    }

    public static boolean isHideWipeZero() {
        String hideWipeZero = getString(KEY_HIDE_WIPE_ZERO, "false");
        return "true".equals(hideWipeZero);
    }

    public static boolean isSalesWipeZero() {
        String salesWipeZero = getString(KEY_SALES_WIPE_ZERO, "false");
        return "true".equals(salesWipeZero);
    }

    /**
     * An inverted flag: "0", stored or by default, means online, and any other text means offline.
     */
    public static boolean isOneline() {
        String oneline = getString(KEY_ONLINE, "0");
        return "0".equals(oneline);
    }

    public static boolean isUsingElectronicScale() {
        return "true".equals(getString(KEY_USING_ELECTRONIC_SCALE, "false"));
    }

    /**
     * True only when scale style "1" is stored; a missing key reads as "0".
     */
    public static boolean isScaleStyle1() {
        return "1".equals(getString(KEY_SCALE_STYLE, "0"));
    }

    /**
     * Any failure to read or parse the setting yields 1.
     */
    public static BigDecimal getScaleBase() {
        try {
            return Utils.parseBigDecimal(getString(KEY_SCALE_BASE, "1"));
        } catch (Exception e) {
            return BigDecimal.ONE;
        }
    }

    /**
     * 17 when the key is missing. Text that is not a plain decimal, such as 17%, also gives 17,
     * and the order tax rate below works the same way.
     */
    public static BigDecimal getDefault999TaxRate() {
        try {
            return new BigDecimal(getString(KEY_DEFAULT_999_TAX_RATE, "17"));
        } catch (Exception e) {
            return new BigDecimal(17);
        }
    }

    public static BigDecimal getDefaultOrderTaxRate() {
        try {
            return new BigDecimal(getString(KEY_DEFAULT_ORDER_TAX_RATE, "17"));
        } catch (Exception e) {
            return new BigDecimal(17);
        }
    }

    /**
     * On by default when the key is missing.
     */
    public static boolean isOnceCardStock() {
        return "true".equals(getString(KEY_ONCE_CARD_STOCK, "true"));
    }

    public static boolean isQucikAddCommodity() {
        return Boolean.TRUE.toString().equals(getString(KEY_QUICK_ADD_COMMODITY, Boolean.TRUE.toString()));
    }

    public static boolean isScaleUpload() {
        return Boolean.TRUE.toString().equals(getString(KEY_SCALE_UPLOADED, Boolean.FALSE.toString()));
    }

    public static boolean isGoodsSalesRanking() {
        return Boolean.TRUE.toString().equals(getString(KEY_GOODS_SALES_RANKING, Boolean.FALSE.toString()));
    }

    public static boolean isSearchBarCode() {
        return Boolean.TRUE.toString().equals(getString(KEY_SEARCH_BAR_CODE, Boolean.TRUE.toString()));
    }

    /**
     * Starts from 100.00, so a parse failure keeps that value. A stored value is rounded half-up
     * to two places and then made positive. Example: "-12.345" rounds to -12.35 and becomes 12.35.
     */
    public static BigDecimal getMaxSmallChange() {
        BigDecimal maxSmallChange = Utils.HUNDRED.setScale(2, RoundingMode.HALF_UP);
        try {
            String value = getString(ConfigProperties.KEY_MAX_SMALL_CHANGE, "100.00");
            maxSmallChange = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
            if (maxSmallChange.compareTo(BigDecimal.ZERO) == -1) {
                maxSmallChange = maxSmallChange.multiply(new BigDecimal("-1"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxSmallChange;
    }

    /**
     * Null stores 100.00, and a negative value stores its absolute value. The number is stored by
     * toString without rescaling, so 5 is saved as 5 and read back as 5.00.
     */
    public static void setMaxSmallChange(BigDecimal value) {
        if (value == null) {
            value = Utils.HUNDRED.setScale(2, RoundingMode.HALF_UP);
        }
        if (value.compareTo(BigDecimal.ZERO) == -1) {
            value = value.multiply(new BigDecimal("-1"));
        }
        setString(KEY_MAX_SMALL_CHANGE, value.toString());
    }

    public static boolean isPrintOrder() {
        return "true".equals(getString(KEY_PRINT_ORDER, "true"));
    }

    public static boolean isUsbReceiptPrint() {
        return "true".equals(getString(KEY_USB_RECEIPT_PRINT, "false"));
    }

    public static boolean isPrintGoodsOrderCheckout() {
        return "true".equals(getString(KEY_PRINT_GOODS_ORDER_CHECKOUT, "false"));
    }

    /**
     * Any parse failure, such as blank text, leaves the default 0. getSalesPricePercent below does
     * the same with 100.
     */
    public static int getBatchEditPriceType() {
        int value = 0;
        try {
            value = Integer.parseInt(getString(KEY_BATCH_EDIT_PRICE_TYPE, "0"));
        } catch (Exception ignored) {
        }
        return value;
    }
    public static int getSalesPricePercent() {
        int value = 100;
        try {
            value = Integer.parseInt(getString(KEY_SALES_PRICE_PERCENT, "100"));
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Defaults to the id of StockType.purchase_reservation_purchase, and the id goes through
     * StockType.valueOf. Integer.valueOf is not guarded, so non-numeric text throws
     * NumberFormatException to the caller.
     */
    public static StockType getStockType() {
        return StockType.valueOf(Integer.valueOf(getString(KEY_STOCK_TYPE, StockType.purchase_reservation_purchase.getId().toString())));
    }

    /**
     * An unguarded parse with default 1. The edit-number flag below is on for any stored number
     * above 0 and off for 0 or a negative number.
     */
    public static int getStockPanelSTyle() {
        return Integer.valueOf(getString(KEY_STOCK_PANEL_STYLE, "1"));
    }

    public static boolean isStockPanelEditNumberOn() {
        return Integer.valueOf(getString(KEY_STOCK_EDIT_NUMBER, "0")) > 0;
    }

    /**
     * Maps a print type to the title for its test page. print1, print2 and print11 share the sales
     * title, and any other type gets the generic test-page title. A null printType throws, as any
     * switch on a null String does.
     */
    public static String getTestPrintTitle(String printType) {
        switch (printType) {
            case "print1":
            case "print2":
            case "print11":
                return "销售单";
            case "print31":
                return "采购订货单";
            case "print31_1":
                return "采购入库单";
            case "print31_2":
                return "采购退货单";
            case "print3":
                return "批发订货单";
            case "print3_1":
                return "批发销售单";
            case "print3_2":
                return "批发退货单";
            case "print4":
                return "调拨申请单";
            case "print4_1":
                return "调拨单";
            case "print5":
                return "损溢单";
            case "print6":
                return "盘点单";
            case "print7":
                return "组合单";
            case "print7_1":
                return "拆分单";
            default:
                return "测试页";
        }
    }

    /**
     * Ignores null. The key must match the one getPrintConfig reads.
     */
    public static void save(PrintConfig printConfig) {
        if (printConfig == null) {
            return;
        }
        setString(printConfigKey(printConfig.getPrintType()), JSONObject.toJSONString(printConfig));
    }

    /**
     * Whether a stored template is StyleBean JSON (it has heads), not the PrintConfig JSON the editors save.
     */
    public static boolean isStyleBean(String json) {
        // JSON.parseObject is not guarded, so non-empty text that fastjson cannot read as an
        // object makes this throw to the caller.
        return Utils.isNotEmpty(json) && JSON.parseObject(json).containsKey("heads");
    }

    /**
     * The receipt, online-order and member-slip configs (print1, print11, print12) live under the
     * bare type, where PrintSetSynchronized uploads and downloads them; the others live under
     * "print_config_" plus the type.
     */
    private static String printConfigKey(String printType) {
        // Example: print1 stays print1, while print31 becomes print_config_print31.
        return "print1".equals(printType) || "print11".equals(printType) || "print12".equals(printType)
                ? printType : "print_config_" + printType;
    }

    /**
     * Stored configs live under printConfigKey, while getPrintStyle keeps raw styles under the
     * bare type, so both keys can exist for a stock type. A raw style under the config's own key
     * (the built-in one, or one from the back office) is converted as a missing config is.
     * Repairs to a stored config (a missing deliveryman, missing retail fields) change only the
     * returned object and are not saved, so they run again on every read.
     */
    public static PrintConfig getPrintConfig(String printType) {
        // For print1, print11 and print12 this is the same key getPrintStyle uses, so a StyleBean
        // stored there is treated as no config at all.
        String printTypeConfig = printConfigKey(printType);
        String printConfig = getString(printTypeConfig);
        // StyleBean JSON is not a saved config. It is dropped here, and the branch below rebuilds
        // a config from the style that getPrintStyle returns.
        if (isStyleBean(printConfig)) {
            printConfig = null;
        }
        if (Utils.isNotEmpty(printConfig)) {
            PrintConfig obj = JSON.parseObject(printConfig, PrintConfig.class);
            PrintBean deliveryman = obj.getDeliveryman();
            if (deliveryman == null) {
                obj.setDeliveryman(PrintConfig.getDefaultDeliveryman());
            }
            PrintBean retailPrice = obj.getRetailPrice();
            PrintBean retailAmount = obj.getRetailAmount();
            // Only print3_1 and print3_2 carry retail price and amount fields. When either field
            // is missing, both are copied from the default config for the config key.
            if ((printType.equals("print3_1") || printType.equals("print3_2")) && (retailPrice == null || retailAmount == null)) {
                PrintConfig config = PrintConfig.getDefaultConfig(printTypeConfig);
                obj.setRetailPrice(config.getRetailPrice());
                obj.setRetailAmount(config.getRetailAmount());
            }
            // Forces the requested type onto the result, because the stored JSON may name a
            // different type.
            obj.setPrintType(printType);
            return obj;
        } else if (Utils.isEmpty(printConfig)) {
            // Nothing usable is stored. The code takes the raw or built-in style, stamps it with
            // the requested type, converts it with Print.parseStyleBean and saves it, so a later
            // call can take the first branch.
            StyleBean styleBean = getPrintStyle(printType);
            styleBean.setPrintType(printType);
            PrintConfig config = Print.parseStyleBean(styleBean);
            save(config);
            return config;
        }
        return new PrintConfig();
    }

    /**
     * Returns the raw style stored under the bare type key. When that is blank, the built-in
     * template for the type is stored first, so later reads and fixStockPrint treat it as already
     * set. The grouped templates splice in printType so the stored JSON names the requested type;
     * the others carry their own fixed type. Where a saved config (print1, print11, print12) has
     * taken the key, the built-in template is returned and not stored.
     */
    public static StyleBean getPrintStyle(String printType) {
        String printStyle = getString(printType);
        // config is true when the bare key holds a saved PrintConfig, as can happen for print1,
        // print11 and print12. The built-in template is then used but not written, so the saved
        // config survives.
        boolean config = Utils.isNotEmpty(printStyle) && !isStyleBean(printStyle);
        if (Utils.isEmpty(printStyle) || config) {
            // A type that matches no case keeps the text read above.
            switch (printType) {
                case "print1":
                    printStyle = "{\"content\":[\"品名\",\"数量\",\"金额\",\"单价\",\"商品条码\",\"原价\",\"优惠\",\"单位\"],\"centres\":[\"数量\",\"金额\",\"抹零\",\"手动优惠\",\"手动折扣\",\"会员折扣\",\"抵现积分\",\"应收金额\",\"实收金额\",\"现金\",\"微信\",\"支付宝\",\"扫码支付\",\"找零\",\"会员姓名\",\"隐藏会员卡号\",\"本次积分\",\"剩余积分\",\"储卡余额\",\"备注\"],\"footsText\":[\"\",\"\",\"\",\"\"],\"foots\":[\"条形码\"],\"heads\":[\"单号\",\"收银\",\"时间\",\"店名\",\"标题\",\"营业\"],\"logoIMG\":\"\",\"logoIMGSize\":1,\"officialAccountsImg\":\"\",\"officialAccountsSize\":1,\"paperSize\":140,\"printType\":\"print1\",\"qRCodesSize\":1,\"couponAccountsImg\":\"\",\"couponAccountsSize\":1,\"shopName\":\"\",\"titleName\":\"\"}";
                    break;
                case "print2":
                    printStyle = "{\"content\":[\"条码\",\"名称\",\"单价\",\"数量\",\"金额\",\"赠送数量\",\"总数量\",\"单位\",\"规格\",\"表格\",\"本页小计\"],\"centres\":[\"审核\",\"经手\",\"仓管\",\"合计大字体\",\"金额大写\",\"开单\",\"签收\"],\"footsText\":[\"\",\"\",\"\",\"\",\"\",\"\"],\"heads\":[\"单号\",\"开单人\",\"开单时间\",\"客户\",\"标题\",\"店名\"],\"logoIMG\":\"\",\"logoIMGSize\":1,\"logoIMGLocation\":0,\"officialAccountsImg\":\"\",\"officialAccountsSize\":1,\"officialAccountsText\":\"\",\"paperSize\":290,\"printType\":\"print2\",\"qRCodesSize\":1,\"couponAccountsImg\":\"\",\"couponAccountsSize\":1,\"couponAccountsText\":\"\",\"otherImg\":\"\",\"otherText\":\"\",\"shopName\":\"\",\"titleName\":\"\"}";
                    break;
                case "print3":
                case "print3_1":
                case "print3_2":
                case "print31":
                case "print31_1":
                case "print31_2":
                    printStyle = "{\"content\":[\"条码\",\"名称\",\"单价\",\"数量\",\"金额\",\"赠送数量\",\"总数量\",\"单位\",\"规格\",\"表格\",\"本页小计\"],\"centres\":[\"审核\",\"经手\",\"仓管\",\"合计大字体\",\"\",\"开单\",\"\"],\"footsText\":[\"\",\"\",\"\",\"\",\"\",\"\"],\"heads\":[\"单号\",\"开单人\",\"开单时间\",\"客户\",\"标题\",\"店名\"],\"logoIMG\":\"\",\"logoIMGSize\":1,\"logoIMGLocation\":0,\"officialAccountsImg\":\"\",\"officialAccountsSize\":1,\"officialAccountsText\":\"\",\"paperSize\":580,\"printType\":\"" + printType + "\",\"qRCodesSize\":1,\"couponAccountsImg\":\"\",\"couponAccountsSize\":1,\"couponAccountsText\":\"\",\"otherImg\":\"\",\"otherText\":\"\",\"shopName\":\"\",\"titleName\":\"\"}";
                    break;
                case "print4":
                case "print4_1":
                    printStyle = "{\"content\":[\"条码\",\"名称\",\"单价\",\"数量\",\"金额\",\"库存数量\",\"内装数\",\"总数量\",\"单位\",\"规格\",\"表格\",\"本页小计\"],\"centres\":[\"审核\",\"经手\",\"仓管\",\"合计大字体\",\"\",\"开单\",\"\"],\"footsText\":[\"\",\"\",\"\",\"\",\"\",\"\"],\"heads\":[\"单号\",\"开单人\",\"开单时间\",\"调拨门店\",\"标题\",\"店名\"],\"logoIMG\":\"\",\"logoIMGSize\":1,\"logoIMGLocation\":0,\"officialAccountsImg\":\"\",\"officialAccountsSize\":1,\"officialAccountsText\":\"\",\"paperSize\":580,\"printType\":\"" + printType + "\",\"qRCodesSize\":1,\"couponAccountsImg\":\"\",\"couponAccountsSize\":1,\"couponAccountsText\":\"\",\"otherImg\":\"\",\"otherText\":\"\",\"shopName\":\"\",\"titleName\":\"\"}";
                    break;
                case "print5":
                    printStyle = "{\"content\":[\"条码\",\"名称\",\"成本\",\"数量\",\"金额\",\"单位\",\"规格\",\"表格\",\"本页小计\"],\"centres\":[\"审核\",\"经手\",\"仓管\",\"合计大字体\",\"\",\"开单\",\"\"],\"footsText\":[\"\",\"\",\"\",\"\",\"\",\"\"],\"heads\":[\"单号\",\"开单人\",\"开单时间\",\"类型\",\"标题\",\"店名\"],\"logoIMG\":\"\",\"logoIMGSize\":1,\"logoIMGLocation\":0,\"officialAccountsImg\":\"\",\"officialAccountsSize\":1,\"officialAccountsText\":\"\",\"paperSize\":580,\"printType\":\"print5\",\"qRCodesSize\":1,\"couponAccountsImg\":\"\",\"couponAccountsSize\":1,\"couponAccountsText\":\"\",\"otherImg\":\"\",\"otherText\":\"\",\"shopName\":\"\",\"titleName\":\"\"}";
                    break;
                case "print6":
                    printStyle = "{\"content\":[\"条码\",\"名称\",\"成本单价\",\"盘点数量\",\"盈亏金额\",\"备份数量\",\"盈亏数量\",\"单位\",\"规格\",\"表格\",\"本页小计\"],\"centres\":[\"审核\",\"经手\",\"仓管\",\"\",\"金额大写\",\"开单\",\"\"],\"footsText\":[\"\",\"\",\"\",\"\",\"\",\"\"],\"heads\":[\"单号\",\"开单人\",\"开单时间\",\"客户\",\"标题\",\"店名\"],\"logoIMG\":\"\",\"logoIMGSize\":1,\"logoIMGLocation\":0,\"officialAccountsImg\":\"\",\"officialAccountsSize\":1,\"officialAccountsText\":\"\",\"paperSize\":580,\"printType\":\"print6\",\"qRCodesSize\":1,\"couponAccountsImg\":\"\",\"couponAccountsSize\":1,\"couponAccountsText\":\"\",\"otherImg\":\"\",\"otherText\":\"\",\"shopName\":\"\",\"titleName\":\"\"}";
                    break;
                case "print7":
                case "print7_1":
                    printStyle = "{\"content\":[\"条码\",\"名称\",\"成本\",\"数量\",\"金额\",\"单位\",\"规格\",\"表格\",\"本页小计\"],\"centres\":[\"审核\",\"经手\",\"仓管\",\"合计大字体\",\"\",\"开单\",\"\"],\"footsText\":[\"\",\"\",\"\",\"\",\"\",\"\"],\"heads\":[\"单号\",\"开单人\",\"开单时间\",\"类型\",\"标题\",\"店名\"],\"logoIMG\":\"\",\"logoIMGSize\":1,\"logoIMGLocation\":0,\"officialAccountsImg\":\"\",\"officialAccountsSize\":1,\"officialAccountsText\":\"\",\"paperSize\":580,\"printType\":\"" + printType + "\",\"qRCodesSize\":1,\"couponAccountsImg\":\"\",\"couponAccountsSize\":1,\"couponAccountsText\":\"\",\"otherImg\":\"\",\"otherText\":\"\",\"shopName\":\"\",\"titleName\":\"\"}";
                    break;
                case "print11":
                    printStyle = "{\"content\":[\"品名\",\"数量\",\"金额\",\"单价\"],\"centres\":[\"数量\",\"金额\",\"现金\",\"在线支付\",\"储卡余额\"],\"footsText\":[\"\",\"\",\"\",\"\"],\"heads\":[\"单号\",\"时间\",\"店名\",\"标题\"],\"logoIMG\":\"\",\"logoIMGSize\":1,\"officialAccountsImg\":\"\",\"officialAccountsSize\":1,\"paperSize\":140,\"printType\":\"print11\",\"qRCodesSize\":1,\"couponAccountsImg\":\"\",\"couponAccountsSize\":1,\"shopName\":\"\",\"titleName\":\"\"}";
                    break;
                case "print12":
                    printStyle = "{\"content\":[\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"],\"centres\":[],\"footsText\":[\"\",\"\",\"\",\"\"],\"titleText\":[\"\",\"\",\"\",\"\"],\"heads\":[\"店名\",\"会员充值单\",\"会员消费单\",\"会员次卡销售单\",\"会员次卡消费单\",\"会员寄存单\",\"会员领取单\",\"会员积分冲减单\",\"会员礼品兑换单\"],\"logoIMG\":\"\",\"logoIMGSize\":1,\"officialAccountsImg\":\"\",\"officialAccountsSize\":1,\"paperSize\":140,\"printType\":\"print12\",\"qRCodesSize\":1,\"couponAccountsImg\":\"\",\"couponAccountsSize\":1,\"shopName\":\"\",\"titleName\":\"\"}";
                    break;
                default:
                    break;
            }
            if (!config) {
                setString(printType, printStyle);
            }
        }
        return JSON.parseObject(printStyle, StyleBean.class);
    }

    /**
     * A null type means ElectronicScaleType.BALANCE. getElectronicScaleMap fills in every enum
     * type, so the lookup finds an entry. amountDecimal is set to 2 only on this freshly built
     * object and is not saved.
     */
    public static ElectronicScale getElectronicScale(ElectronicScaleType electronicScaleType) {
        if (electronicScaleType == null) {
            electronicScaleType = ElectronicScaleType.BALANCE;
        }
        ElectronicScale electronicScale = getElectronicScaleMap().get(electronicScaleType.name());
        electronicScale.setAmountDecimal(2);
        return electronicScale;
    }

    /**
     * Rebuilds the scale map from JSON on each call, so changes to the returned map are lost
     * unless the caller stores them. Missing or unparseable text gives an empty map.
     */
    public static Map<String, ElectronicScale> getElectronicScaleMap() {
        String electronicScaleStr = getString(KEY_ELECTRONIC_SCALE, "");
        Map<String, ElectronicScale> electronicScaleMap = null;
        try {
            electronicScaleMap = JSONObject.parseObject(electronicScaleStr, new TypeReference<Map<String, ElectronicScale>>() {
            });
        } catch (Exception e) {
        }
        // Parsing JSON null or empty text can give no map, so an empty HashMap is substituted and
        // the filling below still runs.
        if (electronicScaleMap == null) {
            electronicScaleMap = new HashMap<>();
        }
        // The first value the map's iterator yields becomes the template. Missing types are filled
        // with deep copies of it, and each existing entry takes its barcode number.
        ElectronicScale compareElectronicScale = null;
        Collection<ElectronicScale> values = electronicScaleMap.values();
        Iterator<ElectronicScale> iterator = values.iterator();
        if (iterator.hasNext()) {
            ElectronicScale next = iterator.next();
            compareElectronicScale = next;
        }
        // With no stored scales, the template is a new ElectronicScale set up by Utils.initObject
        // and given fixed weight, count and barcode numbers.
        if (compareElectronicScale == null) {
            compareElectronicScale = new ElectronicScale();
            Utils.initObject(compareElectronicScale, "id");
            compareElectronicScale.setWeightNo("24");
            compareElectronicScale.setCountNo("26");
            compareElectronicScale.setBarCodeNo("2");
        }
        // Example with nothing stored: each ElectronicScaleType gets its own deep copy whose
        // electronicScaleType is that type's name, so the entries share no state.
        for (ElectronicScaleType type : ElectronicScaleType.values()) {
            ElectronicScale electronicScale = electronicScaleMap.get(type.name());
            if (electronicScale == null) {
                compareElectronicScale.setElectronicScaleType(type.name());
                electronicScaleMap.put(compareElectronicScale.getElectronicScaleType(), Utils.deepCopy(compareElectronicScale));
            } else {
                electronicScale.setBarCodeNo(compareElectronicScale.getBarCodeNo());
            }
        }
        return electronicScaleMap;
    }

    /**
     * An unguarded parseInt with default 1, so non-numeric text throws. The two getters below work
     * the same way with default 0.
     */
    public static int getImportType() {
        return Integer.parseInt(getString(KEY_IMPORT_TYPE, "1"));
    }

    public static int getImportSplit() {
        return Integer.parseInt(getString(KEY_IMPORT_SPLIT, "0"));
    }

    public static int getSalesperson() {
        return Integer.parseInt(getString(ConfigProperties.KEY_SALESPERSON, "0"));
    }

    /**
     * For each group, when the base key holds any text, the base style is copied to each empty
     * sibling key with printType renamed, so the sibling types start from the base layout. One
     * StyleBean is reused per group, so its printType is set just before each serialization.
     * Siblings that already hold text are left alone.
     */
    public static void fixStockPrint() {
        if (Utils.isNotEmpty(getString("print31", ""))) {
            StyleBean styleBean = getPrintStyle("print31");
            if (Utils.isEmpty(getString("print31_1", ""))) {
                styleBean.setPrintType("print31_1");
                setString("print31_1", JSON.toJSONString(styleBean));
            }
            if (Utils.isEmpty(getString("print31_2", ""))) {
                styleBean.setPrintType("print31_2");
                setString("print31_2", JSON.toJSONString(styleBean));
            }
        }
        if (Utils.isNotEmpty(getString("print3", ""))) {
            StyleBean styleBean = getPrintStyle("print3");
            if (Utils.isEmpty(getString("print3_1", ""))) {
                styleBean.setPrintType("print3_1");
                setString("print3_1", JSON.toJSONString(styleBean));
            }
            if (Utils.isEmpty(getString("print3_2", ""))) {
                styleBean.setPrintType("print3_2");
                setString("print3_2", JSON.toJSONString(styleBean));
            }
        }
        if (Utils.isNotEmpty(getString("print4", ""))) {
            StyleBean styleBean = getPrintStyle("print4");
            if (Utils.isEmpty(getString("print4_1", ""))) {
                styleBean.setPrintType("print4_1");
                setString("print4_1", JSON.toJSONString(styleBean));
            }
        }
        if (Utils.isNotEmpty(getString("print7", ""))) {
            StyleBean styleBean = getPrintStyle("print7");
            if (Utils.isEmpty(getString("print7_1", ""))) {
                styleBean.setPrintType("print7_1");
                setString("print7_1", JSON.toJSONString(styleBean));
            }
        }
    }

    /**
     * getString already catches lookup failures, so this returns an empty string both when the key
     * is missing and when the lookup fails.
     */
    public static String getPrintLanguage() {
        try {
            return getString(KEY_PRINT_LANGUAGE, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isEnableTaxRate() {
        return "true".equals(getString(KEY_ENABLE_TAX_RATE, "false"));
    }

    /**
     * Returns Utils.ONE when the general tax flag is on, Utils.TWO when only the order flag is on,
     * and Utils.ZERO when neither is. The general flag wins when both are on.
     */
    public static Integer isEnableTaxRateCheck() {
        if (isEnableTaxRate()) {
            return Utils.ONE;
        }
        if (isEnableTaxRateOrder()) {
            return Utils.TWO;
        }
        return Utils.ZERO;
    }

    public static boolean isEnableTaxRateOrder() {
        return "true".equals(getString(KEY_ENABLE_TAX_RATE_ORDER, "false"));
    }
    /**
     * 0 when the key is missing or the text is not an integer. getTaxTypeOrder below does the same
     * for the order key.
     */
    public static int getTaxType() {
        try {
            return Integer.valueOf(getString(KEY_TAX_TYPE, "0"));
        } catch (Exception ignored) {
            return 0;
        }
    }
    public static int getTaxTypeOrder() {
        try {
            return Integer.valueOf(getString(KEY_TAX_TYPE_ORDER, "0"));
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static void setUserShop(ShopEntity shopEntity) {
        setString(KEY_USER_SHOP, JsonUtils.toJSONString(shopEntity));
    }

    /**
     * Resolution order: the stored shop; then the session shop; then a placeholder with an empty
     * name. The result is never null.
     */
    public static ShopEntity getUserShop() {
        String userShop = getString(KEY_USER_SHOP, "");
        ShopEntity shopEntity = null;
        if (Utils.isNotEmpty(userShop)) {
            shopEntity = JsonUtils.toJavaObject(userShop, ShopEntity.class);
        }
        Set<Integer> shopIdSet = Session.currentSession().getUserShopIdSet();
        // The stored shop is dropped only when the session's allowed shop id set is non-empty and
        // lacks its id. An empty set accepts any stored shop.
        if (Utils.isNotEmpty(shopIdSet) && shopEntity != null && !shopIdSet.contains(shopEntity.getId())) {
            shopEntity = null;
        }
        if (shopEntity == null) {
            shopEntity = Session.currentSession().getShopEntity();
        }
        if (shopEntity == null) {
            shopEntity = new ShopEntity();
            // The placeholder takes the session shop id when Utils.greaterZero accepts it, and 0
            // otherwise.
            shopEntity.setId(Utils.greaterZero(Session.currentSession().getShopId()) ? Session.currentSession().getShopId().intValue() : 0);
            shopEntity.setName("");
        }
        return shopEntity;
    }

    /**
     * Fixed at 1; no key is read.
     */
    public static int getMemberSearchType() {
        return 1;
    }

    public static boolean isOnceCardConsume() {
        return "true".equals(getString(KEY_ONCE_CARD_CONSUME, "true"));
    }

    /**
     * Fixed at false; no key is read.
     */
    public static boolean ignoreBackups() {
        return false;
    }

    public static boolean isKeepLablePrintGoods() {
        return "true".equals(getString(KEY_KEEP_LABLE_PRINT_GOODS, "true"));
    }

    /**
     * A missing key reads as the empty array. Any parse failure also gives an empty list.
     */
    public static List<Commodity> getLablePrintGoods() {
        try {
            String value = getString(KEY_LABLE_PRINT_GOODS, "[]");
            return JsonUtils.toJavaArray(value, Commodity.class);
        } catch (Exception e) {
        }
        return new ArrayList<>();
    }

    /**
     * replaceFirst takes a regular expression. Here the pattern is plain letters, so it replaces
     * only their first occurrence in the stored or App.Server default domain.
     */
    public static String getDomainNameUrl() {
        String domain = getString(DOMAIN_NAME_URL, App.Server.DOMAIN_NAME_URL);
        return domain.replaceFirst("henting", "ypos");
    }

    /**
     * The address settings below always end with "/", because callers append paths directly.
     */
    public static String getServerUrl() {
        // With nothing stored, the stock, REST and image addresses below are this default plus
        // stock/, rest/ and images/. Setting the server address moves all three unless they have
        // keys of their own.
        return getUrl(KEY_SERVER_URL, "http://127.0.0.1:8090/");
    }

    public static String getStockUrl() {
        return getUrl(KEY_STOCK_URL, getServerUrl() + "stock/");
    }

    public static String getRestUrl() {
        return getUrl(KEY_REST_URL, getServerUrl() + "rest/");
    }

    public static String getCommodityImagesUrl() {
        return getUrl(KEY_COMMODITY_IMAGES_URL, getServerUrl() + "images/");
    }

    /**
     * An address setting, trimmed and ending with "/" (the payment gateways' base addresses too).
     */
    public static String getUrl(String key, String defaultValue) {
        // The trim runs before the check, so stored text with trailing spaces still ends in
        // exactly one slash. Text already ending in a slash is kept as is, and blank stored text
        // becomes a lone slash.
        String url = getString(key, defaultValue).trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Only the host and port are trimmed; the user, password and vhost are returned as stored.
     */
    public static String getRabbitMqIp() {
        return getString(KEY_RABBIT_MQ_IP, "127.0.0.1").trim();
    }

    /**
     * 5672 when the key is missing or the trimmed text is not an integer.
     */
    public static int getRabbitMqPort() {
        try {
            return Integer.parseInt(getString(KEY_RABBIT_MQ_PORT, "5672").trim());
        } catch (Exception e) {
            return 5672;
        }
    }

    public static String getRabbitMqUser() {
        return getString(KEY_RABBIT_MQ_USER, "supermarket");
    }

    public static String getRabbitMqPassword() {
        return getString(KEY_RABBIT_MQ_PASSWORD, "supermarket");
    }

    public static String getRabbitMqVhost() {
        return getString(KEY_RABBIT_MQ_VHOST, "/supermarket");
    }

    /**
     * 0 when the key is missing or the trimmed text is not a long.
     */
    public static Long getExtraMerchant1() {
        try {
            return Long.valueOf(getString(KEY_EXTRA_MERCHANT_1, "0").trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * The same exact-text test as the helpers above. equals is called on the returned string,
     * which is never null here because every call passes a default.
     */
    public static boolean isShowStockRemainCount() {
        return getString(KEY_SHOW_STOCK_REMAIN_COUNT, "true").equals("true");
    }

    public static boolean isSalesShowStockCount() {
        return getString(KEY_SALES_SHOW_STOCK_COUNT, "true").equals("true");
    }

    public static boolean isSalesShowNumber() {
        return getString(KEY_SALES_SHOW_NUMBER, "false").equals("true");
    }

    public static boolean isSalesShowSelectItem() {
        return getString(KEY_SALES_SHOW_SELECT_ITEM, "false").equals("true");
    }

    public static boolean isSalesShowPreviousOrder() {
        return getString(KEY_SALES_SHOW_PREVIOUS_ORDER, "false").equals("true");
    }

    public static boolean isSyncSalesStock() {
        return getString(KEY_SYNC_SALES_STOCK, "false").equals("true");
    }

    public static boolean isSalesShowBarcode() {
        return getString(KEY_SALES_SHOW_BARCODE, "false").equals("true");
    }

    public static boolean isSalesShowUnit() {
        return getString(KEY_SALES_SHOW_UNIT, "false").equals("true");
    }
    public static boolean isReturnEntryPassword() {
        return getString(KEY_SHOW_RETURN_PASSWORD, "true").equals("true");
    }

    public static boolean isCheckoutRefreshGoods() {
        return getString(KEY_SHOW_CHECKOUT_REFRESH_GOODS, "true").equals("true");
    }
    public static String selectCheckoutDefaultPayment() {
        return getString(KEY_SELECT_CHECKOUT_DEFAULT_PAYMENT, PaymentType.CASH.toString());
    }

    public static boolean isShowStockBookingCount() {
        return getString(KEY_SHOW_STOCK_BOOKING_COUNT, "true").equals("true");
    }

    public static boolean isShowStockBarcode() {
        return getString(KEY_SHOW_STOCK_BARCODE, "false").equals("true");
    }

    public static boolean isShowStock3Decimal() {
        return getString(KEY_SHOW_STOCK_3_DECIMAL, "false").equals("true");
    }

    public static boolean isShowUnapprovedPrint() {
        return getString(KEY_SHOW_UNAPPROVED_PRINT, "true").equals("true");
    }

    /**
     * 3 decimal places when the three-decimal stock flag is on, otherwise 2.
     */
    public static int getShowStock3Decimal() {
        boolean stock3Decimal = ConfigProperties.isShowStock3Decimal();
        if (stock3Decimal) {
            return 3;
        } else {
            return 2;
        }
    }

    public static boolean isStockCompanyFilter() {
        return getString(KEY_STOCK_COMPANY_FILTER, "false").equals("true");
    }

    public static boolean isPurchaseBookingCount() {
        return getString(KEY_PURCHASE_BOOKING_COUNT, "true").equals("true");
    }

    public static boolean isAllocationBookingCount() {
        return getString(KEY_ALLOCATION_BOOKING_COUNT, "true").equals("true");
    }

    /**
     * String.split drops trailing empty strings, and an empty stored value gives a one-element
     * array holding "", so callers should check the length. The default yields eight entries.
     */
    public static String[] getQuickPaymentConfig() {
        return ConfigProperties.getString(ConfigProperties.KEY_QUICK_PAYMENT, DEFAULT_QUICK_PAYMENT_CONFIG).split(",");
    }

    /**
     * 10000 when the key is missing or the text is not a decimal.
     */
    public static BigDecimal getMaxDiscount() {
        try {
            return new BigDecimal(getString(KEY_MAX_DISCOUNT, "10000"));
        } catch (Exception e) {
            return new BigDecimal("10000");
        }
    }

    /**
     * 90 when the key is missing or Utils.parseInteger throws. Unlike the print-list time below, a
     * zero or negative value is returned as stored.
     */
    public static Integer getFlowSaveTime() {
        try {
            return Utils.parseInteger(getString(FRONT_DESK_FLOW_SAVE_TIME, "90"));
        } catch (Exception e) {
            return 90;
        }
    }

    /**
     * Null, zero or negative values fall back to 30, so the result is always a positive number.
     */
    public static Integer getPrintListSaveTime() {
        try {
            Integer saveTime = Utils.parseInteger(getString(KEY_PRINT_LIST_SAVE_TIME, "30"));
            if (saveTime == null || saveTime <= 0) {
                return 30;
            }
            return saveTime;
        } catch (Exception e) {
            return 30;
        }
    }

    public static String getFlowLastDeletedTime() {
        try {
            return getString(FLOW_LAST_DELETED_TIME, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 0 when the key is missing or the text is not an integer.
     */
    public static int getEditPriceConfig() {
        try {
            return Integer.parseInt(getString(EDIT_PRICE_CONFIG, "0"));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Boolean.valueOf ignores case, so TRUE counts as on here, unlike the helpers that compare
     * with "true". Any other text is off, and a missing key reads as false.
     */
    public static Boolean cardReaderOpen() {
        return Boolean.valueOf(getString(CARD_READER_OPEN, Boolean.FALSE.toString()));
    }

    public static Boolean consumeMachineOpen() {
        return Boolean.valueOf(getString(CONSUME_MACHINE_OPEN, Boolean.FALSE.toString()));
    }

    public static String consumeMachinePort() {
        return getString(CONSUME_MACHINE_PORT, "COM1");
    }

    public static String consumeMachineModel() {
        return getString(CONSUME_MACHINE_MODEL, "0");
    }

    public static Boolean youxinPayOpen() {
        return Boolean.valueOf(getString(YOUXIN_PAY_OPEN, Boolean.FALSE.toString()));
    }

    public static String youxinPayAppid() {
        return getString(YOUXIN_PAY_APPID, "");
    }

    public static String youxinPayAccessToken() {
        return getString(YOUXIN_PAY_ACCESS_TOKEN, "");
    }

    /**
     * Unlike getUrl, this strips one trailing slash: x/ becomes x, and x// becomes x/.
     */
    public static String youxinPayServerUrl() {
        String url = getString(YOUXIN_PAY_SERVER_URL, "https://central.iyouxin.com");
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Blank text becomes "", and other text is trimmed. The two getters below do the same.
     */
    public static String youxinPayState() {
        String state = getString(YOUXIN_PAY_STATE, "");
        return Utils.isEmpty(state) ? "" : state.trim();
    }

    public static String youxinPayMachineId() {
        String machineId = getString(YOUXIN_PAY_MACHINE_ID, "");
        return Utils.isEmpty(machineId) ? "" : machineId.trim();
    }

    public static String youxinPayTenant() {
        String tenant = getString(YOUXIN_PAY_TENANT, "");
        return Utils.isEmpty(tenant) ? "" : tenant.trim();
    }

    public static Integer getKeyboardCloseType() {
        return Utils.parseInteger(getString(KEYBOARD_CLOSE_TYPE, "0"));
    }

    /**
     * The key is a prefix plus the stock type id: isDefault true uses stock_column_rank_ and false
     * uses stock_column_. For id 5 and true the key is stock_column_rank_5, and getStockColumnRank
     * builds the same key. A null isDefault throws on unboxing.
     */
    public static void setStockColumnRank(StockType stockType, String value, Boolean isDefault) {
        String preName = "stock_column_";
        if (isDefault) {
            preName = "stock_column_rank_";
        }
        ConfigProperties.setString(preName.concat(stockType.getId().toString()), value);
    }

    public static String getStockColumnRank(StockType stockType, Boolean isDefault) {
        String preName = "stock_column_";
        if (isDefault) {
            preName = "stock_column_rank_";
        }
        // Each listed type falls back to its own StockOrderPanel label text. An unlisted type
        // leaves the switch and gets the purchase-order text.
        switch (stockType) {
            case material_purchase_purchase:
                return ConfigProperties.getString(preName.concat(stockType.getId().toString()), StockOrderPanel.purchaseReceiptLabelText);
            case material_purchase_purchase_refund:
                return ConfigProperties.getString(preName.concat(stockType.getId().toString()), StockOrderPanel.purchaseReturnLabelText);

            case purchase_reservation_sales:
                return ConfigProperties.getString(preName.concat(stockType.getId().toString()), StockOrderPanel.salesOrderLabelText);
            case material_purchase_sales:
                return ConfigProperties.getString(preName.concat(stockType.getId().toString()), StockOrderPanel.salesLabelText);
            case material_purchase_sales_refund:
                return ConfigProperties.getString(preName.concat(stockType.getId().toString()), StockOrderPanel.salesReturnLabelText);

            case stock_allocation_application:
                return ConfigProperties.getString(preName.concat(stockType.getId().toString()), StockOrderPanel.transferApplyLabelText);
            case stock_allocation_allocation:
                return ConfigProperties.getString(preName.concat(stockType.getId().toString()), StockOrderPanel.transferLabelText);

            case stock_loss_loss:
                return ConfigProperties.getString(preName.concat(stockType.getId().toString()), StockOrderPanel.profitAndLossLabelText);

            case stock_inventory:
                return ConfigProperties.getString(preName.concat(stockType.getId().toString()), StockOrderPanel.inventoryLabelText);

            case stock_pack:
                return ConfigProperties.getString(preName.concat(stockType.getId().toString()), StockOrderPanel.combinationLabelText);
            case stock_split:
                return ConfigProperties.getString(preName.concat(stockType.getId().toString()), StockOrderPanel.splitLabelText);
        }
        return ConfigProperties.getString(preName.concat(stockType.getId().toString()), StockOrderPanel.purchaseOrderLabelText);
    }

    public static boolean isShowSalesCheckout() {
        return Boolean.valueOf(getString(SALES_CHECKOUT_BTN_SHOW, Boolean.TRUE.toString()));
    }

    /**
     * 10 is the value of KeyEvent.VK_ENTER, so this names the action bound to Enter. The checks
     * run in a fixed order and the first match wins: if both checkout and cash are on Enter,
     * checkout is chosen. With nothing on Enter, the checkout button is returned.
     */
    public static String salesEnterKey() {
        Integer checkoutKey = getCheckoutKey();
        Integer cashKey = getCashKey();
        Integer memberPayKey = getMemberPayKey();
        Integer weixinKey = getWeixinKey();
        Integer alipayKey = getAlipayKey();
        Integer saobeiKey = getSaobeiKey();
        Integer facePayKey = getFacePayKey();
        Integer consumeMachineKey = getConsumeMachineKey();
        Integer youxinPayKey = getYouxinPayKey();

        if (10 == checkoutKey) return "btnCheckout";
        if (10 == cashKey) return "cash";
        if (10 == memberPayKey) return "memberCard";
        if (10 == weixinKey) return "wechat";
        if (10 == alipayKey) return "alipay";
        if (10 == saobeiKey) return "scan";
        if (10 == facePayKey) return "face";
        if (10 == consumeMachineKey) return "consumeMachine";
        if (10 == youxinPayKey) return "youxinPay";
        return "btnCheckout";
    }

    /**
     * Maps key codes as decimal text to display labels. LinkedHashMap keeps this insertion order
     * for anything that lists them.
     */
    public static Map<String, String> getPaymentKeyMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(String.valueOf(KeyEvent.VK_F2), "F2");
        map.put(String.valueOf(KeyEvent.VK_F3), "F3");
        map.put(String.valueOf(KeyEvent.VK_F4), "F4");
        map.put(String.valueOf(KeyEvent.VK_F5), "F5");
        map.put(String.valueOf(KeyEvent.VK_F6), "F6");
        map.put(String.valueOf(KeyEvent.VK_F7), "F7");
        map.put(String.valueOf(KeyEvent.VK_F8), "F8");
        map.put(String.valueOf(KeyEvent.VK_F9), "F9");
        map.put(String.valueOf(KeyEvent.VK_F10), "F10");
        map.put(String.valueOf(KeyEvent.VK_F11), "F11");
        map.put(String.valueOf(KeyEvent.VK_F12), "F12");
        map.put(String.valueOf(KeyEvent.VK_TAB), "Tab");
        map.put(String.valueOf(KeyEvent.VK_INSERT), "Insert");
        map.put(String.valueOf(KeyEvent.VK_END), "End");
        map.put(String.valueOf(KeyEvent.VK_ENTER), "Enter");
        map.put(String.valueOf(KeyEvent.VK_MULTIPLY), "*");
        map.put(String.valueOf(KeyEvent.VK_ADD), "+");
        map.put(String.valueOf(KeyEvent.VK_SUBTRACT), "-");
        map.put(String.valueOf(KeyEvent.VK_EQUALS), "=");
        map.put(String.valueOf(KeyEvent.VK_BACK_SLASH), "\\");
        map.put(String.valueOf(KeyEvent.VK_DIVIDE), "/");
        map.put(String.valueOf(KeyEvent.VK_RIGHT), "→");
        map.put(String.valueOf(KeyEvent.VK_PAGE_UP), "PgUp");
        map.put(String.valueOf(KeyEvent.VK_PAGE_DOWN), "PgDn");
        return map;
    }

    /**
     * The default key code for each shortcut setting, used as the fallback by getShortcutKey. Face
     * pay, the consume machine and the last payment key have no entry here; their getters below
     * carry their own defaults.
     */
    public static Map<String, Integer> getShortcutKeyMap() {
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        map.put(KEY_CHECKOUT, KeyEvent.VK_ENTER);
        map.put(KEY_CASH, KeyEvent.VK_F2);
        map.put(KEY_WEIXIN, KeyEvent.VK_F4);
        map.put(KEY_ALIPAY, KeyEvent.VK_F5);
        map.put(KEY_MEMBER_PAY, KeyEvent.VK_F3);
        map.put(KEY_SAOBEI_PAY, KeyEvent.VK_F6);

        map.put(KEY_AMOUNT, KeyEvent.VK_TAB);
        map.put(KEY_AI_SERVER, KeyEvent.VK_MULTIPLY);
        map.put(KEY_PRICE, KeyEvent.VK_SUBTRACT);
        map.put(KEY_QTY, KeyEvent.VK_RIGHT);
        map.put(KEY_BATCH_QTY, KeyEvent.VK_ADD);
        map.put(KEY_NO_BARCODE, KeyEvent.VK_F9);

        map.put(KEY_RETURN, KeyEvent.VK_BACK_SLASH);
        map.put(KEY_DISCOUNT, KeyEvent.VK_F7);
        map.put(KEY_GIVE, KeyEvent.VK_DIVIDE);
        map.put(KEY_RE_PRINT, KeyEvent.VK_PAGE_DOWN);
        map.put(KEY_ADD_COMMODITY, KeyEvent.VK_F11);
        map.put(KEY_CASH_BOX, KeyEvent.VK_END);

        map.put(KEY_MEMBER, KeyEvent.VK_INSERT);
        map.put(KEY_ADD_MEMBER, KeyEvent.VK_F8);
        map.put(KEY_SALES_MAN, KeyEvent.VK_EQUALS);
        map.put(KEY_PENDING_ORDER, KeyEvent.VK_PAGE_UP);
        map.put(KEY_SHIFT, KeyEvent.VK_F12);
        map.put(KEY_DATA_CHANGE, KeyEvent.VK_F10);
        return map;
    }

    /**
     * Each payment getter parses the stored key code with Utils.parseInteger. For the keys in
     * getShortcutKeyMap the default matches the code listed there.
     */
    public static Integer getCashKey() {
        return Utils.parseInteger(getString(KEY_CASH, String.valueOf(KeyEvent.VK_F2)));
    }

    public static Integer getMemberPayKey() {
        return Utils.parseInteger(getString(KEY_MEMBER_PAY, String.valueOf(KeyEvent.VK_F3)));
    }

    public static Integer getWeixinKey() {
        return Utils.parseInteger(getString(KEY_WEIXIN, String.valueOf(KeyEvent.VK_F4)));
    }

    public static Integer getAlipayKey() {
        return Utils.parseInteger(getString(KEY_ALIPAY, String.valueOf(KeyEvent.VK_F5)));
    }

    public static Integer getSaobeiKey() {
        return Utils.parseInteger(getString(KEY_SAOBEI_PAY, String.valueOf(KeyEvent.VK_F6)));
    }

    public static Integer getFacePayKey() {
        return Utils.parseInteger(getString(KEY_FACE_PAY, String.valueOf(KeyEvent.VK_TAB)));
    }

    public static Integer getConsumeMachineKey() {
        return Utils.parseInteger(getString(KEY_CONSUME_MACHINE, String.valueOf(KeyEvent.VK_MULTIPLY)));
    }

    /**
     * Unlike the getters above, this has no default key code.
     */
    public static Integer getYouxinPayKey() {
        return Utils.parseInteger(getString(KEY_YOUXIN_PAY, ""));
    }

    public static Integer getDisplaySalesShow() {
        return Utils.parseInteger(getString(DISPLAY_SALES_SHOW, "0"));
    }

    public static Integer getCheckoutKey() {
        return Utils.parseInteger(getString(KEY_CHECKOUT, String.valueOf(KeyEvent.VK_ENTER)));
    }

    /**
     * Returns the stored code as text, or the map's default. For a key absent from the map,
     * String.valueOf of a null Integer makes the default the text null.
     */
    public static String getShortcutKey(String key) {
        Integer keyEvent = getShortcutKeyMap().get(key);
        return getString(key, String.valueOf(keyEvent));
    }

    /**
     * Returns null when the device number has never been set.
     */
    public static String getSuixingpayDeviceNo() {
        return getString(SUIXINGPAY_DEVICE_NO);
    }

    /**
     * This and the flags below parse with Boolean.valueOf, so the test ignores case and any text
     * other than true is off.
     */
    public static Boolean getConsumeMergeItem() {
        return Boolean.valueOf(getString(CONSUME_MERGE_ITEM, Boolean.TRUE.toString()));
    }

    public static Boolean getPrePackagingMode() {
        return Boolean.valueOf(getString(SALES_PRE_PACKAGING_MODE, Boolean.FALSE.toString()));
    }

    public static Boolean getAmountSoundFlag() {
        return Boolean.valueOf(getString(AMOUNT_SOUND_FLAG, Boolean.FALSE.toString()));
    }

    public static Boolean getCheckoutSoundFlag() {
        return Boolean.valueOf(getString(CHECKOUT_SOUND_FLAG, Boolean.FALSE.toString()));
    }

    public static Boolean getShiftShowAmount() {
        return Boolean.valueOf(getString(ConfigProperties.SHIFT_SHOW_AMOUNT, Boolean.TRUE.toString()));
    }

    public static Boolean getShiftPrint() {
        return Boolean.valueOf(getString(ConfigProperties.SHIFT_PRINT, Boolean.TRUE.toString()));
    }

    public static Boolean getWXCodeMember() {
        return Boolean.valueOf(getString(ConfigProperties.OPEN_WX_CODE_MEMBER, Boolean.FALSE.toString()));
    }


    /**
     * Reads with no default. A zero value, or any exception while reading or parsing, gives a
     * scale of 1.
     */
    public static BigDecimal getTouchScreenTypeAdjust() {
        try {
            String value = getString(TOUCH_SCREEN_TYPE_ADJUST);
            return Utils.parseBigDecimal(value).compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : Utils.parseBigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ONE;
        }
    }

    /**
     * No default is passed, so a missing key gives Boolean.valueOf(null), which is false.
     */
    public static boolean getConnectClose() {
        try {
            String value = getString(ConfigProperties.CONNECT_CLOSE);
            return Boolean.valueOf(value);
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * On when the key is missing; the help flag and the feature flag below follow the same pattern
     * with their own defaults.
     */
    public static boolean getMenuPanelShow() {
        try {
            String value = getString(ConfigProperties.MENU_PANEL_SHOW, Boolean.TRUE.toString());
            return Boolean.valueOf(value);
        } catch (Exception e) {
            return Boolean.TRUE;
        }
    }

    public static boolean getSalesPanelHelpShow() {
        try {
            String value = getString(ConfigProperties.SALES_PANEL_HELP_SHOW, Boolean.TRUE.toString());
            return Boolean.valueOf(value);
        } catch (Exception e) {
            return Boolean.TRUE;
        }
    }

    public static boolean isSFAIOpen() {
        try {
            String value = getString(ConfigProperties.SF_AI_OPEN, Boolean.FALSE.toString());
            return Boolean.valueOf(value);
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * Returns null when the code has never been set.
     */
    public static String getSFActivationCode() {
        return getString(ConfigProperties.SF_ACTIVATION_CODE);
    }

    public static String getSFShopCode() {
        return getString(ConfigProperties.SF_SHOP_CODE, "1001");
    }

    /**
     * Callers must handle null, which is returned when nothing is stored.
     */
    public static AllinPayConfigEntity getAllinPayConfig() {
        String config = getString(ConfigProperties.ALLIN_PAY_CONFIG);
        if (Utils.isEmpty(config)){
            return null;
        }
        return JSON.parseObject(config, AllinPayConfigEntity.class);
    }

    /**
     * Matching uses BigDecimal.equals, which also compares scale, so the value from
     * getTouchScreenTypeAdjust must carry the same scale as these constants to match. 0.7 and 0.8
     * share one font, as do 1.8 and 2, and any other value gets FontConfig.boldFont.
     */
    public static Font getTouchScreenFont(){
        BigDecimal typeAdjust = getTouchScreenTypeAdjust();
        if (BigDecimal.valueOf(0.7).equals(typeAdjust)){
            return FontConfig.salesPanelTouchBoldFont;
        }else if (BigDecimal.valueOf(0.8).equals(typeAdjust)){
            return FontConfig.salesPanelTouchBoldFont;
        }else if (BigDecimal.valueOf(1.5).equals(typeAdjust)){
            return FontConfig.salesPanelOrderTitleFont;
        }else if (BigDecimal.valueOf(1.8).equals(typeAdjust)){
            return FontConfig.checkoutDialogFont;
        }else if (BigDecimal.valueOf(2L).equals(typeAdjust)){
            return FontConfig.checkoutDialogFont;
        }
        return FontConfig.boldFont;
    }

    /**
     * Uses the same matching as getTouchScreenFont: 0.7 gives 10, 0.8 gives 11, 1.5 gives 13, 1.8
     * gives 14, 2 gives 15, and anything else 12.
     */
    public static Integer getCommodityImageFontSize(){
        BigDecimal typeAdjust = getTouchScreenTypeAdjust();
        if (BigDecimal.valueOf(0.7).equals(typeAdjust)){
            return 10;
        }else if (BigDecimal.valueOf(0.8).equals(typeAdjust)){
            return 11;
        }else if (BigDecimal.valueOf(1.5).equals(typeAdjust)){
            return 13;
        }else if (BigDecimal.valueOf(1.8).equals(typeAdjust)){
            return 14;
        }else if (BigDecimal.valueOf(2L).equals(typeAdjust)){
            return 15;
        }
        return 12;
    }

    /**
     * Returns an empty list when the key is missing, empty or not JSON according to Utils.isJSON.
     * addPeelWeight relies on this the first time it adds an entry.
     */
    public static List<PeelWeightEntity> getPeelWeightList() {
        String string = getString(ConfigProperties.PEEL_WEIGHT_LIST);
        if (Utils.isNotEmpty(string) && Utils.isJSON(string) == 1) {
            return JSON.parseArray(string, PeelWeightEntity.class);
        } else {
            return new ArrayList<PeelWeightEntity>();
        }
    }

    /**
     * type selects the action. A type equal to Utils.ONE edits the name and weight of every entry
     * whose id matches, Utils.TWO removes the first entry with a matching id, and any other value
     * appends the given entity. Every path rewrites the whole list, and ids are compared by
     * calling equals on each stored entry's id.
     */
    public static void addPeelWeight(PeelWeightEntity peelWeightEntity, int type) {
        String name = peelWeightEntity.getName();
        BigDecimal peelWeight = peelWeightEntity.getPeelWeight();
        String id = peelWeightEntity.getId();
        List<PeelWeightEntity> peelWeightList = getPeelWeightList();
        if (Utils.ONE.intValue() == type) {
            for (PeelWeightEntity weightEntity : peelWeightList) {
                String peelId = weightEntity.getId();
                if (peelId.equals(id)) {
                    weightEntity.setName(name);
                    weightEntity.setPeelWeight(peelWeight);
                }
            }
            setString(ConfigProperties.PEEL_WEIGHT_LIST, JSON.toJSONString(peelWeightList));
        } else {
            if (Utils.TWO.intValue() == type) {
                int index = -1;
                for (int i = 0; i < peelWeightList.size(); i++) {
                    PeelWeightEntity weightEntity = peelWeightList.get(i);
                    String peelId = weightEntity.getId();
                    if (peelId.equals(id)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    peelWeightList.remove(index);
                }
                // An emptied list is stored as an empty string, which getPeelWeightList reads back
                // as an empty list.
                if (Utils.isEmpty(peelWeightList)) {
                    setString(ConfigProperties.PEEL_WEIGHT_LIST, "");
                    return;
                }
                setString(ConfigProperties.PEEL_WEIGHT_LIST, JSON.toJSONString(peelWeightList));
            } else {
                // Appending does not check for an existing id, so repeated adds keep duplicate
                // entries.
                peelWeightList.add(peelWeightEntity);
                setString(ConfigProperties.PEEL_WEIGHT_LIST, JSON.toJSONString(peelWeightList));
            }
        }
    }
}
