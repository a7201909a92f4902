/*
 * Collects what a test run produces (log lines, one step recorder per file and browser,
 * accessibility issues and optional step reports) behind synchronized methods, so one instance can
 * be fed from several threads, and finish turns it all into a single workbook. reportResult maps
 * an entry's status string to a StepStatus and hands a ten-column row to the context's step
 * tracker. Once error has set the aborted flag, every later result becomes CANCELLED. startReport
 * and beginAudit must run before finish for the step and accessibility sheets to appear. finish
 * writes results.xlsx under a timestamped folder and, in Google Sheets mode, also writes the
 * summary table to the output spreadsheet.
 */
package unnamed;

import io.github.sridharbandi.modal.Issue;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Collects the results, log and accessibility issues of a run, shared by all its threads, and
 * writes them to the results workbook in the output folder.
 */
public class TestReporter {
    // "WCAG2AA.Principle1.Guideline1_1.1_1_1.H37" names criterion 1.1.1
    private static final Pattern CRITERION = Pattern.compile("Guideline\\d+_\\d+\\.(\\d+)_(\\d+)_(\\d+)");

    /**
     * Fixed once, when the reporter is built, from the local time to the second; the folder itself
     * is only created in finish.
     */
    private final String outputPath = "results/" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
    /**
     * Rows of [level, message] in call order, written as the Log sheet.
     */
    private final List<List<String>> log = new ArrayList<>();
    /**
     * One entry per report(recorder, browser, title) call; finish numbers the detail sheets by
     * position in this list, starting at 1.
     */
    private final List<FileRun> runs = new ArrayList<>();
    /**
     * Rows of [file, type, code, message, element]; they reach the workbook only if beginAudit was
     * called.
     */
    private final List<List<String>> issues = new ArrayList<>();
    /**
     * Filled only by report(summary, details) after startReport; otherwise the rows are dropped.
     */
    private final List<List<String>> stepSummary = new ArrayList<>();
    private final List<List<String>> stepDetails = new ArrayList<>();
    /**
     * error and isAborted take no lock, so volatile makes a flag set on one thread visible to
     * reportResult on the others.
     */
    private volatile boolean aborted;
    /**
     * Both flags are read and written only inside synchronized methods.
     */
    private boolean reportStarted;
    private boolean audited;

    /**
     * Ties one file's step recorder to the browser and file title shown in its Summary row.
     */
    private record FileRun(StepRecorder recorder, String browserName, String fileTitle) { }

    /**
     * Synchronized because several threads append to the shared ArrayList.
     */
    public synchronized void logError(String message) {
        System.out.println(message);
        log.add(Arrays.asList("ERROR", message));
    }

    public synchronized void logWarning(String message) {
        System.out.println(message);
        log.add(Arrays.asList("WARNING", message));
    }

    // logs the message and aborts the run: later results are CANCELLED
    public void error(String message) {
        // logError takes the lock for the log list; the flag is set after the message is logged.
        logError(message);
        aborted = true;
    }

    public boolean isAborted() { return aborted; }

    public String getOutputPath() { return outputPath; }

    public StepStatus reportResult(TestContext context, ResultEntry entry) {
        // Uses the context's own row as the reported row number.
        return reportResult(context, entry, context.getRow());
    }

    // records the step's result on its recorder (CANCELLED once aborted); passing steps only when results are on
    public StepStatus reportResult(TestContext context, ResultEntry entry, int row) {
        // The match is case-sensitive: "PASS" maps to PASS, "FAIL" to STANDARD_FAIL, and any other
        // string, including "pass", maps to ERROR. After an abort, every entry maps to CANCELLED
        // whatever its status.
        StepStatus status = aborted ? StepStatus.CANCELLED : entry.getStatus().equals("PASS") ? StepStatus.PASS
                : entry.getStatus().equals("FAIL") ? StepStatus.STANDARD_FAIL : StepStatus.ERROR;
        // A passing step is recorded only with Config.verboseEnabled; any other status is always
        // recorded. With verbose off, a FAIL, an ERROR and a PASS leave two detail rows.
        if (status != StepStatus.PASS || Config.verboseEnabled) {
            // The column order must match writeResultSheet's header: index 6 holds the status
            // name, which is coloured, and index 9 holds the page URL, which is linked.
            context.getStepTracker().addResult(Arrays.asList(context.getReportName(), context.getSheet().getProperties().getTitle(),
                    context.getBrowserName(), String.valueOf(row), context.getTestName(), context.getActionName(), status.name(),
                    entry.getActual(), entry.getMessage(), context.getTargetUrl()), status);
        }
        // The status is returned even when the row was not recorded.
        return status;
    }

