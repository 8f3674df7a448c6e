/*
 * Builds a settings dialog for the shop's Suixingpay configuration: merchant number, store number,
 * device number, an enable switch, and a full-reduction switch with a list of goods kept by bar
 * code. loadDialog reads the stored config for the session's shop into static state and then
 * constructs the dialog. contentPanel fills the fields from that state and wires the listeners.
 * The goods button chains SelectCommodityDialog and FullReductionCommodityTableDialog and writes
 * the chosen bar codes onto the shared entity in memory only. Confirm sends the entity to
 * editConfigAndUpload as an insert or an update; on an "ok" reply it stores the device number
 * locally and may change the shop's pay config.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.SuixingPayConfigEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * contentPanel reads the static entity and flag without loading them. Opening the dialog any way
 * other than loadDialog therefore reuses whatever state the last loadDialog call or save left
 * behind.
 */
public class SuixingPaySetDialog extends JBaseDialog {

    /**
     * These controls are fields because the confirm, switch and goods listeners read them back
     * after contentPanel returns; the remaining labels stay local to contentPanel.
     */
    private JToggleButton btnIsOpen;
    private JToggleButton btnAllowFullReduction;
    private JTextField txtMno;
    private JTextField txtStoreNum;
    private JTextField txtDeviceNo;
    private JTextField txtShopName;
    private JButton btnSelectCommodities;
    private JLabel lblSelectedCommodities;

    private static String title = "随行付设置";
    /**
     * Shared by every instance and by the listeners. It holds the stored config, or null when none
     * exists, until confirm or the goods button creates one. Edits made to it, such as chosen
     * goods, live only in memory until a save succeeds, and the next loadDialog replaces it with
     * the stored row.
     */
    private static SuixingPayConfigEntity suixingPayConfigEntity;
    /**
     * True once a config row exists for the shop, either loaded or saved with an "ok" reply. It
     * alone decides insert versus update on confirm, whether or not the entity is non-null.
     */
    private static boolean configStored;

    /**
     * Reloads state before each opening, so goods left on the entity by a dialog closed without
     * saving are dropped. Example: a shop with no stored row gets a null entity and configStored
     * false, so its first confirm inserts.
     */
    public static void loadDialog() {
        SuixingPayConfigEntity suixingPayConfigEntity = GetSqlite.getInstance().getSuixingPayConfigService().selectConfig(Session.currentSession().getShopId().intValue());
        if (suixingPayConfigEntity != null) {
            SuixingPaySetDialog.suixingPayConfigEntity = suixingPayConfigEntity;
        } else {
            SuixingPaySetDialog.suixingPayConfigEntity = null;
        }
        configStored = suixingPayConfigEntity != null;
        new SuixingPaySetDialog();
    }

    protected SuixingPaySetDialog() {
        super(title);
        initComponents();
    }

    /**
     * Builds the form, loads values from the session shop and the shared entity, attaches the
     * listeners, then lays everything out in a GroupLayout. The red tip labels only display their
     * text; confirm checks nothing but that the merchant number field is non-empty.
     */
    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();

        JLabel lblShopName = new JLabel();
        JLabel lblMno = new JLabel();
        JLabel lblStoreNum = new JLabel();
        JLabel lblDeviceNo = new JLabel();

        JLabel lblMnoTip = new JLabel();
        JLabel lblStoreNumTip = new JLabel();

        txtShopName = new JTextField();
        txtMno = new JTextField();
        txtStoreNum = new JTextField();
        txtDeviceNo = new JTextField();

        JLabel lblIsOpen = new JLabel();
        btnIsOpen = new JToggleButton();

