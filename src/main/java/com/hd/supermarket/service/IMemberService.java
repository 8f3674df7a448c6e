package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.dto.MemberInfoDto;

import java.math.BigDecimal;

public interface IMemberService {

    /**
     * Looks a member up by a free-form search text and search type and returns raw JSON, not a
     * MemberInfoDto.
     */
    JSONObject findMemberInfoDto(String txtSearch, Integer searchType);

    MemberInfoDto memberInfoById(Integer id);

    //清空会员档案
    JSONObject clearMemberFile(Integer shopId, String clearStartTime, String clearEndTime);

    //初始化储值
    JSONObject initMemberBalance(Integer shopId);

    //初始化积分
    JSONObject initMemberIntegral(Integer shopId);

    JSONObject clearMemberRecord(Integer shopId, String clearStartTime, String clearEndTime);

    /**
     * The result is a Boolean wrapper, so unboxing a null result in a condition would throw.
     */
    Boolean scaleMemberConsumeDeductType(BigDecimal upAmount, MemberInfoDto memberInfoDto, MemberSettingEntity memberSettingEntity, MemberAccountRecordEntity memberAccountRecordEntity);
}
