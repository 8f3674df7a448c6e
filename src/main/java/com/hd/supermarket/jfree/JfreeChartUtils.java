/*
 * Builds JFreeChart bar, stacked bar, line, pie and combined bar-plus-line charts from
 * caller-supplied datasets, and renders each one as a PNG into a file or onto a servlet response
 * stream. getBarLineData and getPieData turn plain lists and maps into JFreeChart datasets.
 * getRandColorCode produces "#RRGGBB" strings, which the create methods pass to Color.decode as
 * series or section paints. Each chart method follows the same order: create the chart through
 * ChartFactory, style the title, plot, axes and legend with the shared static fonts, then write it
 * out. When the stream argument is null the PNG goes to fileName or to a fixed App.ChartPathName
 * path; otherwise it is written to the stream, which is then closed.
 */
package com.hd.supermarket.jfree;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.FontConfig;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.ServletOutputStream;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.block.EmptyBlock;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.title.CompositeTitle;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.Rotation;

/**
 * @name JfreeChartUtils
 * @description jfreechart生成柱状图、饼图、线状图统一使用工具类
 */
public class JfreeChartUtils
{

    /**
     * Used for axis labels and no-data messages. Reassigning this static field, or the other font
     * fields, restyles every chart drawn afterwards.
     */
    private static Font heiFont = new Font("黑体", Font.PLAIN, 15);

