/*
 * Gives the runner one way to list, read and write test spreadsheets whether they live in Google
 * Sheets or in local .xlsx files. In local mode getSpreadsheet loads a workbook, caches it by
 * path, and returns a Spreadsheet model built from it, so readSheet, getWorkbook and writeBack
 * only work on a file after getSpreadsheet has loaded it. Values are passed around as rows of
 * cells in the Sheets API shape, and a written range is named as a quoted sheet title, an
 * exclamation mark and a cell address. The Sheets and Drive clients are built lazily on first use
 * and shared by all callers.
 */
package unnamed;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequestInitializer;
import com.google.api.services.drive.model.File;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.SheetsRequestInitializer;
import com.google.api.services.sheets.v4.model.BatchUpdateValuesRequest;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.SheetProperties;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.SpreadsheetProperties;
import com.google.api.services.sheets.v4.model.ValueRange;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads and writes the test spreadsheets: through the Google Drive and Sheets APIs when Google
 * Sheets is on (Config.sheetsActive), otherwise from the .xlsx workbooks in the tests folder.
 * The system property google.root.url points both APIs at another server.
 */
public class ListUtils {
    /**
     * Resolved against the working directory.
     */
    private static final String LOCAL_FOLDER = "tests";
    /**
     * Keyed by file path, the same string used as the spreadsheet id; it stays empty in Google
     * Sheets mode, so getWorkbook returns null there.
     */
    private static final Map<String, XSSFWorkbook> workbooks = new ConcurrentHashMap<>();
    /**
     * Optional; while it is null an empty listing is not reported.
     */
    private static TestReporter reporter;
    private static Sheets sheets;
    private static Drive drive;

    // a Sheets service bound to one spreadsheet
    public static class SheetsService {
        private final String spreadsheetId;

        public SheetsService(String spreadsheetId) { this.spreadsheetId = spreadsheetId; }
    }

    public static void setReporter(TestReporter testReporter) { reporter = testReporter; }

    public static List<String> listFiles(String folderId) throws IOException {
        List<String> ids = new ArrayList<>();
        if (Config.sheetsActive) {
            // Only spreadsheets directly inside the folder that are not in the trash.
            String query = "'" + folderId + "' in parents and mimeType = 'application/vnd.google-apps.spreadsheet' and trashed = false";
            // One list request, at most 1000 files, ordered by name; only ids are kept.
            for (File file : drive().files().list().setQ(query).setOrderBy("name").setPageSize(1000).setFields("files(id, name)").execute().getFiles()) {
                ids.add(file.getId());
            }
        } else {
            // Skips the ~$ lock files that Excel leaves beside an open workbook.
            java.io.File[] files = new java.io.File(LOCAL_FOLDER).listFiles((dir, name) -> name.endsWith(".xlsx") && !name.startsWith("~$"));
            // listFiles gives null when the folder is missing or is not a directory, which leaves
            // the list empty.
            if (files != null) {
                // Sorting by path makes the local run order alphabetical and repeatable.
                Arrays.sort(files);
                for (java.io.File file : files) {
                    // The path serves as the id: getSpreadsheet opens it, and writeBack later
                    // saves over it.
                    ids.add(file.getPath());
                }
            }
        }
        if (ids.isEmpty() && reporter != null) {
            reporter.logWarning("No test spreadsheets found in " + (Config.sheetsActive ? "folder " + folderId : LOCAL_FOLDER));
        }
        return ids;
    }

