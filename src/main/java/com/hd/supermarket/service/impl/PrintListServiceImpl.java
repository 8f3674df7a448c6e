/*
 * Saves print payloads as JSON rows and reprints order receipts from the newest stored payload.
 * `insertPrintList` writes a row with a print count of 1. `printReceipt` finds the latest row of
 * `printType` 0 for an order, rebuilds the order DTO and the optional member DTO from its JSON,
 * hands them to `Print.receiptPrint`, then adds one to the row's count.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.mapper.PrintListMapper;
import com.hd.supermarket.model.PrintList;
import com.hd.supermarket.model.dto.MemberOrderDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.service.IPrintListService;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

/**
 * <p>
 * 打印列表 服务实现类
 * </p>
 *
 */
@Service
public class PrintListServiceImpl extends BaseServiceImpl<PrintList, PrintListMapper> implements IPrintListService {

    @Override
    public void insertPrintList(JSONObject printContent, Integer printType, long sourceId) {
        PrintList printListModel = new PrintList();
        // Create and update times share one formatted timestamp string.
        String nowDate = DateUtils.nowDate("yyyy-MM-dd HH:mm:ss");
        printListModel.setCreateTime(nowDate);
        printListModel.setUpdateTime(nowDate);
        printListModel.setPrintType(printType);
        printListModel.setPrintNum(1);
        printListModel.setSourceId(sourceId);
        printListModel.setPrintContent(printContent.toJSONString());
        insertSelective(printListModel);
    }

    @Override
    @Transactional
    public boolean printReceipt(long orderId) {
        // The single-argument form always reprints with `isReprint` set to false.
        return printReceipt(orderId,false);
    }

    @Override
    public boolean printReceipt(long orderId,boolean isReprint) {
        PrintList printListModel = new PrintList();
        printListModel.setSourceId(orderId);
        printListModel.setPrintType(0);
        Example example = new Example(PrintList.class);
        example.and().andEqualTo("sourceId",orderId).andEqualTo("printType",0);
        // Ordering by id descending with a `RowBounds` of offset 0 and limit 1 picks only the most
        // recent receipt payload for this order.
        example.setOrderByClause("id desc");
        List<PrintList> printListModelList = mapper.selectByExampleAndRowBounds(example, new RowBounds(0, 1));
        if(Utils.isNotEmpty(printListModelList)){
            printListModel = printListModelList.get(0);
            String printContent = printListModel.getPrintContent();
            JSONObject jsonObject = JSON.parseObject(printContent);
            // The stored JSON must contain an `orderInfoDto` object. Its flag is then set from
            // `isReprint` before printing.
            JSONObject orderInfoDtoJson = jsonObject.getJSONObject("orderInfoDto");
            OrderInfoDto orderInfoDto = JSON.parseObject(orderInfoDtoJson.toJSONString(), OrderInfoDto.class);
            orderInfoDto.setIsReprint(isReprint);
            MemberOrderDto memberOrderDto =null;
            // The member DTO is parsed only when `memberOrderDto` is present with a non-empty
            // value. Otherwise null is passed to the printer.
            if(Utils.isNotEmpty(jsonObject.getString("memberOrderDto"))){
                JSONObject memberOrderDtoJson = jsonObject.getJSONObject("memberOrderDto");
                memberOrderDto = JSON.parseObject(memberOrderDtoJson.toJSONString(), MemberOrderDto.class);
            }else{
                if(orderInfoDto.getMember()!=null){
                }
            }
            Print.receiptPrint(orderInfoDto,memberOrderDto,true,true);
            // The count is raised only after `receiptPrint` returns, and only `printNum` and the
            // other loaded fields are written back by primary key.
            printListModel.setPrintNum(printListModel.getPrintNum()+1);
            updateByPrimaryKeySelective(printListModel);
            return Boolean.TRUE;
        }
        // False means no receipt payload was ever stored for this order id.
        return Boolean.FALSE;
    }
}
