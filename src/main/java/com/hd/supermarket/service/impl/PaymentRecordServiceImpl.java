/*
 * Stores payment records and tracks their upload state on top of the shared base service, and
 * builds a pie-chart dataset of net amounts per payment method. Upload bookkeeping rests on the
 * uploaded flag and uploadRetryCount. selectNotUpload returns records not yet uploaded whose retry
 * count is below Work.MAX_UPLOAD_RETRY_COUNT, and updateUploadRetryCount raises that count.
 * updateToUploaded, or updateUploadStatus with zero, resets the count. Every update writes only
 * the fields set on a blank model and stamps lastUpdateTime.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.jfree.JfreeChartUtils;
import com.hd.supermarket.mapper.PaymentRecordMapper;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.service.IPaymentRecordService;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;
import org.jfree.data.general.DefaultPieDataset;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * <p>
 * 支付流水记录表 服务实现类
 * </p>
 *
 */
@Service
public class PaymentRecordServiceImpl extends BaseServiceImpl<PaymentRecord, PaymentRecordMapper> implements IPaymentRecordService {

    @Override
    public int insertList(List<PaymentRecord> paymentRecords) {
        return this.mapper.insertList(paymentRecords);
    }

    @Override
    public int updateToUploaded(Long id) {
        // Only the properties set here are written, because the selective update skips nulls;
        // resetting the retry count to 0 clears the record's retry history.
        PaymentRecord model = new PaymentRecord();
        model.setUploaded(Boolean.TRUE);
        model.setUploadRetryCount(0);
        model.setLastUpdateTime(new Date());
        Example example = new Example(model.getClass());
        example.and().andEqualTo("id", id);
        return this.mapper.updateByExampleSelective(model, example);
    }

    @Override
    public List<PaymentRecord> selectParams(Map<String,Object> map) {
        return mapper.selectParams(map);
    }

    @Override
    public DefaultPieDataset getMethodStatisticsData(Map<String, Object> map) {
        // Returns null when the query finds no records, or when any step below throws.
        List<PaymentRecord> paymentRecords = selectParams(map);
        if(Utils.isNotEmpty(paymentRecords)){
            try {
                Map<String, BigDecimal> decimalMap = new HashMap<String, BigDecimal>();
                for (PaymentRecord paymentRecord : paymentRecords) {
                    Integer paymentMethod = paymentRecord.getPaymentMethod();
                    BigDecimal paymentAmount = paymentRecord.getPaymentAmount();

                    Integer recordType = paymentRecord.getRecordType();
                    // For record type Utils.ONE a positive amount is negated, so it lowers its
                    // method's total; for example 12.50 becomes -12.50, while zero or negative
                    // amounts stay as they are.
                    if(Utils.ONE.equals(recordType) && paymentAmount.compareTo(BigDecimal.ZERO) == 1){
                        paymentAmount = paymentAmount.multiply(BigDecimal.valueOf(-1));
                    }
                    // Method 9 is grouped by otherMethodName and sums methodExchangeAmount
                    // instead, so the sign flip above has no effect on these rows.
                    if (Integer.valueOf(9).equals(paymentMethod)) {
                        String otherMethodName = paymentRecord.getOtherMethodName();
                        BigDecimal methodExchangeAmount = paymentRecord.getMethodExchangeAmount();
                        // A missing key starts the sum at zero; a null otherMethodName becomes a
                        // null key, which HashMap accepts.
                        BigDecimal amount = decimalMap.get(otherMethodName) == null ? BigDecimal.ZERO : decimalMap.get(otherMethodName);
                        decimalMap.put(otherMethodName, amount.add(methodExchangeAmount));
                    }else {
                        String paymentMethodName = PaymenRecordDto.getPaymentMethodName(paymentMethod);
                        BigDecimal amount = decimalMap.get(paymentMethodName) == null ? BigDecimal.ZERO : decimalMap.get(paymentMethodName);
                        decimalMap.put(paymentMethodName, amount.add(paymentAmount));
                    }
                }

                //根据销售额降序排序
                List<Map.Entry<String, BigDecimal>> entries = new ArrayList<Map.Entry<String, BigDecimal>>(decimalMap.entrySet());
                // Sorts the totals in descending order; for example A=30, B=50 and C=-5 become B,
                // A, C, and the LinkedHashMap below keeps that order for the chart slices.
                Collections.sort(entries, (o1, o2) -> o2.getValue().compareTo(o1.getValue()));
                Iterator<Map.Entry<String, BigDecimal>> iterator = entries.iterator();

                Map<String, Double> hashMap = new LinkedHashMap<>();
                while(iterator.hasNext()) {
                    Map.Entry<String, BigDecimal> next = iterator.next();
                    hashMap.put(next.getKey(), next.getValue().doubleValue());
                }

                return JfreeChartUtils.getPieData(hashMap);
            } catch (Exception e) {
                // The trace is printed and control falls through to the final return null.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public List<PaymentRecord> selectNotUpload(RowBounds rowBounds) {
        // With no time bounds, only the uploaded flag and the retry limit filter the rows.
        return selectNotUpload(rowBounds, null, null);
    }

    @Override
    public List<PaymentRecord> selectNotUpload(RowBounds rowBounds, Long beginTime, Long endTime) {
        Example example = new Example(PaymentRecord.class);
        // The createTime window, inclusive at both ends, applies only when both bounds are given;
        // a single bound is ignored.
        if (beginTime != null && endTime != null) {
            example.and().andEqualTo("uploaded", Boolean.FALSE)
                    .andLessThan("uploadRetryCount", Work.MAX_UPLOAD_RETRY_COUNT)
                    .andGreaterThanOrEqualTo("createTime", beginTime)
                    .andLessThanOrEqualTo("createTime", endTime);
        } else {
            example.and().andEqualTo("uploaded", Boolean.FALSE)
                    .andLessThan("uploadRetryCount", Work.MAX_UPLOAD_RETRY_COUNT);
        }
        // The query runs through the service from GetSqlite rather than through this instance's
        // mapper.
        return GetSqlite.getInstance().getPaymentRecordService()
                .selectByExampleAndRowBounds(example, rowBounds);
    }

    @Override
    public int updateUploadRetryCount(Long id, Integer retryCount) {
        // Only the retry count and the update time are written, so the uploaded flag is left as it
        // is.
        PaymentRecord model = new PaymentRecord();
        model.setUploadRetryCount(retryCount);
        model.setLastUpdateTime(new Date());
        Example example = new Example(PaymentRecord.class);
        example.and().andEqualTo("id", id);
        return mapper.updateByExampleSelective(model, example);
    }

    @Override
    public void updateUploadStatus(Map<String, Object> map, Integer uploaded) {
        Example example = new Example(PaymentRecord.class);
        // Matches every record whose createTime lies in the inclusive range taken from the map's
        // beginTime and endTime entries.
        example.and().andGreaterThanOrEqualTo("createTime", map.get("beginTime")).andLessThanOrEqualTo("createTime", map.get("endTime"));
        PaymentRecord paymentRecord = new PaymentRecord();
        // Zero marks the records not uploaded and resets their retry count, so selectNotUpload
        // picks them up again; any other value, including null, marks them uploaded and leaves the
        // count untouched.
        paymentRecord.setUploaded(Utils.ZERO.equals(uploaded) ? Boolean.FALSE : Boolean.TRUE);
        if (Utils.ZERO.equals(uploaded)) {
            paymentRecord.setUploadRetryCount(0);
        }
        paymentRecord.setLastUpdateTime(new Date());
        this.updateByExampleSelective(paymentRecord, example);
    }
}
