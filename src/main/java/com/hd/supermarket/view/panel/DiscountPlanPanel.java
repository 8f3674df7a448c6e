/*
 * Builds a settings screen for discount plans: a back-navigation bar on top, an all-store discount
 * form in the center, and save and cancel buttons at the bottom. The form's toggle switch enables
 * or disables the two date pickers and the percentage field together. Three builder methods can
 * also make lists of plan rows (buy-and-get, nth-item and quantity rules), where an add button
 * inserts a new row before itself and each row's delete icon removes that row. Each row can read
 * its two numbers into a DiscountPlanEntity or fill them back in from one. Rows reach the outer
 * panel's list containers through the inner-class link, so a list's container must be built before
 * any row for it exists, and getInstance lazily creates one shared panel.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.DiscountPlanEntity;
import com.hd.supermarket.swing.JCancelButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.NumberDocumentFilter;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.swing.event.SwitchListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Implements ILoad; its load hook is called once from initComponents, after every child component
 * has been built.
 */
public class DiscountPlanPanel extends JPanel implements ILoad {
    /**
     * Used as this component's Swing name in the constructor; it is the class's simple name.
     */
    final static String COMPONENT_NAME = DiscountPlanPanel.class.getSimpleName();
    /**
     * Static label texts shared by the builder methods; title and titleRebate hold the same text,
     * so the screen title and the nth-item list heading read alike.
     */
    static String add = "添 加";
    static String title = "折扣方案";
    static String titleGive = "赠送方案";
    static String titleRebate = "折扣方案";
    static String titleFull = "上量折扣";
    static String titleAllDiscount = "全场折扣";

    static String startTime = "开始时间:";
    static String endTime = "结束时间:";
    static String discount = "折扣:";
    static String enableDiscount = "启用折扣:";
    /**
     * Holds the panel created on the first getInstance call; it stays null until then.
     */
    static DiscountPlanPanel instance;

    private List<DiscountPlanEntity> planList;

    // 全场折扣
    private JPanel allDiscountContentPanel;
    /**
     * Assigned in createAllDiscountContentPanel and enabled or disabled by the toggle switch's
     * listener.
     */
    private JXDatePicker dpBeginTime;
    private JXDatePicker dpEndTime;
    private JButton btnCancel;
    private JButton btnConfirm;

    /**
     * Each add button is created by its own list builder, and its action inserts a new row into
     * the matching container below.
     */
    private com.hd.supermarket.swing.JButton btnAddGivePlan;
    private com.hd.supermarket.swing.JButton btnAddRebatePlan;
    private com.hd.supermarket.swing.JButton btnAddFullPlan;
    /**
     * Row containers: each holds its rows followed by its add button as the last child, and the
     * rows' delete listeners remove rows from these same fields.
     */
    private JPanel giveButtonPanel, rebateButtonPanel, fullButtonPanel;
    /**
     * Its SwitchListener turns the date pickers and discount field on or off as a group.
     */
    private JToggleButton switchAllDiscount;
    private JTextField txtDiscount;

