/*
 * Declares a class with no fields or methods of its own.
 */
package com.hd.supermarket.order;

public class OrderInfoExecQueue {
}
