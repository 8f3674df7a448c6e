/*
 * Lets the user pick a txt, Excel or image file and a field separator, then passes the stock type,
 * file path and separator to the goods-order import service and hands the imported order to a
 * callback. loadDialog must store stockType and callback in static fields before it constructs the
 * dialog: contentPanel reads stockType to choose template images, and the confirm listener reads
 * both. pack restores the last file type and separator from ConfigProperties, and the radio
 * listeners write each change back, so the choice carries over between openings. txtFile displays
 * only the chosen file's name and keeps the full path in the component's name.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class StockImportDialog extends JBaseDialog {
	/**
	 * Split on commas in contentPanel, and read by index: 0-3 are row titles, 4 is the file
	 * button, 5-6 are the separator options, 7 is the custom-separator placeholder, so the order
	 * must not change.
	 */
	static String strings = "文件类型:,示例文本:,数据文件:,分隔符:,选择文件,tab符,空格,自定义";
	/**
	 * Static and set by loadDialog, so a later loadDialog call replaces it for any open instance;
	 * dispose resets it to null.
	 */
	private static StockType stockType;
	/**
	 * Receives the imported order when the import succeeds.
	 */
	private static ICallback<GoodsOrderDto> callback;
	JRadioButton radioBtnTxt;;
	JRadioButton radioBtnExcel;;
	JRadioButton radioBtnImage;
	JLabel lblRemark;
	JLabel lblRemarkTxt;
	JLabel lblTab;
	JLabel lblEmpty;
	JLabel lblSplitTitle;
	JTextField txtFile;
	JButton btnImport;;
	JLabel lblTxtExample;
	JLabel lblExcelExample;
	JLabel lblImageExample;
	JRadioButton radioBtnTab;
	JRadioButton radioBtnEmpty;
	JTextField txtSplit;

	/**
	 * Builds the dialog through the base initComponents; stockType must already be set, since
	 * template selection reads it.
	 */
	public StockImportDialog() {
		super("单据数据导入");
		super.initComponents();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Clears the static stock type so it does not carry over to the next import.
		stockType = null;
	}

	/**
	 * txt/excel/image pick the example image that is shown, tab shows the whole separator row
	 * (title, both radios, custom text), and lbl shows the remark row.
	 */
	private void setPanelVisible(boolean txtShow, boolean excelShow, boolean imageShow, boolean tabShow,
			boolean lblShow) {
		lblTxtExample.setVisible(txtShow);
		lblExcelExample.setVisible(excelShow);
		lblImageExample.setVisible(imageShow);

		lblTab.setVisible(tabShow);
		radioBtnTab.setVisible(tabShow);
		lblEmpty.setVisible(tabShow);
		radioBtnEmpty.setVisible(tabShow);
		txtSplit.setVisible(tabShow);
		lblSplitTitle.setVisible(tabShow);
		
		lblRemark.setVisible(lblShow);
		lblRemarkTxt.setVisible(lblShow);
	}

	@Override
	public void pack() {
		super.pack();
		// 1 selects Excel, 2 selects image, and any other value selects txt; these match the "1",
		// "2" and "0" that the radio listeners save. Image mode hides the separator row and shows
		// the remark instead.
		int importType = ConfigProperties.getImportType();
		if (importType == 1) {
			radioBtnExcel.setSelected(true);
			setPanelVisible(false, true, false, true, false);
		} else if (importType == 2) {
			radioBtnImage.setSelected(true);
			setPanelVisible(false, false, true, false, true);
		} else {
			radioBtnTxt.setSelected(true);
			setPanelVisible(true, false, false, true, false);
		}
		// A saved split value above 0 selects space and anything else selects tab, matching the
		// "1"/"0" stored by the change listeners.
		if (ConfigProperties.getImportSplit() > 0) {
			radioBtnEmpty.setSelected(true);
		} else {
			radioBtnTab.setSelected(true);
		}
	}

	/**
	 * Decides which of two template image sets the example row shows.
	 */
	private boolean hasPrice() {
		return Common.hasPrice(stockType);
	}

	@Override
	protected Component contentPanel() {
		JPanel panel = new JPanel();

		// Labels come from the comma-separated string by position; see its indexes above.
		String[] array = strings.split(",");
		JLabel lblExtTitle = createLable(array[0]);
		JLabel lblExampleTitle = createLable(array[1]);
		JLabel lblFileTitle = createLable(array[2]);
		lblSplitTitle = createLable(array[3]);
		lblRemark = createLable("导入说明:");
		lblRemarkTxt = createLable("<html><p>图片文字清晰，表格水平，必须存在条码，无分行，</p><p>导入后请对照数值是否正确</p></html>");
		lblRemarkTxt.setForeground(Color.RED);
		
		JLabel lblTxt = createIconLable("txt.png");
		radioBtnTxt = createRadioButton();
		JLabel lblExcel = createIconLable("xls.png");
		radioBtnExcel = createRadioButton();
		JLabel lblImage = createIconLable("png.png");
		radioBtnImage = createRadioButton();

		ButtonGroup radioBtnGroupExt = new ButtonGroup();
		radioBtnGroupExt.add(radioBtnTxt);
		radioBtnGroupExt.add(radioBtnExcel);
		radioBtnGroupExt.add(radioBtnImage);

		// Templates with price columns are used when the stock type has prices, inventory
		// templates otherwise.
		lblTxtExample = createIconLable(hasPrice() ? "txt_template.png" : "inventory_txt_template.png");
		lblExcelExample = createIconLable(hasPrice() ? "execl_template.png" : "inventory_execl_template.png");
		lblImageExample = createIconLable("image_template.png");

		txtFile = new JTextField();
		// Not editable, so only the file chooser can fill it.
		txtFile.setEditable(false);
		btnImport = createButton(array[4]);

		lblTab = createLable(array[5]);
		radioBtnTab = createRadioButton();
		lblEmpty = createLable(array[6]);
		radioBtnEmpty = createRadioButton();

		ButtonGroup radioBtnGroupSplit = new ButtonGroup();
		radioBtnGroupSplit.add(radioBtnTab);
		radioBtnGroupSplit.add(radioBtnEmpty);

		// Any text typed here is used as the separator in place of the tab/space choice.
		txtSplit = new JPlaceholderText(array[7]);

		GroupLayout layout = new GroupLayout(panel);

		panel.setLayout(layout);

		int hgap = 10;
		int vgap = 10;
		int height = 40;

		// Two columns: right-aligned titles, then one left-aligned row of controls per title, with
		// 20-pixel margins.
		layout.setHorizontalGroup(layout.createSequentialGroup().addGap(20)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(lblExtTitle)
						.addComponent(lblExampleTitle).addComponent(lblFileTitle).addComponent(lblSplitTitle)
						.addComponent(lblRemark))
				.addGap(20)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addComponent(lblTxt).addComponent(radioBtnTxt)
								.addGap(hgap).addComponent(lblExcel).addComponent(radioBtnExcel).addGap(hgap)
								.addComponent(lblImage).addComponent(radioBtnImage))
						.addGroup(layout.createSequentialGroup().addComponent(lblTxtExample)
								.addComponent(lblExcelExample).addComponent(lblImageExample))
						.addGroup(layout.createSequentialGroup().addComponent(txtFile, 300, 300, Short.MAX_VALUE)
								.addComponent(btnImport))
						.addGroup(layout.createSequentialGroup().addComponent(lblTab).addComponent(radioBtnTab)
								.addGap(hgap).addComponent(lblEmpty).addComponent(radioBtnEmpty)
								.addComponent(txtSplit, 100, 100, Short.MAX_VALUE))
						.addGroup(layout.createSequentialGroup().addComponent(lblRemarkTxt, 300, 300, Short.MAX_VALUE)))
				.addGap(20));

		// Five rows 10 pixels apart; every row except the example images is fixed at 40 pixels
		// high.
		layout.setVerticalGroup(layout.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(lblExtTitle, height, height, height)
						.addComponent(lblTxt, height, height, height).addComponent(radioBtnTxt, height, height, height)
						.addComponent(lblExcel, height, height, height)
						.addComponent(radioBtnExcel, height, height, height)
						.addComponent(lblImage, height, height, height)
						.addComponent(radioBtnImage, height, height, height))
				.addGap(vgap)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(lblExampleTitle, height, height, height).addComponent(lblTxtExample)
						.addComponent(lblExcelExample).addComponent(lblImageExample))
				.addGap(vgap)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(lblFileTitle, height, height, height).addComponent(txtFile, height, height, height)
						.addComponent(btnImport, height, height, height))
				.addGap(vgap)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(lblSplitTitle, height, height, height).addComponent(lblTab, height, height, height)
						.addComponent(radioBtnTab, height, height, height)
						.addComponent(lblEmpty, height, height, height)
						.addComponent(radioBtnEmpty, height, height, height)
						.addComponent(txtSplit, height, height, height))
				.addGap(vgap)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(lblRemark, height, height, height)
						.addComponent(lblRemarkTxt, height, height, height)));
		panel.setPreferredSize(new Dimension(600, 300));
		return panel;
	}

	private JButton createButton(String txt) {
		JButton button = new JConfirmButton();
		button.setText(txt);
		return button;
	}

	private JLabel createIconLable(String icon) {
		JLabel label = new JLabel();
		// Icons load from the /images/ resource folder through Utils.getImageIcon.
		label.setIcon(Utils.getImageIcon("/images/".concat(icon)));
		return label;
	}

	private JRadioButton createRadioButton() {
		return new JRadioButton();
	}

	private JLabel createLable(String txt) {
		JLabel label = new JLabel(txt);
		label.setFont(FontConfig.boldFont);
		return label;
	}

	@Override
	public void bindHotKey() {
		super.bindHotKey();
	}

	@Override
	protected void bindListener() {
		super.bindListener();
		btnConfirm.addActionListener(e -> {
			String msg;
			// The error shown for a missing file matches the selected file type.
			msg = radioBtnExcel.isSelected() ? MessageConstant.MSG_IMPORT_EXCEL_ERROR
					: radioBtnImage.isSelected() ? MessageConstant.MSG_IMPORT_IMAGE_ERROR
							: MessageConstant.MSG_IMPORT_TXT_ERROR;
			if (Utils.isEmpty(txtFile.getText())) {
				MessageDialog.show(msg);
				return;
			}
			// The full path stored as the field's name by the file chooser.
			String path = txtFile.getName();
			String split = txtSplit.getText();
			// A custom separator wins; when it is empty, tab gives "\t" and space gives a single "
			// ". For example, typing "," imports with a comma.
			if (Utils.isEmpty(split)) {
				split = radioBtnTab.isSelected() ? "\t" : " ";
			}
			ServiceResult<GoodsOrderDto> result = GetSqlite.getInstance().getGoodsOrderService().improtData(stockType,
					path, split);
			// On success the callback gets the order and the dialog closes; the service message is
			// shown in either case.
			if (result.isSuccess()) {
				callback.confirm(result.getResult());
				dispose();
			}
			MessageDialog.show(result.getMsg());
		});
		radioBtnTxt.addActionListener(e -> {
			setPanelVisible(true, false, false, true, false);
			ConfigProperties.setString(ConfigProperties.KEY_IMPORT_TYPE, "0");
		});
		radioBtnExcel.addActionListener(e -> {
			setPanelVisible(false, true, false, true, false);
			ConfigProperties.setString(ConfigProperties.KEY_IMPORT_TYPE, "1");
		});
		radioBtnImage.addActionListener(e -> {
			setPanelVisible(false, false, true, false, true);
			ConfigProperties.setString(ConfigProperties.KEY_IMPORT_TYPE, "2");
		});
		// A ChangeListener fires on any button model change, such as rollover or press, so the
		// same value may be saved several times.
		radioBtnEmpty.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				ConfigProperties.setString(ConfigProperties.KEY_IMPORT_SPLIT,
						radioBtnEmpty.isSelected() ? "1" : "0");
			}
		});
		radioBtnTab.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				ConfigProperties.setString(ConfigProperties.KEY_IMPORT_SPLIT,
						radioBtnTab.isSelected() ? "0" : "1");
			}
		});
		// 选择文件
		btnImport.addActionListener(e -> {
			// The description shown in the chooser follows the selected type.
			String msg = "(*.txt)";
			if (radioBtnExcel.isSelected()) {
				msg = "(*.xls;*.xlsx)";
			} else if (radioBtnImage.isSelected()) {
				msg = "(*.png;*.jpg)";
			}
			final String description = msg;
			// Reads the current radio selection each time it is called, always accepts directories
			// so the user can browse folders, and matches extensions without regard to case.
			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File f) {
					if (radioBtnExcel.isSelected()) {
						return f.isDirectory() || f.getName().toLowerCase().endsWith(".xlsx")
								|| f.getName().toLowerCase().endsWith(".xls");
					} else if (radioBtnImage.isSelected()) {
						return f.isDirectory() || f.getName().toLowerCase().endsWith(".png")
								|| f.getName().toLowerCase().endsWith(".jpg");
					}
					return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
				}
				@Override
				public String getDescription() {
					return description;
				}
			};
			// "Desktop/.." points at the folder that holds the Desktop folder under the user's
			// home directory.
			String desktopPath = System.getProperty("user.home") + "/Desktop/..";
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setFileFilter(filter);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setMultiSelectionEnabled(false);
			// Only the type filter above is offered; there is no all-files option.
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setSelectedFile(new File(desktopPath));
			fileChooser.setFileHidingEnabled(false);
			fileChooser.setPreferredSize(new Dimension(700, 500));
			int returnValue = fileChooser.showOpenDialog(MainFrame.getInstance());
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooser.getSelectedFile();
				// The text shows only the file name, while the path goes to the component name for
				// the confirm handler.
				txtFile.setText(selectedFile.getName());
				txtFile.setName(selectedFile.getPath());
			} else {
				// Cancelling keeps any earlier selection in txtFile.
				MessageDialog.show("文件选择取消");
			}
		});
	}

	/**
	 * Static fields are set before construction because building and using the dialog reads them.
	 */
	public static void loadDialog(StockType stockType, ICallback<GoodsOrderDto> callback) {
		StockImportDialog.stockType = stockType;
		StockImportDialog.callback = callback;
		new StockImportDialog();
	}
}
