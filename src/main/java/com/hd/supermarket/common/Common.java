/*
 * Static helpers shared across the point-of-sale client: Swing builders (combo boxes, date and
 * time pickers, keyboard icon, wheel scrolling, hotkeys), date, time and promotion-validity
 * checks, and permission queries against the current session's UserThronesEntity. Records such as
 * payments and stock-sale rows are filled from Session.currentSession() and written through
 * GetSqlite services, so most methods need a logged-in session with a shop and user.
 * createGoodsSalesList turns order items into GoodsSalesEntity rows, expanding packaged goods into
 * basic units or into their materials. Most permission checks pass an identity of Utils.ONE
 * outright, then read either a single flag or one slot of a seven-value comma string from the
 * permission set. Some helpers fill static caches on first call, such as the promotion status HTML
 * and the weekday label map.
 */
package com.hd.supermarket.common;

import com.github.lgooddatepicker.components.DatePickerSettings;
import com.github.lgooddatepicker.components.TimePickerSettings;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.PrintSetSynchronized;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.GoodsSalesEntity;
import com.hd.supermarket.model.MaterialEntity;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.type.BarcodePayType;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.model.type.ElectronicScaleType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.KeyboardDialog;
import com.hd.supermarket.swing.ui.CustomComboBoxUI;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.NoPermissionDialog;
import com.hd.supermarket.view.panel.ExternalOrder;
import com.hd.supermarket.view.panel.MainPanel;
import com.hd.supermarket.view.panel.MemberPanel;
import com.hd.supermarket.view.panel.MenuPanel;
import com.hd.supermarket.view.panel.ReportPanel;
import com.hd.supermarket.view.panel.SalesPanel;
import com.hd.supermarket.view.panel.SettingPanel;
import com.hd.supermarket.view.panel.StockEditPanel;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sqlite.util.StringUtils;

import sun.font.FontDesignMetrics;

import tk.mybatis.mapper.entity.Example;

public class Common {

    private static final Logger log = LoggerFactory.getLogger("Common");

    /**
     * Public, non-final static; reassigning it changes the value every reader in the process sees,
     * and the negative value keeps it clear of positive ids.
     */
    public static Long ADD_PREINSTALL_ID = -1L;
    public static Long SUB_PREINSTALL_ID = -2L;

    /**
     * 软件类型
     *
     * @return
     */
    public static int getUserVersionType() {
        // Always returns the fixed constant declared below; nothing is read from the session or
        // the configuration.
        return USER_VERSION_TYPE_HAIDE;
    }

    private static final int USER_VERSION_TYPE_HAIDE = 29;

    public static void bindHotKey(JButton btn, String actionKey, boolean isSetText) {
    }

