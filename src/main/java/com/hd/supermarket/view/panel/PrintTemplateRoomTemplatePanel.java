/*
 * Edits the cashier receipt template (print1) on top of PrintTemplateBasePanel, filling in that
 * base class's hooks. Its overrides supply a top section for shop name, title and refund title, a
 * goods section of checkboxes, two image sections without caption text, the 58/76/80 mm paper
 * widths, and true for the bottom and payment sections. The constructor hands printType to the
 * base, then runs initComponents and setImageIco in that order. Inputs are named after printConfig
 * fields with a _print or _value suffix, such as shopName_print and shopName_value.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.printer.selfprint.PrintBean;
import com.hd.supermarket.swing.JCheckBox;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * 前台收银小票打印设置
 *
 */
public class PrintTemplateRoomTemplatePanel extends PrintTemplateBasePanel implements PrintTemplatePanel.PrintTemplate {

    //单价
    private JCheckBox chkPrice;
    //   商品条码(品名单独一行)
    private JCheckBox chkCommodityBarcode;
    //  原价
    private JCheckBox chkOriginalPrice;
    //  优惠
    private JCheckBox chkDiscountTotalAmount;

    /**
     * setImageIco runs last, after initComponents has built the components.
     */
    public PrintTemplateRoomTemplatePanel(String printType) {
        super(printType);
        this.initComponents();
        setImageIco();
    }

    /**
     * Only delegates to the base class; the override exists to satisfy PrintTemplate, through
     * which the language combo box in PrintTemplatePanel2 calls it.
     */
    @Override
    public void setImageIco() {
        super.setImageIco();
    }

    /**
     * Two image sections: the shop's public-account QR code and the shop's coupon QR code.
     */
    @Override
    protected String[] getImageTitle() {
        return  "打印店铺公众号二维码,打印店铺优惠券二维码".split(",");
    }

    /**
     * Every entry is null, and initPanelImage below discards textKey anyway.
     */
    @Override
    protected String[] getImageTextKeys() {
        return new String[3];
    }

    /**
     * Passes null for textKey whatever the caller gives, so image sections get no caption text.
     */
    @Override
    protected JPanel initPanelImage(String imgTitle, String imgKey, String textKey) {
        return super.initPanelImage(imgTitle, imgKey, null);
    }

