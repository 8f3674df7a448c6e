/*
 * Reads and imports payment method categories through the mapper-backed base service. Imported
 * rows are filtered and given default flags first. They are then registered with PaymentType and
 * handed to the base dataExchange, so the registered types and the stored rows come from the same
 * list.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.mapper.MoneyCategoryMapper;
import com.hd.supermarket.model.MoneyCategoryEntity;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.service.IMoneyCategoryService;
import com.hd.supermarket.util.Utils;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class MoneyCategoryService
		extends BaseServiceImpl<MoneyCategoryEntity, MoneyCategoryMapper>
		implements IMoneyCategoryService {

	public List<MoneyCategoryEntity> selectOtherPaymentType() {
		Example example = new Example(MoneyCategoryEntity.class);
		example.and().andEqualTo("isdefault", 1)
				.andEqualTo("status", 0);
		example.setOrderByClause("sort");
		return mapper.selectByExample(example);
	}

	@Override
	public int dataExchange(List<MoneyCategoryEntity> moneyCategoryEntities) {
		// Entries with no exchange value or an empty name are dropped before anything is
		// registered or stored.
		moneyCategoryEntities = moneyCategoryEntities.stream().filter(e->e.getExchange()!=null&& Utils.isNotEmpty(e.getName())).collect(Collectors.toList());
		moneyCategoryEntities.forEach(e->{
			// Missing flags get the same values that selectOtherPaymentType filters on (isdefault
			// 1, status 0), so imported rows without them show up there.
			if(e.getIsdefault()==null){
				e.setIsdefault(1);
			}
			if(e.getStatus()==null){
				e.setStatus(0);
			}
		});
		PaymentType.setCustomPaymentType(moneyCategoryEntities);
		return super.dataExchange(moneyCategoryEntities);
	}

	@Override
	public List<MoneyCategoryEntity> selectAll() {
		Example example = new Example(MoneyCategoryEntity.class);
		example.orderBy("sort").asc();
		return mapper.selectByExample(example);
	}
}
