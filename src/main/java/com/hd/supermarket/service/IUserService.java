/*
 * Declares user services on top of BaseService: listing users and adding or editing them through
 * UserDto. It also reads the highest user code, changes a password by id and logs in by code and
 * password. Those five answer through ServiceResult, and clearing employee data in a time range
 * answers with a JSONObject.
 */
package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.UserDto;

import java.util.List;

public interface IUserService extends BaseService<User> {
    List<User> getStockUser();

    @Override
    int dataExchange(List<User> users);

    ServiceResult<UserDto> addUser(UserDto user);

    ServiceResult<UserDto> editUser(UserDto user);

    ServiceResult<String> getUserMaxCode();

    ServiceResult<Boolean> updateUserPassword(Long id, String password);

    ServiceResult<com.hd.supermarket.model.User> login(String userCode, String password);

    //清空员工数据
    JSONObject clearEmployee(Integer shopId, String beginTime, String endTime);
}
