/*
 * Holds the application's user-facing Chinese texts as public static String fields of one class,
 * which other code reads by field name; there are no methods or instances. Most entries are
 * complete prompts or error messages. Some are fragments or labels with no subject, which read as
 * a sentence only when joined with another entry. Others carry String.format placeholders (%s, %d)
 * that need matching arguments, and several TEXT_ entries pack an ordered list of options into one
 * comma-separated string, so the position of each option in the list carries meaning.
 */
package com.hd.supermarket.common;

/**
 * 说明: 文字常量类
 */
public class MessageConstant {

	/**
	 * Fields from here through MSG_ONCE_CARD_OVER_BALANCE are static final with literal values, so
	 * they are compile-time constants and javac copies the text into every class that reads them.
	 * After editing one of these texts, those classes must be recompiled as well, or they keep the
	 * old wording.
	 */
	public static final String MSG_NO_VALID_SERIAL_PORT_FOUND = "没有搜索到有效串口";
	public static final String MSG_BAUD_RATE_ERROR = "波特率获取错误";
    public static final String MSG_CANT_NOT_EDIT_SHOP = "已关联调拨申请单，不能修改门店";
    public static final String MSG_CANT_NOT_EDIT_USER_SHOP = "已保存的单据, 不能修改门店";
    public static final String MSG_NO_DISCOUNT = "商品不允许打折";
    public static final String MSG_PAY_CODE_ERROR = "退款码不一致";
    public static final String MSG_HAS_SUBMITTED = "已经提交";
    public static final String MSG_MERGE = "已经合并，请重新审核";
    public static final String MSG_STOCK_APPLICATION_DELETE_ERROR = "不能删除其他门店的申请单";
    public static final String MSG_STOCK_APPLICATION_PRINT_LABEL_ERROR = "不能打印其他门店的标签";
    public static final String MSG_STOCK_APPLICATION_EDIT_ERROR = "不能编辑其他门店的申请单";
    public static final String MSG_STOCK_NO_PURCHASE = "没有独立采购的权限";
    /**
     * The %s takes the name of the function or document being checked, so
     * String.format(MSG_STOCK_SAVE, name) yields 没有保存 followed by name and 权限. The same pattern
     * holds for the next six entries. Calling String.format without an argument throws
     * MissingFormatArgumentException.
     */
    public static final String MSG_STOCK_VISABLE = "没有查看%s权限";
    public static final String MSG_STOCK_SAVE = "没有保存%s权限";
    public static final String MSG_STOCK_PRINT = "没有打印%s权限";
    public static final String MSG_STOCK_DELETE = "没有删除%s权限";
    public static final String MSG_STOCK_REVIEW = "没有审核%s权限";
    public static final String MSG_STOCK_REVERSE_REVIEW = "没有反审%s权限";
    public static final String MSG_STOCK_CHECKOUT = "没有结算%s权限";
    public static final String MSG_DEL_ORDER = "没有删除订单权限";
    public static final String MSG_NO_MEMBER_RUSH_AMOUNT_PERMISSION = "没有会员充值权限";
    public static final String MSG_NO_MEMBER_RUSH_POINTS_PERMISSION = "没有会员积分调整权限";
    public static final String MSG_NO_MEMBER_GIVE_AMOUNT_PERMISSION = "没有会员赠送金额权限";
    public static final String MSG_NO_MEMBER_GIVE_POINTS_PERMISSION = "没有会员赠送积分权限";
    public static final String MSG_NO_MEMBER_PWD_PERMISSION = "没有会员修改密码权限";
    public static final String MSG_NO_MEMBER_DISABLE_PERMISSION = "没有会员停用权限";
    public static final String MSG_NO_MEMBER_ENABLE_PERMISSION = "没有会员激活权限";
    public static final String MSG_NO_MEMBER_CONSUME_PERMISSION = "没有会员消费权限";
    public static final String MSG_NO_MEMBER_RETURN_PERMISSION = "没有会员退卡权限";
    public static final String MSG_NO_MEMBER_DEPOSIT_PERMISSION = "没有会员寄存权限";
    public static final String MSG_NO_MEMBER_GET_PERMISSION = "没有会员领取权限";
    public static final String MSG_NO_MEMBER_ONCECARD_CONSUME_PERMISSION = "没有会员次卡消费权限";
    public static final String MSG_NO_MEMBER_ONCECARD_SALE_PERMISSION = "没有会员次卡销售权限";
    public static final String MSG_NO_MEMBER_ONCECARD_EXCHANGE_PERMISSION = "没有会员礼品对换权限";
 // 秤重商品
    public static final String MSG_ERROR_WEIGHT = "取重异常，请放好商品";
    /**
     * Message for the continuous-weighing mode, in which the weight shown comes from the scale and
     * cannot be edited by hand.
     */
    public static final String MSG_SCALE_STYLE_ONE = "连续取重模式，不能修改商品重量";
    public static final String MSG_SCALE_WEIGHT_UNSTABLE = "重量不稳定";

