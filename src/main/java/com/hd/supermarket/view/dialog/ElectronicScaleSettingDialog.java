/*
 * Lets the user edit the settings of one electronic scale type: the two-digit barcode prefixes for
 * weighed and counted goods, the barcode format, and the amount decimal places. The constructor
 * loads the stored record for the type from the SQLite service, or falls back to ConfigProperties
 * defaults if that lookup fails. It keeps that record in electronicScale, which the UI rows and
 * listeners read and update. The prefix listeners copy each valid choice into the record at once.
 * Save persists the record, copies the chosen barcode format to every other scale type in both the
 * config map and the database, and then reloads ElectronicScalePanel.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.ElectronicScaleType;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.ElectronicScalePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * 电子秤参数设置窗口
 */
public class ElectronicScaleSettingDialog extends JBaseDialog {

    // 电子秤类型
    private ElectronicScaleType electronicScaleType;

    static String title = "电子秤参数设置";
    /**
     * contentPanel splits this on commas and uses the pieces by index 0 to 6, one per grid row, so
     * the order of the seven labels must match the rows built there.
     */
    static String lableName = "电子秤计重商品条码默认前两位:,电子秤计份商品条码默认前两位:,电子秤商品条码方式:,电子秤金额小数位数:,电子秤数量小数位数:,电子秤单价小数位数:,条码电子称型号:";

    // 电子秤参数
    private ElectronicScale electronicScale;

    private JComboBox weightNocomboBox;
    private JComboBox countNoComboBox;
    private JComboBox barCodeNoComboBox;
    private JSpinner spinnerAmount;
    private JSpinner spinnerQuantity;
    private JSpinner spinnerPrice;
    private boolean isChange;

    protected ElectronicScaleSettingDialog(String title, ElectronicScaleType electronicScaleType) {
        super(title);
        this.electronicScaleType = electronicScaleType;
        // A failed lookup is not shown to the user; the defaults are used quietly and are only
        // written back if the user saves. Both contentPanel and the listeners read
        // electronicScale, so it is set before initComponents.
        ServiceResult<ElectronicScale> result = GetSqlite.getInstance().getElectronicScaleService().selectByElectronicScaleType(electronicScaleType);
        if (result.isFailure()){
            electronicScale = ConfigProperties.getElectronicScale(electronicScaleType);
        } else {
            electronicScale = result.getResult();
        }
        initComponents();
    }

    @Override
    protected void initBtnPanelLayout() {
        super.initBtnPanelLayout();
        btnConfirm.setText("保存");
    }

