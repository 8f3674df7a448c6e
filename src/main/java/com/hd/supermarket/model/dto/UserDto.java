/*
 * Extends the user model with that user's permission entity, held as one extra field that callers
 * set and read.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;

public class UserDto extends User {
    /**
     * 权限信息
     */
    private UserThronesEntity userThronesEntity;

    public UserThronesEntity getUserThronesEntity() {
        return userThronesEntity;
    }

    public void setUserThronesEntity(final UserThronesEntity userThronesEntity) {
        this.userThronesEntity = userThronesEntity;
    }
}
