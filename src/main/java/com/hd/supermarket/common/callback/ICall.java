/*
 * Callback with no argument and no result.
 */
package com.hd.supermarket.common.callback;

public interface ICall {

    void call();
}