    public static final String MSG_HAS_NOT_CONFIG_DEVICE = "未配置小草支付";
    
    public static final String MSG_ONCE_CARD_OVER_BALANCE = "不能超过次卡剩余数量";
    
    /**
     * From here to the end the fields are static but not final, so they are not compile-time
     * constants. Readers fetch the current value at runtime, and any code can assign a new text
     * that every later reader will then see.
     */
    public static String MSG_COMMODITY_STATUS_STOP = "商品已停用";
	public static String SUCCESS_ADD_COMMODITY = "商品添加成功";	
	public static String SUCCESS_UPDATE_COMMODITY = "商品更新成功";	
	public static String ERROR_BARCODE = "条码有误";	
	public static String ERROR_COMMODITY_NOT_FOUND = "商品不存在";	
	public static String MSG_COMMODITY_EXISTS = "商品已存在";	
	public static String ERROR_ADD_COMMODITY = "添加商品失败";	
	/**
	 * This text has no subject. Concatenating a label in front of it completes the sentence, for
	 * example MSG_COMMODITY_NAME + MSG_CAN_NOT_NULL gives 商品名称不能为空. The next few entries work the
	 * same way.
	 */
	public static String MSG_CAN_NOT_NULL = "不能为空";	
	public static String MSG_MUST_GREATER_ZERO = "必须大于0";	
	/**
	 * The text states a half-open range: 0 is inside, while 100000000 itself is outside, so
	 * 99999999.99 fits and 100000000 does not.
	 */
	public static String MSG_MUST_PRICE_INTERVAL = "在[0,100000000)间";	
	/**
	 * The same half-open form as the price range, with a smaller top: 99999 fits and 100000 does
	 * not.
	 */
	public static String MSG_MUST_QTY_INTERVAL = "在[0,100000)间";	
	public static String MSG_NOT_NEGATIVE_NUM = "不能小于0";
	public static String MSG_COMMODITY_QUANTITY = "数量";
	public static String MSG_SHELF_LIFE = "有效期";
	public static String MSG_NOT_ALLOW_EDIT = "不能修改";
	public static String MSG_COMMODITY_AMOUNT = "商品金额";
	public static String MSG_COMMODITY_NAME = "商品名称"; 
	public static String MSG_COMMODITY_RETAIL_PRICE = "零售价";
	public static String MSG_COMMODITY_STOCK_LIMT = "库存下限不能大于库存上限";
	public static String MSG_PACKAGE_NATURE_NO_STOCK = "组合商品不管理库存";
	public static String MSG_COMMODITY_BAR_CODE = "商品条码";
	public static String MSG_COMMODITY_MATERIAL = "商品原材料";
	/**
	 * Opening stock is described as a non-negative whole number, so 0 and 12 fit while -1 and 1.5
	 * do not.
	 */
	public static String MSG_COMMODITY_Opening_Inventory = "期初库存只能是正整数或0";
	public static String MSG_COMMODITY_CODE = "商品编号";
	public static String MSG_EMPLOYEE_NULL = "未选择员工";
	public static String MSG_COMPANY_NULL = "未选供应商";
	public static String MSG_CLIENT_NULL = "未选客户";
	public static String MSG_EXPRESS_COMPANY_NULL = "未选择物流公司";

	public static String MSG_DELETE_FAILED = "删除失败";
    public static String MSG_ORDER_ITEM_NULL = "未选择商品";
    public static String MSG_MEMEBET_SELECTED_NULL = "未选择会员";
    public static String MSG_MEMBER_INFO_NULL = "请输入会员信息";
    /**
     * Lists the four kinds of member identifier, separated by slashes, that a member lookup
     * accepts as input.
     */
    public static String MSG_MEMBER_INFO_TXT = "会员卡号/手机号/微信卡号/车牌号";
    public static String MSG_MEMBER_QUERY_SUCCESS = "获取会员信息成功";
    public static String MSG_MEMBER_QUERY_NULL = "未找到匹配的会员信息";
    public static String MSG_MEMBER_THIS = "该会员";
    public static String MSG_MEMBER_BALANCE_SHORT = "会员余额不足，请使用其他方式付款";
    public static String MSG_MEMBER_INTEGRAL_GIVE_SUCCESS = "积分赠送成功";
    public static String MSG_MEMBER_INTEGRAL_DEDUCT_SUCCESS = "积分扣除成功";
    public static String MSG_MEMBER_ERROR_ACCUMULATE_INTEGRAL = "该会员卡类别不允许积分!";

    public static String MSG_REPORT_DETAIL_SELECT = "请选择已结账订单";
    public static String MSG_NO_ORDER_TODAY = "今天没有订单";
    public static String MSG_NO_GOODS_ORDER = "没有未审核的订单";
    public static String MSG_ORDER_FAILURE = "下单失败";
    /**
     * Two options in one string: splitting on commas gives supplier at index 0 and customer at
     * index 1.
     */
    public static String TEXT_COMPANY_TITLE = "供应商,客户";
    public static String MSG_INCOMPLETE_FUNCTION = "功能未完善，敬请期待";
    
