/*
 * Holds one user's operation permissions, mapped with JPA annotations to columns of table
 * user_thrones. Most fields are Integer flags; by their own comments 0 means denied and 1 means
 * granted. The stock columns are strings, and discount and privilege hold numeric limits. A caller
 * first stores an amount with setCheckValue, then calls checkDiscount, checkEditprice or
 * checkPrivilege, each of which compares that amount with a stored limit and returns a status
 * code. checkDiscount and checkEditprice share doCheckDiscountValue and differ only in the
 * permission flag they pass, while checkPrivilege applies its own rounding and absolute-value
 * rule; the other methods are plain getters and setters.
 */
package com.hd.supermarket.model;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Table(name = "user_thrones")
public class UserThronesEntity implements java.io.Serializable {

	/**
	 * Fixed serialization version; changing it makes bytes written under the old value fail to
	 * deserialize into this class.
	 */
	private static final long serialVersionUID = 6240954009664914421L;
	/**
	 * Has the same value, -1, that doCheckDiscountValue returns when the check value falls below
	 * the discount limit.
	 */
	public static final int ERROR_DISCOUNT_LIMIT =  -1;
	public static final int ERROR_PRIVILEGE_LIMIT = -2;

	/**
	 * Not stored in any column; it must be set through setCheckValue before any check method runs.
	 * When it is null, checkDiscount and checkEditprice return 0, but checkPrivilege throws
	 * NullPointerException at its first line.
	 */
	@Transient
	private java.math.BigDecimal checkValue;

	/**
	 * Primary key, declared nullable in the mapping, so a freshly built instance has a null id
	 * until setId is called.
	 */
	@Column(name = "ID", nullable = true, length = 10)
	@Id
	private Long id;

	/**
	 * The only column the mapping declares non-nullable, so every stored row needs a user id.
	 */
	@Column(name = "USER_ID", nullable = false, length = 10)
	private Long userId;
	
	/**
	 * 是否折扣权限
	 */
	@Column(name = "ISDISCOUNT", nullable = true, length = 10)
	private Integer isdiscount;

	/**
	 * Runtime-only flag with no column; it is exposed through setBoss and isBoss rather than
	 * getter and setter names built from the field.
	 */
	@Transient
	private boolean isBoss;
	/**
	 * 折扣数
	 */
	@Column(name = "DISCOUNT", nullable = true, length = 10)
	private Integer discount;
	
	/**
	 * 是否改价权限
	 */
	@Column(name = "ISEDITPRICE", nullable = true, length = 10)
	private Integer iseditprice;
	/**
	 * 改价数
	 */
	@Column(name = "EDITPRICE", nullable = true, length = 10)
	private Integer editprice;
	
	/**
	 * 是否折让权限
	 */
	@Column(name = "ISPRIVILEGE", nullable = true, length = 10)
	private Integer isprivilege;
	/**
	 * 折让数
	 */
	@Column(name = "PRIVILEGE", nullable = true, length = 10)
	private Integer privilege;
	
	/**
	 * 送菜权限
	 */
	@Column(name = "GIVEFOOD", nullable = true, length = 10)
	private Integer givefood;
	
	/**
	 * 退菜权限
	 */
	@Column(name = "BACKFOOD", nullable = true, length = 10)
	private Integer backfood;
	
