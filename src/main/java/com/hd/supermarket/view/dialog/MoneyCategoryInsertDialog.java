/*
 * Adds or edits a currency entry made of a name and an exchange rate. loadDialog picks the add
 * title for a null entity and the edit title otherwise, and that title string alone later decides
 * which path the confirm handler takes. Confirm sends name, rate and sort through
 * MoneyCategorySynchronized. Only a returnCode of "ok" leads to writing the local copy through
 * GetSqlite, logging the operation, closing the dialog and reloading MoneyCategoryPanel.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MoneyCategorySynchronized;
import com.hd.supermarket.model.MoneyCategoryEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.MoneyCategoryPanel;

import java.awt.Component;
import java.sql.Timestamp;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class MoneyCategoryInsertDialog extends JBaseDialog {

    private JPanel contentPanel;

    /**
     * Set only in edit mode; the edit branch of the confirm handler changes this same object and
     * writes it back.
     */
    private MoneyCategoryEntity moneyCategoryEntity;

    /**
     * Prefill for the name field; it stays null in add mode, so the field starts empty.
     */
    private String name;

    /**
     * The stored rate's toString form, shown as the editable rate text.
     */
    private String exchange;

    private String title;

    /**
     * Compared by equals with the title passed to the constructor, so the text shown as the title
     * also selects add or edit.
     */
    private static String EDIT_TITLE = "编辑币种";

    private static String ADD_TITLE = "新增币种";

    protected MoneyCategoryInsertDialog(MoneyCategoryEntity moneyCategoryEntity, String title) {
        super(title);
        this.title = title;
        if (moneyCategoryEntity != null) {
            this.name = moneyCategoryEntity.getName();
            this.exchange = moneyCategoryEntity.getExchange().toString();
            this.moneyCategoryEntity = moneyCategoryEntity;
        }
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();
        JLabel jlbName = new JLabel();
        JLabel jlbExchange = new JLabel();
        JTextField jtfName = new JTextField();
        JTextField jtfExchange = new JTextField();

        //======== contentPanel ========
        jlbName.setFont(FontConfig.memberRegistrationPageFont);
        jlbName.setText("币种名称：");
        jlbExchange.setFont(FontConfig.memberRegistrationPageFont);
        jlbExchange.setText("汇率：");
        jtfName.setFont(FontConfig.basicFont);
        jtfExchange.setFont(FontConfig.basicFont);
        JNumberSmallDialog.bindListenerForSelectAll(jtfExchange, true);
        // Fields are filled from the constructor's copies; in add mode both are empty.
        jtfName.setText(name);
        jtfExchange.setText(exchange);
        btnCancel.setText("取消");
        btnConfirm.setText("确定");

        btnConfirm.addActionListener(e -> {
            // Both values are trimmed and both are required. A non-numeric rate is refused with a
            // message before any request is sent.
            String exchange = jtfExchange.getText().trim();
            String name = jtfName.getText().trim();
            if (!Utils.isEmpty(exchange) && !Utils.isEmpty(name)) {
                // A new entry is sent with sort -1; an edit passes the stored sort back unchanged.
                Integer sort = -1;
                if (EDIT_TITLE.equals(title)) {
                    sort = moneyCategoryEntity.getSort();
                }
                Double exchangeValue;
                try {
                    exchangeValue = Double.valueOf(exchange);
                } catch (NumberFormatException ex) {
                    MessageDialog.show("汇率格式不正确");
                    return;
                }
                // The remote request gets the rate as a Double, while the local edit below parses
                // the original string with Utils.parseBigDecimal.
                JSONObject moneyCategory = MoneyCategorySynchronized.insertMoneyCategory(name, exchangeValue, sort);
                // Any other returnCode does nothing: no message, no local write, and the dialog
                // stays open for another try.
                if ("ok".equals(moneyCategory.getString("returnCode"))) {
                    Timestamp nowTimestamp = new Timestamp(System.currentTimeMillis());
                    if (ADD_TITLE.equals(title)) {
                        // In add mode the local row is built from the server's message object
                        // rather than the typed fields, and both timestamps get the same local
                        // time.
                        MoneyCategoryEntity categoryEntity = moneyCategory.getObject("message", MoneyCategoryEntity.class);
                        categoryEntity.setCreateTime(nowTimestamp);
                        categoryEntity.setUpdateTime(nowTimestamp);
                        //保存到本地
                        GetSqlite.getInstance().getMoneyCategoryService().insertSelective(categoryEntity);
                        MessageDialog.show("新增成功");
                        // The log entry is handed to ThreadTool.execute and names the category as
                        // returned by the server.
                        ThreadTool.execute(() -> GetSqlite.getInstance().getOperateLogService().insertOperate(2, "新增-币种", Session.currentSession().getUserId().intValue(), null, String.format("新增币种【%s】成功", categoryEntity.getName())));
                    } else {
                        // Edit mode changes the held entity before the selective update, so the
                        // new name, rate and update time are written while create time is not set
                        // here.
                        moneyCategoryEntity.setName(name);
                        moneyCategoryEntity.setExchange(Utils.parseBigDecimal(exchange));
                        moneyCategoryEntity.setUpdateTime(nowTimestamp);
                        GetSqlite.getInstance().getMoneyCategoryService().updateByPrimaryKeySelective(moneyCategoryEntity);
                        MessageDialog.show("编辑成功");
                        ThreadTool.execute(() -> GetSqlite.getInstance().getOperateLogService().insertOperate(2, "编辑-币种", Session.currentSession().getUserId().intValue(), null, String.format("编辑币种【%s】成功", moneyCategoryEntity.getName())));
                    }
                    // The panel is reloaded after dispose so its list shows the saved change.
                    dispose();
                    MoneyCategoryPanel.getInstance().load();
                }
            } else {
                MessageDialog.show("参数不能为空");
            }
        });
        // Labels share a right-aligned column beside fields 180 wide by default that may grow;
        // vertically each row is 30 high, with a gap between rows that can stretch.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup()
                .addGroup(contentPanelLayout.createSequentialGroup()
                    .addGap(20, 20, 20)
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(jlbName)
                        .addComponent(jlbExchange))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(jtfName, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                        .addComponent(jtfExchange, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))
                    .addContainerGap(20, Short.MAX_VALUE))
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup()
                .addGroup(contentPanelLayout.createSequentialGroup()
                    .addGap(30, 30, 30)
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jlbName)
                        .addComponent(jtfName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jtfExchange, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jlbExchange))
                    .addGap(20, 20, 20))
        );
        return contentPanel;
    }

    public static void loadDialog(MoneyCategoryEntity moneyCategory) {
        // A null entity opens the add form; any entity opens it for editing.
        if (moneyCategory == null) {
            new MoneyCategoryInsertDialog(moneyCategory, ADD_TITLE);
        } else {
            new MoneyCategoryInsertDialog(moneyCategory, EDIT_TITLE);
        }
    }
}
