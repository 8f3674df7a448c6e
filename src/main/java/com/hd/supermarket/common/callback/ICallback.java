/*
 * Callback that passes one value of type T to confirm.
 */
package com.hd.supermarket.common.callback;

public interface ICallback<T> {

    void confirm(T data);
}