    /**
     * Takes no lock and touches only the given recorder.
     */
    public void logResult(String stepId, StepStatus status, StepRecorder recorder) { recorder.addSummary(stepId, status); }

    public synchronized void startReport() { reportStarted = true; }

    // the detailed results report, kept when startReport was called
    public synchronized void report(List<List<String>> summary, List<List<String>> details) {
        // Rows sent before startReport are discarded, not kept for later.
        if (reportStarted) {
            stepSummary.addAll(summary);
            stepDetails.addAll(details);
        }
    }

    public synchronized void report(StepRecorder recorder, String browserName, String fileTitle) {
        // Call order sets the sheet numbers: the first call becomes "1 <title> <browser>".
        runs.add(new FileRun(recorder, browserName, fileTitle));
    }

    public synchronized void beginAudit() { audited = true; }

    public synchronized void logIssue(StepRecorder recorder, String fileTitle, Issue issue) {
        // Counts the issue on the recorder; finish reads it back through getIssues for the Summary
        // column "Accessibility issues".
        recorder.addIssue();
        issues.add(Arrays.asList(fileTitle, String.valueOf(issue.getIssueType()), issue.getIssueCode(), issue.getIssueMsg(), issue.getIssueElement()));
        // String.valueOf turns a null code into "null", which never matches.
        Matcher matcher = CRITERION.matcher(String.valueOf(issue.getIssueCode()));
        // find allows the pattern anywhere in the code; "…Guideline1_3.1_3_1.F68" yields groups 1,
        // 3, 1 and the number "1.3.1".
        if (matcher.find()) {
            String number = matcher.group(1) + "." + matcher.group(2) + "." + matcher.group(3);
            // Every criterion with that number is incremented, and a number in no criterion counts
            // nowhere. CRITERIA is reached through the class, so the counts outlive this reporter
            // for the whole JVM.
            for (WcagCriterion criterion : WcagCriteria.CRITERIA) {
                if (criterion.getNumber().equals(number)) {
                    criterion.increment();
                }
            }
        }
    }

    // writes the results workbook, and with Google Sheets on the summary into the output spreadsheet
    public synchronized void finish() {
        // Holds the header plus one row per run as Objects, so counts become numeric cells; the
        // same list is uploaded to Google Sheets afterwards.
        List<List<Object>> summaryRows = new ArrayList<>();
        summaryRows.add(Arrays.asList("File", "Browser", "Steps", "Pass", "Fail", "Error", "Cancelled", "Healed", "Accessibility issues", "Seconds"));
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            XSSFSheet summary = wb.createSheet("Summary");
            // The index i+1 serves both as the Summary row and as the detail sheet's number
            // prefix.
            for (int i = 0; i < runs.size(); i++) {
                FileRun run = runs.get(i);
                StepRecorder rec = run.recorder();
                int steps = 0;
                // The step total sums the counts of every StepStatus value.
                for (StepStatus status : StepStatus.values()) {
                    steps += rec.getCount(status);
                }
                // The Pass column adds UNDETERMINED to PASS. Seconds is blank for a negative
                // timing, otherwise milliseconds divided by 1000, so 2500 gives "2.5".
                summaryRows.add(Arrays.asList(run.fileTitle(), run.browserName(), steps, rec.getCount(StepStatus.PASS) + rec.getCount(StepStatus.UNDETERMINED),
                        rec.getCount(StepStatus.STANDARD_FAIL), rec.getCount(StepStatus.ERROR), rec.getCount(StepStatus.CANCELLED), rec.getHealed(),
                        rec.getIssues(), rec.getTiming() < 0 ? "" : String.valueOf(rec.getTiming() / 1000.0)));
                // createSafeSheetName replaces characters that Excel rejects and cuts the name to
                // 31 characters; run 1 of file "a" in Headless Chrome becomes "1 a Headless
                // Chrome".
                String sheetName = WorkbookUtil.createSafeSheetName((i + 1) + " " + run.fileTitle() + " " + run.browserName());
                writeResultSheet(wb, wb.createSheet(sheetName), rec.getDetails());
                // writeRow returns the row, so its first cell can link to the run's detail sheet.
                ExcelUtils.linkToSheet(wb, writeRow(wb, summary, i + 1, summaryRows.get(i + 1)).getCell(0), sheetName);
            }
            // The header goes in last, which works because rows are addressed by index; writeRow
            // styles row 0 as a header.
            writeRow(wb, summary, 0, summaryRows.get(0));
            // Lists every criterion in CRITERIA order, including those with a zero count.
            if (audited) {
                XSSFSheet accessibility = wb.createSheet("Accessibility");
                writeRow(wb, accessibility, 0, Arrays.asList("Criterion", "Name", "Level", "Count"));
                for (int i = 0; i < WcagCriteria.CRITERIA.length; i++) {
                    WcagCriterion c = WcagCriteria.CRITERIA[i];
                    writeRow(wb, accessibility, i + 1, Arrays.asList(c.getNumber(), c.getName(), c.getStandard().name(), c.getCount()));
                }
                writeRows(wb, wb.createSheet("Accessibility Issues"), Arrays.asList("File", "Type", "Code", "Message", "Element"), issues);
            }
            if (reportStarted) {
                writeRows(wb, wb.createSheet("Step Summary"), Arrays.asList("File", "Test", "Status"), stepSummary);
                writeResultSheet(wb, wb.createSheet("Step Details"), stepDetails);
            }
            writeRows(wb, wb.createSheet("Log"), Arrays.asList("Level", "Message"), log);
            // Creates the timestamped folder, and any missing parents, just before the file is
            // written.
            new File(outputPath).mkdirs();
            try (FileOutputStream out = new FileOutputStream(outputPath + "/results.xlsx")) {
                wb.write(out);
            }
            // The range spans the ten summary columns A to J; two runs give three rows and the
            // range A1 to J3, written to the first sheet of the output spreadsheet.
            if (Config.sheetsActive) {
                String title = ListUtils.getSpreadsheet(Config.globalOutputFileId).getSheets().get(0).getProperties().getTitle();
                ListUtils.writeRange(new ListUtils.SheetsService(Config.globalOutputFileId), title, "A1", "J" + summaryRows.size(), summaryRows);
            }
            System.out.println(">>> Finished. Results are in " + new File(outputPath, "results.xlsx").getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR writing the results: " + e);
        }
    }