    @Override
    protected JPanel initPanelTop() {
        JPanel panelTop = new JPanel();
        String topTitle = "顶部";

        JCheckBox chkShopName = new JCheckBox();
        chkShopName.setBackground(backgroundColor);
        chkShopName.setText("店名");
        // The checkbox reflects the saved print flag, and the text comes from getDefaultValue with
        // the saved value and the session shop's name.
        chkShopName.setSelected(printConfig.getShopName().isPrint());
        chkShopName.setName("shopName_print");
        JTextField txtShopName = new JTextField();
        txtShopName.setName("shopName_value");
        txtShopName.setText(getDefaultValue(printConfig.getShopName().getValue(), Session.currentSession().getShopEntity().getName()));

        JCheckBox chkPrintTitle = new JCheckBox();
        chkPrintTitle.setBackground(backgroundColor);
        chkPrintTitle.setText("标题");
        chkPrintTitle.setSelected(printConfig.getTitleName().isPrint());
        chkPrintTitle.setName("titleName_print");
        JTextField txtPrintTitle = new JTextField();
        txtPrintTitle.setName("titleName_value");
        // Same pattern as the shop name, with 结账单 as the second argument to getDefaultValue.
        txtPrintTitle.setText(getDefaultValue(printConfig.getTitleName().getValue(), "结账单"));

        JLabel lblPrintTitleReturn = new JLabel("退货标题");
        // The refund-title row shows only for print type print1; the field copies the label's
        // visibility and gets its name and saved text only when shown.
        lblPrintTitleReturn.setVisible("print1".equals(printConfig.getPrintType()));
        JTextField txtPrintTitleReturn = new JTextField();
        txtPrintTitleReturn.setVisible(lblPrintTitleReturn.isVisible());
        if(lblPrintTitleReturn.isVisible()){
            txtPrintTitleReturn.setName("refundTitleName_value");
            txtPrintTitleReturn.setText(printConfig.getRefundTitleName().getValue());
        }

        panelTop.setBackground(backgroundColor);
        GroupLayout layout = new GroupLayout(panelTop);
        panelTop.setLayout(layout);
        // Horizontally: a 60-pixel indent, a fixed 100-pixel column of checkboxes and label, a
        // 10-pixel gap, then fields at least 150 pixels wide that stretch.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(60, 60, 60)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(chkShopName, 100, 100, 100)
                        .addComponent(chkPrintTitle, 100, 100, 100)
                        .addComponent(lblPrintTitleReturn, 100, 100, 100)
                    )
                    .addGap(10)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(txtShopName, 150, 150, Short.MAX_VALUE)
                        .addComponent(txtPrintTitle, 150, 150, Short.MAX_VALUE)
                        .addComponent(txtPrintTitleReturn, 150, 150, Short.MAX_VALUE)
                    )
                    .addContainerGap()
                )
        );
        // Vertically: three rows, each centering its checkbox or label with its field, the fields
        // held to preferred height.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(chkShopName)
                    .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(chkPrintTitle)
                    .addComponent(txtPrintTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lblPrintTitleReturn)
                    .addComponent(txtPrintTitleReturn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addContainerGap()
        );

        // initHidePanel wraps the rows under the 顶部 title label.
        return initHidePanel(new JLabel(topTitle), panelTop);
    }

    @Override
    protected JPanel initPanelGoods() {
        String keys = "goodsName,barcode,qty,price,totalAmount,goodsUnit,goodsSpec,goodsTable,giveQty,goodsRemark";
        panelGoods = new JPanel();
        JLabel title = new JLabel();
        panelGoods.setBackground(backgroundColor);
        panelGoods.setBorder(App.Swing.BUTTON_BORDER);
        // HTML text sets a 12px font; the matte border draws a one-pixel line under the title.
        title.setText("<html><span style=\"font-size:12px;\">&nbsp;商品</html>");
        title.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ColorConfig.BORDER_COLOR));

        chkPrice = new JCheckBox();
        chkPrice.setBackground(backgroundColor);
        // These goods checkboxes start selected and, unlike the top section, are not set from
        // printConfig here.
        chkPrice.setSelected(true);
        chkPrice.setText("单价");
        chkPrice.setName("price_print");

        chkCommodityBarcode = new JCheckBox();
        chkCommodityBarcode.setBackground(backgroundColor);
        chkCommodityBarcode.setSelected(true);
        chkCommodityBarcode.setText("<html><div>商品条码<span style=\"color:gray;\">(品名单独一行)</span></div></html>");
        // Named with a digit, unlike the key_print pattern used elsewhere in this panel.
        chkCommodityBarcode.setName("5");

        chkOriginalPrice = new JCheckBox();
        chkOriginalPrice.setBackground(backgroundColor);
        chkOriginalPrice.setSelected(true);
        chkOriginalPrice.setText("原价");
        chkOriginalPrice.setName("6");

        chkDiscountTotalAmount = new JCheckBox();
        chkDiscountTotalAmount.setBackground(backgroundColor);
        chkDiscountTotalAmount.setSelected(true);
        chkDiscountTotalAmount.setText("优惠");
        chkDiscountTotalAmount.setName("7");

        GroupLayout layout = new GroupLayout(panelGoods);
        panelGoods.setLayout(layout);
        // Horizontally: after a 60-pixel indent, three 100-pixel checkboxes with 10-pixel gaps on
        // one row, and the barcode checkbox below at 150 pixels or wider.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(title)
                .addGroup(layout.createSequentialGroup()
                    .addGap(60, 60, 60)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(chkPrice, 100, 100, 100)
                                .addGap(10)
                                .addComponent(chkOriginalPrice, 100, 100, 100)
                                .addGap(10)
                                .addComponent(chkDiscountTotalAmount, 100, 100, 100)
                        )
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(chkCommodityBarcode, 150, 150, Short.MAX_VALUE)
                        )
                    )
                    .addContainerGap(-1, Short.MAX_VALUE)
                )
        );
        // Vertically: a title fixed at 30 pixels, an unrelated gap, the three-checkbox row, 18
        // pixels, then the barcode row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                    layout.createSequentialGroup()
                        .addComponent(title, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(chkPrice)
                            .addComponent(chkOriginalPrice)
                            .addComponent(chkDiscountTotalAmount)
                        )
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(chkCommodityBarcode)
                        )
                        .addContainerGap()
                )
        );
        panelGoods.setBackground(backgroundColor);
        panelGoods.setBorder(App.Swing.BUTTON_BORDER);

        return panelGoods;
    }

    /**
     * Always true, so the receipt editor includes the bottom section.
     */
    @Override
    protected boolean isPanelBottomVisible() {
        return true;
    }

    /**
     * Always true, so the payment section is shown as well.
     */
    @Override
    protected boolean isPanelPaymentVisible() {
        return true;
    }

    /**
     * A new list on each call: text such as "58mm" paired with the value "58", for 58, 76 and 80
     * mm paper.
     */
    @Override
    protected List<PrintBean> getPrintWidthConfig() {
        List<PrintBean> list = new ArrayList<>();
        list.add(new PrintBean("58mm", "58"));
        list.add(new PrintBean("76mm", "76"));
        list.add(new PrintBean("80mm", "80"));
        return list;
    }
}
