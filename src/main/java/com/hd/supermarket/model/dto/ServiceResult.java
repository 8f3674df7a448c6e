/*
 * Wraps a service call's outcome as an integer code, an optional message and a typed payload,
 * where code 0 alone means success. The static failure and success factories are the usual way to
 * build one; they set the code and leave msg or result null as fits.
 */
package com.hd.supermarket.model.dto;

public class ServiceResult<T> {
    public static final int SUCCESS_CODE = 0;
    public static final int FAILURE_CODE = -1;
    public static final int TIMOUT_CODE = 200;
    public static final int HAS_SUBMITTED_CODE = 201;
    public static final String SUCCESS_RESULT = "success";

    /**
     * 错误代码(0为无错)
     */
    private int code;

    /**
     * 业务数据
     */
    private T result;

    /**
     * 提示信息
     */
    private String msg;

    public boolean isSuccess(){
        // Only code 0 counts as success; every other code, including the timeout and
        // already-submitted codes, makes isFailure true.
        return this.code == SUCCESS_CODE;
    }

    public boolean isFailure(){
        return !this.isSuccess();
    }
    public ServiceResult() {
    }

    public ServiceResult(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public ServiceResult(int code, String msg, T result) {
        this.code = code;
        this.msg = msg;
        this.result = result;
    }

    /**
     * Each failure factory builds through the three-argument constructor, so msg is set and result
     * is null unless a payload is passed.
     */
    public static<T> ServiceResult failure(String msg) {
        return new ServiceResult(ServiceResult.FAILURE_CODE, msg, null);
    }

    /**
     * @param code 错误代码，为0时改用FAILURE_CODE
     * @param msg 错误消息
     */
    public  static  <T> ServiceResult failure(int code, String msg){
        // A failure built with code 0 would report isSuccess true, so 0 is swapped for -1.
        if(code == 0){
            code = ServiceResult.FAILURE_CODE;
        }
        return new ServiceResult(code, msg, null);
    }

    public static<T> ServiceResult failure(String msg, T t) {
        return new ServiceResult(ServiceResult.FAILURE_CODE, msg, t);
    }

    public static<T> ServiceResult success(T t) {
        return new ServiceResult(ServiceResult.SUCCESS_CODE, t);
    }

    public static<T> ServiceResult success() {
        // With no payload, result holds the string "success" rather than null.
        return success(ServiceResult.SUCCESS_RESULT);
    }

    public int getCode() {
        return code;
    }

    public T getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(final int code) {
        this.code = code;
    }

    public void setResult(final T result) {
        this.result = result;
    }

    public void setMsg(final String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ServiceResult(code=" + this.getCode() + ", result=" + this.getResult() + ", msg=" + this.getMsg() + ")";
    }
}
