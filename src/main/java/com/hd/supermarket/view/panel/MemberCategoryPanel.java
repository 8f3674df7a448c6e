/*
 * Shows the member category (level) management page: a back-navigation bar above a toolbar and a
 * paged table of MemberLevelEntity rows. The add, edit and delete buttons, and a double-click on a
 * row, open MemberCategoryInsertDialog or delete through MemberSynchronized. After a successful
 * delete the table refreshes through load. The table fetches the full level list from
 * MemberSynchronized on each search and maps each entity to ten display strings. The constructor
 * builds the whole page and loads the data once, and getInstance caches one instance.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberLevelEntity;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.event.JLabelMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.MemberCategoryInsertDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class MemberCategoryPanel extends JPanel implements ILoad {

    /**
     * Cached instance returned by getInstance.
     */
    static MemberCategoryPanel memberCategoryPanel;
    /**
     * Equal to the class's simple name and set as this panel's component name.
     * MainPanel.changePanel can therefore build the class name from it and call getInstance
     * reflectively.
     */
    static String COMPONENT_NAME = "MemberCategoryPanel";
    /**
     * Read by the button and mouse handlers only when they fire, which is after it is assigned
     * further down in initComponents.
     */
    JPageTable2<MemberLevelEntity> scrollTable;
    JLabelMouseListener typeMouser;
    JText txtSearch;
    JButton btnSearch;

    public MemberCategoryPanel() {
        this.setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    public void initComponents() {
        typeMouser = new TypeMouseListener();
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBackground(Color.WHITE);

        // top操作栏面板
        JPanel operatePanel = new JPanel();

        // The three toolbar buttons share the same setup: 100 by 35 pixels, a common border and a
        // white background. Each is non-focusable, so clicking it does not take keyboard focus.
        JButton btnInsert = new JButton();
        JButton btnUpdate = new JButton();
        JButton btnStart = new JButton();


        btnInsert.setFont(new Font(Config.normalFontName, Font.PLAIN, 14));
        btnInsert.setText("新增");
        btnInsert.setIcon(new ImageIcon(getClass().getResource("/images/".concat("new.png"))));
        btnInsert.setPreferredSize(new Dimension(100, 35));
        btnInsert.setBorder(App.Swing.BUTTON_BORDER);
        btnInsert.setFocusable(false);
        btnInsert.setHorizontalAlignment(SwingConstants.CENTER);
        btnInsert.setBackground(Color.WHITE);
        btnInsert.setOpaque(true);
        // The add action passes null instead of an entity. The edit action and double-click pass
        // the selected row's entity.
        btnInsert.addActionListener(e ->
                MemberCategoryInsertDialog.loadDialog(null));

        btnUpdate.setFont(new Font("宋体", Font.PLAIN, 14));
        btnUpdate.setText("修改");
        btnUpdate.setIcon(new ImageIcon(getClass().getResource("/images/".concat("edit.png"))));
        btnUpdate.setPreferredSize(new Dimension(100, 35));
        btnUpdate.setBorder(App.Swing.BUTTON_BORDER);
        btnUpdate.setFocusable(false);
        btnUpdate.setHorizontalAlignment(SwingConstants.CENTER);
        btnUpdate.setBackground(Color.WHITE);
        btnUpdate.setOpaque(true);
        btnUpdate.addActionListener(e -> {
            // Without a selected row, a prompt is shown instead of opening the dialog.
            if (scrollTable.hasSelectedRow()) {
                MemberLevelEntity memberLevelEntity = scrollTable.getSelectedEntity();
                MemberCategoryInsertDialog.loadDialog(memberLevelEntity);
            } else {
                MessageDialog.show("请选择一个分类");
            }
        });

        btnStart.setFont(new Font("宋体", Font.PLAIN, 14));
        btnStart.setText("删除");
        btnStart.setIcon(new ImageIcon(getClass().getResource("/images/".concat("deleted.png"))));
        btnStart.setPreferredSize(new Dimension(100, 35));
        btnStart.setBorder(App.Swing.BUTTON_BORDER);
        btnStart.setFocusable(false);
        btnStart.setHorizontalAlignment(SwingConstants.CENTER);
        btnStart.setBackground(Color.WHITE);
        btnStart.setOpaque(true);
        btnStart.addActionListener(e -> {
            if (scrollTable.hasSelectedRow()) {
                MemberLevelEntity memberLevelEntity = scrollTable.getSelectedEntity();
                // Deletion runs only after confirmation. A returnCode of "ok" shows success and
                // reloads the table; any other reply shows the response's message field.
                if (ConfirmDialog.show("您确定删除【" + memberLevelEntity.getCategoryName() + "】这个分类吗")) {
                    JSONObject jsonObject = MemberSynchronized.deleteMemberCategory(memberLevelEntity.getLevelId());
                    String returnCode = jsonObject.getString("returnCode");
                    if ("ok".equals(returnCode)) {
                        MessageDialog.show("删除成功");
                        load();
                    } else {
                        MessageDialog.show(jsonObject.getString("message"));
                    }
                }
            } else {
                MessageDialog.show("请选择一个分类");
            }
        });
        GroupLayout operatePanelLayout = new GroupLayout(operatePanel);
        operatePanel.setLayout(operatePanelLayout);
        // Horizontal layout: a 20-pixel left gap, then the three 100-pixel buttons separated by
        // 18-pixel gaps. A trailing container gap that can grow to Short.MAX_VALUE absorbs the
        // extra width.
        operatePanelLayout.setHorizontalGroup(
                operatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(operatePanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addComponent(btnInsert, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnUpdate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnStart, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))

        );
        // Vertical layout: an 18-pixel top gap, then the 35-pixel buttons side by side. Insert is
        // leading-aligned, and the other two are aligned by baseline in a nested group.
        operatePanelLayout.setVerticalGroup(
                operatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(operatePanelLayout.createSequentialGroup()
                                .addGap(18, 18, 18)
                                .addGroup(operatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnInsert, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(operatePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(btnUpdate, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(btnStart, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        contentPanel.add(operatePanel, BorderLayout.NORTH);

        // The anonymous subclass supplies the data source, the row-to-cell mapping and the headers
        // for the generic paged table.
        scrollTable = new JPageTable2<MemberLevelEntity>() {
            @Override
            public List<MemberLevelEntity> getData(Pages<?> page) {
                return MemberSynchronized.getMemberLevels();
            }

            @Override
            public String[] getRowData(MemberLevelEntity e) {
                // A null price level becomes an empty string, so that cell reads just "会员价".
                String memberPriceLevel = e.getMemberPriceLevel() == null ? "" : String.valueOf(e.getMemberPriceLevel());
                // Null numbers display as "0", and a null or zero effectiveDays displays as "永久".
                // When discountType equals Utils.ZERO, the discount is scaled by 100, so 0.85
                // becomes 85.00 before Utils.toString formats it. Otherwise the cell is "会员价"
                // followed by the price level, for example "会员价2". isAccumulate is reboxed as an
                // Integer so equals compares like types with Utils.ZERO.
                return new String[] {
                        e.getCategoryName(),
                        e.getInitIntegral() == null ? "0" : String.valueOf(e.getInitIntegral()),
                        e.getInitAmount() == null ? "0" : String.valueOf(e.getInitAmount()),
                        e.getLevelIntegral() == null ? "0" : String.valueOf(e.getLevelIntegral()),
                        e.getCardAmount() == null ? "0" : String.valueOf(e.getCardAmount()),
                        e.getEffectiveDays() == null || e.getEffectiveDays() == 0 ? "永久" : String.valueOf(e.getEffectiveDays()),
                        Utils.ZERO.equals(e.getDiscountType()) ? Utils.toString(e.getDiscount().multiply(BigDecimal.valueOf(100))) : "会员价" + memberPriceLevel,
                        Utils.ZERO.equals(Integer.valueOf(e.getIsAccumulate().intValue())) ? "是" : "否",
                        e.getCouponName(),
                        DateUtils.stampToDateStr(e.getCreateTime(), "yyyy-MM-dd")
                };
            }

            @Override
            public String[] getColumnNames() {
                // Column order must match the getRowData order above.
                return new String[]{"分类名称", "初始积分", "初始金额", "所需积分", "购买金额", "有效天数", "折扣（%）", "是否积分", "优惠券", "创建时间"};
            }

        };

        JScrollPane jScrollPane = scrollTable.getJScrollPane();
        // A one-pixel border on the top and left edges only; the right and bottom widths are zero.
        jScrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, ColorConfig.BORDER_COLOR));
        contentPanel.add(jScrollPane, BorderLayout.CENTER);
        // A double-click opens the same edit dialog as the edit button and does nothing when no
        // row is selected.
        scrollTable.addMouseListener(new DoubleMouseListener() {
            @Override
            public void doubleClicked(MouseEvent e) {
                if (scrollTable.hasSelectedRow()) {
                    MemberCategoryInsertDialog.loadDialog(scrollTable.getSelectedEntity());
                }
            }
        });
        // The navigation bar sits at this panel's NORTH, above contentPanel, which holds the
        // toolbar at its own NORTH and the table in its centre.
        add(BackNavigationBarPanel.load(MemberPanel.COMPONENT_NAME, "会员分类管理"), BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
        // The first load runs at the end of construction, once scrollTable exists, so the panel is
        // filled before it is first shown.
        load();
    }

    private void findMember() {
        Integer levelId = Integer.valueOf(typeMouser.getSelect().getName());
        String nameOrPhoneOrCard = txtSearch.getText();
        Map<String, Object> params = new HashMap<>();
        if (Utils.isNotEmpty(nameOrPhoneOrCard)) {
            params.put("nameOrPhoneOrCard", nameOrPhoneOrCard);
        }
        if (Utils.ZERO.compareTo(levelId) == -1) {
            params.put("levelId", levelId);
        }
        scrollTable.search(params);
    }

    public static MemberCategoryPanel getInstance() {
        if (memberCategoryPanel == null) {
            memberCategoryPanel = new MemberCategoryPanel();
        }
        return memberCategoryPanel;
    }

    class TypeMouseListener extends JLabelMouseListener {
        @Override
        public void mouseEntered(MouseEvent e) {
            if (e.getComponent() != selectLabel) {
                JLabel curLabel = ((JLabel) e.getComponent());
                curLabel.setOpaque(true);
                curLabel.setBackground(Utils.RGB(230));
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            super.mouseExited(e);
            if (e.getComponent() != selectLabel) {
                JLabel curLabel = ((JLabel) e.getComponent());
                curLabel.setBackground(null);
                curLabel.setOpaque(false);
            }
        }

        @Override
        public void clicked(JLabel component) {
            if (selectLabel != null) {
                selectLabel.setBackground(null);
                selectLabel.setOpaque(false);
            }
            component.setBackground(Utils.RGB(221));
            component.setOpaque(true);
            selectLabel = component;
        }

        @Override
        protected void trigger() {
            findMember();
        }
    }

    @Override
    public void load() {
        // A parameterless search re-runs getData and repaints the table with the fresh list.
        scrollTable.search();
    }
}
