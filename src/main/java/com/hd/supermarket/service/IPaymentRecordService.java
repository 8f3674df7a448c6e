/*
 * Declares payment record queries, a pie dataset of payment methods built from criteria, batch
 * insert through InsertListService and upload bookkeeping through IUploadService.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.PaymentRecord;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;
import org.jfree.data.general.DefaultPieDataset;

public interface IPaymentRecordService extends BaseService<PaymentRecord>, InsertListService<PaymentRecord>, IUploadService {
    List<PaymentRecord> selectParams(Map<String, Object> criteria);

    DefaultPieDataset getMethodStatisticsData(Map<String, Object> criteria);
    /**
     * Pages rows with MyBatis RowBounds. The overload below also narrows by shop id and user id.
     */
    List<PaymentRecord> selectNotUpload(RowBounds rowBounds);
    List<PaymentRecord> selectNotUpload(RowBounds rowBounds, Long shopId, Long userId);
    int updateUploadRetryCount(Long id, Integer retryCount);
    void updateUploadStatus(Map<String, Object> params, Integer valueOf);
}
