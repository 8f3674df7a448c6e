/*
 * Static helpers used across the till. They supply null-safe defaults and comparisons, tolerant
 * parsing of input-box text, and money and quantity formatting driven by Config's scale, rounding
 * mode and patterns. They also cover reflective bean copying and property access, JSON and XML
 * checks, the sorted key=value string for payment and cloud requests, random ids, barcode, phone
 * and IP checks, text and hex conversions for the serial scale, and a few Swing and system checks.
 * Several helpers chain: formatMoney runs toBigDecimal, initValue and parseMoney before format.
 * generateNonceStr and orderCode share one SecureRandom.
 */
package com.hd.supermarket.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.swing.MessageDialog;
import org.dom4j.DocumentHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyDescriptor;
import java.io.Closeable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 通用工具类
 */
public class Utils {

    private static Logger logger = LoggerFactory.getLogger(Utils.class);

    /**
     * Boxed constants; initValue(Integer) and zeroValue hand back ZERO itself.
     */
    public static final Integer ZERO = 0;
    public static final Integer ONE = 1;
    public static final Integer TWO = 2;
    public static final Integer THREE = 3;

    public static final BigDecimal HUNDRED = new BigDecimal(100);
    /** 会员充值、消费金额上下限（负充值另有勾选项，输入的金额不能为负） */
    public static final BigDecimal MAX_AMOUNT = new BigDecimal(99999999);
    public static final BigDecimal LOW_AMOUNT = BigDecimal.ZERO;

    /** 带符号小数 / 带符号整数（串口秤重量） */
    public static final Pattern PATTERN_DECIMAL = Pattern.compile("-?\\d+(\\.\\d+)?");
    /**
     * Integer only, with an optional minus sign; callers using matches() need the whole text to
     * fit.
     */
    public static final Pattern PATTERN_NUMBER = Pattern.compile("-?\\d+");

    /**
     * Group 1 holds the four hex digits after a literal backslash-u, which unicodeToString turns
     * into a char.
     */
    private static final Pattern PATTERN_UNICODE = Pattern.compile("\\\\u(\\p{XDigit}{4})");
    private static final Pattern PATTERN_IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /**
     * Eleven digits, starting with 1 and then 3 to 9.
     */
    private static final Pattern PATTERN_MOBILE = Pattern.compile("1[3-9]\\d{9}");
    /**
     * Either a mobile number or an optional area code (0 plus two or three digits, dash optional),
     * seven or eight digits, and an optional dash with a one- to six-digit extension, e.g.
     * "010-12345678-123".
     */
    private static final Pattern PATTERN_TEL = Pattern.compile("1[3-9]\\d{9}|(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?");
    private static final String NONCE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Shared by generateNonceStr and orderCode.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** GB2312 一级汉字按拼音排序，各声母首字的区位码；最后一项为一级汉字的结束 */
    private static final int[] PINYIN_AREA = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
            3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * 23 letters, one for each half-open range [PINYIN_AREA[i], PINYIN_AREA[i+1]), which is why
     * PINYIN_AREA holds one more entry; I, U and V have no range.
     */
    private static final char[] PINYIN_LETTER = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();

    // ---------------------------------------------------------------- 判空 / 比较

    /**
     * null、空白字符串、空集合、空 Map、空数组为空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        // Strings are trimmed, so "  " counts as empty, while a number such as 0 never does.
        if (obj instanceof CharSequence) {
            return obj.toString().trim().isEmpty();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * 数值不为 null 且大于 0
     */
    public static boolean greaterZero(Number number) {
        // A non-BigDecimal number goes through its toString, so 0.5f is compared as 0.5.
        return number != null && toBigDecimal(number).signum() > 0;
    }

