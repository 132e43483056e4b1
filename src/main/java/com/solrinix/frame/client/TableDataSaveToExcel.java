/*
 * Exports chosen rows and columns of a JTable to a one-sheet Excel workbook through JExcelAPI
 * (jxl), trying to match what the table shows on screen. writeTableData fills in default index
 * lists and a sheet name, opens the file and hands off to writeSheet. writeSheet builds a base
 * cell format, calls writeHeader for sheet row 0 when asked, then writes each cell using the text,
 * alignment and background reported by its renderer. writeSheet resizes the shared static
 * WritableWorkbook.ARIAL_10_PT font before the header is written, and writeHeader reads that size
 * to set column widths, so the header has to come after the resize.
 */
package com.solrinix.frame.client;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.Pattern;
import jxl.format.VerticalAlignment;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.CellXFRecord;

public class TableDataSaveToExcel {
    /**
     * Holds only static helpers; the private constructor blocks instances.
     */
    private TableDataSaveToExcel() {
    }

    /**
     * rows and cols hold table view indices, and null means every row or column. IOException also
     * carries any jxl WriteException.
     */
    public static void writeTableData(File f, String strSheetName, JTable table, int[] rows, int[] cols, boolean withHeader)
            throws IOException {
        if (rows == null) {
            rows = new int[table.getRowCount()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = i;
            }
        }
        if (cols == null) {
            cols = new int[table.getColumnCount()];
            for (int j = 0; j < cols.length; j++) {
                cols[j] = j;
            }
        }
        // No file is created when there are no columns, or no rows and no header; empty rows with
        // a header still give a header-only sheet.
        if ((rows.length == 0 && !withHeader) || (cols.length == 0))
            return;
        if (strSheetName == null || strSheetName.length() == 0)
            strSheetName = "Sheet1";
        OutputStream os = null;
        try {
            // The false flag truncates any existing file instead of appending.
            os = new FileOutputStream(f.getAbsolutePath(), false);
            writeSheet(os, strSheetName, table, rows, cols, withHeader);
        } catch (WriteException ex) {
            ex.printStackTrace();
            throw new IOException(ex.getMessage());
        } finally {
            // Close failures are swallowed so they can't replace an exception thrown by the write.
            try {
                if (os != null)
                    os.close();
            } catch (Exception ex) {
            }
        }
    }

