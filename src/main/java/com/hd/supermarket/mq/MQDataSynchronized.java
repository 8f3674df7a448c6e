/*
 * Applies business messages, pushed as JSON, to the local database and screens of a point-of-sale
 * client. Most handlers take the whole message, pull their payload out under the key named by an
 * MQBusinessType value, wait briefly in runLock while the Work read-write lock is write-held, and
 * then write through the services that GetSqlite returns. Commodity, user, print style, stock and
 * promotion messages become insert, update or delete calls keyed by id, in places followed by a
 * cache or panel reload. Mall orders take their own path: addMallOrder stores an order, reports
 * the accepted status to the server and may print it, while mallOrderPrint rebuilds an order from
 * the server only to print it. Session supplies the shop, merchant and user ids, and
 * ConfigProperties flags decide whether anything is printed.
 */
package com.hd.supermarket.mq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.DataExchangeSynchronized;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Play;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MaterialPurchaseSynchronized;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dataSynchronized.OrderSynchronized;
import com.hd.supermarket.dataSynchronized.PurchaseReservationSynchronized;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.dataSynchronized.StockInventorySynchronized;
import com.hd.supermarket.dataSynchronized.StockLossSynchronized;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.CategoryPromotionEntity;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.FoodPromotionEntity;
import com.hd.supermarket.model.FullReductionPromotionEntity;
import com.hd.supermarket.model.MemberdayPromotionEntity;
import com.hd.supermarket.model.OrderAddressEntity;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.CommodityIdNumberOption;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.FoodPurchasePriceDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.MemberOrderDto;
import com.hd.supermarket.model.dto.OrderAddressDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.PurchaseReservationDto;
import com.hd.supermarket.model.dto.StockAllocationDto;
import com.hd.supermarket.model.dto.StockInventoryDto;
import com.hd.supermarket.model.dto.StockLossDto;
import com.hd.supermarket.model.type.MQBusinessType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.printer.PrinterSettingModel;
import com.hd.supermarket.service.ICommodityNatureService;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HardwareUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.UserErrorDialog;
import com.hd.supermarket.view.panel.MainPanel;
import com.hd.supermarket.view.panel.MenuPanel;
import com.hd.supermarket.view.panel.NavigationPanel;
import com.hd.supermarket.view.panel.SalesPanel;
import com.hd.supermarket.view.panel.StockMaterialEditPanel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tk.mybatis.mapper.entity.Example;

import static com.hd.supermarket.common.MessageConstant.TEXT_NEW_ONLINE_ORDERS;
import static com.hd.supermarket.util.Utils.ONE;
import static com.hd.supermarket.util.Utils.THREE;
import static com.hd.supermarket.util.Utils.TWO;
import static com.hd.supermarket.util.Utils.ZERO;
import static com.hd.supermarket.util.Utils.greaterZero;
import static com.hd.supermarket.util.Utils.isEmpty;
import static com.hd.supermarket.util.Utils.isJSON;
import static com.hd.supermarket.util.Utils.isNotEmpty;
import static java.lang.Boolean.FALSE;

/**
 * 数据同步 MQ
 *
 **/
public class MQDataSynchronized {

    /**
     * Logs lock waits, UI refresh failures and the server replies of the mall order calls.
     */
    private static Logger logger = LoggerFactory.getLogger(MQDataSynchronized.class);

    /**
     * Number of one-second checks that runLock makes, so the wait is capped at about five seconds.
     * commodityStatusUpdateAll declares a local variable of the same name, which hides this field
     * inside that method.
     */
    private static Integer times = 5;

