/*
 * Static entry points that each refresh one slice of local data: uploading unsent sales, syncing
 * table structure, member, company and stock records, and pulling classifications or users from
 * the shop data-exchange endpoint. The two HTTP-based methods take the shop id from the current
 * session, fetch the full exchange payload and read only the keys they need. Most methods catch
 * and print or log their own exceptions, but syncMemberArchives and syncCompanyArchives let them
 * reach the caller.
 */
package com.hd.supermarket.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.dataSynchronized.CompanyFileSynchronized;
import com.hd.supermarket.dataSynchronized.GoodsStockLocalSynchronized;
import com.hd.supermarket.dataSynchronized.MemberFileSynchronized;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dataSynchronized.StockOrderLocalSynchronized;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.SQLSync;
import com.hd.supermarket.util.Utils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataExchangeSynchronized {

    private static final Logger log = LoggerFactory.getLogger(DataExchangeSynchronized.class);

    //上传本地未上传的销售数据
    public static void uploadLocalSales() {
        try {
            //上传销售数据
            Work work = ApplicationContextProvider.getBean(Work.class);
            // Without a Work bean the method returns before taking the checkout lock, so nothing
            // is uploaded and no lock needs releasing.
            if (work == null) return;
            // Orders, then items, then payments are uploaded while the checkout lock is held;
            // finally releases it even when one upload throws, and the uploads after it are then
            // skipped.
            Work.lockCheckout();
            try {
                work.uploadOrderData();
                work.uploadOrderItemData();
                work.uploadOrderPaymentData();
            } finally {
                Work.unLockCheckout();
            }
            log.info("数据交换-上传本地未上传销售数据完成");
        } catch (Exception e) {
            // On failure the completion message is not logged.
            e.printStackTrace();
        }
    }

    //同步表结构
    public static void syncTableStructure() {
        try {
            SQLSync.executeSQLSync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //同步会员档案
    public static void syncMemberArchives() {
        MemberFileSynchronized.syncMemberFile();
    }

    //同步公司档案及库存单据
    public static void syncCompanyArchives() {
        CompanyFileSynchronized.syncCompanyFile();
        // No try here: if the company file sync throws, stock orders are not synced and the
        // exception reaches the caller.
        StockOrderLocalSynchronized.syncAll();
    }

    //同步库存及会员等级
    public static void syncStockAndMemberLevels() {
        try {
            GoodsStockLocalSynchronized.syncGoodsStock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try so a failed stock sync does not stop the member level fetch.
        try {
            MemberSynchronized.getNewMemberLevels();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //同步商品分类
    public static boolean syncClassifyArchives() {
        try {
            Map<String, Object> params = Utils.getMap("shopId", Session.currentSession().getShopId());
            String resultStr = HttpRequestUtils.doGet(App.RURL.SHOP_DATA_EXCHANGE, params);
            // Returns false, leaving local classifications unchanged, when the response is empty,
            // the code is not the success code, or classifyData is absent.
            if (Utils.isEmpty(resultStr)) return false;

            JSONObject resultJson = JSON.parseObject(resultStr);
            if (resultJson == null || resultJson.getIntValue("code") != BaseDto.SUCCESS_CODE)
                return false;

            //解析数据
            if (!resultJson.containsKey("classifyData")) return false;
            List<CommodityClassify> classifyData = resultJson.getJSONArray("classifyData").toJavaList(CommodityClassify.class);
            //更新本地分类数据
            synchronized (GetSqlite.getInstance()) {
                // Runs under the GetSqlite instance's monitor, the same one DataExchangeThread
                // holds for its bulk writes, so this rewrite cannot interleave with them.
                GetSqlite.getInstance().getCommodityClassifyService().dataExchange(classifyData);
            }
            return true;
        } catch (Exception e) {
            log.warn("分类域同步失败", e);
        }
        return false;
    }

    //同步ums_user,ums_user_thrones

    public static void syncUserAndThrones() {
        //同步用户基本信息
        try {
            // Same request as syncClassifyArchives; only userData and userThronesData are read
            // from the reply, and both must be present or nothing is written.
            Map<String, Object> params = Utils.getMap("shopId", Session.currentSession().getShopId());
            String resultStr = HttpRequestUtils.doGet(App.RURL.SHOP_DATA_EXCHANGE, params);
            if (Utils.isEmpty(resultStr)) return;

            JSONObject resultJson = JSON.parseObject(resultStr);
            if (resultJson == null || resultJson.getIntValue("code") != BaseDto.SUCCESS_CODE)
                return;

            //解析数据
            if (!resultJson.containsKey("userData") || !resultJson.containsKey("userThronesData"))
                return;

            List<User> userData = resultJson.getJSONArray("userData").toJavaList(User.class);
            List<UserThronesEntity> userThronesData = resultJson.getJSONArray("userThronesData").toJavaList(UserThronesEntity.class);

            //更新本地用户数据,并刷新会话中的用户信息
            GetSqlite.getInstance().getUserService().dataExchange(userData);
            GetSqlite.getInstance().getUserThronesService().dataExchange(userThronesData);
            // After the local tables change, the session user is reloaded by id when one is logged
            // in, and the session thrones are reset to null so role data from before the exchange
            // is not kept.
            if (Session.currentSession().getUser().getId() != null) Session.currentSession().setUser(Session.currentSession().getUserId());
            Session.currentSession().setUserThrones(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
