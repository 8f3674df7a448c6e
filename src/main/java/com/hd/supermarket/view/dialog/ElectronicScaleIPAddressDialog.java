/*
 * Shows a dialog for managing electronic-scale network addresses, backed by the SQLite scale
 * service, with a Mettler Toledo layout and a layout shared by the other scale types. The inner
 * table loads records through getData and getRowData, and electronicScaleList keeps the loaded
 * list so that clicks and edits can be mapped back to records by row. Each accepted cell edit is
 * saved at once, inserting records that have no id and updating the rest. Clicking the test column
 * probes the row's address off the event thread and reports the result back on it. A static
 * callback set by loadDialog runs when the close button is pressed and is cleared on dispose.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.common.callback.ICall;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.ElectronicScaleType;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MaskLayerDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class ElectronicScaleIPAddressDialog extends JBaseDialog {

    /**
     * Static, so it is shared by every instance. The three-argument loadDialog sets it, dispose
     * sets it to null, and the single-argument loadDialog leaves it as it is.
     */
    private static ICall callback;

    private static String title = "电子秤IP地址管理";
    private static String close = "关闭";

    /**
     * Records from the last getData call, read by the mouse listener and by setValueAt using the
     * table row as the list index.
     */
    private List<ElectronicScale> electronicScaleList;

    /**
     * Window that setMaskLayerVisible covers or uncovers with the mask layer.
     */
    private Window onwner;
    /**
     * METTLER_TELEDO selects the ten-column layout with model, port, scale number and device
     * columns; any other value selects the six-column layout with a type picker.
     */
    private ElectronicScaleType electronicScaleType;

    private JDataTable<ElectronicScale> table;

    private JButton addBtn;
    private JButton delBtn;

    private JLabel msgLable;

    protected ElectronicScaleIPAddressDialog(ElectronicScaleType electronicScaleType) {
        super(title);
        onwner = MainFrame.getInstance();
        this.electronicScaleType = electronicScaleType;
        initComponents();
    }

    protected ElectronicScaleIPAddressDialog(Window onwner, ElectronicScaleType electronicScaleType) {
        super(title);
        this.onwner = onwner;
        this.electronicScaleType = electronicScaleType;
        initComponents();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Clearing the static field keeps a later dialog from running this dialog's callback.
        callback = null;
    }

    protected void initBtnPanelLayout() {
        super.initBtnPanelLayout();
        // The confirm button is relabelled as the close button and is the only button left
        // visible.
        btnConfirm.setText(close);
        btnCancel.setVisible(false);
    }

    protected Component contentPanel() {
        table = new IPAddressTable();

        JPanel panel = new JPanel(new BorderLayout());
        JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        msgLable = new JLabel("");
        msgLable.setForeground(ColorConfig.COMMON_ORANGE);
        northPanel.add(msgLable);

        addBtn = new JButton("增加");
        addBtn.setForeground(Color.WHITE);
        addBtn.setBackground(ColorConfig.COMMON_ORANGE);
        northPanel.add(addBtn);
        panel.add(northPanel, "North");

        delBtn = new JButton("删除");
        delBtn.setForeground(Color.WHITE);
        delBtn.setBackground(ColorConfig.COMMON_ORANGE);
        northPanel.add(delBtn);
        panel.add(northPanel, "North");

        // The table's scroll pane fills the centre, below a right-aligned strip holding the
        // message label and the add and delete buttons.
        panel.add(table.getJScrollPane(), "Center");
        panel.setPreferredSize(new Dimension(700, 300));
        return panel;
    }

    protected void bindListener() {
        super.bindListener();

        // The callback runs before dispose, because dispose sets the static field to null.
        btnConfirm.addActionListener(e -> {
            if (callback != null) {
                callback.call();
            }

            dispose();
        });


        delBtn.addActionListener(e -> {
            // Stopping the editor first commits any pending edit through setValueAt before the row
            // is removed.
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
            int row = table.getSelectedRow();

            if (row >= 0) {
                // A record with no id has no database row, so it is only removed from the table
                // model.
                if (table.getSelectedEntity().getId() != null) {
                    GetSqlite.getInstance().getElectronicScaleService().deleteByPrimaryKey(table.getSelectedEntity().getId());
                }
                ((DefaultTableModel) table.getModel()).removeRow(row);
            } else
                MessageDialog.show("请选择要删除的行");

            // Reloads even when nothing was selected.
            table.search();
        });

        addBtn.addActionListener(e -> {

            // Does nothing while the last row's first cell is empty.
            if (table.getRowCount() > 0 && table.getValueAt(table.getRowCount() - 1, 0).equals("")) {
                return;
            }

            // A default record of this dialog's scale type is stored first and the table reloaded,
            // then editing starts on the IP column of the last row, where the new record is
            // expected to appear.
            ElectronicScale electronicScale = GetSqlite.getInstance().getElectronicScaleService().createDefault(electronicScaleType);
            GetSqlite.getInstance().getElectronicScaleService().insert(electronicScale);
            table.search();

            setEdit(table.getRowCount() - 1, 1);
        });

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int rowIndex = table.getSelectedRow();
                int columnIndex = table.getSelectedColumn();
                // The test column is the last one: index 9 of the ten Mettler columns, or index 5
                // of the six others.
                int testColumn = electronicScaleType == ElectronicScaleType.METTLER_TELEDO ? 9 : 5;
                if (columnIndex == testColumn) {
                    // The bounds check guards against a click outside any row (index -1) and
                    // against a list shorter than the table.
                    if (rowIndex >= 0 && electronicScaleList != null && rowIndex < electronicScaleList.size()) {

                        testConnection(electronicScaleList.get(rowIndex));
                    }
                    return;
                }

                // The IP column (1) is skipped here and relies on the table's single-click editor
                // instead.
                if (columnIndex != 1) {
                    setEdit(rowIndex, columnIndex);
                }
            }
        });
    }

    private void testConnection(ElectronicScale data) {
        String ip = data.getIpAddress();

        //校验IP地址
        if (Utils.isEmpty(ip)) {
            MessageDialog.show("请先填写该行IP地址");
            return;
        }

        // A null port becomes 0 and takes the host-reachability branch. So does a negative port.
        int port = data.getPort() == null ? 0 : data.getPort();

        // The probe can block for up to three seconds, so it is handed to ThreadTool.execute, and
        // the message is posted back with invokeLater for display.
        ThreadTool.execute(() -> {
            String msg;

            long start = System.currentTimeMillis();

            // With a port, for example 3001, this is a TCP connect to ip:3001 with a 3000 ms
            // limit, and the message includes the elapsed milliseconds. Without a port,
            // InetAddress.isReachable is used with the same limit.
            if (port > 0) {
                // IP+端口连接测试
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ip, port), 3000); // 3秒超时
                    msg = "IP连通正常：" + ip + ":" + port + "（耗时 " + (System.currentTimeMillis() - start) + "ms）";
                } catch (Exception ex) {
                    msg = "IP连接失败：" + ip + ":" + port;
                }
            } else {
                // 无端口时检测主机是否可达
                try {
                    boolean reachable = InetAddress.getByName(ip).isReachable(3000);
                    msg = reachable ? "IP连通正常：" + ip : "IP无法连通：" + ip;
                } catch (Exception ex) {
                    msg = "IP无法连通：" + ip;
                }
            }

            String finalMsg = msg;
            SwingUtilities.invokeLater(() -> {
                MessageDialog.show(finalMsg);
            });
        });
    }

    private void setEdit(int rowIndex, int columnIndex) {
        // Stopping the current edit first saves it through setValueAt before another cell is
        // opened.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        table.editCellAt(rowIndex, columnIndex);
        // Focusing the shared String editor component fires the focus listener set up in
        // IPAddressTable, so the cell's text is selected and typing replaces it.
        DefaultCellEditor dce = (DefaultCellEditor) table.getDefaultEditor(String.class);
        if (dce != null) {
            Component c = dce.getComponent();
            c.requestFocusInWindow();//取得焦点
        }
        table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
    }

    class IPAddressTable extends JDataTable<ElectronicScale> {

        /**
         * Row counter for the first column: getData resets it to 0 and each getRowData call
         * increments it, so rows are numbered from 1.
         */
        int index = 0;

        private com.hd.supermarket.swing.JComboBox comboBox;
        private com.hd.supermarket.swing.JComboBox typeComboBox;

        /**
         * Default port for each Mettler model, used by setValueAt when the model column changes.
         */
        private Map<String, Integer> portMap = new HashMap<>();

        IPAddressTable() {

            DefaultCellEditor dce = (DefaultCellEditor) getDefaultEditor(String.class);
            if (dce != null) {
                // One click starts editing text cells, and the focus listener selects the existing
                // text.
                dce.setClickCountToStart(1);
                Component c = dce.getComponent();
                if (c instanceof JTextComponent) {
                    ((JTextComponent) c).addFocusListener(new FocusAdapter() {
                        @Override
                        public void focusGained(FocusEvent e) {

                            ((JTextComponent) c).selectAll();//选择文本

                        }
                    });
                }


            }

            if (electronicScaleType == ElectronicScaleType.METTLER_TELEDO) {
                showHorizontalScrollBar();
                comboBox = new com.hd.supermarket.swing.JComboBox<>();
                // The two lists are parallel, seven entries each, so scaleTypes[i] maps to
                // ports[i]. For example, "bPlus" maps to 2305 and "8442" maps to 3001.
                String[] scaleTypes = "RL00,bCom/bPro,bPlus,8442,bMobile/bDrive,i15,bTwin/bHigh".split(",");
                String[] ports = "3001,3001,2305,3001,2305,3001,3001".split(",");
                for (int i = 0; i < scaleTypes.length; i++) {
                    comboBox.addItem(new JOption(scaleTypes[i], scaleTypes[i]));
                    portMap.put(scaleTypes[i], Integer.valueOf(ports[i]));
                }

            } else {
                typeComboBox = new com.hd.supermarket.swing.JComboBox<>();
                // Every scale type except METTLER_TELEDO is offered, with its display name as the
                // label and the enum constant as the value.
                for (ElectronicScaleType type : ElectronicScaleType.values()) {
                    if (type != ElectronicScaleType.METTLER_TELEDO) {
                        typeComboBox.addItem(new JOption(type.getElectronicScaleTypeName(), type));
                    }
                }
            }
        }

        @Override
        protected List<ElectronicScale> getData(Map<String, Object> params) {
            index = 0;
            if (electronicScaleType == ElectronicScaleType.METTLER_TELEDO) {
                // Only records of this dialog's type are loaded. The result is stored as returned,
                // after logging any failure message to stderr.
                ServiceResult<List<ElectronicScale>> result = GetSqlite.getInstance().getElectronicScaleService().selectListByElectronicScaleType(electronicScaleType);
                if (result.isFailure()) {
                    System.err.println(result.getMsg());
                }
                electronicScaleList = result.getResult();
                return electronicScaleList;
            } else {
                ServiceResult<List<ElectronicScale>> result = GetSqlite.getInstance().getElectronicScaleService().selectAllShopList();
                if (result.isFailure()) {
                    System.err.println(result.getMsg());
                }
                // A null result becomes an empty list, so this branch never leaves
                // electronicScaleList null.
                electronicScaleList = result.getResult() == null ? new ArrayList<>() : result.getResult();
                return electronicScaleList;
            }
        }

        @Override
        protected String[] getRowData(ElectronicScale electronicScale) {
            index++;
            if (electronicScaleType == ElectronicScaleType.METTLER_TELEDO) {
                // Column order must match getColumnNames. The stored type string goes through
                // ElectronicScaleType.valueOf, which throws IllegalArgumentException for a name
                // that is not an enum constant. A null port is rendered as the text "null" by the
                // concatenation.
                return new String[]{"" + index, electronicScale.getIpAddress(), electronicScale.getDeptGroup(), dateToString(electronicScale.getLastSendTime()), ElectronicScaleType.valueOf(electronicScale.getElectronicScaleType()).getElectronicScaleTypeName(), electronicScale.getScaleType(), electronicScale.getPort() + "", electronicScale.getScaleNo(), electronicScale.getDeviceId(), "测试"};
            } else {
                return new String[]{"" + index, electronicScale.getIpAddress(), electronicScale.getDeptGroup(), dateToString(electronicScale.getLastSendTime()), ElectronicScaleType.valueOf(electronicScale.getElectronicScaleType()).getElectronicScaleTypeName(), "测试"};
            }
        }

        private String dateToString(Date date) {
            // Both null and the epoch time 0 are shown as an empty cell.
            if (date == null || date.getTime() == 0) {
                return "";
            }
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);

        }

        @Override
        protected String[] getColumnNames() {
            if (electronicScaleType == ElectronicScaleType.METTLER_TELEDO) {
                return new String[]{"序号", "IP地址", "备注", "最后发送时间", "类型", "型号", "端口号", "秤号", "设备号", "测试"};
            } else {
                return new String[]{"序号", "IP地址", "备注", "最后发送时间", "秤型号", "测试"};
            }
        }

        @Override
        protected int[] getColumnWidth() {
            if (electronicScaleType == ElectronicScaleType.METTLER_TELEDO) {
                // In this layout the type column, index 4, is given width 0.
                return new int[]{50, 150, 150, 150, 0, 150, 100, 100, 100,60};
            } else {
                return new int[]{50, 150, 150,150, 150,60};
            }

        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // IP and remark are editable in both layouts. Index, last send time and test cells
            // never are.
            if (column == 1 || column == 2) return true;
            if (electronicScaleType == ElectronicScaleType.METTLER_TELEDO) {
                if (column >= 5 && column <= 8) return true;
            } else {
                if (column == 4) return true;
            }

            return false;
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {

            if (electronicScaleType == ElectronicScaleType.METTLER_TELEDO) {
                if (column == 5) {
                    // A new editor is built on each call, but it always wraps the same shared
                    // combo box.
                    return new MyComboxEditor(comboBox);
                }
            } else {
                if (column == 4) {
                    return new MyComboxEditor(typeComboBox);
                }
            }


            return super.getCellEditor(row, column);
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            // The row indexes electronicScaleList directly, while writes to the model go through
            // convertRowIndexToModel.
            ElectronicScale data = electronicScaleList.get(row);
            switch (column) {
                case 1:
                    //校验IP地址
                    if (!Utils.validateIPAddress(aValue.toString())) {
                        // An invalid IP shows a message and returns before anything is saved or
                        // written to the cell.
                        MessageDialog.show("IP地址设置错误");
                        return;
                    }
                    data.setIpAddress(aValue.toString());
                    break;
                case 2:
                    data.setDeptGroup(aValue.toString());
                    break;
                case 4:
                    // The type column saves the record and schedules a reload on its own. It then
                    // returns, so the shared save and cell write below are skipped. A value that
                    // is not a JOption changes nothing.
                    if (aValue instanceof JOption) {
                        ElectronicScaleType newType = (ElectronicScaleType) ((JOption) aValue).getValue();
                        data.setElectronicScaleType(newType.name());
                        if (data.getId() == null) {
                            GetSqlite.getInstance().getElectronicScaleService().insert(data);
                            getModel().setValueAt(data.getId(), convertRowIndexToModel(row), 0);
                        } else {
                            GetSqlite.getInstance().getElectronicScaleService().updateByPrimaryKeySelective(data);
                        }
                        SwingUtilities.invokeLater(() -> {
                            table.search();
                        });
                    }
                    return;
                case 5:
                    data.setScaleType(aValue.toString());
                    // The port comes from portMap, so a model string that is not in the map sets
                    // the port to null. The port is then written through getModel() rather than
                    // this table's setValueAt, so the write does not run this method again.
                    data.setPort(portMap.get(data.getScaleType()));
                    getModel().setValueAt(data.getPort(), convertRowIndexToModel(row), convertColumnIndexToModel(6));
                    break;
                case 6:
                    // A non-numeric value is rejected here, before the port is set or anything is
                    // saved.
                    try {
                        data.setPort(Integer.valueOf(aValue.toString()));
                    } catch (NumberFormatException ex) {
                        MessageDialog.show("端口号设置错误");
                        return;
                    }
                    break;
                case 7:
                    data.setScaleNo(aValue.toString());
                    break;
                case 8:
                    data.setDeviceId(aValue.toString());
                    break;
            }
            // A record without an id is inserted, and its id is then written into the model's
            // first column. Any other record is updated selectively.
            if (data.getId() == null) {
                GetSqlite.getInstance().getElectronicScaleService().insert(data);
                getModel().setValueAt(data.getId(), convertRowIndexToModel(row), 0);
            } else {
                GetSqlite.getInstance().getElectronicScaleService().updateByPrimaryKeySelective(data);
            }
            // The cell shows the new value only after the record has been saved.
            getModel().setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));

        }

    }


    @Override
    protected void setMaskLayerVisible(boolean v) {
        if (v) {
            // Masks the owner window while the dialog is visible and removes the mask when it is
            // hidden.
            MaskLayerDialog.showing(onwner);
        } else {
            MaskLayerDialog.hidden(onwner);
        }
    }

    public static void loadDialog(ElectronicScaleType electronicScaleType) {

        // Builds the dialog over MainFrame.getInstance() and leaves any static callback in place.
        new ElectronicScaleIPAddressDialog(electronicScaleType);
    }


    public static void loadDialog(ElectronicScaleType electronicScaleType, Window onwner, ICall callback) {
        // The callback must be stored before construction, because the close button's listener
        // reads the static field when pressed.
        ElectronicScaleIPAddressDialog.callback = callback;
        new ElectronicScaleIPAddressDialog(onwner, electronicScaleType);
    }

    /**
     * Wraps a combo box so that type and model cells are edited by choosing from a list.
     */
    class MyComboxEditor extends DefaultCellEditor {

        public MyComboxEditor(JComboBox comboBox) {
            super(comboBox);
        }
    }
}
