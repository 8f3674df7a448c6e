/*
 * Translates the Chinese labels, dates and no-barcode product name that appear on printed receipts
 * into the configured print language. getInstance keeps one shared instance and rebuilds it
 * whenever a different language is asked for. Building it runs init, which pairs the
 * comma-separated Chinese keys with that language's translated values by position into textMap.
 * getText then maps a label through textMap, while getDate, getGoodsName and getFirstStrLength
 * change output only for Portugal, Portugal2 and Spanish.
 */
package com.hd.supermarket.printer;

import com.hd.supermarket.service.impl.CommodityServiceImpl;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PrintLanguage {

	public static final String LANG_HongKong = "HongKong";// 香港语言
	public static final String LANG_English = "English";// 英语
	public static final String LANG_Portugal = "Portugal";// 葡萄牙
	public static final String LANG_Portugal2 = "Portugal2";// 葡萄牙
	public static final String LANG_Spanish = "Spanish";// 西班牙语
	/**
	 * Printed instead of the no-barcode commodity name in Portugal, Portugal2 and Spanish output.
	 */
	public static final String UNCODED_GOODS = "produtos";// 未编码商品

	private static PrintLanguage instance;

	/**
	 * Stays null when the language is empty, because init returns early; it is empty for HongKong
	 * and English, whose value lists are empty, so getText returns keys unchanged in those cases.
	 */
	protected Map<String, String> textMap;

	// 中文
	protected String keys = "支付金额,月报表,日报表,开始时间,结束时间,日期/含税,条码/含税,不含税,税,税前金额,抹零,优惠,会员卡号,会员名称,储值余额,单价,单号,原价,品名,品名/条码,品名/单价,备注,应收金额,找零,收银,数量,时间,本次积分,税额,金额,剩余积分,补打,营业员,现金,银联,微信,支付宝,扫码支付,移动和包,其他,会员储值,积分抵现,赠,折扣,会员折扣,赠送,会员优惠,优惠,满减优惠,支付方式,在线支付,立即派送,送货上门,预约时间,操作,本次消费,到账金额,充值金额,赠送金额,剩余积分,项目名称,商品名称,寄存数量,寄存天数,领取数量,使用数量,剩余数量,次卡名称,调整方式,调整积分,兑换礼品,次,会员寄存单,会员领取单,会员次卡销售单,会员次卡消费单,会员消费单,会员充值单,会员积分冲减单,会员礼品兑换单,";
	/**
	 * Entries pair with keys purely by position, so each value list must keep the key order and
	 * may not be longer than keys; keys beyond the list's end stay untranslated.
	 */
	private String values = "";
	private String valuesHongKong = "";
	private String valuesPortugal = "Total,Relatório Mensal,Relatório Diário,Hora de Início,Hora de Fim,Data/IVA,No/IVA,S/IVA,IVA,Total,Limpar zero,Desconto,Membro No,Membro Nome,Membro Balanço,Unit,No,Preço,Descrição,Descrição,Descrição,Observações,Total,Troco,Caixa,Qty,Data,Integral,Iva,Total,Surplus Integral,Imprimir novamente,Empregado,Cash,Union,Wechat,Alipay,Saobei,Cmpay,Other,Membro Balanço,Membro Integral,Presente,Desconto,Membro Desconto,Presente,Membro Desconto,Desconto,Desconto,Pagamento,on-line,Entrega imediata,Entrega para CASA,Data de Reserva,Caixa,Este consumo,Total,Recarregamento,Presente,Surplus Integral,Projecto,Descrição,Qty depósito,Depósito Dias,Qty recebida,Qty utilizada,Qty restante,Nome,Ajustamento,Integral,Trocar presentes,vezes,";
	private String valuesPortugal2 ="Total,Relatório Mensal,Relatório Diário,Hora de Início,Hora de Fim,Data/IVA,No/IVA,S/IVA,IVA,Total sem/Iva,Limpar zero,Desconto,Membro No,Membro Nome,Membro Balanço,Preço,No,Preço,Nome,Nome,Nome,Observações,Total(MT),Troco(MT),Caixa,Qty,Data,Integral,Iva,Total,Surplus Integral,Imprimir novamente,Empregado,Recibo(MT),Union,Wechat,Alipay,Saobei,Cmpay,Other,Membro Balanço,Membro Integral,Presente,Desconto,Membro Desconto,Presente,Membro Desconto,Desconto,Desconto,Pagamento,on-line,Entrega imediata,Entrega para CASA,Data de Reserva,Caixa,Este consumo,Total,Recarregamento,Presente,Surplus Integral,Projecto,Name,Qty depósito,Depósito Dias,Qty recebida,Qty utilizada,Qty restante,Nome,Ajustamento,Integral,Trocar presentes,vezes,";
	private String valuseEngilsh = "";
	private String valuesSpanish = "Total,Informe mensual,Informe diario,Hora de inicio,Hora de finalización,Fecha/Impuestos incluidos,Código de barras/Impuestos incluidos,Impuestos excluidos,Impuestos,Total,Borrar cero,Descuento,Miembro Número,Miembro Nombre,Miembro Equilibrio,Unit,No,Preço,Descrição,Descrição,Descrição,Observações,Total,Troco,Caixa,Qty,Data,Integral,Iva,Total,Surplus Integral,Imprimir novamente,Empregado,Cash,Union,Wechat,Alipay,Saobei,Cmpay,Other,Membro Balanço,Membro Integral,Presente,Desconto,Membro Desconto,Presente,Membro Desconto,Desconto,Desconto,Pagamento,on-line,Entrega imediata,Entrega para CASA,Data de Reserva,Caixa,Este consumo,Total,Recarregamento,Presente,Surplus Integral,Projecto,Descrição,Qty depósito,Depósito Dias,Qty recebida,Qty utilizada,Qty restante,Nome,Ajustamento,Integral,Trocar presentes,vezes,";

	Set<String> set ;
	private void test(String key){
	}
	private String language;

	/**
	 * Exceptions from init are printed and swallowed, so the instance is still returned, possibly
	 * with textMap null or only partly filled.
	 */
	private PrintLanguage(String language) {
		if (language == null) {
			language = "";
		}
		this.language = language;
		try {
			this.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getDate(String date) {
		return getDate(date, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss");
	}

	/**
	 * If the string cannot be parsed into a date, the current time is formatted instead. With the
	 * defaults, a yyyy-MM-dd HH:mm:ss input is reordered to dd/MM/yyyy HH:mm:ss.
	 */
	public String getDate(String date, String format, String toFormat) {
		switch (language) {
		case LANG_Portugal:
		case LANG_Portugal2:
		case LANG_Spanish:
			// 葡萄牙 西班牙 日期格式转换
			try {
				Date d = DateUtils.dateStrToDate(date, format);
				if (d == null) {
					d = new Date();
				}
				String newDate = DateUtils.dateToDateStr(d, toFormat);
				return newDate == null ? date : newDate;
			} catch (Exception e) {
				// 转换失败时返回原日期
			}
		// An exception in the conversion ends up here and the original string is returned.
		default:
			break;
		}
		return date;
	}

	public String getGoodsName(String goodsName) {
		switch (language) {
		case LANG_Portugal:
		case LANG_Portugal2:
		case LANG_Spanish:
			// Only an exact match with the no-barcode name is replaced; every other name passes
			// through.
			if (CommodityServiceImpl.noBarCodeCommodityName.equals(goodsName)) {
				return UNCODED_GOODS;
			}
		default:
			break;
		}
		return goodsName;
	}

	/**
	 * Every colon is stripped from the key before lookup and one is put back after. For example,
	 * in Portugal "单价:" looks up "单价", finds "Unit" and returns "Unit:". A null key throws.
	 */
	public String getText(String key) {
		if (textMap == null) {
			return key;
		}
		boolean has = false;
		has = key.contains(":");
		String value = textMap.get(key.replaceAll(":", ""));
		if (value == null) {
			return key;
		}
		// A stored "::" becomes ":", and a value that already ends in a colon is returned as it
		// is, so no second colon is added.
		value = value.replace("::", ":");
		if (value.endsWith(":")) {
			return value;
		}
		return has ? value + ":" : value;
	}

	/**
	 * Synchronized because callers share one static instance. Asking for a different language
	 * replaces it, while earlier references keep the old translations.
	 */
	public static synchronized PrintLanguage getInstance(String language) {
		if (language == null) {
			language = "";
		}
		if (instance == null || !instance.language.equals(language)) {
			instance = new PrintLanguage(language);
		}
		return instance;
	}

	/**
	 * 调整汉字长度 翻译后需要调整宽度
	 */
	public int getFirstStrLength(int base, int offset) {
		// Column width for translated languages is base alone; Chinese-style output adds offset.
		// For example, base 10 and offset 2 give 10 in Portugal and 12 otherwise.
		switch (language) {
		case LANG_Portugal:
		case LANG_Portugal2:
		case LANG_Spanish:
			return base;
		}
		return base + offset;
	}

	private void init() {
		if (Utils.isEmpty(language)) {
			return;
		}
		switch (language) {
		case PrintLanguage.LANG_HongKong:
			values = valuesHongKong;
			break;
		case PrintLanguage.LANG_Portugal:
			values = valuesPortugal;
			break;
		case PrintLanguage.LANG_Portugal2:
			values = valuesPortugal2;
			break;
		case PrintLanguage.LANG_English:
			values = valuseEngilsh;
			break;
		case PrintLanguage.LANG_Spanish:
			values = valuesSpanish;
		default:
			break;
		}
		String[] keyArray = keys.split(",");
		// An empty list becomes a zero-length array; splitting "" would give one empty entry and
		// map the first key to "".
		String[] valueArray = values.isEmpty() ? new String[0] : values.split(",");
		textMap = new HashMap<>();
		for (int i = 0; i < valueArray.length; i++) {
			textMap.put(keyArray[i], valueArray[i]);
		}
	}

}
