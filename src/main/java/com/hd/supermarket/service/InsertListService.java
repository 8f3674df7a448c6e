/*
 * Generic batch insert: insertList takes a list of MODEL and returns an int.
 */
package com.hd.supermarket.service;

import java.util.List;

public interface InsertListService<MODEL> {

    int insertList(List<MODEL> list);
}