    /**
     * Gives a write already running on Work.rwLock a short head start before a message is applied.
     * It checks isWriteLocked up to times (5) times, sleeping one second and logging the caller's
     * name each time the lock is held. It never takes the lock itself and returns after the last
     * check whether or not the writer has finished. Because it is static synchronized, handlers
     * that call it queue on the class monitor. Example: if the write lock stays held throughout,
     * there are five sleeps and five "name lock" log lines, about 5 s, and then it returns.
     */
    private synchronized static void runLock(String name) {
        try {
            for (int i = 0; i < times; i++) {
                // Only a held write lock causes a sleep. When the lock is free, each pass falls
                // straight through, so an idle lock costs five quick checks.
                if (Work.rwLock.isWriteLocked()) {
                    Thread.sleep(1000);
                    logger.info(name + " lock");
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the handler goes on to apply its message
            // anyway.
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Commodity 商品推送
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 商品添加
     *
     * @param jsonObject
     */
    public static void commodityAdd(JSONObject jsonObject) {
        // Upserts one commodity from the COMMODITY_SERVICE_ADD payload. It parses the payload and
        // fills in defaults, then inserts when the id is unknown locally and otherwise updates
        // selectively. After that it refreshes linked materials, the stock directory entry, the
        // sales screen and the electronic scale. Any exception is printed and skips every step
        // after it, so a failed material update also skips the stock, UI and scale steps.
        try {
            runLock(MQBusinessType.COMMODITY_SERVICE_ADD.toString());

            // The payload sits under the key named by the business type. A missing key yields
            // null, and the next line throws into the outer catch.
            JSONObject commodityJson = jsonObject.getJSONObject(MQBusinessType.COMMODITY_SERVICE_ADD.toString());
            Commodity commodity = JSON.parseObject(commodityJson.toJSONString(), Commodity.class);

            // Looked up by the pushed primary key. The result only decides between insert and
            // update.
            Commodity select = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(commodity.getId());

            // Defaults are filled in after the lookup but before either write, so both the insert
            // and the selective update see them. commodityEdit applies them before the lookup
            // instead.
            GetSqlite.getInstance().getCommodityService().defaultCommodity(commodity);

            if (select == null) {
                GetSqlite.getInstance().getCommodityService().insertSelective(commodity);
            } else {
                // A selective update writes only the non-null fields, so fields missing from the
                // message keep their stored values.
                GetSqlite.getInstance().getCommodityService().updateByPrimaryKeySelective(commodity);
            }

            // Runs after the commodity row is written, so the material data follows the commodity
            // state just saved.
            updateMaterial(commodity);

            // Brings the stock directory entry for this commodity id into line with the commodity
            // just saved.
            GetSqlite.getInstance().getGoodsStockService().updateStockGoods(commodity.getId());

            // The screen refresh is queued with invokeLater so the Swing panels are redrawn on the
            // event dispatch thread. preload(true) reloads the commodity cache before the panels
            // read from it. A failure inside the lambda is only logged and never reaches the outer
            // catch, because the lambda runs later.
            SwingUtilities.invokeLater(() -> {
                try {
                    GetSqlite.getInstance().getCommodityService().preload(true);
                    SalesPanel.getInstance().refreshCommodityPanel();
                    SalesPanel.getInstance().refreshCommodityClassfyPanel();
                    SalesPanel.getInstance().refreshCommodityMinClassfyPanel();
                } catch (Exception e1) {
                    logger.error("MQ商品推送后刷新销售界面失败", e1);
                }
            });

            // The commodity is sent to the electronic scale after the local writes. This can
            // happen before the queued screen refresh has run.
            GetSqlite.getInstance().getElectronicScaleDataService().commodityDownLoad(commodity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量编辑商品价格
     *
     * @param jsonObject
     */
    public static void commodityBatchEditPrice(JSONObject jsonObject) {
        // Applies a list of price changes in one service call and, unlike most handlers, skips
        // runLock. The array is serialized and parsed again to get typed FoodPurchasePriceDto
        // objects.
        try {
            // A missing key gives a null array, which serializes to JSON null. What
            // batchUpdatePrice then receives depends on fastjson's parsing of that text.
            JSONArray commodityPrice = jsonObject.getJSONArray(MQBusinessType.COMMODITY_SERVICE_BATCH_PRICE.toString());
            List<FoodPurchasePriceDto> foodPurchasePriceDtos = JSON.parseArray(JSON.toJSONString(commodityPrice), FoodPurchasePriceDto.class);
            GetSqlite.getInstance().getCommodityService().batchUpdatePrice(foodPurchasePriceDtos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量编辑商品
     *
     * @param jsonObject
     */
    public static void commodityBatchEdit(JSONObject jsonObject) {
        // The payload content is not read. After the lock wait, the whole reaction to a batch edit
        // is the navigation panel's doDataChange call.
        try {
            runLock(MQBusinessType.COMMODITY_SERVICE_BATCH_EDIT.toString());
            NavigationPanel.getInstance().doDataChange();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 商品编辑
     *
     * @param jsonObject
     */
    public static void commodityEdit(JSONObject jsonObject) {
        // Runs the same upsert sequence as commodityAdd under the COMMODITY_SERVICE_EDIT key. An
        // edit for a commodity not yet stored locally therefore becomes an insert.
        try {
            runLock(MQBusinessType.COMMODITY_SERVICE_EDIT.toString());

            // Reads only this handler's own key. A message built for commodityAdd would fail here
            // with a null payload.
            JSONObject commodityJson = jsonObject.getJSONObject(MQBusinessType.COMMODITY_SERVICE_EDIT.toString());
            Commodity commodity = JSON.parseObject(commodityJson.toJSONString(), Commodity.class);
            // Here defaults are applied before the existence lookup. In both handlers the record
            // that gets written carries them.
            GetSqlite.getInstance().getCommodityService().defaultCommodity(commodity);

            Commodity db = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(commodity.getId());

            if (db == null) {
                GetSqlite.getInstance().getCommodityService().insertSelective(commodity);
            } else {
                GetSqlite.getInstance().getCommodityService().updateByPrimaryKeySelective(commodity);
            }

            // The material refresh and stock update follow the write in the same order as in
            // commodityAdd, and the same refresh and scale steps follow them.
            updateMaterial(commodity);

            GetSqlite.getInstance().getGoodsStockService().updateStockGoods(commodity.getId());

            SwingUtilities.invokeLater(() -> {
                try {
                    GetSqlite.getInstance().getCommodityService().preload(true);
                    SalesPanel.getInstance().refreshCommodityPanel();
                    SalesPanel.getInstance().refreshCommodityClassfyPanel();
                    SalesPanel.getInstance().refreshCommodityMinClassfyPanel();
                } catch (Exception e1) {
                    logger.error("MQ商品推送后刷新销售界面失败", e1);
                }
            });

            GetSqlite.getInstance().getElectronicScaleDataService().commodityDownLoad(commodity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares a commodity's material links and saves them. For commodities of nature NATURE_7,
     * the material list is replaced by one fetched through searchRemote with the merchant
     * commodity id. Other natures keep whatever materials the pushed JSON carried. In both cases
     * updateMaterial then saves from the commodity object passed in.
     */
    private static void updateMaterial(Commodity commodity) {
        //标准品套餐进行关联数据更新
        if (ICommodityNatureService.NATURE_7.equals(commodity.getCommodityNature())) {
            commodity.setMaterials(GetSqlite.getInstance().getMaterialService().searchRemote(commodity.getMerchantCommodityId()));
        }

        GetSqlite.getInstance().getMaterialService().updateMaterial(commodity);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // User 用户推送
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 用户添加
     *
     * @param jsonObject
     */
    public static void userAdd(JSONObject jsonObject) {
        // Replaces a user and their permission row. Both are deleted first, so applying the same
        // message twice gives the same result. A payload whose deleted flag is greater than zero
        // stops right after the deletes, which turns the add into a removal.
        try {
            runLock(MQBusinessType.USER_SERVICE_ADD.toString());

            // The same JSON object feeds the user fields and, further on, the nested
            // userThronesEntity object.
            JSONObject userEditJson = jsonObject.getJSONObject(MQBusinessType.USER_SERVICE_ADD.toString());
            User user = JSON.parseObject(userEditJson.toJSONString(), User.class);

            // Deleting by the pushed id before inserting lets the insert below reuse that id
            // whether or not the user already existed.
            GetSqlite.getInstance().getUserService().deleteByPrimaryKey(user.getId());

            // The permission row is found by user id rather than by any id in the payload. Rows
            // tied to this user are therefore cleared even when the pushed permission id differs.
            UserThronesEntity userThronesEntity = GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(user.getId());
            if (userThronesEntity != null) {
                GetSqlite.getInstance().getUserThronesService().deleteByPrimaryKey(userThronesEntity.getId());
            }

            //数据状态为删除时 退出
            if (greaterZero(user.getDeleted())) {
                return;
            }

            GetSqlite.getInstance().getUserService().insertSelective(user);
            // Permission data is optional here. Without it, the user is stored with no permission
            // row.
            JSONObject userThronesJson = userEditJson.getJSONObject("userThronesEntity");
            if (userThronesJson != null) {
                UserThronesEntity thronesEntity = JSON.parseObject(userThronesJson.toJSONString(), UserThronesEntity.class);
                // A pushed permission id greater than zero is deleted first, so the insert that
                // follows cannot clash with an existing row of that key. Other ids skip the
                // delete.
                if (greaterZero(thronesEntity.getId())) {
                    GetSqlite.getInstance().getUserThronesService().deleteByPrimaryKey(thronesEntity.getId());
                }
                GetSqlite.getInstance().getUserThronesService().insertSelective(thronesEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户编辑
     *
     * @param jsonObject
     */
    public static void userEdit(JSONObject jsonObject) {
        // Unlike userAdd, an edit keeps the local rows and updates them, except when the payload
        // marks the user deleted.
        try {
            runLock(MQBusinessType.USER_SERVICE_EDIT.toString());

            JSONObject userEditJson = jsonObject.getJSONObject(MQBusinessType.USER_SERVICE_EDIT.toString());
            // The deleted flag of the parsed user decides between the removal path and the update
            // path.
            User user = JSON.parseObject(userEditJson.toJSONString(), User.class);

            //数据状态为删除时
            if (greaterZero(user.getDeleted())) {
                //删除当前用户后，弹框提示
                GetSqlite.getInstance().getUserService().deleteByPrimaryKey(user.getId());
                // Removal path: after the user row is gone, the permission row is found by user id
                // and deleted as well.
                UserThronesEntity userThronesEntity = GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(user.getId());
                if (userThronesEntity != null) {
                    GetSqlite.getInstance().getUserThronesService().deleteByPrimaryKey(userThronesEntity.getId());
                }

                // When the deleted user is the one logged in, the session receives the pushed
                // record. The session then holds a user whose deleted flag is set.
                if (Session.currentSession().getUserId().equals(user.getId())) {
                    Session.currentSession().setUser(user);
                }

                // The dialog is loaded for any deleted user, not only the session user. The
                // handler then returns without reading the permission data in the payload.
                UserErrorDialog.loadDialog();
                return;
            }

            // From here on the payload must carry userThronesEntity. If it is missing, parsing
            // throws, the exception is printed, and neither the user nor the permission row is
            // written.
            JSONObject userThronesJson = userEditJson.getJSONObject("userThronesEntity");
            UserThronesEntity thronesEntity = JSON.parseObject(userThronesJson.toJSONString(), UserThronesEntity.class);

            //更新数据
            User primaryKey = GetSqlite.getInstance().getUserService().selectByPrimaryKey(user.getId());
            // Existence is checked by user id. An unknown user gets both the user row and the
            // permission row inserted.
            if (primaryKey == null) { //用户不存在，用户和权限都新增
                GetSqlite.getInstance().getUserService().insertSelective(user);
                GetSqlite.getInstance().getUserThronesService().insertSelective(thronesEntity);
            } else { //用户已存在，更新现有数据
                GetSqlite.getInstance().getUserService().updateByPrimaryKeySelective(user);

                UserThronesEntity userThronesEntity = GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(primaryKey.getId());
                if (userThronesEntity != null) {
                    // The pushed permission row takes the id of the existing local row, so the
                    // selective update targets that row whatever id the server sent.
                    thronesEntity.setId(userThronesEntity.getId());
                    GetSqlite.getInstance().getUserThronesService().updateByPrimaryKeySelective(thronesEntity);
                } else {
                    GetSqlite.getInstance().getUserThronesService().insertSelective(thronesEntity);
                }
            }

            //更新session
            if (Session.currentSession().getUserId().equals(user.getId())) {
                // For the logged-in user, the cached permissions are cleared and the getter is
                // called with no cached value. The session user is then read back from the
                // database, so it reflects the merged result of the selective update rather than
                // only the pushed fields. The dialog is loaded afterwards.
                Session.currentSession().setUserThrones(null);
                Session.currentSession().getUserThrones();
                Session.currentSession().setUser(GetSqlite.getInstance().getUserService().selectByPrimaryKey(user.getId()));

                UserErrorDialog.loadDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PrintStyle 打印样式
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 打印样式添加
     *
     * @param jsonObject
     */
    public static void printStyleAdd(JSONObject jsonObject) {
        // Inserts a print template only when its id is not stored yet. An existing template is
        // left unchanged even if the payload differs; changes arrive through printStyleEdit.
        try {
            runLock(MQBusinessType.PRINT_STYLE_ADD.toString());

            JSONObject printStyleAdd = jsonObject.getJSONObject(MQBusinessType.PRINT_STYLE_ADD.toString());
            PrintStyleTemplate printStyleTemplate = JSON.parseObject(printStyleAdd.toJSONString(), PrintStyleTemplate.class);

            // The template id from the payload is both the lookup key and the key that
            // insertSelective writes.
            Integer id = printStyleTemplate.getId();
            //更新样式
            PrintStyleTemplate isSavePrintStyleTemplate = GetSqlite.getInstance().getPrintStyleTemplateService().selectByPrimaryKey(id);

            if (isSavePrintStyleTemplate == null) {  //数据库中没有样式数据，数据写入数据库
                GetSqlite.getInstance().getPrintStyleTemplateService().insertSelective(printStyleTemplate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印样式编辑
     *
     * @param jsonObject
     */
    public static void printStyleEdit(JSONObject jsonObject) {
        // Selective update by template id. A template missing locally is not created; the update
        // simply matches no row.
        try {
            runLock(MQBusinessType.PRINT_STYLE_EDIT.toString());

            JSONObject printStyleEdit = jsonObject.getJSONObject(MQBusinessType.PRINT_STYLE_EDIT.toString());
            PrintStyleTemplate printStyleTemplate = JSON.parseObject(printStyleEdit.toJSONString(), PrintStyleTemplate.class);

            //更新样式
            GetSqlite.getInstance().getPrintStyleTemplateService().updateByPrimaryKeySelective(printStyleTemplate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印样式删除
     *
     * @param jsonObject
     */
    public static void printStyleDel(JSONObject jsonObject) {
        // Deletes the template if it is stored. Because of the lookup, a delete for an unknown id
        // does nothing.
        try {
            runLock(MQBusinessType.PRINT_STYLE_DEL.toString());

            JSONObject printStyleDel = jsonObject.getJSONObject(MQBusinessType.PRINT_STYLE_DEL.toString());
            PrintStyleTemplate printStyleTemplate = JSON.parseObject(printStyleDel.toJSONString(), PrintStyleTemplate.class);

            Integer id = printStyleTemplate.getId();

            // 若数据库中不存在数据，则不管删除
            PrintStyleTemplate styleTemplate = GetSqlite.getInstance().getPrintStyleTemplateService().selectByPrimaryKey(id);
            if (styleTemplate != null) {
                GetSqlite.getInstance().getPrintStyleTemplateService().deleteByPrimaryKey(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 云端打印推送
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void stockInvoicePush(JSONObject jsonObject) {
        // Prints a stock document pushed from the cloud when invoice printing is enabled in the
        // local configuration, which defaults to false when unset. The stockType string picks the
        // synchronizer that fetches the document by stockId, and each fetched document goes to the
        // overloaded print method of the goods order service. For the three delivery types, the
        // stock id is only written to standard error and nothing is fetched or printed. The name
        // passed to runLock only appears in its log line.
        try {
            runLock(MQBusinessType.PRINT_STYLE_DEL.toString());

            // The payload is read before the flag is checked, so a missing key throws even on a
            // terminal where printing is off.
            JSONObject invoicePush = jsonObject.getJSONObject(MQBusinessType.STOCK_INVOICE_PUSH.toString());

            // The flag is checked before any branch runs, so a disabled terminal fetches and
            // prints nothing for these pushes.
            boolean invoicePrintFlag = Boolean.valueOf(ConfigProperties.getString(ConfigProperties.INVOICE_PRINT_FLAG, FALSE.toString()));
            if (!invoicePrintFlag) return;

            // stockId and stockType are the only payload fields used. An unmatched stockType falls
            // through every branch and nothing is printed.
            Long stockId = invoicePush.getLong("stockId");
            String stockType = invoicePush.getString("stockType");

            // Types are compared against the toString of the StockType constants, so the pushed
            // text must match the enum names exactly.
            if (StockType.material_purchase_purchase.toString().equals(stockType)) {
                //物料采购-采购单
                MaterialPurchaseDto materialPurchase = MaterialPurchaseSynchronized.findMateriaPurchase(stockId);
                GetSqlite.getInstance().getGoodsOrderService().print(materialPurchase);
            } else if (StockType.material_purchase_purchase_refund.toString().equals(stockType)) {
                //物料采购-采购退货单
                MaterialPurchaseDto materialPurchase = MaterialPurchaseSynchronized.findMateriaPurchase(stockId);
                GetSqlite.getInstance().getGoodsOrderService().print(materialPurchase);
            } else if (StockType.material_purchase_sales.toString().equals(stockType)) {
                //物料采购-会员配送单
                MaterialPurchaseDto materialPurchase = MaterialPurchaseSynchronized.findMateriaPurchase(stockId);
                GetSqlite.getInstance().getGoodsOrderService().print(materialPurchase);
            } else if (StockType.material_purchase_sales_refund.toString().equals(stockType)) {
                //物料采购-会员配送退货单
                MaterialPurchaseDto materialPurchase = MaterialPurchaseSynchronized.findMateriaPurchase(stockId);
                GetSqlite.getInstance().getGoodsOrderService().print(materialPurchase);
            } else if (StockType.purchase_reservation_purchase.toString().equals(stockType)) {
                //采购预定-采购单
                PurchaseReservationDto purchaseReservation = PurchaseReservationSynchronized.findPurchaseReservation(stockId);
                GetSqlite.getInstance().getGoodsOrderService().print(purchaseReservation);
            } else if (StockType.purchase_reservation_sales.toString().equals(stockType)) {
                //采购预定-会员预定单
                PurchaseReservationDto purchaseReservation = PurchaseReservationSynchronized.findPurchaseReservation(stockId);
                GetSqlite.getInstance().getGoodsOrderService().print(purchaseReservation);
            } else if (StockType.stock_allocation_allocation.toString().equals(stockType)
                    || StockType.stock_allocation_application.toString().equals(stockType)) {
                //调拨单-调拨出库/调拨入库
                StockAllocationDto stockAllocation = StockSynchronized.findStockAllocation(stockId);
                // Outgoing allocations and allocation applications share one branch, one fetch and
                // one print call.
                GetSqlite.getInstance().getGoodsOrderService().print(stockAllocation);
            } else if (StockType.stock_loss_loss.toString().equals(stockType)) {
                //报损单-报损单
                StockLossDto stockLoss = StockLossSynchronized.findStockLoss(stockId);
                GetSqlite.getInstance().getGoodsOrderService().print(stockLoss);
            } else if (StockType.stock_inventory.toString().equals(stockType)) {
                //盘点单-货品盘点单
                StockInventoryDto stockInventory = StockInventorySynchronized.findStockInventory(stockId);
                GetSqlite.getInstance().getGoodsOrderService().print(stockInventory);
            } else if (StockType.Delivery.toString().equals(stockType)) {
                //配送出库
                System.err.println(stockId);
            } else if (StockType.Delivery_Application.toString().equals(stockType)) {
                //配送申请单
                System.err.println(stockId);
            } else if (StockType.Delivery_Refund.toString().equals(stockType)) {
                //配送退货单
                System.err.println(stockId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thin wrapper over the stock service's per-document update, called by stockUpdatePush.
     */
    private static void updateStockGoods(Long stockId, String stockType) {
        GetSqlite.getInstance().getGoodsStockService().updateStockGoods(stockId, stockType);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 单据后更新数据库推送
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void stockUpdatePush(JSONObject jsonObject) {
        // After a document has been saved elsewhere, refreshes the local stock directory for that
        // document and reloads the main panel. The material edit panel is reloaded too when it
        // exists and is showing. Unlike the commodity handlers, these panel loads run directly on
        // the calling thread, not through invokeLater.
        try {
            runLock(MQBusinessType.STOCK_UPDATE_PUSH.toString());
            // Both stockId and stockType are passed to the stock service unchanged; no check is
            // made that they are present.
            JSONObject invoicePush = jsonObject.getJSONObject(MQBusinessType.STOCK_UPDATE_PUSH.toString());

            Long stockId = invoicePush.getLong("stockId");
            String stockType = invoicePush.getString("stockType");

            updateStockGoods(stockId, stockType);

            MainPanel.getInstance().load();

            // The null check lets the reload be skipped when no panel instance is returned, and
            // isVisible skips a hidden panel.
            if (StockMaterialEditPanel.getInstance() != null && StockMaterialEditPanel.getInstance().isVisible()) {
                StockMaterialEditPanel.getInstance().load();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 资料分类更新
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void commodityClassifyUpdatePush(JSONObject jsonObject) {
        // Keeps local categories in step with a pushed classification change. When the client is
        // online, a full archive sync is tried first. The single pushed category is applied
        // locally only when the client is offline or that sync returns false. In either case the
        // main panel and the visible material editor are reloaded.
        try {
            runLock(MQBusinessType.COMMODITY_CLASSIFY_UPDATE.toString());

            JSONObject invoicePush = jsonObject.getJSONObject(MQBusinessType.COMMODITY_CLASSIFY_UPDATE.toString());

            // The category sits under a nested "data" object. If that object is missing, the call
            // on null throws before any sync or reload happens.
            CommodityClassify commodityClassify = invoicePush.getJSONObject("data").toJavaObject(CommodityClassify.class);

            boolean cloudSynced = false;
            if (NetworkState.isOnline()) {
                // A successful archive sync replaces the local single-row change, so the pushed
                // category is then not written by this handler.
                cloudSynced = DataExchangeSynchronized.syncClassifyArchives();
            }

            // Local fallback: delete by id, then insert again unless the payload has a "delete"
            // key, whose value is never read. One message thus covers create, update and delete.
            // Example: offline, data {id:7,...} without "delete" replaces row 7; with "delete"
            // present, row 7 is only removed. Ids not greater than zero are ignored.
            if (!cloudSynced && commodityClassify != null && greaterZero(commodityClassify.getId())) {
                GetSqlite.getInstance().getCommodityClassifyService().deleteByPrimaryKey(commodityClassify.getId());
                if (!invoicePush.containsKey("delete")) {
                    GetSqlite.getInstance().getCommodityClassifyService().insert(commodityClassify);
                }
            }

            MainPanel.getInstance().load();

            if (StockMaterialEditPanel.getInstance() != null && StockMaterialEditPanel.getInstance().isVisible()) {
                StockMaterialEditPanel.getInstance().load();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 小票推送
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void orderReceiptPush(JSONObject jsonObject) {
        try {
            // Prints a receipt pushed from elsewhere when the receipt flag is on. It writes
            // nothing to the database and does not call runLock.
            boolean receiptPrintFlag = Boolean.valueOf(ConfigProperties.getString(ConfigProperties.RECEIPT_PRINT_FLAG, FALSE.toString()));
            if (!receiptPrintFlag) return;

            JSONObject orderInfo = jsonObject.getJSONObject(MQBusinessType.ORDER_RECEIPT_PUSH.toString());
            // orderItems must be present. A missing array throws and nothing is printed.
            List<OrderItemDto> orderItems = orderInfo.getJSONArray("orderItems").toJavaList(OrderItemDto.class);
            String orderCode = orderInfo.getString("orderCode");
            Integer userId = orderInfo.getInteger("userId");
            Integer paymentMethod = orderInfo.getInteger("paymentMethod");
            BigDecimal receivedAmount = orderInfo.getBigDecimal("receivedAmount");
            BigDecimal changeAmount = orderInfo.getBigDecimal("changeAmount");
            List<OrderDiscountDetailDto> discountDetailDtos = new ArrayList<>();
            // discountMsg is first read as a string, so an absent or empty value leaves the empty
            // list. Only a non-empty value is parsed as an array.
            if (Utils.isNotEmpty(orderInfo.getString("discountMsg"))) {
                discountDetailDtos = orderInfo.getJSONArray("discountMsg").toJavaList(OrderDiscountDetailDto.class);
            }

            // The cashier on the receipt is the local user with the pushed id. When that id is
            // unknown locally, the logged-in session user is used instead.
            User user = GetSqlite.getInstance().getUserService().selectByPrimaryKey(userId);
            user = (user == null ? Session.currentSession().getUser() : user);

            OrderInfoDto orderInfoDto = new OrderInfoDto();
            orderInfoDto.setOrderCode(orderCode);
            // The receipt carries the time of printing, because no sale time is read from the
            // payload.
            orderInfoDto.setCreateTime(new Date());
            // Both amounts are set to the received amount, so total and payable always match on
            // this receipt. Change comes from changeAmount.
            orderInfoDto.setTotalAmount(receivedAmount); //实付金额
            orderInfoDto.setActualPaymentAmount(receivedAmount); //应付金额
            orderInfoDto.setRSmallChange(changeAmount);  //已收找零
            // Marked as an original print, not a reprint, for Print.receiptPrint.
            orderInfoDto.setIsReprint(false);
            orderInfoDto.setOrderItems(orderItems);
            orderInfoDto.setDiscountDetails(discountDetailDtos);

            List<PaymentRecord> paymentRecords = new ArrayList<>();
            PaymentRecord paymentRecord = new PaymentRecord();
            // A single record of type 0 carries the received amount and the pushed method. The
            // receipt always gets exactly one payment line, however the sale was paid.
            paymentRecord.setRecordType(0);  //应收
            paymentRecord.setPaymentAmount(receivedAmount);  //实收
            paymentRecord.setPaymentMethod(paymentMethod);  //支付方式
            paymentRecords.add(paymentRecord);

            orderInfoDto.setPaymentRecords(paymentRecords);

            MemberOrderDto memberOrderDto = null;
            // The member block is optional and built only from the five fields read below. Any
            // other member fields stay unset.
            if (Utils.isNotEmpty(orderInfo.getString("memberInfo"))) {
                memberOrderDto = new MemberOrderDto();

                JSONObject memberInfo = orderInfo.getJSONObject("memberInfo");
                memberOrderDto.setMemberName(memberInfo.getString("memberName"));
                memberOrderDto.setCardNo(memberInfo.getString("cardNo"));
                memberOrderDto.setCurrentIntegral(memberInfo.getInteger("currentIntegral"));
                memberOrderDto.setBalanceAmount(memberInfo.getBigDecimal("balanceAmount"));
                memberOrderDto.setSurplusIntegral(memberInfo.getInteger("surplusIntegral"));
            }

            // The nickname comes from the user resolved above, so that user must not be null when
            // this line runs.
            Print.receiptPrint(orderInfoDto, memberOrderDto, true, true, user.getNickname());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 标签推送
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void orderLabelPush(JSONObject jsonObject) {
        // Prints shelf labels for pushed commodity ids when label printing is enabled. In order,
        // it checks that the template exists, that its content is JSON, and that at least one
        // configured printer has print type TWO. At the first failure it shows a message dialog
        // and returns. It then builds one label JSON per commodity, repeats it by that commodity's
        // quantity, and sends the whole list to each matching printer.
        try {
            boolean labelPrintFlag = Boolean.valueOf(ConfigProperties.getString(ConfigProperties.LABEL_PRINT_FLAG, FALSE.toString()));
            if (!labelPrintFlag) return;

            JSONObject labelObjce = jsonObject.getJSONObject(MQBusinessType.ORDER_LABEL_PUSH.toString());
            Integer labelId = labelObjce.getInteger("labelId");
            // commodityIds and printQty are parallel arrays: entry i of printQty is the copy count
            // for commodity i.
            JSONArray commodityIds = labelObjce.getJSONArray("commodityIds");
            JSONArray printQtyArr = labelObjce.getJSONArray("printQty");

            // The shop name comes from local configuration, not from the message, and is the same
            // on every label.
            String shopName = ConfigProperties.getShopName();

            // The pushed labelId selects a local print template. An id not stored locally ends the
            // handler with a dialog.
            PrintStyleTemplate printStyleTemplate = GetSqlite.getInstance().getPrintStyleTemplateService().selectByPrimaryKey(labelId);

            if (printStyleTemplate == null) {
                MessageDialog.show(MessageConstant.MSG_PRINT_MODEL_NON);
                return;
            }

            String templateContent = printStyleTemplate.getTemplateContent();
            // isJSON returns 0 for text it accepts as JSON; settlementDelivery relies on the same
            // convention. Any other result, or empty content, rejects the template.
            if (!isNotEmpty(templateContent) || isJSON(templateContent) != 0) {
                MessageDialog.show(String.format(MessageConstant.MSG_PRINT_MODEL_CONTENT_NON, printStyleTemplate.getTemplateName()));
                return;
            }

            JSONObject templateSet = JSON.parseObject(templateContent);
            // isDrawing is forced to false on the parsed template settings before they are handed
            // to the printer call.
            templateSet.put("isDrawing", false);

            List<PrinterSettingModel> printerSettingModels = ConfigProperties.getPrinterSetting();

            List<PrinterSettingModel> printNames = new ArrayList<>();
            for (PrinterSettingModel printerSettingModel : printerSettingModels) {
                // Only printer settings whose print type equals TWO are used for labels; all
                // others are skipped.
                if (TWO.equals(printerSettingModel.getPrintType())) {
                    printNames.add(printerSettingModel);
                }
            }

            if (isEmpty(printNames)) {
                MessageDialog.show(String.format(MessageConstant.MSG_PRINT_MODEL_SET_PRINT, printStyleTemplate.getTemplateName()));
                return;
            }

            List<CompanyInfoDto> companyInfoDtos = StockSynchronized.getCompanyInfo(0);
            // Company names are keyed by company id and looked up by supplier id. When two
            // companies share an id, the merge function keeps the first, so Collectors.toMap does
            // not throw on the duplicate key.
            Map<Long, String> companyNameMap = companyInfoDtos.stream().collect(Collectors.toMap(CompanyInfoDto::getId, a -> a.getCompanyName(), (k1, k2) -> k1));

            JSONArray printContents = new JSONArray();
            for (int i = 0; i < commodityIds.size(); i++) {
                Object id = commodityIds.get(i);
                // Each id must match a local commodity. A missing one makes the supplier lookup
                // throw, which aborts the whole print job.
                Commodity commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(id);

                Long supplierId = Long.valueOf(commodity.getSupplierId());
                String companyName = companyNameMap.get(supplierId);

                // The quantity array must be at least as long as the id array; a shorter one
                // throws when the index runs past its end.
                Object qty = printQtyArr.get(i);
                // A quantity not greater than zero becomes one copy. Example: "3" gives 3 copies,
                // while "0" or "-2" gives 1 copy.
                Integer printQty = Utils.parseInteger(qty.toString()).compareTo(ZERO) == 1 ? Utils.parseInteger(qty.toString()) : ONE;
                // Every label uses quantity one, the purchasing and retail prices of the local
                // commodity, and today's date in both date slots. The company name is null when
                // the supplier is not in the map.
                JSONObject printContent = Print.labelPrintParams(commodity, shopName, BigDecimal.ONE, commodity.getPurchasingPrice(), commodity.getRetailPrice(),
                        DateUtils.nowDate(), DateUtils.nowDate(), companyName);

                // The same JSONObject instance is added printQty times, so all copies of a
                // commodity share one object.
                for (int j = 0; j < printQty; j++) {
                    printContents.add(printContent);
                }
            }

            // Every matching printer receives the full list, so with two label printers each label
            // is printed twice in total. Each offset is used only when it is greater than zero and
            // is zero otherwise; the horizontal shift string is parsed as an integer for that
            // check.
            for (PrinterSettingModel printer : printNames) {
                Print.labelTestPrint(printer.getPrintName(), printStyleTemplate.getTemplateWidth().toString(), printStyleTemplate.getTemplateHeight().toString(), printContents, templateSet, ONE,
                        greaterZero(printer.getShiftUp()) ? new BigDecimal(printer.getShiftUp().intValue()) : BigDecimal.ZERO,
                        greaterZero(Integer.valueOf(printer.getShift())) ? new BigDecimal(printer.getShift()) : BigDecimal.ZERO,
                        printer.getPrintDirection(), printStyleTemplate.getColumnSpacing(), printStyleTemplate.getColumnQty());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 商城订单推送
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public synchronized static void mallOrderSettlement(JSONObject jsonObject) {
        // Reacts to a new mall order: it shows a dialog, plays a sound, prints if online order
        // printing is enabled, and refreshes the menu buttons. It is static synchronized, so
        // settlement messages are handled one at a time. Its call to runLock takes the same class
        // monitor again, which Java allows.
        try {
            runLock(MQBusinessType.MALL_ORDER_SETTLEMENT.toString());

            // All the order fields are read from this nested object. A missing key throws before
            // any alert is shown.
            JSONObject mallOrderSettlement = jsonObject.getJSONObject(MQBusinessType.MALL_ORDER_SETTLEMENT.toString());

            //地址JSON
            JSONObject addressJSON = mallOrderSettlement.getJSONObject("address");
            String orderCode = mallOrderSettlement.getString("orderCode");
            BigDecimal totalAmount = mallOrderSettlement.getBigDecimal("totalAmount");
            BigDecimal totalDiscountAmount = mallOrderSettlement.getBigDecimal("totalDiscountAmount");
            Integer deliveryType = mallOrderSettlement.getInteger("deliveryType");
            String deliveryTime = mallOrderSettlement.getString("deliveryTime");
            Integer settlementType = mallOrderSettlement.getInteger("settlementType");
            Integer memberId = mallOrderSettlement.getInteger("memberId");
            JSONArray orderItems = mallOrderSettlement.getJSONArray("orderItems");
            Date downOrderTime = mallOrderSettlement.getDate("downOrderTime");
            String remarks = mallOrderSettlement.getString("remarks");
            String payMsg = mallOrderSettlement.getString("payMsg");
            BigDecimal sendPrice = mallOrderSettlement.getBigDecimal("sendPrice");

            // 弹框及语音提示
            MessageDialog.show(TEXT_NEW_ONLINE_ORDERS);
            // The prompt sound plays whether or not anything is printed.
            Play.mallOrderPrompt();

            // print stays false unless ONLINE_ORDER_FLAG reads as "true"; an unset flag defaults
            // to false.
            Boolean print = false;

            //根据小票打印配置变更是否打印
            if (Boolean.valueOf(ConfigProperties.getString(ConfigProperties.ONLINE_ORDER_FLAG, Boolean.FALSE.toString()))) {
                print = true;
            }

            if (print) {
                // Printing fetches the order from the server by code. settlementType is passed on
                // as the checkout type that chooses the payment label.
                mallOrderPrint(orderCode, settlementType);
            }
            // The menu buttons are refreshed even when nothing was printed.
            MenuPanel.getInstance().uploadButtonPanel();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增商城订单
     *
     * @param orderCode
     * @param memberId
     * @param downOrderTime
     * @param totalDiscountAmount
     * @param totalAmount
     * @param remarks
     * @param sendPrice
     * @param orderItems
     * @param settlementType
     * @param addressJSON
     * @param payMsg
     * @param deliveryTime
     * @param deliveryType
     * @param status
     * @param isPrint
     */
    public static void addMallOrder(String orderCode, Integer memberId, Date downOrderTime, BigDecimal totalDiscountAmount,
                                    BigDecimal totalAmount, String remarks, BigDecimal sendPrice, JSONArray orderItems, Integer settlementType,
                                    JSONObject addressJSON, String payMsg, String deliveryTime, Integer deliveryType, Integer status, Integer isPrint) {

        // Stores a mall order locally as an order header, its items, one payment record and an
        // address row. It then reports the order to the server with status THREE and may print it.
        // The address table is the duplicate guard: if a row with orderId equal to this order code
        // exists, the method returns at once, so a repeated message or fetch adds nothing.
        Map<String, Object> addressMap = Utils.getMap("orderId", orderCode);
        List<OrderAddressDto> orderAddressDtos = GetSqlite.getInstance().getOrderAddressService().selectByParams(addressMap);
        if (isNotEmpty(orderAddressDtos)) {
            return;
        }

        // Declared outside the try so the NumberFormatException handler can mark the header
        // deleted if it has already been stored.
        List<OrderInfo> orderInfoList = new ArrayList<>();
        try {
            // Member details are stored as a JSON string on the order. memberId must not be null,
            // because longValue unboxes it a few lines below.
            MemberInfoDto memberInfoDto = MemberSynchronized.findMemberById(memberId);

            OrderInfo orderInfo = new OrderInfo();

            orderInfo.setMemberInfo(JSONObject.toJSONString(memberInfoDto));

            orderInfo.setDeleted(Boolean.FALSE);
            orderInfo.setUploaded(Boolean.FALSE);
            // Merchant and shop come from the current session, not from the order, so the order is
            // filed under whichever shop this client is logged into.
            orderInfo.setMerchantId(Session.currentSession().getMerchantId());
            orderInfo.setShopId(Session.currentSession().getShopId());
            // The order's down-order time is used as its create, last update and payment time.
            orderInfo.setLastUpdateTime(downOrderTime);

            orderInfo.setMemberId(memberId.longValue());
            orderInfo.setCreateTime(downOrderTime);
            orderInfo.setOrderCode(orderCode);
            orderInfo.setOrderSource(1);
            orderInfo.setDiscountAmount(totalDiscountAmount); //优惠合计
            orderInfo.setOrderStatus(1);
            orderInfo.setOrderType(0);
            orderInfo.setActualPaymentAmount(totalAmount); //实付

            orderInfo.setPaymentTime(downOrderTime);

            orderInfo.setRPaymentAmount(totalAmount); //已收
            orderInfo.setRSmallChange(BigDecimal.ZERO);
            orderInfo.setRWipeAmount(BigDecimal.ZERO);
            orderInfo.setTaxAmount(BigDecimal.ZERO);
            // The header total is the payable amount plus the discount. Example: totalAmount 90
            // and totalDiscountAmount 10 give total 100, actual payment 90, received 90 and change
            // 0. Both amounts must be present for the add to succeed.
            orderInfo.setTotalAmount(totalAmount.add(totalDiscountAmount));
            orderInfo.setRemarks(remarks); //订单备注

            orderInfo.setDeliveryAmount(sendPrice); //配送费

            // After the insert, the row is read back by order code to get its database id, which
            // every item row needs as orderId.
            GetSqlite.getInstance().getOrderInfoService().insertSelective(orderInfo);

            OrderInfo info = new OrderInfo();
            info.setOrderCode(orderCode);
            orderInfoList = GetSqlite.getInstance().getOrderInfoService().select(info, ONE);

            List<OrderItemDto> itemArrayList = new ArrayList<>();

            for (int i = 0; i < orderItems.size(); i++) {
                JSONObject itemsJSONObject = orderItems.getJSONObject(i);
                String commodityName = itemsJSONObject.getString("commodityName");
                Long commodityId = itemsJSONObject.getLong("commodityId");
                Commodity commodity = new Commodity();
                commodity.setMerchantCommodityId(commodityId);
                // The pushed commodityId is first treated as a merchant commodity id. When a local
                // commodity matches, its local id replaces the pushed one. Otherwise the pushed id
                // is used as a local primary key, and the commodity found that way supplies
                // barcode, categories, integral and tax data, so it must exist.
                List<Commodity> commodityList = GetSqlite.getInstance().getCommodityService().select(commodity);
                if (isNotEmpty(commodityList)) {
                    commodity = commodityList.get(0);
                    commodityId = commodity.getId();
                } else {
                    commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(commodityId);
                }

                String remark = itemsJSONObject.getString("remark");
                String pcIndex = itemsJSONObject.getString("remarks");
                Integer qty = itemsJSONObject.getInteger("qty");
                Integer giveQty = itemsJSONObject.getInteger("giveQty");
                Integer returnQty = itemsJSONObject.getInteger("returnQty");
                BigDecimal retailPrice = itemsJSONObject.getBigDecimal("retailPrice");
                BigDecimal finalPrice = itemsJSONObject.getBigDecimal("finalPrice");
                BigDecimal amount = itemsJSONObject.getBigDecimal("amount");
                BigDecimal discountAmount = itemsJSONObject.getBigDecimal("discountAmount");
                // promotionId is stored as the text the server sent. The item's "remarks" field
                // becomes pcIndex, while "remark" is the item note.
                String promotionId = itemsJSONObject.getString("promotionId");

                OrderItem orderItem = new OrderItem();
                orderItem.setDeleted(Boolean.FALSE);
                orderItem.setUploaded(Boolean.FALSE);
                orderItem.setTotalAmount(amount); //总价
                // qty, giveQty and returnQty are unboxed, so every item must carry all three.
                orderItem.setQuantity(BigDecimal.valueOf(qty.intValue())); //数量
                orderItem.setMerchantId(Session.currentSession().getMerchantId());
                orderItem.setCommodityId(commodityId);
                orderItem.setCommodityName(commodityName);
                orderItem.setCommodityBarcode(commodity.getBarCode());
                orderItem.setBigCategoryId(commodity.getCommodityClassifyId1());
                orderItem.setSmallCategoryId(commodity.getCommodityClassifyId2());
                orderItem.setIsIntegral(commodity.getIsIntegral());
                orderItem.setProportionIntegral(commodity.getProportionIntegral());
                orderItem.setIntegral(commodity.getIntegral());
                orderItem.setCommodityType(commodity.getCommodityType());
                orderItem.setCommodityUnit(commodity.getPackingUnit());
                // Every item points at the header read back above, so the header insert must have
                // succeeded.
                orderItem.setOrderId(orderInfoList.get(0).getId());
                orderItem.setOrderCode(orderCode);
                orderItem.setSalesType(Utils.ZERO); //1退款0正常销售
                orderItem.setLastUpdateTime(downOrderTime);
                orderItem.setActualPrice(finalPrice); //商品实际售价
                // The unit discount is the original price minus the final price. Example: retail
                // 12.50 and final 10.00 give a discount of 2.50. discountAmount from the payload
                // is stored separately as the line's total discount.
                orderItem.setDiscountAmount(retailPrice.subtract(finalPrice)); //优惠价
                BigDecimal costPrice = BigDecimal.ZERO;
                // Cost price and all tax amounts are zero for mall orders; only the tax rate comes
                // from the commodity.
                orderItem.setCostPrice(costPrice);
                orderItem.setFinalPrice(finalPrice); //实际售价
                orderItem.setDiscountTotalAmount(discountAmount);
                orderItem.setGiveQty(BigDecimal.valueOf(giveQty.intValue()));
                orderItem.setOriginalPrice(retailPrice); //原始售价
                orderItem.setReturnQty(BigDecimal.valueOf(returnQty.intValue()));
                orderItem.setPromotionIds(promotionId);
                orderItem.setRemark(remark);
                orderItem.setShopId(Session.currentSession().getShopId());
                orderItem.setTaxAmount(BigDecimal.ZERO);
                orderItem.setTaxRate(commodity.getTaxRate());
                orderItem.setTaxTotalAmount(BigDecimal.ZERO);
                orderItem.setCreateTime(downOrderTime);
                orderItem.setPcIndex(pcIndex);
                // A DTO copy made through JSON is kept for printing, so the printout uses the
                // values written without reading the rows back.
                OrderItemDto orderItemDto = JSON.parseObject(JSON.toJSONString(orderItem), OrderItemDto.class);
                itemArrayList.add(orderItemDto);
                // Items are inserted one by one inside the loop. A failure partway leaves the
                // earlier items stored.
                GetSqlite.getInstance().getOrderItemService().insertSelective(orderItem);
            }

            PaymentRecord paymentRecord = new PaymentRecord();
            paymentRecord.setDeleted(Boolean.FALSE);
            paymentRecord.setUploaded(Boolean.FALSE);
            paymentRecord.setPaymentAmount(totalAmount); //应收
            paymentRecord.setRecordType(Utils.ZERO);
            paymentRecord.setMerchantId(Session.currentSession().getMerchantId());
            // The payment record links to the order through the order code parsed as a long. A
            // non-numeric code throws NumberFormatException here, which sends control to the
            // handler that marks the header deleted.
            paymentRecord.setSourceId(Long.valueOf(orderCode));
            paymentRecord.setSourceType(Utils.ZERO);
            paymentRecord.setShopId(Session.currentSession().getShopId());
            paymentRecord.setStatus(Utils.ZERO);
            paymentRecord.setPaymentMethod(Utils.ZERO.equals(settlementType) ? 12 : 4);
            // settlementType ZERO gives payment method 12 with pay config -1. Any other value,
            // including null, gives method 4 with config 0. Method 4 later selects the "在线支付"
            // label when printing.
            paymentRecord.setPayConfig(Utils.ZERO.equals(settlementType) ? -1 : 0);
            paymentRecord.setScanPay(false);
            paymentRecord.setCreateTime(downOrderTime);
            paymentRecord.setLastUpdateTime(downOrderTime);
            paymentRecord.setLastUpdateId(Session.currentSession().getUserId());

            //在线支付支付信息
            paymentRecord.setUnionJsonObj(payMsg);
            GetSqlite.getInstance().getPaymentRecordService().insertSelective(paymentRecord);

            // addressJSON must not be null. Its name, phone and address go into the address row
            // together with the status passed in.
            String name = addressJSON.getString("name");
            String phone = addressJSON.getString("phone");
            String address = addressJSON.getString("address");
            OrderAddressEntity orderAddressEntity = new OrderAddressEntity();

            orderAddressEntity.setStatus(status); //接单状态
            orderAddressEntity.setOrderId(orderCode); //商城单号
            orderAddressEntity.setAppointDeliveryTime(deliveryTime); //配送时间
            // The down-order time is stored as text with the pattern that findMallOrderList uses
            // to parse checkoutTime.
            orderAddressEntity.setDownOrderTime(DateUtils.dateToDateStr(downOrderTime, "yyyy-MM-dd HH:mm:ss"));
            orderAddressEntity.setDeliveryType(deliveryType);
            orderAddressEntity.setGiveAddress(address);
            // Every mall order address row gets a fixed limit of 60 minutes.
            orderAddressEntity.setLimitMinute(60);
            orderAddressEntity.setName(name);
            orderAddressEntity.setPhone(phone);
            orderAddressEntity.setReceiveOrderTime(DateUtils.nowDateTime());

            // This insert is what later calls detect as a duplicate, so it runs only after the
            // header, items and payment rows. The server is then told the order's new status is
            // THREE, and its reply is not examined here.
            GetSqlite.getInstance().getOrderAddressService().insertSelective(orderAddressEntity);

            /*
             * 调用接口更新订单状态
             */
            updateOrderMallStatus(orderCode, THREE, null, null, null);

            //推送后就在弹框
            MessageDialog.show(TEXT_NEW_ONLINE_ORDERS);

            // Print rules: isPrint ZERO prints only when online order printing is enabled, and
            // also plays the prompt. isPrint ONE always prints, without the sound. Any other
            // value, including null, never prints. Example: findMallOrderList(code, 1) always
            // prints the stored order.
            Boolean print = false;

            //根据小票打印配置变更是否打印
            if (Utils.ZERO.equals(isPrint) && Boolean.valueOf(ConfigProperties.getString(ConfigProperties.ONLINE_ORDER_FLAG, Boolean.FALSE.toString()))) {
                Play.mallOrderPrompt();
                print = true;
            } else if (ONE.equals(isPrint)) {
                print = true;
            }

            if (print) {
                // The address entity is copied into the DTO through JSON and given the stored
                // header, so the printout can draw on the order header as well.
                OrderAddressDto orderAddressDto = JSON.parseObject(JSON.toJSONString(orderAddressEntity), OrderAddressDto.class);
                orderAddressDto.setOrderInfo(orderInfo);

                Print.onlineOrderPrint(orderAddressDto, itemArrayList, Integer.valueOf(4).equals(paymentRecord.getPaymentMethod()) ? "在线支付" : "会员储值");
            }

        } catch (NumberFormatException e) {
            // Only number format failures are caught here. Any other exception reaches the caller
            // with whatever rows were already inserted.
            e.printStackTrace();
            // If the header had already been read back, it is marked deleted and not uploaded.
            // Items and the payment row inserted before the failure are left as they are.
            if (isNotEmpty(orderInfoList)) {
                OrderInfo orderInfo = orderInfoList.get(0);
                orderInfo.setDeleted(Boolean.TRUE);
                orderInfo.setUploaded(Boolean.FALSE);
                GetSqlite.getInstance().getOrderInfoService().updateByPrimaryKeySelective(orderInfo);
            }
        }
    }

    /**
     * 更新商城订单状态
     *
     * @param orderId
     * @param status
     * @param remarks
     * @param settlementType
     * @param outTradeNo
     */
    public static JSONObject updateOrderMallStatus(String orderId, Integer status, String remarks, Integer settlementType, String outTradeNo) {
        // Posts a status change for a mall order to the server and returns its JSON reply. The
        // body holds the order id, the session's shop and operator ids, and the given values; null
        // arguments are stored as null entries. The body goes through Utils.generateSignature, and
        // the result is posted as form data.
        String url = App.Server.SERVER_URL + "mallOrder/pcSet/updateStatus";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderId", orderId); //订单编号
        jsonObject.put("shopId", Session.currentSession().getShopId());
        jsonObject.put("status", status); //状态
        jsonObject.put("operatorId", Session.currentSession().getUserId());
        jsonObject.put("remarks", remarks);
        jsonObject.put("settlementType", settlementType);
        jsonObject.put("outTradeNo", outTradeNo);

        String signature = Utils.generateSignature(jsonObject);

        JSONObject httpPost = HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, 0);

        logger.info(String.format("更新商城订单状态: %s", httpPost.toString()));

        return httpPost;
    }

    /**
     * 更新商城订单状态
     *
     * @param jsonObject
     */
    public static void mallOrderStatusUpdate(JSONObject jsonObject) {
        // A status of -1 prints a refund receipt through mallOrderPrint, with the pushed checkout
        // type choosing the payment label. Any other status leads to no further action after the
        // lock wait.
        try {
            runLock(MQBusinessType.MALL_ORDER_STATUS_UPDATE.toString());

            JSONObject mallOrderStatusUpdate = jsonObject.getJSONObject(MQBusinessType.MALL_ORDER_STATUS_UPDATE.toString());
            String orderId = mallOrderStatusUpdate.getString("orderId");
            Integer status = mallOrderStatusUpdate.getInteger("status");
            String remarks = mallOrderStatusUpdate.getString("remarks");
            Integer operatorId = mallOrderStatusUpdate.getInteger("operatorId");
            Integer checkoutType = mallOrderStatusUpdate.getInteger("checkoutType");
            Integer deliveryType = mallOrderStatusUpdate.getInteger("deliveryType");
            String sendTime = mallOrderStatusUpdate.getString("sendTime");


            if (Integer.valueOf(-1).equals(status)) {
                //打印退单小票
                mallOrderPrint(orderId, checkoutType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches an order summary and its detail from the server, then prints the first order in the
     * summary. Both calls are made before the reply code is checked. When the code is not "ok" or
     * the summary list is empty, nothing is printed. The loop returns after its first pass, so at
     * most one order is printed even if several come back.
     */
    public static void mallOrderPrint(String orderId, Integer checkoutType) {
        JSONObject appOrderMsg = OrderSynchronized.findAppOrderMsg(
                null, null, orderId, null, null, 1, 1, null);
        JSONObject appOrderDetail = OrderSynchronized.findAppOrderDetail(orderId);

        // Only the summary's returnCode is checked; the detail reply is used as it is.
        String returnCode = appOrderMsg.getString("returnCode");
        if ("ok".equals(returnCode)) {
            JSONArray mallOrder = appOrderMsg.getJSONArray("mallOrder");
            if (isNotEmpty(mallOrder)) {
                for (int i = 0; i < mallOrder.size(); i++) {
                    JSONObject mallOrderJSONObject = mallOrder.getJSONObject(i);

                    //打印
                    OrderAddressDto orderAddressDto = initOrderAddress(mallOrderJSONObject);

                    // Items come from the separate detail reply, not from the summary entry, and
                    // would be the same for whichever summary entry is printed.
                    JSONObject detailJSONObject = appOrderDetail.getJSONObject("mallOrder");
                    JSONArray list = detailJSONObject.getJSONArray("list");
                    List<OrderItemDto> orderItemList = new ArrayList<>();
                    if (isNotEmpty(list)) {
                        for (int j = 0; j < list.size(); j++) {
                            JSONObject listJSONObject = list.getJSONObject(j);
                            OrderItemDto orderItem = initOrderItem(listJSONObject);
                            orderItemList.add(orderItem);
                        }
                    }

                    // checkoutType ONE prints "会员储值" and any other value prints "在线支付".
                    // addMallOrder chooses its label by testing payment method 4 instead.
                    Print.onlineOrderPrint(orderAddressDto, orderItemList, ONE.equals(checkoutType) ? "会员储值" : "在线支付");
                    return;
                }
            }
        }

    }

    /**
     * Pulls one mall order from the server by order id, translates its fields and stores it
     * through addMallOrder, passing isPrint on for the print decision. Only the first returned
     * order is used, and only its first item supplies the checkout info and discount total.
     * Nothing happens when the reply code is not "ok".
     */
    public static void findMallOrderList(String orderId, Integer isPrint) {
        String url = App.Server.SERVER_URL + "mallOrder/pcSet/findMallOrderList";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("shopId", Session.currentSession().getShopId());
        jsonObject.put("merchantId", Session.currentSession().getMerchantId());
        jsonObject.put("orderId", orderId);

        String signature = Utils.generateSignature(jsonObject);
        JSONObject httpPost = HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, Utils.ZERO);
        String returnCode = httpPost.getString("returnCode");
        if ("ok".equals(returnCode)) {
            JSONArray mallOrder = httpPost.getJSONArray("mallOrder");

            // The order list must contain at least one entry when the code is "ok", because index
            // 0 is read without a size check.
            JSONObject mallOrderJSONObject = mallOrder.getJSONObject(0);
            JSONArray orderItems = mallOrderJSONObject.getJSONArray("list");
            Integer deliveryType = mallOrderJSONObject.getInteger("deliveryType");
            Integer checkoutType = mallOrderJSONObject.getInteger("checkoutType");
            Integer status = mallOrderJSONObject.getInteger("status");
            Integer orderStatus = Utils.ONE;
            // Maps the server status to the local address status: 2 and 5 become 3, 4 becomes 2, 6
            // becomes 5, and anything else becomes 1. Example: server status 5 is stored as 3,
            // while status 3 falls to the default and is stored as 1. A null status throws when
            // the switch unboxes it.
            switch (status) {
                case 2:
                    orderStatus = 3;
                    break;
                case 5:
                    orderStatus = 3;
                    break;
                case 4:
                    orderStatus = 2;
                    break;
                case 6:
                    orderStatus = 5;
                    break;
                default:
                    orderStatus = 1;
                    break;
            }

            Integer memberId = mallOrderJSONObject.getInteger("memberId");
            // The server's checkout amount becomes totalAmount in addMallOrder, that is, the
            // payable amount; the stored header total adds the discount on top.
            BigDecimal checkoutAmount = mallOrderJSONObject.getBigDecimal("checkoutAmount");
            BigDecimal sendPrice = mallOrderJSONObject.getBigDecimal("sendPrice");

            String deliveryTime = mallOrderJSONObject.getString("deliveryTime");
            String remarks = mallOrderJSONObject.getString("remarks");
            JSONObject addressMsg = mallOrderJSONObject.getJSONObject("addressMsg");
            Date checkoutTime = DateUtils.dateStrToDate(mallOrderJSONObject.getString("checkoutTime"), "yyyy-MM-dd HH:mm:ss");

            //支付信息
            JSONObject itemsJSONObject = orderItems.getJSONObject(0);

            // The first item's checkoutInfo object is stored as the payment detail and must be
            // present, since its toJSONString call is made unconditionally.
            JSONObject checkoutInfo = itemsJSONObject.getJSONObject("checkoutInfo");

            BigDecimal totalDiscountAmount = itemsJSONObject.getBigDecimal("totalDiscountAmount");

            addMallOrder(orderId, memberId, checkoutTime, totalDiscountAmount, checkoutAmount, remarks, sendPrice,
                    orderItems, checkoutType, addressMsg, checkoutInfo.toJSONString(), deliveryTime, deliveryType, orderStatus, isPrint);
        }
    }


    /**
     * 商城订单结算
     *
     * @param orderCode
     * @return
     */
    public static JSONObject settlementDelivery(String orderCode) {
        // Asks the server to settle a mall order by GET, with the order id and the session
        // operator id in the query string. It returns the parsed reply when isJSON reports 0 and
        // null otherwise, so callers must check for null.
        String url = App.Server.SERVER_URL + "mallOrder/pcSet/settlementDelivery?"
                + "orderId=" + orderCode + "&operatorId=" + Session.currentSession().getUserId();
        String doGet = HttpRequestUtils.doGet(url);
        logger.info("settlementDelivery:" + doGet);

        if (Utils.isJSON(doGet) == 0) {
            return JSON.parseObject(doGet);
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 批量变更库存推送
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void goodsStockChangeBatch(JSONObject jsonObject) {
        // Sets absolute remaining counts from the idNumber list. Each entry writes finalNumber as
        // remainCount on the stock row whose id equals the commodity id. The values replace stock
        // rather than adjust it, so replaying a message gives the same result. Example:
        // {commodityId 5, finalNumber 12} sets remainCount 12 on stock row 5.
        try {
            runLock(MQBusinessType.GOODS_STOCK_BATCH_CHANGE.toString());

            JSONObject goodsStock = jsonObject.getJSONObject(MQBusinessType.GOODS_STOCK_BATCH_CHANGE.toString());

            // The array is serialized and parsed again to get typed options; an empty list leaves
            // the loop with nothing to do.
            List<CommodityIdNumberOption> numberOptions = JSON.parseArray(JSON.toJSONString(goodsStock.getJSONArray("idNumber")), CommodityIdNumberOption.class);

            for (CommodityIdNumberOption numberOption : numberOptions) {
                GoodsStockDto stock = new GoodsStockDto();
                stock.setId(numberOption.getCommodityId());
                stock.setRemainCount(numberOption.getFinalNumber());
                GetSqlite.getInstance().getGoodsStockService().updateByPrimaryKeySelective(stock);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-entry form of goodsStockChangeBatch, with commodityId and finalNumber at the top
     * level of the payload.
     */
    public static void goodsStockChange(JSONObject jsonObject) {
        try {
            runLock(MQBusinessType.GOODS_STOCK_CHANGE.toString());

            JSONObject goodsStock = jsonObject.getJSONObject(MQBusinessType.GOODS_STOCK_CHANGE.toString());

            Long commodityId = goodsStock.getLong("commodityId");
            BigDecimal finalNumber = goodsStock.getBigDecimal("finalNumber");

            GoodsStockDto stock = new GoodsStockDto();
            stock.setId(commodityId);
            stock.setRemainCount(finalNumber);
            // Selective update by primary key: a commodity without a local stock row gets none
            // created.
            GetSqlite.getInstance().getGoodsStockService().updateByPrimaryKeySelective(stock);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 商品促销推送
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void promotionManageAdd(JSONObject jsonObject) {
        // All four product promotion handlers read an array under their own key and hand it to
        // promotionManage. Open, close and delete are therefore all applied as upserts of the
        // pushed state.
        try {
            runLock(MQBusinessType.PROMOTION_MANAGE_ADD.toString());

            JSONArray promotionManage = jsonObject.getJSONArray(MQBusinessType.PROMOTION_MANAGE_ADD.toString());
            promotionManage(promotionManage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opening a promotion writes the pushed fields the same way an add does; whatever marks it
     * open travels in those fields.
     */
    public static void promotionManageOpen(JSONObject jsonObject) {
        try {
            runLock(MQBusinessType.PROMOTION_MANAGE_OPEN.toString());

            JSONArray promotionManage = jsonObject.getJSONArray(MQBusinessType.PROMOTION_MANAGE_OPEN.toString());
            promotionManage(promotionManage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing is likewise an upsert, so closing a promotion unknown locally still creates its row.
     */
    public static void promotionManageClose(JSONObject jsonObject) {
        try {
            runLock(MQBusinessType.PROMOTION_MANAGE_CLOSE.toString());

            JSONArray promotionManage = jsonObject.getJSONArray(MQBusinessType.PROMOTION_MANAGE_CLOSE.toString());
            promotionManage(promotionManage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletion removes no row: the pushed fields overwrite the stored ones, or become a new row.
     */
    public static void promotionManageDel(JSONObject jsonObject) {
        try {
            runLock(MQBusinessType.PROMOTION_MANAGE_DEL.toString());

            JSONArray promotionManage = jsonObject.getJSONArray(MQBusinessType.PROMOTION_MANAGE_DEL.toString());
            promotionManage(promotionManage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts each promotion by id, updating selectively when it is present and inserting
     * otherwise. An empty array does nothing, and each entry is written on its own.
     */
    private static void promotionManage(JSONArray promotionManage) {
        List<FoodPromotionEntity> foodPromotionEntities = JSON.parseArray(JSON.toJSONString(promotionManage), FoodPromotionEntity.class);

        for (FoodPromotionEntity foodPromotionEntity : foodPromotionEntities) {
            Long id = foodPromotionEntity.getId();

            // Ids are looked up one at a time, so a list that holds the same id twice is written
            // twice; the later entry's non-null fields win.
            FoodPromotionEntity promotionEntity = GetSqlite.getInstance().getFoodPromotionService().selectByPrimaryKey(id);

            if (promotionEntity != null) {   //数据存在
                GetSqlite.getInstance().getFoodPromotionService().updateByPrimaryKeySelective(foodPromotionEntity);
            } else {  //新增
                GetSqlite.getInstance().getFoodPromotionService().insertSelective(foodPromotionEntity);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 分类折扣促销推送
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void promotionCategoryAdd(JSONObject jsonObject) {
        try {
            runLock(MQBusinessType.PROMOTION_CATEGORY_ADD.toString());

            JSONArray promotionCategory = jsonObject.getJSONArray(MQBusinessType.PROMOTION_CATEGORY_ADD.toString());

            // Upserts a list of category discount promotions by id, the same way promotionManage
            // handles product promotions.
            List<CategoryPromotionEntity> categoryPromotionEntities = JSON.parseArray(JSON.toJSONString(promotionCategory), CategoryPromotionEntity.class);

            for (CategoryPromotionEntity categoryPromotionEntity : categoryPromotionEntities) {
                Integer id = categoryPromotionEntity.getId();

                CategoryPromotionEntity categoryPromotion = GetSqlite.getInstance().getCategoryPromotionService().selectByPrimaryKey(id);

                if (categoryPromotion != null) {   //数据存在
                    GetSqlite.getInstance().getCategoryPromotionService().updateByPrimaryKeySelective(categoryPromotionEntity);
                } else {  //新增
                    GetSqlite.getInstance().getCategoryPromotionService().insertSelective(categoryPromotionEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Close takes a single object, not an array, and upserts it, so closing an unknown promotion
     * still creates it locally.
     */
    public static void promotionCategoryClose(JSONObject jsonObject) {
        try {
            runLock(MQBusinessType.PROMOTION_CATEGORY_CLOSE.toString());
            JSONObject promotionCategory = jsonObject.getJSONObject(MQBusinessType.PROMOTION_CATEGORY_CLOSE.toString());
            CategoryPromotionEntity categoryPromotion = JSON.parseObject(promotionCategory.toJSONString(), CategoryPromotionEntity.class);

            CategoryPromotionEntity categoryPromotionEntity = GetSqlite.getInstance().getCategoryPromotionService().selectByPrimaryKey(categoryPromotion.getId());

            if (categoryPromotionEntity != null) {   //数据存在
                GetSqlite.getInstance().getCategoryPromotionService().updateByPrimaryKeySelective(categoryPromotion);
            } else {  //新增
                GetSqlite.getInstance().getCategoryPromotionService().insertSelective(categoryPromotion);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete only updates an existing row with the pushed fields. Unknown ids are ignored and no
     * row is removed.
     */
    public static void promotionCategoryDel(JSONObject jsonObject) {
        try {
            runLock(MQBusinessType.PROMOTION_CATEGORY_DEL.toString());

            JSONObject promotionCategory = jsonObject.getJSONObject(MQBusinessType.PROMOTION_CATEGORY_DEL.toString());
            CategoryPromotionEntity categoryPromotion = JSON.parseObject(promotionCategory.toJSONString(), CategoryPromotionEntity.class);

            CategoryPromotionEntity categoryPromotionEntity = GetSqlite.getInstance().getCategoryPromotionService().selectByPrimaryKey(categoryPromotion.getId());

            if (categoryPromotionEntity != null) {   //数据存在
                GetSqlite.getInstance().getCategoryPromotionService().updateByPrimaryKeySelective(categoryPromotion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 会员日促销推送
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void promotionMemberdayAdd(JSONObject jsonObject) {
        try {
            runLock(MQBusinessType.PROMOTION_MEMBERDAY_ADD.toString());
            JSONArray promotionCategory = jsonObject.getJSONArray(MQBusinessType.PROMOTION_MEMBERDAY_ADD.toString());

            // Member day promotions follow the same array upsert as the category discounts: update
            // selectively by id, or insert when absent.
            List<MemberdayPromotionEntity> promotionEntities = JSON.parseArray(JSON.toJSONString(promotionCategory), MemberdayPromotionEntity.class);

            for (MemberdayPromotionEntity promotionEntity : promotionEntities) {
                Integer id = promotionEntity.getId();

                MemberdayPromotionEntity memberdayPromotion = GetSqlite.getInstance().getMemberdayPromotionService().selectByPrimaryKey(id);

                if (memberdayPromotion != null) {   //数据存在
                    GetSqlite.getInstance().getMemberdayPromotionService().updateByPrimaryKeySelective(promotionEntity);
                } else {  //新增
                    GetSqlite.getInstance().getMemberdayPromotionService().insertSelective(promotionEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Close is a single-object upsert, as for category promotions.
     */
    public static void promotionMemberdayClose(JSONObject jsonObject) {
        try {
            runLock(MQBusinessType.PROMOTION_MEMBERDAY_CLOSE.toString());

            JSONObject promotionCategory = jsonObject.getJSONObject(MQBusinessType.PROMOTION_MEMBERDAY_CLOSE.toString());

            MemberdayPromotionEntity memberdayPromotion = JSON.parseObject(promotionCategory.toJSONString(), MemberdayPromotionEntity.class);
            MemberdayPromotionEntity memberdayPromotionEntity = GetSqlite.getInstance().getMemberdayPromotionService().selectByPrimaryKey(memberdayPromotion.getId());

            if (memberdayPromotionEntity != null) {   //数据存在
                GetSqlite.getInstance().getMemberdayPromotionService().updateByPrimaryKeySelective(memberdayPromotion);
            } else {  //新增
                GetSqlite.getInstance().getMemberdayPromotionService().insertSelective(memberdayPromotion);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete updates an existing row with the pushed fields and ignores unknown ids; nothing is
     * removed.
     */
    public static void promotionMemberdayDel(JSONObject jsonObject) {
        try {
            runLock(MQBusinessType.PROMOTION_MEMBERDAY_DEL.toString());

            JSONObject promotionCategory = jsonObject.getJSONObject(MQBusinessType.PROMOTION_MEMBERDAY_DEL.toString());

            MemberdayPromotionEntity memberdayPromotion = JSON.parseObject(promotionCategory.toJSONString(), MemberdayPromotionEntity.class);
            MemberdayPromotionEntity memberdayPromotionEntity = GetSqlite.getInstance().getMemberdayPromotionService().selectByPrimaryKey(memberdayPromotion.getId());

            if (memberdayPromotionEntity != null) {   //数据存在
                GetSqlite.getInstance().getMemberdayPromotionService().updateByPrimaryKeySelective(memberdayPromotion);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 满减促销推送
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void promotionFullReductionAdd(JSONObject jsonObject) {
        try {
            runLock(MQBusinessType.PROMOTION_FULL_REDUCTION_ADD.toString());
            JSONArray promotionFullReduction = jsonObject.getJSONArray(MQBusinessType.PROMOTION_FULL_REDUCTION_ADD.toString());

            // Full-reduction promotions arrive as an array on add and are upserted one by one by
            // id.
            List<FullReductionPromotionEntity> fullReductionPromotionEntities = JSON.parseArray(JSON.toJSONString(promotionFullReduction), FullReductionPromotionEntity.class);

            for (FullReductionPromotionEntity fullReductionPromotionEntity : fullReductionPromotionEntities) {
                Integer id = fullReductionPromotionEntity.getId();

                FullReductionPromotionEntity fullReductionPromotion = GetSqlite.getInstance().getFullReductionPromotionService().selectByPrimaryKey(id);

                if (fullReductionPromotion != null) {   //数据存在
                    GetSqlite.getInstance().getFullReductionPromotionService().updateByPrimaryKeySelective(fullReductionPromotionEntity);
                } else {  //新增
                    GetSqlite.getInstance().getFullReductionPromotionService().insertSelective(fullReductionPromotionEntity);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An edit is a single-object upsert, so editing an unknown promotion creates it.
     */
    public static void promotionFullReductionEdit(JSONObject jsonObject) {
        try {
            runLock(MQBusinessType.PROMOTION_FULL_REDUCTION_EDIT.toString());

            JSONObject promotionFullReduction = jsonObject.getJSONObject(MQBusinessType.PROMOTION_FULL_REDUCTION_EDIT.toString());
            FullReductionPromotionEntity fullReductionPromotionEntity = JSON.parseObject(promotionFullReduction.toJSONString(), FullReductionPromotionEntity.class);

            Integer id = fullReductionPromotionEntity.getId();

            FullReductionPromotionEntity fullReductionPromotion = GetSqlite.getInstance().getFullReductionPromotionService().selectByPrimaryKey(id);

            if (fullReductionPromotion != null) {   //数据存在
                GetSqlite.getInstance().getFullReductionPromotionService().updateByPrimaryKeySelective(fullReductionPromotionEntity);
            } else {  //新增
                GetSqlite.getInstance().getFullReductionPromotionService().insertSelective(fullReductionPromotionEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete only overwrites a stored row with the pushed fields; an unknown id leaves the table
     * unchanged.
     */
    public static void promotionFullReductionDel(JSONObject jsonObject) {
        try {
            runLock(MQBusinessType.PROMOTION_FULL_REDUCTION_DEL.toString());

            JSONObject promotionFullReduction = jsonObject.getJSONObject(MQBusinessType.PROMOTION_FULL_REDUCTION_DEL.toString());
            FullReductionPromotionEntity fullReductionPromotionEntity = JSON.parseObject(promotionFullReduction.toJSONString(), FullReductionPromotionEntity.class);

            Integer id = fullReductionPromotionEntity.getId();

            FullReductionPromotionEntity fullReductionPromotion = GetSqlite.getInstance().getFullReductionPromotionService().selectByPrimaryKey(id);

            if (fullReductionPromotion != null) {   //数据存在
                GetSqlite.getInstance().getFullReductionPromotionService().updateByPrimaryKeySelective(fullReductionPromotionEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 当停售商品变为启用时，启用库存名录；当启用商品变为停售时，停售库存名录

    //商品状态更新
    public static void commodityStatusUpdate(JSONObject jsonObject) {
        // Applies one commodity's status and inventory flags, then syncs its stock directory
        // entry, whose id equals the commodity id and whose status runs the other way (ZERO
        // enabled, ONE stopped). Either flag ONE enables the entry, and both ZERO stops it. Any
        // other mix rereads the stored commodity and stops the entry only if both stored flags are
        // ZERO. When both flags are null, the stock entry is left alone. The commodity cache is
        // reloaded at the end.
        try {
            runLock(MQBusinessType.COMMODITY_STATUS_UPDATE.toString());
            JSONObject commodityStatusUpdate = jsonObject.getJSONObject(MQBusinessType.COMMODITY_STATUS_UPDATE.toString());
            Commodity commodity = JSON.parseObject(commodityStatusUpdate.toJSONString(), Commodity.class);
            Long id = commodity.getId();
            Integer status = commodity.getStatus();
            // Both flags are read before the write, so the branches below test the pushed values,
            // not the merged stored ones.
            Integer isInventory = commodity.getIsInventory();

            //商品编辑
            GetSqlite.getInstance().getCommodityService().updateByPrimaryKeySelective(commodity);

            //状态有修改时同步库存名录
            if (status != null || isInventory != null) {
                // Example: status ONE with isInventory ZERO still enables the entry, because
                // either ONE is enough.
                if (ONE.equals(status) || ONE.equals(isInventory)) {//启用
                    GoodsStockDto goodsStockDto = new GoodsStockDto();
                    goodsStockDto.setStatus(ZERO);
                    goodsStockDto.setId(id);
                    GetSqlite.getInstance().getGoodsStockService().updateByPrimaryKeySelective(goodsStockDto);
                } else if (ZERO.equals(status) && ZERO.equals(isInventory)) {//停用
                    GoodsStockDto goodsStockDto = new GoodsStockDto();
                    goodsStockDto.setStatus(ONE);
                    goodsStockDto.setId(id);
                    GetSqlite.getInstance().getGoodsStockService().updateByPrimaryKeySelective(goodsStockDto);
                } else {
                    // The reread happens after the selective update, so it sees the pushed flags
                    // merged with the previous ones. Example: pushed status ZERO with isInventory
                    // null, and stored isInventory ZERO, means both are ZERO and the entry is
                    // stopped. With stored isInventory ONE, the entry is unchanged.
                    Commodity commodityEntity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(id);

                    if (commodityEntity != null) {
                        Integer entityStatus = commodityEntity.getStatus();
                        Integer entityIsInventory = commodityEntity.getIsInventory();

                        GoodsStockDto goodsStockDto = new GoodsStockDto();
                        goodsStockDto.setId(id);
                        if (ZERO.equals(entityStatus) && ZERO.equals(entityIsInventory)) {//停用
                            goodsStockDto.setStatus(ONE);
                            GetSqlite.getInstance().getGoodsStockService().updateByPrimaryKeySelective(goodsStockDto);
                        }
                    }
                }
            }

            GetSqlite.getInstance().getCommodityService().preload(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //商品新状态更新
    public static void commodityStatusUpdateNew(JSONObject jsonObject) {
        // Applies the non-null fields of the pushed commodity to every local commodity whose id is
        // in ids, in one update. Nothing happens when ids is empty or the commodity object is
        // missing. The stock directory and the commodity cache are not touched here.
        try {
            runLock(MQBusinessType.COMMODITY_STATUS_UPDATE_NEW.toString());
            JSONObject commodityStatusUpdate = jsonObject.getJSONObject(MQBusinessType.COMMODITY_STATUS_UPDATE_NEW.toString());
            JSONArray ids = commodityStatusUpdate.getJSONArray("ids");
            Commodity commodity = JSON.parseObject(JSON.toJSONString(commodityStatusUpdate.getJSONObject("commodity")), Commodity.class);

            if (Utils.isNotEmpty(ids) && commodity != null) {
                Example example = new Example(Commodity.class);
                // Ids are matched against the local primary key, unlike batchUpdateTaxRate, which
                // matches merchantCommodityId.
                example.and().andIn("id", ids);
                //商品编辑
                GetSqlite.getInstance().getCommodityService().updateByExampleSelective(commodity, example);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //应用范围编辑
    public static void commodityStatusUpdateAll(JSONObject jsonObject) {
        // Applies up to six flags to every commodity of the session shop in one selective update.
        // It then syncs the stock directory with the same rules as commodityStatusUpdate, applied
        // shop-wide. Only these six fields are copied into a fresh Commodity, so no other pushed
        // field is written to every row.
        try {
            runLock(MQBusinessType.COMMODITY_STATUS_UPDATE_ALL.toString());

            // Page size for the search-and-stop branch further down.
            Integer batch = 5000;
            JSONObject commodityStatusUpdate = jsonObject.getJSONObject(MQBusinessType.COMMODITY_STATUS_UPDATE_ALL.toString());
            Commodity commodity = JSON.parseObject(commodityStatusUpdate.toJSONString(), Commodity.class);

            Integer status = commodity.getStatus(); //状态
            Integer isIntegral = commodity.getIsIntegral(); //积分

            Integer isInventory = commodity.getIsInventory(); //库存
            Integer isReducedPrice = commodity.getIsReducedPrice(); //降价
            Integer preinstall = commodity.getPreinstall(); //预装
            Integer commodityNature = commodity.getCommodityNature(); //商品性质

            Commodity commodityEntity = new Commodity();

            commodityEntity.setStatus(status);
            commodityEntity.setIsIntegral(isIntegral);
            commodityEntity.setIsInventory(isInventory);
            commodityEntity.setIsReducedPrice(isReducedPrice);
            commodityEntity.setPreinstall(preinstall);
            commodityEntity.setCommodityNature(commodityNature);

            Example example = new Example(Commodity.class);
            // Restricts the mass update to rows of the logged-in shop.
            example.and().andEqualTo("shopId", Session.currentSession().getShopId());

            //商品编辑
            GetSqlite.getInstance().getCommodityService().updateByExampleSelective(commodityEntity, example);

            //状态有修改时同步库存名录
            if (status != null || isInventory != null) {
                // Either flag ONE enables every stock entry of the shop; both ZERO stops them all.
                if (ONE.equals(status) || ONE.equals(isInventory)) {//启用
                    GoodsStockDto goodsStockDto = new GoodsStockDto();
                    goodsStockDto.setStatus(ZERO);

                    Example goodsExample = new Example(GoodsStockDto.class);
                    goodsExample.and().andEqualTo("shopId", Session.currentSession().getShopId());

                    GetSqlite.getInstance().getGoodsStockService().updateByExampleSelective(goodsStockDto, goodsExample);

                } else if (ZERO.equals(status) && ZERO.equals(isInventory)) {//停用
                    GoodsStockDto goodsStockDto = new GoodsStockDto();
                    goodsStockDto.setStatus(ONE);

                    Example goodsExample = new Example(GoodsStockDto.class);
                    goodsExample.and().andEqualTo("shopId", Session.currentSession().getShopId());

                    GetSqlite.getInstance().getGoodsStockService().updateByExampleSelective(goodsStockDto, goodsExample);
                } else {
                    // Mixed case: stored commodities with status ZERO and isInventory ZERO are
                    // found page by page, and their stock entries are stopped. Paging by offset
                    // stays stable, because only stock rows change, not the commodities being
                    // searched.
                    Commodity commoditySearch = new Commodity();
                    commoditySearch.setStatus(ZERO);
                    commoditySearch.setIsInventory(ZERO);

                    Integer commodityCount = GetSqlite.getInstance().getCommodityService().commodityCount(commoditySearch);

                    // Integer division plus one. Example: 12000 matches give 12000/5000+1 = 3
                    // pages at offsets 0, 5000 and 10000. Exactly 10000 also gives 3 pages; the
                    // last is empty and skipped by the ids check.
                    Integer times = commodityCount / batch + 1;

                    GoodsStockDto goodsStockDto = new GoodsStockDto();
                    goodsStockDto.setStatus(ONE);

                    // 分批更新库存名录，每批使用独立的查询条件
                    for (Integer i = 0; i < times; i++) {
                        List<Commodity> commodities = GetSqlite.getInstance().getCommodityService().select(commoditySearch, (i * batch), batch);
                        List<Long> ids = commodities.stream().map(c -> c.getId()).collect(Collectors.toList());
                        // An empty page is skipped, so no update is issued with an empty id list.
                        if (ids.isEmpty()) {
                            continue;
                        }

                        // A fresh Example for each page keeps earlier pages' id lists out of the
                        // condition.
                        Example goodsExample = new Example(GoodsStockDto.class);
                        goodsExample.and().andEqualTo("shopId", Session.currentSession().getShopId());
                        goodsExample.and().andIn("id", ids);

                        GetSqlite.getInstance().getGoodsStockService().updateByExampleSelective(goodsStockDto, goodsExample);
                    }
                }
            }

            GetSqlite.getInstance().getCommodityService().preload(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改积金
     *
     * @param jsonObject
     */
    public static void commodityIntegralCashUpdate(JSONObject jsonObject) {
        // Sets integralCash on every commodity whose id is in ids, parsing the pushed text as an
        // integer. Both ids and the value must be non-empty, or nothing changes.
        try {
            runLock(MQBusinessType.COMMODITY_INTEGRAL_CASH_UPDATE.toString());
            JSONObject params = jsonObject.getJSONObject(MQBusinessType.COMMODITY_INTEGRAL_CASH_UPDATE.toString());
            JSONArray ids = params.getJSONArray("ids");
            String integralCash = params.getString("integralCash");
            if (Utils.isNotEmpty(ids) && Utils.isNotEmpty(integralCash)) {
                Commodity commodity = new Commodity();
                commodity.setIntegralCash(Utils.parseInteger(integralCash));
                Example example = new Example(Commodity.class);
                example.and().andIn("id", ids);
                GetSqlite.getInstance().getCommodityService().updateByExampleSelective(commodity, example);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //商品分类编辑
    public synchronized static void commodityCategoryMove(JSONObject jsonObject) {
        // Moves a commodity to new categories and copies the category ids and names onto its stock
        // directory entry. It is static synchronized, like mallOrderSettlement, so it shares the
        // class monitor with runLock and the other synchronized handlers. Both category ids must
        // be present and the big category must exist locally. Otherwise an exception stops the
        // method after the commodity row has been written.
        try {
            runLock(MQBusinessType.COMMODITY_CATEGORY_MOVE.toString());
            JSONObject commodityCategory = jsonObject.getJSONObject(MQBusinessType.COMMODITY_CATEGORY_MOVE.toString());
            Commodity commodity = JSON.parseObject(commodityCategory.toJSONString(), Commodity.class);

            //商品编辑
            GetSqlite.getInstance().getCommodityService().updateByPrimaryKeySelective(commodity);

            // 若库存名录存在时，同步库存名录分类信息
            Long commodityClassifyId1 = commodity.getCommodityClassifyId1();
            // A null small category id throws when it is compared with zero.
            Long commodityClassifyId2 = commodity.getCommodityClassifyId2();

            GoodsStockDto goodsStockDto = new GoodsStockDto();
            // The stock row shares the commodity's id, which is why the commodity id is used as
            // its key here.
            goodsStockDto.setId(commodity.getId());
            goodsStockDto.setBigCategoryId(commodityClassifyId1);
            goodsStockDto.setCategoryId(commodityClassifyId2);

            CommodityClassify commodityClassify = GetSqlite.getInstance().getCommodityClassifyService().selectByPrimaryKey(commodityClassifyId1);
            goodsStockDto.setBigCategoryName(commodityClassify.getName());

            // A small category id of zero or less means there is none. Only the ids and the big
            // category name are then set, and the selective update keeps the stored small category
            // name.
            if (commodityClassifyId2 > 0L) {
                CommodityClassify classify = GetSqlite.getInstance().getCommodityClassifyService().selectByPrimaryKey(commodityClassifyId2);
                if (classify != null) {
                    goodsStockDto.setCategoryName(classify.getName());
                }
            }

            GetSqlite.getInstance().getGoodsStockService().updateByPrimaryKeySelective(goodsStockDto);

            // The cache reload runs last, after both rows have been written.
            GetSqlite.getInstance().getCommodityService().preload(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the address DTO used for printing from a server mall order. Contact data comes from
     * addressMsg, times and delivery fields from the order itself, and money totals from the first
     * element of its list. status is used directly as an index into OrderAddressDto.MALL_STATUS,
     * so it must be a valid index into that array.
     */
    public static OrderAddressDto initOrderAddress(JSONObject jsonObject) {
        JSONArray list = jsonObject.getJSONArray("list");
        JSONObject addressMsg = jsonObject.getJSONObject("addressMsg");

        OrderAddressDto addressDto = new OrderAddressDto();
        addressDto.setName(addressMsg.getString("name"));
        addressDto.setGiveAddress(addressMsg.getString("address"));
        addressDto.setPhone(addressMsg.getString("phone"));
        addressDto.setOrderId(jsonObject.getString("orderId"));
        addressDto.setDownOrderTime(jsonObject.getString("checkoutTime"));
        addressDto.setAppointDeliveryTime(jsonObject.getString("deliveryTime"));
        addressDto.setDeliveryType(jsonObject.getInteger("deliveryType"));
        addressDto.setStatus(OrderAddressDto.MALL_STATUS[jsonObject.getInteger("status")]);
        addressDto.setRemarks(jsonObject.getString("remarks"));
        addressDto.setDeliveryAmount(jsonObject.getBigDecimal("sendPrice"));
        // All three amounts come from the first list entry, so the list must hold at least one
        // element.
        addressDto.setPayAmount(list.getJSONObject(0).getBigDecimal("checkoutAmount"));
        addressDto.setTotalAmount(list.getJSONObject(0).getBigDecimal("totalCommodityAmount"));
        addressDto.setDiscountAmount(list.getJSONObject(0).getBigDecimal("totalDiscountAmount"));

        addressDto.setCheckoutType(jsonObject.getInteger("checkoutType"));
        return addressDto;
    }

    /**
     * Maps one server item to an OrderItemDto for printing. The server's field names differ from
     * the local ones: barcode, unit, retailPrice as the original price, amount as the total and
     * discountAmount as the line discount. It touches no database and sets nothing else.
     */
    public static OrderItemDto initOrderItem(JSONObject jsonObject) {
        OrderItemDto orderItem = new OrderItemDto();
        orderItem.setCommodityBarcode(jsonObject.getString("barcode"));
        orderItem.setCommodityName(jsonObject.getString("commodityName"));
        orderItem.setCommodityUnit(jsonObject.getString("unit"));
        orderItem.setQuantity(jsonObject.getBigDecimal("qty"));
        orderItem.setReturnQty(jsonObject.getBigDecimal("returnQty"));
        orderItem.setGiveQty(jsonObject.getBigDecimal("giveQty"));
        orderItem.setTotalAmount(jsonObject.getBigDecimal("amount"));
        orderItem.setFinalPrice(jsonObject.getBigDecimal("finalPrice"));
        orderItem.setOriginalPrice(jsonObject.getBigDecimal("retailPrice"));
        orderItem.setDiscountTotalAmount(jsonObject.getBigDecimal("discountAmount"));

        return orderItem;
    }

    /**
     * 超过最大登录数量，强制下线
     *
     * @param jsonObject
     */
    public static void forcedOffline(JSONObject jsonObject) {
        // Handles a forced logout for this machine. When type is ZERO and the pushed disk serial
        // number matches the local one, RabbitService is closed and the process exits. Messages
        // for other machines or of other types are ignored.
        try {
            JSONObject object = jsonObject.getJSONObject(MQBusinessType.FORCED_OFFLINE.toString());

            Integer type = object.getInteger("type");
            String serialNumber = object.getString("diskSerialNumber");

            // The local serial number is the receiver of equals below, so the check relies on
            // HardwareUtils returning a value.
            String diskSerialNumber = HardwareUtils.getListSerialNumber();

            if (ZERO.equals(type) && diskSerialNumber.equals(serialNumber)) {
                // The exit is scheduled five seconds ahead before the prompt is shown, so the
                // process ends even if the prompt does not return.
                ThreadTool.timingInstance().schedule(() -> {
                    RabbitService.getInstance().close();
                    System.exit(0);
                }, 5, TimeUnit.SECONDS);

                ConfirmDialog.prompt(MessageConstant.MSG_LOGIN_LIMIT_REACHED);

                // If the prompt returns first, the connection is closed and the process exits at
                // once, ahead of the scheduled task.
                RabbitService.getInstance().close();
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replies to an online check addressed to this machine. It uses the same type ZERO and serial
     * match as forcedOffline, then reports through ShopSynchronized.updateOnlineMsg with the
     * pushed id.
     */
    public static void checkOnline(JSONObject jsonObject) {
        try {
            JSONObject object = jsonObject.getJSONObject(MQBusinessType.CHECK_ONLINE.toString());
            Integer type = object.getInteger("type");
            String serialNumber = object.getString("diskSerialNumber");

            String diskSerialNumber = HardwareUtils.getListSerialNumber();

            if (ZERO.equals(type) && diskSerialNumber.equals(serialNumber)) {
                // The pushed id must be present, because the call takes it straight from the
                // payload.
                ShopSynchronized.updateOnlineMsg(object.getInteger("id"), ZERO, ONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets tax rate and tax code on commodities matched by merchantCommodityId rather than by
     * local id. Unlike the other handlers, it reads its fields straight from the object it is
     * given, skips runLock and has no try block, so exceptions reach the caller. Null tax values
     * are skipped by the selective update.
     */
    public static void batchUpdateTaxRate(JSONObject object) {
        JSONArray ids = object.getJSONArray("ids");
        String taxCode = object.getString("taxCode");
        BigDecimal taxRate = object.getBigDecimal("taxRate");

        Example example = new Example(Commodity.class);
        example.and().andIn("merchantCommodityId", ids);
        Commodity commodity = new Commodity();
        commodity.setTaxRate(taxRate);
        commodity.setTaxCode(taxCode);
        GetSqlite.getInstance().getCommodityService().updateByExampleSelective(commodity, example);

    }
}
