/*
 * Drives the cash-register peripheral settings panels and the sale-time device calls through their
 * Swing components, reading private fields by reflection, and checks both the saved configuration
 * and the bytes that cross the serial lines. When the class loads, three socat pseudo-terminal
 * pairs are made and the till ends are handed to rxtx through a system property. Tests then read
 * or write the device end with plain file streams while the program opens the till end. Panel work
 * runs on the event thread through onEdt; clicks that open modal dialogs are queued with
 * invokeLater so the test thread can keep reading the port. After all tests, open ports are closed
 * before socat is stopped.
 */
package com.hd.supermarket.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.hd.supermarket.DoublePlayer.DoubleScreenInfo;
import com.hd.supermarket.SerialPort.ClientDisplay;
import com.hd.supermarket.SerialPort.SerialData;
import com.hd.supermarket.SerialPort.SerialTool;
import com.hd.supermarket.SerialPort.SerialView;
import com.hd.supermarket.TillTest;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.type.ElectronicScaleType;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JCancelButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.ConsumeMachinePayDialog;
import com.hd.supermarket.view.dialog.ElectronicScaleDataDownloadDialog;
import com.hd.supermarket.view.panel.ConsumeMachinePanel;
import com.hd.supermarket.view.panel.DoubleScreenPanel;
import com.hd.supermarket.view.panel.ElectronicScalePanel;
import com.hd.supermarket.view.panel.ICCardPanel;
import com.hd.supermarket.view.panel.MoneyBoxPanel;
import com.hd.supermarket.view.panel.PeripheralElectronicScalePanel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gnu.io.SerialPort;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * 收银外设：双屏、客显、串口电子秤、钱箱、IC 卡、消费机与优信支付、条码秤。串口设备接在 socat 造的一对伪终端上：
 * 每台设备一对：程序打开前一端(rxtx 经 gnu.io.rxtx.SerialPorts 认得它)，测试在后一端读程序发出的字节、写秤的数据。
 */
class DevicesJobsTest extends TillTest {

    /** Till end and device end of each device's line: pole display, scale, consume machine. */
    static final List<Process> SOCAT = new ArrayList<>();
    /**
     * Static initialisers run in text order, so SOCAT already exists when each pair() adds its
     * process, and these three lines fix which pair serves the display, the scale and the machine.
     */
    static final String[] DISPLAY = pair();
    static final String[] SCALE = pair();
    static final String[] MACHINE = pair();

    static {
        // Set at class load, after the three pairs exist and before any test opens a port, so the
        // colon-joined list names the till end of each line.
        System.setProperty("gnu.io.rxtx.SerialPorts", String.join(":", DISPLAY[0], SCALE[0], MACHINE[0]));
    }

    static String[] pair() {
        try {
            // With -d -d socat logs each pty it makes as "PTY is" followed by its path; merging
            // stderr into stdout lets the reader below see those lines. raw,echo=0 passes bytes
            // unchanged and echoes nothing back to the writer.
            Process socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0", "pty,raw,echo=0").redirectErrorStream(true).start();
            SOCAT.add(socat);
            BufferedReader log = new BufferedReader(new InputStreamReader(socat.getInputStream()));
            List<String> ptys = new ArrayList<>();
            Pattern pty = Pattern.compile("PTY is (\\S+)");
            // Reads log lines until two pty paths are seen; if socat exits first, readLine gives
            // null and the matcher throws, which ends up in the catch below.
            while (ptys.size() < 2) {
                Matcher m = pty.matcher(log.readLine());
                if (m.find()) {
                    ptys.add(m.group(1));
                }
            }
            // The first path logged becomes index 0, the till end, and the second becomes index 1,
            // the device end.
            return ptys.toArray(new String[0]);
        } catch (Exception e) {
            // Any failure here stops class initialisation, so every test in the class fails rather
            // than running against a half-built line.
            throw new IllegalStateException(e);
        }
    }

