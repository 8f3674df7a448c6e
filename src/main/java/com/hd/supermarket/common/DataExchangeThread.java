/*
 * Runs the startup data exchange for one shop: it requests local stock and commodity refreshes,
 * then downloads the shop's full data set and rewrites local tables from it. Local payment types
 * are loaded first so they are set even offline. If no response is parsed or the code is not
 * success, it checks shop expiry, exits the process when expired, and otherwise puts the first
 * stored shop into the session. On success every section is parsed before any write, then the
 * writes run one by one under the GetSqlite lock, each isolated by exchangeQuietly.
 */
package com.hd.supermarket.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.BichengPayConfigEntity;
import com.hd.supermarket.model.CategoryPromotionEntity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.DevicePayConfigEntity;
import com.hd.supermarket.model.FoodPromotionEntity;
import com.hd.supermarket.model.FullReductionPromotionEntity;
import com.hd.supermarket.model.LeshuaPayConfigEntity;
import com.hd.supermarket.model.MaterialEntity;
import com.hd.supermarket.model.MemberdayPromotionEntity;
import com.hd.supermarket.model.MerchantParameterSettingEntity;
import com.hd.supermarket.model.MoneyCategoryEntity;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.SuixingPayConfigEntity;
import com.hd.supermarket.model.SysApiSweep;
import com.hd.supermarket.model.UnionPayConfigEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.MainJProgressBarDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The shop id is fixed at construction and sent as the shopId parameter of the exchange request.
 */
public class DataExchangeThread implements Runnable {


    private final Logger log = LoggerFactory.getLogger(getClass());

    //当前商铺id
    private Long shopId;

    public DataExchangeThread(Long shopId) {
        this.shopId = shopId;
    }

    private void fixBug() {
        GetSqlite.getInstance().getOrderInfoService().fixBug();
        ConfigProperties.fixStockPrint();
    }

    /**
     * Runs one write step and logs and swallows any Exception, so a failing section does not abort
     * the sections after it; Errors still propagate.
     */
    private void exchangeQuietly(String name, Runnable exchange) {
        try {
            exchange.run();
        } catch (Exception e) {
            log.error("Data exchange [" + name + "] failed, keep local data unchanged.", e);
        }
    }

