/*
 * Holds the settings panels for receipt-style print templates, one for online orders and one for
 * member slips, plus the static printType that tells preview rendering which template is being set
 * up. Both panels extend ReceiptTemplatePanel, which builds its components and refreshes the
 * preview image in its constructor, and which supplies the paper widths and image titles shared by
 * receipt templates. Each subclass fills the goods section with checkboxes from
 * createCheckBoxSection. Those checkboxes come from printConfig property names, so a key that
 * printConfig lacks produces no checkbox.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.printer.selfprint.PrintBean;
import com.hd.supermarket.swing.JCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 小票类打印模板: 网店订单和会员小票的设置面板, 以及预览时正在设置的打印类型。
 * 收银小票的设置面板是 PrintTemplateRoomTemplatePanel。
 */
public class PrintTemplatePanel {

    /**
     * 正在预览的打印类型, 由模板面板在生成预览前设置, 打印生成预览图时读取
     */
    public static String printType;

    /**
     * 可刷新预览的打印模板
     */
    interface PrintTemplate {
        /**
         * ReceiptTemplatePanel calls this once at the end of its constructor, after
         * initComponents, so the preview reflects the freshly built components.
         */
        void setImageIco();
    }

    /**
     * 小票纸的模板: 58/76/80mm 规格, 店铺公众号和优惠券二维码图片
     */
    abstract static class ReceiptTemplatePanel extends PrintTemplateBasePanel implements PrintTemplate {

        ReceiptTemplatePanel(String printType) {
            super(printType);
            // Components are built before the preview image is drawn; the subclasses'
            // initPanelGoods overrides read printConfig while this runs.
            initComponents();
            setImageIco();
        }

        @Override
        public void setImageIco() {
            super.setImageIco();
        }

        @Override
        protected String[] getImageTitle() {
            // Two titles, one for each QR code image on a receipt.
            return "打印店铺公众号二维码,打印店铺优惠券二维码".split(",");
        }

        @Override
        protected String[] getImageTextKeys() {
            // Receipt images carry no caption.
            return new String[3];
        }

        @Override
        protected List<PrintBean> getPrintWidthConfig() {
            // The label shows the unit and the value is the bare width in millimetres, for example
            // label "80mm" with value "80".
            List<PrintBean> list = new ArrayList<>();
            list.add(new PrintBean("58mm", "58"));
            list.add(new PrintBean("76mm", "76"));
            list.add(new PrintBean("80mm", "80"));
            return list;
        }

        /**
         * A section of one checkbox per printConfig property in keys, plus any extra boxes; keys
         * printConfig does not have are left out.
         */
        protected JPanel createCheckBoxSection(String title, String keys, JCheckBox... extra) {
            // Each comma-separated key becomes one checkbox, so "price,barcode" gives at most two
            // boxes, in the order the keys are written.
            List<JCheckBox> list = Stream.of(keys.split(",")).map(this::doCreateCheckBox)
                    .filter(Objects::nonNull).collect(Collectors.toList());
            // Extra boxes always follow the key-based ones.
            list.addAll(Stream.of(extra).collect(Collectors.toList()));
            JPanel panel = new JPanel();
            initCheckBoxPanel(panel, list);
            // The title label and checkbox panel are wrapped into one section by initHidePanel.
            return initHidePanel(new JLabel(title), panel);
        }
    }

    /**
     * 网店订单打印设置
     */
    static class OnlineOrderTemplatePanel extends ReceiptTemplatePanel {

        OnlineOrderTemplatePanel(String printType) {
            super(printType);
        }

        @Override
        protected JPanel initPanelGoods() {
            // The result is stored in the inherited panelGoods field and also returned to the
            // caller.
            panelGoods = createCheckBoxSection("商品", "price,barcode,goodsUnit,goodsSpec,goodsRemark");
            return panelGoods;
        }

        /**
         * 收货人信息和订单备注
         */
        @Override
        protected boolean isPanelCompanyVisible() {
            return true;
        }

        @Override
        protected String getPanelCompanyTitle() {
            // The title of the company section, which this template repurposes for the receiver
            // details.
            return "收货信息";
        }
    }

    /**
     * 会员小票(充值、消费、次卡、寄存、积分等凭证)打印设置
     */
    static class MemberReceiptPanel extends ReceiptTemplatePanel {

        MemberReceiptPanel(String printType) {
            super(printType);
        }

        /**
         * Member slips print no goods; this section holds the member fields instead.
         */
        @Override
        protected JPanel initPanelGoods() {
            JCheckBox chkHideText = new JCheckBox();
            chkHideText.setText("隐藏会员卡号");
            // This box is not tied to a printConfig key, so it is built by hand and passed to
            // createCheckBoxSection as an extra.
            chkHideText.setName("memberCardNo_hideText_1");
            // The box starts checked only when the saved hideText value is exactly 1.
            chkHideText.setSelected(printConfig.getMemberCardNo().getHideText() == 1);
            // The member name box comes first and the hide-card-number box follows it.
            panelGoods = createCheckBoxSection("会员", "memberName", chkHideText);
            return panelGoods;
        }
    }
}