    /**
     * The layout is set before initComponents because the children are added by BorderLayout
     * region.
     */
    public DiscountPlanPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    private void initComponents() {
        // The back bar is given SettingPanel.COMPONENT_NAME together with the screen title.
        add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, title), BorderLayout.NORTH);
        add(getContentPanel(), BorderLayout.CENTER);
        add(getButtonPanel(), BorderLayout.SOUTH);
        // Both hooks run only after the builders above have assigned every field, so they can read
        // the pickers and text fields.
        load();
        loadPlan();
    }

    private JPanel getButtonPanel() {
        btnCancel = new JCancelButton();
        btnConfirm = new JConfirmButton("保 存");
        /**
         * 放弃保存，重新加载
         */
        btnCancel.addActionListener(e-> loadPlan());
        JPanel buttonPanel = new JPanel();
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // The leading container gap, at least 482 and free to grow, pushes both 80-pixel buttons
        // to the right edge, with 18 pixels between them and a 30-pixel right margin.
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(482, Short.MAX_VALUE)
                                .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );
        // The flexible top gap pushes the buttons to the bottom. Their inner group is not
        // resizable, so confirm, whose maximum is unbounded, is stretched to the group's height,
        // which cancel's 40-pixel preferred size sets.
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        return buttonPanel;
    }

    private JPanel createAllDiscountContentPanel() {
        JLabel lblStartTime = new JLabel(startTime);
        JLabel lblEndTime = new JLabel(endTime);
        JLabel lblDiscount = new JLabel(discount);
        dpBeginTime = new JXDatePicker();
        dpEndTime = new JXDatePicker();
        // Both pickers display dates with this minute-precision pattern.
        dpBeginTime.setFormats(new String[]{"yyyy-MM-dd HH:mm"});
        // The start picker opens at the current moment; no date is set on the end picker here.
        dpBeginTime.setDate(new Date());
        // The end picker takes the start picker's formats, so both show the same pattern.
        dpEndTime.setFormats(dpBeginTime.getFormats());
        txtDiscount = new JTextField();
        JLabel lblTitle = createTitleLable(titleAllDiscount);
        JLabel lblPercent = new JLabel("%");
        lblPercent.setFont(FontConfig.boldFont);

        JLabel lblEnableDiscount = new JLabel();
        lblEnableDiscount.setText(enableDiscount);

        switchAllDiscount = new JToggleButton();
        // "on" restores a white, editable form; "off" disables the same three fields and gives the
        // text field the Utils.RGB(240) color.
        switchAllDiscount.addSwitchListener(new SwitchListener() {
            @Override
            public void on(ActionEvent e) {
               change(true,Color.WHITE);
            }

            @Override
            public void off(ActionEvent e) {
                change(false,Utils.RGB(240));
            }

            // Only the text field's background changes; the pickers are toggled without a color
            // change.
            public void change(boolean enabled,Color background){
                dpBeginTime.setEnabled(enabled);
                dpEndTime.setEnabled(enabled);
                txtDiscount.setEnabled(enabled);
                txtDiscount.setBackground(background);
            }
        });

        // The project's NumberDocumentFilter is installed on the percentage field.
        NumberDocumentFilter.setDocumentFilter(txtDiscount);

        JPanel panel = new JPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // The centered title spans the width. Below it, a 20-pixel indent leads into a
        // right-aligned column of labels and a left-aligned column of inputs, with the pickers and
        // discount field capped at 150 pixels wide and "%" placed after the field.
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        //标题
                        .addComponent(lblTitle, GroupLayout.Alignment.CENTER)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(20)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(lblEnableDiscount)
                                        .addComponent(lblStartTime)
                                        .addComponent(lblEndTime)
                                        .addComponent(lblDiscount)
                                )
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(switchAllDiscount)
                                        .addComponent(dpEndTime, GroupLayout.DEFAULT_SIZE, 150, 150)
                                        .addComponent(dpBeginTime, GroupLayout.DEFAULT_SIZE, 150, 150)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(txtDiscount, GroupLayout.DEFAULT_SIZE, 150, 150)
                                                .addComponent(lblPercent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
                                        )
                                )
                        )

        );
        // Rows run title, switch, start, end, then discount, separated by unrelated gaps. The
        // non-resizable row groups let each label stretch to its input's 30-pixel height so the
        // text lines up.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                //标题
                                .addComponent(lblTitle)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                //启用开关
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER, false)
                                        .addComponent(lblEnableDiscount, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(switchAllDiscount, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                // 开始时间
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(dpBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(lblStartTime, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                // 结束时间
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblEndTime, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(dpEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                // 折扣
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblDiscount, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtDiscount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblPercent, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addContainerGap()

                        )

        );
        return panel;
    }

    /**
     * Builds a bold, centered section heading with a preferred size of 64 by 40 pixels.
     */
    private JLabel createTitleLable(String text) {
        JLabel lblTitle = new JLabel();
        lblTitle.setFont(FontConfig.boldFont);
        lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitle.setText(text);
        lblTitle.setPreferredSize(new Dimension(64, 40));
        return lblTitle;
    }

    /**
     * Each add button is a white 200 by 40 button with the shared button border, and the caller
     * supplies its action.
     */
    private com.hd.supermarket.swing.JButton createAddButton(ActionListener actionListener) {
        com.hd.supermarket.swing.JButton btn = new com.hd.supermarket.swing.JButton();
        btn.setText(add);
        btn.setBorder(App.Swing.BUTTON_BORDER);
        btn.setBackground(Color.WHITE);
        btn.setPreferredSize(new Dimension(200, 40));
        btn.addActionListener(actionListener);
        return btn;
    }

    /**
     * The FlowLayout centers its children with 10-pixel gaps and wraps them onto new lines within
     * the 200 by 200 preferred size.
     */
    private JPanel createButtonPanel() {
        JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        btnPanel.setPreferredSize(new Dimension(200, 200));
        return btnPanel;
    }

    private JPanel createGiveButtonPanel() {
        giveButtonPanel = createButtonPanel();

        btnAddGivePlan = createAddButton(e -> {
            // Inserting at count - 1 keeps the last component, the add button, in last place.
            giveButtonPanel.add(new GiveButton(), giveButtonPanel.getComponentCount() - 1);
            // updateUI resets the panel's UI delegate, and through setUI it revalidates and
            // repaints, so the inserted row shows up.
            giveButtonPanel.updateUI();
        });

        giveButtonPanel.add(btnAddGivePlan);
        JLabel lblTitle = createTitleLable(titleGive);
        return crateBorderLayoutPanel(lblTitle, giveButtonPanel);
    }

    /**
     * Wraps a row container with its heading on top and a narrow blank spacer on the left, inside
     * the shared left border.
     */
    private JPanel crateBorderLayoutPanel(JLabel lblTitle, JPanel centerPanel) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(App.Swing.LEFT_BORDER);
        JPanel leftPanel = new JPanel();
        // The spacer's width scales with the frame's horizontal scale; for example, a scale of 1.5
        // gives (int) 7.5 = 7 pixels.
        leftPanel.setPreferredSize(new Dimension((int) (5 * MainFrame.getScaleX()), 10));
        panel.add(leftPanel, BorderLayout.WEST);
        panel.add(centerPanel, BorderLayout.CENTER);
        panel.add(lblTitle, BorderLayout.NORTH);
        return panel;
    }

    private JPanel createRebateButtonPanel() {
        rebateButtonPanel = createButtonPanel();
        btnAddRebatePlan = createAddButton(e -> {
            // Inserting at count - 1 keeps the add button last, just as in the give list.
            rebateButtonPanel.add(new RebateButton(), rebateButtonPanel.getComponentCount() - 1);
            rebateButtonPanel.updateUI();
        });
        rebateButtonPanel.add(btnAddRebatePlan);
        JLabel lblTitle = createTitleLable(titleRebate);
        return crateBorderLayoutPanel(lblTitle, rebateButtonPanel);
    }

    private JPanel crateFullButtonPanel() {

        fullButtonPanel = createButtonPanel();
        btnAddFullPlan = createAddButton(e -> {
            // A new FullButton goes before the add button, and updateUI refreshes the layout.
            fullButtonPanel.add(new FullButton(), fullButtonPanel.getComponentCount() - 1);
            fullButtonPanel.updateUI();
        });
        fullButtonPanel.add(btnAddFullPlan);
        JLabel lblTitle = createTitleLable(titleFull);
        return crateBorderLayoutPanel(lblTitle, fullButtonPanel);
    }

    private JPanel getContentPanel() {
        // GridLayout computes its column count from the number of children when rows is nonzero,
        // so the single child added here fills the whole area.
        JPanel panel = new JPanel(new GridLayout(1, 4));
        panel.add(createAllDiscountContentPanel());
        return panel;
    }

    @Override
    public void load() {

    }

    /**
     * 按钮面板：赠送、折扣、满件
     */
    abstract class ButtonPanel extends JPanel {
        /**
         * Rule code written by initParam and copied into the entity by getEntity: 0 for give, 1
         * for rebate, 2 for full.
         */
        protected int type;
        /**
         * initComponents reads entries 0 to 2, so a subclass must supply at least three texts.
         */
        protected String[] texts;// 需要替换此变量
        /**
         * It is attached to the delete icon; a subclass sets it to a listener that removes its own
         * row.
         */
        protected MouseListener mouseListener;// 需要替换此变量
        protected JLabel lblDel;
        protected JTextField txtVal1, txtVal2;

        public ButtonPanel() {
            // split drops trailing empty strings, so ",," yields an empty array; initParam must
            // replace it before initComponents indexes it.
            this.texts = ",,".split(",");
            this.setBorder(App.Swing.BUTTON_BORDER);
            this.setBackground(Color.WHITE);
            // initParam must run first: initComponents reads texts and mouseListener, and an
            // unreplaced texts array would throw ArrayIndexOutOfBoundsException.
            initParam();
            initComponents();
        }

        /**
         * Subclasses set type, texts and mouseListener here; it runs from the superclass
         * constructor, before the subclass constructor body.
         */
        abstract void initParam();


        protected void initComponents() {
            txtVal1 = new JTextField();
            txtVal2 = new JTextField();
            lblDel = new JLabel();
            lblDel.setIcon(Utils.getImageIcon("/images/".concat("deleted.png")));
            lblDel.setHorizontalAlignment(SwingConstants.CENTER);
            // Pressing the delete icon fires the subclass listener that removes this row from its
            // container.
            lblDel.addMouseListener(mouseListener);
            txtVal1.setHorizontalAlignment(SwingConstants.CENTER);
            // Both value fields get the project's number filter with an argument of 3.
            NumberDocumentFilter.setDocumentFilter(txtVal1, 3);
            txtVal2.setHorizontalAlignment(SwingConstants.CENTER);
            NumberDocumentFilter.setDocumentFilter(txtVal2, 3);
            // The three texts sit around the two fields; for GiveButton the row reads 买 [value1]
            // ，送 [value2], followed by an empty label and the delete icon.
            JLabel lblText0 = new JLabel();
            JLabel lblText1 = new JLabel();
            JLabel lblText3 = new JLabel();

            lblText0.setFont(FontConfig.basicFont);
            lblText0.setText(texts[0]);
            lblText1.setFont(FontConfig.basicFont);
            lblText1.setText(texts[1]);
            lblText3.setFont(FontConfig.basicFont);
            lblText3.setText(texts[2]);
            GroupLayout layout = new GroupLayout(this);
            this.setLayout(layout);
            // The row's sequence is centered between two flexible gaps; the value fields are fixed
            // at 31 pixels wide and the delete icon at 26.
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addGap(1, 1, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addComponent(lblText0)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(txtVal1, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(lblText1)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(txtVal2, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(lblText3)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(lblDel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                                    .addContainerGap())
                            .addGap(1, 1, Short.MAX_VALUE)
            );
            // The row has a 5-pixel margin above and below; the third text and the delete icon
            // prefer 30 pixels of height, and the other parts stretch to match.
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                    .addGap(5, 5, 5)
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(lblText3, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                    .addComponent(lblText0, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(txtVal1)
                                                    .addComponent(lblText1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(txtVal2)
                                                    .addComponent(lblDel, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)

                                            )
                                    )
                                    .addGap(5, 5, 5)

                            )
            );
        }

        /**
         * 获取实体对象
         */
        protected DiscountPlanEntity getEntity() {
            // getEntity builds a new entity on each call from the two field texts, parsed by
            // Utils.parseBigDecimal, and the row's type code.
            DiscountPlanEntity planEntity = new DiscountPlanEntity();
            planEntity.setValue1(Utils.parseBigDecimal(txtVal1.getText()));
            planEntity.setValue2(Utils.parseBigDecimal(txtVal2.getText()));
            planEntity.setType(type);
            // The creation time is taken at each call, so two calls give different timestamps.
            planEntity.setCreateTime(new Date());
            return planEntity;
        }

        /**
         * 根据实体设置值
         *
         * @param planEntity
         */
        protected void setValue(DiscountPlanEntity planEntity) {
            // value1 and value2 must be non-null. intValue drops any fraction, so a stored 8.5 is
            // shown as 8.
            txtVal1.setText(Utils.toString(Integer.valueOf(planEntity.getValue1().intValue())));
            txtVal2.setText(Utils.toString(Integer.valueOf(planEntity.getValue2().intValue())));
        }
    }

    /**
     * 买 **，送 **
     */
    class GiveButton extends ButtonPanel {

        GiveButton() {
            super();
        }

        @Override
        void initParam() {
            // Type 0 marks a buy-and-get rule.
            type = 0;
            texts = new String[]{"买", "，送", ""};
            mouseListener = new PressedMouseListener() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // GiveButton.this is the row itself; removing it from the outer give container
                    // and refreshing takes it off the screen.
                    giveButtonPanel.remove(GiveButton.this);
                    giveButtonPanel.updateUI();
                }
            };
        }
    }

    /**
     * 第 ** 件  折 **
     */
    class RebateButton extends ButtonPanel {

        RebateButton() {
            super();
        }

        @Override
        void initParam() {
            // Type 1 marks an nth-item rule, with texts reading 第 [n] 件， [value] 折.
            type = 1;
            texts = new String[]{"第", "件，", "折"};
            mouseListener = new PressedMouseListener() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // This removes the row from the rebate container, not from the other two
                    // lists.
                    rebateButtonPanel.remove(RebateButton.this);
                    rebateButtonPanel.updateUI();
                }
            };
        }
    }

    /**
     * 满 ** 件  折 **
     */
    class FullButton extends ButtonPanel {

        FullButton() {
            super();
        }

        @Override
        void initParam() {
            // Type 2 marks a quantity rule, with texts reading 满 [n] 件， [value] 折.
            type = 2;
            texts = new String[]{"满", "件，", "折"};
            mouseListener = new PressedMouseListener() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // This removes the row from the full container and refreshes it.
                    fullButtonPanel.remove(FullButton.this);
                    fullButtonPanel.updateUI();
                }
            };
        }
    }

    /**
     * Called once during construction and again each time cancel is pressed.
     */
    public void loadPlan() {
    }

    /**
     * The panel is built on the first call and the same instance is returned on every later call.
     */
    public static DiscountPlanPanel getInstance() {
        if (instance == null)
            instance = new DiscountPlanPanel();
        return instance;
    }
}