    private static void writeSheet(OutputStream os, String strSheetName, JTable table, int[] rows, int[] cols,
            boolean withHeader)
            throws WriteException, IOException {
        Colour color;
        // Fonts of 10 points or more shrink by 3 (12 becomes 9), while smaller sizes stay as they
        // are, so 10 gives 7 but 9 stays 9.
        int fontSize = table.getFont().getSize();
        if (fontSize >= 10)
            fontSize -= 3;
        // ARIAL_10_PT is static and shared, so the new size stays in effect for later exports and
        // is the size writeHeader reads.
        if (WritableWorkbook.ARIAL_10_PT.getPointSize() != fontSize) {
            WritableWorkbook.ARIAL_10_PT.uninitialize();
            WritableWorkbook.ARIAL_10_PT.setPointSize(fontSize);
        }
        WorkbookSettings settings = new WorkbookSettings();

        // 设置列头部分属性
        MyCellFormat headCellFormat = null;
        MyCellFormat rowDataFormat = null;
        JTableHeader th = table.getTableHeader();

        Colour titleRowColour = Colour.GRAY_25;

        if (withHeader) {
            MyCellFont cf = new MyCellFont(th.getFont(), fontSize);
            cf.setBoldStyle(true);
            headCellFormat = new MyCellFormat(cf);
            headCellFormat.setAlignment(Alignment.CENTRE);
            headCellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            headCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            headCellFormat.setBackground(titleRowColour, Pattern.SOLID);
        }
        rowDataFormat = new MyCellFormat(new MyCellFont(table.getFont(), fontSize));
        // Cell borders copy the table's grid lines: horizontal lines give a bottom border and
        // vertical lines give a right border.
        if (table.getShowHorizontalLines())
            rowDataFormat.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
        if (table.getShowVerticalLines())
            rowDataFormat.setBorder(Border.RIGHT, BorderLineStyle.THIN);

        // With no title colour given, only red, yellow and the two greens map; any other table
        // background leaves the default.
        color = convertColor(table.getBackground(), null, null);
        if (Colour.DEFAULT_BACKGROUND != color) {
            rowDataFormat.setBackground(color, Pattern.SOLID);
        }

        int rowNo = 0;
        int colNo = 0;
        table.getColumnModel();
        // Per-column flags are worked out once; hidden columns are skipped entirely, so the
        // sheet's column numbers close up.
        boolean[] isHideColumn = new boolean[cols.length];
        boolean[] isNumberColumn = new boolean[cols.length];
        for (int j = 0; j < cols.length; j++) {
            int col = cols[j];
            isHideColumn[j] = MainPaneRoot.isHideColumn(table, col);
            isNumberColumn[j] = Number.class.isAssignableFrom(table.getColumnClass(col));
        }

        int sheetIndex = 0;
        WritableWorkbook book = Workbook.createWorkbook(os, settings);
        WritableSheet ws = book.createSheet(strSheetName, sheetIndex);

        // The header takes sheet row 0, so data starts at row 1.
        if (withHeader) {
            writeHeader(table, cols, isHideColumn, ws, headCellFormat);
            rowNo++;
        }

        String text;
        Object o;
        boolean mayBeNumber;
        boolean first = withHeader;
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            // Rows with zero or negative height are left out and do not take up a sheet row.
            if (table.getRowHeight(row) <= 0)
                continue;
            colNo = 0;
            for (int j = 0; j < cols.length; j++) {
                if (isHideColumn[j])
                    continue;
                int col = cols[j];
                Object cellValue = table.getValueAt(row, col);
                MyCellFormat cellFormat = rowDataFormat;

                // A column whose class is a Number, or a value that is one, is tried as a numeric
                // cell.
                mayBeNumber = isNumberColumn[j] || (cellValue instanceof Number);

                TableCellRenderer cellRenderer = table.getCellRenderer(row, col);
                if (cellRenderer != null) {
                    // The renderer is asked for the unselected, unfocused look, so the on-screen
                    // selection colour does not reach the file.
                    Component cellRendererComponent = cellRenderer.getTableCellRendererComponent(table, cellValue, false, false, row,
                            col);

                    if (cellRendererComponent instanceof JLabel) {
                        // Centred text gets a centred copy of the format; right or trailing
                        // alignment marks the cell as a number candidate, so a right-aligned
                        // "12.5" string becomes a numeric cell.
                        if (!mayBeNumber) {
                            int align = ((JLabel) cellRendererComponent).getHorizontalAlignment();
                            if (align == SwingConstants.CENTER) {
                                // The format is copied so that changes never reach the shared
                                // rowDataFormat used by other cells.
                                cellFormat = cellFormat.copy();
                                cellFormat.setAlignment(Alignment.CENTRE);
                            } else if (align == SwingConstants.RIGHT || align == SwingConstants.TRAILING) {
                                mayBeNumber = true;
                            }
                        }
                        // The value becomes the rendered text, so numbers are parsed from their
                        // display form; for example "1,234" fails parseDouble and is stored as
                        // text.
                        cellValue = ((JLabel) cellRendererComponent).getText();
                    }
                    Color bgColor = cellRendererComponent.getBackground();

                    // Only a background that differs from the table's is exported; one equal to
                    // the header background maps to GRAY_25.
                    if (!bgColor.equals(table.getBackground())) {
                        cellFormat = cellFormat.copy();
                        color = convertColor(bgColor, th.getBackground(), titleRowColour);
                        if (Colour.DEFAULT_BACKGROUND != color) {
                            cellFormat.setBackground(color, Pattern.SOLID);
                        }
                    }
                }

                text = (cellValue != null) ? cellValue.toString() : "";
                // Empty text still writes a Blank so that borders and background show.
                if (text.length() == 0)
                    o = new Blank(colNo, rowNo, cellFormat);
                else if (mayBeNumber) {
                    try {
                        o = new jxl.write.Number(colNo, rowNo, Double.parseDouble(text), cellFormat);
                    } catch (Exception ex) {
                        o = new Label(colNo, rowNo, text, cellFormat);
                    }
                } else {
                    o = new Label(colNo, rowNo, text, cellFormat);
                }

                ws.addCell((WritableCell) o);
                colNo++;
            }
            rowNo++;
        }

