/*
 * Holds one print template's layout: paper size and margins, page mode, number formats and one
 * PrintBean per printable item. Each PrintBean is created with its property name as key and a
 * default title taken from a static name-to-title table. The JSON form leaves out the per-print
 * cache fields init and goodsInitList. Static helpers map template codes to stock (document) types
 * and back, and build a default template from the built-in style through ConfigProperties and
 * Print.parseStyleBean. Another helper supplies a field's default title when a column is renamed.
 */
package com.hd.supermarket.printer.selfprint;

import com.alibaba.fastjson.annotation.JSONField;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.printer.StyleBean;

import java.awt.Font;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 自定义打印配置：一个打印类型(print1、print31…)的版面。
 * 每一项是一个 PrintBean(标题、是否打印、字体、对齐、宽度)，PrintPage 及其子类按属性名读取；
 * 未保存过的类型由 Print.parseStyleBean 从旧的 StyleBean 转换而来。
 */
@Data
public class PrintConfig {

    /**
     * Shared static fonts; Printer sets basicFont as the starting font on each page's graphics
     * before the page draws itself.
     */
    public static Font basicFont = new Font("宋体", Font.PLAIN, 9);
    public static Font titleFont = new Font("宋体", Font.BOLD, 12);
    /**
     * 每毫米的像素(1/72 英寸)数
     */
    public static BigDecimal pageHightPixel = BigDecimal.valueOf(2.78);

    /**
     * 属性名 → 默认标题
     */
    private static final Map<String, String> FIELD_TITLES = new HashMap<>();

    static {
        // The table is one comma-separated string of key:title pairs, so a title cannot contain a
        // comma. Each pair is split at its first colon only, so a title may itself end with a
        // colon: orderCode:单号: gives key orderCode and title 单号:.
        String[] titles = ("shopLogo:店铺LOGO,shopName:店名,titleName:标题,refundTitleName:退货标题,orderRemark:整单备注,"
                + "orderCode:单号:,cashier:收银:,salesPersion:营业员:,checkoutTime:时间:,goodsFont:字体,goodsTable:表格,"
                + "goodsIndex:序,goodsName:品名,barcode:条码,goodsSpec:规格,goodsUnit:单位,qty:数量,giveQty:赠送,totalQty:总数量,"
                + "price:单价,originalPrice:原价,discount:优惠,totalAmount:金额,retailPrice:零售价,retailAmount:零售金额,"
                + "invoicingDifference:进销差价,produceDate:生产日期,expireDate:过期日期,shelfLife:有效期,goodsBackupQty:电脑数,"
                + "goodsProfitAndLossQty:盈亏量,goodsRemark:备注,pageSubtotal:本页小计,orderTotal:合计,orderAmountUp:金额大写,"
                + "linkMan:联系人,linkManTel:联系电话,address:地址,deliveryman:送货,personOpenBilling:开单,personCheck:审核,"
                + "personStoreClerk:仓管,personHandled:经手,personSigner:签收,freeAmount:免付,totalPayAmount:合计,payAmount:付款,"
                + "surplusPayAmount:欠款,freightCharge:运费,otherCharge:其他,collectAmountBefore:前欠,collectAmount:总欠,"
                + "expressCompany:快递公司,expressNumber:快递单号,originalAmount:原价,wipeZero:抹零,memberName:会员名称,"
                + "memberCardNo:会员卡号,invoiceQRCode:发票二维码,invoiceTxt:发票说明,wechatQRCodeImage:图片(一),"
                + "couponQRCodeImage:图片(二),otherCodeImg:图片(三),txtImg1:图片(一)说明,txtImg2:图片(二)说明,txtImg3:图片(三)说明")
                .split(",");
        for (String title : titles) {
            // Every pair needs a colon: without one, indexOf returns -1 and substring(0, -1)
            // throws while the class is being initialised.
            int i = title.indexOf(':');
            FIELD_TITLES.put(title.substring(0, i), title.substring(i + 1));
        }
    }

    private String printType;
    /**
     * 58、76、80、110、A4、210 或 SELF(自定义)
     */
    private String printWidth;
    private int pageWidth;
    private int pageHeight;
    private int selfPrintWidth;
    private int selfPrintHeight;
    /**
     * 0 连续打印(卷纸)，1 分页打印
     */
    private int printConType;
    private int orientation;
    private int alignLeft;
    private int alignRight;
    private int alignTop;
    private int alignBottom;
    /**
     * 每页固定的商品行数，0 为不固定
     */
    private int totalGoodsRow;
    private int goodsPageSize;
    private int numberFormatStyle;
    private int moneyFormatStyle;
    /**
     * 1 时批发销售单打印开票二维码
     */
    private int printTest;
    private boolean pageLogo;
    private boolean goodsNameOneLine;
    private boolean goodsRemarkOneLine;
    private boolean qtyWithUnit;
    private String qtyWithUnitSplitChar = "/";
    private boolean orderCodeImage = true;
    private String reprintTips;