        //---- lblShopName ----
        lblShopName.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 18));
        lblShopName.setText("门店名称：");

        //---- lblMno ----
        lblMno.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 18));
        lblMno.setText("商户编号：");

        //---- lblStoreNum ----
        lblStoreNum.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 18));
        lblStoreNum.setText("门店编号：");

        //---- lblDeviceNo ----
        lblDeviceNo.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 18));
        lblDeviceNo.setText("终端编号：");

        //---- lblMnoTip ----
        lblMnoTip.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 14));
        lblMnoTip.setText("必填:399开头");
        lblMnoTip.setForeground(Color.RED);

        //---- lblStoreNumTip ----
        lblStoreNumTip.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 14));
        lblStoreNumTip.setText("非必填:S开头");
        lblStoreNumTip.setForeground(Color.RED);

        txtShopName.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 14));
        txtMno.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 14));
        txtStoreNum.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 14));
        txtDeviceNo.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 14));
        // The device number lives in local ConfigProperties rather than on the entity. It
        // therefore shows even with no stored config, and it is written back only after a
        // successful upload.
        txtDeviceNo.setText(ConfigProperties.getSuixingpayDeviceNo());

        //---- lblIsOpen ----
        lblIsOpen.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 18));
        lblIsOpen.setText("是否启用：");

        // Both switches start off. The enable switch turns on below only when a config exists and
        // the shop's pay config is 4.
        btnIsOpen.setStatus(false);

        //---- lblAllowFullReduction ----
        JLabel lblAllowFullReduction = new JLabel();
        lblAllowFullReduction.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 18));
        lblAllowFullReduction.setText("允许满减：");


        btnAllowFullReduction = new JToggleButton();
        btnAllowFullReduction.setStatus(false);

        // 添加选择满减商品按钮
        btnSelectCommodities = new JButton();
        btnSelectCommodities.setText("选择商品");
        btnSelectCommodities.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 14));
        btnSelectCommodities.setPreferredSize(new Dimension(100, 30));
        btnSelectCommodities.setBackground(ColorConfig.COMMON_ORANGE);
        btnSelectCommodities.setForeground(Color.WHITE);
        btnSelectCommodities.setFocusPainted(false);
        btnSelectCommodities.setVisible(false); // 默认隐藏

        // 添加已选择商品显示标签
        lblSelectedCommodities = new JLabel();
        lblSelectedCommodities.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 12));
        lblSelectedCommodities.setForeground(Color.GRAY);
        lblSelectedCommodities.setText("未选择商品");
        lblSelectedCommodities.setVisible(false); // 默认隐藏

        //初始化配置值
        txtShopName.setText(Session.currentSession().getShopEntity().getName());
        txtShopName.setEnabled(false);
        txtShopName.setEditable(false);
        Integer freeRegister = Session.currentSession().getShopEntity().getFreeRegister();
        // With no stored config, the merchant number stays editable and empty, the store number
        // stays empty and the enable switch stays off.
        if (suixingPayConfigEntity != null) {
            // 一键注册不能修改mno
            txtMno.setEnabled(!Utils.ONE.equals(freeRegister));
            // Disabling the field goes with confirm, which for one-key registered shops with a
            // stored row discards whatever the field holds and keeps the stored number.
            txtMno.setText(suixingPayConfigEntity.getMno());
            txtStoreNum.setText(suixingPayConfigEntity.getStoreNum());
            Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();
            //4.随行付
            if (Integer.valueOf(4).equals(payConfig)) {
                btnIsOpen.setStatus(true);
            }


        }
        // 初始化满减状态
        boolean allowFullReduction = false;
        // A stored value decides alone: 1 turns the switch on and any other number turns it off.
        // Only with no entity or a null field does the SUIXINGPAY_ALLOW_FULL_REDUCTION property
        // apply, and Boolean.parseBoolean treats anything but "true" (any case) as off.
        if (suixingPayConfigEntity != null && suixingPayConfigEntity.getAllowFullReduction() != null) {
            allowFullReduction = suixingPayConfigEntity.getAllowFullReduction() == 1;
        } else {
            allowFullReduction = Boolean.parseBoolean(ConfigProperties.getString("SUIXINGPAY_ALLOW_FULL_REDUCTION", "false"));
        }
        btnAllowFullReduction.setStatus(allowFullReduction);
        // The goods button and its summary label are shown only while full reduction is on at
        // open; the switch listener keeps them in step afterwards.
        btnSelectCommodities.setVisible(allowFullReduction);
        lblSelectedCommodities.setVisible(allowFullReduction);
        
        // 如果允许满减且有已选择的商品，显示已选择的商品
        if (allowFullReduction) {
            loadAndDisplaySelectedCommodities();
        }

        // Validates, fills the entity, uploads it and reacts to the reply. On failure the dialog
        // stays open with the reply's message and configStored is unchanged, so retrying after a
        // failed first save is again an insert.
        btnConfirm.addActionListener(e -> {
            String mnoText = txtMno.getText();
            if (Utils.isEmpty(mnoText)) {
                MessageDialog.show("编号不能为空");
                txtMno.requestFocus();
                return;
            }
            String mno = mnoText.trim();
            // The mapping is inverse: switch on gives Utils.ZERO, switch off gives Utils.ONE. The
            // pay-config branch after the save reads status with this same mapping.
            Integer status = btnIsOpen.isON() ? Utils.ZERO : Utils.ONE;
            boolean isUpdate = true;
            // With no stored config, the entity (created here if needed) is saved as an insert
            // (isUpdate false). Any existing config is saved as an update.
            if (!configStored) {
                isUpdate = false;
                if (suixingPayConfigEntity == null) {
                    suixingPayConfigEntity = new SuixingPayConfigEntity();
                }
            } else if (Utils.ONE.equals(freeRegister)) {// 说明是一键注册的，mno,status不能修改
                // Forcing Utils.ZERO here means that, for these shops, a successful save always
                // takes the branch that sets the pay config to 4.
                mno = suixingPayConfigEntity.getMno();
                status = Utils.ZERO;
            }
            suixingPayConfigEntity.setMno(mno);
            // A blank store number is saved as an empty string rather than keeping the old value,
            // so clearing the field clears it in the stored config.
            if (Utils.isNotEmpty(txtStoreNum.getText())) {
                suixingPayConfigEntity.setStoreNum(txtStoreNum.getText().trim());
            } else {
                suixingPayConfigEntity.setStoreNum("");
            }
            suixingPayConfigEntity.setStatus(status);
            // The flag is saved as 1 or 0. The goods list on the entity is saved as it stands, so
            // switching full reduction off keeps the chosen bar codes.
            suixingPayConfigEntity.setAllowFullReduction(btnAllowFullReduction.isON() ? 1 : 0);
            JSONObject jsonObject = GetSqlite.getInstance().getSuixingPayConfigService().editConfigAndUpload(suixingPayConfigEntity, isUpdate);
            String returnCode = jsonObject.getString("returnCode");
            // Only the exact code "ok" counts as success; any other code, including a missing one,
            // shows the reply's message instead.
            if ("ok".equals(returnCode)) {
                configStored = true;
                // After a save the device number is stored, then the pay config is adjusted.
                // Enabled (status ZERO) sets 4. Disabled while the shop uses 4 sets -1. Disabled
                // while another pay config is active leaves it alone. Example: shop at 4, switch
                // off, status ONE, so -1 is set.
                ConfigProperties.setString(ConfigProperties.SUIXINGPAY_DEVICE_NO, txtDeviceNo.getText());
                //4.随行付
                if (Integer.valueOf(4).equals(Session.currentSession().getShopEntity().getPayConfig()) && Utils.ONE.equals(status)) {
                    //设置支付方式为不支持聚合
                    ShopSynchronized.setShopPayConfig(-1);
                } else if (Utils.ZERO.equals(status)) {
                    //设置支付方式为随行付
                    ShopSynchronized.setShopPayConfig(4);
                }
                // The dialog closes only on success; the static entity keeps the saved values
                // until the next loadDialog replaces them.
                MessageDialog.show("更新成功");
                dispose();
            } else {
                MessageDialog.show(jsonObject.getString("message"));
            }
        });

        // 添加满减开关监听器
        btnAllowFullReduction.addActionListener(e -> {
            // Visibility is taken from isOFF() as read inside the listener, not from isON(), so
            // the goods controls follow whatever state the toggle reports at that moment.
            boolean isAllow = btnAllowFullReduction.isOFF(); // 使用isOFF()判断开关状态
            btnSelectCommodities.setVisible(isAllow);
            lblSelectedCommodities.setVisible(isAllow);
        });

        // 添加选择商品按钮监听器
        btnSelectCommodities.addActionListener(e -> {
            // 获取当前已选择的商品列表
            String savedCommodities = null;
            // Codes are read from the in-memory entity, so a pick made earlier in the same opening
            // but not yet saved is the one pre-selected.
            if (suixingPayConfigEntity != null && Utils.isNotEmpty(suixingPayConfigEntity.getFullReductionCommodities())) {
                savedCommodities = suixingPayConfigEntity.getFullReductionCommodities();
            }

            // 将保存的列表转换为商品对象列表
            List<Commodity> selectedCommodityList = null;
            if (Utils.isNotEmpty(savedCommodities)) {
                // The saved string is split into bar codes, the form the save below writes, and
                // each is looked up locally. Codes with no matching goods are dropped.
                List<String> barCodes = Utils.strToStrList(savedCommodities);
                // Each code takes the first matching row. Empty results are filtered out before
                // get(0), so an item no longer in the local database vanishes from the
                // preselection instead of failing.
                selectedCommodityList = barCodes.stream()
                    .map(code -> GetSqlite.getInstance().getCommodityService().searchByBarCode(code).getResult())
                    .filter(Utils::isNotEmpty)
                    .map(c -> c.get(0))
                    .collect(Collectors.toList());
            }

            // 第一步：选择商品
            Collection<Commodity> newSelectedCommodities = null;
            // With nothing to pre-select, including when every saved code was dropped, the
            // selection dialog opens without a starting list.
            if (selectedCommodityList != null && !selectedCommodityList.isEmpty()) {
                newSelectedCommodities = SelectCommodityDialog.loadDialog(selectedCommodityList);
            } else {
                newSelectedCommodities = SelectCommodityDialog.loadDialog();
            }

            // 如果用户取消选择或没有选择商品，直接返回
            if (newSelectedCommodities == null || newSelectedCommodities.isEmpty()) {
                // Cancelling or choosing nothing leaves the entity's list and the summary label
                // exactly as they were.
                return;
            }

            // 将新选择的商品添加到列表中
            List<Commodity> commodityList = newSelectedCommodities.stream().collect(Collectors.toList());
            
            // 第二步：编辑商品
            FullReductionCommodityTableDialog dialog = new FullReductionCommodityTableDialog(commodityList);
            
            // 第三步：获取编辑后的商品列表
            List<Commodity> finalCommodityList = dialog.getSelectedCommodities();
            
            // An empty or null result from the table dialog also keeps the previous selection, so
            // this listener never clears the list.
            if (finalCommodityList != null && !finalCommodityList.isEmpty()) {
                // 保存商品信息
                String commodityCodes = finalCommodityList.stream()
                    .map(Commodity::getBarCode)
                    .collect(Collectors.joining(","));
                
                // 确保suixingPayConfigEntity已初始化
                if (suixingPayConfigEntity == null) {
                    // Selecting goods before any config exists creates the entity here. A later
                    // confirm still saves it as an insert, as no config is stored yet.
                    suixingPayConfigEntity = new SuixingPayConfigEntity();
                }
                // Bar codes are joined with commas; for example, codes 111 and 222 become
                // "111,222". That string is what both readers split with Utils.strToStrList. It
                // reaches storage only when confirm is pressed.
                suixingPayConfigEntity.setFullReductionCommodities(commodityCodes);
                
                // 更新显示
                updateSelectedCommoditiesDisplay(finalCommodityList);
            }
        });

        // Each row is a label, an 18 px gap and a fixed-width field or switch. The selected-goods
        // row is pushed right by a container gap of at least 100 px, so its 400 px label starts
        // indented from the others.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblShopName)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblMno)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtMno, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lblMnoTip, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblStoreNum)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtStoreNum, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lblStoreNumTip, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblDeviceNo)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtDeviceNo, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblIsOpen)
                                                .addGap(18, 18, 18)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(btnIsOpen)))
                                        // 添加满减选项到水平组
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblAllowFullReduction)
                                                .addGap(18, 18, 18)
                                                .addComponent(btnAllowFullReduction)
                                                .addGap(18, 18, 18)
                                                .addComponent(btnSelectCommodities, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                        // 添加已选择商品显示标签到水平组
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addContainerGap(100, Short.MAX_VALUE)
                                                .addComponent(lblSelectedCommodities, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Rows are baseline aligned and spaced 18 px apart, except for the 5 px gap that keeps the
        // selected-goods label close under the full-reduction row. Fields and switches are fixed
        // at 30 px high.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblShopName)
                                        .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblMno)
                                        .addComponent(txtMno, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblMnoTip, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblStoreNum)
                                        .addComponent(txtStoreNum, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblStoreNumTip, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblDeviceNo)
                                        .addComponent(txtDeviceNo, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblIsOpen)
                                        .addComponent(btnIsOpen, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                // 添加满减选项到垂直组
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblAllowFullReduction)
                                        .addComponent(btnAllowFullReduction, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnSelectCommodities, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(5, 5, 5)
                                // 添加已选择商品显示标签到垂直组
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblSelectedCommodities, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        return contentPanel;
    }

    /**
     * 加载并显示已选择的商品
     */
    private void loadAndDisplaySelectedCommodities() {
        // Called only from contentPanel when full reduction starts on. If no saved code matches a
        // local item, the label keeps its initial text. A lookup exception is printed and replaced
        // by a failure text, so the dialog still builds.
        String savedCommodities = null;
        
        // 从suixingPayConfigEntity获取
        if (suixingPayConfigEntity != null && Utils.isNotEmpty(suixingPayConfigEntity.getFullReductionCommodities())) {
            savedCommodities = suixingPayConfigEntity.getFullReductionCommodities();
        } 
        if (Utils.isNotEmpty(savedCommodities)) {
            try {
                // This uses the same parse and bar-code lookup as the select button, so the
                // label shows the rows that button would pre-select.
                List<String> barCodes = Utils.strToStrList(savedCommodities);
                // 将条码列表转换为商品对象列表
                List<Commodity> commodities = barCodes.stream()
                    .map(code -> GetSqlite.getInstance().getCommodityService().searchByBarCode(code).getResult())
                    .filter(Utils::isNotEmpty)
                    .map(c -> c.get(0))
                    .collect(Collectors.toList());
                
                // An empty match list skips the update, so the label keeps its initial text rather
                // than showing a count of zero.
                if (Utils.isNotEmpty(commodities)) {
                    updateSelectedCommoditiesDisplay(commodities);
                }
            } catch (Exception e) {
                // 记录日志，但不影响对话框显示
                e.printStackTrace();
                lblSelectedCommodities.setText("加载商品失败");
            }
        }
    }
    
    /**
     * 更新已选择商品的显示
     * @param commodities 商品列表
     */
    private void updateSelectedCommoditiesDisplay(List<Commodity> commodities) {
        // A non-empty list is summarised as a count plus up to three names with their bar codes.
        if (Utils.isEmpty(commodities)) {
            lblSelectedCommodities.setText("未选择商品");
            return;
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("已选 ").append(commodities.size()).append(" 个商品: ");
        
        // 显示前3个商品名称
        int displayCount = Math.min(commodities.size(), 3);
        for (int i = 0; i < displayCount; i++) {
            Commodity commodity = commodities.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(commodity.getName()).append("(").append(commodity.getBarCode()).append(")");
        }
        
        // The suffix marks that names were left out, so it appears only when the list holds more
        // than the three shown.
        if (commodities.size() > 3) {
            sb.append(" 等");
        }
        
        lblSelectedCommodities.setText(sb.toString());
    }

}
