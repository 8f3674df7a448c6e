/*
 * Company information service. It lists a merchant's companies and a company's classifications,
 * and loads a CompanyInfoDto by id. Adding or editing a CompanyInfo and adding a shop's
 * classification return a ServiceResult.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.CompanyClassify;
import com.hd.supermarket.model.CompanyInfo;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.ServiceResult;

import java.util.List;

public interface ICompanyInfoService {
    List<CompanyInfo> selectMerchantCompany(Integer companyId);

    List<CompanyClassify> selectCompanyClassify(int companyId);

    ServiceResult<CompanyInfo> addCompanyInfo(CompanyInfo dto);

    ServiceResult<CompanyInfo> editCompanyInfo(CompanyInfo dto);

    ServiceResult<CompanyClassify> addCompanyClassify(int shopId, CompanyClassify classify);

    CompanyInfoDto findById(Long id);
}
