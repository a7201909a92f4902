/*
 * Builds local or remote Selenium browser sessions from configuration and sizes their windows. It
 * then resolves a sheet of element locators against the open page and records the result of each
 * row's lookup. The browser name is normalized and chosen in a switch that prepares the matching
 * driver binary and logging properties. When the Healenium feature flag is on, the raw driver is
 * wrapped in a self-healing driver. Every created driver, wrapper and wrapped alike, goes into one
 * static list so quitAll can close them together. The sheet runners read columns 9 to 12 of each
 * row, look each locator up through findElement, and hand the map of results to the step recorder
 * once all rows are done.
 */
package unnamed;

import com.epam.healenium.SelfHealingDriver;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.typesafe.config.ConfigFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.safari.SafariDriver;

public class DriverFactory {
    /**
     * Shared across all calls for the life of the JVM; it is filled by trackDriver and emptied
     * only by quitAll, so a driver stays listed even after its caller has quit it.
     */
    private static final List<WebDriver> openDrivers = new ArrayList<>();
    public enum DeviceType {
        DESKTOP,
        TABLET,
        MOBILE
    }

    /**
     * Lowercases the configured name and strips spaces, so "Internet Explorer" becomes
     * "internetexplorer" and reaches the IE case. An unknown name returns null after a warning and
     * reporter.finish, so callers must check for null before use.
     */
    public static WebDriver createDriver(BrowserConfig browser, TestReporter reporter) {
        String browserName = browser.getName();
        browserName = browserName.toLowerCase();
        browserName = browserName.replace(" ", "");
        RemoteWebDriver driver = null;

        switch(browserName) {
            case "chrome":
                // Driver manager setup runs before the driver is constructed. The properties are
                // JVM-wide system properties, so they stay set for any later driver in the same
                // process.
                BrowserDriverManager.chromeManager().setup();
                System.setProperty("webdriver.chrome.args", "--disable-logging");
                System.setProperty("webdriver.chrome.silentOutput", "true");
                driver = new ChromeDriver();
                break;
            case "firefox":
                BrowserDriverManager.firefoxManager().setup();
                System.setProperty("webdriver.firefox.args", "--disable-logging");
                System.setProperty("webdriver.firefox.silentOutput", "true");
                driver = new FirefoxDriver();
                break;
            case "edge":
                BrowserDriverManager.edgeManager().setup();
                System.setProperty("webdriver.edge.args", "--disable-logging");
                System.setProperty("webdriver.edge.silentOutput", "true");
                driver = new EdgeDriver();
                break;
            case "ie":
            case "internetexplorer":
                BrowserDriverManager.ieManager().setup();
                System.setProperty("webdriver.internetexplorer.args", "--disable-logging");
                System.setProperty("webdriver.internetexplorer.silentOutput", "true");
                driver = new InternetExplorerDriver();
                break;
            // Safari gets no driver-manager setup; its driver is constructed directly.
            case "safari":
                driver = new SafariDriver();
                break;
            case "headless":
                BrowserDriverManager.chromeManager().setup();
                System.setProperty("webdriver.chrome.args", "--disable-logging");
                System.setProperty("webdriver.chrome.silentOutput", "true");
                // Headless runs Chrome with a fixed 1920x1080 window passed as a launch argument
                // rather than sized later.
                ChromeOptions options = new ChromeOptions();
                options.setHeadless(true);
                options.addArguments("window-size=1920,1080");
                driver = new ChromeDriver(options);
                break;
            default:
                // The name is printed to standard output and warned through the reporter.
                // reporter.finish is called here, so the caller gets null with the report already
                // finished.
                System.out.println("Unrecognized browser");
                System.out.println(browserName);
                reporter.logWarning("Unrecognized Browser ERROR: " + browser.getName());
                reporter.finish();
                return null;
        }

        // Both the wrapper and the raw driver are tracked so that quitAll quits each one. Callers
        // receive the wrapper, and unwrap gives back the raw driver. The self-healing
        // configuration is loaded from regen.properties on every call.
        if (FeatureFlags.isEnabled(FeatureSwitch.USE_HEALENIUM)) {
            WebDriver healingDriver = SelfHealingDriver.create(driver, ConfigFactory.load("regen.properties"));
            trackDriver(healingDriver);
            trackDriver(driver);
            return healingDriver;
        } else {
            trackDriver(driver);
            return driver;
        }
    }