    /**
     * 在线数据
     */
    public void doDataExchagge() {
        log.info("Start data exchange...");
        // fix bug
        fixBug();

        try {
            // Loaded from the local database before the network call, so custom payment types are
            // set even when the server is unreachable.
            List<MoneyCategoryEntity> moneyCategoryEntities = GetSqlite.getInstance().getMoneyCategoryService().selectAll();
            PaymentType.setCustomPaymentType(moneyCategoryEntities);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> params = Utils.getMap("shopId", shopId);
        String resultStr = null;
        // If the request throws, resultStr stays null.
        try {
            resultStr = HttpRequestUtils.doGet(App.RURL.SHOP_DATA_EXCHANGE, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // fastjson returns null for null text, which sends a failed request into the offline
        // branch below.
        JSONObject resultJson = JSON.parseObject(resultStr);
        if (resultJson == null) {
            //检测到期时间
            Boolean expired = GetSqlite.getInstance().getShopService().checkShopExpired(MessageConstant.MSG_HTTP_CONNECT_ERROR);
            if (expired) {
                System.exit(0);
                return;
            }
            //商铺存在，显示商铺信息
            List<ShopEntity> shopEntities = GetSqlite.getInstance().getShopService().selectAll();
            // Only the first stored shop is used for the session and the shop name.
            if (Utils.isNotEmpty(shopEntities)) {
                Session.currentSession().setShopEntity(shopEntities.get(0));
                //设置超市名
                ConfigProperties.setShopName(shopEntities.get(0));
            }
            log.warn("Data exchange failure, error[" + MessageConstant.MSG_HTTP_CONNECT_ERROR + "]");
            return;
        }
        //返回码
        int code = resultJson.getIntValue("code");
        MainJProgressBarDialog.setText(MessageConstant.MSG_DATA_EXCHANGE_NOW);
        // classifyData, userData, shopData, userThronesData, the three promotion arrays and
        // merchantParamsSetting are read without checks, so a missing key throws a
        // NullPointerException out of this method; because all parsing precedes the synchronized
        // block, that happens before any local table is written.
        if (code == BaseDto.SUCCESS_CODE) {
            //执行数据交换
            GetSqlite service = GetSqlite.getInstance();

            //分类域
            List<CommodityClassify> classifyData = resultJson.getJSONArray("classifyData").toJavaList(CommodityClassify.class);
            //用户信息
            List<User> userData = resultJson.getJSONArray("userData").toJavaList(User.class);

            //商铺信息
            ShopEntity shopEntity = JSON.parseObject(resultJson.getJSONObject("shopData").toJSONString(), ShopEntity.class);

            //sweepApiData
            SysApiSweep sysApiSweep = Utils.isNotEmpty(resultJson.getString("sysApiSweep")) ? JSON.parseObject(resultJson.getJSONObject("sysApiSweep").toJSONString(), SysApiSweep.class) : null;
            //乐刷支付配置
            LeshuaPayConfigEntity leshuaPayConfig = Utils.isNotEmpty(resultJson.getString("leshuaPayConfig")) ? JSON.parseObject(resultJson.getJSONObject("leshuaPayConfig").toJSONString(), LeshuaPayConfigEntity.class) : null;

            //用户角色信息
            List<UserThronesEntity> userThronesData = resultJson.getJSONArray("userThronesData").toJavaList(UserThronesEntity.class);
            //分类促销数据
            List<CategoryPromotionEntity> categoryPromotionData = resultJson.getJSONArray("categoryPromotionData").toJavaList(CategoryPromotionEntity.class);
            //会员日促销数据
            List<MemberdayPromotionEntity> memberdayPromotionData = resultJson.getJSONArray("memberdayPromotionData").toJavaList(MemberdayPromotionEntity.class);
            //满减促销数据
            List<FullReductionPromotionEntity> fullReductionPromotionData = resultJson.getJSONArray("fullReductionPromotionData").toJavaList(FullReductionPromotionEntity.class);
            //打印模板
            List<PrintStyleTemplate> printStyleTemplateEntityList = null;
            // Optional lists stay null when their key is absent.
            if (resultJson.containsKey("printStyleTemplateEntityList")) {
                printStyleTemplateEntityList = resultJson.getJSONArray("printStyleTemplateEntityList").toJavaList(PrintStyleTemplate.class);
            }
            //菜品数量促销
            List<FoodPromotionEntity> foodQuantityPromotionData = null;
            if (resultJson.containsKey("foodPromotionData")) {
                foodQuantityPromotionData = resultJson.getJSONArray("foodPromotionData").toJavaList(FoodPromotionEntity.class);
            }
            //自定义支付
            List<MoneyCategoryEntity> moneyCategoryData = null;
            if (resultJson.containsKey("moneyCategoryData")) {
                moneyCategoryData = resultJson.getJSONArray("moneyCategoryData").toJavaList(MoneyCategoryEntity.class);
            }
            //加工材料
            List<MaterialEntity> materialData = null;
            if (resultJson.containsKey("materialData")) {
                materialData = resultJson.getJSONArray("materialData").toJavaList(MaterialEntity.class);
            }
            //商家个性化设置
            MerchantParameterSettingEntity merchantParamsSetting = JSON.parseObject(resultJson.getJSONObject("merchantParamsSetting").toJSONString(), MerchantParameterSettingEntity.class);

            //银联支付配置
            UnionPayConfigEntity unionPayConfig = null;
            // Optional config objects are parsed only when their string form is non-empty;
            // otherwise null is passed to the matching service.
            if (Utils.isNotEmpty(resultJson.getString("unionPayConfig"))) {
                unionPayConfig = JSON.parseObject(resultJson.getJSONObject("unionPayConfig").toJSONString(), UnionPayConfigEntity.class);
            }
            //商家设备支付对象
            DevicePayConfigEntity devicePayConfigEntity = null;
            if (Utils.isNotEmpty(resultJson.getString("devicePayConfig"))) {
                devicePayConfigEntity = JSON.parseObject(resultJson.getJSONObject("devicePayConfig").toJSONString(), DevicePayConfigEntity.class);
            }
            //随行付 配置表对象
            SuixingPayConfigEntity suixingPayConfigEntity = null;
            if (Utils.isNotEmpty(resultJson.getString("suixingPayConfig"))) {
                suixingPayConfigEntity = JSON.parseObject(resultJson.getJSONObject("suixingPayConfig").toJSONString(), SuixingPayConfigEntity.class);
            }

            BichengPayConfigEntity bichengPayConfigEntity = null;
            if (Utils.isNotEmpty(resultJson.getString("bichengPayConfig"))) {
                bichengPayConfigEntity = JSON.parseObject(resultJson.getJSONObject("bichengPayConfig").toJSONString(), BichengPayConfigEntity.class);
            }


            // Holds the GetSqlite singleton's monitor for all writes;
            // DataExchangeSynchronized.syncClassifyArchives takes the same monitor.
            synchronized (service) {
                log.info("exchange data is start..");

                exchangeQuietly("shop", () -> service.getShopService().dataExchange(shopEntity));
                exchangeQuietly("classify", () -> service.getCommodityClassifyService().dataExchange(classifyData));
                exchangeQuietly("user", () -> service.getUserService().dataExchange(userData));
                exchangeQuietly("sysApiSweep", () -> service.getSysApiSweepService().dataExchange(sysApiSweep));
                exchangeQuietly("leshuaPay", () -> service.getLeshuaPayService().dataExchange(leshuaPayConfig));
                exchangeQuietly("userThrones", () -> service.getUserThronesService().dataExchange(userThronesData));
                // Placed after the user and thrones writes so the session user is reloaded from
                // the updated table and the old thrones are dropped.
                if (Session.currentSession().getUser().getId() != null) Session.currentSession().setUser(Session.currentSession().getUserId());
                Session.currentSession().setUserThrones(null);
                exchangeQuietly("categoryPromotion", () -> service.getCategoryPromotionService().dataExchange(categoryPromotionData));
                exchangeQuietly("memberdayPromotion", () -> service.getMemberdayPromotionService().dataExchange(memberdayPromotionData));
                exchangeQuietly("fullReductionPromotion", () -> service.getFullReductionPromotionService().dataExchange(fullReductionPromotionData));
                // Food sales promotions are always replaced with an empty list, whatever the
                // server sent.
                exchangeQuietly("foodSalesPromotion", () -> service.getFoodSalesPromotionService().dataExchange(new ArrayList<>()));
                // Lambdas capture only effectively final locals, and materialData was reassigned
                // after declaration, so a copy is taken; the same holds for the copies below.
                List<MaterialEntity> fMaterialData = materialData;
                exchangeQuietly("material", () -> service.getMaterialService().dataExchange(fMaterialData));
                // Food promotions and money categories are skipped when their key is absent,
                // keeping local rows, whereas material and print templates are passed null.
                if (foodQuantityPromotionData != null) {
                    List<FoodPromotionEntity> fFoodPromotionData = foodQuantityPromotionData;
                    exchangeQuietly("foodPromotion", () -> service.getFoodPromotionService().dataExchange(fFoodPromotionData));
                }
                if (moneyCategoryData != null) {
                    List<MoneyCategoryEntity> fMoneyCategoryData = moneyCategoryData;
                    exchangeQuietly("moneyCategory", () -> service.getMoneyCategoryService().dataExchange(fMoneyCategoryData));
                }
                List<PrintStyleTemplate> fPrintStyleTemplateList = printStyleTemplateEntityList;
                exchangeQuietly("printStyleTemplate", () -> service.getPrintStyleTemplateService().changeData(fPrintStyleTemplateList));
                exchangeQuietly("merchantParameterSetting", () -> service.getMerchantParameterSettingService().exchangeData(merchantParamsSetting));
                UnionPayConfigEntity fUnionPayConfig = unionPayConfig;
                exchangeQuietly("unionPayConfig", () -> service.getUnionPayConfigService().dataExchange(fUnionPayConfig));
                DevicePayConfigEntity fDevicePayConfig = devicePayConfigEntity;
                exchangeQuietly("devicePay", () -> service.getDevicePayService().dataExchange(fDevicePayConfig));
                SuixingPayConfigEntity fSuixingPayConfig = suixingPayConfigEntity;
                exchangeQuietly("suixingPayConfig", () -> service.getSuixingPayConfigService().dataChange(fSuixingPayConfig));
                BichengPayConfigEntity fBichengPayConfig = bichengPayConfigEntity;
                exchangeQuietly("bichengPayConfig", () -> service.getBichengPayConfigService().insertConfig(fBichengPayConfig, Boolean.FALSE));

                log.info("exchange data is end..");

            }
        } else {
            //商铺存在，显示商铺信息
            List<ShopEntity> shopEntities = GetSqlite.getInstance().getShopService().selectAll();
            Boolean expired = GetSqlite.getInstance().getShopService().checkShopExpired(resultJson.getString("msg"));
            if (expired) {
                System.exit(0);
                return;
            }
            if (Utils.isNotEmpty(shopEntities)) {
                Session.currentSession().setShopEntity(shopEntities.get(0));
                //设置超市名
                ConfigProperties.setShopName(shopEntities.get(0));
            }

            log.warn("Data exchange failure, error[" + resultJson.getString("msg") + "]");
        }
    }


    @Override
    public void run() {
        // Progress bar is set to 16 before the two refreshes are handed to ThreadTool.
        MainJProgressBarDialog.setValue(16);
        //更新本地库存
        ThreadTool.execute(() -> GetSqlite.getInstance().getGoodsStockService().updateNewStock());

        //更新本地商品
        ThreadTool.execute(() -> GetSqlite.getInstance().getCommodityService().updateNewCommodity());
        // The exchange itself runs on the thread executing run().
        doDataExchagge();
    }
}
