/*
 * Runs spreadsheet-driven browser tests. The constructor lists spreadsheet IDs from the configured
 * folder, and runTests either processes them in one pass or splits them into batches that run in
 * parallel. For each batch, runOnDrivers opens a driver per configured browser and, for every
 * spreadsheet, resolves the home URL from the first data range, optionally runs an accessibility
 * audit in a separate headless Chrome, then walks the remaining sheets row by row. Each row
 * becomes a TestContext, and executeAction maps its action keyword to an ActionRegistry entry. All
 * batches share the reporter and config.
 */
package unnamed;

import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.ValueRange;

import io.github.sridharbandi.Accessibility;
import io.github.sridharbandi.AccessibilityRunner;
import io.github.sridharbandi.modal.Issue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.logging.LoggingPreferences;

public class SheetTestRunner {
    private List<String> spreadsheetIds = new ArrayList<>();
    private final TestReporter reporter;
    /**
     * This config object is shared by every parallel batch, and runOnDrivers writes the device
     * type into it for each browser.
     */
    private final Config config;

    public SheetTestRunner(TestReporter reporter, Config config) {
        this.reporter = reporter;
        this.config = config;
        // The reporter is registered before listFiles, which is the first ListUtils call made
        // here.
        ListUtils.setReporter(reporter);
        try {
            // If listing throws, the error is logged and spreadsheetIds stays empty, so
            // runTests has nothing to iterate.
            spreadsheetIds = ListUtils.listFiles(config.getTestFolderId());
        } catch (Exception e) {
            reporter.logError("FATAL DRIVE ERROR: " + e.toString());
        }
    }

    /**
     * reporter.finish() runs only after every batch has returned, because a parallel forEach
     * blocks until all its elements are processed.
     */
    public void runTests() {
        List<List<String>> listBatches = new ArrayList<>();
        int sheetListSize = spreadsheetIds.size();
        // Parallel batching applies only with repeat enabled and at least two spreadsheets;
        // otherwise the else branch runs all of them in one sequential pass.
        if (config.isRepeatEnabled() && sheetListSize > 1) {
            // Leaves one processor free but never goes below one thread: 8 processors give 7
            // threads, and 1 processor gives 1.
            int threadUsedCount = Math.max(Runtime.getRuntime().availableProcessors() - 1,1);
            // A repeat count above the thread count is capped at the thread count with a warning,
            // and a smaller one lowers the thread count. Integer.MAX_VALUE matches neither branch,
            // so the processor-based count is kept.
            if (config.getRepeatCount() != Integer.MAX_VALUE && threadUsedCount < config.getRepeatCount()) {
                reporter.logWarning("ERROR: only " + threadUsedCount + " threads are available on this machine. Using " + threadUsedCount + " threads");
            }
            else if (config.getRepeatCount() < threadUsedCount) {
                threadUsedCount = config.getRepeatCount();
            }
            // With no more spreadsheets than threads, each spreadsheet gets its own single-item
            // batch.
            if (sheetListSize <= threadUsedCount) {
                for (String spreadsheetId : spreadsheetIds) {
                    listBatches.add(Collections.singletonList(spreadsheetId));
                }
            } else {
                for (int i = 0; i < threadUsedCount; i++) {
                    listBatches.add(new ArrayList<String>());
                }
                // Distributes spreadsheets round-robin: with 10 spreadsheets and 3 threads, batch
                // 0 gets indexes 0, 3, 6 and 9, batch 1 gets 1, 4 and 7, and batch 2 gets 2, 5 and
                // 8.
                for (int i = 0; i < sheetListSize; i++) {
                    int listIndex = i % threadUsedCount;
                    String spreadsheetId = spreadsheetIds.get(i);
                    listBatches.get(listIndex).add(spreadsheetId);
                }
            }
            // Each batch creates its own drivers inside runOnDrivers, so browsers for different
            // batches are open at the same time on the common fork-join pool.
            listBatches.parallelStream().forEach(spreadsheets -> runOnDrivers(config.getBrowsers(), spreadsheets));
        } else {
            runOnDrivers(config.getBrowsers(), spreadsheetIds);
        }
        reporter.finish();
    }

