/*
 * Single method taking a Long id and returning an int; the order info, order item and payment
 * record services inherit it.
 */
package com.hd.supermarket.service;

public interface IUploadService {
        int updateToUploaded(Long deleteId);
}
