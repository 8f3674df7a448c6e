package com.hd.supermarket.service;

import com.hd.supermarket.model.BichengPayConfigEntity;

/**
 * <p>Title: IBichengPayConfigService.java</p>
 * <p>
 * Description: 碧橙支付配置服务接口
 */
public interface IBichengPayConfigService {

    /**
     * 保存碧橙支付配置
     *
     * @param record 碧橙支付配置实体
     * @return 保存结果
     */
    int insertConfig(BichengPayConfigEntity record);

    /**
     * Overload with an extra flag. Because the flag is a Boolean wrapper, null can be passed as
     * well as true or false.
     */
    int insertConfig(BichengPayConfigEntity record, Boolean isSync);

    /**
     * 加载碧橙支付配置
     *
     * @return 碧橙支付配置实体
     */
    BichengPayConfigEntity getConfig();
}