    public static Spreadsheet getSpreadsheet(String id) throws IOException {
        if (Config.sheetsActive) {
            return sheets().spreadsheets().get(id).execute();
        }
        XSSFWorkbook workbook;
        try (FileInputStream in = new FileInputStream(id)) {
            workbook = new XSSFWorkbook(in);
        }
        // Loading a file again replaces its cached workbook with the freshly read one.
        workbooks.put(id, workbook);
        List<Sheet> sheetList = new ArrayList<>();
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            // The sheet id is just the sheet's index in the workbook, which is enough for lookups
            // by title.
            sheetList.add(new Sheet().setProperties(new SheetProperties().setSheetId(i).setIndex(i).setTitle(workbook.getSheetName(i))));
        }
        // tests/login.xlsx gives the title login.
        String title = new java.io.File(id).getName().replaceFirst("\\.xlsx$", "");
        return new Spreadsheet().setSpreadsheetId(id).setProperties(new SpreadsheetProperties().setTitle(title)).setSheets(sheetList);
    }

    // one ValueRange per sheet, in sheet order
    public static List<ValueRange> getSheetValues(Spreadsheet spreadsheet) {
        List<ValueRange> ranges = new ArrayList<>();
        for (Sheet sheet : spreadsheet.getSheets()) {
            String title = sheet.getProperties().getTitle();
            // The range is the quoted title alone, meaning the whole sheet.
            ranges.add(new ValueRange().setRange(quote(title)).setValues(readSheet(spreadsheet, title)));
        }
        return ranges;
    }

    public static List<List<Object>> readSheet(Spreadsheet spreadsheet, String sheetTitle) {
        if (Config.sheetsActive) {
            try {
                List<List<Object>> values = sheets().spreadsheets().values().get(spreadsheet.getSpreadsheetId(), quote(sheetTitle)).execute().getValues();
                // The API leaves values out for an empty sheet, so an empty list is returned in
                // its place.
                return values == null ? new ArrayList<>() : values;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        XSSFSheet sheet = getWorkbook(spreadsheet).getSheet(sheetTitle);
        List<List<Object>> values = new ArrayList<>();
        // getLastRowNum is the index of the last row, hence the inclusive bound; a missing row
        // becomes an empty list, so list index r stays sheet row r + 1.
        for (int r = 0; r <= sheet.getLastRowNum(); r++) {
            List<Object> line = new ArrayList<>();
            Row row = sheet.getRow(r);
            // getLastCellNum is one past the last cell index, and a missing cell becomes "", so
            // columns keep their positions within the row.
            for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
                Cell cell = row.getCell(c);
                line.add(cell == null ? "" : ExcelUtils.cellText(cell));
            }
            values.add(line);
        }
        return values;
    }

    public static XSSFWorkbook getWorkbook(Spreadsheet spreadsheet) { return workbooks.get(spreadsheet.getSpreadsheetId()); }

    // the row count up to the first blank or "end" cell of the column, as ExcelUtils.countRows
    public static int countRows(List<List<Object>> values, int column) {
        // With column values login, click, End and more below, the count is 2; a short row or an
        // empty cell also stops the count, and spaces are ignored, so E N D stops it as well.
        int i = 0;
        while (i < values.size()) {
            String cur = RowUtils.getCell(values.get(i), column);
            if (cur.length() == 0 || cur.replace(" ", "").equalsIgnoreCase("end")) {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * Writes straight to Google Sheets; with from A2 and to C4 the range is the quoted title, then
     * !A2:C4, filled row by row from values.
     */
    public static void writeRange(SheetsService service, String sheetTitle, String from, String to, List<List<Object>> values) {
        try {
            // RAW stores the text as typed, so an entry starting with = is not turned into a
            // formula.
            sheets().spreadsheets().values().update(service.spreadsheetId, quote(sheetTitle) + "!" + from + ":" + to, new ValueRange().setValues(values))
                    .setValueInputOption("RAW").execute();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // writes every range collected for the file; a local workbook is saved with all that was written into it
    public static void writeBack(Spreadsheet spreadsheet, List<ValueRange> newData) throws IOException {
        if (Config.sheetsActive) {
            // An empty batch is not sent.
            if (!newData.isEmpty()) {
                sheets().spreadsheets().values().batchUpdate(spreadsheet.getSpreadsheetId(),
                        new BatchUpdateValuesRequest().setValueInputOption("RAW").setData(newData)).execute();
            }
            return;
        }
        XSSFWorkbook workbook = getWorkbook(spreadsheet);
        for (ValueRange range : newData) {
            // The last ! separates title from cell, so a title that itself contains ! still splits
            // correctly.
            int split = range.getRange().lastIndexOf('!');
            XSSFSheet sheet = workbook.getSheet(unquote(range.getRange().substring(0, split)));
            // Only the start cell is used; the values decide how far the block reaches. For
            // 'Login'!E5 the block starts at row index 4, column index 4.
            CellReference start = new CellReference(range.getRange().substring(split + 1).split(":")[0]);
            for (int r = 0; r < range.getValues().size(); r++) {
                List<Object> line = range.getValues().get(r);
                for (int c = 0; c < line.size(); c++) {
                    // Every value is stored as a string cell, numbers included.
                    ExcelUtils.getOrCreateSheetCell(sheet, start.getRow() + r, start.getCol() + c).setCellValue(String.valueOf(line.get(c)));
                }
            }
        }
        // Saves over the file it came from, and this happens even when newData is empty.
        try (FileOutputStream out = new FileOutputStream(spreadsheet.getSpreadsheetId())) {
            workbook.write(out);
        }
    }

    /**
     * Doubles any single quote and wraps the title in quotes, so It's becomes 'It''s', the form
     * both APIs accept in ranges.
     */
    static String quote(String sheetTitle) { return "'" + sheetTitle.replace("'", "''") + "'"; }

    private static String unquote(String sheetTitle) {
        // Reverses quote; an unquoted title passes through unchanged.
        return sheetTitle.startsWith("'") ? sheetTitle.substring(1, sheetTitle.length() - 1).replace("''", "'") : sheetTitle;
    }

    /**
     * Synchronized so concurrent first calls build a single client.
     */
    private static synchronized Sheets sheets() {
        if (sheets == null) {
            Sheets.Builder builder = new Sheets.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                    .setApplicationName("codeless-runner")
                    .setGoogleClientRequestInitializer(new SheetsRequestInitializer(Config.globalApiKey));
            // The client has no credentials and authenticates with the API key alone; the
            // google.root.url property, when set, replaces the default endpoint.
            sheets = builder.setRootUrl(System.getProperty("google.root.url", builder.getRootUrl())).build();
        }
        return sheets;
    }

    private static synchronized Drive drive() {
        if (drive == null) {
            Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                    .setApplicationName("codeless-runner")
                    .setGoogleClientRequestInitializer(new DriveRequestInitializer(Config.globalApiKey));
            drive = builder.setRootUrl(System.getProperty("google.root.url", builder.getRootUrl())).build();
        }
        return drive;
    }
}