        // The workbook must be written before it is closed; the caller closes the stream itself.
        book.write();
        book.close();
    }

    /**
     * headCellFormat is the MyCellFormat built in writeSheet; a Label is added only for columns
     * whose header value is not null.
     */
    private static void writeHeader(JTable table, int[] cols, boolean[] isHideColumn, WritableSheet ws,
            CellXFRecord headCellFormat)
            throws WriteException {

        int j;

        TableColumnModel tcm = table.getColumnModel();
        JTableHeader th = table.getTableHeader();
        th.getFont().deriveFont((float) headCellFormat.getFont().getPointSize());

        // approximate conversion from pixel widths to Excel column widths for the current font size
        float fontSize = WritableWorkbook.ARIAL_10_PT.getPointSize();
        // Worked example at 9 points: sub = 1*2+3 = 5, mod = 9-9 = 0 and becomes 2, factor = 2+2*2
        // = 6, so a 100-pixel column gets a width of 2+ceil(95/6) = 18.
        int sub = ((int) ((fontSize - 1) / 6)) * 2 + 3;
        int mod = (int) (fontSize - Math.floor(fontSize / 3) * 3);
        mod = (mod > 0) ? mod : 2;
        double factor = mod + Math.floor((fontSize - 1) / 3) * 2.0;

        int colNo = 0;
        int col;
        String text;
        int width;
        Object cellValue;
        TableCellRenderer cellRenderer;
        for (j = 0; j < cols.length; j++) {
            if (isHideColumn[j])
                continue;
            col = cols[j];

            cellValue = tcm.getColumn(col).getHeaderValue();

            cellRenderer = tcm.getColumn(col).getHeaderRenderer();
            if (cellRenderer == null)
                cellRenderer = th.getDefaultRenderer();

            // Custom renderers are asked for their displayed text, and non-empty text replaces the
            // raw header value.
            if (null != cellRenderer && cellRenderer.getClass() != DefaultTableCellRenderer.class) {
                Component cellRendererComponent = cellRenderer.getTableCellRendererComponent(table, cellValue, false, false, 0, col);
                if (cellRendererComponent instanceof JLabel) {
                    text = ((JLabel) cellRendererComponent).getText();
                    if (null != text && text.length() > 0 && text != cellValue)
                        cellValue = text;
                }
            }

            if (cellValue != null) {
                text = cellValue.toString();
                ws.addCell(new Label(colNo, 0, text, headCellFormat));
            }

            // The width is set even when the header value is null.
            width = 2 + (int) Math.ceil((tcm.getColumn(col).getWidth() - sub) / factor);
            ws.setColumnView(colNo, width);

            colNo++;
        }
    }

    /**
     * Checks run in order, so red takes priority over a matching title colour, and both plain and
     * darker green give GREEN; no match returns DEFAULT_BACKGROUND, which callers treat as "set no
     * background".
     */
    private static Colour convertColor(Color javaColor, Color titleRowColor, Colour titleRowColour) {
        Colour ret = Colour.DEFAULT_BACKGROUND;
        if (Color.red.equals(javaColor))
            ret = Colour.RED;
        else if (titleRowColor != null && titleRowColor.equals(javaColor))
            ret = titleRowColour;
        else if (Color.yellow.equals(javaColor))
            ret = Colour.YELLOW;
        else if (Color.green.darker().equals(javaColor))
            ret = Colour.GREEN;
        else if (Color.green.equals(javaColor))
            ret = Colour.GREEN;

        return ret;
    }
}
