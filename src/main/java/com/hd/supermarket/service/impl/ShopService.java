/*
 * Keeps the single local shop record and enforces its expiry. dataExchange replaces the stored
 * shop with an incoming one, refreshes the session and the configured shop name, then calls
 * checkShopExpired and ends the process if the shop has lapsed. checkShopExpired reads the first
 * stored shop and turns its encrypted expiry into a date. It shows an error dialog when the shop
 * has expired, or a warning when five days or fewer remain.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.mapper.ShopMapper;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.service.IShopService;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Timeencryption;
import com.hd.supermarket.util.Utils;

import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ShopService extends BaseServiceImpl<ShopEntity, ShopMapper> implements IShopService {
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void dataExchange(ShopEntity shopEntity) {
        if (shopEntity != null) {
            // An entity with no fields set matches every row, so all stored shops are removed
            // before the single insert.
            mapper.delete(new ShopEntity());
            shopEntity.setLastchangetime(DateUtils.nowDateTime());
            mapper.insertSelective(shopEntity);
            Session.currentSession().setShopEntity(shopEntity);
            ConfigProperties.setShopName(shopEntity);
            //数据更新后，判断门店是否过期
            Boolean isExpired = GetSqlite.getInstance().getShopService().checkShopExpired("温馨提示");
            if(isExpired){
                System.exit(0);
                return;
            }
        }
    }

    /**
     * 获取当前登录门店信息,判断门店是否过期.并给出提示。判断时间精度到天
     */
    @Override
    public Boolean checkShopExpired(String explain) {
        String exHint = explain.concat("，并该门店【%s--%s】已经过期【%s】");//收银机提示：强制退出终端
        List<ShopEntity> shopEntities=GetSqlite.getInstance().getShopService().selectAll();
        if(Utils.isNotEmpty(shopEntities)){
            ShopEntity shopEntity=shopEntities.get(0);
            String overduetime=shopEntity.getOverduetime();//过期时间
            // The decrypted integer is parsed as yyyyMMdd digits and reformatted as yyyy-MM-dd for
            // the messages.
            Integer decryption= Timeencryption.decryption(overduetime);
            Date overdueDate=DateUtils.dateStrToDate(decryption.toString(),"yyyyMMdd");
            String overduetimeStr=DateUtils.dateToDateStr(overdueDate,"yyyy-MM-dd");
            Date nowDate=DateUtils.dateAdd(-1);
            // The comparison is against nowDate from DateUtils.dateAdd(-1), not the current
            // instant; an expired shop gets a blocking dialog and true.
            if(overdueDate.before(nowDate)) {//表示过期了
                JOptionPane.showMessageDialog(null, String.format(exHint, shopEntity.getName(), shopEntity.getCode(), overduetimeStr), "温馨提示", JOptionPane.ERROR_MESSAGE);
                return true;
            }
            long daysSub=Timeencryption.getDaySub(DateUtils.dateToDateStr(nowDate,"yyyyMMdd"),DateUtils.dateToDateStr(overdueDate,"yyyyMMdd"));
            // Otherwise a difference of five or less schedules a non-blocking warning on the Swing
            // event thread and the method still returns false, as it also does when the table is
            // empty.
            if(daysSub<=5){
                //表示快过期(<=5天)
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, String.format("该门店【%s--%s】距离过期时间【%s】还有【%d】天", shopEntity.getName(), shopEntity.getCode(), overduetimeStr,daysSub), "温馨提示", JOptionPane.ERROR_MESSAGE));
            }
        }
        return false;
    }
}
