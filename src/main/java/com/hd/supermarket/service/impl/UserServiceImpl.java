/*
 * Manages shop users by keeping a remote service and the local user table in step, with the
 * current Session supplying the shop, merchant and logged-in user. Adding, editing and changing
 * passwords (when Config.ONLINE is set) call the remote endpoint first and write locally only
 * after it accepts, so the local copy follows the remote record. Edits also upsert the user's
 * UserThronesEntity and reload the session when they touch its own user. Reads merge
 * shop-synchronized users with local ones, login checks only the local table, and bulk replace and
 * time-window clearing rewrite local rows.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.ClearDataSynchronized;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.mapper.UserMapper;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.UserDto;
import com.hd.supermarket.service.IUserService;
import com.hd.supermarket.service.IUserThronesService;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

@Service
public class UserServiceImpl extends BaseServiceImpl<User, UserMapper> implements IUserService {

    @Autowired
    private IUserThronesService userThronesService;

    @Override
    public List<User> getStockUser() {
        // If the configured shop is the session's own shop, the local table is the whole answer.
        // Otherwise remote shop users are keyed by id, keeping the first of any duplicate id.
        // Local users whose shop set contains that shop then overwrite remote entries with the
        // same id. So remote ids {1,2} and local {2,3} give three users, with user 2 taken from
        // the local table.
        Integer shopId = ConfigProperties.getUserShop().getId();
        if (shopId.equals(Session.currentSession().getShopId().intValue())) return selectAll();
        List<User> list = ShopSynchronized.getShopUser(shopId);
        Map<Long, User> map = list.stream().collect(Collectors.toMap(User::getId, u -> u, (k1, k2) -> k1));
        Map<Long, User> localMap = selectAll().stream().filter(u -> Session.getUserShopIdSet(u).contains(shopId)).collect(Collectors.toMap(User::getId, u -> u, (k1, k2) -> k1));
        map.putAll(localMap);
        return new ArrayList<>(map.values());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int dataExchange(List<User> models) {
        // A null or empty list leaves the table untouched and returns 0. Otherwise every row
        // matching a blank User template is deleted and each model is inserted. The result is the
        // total inserted row count, and any exception rolls back the delete too.
        if (Utils.isNotEmpty(models)) {
            mapper.delete(new User());
            return models.stream().mapToInt(mapper::insertSelective).sum();
        }
        return 0;
    }

    @Override
    public ServiceResult<UserDto> addUser(UserDto userDto) {
        try {
            // The remote add runs on the dto as received, so the remote side gets the password
            // before it is hashed below. Its failure text goes through validateResult, which turns
            // the exists codes into user-facing messages.
            BaseDto baseDto = addRemoteUser(userDto);
            if (!baseDto.isSuccess()) return validateResult(baseDto.getMsgString());
            JSONObject jsonObject = baseDto.getJSONObject();
            UserDto result = JSON.parseObject(jsonObject.toJSONString(), UserDto.class);
            // The local copy reuses the ids the remote service assigned to the user and its throne
            // record, so both stores share keys.
            userDto.setPassword(MD5.md5(userDto.getPassword()));
            userDto.setId(result.getId());
            userDto.getUserThronesEntity().setId(result.getUserThronesEntity().getId());
            userDto.getUserThronesEntity().setUserId(userDto.getId());
            userDto.setCreateTime(new Date());
            userDto.setUpdateTime(new Date());
            // Errors from the local inserts are swallowed, so once the remote add succeeds the
            // call reports success whether or not these rows were written.
            try {
                insert(userDto);
            } catch (Exception e) {
            }

            try {
                userThronesService.insert(userDto.getUserThronesEntity());
            } catch (Exception e) {
            }
            return ServiceResult.success(userDto);
        } catch (Exception sss) {
            sss.printStackTrace();
            return ServiceResult.failure(MessageConstant.MSG_USER_ADD_FAILURE);
        }
    }

    private BaseDto addRemoteUser(UserDto userEntity) {
        String result = null;
        // The client is closed by the try-with-resources below. A 200 body that Utils.isJSON
        // scores as 0 is parsed into a BaseDto. Any other 200 body becomes the message of an error
        // BaseDto. Non-200 statuses and exceptions yield the generic add-failure message.
        CloseableHttpClient client = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(App.RURL.ADD_USER);
        StringEntity stringEntity = new StringEntity(JSON.toJSONString(userEntity), "UTF-8");
        stringEntity.setContentType("application/json;charset=UTF-8");
        httpPost.setEntity(stringEntity);
        try (client) {
            HttpResponse resp = client.execute(httpPost);
            if (resp.getStatusLine().getStatusCode() == 200) {
                HttpEntity he = resp.getEntity();
                result = EntityUtils.toString(he, "UTF-8");
                int value = Utils.isJSON(result);
                if (value == 0)
                    return JSON.parseObject(result).toJavaObject(BaseDto.class);
                else return new BaseDto(BaseDto.ERROR_CODE, result);
            }
        } catch (Exception t) {
            t.printStackTrace();
            return new BaseDto(BaseDto.ERROR_CODE, MessageConstant.MSG_USER_ADD_FAILURE);
        }
        return new BaseDto(BaseDto.ERROR_CODE, MessageConstant.MSG_USER_ADD_FAILURE);
    }

    private String editRemoteUser(UserDto userEntity) {
        String result = null;
        // Returns the raw 200 body for validateResult to interpret, such as the literal "success"
        // or an exists code. Non-200 responses and exceptions return the edit-failure message text
        // instead.
        CloseableHttpClient client = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(App.RURL.EDIT_USER);
        StringEntity stringEntity = new StringEntity(JSON.toJSONString(userEntity), "UTF-8");
        stringEntity.setContentType("application/json;charset=UTF-8");
        httpPost.setEntity(stringEntity);
        try (client) {
            HttpResponse resp = client.execute(httpPost);
            if (resp.getStatusLine().getStatusCode() == 200) {
                HttpEntity he = resp.getEntity();
                result = EntityUtils.toString(he, "UTF-8");

                return result;
            }
        } catch (Exception t) {
            t.printStackTrace();
        }
        return MessageConstant.MSG_USER_EDIT_FAILURE;
    }

    private ServiceResult<UserDto> validateResult(String result) {
        // Any string not matching one of these literals, null included, becomes a failure whose
        // message is that string itself.
        if ("codeexist".equals(result)) return ServiceResult.failure(MessageConstant.MSG_USER_CODE_OR_ID_CARD_EXISTS);
        if ("mobileexist".equals(result)) return ServiceResult.failure(MessageConstant.MSG_USER_PHONE_EXISTS);
        if ("success".equals(result)) {
            return ServiceResult.success();
        } else {
            return ServiceResult.failure(result);
        }
    }

    @Override
    public ServiceResult<UserDto> editUser(UserDto userDto) {
        try {
            String remoteResult = editRemoteUser(userDto);
            ServiceResult<UserDto> result = validateResult(remoteResult);
            if (result.isFailure()) return result;
            // The password is cleared so the selective update leaves the stored hash unchanged.
            // Password changes go through updateUserPassword instead.
            userDto.setPassword(null);
            updateByPrimaryKeySelective(userDto);
            UserThronesEntity userThronesEntity = userDto.getUserThronesEntity();
            userThronesEntity.setUserId(userDto.getId());
            // Throne settings are upserted by user id: the existing row's id is copied in for an
            // update, or a new row is inserted when none exists.
            UserThronesEntity entity = userThronesService.selectThronesByUserId(userDto.getId());
            if (entity == null) {
                userThronesService.insertSelective(userThronesEntity);
            } else {
                userThronesEntity.setId(entity.getId());
                userThronesService.updateByPrimaryKeySelective(userThronesEntity);
            }
            // When the edited user is the logged-in one, the session reloads the user and its
            // thrones from the database, and Common refreshes them, so the change applies without
            // logging in again.
            if (Session.currentSession().getUser().getId().equals(userDto.getId())) {
                Session.currentSession().setUser(userDto.getId());
                Session.currentSession().setUserThrones(userThronesService.selectThronesByUserId(userDto.getId()));
                Common.refreshUserThrones();
            }
            return ServiceResult.success(userDto);
        } catch (Exception sss) {
            sss.printStackTrace();
            return ServiceResult.failure(MessageConstant.MSG_USER_EDIT_FAILURE);
        }
    }

    @Override
    public ServiceResult<String> getUserMaxCode() {
        String url = App.RURL.USER_MAX_CODE;
        // The remote reply carries the code in "message" when returnCode is "ok". Otherwise the
        // same field holds the error text.
        JSONObject jsonObject = HttpRequestUtils.httpPost(url, "merchantId", Session.currentSession().getMerchantId());
        String returnCode = jsonObject.getString("returnCode");
        if ("ok".equals(returnCode)) {
            return ServiceResult.success(jsonObject.getString("message"));
        } else {
            return ServiceResult.failure(jsonObject.getString("message"));
        }
    }

    private ServiceResult<Boolean> updateRemoteUserPassword(Long userId, String pwd) {
        String url = App.RURL.UPDATE_USER_PWD;
        Map<String, Object> map = Utils.getMap("userId", userId);
        map.put("newPwd", pwd);
        try {
            JSONObject data = HttpRequestUtils.httpPost(url, map);
            // Only a reply whose BaseDto reports success counts. A non-success reply and a thrown
            // exception both fall through to the same failure result.
            if (data.toJavaObject(BaseDto.class).isSuccess()) {
                log.info("user:[{}] update remote user:[{}] pwd success", Session.currentSession().getUserId(), userId);
                return ServiceResult.success(Boolean.TRUE);
            }
        } catch (Exception e) {
            log.error("update remote user:[{}] pwd msg:[{}]", userId, e.getMessage());
            e.printStackTrace();
        }
        return ServiceResult.failure(MessageConstant.MSG_USER_PWD_FAILURE);
    }

    @Override
    public ServiceResult<Boolean> updateUserPassword(Long userId, String pwd) {
        // Offline mode skips the remote call. Online, a remote failure returns before the local
        // hash is touched, so the two stores never disagree in that direction.
        if (Config.ONLINE) {
            ServiceResult<Boolean> result = updateRemoteUserPassword(userId, pwd);
            if (result.isFailure()) return result;
        }
        User updateUser = new User();
        updateUser.setId(userId);
        updateUser.setPassword(MD5.md5(pwd));
        // A count of 0 means no local row has this id, which is reported as failure even if the
        // remote change already succeeded.
        int value = updateByPrimaryKeySelective(updateUser);
        log.info("user:[{}] update remote user:[{}] pwd result:[{}]", Session.currentSession().getUserId(), userId, value);
        if (value == 0) return ServiceResult.failure(MessageConstant.MSG_USER_PWD_FAILURE);
        // the session's own user is read again, so the lock screen takes the new password
        if (userId.equals(Session.currentSession().getUser().getId())) Session.currentSession().setUser(userId);
        return ServiceResult.success(Boolean.TRUE);
    }

    @Override
    public ServiceResult<User> login(String userCode, String pwd) {
        // The login name is tried as a code, then as a mobile number, and only then as a numeric
        // id.
        if (Utils.isEmpty(userCode) || Utils.isEmpty(pwd))
            return ServiceResult.failure(MessageConstant.MSG_USER_NAME_OR_PDW_NULL);
        User user = null;
        Example example = new Example(User.class);
        example.and().andEqualTo("code", userCode);
        user = mapper.selectOneByExample(example);
        if (user == null) {
            Example ex2 = new Example(User.class);
            ex2.and().andEqualTo("mobile", userCode);
            user = mapper.selectOneByExample(ex2);
        }
        // An all-digit string too long for a long, such as 20 nines, throws NumberFormatException,
        // which is caught so the login ends as not-exists.
        if (user == null && userCode.matches("\\d+")) {
            try {
                Example ex3 = new Example(User.class);
                ex3.and().andEqualTo("id", Long.valueOf(userCode));
                user = mapper.selectOneByExample(ex3);
            } catch (NumberFormatException e) {
            }
        }
        if (user != null) {
            // Stored passwords are MD5 hashes, so the input is hashed before comparing. A found
            // user with a wrong password gets a different message from an unknown name.
            if (!MD5.md5(pwd).equals(user.getPassword())) {
                return ServiceResult.failure(MessageConstant.MSG_USER_NAME_OR_PDW_ERROR);
            }
            return ServiceResult.success(user);
        }
        return ServiceResult.failure(MessageConstant.MSG_USER_NOT_EXISTS);
    }

    @Override
    public JSONObject clearEmployee(Integer shopId, String beginTime, String endTime) {
        // Local users created within the window, both ends inclusive, are deleted unless their
        // identity is 0. The remote clear for the shop runs afterwards, and its JSON is returned
        // as is. Both times must match the yyyy-MM-dd HH:mm:ss pattern.
        Date begin = DateUtils.dateStrToDate(beginTime, "yyyy-MM-dd HH:mm:ss");
        Date end = DateUtils.dateStrToDate(endTime,"yyyy-MM-dd HH:mm:ss");
        Example example = new Example(User.class);
        example.and().andGreaterThanOrEqualTo("createTime",begin);
        example.and().andLessThanOrEqualTo("createTime",end);
        example.and().andNotEqualTo("identity",0);
        mapper.deleteByExample(example);
        return ClearDataSynchronized.clearEmployee(shopId, beginTime, endTime);
    }

}
