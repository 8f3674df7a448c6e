/*
 * A singleton Swing screen for managing commodity classifies, with a back bar on top and a
 * category list on the left that is kept at half the content width. The list's edit, delete and
 * add buttons call back into this panel. Each callback opens a dialog or confirmation, calls the
 * classify service's deleteRemote, addRemote or editRemote, and reports the outcome in a
 * MessageDialog. After each successful change the list gets the returned classify as its selection
 * where there is one, and load() rebuilds the list; load() also runs every time the panel is made
 * visible.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.AddCommodityClassifyDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

/**
 * @Description 商户商品分类界面
 */
public class ShopCategoryPanel extends JPanel implements ILoad {
    static final String COMPONENT_NAME = ShopCategoryPanel.class.getSimpleName();
    static String title = "商品类别";
    /**
     * Created lazily by getInstance(); the private constructor makes that the only way to get one.
     */
    static ShopCategoryPanel instance;
    static int height = 35;
    JPanel contentPanel;  // 整个界面的内容容器
    ShopCategoryListPanel categoryListPanel;
    JPanel classifyPanel;
    JButton btnSearch;

    private ShopCategoryPanel() {
        setName(COMPONENT_NAME);
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        initComponents();
    }

    private void initComponents() {
        // The back bar is given SettingPanel's component name and this panel's title.
        add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, title), BorderLayout.NORTH);
        add(getContentPanel(), BorderLayout.CENTER); // 方法化界面
    }

    /**
     * Each call builds new containers and reassigns contentPanel, classifyPanel and
     * categoryListPanel, which load() and the action handlers later use.
     */
    public JPanel getContentPanel() {
        contentPanel = new JPanel(new BorderLayout()); // 本类的属性
        classifyPanel = new JPanel(new BorderLayout());

        categoryListPanel = new ShopCategoryListPanel();//左侧类别列表面板
        // The list panel owns the buttons; these four method references route its clicks to the
        // handlers below.
        categoryListPanel.setEditAction(this::doEditAction);
        categoryListPanel.setDeleteAction(this::doDeleteAction);
        categoryListPanel.setAddSmallAction(this::doAddSmallAction);
        categoryListPanel.setAddBigAction(this::doAddBigAction);
        classifyPanel.add(categoryListPanel, BorderLayout.WEST);

        contentPanel.addComponentListener(new ComponentAdapter() {
            private void applyHalfWidth() {
                // Example: a content width of 800 gives 400, while 500 gives 250, which is raised
                // to the 300 minimum; the height follows the content panel.
                int half = Math.max(300, contentPanel.getWidth() / 2);   // 半宽，最小 300
                // 只改“首选尺寸”即可，BorderLayout 的 WEST 会自动按 pref 放置
                categoryListPanel.setPreferredSize(new Dimension(half, contentPanel.getHeight()));
            }

            @Override
            public void componentResized(ComponentEvent e) {
                // Resizing and showing both recompute the width, so the list follows window
                // changes and also gets a size when first displayed.
                applyHalfWidth();
            }

            @Override
            public void componentShown(ComponentEvent e) {
                applyHalfWidth();
            }
        });
        contentPanel.add(classifyPanel, BorderLayout.CENTER);
        return contentPanel;
    }

    @Override
    public void load() {
        if (categoryListPanel != null) {
            categoryListPanel.load();
        }
        // The list is removed and re-added and updateUI() is called so the container lays out the
        // reloaded list again.
        classifyPanel.removeAll();                                 // 清空旧组件
        classifyPanel.add(categoryListPanel, BorderLayout.WEST);   // 左侧放列表
        classifyPanel.updateUI();
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // Only showing triggers a reload; hiding does nothing extra.
        if (aFlag) {
            load();
        }    // 面板一显示就刷新
    }

    // 获取单例实例的方法
    public static ShopCategoryPanel getInstance() {
        if (instance == null) {
            instance = new ShopCategoryPanel();
        }
        return instance;
    }

    /*删除分类*/
    private void doDeleteAction() {
        CommodityClassify classify = categoryListPanel.getSelectedClassify();
        // A selection with a non-positive id is treated as no selection.
        if (classify == null || !Utils.greaterZero(classify.getId())) {
            MessageDialog.show(MessageConstant.MSG_NO_COMMODITY_CLASSIFY);
            return;
        }
        // Declining the confirmation returns before any service call.
        if (!ConfirmDialog.show("是否删除分类：" + classify.getName() + "?")) {
            return;
        }

        // On failure the message is shown and the list is left unreloaded.
        ServiceResult<Boolean> result = GetSqlite.getInstance().getCommodityClassifyService().deleteRemote(classify);
        if (result.isFailure()) {
            MessageDialog.show(result.getMsg());
            return;
        }
        load();//刷新界面
        MessageDialog.show(MessageConstant.MSG_DELETE_COMMODITY_CLASSIFY_SUCCESS);
    }

    //新增一级分类
    private void doAddBigAction() {
        // The callback returns true on success and false on failure, so the dialog learns whether
        // the save worked.
        AddCommodityClassifyDialog.loadClassify1Dialog(classify -> {
            ServiceResult<CommodityClassify> result = GetSqlite.getInstance().getCommodityClassifyService().addRemote(classify);
            if (result.isSuccess()) {
                // The service's returned object replaces the dialog's input, so the selection and
                // the SalesPanel update use the saved record.
                classify = result.getResult();
                // 更新主界面分类列表
                SalesPanel.addNewCommodityClassify(classify);
                // The selection is set before load() rebuilds the list.
                categoryListPanel.setSelectedClassify(classify);
                load();
                MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
            } else {
                MessageDialog.show(result.getMsg());
                return false;
            }
            return true;
        });
    }

    //新增子级分类
    private void doAddSmallAction() {
        CommodityClassify selected = categoryListPanel.getSelectedClassify();
        // parentId stays null when nothing valid is selected, and the dialog receives that null.
        Long parentId = null;
        if (selected != null && Utils.greaterZero(selected.getId())) {
            parentId = selected.getId();

            // Example: a selected classify with id 7 and parentLevel 3 gives parentId 3; with
            // parentLevel 0 it gives 7.
            if (Utils.greaterZero(selected.getParentLevel())) {
                parentId = selected.getParentLevel();
            }
        }
        AddCommodityClassifyDialog.loadClassify2Dialog(parentId, classify -> {
            ServiceResult<CommodityClassify> result = GetSqlite.getInstance().getCommodityClassifyService().addRemote(classify);
            if (result.isSuccess()) {
                classify = result.getResult();
                categoryListPanel.setSelectedClassify(classify);
                load();
                MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
            } else {
                MessageDialog.show(result.getMsg());
                return false;
            }
            return true;
        });
    }

    //编辑分类
    private void doEditAction() {
        CommodityClassify selected = categoryListPanel.getSelectedClassify();
        // Uses the same positive-id check as delete before opening the editor.
        if (selected == null || !Utils.greaterZero(selected.getId())) {
            MessageDialog.show(MessageConstant.MSG_NO_COMMODITY_CLASSIFY);
            return;
        }
        AddCommodityClassifyDialog.loadEditDialog(selected, classify -> {
            ServiceResult<CommodityClassify> result = GetSqlite.getInstance().getCommodityClassifyService().editRemote(classify);
            if (result.isSuccess()) {
                classify = result.getResult();
                categoryListPanel.setSelectedClassify(classify);
                load();
                MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
            } else {
                MessageDialog.show(result.getMsg());
                return false;
            }
            return true;
        });
    }
}