    public static String MSG_REVIEW_SUCCESS = "审核成功!";
    public static String MSG_CONFIGURE_ONLINE_PAYMENT = "请先配置在线支付";
    public static String MSG_ORDER_PAYMENT_SUCCESS = "订单支付成功";
    public static String MSG_ORDER_STATUS_ABNORMAL = "订单状态异常!";
    public static String MSG_ORDER_USER_CANCEL = "用户取消支付!";
    public static String MSG_IS_NOT_SCANNING_DEVICE = "该收银机不是微信扫码设备";
    public static String MSG_IS_NOW_FACE_PAY = "刷脸支付中...";
    public static String MSG_ORDER_QUERY_FAILURE = "订单查询异常，请重新下单";
    public static String MSG_ORDER_REFUND_SUCCESS = "退款成功，金额已按原路返回";
    public static String MSG_ONLINE_PAYMENT_AMOUNT_CANNOT_BE_ZERO = "在线支付金额不能等于0,可使用其他支付方式结算";
    public static String MSG_ORDER_REFUND_FAILURE = "退款失败，可使用现金退款";
    public static String MSG_ORDER_REFUND = "订单退款";
    
    public static String MSG_CAN_NOT_EXCEED_MAX_SAMLL_CHANGE = "不能超过最大找零金额";
    public static String MSG_CAN_NOT_EXCEED_AMOUNT = "不能超过应付金额";
    public static String MSG_CAN_NOT_EXCEED_ORDER_AMOUNT = "不能超过订单金额";
    public static String MSG_PAYMENT_TYPE_NULL = "未选择支付方式";
    /**
     * This is the same text as MSG_ORDER_STATUS_ABNORMAL. The two are separate fields, so changing
     * or reassigning one leaves the other as it was.
     */
    public static String MSG_ORDER_STATUS_EXCEPTION = "订单状态异常!";
    public static String MSG_PAYING = "支付进行中";
    public static String MSG_NEED_PAYMENT = "你还需要支付";
    public static String MSG_NEED_CASH = "现金不能少于应付金额";
    /**
     * The discount is expressed as a whole percentage from 0 to 100, not as a fraction from 0 to
     * 1.
     */
    public static String MSG_ALOW_0_TO_100 = "折扣范围0-100";
    /**
     * %d accepts only integral arguments. String.format(MSG_LIMIT_DISCOUNT, 80) gives 优惠折扣下限为80,
     * but passing a double such as 80.0 throws IllegalFormatConversionException. The next entry
     * follows the same rule.
     */
    public static String MSG_LIMIT_DISCOUNT = "优惠折扣下限为%d";
    public static String MSG_LIMIT_PRIVILEGE = "手动优惠金额上限为%d";
    public static String MSG_PRIVILEGE_LT_ZERO = "手动优惠金额不能小于0";
    
    public static String MSG_ORDER_PAYMENT_FAILURE = "支付失败";
    public static String MSG_MEMBER_BALANCE_NOT_ENOUGH = "会员余额不足";
    public static String MSG_MEMBER_POINTS_NOT_ENOUGH = "不能超过用户可用的积分";
    public static String MSG_MEMBER_POINTS_BEYOND_AMOUNT = "兑换金额不能超过支付金额";
    public static String MSG_MEMBER_POINTS_BEYOND_CASH_AMOUNT = "兑换金额不能超过商品积分兑换合计金额";
    public static String MSG_MEMBER_POINTS_NOT_SETTING = "还未设置积分抵现";
    public static String MSG_MEMBER_CHECKOUT_SEND_CODE = "会员结账，请发送验证码！";
    /**
     * The text is wrapped in html tags, so a component that renders HTML shows the inserted %s
     * error text as markup between the two paragraphs. String.format inserts the value verbatim.
     */
    public static String MSG_MEMBER_CHECKOUT_ERROR_MESSAGE = "<html><p>会员扣款错误: 错误信息如下</p>%s<p></html>";
    /**
     * %s takes the source order number, which is shown inside the full-width brackets.
     */
    public static String MSG_MEMBER_CONSUME_SOURCE = "消费来源订单【%s】";
    public static String MSG_MEMBER_SETTING_AMOUNT = "请先设置会员扣款金额！";
    /**
     * %s takes an amount already formatted as text. Both this entry and the next put a payment
     * channel name in front of the amount.
     */
    public static String MSG_ONLINE_PAY_AMOUNT = "在线支付：%s";
    public static String MSG_CONSUME_MACHINE_PAY_AMOUNT = "消费机支付：%s";
    
