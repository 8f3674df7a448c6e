/*
 * Sends one HTTP request through a shared OkHttp client and turns the result into a JSONObject
 * with "code" and "msg" entries, or into the server's own JSON. doRequest first checks a
 * configuration flag that can end the call with an error before anything is sent. It then builds a
 * GET, a JSON POST or PUT, a DELETE or a multipart upload from the type string, and runs it on the
 * calling thread with execute(). The status code and body then decide what goes into the result.
 * setTimeout replaces the shared client, so its values apply to every request started after it.
 */
package com.hd.supermarket.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.swing.MessageDialog;

import java.io.File;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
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
 * 公共httpclient请求方法
 * get请求、post请求、put请求、delete请求、上传文件请求
 */
public class OkHttpRequestUtils {

    /**
     * Shared by all calls and replaced, not changed, by setTimeout, so a call already created
     * keeps the client it was created on.
     */
    private static OkHttpClient client = null;

    static {
        // Defaults in seconds: 6 to connect, 6 to write the request and 10 to wait while reading
        // the response.
        client = new OkHttpClient.Builder()
                .connectTimeout(6, TimeUnit.SECONDS)
                .writeTimeout(6, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }
    private static Logger logger = LoggerFactory.getLogger(OkHttpRequestUtils.class);


    /**
     * Position matters: doRequest compares the type argument by index (0 get, 1 post, 2 put, 3
     * delete, 4 file) with case-sensitive equals. Entry 4 is also the multipart part name under
     * which the uploaded file is sent.
     */
    public static String[] REQUEST_TYPE = {"get", "post", "put", "delete", "file"};

    private static String ERROR_CODE = "error";

    /**
     * Builds the new client from the current one, so its other settings carry over and only the
     * three timeouts change; all three values are in seconds.
     */
    public static void setTimeout(Integer connectTimeout, Integer writeTimeout, Integer readTimeout) {
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        client = builder.build();
    }

    /**
     * @param url    请求路径
     * @param params 请求参数
     * @param type   请求类型 get - post -put - delete - file
     */
    public static JSONObject doRequest(String url, Object params, String type) {
        // Passes no file, so the file type needs the four-argument form, which reads the file's
        // name and content.
        return doRequest(url, params, type, null);
    }

    /**
     * @param url    请求路径
     * @param params 请求参数
     * @param type   请求类型 get - post -put - delete - file
     * @param file   上传的文件
     * @description 请求接口 如果方法类型为file的时候 会自动触发文件上传
     */
    public static JSONObject doRequest(String url, Object params, String type, File file) {
        // Starts empty; some branches below add entries to it and others replace it entirely.
        JSONObject object = new JSONObject();

        // When the connection-closed setting is on, no request is built: the user sees a dialog
        // and the caller gets the error code with the disconnected message.
        if (ConfigProperties.getConnectClose()) {
            object.put("code", BaseDto.ERROR_CODE);
            object.put("msg", MessageConstant.MSG_NETWORK_DISCONNECTED);
            MessageDialog.show(MessageConstant.MSG_NETWORK_DISCONNECTED);
            return object;
        }

        Request request = null;
        if (REQUEST_TYPE[0].equals(type)) {
            request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
        } else if (REQUEST_TYPE[1].equals(type) || REQUEST_TYPE[2].equals(type)) {
            // post and put share this body: params are serialized to JSON by fastjson and sent as
            // UTF-8.
            RequestBody requestBody = RequestBody.create(JSONObject.toJSONString(params),
                    MediaType.parse("application/json; charset=utf-8"));

            Request.Builder builder = new Request.Builder()
                    .url(url);
            builder.addHeader("cache-control", "no-cache").addHeader("content-type", "application/json");

            if (REQUEST_TYPE[1].equals(type)) {
                request = builder.post(requestBody).build();
            } else {
                request = builder.put(requestBody).build();
            }
        } else if (REQUEST_TYPE[3].equals(type)) {
            request = new Request.Builder()
                    .url(url)
                    .delete()
                    .build();
        } else if (REQUEST_TYPE[4].equals(type)) {
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            // Params, if given, are parsed as a JSON object from their toString() and each key
            // becomes a text form field. For example, a JSONObject {"shopId":5} adds the field
            // shopId with the value "5".
            if (!Objects.isNull(params)) {
                JSONObject jsonObject = JSON.parseObject(params.toString());
                Set<String> keySet = jsonObject.keySet();
                for (String s : keySet) {
                    builder.addFormDataPart(s, jsonObject.getString(s));
                }
            }
            // The file is sent under the part name REQUEST_TYPE[4], with its own name as the file
            // name.
            RequestBody requestBody = builder.addFormDataPart(REQUEST_TYPE[4], file.getName(), RequestBody.create(file, MediaType.parse("multipart/form-data; boundary=---011000010111000001101001")))
                    .build();
            request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "multipart/form-data; boundary=---011000010111000001101001")
                    .build();
        }

        Call call = client.newCall(request);
        Response response = null;
        // Starts at 200, so the closing log line still has a value when execute throws before any
        // response arrives.
        int code = 200;
        try {
            /**
             * 1xx：指示信息--表示请求已接收，继续处理
             * 2xx：成功--表示请求已被成功接收、理解、接受
             * 3xx：重定向--要完成请求必须进行更进一步的操作
             * 4xx：客户端错误--请求有语法错误或请求无法实现
             * 5xx：服务器端错误--服务器未能实现合法的请求
             */
            response = call.execute();
            String msg = "";
            ResponseBody body = response.body();
            // The whole body is read as a string before the status is checked, so every branch
            // below can use it.
            String result = body.string();
            code = response.code();
            switch (code) {
                case 200:
                    if (0 == Utils.isJSON(result)) {
                        // A body that Utils.isJSON reports as 0 (object) replaces the result as
                        // is, so any code and msg fields the server sent reach the caller
                        // unchanged. A report of 1 means an array.
                        object = JSON.parseObject(result);
                    } else if (1 == Utils.isJSON(result)) {
                        JSONArray jsonArray = JSON.parseArray(result);
                        // An array body is only wrapped under msg; no code entry is added in this
                        // case.
                        object.put("msg", jsonArray);
                    } else if (Utils.isXmlDocument(result)) {
                        object = Utils.convertXmlToJson(result);
                    } else {
                        object = new JSONObject();
                        object.put("msg", result);
                    }
                    break;
                // These statuses count as success with a fixed message, and the body is not used.
                case 204:
                case 205:
                case 206:
                    msg = "成功，查询结果";
                    object.put("code", BaseDto.SUCCESS_CODE);
                    object.put("msg", msg);
                    break;
                case 400:
                    msg = "错误[400]: 请求参数错误!";
                    object.put("code", BaseDto.ERROR_CODE);
                    object.put("msg", msg);
                    // For a 400, the serialized request params are logged, so the rejected input
                    // can be seen.
                    logger.error(JSON.toJSONString(params));
                    break;
                case 403:
                    // As with 200, the server body is kept, but code is then set to the error
                    // code, overwriting any code the body carried.
                    if (0 == Utils.isJSON(result)) {
                        object = JSON.parseObject(result);
                    } else if (1 == Utils.isJSON(result)) {
                        JSONArray jsonArray = JSON.parseArray(result);
                        object.put("msg", jsonArray);
                    } else {
                        object.put("msg", result);
                    }
                    object.put("code", BaseDto.ERROR_CODE);
                    break;
                case 404:
                    msg = "错误[404]: 找不到请求路径!";
                    object.put("code", BaseDto.ERROR_CODE);
                    object.put("msg", msg);
                    break;
                case 500:
                    msg = "错误[500]: 服务器发生了错误!";
                    object.put("code", BaseDto.ERROR_CODE);
                    object.put("msg", msg);
                    // The generic message is replaced by the whole parsed body only when its
                    // result field is non-empty and shorter than 100 characters; for example,
                    // {"result":"timeout"} becomes msg. Anything else keeps the generic text, and
                    // parse errors here are ignored.
                    try {
                        if (0 == Utils.isJSON(result)) {
                            JSONObject resultJson = JSON.parseObject(result);
                            String error = resultJson.getString("result");
                            if (Utils.isNotEmpty(error) && error.length() < 100) {
                                object.put("msg", resultJson);
                            }
                        }
                    } catch (Exception e1) {
                    }
                    break;
                default:
                    msg = "未知错误[" + code + "]";
                    object.put("code", BaseDto.ERROR_CODE);
                    object.put("msg", msg);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            object.put("code", BaseDto.ERROR_CODE);
            // Only an exception message equal to MessageConstant.MSG_READ_TIMED_OUT gets the
            // friendly timeout text. Any other message is passed through as it is, even when it is
            // null.
            if (MessageConstant.MSG_READ_TIMED_OUT.equals(e.getMessage())) {
                object.put("msg", "连接网络服务超时，请检查网络");
            } else {
                object.put("msg", e.getMessage());
            }
        }
        // Printed to standard output, not through the logger, once per call that reaches this
        // point.
        System.out.println(String.format("HTTP-%s请求 -->[%s] 状态响应码:%d", type, url, code));
        return object;
    }
}