    /**
     * Builds one label-plus-spinner row in contentPanel and returns the spinner. The model allows
     * only 0 to 3 in steps of 1. SpinnerNumberModel throws IllegalArgumentException if value is
     * outside that range, so a stored amountDecimal must lie between 0 and 3.
     */
    private JSpinner createSpinner(JPanel contentPanel, String name, int value, Boolean enable) {
        JPanel panel = initPanel();
        JLabel label = new JLabel();
        label.setFont(FontConfig.basicFont);
        label.setText(name);
        panel.add(label);
        SpinnerModel spinnerModel = new SpinnerNumberModel(value, 0, 3, 1);
        JSpinner spinner = new JSpinner(spinnerModel);
        spinner.setEnabled(enable);
        ((javax.swing.JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setEditable(false);
        spinner.setPreferredSize(new Dimension(40, 30));
        panel.add(spinner);
        contentPanel.add(panel);
        return spinner;
    }

    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();


        String[] lables = lableName.split(",");
        contentPanel.setLayout(new GridLayout(7, 1));
        contentPanel.setBorder(new EmptyBorder(5, 15, 15, 15));

        JPanel panel = initPanel();
        JLabel label = new JLabel();
        label.setFont(FontConfig.basicFont);
        label.setText(lables[0]);
        panel.add(label);
        weightNocomboBox = new JComboBox();
        // The prefix list depends on the current barcode format, because format "40" leaves some
        // prefixes out.
        initComboBoxItems(weightNocomboBox, 0, 99, electronicScale.getWeightNo(), electronicScale.getBarCodeNo());
        weightNocomboBox.setSelectedItem(electronicScale.getWeightNo());
        weightNocomboBox.setPreferredSize(new Dimension(72, 30));
        panel.add(weightNocomboBox);
        contentPanel.add(panel);

        panel = initPanel();
        label = new JLabel();
        label.setFont(FontConfig.basicFont);
        label.setText(lables[1]);
        panel.add(label);
        countNoComboBox = new JComboBox();
        initComboBoxItems(countNoComboBox, 0, 99, electronicScale.getCountNo(), electronicScale.getBarCodeNo());
        countNoComboBox.setSelectedItem(electronicScale.getCountNo());
        countNoComboBox.setPreferredSize(new Dimension(72, 30));
        panel.add(countNoComboBox);
        contentPanel.add(panel);

        panel = initPanel();
        label = new JLabel();
        label.setFont(FontConfig.basicFont);
        label.setText(lables[2]);
        panel.add(label);
        barCodeNoComboBox = new JComboBox();
        // The option values "2", "7" and "40" are what getBarCodeNo stores; "40" is the value that
        // makes initComboBoxItems skip prefixes.
        initComboBoxItems(barCodeNoComboBox, new JOption[]{new JOption("13位金额码", "2"),
                new JOption("13位重量码", "7"),
                new JOption("18位重量金额码", "40")}, electronicScale.getBarCodeNo());
        barCodeNoComboBox.setPreferredSize(new Dimension(150, 30));
        barCodeNoComboBox.setSelectedItem(electronicScale.getBarCodeNo());
        panel.add(barCodeNoComboBox);
        contentPanel.add(panel);

        // The listener is added only after the initial selection, so building the dialog does not
        // fire it. On a format change both prefix lists are rebuilt and re-select the prefixes
        // stored in electronicScale, which the item listeners keep current.
        barCodeNoComboBox.addActionListener((e) -> {
            String stringValue = barCodeNoComboBox.getSelectedItem().getStringValue();
            initComboBoxItems(weightNocomboBox, 0, 99, electronicScale.getWeightNo(), stringValue);
            initComboBoxItems(countNoComboBox, 0, 99, electronicScale.getCountNo(), stringValue);
        });

        spinnerAmount = createSpinner(contentPanel, lables[3], electronicScale.getAmountDecimal(), true);

        // Quantity is fixed at 3 and price at 2 in disabled spinners. On save these fixed values
        // replace whatever was stored.
        spinnerQuantity = createSpinner(contentPanel, lables[4], 3, false);

        spinnerPrice = createSpinner(contentPanel, lables[5], 2, false);

        panel = initPanel();
        label = new JLabel();
        label.setFont(FontConfig.basicFont);
        label.setText(lables[6]);
        panel.add(label);
        JLabel typeLabel = new JLabel("");
        typeLabel.setText(electronicScaleType.getElectronicScaleTypeName());
        panel.add(typeLabel);
        contentPanel.add(panel);

        return contentPanel;
    }

    @Override
    public void pack() {
        super.pack();
    }

    /**
     * 功能：初始化 下拉列表 选项
     *
     * @param comboBox
     * @param minValue    最小值
     * @param maxValue    最大值
     * @param selectedValue 默认值
     */
    void initComboBoxItems(JComboBox comboBox, int minValue, int maxValue, String selectedValue, String barCodeNo) {
        // Clears the box, then adds the two-digit codes from minValue to maxValue. Values below 10
        // are zero-padded both as text and as value: i=5 gives "05". When barCodeNo is "40", the
        // values 10–15, 25–30, 91–95, 18 and 81 are skipped, so 0..99 gives 100 − 19 = 81 items.
        // An empty selectedValue falls back to "02".
        comboBox.removeAllItems();
        if (Utils.isEmpty(selectedValue)) selectedValue = "02";
        int i;
        for (i = minValue; i <= maxValue; i++) {
            if ("40".equals(barCodeNo) && ((i >= 10 && i <= 15) || (i >= 25 && i <= 30) || (i >= 91 && i <= 95) || i == 18 || i == 81)) {
                continue;
            }
            if (i < 10) {
                comboBox.addItem(new JOption("0" + i, "0" + i));
            } else {
                comboBox.addItem(new JOption(String.valueOf(i), i));
            }
        }
        comboBox.setSelectedItem(selectedValue);
    }

    /**
     * 功能：初始化 下拉列表 选项
     *
     * @param comboBox
     * @param options      列表数组
     * @param selectedValue 默认值
     */
    void initComboBoxItems(JComboBox comboBox, JOption[] options, String selectedValue) {
        // Unlike the numeric overload, this one does not clear the box first, so it is only
        // suitable for a freshly created box.
        for (JOption i : options) {
            comboBox.addItem(i);
        }
        comboBox.setSelectedItem(selectedValue);
    }


    JPanel initPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        return panel;
    }