    /**
     * Takes the browser name from the remote capabilities and the version from the remote setup.
     * An empty version runs the manager's default setup, while a non-empty one pins it. Names
     * outside the switch, such as safari, skip any local setup and go straight to the session
     * request.
     */
    public static WebDriver createRemoteDriver(TestReporter reporter, Config config) {
        String browserName = config.getRemoteSetup().getCapabilities().getBrowserName();
        browserName = browserName.toLowerCase();
        browserName = browserName.replace(" ", "");
        String version = config.getRemoteSetup().getBrowserVersion();

        switch(browserName) {
            case "chrome":
                if (!version.equals("")) { BrowserDriverManager.chromeManager().withVersion(version).setup(); }
                else { BrowserDriverManager.chromeManager().setup(); }
                System.setProperty("webdriver.chrome.args", "--disable-logging");
                System.setProperty("webdriver.chrome.silentOutput", "true");
                break;
            case "firefox":
                if (!version.equals("")) { BrowserDriverManager.firefoxManager().withVersion(version).setup(); }
                else { BrowserDriverManager.firefoxManager().setup(); }
                System.setProperty("webdriver.firefox.args", "--disable-logging");
                System.setProperty("webdriver.firefox.silentOutput", "true");
                break;
            case "edge":
                if (!version.equals("")) { BrowserDriverManager.edgeManager().withVersion(version).setup(); }
                else { BrowserDriverManager.edgeManager().setup(); }
                System.setProperty("webdriver.edge.args", "--disable-logging");
                System.setProperty("webdriver.edge.silentOutput", "true");
                break;
            case "ie":
            case "internetexplorer":
                if (!version.equals("")) { BrowserDriverManager.ieManager().withVersion(version).setup(); }
                else { BrowserDriverManager.ieManager().setup(); }
                System.setProperty("webdriver.internetexplorer.args", "--disable-logging");
                System.setProperty("webdriver.internetexplorer.silentOutput", "true");
                break;
            case "headless":
                if (!version.equals("")) { BrowserDriverManager.chromeManager().withVersion(version).setup(); }
                else { BrowserDriverManager.chromeManager().setup(); }
                System.setProperty("webdriver.chrome.args", "--disable-logging");
                System.setProperty("webdriver.chrome.silentOutput", "true");
                ChromeOptions options = new ChromeOptions();
                options.setHeadless(true);
                options.addArguments("window-size=1920,1080");
                // The headless options are written into the config's own remote capabilities under
                // goog:chromeOptions, so the config object is changed and keeps them for later
                // calls.
                config.getRemoteSetup().getCapabilities().setCapability("goog:chromeOptions", options);
                break;
            default:
                break;
        }

        RemoteWebDriver driver;
        // A malformed server URL and a failed session start both land in the catch. The error is
        // logged as a warning and null is returned, with nothing tracked.
        try { driver = new RemoteWebDriver(new URL(config.getRemoteSetup().getServerUrl()), config.getRemoteSetup().getCapabilities()); }
        catch (Exception e) {
            reporter.logWarning("Setup ERROR: " + e.toString());
            return null;
        }

        // Same wrapping and tracking as in createDriver, applied to the remote session.
        if (FeatureFlags.isEnabled(FeatureSwitch.USE_HEALENIUM)) {
            WebDriver healingDriver = SelfHealingDriver.create(driver, ConfigFactory.load("regen.properties"));
            trackDriver(healingDriver);
            trackDriver(driver);
            return healingDriver;
        } else {
            trackDriver(driver);
            return driver;
        }
    }

