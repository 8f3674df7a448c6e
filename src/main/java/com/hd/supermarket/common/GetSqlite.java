/*
 * Gathers many mapper and service beans into one container-managed component and hands them out
 * through plain getters, so code that is not itself injected can still reach them through the
 * static getInstance. The class holds no logic: its only state is the cached instance and the
 * references that @Resource fills in when the container builds the component. getInstance takes
 * the bean from ApplicationContextProvider.getBean on first use and reuses it afterwards, so it
 * yields populated references only once that provider can supply the GetSqlite bean.
 */
package com.hd.supermarket.common;

import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.mapper.AdminAccountMapper;
import com.hd.supermarket.mapper.DatebaseMapper;
import com.hd.supermarket.mapper.SQLMapper;
import com.hd.supermarket.service.AllinPayService;
import com.hd.supermarket.service.IBichengPayConfigService;
import com.hd.supermarket.service.IBichengPayService;
import com.hd.supermarket.service.ICategoryPromotionService;
import com.hd.supermarket.service.ICommodityBarcodeService;
import com.hd.supermarket.service.ICommodityClassifyService;
import com.hd.supermarket.service.ICommodityNatureService;
import com.hd.supermarket.service.ICommodityService;
import com.hd.supermarket.service.ICompanyInfoService;
import com.hd.supermarket.service.IDevicePayService;
import com.hd.supermarket.service.IDiscountPlanService;
import com.hd.supermarket.service.IElectronicScaleDataService;
import com.hd.supermarket.service.IElectronicScaleService;
import com.hd.supermarket.service.IEmployeeCommissionService;
import com.hd.supermarket.service.IExpressCompanyService;
import com.hd.supermarket.service.IFoodPromotionService;
import com.hd.supermarket.service.IFoodSalesPromotionService;
import com.hd.supermarket.service.IFullReductionPromotionService;
import com.hd.supermarket.service.IGoodsOrderService;
import com.hd.supermarket.service.IGoodsSalesService;
import com.hd.supermarket.service.IGoodsStockService;
import com.hd.supermarket.service.ILeshuaPayService;
import com.hd.supermarket.service.IMaterialService;
import com.hd.supermarket.service.IMemberService;
import com.hd.supermarket.service.IMemberdayPromotionService;
import com.hd.supermarket.service.IMerchantParameterSettingService;
import com.hd.supermarket.service.IMoneyCategoryService;
import com.hd.supermarket.service.IOperateLogService;
import com.hd.supermarket.service.IOrderAddressService;
import com.hd.supermarket.service.IOrderDiscountDetailService;
import com.hd.supermarket.service.IOrderInfoService;
import com.hd.supermarket.service.IOrderItemService;
import com.hd.supermarket.service.IOrderService;
import com.hd.supermarket.service.IPaymentRecordService;
import com.hd.supermarket.service.IPrintListService;
import com.hd.supermarket.service.IPrintStyleTemplateService;
import com.hd.supermarket.service.IShiftRecordService;
import com.hd.supermarket.service.IShopService;
import com.hd.supermarket.service.ISqliteSequenceService;
import com.hd.supermarket.service.ISuixingPayConfigService;
import com.hd.supermarket.service.ISuixingPayService;
import com.hd.supermarket.service.ISysApiSweepService;
import com.hd.supermarket.service.ISysGoodsService;
import com.hd.supermarket.service.ITypeRankService;
import com.hd.supermarket.service.IUnionPayConfigService;
import com.hd.supermarket.service.IUserService;
import com.hd.supermarket.service.IUserThronesService;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 本地数据库操作类
 *
 */
@Component
public class GetSqlite {
	/**
	 * Cached shared instance; it is assigned only inside getInstance, so a GetSqlite created with
	 * new never lands here, and such an object would have every injected field left null.
	 */
	private static GetSqlite instance;
	/**
	 * Synchronized so two threads making the first call cannot both look up and assign the bean;
	 * the price is a lock taken on every call, even after the instance is cached.
	 */
	public static synchronized GetSqlite getInstance() {
		// If the lookup returns null the field stays null, and the next call looks up again
		// instead of caching that result.
		if(instance == null) {
			// The lookup is by class rather than by bean name; the object returned is kept as the
			// program-wide instance and is never replaced afterwards.
			instance = ApplicationContextProvider.getBean(GetSqlite.class);
		}
		return instance;
	}

