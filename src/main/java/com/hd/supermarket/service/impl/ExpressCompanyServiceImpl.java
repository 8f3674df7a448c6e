/*
 * Express-company service that adds two session-scoped operations to the generic base. One lists
 * the current merchant's status-0 companies, newest first. The other inserts a new company and
 * then reads the stored row back, so the caller gets it with its database id. Both take the
 * merchant, and the insert also the shop, from Session.currentSession().
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.mapper.ExpressCompanyMapper;
import com.hd.supermarket.model.ExpressCompany;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.service.IExpressCompanyService;
import com.hd.supermarket.util.Utils;

import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * 物流公司：保存在本地 express_company 表
 */
@Service
public class ExpressCompanyServiceImpl extends BaseServiceImpl<ExpressCompany, ExpressCompanyMapper> implements IExpressCompanyService {

    /**
     * 本商户未停用的物流公司，新添加的在前
     */
    @Override
    public List<ExpressCompany> search() {
        // The criteria are merchant plus status 0, sorted by id descending, and they run as a
        // single query through the inherited mapper.
        Example example = new Example(ExpressCompany.class);
        example.and().andEqualTo("merchantId", Session.currentSession().getMerchantId()).andEqualTo("status", 0);
        example.orderBy("id").desc();
        return mapper.selectByExample(example);
    }

    @Override
    public ServiceResult<ExpressCompany> addRemote(ExpressCompany dto) {
        // A null dto or a blank company name stops here, before the session or the table is
        // touched.
        if (dto == null || Utils.isEmpty(dto.getCompanyName())) {
            return ServiceResult.failure(MessageConstant.MSG_INPUT_COMPANY_NAME);
        }
        // Clearing the id leaves it to the database. Merchant and shop are always taken from the
        // session, overwriting whatever the caller set.
        dto.setId(null);
        dto.setMerchantId(Session.currentSession().getMerchantId());
        dto.setShopId(Session.currentSession().getShopId());
        mapper.insertSelective(dto);
        // 取回数据库生成的id
        Example example = new Example(ExpressCompany.class);
        example.and().andEqualTo("merchantId", dto.getMerchantId()).andEqualTo("companyName", dto.getCompanyName());
        // The shop condition is added only when the session has a shop; without one, same-name
        // rows from any shop of the merchant can match.
        if (dto.getShopId() != null) {
            example.and().andEqualTo("shopId", dto.getShopId());
        }
        example.orderBy("id").desc();
        // RowBounds(0, 1) combined with id descending returns only the newest matching row. An
        // empty result is reported as a save error.
        List<ExpressCompany> saved = mapper.selectByExampleAndRowBounds(example, new RowBounds(0, 1));
        if (saved.isEmpty()) {
            return ServiceResult.failure(MessageConstant.MSG_SAVE_ERROR);
        }
        return ServiceResult.success(saved.get(0));
    }

    @Override
    public ExpressCompany findById(Long id) {
        return mapper.selectByPrimaryKey(id);
    }
}