    /**
     * Takes the size from the remote setup when remote is enabled, otherwise from the browser
     * entry, then lowercases it and removes parentheses and spaces. "full" or "maximize" maximizes
     * the window; any other value must have the form width,height.
     */
    public static void resizeWindow(WebDriver driver, BrowserConfig browser, Config config) {
        String windowSize;
        if (config.isRemoteEnabled()) {
            windowSize = config.getRemoteSetup().getBrowserSize().toLowerCase();
            windowSize = windowSize.replace("(","");
            windowSize = windowSize.replace(")","");
            windowSize = windowSize.replace(" ", "");
        }
        else {
            windowSize = browser.getWindowSize().toLowerCase();
            windowSize = windowSize.replace("(","");
            windowSize = windowSize.replace(")","");
            windowSize = windowSize.replace(" ", "");
        }

        if (windowSize.equals("full") || windowSize.equals("maximize")) {
            driver.manage().window().maximize();
        } else {
            // Example: "(1280, 720)" becomes "1280,720", the comma sits at index 4, and the result
            // is width 1280 and height 720. Input without a comma, or with non-numeric parts,
            // makes substring or parseInt throw.
            int split = windowSize.indexOf(",");
            int width = Integer.parseInt(windowSize.substring(0, split));
            int height = Integer.parseInt(windowSize.substring(split+1));
            Dimension resize = new Dimension(width, height);
            driver.manage().window().setSize(resize);
        }
    }

    public static void runSheetForDevice(WebDriver driver, TestReporter report, Config config,
                                         XSSFSheet elementsSheet,
                                         Spreadsheet gElementsSpread,
                                         Sheet gElementsSheet,
                                         List<List<Object>> gElementsSheetLines,
                                         StepRecorder rec, String browserName, String sheetTitle) {
        // Google Sheets mode reads only the prefetched row lists; otherwise the Excel sheet is
        // read.
        if (config.isGoogleSheetsEnabled()) { runListSheet(driver, gElementsSheetLines, rec, browserName, sheetTitle); }
        else { runSheet(driver, elementsSheet, rec, browserName, sheetTitle); }
    }

    /**
     * Row 0 is a header and is skipped. countRows stops at the first blank or "end" in column 9,
     * so a header plus three locator rows yields 4 and the loop visits rows 1 to 3. Column 9 holds
     * the name, 10 the locator type, 11 the locator value, and 12 the optional word "disable".
     */
    public static void runSheet(WebDriver driver, XSSFSheet sheet, StepRecorder rec,
                                String browserName, String sheetTitle) {
        // Keyed by element name, so a repeated name keeps only the last row's result.
        Map<String, StepElement> cur_elements = new HashMap<>();

        int l = ExcelUtils.countRows(sheet, 9);
        for (int i = 1; i < l; i++) {
            Row curElementRow = ExcelUtils.getOrCreateRow(sheet, i);

            String curElementName = ExcelUtils.rowCellText(curElementRow, 9);
            String curElementType = ExcelUtils.rowCellText(curElementRow, 10);
            curElementType = curElementType.toLowerCase();
            curElementType = curElementType.replace(" ", "");   // Ensures that attempts to read the type will literally read the value regardless of case
            String curElementValue = ExcelUtils.rowCellText(curElementRow, 11);
            String disableSelfHeal = ExcelUtils.rowCellText(curElementRow, 12);
            disableSelfHeal = disableSelfHeal.replace(" ","");
            // Only the word "disable", in any case and with spaces removed, turns self-healing off
            // for this row. Any other text, or a blank cell, leaves it on.
            boolean disable_self_heal = (disableSelfHeal.equalsIgnoreCase("disable"));
            WebElement foundElement = null;

            try{
                // A type outside these cases leaves foundElement null, and the row is then
                // recorded as not found, the same as an empty lookup.
                switch(curElementType) {
                    case "xpath":
                        foundElement = findElement(driver, org.openqa.selenium.By.xpath(curElementValue), disable_self_heal);
                        break;
                    case "cssselector":
                        foundElement = findElement(driver, org.openqa.selenium.By.cssSelector(curElementValue), disable_self_heal);
                        break;
                    case "classname":
                        foundElement = findElement(driver, org.openqa.selenium.By.className(curElementValue), disable_self_heal);
                        break;
                    case "id":
                        foundElement = findElement(driver, org.openqa.selenium.By.id(curElementValue), disable_self_heal);
                        break;
                    case "linktext":
                        foundElement = findElement(driver, org.openqa.selenium.By.linkText(curElementValue), disable_self_heal);
                        break;
                    case "partiallinktext":
                        foundElement = findElement(driver, org.openqa.selenium.By.partialLinkText(curElementValue), disable_self_heal);
                        break;
                    case "name":
                        foundElement = findElement(driver, org.openqa.selenium.By.name(curElementValue), disable_self_heal);
                        break;
                    case "tagname":
                        foundElement = findElement(driver, org.openqa.selenium.By.tagName(curElementValue), disable_self_heal);
                        break;
                    case "shadowdom":
                        // For shadowdom the value is an XPath to the host element. The script
                        // returns that host's shadow root, which is stored as the found element.
                        WebElement last_found = findElement(driver, org.openqa.selenium.By.xpath(curElementValue), disable_self_heal);
                        JavascriptExecutor shadowFinder = (JavascriptExecutor) driver;
                        foundElement = (WebElement) shadowFinder.executeScript("return arguments[0].shadowRoot", last_found);
                        break;
                }
            } catch(Exception e) {
                // The healed branch requires the Healenium flag, a self-healing driver and an
                // element already assigned. It records the element as found and bumps the healed
                // count. Otherwise the row is stored with no element, and the sixth argument is
                // the inverse of the disable flag.
                if (FeatureFlags.isEnabled(FeatureSwitch.USE_HEALENIUM) && foundElement != null && driver instanceof SelfHealingDriver) {
                    StepElement curElement = new StepElement(i, curElementName, curElementType, curElementValue, foundElement, false, disable_self_heal);
                    cur_elements.put(curElementName, curElement);
                    rec.incrementHealed();
                    continue;
                }
                StepElement curElement = new StepElement(i, curElementName, curElementType, curElementValue, null, !disable_self_heal, disable_self_heal);
                cur_elements.put(curElementName, curElement);
                continue;
            }

            // When the lookup returns without throwing, the sixth argument is false if an element
            // came back, and the inverse of the disable flag if the result is null.
            if (foundElement == null) {
                StepElement curElement = new StepElement(i, curElementName, curElementType, curElementValue, null, !disable_self_heal, disable_self_heal);
                cur_elements.put(curElementName, curElement);
            }
            else {
                StepElement curElement = new StepElement(i, curElementName, curElementType, curElementValue, foundElement, false, disable_self_heal);
                cur_elements.put(curElementName, curElement);
            }
        }
        // The recorder receives every row in a single call, only after the loop ends.
        rec.record(cur_elements);
    }

