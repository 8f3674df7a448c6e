package com.hd.supermarket.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.BaseDto;
import com.jacob.com.LibraryLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 云端服务器请求
 * <p>
 * Requests to the cloud servers (the hosts of SERVER_URL, STOCK_URL and the RURL base) carry the
 * token kept by doLogin in the "token" header, except httpPostNoToken and httpPost(..., 0). They
 * are not sent while the connection is switched off (ConfigProperties.CONNECT_CLOSE), and a cloud
 * server that cannot be reached marks NetworkState offline until testConnect finds it again.
 * <p>
 * The JSONObject replies are never null; as in OkHttpRequestUtils a failure is {code, msg}:
 * switched off: -1 "网络连接已经断开"; no connection: -1 "错误! 无法连接到服务器,请检查网络连接";
 * timeout: BaseDto.TIMOUT_CODE "请求服务器超时" (the server may still have done the work); HTTP
 * error: the server's JSON reply, else -1 "错误[status]...". A body that is not a JSON object comes
 * back as {msg: body}.
 */
public class HttpRequestUtils {

    private static final Logger logger = LoggerFactory.getLogger(HttpRequestUtils.class);

    public static final String FORM_DATA = "application/x-www-form-urlencoded";
    public static final String APPLICATION_JSON = "application/json";
    public static final String DEFAULT_ENCODING = "UTF-8";

    private static final String TOKEN_HEADER = "token";
    /**
     * 云端文件下载，后接 "目录/文件名"
     */
    private static final String FILE_DOWNLOAD = "update/fileDownLoad?fileName=";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final OkHttpClient probeClient = client.newBuilder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();

    private static final Set<String> CLOUD_HOSTS = new HashSet<>(Arrays.asList(
            hostOf(HttpUrl.parse(App.Server.SERVER_URL)), hostOf(HttpUrl.parse(App.Server.STOCK_URL)),
            hostOf(HttpUrl.parse(ConfigProperties.getRestUrl()))));

    /**
     * 登录 token (doLogin)
     */
    private static volatile String token;

    private static String hostOf(HttpUrl url) {
        return url == null ? "" : url.host() + ":" + url.port();
    }

    private static boolean isCloud(HttpUrl url) {
        return CLOUD_HOSTS.contains(hostOf(url));
    }

    /**
     * A malformed url throws IllegalArgumentException.
     */
    private static Request.Builder newRequest(String url, boolean withToken) {
        HttpUrl httpUrl = HttpUrl.get(url);
        Request.Builder builder = new Request.Builder().url(httpUrl);
        if (withToken && token != null && isCloud(httpUrl)) {
            builder.header(TOKEN_HEADER, token);
        }
        return builder;
    }

    private static boolean isClosed(Request request) {
        return isCloud(request.url()) && ConfigProperties.getConnectClose();
    }

