/*
 * Runs data-driven search checks from a sheet read either from a Google spreadsheet, when Google
 * Sheets is enabled in the config, or from a local workbook otherwise; runSearches picks the
 * source and both runners share the same layout and logic. The Google data is fetched once into
 * static fields guarded by a lock and a volatile flag, so later calls from any thread reuse it.
 * For each search row the runner loads the target URL, types the text, submits, then walks the
 * validator XPaths in order until one matches, judging that against whether the search was
 * expected to succeed.
 */
package unnamed;

import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.ValueRange;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/**
 * This class enables data driven testing of the
 * search functionality. It automatically inputs
 * the search specified and verifies a series of
 * the result checks. For example, searching for
 * a non-existent phrase should yield a "no results"
 * message. If this message were not present, this
 * test would fail. Similarly, if the "no results"
 * message displayed while a legitimate search was
 * conducted, this test would also fail.
 *
 * While this test enables data-driven testing, it
 * is NOT dynamic as it relies entirely on user
 * input. This test class takes search specific
 * XPaths as input.
 */
public class SearchChecker {

    /**
     * Guards the one-time fetch; paired with the volatile flag below for double-checked loading.
     */
    private static final Object lock = new Object();
    /**
     * Set only after both the spreadsheet and its values load, so a failed fetch leaves it false
     * and the next call retries.
     */
    private static volatile boolean loaded = false;
    /**
     * Index i of sheetValues is expected to hold the values of sheet i of this spreadsheet; the
     * sheet lookup by title relies on that order.
     */
    private static Spreadsheet spreadsheet;
    private static List<ValueRange> sheetValues;


    //tries to load the entire spreadsheet and all of
    //the sheet values. If it cannot, it sets the
    //sheet values to null and results in an error
    private static void loadSpreadsheet(TestContext testContext, TestReporter testReporter)
    {
        // Rechecked inside the lock because another thread may have finished loading while this
        // one waited.
        if (loaded == true)
        {
            return;
        }
        try {
            spreadsheet = ListUtils.getSpreadsheet(testContext.getConfig().getDataFileId());
            sheetValues = ListUtils.getSheetValues(spreadsheet);
            loaded = true;
        }
        catch (Exception e)
        {
            // Logged only as a warning; runSearches turns the null values into a reported ERROR.
            testReporter.logWarning("ERROR getting searches google sheet: " + e.toString());
            sheetValues = null;
        }
    }


    public static StepStatus runSearches(TestContext testContext, TestReporter testReporter) {
        // The flag is read on every call, but the cached data is shared by every context, so all
        // callers use the data file id of whichever config triggered the first successful load.
        if (testContext.getConfig().isGoogleSheetsEnabled() == true)
        {
            //if sheets not already loaded, try to load them
            if (loaded == false)
            {
                synchronized (lock) {
                    loadSpreadsheet(testContext, testReporter);
                }
            }

            //spreadsheet and sheet values will exist at this point, unless it was unsuccessful
            //which is checked for below
            if (sheetValues == null)
            {
                String msg = "Cannot find searches google sheet";
                return testReporter.reportResult(testContext, new ResultEntry("ERROR", msg, msg));
            }

            return runSheetSearches(testContext, testReporter);
        }
        else
        {
            return runWorkbookSearches(testContext, testReporter);
        }
    }


