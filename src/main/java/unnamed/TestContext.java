/*
 * Bundles what one step needs while it runs: the driver and browser, the spreadsheet and sheet it
 * came from, the step's row with its flags, action and expected value, the current element, the
 * configuration and the recorder. Actions read their inputs from it, and recordActual appends what
 * they read to newData, the list the caller later hands to ListUtils.writeBack. Reads either go to
 * the sheet values passed in or, through readData, to the source again. A single static throttle
 * is shared by every context and thread.
 */
package unnamed;

import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.ValueRange;

import java.util.Collections;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.WebDriver;

/**
 * One step of a test sheet: its row, the file it comes from and what the runner knows while it runs.
 */
public class TestContext {
    /**
     * Static, so one 1000 ms spacing applies across all contexts and threads.
     */
    private static final Throttle THROTTLE = new Throttle(1000);

    private final WebDriver driver;
    private final String browserName;
    private final String fileTitle;
    private final String targetUrl;
    private final Spreadsheet spreadsheet;
    private final Sheet sheet;
    private final List<List<Object>> sheetValues;
    /**
     * Owned by the caller and shared by the steps of a file; each recordActual call appends one
     * range to it.
     */
    private final List<ValueRange> newData;
    private final int row;
    private final String flags;
    private final String actionName;
    private final String expected;
    /**
     * The only field that can change after construction.
     */
    private StepElement currentElement;
    private final Config config;
    private final StepRecorder recorder;

    // keeps consecutive calls of tick at least the interval apart, across all threads
    public static class Throttle {
        private final long interval;
        private long last;

        public Throttle(long interval) { this.interval = interval; }

        public synchronized void tick() {
            // With last at 5000, interval 1000 and now 5400, the wait is 600 ms; on the first call
            // last is 0, so there is no wait.
            long wait = last + interval - System.currentTimeMillis();
            if (wait > 0) {
                // An interrupt cuts the wait short and restores the thread's interrupt flag; the
                // tick still counts.
                try { Thread.sleep(wait); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
            // Taken after any sleep, so the next interval is measured from when this tick
            // finished.
            last = System.currentTimeMillis();
        }
    }

    public TestContext(WebDriver driver, String browserName, String fileTitle, String targetUrl, Spreadsheet spreadsheet,
                       Sheet sheet, List<List<Object>> sheetValues, List<ValueRange> newData, int row, String flags,
                       String elementName, String actionName, String expected, String actual, StepElement currentElement,
                       Config config, StepRecorder recorder) {
        this.driver = driver;
        this.browserName = browserName;
        this.fileTitle = fileTitle;
        this.targetUrl = targetUrl;
        this.spreadsheet = spreadsheet;
        this.sheet = sheet;
        this.sheetValues = sheetValues;
        this.newData = newData;
        this.row = row;
        this.flags = flags;
        this.actionName = actionName;
        this.expected = expected;
        this.currentElement = currentElement;
        this.config = config;
        this.recorder = recorder;
    }

    public WebDriver getDriver() { return driver; }

    public String getBrowserName() { return browserName; }

    public String getReportName() { return fileTitle; }

    public String getTargetUrl() { return targetUrl; }

    public Spreadsheet getSpreadsheet() { return spreadsheet; }

    public Sheet getSheet() { return sheet; }

    public List<List<Object>> getSheetValues() { return sheetValues; }

    // the step's 1-based sheet row
    public int getRow() { return row; }

    public String getFlags() { return flags; }

    public String getTestName() { return flags; }

    public String getActionName() { return actionName; }

    public String getExpected() { return expected; }

    // column D also names the sheet of a search step's data
    public String getSheetName() { return expected; }

    public StepElement getCurrentElement() { return currentElement; }

    public void setCurrentElement(StepElement currentElement) { this.currentElement = currentElement; }

    public Config getConfig() { return config; }

    public StepRecorder getStepTracker() { return recorder; }

    public Throttle getThrottle() { return THROTTLE; }

    /**
     * Built anew on each call from the current configuration.
     */
    public Device getDevice() { return new Device(config.isGoogleSheetsEnabled(), config.getDeviceType()); }

    /**
     * A new wrapper each call, bound to this step's spreadsheet id.
     */
    public ListUtils.SheetsService getSheetsService() { return new ListUtils.SheetsService(spreadsheet.getSpreadsheetId()); }

    public XSSFWorkbook getWorkbook() { return ListUtils.getWorkbook(spreadsheet); }

    // null when the data lives in Google Sheets
    public XSSFSheet getXssfSheet() {
        XSSFWorkbook workbook = getWorkbook();
        // Null when no workbook is cached for the spreadsheet.
        return workbook == null ? null : workbook.getSheet(sheet.getProperties().getTitle());
    }

    // the sheet's values read afresh from where they live
    public List<List<Object>> readData() { return ListUtils.readSheet(spreadsheet, sheet.getProperties().getTitle()); }

    // what a compare action read goes into column E of the step's row at the end of the file
    public void recordActual(String value) {
        // For sheet Login and row 7 the range is 'Login'!E7 holding a one-cell block; writeBack
        // parses this exact form.
        newData.add(new ValueRange().setRange(ListUtils.quote(sheet.getProperties().getTitle()) + "!E" + row)
                .setValues(Collections.singletonList(Collections.singletonList(value))));
    }
}