    /**
     * 绑定滚轮滚动
     *
     * @param scrollPane
     */
    public static void bindWheelScrolling(JScrollPane scrollPane) {
        // A null scroll pane is ignored, so callers may pass a pane that has not been built yet.
        if (scrollPane == null) {
            return;
        }
        // Every wheel listener already on the pane, including any the look and feel installed, is
        // removed first, so the handler added below is the only one scrolling the pane and
        // repeated calls do not stack handlers.
        for (MouseWheelListener listener : scrollPane.getMouseWheelListeners()) {
            scrollPane.removeMouseWheelListener(listener);
        }
        scrollPane.addMouseWheelListener(e -> {
            // Only the vertical bar is driven; when it is missing or hidden the event is left
            // unhandled and, with the other listeners removed, the pane does not scroll.
            JScrollBar bar = scrollPane.getVerticalScrollBar();
            if (bar == null || !bar.isVisible()) {
                return;
            }
            int delta = 0;
            if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                // Unit scrolling moves at least 15 pixels per unit; getUnitsToScroll already
                // multiplies the notches by the platform's units per notch, so 3 units on a bar
                // with unit increment 1 give 3 * 15 = 45 pixels down.
                delta = e.getUnitsToScroll() * Math.max(bar.getUnitIncrement(1), 15);
            } else {
                // Block scrolling ignores the bar's block increment and moves a fixed 60 pixels
                // per notch, negative when the wheel turns up.
                delta = e.getWheelRotation() * 60;
            }
            // The upper limit is maximum minus visible amount, the largest value the bar can show;
            // e.g. maximum 1000, visible 400, value 580 and delta 45 clamp to 600, and the lower
            // end clamps to the bar minimum.
            int max = (bar.getMaximum() - bar.getVisibleAmount());
            int newValue = Math.max(bar.getMinimum(), Math.min(bar.getValue() + delta, max));
            bar.setValue(newValue);
            // Marks the event handled so any later listener that checks isConsumed leaves it
            // alone.
            e.consume();
        });
    }

    /**
     * 绑定快捷键
     *
     * @param component
     * @param actionKey
     * @param keyStore
     * @param actionListener
     * @return
     */
    public static boolean bindHotKey(JComponent component, String actionKey, KeyStroke keyStore,
                                     Action actionListener) {
        // Registers nothing and returns false when any argument is missing; Utils.isEmpty covers a
        // null or empty action key.
        if (component == null || Utils.isEmpty(actionKey) || keyStore == null || actionListener == null) {
            return false;
        }
        // The action is stored under actionKey and the key stroke is mapped to that key in the
        // WHEN_IN_FOCUSED_WINDOW map, so the shortcut fires whenever the component's window is
        // focused, not only the component; reusing an actionKey replaces the earlier action for
        // every stroke bound to it.
        component.getActionMap().put(actionKey, actionListener);
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStore, actionKey);
        return true;
    }

    /**
     * 新建WindowFocusListener
     *
     * @param dialog
     * @return
     */
    public static WindowFocusListener createWindowFocusListener(JDialog dialog) {
        WindowFocusListener windowFocusListener = new WindowFocusListener() {
            @Override
            public void windowGainedFocus(WindowEvent e) {

            }

            @Override
            public void windowLostFocus(WindowEvent e) {
                // Disposing on focus loss closes the dialog as soon as the user clicks another
                // window; the returned listener only acts once the caller adds it to that dialog.
                dialog.dispose();
            }
        };
        return windowFocusListener;
    }

    /**
     * 调用系统默认浏览器显示指定internet链接
     *
     * @param url
     */
    public static boolean browse(String url) {
        if (Utils.isEmpty(url)) {
            // An empty URL is reported on standard error but the method does not return here; it
            // skips the desktop branch and goes on to the executable fallback below.
            System.err.println("url is empty");
        }
        // The platform's default browser handler is tried first, and true is returned only when
        // BROWSE is supported and the URI both parses and opens.
        if (Utils.isNotEmpty(url) && Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                try {
                    URI uri = new URI(url);
                    desktop.browse(uri);
                    return true;
                } catch (URISyntaxException e) {
                    // A malformed URI or an IOException from the handler is printed and falls
                    // through to the fallback executables instead of returning false.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Fallback: each path in paths is launched in order with the URL, stopping at the first
        // process that starts.
        for (String path : paths) {
            if (browse(path, url)) {
                return true;
            }
        }
        // False means neither the desktop handler nor any listed executable could be started.
        return false;
    }

    /**
     * Absolute Windows paths to browser executables; the first two embed the user.name system
     * property, read once when the class loads, so they point under that user's local and roaming
     * application data folders.
     */
    private static final String[] paths = new String[]{
            "C:\\Users\\" + System.getProperties().getProperty("user.name") + "\\AppData\\Local\\Google\\Chrome\\Application\\chrome.exe",
            "C:\\Users\\" + System.getProperties().getProperty("user.name") + "\\AppData\\Roaming\\360se6\\Application\\360se.exe",
            "C:\\Program Files (x86)\\Tencent\\QQBrowser\\QQBrowser.exe",
    };

    private static boolean openEdgeBrowse(String url) {
        try {
            // Looks in the system apps folder and launches the executable inside the first entry
            // whose name starts with the given prefix; listFiles gives no fixed order, and any
            // exception, including a null listing, ends in false.
            File path = new File("C:\\Windows\\SystemApps");
            if (path.exists() && path.isDirectory()) {
                for (File file : path.listFiles()) {
                    if (file.getName().startsWith("Microsoft.MicrosoftEdge")) {
                        return browse(file.getAbsolutePath() + "\\MicrosoftEdge.exe", url);
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private static boolean browse(String path, String url) {
        try {
            // The returned properties are not used; the command is built only from path and url.
            System.getProperties();
            List<String> cmd = new ArrayList<>();
            cmd.add(path);
            cmd.add("--start-maximized");
            cmd.add(url);
            // The command is the executable, a start-maximized flag, then the URL as its own
            // argument, so no shell parsing is involved.
            ProcessBuilder process = new ProcessBuilder(cmd);
            // ProcessBuilder.start returns once the process is created, so true only means the
            // executable launched, not that the page loaded.
            process.start();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 打开指定目录
     *
     * @param path
     */
    public static void openDirectory(String path) {
        File file = new File(path);
        // A missing directory is created with all its parents before opening, so the desktop call
        // has a folder to show.
        if (!file.exists()) {
            file.mkdirs();
        }
        // Without desktop support nothing happens; an IOException from opening is printed and not
        // passed to the caller.
        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().open(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开指定文件
     *
     * @param path
     */
    public static void openFile(String path) {
        // An empty path, a directory or a file that does not exist is ignored without any message;
        // only an existing regular file is opened.
        if (Utils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isFile() && Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().open(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param format1 公元纪年的日期格式
     * @param format2 公元前的日期格式
     * @return
     */
    public static DatePickerSettings createDatePickerSettings(String format1, String format2) {
        DatePickerSettings dateSettings = new DatePickerSettings();
        // format1 formats common-era dates and format2 dates before the common era; the
        // no-argument overload passes yyyy-MM-dd and uuuu-MM-dd.
        dateSettings.setFormatForDatesCommonEra(format1);
        dateSettings.setFormatForDatesBeforeCommonEra(format2);
        return dateSettings;
    }

    /**
     * 日期选择器
     * @return
     */
    public static DatePickerSettings createDatePickerSettings() {
        return createDatePickerSettings("yyyy-MM-dd", "uuuu-MM-dd");
    }

    /**
     * 按店铺日结时间（分钟）回推，得到统计时间
     *
     * @param date
     * @return
     */
    public static Date handleTimeToStatisticsTime(Date date) {
        //日结转换逻辑
        Integer dayStartMinute = Session.currentSession().getShopEntity().getDayStartMinute();
        // Moves the timestamp back by the shop's day-start offset so late-night sales count toward
        // the previous business day; e.g. an offset of 240 minutes turns 02:30 on the 5th into
        // 22:30 on the 4th. Zero or a negative offset returns the date unchanged, and the
        // session's shop must supply a non-null offset.
        if (dayStartMinute > 0) {
            Calendar now = Calendar.getInstance();
            now.setTime(date);
            now.add(Calendar.MINUTE, -dayStartMinute);
            return now.getTime();
        }
        return date;
    }

    /**
     * @param size 元素尺寸
     * @param row
     * @param column
     * @return
     */
    public static Dimension getPanelSize(Dimension size, int row, int column) {
        // Uses a 10-pixel gap and no scroll bar allowance.
        return getPanelSize(size, row, column, 10, false);
    }

    /**
     * @param size        元素尺寸
     * @param row
     * @param column
     * @param gap         间距
     * @param addBarWidth
     * @return
     */
    public static Dimension getPanelSize(Dimension size, int row, int column, int gap, boolean addBarWidth) {
        Dimension panelSize = new Dimension();
        // A gap sits before, between and after every cell: cells of 100x40 in 3 columns and 2 rows
        // with gap 10 give (100+10)*3+10 = 340 wide and (40+10)*2+10 = 110 high.
        panelSize.width = (size.width + gap) * column + gap;
        panelSize.height = (size.height + gap) * row + gap;
        if (addBarWidth) {
            // Adds the look and feel's ScrollBar.width so a vertical bar does not cover the last
            // column.
            panelSize.width = panelSize.width + UIManager.getInt("ScrollBar.width");
        }
        return panelSize;
    }


    /**
     * 是否无操作
     *
     * @return
     */
    public static boolean isNoAction(BaseDto dto) {
        // True only when the dto's code equals -99; the dto must not be null.
        return dto.getCode() == -99;
    }

    public static PaymentRecord createPaymentRecord() {
        PaymentRecord paymentRecord = new PaymentRecord();
        // Shop, merchant and last-updater ids all come from the current session, so a session must
        // be active.
        paymentRecord.setShopId(Session.currentSession().getShopId());
        paymentRecord.setMerchantId(Session.currentSession().getMerchantId());
        paymentRecord.setLastUpdateId(Session.currentSession().getUserId());
        paymentRecord.setCreateTime(new Date());
        // Last-update time shares the create time's Date instance, and the statistics time is that
        // same moment shifted back by the shop's day-start offset.
        paymentRecord.setLastUpdateTime(paymentRecord.getCreateTime());
        paymentRecord.setStatisticsTime(handleTimeToStatisticsTime(paymentRecord.getCreateTime()));
        // Starts with scanPay false; no amount, payment method or order is set here.
        paymentRecord.setScanPay(false);
        return paymentRecord;
    }

    public static String getDeviceId() {
        String deviceId = ConfigProperties.getString(ConfigProperties.KEY_DEVICE_ID, "");
        // The id is generated only when none is stored, as merchantId-shopId-uuid, and written
        // back through ConfigProperties.setString so later calls read the stored value instead of
        // making a new one.
        if (Utils.isEmpty(deviceId)) {
            deviceId = Session.currentSession().getMerchantId() +
                    "-" + Session.currentSession().getShopId() +
                    "-" + Utils.generateUUID();
            ConfigProperties.setString(ConfigProperties.KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * 根据OrderItemDto 生成GoodsSalesEntity
     *
     * @param type
     * @param orderItem
     * @return
     */
    public static List<GoodsSalesEntity> createGoodsSalesEntity(int type, final OrderItemDto orderItem){
        try {
            GoodsSalesEntity goodsSales = new GoodsSalesEntity();
            // The order item's id is stored as an int item id.
            goodsSales.setItemId(orderItem.getId().intValue());
            goodsSales.setCreateTime(orderItem.getCreateTime());
            try {
                // The order code is preferred as the order id when it parses as a long; if parsing
                // fails the error is printed and the item's numeric order id is used instead.
                goodsSales.setOrderId(Long.parseLong(orderItem.getOrderCode()));
            } catch (Exception e) {
                e.printStackTrace();
                goodsSales.setOrderId(orderItem.getOrderId());
            }
            goodsSales.setGoodsId(orderItem.getCommodityId());
            // Quantities are stored as absolute values; whether the row is a sale or a return is
            // carried only by type.
            goodsSales.setSalesCount(orderItem.getTotalQuantity().abs());
            Commodity commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(orderItem.getCommodityId());
            // A commodity that cannot be found yields no rows at all, with the item logged as an
            // error.
            if (commodity == null) {
                log.error("商品不存", orderItem);
                return new ArrayList<>();
            }
            // For a packaged unit tied to a basic commodity, the quantity is converted into basic
            // units and the row is booked against the basic commodity; e.g. 3 boxes with
            // packageQuantity 12 become 36 of the basic goods.
            if (Utils.greaterZero(commodity.getBasicsId()) && Utils.greaterZero(commodity.getPackageQuantity())) {
                goodsSales.setSalesCount(goodsSales.getSalesCount().multiply(commodity.getPackageQuantity()));
                goodsSales.setGoodsId(commodity.getBasicsId());
            }
            goodsSales.setShopId(Session.currentSession().getShopId().intValue());
            goodsSales.setType(type);
            // Rows start unsubmitted with a submit error count of zero.
            goodsSales.setSubmitErrorCount(Utils.ZERO);
            goodsSales.setIsSubmit(Utils.ZERO);
            List<GoodsSalesEntity> list = new ArrayList<>();
            // A positive packageNature splits the commodity into its materials: each material gets
            // a deep copy of the base row with its own goods id and a quantity of base quantity
            // times material quantity, e.g. 2 sold with material quantity 0.5 gives 1. A null
            // material list yields an empty result; otherwise the single base row is returned.
            if (commodity != null && Utils.greaterZero(commodity.getPackageNature())) {
                List<MaterialEntity> materials = GetSqlite.getInstance().getMaterialService().selectByMerchantFoodId(commodity.getMerchantCommodityId());
                if (materials != null) {
                    for (MaterialEntity m : materials) {
                        GoodsSalesEntity g = Utils.deepCopy(goodsSales);
                        //如果是基础商品直接取
                        if (Utils.greaterZero(m.getGoodsId())) {
                            g.setGoodsId(m.getGoodsId());
                        } else {
                            //否则，通过云ID取
                            Commodity goods = GetSqlite.getInstance().getCommodityService().selectByMerchantId(m.getMaterialFoodId());
                            if (goods != null) {
                                g.setGoodsId(goods.getId());
                            }
                        }
                        g.setSalesCount(goodsSales.getSalesCount().multiply(m.getQuantity()));
                        list.add(g);
                    }
                }
            } else {
                list.add(goodsSales);
            }
            return list;
        } catch (Exception e) {
            // Any exception is logged and yields an empty list, so the caller inserts nothing for
            // that item while the other items still go through.
            log.error("库存流水异常", e);
            return new ArrayList<>();
        }
    }

    public static int createGoodsSalesList(final List<OrderItemDto> orderItems){
        // 销售记为 0，退货（总数量为负）记为 1，留待 UploadStockSales 上传
        int count = 0;
        for (OrderItemDto orderItem : orderItems) {
            // One order item may expand into several rows, so the returned count sums
            // insertSelective results across all of them and can exceed the number of order items.
            for (GoodsSalesEntity goodsSales : createGoodsSalesEntity(orderItem.getTotalQuantity().signum() < 0 ? Utils.ONE : Utils.ZERO, orderItem)) {
                count += GetSqlite.getInstance().getGoodsSalesService().insertSelective(goodsSales);
            }
        }
        return count;
    }

    /**
     * 创建新的user权限
     */
    public static UserThronesEntity createUserThrones() {
        // Builds a full-access permission set: every module and operation is enabled, discount is
        // 0, price editing and privilege limits are 99999, and viewing purchase, wholesale, cost
        // and gross-profit figures is turned off.
        UserThronesEntity userThrones = new UserThronesEntity();
        userThrones.setIsdiscount(Utils.ONE);
        userThrones.setDiscount(Utils.ZERO);
        userThrones.setIseditprice(Utils.ONE);
        userThrones.setEditprice(99999);
        userThrones.setIsprivilege(Utils.ONE);
        userThrones.setPrivilege(99999);
        userThrones.setGivefood(Utils.ONE);
        userThrones.setBackfood(Utils.ONE);
        userThrones.setIsfree(Utils.ONE);
        userThrones.setIsreverse(Utils.ONE);
        userThrones.setIscancel(Utils.ONE);
        userThrones.setIsSettleAccounts(Utils.ONE);
        userThrones.setIsDelOrder(Utils.ONE);
        userThrones.setIntoYunPos(Utils.ONE);
        userThrones.setIsOpenTable(Utils.ONE);
        userThrones.setIsCleanTable(Utils.ONE);
        userThrones.setIsDownOrder(Utils.ONE);
        userThrones.setIsOrderFood(Utils.ONE);
        userThrones.setCheckPurchase(Utils.ZERO);
        userThrones.setCheckWholesale(Utils.ZERO);
        userThrones.setCheckCost(Utils.ZERO);
        userThrones.setCheckGrossProfit(Utils.ZERO);
        userThrones.setMemberModule(Utils.ONE);
        userThrones.setSaleModule(Utils.ONE);
        userThrones.setStockModule(Utils.ONE);
        userThrones.setReportModule(Utils.ONE);
        // Each stock document permission is a seven-slot comma string read by slot position (view,
        // save, delete, print, review, reverse review, checkout); all ones grants every action on
        // that document type.
        userThrones.setStockCaiGouDingHuo(STOCK_ITEM_DEFAULT_VALUES);
        userThrones.setStockCaiGouRuKu(STOCK_ITEM_DEFAULT_VALUES);
        userThrones.setStockCaiGouTuiHuo(STOCK_ITEM_DEFAULT_VALUES);
        userThrones.setStockPiFaDingHuo(STOCK_ITEM_DEFAULT_VALUES);
        userThrones.setStockPiFaXiaoShou(STOCK_ITEM_DEFAULT_VALUES);
        userThrones.setStockPiFaTuiHuo(STOCK_ITEM_DEFAULT_VALUES);
        userThrones.setStockDiaoBoShenQing(STOCK_ITEM_DEFAULT_VALUES);
        userThrones.setStockDiaoBo(STOCK_ITEM_DEFAULT_VALUES);
        userThrones.setStockCaiGouRuKu(STOCK_ITEM_DEFAULT_VALUES);
        userThrones.setStockBaoSun(STOCK_ITEM_DEFAULT_VALUES);
        userThrones.setStockPanDian(STOCK_ITEM_DEFAULT_VALUES);
        userThrones.setStockZuHe(STOCK_ITEM_DEFAULT_VALUES);
        userThrones.setStockChaiFen(STOCK_ITEM_DEFAULT_VALUES);
        userThrones.setArchivesGoodsAdd(Utils.ONE);
        userThrones.setArchivesGoodsEdit(Utils.ONE);
        userThrones.setArchivesGoodsView(Utils.ONE);
        userThrones.setArchivesUserAdd(Utils.ONE);
        userThrones.setArchivesUserEdit(Utils.ONE);
        userThrones.setArchivesUserView(Utils.ONE);
        userThrones.setCategoryGoodsAdd(Utils.ONE);
        userThrones.setCategoryGoodsEdit(Utils.ONE);
        userThrones.setCategoryGoodsDel(Utils.ONE);
        userThrones.setCategoryGoodsView(Utils.ONE);
        userThrones.setSetShiftOprate(Utils.ONE);
        // Member operation flags are set by property name through Utils.setProperties, so each
        // name in MEMBER_PERMISSION must match a property on UserThronesEntity.
        for (String name : MEMBER_PERMISSION) {
            Utils.setProperties(userThrones, name, Utils.ONE);
        }
        return userThrones;
    }

    /**
     * Parallel to MEMBER_PERMISSION below: label i describes property i, and both hold 14 entries,
     * so adding an operation means appending to both at the same position.
     */
    public static final String[] MEMBER_PERMISSION_TEXT = ("充值,赠送金额,积分调整,赠送积分,修改密码,激活,停用,消费,退卡,寄存,领取,次卡消费,次卡销售,礼品兑换").split(",");
    public static final String[] MEMBER_PERMISSION = ("memberOperateRecharge,memberGiveAmount,memberOperateIntegral,memberGivePoints,memberOperatePassword,memberOperateActivate,memberOperateDisable,memberOperateConsume,memberOperateReturn,memberOperateDeposit,memberOperateGet,memberOperateOncecardConsume,memberOperateOncecardSell,memberOperateExchange").split(",");
    /**
     * Seven ones, one per stock permission slot; it is also the fallback isStockItemEnable reads
     * when a stock property is unset.
     */
    public static final String STOCK_ITEM_DEFAULT_VALUES = "1,1,1,1,1,1,1";

    public static TimePickerSettings createTimePickerSettings() {
        //时间选择器
        TimePickerSettings timePickerSettings = new TimePickerSettings();
        // The popup border draws left, right and bottom edges only, leaving the top edge at 0.
        timePickerSettings.borderTimePopup = BorderFactory.createMatteBorder(
                0, 1, 1, 1, ColorConfig.BORDER_COLOR);
        timePickerSettings.use24HourClockFormat();
        // Offers a choice every ten minutes; the two null bounds leave the menu at its default
        // range.
        timePickerSettings.generatePotentialMenuTimes(
                TimePickerSettings.TimeIncrement.TenMinutes, null, null);
        return timePickerSettings;
    }

    public static void refreshUserThrones() {
        UserThronesEntity entity = Session.currentSession().getUserThrones();
        // Without a loaded permission set nothing changes and the menus keep their current
        // visibility.
        if (entity == null) {
            return;
        }
        boolean[] menuVisables;
        JComponent[] menuPanels;
        // The formal version has five menu entries, with the external order panel before stock;
        // entry i of the boolean array always describes panel i of the panel array, so both must
        // change together.
        if (Session.currentSession().isFormalVersion()) {
            menuVisables = new boolean[]{Utils.greaterZero(entity.getSaleModule()), Utils.greaterZero(entity.getMemberModule()),
                    Utils.greaterZero(entity.getReportModule()), Utils.greaterZero(entity.getOrderModule()),
                    Utils.greaterZero(entity.getStockModule())};
            menuPanels = new JComponent[]{SalesPanel.getInstance(), MemberPanel.getInstance(),
                    ReportPanel.getInstance(), ExternalOrder.getInstance(), StockEditPanel.getInstance()};
        } else {
            menuVisables = new boolean[]{Utils.greaterZero(entity.getSaleModule()), Utils.greaterZero(entity.getMemberModule()),
                    Utils.greaterZero(entity.getReportModule()), Utils.greaterZero(entity.getStockModule())};
            menuPanels = new JComponent[]{SalesPanel.getInstance(), MemberPanel.getInstance(),
                    ReportPanel.getInstance(), StockEditPanel.getInstance()};
        }
        Integer curentIndex = null;
        // Finds the currently shown panel by comparing component names with the main panel's
        // current name; if none matches, no panel switch happens.
        for (int i = 0; i < menuPanels.length; i++) {
            if (menuPanels[i].getName().equals(MainPanel.getInstance().getCurrentPanelName())) {
                curentIndex = i;
                break;
            }
        }
        // Only panels after the hidden one are searched, never earlier ones; e.g. with sales
        // hidden and member visible, member opens. If none after it is visible, a user with a
        // positive identity other than 5 goes to settings and anyone else gets the no-permission
        // dialog.
        if (curentIndex != null && !menuVisables[curentIndex]) {//如果默认打开的窗口被隐藏了重新选择一个打开
            curentIndex++;
            while (curentIndex < menuVisables.length && !menuVisables[curentIndex]) {
                curentIndex++;
            }
            if (curentIndex < menuVisables.length) {
                MainPanel.getInstance().changePanel(menuPanels[curentIndex].getName());
            } else {//跳转到系统设置
                if (Utils.greaterZero(Session.currentSession().getUser().getIdentity()) &&
                        !Session.currentSession().getUser().getIdentity().equals(5)) {
                    MainPanel.getInstance().changePanel(SettingPanel.getInstance().getName());
                } else{
                    NoPermissionDialog.loadDialog();
                }
            }
        }
        // Menu visibility is applied after any panel switch above.
        MenuPanel.getInstance().setMenuVisible(menuVisables);
    }


    private static Font getDefaultFont() {
        return new Font(null);
    }

    /**
     * 根据字符数返回长度
     *
     * @param font
     * @param maxChar
     * @return
     */
    public static int getTextLength(Font font, int maxChar) {
        // Estimates the width of maxChar characters as half the width of one CJK reference
        // character times the count; the halving is integer division done first, so a 13-pixel
        // reference gives 6 per character and 60 for 10.
        return getTextLength(font, "口") / 2 * maxChar;
    }

    /**
     * 获取字符串长度
     *
     * @param font
     * @param text
     * @return
     */
    public static int getTextLength(Font font, String text) {
        // Empty or null text measures 0 before any font work.
        if (Utils.isEmpty(text)) {
            return 0;
        }
        if (null == font) {
            font = getDefaultFont();
        }
        // Widths come from the JDK's internal sun.font.FontDesignMetrics, so no Graphics context
        // is needed, and the whole array is measured in one call.
        FontDesignMetrics metrics = FontDesignMetrics.getMetrics(font);
        char[] strcha = text.toCharArray();
        return metrics.charsWidth(strcha, 0, text.length());
    }

    /**
     * 拆分长文本
     *
     * @param font
     * @param longText
     * @param maxLength
     * @param maxSize
     * @return
     */
    public static List<String> splitLableText(Font font, String longText, int maxLength, int maxSize) {
        List<String> list = new ArrayList<>();
        // Empty text or a maxLength below 1 returns a one-element list holding the input
        // unchanged, which may be null.
        if (Utils.isEmpty(longText) || maxLength < 1) {
            list.add(longText);
            return list;
        }
        if (null == font) {
            font = getDefaultFont();
        }
        FontDesignMetrics metrics = FontDesignMetrics.getMetrics(font);
        int width = 0;
        int start = 0;
        // Characters are measured one at a time; when adding one pushes the running width past
        // maxLength, the text before it becomes a line and that character starts the next line.
        // E.g. widths of 10 with maxLength 25: at the third character the width is 30, so the
        // first two form a line and counting restarts at 10.
        for (int i = 0; i < longText.length(); i++) {
            width = width + metrics.charWidth(longText.charAt(i));
            //判断宽度达到上限,加文本到list当中
            if (width > maxLength) {
                list.add(longText.substring(start, i));
                //记录开始截取下标
                start = i;
                width = metrics.charWidth(longText.charAt(i));
                // Once maxSize lines are collected the loop stops and the remaining text is
                // dropped.
                if (list.size() >= maxSize) {
                    break;
                }
            }
        }
        if (width != 0) {//判断最后一个字符宽度
            // The tail after the last break is added only while there is still room, so for
            // maxSize of 1 or more the result never exceeds maxSize lines.
            if (list.size() < maxSize) {
                list.add(longText.substring(start, longText.length()));
            }
        }
        return list;
    }

    /**
     * 创建一个token，format：shopId.code.用户信息拼接的MD5签名.milliseconds.merchantId
     *
     * @param user
     */
    public static String createLoginToken(User user) {
        // A null user gives a null token rather than a string.
        if (user == null) {
            return null;
        }
        // The same millisecond time feeds the signed text and the fourth token segment.
        long time = System.currentTimeMillis();
        StringBuffer buffer = new StringBuffer();
        // Time, id, password, shop id, code, version type and status are concatenated without
        // separators and hashed with MD5 in UTF-8; e.g. shop 7, code 1001, time t and merchant 3
        // give 7.1001.<hash>.t.3.
        buffer.append(time)
                .append(user.getId())
                .append(user.getPassword())
                .append(user.getShopId())
                .append(user.getCode())
                .append(user.getVersionType())
                .append(user.getStatus());
        String text = buffer.toString();
        return user.getShopId() + "." + user.getCode()
                + "." + MD5.sign(text, "UTF-8")
                + "." + time + "." + user.getMerchantId();
    }

    /**
     * 验证时间区间是否合法
     *
     * @param begin
     * @param end
     * @return 0 通过
     * -1 开始时间为空
     * -2 结束时间为空
     * -3 开始时间比结束时间大
     */
    public static int dateValidate(Date begin, Date end) {
        // Compares the raw dates with no day-start adjustment.
        return dateValidate(begin, end, false);
    }

    /**
     * 验证时间区间是否合法
     *
     * @param begin
     * @param end
     * @return 0 通过
     * -1 开始时间为空
     * -2 结束时间为空
     * -3 开始时间比结束时间大
     */
    public static int dateValidate(Date begin, Date end, boolean addTime) {
        // Checks run in order, so a null begin reports -1 even when end is also null.
        if (begin == null) {
            return -1;
        }
        if (end == null) {
            return -2;
        }
        // This compares references: -9 is returned only when both arguments are the same Date
        // object, not merely equal instants.
        if (begin == end) {
            return -9;
        }
        // With addTime, begin moves forward by the shop's day-start minutes and end moves to
        // 23:59:59 of its day plus the same offset, so a picked range covers whole business days;
        // e.g. offset 240 and midnight dates 1st to 3rd become 04:00 on the 1st to 03:59:59 on the
        // 4th.
        if (addTime) {
            Calendar beginDate = Calendar.getInstance();
            beginDate.setTime(begin);
            beginDate.add(Calendar.MINUTE, Session.currentSession().getShopEntity().getDayStartMinute());
            begin = beginDate.getTime();
            Calendar endDate = Calendar.getInstance();
            endDate.setTime(end);
            endDate.set(Calendar.HOUR_OF_DAY, 23);
            endDate.set(Calendar.MINUTE, 59);
            endDate.set(Calendar.SECOND, 59);
            endDate.add(Calendar.MINUTE, Session.currentSession().getShopEntity().getDayStartMinute());
            end = endDate.getTime();
        }
        // Equal instants pass; only a begin strictly after end gives -3.
        if (begin.after(end)) {
            return -3;
        }
        return 0;
    }

    /**
     * 验证时间区间是否合法
     *
     * @param begin
     * @param end
     * @return 0 通过
     * -1 开始时间为空
     * -2 结束时间为空
     * -3 开始时间格式不对
     * -4 结束时间格式不对
     * -5 开始时间比结束时间大
     */
    public static int timeValidate(String begin, String end) {
        if (Utils.isEmpty(begin)) {
            return -1;
        }
        if (Utils.isEmpty(end)) {
            return -2;
        }
        // Full-width colons are turned into ASCII colons so times typed with an IME still match
        // the two-digit pattern below.
        begin = begin.replaceAll("：", ":");
        end = end.replaceAll("：", ":");
        Pattern pattern = Pattern.compile("\\d{2}:\\d{2}");
        if (!pattern.matcher(begin).matches()) {
            return -3;
        }
        if (!pattern.matcher(end).matches()) {
            return -4;
        }
        // Removing the colon compares times as integers, e.g. 09:30 becomes 930 and 18:00 becomes
        // 1800; equal times fail with -5, so a range must have positive length. The pattern checks
        // digits only, not hour or minute ranges.
        if (Integer.parseInt(begin.replace(":", "")) >= Integer.parseInt(end.replace(":", ""))) {
            return -5;
        }
        return 0;
    }

    /**
     * 返回0点时间
     *
     * @return
     */
    private static Date getStartOfDate(int days) {
        // Midnight of today shifted by days, e.g. -1 gives yesterday's 00:00:00; milliseconds keep
        // the current clock's value.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * 返回23:59:59时间
     *
     * @return
     */
    private static Date getEndOfDate(int days) {
        // 23:59:59 of today shifted by days, e.g. -1 gives yesterday's 23:59:59; milliseconds are
        // not cleared.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * 判断促销是否有效
     *
     * @param status    0:自动 1: 停用
     * @param beginDate
     * @param endDate
     * @param loopType
     * @param dateValues
     * @return
     */
    public static int validityTodayPromotionDate(Integer status, Date beginDate, Date endDate, Integer loopType, String dateValues) {
        // A stopped status of 1 wins over every date; results elsewhere are 0 not started, 1
        // stopped, 2 valid and 3 ended.
        if (Utils.ONE.equals(status)) {
            return 1;
        }
        // Both dates are required; if either is null the promotion is reported as 1.
        if (beginDate != null && endDate != null) {
            // A begin date later than today's 23:59:59 has not started (0), so a promotion
            // beginning any time today already counts.
            if (beginDate.after(getEndOfDate(0))) {//未开始
                return 0;
            }
            // An end date before yesterday's 23:59:59 has ended (3); an end date any time today
            // still counts as running.
            if (endDate.before(getEndOfDate(-1))) {
                return 3;//已过期
            }
            // With no day list the promotion is valid all day, every day inside its date range.
            if (Utils.isEmpty(dateValues)) {
                return 2; //有效期内
            }
            // Entries are compared as exact strings, so spaces or leading zeros such as "01" never
            // match. loopType null or 0 reads them as ISO weekdays 1 Monday to 7 Sunday; any other
            // loopType reads days of the month 1 to 31. E.g. "1,3,5" with loopType 0 gives 2 on
            // Monday, Wednesday and Friday and 0 on other days.
            Set<String> set = new HashSet<>(Arrays.asList(dateValues.split(",")));
            if (loopType == null || loopType == 0) {
                return set.contains(String.valueOf(LocalDate.now().getDayOfWeek().getValue())) ? 2 : 0;
            } else {
                return set.contains(String.valueOf(LocalDate.now().getDayOfMonth())) ? 2 : 0;
            }
        }
        return 1;
    }

    /**
     * 促销是否有效
     *
     * @param status     1: 停用
     * @param beginDate
     * @param endDate
     * @param beginTime
     * @param endTime
     * @param loopType
     * @param dateValues
     * @return 0 未开始
     * 1 停用
     * 2：有效
     * 3：已结束
     */
    public static int validityPromotionDate(Integer status, Date beginDate, Date endDate, String beginTime, String endTime, Integer loopType, String dateValues) {
        // Time-of-day limits apply only when the date check returns 2, and beginTime and endTime
        // must then be non-null.
        status = validityTodayPromotionDate(status, beginDate, endDate, loopType, dateValues);
        if (status == 2) {
            // The pattern is chosen by trimmed length: more than five characters parses as
            // HH:mm:ss, otherwise HH:mm; text that fits neither throws DateTimeParseException.
            String pattern = beginTime.trim().length() > 5 ? "HH:mm:ss" : "HH:mm";
            // Outside the daily window the result is 0 both before the start and after the end;
            // e.g. a 09:00 to 21:00 promotion checked at 22:15 returns 0, not 3.
            if (LocalTime.parse(beginTime, DateTimeFormatter.ofPattern(pattern)).compareTo(LocalTime.now()) > 0) {
                return 0;
            }
            pattern = endTime.trim().length() > 5 ? "HH:mm:ss" : "HH:mm";
            if (LocalTime.parse(endTime, DateTimeFormatter.ofPattern(pattern)).compareTo(LocalTime.now()) < 0) {
                return 0;
            }
        }
        return status;
    }

    private static String[] promotionStatusTextHtml;

    private static String getPromotionStatusTextHtml(int index) {
        // Built on first use from the comma-separated status labels, with index i holding the
        // label for status i: 0 orange, 1 red, 2 green and 3 red.
        if (promotionStatusTextHtml == null) {
            promotionStatusTextHtml = new String[]{"<html><span style=\"color:rgb(245, 113, 29);\">" + MessageConstant.TEXT_PROMOTION_STATUS.split(",")[0] + "</span><html>",
                    "<html><span style=\"color:red;\">" + MessageConstant.TEXT_PROMOTION_STATUS.split(",")[1] + "</span><html>",
                    "<html><span style=\"color:green;\">" + MessageConstant.TEXT_PROMOTION_STATUS.split(",")[2] + "</span><html>",
                    "<html><span style=\"color:red;\">" + MessageConstant.TEXT_PROMOTION_STATUS.split(",")[3] + "</span><html>"};
        }
        // An index past the table gives an empty string; a negative index throws
        // ArrayIndexOutOfBoundsException.
        if (index >= promotionStatusTextHtml.length) {
            return "";
        }
        return promotionStatusTextHtml[index];
    }

    /**
     * 返回促销状态的文本（Html）
     *
     * @param status     0 自动 1：已停用
     * @param beginDate
     * @param endDate
     * @param beginTime
     * @param endTime
     * @param loopType
     * @param dateValues
     * @return
     */
    public static String getPromotionStatusText(Integer status, Date beginDate, Date endDate, String beginTime, String endTime, Integer loopType, String dateValues) {
        // The label reflects the date and day-list check from validityTodayPromotionDate.
        return getPromotionStatusTextHtml(Common.validityTodayPromotionDate(status, beginDate, endDate, loopType, dateValues));
    }

    /**
     * 获取促销状态文本（Html）
     *
     * @param promotionStatus
     * @return
     */
    public static String getPromotionStatusText(Integer promotionStatus) {
        // Looks up the cached HTML label for an already computed status code.
        return getPromotionStatusTextHtml(promotionStatus);
    }

    /**
     * 获取时间的int值,时间格式如：15:00
     *
     * @param timeText
     * @return
     */
    public static int getTimeIntVal(String timeText) {
        // Strips every non-digit and parses the rest, so 15:00 becomes 1500 and 09:30 becomes 930,
        // making times comparable as integers; text with no digits, or too many for an int,
        // returns 0.
        if (Utils.isEmpty(timeText)) {
            return 0;
        }
        try {
            return Integer.parseInt(timeText.replaceAll("\\D", ""));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 创建促销状态过滤栏
     *
     * @return
     */
    public static JComboBox<JOption> createPromotionStatusComboBox() {
        JComboBox<JOption> cmbStatus = new JComboBox<>();
        // The first entry is the all option; the status entries that follow carry values from 0 in
        // label order, the same positions used for the status HTML labels.
        cmbStatus.addItem(new JOption(MessageConstant.TEXT_ALL));
        String[] option = MessageConstant.TEXT_PROMOTION_STATUS.split(",");
        for (int i = 0; i < option.length; i++) {
            cmbStatus.addItem(new JOption(option[i], i));
        }
        return cmbStatus;
    }

    public static JComboBox<JOption> createelEctronicScalseTypeComboBox(ElectronicScaleType selectedType) {
        JComboBox<JOption> comboBox = new JComboBox<>();
        int i = 0;
        int selectedIndex = 0;
        // Options follow the ElectronicScaleType declaration order and the matching type is
        // preselected; a null or unknown type leaves the first entry selected.
        for (ElectronicScaleType type : ElectronicScaleType.values()) {
            comboBox.addItem(new JOption(type.getElectronicScaleTypeName(), type));
            if (selectedType == type) {
                selectedIndex = i;
            }
            i++;
        }
        comboBox.setSelectedIndex(selectedIndex);
        return comboBox;
    }

    /**
     * 为商品查询条件设置模糊查询条件
     *
     * @param example
     * @param query
     */
    public static Example andCommodityLike(Example example, String query) {
        // Single quotes are stripped because getFuzzyOrderByClause places the query inside SQL
        // string literals; a null query is not accepted.
        query = query.replaceAll("\'", "");
        String fquery = "%" + query + "%";
        // The filter matches the text anywhere in barcode, auxiliary barcode, spell or name, added
        // as a new criteria group on the example.
        example.and().andLike("barCode", fquery)
                .orLike("auxiliaryBarCode", fquery)
                .orLike("spell", fquery)
                .orLike("name", fquery);
        example.setOrderByClause(getFuzzyOrderByClause(query));
        return example;
    }

    private static String getFuzzyOrderByClause(String query) {
        // Percent signs are removed so they cannot widen the ranking patterns; if nothing remains
        // the plain barcode, spell and name order is used.
        query = query.replaceAll("%", "");
        if (Utils.isEmpty(query)) {
            return "bar_code asc, spell asc, name asc";
        }
        // Ranks rows by match quality: exact matches score 0 to 4, prefix matches 10 to 14,
        // substring matches 20 to 24, with barcode before auxiliary barcode before spell before
        // name in each band; e.g. query 690 puts barcode 690 at 0, barcode 6901 at 10 and a name
        // merely containing 690 at 24.
        return "CASE WHEN bar_code LIKE '" + query + "' THEN 0 " +
                "WHEN auxiliary_bar_code LIKE '" + query + "' THEN 1 " +
                "WHEN spell LIKE '" + query + "' THEN 3 " +
                "WHEN name LIKE '" + query + "' THEN 4 " +
                "WHEN bar_code LIKE '" + query + "%' THEN 10 " +
                "WHEN auxiliary_bar_code LIKE '" + query + "%' THEN 11 " +
                "WHEN spell LIKE '" + query + "%' THEN 13 " +
                "WHEN name LIKE '" + query + "%' THEN 14 " +
                "WHEN bar_code LIKE '%" + query + "%' THEN 20 " +
                "WHEN auxiliary_bar_code LIKE '%" + query + "%' THEN 21 " +
                "WHEN spell LIKE '%" + query + "%' THEN 23 " +
                "WHEN name LIKE '%" + query + "%' THEN 24 END ASC";
    }

    /**
     * 商品性质
     *
     * @param value
     * @return
     */
    public static JComboBox createCommodityNatureComboBox(Integer value) {
        // A null or zero nature defaults to 1 before it is selected.
        value = value == null || value == 0 ? 1 : value;
        JComboBox comboBox = createComboBox(JOption.toJOptionArray(GetSqlite.getInstance().getCommodityNatureService().selectAll()));
        comboBox.setSelectedItem(value);
        comboBox.setName("commodityNature");
        return comboBox;
    }

    private static Map<String, String> weekDaysMap;

    /**
     * 获取星期文本
     *
     * @param days
     * @return
     */
    public static String getWeekDays(String days) {
        // The map is built once from the comma-separated weekday labels; label 0 is skipped, so
        // label i is stored under the key "i" starting from 1.
        if (weekDaysMap == null) {
            weekDaysMap = new HashMap<>();
            String[] dayNames = MessageConstant.TEXT_WEEK_DAY.split(",");
            for (int i = 1; i < dayNames.length; i++) {
                weekDaysMap.put(String.valueOf(i), dayNames[i]);
            }
        }
        if (Utils.isEmpty(days)) {
            return "";
        }
        // Unknown numbers become empty strings but keep their slot, so "1,9" joins to the first
        // label followed by a comma, a space and nothing.
        String[] weekdays = days.split(",");
        for (int i = 0; i < weekdays.length; i++) {
            String dayName = weekDaysMap.get(weekdays[i]);
            weekdays[i] = dayName == null ? "" : dayName;
        }
        return StringUtils.join(Arrays.asList(weekdays), ", ");
    }

    /**
     * 设置JComboBox选择项
     *
     * @param comboBox
     * @param value
     */
    public static void setComboBoxSelectedValve(JComboBox<JOption> comboBox, String value) {
        // Selects the first option whose string value equals value; when none matches the current
        // selection is left as it is.
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            if (comboBox.getItemAt(i).getStringValue().equals(value)) {
                comboBox.setSelectedIndex(i);
                break;
            }
        }
    }

    public static JComboBox createComboBox(JOption[] options) {
        JComboBox comboBox = new JComboBox(options);
        comboBox.setFocusable(true);
        // The cast relies on the custom JComboBox installing CustomComboBoxUI; the arrow button is
        // kept out of focus traversal while the combo itself stays focusable.
        CustomComboBoxUI ui = (CustomComboBoxUI) comboBox.getUI();
        ui.setArrowButtonFocusable(false);
        return comboBox;
    }

    /**
     * 创建全部分类的Option
     *
     * @return
     */
    private static CommodityClassify createCommodityClassifyAllOption() {
        CommodityClassify commodityClassify = new CommodityClassify();
        // Id 0 marks the all entry; createSmallCategoryComboBox only queries positive ids, so
        // choosing it gives no subcategories.
        commodityClassify.setId(0L);
        commodityClassify.setName(MessageConstant.TEXT_ALL);
        return commodityClassify;
    }

    /**
     * Options get values 0 to 4 by position, so the value "0" means all and "4" means less than
     * zero.
     */
    static String remainOption = "全部,等于零,不等零,大于零,小于零";
    /**
     * Entries are value_label pairs, so the option value is the number before the underscore, e.g.
     * 50 for today and 100 for a custom range.
     */
    static String remainDaysOption = "0_全部,1_7天内,2_30天内,3_90天内,50_今天,21_本周内,22_本月内,23_本季内,24_本年内,51_未过期,52_已过期,99_无生产日期,100_自定义范围";

    /**
     * 生成过滤库存数量的Option
     *
     * @return
     */
    public static JComboBox createRemainOptionComboBox() {
        String[] values = remainOption.split(",");
        JOption[] jOptions = new JOption[values.length];
        for (int i = 0; i < values.length; i++) {
            jOptions[i] = new JOption();
            jOptions[i].setValue(String.valueOf(i));
            jOptions[i].setText(values[i]);
        }
        JComboBox comboBox = createComboBox(jOptions);
        comboBox.setFocusable(true);
        CustomComboBoxUI ui = (CustomComboBoxUI) comboBox.getUI();
        ui.setArrowButtonFocusable(false);
        return comboBox;
    }

    /**
     * 生成过滤“过期天数”的Option
     *
     * @return
     */
    public static JComboBox createRemainDaysOptionComboBox() {
        // Each entry is split on its underscore into the value and the display text.
        String[] values = remainDaysOption.split(",");
        JOption[] jOptions = new JOption[values.length];
        for (int i = 0; i < values.length; i++) {
            jOptions[i] = new JOption();
            String[] options = values[i].split("_");
            jOptions[i].setValue(options[0]);
            jOptions[i].setText(options[1]);
        }
        JComboBox comboBox = createComboBox(jOptions);
        comboBox.setFocusable(true);
        CustomComboBoxUI ui = (CustomComboBoxUI) comboBox.getUI();
        ui.setArrowButtonFocusable(false);
        return comboBox;
    }

    /**
     * 生成大类的Option
     *
     * @return
     */
    public static JComboBox createBigCategoryComboBox() {
        // Top-level categories are those searched with parent -1; a null result becomes an empty
        // list so the all entry is still inserted at index 0.
        List<CommodityClassify> list = GetSqlite.getInstance().getCommodityClassifyService().search(-1L);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(0, createCommodityClassifyAllOption());
        // Options take their text from the name property and their value from the id property.
        JComboBox comboBox = new JComboBox(JOption.toJOptionArray(list, "name", "id"));
        comboBox.setFocusable(true);
        CustomComboBoxUI ui = (CustomComboBoxUI) comboBox.getUI();
        ui.setArrowButtonFocusable(false);
        return comboBox;
    }

    public static JLabel createKeyboard() {
        JLabel label = new JLabel();
        // Loads keyboard.png from the images resource folder; the label has no click behaviour
        // until a listener is added.
        label.setIcon(Utils.getImageIcon("/images/"
                .concat("keyboard.png")));
        return label;
    }

    /**
     * 点击键盘图标，输入框就关联到指定输入框
     *
     * @param textField
     * @param callback
     * @return
     */
    public static JLabel createKeyboard(JTextField textField, ICallback<String> callback) {
        JLabel label = createKeyboard();
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Each click opens the on-screen keyboard tied to this text field and passes the
                // callback through.
                KeyboardDialog.loadDialog(textField, callback);
            }
        });
        return label;
    }

    /**
     * 生成小类的Option
     *
     * @param bigCategoryId
     * @return
     */
    public static JComboBox createSmallCategoryComboBox(Long bigCategoryId) {
        List<CommodityClassify> list = null;
        // Only a positive big-category id queries children; null, zero or the all entry's id gives
        // a combo holding just the all entry.
        if (Utils.greaterZero(bigCategoryId)) {
            list = GetSqlite.getInstance().getCommodityClassifyService().search(bigCategoryId);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(0, createCommodityClassifyAllOption());
        JComboBox comboBox = new JComboBox(JOption.toJOptionArray(list, "name", "id"));
        comboBox.setFocusable(true);
        CustomComboBoxUI ui = (CustomComboBoxUI) comboBox.getUI();
        ui.setArrowButtonFocusable(false);
        return comboBox;
    }

    /**
     * 获取Panel里所有的子组件
     *
     * @param parent
     * @return
     */
    public static List<Component> getAllComponents(JComponent parent) {
        List<Component> list = new ArrayList<>();
        // Depth-first collection: each child is added before the contents of any JPanel child are
        // walked. Only JPanel containers are descended, so children inside scroll panes or other
        // container types are not collected.
        for (Component component : parent.getComponents()) {
            list.add(component);
            if (component instanceof JPanel) {
                getAllComponents((JPanel) component, list);
            }
        }
        return list;
    }

    /**
     * 获取Panel里所有的子组件
     *
     * @param parent
     * @param list
     */
    private static void getAllComponents(JComponent parent, List<Component> list) {
        for (Component component : parent.getComponents()) {
            list.add(component);
            if (component instanceof JPanel) {
                getAllComponents((JPanel) component, list);
            }
        }
    }

    /**
     * 更新字体字号
     *
     * @param component
     * @param oldFont
     * @param newFont
     */
    private static void updateFont(Component component, Font oldFont, Font newFont) {
        // The component must be a JPanel or the cast fails. Fonts are compared by identity, so
        // only children holding exactly the oldFont instance change; nested panels are updated
        // first.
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

    /**
     * 获取obj类中的一个属性的值
     *
     * @param object
     * @param fieldsName
     * @return
     */
    public static Object getObjectValue(Object object, String fieldsName) {
        // A null object or empty name returns null; a missing getter or one that throws prints the
        // stack trace and also returns null.
        if (object == null || Utils.isEmpty(fieldsName)) {
            return null;
        }
        try {
            if (object == null) {
                return null;
            }
            Class tyepes = object.getClass();
            //反射获取对象的方法
            Method m = object.getClass().getMethod("get" + getMethodName(fieldsName));
            //执行get方法
            return m.invoke(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置obj类中的一个属性的值
     *
     * @param object
     * @param fieldName
     * @param value
     * @throws Exception
     */
    public static void setObjectValue(Object object, String fieldName, String value) throws Exception {
        try {
            if (object != null) {
                Class<?> clz = object.getClass();
                fieldName = fieldName.trim();
                // The field must be declared on the object's own class, not inherited; a missing
                // field or setter is printed and the call returns without setting anything.
                Field field = clz.getDeclaredField(fieldName.trim());
                // Only String, Integer, Long and BigDecimal fields are set; any other type is
                // ignored. Numeric text is parsed first, and a NumberFormatException is not in the
                // caught list, so it reaches the caller.
                if (field.getGenericType().toString().equals("class java.lang.String")) { // 如果type是类，则为String
                    Method m = object.getClass().getMethod("set" + getMethodName(fieldName), String.class);
                    m.invoke(object, value);
                }
                if (field.getGenericType().toString().equals("class java.lang.Integer")) { // 如果type是类，则为Integer
                    Method m = object.getClass().getMethod("set" + getMethodName(fieldName), Integer.class);
                    m.invoke(object, Integer.parseInt(value));
                }
                if (field.getGenericType().toString().equals("class java.lang.Long")) { // 如果type是类，则为Long
                    Method m = object.getClass().getMethod("set" + getMethodName(fieldName), Long.class);
                    m.invoke(object, Long.parseLong(value));
                }
                if (field.getGenericType().toString().equals("class java.math.BigDecimal")) { // 如果type是类，则为BigDecimal
                    Method m = object.getClass().getMethod("set" + getMethodName(fieldName), BigDecimal.class);
                    m.invoke(object, Utils.parseBigDecimal(value));
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取方法的后的名称（首字母大写）
     *
     * @param fildeName
     * @return
     */
    private static String getMethodName(String fildeName) {
        byte[] items = fildeName.getBytes();
        // Capitalises the first byte by ASCII arithmetic, so a lowercase ASCII first letter is
        // expected; e.g. shopId becomes ShopId. Bytes come from the platform default charset.
        items[0] = (byte) ((char) items[0] - 'a' + 'A');
        return new String(items);
    }

    /**
     * 去除搜索特殊字符
     *
     * @param s
     * @return
     */
    public static String validateInputSearch(String s) {
        // Removes ASCII and full-width punctuation and trims the result; letters, digits, CJK
        // text, inner spaces, hyphens and underscores are kept.
        String reg = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(s);
        return m.replaceAll("").trim();
    }

    /**
     * 类型是否含有价格
     *
     * @param stockType
     * @return
     */
    public static boolean hasPrice(StockType stockType) {
        // Inventory count, split, pack and pack-material documents carry no price; every other
        // stock type does.
        switch (stockType) {
            case stock_inventory:
            case stock_split:
            case stock_pack:
            case stock_pack_material:
                return false;
            default:
                return true;
        }
    }

    /**
     * 是否有权限查看进货价
     *
     * @return
     */
    public static boolean showPurchasePrice() {
        //表示boss
        if (Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
            return true;
        }
        // The permission set is loaded into the session only when absent, so later calls reuse it;
        // if none is stored the result is false.
        if (Session.currentSession().getUserThrones() == null) {
            Session.currentSession().setUserThrones(GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(Session.currentSession().getUserId()));
        }
        return Session.currentSession().getUserThrones() != null && Utils.ONE.equals(Session.currentSession().getUserThrones().getCheckPurchase());
    }

    /**
     * 是否有权限查看成本价
     *
     * @return
     */
    public static boolean showCostPrice() {
        //表示boss
        if (Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
            return true;
        }
        // Same lazy load as showPurchasePrice; access then depends on the cost flag equalling 1.
        if (Session.currentSession().getUserThrones() == null) {
            Session.currentSession().setUserThrones(GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(Session.currentSession().getUserId()));
        }
        return Session.currentSession().getUserThrones() != null
                && Utils.ONE.equals(Session.currentSession().getUserThrones().getCheckCost());
    }

    /**
     * 是否有权限查看批发价
     *
     * @return
     */
    public static boolean showWholesalePrice() {
        //表示boss
        if (Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
            return true;
        }
        // Same lazy load as showPurchasePrice; access then depends on the wholesale flag equalling
        // 1.
        if (Session.currentSession().getUserThrones() == null) {
            Session.currentSession().setUserThrones(GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(Session.currentSession().getUserId()));
        }
        return Session.currentSession().getUserThrones() != null
                && Utils.ONE.equals(Session.currentSession().getUserThrones().getCheckWholesale());
    }

    public static final String[] stockItemsNameArray;
    /**
     * Fourteen stock permission property names, including the two settlement entries; the employee
     * list below omits those two and lines up one to one with stockTypes.
     */
    public static final String stockItemsNames = "stockCaiGouDingHuo,stockCaiGouRuKu,stockCaiGouTuiHuo," +
            "stockPiFaDingHuo,stockPiFaXiaoShou,stockPiFaTuiHuo," +
            "stockDiaoBoShenQing,stockDiaoBo,stockBaoSun," +
            "stockPanDian,stockSupplierSettlement,stockClientSettlement," +
            "stockZuHe,stockChaiFen";
    public static final String stockItemsEmployeeNames = "stockCaiGouDingHuo,stockCaiGouRuKu,stockCaiGouTuiHuo," +
            "stockPiFaDingHuo,stockPiFaXiaoShou,stockPiFaTuiHuo," +
            "stockDiaoBoShenQing,stockDiaoBo,stockBaoSun," +
            "stockPanDian,stockZuHe,stockChaiFen";

    static {
        // 下标0为空，与getStockItemArrayIndex返回的下标对应
        stockItemsNameArray = ",".concat(stockItemsNames).split(",");
    }

    //查看权限
    private static final int stockIndexVisable = 0;
    //新增、保存权限
    private static final int stockIndexSave = 1;
    //删除权限
    private static final int stockIndexDelete = 2;
    //打印
    private static final int stockIndexPrint = 3;
    //审核
    private static final int stockIndexReview = 4;
    //反审核权限
    private static final int stockIndexReverseReview = 5;
    //结算权限
    private static final int stockIndexCheckout = 6;

    /**
     * 是否拥有单据的查看权限
     *
     * @param type
     * @return
     */
    public static boolean isStockItemVisable(StockType type) {
        // Owners pass at once; types with no permission entry (index -1) also pass; otherwise the
        // view slot of the matching property is read.
        if (isBoss()) {
            return true;
        }
        int index = getStockItemArrayIndex(type);
        if (index == -1) {
            return true;
        }
        return isStockItemEnable(stockItemsNameArray[index], stockIndexVisable);
    }

    /**
     * 是否拥有单据的查看权限
     *
     * @param permissionName
     * @return
     */
    public static boolean isStockItemVisable(String permissionName) {
        // Takes the property name directly; an empty name passes if any stock property grants the
        // view slot.
        if (isBoss()) {
            return true;
        }
        return isStockItemEnable(permissionName, stockIndexVisable);
    }

    /**
     * 是否拥有单据的保存权限
     *
     * @param type
     * @return
     */
    public static boolean isStockItemSave(StockType type) {
        if (isBoss()) {
            return true;
        }
        int index = getStockItemArrayIndex(type);
        if (index == -1) {
            return true;
        }
        // Same owner and unmapped-type shortcuts as the view check, reading the save slot.
        return isStockItemEnable(stockItemsNameArray[index], stockIndexSave);
    }

    /**
     * 是否拥有单据的删除权限
     *
     * @param type
     * @return
     */
    public static boolean isStockItemDelete(StockType type) {
        if (isBoss()) {
            return true;
        }
        int index = getStockItemArrayIndex(type);
        if (index == -1) {
            return true;
        }
        // Same shortcuts, reading the delete slot.
        return isStockItemEnable(stockItemsNameArray[index], stockIndexDelete);
    }

    /**
     * 是否拥有打印权限
     *
     * @param type
     * @return
     */
    public static boolean isStockItemPrint(StockType type) {
        if (isBoss()) {
            return true;
        }
        int index = getStockItemArrayIndex(type);
        if (index == -1) {
            return true;
        }
        // Same shortcuts, reading the print slot.
        return isStockItemEnable(stockItemsNameArray[index], stockIndexPrint);
    }

    /**
     * 是否拥有审核（针对单据员工账号）权限
     *
     * @param type
     * @return
     */
    public static boolean isStockItemReview(StockType type) {
        if (isBoss()) {
            return true;
        }
        int index = getStockItemArrayIndex(type);
        if (index == -1) {
            return true;
        }
        // Same shortcuts, reading the review slot.
        return isStockItemEnable(stockItemsNameArray[index], stockIndexReview);
    }

    /**
     * 是否拥有反审核权限
     *
     * @param type
     * @return
     */
    public static boolean isStockItemReverseReviw(StockType type) {
        if (isBoss()) {
            return true;
        }
        int index = getStockItemArrayIndex(type);
        if (index == -1) {
            return true;
        }
        // Same shortcuts, reading the reverse-review slot.
        return isStockItemEnable(stockItemsNameArray[index], stockIndexReverseReview);
    }

    /**
     * 是否拥有结算权限
     *
     * @param type
     * @return
     */
    public static boolean isStockItemCheckout(StockType type) {
        if (isBoss()) {
            return true;
        }
        int index = getStockItemArrayIndex(type);
        if (index == -1) {
            return true;
        }
        // Same shortcuts, reading the checkout slot.
        return isStockItemEnable(stockItemsNameArray[index], stockIndexCheckout);
    }

    /**
     * Parallel to stockItemsEmployeeNames: stockTypes[i] uses the property name at position i of
     * that list, so both must change together.
     */
    private static StockType[] stockTypes = new StockType[]{
            StockType.purchase_reservation_purchase,StockType.material_purchase_purchase,
            StockType.material_purchase_purchase_refund,StockType.purchase_reservation_sales,
            StockType.material_purchase_sales,StockType.material_purchase_sales_refund,
            StockType.stock_allocation_application,StockType.stock_allocation_allocation,
            StockType.stock_loss_loss,StockType.stock_inventory,StockType.stock_pack,StockType.stock_split
    };

    private static int getStockItemArrayIndex(StockType type) {
        for (int i = 0; i < stockTypes.length; i++) {
            if (stockTypes[i] == type) {
                // Translates to a position in stockItemsNameArray, whose leading empty element
                // shifts positions by one; e.g. stock_loss_loss is position 8 in the employee
                // list, which is stockBaoSun at index 9 in the full array. Unlisted types return
                // -1.
                return Arrays.asList(stockItemsNameArray).indexOf(stockItemsEmployeeNames.split(",")[i]);
            }
        }
        return -1;
    }


    public static boolean isCheckThrones(String name) {
        UserThronesEntity entity = Session.currentSession().getUserThrones();
        if (entity == null) {
            // With no permission set loaded every named check passes.
            return true;
        }
        if (Utils.isNotEmpty(name)) {
            // The property is read with Utils.ONE as the fallback when unset, and must equal 1; an
            // empty name fails.
            Integer valuse = Utils.parseInteger(String.valueOf(Utils.getProperties(entity, name, Utils.ONE)));
            return Utils.ONE.equals(valuse);
        }
        return false;
    }

    /**
     * 查询权限是否拥有
     *
     * @param name 权限属性名，为空时任一单据拥有即可
     * @return
     */
    public static boolean isStockItemEnable(String name, int index) {
        UserThronesEntity entity = Session.currentSession().getUserThrones();
        if (entity == null) {
            // With no permission set loaded every stock check passes.
            return true;
        }
        if (Utils.isNotEmpty(name)) {
            // The property is read as its seven-slot string, falling back to all ones, and the
            // requested slot must be exactly "1".
            String valuse = (String) Utils.getProperties(entity, name, STOCK_ITEM_DEFAULT_VALUES);
            return valuse.split(",")[index].equals("1");
        }
        // An empty name checks every stock property and passes if any grants the slot, answering
        // whether the user may do this on any document type.
        String[] names = stockItemsNames.split(",");
        for (String n : names) {
            if (isStockItemEnable(n, index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有审核权限
     *
     * @return
     */
    public static boolean isReview() {
        if (Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
            return true;
        }
        // Unlike the price checks, the permission set is reloaded from the database on every call,
        // replacing the session copy; a positive review value grants the right.
        Session.currentSession().setUserThrones(GetSqlite.getInstance().getUserThronesService()
                .selectThronesByUserId(Session.currentSession().getUserId()));
        return Session.currentSession().getUserThrones() != null
                && Utils.greaterZero(Session.currentSession().getUserThrones().getReview());
    }

    /**
     * 是否是Boss
     *
     * @return
     */
    public static boolean isBoss() {
        // Identity 1 is the owner account that the other checks in this class let through
        // unconditionally.
        return Utils.ONE.equals(Session.currentSession().getUser().getIdentity());
    }

    /**
     * 是否为成本价
     *
     * @param type
     * @return
     */
    public static boolean isCostPrice(StockType type) {
        // Stock-side documents (inventory, split, pack, loss and their material variants) are
        // priced at cost.
        switch (type) {
            case stock_inventory:
            case stock_split:
            case stock_pack:
            case stock_pack_material:
            case stock_loss_loss:
            case stock_split_material:
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否为进货订货单
     *
     * @param type
     * @return
     */
    public static boolean isPurchaseOrder(StockType type) {
        // Purchase order, purchase, purchase refund and company purchase settlement count as
        // purchase orders.
        switch (type) {
            case purchase_reservation_purchase:
            case material_purchase_purchase:
            case material_purchase_purchase_refund:
            case company_purchase_settlement:
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否为进货价
     *
     * @param type
     * @return
     */
    public static boolean isPurchasePrice(StockType type) {
        // Purchase documents and both allocation types are priced at purchase price.
        switch (type) {
            case purchase_reservation_purchase:
            case material_purchase_purchase:
            case material_purchase_purchase_refund:
            case stock_allocation_allocation:
            case stock_allocation_application:
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否显示价格
     * @param type
     * @return
     */
    public static boolean showPrice(StockType type) {
        // Maps each document type to the right needed to see its prices: purchase and allocation
        // types need the purchase-price right, wholesale types the wholesale right, cost-priced
        // types the cost right, and any other type always shows prices.
        switch (type) {
            case purchase_reservation_purchase:
            case material_purchase_purchase:
            case material_purchase_purchase_refund:
            case stock_allocation_allocation:
            case stock_allocation_application:
                return showPurchasePrice();
            case purchase_reservation_sales:
            case material_purchase_sales:
            case material_purchase_sales_refund:
                return showWholesalePrice();
            default:
                if (isCostPrice(type)) {
                    return showCostPrice();
                }
                return true;
        }
    }

    /**
     * 隐藏文本
     * @param isShow
     * @param value
     * @return
     */
    public static String hideText(Boolean isShow, String value) {
        // Only Boolean.TRUE shows the value; false or null returns the masking text.
        if (Boolean.TRUE.equals(isShow)) {
            return value;
        }
        return MessageConstant.TEXT_HIDE_TEXT;
    }

    /**
     * 根据单据类型获取价格限制消息
     *
     * @param stockType
     * @return
     */
    public static String getPriceMsg(StockType stockType) {

        // The groups mirror showPrice, so the message names the right that showPrice checked;
        // types showPrice always allows return an empty string.
        switch (stockType) {
            case stock_inventory:
            case stock_split:
            case stock_pack:
            case stock_pack_material:
            case stock_loss_loss:
            case stock_split_material:
                return MessageConstant.MSG_STOCK_NO_COST_PRICE_PERMISSION;
            case purchase_reservation_purchase:
            case material_purchase_purchase:
            case material_purchase_purchase_refund:
            case stock_allocation_allocation:
            case stock_allocation_application:
                return MessageConstant.MSG_STOCK_NO_PURCHASE_PRICE_PERMISSION;
            case purchase_reservation_sales:
            case material_purchase_sales:
            case material_purchase_sales_refund:
                return MessageConstant.MSG_STOCK_NO_WHOLESALE_PRICE_PERMISSION;
            default:
                return "";
        }
    }

    /**
     * BigDecimal 先进行abs，再完成加法操作，结果沿用a的符号
     *
     * @param a
     * @param b
     * @return
     */
    public static BigDecimal absAdd(BigDecimal a, BigDecimal b) {
        // Null operands count as zero.
        if (a == null) {
            a = BigDecimal.ZERO;
        }
        if (b == null) {
            b = BigDecimal.ZERO;
        }
        // Magnitudes are summed and the sign of a is applied, so b's sign never matters:
        // absAdd(-5, 3) = -8, absAdd(5, -3) = 8 and absAdd(0, -3) = 3.
        BigDecimal result = a.abs().add(b.abs());
        return a.compareTo(BigDecimal.ZERO) == -1 ? BigDecimal.ZERO.subtract(result) : result;
    }

    /**
     * 是否为批发单
     *
     * @param stockType
     * @return
     */
    public static boolean isWholesale(StockType stockType) {
        // Wholesale order, wholesale sale and wholesale return are the wholesale documents.
        switch (stockType) {
            case purchase_reservation_sales:
            case material_purchase_sales:
            case material_purchase_sales_refund:
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否有标签打印
     *
     * @param stockType
     * @return
     */
    public static boolean hasLablePrint(StockType stockType) {
        // Purchase, allocation and wholesale documents offer label printing; stock-side documents
        // do not.
        switch (stockType) {
            case purchase_reservation_purchase:
            case material_purchase_purchase:
            case material_purchase_purchase_refund:
            case stock_allocation_allocation:
            case stock_allocation_application:
            case purchase_reservation_sales:
            case material_purchase_sales:
            case material_purchase_sales_refund:
                return true;
            default:
                return false;
        }
    }

    /**
     * 会员积分调整是否有权限
     *
     * @return
     */
    public static boolean hasMemberOperateIntegral(){
        //表示boss
        if (Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
            return true;
        }
        // The permission set is reloaded on every call; with no stored set the operation is
        // allowed, otherwise the points-adjust flag must equal 1.
        Session.currentSession().setUserThrones(GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(Session.currentSession().getUserId()));
        if(Session.currentSession().getUserThrones() != null
                && !Utils.ONE.equals(Session.currentSession().getUserThrones().getMemberOperateIntegral())){
            return false;
        }
        return true;
    }

    public static boolean hasMemberOperateRecharge(){
        //表示boss
        if (Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
            return true;
        }
        // Same reload rule as the points check, reading the recharge flag.
        Session.currentSession().setUserThrones(GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(Session.currentSession().getUserId()));
        if(Session.currentSession().getUserThrones() != null
                && !Utils.ONE.equals(Session.currentSession().getUserThrones().getMemberOperateRecharge())){
            return false;
        }
        return true;
    }

    public static boolean hasMemberGivePoints(){
        //表示boss
        if (Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
            return true;
        }
        // Same reload rule, reading the gift-points flag.
        Session.currentSession().setUserThrones(GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(Session.currentSession().getUserId()));
        if(Session.currentSession().getUserThrones() != null
                && !Utils.ONE.equals(Session.currentSession().getUserThrones().getMemberGivePoints())){
            return false;
        }
        return true;
    }

    public static boolean hasMemberGiveAmount(){
        //表示boss
        if (Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
            return true;
        }
        // Same reload rule, reading the gift-amount flag.
        Session.currentSession().setUserThrones(GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(Session.currentSession().getUserId()));
        if(Session.currentSession().getUserThrones() != null
                && !Utils.ONE.equals(Session.currentSession().getUserThrones().getMemberGiveAmount())){
            return false;
        }
        return true;
    }

    /**
     * 检查支付条码类型
     * @param payCode
     * @return
     */
    public static BarcodePayType barcodeCheck(String payCode) {
        int payCodeLength = payCode.length();
        // Codes shorter than 15 or longer than 25 characters give BARCODE_NULL; the rest are
        // classified by their first two characters and length, in the order tested below.
        if(payCodeLength < 15 || payCodeLength > 25){
            return BarcodePayType.BARCODE_NULL;
        }
        String payCodePrefix = payCode.substring(0, 2);
        List<String> wechatPayCodePrefix = Arrays.asList("10","11","12","13","14","15","16","17","18","19");
        List<String> ailiPayCodePrefix = Arrays.asList("25", "26", "27", "28", "29", "30");
        List<String> qqPayCodePrefix = Arrays.asList("91", "92", "93", "94", "95");
        // An 18-character code with prefix 10 to 19 is BARCODE_WX.
        if (payCodeLength == 18
                && wechatPayCodePrefix.contains(payCodePrefix)) {
            return BarcodePayType.BARCODE_WX;
        } else if (payCodeLength > 15 && payCodeLength < 25
                && ailiPayCodePrefix.contains(payCodePrefix)) {
            return BarcodePayType.BARCODE_ZFB;
        } else if (payCodeLength == 18
                && qqPayCodePrefix.contains(payCodePrefix)) {
            return BarcodePayType.BARCODE_QQ;
        } else if (payCodeLength == 18
                && payCodePrefix.equals("18")) {
            return BarcodePayType.BARCODE_JD;
        } else if (payCodeLength == 18
                && payCodePrefix.equals("81")) {
            return BarcodePayType.BARCODE_MOBILE;
        } else if (payCodeLength == 19
                && payCodePrefix.equals("62")) {
            return BarcodePayType.BARCODE_UNION;
        } else if (payCodePrefix.equals("01")) {
            return BarcodePayType.BARCODE_UNION;
        } else {
            return BarcodePayType.BARCODE_UNION;
        }
    }

    /**
     * 创建次卡优惠描述
     *
     * @param onceCardProjectEntity
     * @return
     */
    public static OrderDiscountDetailDto createOnceCardDiscount(OrderItemDto orderItemDto, MemberOnceCardProjectEntity onceCardProjectEntity) {
        OrderDiscountDetailDto discountDetailDto = new OrderDiscountDetailDto();
        // The once-card entry carries no money: value and both discount amounts are zero, the
        // price stays the item's original price, and the item's whole quantity is covered with the
        // card's remaining count as the limit.
        discountDetailDto.setTypeId(DiscountType.ONCE_CARD.getId());
        discountDetailDto.setValue(BigDecimal.ZERO);
        discountDetailDto.setPromotionId(onceCardProjectEntity.getId().longValue());
        discountDetailDto.setLimitedQuantity(new BigDecimal(onceCardProjectEntity.getBalaceCount()));
        discountDetailDto.setDiscountAmount(BigDecimal.ZERO);
        discountDetailDto.setDiscountTotalAmount(BigDecimal.ZERO);
        discountDetailDto.setDiscountPrice(orderItemDto.getOriginalPrice());
        discountDetailDto.setDiscountQuantity(orderItemDto.getTotalQuantity());
        Utils.initObject(discountDetailDto, "id");
        return discountDetailDto;
    }

    /**
     * 初始化会员导购员
     */
    public static User initMemberSalesman(Long employeeId) {
        // The local user table is checked first; only an id missing locally is looked up through
        // ShopSynchronized, and null comes back if neither finds it.
        User salesman = GetSqlite.getInstance().getUserService().selectByPrimaryKey(employeeId);
        if (salesman == null) {
            //根据云端ID获取导购员信息
            salesman = ShopSynchronized.getUserCodeAndNicknameById(employeeId);
        }
        return salesman;
    }

    public static void synPrintModel(){
        // The print settings fetch is handed to ThreadTool.execute rather than run inline, so this
        // method does not return any result.
        ThreadTool.execute(() -> PrintSetSynchronized.getSet());

    }

    public static int getSalesPanelWidth() {
        // Scales a 699-pixel base by the frame's horizontal factor, truncates, then subtracts 180;
        // e.g. scale 1.5 gives 1048 - 180 = 868.
        int width = (int) (699 * MainFrame.getScaleX());
        return width - 70 - 110;
    }

    public static int getSalesPanelHeight() {
        // 556 scaled by the vertical factor and truncated, e.g. 1.25 gives 695.
        return (int) (556 * MainFrame.getScaleY());
    }



}
