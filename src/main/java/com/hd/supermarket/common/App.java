/*
 * Gathers the program's shared constants into nested holder classes: classpath image loading,
 * Swing borders, server and message-broker settings, cloud REST endpoints, chart file paths,
 * status-code lists and fixed tables. Server and RURL each call ConfigProperties.initialization in
 * a static block before reading their settings, so they work even when touched before the
 * application has loaded its configuration. Each holder builds its values when it is first used.
 * For Logo and logoUrl, that is the moment the images are loaded from the classpath. The payment
 * holder's EDIT_URL reads Server, so using that holder initializes Server first.
 */
package com.hd.supermarket.common;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.util.Utils;

import java.awt.Image;
import java.awt.Insets;
import java.io.File;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.border.Border;

/**
 * 程序常量
 * <p>
 * The server addresses come from config/config.properties through ConfigProperties, each with a
 * default on this machine (one stand-in cloud server on 127.0.0.1:8090):
 * <ul>
 * <li>serverUrl, default http://127.0.0.1:8090/ : Server.SERVER_URL, Server.DOMAIN_NAME_URL and
 * SuiXingPay.EDIT_URL</li>
 * <li>stockUrl, default serverUrl + "stock/" : Server.STOCK_URL</li>
 * <li>restUrl, default serverUrl + "rest/" : the base of every RURL constant</li>
 * <li>commodityImagesUrl, default serverUrl + "images/" : Server.COMMODITY_IMAGES_PATH</li>
 * <li>rabbitMqIp 127.0.0.1, rabbitMqPort 5672, rabbitMqUser supermarket, rabbitMqPassword
 * supermarket, rabbitMqVhost /supermarket : Server.RABBIT_MQ_*</li>
 * <li>extraMerchant1, default 0 : ExtraMerchant.MERCHANT_1</li>
 * </ul>
 * Each group reads its settings once, when it is first used, so a change takes effect at the next
 * start. The addresses always end with "/", because callers append paths directly.
 */
public class App {

    /**
     * Absolute classpath roots. Names are appended with no separator, so "exit.png" gives
     * "/images/exit.png".
     */
    private static final String IMAGES_PATH = "/images/";
    private static final String LOGO_PATH = "/images/logo/";

    /**
     * Classpath image under /images/, e.g. "checkbox_selected.png".
     */
    public static ImageIcon getImageIcon(String name) {
        // How a missing file is handled is left to Utils.getImageIcon; this only builds the path.
        return Utils.getImageIcon(IMAGES_PATH + name);
    }

    /**
     * Brand image under /images/logo/.
     */
    public static ImageIcon getLogoIcon(String name) {
        // For example, "logo.png" resolves to "/images/logo/logo.png" on the classpath.
        return Utils.getImageIcon(LOGO_PATH + name);
    }

    /**
     * Whether the brand image exists, so a build without it leaves the place empty.
     */
    public static boolean checkLogoIcon(String name) {
        // Looks up the same path getLogoIcon would load, without loading the image. The leading
        // "/" makes the lookup start at the classpath root rather than App's package.
        return App.class.getResource(LOGO_PATH + name) != null;
    }