    /** The program's ports are closed before their lines go: rxtx dies on a line that hangs up under it. */
    @AfterAll
    void stopSocat() throws Exception {
        // OPENED is a private static map in SerialTool whose values are the ports the program
        // holds open.
        Field opened = SerialTool.class.getDeclaredField("OPENED");
        opened.setAccessible(true);
        // The values are copied into a new list first, so the loop does not walk the map's live
        // view while closePort runs.
        for (Object port : new ArrayList<>(((Map<?, ?>) opened.get(null)).values())) {
            SerialTool.closePort((SerialPort) port);
        }
        // Only after every open port is closed are the socat processes ended.
        SOCAT.forEach(Process::destroy);
    }

    /**
     * Looks only at fields declared on the owner's own runtime class, not its superclasses, and
     * throws NoSuchFieldException for any other name.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** What the device end received within the time, read as it arrives. */
    static byte[] received(InputStream device, int millis) throws Exception {
        // Collects every byte read during the window; it never returns early, so each call takes
        // at least millis. For example, received(device, 1500) returns after about 1.5 s with
        // everything that arrived in that time.
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Polls every 50 ms, draining all bytes available at each pass before sleeping again.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            while (device.available() > 0) {
                got.write(device.read());
            }
        }
        return got.toByteArray();
    }

    /**
     * Selects each item whose text matches, so the last match wins; the assertion then fails the
     * test if no item carried the text.
     */
    static void select(JComboBox<JOption> combo, String text) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (text.equals(combo.getItemAt(i).getText())) {
                combo.setSelectedIndex(i);
            }
        }
        assertEquals(text, combo.getSelectedItem().getText());
    }

    /**
     * The device tests finish with a ConfirmDialog; disposing it on the event thread lets the
     * queued click that opened it return.
     */
    static void closeConfirm() throws Exception {
        Window confirm = waitForWindow(w -> w instanceof ConfirmDialog);
        onEdt(() -> {
            confirm.dispose();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    @Test
    void thePoleDisplayTestSendsThePriceAndTheSalesFollowItsSettings() throws Exception {
        // The panel is built on the event thread, and the device end is opened before the test
        // button is clicked.
        DoubleScreenPanel panel = onEdt(DoubleScreenPanel::new);
        try (InputStream device = new FileInputStream(DISPLAY[1])) {
            onEdt(() -> {
                // the serial port list holds the till's port
                select((JComboBox<JOption>) field(panel, "jComboBox1"), DISPLAY[0]);
                return null;
            });
            // Queued rather than run through onEdt, since the click ends in a modal confirm dialog
            // that would block the test thread before it reads the port.
            SwingUtilities.invokeLater(((AbstractButton) field(panel, "jButton1"))::doClick);
            // ESC @ (reset), ESC s 1 (unit price lamp), ESC Q A 1.23 CR
            assertEquals("\u001b@\u001bs1\u001bQA1.23\r", new String(received(device, 1500), StandardCharsets.US_ASCII));
            assertTrue(waitForText("客显上是否显示：单价 1.23"));
            closeConfirm();

            // while sales: only when switched on
            ConfigProperties.setString(ConfigProperties.DISPLAY_PORT, DISPLAY[0]);
            // With the display switch off, a sale-time send must put nothing on the line within
            // half a second.
            ConfigProperties.setString(ConfigProperties.DISPLAY_CHECK, "false");
            ClientDisplay.sendData("25.80", "2");
            assertEquals(0, received(device, 500).length);
            // Clicking the panel's checkbox is what turns the switch on, as the next assertion
            // checks in the stored configuration.
            onEdt(() -> {
                ((JCheckBox) field(panel, "jCheckBox1")).doClick();
                return null;
            });
            assertEquals("true", ConfigProperties.getString(ConfigProperties.DISPLAY_CHECK));
            ClientDisplay.sendData("25.80", "2");
            // A sale-time send has no reset. The second argument picks the lamp and the first is
            // the amount, so sendData("25.80", "2") gives ESC s 2, then ESC Q A 25.80 CR.
            assertEquals("\u001bs2\u001bQA25.80\r", new String(received(device, 1000), StandardCharsets.US_ASCII));
        } finally {
            // The switch is left off for later tests, whatever the assertions did.
            ConfigProperties.setString(ConfigProperties.DISPLAY_CHECK, "false");
        }
    }

    @Test
    void theAdvertScreenSettingIsKept() throws Exception {
        DoubleScreenPanel panel = onEdt(DoubleScreenPanel::new);
        JCheckBox advert = (JCheckBox) field(panel, "chkTS");
        boolean was = advert.isSelected();
        onEdt(() -> {
            advert.doClick();
            return null;
        });
        // The DOUBLE_SCREEN setting is stored as JSON; parsing it back shows the click flipped the
        // saved flag.
        DoubleScreenInfo saved = JSON.parseObject(ConfigProperties.getString(ConfigProperties.DOUBLE_SCREEN), DoubleScreenInfo.class);
        assertEquals(!was, saved.isOpenDoubleScreen());
        // A second click puts the setting back to what it was before the test.
        onEdt(() -> {
            advert.doClick();
            return null;
        });
    }

    /**
     * The till asks the scale with ENQ; the scale's answer (顶尖 PS1: the weight before "KG") is shown.
     */
    @SuppressWarnings("unchecked")
    @Test
    void theSerialScaleTestAsksTheScaleForItsWeight() throws Exception {
        PeripheralElectronicScalePanel panel = onEdt(PeripheralElectronicScalePanel::getInstance);
        onEdt(() -> {
            panel.load();
            select((JComboBox<JOption>) field(panel, "jComboBox4"), SCALE[0]);
            // 顶尖电子称PS1: asked with ENQ
            ((JComboBox<JOption>) field(panel, "jComboBox3")).setSelectedIndex(0);
            return null;
        });
        try (InputStream scale = new FileInputStream(SCALE[1])) {
            // Queued because the click waits on the scale and then shows a modal confirm dialog.
            SwingUtilities.invokeLater(((AbstractButton) field(panel, "jButton2"))::doClick);
            // the till reads the scale 900 ms after asking
            assertEquals("0500", String.format("%02X%02X", (Object[]) toObjects(received(scale, 400))));
            // The answer goes through a second stream on the same device end, closed at once so
            // the bytes are written before the till reads.
            try (OutputStream answer = new FileOutputStream(SCALE[1])) {
                answer.write("   1.250KG".getBytes());
            }
            // shownTexts is printed if the assertion fails, showing what the till displayed
            // instead.
            assertTrue(waitForText("获取到电子称重量为：1.250"), shownTexts().toString());
            closeConfirm();
        } finally {
            // Closing the serial link here lets the next scale test open the same port afresh.
            SerialView.closeSerial();
        }
    }

    /**
     * 大华 ACS sends its readings unasked, each line ending in LF CR; a read that ends inside the next line keeps
     * that line's start, so the next reading is whole.
     */
    @SuppressWarnings("unchecked")
    @Test
    void theAcsScaleReadingIsWholeWhenItsLineArrivesInTwoReads() throws Exception {
        PeripheralElectronicScalePanel panel = onEdt(PeripheralElectronicScalePanel::getInstance);
        JComboBox<JOption> ports = (JComboBox<JOption>) field(panel, "jComboBox4");
        // An item with empty text serves only as a marker to tell when load has listed the ports
        // again.
        JOption unlisted = new JOption("");
        onEdt(() -> {
            panel.load();
            // load lists the ports again later, dropping this one and choosing the saved port
            ports.addItem(unlisted);
            return null;
        });
        // Polls up to 200 × 50 ms, about 10 s, until the marker is no longer the last item, so the
        // port chosen below is not undone by that later listing.
        for (int i = 0; i < 200 && onEdt(() -> ports.getItemAt(ports.getItemCount() - 1) == unlisted); i++) {
            Thread.sleep(50);
        }
        onEdt(() -> {
            select(ports, SCALE[0]);
            // 大华电子称ACS
            ((JComboBox<JOption>) field(panel, "jComboBox3")).setSelectedIndex(1);
            return null;
        });
        Field opened = SerialTool.class.getDeclaredField("OPENED");
        opened.setAccessible(true);
        // Closes any port left open, so OPENED gains the scale port only when the click below
        // opens it.
        SerialView.closeSerial();
        try (OutputStream scale = new FileOutputStream(SCALE[1])) {
            SwingUtilities.invokeLater(((AbstractButton) field(panel, "jButton2"))::doClick);
            // Waits up to 500 × 20 ms, about 10 s, for the click to open the scale's port.
            for (int i = 0; i < 500 && !((Map<?, ?>) opened.get(null)).containsKey(SCALE[0]); i++) {
                Thread.sleep(20);
            }
            assertTrue(((Map<?, ?>) opened.get(null)).containsKey(SCALE[0]));
            // the till reads the scale 900 ms after opening it
            Thread.sleep(100);
            // The first write is one whole line plus "1", the start of the next.
            scale.write("1250 g\n\r1".getBytes(StandardCharsets.US_ASCII));
            // The pause keeps the two writes in separate reads. The kept "1" and "250 g" then join
            // as "1250 g", shown as 1.250.
            Thread.sleep(250);
            scale.write("250 g\n\r".getBytes(StandardCharsets.US_ASCII));
            assertTrue(waitForText("获取到电子称重量为：1.250"), shownTexts().toString());
            closeConfirm();
        } finally {
            SerialView.closeSerial();
        }
    }

    /**
     * Boxes each byte so String.format receives them as separate varargs rather than one array
     * object.
     */
    static Object[] toObjects(byte[] bytes) {
        Object[] all = new Object[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            all[i] = bytes[i];
        }
        return all;
    }

    @Test
    void theCashDrawerSettingsAreSaved() throws Exception {
        MoneyBoxPanel panel = onEdt(MoneyBoxPanel::getInstance);
        onEdt(() -> {
            panel.load();
            return null;
        });
        // Waits up to 5 s until the port list has a selection, so the checkbox click below happens
        // after load has finished filling the panel.
        for (int i = 0; i < 100 && onEdt(() -> ((JComboBox<?>) field(panel, "jComboBox4")).getSelectedItem()) == null; i++) {
            Thread.sleep(50);
        }
        JCheckBox enable = (JCheckBox) field(panel, "chkTS");
        boolean was = enable.isSelected();
        onEdt(() -> {
            enable.doClick();
            return null;
        });
        // The stored value is text, so the flipped boolean is compared as "true" or "false".
        assertEquals(String.valueOf(!was), ConfigProperties.getString(ConfigProperties.MONEY_CHECK_BOX));
        onEdt(() -> {
            enable.doClick();
            return null;
        });
    }

    @Test
    void theIcCardReaderSwitchIsKept() throws Exception {
        ICCardPanel panel = onEdt(ICCardPanel::getInstance);
        JCheckBox enable = (JCheckBox) field(panel, "chkEnableCard");
        boolean was = enable.isSelected();
        onEdt(() -> {
            enable.doClick();
            return null;
        });
        // A second click below restores the switch to its starting state.
        assertEquals(!was, ConfigProperties.cardReaderOpen());
        onEdt(() -> {
            enable.doClick();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    @Test
    void theConsumeMachineExcludesYouxinPayAndItsTestChargesOneCent() throws Exception {
        // Youxin pay is switched on first, so turning the machine on must switch it off.
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_OPEN, "true");
        ConsumeMachinePanel panel = onEdt(ConsumeMachinePanel::new);
        JCheckBox enable = (JCheckBox) field(panel, "chkEnableCard");
        try (InputStream device = new FileInputStream(MACHINE[1])) {
            // Waits past MessageDialog's 1.5 s, so the warning below is not dropped as too close
            // to an earlier message.
            Thread.sleep(1600);
            onEdt(() -> {
                // If the machine is already on, it is turned off first, so the final click always
                // turns it on and shows the warning.
                if (enable.isSelected()) {
                    enable.doClick();
                }
                enable.doClick();
                return null;
            });
            assertTrue(waitForText("消费机与优信支付互斥，已关闭优信支付"));
            assertFalse(ConfigProperties.youxinPayOpen());
            assertEquals("true", ConfigProperties.getString(ConfigProperties.CONSUME_MACHINE_OPEN));

            onEdt(() -> {
                select((JComboBox<JOption>) field(panel, "cmbPort"), MACHINE[0]);
                ((AbstractButton) field(panel, "btnTest")).doClick();
                return null;
            });
            // The test button sends a one-cent charge frame to the machine's port, read from the
            // device end.
            byte[] frame = received(device, 1500);
            // the amount, 1 cent in 4 bytes
            String hex = new java.math.BigInteger(1, frame).toString(16);
            assertTrue(frame.length > 4 && hex.contains("00000001"), hex);
        } finally {
            // One click turns the machine back off, since the test left it on.
            onEdt(() -> {
                enable.doClick();
                return null;
            });
        }
    }

    /**
     * The machine's port is the default COM1, which this till has not got, and no port is open yet (as after the
     * start): the order cannot be sent.
     */
    @Test
    void aConsumeMachineOrderThatCannotBeSentFailsAtOnce() throws Exception {
        // The configured port is kept so the finally block can restore it.
        String port = ConfigProperties.consumeMachinePort();
        ConfigProperties.setString(ConfigProperties.CONSUME_MACHINE_PORT, "COM1");
        SerialData.closeSerial();
        // With the link closed and its port reference cleared, no port is open, as at start-up.
        SerialData.serialPort = null;
        BaseDto[] result = new BaseDto[1];
        // loadDialog blocks while its modal dialog is up, so it runs later on the event thread and
        // leaves its result in the array.
        SwingUtilities.invokeLater(() -> result[0] = ConsumeMachinePayDialog.loadDialog(new BigDecimal("1.00")));
        try {
            noPortSaid();
            closeDialogs();
            // After the dialogs are closed, waits up to 5 s for loadDialog to return its result.
            for (int i = 0; i < 100 && result[0] == null; i++) {
                Thread.sleep(50);
            }
            assertEquals(BaseDto.ERROR_CODE, result[0].getCode());
            assertEquals("串口未打开", result[0].getMsg());
        } finally {
            closeDialogs();
            ConfigProperties.setString(ConfigProperties.CONSUME_MACHINE_PORT, port);
        }
    }

    /** The consume-machine pay dialog, once it says that its port is not open. */
    private static Window noPortSaid() throws Exception {
        // The dialog shows its status in the text field named payCode.
        Window dialog = waitForWindow(w -> w instanceof ConsumeMachinePayDialog);
        JTextField said = (JTextField) components(dialog).stream().filter(c -> "payCode".equals(c.getName())).findFirst().get();
        // well before the 30 s the dialog waits for a payment in progress
        for (int i = 0; i < 100 && !"串口未打开".equals(onEdt(said::getText)); i++) {
            // Polls up to 100 × 50 ms until the field shows the port-not-open text.
            Thread.sleep(50);
        }
        assertEquals("串口未打开", onEdt(said::getText));
        return dialog;
    }

    /** As above; the cashier cancels, and the cancel cannot be sent either. */
    @Test
    void aConsumeMachineCancelThatCannotBeSentKeepsItsError() throws Exception {
        String port = ConfigProperties.consumeMachinePort();
        ConfigProperties.setString(ConfigProperties.CONSUME_MACHINE_PORT, "COM1");
        SerialData.closeSerial();
        SerialData.serialPort = null;
        SwingUtilities.invokeLater(() -> ConsumeMachinePayDialog.loadDialog(new BigDecimal("1.00")));
        try {
            Window dialog = noPortSaid();
            onEdt(() -> {
                ((AbstractButton) components(dialog).stream().filter(c -> c instanceof JCancelButton).findFirst().get()).doClick();
                return null;
            });
            assertFalse(dialog.isShowing());
            // The result kept after the cancel still carries code 2 and the port error, not a
            // cancel outcome.
            assertEquals(2, ConsumeMachinePayDialog.payObject.getIntValue("code"));
            assertEquals("串口未打开", ConsumeMachinePayDialog.payObject.getString("msg"));
        } finally {
            closeDialogs();
            ConfigProperties.setString(ConfigProperties.CONSUME_MACHINE_PORT, port);
        }
    }

    /** 散装卤蛋 (休闲零食) and 散装大米 (粮油): unticking 大米, its category's last row, leaves 卤蛋 alone and ticked. */
    @Test
    void untickingTheLastScaleGoodsOfACategoryLeavesTheOtherCategorysTicks() throws Exception {
        ElectronicScalePanel panel = onEdt(ElectronicScalePanel::getInstance);
        JTable table = (JTable) field(panel, "table");
        onEdt(() -> {
            // Showing the panel loads its goods table.
            panel.setVisible(true);
            return null;
        });
        try {
            // Column 4 holds the goods name and column 0 its tick; both rows start ticked.
            assertEquals(List.of("散装大米", "散装卤蛋"), onEdt(() -> columnOf(table, 4)));
            assertEquals(List.of("true", "true"), onEdt(() -> columnOf(table, 0)));
            onEdt(() -> {
                // Starts editing the tick cell of row 0, 大米, then clicks the editor's checkbox to
                // untick it.
                table.editCellAt(0, 0);
                ((AbstractButton) table.getEditorComponent()).doClick();
                return null;
            });
            // The unticked row leaves the table, and 卤蛋 keeps its tick.
            assertEquals(List.of("散装卤蛋"), onEdt(() -> columnOf(table, 4)));
            assertEquals(List.of("true"), onEdt(() -> columnOf(table, 0)));
        } finally {
            // 大米 ticked again under a fresh tree, as the download case expects
            onEdt(() -> {
                panel.setVisible(true);
                // Any edit still open is cancelled, so the reload below starts clean.
                if (table.isEditing()) {
                    table.getCellEditor().cancelCellEditing();
                }
                // Re-ticks row 0 only if it reads false, so the restore does not untick it again.
                if ("false".equals(String.valueOf(table.getValueAt(0, 0)))) {
                    table.editCellAt(0, 0);
                    ((AbstractButton) table.getEditorComponent()).doClick();
                }
                return null;
            });
        }
    }

    /**
     * Each cell is read through String.valueOf, so a Boolean tick reads "true" and an empty cell
     * reads "null".
     */
    static List<String> columnOf(JTable table, int column) {
        List<String> cells = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            cells.add(String.valueOf(table.getValueAt(row, column)));
        }
        return cells;
    }

    @Test
    void aScaleDownloadWritesTheScalesDataFileWithTheWeighedGoodsPluAndPrice() throws Exception {
        // a label scale as 条码秤 → IP设置 adds it, with its address and marked for download
        ElectronicScale scale = GetSqlite.getInstance().getElectronicScaleService().createDefault(ElectronicScaleType.values()[0]);
        scale.setIpAddress("127.0.0.1");
        scale.setDownload(1);
        GetSqlite.getInstance().getElectronicScaleService().insert(scale);
        // dataPath is a private static field in the scale data factory, giving where the download
        // writes its file.
        Field dataPath = Class.forName("com.hd.supermarket.service.impl.BalanceElectronicScaleDataFactory").getDeclaredField("dataPath");
        dataPath.setAccessible(true);
        File data = new File((String) dataPath.get(null));
        // The old file is removed, so the wait below sees only what this download writes.
        data.delete();

        ElectronicScalePanel panel = onEdt(ElectronicScalePanel::getInstance);
        // shown as MainPanel shows it: the scale data is loaded
        onEdt(() -> {
            panel.setVisible(true);
            return null;
        });
        // Waits up to 5 s until the panel has loaded its scale data list.
        for (int i = 0; i < 100 && field(panel, "scaleDataDtoList") == null; i++) {
            Thread.sleep(50);
        }
        onEdt(() -> {
            Component download = components(panel).stream().filter(c -> "download".equals(c.getName())).findFirst().get();
            for (MouseListener l : download.getMouseListeners()) {
                // The download control reacts to mouse presses, so a press is handed straight to
                // each of its listeners.
                l.mousePressed(new MouseEvent(download, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            }
            return null;
        });
        Window dialog = waitForWindow(w -> w instanceof ElectronicScaleDataDownloadDialog);
        try {
            onEdt(() -> {
                // btnConfirm is declared on JBaseDialog, so it is read through that class rather
                // than the dialog's own.
                Field confirm = JBaseDialog.class.getDeclaredField("btnConfirm");
                confirm.setAccessible(true);
                ((AbstractButton) confirm.get(dialog)).doClick();
                return null;
            });
            // Waits up to 10 s until the data file exists and is not empty.
            for (int i = 0; i < 200 && (!data.exists() || data.length() == 0); i++) {
                Thread.sleep(50);
            }
            // one line a goods: PLU, barcode, the weighed (24) or counted (26) number, name, price
            String lines = new String(Files.readAllBytes(data.toPath()), "GBK");
            assertTrue(lines.contains("11\t2100001\t24\t散装大米\t6.4\t"), lines);
            assertTrue(lines.contains("12\t2100002\t26\t散装卤蛋\t1.5\t"), lines);
        } finally {
            closeDialogs();
        }
    }
}
