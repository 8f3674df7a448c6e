/*
 * Contract with one no-argument resize callback for implementers to fill.
 */
package com.hd.supermarket.common;

public interface IResize {
	void resize();
}
