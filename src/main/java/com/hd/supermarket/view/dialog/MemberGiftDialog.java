/*
 * Shows a member's gift-exchange records in a paged table, with a date range and goods-name
 * search, a button that opens the exchange dialog and a write-off that takes a code. loadDialog
 * chooses the member id: relationIds parsed as an integer when the card type equals Utils.ONE,
 * otherwise the member's own id. That static memberId is used by every table request, every search
 * and every write-off. Shop names come once from the local SQLite shop service into a static
 * id-to-name map that the table uses to fill its shop column. The table sits in a static field, so
 * the static search() can reload the list of the most recently built dialog.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.dataSynchronized.MemberGiftSynchronized;
import com.hd.supermarket.model.MemberGiftDetailEntity;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class MemberGiftDialog extends JDialog {
    private JPanel centenPanel;
    private JPanel jScrollPane1;
    /**
     * Static so the static search() can reach it; each new dialog replaces it with its own table.
     */
    private static JPageTable2<MemberGiftDetailEntity> centenJtb;
    private static MemberInfoDto memberInfoDto;
    /**
     * Shop id to name cache, filled on the first construction and never reloaded in this class; a
     * shop id missing from it shows as null in the table.
     */
    private static Map<Integer,String> map;
    private static JDatePicker txtBeginTime;
    private static JDatePicker txtEndTime;
    private JButton btnSearch;
    private static JText txtSearch;
    private static Integer memberId;
    /**
     * Indexed directly by exchangeStatus: 0 picks the orange entry and 1 the red one. Any other
     * value throws ArrayIndexOutOfBoundsException in getRowData.
     */
    private static String []exchangeStatusText = {
            "<html><p style=\"color:orange\">已完成</p></html>",
            "<html><p style=\"color:red\">待核销</p></html>"
    };


    public static void loadDialog(MemberInfoDto memberInfoDto) {
        MemberGiftDialog.memberInfoDto = memberInfoDto;
        // Sets the static memberId before the constructor runs, because the table's first load in
        // getListPanel reads it.
        if (Utils.ONE.equals(memberInfoDto.getMemberCardType())){
            memberId = Utils.parseInteger(memberInfoDto.getRelationIds());
        }else {
            memberId = memberInfoDto.getMemberId();
        }
        new MemberGiftDialog("会员兑换礼品记录");
    }

    protected MemberGiftDialog(String title) {
        super(title);
        // Only the first dialog reads the shops; later dialogs reuse the cached map.
        if(map == null){
            List<ShopEntity> list = GetSqlite.getInstance().getShopService().selectAll();
            map = new HashMap<>();
            for (ShopEntity shopEntity : list) {
                map.put(shopEntity.getId(), shopEntity.getName());
            }
        }
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        centenPanel = new JPanel();
        JButton btnAdd = new JButton();
        JButton btnGiftWriteOff = new JButton();
        jScrollPane1 = new JPanel();
        txtBeginTime = new JDatePicker();
        txtEndTime = new JDatePicker();
        JLabel jlbTime = new JLabel();
        jlbTime.setText("时间：");
        jlbTime.setFont(new Font("宋体", Font.PLAIN, 14));
        JLabel jlbSeparate = new JLabel();
        jlbSeparate.setText("-");

        txtEndTime.setFormats("yyyy-MM-dd");
        // Both pickers start at today, so a first press of the search button covers only today's
        // records. The load done in getListPanel adds no date or name entries from this class.
        txtEndTime.setDateToToday();
        txtBeginTime.setFormats("yyyy-MM-dd");
        txtBeginTime.setDateToToday();
        txtSearch = new JText("", "搜索：礼品名称");
        btnSearch = new JButton();
        btnSearch.setText("查 询");
        btnSearch.setBackground(ColorConfig.COMMON_GREEN);
        btnSearch.setForeground(Color.WHITE);
        btnSearch.addActionListener(e -> {
            // A new parameter map on each press: member id, both dates as yyyy-MM-dd, the name
            // filter text and the fixed rank entry.
            Map<String, Object> params = Utils.getMap("memberId",memberId);
            params.put("beginTime", DateUtils.dateToDateStr(txtBeginTime.getDates(),"yyyy-MM-dd"));
            params.put("endTime", DateUtils.dateToDateStr(txtEndTime.getDates(),"yyyy-MM-dd"));
            params.put("goods", txtSearch.getText());
            params.put("rank", "rank");
            centenJtb.search(params);
        });
        btnAdd.setFont(new Font("宋体", Font.PLAIN, 14));
        btnAdd.setText("礼品兑换");
        btnAdd.setIcon(new ImageIcon(this.getClass().getResource("/images/".concat("new.png"))));
        btnAdd.setBorder(App.Swing.BUTTON_BORDER);
        btnAdd.setFocusable(false);
        btnAdd.setHorizontalAlignment(SwingConstants.CENTER);
        btnAdd.setBackground(Color.WHITE);
        btnAdd.setOpaque(true);
        btnAdd.addActionListener(e -> {
            MemberGiftExchangeDialog.loadDialog(memberInfoDto);
        });
        btnGiftWriteOff.setFont(new Font("宋体", Font.PLAIN, 14));
        btnGiftWriteOff.setText("礼品核销");
        btnGiftWriteOff.setIcon(new ImageIcon(this.getClass().getResource("/images/".concat("edit.png"))));
        btnGiftWriteOff.setBorder(App.Swing.BUTTON_BORDER);
        btnGiftWriteOff.setFocusable(false);
        btnGiftWriteOff.setHorizontalAlignment(SwingConstants.CENTER);
        btnGiftWriteOff.setBackground(Color.WHITE);
        btnGiftWriteOff.setOpaque(true);
        btnGiftWriteOff.addActionListener(e -> {
            // The callback returns Boolean.FALSE for an empty code and Boolean.TRUE after any
            // server call, whether the write-off worked or not.
            JNumberDialog.loadDialog("请输入核销码",value -> {
                if(Utils.isEmpty(value)){
                    return Boolean.FALSE;
                }
                JSONObject jsonObject = MemberGiftSynchronized.giftWriteOff(value,memberId);
                // A null response shows nothing. Otherwise the server message is always shown, and
                // the list is reloaded only when returnCode is "ok".
                if (jsonObject != null){
                    String returnCode = jsonObject.getString("returnCode");
                    if ("ok".equals(returnCode)) {
                        search();
                    }
                    MessageDialog.show(jsonObject.getString("message"));
                }
                return Boolean.TRUE;
            });
        });

        // getListPanel has to run before the layout is built, because it replaces jScrollPane1
        // with the table's panel and the layout places that field.
        JPanel jPanel = getListPanel();
        centenPanel.add(jPanel, "Center");

        GroupLayout centenPanelLayout = new GroupLayout(centenPanel);
        centenPanel.setLayout(centenPanelLayout);
        centenPanelLayout.setHorizontalGroup(
                centenPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 1020, Short.MAX_VALUE)
                        .addGroup(centenPanelLayout.createSequentialGroup()
                                .addGap(30,30,30)
                                .addGroup(centenPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(centenPanelLayout.createSequentialGroup()
                                                .addComponent(jlbTime)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtBeginTime, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                .addGap(5,5,5)
                                                .addComponent(jlbSeparate)
                                                .addGap(6,6,6)
                                                .addComponent(txtEndTime, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18,18,18)
                                                .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                .addGap(20, 20, 20)
                                                .addComponent(btnSearch, GroupLayout.PREFERRED_SIZE,100, GroupLayout.PREFERRED_SIZE))

                                        .addGroup(centenPanelLayout.createSequentialGroup()
                                                .addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(btnGiftWriteOff, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))

                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical layout: the button row and the search row are 35 high, and the table panel gets
        // a fixed 490 below a flexible gap of at least 10.
        centenPanelLayout.setVerticalGroup(
                centenPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(centenPanelLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(centenPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnGiftWriteOff, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addGap(18,18,18)
                                .addGroup(centenPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbTime)
                                        .addComponent(txtBeginTime, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtEndTime, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jlbSeparate))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
                                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 490, GroupLayout.PREFERRED_SIZE))
        );
        return centenPanel;
    }

    /**
     * Creates the table for this dialog, stores it in the static centenJtb, runs its first load
     * and wraps its panel in a BorderLayout panel.
     */
    private JPanel getListPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());

        centenJtb = new JPageTable2<MemberGiftDetailEntity>() {
            @Override
            public List<MemberGiftDetailEntity> getData(Pages<?> page) {
                // Adds memberId and rank to every page request, so paging and the first load
                // filter by member even when no search map was given.
                page.putParam("memberId",memberId);
                page.putParam("rank", "rank");
                return MemberGiftSynchronized.getMemberGiftDetail(page);
            }

            @Override
            protected String[] getRowData(MemberGiftDetailEntity t) {
                // The values follow the same order as getColumnNames; the shop name comes from the
                // cache, and the creation time is converted as a timestamp, unlike the expiry
                // date.
                return new String[] {
                        map.get(t.getShopId()),
                        t.getGoods(),
                        Utils.toString(t.getIntegral()),
                        Utils.toString(t.getGiftNumber()),
                        Utils.toString(t.getAmount()),
                        exchangeStatusText[t.getExchangeStatus()],
                        t.getExchangeCode(),
                        DateUtils.dateToDateStr(t.getExchangeOvertime(),"yyyy-MM-dd"),
                        t.getRemark(),
                        DateUtils.stampToDateStr(t.getCreateTime(),"yyyy-MM-dd")
                };
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{
                        "门店名称",
                        "礼品名称",
                        "兑换积分",
                        "兑换数量",
                        "兑换金额",
                        "兑换状态",
                        "兑换码",
                        "过期日期",
                        "备注",
                        "时间"
                };
            }
        };
        // The first load happens while the dialog is being built, before any date or name filter
        // is set.
        centenJtb.search();
        this.jScrollPane1 = centenJtb.getConentPanel();
        contentPanel.add(jScrollPane1, "Center");
        return contentPanel;
    }

    public static void search() {
        // Does nothing until a dialog has been built; after a dialog closes, it still reloads that
        // dialog's table.
        if (centenJtb != null) {
            centenJtb.search();
        }
    }

}
