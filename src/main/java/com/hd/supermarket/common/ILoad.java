/*
 * Contract with a single no-argument load callback returning nothing.
 */
package com.hd.supermarket.common;

public interface ILoad {

	void load();
}