    /**
     * 功能：绑定界面按键功能
     */
    @Override
    protected void bindListener() {
        super.bindListener();
        // On each new selection, a weight prefix equal to the stored count prefix is rejected. The
        // user sees a message and the box goes back to the stored weight prefix. For example, with
        // weight "21" and count "22", picking "22" reverts to "21". The inner check skips the
        // revert when the stored weight already matches the selection, so that no further
        // selection event is fired.
        weightNocomboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                if (weightNocomboBox.getSelectItemStringValue().equals(electronicScale.getCountNo())) {
                    MessageDialog.show(MessageConstant.MSG_ELECTRONIC_SCALE_PARTNO_ERROR);
                    if (!weightNocomboBox.getSelectItemStringValue().equals(electronicScale.getWeightNo())) {
                        weightNocomboBox.setSelectedItem(electronicScale.getWeightNo());
                    }
                } else {
                    electronicScale.setWeightNo(weightNocomboBox.getSelectItemStringValue());
                }
            }
        });

        // Mirror of the weight listener: a count prefix equal to the stored weight prefix is
        // rejected and the box is reverted; any other value is stored at once.
        countNoComboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                if (countNoComboBox.getSelectItemStringValue().equals(electronicScale.getWeightNo())) {
                    MessageDialog.show(MessageConstant.MSG_ELECTRONIC_SCALE_PARTNO_ERROR);
                    if (!countNoComboBox.getSelectItemStringValue().equals(electronicScale.getCountNo())) {
                        countNoComboBox.setSelectedItem(electronicScale.getCountNo());
                    }
                } else {
                    electronicScale.setCountNo(countNoComboBox.getSelectItemStringValue());
                }
            }
        });

        // The dialog closes only when the save succeeds; on failure a message has already been
        // shown and the dialog stays open.
        btnConfirm.addActionListener(e -> {
            if (updateElectronicScale()) {
                dispose();
            }
        });
    }

    private boolean updateElectronicScale() {
        // Checked again here because the loaded record may already hold equal prefixes, and the
        // listeners only check values the user picks.
        if (electronicScale.getWeightNo().equals(electronicScale.getCountNo())) {
            MessageDialog.show(MessageConstant.MSG_ELECTRONIC_SCALE_PARTNO_ERROR);
            return false;
        }

        electronicScale.setElectronicScaleType(electronicScaleType.name());
        electronicScale.setAmountDecimal(Integer.parseInt(spinnerAmount.getValue().toString()));
        electronicScale.setQuantityDecimal(Integer.parseInt(spinnerQuantity.getValue().toString()));
        // Weight decimals are read from the quantity spinner, so both are saved as that spinner's
        // fixed value.
        electronicScale.setWeightDecimal(Integer.parseInt(spinnerQuantity.getValue().toString()));
        electronicScale.setPriceDecimal(Integer.parseInt(spinnerPrice.getValue().toString()));

        electronicScale.setBarCodeNo(barCodeNoComboBox.getSelectItemStringValue());

        // This type's record is saved first. If that fails, the method returns before the config
        // map and the other types are changed.
        ServiceResult<Boolean> result = GetSqlite.getInstance().getElectronicScaleService().updateByElectronicScaleType(electronicScale);
        if (result.isFailure()) {
            MessageDialog.show(result.getMsg());
            return false;
        }

        // The cached map is keyed by the type's enum name, the same key used in
        // setElectronicScaleType above.
        Map<String, ElectronicScale> map = ConfigProperties.getElectronicScaleMap();
        map.put(electronicScaleType.name(), electronicScale);

        // 各个电子秤条码方式要一致
        for (ElectronicScale e : map.values()) {
            e.setBarCodeNo(barCodeNoComboBox.getSelectItemStringValue());
        }
        // The barcode format is also written to each other type's database record. A type whose
        // lookup fails or returns no record is skipped.
        for (ElectronicScaleType type : ElectronicScaleType.values()) {
            if (type == electronicScaleType) continue;
            ServiceResult<ElectronicScale> other = GetSqlite.getInstance().getElectronicScaleService().selectByElectronicScaleType(type);
            if (!other.isFailure() && other.getResult() != null) {
                other.getResult().setBarCodeNo(barCodeNoComboBox.getSelectItemStringValue());
                GetSqlite.getInstance().getElectronicScaleService().updateByElectronicScaleType(other.getResult());
            }
        }

        // The whole map, now carrying the shared barcode format, is stored as JSON under one key,
        // and the panel reloads so it shows the new values.
        ConfigProperties.setString(ConfigProperties.KEY_ELECTRONIC_SCALE, JSONObject.toJSONString(map));
        ElectronicScalePanel.getInstance().load();

        return true;
    }


    public static void loadDialog(ElectronicScaleType electronicScaleType) {
        // The instance is not kept; constructing it builds the dialog through initComponents.
        new ElectronicScaleSettingDialog(title, electronicScaleType);
    }

}
