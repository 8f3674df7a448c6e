/*
 * Hosts the application's pages as named cards in a CardLayout, through one lazily created
 * instance. The cashier page is added at start-up. Other pages are found by card name or, on first
 * use, created by reflection from the name. changePanel checks whether the page being left allows
 * the switch, runs a few side effects tied to particular pages, sets the double-screen mode and
 * shows the target card. It also tracks the current page name for callers. load refreshes
 * whichever card is visible.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.DoublePlayer.OpenMaxOrMinDoubleScreen;
import com.hd.supermarket.common.IExit;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.PrintSetSynchronized;
import com.hd.supermarket.util.Utils;

import java.awt.CardLayout;
import java.awt.Component;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.JPanel;

public class MainPanel extends JPanel implements ILoad {

    /**
     * Single shared instance created by getInstance. load and changePanel read cards through it.
     */
    private static MainPanel instance;
    private CardLayout cardLayout = new CardLayout(0, 0);
    /**
     * Stays null until the first changePanel call, so getCurrentPanelName falls back to the sales
     * panel's own name.
     */
    private String currentPanelName;

    protected MainPanel() {
        setLayout(cardLayout);
        initComponents();
    }

    /**
     * 添加基本的收银界面
     */
    private void initComponents() {
        add(SalesPanel.getInstance(), SalesPanel.COMPONENT_NAME);
        // When the help setting is off, the sales panel starts with its minimized operate-button
        // panel.
        if (!ConfigProperties.getSalesPanelHelpShow()) {
            SalesPanel.getInstance().showOperateButtonMinPanel();
        }
    }

    @Override
    public void load() {
        // Under CardLayout only the shown card is visible, so the first visible child is the
        // current page, and only that page is reloaded.
        Optional<Component> findVisibleComponent =
                Stream.of(instance.getComponents())
                        .filter(Component::isVisible)
                        .findFirst();
        if (findVisibleComponent.isPresent()) {
            Component component = findVisibleComponent.get();
            if (component instanceof ILoad) {
                ((ILoad) component).load();
            }
        }
    }

    public void reloadSalesPanel() {
        // 根据组件名称获取组件，移除
        for (Component c : this.getComponents()) {
            // The match uses each component's own getName, not the card constraint. If no child
            // carries that name, nothing is removed and the panel is simply added again.
            if (SalesPanel.COMPONENT_NAME.equals(c.getName())) {
                this.remove(c);
                break;
            }
        }
        // 重新创建收银面板，添加到组件中
        SalesPanel panel = SalesPanel.getInstance();
        this.add(panel, SalesPanel.COMPONENT_NAME);
        // 显示收银面板
        this.cardLayout.show(this, SalesPanel.COMPONENT_NAME);
        // Changing children of a showing container needs revalidate and repaint before the layout
        // and pixels update.
        this.revalidate();
        this.repaint();
    }

    public String getCurrentPanelName() {
        return Utils.isEmpty(currentPanelName) ? SalesPanel.getInstance().getName() : currentPanelName;
    }

    public boolean changePanel(String name) {
        if (Utils.isEmpty(name)) {
            throw new NullPointerException("show component name is empty or null");
        }
        // 获取之前的面板名称
        String prePanelName = currentPanelName;
        // The name is updated before the exit check and restored when false is returned.
        currentPanelName = name;

        // Captured before anything changes: this is the page being left, which exitRefused asks
        // for permission.
        Optional<Component> findVisibleComponent = Stream.of(instance.getComponents())
                .filter(Component::isVisible)
                .findFirst();
        Optional<Component> findComponent = Stream.of(this.getComponents())
                .filter(c -> name.equals(c.getName())).findFirst();
        boolean isPresent = findComponent.isPresent();
        // 标签打印模板面板每次重新创建
        if(PrintLabelTemplatePanel.COMPONENT_NAME.equals(name)) {
            isPresent = false;
        }
        // 库存编辑面板也每次重新创建
        if(StockEditPanel.COMPONENT_NAME.equals(name)) {
            isPresent = false;
        }
        // These leave-page hooks and the double-screen switch run before the exit check, so they
        // happen even when the switch is then refused.
        if (StockColumnSelectPanel.COMPONENT_NAME.equals(prePanelName)) {
            StockEditPanel.clearInstance();
        }
        if (PrintTemplatePanel2.COMPONENT_NAME.equals(prePanelName)) { // 离开打印模板界面后上传打印设置
            PrintSetSynchronized.uploadSet();
        }
        if (SalesPanel.COMPONENT_NAME.equals(name)){  // 双屏
            OpenMaxOrMinDoubleScreen.openMIN();
        }else {
            OpenMaxOrMinDoubleScreen.openMAX();
        }
        if (isPresent) {
            // 存在指定的面板
            Component component = findComponent.get();
            // The target is loaded before the current page is asked to exit, so it reloads even
            // when the switch is refused.
            if (component instanceof ILoad) {
                // 初始化面板
                ((ILoad) component).load();
            }
            if (exitRefused(findVisibleComponent)) {
                // 当前面板拒绝退出则不跳转面板
                currentPanelName = prePanelName;
                return false;
            }
            // When the target card is already showing, show is skipped.
            if (!component.isVisible()) {
                cardLayout.show(instance, name);
                if("CheckoutSettingPanel".equals(name)){//切换面板为设置后
                    CheckoutSettingPanel.getInstance().changeConsumeMachineShow();
                }
            }
        } else {
            // name must be a simple class name in this package that has a static no-argument
            // getInstance returning a Component. Any reflection failure returns false with no card
            // added and the name restored, after the double-screen mode has already changed.
            if (exitRefused(findVisibleComponent)) {
                // 当前面板拒绝退出则不跳转面板
                currentPanelName = prePanelName;
                return false;
            }
            // For example, "MemberCategoryPanel" resolves to
            // com.hd.supermarket.view.panel.MemberCategoryPanel. Its static getInstance is invoked
            // with a null receiver, and the result is added under the same name.
            String className = "com.hd.supermarket.view.panel.".concat(name);
            String methodName = "getInstance";
            try {
                Class<?> clazz = Class.forName(className);
                Method staticMethod = clazz.getDeclaredMethod(methodName);
                Component component = (Component) staticMethod.invoke(null);
                add(component, name);
                cardLayout.show(instance, name);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
                currentPanelName = prePanelName;
                return false;
            }
        }
        return true;
    }

    /**
     * True when the page being left implements IExit and its exit() refuses the switch.
     */
    private static boolean exitRefused(Optional<Component> visibleComponent) {
        // An empty Optional or a page without IExit yields false, so the switch is allowed.
        return visibleComponent.isPresent() && visibleComponent.get() instanceof IExit
                && !((IExit) visibleComponent.get()).exit();
    }

    public static MainPanel getInstance() {
        if (instance == null) {
            instance = new MainPanel();
        }
        return instance;
    }
}