	/**
	 * 免单权限
	 */
	@Column(name = "ISFREE", nullable = true, length = 10)
	private Integer isfree;
	/**
	 * 反结账权限
	 */
	@Column(name = "ISREVERSE", nullable = true, length = 10)
	private Integer isreverse;
	/**
	 * 取消权限
	 */
	@Column(name = "ISCANCEL", nullable = true, length = 10)
	private Integer iscancel;
	/**
	 * 是否有结账权限
	 */
	@Column(name = "IS_SETTLE_ACCOUNTS", nullable = true, length = 10)
	private Integer isSettleAccounts;
	/**
	 * 台手权限
	 * 是否有开台权限 0 无权限 1 有权限
	 */
	@Column(name = "IS_OPEN_TABLE", nullable = true)
	private Integer isOpenTable;
	/**
	 * 是否有清台权限 0 无权限 1 有权限
	 */
	@Column(name = "IS_CLEAN_TABLE", nullable = true)
	private Integer isCleanTable;
	/**
	 * 是否有下单权限 0 无权限 1 有权限
	 */
	@Column(name = "IS_DOWN_ORDER", nullable = true)
	private Integer isDownOrder;
	/**
	 * 是否有加菜 0 无权限 1 有权限
	 */
	@Column(name = "is_order_food", nullable = true)
	private Integer isOrderFood;

	/**
	 * 查看采购价格 0 无权限 1 有权限
	 */
	@Column(name = "check_purchase", nullable = true)
	private Integer checkPurchase;
	/**
	 * 查看批发价格 0 无权限 1 有权限
	 */
	@Column(name = "check_wholesale", nullable = true)
	private Integer checkWholesale;
	
	/**
	 * 查看成本 0 无权限 1 有权限
	 */
	@Column(name = "check_cost", nullable = true)
	private Integer checkCost;
	
	/**
	 * 查看毛利额功能 0 无权限 1 有权限
	 */
	@Column(name = "check_gross_profit", nullable = true)
	private Integer checkGrossProfit;
	
	/**
	 * 订单模块-1无权限, 2 操作模块权限
	 */
	@Column(name = "order_module", nullable = true)
	private Integer orderModule;
	
	/**
	 * 审核功能(No Use) 0 无权限, 1 有权限
	 */
	@Column(name = "review", nullable = true)
	@Deprecated
	private Integer review;
	
	/**
	 * 反审核(No Use)  0 无权限, 1 有权限
	 */
	@Column(name = "re_review", nullable = true)
	@Deprecated
	private Integer reReview;
	
	/**
	 * 删除订单 0 无权限, 1 有权限
	 */
	@Column(name = "is_del_order", nullable = true)
	private Integer isDelOrder;
	
	/**
	 * 订单模块-重打小票权限
	 */
	@Column(name = "is_reprint", nullable = true)
	private Integer isReprint;
	
	/**
	 * 是否允许进入云后台,0是不允许，1是允许
	 */
	@Column(name = "into_yun_pos", nullable = true, length = 10)
	private Integer intoYunPos;
	
	/**
	 * 会员管理权限
	 */
	@Column(name = "member_module", nullable = true)
	private Integer memberModule;
	
	/**
	 * 赠送积分(消费)
	 */
	@Column(name = "member_give_points", nullable = true)
	private Integer memberGivePoints;
	
	/**
	 * 赠送余额(充值)
	 */
	@Column(name = "member_give_amount", nullable = true)
	private Integer memberGiveAmount;
	
	/**
	 * 修改密码
	 */
	@Column(name = "MEMBER_OPERATE_PASSWORD", nullable = true, length = 10)
	private Integer memberOperatePassword;
	/**
	 * 激活(会员)
	 */
	@Column(name = "MEMBER_OPERATE_ACTIVATE", nullable = true, length = 10)
	private Integer memberOperateActivate;
	/**
	 * 停用
	 */
	@Column(name = "MEMBER_OPERATE_DISABLE", nullable = true, length = 10)
	private Integer memberOperateDisable;
	/**
	 * 充值(储值)
	 */
	@Column(name = "MEMBER_OPERATE_RECHARGE", nullable = true, length = 10)
	private Integer memberOperateRecharge;
	/**
	 * 消费
	 */
	@Column(name = "MEMBER_OPERATE_CONSUME", nullable = true, length = 10)
	private Integer memberOperateConsume;
	/**
	 * 消除记录 
	 */
	@Column(name = "MEMBER_OPERATE_INTEGRAL", nullable = true, length = 10)
	private Integer memberOperateIntegral;
	/**
	 * 退卡(会员)
	 */
	@Column(name = "MEMBER_OPERATE_RETURN", nullable = true, length = 10)
	private Integer memberOperateReturn;
	/**
	 * 存取(会员押金)
	 */
	@Column(name = "MEMBER_OPERATE_DEPOSIT", nullable = true, length = 10)
	private Integer memberOperateDeposit;
	
