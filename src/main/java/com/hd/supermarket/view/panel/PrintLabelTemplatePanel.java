/*
 * Manages label print templates in a Swing panel: it lists every template with print style 2 as a
 * left-side tab showing a rendered preview, and offers print, add, edit, copy, delete and
 * template-library actions. Template rows come from the SQLite-backed print style template
 * service, and the list index of each template always matches its tab index, which every action
 * relies on. Editing and creating go through PrintLabelTemplateDialog, whose callback starts an
 * external browser on a worker thread after writing its start URL into indexData.js. When the
 * browser exits, the service is refreshed and the whole panel is rebuilt on the event thread.
 * Preview images are produced on one shared background thread and cached on disk beside an MD5 key
 * file.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.ImageUtils;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.MainJProgressBarDialog;
import com.hd.supermarket.view.dialog.PrintLabelGoodsDialog;
import com.hd.supermarket.view.dialog.PrintLabelTemplateDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.springframework.util.Base64Utils;

public class PrintLabelTemplatePanel extends JPanel {
    /**
     * Used as this panel's Swing name.
     */
    final static String COMPONENT_NAME = PrintLabelTemplatePanel.class.getSimpleName();
    /**
     * Filled by initComponents in the same order the tabs are added, so index i here is tab i;
     * deletion removes from both at the same index to keep that pairing.
     */
    List<PrintStyleTemplate> printStyleTemplateList;
    private JTabbedPane tabbedPane;

    public PrintLabelTemplatePanel() {
        // Runs before initComponents, which queues preview generation that writes and reads images
        // under the print_image folder.
        ImageUtils.createImageFile("print_image");
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    /**
     * Writes a single JavaScript line "var webUrl='…'" into
     * resources\browser\resources\app\indexData.js under USER_DIR. The URL is the login address
     * plus a fresh login token, with a URL-encoded target page: type 2 targets the template
     * library page, any other type targets the template editor with the template's size, layout
     * and copy flag as query parameters.
     */
    private void initTemplateData(PrintStyleTemplate styleTemplate, int type, int copy) {
        String templateDataPath = Config.USER_DIR.concat("\\resources\\browser\\resources\\app\\indexData.js");
        File file = new File(templateDataPath);
        // Creates the app folder on first use so the write below does not fail for a missing
        // directory.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        String token = Common.createLoginToken(Session.currentSession().getUser()); //生成token
        String content = null;
        if (type == 2) { //模板库
            try {
                String target = URLEncoder.encode("/labelTemplateList.html?type=2", "UTF-8");
                content = "var webUrl='" + App.RURL.LOGIN + "/" + token + "?target=" + target + "'";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = styleTemplate.getTemplateContentJsonObj();
                int rowQty = 1;
                BigDecimal rowSpacing = BigDecimal.ONE;
                if (jsonObject != null) {
                    JSONObject paper = jsonObject.getJSONObject("paper");
                    if (paper == null) {
                        paper = new JSONObject();
                    }
                    Integer paperRowQty = paper.getInteger("rowQty");
                    rowQty = paperRowQty == null ? 1 : paperRowQty;
                    // A missing or non-positive rowQty falls back to 1, e.g. a paper object with
                    // rowQty 0 yields rowQty=1 in the URL.
                    if (!Utils.greaterZero(Integer.valueOf(rowQty))) {
                        rowQty = 1;
                    }
                    rowSpacing = paper.getBigDecimal("rowSpacing");
                    if (!Utils.greaterZero(rowSpacing)) {
                        rowSpacing = BigDecimal.ONE;
                    }
                }
                // A template whose id is not greater than zero is sent with id "v_v". The name is
                // URL-safe Base64 of its UTF-8 bytes, so non-ASCII names survive inside the query,
                // and the whole target string is URL-encoded once more because it sits inside the
                // outer target parameter.
                String target = URLEncoder.encode("/labelTemplateSet.html?width=" + styleTemplate.getTemplateWidth() + "&height=" + styleTemplate.getTemplateHeight() + "&id=" + (Utils.greaterZero(styleTemplate.getId()) ? styleTemplate.getId() : "v_v") + "&columnQty=" + styleTemplate.getColumnQty() + "&columnSpacing=" + styleTemplate.getColumnSpacing() + "&copy=" + copy + "&rowQty=" + rowQty + "&rowSpacing=" + rowSpacing + "&templateName=" + Base64Utils.encodeToUrlSafeString(styleTemplate.getTemplateName().getBytes("UTF-8")), "UTF-8");
                content = "var webUrl='" + App.RURL.LOGIN + "/" + token + "?target=" + target + "'";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        try {
            // If both encode calls above threw, content is still null when it reaches this write.
            FileUtils.writeStringToFile(file, content, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by openBrowser and blocks there until the browser process
     * exits, so the Swing thread stays free while the user edits.
     */
    private boolean executeBrowser() throws Exception {
        int TIMEOUT = 60;
        String exe = Config.USER_DIR.concat("\\resources\\browser\\browser.exe");
        File exeFile = new File(exe);
        ProcessBuilder pb = new ProcessBuilder(exeFile.getAbsolutePath());
        pb.directory(exeFile.getParentFile());
        // Removing this inherited variable keeps an Electron-based executable from starting as a
        // plain Node process.
        pb.environment().remove("ELECTRON_RUN_AS_NODE");
        Process process = pb.start();
        MainJProgressBarDialog.setValue(99);
        // Keeps the progress dialog at 99 for about a second while the browser window appears,
        // then closes it.
        Thread.sleep(1000);
        MainJProgressBarDialog.closeDialog();
        // Blocks until the user closes the browser; only then are templates refreshed.
        process.waitFor();
        process.exitValue();
        process.destroy();
        // 浏览器关闭后，刷新模板列表。
        //打印模板
        GetSqlite.getInstance().getPrintStyleTemplateService().refresh();
        // Rebuilds the panel on the event thread and tries to keep the old selection. If the
        // rebuild has more tabs than before, the last tab is selected, which is where a template
        // added in the browser appears; e.g. 3 tabs with index 1 selected becoming 4 tabs selects
        // index 3. An old index past the new end also falls back to the last tab.
        SwingUtilities.invokeLater(() -> {
            int index = tabbedPane.getSelectedIndex();
            int length = tabbedPane.getComponents().length;
            removeAll();
            initComponents();
            if (tabbedPane.getComponents().length > length || tabbedPane.getComponents().length <= index) {
                index = tabbedPane.getComponents().length - 1;
            }
            tabbedPane.setSelectedIndex(index);
            updateUI();
        });
        return true;
    }

    /**
     * Builds the tab pane and the toolbar. It is called by the constructor and again after
     * removeAll when the browser closes, each time reading the templates again from the service.
     */
    private void initComponents() {
        tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
        tabbedPane.setUI(new CustomUI());
        tabbedPane.setFocusable(false);
        PrintStyleTemplate styleTemplate = new PrintStyleTemplate();
        styleTemplate.setPrintStyle(2);
        printStyleTemplateList = GetSqlite.getInstance().getPrintStyleTemplateService().select(styleTemplate);
        printStyleTemplateList.stream().forEach(o -> {
            // A null or negative size becomes 60 mm wide or 40 mm high; compareTo returns -1 only
            // for negatives, so a zero size is kept.
            if (o.getTemplateWidth() == null || o.getTemplateWidth().compareTo(BigDecimal.ZERO) == -1) {
                o.setTemplateWidth(BigDecimal.valueOf(60));
            }
            if (o.getTemplateHeight() == null || o.getTemplateHeight().compareTo(BigDecimal.ZERO) == -1) {
                o.setTemplateHeight(BigDecimal.valueOf(40));
            }
            // The tab title shows the size truncated to whole millimetres, e.g. 60.5 by 40 shows
            // as "(60mm*40mm)".
            tabbedPane.addTab(o.getTemplateName() + " (" + o.getTemplateWidth().intValue() + "mm*" + o.getTemplateHeight().intValue() + "mm)", new TemplateShowPanel(o.getTemplateName(), o.getTemplateWidth(), o.getTemplateHeight(), o));
        });
        JPanel jPanel = new JPanel(new BorderLayout(0, 10));
        JPanel lblPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
        lblPanel.setBackground(Color.WHITE);
        //添加按钮
        BtnAction btnAction = new BtnAction();
        // Each button's name is the command string BtnAction switches on.
        lblPanel.add(crateButton("打印", "print", "label-print.png", btnAction));
        lblPanel.add(crateButton("新增", "add", "add.png", btnAction));
        lblPanel.add(crateButton("编辑", "edit", "edit.png", btnAction));
        lblPanel.add(crateButton("复制", "copy", "add.png", btnAction));
        lblPanel.add(crateButton("删除", "del", "deleted.png", btnAction));
        lblPanel.add(crateButton("模板库", "template", "memberCategory.png", btnAction));
        // The back bar returns to the panel named by SettingPanel.COMPONENT_NAME.
        BackNavigationBarPanel barPanel = BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, "打印模板");
        jPanel.add(barPanel, BorderLayout.WEST);
        jPanel.add(lblPanel);
        jPanel.setBorder(BorderFactory.createRaisedSoftBevelBorder());
        add(jPanel, BorderLayout.NORTH);
        tabbedPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // indexAtLocation returns -1 when the double-click is not on a tab header, so only
                // clicks on a tab title open the editor.
                if (e.getClickCount() == 2) {
                    int index = tabbedPane.indexAtLocation(e.getX(), e.getY());
                    if (index >= 0) {
                        tabbedPane.setSelectedIndex(index);
                        editTemplate();
                    }
                }
            }
        });
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * 预览图生成使用的单线程后台执行器。
     */
    private static final ExecutorService previewExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        // Threads are daemons, so a preview still being generated does not keep the JVM alive.
        // Being single-threaded and static, all panels' previews are generated one after another
        // in submission order.
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "LabelTemplate-Preview");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Shared by the Edit button and double-clicks on a tab or preview. The list entry only
     * supplies the id; the row is read again by primary key so the dialog gets current data, and
     * the dialog's callback opens the browser in editor mode with copy 0.
     */
    private void editTemplate() {
        int selectedIndex = tabbedPane.getSelectedIndex();
        if (selectedIndex < 0) return;
        PrintStyleTemplate printStyleTemplate = printStyleTemplateList.get(selectedIndex);
        ////获取模板数据
        printStyleTemplate = GetSqlite.getInstance().getPrintStyleTemplateService().selectByPrimaryKey(printStyleTemplate.getId());
        PrintLabelTemplateDialog.loadDialog(printStyleTemplate, 0, styleTemplate -> openBrowser(styleTemplate, 0, 0));
    }

    /**
     * Builds an 85 by 35 white toolbar button with the icon loaded from the /images/ resource
     * path.
     */
    private JButton crateButton(String text, String cmd, String icon, ActionListener btnAction) {
        Dimension dimension = new Dimension(85, 35);
        JButton btnAdd = new JButton(text);
        btnAdd.setBorder(null);
        btnAdd.setIcon(Utils.getImageIcon("/images/".concat(icon)));
        btnAdd.setBackground(Color.WHITE);
        btnAdd.setForeground(Color.BLACK);
        btnAdd.setPreferredSize(dimension);
        btnAdd.setName(cmd);
        btnAdd.addActionListener(btnAction);
        return btnAdd;
    }

    /**
     * Scroll pane showing one fixed image from the print_image folder in a top-aligned label, laid
     * out with the same gaps as TemplateShowPanel.
     */
    private class TablePanel extends JScrollPane {


        public TablePanel() {
            initComponents();
        }

        private void initComponents() {
            JPanel contentPanel = new JPanel();
            JLabel lblImages = new JLabel();
            ImageIcon imageIcon = new ImageIcon("print_image/商超-急急急.png");
            lblImages.setIcon(imageIcon);
            lblImages.setVerticalAlignment(SwingConstants.TOP);

            GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
            contentPanel.setLayout(contentPanelLayout);
            contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lblImages)
                        .addContainerGap(348, Short.MAX_VALUE))
            );
            contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lblImages)
                        .addContainerGap(275, Short.MAX_VALUE))
            );
            setViewportView(contentPanel);
            getVerticalScrollBar().getUnitIncrement(20);
        }

    }

    /**
     * 模板视图面板。
     */
    class TemplateShowPanel extends JScrollPane {
        private PrintStyleTemplate styleTemplate;
        private BigDecimal paperWidth;
        private BigDecimal paperHeight;
        private String paperName;
        // 预览图片文件相对路径（相对 USER_DIR）
        private String imageName;

        public TemplateShowPanel() {
        }

        public TemplateShowPanel(String printName, BigDecimal width, BigDecimal height, PrintStyleTemplate printStyleTemplate) {
            this.paperWidth = width;
            this.paperHeight = height;
            this.styleTemplate = printStyleTemplate;
            // The sanitised name, with special characters replaced by "-", is also the preview
            // file's base name and is sent to the printer as paperName.
            paperName = Utils.specialCharactersOut(printName, "-");
            // A Windows-style path that setImageIco appends to USER_DIR, e.g. name "A/B" might
            // become "\print_image\A-B.png" after sanitising.
            imageName = String.format("\\print_image\\%s.png", paperName);
            initComponents();
        }

        private void initComponents() {
            JPanel contentPanel = new JPanel();
            // 图片预览控件在初始化后由后台线程异步填入，避免阻塞 EDT。
            JLabel lblImages = new JLabel("预览生成中...");
            lblImages.setVerticalAlignment(SwingConstants.TOP);

            GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
            contentPanel.setLayout(contentPanelLayout);
            contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lblImages)
                        .addContainerGap(348, Short.MAX_VALUE))
            );
            contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lblImages)
                        .addContainerGap(275, Short.MAX_VALUE))
            );
            setViewportView(contentPanel);
            getVerticalScrollBar().setUnitIncrement(20);
            // 双击预览区域进入模板编辑（与 Tab 组件的双击行为一致）。
            contentPanel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        PrintLabelTemplatePanel.this.editTemplate();
                    }
                }
            });
            // 预览图生成放到单线程 Executor 中，并在返回 EDT 后渲染图片。
            PrintLabelTemplatePanel.this.previewExecutor.execute(() -> {
                ImageIcon icon;
                try {
                    icon = setImageIco();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    icon = null;
                }
                final ImageIcon finalIcon = icon;
                SwingUtilities.invokeLater(() -> {
                    if (finalIcon != null) {
                        lblImages.setText("");
                        lblImages.setIcon(finalIcon);
                    } else {
                        lblImages.setText("预览生成失败");
                    }
                });
            });
        }

        // 生成模板预览图；模板内容未变化时复用已缓存的图片。
        private ImageIcon setImageIco() {
            // Renders the template with Print's built-in test label data instead of a real
            // product.
            JSONObject printContent = Print.testLabelContent();
            String templateContent = styleTemplate.getTemplateContent();
            JSONObject printSet = null;
            if (Utils.isNotEmpty(templateContent) && Utils.isJSON(templateContent) == 0) {
                printSet = JSON.parseObject(templateContent);
            }
            // printSet carries isDrawing and paperName into labelTestPrint, and the image is then
            // read back from the imageName path.
            printSet.put("isDrawing", true);
            printSet.put("paperName", paperName);

            // 缓存键由模板内容、纸张尺寸及偏移量生成；任意一项变化都会触发重新生成。
            File imageFile = new File(Config.USER_DIR.concat(imageName));
            File cacheKeyFile = new File(imageFile.getPath() + ".md5");
            // The key joins content, both paper sizes and both offsets with "|", so changing any
            // one of them, e.g. leftOffset from 0 to 2, produces a different MD5 and forces a new
            // image.
            String cacheKey = MD5.md5(templateContent + "|" + paperWidth + "|" + paperHeight + "|" + styleTemplate.getLeftOffset() + "|" + styleTemplate.getTopOffset());
            // A hit needs the image file, a key file whose trimmed text equals the new key, and an
            // image that loads with a positive width; any read error falls through to
            // regeneration.
            if (imageFile.exists() && cacheKeyFile.exists()) {
                try {
                    String cachedKey = FileUtils.readFileToString(cacheKeyFile, "UTF-8").trim();
                    if (cacheKey.equals(cachedKey)) {
                        ImageIcon cached = com.hd.supermarket.util.FileUtils.getImages(imageName, paperWidth.intValue(), paperHeight.intValue());
                        if (cached != null && cached.getIconWidth() > 0) {
                            return cached;
                        }
                    }
                } catch (Exception ignore) {
                }
            }

            // Regenerates the image through the label test print path with Utils.ONE as its count
            // argument and the template's offsets.
            Print.labelTestPrint(null, paperWidth.toString(), paperHeight.toString(), printContent, printSet, Utils.ONE, styleTemplate.getLeftOffset(), styleTemplate.getTopOffset(), 1);
            ImageIcon images = com.hd.supermarket.util.FileUtils.getImages(imageName, paperWidth.intValue(), paperHeight.intValue());
            // Flushes the loaded image's cached pixel data after the file has just been rewritten.
            images.getImage().flush();
            try {
                // The key is written only after a regeneration, so a failed render leaves no
                // matching key and the next open tries again.
                FileUtils.writeStringToFile(cacheKeyFile, cacheKey, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return images;
        }
    }

    /**
     * Gives every tab header a fixed width of 250 pixels regardless of its title length.
     */
    class CustomUI extends CustomTabbedPaneUI {

        @Override
        protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
            return 250;
        }
    }

    /**
     * 按钮事件
     */
    class BtnAction implements ActionListener {

        /**
         * Dispatches on the button's name set in crateButton. Print, copy and delete return early
         * when no tab is selected, i.e. the index is -1 with an empty list.
         */
        public void actionPerformed(ActionEvent e) {
            JButton button = (JButton) e.getSource();
            switch (button.getName()) {
                case "print":
                    int selectedIndex = tabbedPane.getSelectedIndex();
                    if (selectedIndex < 0) return;
                    PrintStyleTemplate printStyleTemplate = printStyleTemplateList.get(selectedIndex);
                    ////获取模板数据
                    printStyleTemplate = GetSqlite.getInstance().getPrintStyleTemplateService().selectByPrimaryKey(printStyleTemplate.getId());
                    PrintLabelGoodsDialog.loadDialog(printStyleTemplate);
                    break;
                case "add":
                    //打开浏览器
                    PrintLabelTemplateDialog.loadDialog(null, 0, styleTemplate -> openBrowser(styleTemplate, 0, 0));
                    break;
                case "template": //模板库
                    // Type 2 ignores the template and points the browser at the template library
                    // page.
                    openBrowser(null, 2, 0);
                    break;
                case "copy":
                    selectedIndex = tabbedPane.getSelectedIndex();
                    if (selectedIndex < 0) return;
                    printStyleTemplate = printStyleTemplateList.get(selectedIndex);
                    ////获取模板数据
                    printStyleTemplate = GetSqlite.getInstance().getPrintStyleTemplateService().selectByPrimaryKey(printStyleTemplate.getId());
                    //获取副本名称
                    printStyleTemplate.setTemplateName(getCopyName(printStyleTemplate.getTemplateName()));
                    PrintLabelTemplateDialog.loadDialog(printStyleTemplate, 1, styleTemplate -> openBrowser(styleTemplate, 0, 1));
                    break;
                case "edit":
                    editTemplate();
                    break;
                case "del":
                    selectedIndex = tabbedPane.getSelectedIndex();
                    if (selectedIndex < 0) return;
                    printStyleTemplate = printStyleTemplateList.get(selectedIndex);
                    if (ConfirmDialog.show("你确定要删除模板【" + printStyleTemplate.getTemplateName() + "】?")) {
                        // Deletion is done remotely first; the list and tab are removed at the
                        // same index only on success, keeping both aligned without a full rebuild.
                        ServiceResult<String> result = GetSqlite.getInstance().getPrintStyleTemplateService().deleteRemote(printStyleTemplate.getId());
                        if (result.isSuccess()) {
                            printStyleTemplateList.remove(selectedIndex);
                            tabbedPane.remove(selectedIndex);
                            MessageDialog.show("删除成功");
                        } else {
                            MessageDialog.show(result.getMsg());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 得到名字的副本
     */
    private String getCopyName(String templateName) {
        if (Utils.isEmpty(templateName)) {
            templateName = "";
        }
        // For "A12B" the only match is "A" before "12", leaving "12B", which is not all digits and
        // so is discarded.
        String num = templateName.replaceAll(".*[^\\d](?=(\\d+))", "");
        // 名称不以数字结尾时，不拆分序号
        if (!num.matches("\\d*")) {
            num = "";
        }
        String baseName = templateName.substring(0, templateName.length() - num.length());
        if(Utils.isEmpty(num)){
            num="0";
        }
        Integer temIndex;
        try {
            temIndex = Integer.parseInt(num);
        } catch (Exception e) {
            temIndex=0;
        }
        temIndex++;
        templateName = baseName+temIndex;
        boolean has = false;
        for (PrintStyleTemplate template : printStyleTemplateList) {
            if (templateName.equals(template.getTemplateName())) {
                has = true;
                break;
            }
        }
        // Keeps raising the number until no loaded template has the name; e.g. with "Label13" and
        // "Label14" present, "Label12" yields "Label15".
        while (has) {
            has = false;
            temIndex++;
            templateName = baseName + temIndex;
            for (PrintStyleTemplate template : printStyleTemplateList) {
                if (templateName.equals(template.getTemplateName())) {
                    has = true;
                    break;
                }
            }
        }
        return templateName;
    }

    /**
     * Shows the progress dialog in one task and, in another, starts its timer from 10 to 90, makes
     * sure the browser is downloaded, writes indexData.js and runs the browser. The data file is
     * written before the process starts so the browser sees the new URL, and the dialog is closed
     * on every exit path.
     */
    private void openBrowser(PrintStyleTemplate styleTemplate, int type, int copy) {
        ThreadTool.instance().execute(() -> {
            MainJProgressBarDialog.showDialog();
            MainJProgressBarDialog.setValue(10);
            MainJProgressBarDialog.setText("加载中...");
        });
        ThreadTool.instance().execute(() -> {
            MainJProgressBarDialog.startTimer(10, 90);
            if (HttpRequestUtils.downloadBrowser(false)) {
                MainJProgressBarDialog.setValue(90);
                initTemplateData(styleTemplate, type, copy);
                try {
                    executeBrowser();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    MainJProgressBarDialog.closeDialog();
                }
            } else {
                MainJProgressBarDialog.closeDialog();
            }
        });
    }

    /**
     * Returns a new panel on each call, so each call reads the template list and queues preview
     * generation again.
     */
    public static PrintLabelTemplatePanel getInstance() {
        return new PrintLabelTemplatePanel();
    }


}
