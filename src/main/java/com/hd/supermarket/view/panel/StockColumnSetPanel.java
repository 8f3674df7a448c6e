/*
 * Edits the column setup of one StockType as two comma-separated strings in ConfigProperties:
 * getStockColumnRank(type, true) holds every column in display order, and getStockColumnRank(type,
 * false) holds the ticked subset. Each column gets a row with a checkbox and up/down buttons. All
 * of them report to one BtnListener, which re-reads both strings for the static stockType on every
 * click. A button click swaps two rows, then saves the new full order and the ticked list rebuilt
 * in that order. A checkbox click rewrites only the ticked list. The static stockType must be set
 * through getInstance or initStockType before a panel is built and before any click.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * @description 单据列设置-tab面板
 */
public class StockColumnSetPanel extends JPanel {
    static final String COMPONENT_NAME = StockColumnSetPanel.class.getSimpleName();
    /**
     * Shared by every instance, so construction and every listener click use whichever type was
     * set last, not the type of the panel that was clicked.
     */
    private static StockType stockType;
    /**
     * Replaced on each construction; components built earlier keep the listener they were given.
     */
    private static BtnListener btnListener;
    /**
     * Prefix of up-button names; the listener compares the first comma-separated field of a button
     * name against it.
     */
    private static String BTN_UP = "up";
    private static String BTN_DOWN = "down";
    /**
     * Holds one row panel per column; a row's position here must equal the index stored in its
     * component names.
     */
    private JPanel contentPanel;

    public StockColumnSetPanel() {
        // Created before initComponents because reloadColumn attaches it to every checkbox and
        // button.
        btnListener = new BtnListener();
        setName(COMPONENT_NAME);
        initComponents();
    }


    private void initComponents() {
        contentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Rows are filled before loadPanel, which lays out contentPanel together with the title.
        reloadColumn();
        loadPanel();
    }