    private static Response call(Request request) throws IOException {
        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            if (isCloud(request.url())) {
                NetworkState.setOnline(false);
            }
            throw e;
        }
    }

    /**
     * The reply body when the server answered 2xx or with a JSON object.
     */
    private static String execute(Request request) throws IOException {
        try (Response response = call(request)) {
            ResponseBody body = response.body();
            String result = body == null ? "" : body.string();
            logger.info(String.format("HTTP-%s请求 -->[%s] 状态响应码:%d", request.method(), request.url(), response.code()));
            if (!response.isSuccessful() && Utils.isJSON(result) != 0) {
                throw new HttpStatusException(response.code());
            }
            return result;
        }
    }

    private static JSONObject send(String method, String url, RequestBody body, boolean withToken) {
        try {
            Request request = newRequest(url, withToken).method(method, body).build();
            if (isClosed(request)) {
                return failure(BaseDto.ERROR_CODE, MessageConstant.MSG_NETWORK_DISCONNECTED);
            }
            return toJSONObject(execute(request));
        } catch (HttpStatusException e) {
            return failure(BaseDto.ERROR_CODE, e.getMessage());
        } catch (SocketTimeoutException e) {
            logger.error("HTTP-{}请求超时 [{}]", method, url);
            return failure(BaseDto.TIMOUT_CODE, MessageConstant.MSG_NETWORK_TIMEOUT);
        } catch (IOException e) {
            logger.error("HTTP-{}请求失败 [{}]: {}", method, url, e.toString());
            return failure(BaseDto.ERROR_CODE, MessageConstant.MSG_NETWORK_ERROR);
        } catch (IllegalArgumentException e) {
            logger.error("HTTP-{}请求地址错误 [{}]", method, url);
            return failure(BaseDto.ERROR_CODE, e.getMessage());
        }
    }

    private static JSONObject toJSONObject(String result) {
        int type = Utils.isJSON(result);
        if (type == 0) {
            return JSON.parseObject(result);
        }
        if (type != 1 && Utils.isXmlDocument(result)) {
            return Utils.convertXmlToJson(result);
        }
        JSONObject object = new JSONObject();
        object.put("msg", type == 1 ? JSON.parseArray(result) : result);
        return object;
    }

    private static JSONObject failure(int code, String msg) {
        JSONObject object = new JSONObject();
        object.put("code", code);
        object.put("msg", msg);
        return object;
    }

    private static RequestBody jsonBody(String json) {
        return RequestBody.create(json, MediaType.parse(APPLICATION_JSON + "; charset=utf-8"));
    }

    private static String encode(Object value) {
        return URLEncoder.encode(value == null ? "" : String.valueOf(value), StandardCharsets.UTF_8);
    }

    private static String toQuery(Map<String, Object> params) {
        if (params == null) {
            return "";
        }
        return params.entrySet().stream().filter(e -> e.getValue() != null)
                .map(e -> e.getKey() + "=" + encode(e.getValue())).collect(Collectors.joining("&"));
    }

    /**
     * GET; the reply body, or null when the server cannot be reached, answers with an HTTP error
     * that is not JSON, or the connection is switched off.
     */
    public static String doGet(String url) {
        try {
            Request request = newRequest(url, true).get().build();
            if (isClosed(request)) {
                return null;
            }
            return execute(request);
        } catch (IOException | IllegalArgumentException e) {
            logger.error("HTTP-GET请求失败 [{}]: {}", url, e.toString());
            return null;
        }
    }

    /**
     * GET with the non-null parameters URL-encoded into the query string.
     */
    public static String doGet(String url, Map<String, Object> params) {
        String query = toQuery(params);
        return doGet(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query);
    }

    /**
     * The non-null properties of the bean as URL-encoded query parameters.
     */
    public static String toRequstParam(Object bean) {
        return bean == null ? "" : toQuery(JSON.parseObject(JSON.toJSONString(bean)));
    }

    /**
     * POST of the object, map or array as JSON.
     */
    public static JSONObject httpPost(String url, Object params) {
        return send("POST", url, jsonBody(JSON.toJSONString(params)), true);
    }

    /**
     * POST of one form field.
     */
    public static JSONObject httpPost(String url, String key, Object value) {
        return httpPost(url, key + "=" + encode(value), FORM_DATA, 1);
    }

    /**
     * POST of the body as given (e.g. the signed "k=v&amp;k=v" form of Utils.generateSignature).
     *
     * @param isToken 1 sends the login token, 0 does not (httpPostNoToken)
     */
    public static JSONObject httpPost(String url, String params, String contentType, Integer isToken) {
        RequestBody body = RequestBody.create(params == null ? "" : params, MediaType.parse(contentType + "; charset=utf-8"));
        return send("POST", url, body, Integer.valueOf(1).equals(isToken));
    }

    public static JSONObject httpPostNoToken(String url, String params, String contentType) {
        return httpPost(url, params, contentType, 0);
    }

    public static JSONObject httpPut(String url, Object params) {
        return send("PUT", url, jsonBody(JSON.toJSONString(params)), true);
    }

    public static JSONObject httpDelete(String url) {
        return send("DELETE", url, null, true);
    }

    public static JSONObject doDelete(String url) {
        return httpDelete(url);
    }

    /**
     * Multipart upload in the field "file".
     */
    public static JSONObject filePost(String url, File file) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();
        return send("POST", url, body, true);
    }

    public static JSONObject filePost(String url, String path) {
        return filePost(url, new File(path));
    }

    /**
     * JSON POST to a payment gateway; the reply body. Failures throw, for the callers' own error
     * replies.
     */
    public static String connectPostUrl(String url, String json) throws IOException {
        return execute(newRequest(url, false).post(jsonBody(json)).build());
    }

    /**
     * Opens the cloud session: GET of the loginToken url, whose last path segment is kept as the
     * token of the later requests once the server accepts it.
     */
    public static void doLogin(String url) {
        JSONObject reply = send("GET", url, null, false);
        if (reply.getIntValue("code") == BaseDto.SUCCESS_CODE) {
            token = url.substring(url.lastIndexOf('/') + 1);
            logger.info("登录云端成功");
        } else {
            logger.warn("登录云端失败: " + reply.toJSONString());
        }
    }

    /**
     * Whether the cloud server answers at all.
     */
    public static boolean testConnect() {
        try (Response response = probeClient.newCall(new Request.Builder().url(App.Server.SERVER_URL).build()).execute()) {
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Saves the reply to the file (created with its folders); 1 when saved, else 0.
     */
    public static Integer downloadFile(String url, String path) {
        File file = new File(path);
        File part = new File(path + ".part");
        try {
            Request request = newRequest(url, true).get().build();
            if (isClosed(request)) {
                return 0;
            }
            try (Response response = call(request)) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    logger.warn("下载失败 [{}]: {}", url, response.code());
                    return 0;
                }
                file.getAbsoluteFile().getParentFile().mkdirs();
                try (InputStream in = body.byteStream()) {
                    Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return 1;
            }
        } catch (IOException | IllegalArgumentException e) {
            logger.error("下载失败 [{}]: {}", url, e.toString());
            part.delete();
            return 0;
        }
    }

    public static void downloadPicture(String url, String path) {
        downloadFile(url, path);
    }

    public static void downloadImage(String url, String path) {
        downloadFile(url, path);
    }

    /**
     * Cloud file "dir/name" to the path, unless it is there and force is false.
     */
    private static boolean downloadPlugin(String fileName, String path, boolean force) {
        if (!force && new File(path).exists()) {
            return true;
        }
        return Utils.ONE.equals(downloadFile(App.Server.SERVER_URL + FILE_DOWNLOAD + fileName, path));
    }

    /**
     * Cloud zip "name/name.zip" extracted into the program's resources folder, unless checkPath is
     * there and force is false.
     */
    private static boolean downloadPluginZip(String name, String checkPath, boolean force) {
        if (!force && new File(checkPath).exists()) {
            return true;
        }
        String resources = Config.USER_DIR.concat("\\resources\\");
        File zip = new File(resources + name + ".zip");
        try {
            if (!downloadPlugin(name + "/" + name + ".zip", zip.getPath(), true)) {
                return false;
            }
            FileUtils.unZip(zip, resources);
            return true;
        } catch (IOException e) {
            logger.error("解压插件失败: " + name, e);
            return false;
        } finally {
            zip.delete();
        }
    }

    /**
     * jacob's DLL for the Windows speech of VoiceTools, which finds it through jacob.dll.path.
     * Other systems have no use for it.
     */
    public static void downloadJacob() {
        if (!System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
            return;
        }
        String name = LibraryLoader.getPreferredDLLName() + ".dll";
        String path = Config.USER_DIR.concat("\\resources\\jacob\\").concat(name);
        if (downloadPlugin("jacob/" + name, path, false)) {
            System.setProperty(LibraryLoader.JACOB_DLL_PATH, path);
        } else {
            logger.warn("jacob 下载失败，语音播报不可用");
        }
    }

    /**
     * OpenCV DLLs for the face search (SearchFaceUtils, SearchFaceDialog.isReady).
     *
     * @param force download even if present
     */
    public static boolean downloadOpencv(boolean force) {
        boolean ok = true;
        for (String version : new String[]{"x86", "x64"}) {
            String path = Config.USER_DIR.concat("\\resources\\") + "opencv\\" + version + "\\" + "opencv_java343.dll";
            ok &= downloadPlugin("opencv/" + version + "/opencv_java343.dll", path, force);
        }
        return ok;
    }

    /**
     * Mettler Toledo scale SDK (MTScaleAPIUtils).
     */
    public static boolean downloadMTScaleAPI(boolean force) {
        return downloadPluginZip("MTScaleAPI", Config.USER_DIR.concat("\\resources\\MTScaleAPI\\MTScaleAPI.dll"), force);
    }

    /**
     * Label template editor (PrintLabelTemplatePanel).
     */
    public static boolean downloadBrowser(boolean force) {
        return downloadPluginZip("browser", Config.USER_DIR.concat("\\resources\\browser\\browser.exe"), force);
    }

    /**
     * AI scale plug-in (PeripheralElectronicScalePanel).
     */
    public static boolean downloadAISF() {
        return downloadPluginZip("aisf", FileUtils.absolutePath.concat("\\resources\\") + "aisf\\bin\\SFScalePlugin.exe", false);
    }

    private static class HttpStatusException extends IOException {
        HttpStatusException(int code) {
            super(code == 400 ? "错误[400]: 请求参数错误!" : code == 404 ? "错误[404]: 找不到请求路径!"
                    : code == 500 ? "错误[500]: 服务器发生了错误!" : "未知错误[" + code + "]");
        }
    }
}
