/*
 * Each test builds its inputs by hand (a TestContext from step, a Config from a generated
 * workbook, in-memory POI sheets) and calls the rule methods directly, without a browser or a run.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.SheetProperties;

import io.github.sridharbandi.modal.Issue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** The rules the steps rest on: which steps run, row counting, diffs and how results are reported. */
class RulesTest {

    /**
     * Fixes the browser name Headless Chrome, sheet title Steps and row 5, so that only the flags,
     * action and recorder vary between tests.
     */
    static TestContext step(Config config, String flags, String action, StepRecorder recorder) {
        return new TestContext(null, "Headless Chrome", "file", "http://127.0.0.1/", null, new Sheet().setProperties(new SheetProperties().setTitle("Steps")),
                null, null, 5, flags, "title", action, "x", "", null, config, recorder);
    }

    static Config config() throws Exception {
        // One headless browser row is enough for Config to load.
        TestFiles.config("http://127.0.0.1:1", "no", new String[][]{{"headless", "1280,800", ""}});
        return new Config(new TestReporter());
    }

    @Test
    void deviceLettersLimitSteps() throws Exception {
        Config config = config();
        // Under TABLET the "f" and "dt" steps run and "m" does not, and a blank action " " does
        // not run even with "f".
        config.setDeviceType(DriverFactory.DeviceType.TABLET);
        assertTrue(RowUtils.shouldRun(step(config, "f", "Compare Text", null), "f"));
        assertTrue(RowUtils.shouldRun(step(config, "dt", "Compare Text", null), "dt"));
        assertFalse(RowUtils.shouldRun(step(config, "m", "Compare Text", null), "m"));
        assertFalse(RowUtils.shouldRun(step(config, "f", " ", null), "f"));
    }

    @Test
    void rowsAreCountedToBlankOrEnd() {
        // Four rows go in and countRows gives 2; a header followed by an empty row gives 1.
        List<List<Object>> values = Arrays.asList(Arrays.asList("Flags"), Arrays.asList("f"), Arrays.asList("E nd"), Arrays.asList("f"));
        assertEquals(2, ListUtils.countRows(values, 0));
        assertEquals(1, ListUtils.countRows(Arrays.asList(Arrays.asList("Flags"), Collections.emptyList()), 0));
        // A null cell reads as an empty string.
        assertEquals("", RowUtils.getCell(Arrays.asList("a", null), 1));
        // " Store/Home: 1" loses its leading space, and "/" and ": " each become "_", giving
        // "Store_Home_1"; an empty string gives "page".
        assertEquals("Store_Home_1", RowUtils.toAdaInput(" Store/Home: 1"));
        assertEquals("page", RowUtils.toAdaInput(""));

        XSSFSheet sheet = new XSSFWorkbook().createSheet();
        // evaluateAll caches the formula results, so sheetCellText sees 2.0 as "2.0" and the error
        // cell as its error text.
        sheet.createRow(0).createCell(0).setCellFormula("1+1");
        sheet.createRow(1).createCell(0).setCellErrorValue(FormulaError.DIV0);
        sheet.getWorkbook().getCreationHelper().createFormulaEvaluator().evaluateAll();
        assertEquals("2.0", ExcelUtils.sheetCellText(sheet, 0, 0));
        assertEquals("#DIV/0!", ExcelUtils.sheetCellText(sheet, 1, 0));
    }

    @Test
    void diffMarksChangedWords() {
        // Only the differing words are wrapped in ** on both lines.
        assertEquals("Expected: Example **Store**\nActual: Example **Shop**\n", StepAssertions.diffMessage("Example Store", "Example Shop"));
    }

    @Test
    void resultsMapToStatusesAndStopAfterAbort() throws Exception {
        Config config = config();
        TestReporter reporter = new TestReporter();
        StepRecorder recorder = new StepRecorder(reporter, config, "file", reporter.getOutputPath());
        TestContext context = step(config, "f", "Compare Text", recorder);

        // The two-argument overload uses the context's row 5, while the next call records row 9,
        // which shows in detail column 3.
        assertEquals(StepStatus.STANDARD_FAIL, reporter.reportResult(context, new ResultEntry("FAIL", "a", "b")));
        assertEquals(StepStatus.ERROR, reporter.reportResult(context, new ResultEntry("ERROR", "a", "b"), 9));
        // With verbose off, the PASS is returned but not recorded, so two detail rows remain.
        Config.verboseEnabled = false;
        assertEquals(StepStatus.PASS, reporter.reportResult(context, new ResultEntry("PASS", "a", "")));
        assertEquals(2, recorder.getDetails().size());
        assertEquals("9", recorder.getDetails().get(1).get(3));
        // The counts are read after nextStep, as a run does between steps.
        recorder.nextStep();
        assertEquals(1, recorder.getCount(StepStatus.ERROR));

        // error sets the abort flag, so a PASS entry now comes back CANCELLED.
        reporter.error("stop");
        assertEquals(StepStatus.CANCELLED, reporter.reportResult(context, new ResultEntry("PASS", "a", "")));
        recorder.nextStep();
        assertEquals(1, recorder.getCount(StepStatus.CANCELLED));
    }

    @Test
    void issuesCountOnTheirCriterion() {
        TestReporter reporter = new TestReporter();
        // Criterion counts are shared across the JVM, so the check compares against the count
        // before the call.
        int before = WcagCriteria.CRITERIA[0].getCount();
        Issue issue = new Issue("error", "WCAG2AA.Principle1.Guideline1_1.1_1_1.H37", "no alt", "<img>");
        // A recorder with no config and an empty output path is enough for logIssue.
        reporter.logIssue(new StepRecorder(reporter, null, "file", ""), "file", issue);
        assertEquals("1.1.1", WcagCriteria.CRITERIA[0].getNumber());
        assertEquals(before + 1, WcagCriteria.CRITERIA[0].getCount());
    }
}