    public static String MSG_MEMBER_RETURN_CHECKOUT = "会员反结账失败";
    /**
     * This entry and the next describe a single rule from two sides: exactly one of permanent
     * validity and a validity period must be set, never both and never neither.
     */
    public static String MSG_MEMBER_VALID_DATE_ERROR = "永久有效与有效时间只能使用一个！";
    public static String MSG_MEMBER_VALID_DATE_ERROR_NULL = "有效时间和永久有效必须设置一个";
    public static String MSG_MEMBER_LOGO_TYPE_ERROR = "请选择图片文件!";
    public static String MSG_IMPORT_FILE_MISS = "文件不存在!";
    public static String MSG_IMPORT_FILE_ERROR = "文件导入失败!";
    public static String MSG_IMPORT_TXT_ERROR = "请选择TXT文件!";
    public static String MSG_IMPORT_EXCEL_ERROR = "请选择EXCEL文件!";
    public static String MSG_IMPORT_IMAGE_ERROR = "请选择PNG、JPG文件!";
    public static String MSG_MEMBER_NAME_ERROR = "会员名称不能为空!";
    public static String MSG_MEMBER_PHONE_ERROR = "会员手机号不能为空!";
    public static String MSG_MEMBER_CARD_NUMBER_ERROR = "会员卡号不能为空!";
    public static String MSG_PASSWORD_ERROR = "密码不能为空!";
    public static String MSG_PASSWORD_VALID_ERROR = "两次输入的密码,不一致!";
    public static String MSG_ADD_MEMBER_SUCCESS= "新增会员成功！";
    public static String MSG_UPDATE_MEMBER_SUCCESS = "更新会员信息成功";
    public static String MSG_MAKE_MEMBER_CARD_SUCCESS = "已重新发卡！";
    public static String MSG_USER_CODE_OR_ID_CARD_EXISTS = "编号或卡号已经存在";
    public static String MSG_USER_PHONE_EXISTS = "手机号已经存在";
    public static String MSG_USER_ADD_FAILURE = "添加失败";
    public static String MSG_USER_EDIT_FAILURE = "更新失败";
    public static String MSG_USER_PWD_FAILURE = "更新密码失败";
    public static String MSG_USER_PWD_SUCCESS = "更新密码成功";
    public static String MSG_USER_ADD_SUCCESS = "添加成功";
    public static String MSG_USER_EDIT_SUCCESS = "更新成功";
    public static String MSG_USER_THRONES_EDIT_FAILURE = "更新员工权限失败";
	public static String MSG_CAN_NOT_SAVE_RETURN_ORDER = "退货不能挂单";	
	/**
	 * This entry has no placeholder and ends in a colon and a space, so the limit is appended by
	 * concatenation. The next entry instead takes its limit through %s.
	 */
	public static String MSG_OVER_DISCOUNT_LIMIT = "超过权限允许的最低折扣: ";	
	public static String MSG_OVER_MENU_OFF_LIMIT = "超过权限允许的优惠金额【%s】";
	public static String MSG_NO_EMPLOYEE_PERMISSION = "您没有操作员工的权限！";
	public static String MSG_BOSS_CAN_NOT_UPDATE_PWD = "无权修改老板密码";
	public static String MSG_DELETE_ALL_ORDER = "删除全部订单?";
	public static String MSG_USER_NAME_OR_PDW_NULL = "用户名或密码不能为空";
	public static String MSG_USER_NAME_OR_PDW_ERROR = "用户名或密码错误";
	public static String MSG_USER_NOT_EXISTS = "用户不存在";
	public static String MSG_USER_NO_PERMISSION = "对不起,该用户权限不足!";
	public static String MSG_USER_ID_CARD_ERROR = "ID卡号错误!";
	public static String MSG_INPUT_USER_ID_CARD = "请输入ID卡号!";
	public static String MSG_INPUT_USER_CODE = "请输员工编号!";
	public static String MSG_INPUT_USER_PWD = "请输入员工密码!";
	public static String MSG_CONFIRM_ADD_COMMODITY = "商品不存在, 是否添加商品?";
	public static String MSG_HTTP_CONNECT_ERROR = "网络异常";
	public static String MSG_NO_SALESPERSON = "请选择营业员";
	public static String MSG_PROGRESS_BAR_TITLE = "程序正在启动，请耐心等待";
	public static String MSG_LESHUA_MERCHANT_NO_NULL = "乐刷商户号不能为空";
	public static String MSG_UNION_APPID_NULL = "银联appid不能为空";
	public static String MSG_DEVICE_STORE_NULL = "支付门店id不能为空";
	public static String MSG_MOBILEPAY_MERCHANTNO_NULL = "和包商户不能为空";
	public static String MSG_MOBILEPAY_PASSWORD_NULL = "和包密码不能为空";
	
	public static String MSG_SALES_HAS_ORDER = "销售页面有未处理的订单，不能退出";
	public static String MSG_ON_SALE_CANT_NOT_CHARGEBACK = "销售中， 不能退货";
	
