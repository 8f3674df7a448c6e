/*
 * Shows the goods categories returned by search(-1L) as toggle buttons and tracks the toggled ones
 * in a static map keyed by id. loadDialog seeds the map from the given categories, builds the
 * dialog and returns the map. Each button reads the map for its starting state, and each click
 * adds or removes one entry.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JFlowLayout;
import com.hd.supermarket.swing.JRButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class SelectCategoryDialog extends JBaseDialog {

    /**
     * Shared by all instances; replaced by loadDialog and set to null by this class's dispose.
     */
    protected static Map<Long, CommodityClassify> selectEnetitys = new HashMap<>();

    protected final static Border SELECT_BORDER = BorderFactory.createMatteBorder(2, 2, 2, 2, Color.ORANGE);

    protected SelectCategoryDialog() {
        super("商品大类选择");
        initComponents();
    }

    protected final Dimension FOOD_BUTTON_SIZE = new Dimension(150, 50);

    @Override
    protected Component contentPanel() {
        JPanel panel = new JPanel(new JFlowLayout(FlowLayout.LEFT));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.setBackground(Color.WHITE);

        List<CommodityClassify> classifyList = GetSqlite.getInstance().getCommodityClassifyService().search(-1L);
        for (CommodityClassify classify : classifyList) {
            panel.add(createJButton(classify));
        }

        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setPreferredSize(new Dimension(720, 380));

        return scrollPane;
    }

    private ActionListener btnAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The button name holds the category id as text; on selection a fresh entity is built
            // with only that id and the button text.
            JButton btn = (JButton) e.getSource();
            btn.setSelected(!btn.isSelected());
            if (btn.isSelected()) {
                CommodityClassify entity = new CommodityClassify();
                entity.setId(Long.parseLong(btn.getName()));
                entity.setName(btn.getText());
                selectEnetitys.put(entity.getId(), entity);
            } else {
                selectEnetitys.remove(Long.parseLong(btn.getName()));
            }
        }
    };

    private JButton createJButton(CommodityClassify classify) {
        JRButton button = new JRButton(10);
        button.setPreferredSize(FOOD_BUTTON_SIZE);
        button.setName(classify.getId().toString());
        button.setText(classify.getName());
        button.setForeground(Color.WHITE);
        // A category already in the map starts selected.
        button.setSelected(selectEnetitys.containsKey(classify.getId()));
        button.setBackground(ColorConfig.COMMON_GRAY);
        button.setSelectedBackground(ColorConfig.buttonSelectedColor);
        button.addActionListener(btnAction);
        return button;
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        btnConfirm.addActionListener(e -> {
            // This calls the base dispose, so confirming skips the override below and keeps the
            // map. Closes that go through this class's dispose set it to null.
            super.dispose();
        });
    }

    @Override
    protected void setMaskLayerVisible(boolean v) {
    }

    @Override
    public void dispose() {
        super.dispose();
        selectEnetitys = null;
    }

    public static Map<Long, CommodityClassify> loadDialog(Collection<CommodityClassify> selectEntity) {
        // With duplicate ids, the first entity wins; a null collection throws when stream() is
        // called.
        selectEnetitys = selectEntity.stream().collect(Collectors.toMap(f -> f.getId(), f -> f, (t, t2) -> t));
        new SelectCategoryDialog();
        return selectEnetitys;
    }
}