    // result rows with their status cells coloured and their pages linked
    private void writeResultSheet(XSSFWorkbook wb, XSSFSheet sheet, List<List<String>> rows) {
        // Each row needs at least ten entries; the loop below relies on writeRows having created
        // row i+1 for entry i.
        writeRows(wb, sheet, Arrays.asList("File", "Sheet", "Browser", "Row", "Test", "Action", "Status", "Actual", "Message", "Page"), rows);
        for (int i = 0; i < rows.size(); i++) {
            Row row = sheet.getRow(i + 1);
            String status = rows.get(i).get(6);
            // PASS is green, STANDARD_FAIL is rose, and everything else (ERROR, CANCELLED and any
            // other name) is light orange.
            ExcelUtils.setFillColor(wb, row.getCell(6), status.equals("PASS") ? IndexedColors.LIGHT_GREEN
                    : status.equals("STANDARD_FAIL") ? IndexedColors.ROSE : IndexedColors.LIGHT_ORANGE);
            ExcelUtils.linkToUrl(wb, row.getCell(9), rows.get(i).get(9));
        }
    }

    private void writeRows(XSSFWorkbook wb, XSSFSheet sheet, List<?> header, List<? extends List<?>> rows) {
        // The header goes in row 0 and the data from row 1 on.
        writeRow(wb, sheet, 0, header);
        for (int i = 0; i < rows.size(); i++) {
            writeRow(wb, sheet, i + 1, rows.get(i));
        }
    }

    /**
     * Numbers are stored as doubles so Excel treats them as numeric, and null becomes an empty
     * string. Row index 0 is always styled as a header, whatever the sheet.
     */
    private Row writeRow(XSSFWorkbook wb, XSSFSheet sheet, int index, List<?> values) {
        Row row = ExcelUtils.getOrCreateRow(sheet, index);
        for (int c = 0; c < values.size(); c++) {
            Cell cell = ExcelUtils.getOrCreateCell(row, c);
            Object value = values.get(c);
            if (value instanceof Number) {
                cell.setCellValue(((Number) value).doubleValue());
            } else {
                cell.setCellValue(value == null ? "" : value.toString());
            }
            if (index == 0) {
                ExcelUtils.applyHeaderStyle(wb, cell);
            }
        }
        return row;
    }
}