	@Resource
	private AdminAccountMapper adminAccountMapper;

	/**
	 * When no bean carries the field's name, resolution goes by type, and more than one matching
	 * bean makes creating this component fail.
	 */
	@Resource
	private IUserService userService;
	@Resource
	private ICommodityService commodityService;

	@Resource
	private ICommodityBarcodeService commodityBarcodeService;
	@Resource
	private ICommodityClassifyService commodityClassifyService;
	@Resource
	private IOrderService orderService;
	@Resource
	private IOrderInfoService orderInfoService;
	@Resource
	private IOrderItemService orderItemService;
	@Resource
	private IPaymentRecordService paymentRecordService;
	@Resource
	private DatebaseMapper datebaseMapper;
	@Resource
	private SQLMapper sqlMapper;
	@Resource
	private IElectronicScaleService electronicScaleService;
	@Resource
	private IElectronicScaleDataService electronicScaleDataService;
	@Resource
	private ISysGoodsService sysGoodsService;
	@Resource
	private ICommodityNatureService commodityNatureService;
	@Resource
	private ICompanyInfoService companyInfoService;
	@Resource
	private IExpressCompanyService expressCompanyService;
	@Resource
	private ISysApiSweepService sysApiSweepService;
	@Resource
	private ILeshuaPayService leshuaPayService;
	@Resource
	private IShopService shopService;
	@Resource
	private IMoneyCategoryService moneyCategoryService;
	@Resource
	private IPrintListService printListService;
	@Resource
	private IMemberService memberService;
	@Resource
	private IGoodsSalesService goodsSalesService;
	@Resource
	private IShiftRecordService shiftRecordService;
	@Resource
	private IOrderDiscountDetailService orderDiscountDetailService;
	@Resource
	private IGoodsStockService goodsStockService;
	@Resource
	private IUserThronesService userThronesService;
	@Resource
	private ICategoryPromotionService categoryPromotionService;
	@Resource
	private IMemberdayPromotionService memberdayPromotionService;
	@Resource
	private IDiscountPlanService discountPlanService;
	@Resource
	@Deprecated
	private IFoodSalesPromotionService foodSalesPromotionService;
	@Resource
	private IFullReductionPromotionService fullReductionPromotionService;
	@Resource
	private IPrintStyleTemplateService printStyleTemplateService;
	@Resource
	private IEmployeeCommissionService employeeCommissionService;
	@Resource
	private IFoodPromotionService foodPromotionService;
	@Resource
	private IGoodsOrderService goodsOrderService;
	@Resource
	private IOperateLogService operateLogService;
	@Resource
	private IOrderAddressService orderAddressService;
	@Resource
	private IMaterialService materialService;
	@Resource
	private IMerchantParameterSettingService merchantParameterSettingService;
	@Resource
	private IUnionPayConfigService unionPayConfigService;
	@Resource
	private IDevicePayService devicePayService;
	@Resource
	private ISuixingPayConfigService suixingPayConfigService;
	@Resource
	private ISuixingPayService suixingPayService;
	@Resource
	private IBichengPayService bichengPayService;
	@Resource
	private IBichengPayConfigService bichengPayConfigService;
	@Resource
	private ISqliteSequenceService sqliteSequenceService;
	@Resource
	private ITypeRankService typeRankService;
	@Resource
	private AllinPayService allinPayService;

	/**
	 * Every getter below returns the field's reference directly, with no null check and no
	 * wrapping, so all callers share the one injected bean, and on an instance not built by the
	 * container each getter returns null.
	 */
	public AdminAccountMapper getAdminAccountMapper() {
		return adminAccountMapper;
	}

	public IUserService getUserService() {
		return userService;
	}

	public ICommodityService getCommodityService() {
		return commodityService;
	}

	public ICommodityBarcodeService getCommodityBarcodeService() {
		return commodityBarcodeService;
	}

	public ICommodityClassifyService getCommodityClassifyService() {
		return commodityClassifyService;
	}

	public IOrderService getOrderService() {
		return orderService;
	}