    /**
     * 加载面板
     */
    private void loadPanel() {
        JLabel lblTitle = new JLabel();
        lblTitle.setFont(FontConfig.memberRegistrationPageFont);
        lblTitle.setText(stockType.getTitle());

        // The title is fixed at 100 px wide; the row area is 320 to 350 px wide and 800 px high at
        // its preferred size.
        GroupLayout contentPanelLayout = new GroupLayout(this);
        setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(contentPanel, 320, 320, 350))
                        )
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING,
                                        false)
                                        .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 800, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                        )
        );
    }

    /**
     * 添加组件
     */
    private void reloadColumn() {
        // The full ordered list is read with true and the ticked subset with false.
        String strDefault = ConfigProperties.getStockColumnRank(stockType, true);
        String strNow = ConfigProperties.getStockColumnRank(stockType, false);
        String[] cloumns = strDefault.split(",");
        String[] cloumnsNow = strNow.split(",");
        List<String> nowList = Arrays.stream(cloumnsNow).collect(Collectors.toList());
        Dimension columnDim = new Dimension(300, 35);
        Dimension boxDim = new Dimension(200, 35);
        for (int i = 0; i < cloumns.length; i++) {
            String cloumn = cloumns[i];
            // Button names are "type,column,index", e.g. "up,X,3"; the listener splits this into 0
            // type, 1 column name and 2 position.
            String concat = ","
                    .concat(cloumn)
                    .concat(",")
                    .concat(String.valueOf(i));
            //列的panal
            JPanel columnPanel = new JPanel();
            columnPanel.setPreferredSize(columnDim);

            JCheckBox box = new JCheckBox();
            // A column is ticked when it appears in the current subset.
            if (nowList.contains(cloumn)) {
                box.setSelected(true);
            } else {
                box.setSelected(false);
            }
            // The "名称" column's checkbox is disabled, so it cannot be toggled from this panel.
            if ("名称".equals(cloumn)) {
                box.setEnabled(false);
            }
            box.setText(cloumn);
            // The checkbox name holds only the row index, which setComponentName rewrites after
            // each swap.
            box.setName(String.valueOf(i));
            box.addActionListener(btnListener);
            box.setPreferredSize(boxDim);

            //上移
            JButton btnUp = new JButton();
            btnUp.setText("↑");
            btnUp.setName(BTN_UP.concat(concat));
            btnUp.addActionListener(btnListener);
            //下移
            JButton btnDown = new JButton();
            btnDown.setText("↓");
            btnDown.setName(BTN_DOWN.concat(concat));
            btnDown.addActionListener(btnListener);

            columnPanel.add(box);
            columnPanel.add(btnUp);
            columnPanel.add(btnDown);
            contentPanel.add(columnPanel);
        }
    }

    /**
     * 按钮监听
     */
    class BtnListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            List<String> newList = new LinkedList<>();
            // Both strings are re-read on every click so each action starts from the last saved
            // state.
            String str = ConfigProperties.getStockColumnRank(stockType, false);
            String[] strings = str.split(",");
            List<String> nowList = Arrays.stream(strings).collect(Collectors.toList());

            String strDefault = ConfigProperties.getStockColumnRank(stockType, true);
            String[] defaultStrList = strDefault.split(",");

            //如果点击的是按钮
            if (source instanceof JButton) {
                JButton btn = (JButton) source;
                //列的JPanel
                JPanel nexPanel = (JPanel) btn.getParent();
                //contentPanel
                JPanel lastPanel = (JPanel) nexPanel.getParent();

                //按钮名称
                String name = btn.getName();
                //0类型,1列名,2坐标
                String[] split = name.split(",");
                String btnType = split[0];
                String btnIndex = split[2];
                // The index comes from the button name, which stays in step with the row's current
                // position through setComponentName.
                Integer index = Utils.parseInteger(btnIndex);

                //当前名字
                String curStr = defaultStrList[index];

                Component[] components = lastPanel.getComponents();
                // Looks up the row by position, which relies on the invariant that position equals
                // the named index.
                JPanel curComponent = (JPanel) components[index];

                if (BTN_UP.equals(btnType)) {
                    //如果是第一个,不能再上移
                    if (!Utils.ZERO.equals(index)) {
                        int preIndex = index - 1;
                        String preStr = defaultStrList[preIndex];
                        defaultStrList[preIndex] = curStr;
                        defaultStrList[index] = preStr;
                        JPanel preComponent = (JPanel) components[preIndex];

                        //点击的名称和上一个名称互换
                        Component[] curComponentComponents = curComponent.getComponents();
                        Component[] preComponentComponents = preComponent.getComponents();

                        //旧面板的组件名称处理
                        setComponentName(curComponentComponents, preIndex);
                        setComponentName(preComponentComponents, index);

                        //互换面板位置
                        components[preIndex] = curComponent;
                        components[index] = preComponent;

                        // All rows are removed and re-added in the swapped array order, so the
                        // visual order matches defaultStrList.
                        lastPanel.removeAll();
                        //重新添加组件
                        for (Component component : components) {
                            lastPanel.add(component);
                        }
                        lastPanel.revalidate();// 重新布局面板
                        lastPanel.repaint();// 重新绘制面板组件
                    }

                } else if (BTN_DOWN.equals(btnType)) {
                    //如果是最后一个,就不能再往下移动
                    Integer lastIndex = defaultStrList.length - 1;
                    // On the last row nothing moves.
                    if (!lastIndex.equals(index)) {
                        int nexIndex = index + 1;
                        String nexStr = defaultStrList[nexIndex];
                        defaultStrList[index] = nexStr;
                        defaultStrList[nexIndex] = curStr;
                        JPanel nexComponent = (JPanel) components[nexIndex];

                        //点击的名称和下一个名称互换
                        Component[] curComponentComponents = curComponent.getComponents();
                        Component[] nexComponentComponents = nexComponent.getComponents();

                        //旧面板的组件名称处理
                        setComponentName(curComponentComponents, nexIndex);
                        setComponentName(nexComponentComponents, index);

                        //互换面板位置
                        components[nexIndex] = curComponent;
                        components[index] = nexComponent;

                        lastPanel.removeAll();
                        //重新添加组件
                        for (Component component : components) {
                            lastPanel.add(component);
                        }
                        lastPanel.revalidate();// 重新布局面板
                        lastPanel.repaint();// 重新绘制面板组件
                    }
                }

                //更新当前列配置
                for (int i = 0; i < defaultStrList.length; i++) {
                    String defaultName = defaultStrList[i];
                    if (nowList.contains(defaultName)) {
                        newList.add(defaultName);
                    }
                }
                // Joins with commas; if nothing is ticked this is an empty string.
                String newStr = newList.stream().collect(Collectors.joining(","));
                ConfigProperties.setStockColumnRank(stockType, newStr, false);

                //更新默认列
                String allStr = Arrays.stream(defaultStrList).collect(Collectors.joining(","));
                ConfigProperties.setStockColumnRank(stockType, allStr, true);
            } else if (source instanceof JCheckBox) {
                JCheckBox box = (JCheckBox) source;
                //坐标
                Integer index = Utils.parseInteger(box.getName());

                // Rebuilds the ticked list in full order: the clicked column is kept only if now
                // selected, and the others keep their saved state.
                for (int i = 0; i < defaultStrList.length; i++) {
                    String defaultStr = defaultStrList[i];
                    //添加点击的
                    if (index == i) {
                        if (box.isSelected()) {
                            newList.add(defaultStr);
                        }
                        //添加其他的
                    } else {
                        if (nowList.contains(defaultStr)) {
                            newList.add(defaultStr);
                        }
                    }
                }
                String newStr = newList.stream().collect(Collectors.joining(","));
                ConfigProperties.setStockColumnRank(stockType, newStr, false);
            }
        }
    }

    /**
     * 设置列面板的组件名称
     *
     * @param curComponentComponents 组件
     * @param index                  下标
     */
    private void setComponentName(Component[] curComponentComponents, Integer index) {
        // Buttons keep their type and column fields and only get a new third field; a checkbox
        // name is replaced by the bare index.
        for (int i = 0; i < curComponentComponents.length; i++) {
            Component curComponentComponent = curComponentComponents[i];
            String componentName = curComponentComponent.getName();
            if (curComponentComponent instanceof JButton) {
                String[] curNames = componentName.split(",");
                curNames[2] = String.valueOf(index);
                String collect = Arrays.stream(curNames).collect(Collectors.joining(","));
                curComponentComponent.setName(collect);
            } else if (curComponentComponent instanceof JCheckBox) {
                curComponentComponent.setName(String.valueOf(index));
            }
        }
    }

    /**
     * Sets the shared type and then always builds a new panel; no instance is cached per type.
     */
    public static JPanel getInstance(StockType stockType) {
        StockColumnSetPanel.stockType = stockType;
        return new StockColumnSetPanel();
    }

    /**
     * Only changes the shared type that later clicks will use; no panel is built.
     */
    public static void initStockType(StockType stockType) {
        StockColumnSetPanel.stockType = stockType;
    }
}