	/**
	  * 取现
	 */
	@Column(name = "MEMBER_OPERATE_GET", nullable = true, length = 10)
	private Integer memberOperateGet;
	
	/**
	  * 使用一次卡
	 */
	@Column(name = "MEMBER_OPERATE_ONCECARD_CONSUME", nullable = true, length = 10)
	private Integer memberOperateOncecardConsume;
	
	/**
	  * 售卖一次卡
	 */
	@Column(name = "MEMBER_OPERATE_ONCECARD_SELL", nullable = true, length = 10)
	private Integer memberOperateOncecardSell;
	/**
	  * 兑换
	 */
	@Column(name = "MEMBER_OPERATE_EXCHANGE", nullable = true, length = 10)
	private Integer memberOperateExchange;

	/**
	 * 报表模块
	 */
	@Column(name = "report_module", nullable = true)
	private Integer reportModule;
	/**
	 * 销货模块
	 */
	@Column(name = "sale_module", nullable = true)
	private Integer saleModule;
	/**
	 * 进销存模块
	 */
	@Column(name = "stock_module", nullable = true)
	private Integer stockModule;

	/**
	 * These stock permissions are held as strings, unlike the Integer flags around them; this
	 * class only stores and returns them and applies no meaning or validation to their content.
	 */
	@Column(name = "stock_cai_gou_ding_huo", nullable = true)
	private String stockCaiGouDingHuo;
	@Column(name = "stock_cai_gou_ru_ku", nullable = true)
	private String stockCaiGouRuKu;
	@Column(name = "stock_cai_gou_tui_huo", nullable = true)
	private String stockCaiGouTuiHuo;
	@Column(name = "stock_pi_fa_ding_huo", nullable = true)
	private String stockPiFaDingHuo;
	@Column(name = "stock_pi_fa_xiao_shou", nullable = true)
	private String stockPiFaXiaoShou;

	@Column(name = "stock_pi_fa_tui_huo", nullable = true)
	private String stockPiFaTuiHuo;
	@Column(name = "stock_diao_bo_shen_qing", nullable = true)
	private String stockDiaoBoShenQing;
	@Column(name = "stock_diao_bo", nullable = true)
	private String stockDiaoBo;
	@Column(name = "stock_bao_sun", nullable = true)
	private String stockBaoSun;

	@Column(name = "stock_pan_dian", nullable = true)
	private String stockPanDian;
	@Column(name = "stock_zu_he", nullable = true)
	private String stockZuHe;
	@Column(name = "stock_chai_fen", nullable = true)
	private String stockChaiFen;
	
	/**
	 * 查看商品
	 */
	@Column(name = "archives_goods_view", nullable = true, length = 10)
	private Integer archivesGoodsView;
	/**
	 * 新增商品
	 */
	@Column(name = "archives_goods_add", nullable = true, length = 10)
	private Integer archivesGoodsAdd;
	/**
	 * 编辑商品
	 */
	@Column(name = "archives_goods_edit", nullable = true, length = 10)
	private Integer archivesGoodsEdit;
	/**
	 * 查看用户
	 */
	@Column(name = "archives_user_view", nullable = true, length = 10)
	private Integer archivesUserView;
	/**
	 * 新增用户
	 */
	@Column(name = "archives_user_add", nullable = true, length = 10)
	private Integer archivesUserAdd;
	/**
	 * 编辑用户
	 */
	@Column(name = "archives_user_edit", nullable = true, length = 10)
	private Integer archivesUserEdit;
	/**
	 * 新增类别
	 */
	@Column(name = "category_goods_add", nullable = true, length = 10)
	private Integer categoryGoodsAdd;
	/**
	 * 编辑类别
	 */
	@Column(name = "category_goods_edit", nullable = true, length = 10)
	private Integer categoryGoodsEdit;
	/**
	 * 删除类别
	 */
	@Column(name = "category_goods_del", nullable = true, length = 10)
	private Integer categoryGoodsDel;
	/**
	 * 查看类别
	 */
	@Column(name = "category_goods_view", nullable = true, length = 10)
	private Integer categoryGoodsView;
	/**
	 * 设置交班时操作权限
	 */
	@Column(name = "set_shift_oprate", nullable = true, length = 10)
	private Integer setShiftOprate;