	public IOrderInfoService getOrderInfoService() {
		return orderInfoService;
	}

	public IOrderItemService getOrderItemService() {
		return orderItemService;
	}

	public IPaymentRecordService getPaymentRecordService() {
		return paymentRecordService;
	}

	/**
	 * Returns a mapper type, like getAdminAccountMapper and getSqlMapper, rather than one of the
	 * service types the other getters return.
	 */
	public DatebaseMapper getDatebaseMapper() {
		return datebaseMapper;
	}

	public SQLMapper getSqlMapper() {
		return sqlMapper;
	}

	public IElectronicScaleService getElectronicScaleService() {
		return electronicScaleService;
	}
	public IElectronicScaleDataService getElectronicScaleDataService() {
		return electronicScaleDataService;
	}

	public ISysGoodsService getSysGoodsService() {
		return sysGoodsService;
	}

	public ICommodityNatureService getCommodityNatureService() {
		return commodityNatureService;
	}

	public ICompanyInfoService getCompanyInfoService() {
		return companyInfoService;
	}

	public IExpressCompanyService getExpressCompanyService() {
		return expressCompanyService;
	}

	public ISysApiSweepService getSysApiSweepService() {
		return sysApiSweepService;
	}

	public ILeshuaPayService getLeshuaPayService() {
		return leshuaPayService;
	}

	public IShopService getShopService() {
		return shopService;
	}

	public IMoneyCategoryService getMoneyCategoryService() {
		return moneyCategoryService;
	}

	public IPrintListService getPrintListService() {
		return printListService;
	}

	public IMemberService getMemberService() {
		return memberService;
	}

	public IGoodsSalesService getGoodsSalesService() {
		return goodsSalesService;
	}

	public IShiftRecordService getShiftRecordService() {
		return shiftRecordService;
	}

	public IOrderDiscountDetailService getOrderDiscountDetailService() {
		return orderDiscountDetailService;
	}

	public IGoodsStockService getGoodsStockService() {
		return goodsStockService;
	}

	public IUserThronesService getUserThronesService() {
		return userThronesService;
	}

	public ICategoryPromotionService getCategoryPromotionService() {
		return categoryPromotionService;
	}

	public IMemberdayPromotionService getMemberdayPromotionService() {
		return memberdayPromotionService;
	}

	public IDiscountPlanService getDiscountPlanService() {
		return discountPlanService;
	}

	@Deprecated
	public IFoodSalesPromotionService getFoodSalesPromotionService() {
		return foodSalesPromotionService;
	}

	public IFullReductionPromotionService getFullReductionPromotionService() {
		return fullReductionPromotionService;
	}

	public IPrintStyleTemplateService getPrintStyleTemplateService() {
		return printStyleTemplateService;
	}

	public IEmployeeCommissionService getEmployeeCommissionService() {
		return employeeCommissionService;
	}

	public IFoodPromotionService getFoodPromotionService() {
		return foodPromotionService;
	}

	public IGoodsOrderService getGoodsOrderService() {
		return goodsOrderService;
	}

	public IOperateLogService getOperateLogService() {
		return operateLogService;
	}

	public IOrderAddressService getOrderAddressService() {
		return orderAddressService;
	}

	public IMaterialService getMaterialService() {
		return materialService;
	}

	public IMerchantParameterSettingService getMerchantParameterSettingService() {
		return merchantParameterSettingService;
	}

	public IUnionPayConfigService getUnionPayConfigService() {
		return unionPayConfigService;
	}

	public IDevicePayService getDevicePayService() {
		return devicePayService;
	}

	public ISuixingPayConfigService getSuixingPayConfigService() {
		return suixingPayConfigService;
	}

	public ISuixingPayService getSuixingPayService() {
		return suixingPayService;
	}

	public IBichengPayService getBichengPayService() {
		return bichengPayService;
	}

	public IBichengPayConfigService getBichengPayConfigService() {
		return bichengPayConfigService;
	}

	public ISqliteSequenceService getSqliteSequenceService() {
		return sqliteSequenceService;
	}

	public ITypeRankService getTypeRankService() {
		return typeRankService;
	}

	public AllinPayService getAllinPayService() {
		return allinPayService;
	}
}
