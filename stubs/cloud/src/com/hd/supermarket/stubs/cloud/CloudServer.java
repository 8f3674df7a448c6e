package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 替身：云端后台（连锁总部服务器）。本机拿不到真正的云端，这个小服务器在 127.0.0.1 上代替它，
 * 只讲同样的线路格式，不用程序自己的类。
 * <p>
 * 一个端口（默认 8090，即 App 设置 serverUrl 的默认值）上同时提供：
 * <ul>
 * <li>/ 下的 SERVER_URL 接口（ShopApi、MemberApi），GET / 供 testConnect 探测；</li>
 * <li>/stock/ 下的库存服务 STOCK_URL 接口（StockApi，应答 {code,total,items}）；</li>
 * <li>/rest/ 下的 App.RURL 接口（RestApi）；</li>
 * <li>/sweep/、/leshua/、/suixing/、/allin/ 下的支付网关替身（SweepGateway 等，各自说明）；</li>
 * <li>/unionpay/、/bichengpay/、/devicepay/、/youxin/ 下的银联、必诚付、小草、优信网关替身（UnionPayGateway 等，各自说明）；</li>
 * <li>/images/、/update/fileDownLoad 等下载：一律 404（商品图片、插件都是拿不到的文件）。</li>
 * </ul>
 * 数据从 stubs/cloud/data.json 读入内存（一个商户一个门店（另有一个分店，供调拨）、员工与权限、分类、商品与库存、会员等级与会员、
 * 供应商），收到的写入都留在内存里，重启即恢复原样。员工 1001 老板、1002 店长、1003 收银员，密码依次为
 * 123456、222222、333333（data.json 里存的是程序同样算出的 MD5）。
 * <p>
 * 到期与站点数照常生效：这里不生成任何到期密钥。data.json 里门店的 overduetime 是程序自己编码方式下的一个
 * 已过期日期（2020-01-01），shop/onlineQty 按 data.json 的 stations 应答“站点已满”，所以程序照自己的逻辑
 * 判定门店已过期、站点数已满。支付通道的设置照收照存（每个门店每个通道一份），在数据交换里交还；代收款的接口一律拒绝（未付款）。
 * 只转发第三方的接口（电子发票、短信、人脸、OCR）如实应答服务不可用；短信验证码只打印在本服务器的日志里。
 * 未知路径应答 {code:-1,msg:"未知接口"} 并记日志。
 * 和包收款（mobilePay/cloudPay、cloudOrder）与短信充值（SaoBeiPay/smsPay，状态在 /suixing/ 查）例外：照常下单，一直未付，
 * 只有测试自己调用 markPaid 才算付款（短信充值付款后加到商户的短信总数）；和包退款（cloudRefund）只退已付的款，至多退到所付金额。
 * <p>
 * 启动：java ... CloudServer [端口] [data.json]；测试里用 start(0) 取空闲端口，stop() 停止。
 */
public final class CloudServer {

    static final Logger LOG = Logger.getLogger("cloud-stand-in");

    public static final int DEFAULT_PORT = 8090;
    public static final String DEFAULT_DATA = "stubs/cloud/data.json";

    private static HttpServer server;
    private static Store store;

    private CloudServer() {
    }