    /**
     * 商品列的排列顺序(属性名)
     */
    private List<String> goodsKeys = new ArrayList<>();
    private List<PrintBean> header = new ArrayList<>();
    private List<PrintBean> footer = new ArrayList<>();

    /**
     * 计算好的商品列，只在本次打印中缓存
     */
    @JSONField(serialize = false)
    private boolean init;
    /**
     * Like init, this is left out of JSON, so a saved template never carries computed goods
     * columns.
     */
    @JSONField(serialize = false)
    private List<PrintBean> goodsInitList;

    /**
     * Each item field starts as its own PrintBean whose key is the field name and whose title
     * comes from FIELD_TITLES. The static initializer has already filled that table, because
     * static initialisation finishes before any instance field initializer runs.
     */
    private PrintBean shopLogo = bean("shopLogo");
    private PrintBean shopName = bean("shopName");
    private PrintBean titleName = bean("titleName");
    private PrintBean refundTitleName = bean("refundTitleName");
    private PrintBean orderRemark = bean("orderRemark");
    private PrintBean orderCode = bean("orderCode");
    private PrintBean cashier = bean("cashier");
    private PrintBean salesPersion = bean("salesPersion");
    private PrintBean checkoutTime = bean("checkoutTime");

    private PrintBean goodsFont = bean("goodsFont");
    private PrintBean goodsTable = bean("goodsTable");
    private PrintBean goodsIndex = bean("goodsIndex");
    private PrintBean goodsName = bean("goodsName");
    private PrintBean barcode = bean("barcode");
    private PrintBean goodsSpec = bean("goodsSpec");
    private PrintBean goodsUnit = bean("goodsUnit");
    private PrintBean qty = bean("qty");
    private PrintBean giveQty = bean("giveQty");
    private PrintBean totalQty = bean("totalQty");
    private PrintBean price = bean("price");
    private PrintBean originalPrice = bean("originalPrice");
    private PrintBean discount = bean("discount");
    private PrintBean totalAmount = bean("totalAmount");
    private PrintBean retailPrice = bean("retailPrice");
    private PrintBean retailAmount = bean("retailAmount");
    private PrintBean invoicingDifference = bean("invoicingDifference");
    private PrintBean produceDate = bean("produceDate");
    private PrintBean expireDate = bean("expireDate");
    private PrintBean shelfLife = bean("shelfLife");
    private PrintBean goodsBackupQty = bean("goodsBackupQty");
    private PrintBean goodsProfitAndLossQty = bean("goodsProfitAndLossQty");
    private PrintBean goodsRemark = bean("goodsRemark");
    private PrintBean pageSubtotal = bean("pageSubtotal");
    private PrintBean orderTotal = bean("orderTotal");
    private PrintBean orderAmountUp = bean("orderAmountUp");

    private PrintBean linkMan = bean("linkMan");
    private PrintBean linkManTel = bean("linkManTel");
    private PrintBean address = bean("address");
    /**
     * Built through the public getDefaultDeliveryman, so other code can get the same default bean
     * that a new config starts with.
     */
    private PrintBean deliveryman = getDefaultDeliveryman();
    private PrintBean personOpenBilling = bean("personOpenBilling");
    private PrintBean personCheck = bean("personCheck");
    private PrintBean personStoreClerk = bean("personStoreClerk");
    private PrintBean personHandled = bean("personHandled");
    private PrintBean personSigner = bean("personSigner");
    private PrintBean freeAmount = bean("freeAmount");
    private PrintBean totalPayAmount = bean("totalPayAmount");
    private PrintBean payAmount = bean("payAmount");
    private PrintBean surplusPayAmount = bean("surplusPayAmount");
    private PrintBean freightCharge = bean("freightCharge");
    private PrintBean otherCharge = bean("otherCharge");
    private PrintBean collectAmountBefore = bean("collectAmountBefore");
    private PrintBean collectAmount = bean("collectAmount");
    private PrintBean expressCompany = bean("expressCompany");
    private PrintBean expressNumber = bean("expressNumber");
    private PrintBean originalAmount = bean("originalAmount");
    private PrintBean wipeZero = bean("wipeZero");
    private PrintBean memberName = bean("memberName");
    private PrintBean memberCardNo = bean("memberCardNo");