    /**
     * Each border is built once, when Swing is first used, from ColorConfig colors. The same
     * instance is then shared by reference across every component that uses it.
     */
    public static class Swing {
        /**
         * A one-pixel line in the border color on all four sides, since createLineBorder with only
         * a color uses thickness 1.
         */
        public static final Border BUTTON_BORDER = BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR);
        /**
         * 下边框
         */
        public static final Border BOMMON_BORDER = BorderFactory.createMatteBorder(0, 0, 1, 0, ColorConfig.BORDER_COLOR);
        /**
         * Matte border widths are given as top, left, bottom, right. So each of these draws a
         * one-pixel line on one edge only; (1,0,0,0) is the top edge.
         */
        public static final Border TOP_BORDER = BorderFactory.createMatteBorder(1, 0, 0, 0, ColorConfig.BORDER_COLOR);
        public static final Border LEFT_BORDER = BorderFactory.createMatteBorder(0, 1, 0, 0, ColorConfig.BORDER_COLOR);
        public static final Border RIGHT_BORDER = BorderFactory.createMatteBorder(0, 0, 0, 1, ColorConfig.BORDER_COLOR);
        public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder();
        /**
         * The button line outside, with 5 pixels of empty space inside it on the left and right so
         * text stays clear of the line.
         */
        public static final Border TEXT_BORDER = BorderFactory.createCompoundBorder(BUTTON_BORDER, BorderFactory.createEmptyBorder(0, 5, 0, 5));
        /**
         * The same instance as BUTTON_BORDER, so date pickers and buttons always look alike.
         */
        public static final Border DATE_PICKER_BORDER = BUTTON_BORDER;
        /**
         * 可选项的边框，选中时为 SELECTED_BORDER
         */
        public static final Border DEFAULT_BORDER = Config.DEFAULT_BORDER;
        /**
         * A one-pixel orange line that takes DEFAULT_BORDER's place when an option is selected.
         */
        public static final Border SELECTED_BORDER = BorderFactory.createLineBorder(ColorConfig.COMMON_ORANGE);
        /**
         * Two pixels between a button's border and its content on every side.
         */
        public static final Insets BUTTON_MARGIN = new Insets(2, 2, 2, 2);
    }

    /**
     * All values are fixed when Server is first used.
     */
    public static class Server {
        static {
            // Read before Application.run loads the settings when a server address is needed first,
            // e.g. by the download in Application.main.
            ConfigProperties.initialization();
        }
        /**
         * Static parts of a class run top to bottom, so the block above has loaded the settings
         * before these getters read them.
         */
        public static final String SERVER_URL = ConfigProperties.getServerUrl();
        public static final String STOCK_URL = ConfigProperties.getStockUrl();
        public static final String COMMODITY_IMAGES_PATH = ConfigProperties.getCommodityImagesUrl();
        /**
         * Default of the DOMAIN_NAME_URL setting (ConfigProperties.getDomainNameUrl).
         */
        public static final String DOMAIN_NAME_URL = SERVER_URL;
        /**
         * The IPv4 that HardwareUtils.IPV4 holds until the address of this machine is found.
         */
        public static final String SERVER_IP_INDEX = "127.0.0.1";
        /**
         * Connection settings for the message broker, read once along with the fields above.
         */
        public static final String RABBIT_MQ_IP = ConfigProperties.getRabbitMqIp();
        public static final int RABBIT_MQ_PORT = ConfigProperties.getRabbitMqPort();
        public static final String RABBIT_MQ_USER = ConfigProperties.getRabbitMqUser();
        public static final String RABBIT_MQ_PASSWORD = ConfigProperties.getRabbitMqPassword();
        public static final String RABBIT_MQ_VHOST = ConfigProperties.getRabbitMqVhost();
    }

    /**
     * 云端 REST 接口。Constants ending with "/" get an id appended; the MEMBERDAY ones are
     * String.format patterns.
     */
    public static class RURL {
        static {
            // As in Server, this block comes before BASE, so the settings are loaded before BASE
            // reads them.
            ConfigProperties.initialization();
        }
        /**
         * Every constant below is this prefix with a relative path joined directly; no separator
         * is added here.
         */
        private static final String BASE = ConfigProperties.getRestUrl();

        // 数据交换
        public static final String SHOP_DATA_EXCHANGE = BASE + "shop/dataExchange";
        /**
         * Each endpoint's full address is built once, when RURL is first used, and never changes
         * while the program runs.
         */
        public static final String SHOP_COMMODITY_EXCHANGE = BASE + "shop/commodityExchange";
        // 商品
        public static final String COMMODITY_SEARCH = BASE + "commodity/search";
        public static final String COMMODITY_ADD = BASE + "commodity/add";
        public static final String COMMODITY_EDIT = BASE + "commodity/edit";
        public static final String COMMODITY_UPDATES = BASE + "commodity/updates/";
        public static final String COMMODITY_QUERY = BASE + "commodity/query";
        public static final String COMMODITY_AUTO_CODE = BASE + "commodity/autoCode";
        public static final String COMMODITY_UPDATE_PRICE = BASE + "commodity/updatePrice";
        /**
         * A trailing "/" expects an id, e.g. COMMODITY_DELETE + 42 ends in "commodity/delete/42".
         */
        public static final String COMMODITY_DELETE = BASE + "commodity/delete/";
        public static final String COMMODITY_CLEAR = BASE + "commodity/clear/";
        public static final String COMMODITY_RECOVER = BASE + "commodity/recover/";
        public static final String COMMODITY_MATERIAL = BASE + "commodity/material";
        public static final String COMMODITY_PACKING_UNIT = BASE + "commodity/packingUnit/";
        public static final String COMMODITY_NAME_QUERY = BASE + "commodity/nameQuery";
        /**
         * A bare resource path with no action segment, unlike COMMODITY_ADD; COMPANY_INFO_ADD and
         * COMPANY_CLASSIFY use the same form.
         */
        public static final String COMMODITY_CLASSIFY_ADD = BASE + "commodityClassify";
        public static final String COMMODITY_CLASSIFY_SEARCH = BASE + "commodityClassify/search";
        public static final String DICT_SEARCH = BASE + "dict/search";
        // 打印模板
        public static final String PRINT_STYLE_TEMPLATE = BASE + "printStyleTemplate";
        public static final String PRINT_STYLE_TEMPLATE_DELETE = BASE + "printStyleTemplate/delete";
        // 促销
        public static final String CATEGORY_PROMOTION_ADD = BASE + "promotion/category/add";
        public static final String CATEGORY_PROMOTION_DELETE = BASE + "promotion/category/delete";
        public static final String FULL_REDUCTION_PROMOTION_ADD = BASE + "promotion/fullReduction/add";
        public static final String FULL_REDUCTION_PROMOTION_DELETE = BASE + "promotion/fullReduction/delete";
        public static final String FOOD_SALES_PROMOTION_ADD = BASE + "promotion/foodSales/add";
        public static final String FOOD_SALES_PROMOTION_DELETE = BASE + "promotion/foodSales/delete";
        public static final String FOOD_SALES_PROMOTION_STOP = BASE + "promotion/foodSales/stop";
        public static final String FOOD_QUANTITY_PROMOTION_ADD = BASE + "promotion/foodQuantity/add";
        public static final String FOOD_QUANTITY_PROMOTION_DELETE = BASE + "promotion/foodQuantity/delete";
        public static final String FOOD_QUANTITY_PROMOTION_DISABLE = BASE + "promotion/foodQuantity/disable";
        public static final String FOOD_QUANTITY_PROMOTION_ENABLE = BASE + "promotion/foodQuantity/enable";
        /**
         * merchantId, shopId
         */
        public static final String MEMBERDAY_PROMOTION_ADD = BASE + "promotion/memberday/add/%s/%s";
        /**
         * id
         */
        public static final String MEMBERDAY_PROMOTION_DELETE = BASE + "promotion/memberday/delete/%s";
        // 供应商
        public static final String COMPANY_INFO_SEARCH = BASE + "companyInfo/search";
        public static final String COMPANY_INFO_ADD = BASE + "companyInfo";
        public static final String COMPANY_CLASSIFY_SEARCH = BASE + "companyClassify/search";
        public static final String COMPANY_CLASSIFY = BASE + "companyClassify";
        // 员工、商户
        public static final String ADD_USER = BASE + "user/add";
        public static final String EDIT_USER = BASE + "user/edit";
        public static final String USER_MAX_CODE = BASE + "user/maxCode";
        public static final String UPDATE_USER_PWD = BASE + "user/updatePassword";
        public static final String MERCHANT_INFO = BASE + "merchant/info";
        // 导入 (multipart field "file")
        public static final String IMPORT_EXCEL_COMMODITY = BASE + "import/excel/commodity";
        public static final String IMPORT_EXCEL_MEMBER = BASE + "import/excel/member";
        public static final String IMPORT_TXT_COMMODITY_COMPANY = BASE + "import/txt/commodityCompany";
        public static final String IMPORT_TXT_COMMODITY_CATEGORY = BASE + "import/txt/commodityCategory";
        public static final String IMPORT_TXT_COMMODITY_INFO = BASE + "import/txt/commodityInfo";
        public static final String IMPORT_TXT_COMMODITY_DW = BASE + "import/txt/commodityUnit";
        public static final String IMPORT_TXT_COMMODITY_FZ = BASE + "import/txt/commodityAuxiliaryBarcode";
        public static final String IMPORT_TXT_MEMBER_CATEGORY = BASE + "import/txt/memberCategory";
        public static final String IMPORT_TXT_MEMBER_INFO = BASE + "import/txt/memberInfo";
        // 订单
        public static final String ORDERINFO_SEARCH = BASE + "orderInfo/search";
        /**
         * 网页后台登录，后接 "/" + 登录 token
         */
        public static final String LOGIN = BASE + "login";
        /**
         * 读卡器动态库下载
         */
        public static final String CARD_READER_DLL = BASE + "download/cardReaderDll";
    }

    /**
     * All six images load together the first time any Logo field is read. The first three come
     * from the brand folder, the other three from /images/.
     */
    public static class Logo {
        public static final ImageIcon TITLE_LOGO = getLogoIcon("title_logo.png");
        public static final ImageIcon CHECKOUT_TITLE_LOGO = getLogoIcon("checkout_title_logo.png");
        public static final ImageIcon YUNSHANG_WHITE_LOGO = getLogoIcon("yunshang_white_logo.png");
        public static final ImageIcon CLOSE_LOGO = getImageIcon("CLOSE.png");
        public static final ImageIcon EXIT_LOGO = getImageIcon("exit.png");
        public static final ImageIcon DELETE_LOGO = getImageIcon("deleted_garbage_black.png");
    }

    /**
     * Takes the AWT Image out of the icon, the type that window icon setters accept.
     */
    public static class logoUrl {
        /**
         * 窗口图标
         */
        public static final Image MAIN_LOGO_IMAGE = getLogoIcon("logo.png").getImage();
    }

    /**
     * Files the charts are written to and read back from.
     */
    public static class ChartPathName {
        /**
         * The JVM's temp directory. Each chart type has one fixed file name, so writing a chart of
         * a type always goes to the same path.
         */
        private static final String DIR = System.getProperty("java.io.tmpdir");
        /**
         * File joins the directory and name with the platform separator, so this works whether or
         * not tmpdir ends in one.
         */
        public static final String BAR_CHART = new File(DIR, "bar_chart.png").getPath();
        public static final String STACKBAR_CHART = new File(DIR, "stackbar_chart.png").getPath();
        public static final String LINE_CHART = new File(DIR, "line_chart.png").getPath();
        public static final String PIE_3D_CHART = new File(DIR, "pie_3d_chart.png").getPath();
        public static final String PIE_3D_CHART_PAYMENT_STATISTICS = new File(DIR, "pie_3d_chart_payment_statistics.png").getPath();
        public static final String FUHE_CHAR_2T = new File(DIR, "fuhe_chart_2t.png").getPath();
        public static final String STACKED_CHART = new File(DIR, "stacked_chart.png").getPath();
    }

    public static class ElectronicScale {
        /**
         * 顶尖秤重量状态：溢出(F)、稳定(S)、不稳定(U)
         */
        public static final String[] DINGJIAN_WEIGHT_STATUS = {"F", "S", "U"};
    }

    /**
     * EDIT_URL reads Server.SERVER_URL, so the first use of this class also initializes Server and
     * loads the settings.
     */
    public static class SuiXingPay {
        /**
         * 随行付配置保存（云端）
         */
        public static final String EDIT_URL = Server.SERVER_URL + "suixingPay/pcSet/editConfig";
        /**
         * 交易状态：成功、失败、支付中、待支付
         */
        public static final String[] TRAN_STS = {"SUCCESS", "FAIL", "PAYING", "NOTPAY"};
        /**
         * 退款状态：成功、失败、退款中
         */
        public static final String[] RE_TRAN_STS = {"SUCCESS", "FAIL", "REFUNDING"};
    }

    /**
     * 短信充值方案：金额(元)与条数一一对应
     */
    public static class SMSScheme {
        /**
         * Paired by index with schemeNumber. For example, index 1 pairs 50 yuan with 500 messages;
         * every plan works out to 0.1 yuan per message. Both arrays must keep the same length and
         * order.
         */
        public static final BigDecimal[] schemeAmount = {BigDecimal.valueOf(10), BigDecimal.valueOf(50), BigDecimal.valueOf(100), BigDecimal.valueOf(500)};
        public static final Integer[] schemeNumber = {100, 500, 1000, 5000};
    }

    /**
     * Paths are resolved against Config.USER_DIR, not the classpath, so the native libraries must
     * exist as files under resources/ in that directory.
     */
    public static class DllConstant {
        /**
         * 读卡器动态库
         */
        public static final String READER_CARD_DLL_PATH = new File(Config.USER_DIR, "resources/cardreader/RF35.dll").getPath();
        /**
         * 托利多电子秤动态库
         */
        public static final String MT_SCALE_API_DLL_PATH = new File(Config.USER_DIR, "resources/MTScaleAPI/MTScaleAPI.dll").getPath();
    }

    /**
     * 进货单图片识别：表头列名与表尾结束词
     */
    public static class StockColumns {
        /**
         * Header words searched for in a recognized stock slip. Several are synonyms for one
         * column, e.g. three words all mean the item name.
         */
        public static final String[] columns = {"序号", "条码", "商品条码", "编码", "名称", "商品名称", "品名", "规格", "单位",
                "数量", "赠送", "单价", "价格", "金额", "备注", "说明"};
        /**
         * Footer words, such as the total and the signer roles, that mark where the item rows of a
         * slip end.
         */
        public static final String[] personnelShow = {"合计", "制单人", "审核人", "送货人", "收货人", "经办人"};
    }

    public static class ExtraMerchant {
        /**
         * Unlike Server and RURL, this holder does not call ConfigProperties.initialization
         * itself.
         */
        public static final Long MERCHANT_1 = ConfigProperties.getExtraMerchant1();
    }

    /**
     * The index is the coupon type code, e.g. type 4 is the whole-store discount coupon and type 1
     * the whole-store spend-and-save coupon; index 0 covers other types.
     */
    public static class Product {
        /**
         * 优惠券类型名称，下标为券类型
         */
        public static final String[] COUPON_TYPE_NAME = {"其他", "全场满减券", "品类满减券", "单品满减券", "全场折扣券", "品类折扣券",
                "单品折扣券", "兑换券", "礼品券", "赠送券"};
    }
}