	public static String MSG_SUNLOGINCLIENT_IS_NOT_FIND = "未找到向日葵";	
	public static String MSG_PRINTER_NOT_FIND = "打印机未设置";
	public static String MSG_PRINTER_ERROR = "打印异常,请检测打印机";
	public static String MSG_PRINTER_SERVICE_INVALID = "无效的打印服务";
	public static String MSG_PRINTER_ERROR2 = "打印异常";
	public static String MSG_EMPLOYEE_SETTING_INTERCEPT = "员工身份不能进入设置页面";
	public static String MSG_EMPLOYEE_YPOS = "员工身份不能进入后台";
	
	public static String MSG_DATA_EXCHANGE_NOW = "正在进行数据交换...";	
	public static String MSG_NETWORK_ERROR = "错误! 无法连接到服务器,请检查网络连接";
	public static String MSG_NETWORK_TIMEOUT = "请求服务器超时";	
	public static String MSG_NETWORK_DISCONNECTED = "网络连接已经断开";
	public static String MSG_NO_RETURN_COMMODITY = "无可退商品";
	public static String MSG_INPUT_COMMODITY = "请输入商品条码或者名称";
	public static String MSG_LINKMAN_TEL_ERROR = "联系电话格式有误";	
	public static String MSG_INPUT_COMPANY_PINYIN = "请输入简拼";	
	public static String MSG_INPUT_COMPANY_NAME = "请输入名称";	
	public static String MSG_INPUT_COMPANY_CLASSIFY_NAME = "请输入分类名字";	
	/**
	 * The same text as MSG_INPUT_COMPANY_CLASSIFY_NAME, kept as a separate field.
	 */
	public static String MSG_INPUT_COMMODITY_CLASSIFY_NAME = "请输入分类名字";	
	public static String MSG_COMPANY_INFO_NULL = "供应商为空";	
	public static String MSG_CLIENT_INFO_NULL = "客户不存在";	
	public static String MSG_COMPANY_INFO_FAILURE = "保存供应商失败";	
	public static String MSG_COMMODITY_CLASSIFY_FAILURE = "保存商品分类失败";	
	public static String MSG_COMMODITY_CLASSIFY_EXISTS = "商品分类已存在";
	public static String MSG_MEMBER_OVERDUE = "会员已过期";
	public static String MSG_MEMBER_ONCEC_CARD_OVERDUE = "次卡项目已过期";
	public static String MSG_MEMBER_DISABLE = "会员已停用";
	public static String MSG_MEMBER_RETRURN_CARD = "会员已退卡";
	public static String MSG_NO_PREINSTALL_COMMODIYTY = "未设置预设商品"; 
	public static String MSG_PROMOTION_NAME_NULL = "促销名称不能为空";
	public static String MSG_INVOICE_SAVE_NOT = "请先保存单据再进行打印";
	public static String MSG_INVOICE_GOODS_NULL = "至少存在一个商品!";
	public static String MSG_INVOICE_LOSS_SELECT = "请选择报类型!";
	public static String MSG_DELETE_FOOD_SALES_PROMOTION_ERROR = "删除失败!";
	public static String MSG_STOP_FOOD_SALES_PROMOTION_ERROR = "操作失败!";
	public static String MSG_BROWSE_NULL = "系统未设置默认浏览器!";
	public static String MSG_SAVE_ERROR = "保存失败!";
	public static String MSG_RETRUN_INPUT_ERROR = "退款不能超过订单金额!";
	public static String MSG_UPDATE_PRICE_ERROR = "同步价格失败!";
	public static String MSG_SAVE_SUCCESS = "保存成功!";
	public static String MSG_INPUT_NUMBER = "只能输入数字!";
	public static String MSG_DOWNLOAD_ELECTRONIC_SCALE_DATA_ERROR = "下传失败,请检查ip";
	public static String MSG_DOWNLOAD_ELECTRONIC_SCALE_DATA_SUCCESS = "下传成功";
	/**
	 * The arguments come in order, an int and then a String. String.format(MSG_DISCOUNT_0_100, 3,
	 * "折扣") gives 第【3】行，【折扣】范围0到100. Swapping them throws IllegalFormatConversionException.
	 */
	public static String MSG_DISCOUNT_0_100 = "第【%d】行，【%s】范围0到100";
	/**
	 * A row prefix ending in a full-width comma. Text concatenated after it completes the message,
	 * for example a range message for a given row.
	 */
	public static String MSG_THE_ROW = "第【%d】行，";
	public static String MSG_MEMBER_DISCOUNT_OVER_BASIC_DISCOUNT = "会员折扣不能大于零售折扣";
	public static String MSG_MEMBER_PRICE_OVER_BASIC_PRICE = "会员价不能大于零售价";
	
	public static String MSG_WEB_SERVICE_ERROR = "服务器异常";
	public static String MSG_INPUT_ERROR = "输入有误";
	public static String MSG_ELECTRONIC_SCALE_PARTNO_ERROR = "称重商品不能和计份商品相同";
	
	public static String MSG_REPRINT_IS_NOT_ALLOW = "重打小票-无权限";
	

