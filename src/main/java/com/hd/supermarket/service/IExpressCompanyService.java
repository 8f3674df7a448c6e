/*
 * Express company service: list all, add one remotely with a ServiceResult, or load one by id.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.ExpressCompany;
import com.hd.supermarket.model.dto.ServiceResult;

import java.util.List;

public interface IExpressCompanyService {
    List<ExpressCompany> search();

    ServiceResult<ExpressCompany> addRemote(ExpressCompany dto);

    ExpressCompany findById(Long id);
}