    /**
     * Picks the sheet, reads the XPaths, then runs each search row; returns PASS unless a row
     * reports a failure, in which case the status of the last reportResult call is returned. An
     * error while loading the page or submitting ends the run at once with an ERROR result and
     * skips the remaining rows.
     */
    private static StepStatus runSheetSearches(TestContext testContext, TestReporter testReporter) {
        StepStatus status = StepStatus.PASS;
        List<List<Object>> sheet = null;
        try {
            String targetSheetName = testContext.getSheetName();
            int count = spreadsheet.getSheets().size();
            //if there is only one sheet, just use that one
            if (count == 1)
            {
                // With a single sheet its title is ignored, so the configured sheet name need not
                // match.
                sheet = sheetValues.get(0).getValues();
            }
            else {
                //otherwise find the right sheet by name
                for (int i = 0; i < count; i++)
                {
                    // Titles must match exactly, case included; with no match sheet stays null and
                    // is reported below.
                    if (targetSheetName.equals(spreadsheet.getSheets().get(i).getProperties().getTitle()))
                    {
                        sheet = sheetValues.get(i).getValues();
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            String msg = e.toString();
            return testReporter.reportResult(testContext, new ResultEntry("ERROR", msg, msg));
        }

        //no sheet with the configured name was found
        if (sheet == null)
        {
            String msg = "Please enter the sheet name of your search info in the expected cell";
            return testReporter.reportResult(testContext, new ResultEntry("ERROR", msg, msg));
        }

        WebDriver driver = testContext.getDriver();
        List<String> validators = new ArrayList<>();
        // Rows 1 and 2 of column 1 hold the search box and search button XPaths; from row 3,
        // column 1 holds one validator XPath per row, column 0 an attribute name and column 2 the
        // check mode.
        String searchBoxXpath = RowUtils.getCell(sheet.get(1), 1);
        String searchBtnXpath = RowUtils.getCell(sheet.get(2), 1);

        // Validators are counted by column 0, so validator j lives in sheet row j + 3.
        int num = ListUtils.countRows(sheet, 0);
        for (int i = 3; i < num; i++) {
            validators.add(RowUtils.getCell(sheet.get(i), 1));
        }

        // Search rows start at row 1 and are counted by column 5, which holds the search text;
        // column 4 holds the expectation and column j + 6 the target value for validator j.
        num = ListUtils.countRows(sheet, 5);
        for (int i = 1; i < num; i++) {
            List<Object> row = sheet.get(i);
            // Ticked once per search row, before any page load.
            testContext.getThrottle().tick();

            // Only the word no, in any case, marks an expected failure; blank or anything else
            // expects success.
            boolean shouldBeSuccessful = !RowUtils.getCell(row, 4).equalsIgnoreCase("no");
            String searchText = RowUtils.getCell(row, 5);

            try {
                // Reloading the target URL before each row keeps one search's results page from
                // affecting the next.
                driver.get(testContext.getTargetUrl());
                WebElement input = DriverFactory.findElement(driver, By.xpath(searchBoxXpath), false);
                input.sendKeys(searchText);

                // A blank button XPath submits by sending Enter through Actions to the focused
                // element instead of clicking.
                if (searchBtnXpath != null && searchBtnXpath.length() != 0) {
                    DriverFactory.findElement(driver, By.xpath(searchBtnXpath), false).click();
                } else {
                    //if there's no button, then take the input and simulate enter
                    Actions actions = new Actions(driver);
                    actions.sendKeys(Keys.ENTER).perform();
                }

            } catch (Exception ex) {
                String msg = ex.toString();
                return testReporter.reportResult(testContext, new ResultEntry("ERROR", msg, msg));
            }

            // success starts as the opposite of the expectation and flips to the expectation when
            // a validator matches. An expected-success row starts false and passes only if some
            // validator matches; an expected-failure row starts true, and a matching validator
            // sets it false and leaves j on that validator for the message below.
            boolean success = !shouldBeSuccessful;
            boolean failedValidator = false;
            int j = 0;
            for (; j < validators.size(); j++) {
                WebElement element = null;
                try
                {
                    // Lookup failures are swallowed so a missing validator element is handled by
                    // the null check that follows.
                    element = DriverFactory.findElement(driver, By.xpath(validators.get(j)), false);
                }
                catch (Exception e) {

                }

                // For an expected success a missing element fails the row at once and stops its
                // validators; for an expected failure it just moves on to the next validator.
                if (element == null) {
                    if (shouldBeSuccessful) {
                        String msg = "Validation element in row " + (j + 3) + " was not found";
                        status = testReporter.reportResult(testContext, new ResultEntry("FAIL", msg, msg), i + 1);
                        failedValidator = true;
                        break;
                    } else {
                        continue;
                    }
                }

                // A blank target cell makes the check a visibility test; a filled one compares an
                // attribute or the text with it.
                String targetVal = RowUtils.getCell(row, j + 6);
                if (targetVal.length() == 0) {
                    //then we need to check visibility (no exception was thrown when polling)
                    if (element.isDisplayed()) {
                        success = shouldBeSuccessful;
                        break;
                    }
                } else {
                    //then we have to check the text (and maybe the message)
                    List<Object> validatorRow = sheet.get(j + 3);
                    // The mode is lowercased and stripped of spaces, so "Attribute Contains"
                    // becomes "attributecontains" and takes the substring attribute branch.
                    String message = RowUtils.getCell(validatorRow, 2).toLowerCase().replace(" ", "");

                    // Reads the attribute named in column 0 of the validator row; an absent
                    // attribute gives null, which matches neither comparison.
                    if (message.contains("attribute")) {
                        String attribName = RowUtils.getCell(validatorRow, 0);
                        String attribute = element.getAttribute(attribName);
                        if (message.contains("contains")) {
                            if (attribute != null && attribute.contains(targetVal)) {
                                success = shouldBeSuccessful;
                                break;
                            }
                        }
                        else if (targetVal.equals(attribute))
                        {
                            success = shouldBeSuccessful;
                            break;
                        }
                    }

                    else if (message.contains("pagesource")){
                        // This mode ignores the validator element and reads the headers attribute
                        // of the element with id plugin inside the shadow root of the element with
                        // id viewer, then looks for the target as a substring.
                        String shadowId = "plugin";
                        WebElement container = driver.findElement(By.id("viewer"));
                        WebElement shadowRoot = (WebElement) ((JavascriptExecutor) driver).executeScript("return arguments[0].shadowRoot", container);
                        WebElement plugin = shadowRoot.findElement(By.id(shadowId));
                        String headers = plugin.getAttribute("headers");

                        if (headers.contains(targetVal))
                        {
                            success = shouldBeSuccessful;
                            break;
                        }


                    }

                    else
                    {
                        // Default mode: exact, case-sensitive match of the element's visible text.
                        String text = element.getText();
                        //then we check the text
                        if (targetVal.equals(text))
                        {
                            success = shouldBeSuccessful;
                            break;
                        }
                    }
                }
            }

            // A missing-element failure has already been reported, so it is not reported twice.
            if (failedValidator == false)
            {
                if (success == false)
                {
                    String msg;
                    if (shouldBeSuccessful == true) {
                        msg = "Search test failed: one or more of the validation checks failed";
                    } else {
                        // j still indexes the validator that matched, because the loop broke
                        // there.
                        msg = "Validation condition with xpath = " + validators.get(j) + " unexpectedly passed. Search should have failed";
                    }
                    status = testReporter.reportResult(testContext, new ResultEntry("FAIL", msg, msg), i+1);
                }
            }
        }

        // A passing row never resets status, so any failure leaves the result of the last failure.
        return status;
    }


    /**
     * Same flow as runSheetSearches but reads ./tests/data/logins.xlsx from the working directory
     * on every call, without caching, and has no pagesource mode: such a validator falls through
     * to the text comparison.
     */
    private static StepStatus runWorkbookSearches(TestContext testContext, TestReporter testReporter)
    {
        StepStatus status = StepStatus.PASS;
        XSSFSheet sheet = null;
        try {
            String targetSheetName = testContext.getSheetName();
            FileInputStream inputStream=new FileInputStream(new File("./tests/data/logins.xlsx"));
            XSSFWorkbook wb = new XSSFWorkbook(inputStream);
            int count = wb.getNumberOfSheets();
            //if there is only one sheet just use that one
            if (count == 1)
            {
                // As in the Google path, a lone sheet is used whatever its name.
                sheet = wb.getSheetAt(0);
            }
            else {
                //otherwise find the right sheet by name
                for (int i = 0; i < count; i++) {
                    XSSFSheet curSheet = wb.getSheetAt(i);
                    String curName = curSheet.getSheetName();
                    // Exact, case-sensitive name match; no match leaves sheet null for the error
                    // below.
                    if (targetSheetName.equals(curName)) {
                        sheet = curSheet;
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            String msg = e.toString();
            return testReporter.reportResult(testContext, new ResultEntry("ERROR", msg, msg));
        }

        //no sheet with the configured name was found
        if (sheet == null)
        {
            String msg = "Please enter the sheet name of your search info in the expected cell";
            return testReporter.reportResult(testContext, new ResultEntry("ERROR", msg, msg));
        }

        WebDriver driver = testContext.getDriver();
        List<String> validators = new ArrayList<>();
        // Same cell layout as the Google path: XPaths in column 1 of rows 1 and 2, validators from
        // row 3.
        String searchBoxXpath = ExcelUtils.sheetCellText(sheet, 1, 1);
        String searchBtnXpath = ExcelUtils.sheetCellText(sheet, 2, 1);

        int num = ExcelUtils.countRows(sheet, 0);
        for (int i = 3; i < num; i++) {
            validators.add(ExcelUtils.sheetCellText(sheet, i, 1));
        }

        num = ExcelUtils.countRows(sheet, 5);
        for (int i = 1; i < num; i++) {
            testContext.getThrottle().tick();
            Row row = ExcelUtils.getOrCreateRow(sheet, i);

            boolean shouldBeSuccessful = !ExcelUtils.rowCellText(row, 4).equalsIgnoreCase("no");
            String searchText = ExcelUtils.rowCellText(row, 5);

            try {
                driver.get(testContext.getTargetUrl());
                WebElement input = DriverFactory.findElement(driver, By.xpath(searchBoxXpath), false);
                input.sendKeys(searchText);

                if (searchBtnXpath != null && searchBtnXpath.length() != 0) {
                    DriverFactory.findElement(driver, By.xpath(searchBtnXpath), false).click();
                } else {
                    //if there's no button, then take the input and simulate enter
                    Actions actions = new Actions(driver);
                    actions.sendKeys(Keys.ENTER).perform();
                }

            } catch (Exception ex) {
                String msg = ex.toString();
                return testReporter.reportResult(testContext, new ResultEntry("ERROR", msg, msg));
            }

            // Same expectation logic as the Google path: a matching validator sets success to the
            // expected outcome and ends the loop.
            boolean success = !shouldBeSuccessful;
            boolean failedValidator = false;
            int j = 0;
            for (; j < validators.size(); j++) {
                WebElement element = null;
                try
                {
                    element = DriverFactory.findElement(driver, By.xpath(validators.get(j)), false);
                }
                catch (Exception e) {

                }

                if (element == null) {
                    if (shouldBeSuccessful) {
                        String msg = "Validation element in row " + (j + 3) + " was not found";
                        status = testReporter.reportResult(testContext, new ResultEntry("FAIL", msg, msg), i + 1);
                        failedValidator = true;
                        break;
                    } else {
                        continue;
                    }
                }

                // The target for validator j sits in column j + 6 of the search row; validator 0,
                // from sheet row 3, reads column 6.
                String targetVal = ExcelUtils.rowCellText(row, j + 6);
                if (targetVal.length() == 0) {
                    //then we need to check visibility (no exception was thrown when polling)
                    if (element.isDisplayed()) {
                        success = shouldBeSuccessful;
                        break;
                    }
                } else {
                    //then we have to check the text (and maybe the message)
                    Row validatorRow = ExcelUtils.getOrCreateRow(sheet, j + 3);
                    String message = ExcelUtils.rowCellText(validatorRow, 2).toLowerCase().replace(" ", "");

                    // A mode containing both attribute and contains does substring matching;
                    // attribute alone requires equality.
                    if (message.contains("attribute")) {
                        String attribName = ExcelUtils.rowCellText(validatorRow, 0);
                        String attribute = element.getAttribute(attribName);
                        if (message.contains("contains")) {
                            if (attribute != null && attribute.contains(targetVal)) {
                                success = shouldBeSuccessful;
                                break;
                            }
                        }
                        else if (targetVal.equals(attribute))
                        {
                            success = shouldBeSuccessful;
                            break;
                        }
                    }
                    else
                    {
                        String text = element.getText();
                        //then we check the text
                        if (targetVal.equals(text))
                        {
                            success = shouldBeSuccessful;
                            break;
                        }
                    }
                }
            }

            // Reports only rows not already failed by a missing validator element.
            if (failedValidator == false)
            {
                if (success == false)
                {
                    String msg;
                    if (shouldBeSuccessful == true) {
                        msg = "Search test failed: one or more of the validation checks failed";
                    } else {
                        msg = "Validation condition with xpath = " + validators.get(j) + " unexpectedly passed. Search should have failed";
                    }
                    status = testReporter.reportResult(testContext, new ResultEntry("FAIL", msg, msg), i+1);
                }
            }
        }

        // PASS, or the status returned for the last reported failure.
        return status;
    }
}