    private PrintBean invoiceQRCode = bean("invoiceQRCode");
    private PrintBean invoiceTxt = bean("invoiceTxt");
    private PrintBean wechatQRCodeImage = bean("wechatQRCodeImage");
    private PrintBean couponQRCodeImage = bean("couponQRCodeImage");
    private PrintBean otherCodeImg = bean("otherCodeImg");
    private PrintBean txtImg1 = bean("txtImg1");
    private PrintBean txtImg2 = bean("txtImg2");
    private PrintBean txtImg3 = bean("txtImg3");

    /**
     * The second constructor argument is passed as null. A key that is absent from FIELD_TITLES
     * gives a null title rather than an error.
     */
    private static PrintBean bean(String key) {
        PrintBean bean = new PrintBean(FIELD_TITLES.get(key), null);
        bean.setKey(key);
        return bean;
    }

    /**
     * 自定义宽度(SELF、210)时可设置纸张宽高、方向和连续/分页
     */
    @JSONField(serialize = false)
    public boolean isSelf() {
        // Both SELF and 210 count as custom widths; Printer applies the configured orientation
        // only when this is true.
        return "SELF".equals(printWidth) || "210".equals(printWidth);
    }

    public static PrintBean getDefaultDeliveryman() {
        return bean("deliveryman");
    }

    /**
     * 打印类型(或其保存键 print_config_打印类型)的默认配置，由内置的打印样式转换而来
     */
    public static PrintConfig getDefaultConfig(String printType) {
        // Accepts either the bare type or its saved key, so print_config_print31 becomes print31
        // before the style lookup. A null printType throws NullPointerException here.
        if (printType.startsWith("print_config_")) {
            printType = printType.substring("print_config_".length());
        }
        StyleBean styleBean = ConfigProperties.getPrintStyle(printType);
        styleBean.setPrintType(printType);
        return Print.parseStyleBean(styleBean);
    }

    /**
     * 单据模板对应的单据类型；小票、网店、会员等非单据模板为 null
     */
    public static StockType getStockType(String printType) {
        if (printType == null) {
            return null;
        }
        // Covers twelve template codes. Any other code, including receipt templates such as
        // print1, yields null.
        switch (printType) {
            case "print31":
                return StockType.purchase_reservation_purchase;
            case "print31_1":
                return StockType.material_purchase_purchase;
            case "print31_2":
                return StockType.material_purchase_purchase_refund;
            case "print3":
                return StockType.purchase_reservation_sales;
            case "print3_1":
                return StockType.material_purchase_sales;
            case "print3_2":
                return StockType.material_purchase_sales_refund;
            case "print4":
                return StockType.stock_allocation_application;
            case "print4_1":
                return StockType.stock_allocation_allocation;
            case "print5":
                return StockType.stock_loss_loss;
            case "print6":
                return StockType.stock_inventory;
            case "print7":
                return StockType.stock_pack;
            case "print7_1":
                return StockType.stock_split;
            default:
                return null;
        }
    }

    /**
     * 单据类型使用的打印模板；结算单沿用采购入库单、批发销售单的模板
     */
    public static String printTypeOf(StockType stockType) {
        // The four settlement types have no code in getStockType, so they are mapped here
        // explicitly. A null stockType throws when the switch evaluates it.
        switch (stockType) {
            case company_purchase_settlement:
            case company_settlement_purchase:
                return "print31_1";
            case company_sales_settlement:
            case company_settlement_sales:
                return "print3_1";
            default:
                // Every other type is found by reverse lookup over the same twelve codes, so a new
                // template code must be added both here and to the switch in getStockType. For
                // example, stock_pack scans in order and stops at print7. A type that no code maps
                // to returns null, which callers report as an undefined type.
                for (String printType : "print31,print31_1,print31_2,print3,print3_1,print3_2,print4,print4_1,print5,print6,print7,print7_1".split(",")) {
                    if (getStockType(printType) == stockType) {
                        return printType;
                    }
                }
                return null;
        }
    }

    /**
     * 修改列名时显示的字段名：字段的默认标题，没有默认标题时用当前标题
     */
    public static String getFieldTitle(String key, String title) {
        // Example: key qty with a user title 件数 gives 数量, while a null or unknown key returns the
        // user title unchanged.
        String fieldTitle = key == null ? null : FIELD_TITLES.get(key);
        return fieldTitle == null ? title : fieldTitle;
    }
}
