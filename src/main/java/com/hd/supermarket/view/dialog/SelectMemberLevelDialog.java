/*
 * Shows every member level as a toggle button and returns the levels the user has ticked, keyed by
 * level id. loadDialog seeds the static selectEntity map from the levels passed in, so those
 * buttons start selected. Each click adds or removes a copy of the level in that map, and
 * loadDialog returns the map once the constructor returns. The static classifyMap, rebuilt in
 * contentPanel, supplies the discount fields for each copy.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberLevelEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JFlowLayout;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.util.Utils;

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

public class SelectMemberLevelDialog extends JBaseDialog {

    /**
     * Current selection keyed by level id; loadDialog seeds it, button clicks change it, and the
     * dispose override sets it to null.
     */
    protected static Map<Integer, MemberLevelEntity> selectEntity = new HashMap<>();
    /**
     * All loaded levels keyed by level id, used to look up discount data when a button is ticked.
     */
    protected static Map<Integer, MemberLevelEntity> classifyMap = new HashMap<>();

    protected final static Border SELECT_BORDER = BorderFactory.createMatteBorder(2, 2, 2, 2, Color.ORANGE);

    protected SelectMemberLevelDialog() {
        super("会员等级选择");
        initComponents();
    }


    protected final Dimension FOOD_BUTTON_SIZE = new Dimension(150, 50);

    @Override
    protected Component contentPanel() {

        JPanel panel = new JPanel(new JFlowLayout(FlowLayout.LEFT));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.setBackground(Color.WHITE);

        List<MemberLevelEntity> classifyList = MemberSynchronized.getMemberLevels();
        // When level ids repeat, the first entry wins.
        classifyMap = classifyList.stream()
                .collect(Collectors.toMap(MemberLevelEntity::getLevelId, m->m, (t, t2)->t));
        for (MemberLevelEntity classify : classifyList) {
            panel.add(createJButton(classify));
        }

        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setPreferredSize(new Dimension(720, 380));
        return scrollPane;
    }
    /**
     * Flips the button's selected state by hand. A ticked button stores a new entity built from
     * the button's name (the level id as text) and caption, with discount and discount type copied
     * from classifyMap; an unticked button removes that id.
     */
    private ActionListener btnAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            JButton btn = (JButton) e.getSource();
            btn.setSelected(!btn.isSelected());

            if (btn.isSelected()) {
                MemberLevelEntity entity = new MemberLevelEntity();
                entity.setLevelId(Utils.parseInteger(btn.getName()));
                entity.setCategoryName(btn.getText());
                MemberLevelEntity memberLevelEntity =
                        classifyMap.get(entity.getLevelId());
                entity.setDiscount(memberLevelEntity.getDiscount());
                entity.setDiscountType(memberLevelEntity.getDiscountType());
                selectEntity.put(entity.getLevelId(), entity);
            } else {
                selectEntity.remove(Utils.parseInteger(btn.getName()));
            }

        }
    };

    private JButton createJButton(MemberLevelEntity classify) {
        JRButton button = new JRButton(10);
        button.setPreferredSize(FOOD_BUTTON_SIZE);

        // The name carries the level id so that btnAction can parse it back.
        button.setName(classify.getLevelId().toString());

        button.setText(classify.getCategoryName());
        button.setForeground(Color.WHITE);
        // Levels passed to loadDialog start ticked.
        button.setSelected(selectEntity.containsKey(classify.getLevelId()));
        button.setBackground(ColorConfig.COMMON_GRAY);
        button.setSelectedBackground(ColorConfig.buttonSelectedColor);
        button.addActionListener(btnAction);
        return button;
    }


    @Override
    protected void bindListener() {
        super.bindListener();
        // Calls the inherited dispose directly, skipping this class's override, so confirming
        // keeps selectEntity.
        btnConfirm.addActionListener(e-> super.dispose());
    }

    @Override
    protected void setMaskLayerVisible(boolean v) {

    }

    @Override
    public void dispose() {
        super.dispose();
        selectEntity = null;
    }

    /**
     * Duplicate level ids keep the first entry. The static field is read again after construction,
     * so the result reflects the clicks, or is null if the dispose override ran.
     */
    public static Map<Integer, MemberLevelEntity> loadDialog(Collection<MemberLevelEntity> memberLevelEntities) {
        selectEntity = memberLevelEntities.stream().collect(Collectors.toMap(f -> f.getLevelId(), f -> f, (t, t2) ->t));
        new SelectMemberLevelDialog();
        return selectEntity;
    }
}