    //部分系统没有“黑体”字体，需要换成系统能够显示的字体
    private static Font heiFontX = new Font("黑体", Font.PLAIN, 12);
    /**
     * Used for pie labels and legends, and for all axis text on the combined bar-line charts.
     */
    private static Font songFont = new Font("STSongStd-Light", Font.PLAIN, 12);
    /**
     * A one-element dash array means 8-unit dashes separated by 8-unit gaps.
     */
    private static float[] dashes = { 8.0f };
    /**
     * Dashed stroke 1.6 units wide with round caps and joins, built from the pattern above.
     */
    private static BasicStroke brokenLine = new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 8.0f, dashes, 0.0f);

    /**
     * 默认图片宽高
     */
    private static int WIDTH = 500;
    /**
     * Fallback size of 500 x 300. The short overloads use it, and so does safeSize when a caller
     * passes a non-positive width or height.
     */
    private static int HEIGHT = 300;

    /**
     * Demo entry point that builds three sample series and five fruit shares, then draws every
     * chart type with out == null, so each PNG lands at its App.ChartPathName path. An exception
     * at any step is printed and the charts after it are not drawn.
     */
    public static void main(String[] args)
    {
        // 显示的值 double类型，必须是double
        List<Double> doubles = new ArrayList<>();
        doubles.add(12.5);
        doubles.add(15.5);
        doubles.add(22.5);
        doubles.add(50.5);

        List<Double> doubles2 = new ArrayList<>();
        doubles2.add(10.5);
        doubles2.add(16.5);
        doubles2.add(28.5);
        doubles2.add(23.5);

        List<Double> doubles3 = new ArrayList<>();
        doubles3.add(12.5);
        doubles3.add(10.5);
        doubles3.add(20.5);
        doubles3.add(50.5);

        // Outer list order is series order, so lists.get(i) pairs with rowKeys.get(i).
        List<List<Double>> lists = new ArrayList<>();
        lists.add(doubles);
        lists.add(doubles2);
        lists.add(doubles3);

        //列表对应的值
        List<String> rowKeys = new ArrayList<>();
        rowKeys.add("1");
        rowKeys.add("2");
        rowKeys.add("3");

        //横坐标显示的值
        List<String> columnKeys = new ArrayList<>();
        columnKeys.add("第一");
        columnKeys.add("第二");
        columnKeys.add("第三");
        try
        {
            // 获得数据
            DefaultCategoryDataset barLineData = JfreeChartUtils.getBarLineData(lists, rowKeys, columnKeys);
            JfreeChartUtils.getBarLineData(lists, rowKeys, columnKeys);

            // One random color per series; the combined charts later use this same array to color
            // both their bars and their lines.
            String[] colors = { JfreeChartUtils.getRandColorCode(), JfreeChartUtils.getRandColorCode(), JfreeChartUtils.getRandColorCode() };

            //创建柱状图
            JfreeChartUtils.createBarChart("张三", "X", "Y", barLineData, true, colors, null);

            //创建堆积柱状图
            JfreeChartUtils.createStackBarChart("张三", "X", "Y", barLineData, true, colors, null);

            //创建折线图
            JfreeChartUtils.createLineChart("张三", "X", "Y", barLineData, colors, null);

            //创建柱状图-折线图复合图形
            JfreeChartUtils.createAndChart("张三", "X", "Y", barLineData, barLineData, true, colors, colors, null);

            //创建堆积柱状图-折线图复合图形
            JfreeChartUtils.createAndStackChart("张三", "X", "Y", barLineData, barLineData, true, colors, colors, null);

            //创建饼图
            //假数据暂时放着（Map数据类型）
            Map<String, Double> map = new HashMap<>();
            map.put("苹果", 10.2);
            map.put("甘蔗", 18.2);
            map.put("菠萝", 15.2);
            map.put("香蕉", 4.2);
            map.put("荔枝", 25.2);

            // Five colors for the five pie sections, applied by section index.
            String[] scolors = { JfreeChartUtils.getRandColorCode(), JfreeChartUtils.getRandColorCode(), JfreeChartUtils.getRandColorCode(),
                    JfreeChartUtils.getRandColorCode(), JfreeChartUtils.getRandColorCode() };

            // HashMap has no fixed iteration order, so the insertion order does not tell which
            // fruit becomes section 0 and takes scolors[0].
            DefaultPieDataset pieData = JfreeChartUtils.getPieData(map);

            JfreeChartUtils.create3DPieChart(pieData, "站所", true, true, scolors, null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获得图表数据
     *
     * @param data
     *            图表中的数据。数组依次为每行数据，数组中的数值依次为每列的数值，如{{12,13,14},{15,16,17},{22,56,78}}
     * @param rowKeys
     *            列表对应的值，如{"name1", "name2", "name3"}
     * @param columnKeys
     *            横坐标显示的值，如{"18, "20", "30"}
     */
    public static DefaultCategoryDataset getBarLineData(List<List<Double>> data, List<String> rowKeys, List<String> columnKeys)
    {
        // Returns null, not an empty dataset, when any argument is null or when the number of data
        // lists differs from the number of row keys.
        DefaultCategoryDataset dcd = null;
        if (data != null && rowKeys != null && columnKeys != null && data.size() == rowKeys.size())
        {
            dcd = new DefaultCategoryDataset();

            for (int i = 0; i < rowKeys.size(); ++i)
            {
                List<Double> list = data.get(i);
                // Columns are driven by columnKeys, so each row list needs at least
                // columnKeys.size() values or list.get(j) throws IndexOutOfBoundsException; any
                // extra values are ignored. For example, 3 rows and 3 column keys yield a 3 x 3
                // grid.
                for (int j = 0; j < columnKeys.size(); ++j)
                {
                    // A repeated row or column key overwrites the earlier cell instead of adding a
                    // new one, because DefaultCategoryDataset stores cells by the (row, column)
                    // key pair.
                    dcd.addValue(list.get(j), rowKeys.get(i), columnKeys.get(j));
                }
            }
        }
        return dcd;
    }

    /**
     * 组装饼图显示的数据
     *
     * @param pieMap
     * @return
     * @throws Exception
     */
    public static DefaultPieDataset getPieData(Map<String, Double> pieMap) throws Exception
    {
        // Returns null for a null map, and an empty dataset for an empty map. Entries are added in
        // the map's iteration order, which fixes the section indexes that colors are applied to.
        DefaultPieDataset dpd = null;
        if (pieMap != null)
        {
            dpd = new DefaultPieDataset();

            for (Map.Entry<String, Double> entry : pieMap.entrySet())
            {
                dpd.setValue(entry.getKey(), entry.getValue());
            }
        }
        return dpd;
    }

    /**
     * 生成柱状图
     *
     * @param chartTitle
     * @param Xname
     * @param Yname
     * @param defaultpiedataset
     * @param is3D
     * @param colorBar
     * @param out
     * @throws Exception
     */
    public static void createBarChart(String chartTitle, String Xname, String Yname, DefaultCategoryDataset defaultpiedataset, boolean is3D, String[] colorBar, ServletOutputStream out)
            throws Exception
    {
        // Delegates with the default 500 x 300 size and the fixed BAR_CHART path; that path is
        // used only when out is null.
        createBarChart(chartTitle, Xname, Yname, defaultpiedataset, is3D, colorBar, out, WIDTH, HEIGHT, App.ChartPathName.BAR_CHART);
    }

    /**
     * 生成柱状图
     *
     * @param chartTitle
     * @param Xname
     * @param Yname
     * @param defaultpiedataset
     * @param is3D
     * @param colorBar
     * @param out
     * @param height
     * @param width
     * @throws Exception
     */
    public static void createBarChart(String chartTitle, String Xname, String Yname, DefaultCategoryDataset defaultpiedataset, boolean is3D, String[] colorBar, ServletOutputStream out,
            int width, int height, String fileName) throws Exception
    {
        // With is3D the factory builds a BarRenderer3D, otherwise a plain BarRenderer. Both are
        // handled through the BarRenderer type, so the rest of the method is shared.
        JFreeChart jfreechart = null;
        CategoryPlot categoryplot = null;
        BarRenderer customBarRenderer = null;

        if (is3D)
        {
            jfreechart = ChartFactory.createBarChart3D(chartTitle, Xname, Yname, defaultpiedataset, PlotOrientation.VERTICAL, true, true, false);
            categoryplot = (CategoryPlot) jfreechart.getPlot();
            customBarRenderer = (BarRenderer3D) categoryplot.getRenderer();
        } else
        {
            jfreechart = ChartFactory.createBarChart(chartTitle, Xname, Yname, defaultpiedataset, PlotOrientation.VERTICAL, true, true, false);
            categoryplot = (CategoryPlot) jfreechart.getPlot();
            customBarRenderer = (BarRenderer) categoryplot.getRenderer();
        }

        if (colorBar != null)
        {
            // colorBar[i] paints series i, the series for row key i. A string Color.decode cannot
            // parse throws NumberFormatException before any output is opened; colors beyond the
            // series count simply go unused.
            for (int i = 0; i < colorBar.length; i++)
            {
                customBarRenderer.setSeriesPaint(i, Color.decode(colorBar[i]));
            }
        }

        TextTitle t = jfreechart.getTitle();
        t.setFont(FontConfig.chartTitleFont);

        // Applies only when no colorBar is given, so series 0 falls back to this orange.
        if (colorBar == null || colorBar.length == 0)
        {
            categoryplot.getRenderer().setSeriesPaint(0, new Color(228, 109, 10));
        }

        // The factory installs a NumberAxis as the range axis, so this cast holds in both the 2D
        // and the 3D branch.
        NumberAxis numberaxis = (NumberAxis) categoryplot.getRangeAxis();
        CategoryAxis domainAxis = categoryplot.getDomainAxis();

        // Only horizontal grid lines are drawn: range gridlines in gray, domain gridlines off, on
        // a white plot background.
        categoryplot.setRangeGridlinesVisible(true);
        categoryplot.setDomainGridlinesVisible(false);
        categoryplot.setNoDataMessage("没有数据可以显示");
        categoryplot.setNoDataMessageFont(heiFont);
        categoryplot.setRangeGridlinePaint(Color.GRAY);
        categoryplot.setDomainGridlinePaint(Color.WHITE);
        categoryplot.setBackgroundPaint(Color.WHITE);

        // STANDARD keeps the category labels horizontal below the axis.
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
        domainAxis.setTickLabelFont(heiFontX);
        domainAxis.setLabelFont(heiFont);

        numberaxis.setTickLabelFont(heiFontX);
        numberaxis.setLabelFont(heiFont);

        // A legend was requested from the factory, so this is normally non-null; the check keeps
        // the font call from failing if the legend is turned off.
        if (jfreechart.getLegend() != null)
        {
            jfreechart.getLegend().setItemFont(heiFontX);
        }
        // A null stream selects file output. The PNG replaces any existing file at fileName, and
        // try-with-resources closes the file even if encoding fails.
        if (out == null)
        {
            try (FileOutputStream fos = new FileOutputStream(fileName))
            {
                ChartUtilities.writeChartAsPNG(fos, jfreechart, width, height);
                fos.flush();
            }

        } else
        {
            ChartUtilities.writeChartAsPNG(out, jfreechart, width, height);
            // The servlet stream is closed after writing, so the caller cannot add further output
            // to the same response.
            out.close();
        }
    }

    /**
     * 生成堆积柱状图
     *
     * @param chartTitle
     * @param Xname
     * @param Yname
     * @param defaultpiedataset
     * @param is3D
     * @param colorBar
     * @param out
     * @throws Exception
     */
    public static void createStackBarChart(String chartTitle, String Xname, String Yname, DefaultCategoryDataset defaultpiedataset, boolean is3D, String[] colorBar, ServletOutputStream out)
            throws Exception
    {
        // Same flow as createBarChart, but with stacked renderers, so the series in each column
        // are drawn on top of one another instead of side by side. No overload of this method
        // accepts a size or a path.
        JFreeChart jfreechart = null;
        CategoryPlot categoryplot = null;
        BarRenderer customBarRenderer = null;

        if (is3D)
        {
            jfreechart = ChartFactory.createStackedBarChart3D(chartTitle, Xname, Yname, defaultpiedataset, PlotOrientation.VERTICAL, true, true, false);
            categoryplot = (CategoryPlot) jfreechart.getPlot();
            customBarRenderer = (StackedBarRenderer3D) categoryplot.getRenderer();
        } else
        {
            jfreechart = ChartFactory.createStackedBarChart(chartTitle, Xname, Yname, defaultpiedataset, PlotOrientation.VERTICAL, true, true, false);
            categoryplot = (CategoryPlot) jfreechart.getPlot();
            customBarRenderer = (StackedBarRenderer) categoryplot.getRenderer();
        }

        if (colorBar != null)
        {
            for (int i = 0; i < colorBar.length; i++)
            {
                customBarRenderer.setSeriesPaint(i, Color.decode(colorBar[i]));
            }
        }

        TextTitle t = jfreechart.getTitle();
        t.setFont(FontConfig.chartTitleFont);

        // Applies only when no colorBar is given, so series 0 falls back to this orange.
        if (colorBar == null || colorBar.length == 0)
        {
            categoryplot.getRenderer().setSeriesPaint(0, new Color(228, 109, 10));
        }

        NumberAxis numberaxis = (NumberAxis) categoryplot.getRangeAxis();
        CategoryAxis domainAxis = categoryplot.getDomainAxis();

        categoryplot.setRangeGridlinesVisible(true);
        categoryplot.setDomainGridlinesVisible(false);
        categoryplot.setNoDataMessage("没有数据可以显示");
        categoryplot.setNoDataMessageFont(heiFont);
        categoryplot.setRangeGridlinePaint(Color.GRAY);
        categoryplot.setDomainGridlinePaint(Color.WHITE);
        categoryplot.setBackgroundPaint(Color.WHITE);

        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
        domainAxis.setTickLabelFont(heiFontX);
        domainAxis.setLabelFont(heiFont);

        numberaxis.setTickLabelFont(heiFontX);
        numberaxis.setLabelFont(heiFont);

        if (jfreechart.getLegend() != null)
        {
            jfreechart.getLegend().setItemFont(heiFontX);
        }
        if (out == null)
        {
            // Output always goes to the fixed STACKBAR_CHART path at the default 500 x 300 size.
            try (FileOutputStream fos = new FileOutputStream(App.ChartPathName.STACKBAR_CHART))
            {
                ChartUtilities.writeChartAsPNG(fos, jfreechart, JfreeChartUtils.WIDTH, JfreeChartUtils.HEIGHT);
                fos.flush();
            }

        } else
        {
            ChartUtilities.writeChartAsPNG(out, jfreechart, JfreeChartUtils.WIDTH, JfreeChartUtils.HEIGHT);
            out.close();
        }
    }

    /**
     * 生成折线图
     */
    public static void createLineChart(String chartTitle, String Xname, String Yname, DefaultCategoryDataset defaultpiedataset, String[] colorLine, ServletOutputStream out) throws Exception
    {

        // Delegates with the default size and the LINE_CHART path.
        createLineChart(chartTitle, Xname, Yname, defaultpiedataset, colorLine, out, WIDTH, HEIGHT, App.ChartPathName.LINE_CHART);
    }

    /**
     * 生成折线图
     */
    public static void createLineChart(String chartTitle, String Xname, String Yname, DefaultCategoryDataset defaultpiedataset, String[] colorLine, ServletOutputStream out, int width, int height,
            String fileName) throws Exception
    {

        // Draws one line per row key, with the column keys as the points along the category axis.
        JFreeChart jfreechart = ChartFactory.createLineChart(chartTitle, Xname, Yname, defaultpiedataset, PlotOrientation.VERTICAL, true, true, false);

        TextTitle t = jfreechart.getTitle();
        t.setFont(FontConfig.chartTitleFont);

        CategoryPlot categoryplot = (CategoryPlot) jfreechart.getPlot();

        // Series 0 gets a fixed RGB color first; when colorLine is given, the loop further down
        // overwrites index 0 along with the others.
        categoryplot.getRenderer().setSeriesPaint(0, new Color(85, 139, 185));

        categoryplot.setDomainGridlinesVisible(true);
        categoryplot.setRangeGridlinesVisible(true);
        categoryplot.setDomainGridlinesVisible(false);
        categoryplot.setNoDataMessage("没有数据可以显示");
        categoryplot.setRangeGridlinePaint(Color.GRAY);
        categoryplot.setDomainGridlinePaint(Color.WHITE);
        categoryplot.setBackgroundPaint(Color.WHITE);
        // Leaves a gap of 5 units on all four sides between the data area and the axes.
        categoryplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));

        NumberAxis vn = (NumberAxis) categoryplot.getRangeAxis();
        CategoryAxis vd = categoryplot.getDomainAxis();
        // With the category axis hidden, neither its label nor its tick labels are drawn, so the
        // font settings below take effect only if it is shown again.
        vd.setVisible(false); // 设置x轴不显示

        vd.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
        vd.setTickLabelFont(heiFontX);
        vd.setLabelFont(heiFont);

        vn.setTickLabelFont(heiFontX);
        vn.setLabelFont(heiFont);

        if (jfreechart.getLegend() != null)
        {
            jfreechart.getLegend().setItemFont(heiFontX);
        }

        // Integer tick units keep the value ticks on whole numbers. The range is forced to include
        // zero, and the 0.20 upper margin leaves 20 percent headroom above the highest point.
        vn.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        vn.setAutoRangeIncludesZero(true);
        vn.setUpperMargin(0.20D);
        // PI / 2 turns the value-axis label by 90 degrees.
        vn.setLabelAngle(Math.PI / 2.0);

        // The line-chart factory installs a LineAndShapeRenderer, so this cast holds.
        LineAndShapeRenderer lasp = (LineAndShapeRenderer) categoryplot.getRenderer();

        if (colorLine != null)
        {
            for (int i = 0; i < colorLine.length; i++)
            {
                lasp.setSeriesPaint(i, Color.decode(colorLine[i]));
            }
        }

        // Draws a marker shape at each data point as well as the lines that join them.
        lasp.setBaseShapesVisible(true);
        lasp.setBaseLinesVisible(true);

        if (out == null)
        {
            try (FileOutputStream fos = new FileOutputStream(fileName))
            {
                ChartUtilities.writeChartAsPNG(fos, jfreechart, width, height);
                fos.flush();
            }

        } else
        {
            ChartUtilities.writeChartAsPNG(out, jfreechart, width, height);
            out.close();
        }
    }

    /**
     * 生成饼图
     */
    public static void create3DPieChart(DefaultPieDataset pieData, //
            String chartTitle, //
            boolean is3D, //是否为3D饼图
            boolean isLeng, //
            String[] colorPie, //
            ServletOutputStream out //
    ) throws Exception
    {
        // Delegates with the default size and the PIE_3D_CHART path; is3D still decides whether
        // the pie is actually 3D.
        create3DPieChart(pieData, chartTitle, is3D, isLeng, colorPie, out, WIDTH, HEIGHT, App.ChartPathName.PIE_3D_CHART);
    }

    /**
     * 生成饼图
     */
    public static void create3DPieChart(DefaultPieDataset pieData, //
            String chartTitle, //
            boolean is3D, //是否为3D饼图
            boolean isLeng, //
            String[] colorPie, //
            ServletOutputStream out, //
            int width, int height, String fileName //
    ) throws Exception
    {

        // create3DPieChartImage also builds its chart through buildPieChart, so styling changes
        // there affect both file or stream output and in-memory images.
        JFreeChart chart = buildPieChart(pieData, chartTitle, is3D, isLeng, colorPie);
        if (out == null)
        {
            // Non-positive sizes fall back to the defaults; for example, width 0 becomes 500 and
            // height -1 becomes 300.
            int safeWidth = safeSize(width, WIDTH);
            int safeHeight = safeSize(height, HEIGHT);
            try (FileOutputStream fos = new FileOutputStream(fileName))
            {
                ChartUtilities.writeChartAsPNG(fos, chart, safeWidth, safeHeight);
                fos.flush();
            }

        } else
        {
            ChartUtilities.writeChartAsPNG(out, chart, width, height);
            out.close();
        }
    }

    /**
     * Returns the pie as an in-memory image instead of writing it, so there is no stream to close
     * and no checked exception to declare. Width and height are passed through safeSize, as in the
     * file branch.
     */
    public static BufferedImage create3DPieChartImage(DefaultPieDataset pieData, //
            String chartTitle, //
            boolean is3D, //是否为3D饼图   
            boolean isLeng, //
            String[] colorPie, //
            int width, //
            int height //
    )
    {
        JFreeChart chart = buildPieChart(pieData, chartTitle, is3D, isLeng, colorPie);
        int safeWidth = safeSize(width, WIDTH);
        int safeHeight = safeSize(height, HEIGHT);
        return chart.createBufferedImage(safeWidth, safeHeight);
    }

    /**
     * Builds and styles a pie chart without rendering it. Labels follow the pattern
     * "{0}={1}({2})", meaning key=value(percentage), with the percentage formatted as 0.00%. With
     * the demo data the total is 73.0, so the 25.2 slice reads 荔枝=25.2(34.52%). Sections start at
     * 90 degrees (the top) and run anticlockwise, are drawn at 65 percent opacity, and stay
     * circular whatever the image's aspect ratio.
     */
    private static JFreeChart buildPieChart(DefaultPieDataset pieData, //
            String chartTitle, //
            boolean is3D, //是否为3D饼图   
            boolean isLeng, //
            String[] colorPie //
    )
    {
        // 生成饼图
        JFreeChart chart = null;
        // 饼图绘制区
        Object plot = null;

        if (is3D)
        {
            // The factory is asked for no legend, which is why the legend font call below first
            // checks getLegend() for null.
            chart = ChartFactory.createPieChart3D(chartTitle, pieData, false, true, false);
            // PiePlot3D is a subclass of PiePlot, so the casts to PiePlot that follow work for
            // either branch.
            plot = (PiePlot3D) chart.getPlot();
        } else
        {
            chart = ChartFactory.createPieChart(chartTitle, pieData, false, true, false);
            plot = (PiePlot) chart.getPlot();
        }

        // 关闭文字抗锯齿
        chart.getRenderingHints().put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        // Text antialiasing is turned off both through the rendering hint and through the chart's
        // own flag.
        chart.setTextAntiAlias(false);

        // 饼图颜色设置
        chart.setBackgroundPaint(Color.white);
        chart.setBorderPaint(Color.WHITE);
        chart.setBorderVisible(false);
        chart.setTextAntiAlias(false);
        chart.getTitle().setFont(FontConfig.chartTitleFont);

        if (!isLeng && chart.getLegend() != null)
        {
            chart.getLegend().setItemFont(songFont);
        }

        ((PiePlot) plot).setBaseSectionOutlinePaint(Color.WHITE);
        ((PiePlot) plot).setBaseSectionPaint(Color.WHITE);
        ((PiePlot) plot).setNoDataMessage("没有可用数据");
        ((PiePlot) plot).setNoDataMessageFont(heiFont);

        ((PiePlot) plot).setOutlineVisible(false);
        ((PiePlot) plot).setNoDataMessagePaint(Color.red);

        ((PiePlot) plot).setLabelGenerator(
                new StandardPieSectionLabelGenerator("{0}={1}({2})", NumberFormat.getNumberInstance(), new DecimalFormat("0.00%")));

        ((PiePlot) plot).setLabelFont(songFont);

        // colorPie[i] paints the section at dataset index i. For data from getPieData that index
        // follows the source map's iteration order.
        if (colorPie != null)
        {
            for (int i = 0; i < colorPie.length; i++)
            {
                ((PiePlot) plot).setSectionPaint(i, Color.decode(colorPie[i]));
            }
        }

        ((PiePlot) plot).setForegroundAlpha(0.65f);
        ((PiePlot) plot).setBackgroundPaint(Color.WHITE);
        ((PiePlot) plot).setStartAngle(90);
        ((PiePlot) plot).setCircular(true);

        // 图形上的说明值文字距离边距的距离
        ((PiePlot) plot).setLabelGap(0.01);
        ((PiePlot) plot).setToolTipGenerator(new StandardPieToolTipGenerator());
        ((PiePlot) plot).setDirection(Rotation.ANTICLOCKWISE);

        // The caller decides how to render the returned chart: to a file, to a servlet stream or
        // to a BufferedImage.
        return chart;
    }

    /**
     * Returns value when it is positive, and the fallback otherwise; for example, safeSize(0, 500)
     * is 500 and safeSize(800, 500) is 800.
     */
    private static int safeSize(int value, int fallback)
    {
        return value > 0 ? value : fallback;
    }

    /**
     * 生成柱状-折线复合图
     *
     * @param chartTitle
     * @param Xname
     * @param Yname
     * @param dataset1
     * @param dataset2
     * @param is3D
     * @param colorBar
     * @param colorLine
     * @param out
     * @throws Exception
     */
    public static void createAndChart(String chartTitle, String Xname, String Yname, CategoryDataset dataset1, CategoryDataset dataset2, boolean is3D, String[] colorBar, String[] colorLine,
            ServletOutputStream out) throws Exception
    {
        // Delegates with the default size and the FUHE_CHAR_2T path.
        createAndChart(chartTitle, Xname, Yname, dataset1, dataset2, is3D, colorBar, colorLine, out, WIDTH, HEIGHT, App.ChartPathName.FUHE_CHAR_2T);
    }

    /**
     * 生成柱状-折线复合图
     *
     * @param chartTitle
     * @param Xname
     * @param Yname
     * @param dataset1
     * @param dataset2
     * @param is3D
     * @param colorBar
     * @param colorLine
     * @param out
     * @throws Exception
     */
    public static void createAndChart(String chartTitle, String Xname, String Yname, CategoryDataset dataset1, CategoryDataset dataset2, boolean is3D, String[] colorBar, String[] colorLine,
            ServletOutputStream out, int width, int height, String fileName) throws Exception
    {
        // Draws dataset1 as bars on the primary value axis and dataset2 as lines on a second value
        // axis, so two measures with different scales can share one category axis. The factory's
        // bar renderer is replaced by a newly created one, and a combined legend for both
        // renderers is added at the bottom.
        JFreeChart chart = null;
        CategoryPlot p = null;
        Object renderer = null;
        if (is3D)
        {
            chart = ChartFactory.createBarChart3D(chartTitle, Xname, Yname, dataset1, PlotOrientation.VERTICAL, true, true, false);
            p = chart.getCategoryPlot();
            renderer = new BarRenderer3D();
        } else
        {
            chart = ChartFactory.createBarChart(chartTitle, Xname, Yname, dataset1, PlotOrientation.VERTICAL, true, true, false);
            p = chart.getCategoryPlot();
            renderer = new BarRenderer();

        }
        ((BarRenderer) renderer).setShadowVisible(false);

        TextTitle t = chart.getTitle();
        t.setFont(FontConfig.chartTitleFont);

        // The factory was asked for a legend, so getLegend() is not null here.
        chart.getLegend().setItemFont(songFont);

        ValueAxis vaxis = p.getRangeAxis();

        vaxis.setLabelFont(songFont);
        vaxis.setTickLabelFont(songFont);
        p.setRangeAxis(vaxis);
        ((BarRenderer) renderer).setItemLabelGenerator(new StandardCategoryItemLabelGenerator());//--创建明细标签生成器 
        ((BarRenderer) renderer).setItemLabelsVisible(true);//--设置设为可见 

        //设置最小的柱的高度，以免看不到某个柱的大小
        ((BarRenderer) renderer).setMinimumBarLength(0.5);

        // From here on, the plot draws its bars with this new instance. The shadow, item-label and
        // minimum-length settings above were applied to it, not to the factory's renderer.
        p.setRenderer((CategoryItemRenderer) renderer);

        if (colorBar != null)
        {
            for (int i = 0; i < colorBar.length; i++)
            {
                ((BarRenderer) renderer).setSeriesPaint(i, Color.decode(colorBar[i]));
            }
        }

        // Gaps between categories take 10 percent of the axis length, and each end margin takes 5
        // percent. A label may grow to 4 times the category width.
        CategoryAxis vx = p.getDomainAxis();
        vx.setLabelFont(songFont);
        vx.setTickLabelFont(songFont);
        vx.setCategoryMargin(0.10D);
        vx.setMaximumCategoryLabelWidthRatio(4F);
        vx.setUpperMargin(0.05D);
        vx.setLowerMargin(0.05D);

        // Category labels are tilted upward by PI / 7, about 25.7 degrees.
        vx.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 7.0));

        chart.setAntiAlias(true);
        chart.setBackgroundPaint(Color.WHITE);
        chart.setBorderPaint(Color.BLACK);

        // The line data goes into dataset slot 1, while slot 0 keeps dataset1 from the factory.
        p.setDataset(1, dataset2);

        // Mapping slot 1 to range axis 1 gives the line values their own scale instead of the bar
        // axis.
        p.mapDatasetToRangeAxis(1, 1);

        // The second axis is created with a label font but no label text.
        NumberAxis valueAxis2 = new NumberAxis();
        valueAxis2.setLabelFont(songFont);
        p.setRangeAxis(1, valueAxis2);

        // A separate LineAndShapeRenderer draws slot 1, with its own tooltips and colors;
        // colorLine[i] applies to series i of dataset2.
        LineAndShapeRenderer spr2 = new LineAndShapeRenderer();
        spr2.setToolTipGenerator(new StandardCategoryToolTipGenerator());

        if (colorLine != null)
        {
            for (int i = 0; i < colorLine.length; i++)
            {
                spr2.setSeriesPaint(i, Color.decode(colorLine[i]));
            }
        }

        // Item labels print each point's value next to it on the lines.
        spr2.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());//--创建标签生成器 
        spr2.setBaseItemLabelsVisible(true);//--设置设为可见 
        p.setRenderer(1, spr2);

        // FORWARD draws datasets in slot order, so the lines of slot 1 are painted over the bars
        // of slot 0.
        p.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

        // Each renderer gets its own bordered legend, bars on the left and lines on the right.
        // This bottom composite title is added alongside the legend the factory already created.
        LegendTitle legendtitle = new LegendTitle(p.getRenderer(0));
        legendtitle.setMargin(new RectangleInsets(2D, 2D, 2D, 2D));
        legendtitle.setBorder(new BlockBorder());
        LegendTitle legendtitle1 = new LegendTitle(p.getRenderer(1));
        legendtitle1.setMargin(new RectangleInsets(2D, 2D, 2D, 2D));
        legendtitle1.setBorder(new BlockBorder());
        BlockContainer blockcontainer = new BlockContainer(new BorderArrangement());
        blockcontainer.add(legendtitle, RectangleEdge.LEFT);
        blockcontainer.add(legendtitle1, RectangleEdge.RIGHT);
        // Added with no edge, this 2000-wide empty block goes in the centre of the
        // BorderArrangement and pushes the two legends toward the outer edges.
        blockcontainer.add(new EmptyBlock(2000D, 0.0D));
        CompositeTitle compositetitle = new CompositeTitle(blockcontainer);
        compositetitle.setPosition(RectangleEdge.BOTTOM);
        chart.addSubtitle(compositetitle);

        p.setNoDataMessage("没有数据可以显示");
        p.setNoDataMessageFont(heiFont);
        p.setRangeGridlinePaint(Color.GRAY);
        p.setDomainGridlinePaint(Color.WHITE);
        p.setBackgroundPaint(Color.WHITE);

        if (out == null)
        {
            try (FileOutputStream fos = new FileOutputStream(fileName))
            {
                ChartUtilities.writeChartAsPNG(fos, chart, width, height);
                fos.flush();
            }

        } else
        {
            ChartUtilities.writeChartAsPNG(out, chart, width, height);
            out.close();
        }
    }

    /**
     * 生成堆积柱状-折线复合图
     *
     * @param chartTitle
     * @param Xname
     * @param Yname
     * @param dataset1
     * @param dataset2
     * @param is3D
     * @param colorBar
     * @param colorLine
     * @param out
     * @throws Exception
     */
    public static void createAndStackChart(String chartTitle, String Xname, String Yname, CategoryDataset dataset1, CategoryDataset dataset2, boolean is3D, String[] colorBar, String[] colorLine,
            ServletOutputStream out) throws Exception
    {
        // Delegates with the default size and the STACKED_CHART path.
        createAndStackChart(chartTitle, Xname, Yname, dataset1, dataset2, is3D, colorBar, colorLine, out, WIDTH, HEIGHT, App.ChartPathName.STACKED_CHART);

    }

    /**
     * 生成堆积柱状-折线复合图
     *
     * @param chartTitle
     * @param Xname
     * @param Yname
     * @param dataset1
     * @param dataset2
     * @param is3D
     * @param colorBar
     * @param colorLine
     * @param out
     * @throws Exception
     */
    public static void createAndStackChart(String chartTitle, String Xname, String Yname, CategoryDataset dataset1, CategoryDataset dataset2, boolean is3D, String[] colorBar, String[] colorLine,
            ServletOutputStream out, int width, int height, String fileName) throws Exception
    {

        // Follows createAndChart, but stacks the bars of dataset1 and adds no composite legend or
        // label rotation, so the factory's legend is the only legend. The stacked renderer created
        // here also replaces the factory's renderer.
        JFreeChart chart = null;
        CategoryPlot p = null;
        Object renderer = null;
        if (is3D)
        {
            chart = ChartFactory.createStackedBarChart3D(chartTitle, Xname, Yname, dataset1, PlotOrientation.VERTICAL, true, true, false);
            p = chart.getCategoryPlot();
            renderer = new StackedBarRenderer3D();
        } else
        {
            chart = ChartFactory.createStackedBarChart(chartTitle, Xname, Yname, dataset1, PlotOrientation.VERTICAL, true, true, false);
            p = chart.getCategoryPlot();
            renderer = new StackedBarRenderer();
        }
        ((BarRenderer) renderer).setShadowVisible(false);

        TextTitle t = chart.getTitle();
        t.setFont(FontConfig.chartTitleFont);

        chart.getLegend().setItemFont(songFont);

        ValueAxis vaxis = p.getRangeAxis();

        vaxis.setLabelFont(songFont);
        vaxis.setTickLabelFont(songFont);
        p.setRangeAxis(vaxis);

        // From here on, the plot stacks its bars with this new instance, on which shadows were
        // already turned off.
        p.setRenderer((CategoryItemRenderer) renderer);

        if (colorBar != null)
        {
            for (int i = 0; i < colorBar.length; i++)
            {
                ((BarRenderer) renderer).setSeriesPaint(i, Color.decode(colorBar[i]));
            }
        }
        CategoryAxis vx = p.getDomainAxis();
        vx.setLabelFont(songFont);
        vx.setTickLabelFont(songFont);
        vx.setCategoryMargin(0.1D);
        vx.setMaximumCategoryLabelWidthRatio(4F);
        vx.setUpperMargin(0.05D);
        vx.setLowerMargin(0.05D);
        chart.setBackgroundPaint(Color.WHITE);
        chart.setBorderPaint(Color.BLACK);

        // The lines go into dataset slot 1 with their own range axis, as in createAndChart.
        p.setDataset(1, dataset2);

        p.mapDatasetToRangeAxis(1, 1);

        NumberAxis valueAxis2 = new NumberAxis();
        valueAxis2.setLabelFont(songFont);
        p.setRangeAxis(1, valueAxis2);

        LineAndShapeRenderer spr2 = new LineAndShapeRenderer();
        spr2.setToolTipGenerator(new StandardCategoryToolTipGenerator());

        if (colorLine != null)
        {
            for (int i = 0; i < colorLine.length; i++)
            {
                spr2.setSeriesPaint(i, Color.decode(colorLine[i]));
            }
        }

        spr2.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());

        p.setRenderer(1, spr2);

        // The lines of slot 1 are painted after the stacked bars, and so over them.
        p.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

        p.setNoDataMessage("没有数据可以显示");
        p.setNoDataMessageFont(heiFont);
        p.setRangeGridlinePaint(Color.GRAY);
        p.setDomainGridlinePaint(Color.WHITE);
        p.setBackgroundPaint(Color.WHITE);

        if (out == null)
        {
            try (FileOutputStream fos = new FileOutputStream(fileName))
            {
                ChartUtilities.writeChartAsPNG(fos, chart, width, height);
                fos.flush();
            }

        } else
        {
            ChartUtilities.writeChartAsPNG(out, chart, width, height);
            out.close();
        }
    }

    /**
     * 获得一个随机颜色的字符串
     *
     * @return
     */
    public static String getRandColorCode()
    {
        // Builds a random "#RRGGBB" string in the form Color.decode accepts; each call creates a
        // new Random.
        String r, g, b;
        Random random = new Random();
        r = Integer.toHexString(random.nextInt(256)).toUpperCase();
        g = Integer.toHexString(random.nextInt(256)).toUpperCase();
        b = Integer.toHexString(random.nextInt(256)).toUpperCase();

        // toHexString gives a single digit for values under 16, so the padding keeps each channel
        // at two digits: 10 gives "A", padded to "0A", while 255 stays "FF".
        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;
        b = b.length() == 1 ? "0" + b : b;

        return "#" + r + g + b;
    }
}