    /**
     * Follows the same steps as runSheet, but over rows already fetched as lists, with the row
     * count taken from ListUtils over column 9.
     */
    public static void runListSheet(WebDriver driver, List<List<Object>> sheet, StepRecorder rec,
                                String browserName, String sheetTitle) {
        Map<String, StepElement> cur_elements = new HashMap<>();

        int l = ListUtils.countRows(sheet, 9);
        for (int i = 1; i < l; i++) {
            List<Object> curElementRow = sheet.get(i);
            // A row with fewer than 12 cells ends the whole loop, not just that row, so later rows
            // are never read. Columns 9 to 11 are therefore present for every processed row.
            if (curElementRow.size() < 12) { break; }
            String curElementName = RowUtils.getCell(curElementRow, 9);
            String curElementType = RowUtils.getCell(curElementRow, 10);
            curElementType = curElementType.replace(" ", "").toLowerCase();   // Ensures that attempts to read the type will literally read the value regardless of case
            String curElementValue = RowUtils.getCell(curElementRow, 11);
            String disableSelfHeal;
            // Column 12 may be absent or null; both read as empty text, which leaves self-healing
            // on.
            if (curElementRow.size() > 12) {
                Object obj = curElementRow.get(12);
                disableSelfHeal = obj == null ? "" : obj.toString();
                disableSelfHeal = disableSelfHeal.replace(" ", "");
            } else { disableSelfHeal = ""; }
            boolean disable_self_heal = (disableSelfHeal.equalsIgnoreCase("disable"));

            WebElement foundElement = null;

            try{
                switch(curElementType) {
                    case "xpath":
                        foundElement = findElement(driver, org.openqa.selenium.By.xpath(curElementValue), disable_self_heal);
                        break;
                    case "cssselector":
                        foundElement = findElement(driver, org.openqa.selenium.By.cssSelector(curElementValue), disable_self_heal);
                        break;
                    case "classname":
                        foundElement = findElement(driver, org.openqa.selenium.By.className(curElementValue), disable_self_heal);
                        break;
                    case "id":
                        foundElement = findElement(driver, org.openqa.selenium.By.id(curElementValue), disable_self_heal);
                        break;
                    case "linktext":
                        foundElement = findElement(driver, org.openqa.selenium.By.linkText(curElementValue), disable_self_heal);
                        break;
                    case "partiallinktext":
                        foundElement = findElement(driver, org.openqa.selenium.By.partialLinkText(curElementValue), disable_self_heal);
                        break;
                    case "name":
                        foundElement = findElement(driver, org.openqa.selenium.By.name(curElementValue), disable_self_heal);
                        break;
                    case "tagname":
                        foundElement = findElement(driver, org.openqa.selenium.By.tagName(curElementValue), disable_self_heal);
                        break;
                    case "shadowdom":
                        WebElement last_found = findElement(driver, org.openqa.selenium.By.xpath(curElementValue), disable_self_heal);
                        JavascriptExecutor shadowFinder = (JavascriptExecutor) driver;
                        foundElement = (WebElement) shadowFinder.executeScript("return arguments[0].shadowRoot", last_found);
                        break;
                }
            } catch(Exception e) {
                if (FeatureFlags.isEnabled(FeatureSwitch.USE_HEALENIUM) && foundElement != null && driver instanceof SelfHealingDriver) {
                    StepElement curElement = new StepElement(i, curElementName, curElementType, curElementValue, foundElement, false, disable_self_heal);
                    cur_elements.put(curElementName, curElement);
                    rec.incrementHealed();
                    continue;
                }
                StepElement curElement = new StepElement(i, curElementName, curElementType, curElementValue, null, !disable_self_heal, disable_self_heal);
                cur_elements.put(curElementName, curElement);
                continue;
            }

            if (foundElement == null) {
                StepElement curElement = new StepElement(i, curElementName, curElementType, curElementValue, null, !disable_self_heal, disable_self_heal);
                cur_elements.put(curElementName, curElement);
            }
            else {
                StepElement curElement = new StepElement(i, curElementName, curElementType, curElementValue, foundElement, false, disable_self_heal);
                cur_elements.put(curElementName, curElement);
            }
        }
        rec.record(cur_elements);
    }

