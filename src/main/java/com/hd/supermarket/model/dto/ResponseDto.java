/*
 * Generic reply wrapper: the success and error factories set code from ServiceResult's constants,
 * and isSuccess compares code against the same success constant.
 */
package com.hd.supermarket.model.dto;

import lombok.Data;

/**
 * 接口返回结果：code 为 0 表示成功，data 为业务数据，message 为提示信息
 */
@Data
public class ResponseDto<T> {
    private Integer code;
    private String message;
    private T data;

    public boolean isSuccess() {
        // The null check comes first because code is an Integer, and unboxing a null Integer would
        // throw NullPointerException.
        return code != null && code == ServiceResult.SUCCESS_CODE;
    }

    public static <T> ResponseDto<T> success(T data) {
        ResponseDto<T> dto = new ResponseDto<>();
        dto.setCode(ServiceResult.SUCCESS_CODE);
        dto.setData(data);
        return dto;
    }

    public static <T> ResponseDto<T> error(String message) {
        ResponseDto<T> dto = new ResponseDto<>();
        dto.setCode(ServiceResult.FAILURE_CODE);
        dto.setMessage(message);
        return dto;
    }
}
