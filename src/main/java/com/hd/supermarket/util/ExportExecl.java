/*
 * Template for writing a list of objects to a single-sheet legacy `.xls` workbook. A subclass
 * supplies `getRowData` to turn one item into cell strings. Either `export` overload writes
 * `titles` into row 0, one row per item from row 1 down, then writes the file at `path` + name and
 * reports IO errors in a `MessageDialog`. The first overload gives every data cell one shared
 * light-orange fill and reports success; the second picks a fill per row from a parallel color
 * list.
 */
package com.hd.supermarket.util;

import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.swing.MessageDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * 导出excel
 */
public abstract class ExportExecl<T> {

    static final String SUFFIX = ".xls";

    /**
     * The returned array's length sets how many cells the row gets, independent of
     * `titles.length`; a null array throws when its length is read.
     */
    public abstract String[] getRowData(T t);

    /**
     * @param titles
     * @param data
     */
    public final void export(String fullFileName, String path, String[] titles, List<T> data) {
        // 创建一个工作簿
        HSSFWorkbook workBook = new HSSFWorkbook();

        // 创建一个工作表
        HSSFSheet sheet = workBook.createSheet("Sheet");

        // 创建表头
        HSSFRow createRow = sheet.createRow(0);

        // 创建第一行各列
        for (int i = 0; i < titles.length; i++) {
            HSSFRichTextString text = new HSSFRichTextString(titles[i]);
            createRow.createCell(i).setCellValue(text);
        }

        // 创建带色列
        CellStyle style = workBook.createCellStyle();
        // Data starts at row 1 because row 0 holds the headers.
        int index = 1;
        for (int i = 0; i < data.size(); i++) {
            HSSFRow row = sheet.createRow(index);
            String[] rowData = getRowData(data.get(i));
            //　设置每行的值
            for (int j = 0; j < rowData.length; j++) {
                Cell cell = row.createCell(j);
                cell.setCellValue(rowData[j]);
                // A single style object is shared by every data cell, which keeps the workbook
                // within the `.xls` format's limit on distinct cell styles.
                style.setFillForegroundColor(IndexedColors.LIGHT_ORANGE.getIndex());
                style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                cell.setCellStyle(style);
            }
            index++;
        }
        try {
            // The suffix check is case-sensitive, so "report.XLS" becomes "report.XLS.xls".
            if (!fullFileName.endsWith(SUFFIX)) {
                fullFileName += SUFFIX;
            }
            // The name is appended directly to `path`, so `path` must end with a separator ("out/"
            // + "a.xls"). Try-with-resources closes the stream before the success message is
            // shown.
            try (OutputStream out = new FileOutputStream(path.concat(fullFileName))) {
                workBook.write(out);
            }
            MessageDialog.show(MessageConstant.MSG_EXPORT_SUCCESS);
        } catch (IOException e) {
            e.printStackTrace();
            MessageDialog.show(e.getMessage());
        }
    }

    /**
     * @param titles
     * @param data
     */
    public final void export(String fullFileName, String path, String[] titles, List<T> data,
                             List<Short> backgrouColor) {
        // 创建一个工作簿
        HSSFWorkbook workBook = new HSSFWorkbook();

        // 创建一个工作表
        HSSFSheet sheet = workBook.createSheet("Sheet");

        // 创建表头
        HSSFRow createRow = sheet.createRow(0);

        // 创建第一行各列
        for (int i = 0; i < titles.length; i++) {
            HSSFRichTextString text = new HSSFRichTextString(titles[i]);
            createRow.createCell(i).setCellValue(text);
        }

        // 创建带色列
        HSSFDataFormat format = workBook.createDataFormat();
        // Styles are cached by color so that rows sharing a color reuse one `CellStyle` instead of
        // creating one per row.
        Map<Short, CellStyle> styles = new HashMap<Short, CellStyle>();
        int index = 1;
        for (int i = 0; i < data.size(); i++) {
            HSSFRow row = sheet.createRow(index);
            String[] rowData = getRowData(data.get(i));

            CellStyle style = null;
            // 判断下颜色配置
            Short color = backgrouColor.get(i);
            style = styles.get(color);
            if (style == null) {
                style = workBook.createCellStyle();
                // The "@" format marks cells as text, so values such as "007" are shown as typed.
                style.setDataFormat(format.getFormat("@"));
                // A negative color such as -1 gives a text-only style with no fill.
                if (color >= 0) {
                    IndexedColors.LIGHT_ORANGE.getIndex();
                    style.setFillForegroundColor(color);
                    style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                }
                styles.put(color, style);
            }
            //　设置每行的值
            for (int j = 0; j < rowData.length; j++) {
                Cell cell = row.createCell(j);
                cell.setCellValue(rowData[j]);
                if (style != null) {
                    cell.setCellStyle(style);
                }
            }
            index++;
        }
        // Unlike the first overload, a successful write shows no message; only an IOException
        // reaches the dialog.
        try {
            if (!fullFileName.endsWith(SUFFIX)) {
                fullFileName += SUFFIX;
            }
            try (OutputStream out = new FileOutputStream(path.concat(fullFileName))) {
                workBook.write(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
            MessageDialog.show(e.getMessage());
        }
    }
}
