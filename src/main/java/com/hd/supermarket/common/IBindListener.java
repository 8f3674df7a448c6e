/*
 * Contract exposing one no-argument bindListener callback that implementers provide.
 */
package com.hd.supermarket.common;

public interface IBindListener {

	void bindListener();
}
