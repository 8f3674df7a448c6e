/*
 * Manages the current shop's electronic scale rows, where the rows of one ElectronicScaleType
 * share barcode format, flag numbers and decimal settings. Every query starts from shopExample,
 * which limits rows to the session's shop and sorts by ascending id, and selectByType narrows that
 * to one type. Updates copy the shared settings onto each row of a type, inserting a row when none
 * exists. Barcode lookup compares the first two characters with each scale's weight or count flag,
 * falling back to scales configured locally in ConfigProperties.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.mapper.ElectronicScaleMapper;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.ElectronicScaleType;
import com.hd.supermarket.service.IElectronicScaleService;
import com.hd.supermarket.util.Utils;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * 电子秤：本门店的电子秤记录，同一类型的秤共用条码格式、标识号和小数位设置
 */
@Service
public class ElectronicScaleServiceImpl extends BaseServiceImpl<ElectronicScale, ElectronicScaleMapper> implements IElectronicScaleService {

    /**
     * Built fresh per call because the shop id is read from the current session each time;
     * ascending id order makes the first element the earliest added row.
     */
    private Example shopExample() {
        Example example = new Example(ElectronicScale.class);
        example.and().andEqualTo("shopId", Session.currentSession().getShopId());
        example.orderBy("id").asc();
        return example;
    }

    private List<ElectronicScale> selectByType(ElectronicScaleType type) {
        Example example = shopExample();
        // The type column holds the enum constant's name, so the filter compares against
        // type.name().
        example.and().andEqualTo("electronicScaleType", type.name());
        return mapper.selectByExample(example);
    }

    /**
     * 最近发送过数据的电子秤类型，没有发送记录时取最后添加的
     */
    @Override
    public ElectronicScaleType selectLatestElectronicScaleType() {
        // Rows with an empty type are skipped; the comparator uses last send time in milliseconds
        // with null as 0, then id, so when no row was ever sent the highest id wins. Returns null
        // when the shop has no typed row.
        return mapper.selectByExample(shopExample()).stream()
                .filter(e -> Utils.isNotEmpty(e.getElectronicScaleType()))
                .max(Comparator.comparing((ElectronicScale e) -> e.getLastSendTime() == null ? 0L : e.getLastSendTime().getTime())
                        .thenComparing(ElectronicScale::getId))
                .map(e -> ElectronicScaleType.valueOf(e.getElectronicScaleType()))
                .orElse(null);
    }

    /**
     * 把设置写到该类型的所有电子秤，没有该类型的电子秤时新增一条
     */
    @Override
    public ServiceResult<Boolean> updateByElectronicScaleType(ElectronicScale record) {
        // valueOf throws IllegalArgumentException when the record's type string is not the name of
        // an enum constant.
        List<ElectronicScale> list = selectByType(ElectronicScaleType.valueOf(record.getElectronicScaleType()));
        if (list.isEmpty()) {
            // Id is cleared so the database assigns the key, and shop and merchant come from the
            // session rather than from the caller.
            record.setId(null);
            record.setShopId(Session.currentSession().getShopId());
            record.setMerchantId(Session.currentSession().getMerchantId());
            mapper.insert(record);
            return ServiceResult.success(Boolean.TRUE);
        }
        // Only the shared setting fields are copied; each row's id, IP address, department group,
        // send time and status are kept, and updateByPrimaryKey then writes the whole row.
        for (ElectronicScale scale : list) {
            scale.setBarCodeNo(record.getBarCodeNo());
            scale.setWeightNo(record.getWeightNo());
            scale.setCountNo(record.getCountNo());
            scale.setLableNo(record.getLableNo());
            scale.setAmountDecimal(record.getAmountDecimal());
            scale.setQuantityDecimal(record.getQuantityDecimal());
            scale.setPriceDecimal(record.getPriceDecimal());
            scale.setWeightDecimal(record.getWeightDecimal());
            mapper.updateByPrimaryKey(scale);
        }
        return ServiceResult.success(Boolean.TRUE);
    }

    @Override
    public ServiceResult<ElectronicScale> selectByElectronicScaleType(ElectronicScaleType type) {
        List<ElectronicScale> list = selectByType(type);
        if (list.isEmpty()) {
            return ServiceResult.failure("未设置" + type.getElectronicScaleTypeName());
        }
        // Ascending id order means the earliest added scale of the type is returned.
        return ServiceResult.success(list.get(0));
    }

    @Override
    public ServiceResult<List<ElectronicScale>> selectListByElectronicScaleType(ElectronicScaleType type) {
        return ServiceResult.success(selectByType(type));
    }

    @Override
    public ServiceResult<List<ElectronicScale>> selectAllShopList() {
        return ServiceResult.success(mapper.selectByExample(shopExample()));
    }

    /**
     * 条码前两位与称重标识号或计数标识号相同的电子秤，本门店没有时按本机配置的电子秤设置
     */
    @Override
    public ServiceResult<ElectronicScale> selectByElectronicScaleBarCode(String barCode) {
        // Rejecting strings shorter than two characters guarantees substring(0, 2) below cannot
        // throw.
        if (Utils.isEmpty(barCode) || barCode.length() < 2) {
            return ServiceResult.failure("条码错误");
        }
        String prefix = barCode.substring(0, 2);
        List<ElectronicScale> list = mapper.selectByExample(shopExample());
        // Locally configured scales are appended after the shop's rows, so a shop row with the
        // same flag is found first; the list returned by the mapper is modified in place.
        list.addAll(ConfigProperties.getElectronicScaleMap().values());
        for (ElectronicScale scale : list) {
            // Either flag may match, e.g. a barcode starting with "21" matches a scale whose
            // weight flag or count flag is "21", and the first match in list order is returned.
            if (prefix.equals(scale.getWeightNo()) || prefix.equals(scale.getCountNo())) {
                return ServiceResult.success(scale);
            }
        }
        return ServiceResult.failure("未找到条码对应的电子秤");
    }

    @Override
    public ElectronicScale createDefault(ElectronicScaleType type) {
        // Starts from the locally configured settings for the type, then resets id, shop, merchant
        // and per-device fields so the result can be inserted as a new row for the session's shop.
        ElectronicScale scale = ConfigProperties.getElectronicScale(type);
        scale.setId(null);
        scale.setElectronicScaleType(type.name());
        scale.setShopId(Session.currentSession().getShopId());
        scale.setMerchantId(Session.currentSession().getMerchantId());
        scale.setIpAddress("");
        scale.setDeptGroup("");
        scale.setLastSendTime(null);
        scale.setStatus(0);
        return scale;
    }

    /**
     * 标识号已被其他类型的电子秤用作称重或计数标识时返回 true
     */
    @Override
    public ServiceResult<Boolean> checkWeightNoAndCountNo(String id, ElectronicScaleType type) {
        // Rows of the same type are ignored so a type may keep its own flags; a null id matches
        // any row whose weight or count flag is null, because Objects.equals treats two nulls as
        // equal.
        boolean used = mapper.selectByExample(shopExample()).stream()
                .filter(e -> !type.name().equals(e.getElectronicScaleType()))
                .anyMatch(e -> Objects.equals(id, e.getWeightNo()) || Objects.equals(id, e.getCountNo()));
        return ServiceResult.success(used);
    }
}
