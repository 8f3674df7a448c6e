/*
 * Builds an HTML error message for a failed once-card checkout from a service result, logs the
 * result as JSON, and shows the message in a ConfirmDialog.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 次卡消费异常弹框*/
public class CheckOutOnceCardErrorDialog {

    private static String title = "次卡消费异常";

    public static final String COMPONENT_NAME = CheckOutOnceCardErrorDialog.class.getSimpleName();

    /**
     * Holds the last result shown; each loadDialog call overwrites it.
     */
    private static ServiceResult<List<MemberOnceCardProjectEntity>> result;

    private static final Logger log = LoggerFactory.getLogger(CheckOutOnceCardErrorDialog.class);


    public static void loadDialog(String orderCode, ServiceResult<List<MemberOnceCardProjectEntity>> result) {
        CheckOutOnceCardErrorDialog.result = result;
        StringBuilder returnMsg = new StringBuilder();

        // The order-number heading appears only when the result carries a message, so a result
        // with only project failures shows just their lines.
        if (Utils.isNotEmpty(result.getMsg())) {
            returnMsg.append("<p>").append("单号:" + orderCode + ""+ title).append("</p>")
                    .append("</br>");
        }

        if (Utils.isNotEmpty(result.getMsg())) {
            returnMsg.append("<p>").append(result.getMsg()).append("</p>")
                    .append("</br>");
        }

        // Adds one paragraph per returned project, as "name:message"; a null list adds nothing.
        if (result.getResult() != null) {
            for (MemberOnceCardProjectEntity entity : result.getResult()) {
                returnMsg.append("<p>").append(entity.getProjectName() + ":" + entity.getMessage()).append("</p>")
                        .append("</br>");
            }
        }
        log.error("次卡消费失败" + JsonUtils.toJSONString(result));
        ConfirmDialog.show("<html><p>" + returnMsg.toString() + "</p></html>");
    }

}