	/**
	 * Passes isdiscount unboxed to int, so a null isdiscount throws NullPointerException before
	 * any check. Example: with isdiscount 1 and discount 8, a checkValue of 8.9 truncates to 8 and
	 * returns 1, while 7.5 truncates to 7 and returns -1.
	 */
	public Integer checkDiscount() {
		return this.doCheckDiscountValue(this.isdiscount);
	}

	/**
	 * Gated by iseditprice instead of isdiscount, and every later step is that of
	 * doCheckDiscountValue; a null iseditprice throws NullPointerException on unboxing.
	 */
	public Integer checkEditprice() {
		return this.doCheckDiscountValue(this.iseditprice);
	}

	/**
	 * Returns 0 when isprivilege is 0 or when the rounded absolute amount exceeds privilege, and 1
	 * when it is within the limit; it never returns -1 or -2. Both checkValue and isprivilege are
	 * dereferenced before any test, so neither may be null.
	 */
	public Integer checkPrivilege() {
		// Rounds to two decimals with halves rounded away from zero, so -5.005 becomes -5.01 and
		// 3.004 becomes 3.00. This runs before the permission test, so even a user whose privilege
		// flag is 0 needs a non-null checkValue.
		java.math.BigDecimal check = this.checkValue.setScale(2, java.math.BigDecimal.ROUND_HALF_UP);

		// Only exactly 0 denies; any other value, including negatives or 2, goes on to the limit
		// comparison.
		if (this.isprivilege.intValue() == 0) {
			return 0;
		} else {
			// The exception is thrown and caught at once, so every call that reaches this branch
			// prints a stack trace and then carries on with the comparison inside the catch block.
			try {
				throw new RuntimeException("checkValue is null");
			} catch ( Exception e) {
				e.printStackTrace();
				// A missing limit is replaced by 0 and written back to the field. After this,
				// getPrivilege returns 0 instead of null, and only an amount that rounds to 0.00
				// passes.
				if (this.privilege == null) {
					this.privilege = 0;
				}
				// Takes the absolute value so a negative amount is judged by its size; for example
				// -5.01 becomes 5.01.
				if (check.compareTo(java.math.BigDecimal.ZERO) == -1) {
					check = java.math.BigDecimal.ZERO.subtract(check);
				}
				// The int limit converts exactly to BigDecimal and equality passes. Example: with
				// privilege 5, an amount of 5.00 returns 1 and 5.01 returns 0.
				if (check.compareTo(new java.math.BigDecimal(this.privilege.intValue())) <= 0) {
					return 1;
				} else {
					return 0;
				}
			}
		}
	}

	/**
	 * 返回 1 表示在限额内，-1 超出限额，0 无权限或未设置校验值
	 */
	private Integer doCheckDiscountValue(int permisson) {
		// A null check value returns 0, the same code as a denied permission, so the return value
		// alone does not tell these two cases apart; each such call also prints a stack trace.
		if (this.checkValue == null) {
			try {
				throw new RuntimeException("checkValue is null");
			} catch (RuntimeException e) {
				e.printStackTrace();
				return 0;
			}
		} else if (permisson > 0) {
			// intValue truncates toward zero before comparing, so 8.99 counts as 8 and -0.5 counts
			// as 0. discount must be non-null here or unboxing throws. The test passes when the
			// amount is at or above the limit, the opposite direction to the test in
			// checkPrivilege.
			if (this.checkValue.intValue() >= this.discount.intValue()) {
				return 1;
			} else {
				return -1;
			}
		} else {
			// A permission of zero or below returns 0 without reading discount, so a null discount
			// is harmless on this path.
			return 0;
		}
	}


