package com.hd.supermarket.view.panel;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.SelectCommodityDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 收银主界面
 */
public class SalesPanel extends JPanel implements ILoad, IBindListener {
    /**
     * This switches cells between image mode and text-only mode, which build their name and price
     * texts differently.
     */
    boolean showCommosityImage=false;
    protected String query;
    /**
     * This is static, so every instance of the panel reads its selection from the same order
     * table.
     */
    protected static JItemsTable tbOrderItem;
    JLabel lblPrice;
    protected PageInfo<Commodity> commodityPageInfo;
    /**
     * 商品展示面板
     */
    protected JPanel commodityPanel;
    /**
     * 商品单个大小
     */
    private static int commodityItemHeight = 110;
    private static int commodityItemWidth = 110;
    /**
     * 收银界面样式
     */
    private int salesPanelStyle = 0;
    /**
     * The grid's column and row counts; their product minus one is the page size used for paging.
     */
    int commodityXCount;
    int commodityYcount;
    protected Long classifyId;
    protected Long minClassifyId;

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * 初始化商品项
     */
    private JPanel initCommodityItemPanel(JPanel panel, Commodity commodity, Integer isSeleted) {
        Component[] components = panel.getComponents();
        panel.setBackground(null);
        if (salesPanelStyle == 1) {
            // In this style each cell must hold the barcode label, name button and price button at
            // indices 0, 1 and 2. Any other layout fails on these casts.
            JLabel lblBarcode = (JLabel) components[0];
            lblBarcode.setVisible(ConfigProperties.isSalesShowBarcode());
            lblBarcode.setText(commodity.getBarCode());
            lblBarcode.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblBarcode.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
            JRButton lblName = (JRButton) components[1];
            String name = lblName.getName();
            String id = String.valueOf(commodity.getId());
            // The cell is rebuilt only when it last showed a different commodity; its name is set
            // to the commodity id further down, so re-rendering the same item keeps its icon and
            // HTML texts.
            if (!id.equals(name)) {
                String image = commodity.getImage();
                ImageIcon imageIcon = null;
                if(showCommosityImage){
                    lblName.putClientProperty("baseFont", FontConfig.boldFont);
                    if (Utils.isNotEmpty(image) && !image.contains("LOGO.jpg")) {
                        imageIcon = new ImageIcon(FileUtils.absolutePath + "/images/goodsImage/" + image);
                    } else {
                        URL noImageUrl = SalesPanel.class.getResource("/images/no_image.png");
                        if (noImageUrl != null) {
                            imageIcon = new ImageIcon(noImageUrl);
                        } else {
                            imageIcon = new ImageIcon(FileUtils.absolutePath + "/images/goodsImage/" + "LOGO.jpg");
                        }
                    }
                    // Images are scaled to 118 x 110 px (width + 8 by height) to fill the cell.
                    imageIcon.setImage(imageIcon.getImage().getScaledInstance(commodityItemWidth + 8, commodityItemHeight, Image.SCALE_SMOOTH));
                }else{
                    Font nameBaseFont = ConfigProperties.getTouchScreenFont();
                    lblName.setFont(nameBaseFont);
                    // The font is read back after setting it so that later width calculations use
                    // the font the button actually holds.
                    nameBaseFont = lblName.getFont();
                    Font nameBigFont = nameBaseFont.deriveFont(Font.BOLD, nameBaseFont.getSize2D() * 1.3f);
                    lblName.putClientProperty("baseFont", nameBaseFont);
                    lblName.putClientProperty("selectedFont", nameBigFont);
                    // The name is wrapped into at most 3 lines, each at most 105 px wide (110 -
                    // 5), using the font read back from the button so the split matches what is
                    // drawn.
                    java.util.List<String> splitLines = Common.splitLableText(
                            nameBaseFont, commodity.getName(), commodityItemWidth - 5, 3);
                    String joined =String.join("<br>", splitLines);
                    lblName.setText("<html><div style='white-space:nowrap;'>"+ joined + "</div></html>");
                    // htmlNormal, htmlBold and htmlSelected are the texts the hover and selection
                    // helpers swap in. All three must be kept in step whenever the displayed text
                    // changes.
                    lblName.putClientProperty("htmlNormal", lblName.getText());
                    lblName.putClientProperty("htmlBold",
                            "<html><div style='white-space:nowrap;'><b>" + joined + "</b></div></html>");
                    // The selected state uses a font 1.3 times larger, which wraps differently, so
                    // the name is split again with that font rather than reusing the normal lines.
                    List<String> bigLines = Common.splitLableText(nameBigFont, commodity.getName(), commodityItemWidth - 5, 3);
                    String bigJoined = String.join("<br>", bigLines);
                    lblName.putClientProperty("htmlSelected",
                            "<html><div style='white-space:nowrap;'><b>" + bigJoined + "</b></div></html>");
                }
                lblName.setIcon(imageIcon);
            }
            lblName.setVisible(true);
            lblName.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
            lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblName.setName(id);
            JRButton lblPrice = (JRButton) components[2];
            lblPrice.setVisible(true);
            lblPrice.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblPrice.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
            String formatMoney = Utils.formatMoney(commodity.getRetailPrice());
            if (ConfigProperties.isSalesShowUnit() && Utils.isNotEmpty(commodity.getPackingUnit())) {
                formatMoney = formatMoney.concat("/").concat(commodity.getPackingUnit());
            }
            if(showCommosityImage){
                String commodityName = commodity.getName();
                Integer imageFontSize = ConfigProperties.getCommodityImageFontSize();
                List<String> nameList = Common.splitLableText(FontConfig.basicFont, commodityName, commodityItemWidth - 5, 3);
                lblPrice.setText("<html><div><p style='font-size:" + imageFontSize + "px;font-family:宋体;font-weight:400' align='left'>" + nameList.get(0) + "</p>" +
                        "<p style='font-size:" + imageFontSize + "px' align='right'>" + formatMoney + "</p></div></html>");
                lblPrice.putClientProperty("htmlNormal", lblPrice.getText());
                lblPrice.putClientProperty("htmlBold",
                        "<html><div><p style='font-size:" + imageFontSize + "px;font-family:宋体' align='left'><b>" + nameList.get(0) + "</b></p>" +
                                "<p style='font-size:" + imageFontSize + "px' align='right'><b>" + formatMoney + "</b></p></div></html>");
                lblPrice.putClientProperty("baseFont", FontConfig.boldFont);
                // The selected text is 1.3 times the configured size, rounded; for example, 12 px
                // becomes 16 px.
                int bigFontSize = Math.round(imageFontSize * 1.3f);
                lblPrice.putClientProperty("htmlSelected",
                        "<html><div><p style='font-size:" + bigFontSize + "px;font-family:宋体;color:white' align='left'><b>" + nameList.get(0) + "</b></p>" +
                                "<p style='font-size:" + bigFontSize + "px;color:white' align='right'><b>" + formatMoney + "</b></p></div></html>");
            }else{
                lblPrice.setText(formatMoney);
                lblPrice.putClientProperty("htmlNormal", formatMoney);
                lblPrice.putClientProperty("htmlBold", "<html><b>" + formatMoney + "</b></html>");
                lblPrice.putClientProperty("baseFont", FontConfig.boldFont);
                lblPrice.putClientProperty("selectedFont",
                        FontConfig.boldFont.deriveFont(Font.BOLD, FontConfig.boldFont.getSize2D() * 1.3f));
            }
            lblPrice.setName(lblName.getName());
            // 判断当前选中
            OrderItemDto itemDto = null;
            try {
                itemDto = tbOrderItem.getSelectedEntity();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A cell is highlighted when the caller passes a positive flag or when it matches the
            // commodity selected in the order table. If reading that selection throws, the error
            // is printed and the cell is treated as not selected.
            if (Utils.greaterZero(isSeleted) || (itemDto != null && itemDto.getCommodityId().equals(commodity.getId()))) {
                lblName.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
                lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
                lblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
                lblPrice.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
                lblPrice.setForeground(Color.WHITE);
                lblBarcode.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
                lblBarcode.setForeground(Color.WHITE);
                panel.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
                lblName.setForeground(Color.WHITE);
                applyCommoditySelectedStyle(lblName);
                applyCommoditySelectedStyle(lblPrice);
                applyCommoditySelectedStyle(lblBarcode);
            } else {
                restoreCommodityNormalStyle(lblName);
                restoreCommodityNormalStyle(lblPrice);
                restoreCommodityNormalStyle(lblBarcode);
            }


            // 添加和删除预装商品加载图片路径区分开来
            if (Common.ADD_PREINSTALL_ID.equals(commodity.getId()) || Common.SUB_PREINSTALL_ID.equals(commodity.getId())) {
                // 位置调整
                lblPrice.setText(lblName.getText());
                lblName.setText(null);
                // 加载图片
                if (Common.ADD_PREINSTALL_ID.equals(commodity.getId())) {
                    lblName.setIcon(Utils.getImageIcon("/images/".concat("print_add.png")));
                } else {
                    lblName.setIcon(Utils.getImageIcon("/images/".concat("print_sub.png")));
                }
                // 商品区大小按钮调整
                if (panel.getLayout() instanceof GridLayout) {
                    panel.removeAll();
                    panel.setLayout(new BorderLayout());
                    panel.add(lblName, BorderLayout.CENTER);
                    JRButton newlblPrice = new JRButton(2);
                    if(showCommosityImage){
                        newlblPrice.setBorder(new EmptyBorder(0, 0, 5,0));
                    }else{
                        newlblPrice.setBorder(new EmptyBorder(0, 0, 15,0));
                    }
                    newlblPrice.setText("");
                    newlblPrice.setFocusable(false);
                    newlblPrice.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
                    newlblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
                    newlblPrice.setHorizontalAlignment(SwingConstants.CENTER);
                    newlblPrice.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
                    newlblPrice.setFont(FontConfig.boldFont);
                    newlblPrice.setText(lblPrice.getText());
                    // The replacement button is new, so it needs the click listener attached again
                    // to behave like the other cells.
                    newlblPrice.addActionListener(touchMouseListener);
                    panel.add(newlblPrice, BorderLayout.SOUTH);
                }
            }
        }
        return panel;
    }

    /**
     * 商品项悬停高亮：在JPanel上记录原始样式 clientProperty "hoverOrigin"，enter时应用，exit时恢复
     */
    private void applyCommodityHover(JPanel panel, boolean enter) {
        // Only style 1 cells with all three components are hovered; rebuilt preset cells with two
        // components are skipped.
        if (salesPanelStyle != 1 || panel.getComponentCount() < 3) {
            return;
        }
        Component[] comps = panel.getComponents();
        // 当前无商品的格子（名称区不可见）跳过
        if (!comps[1].isVisible()) {
            return;
        }
        Color selBg = ColorConfig.salesPanelCommodity.selectedBackgroundColor;
        if (enter) {
            // Selected cells keep their selected look, so hovering over them records and changes
            // nothing.
            if (selBg.equals(panel.getBackground())) {
                return;
            }
            Map<Object, Object> origin = new HashMap<>();
            origin.put("panelBg", panel.getBackground());
            for (int i = 0; i < comps.length; i++) {
                origin.put("bg" + i, comps[i].getBackground());
                if (comps[i] instanceof JComponent) {
                    Object normal = ((JComponent) comps[i]).getClientProperty("htmlNormal");
                    Object bold = ((JComponent) comps[i]).getClientProperty("htmlBold");
                    if (normal != null && bold != null) {
                        // Text is saved only for components that have both a normal and a bold
                        // version, because only those are switched to bold below.
                        origin.put("text" + i, getCommodityCompText(comps[i]));
                    }
                }
            }
            panel.putClientProperty("hoverOrigin", origin);
            Color hover = hoverCommodityColor();
            panel.setBackground(hover);
            for (int i = 0; i < comps.length; i++) {
                comps[i].setBackground(hover);
                if (comps[i] instanceof JComponent) {
                    Object bold = ((JComponent) comps[i]).getClientProperty("htmlBold");
                    if (bold != null) {
                        setCommodityCompText(comps[i], (String) bold);
                    }
                }
            }
        } else {
            Object obj = panel.getClientProperty("hoverOrigin");
            if (obj == null) {
                return;
            }
            // The saved state is cleared before the selected check, so a cell selected while
            // hovered is not reverted by a later exit.
            panel.putClientProperty("hoverOrigin", null);
            if (selBg.equals(panel.getBackground())) {
                return;
            }
            Map<?, ?> origin = (Map<?, ?>) obj;
            panel.setBackground((Color) origin.get("panelBg"));
            for (int i = 0; i < comps.length; i++) {
                comps[i].setBackground((Color) origin.get("bg" + i));
                Object normal = origin.get("text" + i);
                if (normal != null) {
                    setCommodityCompText(comps[i], (String) normal);
                }
            }
        }
    }

    private void applyCommoditySelectedStyle(JComponent c) {
        Object font = c.getClientProperty("selectedFont");
        if (font instanceof Font) {
            c.setFont((Font) font);
        }
        Object html = c.getClientProperty("htmlSelected");
        if (html != null) {
            setCommodityCompText(c, html.toString());
        }
    }

    private void restoreCommodityNormalStyle(JComponent c) {
        Object font = c.getClientProperty("baseFont");
        if (font instanceof Font) {
            c.setFont((Font) font);
        }
        Object normal = c.getClientProperty("htmlNormal");
        if (normal != null) {
            setCommodityCompText(c, normal.toString());
        }
    }

    private String getCommodityCompText(Component c) {
        if (c instanceof JLabel) {
            return ((JLabel) c).getText();
        }
        if (c instanceof AbstractButton) {
            return ((AbstractButton) c).getText();
        }
        return null;
    }

    private void setCommodityCompText(Component c, String text) {
        if (c instanceof JLabel) {
            ((JLabel) c).setText(text);
        } else if (c instanceof AbstractButton) {
            ((AbstractButton) c).setText(text);
        }
    }

    /** 基于选中底色的高亮版本：与白色按60%混合，提高明度 */
    private Color hoverCommodityColor() {
        try {
            Color sel = ColorConfig.salesPanelCommodity.selectedBackgroundColor;
            int t = 60;
            // This mixes each channel 60% toward white using integer division. A selected colour
            // of (0, 120, 215) gives (153, 201, 239).
            return new Color(sel.getRed() + (255 - sel.getRed()) * t / 100,
                    sel.getGreen() + (255 - sel.getGreen()) * t / 100,
                    sel.getBlue() + (255 - sel.getBlue()) * t / 100);
        } catch (Exception e) {
            // Any exception here, such as an unset selected colour, falls back to a fixed light
            // tone.
            return Utils.RGB(255, 236, 220);
        }
    }

    /**
     * 商品区点击：翻页、预装商品增删、添加商品到订单
     */
    private ActionListener touchMouseListener = new ActionListener() {
        private JPanel lastComponet;

        @Override
        public void actionPerformed(ActionEvent e) {
            // The work is deferred to a later event-dispatch turn. Any exception, including a name
            // that is not a number, is only logged.
            SwingUtilities.invokeLater(() -> {
                try {
                    JComponent component = (JComponent) e.getSource();
                    String cmd = component.getName();
                    // Paging buttons are named "next" and "pre"; every other cell's name is parsed
                    // as a commodity id.
                    if (cmd.equals("next")) {
                        int size = commodityXCount * commodityYcount;
                        commodityPageInfo.setPageNum(commodityPageInfo.getPageNum() + 1);
                        java.util.List<Commodity> list = commodityPageInfo.getList();
                        // When the total equals the loaded list size, every match is already in
                        // memory, so the page is sliced locally instead of queried again.
                        if (commodityPageInfo.getTotal() == list.size()) {
                            java.util.List<Commodity> tempList = new ArrayList<>();
                            // Each page shows one fewer commodity than the grid holds (size - 1),
                            // leaving a cell free. With a 4 x 5 grid that is 19 per page, so page
                            // 3 starts at index (20 - 1) * (3 - 1) = 38.
                            int startIndex = (size - 1) * (commodityPageInfo.getPageNum() - 1);
                            for (int i = startIndex; tempList.size() < size - 1 && i < list.size(); i++) {
                                tempList.add(list.get(i));
                            }
                            commodityPageInfo.setList(tempList);
                            refreshCommodityPanel(commodityPageInfo);
                            // The full list is put back after refreshing so the next page turn can
                            // slice from all matches rather than from the current page.
                            commodityPageInfo.setList(list);
                        } else {
                            // Otherwise the next page is read from the database using the same
                            // page size of size - 1, so local and queried pages stay aligned.
                            commodityPageInfo = GetSqlite.getInstance().getCommodityService().searchLocal(commodityPageInfo.getPageNum(), size - 1, classifyId, minClassifyId, query);
                            refreshCommodityPanel(commodityPageInfo);
                        }
                        return;
                    } else if (cmd.equals("pre")) {
                        int size = commodityXCount * commodityYcount;
                        commodityPageInfo.setPageNum(commodityPageInfo.getPageNum() - 1);
                        int startIndex = 0;
                        // Page 1 always starts at index 0; later pages use the same (size - 1)
                        // stride as the next-page branch.
                        if (commodityPageInfo.getPageNum() > 1) {
                            startIndex = (size - 1) * (commodityPageInfo.getPageNum() - 1);
                        }
                        size -= 1;
                        java.util.List<Commodity> list = commodityPageInfo.getList();
                        if (commodityPageInfo.getTotal() == list.size()) {
                            java.util.List<Commodity> tempList = new ArrayList<>();
                            for (int i = startIndex; tempList.size() < size && i < list.size(); i++) {
                                tempList.add(list.get(i));
                            }
                            commodityPageInfo.setList(tempList);
                            refreshCommodityPanel(commodityPageInfo);
                            commodityPageInfo.setList(list);
                        } else {
                            commodityPageInfo = GetSqlite.getInstance().getCommodityService().searchLocal(commodityPageInfo.getPageNum(), size, classifyId, minClassifyId, query);
                            refreshCommodityPanel(commodityPageInfo);
                        }

                        return;
                    }
                    long id = Long.parseLong(cmd);
                    if (Common.ADD_PREINSTALL_ID.equals(id)) {
                        // The dialog argument and the preset update flag are paired oppositely in
                        // the add and remove branches; keep each pair in step. A null selection
                        // means the dialog was cancelled and nothing changes.
                        Collection<Commodity> selectEntitys = SelectCommodityDialog.loadDialog(Boolean.FALSE, Utils.ONE);
                        if (selectEntitys == null) {
                            return;
                        }
                        ServiceResult<String> result = GetSqlite.getInstance().getCommodityService().batchUpdatePreinstall(Utils.ZERO, selectEntitys);
                        // 刷新当前界面
                        if (result.isSuccess()) {
                            refreshCommodityPanel();
                        } else {
                            MessageDialog.show(result.getMsg());
                        }
                    } else if (Common.SUB_PREINSTALL_ID.equals(id)) {
                        Collection<Commodity> selectEntitys = SelectCommodityDialog.loadDialog(Boolean.FALSE, Utils.ZERO);
                        if (selectEntitys == null) {
                            return;
                        }
                        ServiceResult<String> result = GetSqlite.getInstance().getCommodityService().batchUpdatePreinstall(Utils.ONE, selectEntitys);
                        // 刷新当前界面
                        if (result.isSuccess()) {
                            refreshCommodityPanel();
                        } else {
                            MessageDialog.show(result.getMsg());
                        }
                    } else {
                        java.util.List<Commodity> pageInfoList = commodityPageInfo.getList();
                        // The id is looked up only in the list currently held by the page info.
                        java.util.List<Commodity> list = pageInfoList.stream().filter(commodity -> commodity.getId().equals(id)).collect(Collectors.toList());
                        if (list.size() > 0) {
                            //处理东西到右侧
                            boolean addOrderCommodity = addOrderCommodity(list.get(0));
                            if (addOrderCommodity) {
                                // The previously clicked cell is passed to
                                // initCommodityItemPanelBg before the new one is marked, so only
                                // one cell at a time is highlighted this way.
                                if (lastComponet != null) {
                                    initCommodityItemPanelBg(lastComponet);
                                }
                                initCommodityItemPanel((JPanel) component.getParent(), list.get(0), Integer.valueOf(1));
                                lastComponet = (JPanel) component.getParent();
                                commodityPanel.updateUI();
                            }
                        }
                    }
                } catch (Exception ex) {
                    SalesPanel.this.log.error("翻页异常:", ex);
                }
            });
        }
    };
}
