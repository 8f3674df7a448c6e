package com.hd.supermarket.service;

import com.hd.supermarket.model.CompanyClassify;
import com.hd.supermarket.model.CompanyInfo;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.ServiceResult;

import java.util.List;

public interface ICompanyInfoService {
    /**
     * status is an Integer here, while selectCompanyClassify takes a primitive int, so only this call
     * accepts null.
     */
    List<CompanyInfo> selectMerchantCompany(Integer status);

    List<CompanyClassify> selectCompanyClassify(int contactType);

    ServiceResult<CompanyInfo> addCompanyInfo(CompanyInfo dto);

    ServiceResult<CompanyInfo> editCompanyInfo(CompanyInfo dto);

    /**
     * contactType is a primitive int here and cannot be null.
     */
    ServiceResult<CompanyClassify> addCompanyClassify(int contactType, CompanyClassify companyClassify);

    CompanyInfoDto findById(Long id);
}
