package com.hd.supermarket.service;

import com.hd.supermarket.model.PaymentRecord;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Combines single-row, list-insert and upload-marking contracts, so implementations must provide
 * all three.
 */
public interface IPaymentRecordService extends BaseService<PaymentRecord>, InsertListService<PaymentRecord>, IUploadService {
    List<PaymentRecord> selectParams(Map<String, Object> criteria);

    DefaultPieDataset getMethodStatisticsData(Map<String, Object> criteria);
    /**
     * Records for upload are read in RowBounds slices; the overload narrows them by a begin and end
     * time.
     */
    List<PaymentRecord> selectNotUpload(RowBounds rowBounds);
    List<PaymentRecord> selectNotUpload(RowBounds rowBounds, Long beginTime, Long endTime);
    int updateUploadRetryCount(Long id, Integer retryCount);
    void updateUploadStatus(Map<String, Object> params, Integer valueOf);
}