    public static <T> T ifNull(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static <T, R> R ifPresent(T obj, Function<? super T, R> function) {
        return obj == null ? null : function.apply(obj);
    }

    public static <T> T ternaryOperator(Boolean condition, T trueValue, T falseValue) {
        // A null condition selects falseValue.
        return Boolean.TRUE.equals(condition) ? trueValue : falseValue;
    }

    /**
     * 把 value 限制在 [min, max] 内
     */
    public static <T extends Comparable<? super T>> T range(T min, T value, T max) {
        // A null value yields min. Otherwise the value is clamped, e.g. range(1, 5, 3) gives 3 and
        // range(1, 0, 3) gives 1.
        if (value == null || value.compareTo(min) < 0) {
            return min;
        }
        return value.compareTo(max) > 0 ? max : value;
    }

    /**
     * min <= value <= max
     */
    public static <T extends Comparable<? super T>> boolean between(T min, T value, T max) {
        // Both ends are inclusive, and a null value is never in range.
        return value != null && value.compareTo(min) >= 0 && value.compareTo(max) <= 0;
    }

    public static BigDecimal min(BigDecimal a, BigDecimal b) {
        if (a == null || b == null) {
            // When only one side is null the other is returned; when both are null the result is
            // null. max below follows the same rule.
            return a == null ? b : a;
        }
        return a.min(b);
    }

    public static BigDecimal max(BigDecimal a, BigDecimal b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        return a.max(b);
    }

    /**
     * 单价须在 [0,100000000) 间
     */
    public static boolean checkPrice(BigDecimal price) {
        // compareTo ignores scale, so 100000000.00 fails just like 100000000, while 99999999.99
        // passes.
        return price != null && price.signum() >= 0 && price.compareTo(new BigDecimal(100000000)) < 0;
    }

    /**
     * 数量须在 [0,100000) 间
     */
    public static boolean checkQty(BigDecimal qty) {
        return qty != null && qty.signum() >= 0 && qty.compareTo(new BigDecimal(100000)) < 0;
    }

    // ---------------------------------------------------------------- 初始值

    public static BigDecimal initValue(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    public static Integer initValue(Integer value) {
        return value == null ? ZERO : value;
    }

    public static Long initValue(Long value) {
        return value == null ? 0L : value;
    }

    public static String initValue(String value) {
        return value == null ? "" : value;
    }

    public static Boolean initValue(Boolean value) {
        return value == null ? Boolean.FALSE : value;
    }

    /**
     * 把对象中为 null 的 BigDecimal/Integer/Long/String/Boolean 字段置为零值，excludeFields（逗号分隔）除外
     */
    public static void initObject(Object obj, String excludeFields) {
        if (obj == null) {
            return;
        }
        // A null or blank excludeFields gives an empty set, so every eligible field is filled.
        Set<String> excludes = new HashSet<>(strToStrList(excludeFields));
        // Walks from the runtime class up through every superclass, stopping before Object, so
        // inherited fields are filled too.
        for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
                        || excludes.contains(field.getName())) {
                    continue;
                }
                // Primitive and other field types get null here and are skipped; fields already
                // holding a value are never overwritten.
                Object zero = zeroValue(field.getType());
                if (zero == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(obj) == null) {
                        field.set(obj, zero);
                    }
                } catch (Exception e) {
                    // A failure on one field is logged and the loop carries on with the next
                    // field.
                    logger.warn("initObject {}.{}: {}", clazz.getSimpleName(), field.getName(), e.getMessage());
                }
            }
        }
    }

    /**
     * Matches the declared field type exactly; a null result tells initObject to leave the field
     * alone.
     */
    private static Object zeroValue(Class<?> type) {
        if (type == BigDecimal.class) {
            return BigDecimal.ZERO;
        } else if (type == Integer.class) {
            return ZERO;
        } else if (type == Long.class) {
            return 0L;
        } else if (type == String.class) {
            return "";
        } else if (type == Boolean.class) {
            return Boolean.FALSE;
        }
        return null;
    }

    // ---------------------------------------------------------------- 解析

    private static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return null;
        }
        // BigDecimal is returned as is. Any other value goes through parseBigDecimal on its text,
        // so blank becomes 0 and unparseable text becomes null.
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return parseBigDecimal(value.toString());
    }

    /**
     * 去掉千分位逗号后解析；空白为 0（未填的金额输入框），不是数字时返回 null
     */
    public static BigDecimal parseBigDecimal(String str) {
        // Examples: "1,234.50" gives 1234.50, "  " gives 0 and "12a" gives null, so callers must
        // tell a null result apart from zero.
        if (isEmpty(str)) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(str.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 空白为 0（未填的数量输入框），不是整数时返回 null
     */
    public static Integer parseInteger(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        try {
            // Decimals and overflow fail here, so "1.5" and "3000000000" both give null.
            return Integer.valueOf(str.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static double parseDouble(String str) {
        // Unlike the two parsers above, blank or non-numeric text throws NumberFormatException,
        // and null throws NullPointerException.
        return Double.parseDouble(str.trim());
    }

    /**
     * 整数或小数，可带负号，不允许空白
     */
    public static boolean isNumber(String str) {
        // The whole string must match, so " 1", "1." and ".5" are rejected while "-0.5" is
        // accepted.
        return str != null && PATTERN_DECIMAL.matcher(str).matches();
    }

    /**
     * 按金额位数及舍入方式取整（默认两位、四舍五入），null 原样返回
     */
    public static BigDecimal parseMoney(BigDecimal value) {
        // Scale and rounding mode are read from Config on each call.
        return value == null ? null : value.setScale(Config.getMoneyScale(), Config.getMoneyRoundMode());
    }

    /**
     * 取出文字中的全部数字，如 "x2 送1.5" 得到 [2, 1.5]
     */
    public static List<BigDecimal> extractNumbernew(String str) {
        List<BigDecimal> list = new ArrayList<>();
        if (str == null) {
            return list;
        }
        // A hyphen directly before digits is taken as a sign, so "x-2" yields -2, and "1.2.3"
        // yields [1.2, 3].
        Matcher matcher = PATTERN_DECIMAL.matcher(str);
        while (matcher.find()) {
            list.add(new BigDecimal(matcher.group()));
        }
        return list;
    }

    /**
     * 逗号分隔的 id 串转 Long 列表，跳过空项和非数字项
     */
    public static List<Long> strToList(String str) {
        List<Long> list = new ArrayList<>();
        for (String s : strToStrList(str)) {
            try {
                // Example: "1, a,,3" gives [1, 3], with "a" logged and skipped.
                list.add(Long.valueOf(s));
            } catch (NumberFormatException e) {
                logger.warn("strToList skip: {}", s);
            }
        }
        return list;
    }

    /**
     * 逗号分隔的串转列表，去掉空项
     */
    public static List<String> strToStrList(String str) {
        if (isEmpty(str)) {
            return new ArrayList<>();
        }
        // Each piece is trimmed and blanks dropped, so ",a, ,b," gives [a, b].
        return Arrays.stream(str.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- 格式化

    private static String format(DecimalFormat pattern, BigDecimal value) {
        // The pattern, which may be Config's instance, is cloned so that setting the rounding mode
        // does not change it; a null value formats as zero.
        DecimalFormat format = (DecimalFormat) pattern.clone();
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(initValue(value));
    }

    /**
     * 金额：千分位、按金额位数四舍五入，如 1234.565 → "1,234.57"；null 为 "0.00"
     */
    public static String formatMoney(Object value) {
        // Text is parsed too, and null or unparseable input becomes 0. The value is rounded twice:
        // first to Config's scale and mode, then HALF_UP to the pattern's fraction digits, so both
        // settings affect the result when they differ.
        return format(Config.getMoneyFormat(), parseMoney(initValue(toBigDecimal(value))));
    }

    /**
     * 三位小数，如 12.3456 → "12.346"
     */
    public static String formatAmount(BigDecimal value) {
        // A null value formats as zero.
        return format(Config.getAmountFormat(), value);
    }

    /**
     * 成本价，四位小数
     */
    public static String formatCostPrice(BigDecimal value) {
        // Always four decimals, e.g. 1.23456 gives "1.2346" and 1234 gives "1,234.0000".
        return format(new DecimalFormat("#,##0.0000"), value);
    }

    /**
     * 数量等：去掉末尾的 0，最多三位小数，如 2.500 → "2.5"
     */
    public static String formatNumber(Number value) {
        // Trailing zeros go and the third decimal rounds HALF_UP, so 1234.50 gives "1,234.5" and
        // 0.0005 gives "0.001".
        return format(new DecimalFormat("#,##0.###"), toBigDecimal(value));
    }

    public static String toString(Object obj) {
        if (obj == null) {
            return "";
        }
        // toPlainString avoids exponent notation, so BigDecimal 1E+3 prints as "1000";
        // generateSignature relies on this for signed values.
        return obj instanceof BigDecimal ? ((BigDecimal) obj).toPlainString() : obj.toString();
    }

    public static String formateLocaleShortDate(Date date) {
        return date == null ? "" : DateUtils.dateToDateStr(date, DateUtils.DATE_FORMAT_8);
    }

    /**
     * 导航栏时钟：[日期, 时间, 星期]
     */
    public static String[] formatCurrentTime() {
        // One Date feeds all three parts so they agree even across a second boundary; the weekday
        // comes out in Chinese through Locale.CHINA.
        Date now = new Date();
        return new String[]{DateUtils.dateToDateStr(now, DateUtils.DATE_FORMAT_3),
                DateUtils.dateToDateStr(now, DateUtils.DATE_FORMAT_6),
                new SimpleDateFormat("EEEE", Locale.CHINA).format(now)};
    }

    /**
     * 姓名脱敏：张三 → 张*，欧阳娜娜 → 欧**娜
     */
    public static String hideName(String name) {
        if (isEmpty(name)) {
            return "";
        }
        // Length is counted after trimming and in chars, so a single character is returned
        // unmasked and "ABC" gives "A*C".
        name = name.trim();
        if (name.length() == 1) {
            return name;
        }
        if (name.length() == 2) {
            return name.charAt(0) + "*";
        }
        StringBuilder sb = new StringBuilder().append(name.charAt(0));
        for (int i = 1; i < name.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(name.charAt(name.length() - 1)).toString();
    }

    // ---------------------------------------------------------------- 集合 / Bean

    public static Map<String, Object> getMap(String key, Object value) {
        // Returns a new HashMap, so callers can add more entries.
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static Map<String, Object> getEmptyMap() {
        return new HashMap<>();
    }

    public static BigDecimal bigSum(Collection<BigDecimal> values) {
        // Uses the identity mapper; null elements are skipped.
        return bigSum(values, v -> v);
    }

    public static BigDecimal bigSum(Stream<BigDecimal> values) {
        // Drains the stream into a list first, so the stream cannot be reused afterwards.
        return bigSum(values.collect(Collectors.toList()));
    }

    /**
     * 按 mapper 取值求和，null 按 0 计
     */
    public static <T> BigDecimal bigSum(Collection<T> list, Function<? super T, BigDecimal> mapper) {
        // A null list gives 0. Null elements are skipped and null mapped values count as 0, so
        // [1.5, null, 2] sums to 3.5.
        BigDecimal sum = BigDecimal.ZERO;
        if (list == null) {
            return sum;
        }
        for (T t : list) {
            if (t != null) {
                sum = sum.add(initValue(mapper.apply(t)));
            }
        }
        return sum;
    }

    /**
     * 经 JSON 深拷贝为同一类型
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T src) {
        // Goes through fastjson serialization of the runtime class, so only properties the
        // serializer writes and the parser can set survive the copy.
        return src == null ? null : (T) JSON.parseObject(JSON.toJSONString(src), src.getClass());
    }

    /**
     * 经 JSON 深拷贝为 clazz 类型，同名属性复制
     */
    public static <T> T deepCopy(Object src, Class<T> clazz) {
        return src == null ? null : JSON.parseObject(JSON.toJSONString(src), clazz);
    }

    public static <T> List<T> deepCopy(List<?> src, Class<T> clazz) {
        // A null list gives null, not an empty list.
        return src == null ? null : JSON.parseArray(JSON.toJSONString(src), clazz);
    }

    /**
     * 逐个用 BeanUtils.copyProperties 转为 clazz 类型（浅拷贝），null 得空列表
     */
    public static <T> List<T> copyProperties(List<?> src, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (src == null) {
            return list;
        }
        for (Object o : src) {
            // instantiateClass needs a usable no-arg constructor. A null source element still
            // yields a default target, so the result has as many elements as src.
            T target = BeanUtils.instantiateClass(clazz);
            if (o != null) {
                BeanUtils.copyProperties(o, target);
            }
            list.add(target);
        }
        return list;
    }

    /**
     * 按属性名读取；属性不存在或值为 null 时返回 defaultValue
     */
    public static Object getProperties(Object bean, String name, Object defaultValue) {
        if (bean == null || isEmpty(name)) {
            return defaultValue;
        }
        // Reads through the bean getter found by PropertyDescriptor, not through the field itself.
        PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(bean.getClass(), name);
        if (pd == null || pd.getReadMethod() == null) {
            return defaultValue;
        }
        try {
            Object value = pd.getReadMethod().invoke(bean);
            return value == null ? defaultValue : value;
        } catch (Exception e) {
            // A getter that throws is logged and treated like a missing value.
            logger.warn("getProperties {}.{}: {}", bean.getClass().getSimpleName(), name, e.getMessage());
            return defaultValue;
        }
    }

    /**
     * 按属性名写入；属性不存在时忽略
     */
    public static void setProperties(Object bean, String name, Object value) {
        if (bean == null || isEmpty(name)) {
            return;
        }
        PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(bean.getClass(), name);
        if (pd == null || pd.getWriteMethod() == null) {
            logger.warn("setProperties: {} has no property {}", bean.getClass().getSimpleName(), name);
            return;
        }
        try {
            // A value of the wrong type makes invoke throw; the exception is caught and logged,
            // and the property is left as it was.
            pd.getWriteMethod().invoke(bean, value);
        } catch (Exception e) {
            logger.warn("setProperties {}.{}={}: {}", bean.getClass().getSimpleName(), name, value, e.getMessage());
        }
    }

    // ---------------------------------------------------------------- JSON / XML / 签名

    /**
     * 0：JSON 对象，1：JSON 数组，-1：不是 JSON
     */
    public static int isJSON(String str) {
        if (isEmpty(str)) {
            return -1;
        }
        try {
            // Scalars parse to other types, so "123" or "true" give -1 as well.
            Object obj = JSON.parse(str);
            if (obj instanceof JSONObject) {
                return 0;
            }
            if (obj instanceof JSONArray) {
                return 1;
            }
        } catch (Exception e) {
            // 不是 JSON
        }
        return -1;
    }

    public static boolean isXmlDocument(String str) {
        // The cheap "<" test keeps plain text and JSON away from the XML parser.
        if (isEmpty(str) || !str.trim().startsWith("<")) {
            return false;
        }
        try {
            DocumentHelper.parseText(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 根元素的子元素转为 JSON：叶子为文本，重复的名字为数组
     */
    public static JSONObject convertXmlToJson(String xml) {
        try {
            return XMLUtils.toJson(DocumentHelper.parseText(xml).getRootElement(), false);
        } catch (Exception e) {
            // Unparseable XML is logged and yields an empty object rather than null.
            logger.error("convertXmlToJson", e);
            return new JSONObject();
        }
    }

    /**
     * 参数按名字的 ASCII 码升序拼成 "k1=v1&k2=v2"，值为 null 或空的参数不参与。
     * 支付接口在其后拼接密钥再做 MD5，云端接口直接把它作为表单提交。
     */
    public static String generateSignature(JSONObject params) {
        if (params == null) {
            return "";
        }
        // TreeMap orders String keys by char value, which is ASCII order for ASCII names. Unlike
        // RSASignature.getOrderContent, this does not drop a "sign" key, and it also drops
        // whitespace-only strings and empty collections. Example: {b:"2", a:1, c:""} gives
        // "a=1&b=2".
        return new TreeMap<>(params).entrySet().stream()
                .filter(e -> isNotEmpty(e.getValue()))
                .map(e -> e.getKey() + "=" + toString(e.getValue()))
                .collect(Collectors.joining("&"));
    }

    // ---------------------------------------------------------------- 编号

    public static String generateUUID() {
        // 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 32 位随机字母数字串
     */
    public static String generateNonceStr() {
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < 32; i++) {
            // Each position is drawn uniformly from the 62 characters in NONCE_CHARS.
            sb.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 支付单号：yyyyMMddHHmmssSSS + 3 位随机数
     */
    public static String orderCode() {
        // Gives 20 digits: a 17-digit timestamp plus the random number zero-padded to three, so 7
        // becomes "007". Two codes from the same millisecond differ only by that suffix.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + String.format("%03d", RANDOM.nextInt(1000));
    }

    // ---------------------------------------------------------------- 校验

    public static boolean validateIPAddress(String ip) {
        // Leading and trailing spaces are trimmed before matching.
        return ip != null && PATTERN_IPV4.matcher(ip.trim()).matches();
    }

    public static boolean validatePhone(String phone) {
        return phone != null && PATTERN_MOBILE.matcher(phone.trim()).matches();
    }

    /**
     * 手机号或固定电话（可带区号、分机号）
     */
    public static boolean isLinkMamTel(String tel) {
        return tel != null && PATTERN_TEL.matcher(tel.trim()).matches();
    }

    public static boolean isImageFile(String fileName) {
        // Checks only the lowercase file name; at least one character must come before the dot.
        return fileName != null && fileName.toLowerCase().matches(".+\\.(jpg|jpeg|png|gif|bmp)");
    }

    public static boolean isEan13(String code) {
        return checkEan(code, 13);
    }

    public static boolean isEan18(String code) {
        return checkEan(code, 18);
    }

    /**
     * GS1 校验位：从最右边的数据位起权重依次为 3、1、3…，校验位 = (10 - 加权和 % 10) % 10
     */
    private static boolean checkEan(String code, int length) {
        // Only digits, and exactly the requested length.
        if (code == null || code.length() != length || !code.matches("[0-9]+")) {
            return false;
        }
        int sum = 0;
        // Weights run 3, 1, 3… from the last data digit leftwards, because 4 - weight swaps them.
        // Example "1234567890128": the weighted sum of the first twelve digits is 92, (10 - 2) %
        // 10 = 8, which equals the last digit.
        for (int i = length - 2, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += (code.charAt(i) - '0') * weight;
        }
        // The outer % 10 turns a sum that ends in 0 into check digit 0 rather than 10.
        return (10 - sum % 10) % 10 == code.charAt(length - 1) - '0';
    }

    // ---------------------------------------------------------------- 文字转换

    /**
     * 汉字取拼音首字母（GB2312 一级汉字），字母数字转大写保留，其它字符忽略
     */
    public static String getPinYinHeadChar(String str) {
        StringBuilder sb = new StringBuilder();
        if (str == null) {
            return "";
        }
        Charset gb2312 = Charset.forName("GB2312");
        for (char c : str.toCharArray()) {
            // ASCII letters and digits are kept in upper case; other ASCII characters are dropped.
            if (c < 128) {
                if (Character.isLetterOrDigit(c)) {
                    sb.append(Character.toUpperCase(c));
                }
                continue;
            }
            byte[] bytes = String.valueOf(c).getBytes(gb2312);
            // A character GB2312 cannot encode becomes a single replacement byte and is skipped
            // here.
            if (bytes.length != 2) {
                continue;
            }
            // Each byte minus 160 gives the zone and position, combined as zone*100+position;
            // bytes 0xB0 0xA1 give 16*100+1 = 1601, the first entry of PINYIN_AREA.
            int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
            for (int i = 0; i < PINYIN_LETTER.length; i++) {
                // Ranges are half-open. Codes below the first entry or at or above the last match
                // nothing, so such characters add no letter.
                if (code >= PINYIN_AREA[i] && code < PINYIN_AREA[i + 1]) {
                    sb.append(PINYIN_LETTER[i]);
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * 全角转半角，notConvertSet 中的字符不转
     */
    public static String toDBC(String input, Set<Character> notConvertSet) {
        if (input == null) {
            return null;
        }
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (notConvertSet != null && notConvertSet.contains(chars[i])) {
                continue;
            }
            // The ideographic space maps to an ASCII space. U+FF01 to U+FF5E shift down by 65248
            // to U+0021 to U+007E, so U+FF21 becomes 'A'.
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] > '\uFF00' && chars[i] < '\uFF5F') {
                chars[i] = (char) (chars[i] - 65248);
            }
        }
        return new String(chars);
    }

    /**
     * 去掉密钥文本中的空白和换行
     */
    public static String strReplace(String str) {
        // \s covers spaces, tabs, carriage returns and line feeds.
        return str == null ? null : str.replaceAll("\\s", "");
    }

    /**
     * 文件名中不能用的字符及空白替换为 replacement
     */
    public static String specialCharactersOut(String str, String replacement) {
        // Each bad character is replaced on its own, so "a b/c" with "_" gives "a_b_c".
        // replacement is a regex replacement string, so "$" or "\" in it are special.
        return str == null ? "" : str.replaceAll("[\\\\/:*?\"<>|\\s]", replacement);
    }

    public static String stringToUnicode(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : initValue(str).toCharArray()) {
            sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    /**
     * 把 \\uXXXX 还原为字符，其它内容不变
     */
    public static String unicodeToString(String str) {
        if (str == null) {
            return null;
        }
        Matcher matcher = PATTERN_UNICODE.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement stops a decoded "$" or "\" from being read as a group reference.
            // Hex may be in either case, so the output of stringToUnicode comes back unchanged.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        return matcher.appendTail(sb).toString();
    }

    /**
     * 各字符的 ASCII 码，以逗号分隔
     */
    public static String stringToAscii(String str) {
        // chars() yields UTF-16 values, so "AB" gives "65,66" and non-ASCII characters give
        // numbers above 127.
        return initValue(str).chars().mapToObj(String::valueOf).collect(Collectors.joining(","));
    }

    // ---------------------------------------------------------------- 十六进制（串口）

    /**
     * 字节转大写十六进制串，不带分隔符
     */
    public static String printHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Masking with 0xff prints negative bytes as two digits, e.g. (byte) -1 gives
                // "FF".
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    public static byte[] hexToByteArr(String hex) {
        // Whitespace is removed, so "31 2E" works. An odd length gets a leading zero, so "ABC"
        // gives [0x0A, 0xBC]. Null or non-hex text throws.
        String s = hex.replaceAll("\\s", "");
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] hex2byte(String hex) {
        return hexToByteArr(hex);
    }

    /**
     * 十六进制串按字节转为 ASCII 文字，如 "312E3235" → "1.25"
     */
    public static String convertHexToString(String hex) {
        // ISO-8859-1 maps each byte to exactly one char, so no byte is dropped or merged.
        return new String(hexToByteArr(hex), Charset.forName("ISO-8859-1"));
    }

    public static Integer convertHexToInt(String hex) {
        // Parsing as long and then casting keeps the low 32 bits, so "FFFFFFFF" gives -1, which
        // Integer.parseInt would reject.
        return (int) Long.parseLong(hex.trim(), 16);
    }

    public static String intToHex(Integer value) {
        // Negative values print in two's complement, e.g. -1 gives "FFFFFFFF", which
        // convertHexToInt maps back to -1.
        return Integer.toHexString(value).toUpperCase();
    }

    // ---------------------------------------------------------------- 界面

    public static Color RGB(int r, int g, int b) {
        return new Color(r, g, b);
    }

    /**
     * 灰色 RGB(v, v, v)
     */
    public static Color RGB(int value) {
        return new Color(value, value, value);
    }

    /**
     * 颜色转 "#rrggbb"，与 Color.decode 对应
     */
    public static String RGB2Encode(Color color) {
        // Lowercase hex, and alpha is dropped.
        return color == null ? null : String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * 类路径中的图片，如 "/images/new.png"；找不到时返回空图标
     */
    public static ImageIcon getImageIcon(String path) {
        // A path with a leading "/" resolves from the classpath root; without it, the path
        // resolves against this class's package.
        URL url = Utils.class.getResource(path);
        if (url == null) {
            logger.warn("图片不存在: {}", path);
            // An empty icon rather than null lets callers use the result without a check.
            return new ImageIcon();
        }
        return new ImageIcon(url);
    }

    /**
     * child 居中于 parent 的位置；parent 为空或未显示时居中于屏幕
     */
    public static Point centerPoint(Component parent, Component child) {
        // getBounds is relative to the parent's own container, so the point is in screen terms
        // only for a top-level parent. The screen fallback uses the maximum window bounds, which
        // leave out areas such as a taskbar.
        Rectangle bounds = parent != null && parent.isShowing() ? parent.getBounds()
                : GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // The result is not clamped, so a child larger than the bounds gets a negative offset.
        return new Point(bounds.x + (bounds.width - child.getWidth()) / 2, bounds.y + (bounds.height - child.getHeight()) / 2);
    }

    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            // Close errors are logged and never thrown to the caller.
            stream.close();
        } catch (Exception e) {
            logger.warn("closeStream: {}", e.getMessage());
        }
    }

    // ---------------------------------------------------------------- 任务列表 / 系统检查

    /**
     * 正在运行的进程名（可执行文件名）
     */
    public static List<String> getAllTask() {
        // Processes whose command is not visible to this JVM are left out; names keep their
        // extension, which filterTaskName removes.
        return ProcessHandle.allProcesses()
                .map(p -> p.info().command())
                .filter(Optional::isPresent)
                .map(c -> Paths.get(c.get()).getFileName().toString())
                .collect(Collectors.toList());
    }

    /**
     * 去掉 .exe 后缀并去重，如 WxpayFaceService.exe → WxpayFaceService
     */
    public static List<String> filterTaskName(List<String> tasks) {
        if (tasks == null) {
            return new ArrayList<>();
        }
        // The ".exe" suffix is removed case-insensitively and only at the end, and distinct keeps
        // first-seen order, so ["a.EXE", "a", " b.exe "] gives ["a", "b"].
        return tasks.stream().filter(Utils::isNotEmpty)
                .map(t -> t.trim().replaceFirst("(?i)\\.exe$", ""))
                .distinct().collect(Collectors.toList());
    }

    /**
     * 打印机默认名称：未被占用的最小正整数
     */
    public static String nextPrintName(List<String> printNames) {
        int i = 1;
        // Example: ["1", "2", "4"] gives "3", and a null list gives "1".
        while (printNames != null && printNames.contains(String.valueOf(i))) {
            i++;
        }
        return String.valueOf(i);
    }

    /**
     * 当前门店是否在设置 flowSaveShops（逗号分隔的门店 id）中：这些门店永久保存前台流水，不清理也不显示保存天数设置
     */
    public static boolean checkFlowSaveShop() {
        Long shopId = Session.currentSession().getShopId();
        // The setting is read on every call. Non-numeric ids are dropped by strToList, and
        // contains compares Long values with equals.
        return shopId != null && strToList(ConfigProperties.getString("flowSaveShops", "")).contains(shopId);
    }

    /**
     * 本机时间与服务器时间相差超过 5 分钟时提示校准（后台取服务器应答头中的时间）
     */
    public static void checkTime() {
        // Runs on its own named thread so a slow server cannot freeze the UI. The dialog is posted
        // back through invokeLater because Swing must be used on the event thread.
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(App.Server.SERVER_URL).openConnection();
                // HEAD is enough because only the response headers are needed.
                conn.setRequestMethod("HEAD");
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                // getDate reads the Date header and returns 0 when it is missing, which the check
                // below treats as nothing to compare.
                long serverTime = conn.getDate();
                conn.disconnect();
                if (serverTime <= 0) {
                    return;
                }
                // Integer division truncates, so a gap of 4 min 59 s counts as 4 and raises no
                // prompt; abs makes a slow clock and a fast clock equal.
                long minutes = Math.abs(System.currentTimeMillis() - serverTime) / 60000;
                if (minutes >= 5) {
                    SwingUtilities.invokeLater(() -> MessageDialog.show(String.format(
                            "本机时间与服务器时间相差%d分钟，请校准系统时间", minutes), 5000));
                }
            } catch (Exception e) {
                logger.warn("checkTime: {}", e.getMessage());
            }
        }, "checkTime").start();
    }
}
