/*
 * Contract for one data initialisation step, run by calling initData.
 */
package com.hd.supermarket.service.impl;

/**
 * 初始化数据
 */
public interface IInitService {

    void initData();
}