    /**
     * For each browser, creates a driver and classifies its window width as a device type. It then
     * takes every spreadsheet in sheets through the audit, the sheet tests, reporting and optional
     * write-back, and quits the driver afterwards.
     */
    private void runOnDrivers(List<BrowserConfig> browsers, List<String> sheets) {
        // Counts processed spreadsheets across all browsers in this call and is never reset per
        // browser, so the trial limit of two covers the whole batch. Spreadsheets skipped through
        // continue are not counted.
        int i = 0;
        for (BrowserConfig browser : browsers) {
            // A null or empty name is reported as Unknown, and headless in any casing is shown as
            // Headless Chrome.
            String browserName = browser.getName() == null || browser.getName().length() == 0 ? "Unknown" : browser.getName();
            if (browserName.equalsIgnoreCase("headless"))
                browserName = "Headless Chrome";
            WebDriver driver = null;
            // Remote mode builds the driver from config alone. The browser entry is still used
            // below for window sizing and suite selection.
            if (config.isRemoteEnabled())
                driver = DriverFactory.createRemoteDriver(reporter, config);
            else
                driver = DriverFactory.createDriver(browser, reporter);
            // A browser whose driver could not be created is skipped without touching any
            // spreadsheet.
            if (driver == null) continue;
            try {
                DriverFactory.resizeWindow(driver, browser, config);
                // Width is read after resizing. Under 720 is MOBILE, 720 to 1279 is TABLET (so
                // 1024 gives TABLET), and 1280 or more is DESKTOP.
                int driverWidth = driver.manage().window().getSize().width;
                DriverFactory.DeviceType type;
                if (driverWidth < 720) {
                    type = DriverFactory.DeviceType.MOBILE;
                } else if (driverWidth < 1280) {
                    type = DriverFactory.DeviceType.TABLET;
                } else {
                    type = DriverFactory.DeviceType.DESKTOP;
                }
                config.setDeviceType(type);
                for (String spreadsheetId : sheets) {

                    // ***trial check***
                    if (StartupChecks.trialMode && i >= 2){
                        System.out.println(">>> Trial version does not support more than 2 test files. Please contact Acme Labs to license and support the development of our codeless automation framework");
                        reporter.logWarning("Trial version does not support more than 2 test files. Please contact Acme Labs to license and support the development of our codeless automation framework");
                        // This break leaves only this browser's spreadsheet loop, and driver.quit
                        // below still runs.
                        break;
                    }

                    // ***handle file***
                    Spreadsheet spreadsheet;
                    // A spreadsheet that cannot be fetched, or whose values cannot be read, is
                    // logged and skipped without counting toward the trial limit.
                    try {
                        spreadsheet = ListUtils.getSpreadsheet(spreadsheetId);
                    } catch (Exception e) {
                        reporter.logWarning("ERROR getting spreadsheet with ID = " + spreadsheetId + ": " + e.toString());
                        continue;
                    }
                    String sheetTitle = spreadsheet.getProperties().getTitle();
                    System.out.println(">>> Starting " + sheetTitle + " test...");
                    List<ValueRange> allData;
                    try { allData = ListUtils.getSheetValues(spreadsheet); }
                    catch (Exception e) {
                        reporter.logWarning("ERROR getting values for File = " + sheetTitle + ": " + e.toString());
                        continue;
                    }
                    // A new recorder is made for each spreadsheet and browser. It supplies the
                    // element map, step counter, timing and summary used below.
                    StepRecorder recorder = new StepRecorder(reporter, config, sheetTitle, reporter.getOutputPath());
                    // Timing starts before the home URL lookup and the audit, so the recorded
                    // duration includes both.
                    long sheetStart = System.currentTimeMillis();
                    String homeUrl = getHomeUrl(spreadsheet, allData, config);
                    // The spreadsheet is skipped before the audit, so no result is reported and
                    // the counter i does not advance.
                    if (homeUrl == null) {
                        reporter.logWarning("Skipping tests for file " + spreadsheet.getProperties().getTitle() + " due to missing homeURL");
                        continue;
                    }
                    // The audit runs outside the inner try. An exception from it reaches the outer
                    // catch, which quits all drivers and abandons this browser's remaining
                    // spreadsheets.
                    runAdaAudit(recorder, homeUrl, sheetTitle);
                    List<ValueRange> newData = new ArrayList<>();

                    // ***handle sheet***
                    try {
                        // The suite name ignores spaces and case: functional runs only rows
                        // flagged f, smoke only rows flagged s, and anything else runs every row
                        // not flagged n.
                        switch (browser.getSuite().replace(" ", "").toLowerCase()) {
                            case "functional":
                                runSheetTests(recorder, driver, spreadsheet, allData, newData, homeUrl, "f", browserName, sheetTitle);
                                break;
                            case "smoke":
                                runSheetTests(recorder, driver, spreadsheet, allData, newData, homeUrl, "s", browserName, sheetTitle);
                                break;
                            default:
                                runSheetTests(recorder, driver, spreadsheet, allData, newData, homeUrl, "", browserName, sheetTitle);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        reporter.logError("ERROR: " + e.toString());
                    }
                    if (recorder.isTimed()) {
                        recorder.recordTiming(sheetTitle, browserName, System.currentTimeMillis() - sheetStart);
                    }
                    if (config.isHealeniumEnabled()) {
                        reporter.report(recorder.getSummary(), recorder.getDetails());
                    }
                    // The counter advances even when runSheetTests threw, because that exception
                    // is caught above.
                    i++;
                    reporter.report(recorder, browserName, sheetTitle);
                    if (config.isHealeniumEnabled()) {
                        try {
                            // The shared counter is raised before the write-back and lowered after
                            // it, outside the try, so it drops back even when writeBack throws.
                            // Both changes lock on the class so that parallel batches do not lose
                            // updates.
                            synchronized (TestManagementSheetWriter.class) { TestManagementSheetWriter.sessionCounter++; }
                            ListUtils.writeBack(spreadsheet, newData);
                        } catch (Exception e) {
                            reporter.logWarning("ERROR writing back to google sheets: " + e.toString());
                        }
                        synchronized (TestManagementSheetWriter.class) { TestManagementSheetWriter.sessionCounter--; }
                    }
                }
                // Reached only when every spreadsheet for this browser finished without an
                // exception escaping.
                driver.quit();
            } catch (Exception e) {
                // An escaping exception calls DriverFactory.quitAll rather than quitting only this
                // driver, then the loop moves on to the next browser.
                DriverFactory.quitAll();
                reporter.logError("FATAL ERROR: " + e.toString());
            }
        }
    }

    /**
     * Returns null after logging when the cell is missing. A value shorter than 4 characters, or
     * one not starting with http, is treated as relative and joined to the configured base URL.
     */
    private String getHomeUrl(Spreadsheet spreadsheet, List<ValueRange> allData, Config config) {
        String homeURL;
        try {
            homeURL =  allData.get(0).getValues().get(0).get(1).toString(); // the second element from the first row
        } catch (Exception e) {
            reporter.logWarning("ERROR while getting homeURL for file = " + spreadsheet.getProperties().getTitle() + ": " + e.toString());
            return null;
        }
        if (homeURL == null) {
            reporter.logWarning("ERROR: Missing homeURL for file = " + spreadsheet.getProperties().getTitle());
            return null;
        }
        String baseUrl = config.getBaseUrl();
        if (homeURL.length() < 4 || !homeURL.startsWith("http")) {
            // For example, domain/login with base B becomes login, then B/login when B has no
            // trailing slash, or B followed directly by login when it has one. An empty result, a
            // single space or a dot becomes just B.
            String updatedHomeURL = homeURL.replace("domain/","");
            if (updatedHomeURL.length() == 0 || updatedHomeURL.equals(" ") || updatedHomeURL.equals("."))
                homeURL = baseUrl;
            else {
                // healing homeURL
                if (updatedHomeURL.charAt(0) == '/')
                    updatedHomeURL = updatedHomeURL.substring(1);
                if (baseUrl.charAt(baseUrl.length() - 1) == '/')
                    homeURL = baseUrl + updatedHomeURL;
                else
                    homeURL = baseUrl + "/" + updatedHomeURL;
            }
        }
        return homeURL;
    }

    /**
     * Audits only when environment is yes, web, tablet or mobile, using its own headless Chrome
     * sized 480x800 for mobile, 800x600 for tablet and 1920x1080 otherwise. Each issue found is
     * logged against the recorder, and the audit driver is quit on each return after the page load
     * attempt.
     */
    private void runAdaAudit(StepRecorder recorder, String homeUrl, String sheetTitle) {
        // These are static settings on Accessibility, so they apply to every audit in the process,
        // including audits in other batches.
        Accessibility.LOG_RESULTS = false;
        Accessibility.REPORT_PATH = "application - Acme Runner/accessibility";
        String environment = config.getEnvironment();
        if (environment.equals("yes") || environment.equals("web") || environment.equals("tablet") || environment.equals("mobile")){
            System.out.println(">>> Running ADA audit for " + sheetTitle + " file");
            reporter.beginAudit();
            BrowserDriverManager.chromeManager().setup();
            System.setProperty("webdriver.chrome.args", "--disable-logging");
            System.setProperty("webdriver.chrome.silentOutput", "true");
            ChromeOptions chromeOptions = new ChromeOptions();
            LoggingPreferences loggingPrefs = new LoggingPreferences();
            loggingPrefs.enable("browser", Level.ALL);
            chromeOptions.setCapability("goog:loggingPrefs", loggingPrefs);
            chromeOptions.setHeadless(true);
            WebDriver adaDriver = new ChromeDriver(chromeOptions);
            DriverFactory.trackDriver(adaDriver);
            Dimension size;
            if (environment.equals("mobile")) {
                size = new Dimension(480, 800);
            } else if (environment.equals("tablet")) {
                size = new Dimension(800, 600);
            } else {
                size = new Dimension(1920, 1080);
            }
            adaDriver.manage().window().setSize(size);
            AccessibilityRunner runner = new AccessibilityRunner(adaDriver);
            try{
                adaDriver.get(homeUrl);
            }
            catch(Exception e) {
                reporter.logWarning("ERROR finding page: " + e.toString());
                adaDriver.quit();
                return;
            }
            // The audit input is built from the loaded page's title through RowUtils.toAdaInput.
            try { runner.execute(RowUtils.toAdaInput(adaDriver.getTitle())); }
            catch (Exception e) {
                reporter.logWarning("ERROR RUNNING ADA for [" + homeUrl + "]: " + e.toString());
                adaDriver.quit();
                return;
            }
            List<Issue> issues = runner.getIssueList();
            for (Issue issue : issues) {
               reporter.logIssue(recorder, sheetTitle, issue);
            }
            adaDriver.quit();
            System.out.println(">>> ADA audit complete. Executing tests...");
        }
    }

    /**
     * Loads the home URL, then treats every sheet after the first as a list of steps. Row 0 is
     * skipped as a header, and each later row supplies step ID, element, field, expected and
     * actual from columns 0 to 4.
     */
    private void runSheetTests(StepRecorder recorder, WebDriver driver, Spreadsheet spreadsheet, List<ValueRange> allData, List<ValueRange> newData,
                               String homeUrl, String typeCriteria, String browserName, String sheetTitle) {
        try{ driver.get(homeUrl); }
        catch(Exception e) {
            reporter.logWarning("ERROR finding page: " + e.toString());
            return;
        }
        // Holds the status of the last executed step across rows and sheets, and it is checked
        // only at the start of each sheet.
        StepStatus status = StepStatus.PASS;
        // Starts at 1 because index 0 is the range whose first row held the home URL; ranges in
        // allData line up with sheets by index.
        for (int i = 1; i < spreadsheet.getSheets().size(); i++) {
            // ***trial check***
            if (StartupChecks.trialMode && i >= 3){
                System.out.println(">>> Trial version does not support more than 2 test sheets. Please contact Acme Labs to license and support the development of our codeless automation framework");
                reporter.logWarning("Trial version does not support more than 2 test sheets. Please contact Acme Labs to license and support the development of our codeless automation framework");
                break;
            }
            // KNOWN_DEFECT stops all remaining sheets. After CANCELLED, status never changes
            // again, so every later sheet is skipped.
            if (status == StepStatus.KNOWN_DEFECT) break;
            if (status == StepStatus.CANCELLED) continue;
            Sheet sheet = spreadsheet.getSheets().get(i);
            // DriverFactory.runListSheet receives the whole sheet's values before its rows are run
            // step by step.
            DriverFactory.runListSheet(driver, allData.get(i).getValues(), recorder, browserName, sheetTitle);
            List<List<Object>> values = allData.get(i).getValues();
            // countRows from column 0 bounds the loop, so rows past that count are never run.
            int rowCount = ListUtils.countRows(values, 0);
            for (int step = 1; step < rowCount; step++) {
                List<Object> row = values.get(step);
                String stepId = RowUtils.getCell(row, 0);
                String element = RowUtils.getCell(row, 1);
                String field = RowUtils.getCell(row, 2);
                String expected = RowUtils.getCell(row, 3);
                String actual = RowUtils.getCell(row, 4);
                // The row number passed is step + 1, so loop index 1, the first step after the
                // header, is reported as row 2 in the sheet's 1-based numbering.
                TestContext context = new TestContext(
                        driver,
                        browserName,
                        sheetTitle,
                        homeUrl,
                        spreadsheet,
                        sheet,
                        values,
                        newData,
                        step + 1,
                        stepId,
                        element,
                        field,
                        expected,
                        actual,
                        recorder.getElements().get(element),
                        config,
                        recorder
                );
                try {
                    // Flags are matched in lower case by substring. A row flagged n is always
                    // skipped, and a row flagged fs runs under both the functional and smoke
                    // suites.
                    String flags = context.getFlags().toLowerCase();
                    if (typeCriteria.length() == 0) {
                        if (flags.contains("n")) continue;
                        if (RowUtils.shouldRun(context, flags)) {
                            status = executeAction(context);
                            recorder.nextStep();
                            if (config.isHealeniumEnabled()) {
                                reporter.logResult(stepId, status, recorder);
                                switch(status) {
                                    case PASS:
                                    case UNDETERMINED:
                                        // The status maps to the code given to updateTestData:
                                        // PASS and UNDETERMINED give 1, ERROR gives 3, and any
                                        // other status gives 2.
                                        TestManagementSheetWriter.updateTestData(context, reporter, 1);
                                        break;
                                    case ERROR:
                                        TestManagementSheetWriter.updateTestData(context, reporter, 3);
                                        break;
                                    default:
                                        TestManagementSheetWriter.updateTestData(context, reporter, 2);
                                        break;
                                }
                            }
                        }
                    } else {
                        // Same as the branch above, except that the row must also carry the suite
                        // letter.
                        if (flags.contains("n") || !flags.contains(typeCriteria)) continue;
                        if (RowUtils.shouldRun(context, flags)) {
                            status = executeAction(context);
                            recorder.nextStep();
                            if (config.isHealeniumEnabled()) {
                                reporter.logResult(stepId, status, recorder);
                                switch(status) {
                                    case PASS:
                                    case UNDETERMINED:
                                        TestManagementSheetWriter.updateTestData(context, reporter, 1);
                                        break;
                                    case ERROR:
                                        TestManagementSheetWriter.updateTestData(context, reporter, 3);
                                        break;
                                    default:
                                        TestManagementSheetWriter.updateTestData(context, reporter, 2);
                                        break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A row that throws is reported as ERROR and the loop moves to the next row,
                    // while status keeps its previous value.
                    reporter.reportResult(context, new ResultEntry("ERROR", e.toString(), e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Normalizes the keyword by dropping spaces and parentheses and lower-casing it, so Compare
     * Attribute (Id) becomes compareattributeid. Special forms are tried first, in order: a name
     * containing but not equal to compareattribute maps to compareattribute2, likewise for
     * comparecssvalue, then full-string matches such as attributeclasscontains. Anything else is
     * looked up directly. An unknown keyword or an exception becomes an ERROR result, and the
     * status comes from reportResult.
     */
    private StepStatus executeAction(TestContext ctx) {
        String action = ctx.getActionName().replace(" ","").replace("(","").replace(")","").toLowerCase();
        try {
            if (!action.equals("compareattribute") && action.contains("compareattribute"))
                return ActionRegistry.actions.get("compareattribute2").apply(ctx, reporter);
            else if (!action.equals("comparecssvalue") && action.contains("comparecssvalue"))
                return ActionRegistry.actions.get("comparecssvalue2").apply(ctx, reporter);
            else if (action.matches("attribute.+contains"))
                return ActionRegistry.actions.get("attributecontains").apply(ctx, reporter);
            else if (action.matches("cssvalue.+contains"))
                return ActionRegistry.actions.get("cssvaluecontains").apply(ctx, reporter);
        } catch(Exception e) {
            String message = "Action execution error: " + e.toString();
            e.printStackTrace();
            return reporter.reportResult(ctx, new ResultEntry("ERROR", message, message));
        }
        // Reached only when no special form matched, since every matched branch returns.
        if (ActionRegistry.actions.get(action) == null) {
            String message = "ERROR: Unrecognized action keyword";
            return reporter.reportResult(ctx, new ResultEntry("ERROR", message, message));
        }
        try {
            return ActionRegistry.actions.get(action).apply(ctx, reporter);
        } catch(Exception e) {
            String message = "Action execution error: " + e.toString();
            e.printStackTrace();
            return reporter.reportResult(ctx, new ResultEntry("ERROR", message, message));
        }
    }

}
