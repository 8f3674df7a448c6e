package com.hd.supermarket.mq;

import com.alibaba.fastjson.JSONObject;

/**
 * @describe： MQ消息回调
 **/
public interface IBodyCallback<T> {

    /**
     * 交付给定类型消息
     * @param message 消息体数据
     */
    void delivery(T message);

    /**
     * string回调
     */
    interface StringBodyCallback extends IBodyCallback<String> {
    }

    /**
     * json回调
     */
    interface JSONBodyCallback extends IBodyCallback<JSONObject> {
    }
}