	/**
	 * Stores the reference that all three check methods read, so set it again before each check
	 * that uses a different amount.
	 */
	public void setCheckValue(final java.math.BigDecimal checkValue) {
		this.checkValue = checkValue;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setUserId(final Long userId) {
		this.userId = userId;
	}

	/**
	 * The value is unboxed by checkDiscount, so storing null makes that method throw rather than
	 * deny.
	 */
	public void setIsdiscount(final Integer isdiscount) {
		this.isdiscount = isdiscount;
	}

	/**
	 * Sets the runtime-only boss flag; nothing in this class reads it apart from isBoss.
	 */
	public void setBoss(final boolean isBoss) {
		this.isBoss = isBoss;
	}

	/**
	 * This limit is read by doCheckDiscountValue for both checkDiscount and checkEditprice, and
	 * must be non-null whenever either permission flag is above 0.
	 */
	public void setDiscount(final Integer discount) {
		this.discount = discount;
	}

	public void setIseditprice(final Integer iseditprice) {
		this.iseditprice = iseditprice;
	}

	public void setEditprice(final Integer editprice) {
		this.editprice = editprice;
	}

	/**
	 * checkPrivilege treats 0 as denied and any other value as permitted; null makes it throw.
	 */
	public void setIsprivilege(final Integer isprivilege) {
		this.isprivilege = isprivilege;
	}

	/**
	 * A null stored here is replaced by 0 the next time checkPrivilege reaches its limit
	 * comparison.
	 */
	public void setPrivilege(final Integer privilege) {
		this.privilege = privilege;
	}

	public void setGivefood(final Integer givefood) {
		this.givefood = givefood;
	}

	public void setBackfood(final Integer backfood) {
		this.backfood = backfood;
	}

	public void setIsfree(final Integer isfree) {
		this.isfree = isfree;
	}

	public void setIsreverse(final Integer isreverse) {
		this.isreverse = isreverse;
	}

	public void setIscancel(final Integer iscancel) {
		this.iscancel = iscancel;
	}

	public void setIsSettleAccounts(Integer isSettleAccounts) {
		this.isSettleAccounts = isSettleAccounts;
	}

	public void setIsOpenTable(Integer isOpenTable) {
		this.isOpenTable = isOpenTable;
	}

	public void setIsCleanTable(Integer isCleanTable) {
		this.isCleanTable = isCleanTable;
	}

	public void setIsDownOrder(Integer isDownOrder) {
		this.isDownOrder = isDownOrder;
	}

	public void setIsOrderFood(Integer isOrderFood) {
		this.isOrderFood = isOrderFood;
	}

	public void setCheckPurchase(Integer checkPurchase) {
		this.checkPurchase = checkPurchase;
	}

	public void setCheckWholesale(Integer checkWholesale) {
		this.checkWholesale = checkWholesale;
	}

	public void setCheckCost(Integer checkCost) {
		this.checkCost = checkCost;
	}

	public void setCheckGrossProfit(Integer checkGrossProfit) {
		this.checkGrossProfit = checkGrossProfit;
	}

	public void setOrderModule(Integer orderModule) {
		this.orderModule = orderModule;
	}

	/**
	 * Still writes the deprecated review column; no method in this class reads the value.
	 */
	@Deprecated
	public void setReview(Integer review) {
		this.review = review;
	}

	@Deprecated
	public void setReReview(Integer reReview) {
		this.reReview = reReview;
	}

	public void setIsDelOrder(Integer isDelOrder) {
		this.isDelOrder = isDelOrder;
	}

	public void setIsReprint(Integer isReprint) {
		this.isReprint = isReprint;
	}

	public void setIntoYunPos(Integer intoYunPos) {
		this.intoYunPos = intoYunPos;
	}

	public void setMemberModule(Integer memberModule) {
		this.memberModule = memberModule;
	}

	public void setMemberGivePoints(Integer memberGivePoints) {
		this.memberGivePoints = memberGivePoints;
	}

	public void setMemberGiveAmount(Integer memberGiveAmount) {
		this.memberGiveAmount = memberGiveAmount;
	}


	public void setMemberOperatePassword(Integer memberOperatePassword) {
		this.memberOperatePassword = memberOperatePassword;
	}

	public void setMemberOperateActivate(Integer memberOperateActivate) {
		this.memberOperateActivate = memberOperateActivate;
	}

	public void setMemberOperateDisable(Integer memberOperateDisable) {
		this.memberOperateDisable = memberOperateDisable;
	}

	public void setMemberOperateRecharge(Integer memberOperateRecharge) {
		this.memberOperateRecharge = memberOperateRecharge;
	}

	public void setMemberOperateConsume(Integer memberOperateConsume) {
		this.memberOperateConsume = memberOperateConsume;
	}

	public void setMemberOperateIntegral(Integer memberOperateIntegral) {
		this.memberOperateIntegral = memberOperateIntegral;
	}

	public void setMemberOperateReturn(Integer memberOperateReturn) {
		this.memberOperateReturn = memberOperateReturn;
	}

	public void setMemberOperateDeposit(Integer memberOperateDeposit) {
		this.memberOperateDeposit = memberOperateDeposit;
	}

	public void setMemberOperateGet(Integer memberOperateGet) {
		this.memberOperateGet = memberOperateGet;
	}

	public void setMemberOperateOncecardConsume(Integer memberOperateOncecardConsume) {
		this.memberOperateOncecardConsume = memberOperateOncecardConsume;
	}

	public void setMemberOperateOncecardSell(Integer memberOperateOncecardSell) {
		this.memberOperateOncecardSell = memberOperateOncecardSell;
	}

	public void setMemberOperateExchange(Integer memberOperateExchange) {
		this.memberOperateExchange = memberOperateExchange;
	}

	public void setReportModule(Integer reportModule) {
		this.reportModule = reportModule;
	}

	public void setSaleModule(Integer saleModule) {
		this.saleModule = saleModule;
	}

	public void setStockModule(Integer stockModule) {
		this.stockModule = stockModule;
	}

	/**
	 * Stores the string exactly as given, with no format check; the same holds for each stock
	 * setter below.
	 */
	public void setStockCaiGouDingHuo(String stockCaiGouDingHuo) {
		this.stockCaiGouDingHuo = stockCaiGouDingHuo;
	}

	public void setStockCaiGouRuKu(String stockCaiGouRuKu) {
		this.stockCaiGouRuKu = stockCaiGouRuKu;
	}

	public void setStockCaiGouTuiHuo(String stockCaiGouTuiHuo) {
		this.stockCaiGouTuiHuo = stockCaiGouTuiHuo;
	}

	public void setStockPiFaDingHuo(String stockPiFaDingHuo) {
		this.stockPiFaDingHuo = stockPiFaDingHuo;
	}

	public void setStockPiFaXiaoShou(String stockPiFaXiaoShou) {
		this.stockPiFaXiaoShou = stockPiFaXiaoShou;
	}

	public void setStockPiFaTuiHuo(String stockPiFaTuiHuo) {
		this.stockPiFaTuiHuo = stockPiFaTuiHuo;
	}

	public void setStockDiaoBoShenQing(String stockDiaoBoShenQing) {
		this.stockDiaoBoShenQing = stockDiaoBoShenQing;
	}

	public void setStockDiaoBo(String stockDiaoBo) {
		this.stockDiaoBo = stockDiaoBo;
	}

	public void setStockBaoSun(String stockBaoSun) {
		this.stockBaoSun = stockBaoSun;
	}

	public void setStockPanDian(String stockPanDian) {
		this.stockPanDian = stockPanDian;
	}

	public void setStockZuHe(String stockZuHe) {
		this.stockZuHe = stockZuHe;
	}

	public void setStockChaiFen(String stockChaiFen) {
		this.stockChaiFen = stockChaiFen;
	}

	public void setArchivesGoodsView(Integer archivesGoodsView) {
		this.archivesGoodsView = archivesGoodsView;
	}

	public void setArchivesGoodsAdd(Integer archivesGoodsAdd) {
		this.archivesGoodsAdd = archivesGoodsAdd;
	}

	public void setArchivesGoodsEdit(Integer archivesGoodsEdit) {
		this.archivesGoodsEdit = archivesGoodsEdit;
	}

	public void setArchivesUserView(Integer archivesUserView) {
		this.archivesUserView = archivesUserView;
	}

	public void setArchivesUserAdd(Integer archivesUserAdd) {
		this.archivesUserAdd = archivesUserAdd;
	}

	public void setArchivesUserEdit(Integer archivesUserEdit) {
		this.archivesUserEdit = archivesUserEdit;
	}

	public void setCategoryGoodsAdd(Integer categoryGoodsAdd) {
		this.categoryGoodsAdd = categoryGoodsAdd;
	}

	public void setCategoryGoodsEdit(Integer categoryGoodsEdit) {
		this.categoryGoodsEdit = categoryGoodsEdit;
	}

	public void setCategoryGoodsDel(Integer categoryGoodsDel) {
		this.categoryGoodsDel = categoryGoodsDel;
	}

	public void setCategoryGoodsView(Integer categoryGoodsView) {
		this.categoryGoodsView = categoryGoodsView;
	}

	public void setSetShiftOprate(Integer setShiftOprate) {
		this.setShiftOprate = setShiftOprate;
	}

	/**
	 * Returns the same BigDecimal reference that was set, or null if setCheckValue has not been
	 * called.
	 */
	public java.math.BigDecimal getCheckValue() {
		return checkValue;
	}

	public Long getId() {
		return id;
	}

	public Long getUserId() {
		return userId;
	}

	public Integer getIsdiscount() {
		return isdiscount;
	}

	/**
	 * Reflects only what setBoss stored during this object's life, since the flag has no column.
	 */
	public boolean isBoss() {
		return isBoss;
	}

	public Integer getDiscount() {
		return discount;
	}

	public Integer getIseditprice() {
		return iseditprice;
	}

	public Integer getEditprice() {
		return editprice;
	}

	public Integer getIsprivilege() {
		return isprivilege;
	}

	/**
	 * May return 0 where the row held null, because checkPrivilege writes 0 back into this field.
	 */
	public Integer getPrivilege() {
		return privilege;
	}

	public Integer getGivefood() {
		return givefood;
	}

	public Integer getBackfood() {
		return backfood;
	}

	public Integer getIsfree() {
		return isfree;
	}

	public Integer getIsreverse() {
		return isreverse;
	}

	public Integer getIscancel() {
		return iscancel;
	}

	public Integer getIsSettleAccounts() {
		return isSettleAccounts;
	}

	public Integer getIsOpenTable() {
		return isOpenTable;
	}

	public Integer getIsCleanTable() {
		return isCleanTable;
	}

	public Integer getIsDownOrder() {
		return isDownOrder;
	}

	public Integer getIsOrderFood() {
		return isOrderFood;
	}

	public Integer getCheckPurchase() {
		return checkPurchase;
	}

	public Integer getCheckWholesale() {
		return checkWholesale;
	}

	public Integer getCheckCost() {
		return checkCost;
	}

	public Integer getCheckGrossProfit() {
		return checkGrossProfit;
	}

	public Integer getOrderModule() {
		return orderModule;
	}

	@Deprecated
	public Integer getReview() {
		return review;
	}

	@Deprecated
	public Integer getReReview() {
		return reReview;
	}

	public Integer getIsDelOrder() {
		return isDelOrder;
	}

	public Integer getIsReprint() {
		return isReprint;
	}

	public Integer getIntoYunPos() {
		return intoYunPos;
	}

	public Integer getMemberModule() {
		return memberModule;
	}

	public Integer getMemberGivePoints() {
		return memberGivePoints;
	}

	public Integer getMemberGiveAmount() {
		return memberGiveAmount;
	}

	public Integer getMemberOperatePassword() {
		return memberOperatePassword;
	}

	public Integer getMemberOperateActivate() {
		return memberOperateActivate;
	}

	public Integer getMemberOperateDisable() {
		return memberOperateDisable;
	}

	public Integer getMemberOperateRecharge() {
		return memberOperateRecharge;
	}

	public Integer getMemberOperateConsume() {
		return memberOperateConsume;
	}

	public Integer getMemberOperateIntegral() {
		return memberOperateIntegral;
	}

	public Integer getMemberOperateReturn() {
		return memberOperateReturn;
	}

	public Integer getMemberOperateDeposit() {
		return memberOperateDeposit;
	}

	public Integer getMemberOperateGet() {
		return memberOperateGet;
	}

	public Integer getMemberOperateOncecardConsume() {
		return memberOperateOncecardConsume;
	}

	public Integer getMemberOperateOncecardSell() {
		return memberOperateOncecardSell;
	}

	public Integer getMemberOperateExchange() {
		return memberOperateExchange;
	}

	public Integer getReportModule() {
		return reportModule;
	}

	public Integer getSaleModule() {
		return saleModule;
	}

	public Integer getStockModule() {
		return stockModule;
	}

	/**
	 * Returns the raw stored string, or null when the column was empty; callers interpret its
	 * content themselves.
	 */
	public String getStockCaiGouDingHuo() {
		return stockCaiGouDingHuo;
	}

	public String getStockCaiGouRuKu() {
		return stockCaiGouRuKu;
	}

	public String getStockCaiGouTuiHuo() {
		return stockCaiGouTuiHuo;
	}

	public String getStockPiFaDingHuo() {
		return stockPiFaDingHuo;
	}

	public String getStockPiFaXiaoShou() {
		return stockPiFaXiaoShou;
	}

	public String getStockPiFaTuiHuo() {
		return stockPiFaTuiHuo;
	}

	public String getStockDiaoBoShenQing() {
		return stockDiaoBoShenQing;
	}

	public String getStockDiaoBo() {
		return stockDiaoBo;
	}

	public String getStockBaoSun() {
		return stockBaoSun;
	}

	public String getStockPanDian() {
		return stockPanDian;
	}

	public String getStockZuHe() {
		return stockZuHe;
	}

	public String getStockChaiFen() {
		return stockChaiFen;
	}

	public Integer getArchivesGoodsView() {
		return archivesGoodsView;
	}

	public Integer getArchivesGoodsAdd() {
		return archivesGoodsAdd;
	}

	public Integer getArchivesGoodsEdit() {
		return archivesGoodsEdit;
	}

	public Integer getArchivesUserView() {
		return archivesUserView;
	}

	public Integer getArchivesUserAdd() {
		return archivesUserAdd;
	}

	public Integer getArchivesUserEdit() {
		return archivesUserEdit;
	}

	public Integer getCategoryGoodsAdd() {
		return categoryGoodsAdd;
	}

	public Integer getCategoryGoodsEdit() {
		return categoryGoodsEdit;
	}

	public Integer getCategoryGoodsDel() {
		return categoryGoodsDel;
	}

	public Integer getCategoryGoodsView() {
		return categoryGoodsView;
	}

	public Integer getSetShiftOprate() {
		return setShiftOprate;
	}
}