	/**
	 * Yes/no display texts for boolean values.
	 */
	public static String TEXT_YES = "是";
	public static String TEXT_NO = "否";
	public static String TEXT_ALL = "全部";
	public static String TEXT_GIVE = "赠:";
	public static String TEXT_ONCE_CARD = "次卡:";
	public static String TEXT_DELETE = "删除";
	public static String TEXT_SAVE = "保存";	
	public static String TEXT_YUAN = "元";
	
	/**
	 * Index 0 is normal and index 1 is disabled once the string is split on commas. The next entry
	 * is ordered as on, then off.
	 */
	public static String TEXT_COMMODITY_STATUS = "正常,停用";
	public static String TEXT_COMMODITY_CONFIG = "开启,关闭";
	public static String MSG_ERROR_PARAM = "参数有误";
	
	
	/**
	 * The string begins with a comma, and String.split keeps a leading empty string, so index 0 is
	 * empty and the names start at index 1. For example, index 2 is 称重商品 and index 7 is 组合商品. 普通商品
	 * appears at both index 1 and index 8.
	 */
	public static String TEXT_COMMODITY_NATURE = ",普通商品,称重商品,计份商品,不定量,不定价,不定金额,组合商品,普通商品";
	/**
	 * After splitting: 0 not started, 1 disabled, 2 running, 3 ended.
	 */
	public static String TEXT_PROMOTION_STATUS = "未开始,已停用,促销中,已结束"; 
	/**
	 * The two adjacent commas leave empty entries at indices 6 and 7, which keeps N选多促销 at index 8
	 * and 限时折扣 at index 9. Removing the empty entries would shift both of those down.
	 */
	public static String TEXT_PROMOTION_TITLE = "商品促销,第几件起,第几件,赠送促销,换购促销,全场折扣,,,N选多促销,限时折扣";
	public static String TEXT_LOOP_TYPE = "按星期,按日期";
	/**
	 * The leading empty entry puts 一 at index 1 and 日 at index 7, so a weekday number from 1 to 7
	 * indexes the array directly.
	 */
	public static String TEXT_WEEK_DAY = ",一,二,三,四,五,六,日";
	/**
	 * The placeholders sit inside the list entries. After splitting, entry 3 needs two arguments,
	 * for example String.format("买%s送%s", 2, 1) gives 买2送1, while entry 4 needs one and starts
	 * with a space. Formatting the whole string at once would need every argument in sequence.
	 */
	public static String TEXT_PROMOTION_TYPE = "全部数量,第%s件起,第%s件,买%s送%s, %s元换购,全场折扣";
	/**
	 * This matches the first three options of TEXT_PROMOTION_TYPE, but the placeholders are
	 * replaced by 几, so the entries can be shown without formatting.
	 */
	public static String TEXT_PROMOTION_TYPE_SELECTED = "全部数量,第几件起,第几件";
	public static String TEXT_PROMOTION_PRICE_TYPE = "按价格,按折扣";
	public static String TEXT_SHOP = "本店";
	public static String TEXT_MERCHANT = "商户";
	
	/**
	 * Both protocol labels include the trailing colon.
	 */
	public static String TEXT_HTTP = "HTTP:";
	public static String TEXT_HTTPS = "HTTPS:";
	
	public static String TEXT_DETERMINE = "确定";
    
	public static String MSG_TIP_TXT_NULL ="必填项不能为空";
    public static String MSG_SELECT_BILLS = "请选择单据";
    
    public static String MSG_QUICK_ADD_COMMODITY_DISABLE = "未启用快速建档";
    public static String MSG_NO_INSTALL_COMMODITY = "无预设商品";
    public static String MSG_ENABLE_MERCHANT_PROMOTION_ERROR= "不能启用多个门店的促销";
    public static String MSG_DISABLE_MERCHANT_PROMOTION_ERROR= "不能停用多个门店的促销";
    public static String MSG_DELETE_MERCHANT_PROMOTION_ERROR = "不能删除多个门店的促销";
    public static String MSG_NO_COLOR_SELECT = "请选择其中其中一种颜色";
    public static String MSG_PRINT_MODEL_NON = "打印模板不存在";
    public static String MSG_PRINT_MODEL_SET_PRINT = "未设置【标签】打印机";
    /**
     * %s takes the name of the template whose print content is missing.
     */
    public static String MSG_PRINT_MODEL_CONTENT_NON = "%s-模板打印内容缺失";

    public static String MSG_SHOP_NULL = "未选择门店";
    
