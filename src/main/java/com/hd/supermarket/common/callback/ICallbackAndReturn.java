/*
 * Callback that maps a T argument to a V result.
 */
package com.hd.supermarket.common.callback;

public interface ICallbackAndReturn<T, V> {

    V callback(T t);
}