    /**
     * Starts on 127.0.0.1 with stubs/cloud/data.json; port 0 takes a free port. Returns the port.
     */
    public static int start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_DATA));
    }

    public static synchronized int start(int port, Path dataFile) throws IOException {
        stop();
        Store s = Store.load(dataFile);
        StockApi.initStock(s);
        Router router = new Router();
        new ShopApi(s).register(router);
        new MemberApi(s).register(router);
        new RestApi(s).register(router);
        new StockApi(s).register(router);
        new SweepGateway(s).register(router);
        new LeshuaGateway(s).register(router);
        new SuixingGateway(s).register(router);
        new AllinGateway(s).register(router);
        new UnionPayGateway().register(router);
        new BichengGateway().register(router);
        new DevicePayGateway().register(router);
        new YouxinGateway().register(router);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // no executor: one dispatcher thread handles the requests one after another, so the
        // in-memory data needs no locking
        http.createContext("/", exchange -> handle(router, exchange));
        http.start();
        server = http;
        store = s;
        LOG.info("云端替身已启动: http://127.0.0.1:" + http.getAddress().getPort() + "/");
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            store = null;
        }
    }

    /**
     * The data of the running server (what it was sent), or null when stopped.
     */
    public static synchronized Store store() {
        return store;
    }

    /**
     * A test's own call: the customer pays a payment made through the back office (a 和包 snid, an SMS quota orderCode).
     * False when the running server holds no such unpaid payment. The server never calls it itself.
     */
    public static synchronized boolean markPaid(String tradeNo) {
        return store != null && ShopApi.markPaid(store, tradeNo);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        start(port, data);
    }

    private static void handle(Router router, HttpExchange exchange) {
        Object out;
        Req req = null;
        try {
            req = Req.read(exchange);
            Handler handler = router.match(req);
            if (handler == null) {
                LOG.warning("未知接口: " + req.method + " /" + req.path);
                out = Json.err("未知接口");
            } else {
                out = handler.handle(req);
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "处理失败: " + (req == null ? "" : req.method + " /" + req.path), e);
            out = new Reply(500, "application/json;charset=utf-8", Json.err("服务器发生了错误: " + e).toJSONString());
        }
        try {
            send(exchange, out instanceof Reply ? (Reply) out : Reply.of(out));
        } catch (IOException e) {
            LOG.log(Level.FINE, "应答失败", e);
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(reply.body);
            }
        }
    }

    /**
     * A path handler; it returns a JSONObject or JSONArray (sent as JSON), a String (sent as plain
     * text) or a Reply.
     */
    interface Handler {
        Object handle(Req req) throws Exception;
    }

    /**
     * Routes "METHOD path" where a path part "{}" matches one segment (kept in Req.vars) and a
     * last part "**" the rest. Method "*" matches any method. The first registered match wins.
     */
    static final class Router {
        private final List<Object[]> routes = new ArrayList<>();

        void on(String method, String pattern, Handler handler) {
            routes.add(new Object[]{method, pattern.split("/"), handler});
        }

        Handler match(Req req) {
            String[] segs = req.path.isEmpty() ? new String[0] : req.path.split("/");
            for (Object[] route : routes) {
                String method = (String) route[0];
                if (!"*".equals(method) && !method.equals(req.method)) {
                    continue;
                }
                List<String> vars = matchParts((String[]) route[1], segs);
                if (vars != null) {
                    req.vars = vars;
                    return (Handler) route[2];
                }
            }
            return null;
        }

        private static List<String> matchParts(String[] parts, String[] segs) {
            List<String> vars = new ArrayList<>();
            int n = parts.length == 1 && parts[0].isEmpty() ? 0 : parts.length;
            for (int i = 0; i < n; i++) {
                if ("**".equals(parts[i])) {
                    vars.add(String.join("/", java.util.Arrays.copyOfRange(segs, Math.min(i, segs.length), segs.length)));
                    return vars;
                }
                if (i >= segs.length) {
                    return null;
                }
                if ("{}".equals(parts[i])) {
                    vars.add(segs[i]);
                } else if (!parts[i].equals(segs[i])) {
                    return null;
                }
            }
            return n == segs.length ? vars : null;
        }
    }

    /**
     * One request: its method, its path without the leading "/" (double slashes collapsed), the
     * query and form fields, a JSON body, and an uploaded file.
     */
    static final class Req {
        String method;
        String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        Object json;
        String text = "";
        String fileName;
        byte[] file;
        List<String> vars = new ArrayList<>();

        static Req read(HttpExchange exchange) throws IOException {
            Req r = new Req();
            r.method = exchange.getRequestMethod().toUpperCase();
            // the request line as sent: a path starting with "//" is no authority here
            String raw = exchange.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "");
            int mark = raw.indexOf('?');
            String path = decode(mark < 0 ? raw : raw.substring(0, mark));
            r.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
            parseForm(mark < 0 ? null : raw.substring(mark + 1), r.query);
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (type.contains("multipart/")) {
                Multipart.parse(body, type, r);
                return r;
            }
            r.text = new String(body, StandardCharsets.UTF_8).trim();
            if (r.text.startsWith("{") || r.text.startsWith("[")) {
                try {
                    r.json = JSON.parse(r.text);
                } catch (Exception e) {
                    r.json = null;
                }
            }
            if (r.json == null && r.text.contains("=")) {
                parseForm(r.text, r.form);
                // Work.sendRequest posts the entity as JSON in the one field "json"
                String one = r.form.get("json");
                if (one != null && (one.startsWith("{") || one.startsWith("["))) {
                    r.json = JSON.parse(one);
                }
            }
            return r;
        }

        /**
         * A request value: query, then form, then a field of the JSON body.
         */
        String p(String key) {
            String v = query.get(key);
            if (v == null) {
                v = form.get(key);
            }
            if (v == null && json instanceof JSONObject) {
                v = ((JSONObject) json).getString(key);
            }
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }

        Long l(String key, long def) {
            String v = p(key);
            try {
                return v == null ? def : new java.math.BigDecimal(v.trim()).longValue();
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int i(String key, int def) {
            return l(key, def).intValue();
        }

        /**
         * The JSON body as an object, or the query and form fields as one.
         */
        JSONObject body() {
            if (json instanceof JSONObject) {
                return (JSONObject) json;
            }
            JSONObject o = new JSONObject(new LinkedHashMap<>());
            o.putAll(query);
            o.putAll(form);
            return o;
        }

        JSONArray array() {
            return json instanceof JSONArray ? (JSONArray) json : new JSONArray();
        }

        String var(int i) {
            return vars.get(i);
        }

        static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(decodeForm(k), decodeForm(v));
            }
        }

        /**
         * The signed forms of Utils.generateSignature are not encoded, so a value that is not
         * valid percent-encoding is kept as it came.
         */
        private static String decodeForm(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * The reply: status, content type and body.
     */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply of(Object out) {
            if (out instanceof String) {
                return new Reply(200, "text/plain;charset=utf-8", (String) out);
            }
            return new Reply(200, "application/json;charset=utf-8", JSON.toJSONString(out));
        }

        static Reply notFound(String what) {
            return new Reply(404, "text/plain;charset=utf-8", "Not Found: " + what);
        }
    }

    /**
     * Just enough multipart/form-data: text fields go to Req.form, the part with a file name to
     * Req.file.
     */
    private static final class Multipart {
        static void parse(byte[] body, String type, Req r) {
            int b = type.indexOf("boundary=");
            if (b < 0) {
                return;
            }
            String boundary = type.substring(b + 9).replaceAll("[\";].*$", "").replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(body, delim, start);
                if (next < 0 || start >= body.length) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                    String name = attr(head, "name");
                    String fileName = attr(head, "filename");
                    if (fileName != null) {
                        r.fileName = fileName;
                        r.file = content;
                    } else if (name != null) {
                        r.form.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] find, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - find.length; i++) {
                for (int j = 0; j < find.length; j++) {
                    if (data[i + j] != find[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
