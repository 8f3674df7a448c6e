/*
 * Wraps a response as a status code, an untyped msg payload and a separate string data field, and
 * converts msg on demand into a JSON object, a typed object or a typed list. getObject sends
 * JSONObject payloads through getJSONObject, and getList tries getJSONArray before parsing msg
 * itself.
 */
package com.hd.supermarket.model.dto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.hd.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础的dto
 */
public class BaseDto {

    /**
     * 正确的返回状态码
     */
    public static int SUCCESS_CODE = 0;

    /**
     * 错误的返回状态码
     */
    public static int ERROR_CODE = -1;

    /**
     * 超时码
     */
    public static int TIMOUT_CODE = 200;

    public static int PUT_CODE = 204;

    public static int MEMBER_CODE = 12;

    private int code;

    private Object msg;

    private String data;

    public BaseDto() {
        // A bare instance reports success, with code 0 and msg "success".
        this(SUCCESS_CODE,"success");
    }

    public BaseDto(int code,Object msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    /**
     * 返回结果是否成功
     * @return true:返回成功；false:返回失败
     */
    public boolean isSuccess() {
        // Compares against the current value of SUCCESS_CODE, so isError is true for every other
        // code, including TIMOUT_CODE and PUT_CODE.
        return this.code == SUCCESS_CODE;
    }

    /**
     * 返回结果是否错误
     * @return true:返回错误；false：返回成功
     */
    public boolean isError() {
        return !isSuccess();
    }

    public boolean isError(int errorCode) {
        return this.code == errorCode;
    }


    /**
     * 将Dto中的msg内容转换成指定的类型
     */
    public <T> T getObject(Class<T> clazz){
        if(msg == null){
            return null;
        }
        if(msg instanceof JSONObject){
            // A JSONObject msg is not used directly; getJSONObject re-parses its string form
            // before conversion.
            return getJSONObject().toJavaObject(clazz);
        }else{
            // Only an exact runtime class match is cast; a subclass or any other type falls
            // through to null.
            if(msg.getClass().equals(clazz)){
                return TypeUtils.cast(msg, clazz, ParserConfig.getGlobalInstance());
            }
        }

        return null;
    }

    public <T> List<T> getList(Class<T> clazz){
        if(msg == null){
            return new ArrayList<T>();
        }
        JSONArray arr = getJSONArray();
        if(arr == null){
            // A String msg is parsed from its own text; any other msg is parsed from its JSON
            // serialization, so a java.util.List of beans still yields a JSONArray.
            arr = JSON.parseArray(msg instanceof String ? (String) msg : JSON.toJSONString(msg));
        }
        // Covers parseArray returning null, so callers get an empty list rather than null.
        if(arr == null){
            return new ArrayList<T>();
        }
        return arr.toJavaList(clazz);
    }

    /**
     * 获取到该 BaseDto 中的 JSONObject
     */
    public JSONObject getJSONObject(){
        JSONObject obj = null;
        //对msg转成JSONObject
        if(Utils.isJSON(String.valueOf(msg)) == 0){
            obj = JSON.parseObject(String.valueOf(msg));
        }
        return obj;
    }

    /**
     * 获取到该 Dto 中的 JsonArray
     */
    public JSONArray getJSONArray(){
        JSONArray arr = null;
        //判断是否为 JSONArray，若是则获取
        if(msg instanceof JSONArray){
            arr = (JSONArray) msg;
        }
        return arr;
    }

    /**
     * 获取 msg 的 String 值
     */
    public String getMsgString(){
        return Utils.toString(msg);
    }

}