    public static String MSG_COMMODITY_CLEAR_SUCCESS = "清除商品档案成功";
	public static String MSG_COMMODITY_CLEAR_FALSE = "清除商品档案失败";
	public static String  MSG_EMPLOYEE_CLEAR_SUCCESS = "清除员工档案成功";
	public static String MSG_EMPLOYEE_CLEAR_FAILE = "清除员工档案失败";
	public static String MSG_MEMBER_CLEAR_SUCCESS = "清除会员档案成功";
	public static String MSG_MEMBER_CLEAR_FAILE = "清除会员档案失败";
	public static String MSG_MEMBER_BALANCE_INIT_SUCCESS = "会员余额初始化成功";
	public static String MSG_MEMBER_BALANCE_INIT_FAILE = "会员余额初始化失败";
	public static String MSG_MEMBER_INTEGRAL_INIT_SUCCESS = "会员积分初始化成功";
	public static String MSG_MEMBER_INTEGRAL_INIT_FAILE = "会员积分初始化失败";
	public static String MSG_GOODS_STOCK_INIT_SUCCESS = "商品库存初始化成功";
	public static String MSG_GOODS_STOCK_INIT_FAILE = "商品库存初始化失败";

	public static String MSG_BUSINESS_DATA_CLEAR_SUCCESS = "清除营业数据成功";
	public static String MSG_BUSINESS_DATA_CLEAR_FAILE = "清除营业数据失败";
	public static String MSG_BILL_DATA_CLEAR_SUCCESS = "清除单据数据成功";
	public static String MSG_BILL_DATA_CLEAR_FAILE = "清除单据数据失败";
	public static String MSG_MEMBER_CONSUME_DATA_CLEAR_SUCCESS = "清除会员销售数据成功";
	public static String MSG_MEMBER_CONSUME_DATA_CLEAR_FAILE = "清除会员销售数据失败";

	public static String MSG_SELECT_CLEAR_OBJECT = "请选择清除对象";

	public static String MSG_STOCK_BACKUP_EXIT = "门店已经存在一个未审核的备份单!";


	public static String MSG_MERCHANT_MESSAGE_GET_FAILE = "商户信息获取失败";

	public static String MSG_VERIFICATION_IS_NULL = "验证码不能为空";
	
	public static String MSG_VERIFICATION_IS_SEND = "请先发送验证码";
	
	public static String MSG_VERIFICATION_IS_EXPIRED = "验证码已经过期";

	public static String MSG_VERIFICATION_IS_ERROR = "输入验证码错误";

	/**
	 * Index 0 is not reviewed and index 1 is reviewed. The next entry runs from not transferred,
	 * through partly transferred, to fully transferred, at indices 0 to 2.
	 */
	public static String TEXT_STOCK_STATUS = "未审核,已审核";
	
	public static String TEXT_PURCHASE_STATUS = "未调拨,部分调拨,调拨完成";
	
	public static String TEXT_PURCHASE_STATUS_OVER = "该订单已经调拨完成";
	
	public static String MSG_CHOOSE_STOCK_BACKUP = "请先选择备份单";
	public static String MSG_STOCK_BACKUP_NOT_FOUND = "备份单不存在";
	public static String MSG_STOCK_COMPANY_BILL_NOT_FOUND = "账单不存在";
	public static String MSG_STOCK_COMPANY_BILL_PAY = "账单已结清";
	public static String MSG_STOCK_COMPANY_BILL_NOPAY = "自采无需结算";

	public static String MSG_STOCK_COMPANY_TYPE_JOINT_NOPAY = "联营的供应商无需结算";
	public static String MSG_STOCK_COMPANY_TYPE_PROXY_NOPAY = "代销的供应商无需结算";

	public static String MSG_STOCK_COMPANY_BILL_NOT_SAVE= "未保存";
	public static String MSG_STOCK_COMPANY_BILL_IS_REVIEW = "已审核";
	
	/**
	 * Transfer states follow TEXT_PURCHASE_STATUS. This message covers undoing the review of a
	 * document whose transfer has already started.
	 */
	public static String MSG_STOCK_HAD_ALLOCATION = "不能反审已经开始调拨的单据";
    public static String MSG_STOCK_NO_RE_REVIEW_PRICE_PERMISSION = "没有反审的权限";
    public static String MSG_STOCK_NO_PURCHASE_PRICE_PERMISSION = "没有查看进价的权限";
    public static String MSG_STOCK_NO_WHOLESALE_PRICE_PERMISSION = "没有查看批发价的权限";
    public static String MSG_STOCK_NO_COST_PRICE_PERMISSION = "没有查看成本的权限";

	public static String MSG_NO_BIG_COMMODITY_CLASSIFY = "未选择大分类";
	public static String MSG_NO_COMMODITY_CLASSIFY = "未选择分类";
	public static String MSG_HAS_SMALL_COMMODITY_CLASSIFY = "请先删除小分类";
	public static String MSG_HAS_COMMODITY_IN_CLASSIFY = "该分类下还有商品，请先处理分类下的商品";
	/**
	 * The same text as MSG_DELETE_SUCCESS further down, kept as a separate field.
	 */
	public static String MSG_DELETE_COMMODITY_CLASSIFY_SUCCESS = "删除成功";

