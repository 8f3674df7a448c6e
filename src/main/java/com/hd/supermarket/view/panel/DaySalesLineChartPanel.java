/*
 * Draws one combined chart of sales by time period from two category datasets returned by the
 * order item service. The chart helper writes the image to the file at
 * App.ChartPathName.FUHE_CHAR_2T, and loadData reads that file back and sets it as the icon of the
 * single label. The single instance from getInstance draws once during construction and again,
 * through SwingUtilities.invokeLater, each time setVisible(true) is called. The panel has no
 * search controls, so bindListener does nothing.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.jfree.JfreeChartUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * 当天销售单日时间段统计
 */
public class DaySalesLineChartPanel extends JPanel implements IBindListener, ILoad {
    private static DaySalesLineChartPanel instance;
    /**
     * 获取组件名
     */
    public static final String COMPONENT_NAME = DaySalesLineChartPanel.class.getSimpleName();
    private JPanel spOrderList;
    private JLabel lblDataChart;

    protected DaySalesLineChartPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    /**
     * 初始化主要组件
     */
    private void initComponents() {

        lblDataChart = new JLabel();
        lblDataChart.setFont(FontConfig.boldFont);

        // The first query runs during construction. It needs only lblDataChart, so it must stay
        // below where that label is created.
        loadData();
        spOrderList = new JPanel(new BorderLayout());
        spOrderList.add(lblDataChart, BorderLayout.CENTER);
        add(spOrderList, BorderLayout.CENTER);

        bindListener();
    }

    /**
     * 绑定监听事件
     */
    @Override
    public void bindListener() {

    }

    /**
     * 查询明细信息
     */
    public void loadData() {
        // The first and second datasets become the chart's two series sets; both are null when
        // Utils.isEmpty reports the list empty.
        List<DefaultCategoryDataset> defaultCategoryDatasets = GetSqlite.getInstance().getOrderItemService().barLineData(Utils.getEmptyMap());
        String[] colors1 = {"#f3711e"};
        String[] colors2 = {"#2ca33b"};
        boolean empty = Utils.isEmpty(defaultCategoryDatasets);
        try {
            // The chart is sized from the main frame: its width minus 200 and its height minus
            // 150, so a 1200x800 frame gives a 1000x650 image.
            int width = MainFrame.getInstance().getWidth();
            int height = MainFrame.getInstance().getHeight();
            JfreeChartUtils.createAndChart("当天时间段销售", "时间段", "",
                    empty ? null : defaultCategoryDatasets.get(0),
                    empty ? null : defaultCategoryDatasets.get(1), Boolean.TRUE,
                    colors1, colors2,
                    null, (width - 200), height - 150,
                    App.ChartPathName.FUHE_CHAR_2T);
            // The image passes through a file: it is written to the path first and read back here.
            // If either step throws, the exception is printed and the label keeps its previous
            // icon.
            BufferedImage bufferedImage = ImageIO.read(new File(App.ChartPathName.FUHE_CHAR_2T));
            ImageIcon imageIcon = new ImageIcon(bufferedImage);
            lblDataChart.setIcon(imageIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取主 panel 界面
     */
    public static DaySalesLineChartPanel getInstance() {
        if (instance == null) {
            instance = new DaySalesLineChartPanel();
        }
        return instance;
    }

    /**
     * Redraws the chart every time the panel is shown; hiding it does nothing extra.
     */
    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (aFlag) {
            load();
        }
    }

    @Override
    public void load() {
        SwingUtilities.invokeLater(() -> {
            loadData();
        });
    }
}