    // With self-healing disabled for the element, the lookup goes to the wrapped driver directly
    public static WebElement findElement(WebDriver driver, org.openqa.selenium.By by, boolean disable_self_heal) {
        // Drivers that are not self-healing use their own findElement. Any lookup exception, such
        // as no element found, propagates to the sheet runners.
        if (driver instanceof SelfHealingDriver) {
            if (disable_self_heal) {
                return ((SelfHealingDriver) driver).getCurrentEngine().getWebDriver().findElement(by);
            }
            // isDisplayed touches the returned element, so a stale reference surfaces here and
            // triggers one retry through the wrapped driver instead of failing later.
            WebElement result;
            try {
                result = driver.findElement(by);
                result.isDisplayed();
            } catch (StaleElementReferenceException e) {
                result = ((SelfHealingDriver) driver).getCurrentEngine().getWebDriver().findElement(by);
            }
            return result;
        }
        else { return driver.findElement(by); }
    }

    /**
     * Each quit has its own try, so one failed or already-closed driver does not stop the rest.
     * The list is cleared afterward even if some quits failed.
     */
    public static void quitAll() {
        for (WebDriver driver : openDrivers) {
            try {
                driver.quit();
            } catch (Exception ignored) {}
        }
        openDrivers.clear();
    }

    /**
     * No duplicate check is made; each call adds an entry.
     */
    public static void trackDriver(WebDriver driver) { openDrivers.add(driver); }

    /**
     * Returns the driver that Healenium wraps, or the argument itself for any other driver.
     */
    public static WebDriver unwrap(WebDriver driver) {
        if (driver instanceof SelfHealingDriver) {
            return ((SelfHealingDriver) driver).getCurrentEngine().getWebDriver();
        }
        return driver;
    }
}
