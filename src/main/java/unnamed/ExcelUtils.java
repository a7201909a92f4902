/*
 * Reads and formats cells of an Apache POI workbook. cellText turns any cell type into a string,
 * and the get-or-create helpers never return a null row or cell. countRows counts rows by a marker
 * column, and the remaining methods set cell styles and hyperlinks. The getters create missing
 * rows and cells in the in-memory sheet as a side effect, so reading also extends the sheet.
 */
package unnamed;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FontUnderline;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelUtils {

    /**
     * Formula cells are read through their cached result type, so nothing is evaluated. Numbers go
     * through Double.toString, so an integer 5 reads as "5.0". Blank cells give an empty string,
     * and error cells give their error code text.
     */
    public static String cellText(Cell cell) {
        switch (cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType()) {
            case NUMERIC:
                return Double.toString(cell.getNumericCellValue());
            case BOOLEAN:
                return Boolean.toString(cell.getBooleanCellValue());
            case BLANK:
            case _NONE:
                return "";
            case ERROR:
                return FormulaError.forInt(cell.getErrorCellValue()).getString();
            default:
                return cell.getStringCellValue();
        }
    }

    public static String rowCellText(Row row, int col) {
        return cellText(getOrCreateCell(row, col));
    }

    public static String sheetCellText(XSSFSheet sheet, int row, int col) {
        return cellText(getOrCreateSheetCell(sheet, row, col));
    }

    public static Row getOrCreateRow(XSSFSheet sheet, int row) {
        return sheet.getRow(row) == null ? sheet.createRow(row) : sheet.getRow(row);
    }

    public static Cell getOrCreateCell(Row row, int col) {
        return row.getCell(col) == null ? row.createCell(col) : row.getCell(col);
    }

    public static Cell getOrCreateSheetCell(XSSFSheet sheet, int row, int col) {
        Row r = getOrCreateRow(sheet, row);
        return getOrCreateCell(r, col);
    }

    /**
     * Counts from row 0 and stops at the first row whose cell in the given column is blank or
     * reads "end", in any case and with spaces ignored. The result is that row's index, so it
     * includes the header row. If no such row appears, it returns the last row number plus one.
     */
    public static int countRows(XSSFSheet sheet, int column) {
        int i = 0;
        int l = sheet.getLastRowNum();
        while (i <= l) {
            Row row = getOrCreateRow(sheet, i);
            Cell cell = getOrCreateCell(row, column);
            String cur = cellText(cell);
            if (cur.length() == 0 || cur.replace(" ", "").equalsIgnoreCase("end")) {
                break;
            } else {
                i++;
            }
        }
        return i;
    }

    /**
     * Each call creates a new style and font in the workbook and replaces the cell's whole style,
     * so any earlier fill or font on the cell is lost.
     */
    public static void applyHeaderStyle(XSSFWorkbook workbook, Cell cell) {
        XSSFCellStyle style = workbook.createCellStyle();
        XSSFFont font = workbook.createFont();
        font.setColor(IndexedColors.WHITE.getIndex());
        style.setFont(font);
        style.setFillForegroundColor(IndexedColors.BLACK.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cell.setCellStyle(style);
    }

    public static void setFillColor(XSSFWorkbook workbook, Cell cell, IndexedColors color) {
        XSSFCellStyle style = workbook.createCellStyle();
        style.setFillForegroundColor(color.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cell.setCellStyle(style);
    }

    public static void setFontColor(XSSFWorkbook workbook, Cell cell, IndexedColors color) {
        XSSFCellStyle style = workbook.createCellStyle();
        XSSFFont font = workbook.createFont();
        font.setColor(color.getIndex());
        style.setFont(font);
        cell.setCellStyle(style);
    }

    /**
     * The sheet name is wrapped in single quotes so that names with spaces resolve. A target of
     * Results gives 'Results'!A1.
     */
    public static void linkToSheet(XSSFWorkbook workbook, Cell cell, String target) {
        Hyperlink link = workbook.getCreationHelper().createHyperlink(HyperlinkType.DOCUMENT);
        link.setAddress("'" + target + "'!A1");
        cell.setHyperlink(link);
        styleLink(workbook, cell, IndexedColors.LIGHT_BLUE);
    }

    public static void linkToUrl(XSSFWorkbook workbook, Cell cell, String target) {
        Hyperlink link = workbook.getCreationHelper().createHyperlink(HyperlinkType.URL);
        link.setAddress(target);
        cell.setHyperlink(link);
        styleLink(workbook, cell, IndexedColors.LIGHT_BLUE);
    }

    private static void styleLink(XSSFWorkbook workbook, Cell cell, IndexedColors color) {
        XSSFCellStyle style = workbook.createCellStyle();
        XSSFFont font = workbook.createFont();
        font.setColor(color.getIndex());
        style.setFont(font);
        // The underline is set after the font is attached; the style holds that same font object,
        // so the underline still applies.
        font.setUnderline(FontUnderline.SINGLE);
        cell.setCellStyle(style);
    }
}
