/*
 * Replaces the whole commodity table in one transaction: all rows are deleted, then the given
 * models are inserted in batches of at most 1500, so a failure undoes the delete and the inserts
 * together.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.mapper.CommodityMapper;
import com.hd.supermarket.model.Commodity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 商品档案整体替换服务。
 */
@Service
public class CommodityReplaceService {

    private static final Logger logger = LoggerFactory.getLogger(CommodityReplaceService.class);

    private static final int BATCH_INSERT_QTY = 1500;

    @Resource
    private CommodityMapper commodityMapper;

    @Transactional
    public void replaceAll(List<Commodity> models) {
        commodityMapper.deleteAll();
        List<Commodity> list = new ArrayList<>();
        for (Commodity commodity : models) {
            list.add(commodity);
            // The buffer is cleared after each flush, so this fires at exactly 1500 rows; 3200
            // models go in as 1500, 1500 and then 200.
            if (list.size() % BATCH_INSERT_QTY == 0) {
                commodityMapper.insertList(list);
                list.clear();
            }
        }
        // Inserts the partial last batch; an empty input deletes everything, inserts nothing and
        // logs 0.
        if (!list.isEmpty()) {
            commodityMapper.insertList(list);
        }
        logger.info("商品档案整体替换完成，共 {} 条", models.size());
    }
}
