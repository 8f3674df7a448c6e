/*
 * Shows the commodities for a barcode scale in a table filtered by a category checkbox tree. The
 * user can tick rows, edit a row's scale code and retail price, sort by double-clicking headers,
 * export to a spreadsheet and pass the ticked rows to a download dialog. DataTable.getData loads
 * rows for the current scale type, seeds checkedMap from the tree, keeps only rows in ticked
 * categories and applies the header sort; parseData then turns each row into cell text. checkedMap
 * and scaleDataDtoList are shared by the table, the button listener and the export, and the panel
 * is a lazily created singleton.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.LanguagesPackage;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.ElectronicScaleData;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.ElectronicScaleType;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.ExportExecl;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.ElectronicScaleDataDownloadDialog;
import com.hd.supermarket.view.dialog.ElectronicScaleIPAddressDialog;
import com.hd.supermarket.view.dialog.ElectronicScaleSettingDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

import org.apache.poi.ss.usermodel.IndexedColors;

public class ElectronicScalePanel extends JPanel implements ILoad {

	private static ElectronicScalePanel instance;
	public static final String COMPONENT_NAME = ElectronicScalePanel.class.getSimpleName();
	/**
	 * Rows currently shown, replaced on every getData. The table, the download button, the export
	 * and setValueAt all read it by position.
	 */
	private List<ElectronicScaleDataDto> scaleDataDtoList;
	/**
	 * Category id to name, read by the category cells and their sort. It is static, and
	 * initCategoryNameMap replaces the whole map.
	 */
	private static Map<Long,String> categoryNameMap = new HashMap<>();
	private static final String title = LanguagesPackage.getText(SettingPanel.COMPONENT_NAME + ".electronicScale","notFound");
	/**
	 * If two entries share an id, the first name seen is kept.
	 */
	private void initCategoryNameMap(){
		categoryNameMap = GetSqlite.getInstance().getCommodityClassifyService()
				.selectAll()
				.stream()
				.collect(Collectors.toMap(CommodityClassify::getId,CommodityClassify::getName, (k1,k2)->k1));
	}
	protected ElectronicScalePanel() {
		initCategoryNameMap();
		setLayout(new BorderLayout());
		initComponents();
		//用异步方式预先把数据拉下来
		setBackground(Utils.RGB(245));
		SwingUtilities.invokeLater(() -> HttpRequestUtils.downloadMTScaleAPI(false));
	}

	private void initComponents() {
		add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, title), BorderLayout.NORTH);
		add(initContentPanel(), BorderLayout.CENTER);
	}

	private JPanel initContentPanel() {
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridLayout(1,2));
		JPanel topLeftPanel = new JPanel();
		topLeftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		Dimension btnSize = new Dimension(120, 35);
		// Each entry holds the label text, then the component name that
		// LabelMouseListener.mousePressed switches on.
		String[][] btnValues = {
				{"电子秤参数设置","setting","fastAdd.png"},
				{"电子秤IP设置","ip","编辑.png"},
				{"下传","download","编辑.png"},
				{"电子称格式导出","export","编辑.png"}
		};
		// One listener serves all the labels and tells them apart by component name.
		MouseListener btnMouse = new LabelMouseListener();
		for (String[] btnVal : btnValues) {
			JLabel lbl = new JLabel();
			lbl.setText(btnVal[0]);
			lbl.setName(btnVal[1]);
			lbl.setPreferredSize(btnSize);
			lbl.setBorder(App.Swing.BUTTON_BORDER);
			lbl.setFocusable(false);
			lbl.setHorizontalAlignment(SwingConstants.CENTER);
			lbl.setBackground(Color.WHITE);
			lbl.setOpaque(true);
			lbl.addMouseListener(btnMouse);
			topLeftPanel.add(lbl);
		}
		topPanel.add(topLeftPanel);
		JPanel topRightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,20,5));
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(topPanel, BorderLayout.NORTH);
		table = initDataTable();
		// Clicking a cell in view column 2 (scale code) or 5 (retail price) starts editing at once
		// through setEdit.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int rowIndex = table.getSelectedRow();
				int columnIndex = table.getSelectedColumn();
				if(columnIndex == 2 || columnIndex == 5){
					setEdit(rowIndex, columnIndex);
				}

			}
		});
		categoryTreePanel = CategoryTreeCheckboxPanel.getInstance(table,1);
		contentPanel.add(categoryTreePanel.getTreeView(),BorderLayout.WEST);
		contentPanel.add(table.getJScrollPane(), BorderLayout.CENTER);
		return contentPanel;
	}
	
	JDataTable<ElectronicScaleDataDto> initDataTable() {
		return new DataTable();
	}

	/**
	 * While true, getData returns an empty list, so no query runs from a load triggered during
	 * construction.
	 */
	private static boolean isCreate = false;

	/**
	 * isCreate is reset in finally, so a constructor that throws leaves instance null and the next
	 * call tries again.
	 */
	public static ElectronicScalePanel getInstance() {
		if (instance == null) {
			try {
				isCreate = true;
				instance = new ElectronicScalePanel();
			} finally {
				isCreate = false;
			}
		}
		return instance;
	}

	@Override
	public void load() {
	}

	/**
	 * true reloads the category tree; false reloads category names and re-runs the table search,
	 * which calls getData.
	 */
	public void refresh(boolean refreshTree) {
		if(refreshTree) {
			categoryTreePanel.load();
		} else {
			initCategoryNameMap();
			table.search();
		}
	}

	public void refresh() {
		refresh(true);
	}
	
	/**
	 * Each time the panel is shown, the category tree is reloaded through refresh(true).
	 */
	@Override
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
		if(aFlag) {
			refresh();
		}
	}

	class LabelMouseListener extends HoverMouseListener {
		@Override
		public void mousePressed(MouseEvent e) {
			switch (e.getComponent().getName()) {
				case "download": 
					// A row with no checkedMap entry counts as ticked, the same default parseData
					// uses for the tick cell.
					List<ElectronicScaleDataDto> selectedList = scaleDataDtoList.stream().
							filter(d -> checkedMap.getOrDefault(d.getCommodityId(), true))
								.collect(Collectors.toList());
					if (Utils.isEmpty(selectedList)) {
						MessageDialog.show("请先勾选要下传的商品");
						return;
					}
					Set<String> pluNo = new HashSet<>();
					// The merge function runs only for a repeated scale code and records both
					// colliding values, which are name-plus-barcode strings; two rows with code 12
					// leave the map one key short of the list, and the prompt lists those
					// products.
					Map<String,String> map = selectedList.stream().collect(
							Collectors.toMap(ElectronicScaleData::getPluNo, d -> d.getName() + d.getBarCode(), (v1, v2)->{
								pluNo.add(v1);
								pluNo.add(v2);
								return v1;
							}));
					if(map.keySet().size() < selectedList.size()) {
						ConfirmDialog.prompt("秤内码重复:" + pluNo.toString());
						return;
					}
					ElectronicScaleType electronicScaleType = resolveCurrentScaleType();
					// The dialog opens later on the event queue, with the list captured now.
					SwingUtilities.invokeLater(() -> ElectronicScaleDataDownloadDialog.loadDialog(electronicScaleType, selectedList));
					break;
				case "setting":
					ElectronicScaleSettingDialog.loadDialog(resolveCurrentScaleType());
					// After the dialog returns, category names and rows are reloaded.
					refresh(false);
					break;
				case "ip":
					ElectronicScaleIPAddressDialog.loadDialog(resolveCurrentScaleType());
					refresh(false);
					break;
				case "export":
					doExport();
					break;
				default:
					break;
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			e.getComponent().setBackground(Utils.RGB(220, 231, 225));
		}

		@Override
		public void mouseExited(MouseEvent e) {
			e.getComponent().setBackground(Color.WHITE);
		}
	}
	/**
	 * When a row is unticked, this unticks its small category in the tree if every loaded row of
	 * that category is unticked, and otherwise tries the same for its big category.
	 */
	private void autoUncheckCategory(ElectronicScaleDataDto data) {
		if (categoryTreePanel == null || scaleDataDtoList == null) {
			return;
		}


		Long smallId = data.getSmallCategoryId();
		if (Utils.greaterZero(smallId)) {
			List<ElectronicScaleDataDto> smallList = scaleDataDtoList.stream()
					.filter(d -> smallId.equals(d.getSmallCategoryId()))
					.collect(Collectors.toList());
			// The isEmpty check is needed because allMatch is true on an empty stream.
			boolean allUnchecked = !smallList.isEmpty() && smallList.stream()
					.allMatch(d -> !checkedMap.getOrDefault(d.getCommodityId(), true));
			if (allUnchecked) {
				categoryTreePanel.uncheckCategory(smallId);
				// The search re-runs getData, which drops the rows of the now unticked category;
				// the return skips the big-category check.
				table.search();
				return;
			}
		}

		Long bigId = data.getBigCategoryId();
		if (Utils.greaterZero(bigId)) {
			List<ElectronicScaleDataDto> bigList = scaleDataDtoList.stream()
					.filter(d -> bigId.equals(d.getBigCategoryId()))
					.collect(Collectors.toList());
			boolean allUnchecked = !bigList.isEmpty() && bigList.stream()
					.allMatch(d -> !checkedMap.getOrDefault(d.getCommodityId(), true));
			if (allUnchecked) {
				categoryTreePanel.uncheckCategory(bigId);
				table.search();
			}
		}
	}
	/**
	 * Ends any edit in progress so its value is committed, then opens the clicked cell for
	 * editing.
	 */
	private void setEdit(int rowIndex, int columnIndex){
		if (table.isEditing()){
			table.getCellEditor().stopCellEditing();
		}
		table.editCellAt(rowIndex, columnIndex);//把当前单元格设置为编辑状态
		// This is the String editor DataTable set to start on one click and select its text on
		// focus, so focusing it leaves the whole value selected for overtyping.
		DefaultCellEditor dce = (DefaultCellEditor)table.getDefaultEditor(String.class);
		if(dce!=null){
			Component c = dce.getComponent();
			c.requestFocusInWindow();
		}
		table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
	}

	private void doExport() {
		ExportExecl<ElectronicScaleDataDto> exportExecl = new ExportExecl<ElectronicScaleDataDto>() {
			int index = 0;

			@Override
			public String[] getRowData(ElectronicScaleDataDto detailDto) {
				index++;
				// Export passes true, so cells stay plain text without the orange HTML.
				return parseData(detailDto, true);
			}
		};
		// One colour index per row, in the order of scaleDataDtoList: light orange for promotion
		// rows, -1 for the rest.
		List<Short> backgroundColor = scaleDataDtoList.stream().map(s -> s.isPromotion()?IndexedColors.LIGHT_ORANGE.getIndex():(short)-1).collect(Collectors.toList());
		FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), "保存文件", FileDialog.SAVE);
		String fileName = "条码秤数据_" + DateUtils.dateToDateStr(new Date(), "yyyyMMdd_HHmmss");
		fileDialog.setFile(fileName);
		fileDialog.setVisible(true);
		// A cancelled FileDialog returns a null directory, so nothing is written.
		if (Utils.isNotEmpty(fileDialog.getDirectory())) {
			exportExecl.export(fileName,
					fileDialog.getDirectory(),
					columnName,
					scaleDataDtoList,
					backgroundColor);
			MessageDialog.show(MessageConstant.MSG_DOWNLOAD_SUCCESS);
		}
	}
	private static String htmlOrange = "<html><div style='color:orange;'>%s<div></html>";
	/**
	 * Thirteen headers in model order. parseData builds cells in the same order and getColumnWidth
	 * gives one width each; indexes 0, 2 and 5 are the editable tick, scale code and retail price
	 * columns.
	 */
	private static String[] columnName = {"选择","部门号","商品称内码","条码","商品名称","价格","原价","大类","小类","单位","称重标识","有效期","条码类型"};
	private CategoryTreeCheckboxPanel categoryTreePanel;
	private JDataTable<ElectronicScaleDataDto> table;
	/**
	 * Filled lazily by resolveCurrentScaleType.
	 */
	private ElectronicScaleType currentScaleType;
	class DataTable extends JDataTable<ElectronicScaleDataDto>{

		/**
		 * Column 0 is fixed at 40 pixels and shows a checkbox. The String editor starts on one
		 * click and selects all its text when focused, so typing replaces the old value.
		 */
		public DataTable() {
			showHorizontalScrollBar();
			this.getColumnModel().getColumn(0).setMaxWidth(40);
			this.getColumnModel().getColumn(0).setMinWidth(40);
			this.getColumnModel().getColumn(0).setCellRenderer(new CheckBoxRenderer());
			this.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
			installSortHeader();
			DefaultCellEditor dce = (DefaultCellEditor) this.getDefaultEditor(String.class);
			if (dce != null) {
				dce.setClickCountToStart(1);
				Component c = dce.getComponent();
				if(c instanceof JTextComponent){
					((JTextComponent) c).addFocusListener(new FocusAdapter() {
						@Override
						public void focusGained(FocusEvent e) {
							((JTextComponent) c).selectAll();
						}
					});
				}
			}
		}

		@Override
		public boolean isCellEditable(int row, int column){
			return column == 0 || column == 2 || column == 5;
		}
		@Override
		public void setValueAt(Object aValue, int row, int column) {
			// Takes the item at the same position in scaleDataDtoList, which getData left in
			// display order.
			ElectronicScaleDataDto data = scaleDataDtoList.get(row);
			switch (column) {
				case 0:
					// Parsing String.valueOf accepts both the editor's Boolean and a
					// "true"/"false" string; any other value counts as unticked.
					Boolean checked = Boolean.parseBoolean(String.valueOf(aValue));
					checkedMap.put(data.getCommodityId(), checked);
					getModel().setValueAt(String.valueOf(checked), convertRowIndexToModel(row), convertColumnIndexToModel(column));
					if (!checked) {
						autoUncheckCategory(data);
					}
					// Written above: the category check may have reloaded the rows since.
					return;
				case 2:
					if(aValue != null) {
						try {
							// A parse error or any other exception here returns without a message,
							// and the cell keeps its old text.
							Integer value = Integer.parseInt(aValue.toString());
							if(value < 0) {
								MessageDialog.show("秤内码必须大于0");
								return;
							}
							// Codes are compared as decimal strings of the parsed number, so input
							// 007 becomes 7 and clashes with another commodity's 7.
							List<ElectronicScaleData> list = scaleDataDtoList.stream().filter(s -> !s.getCommodityId().equals(data.getCommodityId()) && s.getPluNo().equals(value.toString())).collect(Collectors.toList());
							if(list.size() > 0) {
								MessageDialog.show("秤内码["+aValue+"]已存在");
								return;
							}
							// Storage is written only when the code differs from the row's current
							// one.
							if(!data.getPluNo().equals(value.toString())) {
								List<Commodity> commodities = new ArrayList<>();
								Commodity commodity = new Commodity();
								commodity.setPluCode(value);
								commodity.setId(data.getCommodityId());
								commodity.setShopId(Session.currentSession().getShopId());
								commodities.add(commodity);
								GetSqlite.getInstance().getCommodityService().editCommodity(commodities);
								//TODO 修改成功返回没做接收可能不好对比成功失败
							}
							// The row stores the normalised code while the cell gets aValue as
							// typed, so 007 shows as typed while the row holds 7.
							data.setPluNo(value.toString());
						} catch (Exception e) {return;}
					}
					break;
				case 5:
					if(aValue != null) {
						try {
							// Rounds half up to cents, so 3.456 and 3.455 both become 3.46; 0.004
							// rounds to 0.00 and is then refused as not above zero.
							BigDecimal value = Utils.parseBigDecimal(aValue.toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
							if(value.compareTo(BigDecimal.ZERO) <= 0) {
								MessageDialog.show("零售价必须大于0");
								return;
							}
							// Saves only when the row has no price or a different one. A null or
							// failed result stops before the row or cell change.
							if(data.getRetailPrice() == null || value.compareTo(data.getRetailPrice()) != 0){
								List<Commodity> commodities = new ArrayList<>();
								Commodity commodity = new Commodity();
								commodity.setRetailPrice(value);
								commodity.setId(data.getCommodityId());
								commodity.setShopId(Session.currentSession().getShopId());
								commodities.add(commodity);
								ServiceResult<List<Commodity>> result = GetSqlite.getInstance().getCommodityService().editCommodity(commodities);
								if(result == null || result.isFailure()) {
									MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
									return;
								}
							}
							data.setRetailPrice(value);
							// The cell shows the formatted money string rather than the raw input.
							aValue = Utils.formatMoney(value);
						} catch (Exception e) {
							MessageDialog.show("零售价格式错误");
							return;
						}
					}
					break;
			}

			// Columns 2 and 5 reach here only after validation; view indexes are converted to
			// model indexes before writing.
			getModel().setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));
		}

		@Override
		protected List<ElectronicScaleDataDto> getData(Map<String, Object> params) {
			if(isCreate) {
				return new ArrayList<>();
			}
			ElectronicScaleType type = resolveCurrentScaleType();
			ServiceResult<List<ElectronicScaleDataDto>> result = GetSqlite.getInstance().getElectronicScaleDataService().searchCommodityData(null,type);
			// On failure the service message is shown if present, and the table empties.
			if(result.isFailure()){
				if(Utils.isNotEmpty(result.getMsg())){
					MessageDialog.show(result.getMsg());
				}
				scaleDataDtoList = new ArrayList<>();
				return scaleDataDtoList;
			}
			scaleDataDtoList =  result.getResult();
			if(scaleDataDtoList != null){
				// putIfAbsent keeps ticks the user already set. Only commodities seen for the
				// first time take their tick from whether their category is ticked in the tree.
				scaleDataDtoList.forEach(d -> checkedMap.putIfAbsent(d.getCommodityId(),
						categoryTreePanel == null || categoryTreePanel.isCommodityChecked(d.getBigCategoryId(), d.getSmallCategoryId())));
				// Rows in unticked categories leave the list and the table but keep their
				// checkedMap entries.
				scaleDataDtoList = scaleDataDtoList.stream()
						.filter(d -> categoryTreePanel == null || categoryTreePanel.isCommodityChecked(d.getBigCategoryId(), d.getSmallCategoryId()))
						.collect(Collectors.toList());
				// Sorting is applied to the fetched list here, because a header double-click only
				// re-runs search.
				applySort(scaleDataDtoList);
			}
			return scaleDataDtoList;
		}

		/**
		 * Model index of the sorted column; -1 means unsorted.
		 */
		private int sortModelColumn = -1;
		private boolean sortAscending = true;

		private void installSortHeader() {
			TableCellRenderer delegate = this.getTableHeader().getDefaultRenderer();
			this.getTableHeader().setDefaultRenderer(new TableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable t, Object value, boolean sel, boolean foc, int row, int column) {
					Component c = delegate.getTableCellRendererComponent(t, value, sel, foc, row, column);
					// The delegate renderer component is reused between paints, so the arrow is
					// appended only when the text does not already end with it.
					if (sortModelColumn >= 0 && convertColumnIndexToModel(column) == sortModelColumn && c instanceof JLabel) {
						JLabel lbl = (JLabel) c;
						String arrow = sortAscending ? " \u2191" : " \u2193";
						if (!lbl.getText().endsWith(arrow)) {
							lbl.setText(lbl.getText() + arrow);
						}
					}
					return c;
				}
			});
			this.getTableHeader().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Only double-clicks count. The same column flips direction, a new column
					// starts ascending, and columns without a comparator are ignored.
					if (e.getClickCount() != 2) {
						return;
					}
					int viewColumn = columnAtPoint(e.getPoint());
					if (viewColumn < 0) {
						return;
					}
					int modelColumn = convertColumnIndexToModel(viewColumn);
					String[] names = getColumnNames();
					if (modelColumn < 0 || modelColumn >= names.length) {
						return;
					}
					if (getSortComparator(names[modelColumn]) == null) {
						return;
					}
					if (modelColumn == sortModelColumn) {
						sortAscending = !sortAscending;
					} else {
						sortModelColumn = modelColumn;
						sortAscending = true;
					}
					getTableHeader().repaint();
					search();
				}
			});
		}

		private void applySort(List<ElectronicScaleDataDto> list) {
			if (sortModelColumn < 0 || list == null || list.isEmpty()) {
				return;
			}
			String[] names = getColumnNames();
			if (sortModelColumn >= names.length) {
				return;
			}
			Comparator<ElectronicScaleDataDto> cmp = getSortComparator(names[sortModelColumn]);
			if (cmp == null) {
				return;
			}
			Collections.sort(list, sortAscending ? cmp : cmp.reversed());
		}

		/**
		 * Maps header text to a comparator. It returns null for the tick, unit, weighing and
		 * barcode-type columns, which makes those four unsortable.
		 */
		private Comparator<ElectronicScaleDataDto> getSortComparator(String columnName) {
			switch (columnName) {
				case "部门号":
					return by(ElectronicScaleData::getDeptNo);
				case "商品称内码":
					return by(ElectronicScaleData::getPluNo);
				case "条码":
					return by(ElectronicScaleData::getBarCode);
				case "商品名称":
					return by(ElectronicScaleData::getName);
				case "价格":
					return by(ElectronicScaleData::getRetailPrice);
				case "原价":
					return by(ElectronicScaleData::getOriginalPrice);
				case "大类":
					// Category columns sort by the name found in categoryNameMap; ids with no name
					// compare as null.
					return by(d -> categoryNameMap.get(d.getBigCategoryId()));
				case "小类":
					return by(d -> categoryNameMap.get(d.getSmallCategoryId()));
				case "有效期":
					return by(ElectronicScaleData::getShelfLife);
				default:
					return null;
			}
		}

		/**
		 * Nulls sort last when ascending. applySort reverses the whole comparator, so nulls come
		 * first when descending.
		 */
		private <U extends Comparable<U>> Comparator<ElectronicScaleDataDto> by(Function<ElectronicScaleDataDto, U> getter) {
			return Comparator.comparing(getter, Comparator.nullsLast(Comparator.naturalOrder()));
		}

		@Override
		protected String[] getRowData(ElectronicScaleDataDto electronicScaleDataDto) {
			return parseData(electronicScaleDataDto, false);
		}
		
		/**
		 * One instance paints every tick cell, so each call sets its state from the value; text
		 * other than "true", in any case, shows unticked.
		 */
		class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {
			private static final long serialVersionUID = 1L;

			CheckBoxRenderer() {
				setHorizontalAlignment(SwingConstants.CENTER);
				setOpaque(false);
			}

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				setSelected(Boolean.parseBoolean(String.valueOf(value)));
				return this;
			}
		}

		@Override
		protected int[] getColumnWidth() {
			return new int[]{40,60,100,100,200,100,100,100,100,100,100,100,100};
		}

		@Override
		protected int[] getColumnPosition() {
			return new int[]{0,0,0,0,2,4,4};
		} 
		
		@Override
		protected String[] getColumnNames() {
			return columnName;
		}
	}
	/**
	 * For promotion rows, wraps every cell in place in the orange HTML template and returns the
	 * same array.
	 */
	private static String[] convertString(boolean isPromotion, String...data){
		if(isPromotion){
			for(int i=0;i<data.length;i++){
				data[i] = String.format(htmlOrange,data[i]);
			}
		}
		return data;
	}
	private String[] parseData(ElectronicScaleDataDto electronicScaleDataDto, boolean isExport){
		// A null shelf life is written back to the row as 0, and the cell for it then stays empty.
		if(electronicScaleDataDto.getShelfLife() == null) {
			electronicScaleDataDto.setShelfLife(0);
		}
		// Cells follow columnName order. Category and original-price cells are blank unless the id
		// or price is above zero, and a shelf life of 7 shows as 7天.
		String[] data = new String[]{
				String.valueOf(checkedMap.getOrDefault(electronicScaleDataDto.getCommodityId(), true)),
				electronicScaleDataDto.getDeptNo(),
				electronicScaleDataDto.getPluNo(),
				electronicScaleDataDto.getBarCode(),
				electronicScaleDataDto.getName(),
				Utils.formatMoney(electronicScaleDataDto.getRetailPrice()),
				Utils.greaterZero(electronicScaleDataDto.getOriginalPrice())?Utils.formatMoney(electronicScaleDataDto.getOriginalPrice()):"",
				Utils.greaterZero(electronicScaleDataDto.getBigCategoryId())?categoryNameMap.get(electronicScaleDataDto.getBigCategoryId()): "",
				Utils.greaterZero(electronicScaleDataDto.getSmallCategoryId())?categoryNameMap.get(electronicScaleDataDto.getSmallCategoryId()):"",
				electronicScaleDataDto.getPackingUnit(),
				electronicScaleDataDto.getWeighingType() == 0? "称重":"计份",
				Utils.greaterZero(electronicScaleDataDto.getShelfLife())?electronicScaleDataDto.getShelfLife()+"天":"",
				electronicScaleDataDto.getBarCodeNo()
		};
		if(isExport) {
			return data;
		}
		return convertString(electronicScaleDataDto.isPromotion(),data);
	}

	/**
	 * The first call asks the scale service for the latest type and falls back to the first enum
	 * constant if none; later calls reuse the cached value without querying again.
	 */
	private ElectronicScaleType resolveCurrentScaleType() {
		if (currentScaleType == null) {
			currentScaleType = GetSqlite.getInstance().getElectronicScaleService().selectLatestElectronicScaleType();
		}
		if (currentScaleType == null) {
			currentScaleType = ElectronicScaleType.values()[0];
		}
		return currentScaleType;
	}

	/**
	 * Commodity id to tick state; an absent id counts as ticked. Instance initialisers run before
	 * the constructor body, so the map exists before the table is built.
	 */
	private final Map<Long,Boolean> checkedMap = new HashMap<>();
}