	/**
	 * A fixed three-asterisk mask that stands in for hidden values.
	 */
	public static String TEXT_HIDE_TEXT = "***";
	public static String TEXT_SELECT_HAND_EMPLOYEE = "选择经手人";
	public static String TEXT_SELECT_WAREHOUSEKEEPER = "选择仓管";
	public static String TEXT_SELECT_WAREHOUSEKEEPER2 = "选择业务员";
	public static String TEXT_SALESMAN_NULL = "未选择业务员";

	public static String TEXT_NEW_ONLINE_ORDERS = "有新的网络订单";

	public static String MSG_STOCK_NO_MEET_BAN_SALE = "库存不足禁止销售";
	public static String MSG_STOCK_NO_MEET_TIPS = "该商品库存不足，请及时补充";
	public static String MSG_STOCK_MATERIAL_ERROR = "不能作为原材料";

	public static String MSG_SALES_PRICE_IS_LESS_THAN_COST_TIPS = "该商品销售价低于成本";
	public static String MSG_SALES_PRICE_IS_LESS_THAN_COST_BAN_SALE = "该商品销售价低于成本，禁止销售";

	public static String MSG_BACKUP_ORDER_HAS_MULTIPLE_INVENTORY_ORDERS = "该备份单有多个盘点单是否合并审核？";
	public static String MSG_BACKUP_ORDER_HAS_BEEN_REVIEWED = "该备份单已经审核完毕";

	public static String MSG_RECEIPT_NO_SET_PRINTER = "单据打印未设置打印机";
	public static String MSG_PRINT_INSTRUCTION_HAS_SEND = "已发送打印指令到单据打印机";
	public static String MSG_DOWNLOAD_SUCCESS = "下载成功";

	public static String MSG_CLASSIFY_EXIST = "分类已经存在";
	public static String MSG_DELETE_SUCCESS = "删除成功";
	public static String MSG_DELETE_STOCK_ERROR = "不能删除已审核单据";
    public static String MSG_SAVE_STOCK_TIMEOUT = "单据保存超时，请到列表中查询";
	public static String MSG_LOAD_STOCKBACKUP_DETAIL_ERROR = "获取备份单明细失败";
	public static String MSG_COMMODITY_NULL = "没选择商品";
	public static String MSG_UNKNOW = "未知错误";
	public static String MSG_PAY_NOT_SWEEP_CONFIGURED = "请先配置扫呗";
	public static String MSG_CONFIRM_PAYMENT_RESULT = "请与客户确认退款结果";
    public static String MSG_LOGIN_LIMIT_REACHED = "登录已达上限，现在退出";
	public static String MSG_EXPORT_SUCCESS = "导出成功";
	public static String PRINT_THE_SELECTED_SHIFT_SLIP = "确定打印该选中交班单吗?";  //确定打印该选中交班单吗?
	public static String MSG_RETURN_MACHINE = "消费机支付不支持在收银机上退款?";
	public static String MSG_RETURN_YOUXIN_PAY = "优信支付不支持在收银机上退款?";
	/**
	 * Gives the settings path, in full-width brackets, where the appid and access_token must be
	 * entered first.
	 */
	public static String MSG_YOUXIN_PAY_CONFIG = "请先在【设置-收银外设-优信支付】中配置appid和access_token";
	/**
	 * This entry and the next mirror each other: the two payment options exclude each other, and
	 * each message reports that the other option has been switched off.
	 */
	public static String MSG_YOUXIN_PAY_CONFLICT = "优信支付与消费机互斥，已关闭消费机";
	public static String MSG_CONSUME_MACHINE_CONFLICT = "消费机与优信支付互斥，已关闭优信支付";
	
	/**
	 * The serial port messages run from here to MSG_PORT_OPEN_FAIL, one for each failure when
	 * choosing, opening, listening on or closing a port.
	 */
	public static String MSG_PORT_INVALID = "先选择有效端口";
	public static String MSG_NO_SUCH_PORT = "没有这样的端口";
	public static String MSG_PORT_IN_USE = "端口使用异常";
	public static String MSG_UNSUPPORTED_COMM_OPERATION = "不支持的通讯操作异常";
	public static String MSG_TOO_MANY_LISTENERS = "太多监听";
	public static String MSG_PORT_CLOSE_FAIL = "关闭端口失败";
	public static String MSG_PORT_OPEN_FAIL = "串口打开失败";
	
	public static String MSG_CONN_SUCCESS = "连接消费机成功";
	public static String MSG_CONN_FAIL = "连接消费机失败";
	public static String MSG_PAY_OVER_HAS_CANCEL = "支付超时, 已取消";
	/**
	 * Unlike the rest, this text is English. A comparison using String.equals must match its case
	 * and spacing exactly.
	 */
	public static String MSG_READ_TIMED_OUT = "Read timed out";
	
	public static String MSG_SELECT_SEARCH_TIME = "请选择查询时间";
	/**
	 * The text has its subject 名称 built in, unlike the bare MSG_CAN_NOT_NULL fragment.
	 */
	public static String MSG_NAME_CANNOT_BE_EMPTY = "名称不能为空";
}
