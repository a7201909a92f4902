/*
 * Reads run settings from the first sheet of config/config.xlsx, from the optional "Remote Setup"
 * and "Google Sheets Setup" sheets, and an email and key from a properties file, into instance
 * fields exposed by getters. The constructor drives everything in a fixed order: credentials, main
 * sheet values, remote setup, Google Sheets setup, StartupChecks.runChecks, then optionally
 * starting the report. Read failures are logged through the TestReporter instead of thrown, so
 * fields can be left at their defaults. A few values are then copied into public static fields for
 * code that has no Config instance.
 */
package unnamed;

import static unnamed.ExcelUtils.countRows;
import static unnamed.ExcelUtils.getOrCreateRow;
import static unnamed.ExcelUtils.rowCellText;
import static unnamed.ExcelUtils.sheetCellText;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.remote.DesiredCapabilities;

public class Config {

    //static copies of loaded config values, set at the end of the constructor
    public static boolean sheetsActive;
    /**
     * Mirrors resultsEnabled, not a separate verbose setting.
     */
    public static boolean verboseEnabled;
    /**
     * These three mirror the Google Sheets output and data ids and the credential key; they stay
     * null when reading stops before those fields are set.
     */
    public static String globalOutputFileId;
    public static String globalDataFileId;
    public static String globalApiKey;

    /**
     * Normalised in the constructor to end with '/', so a cell ending in "app" becomes "app/".
     */
    private String baseUrl;
    private String environment;
    private boolean resultsEnabled;
    private boolean healeniumEnabled;
    /**
     * Integer.MAX_VALUE unless the repeat cell parses as a number; see the constructor.
     */
    private int repeatCount;
    private boolean repeatEnabled;
    /**
     * One entry per row below the header in columns 6 to 8 of the first sheet.
     */
    private List<BrowserConfig> browsers;
    private String email;
    private String apiKey;
    /**
     * Holds the last valid setup column of the Remote Setup sheet; stays null when remote is off
     * or no column is valid.
     */
    private RemoteSetup remoteSetup;
    private boolean remoteEnabled;
    private boolean googleSheetsEnabled;
    private String testFolderId;
    private String outputFileId;
    private String dataFileId;
    private String validationFileId;
    private String reportFileId;
    private String screenshotFolderId;
    private String logFolderId;

    /**
     * Never read from the workbook; null until setDeviceType is called.
     */
    private DriverFactory.DeviceType deviceType;

    /**
     * Any exception while reading the workbook ends the reading but not the constructor: it is
     * logged, then the startup checks and static copies still run with whatever fields were set.
     */
    public Config(TestReporter testReporter)  {
        FileInputStream file;
        XSSFWorkbook wb;
        XSSFSheet sheet;
        try {
            System.out.println(">>> Reading config file... ");
            // Credentials load first and catch their own errors, so a missing credentials file
            // does not stop the workbook from being read.
            loadCredentials(testReporter);

            // Resolved against the working directory; a missing file throws here and lands in the
            // outer catch.
            file = new FileInputStream(new File("config/config.xlsx"));

            wb = new XSSFWorkbook(file);
            sheet = wb.getSheetAt(0);

            // Column 1 of rows 0 to 4 holds, in order, base URL, environment, results, healenium
            // and repeat.
            baseUrl = sheetCellText(sheet, 0, 1);
            if (baseUrl.charAt(baseUrl.length()-1) != '/')
            {
                baseUrl += '/';
            }
            // Lowercased and trimmed so later comparisons need not handle case or padding.
            environment = sheetCellText(sheet, 1, 1).toLowerCase().trim();

            browsers = new ArrayList<>();
            // Row 0 is treated as a header, so the loop starts at 1; each later row becomes one
            // BrowserConfig built from columns 6, 7 and 8.
            int browserCount = countRows(sheet, 6);
            for (int i = 1; i < browserCount; i++) {
                Row row = getOrCreateRow(sheet, i);
                BrowserConfig config = new BrowserConfig(rowCellText(row, 6), rowCellText(row, 7), rowCellText(row, 8));
                browsers.add(config);
            }

            // Logged but not thrown: reading continues with an empty list.
            if (browsers.size() < 1) {
                testReporter.logError("ERROR: Please specify browsers, sizes, and test types");
            }

            // Spaces are removed first, so " yes " and "Ye s" both become "yes".
            String results = sheetCellText(sheet, 2, 1).replace(" ", "").toLowerCase();
            String healenium = sheetCellText(sheet, 3, 1).replace(" ", "");
            String repeat = sheetCellText(sheet, 4, 1).replace(" ", "");
            // Repeat is enabled either by the word yes or by any number. "yes" fails parseDouble,
            // so repeatEnabled stays true and repeatCount becomes Integer.MAX_VALUE; "2.7" gives
            // repeatCount 2 and enables repeat; "no" or a blank cell gives false and
            // Integer.MAX_VALUE.
            repeatEnabled = repeat.equalsIgnoreCase("yes");
            try
            {
                double v = Double.parseDouble(repeat);
                this.repeatCount = (int)v;
                repeatEnabled = true;
            }
            catch (Exception e)
            {
                this.repeatCount = Integer.MAX_VALUE;
            }


            healeniumEnabled = healenium.equalsIgnoreCase("yes");


            // Only "yes" after stripping spaces and lowercasing enables results; anything else,
            // blank included, leaves them off.
            if (results.equals("yes")) {
                resultsEnabled = true;
            } else if (results.equals("no")) {
                resultsEnabled = false;
            } else {
                resultsEnabled = false;
            }

            // Both reuse the open workbook, so they must run before it is closed below.
            loadRemoteSetup(wb, testReporter);
           loadGoogleSheetsSetup(wb, testReporter);

          file.close();
           wb.close();
        } catch (Exception e) {
            e.printStackTrace();
            testReporter.logError("Error with config file. Please check that all values are filled in properly. Remember to use the template provided. " + e.toString());
        }

         // Runs even when reading failed above, so the checks see default or partly filled values.
         StartupChecks.runChecks(testReporter, this);
         // The report starts only when healenium is enabled, and only after the checks.
         if (isHealeniumEnabled() == true) {
             testReporter.startReport();
         }

         // Copied last so the statics hold the final values; on a failed read they hold the
         // defaults of the unread fields.
         sheetsActive = googleSheetsEnabled;
         globalOutputFileId = outputFileId;
         globalDataFileId = dataFileId;
         globalApiKey = apiKey;
         verboseEnabled = resultsEnabled;
    }


    /**
     * Loads a java.util.Properties file from a path relative to the working directory; keys
     * "email" and "key" fill email and apiKey, and an absent key becomes an empty string. If the
     * file cannot be opened, both fields stay null and the error is logged.
     */
    private void loadCredentials(TestReporter testReporter)
    {
        try {
            Properties properties = new Properties();
            File f = new File("../Credentials/ExampleCo Automation Credentials.txt");
            FileInputStream in = new FileInputStream(f);
            properties.load(in);
            in.close();

            if (properties.containsKey("email")) {
                this.email = properties.getProperty("email");
                if (email == null)
                {
                    email = "";
                }
            }
            else
            {
                this.email = "";
            }

            if (properties.containsKey("key")) {
                this.apiKey = properties.getProperty("key");
                if (this.apiKey == null)
                {
                    this.apiKey = "";
                }
            }
            else
            {
                this.apiKey = "";
            }
        }
        catch (Exception e)
        {
            System.out.println("ERROR loading credentials\n");
            e.printStackTrace();
            testReporter.logError("ERROR loading credentials: " + e.toString());
        }
    }


    /**
     * Fills the ids only when column 1 of row 0 says yes, ignoring case and spaces; otherwise
     * every id is set to an empty string so the getters return "" rather than null. An exception
     * from getSheet ends the method without setting anything, leaving the ids null.
     */
    private void loadGoogleSheetsSetup(XSSFWorkbook wb, TestReporter testReporter)
    {
        XSSFSheet sheet;
        try {
            sheet = wb.getSheet("Google Sheets Setup");
        }
        catch (Exception e)
        {
            return;
        }

        //a missing sheet counts as disabled
        String enabled = (sheet == null) ? "" : sheetCellText(sheet, 0, 1).replace(" ", "");
        if (enabled.equalsIgnoreCase("yes")) {
            this.googleSheetsEnabled = true;
        }
        else
        {
            googleSheetsEnabled = false;
            testFolderId = "";
            outputFileId = "";
            dataFileId = "";
            validationFileId = "";
            reportFileId = "";
            screenshotFolderId = "";
            logFolderId = "";
            return;
        }

        // Column 1 of rows 1 to 7 holds the seven ids in this order.
        testFolderId = sheetCellText(sheet, 1, 1);
        outputFileId = sheetCellText(sheet, 2, 1);
        dataFileId = sheetCellText(sheet, 3, 1);
        validationFileId = sheetCellText(sheet, 4, 1);
        reportFileId = sheetCellText(sheet, 5, 1);
        screenshotFolderId = sheetCellText(sheet, 6, 1);
        logFolderId = sheetCellText(sheet, 7, 1);


        // Only the first three ids are required; the validation, report, screenshot and log ids
        // may be blank. A missing one is logged, not thrown, and googleSheetsEnabled stays true.
        if (testFolderId.length() == 0 || outputFileId.length() == 0 || dataFileId.length() == 0)
        {
            testReporter.logError("ERROR: Test folder id, output file id, and data file id are all required for google sheets setup");
        }
    }


    /**
     * Reads remote settings as a table: column 6 names each setting and each column from 7
     * rightward is one setup, read until a column whose row-1 cell is blank or "end". Every valid
     * column replaces remoteSetup, so the rightmost valid one is kept. remoteEnabled becomes true
     * on yes even if no column turns out valid, leaving remoteSetup null.
     */
    private void loadRemoteSetup(XSSFWorkbook wb, TestReporter testReporter)
    {
        XSSFSheet sheet;
        try {
            sheet = wb.getSheet("Remote Setup");
        }
        catch (Exception e)
        {
            return;
        }
        if (sheet == null)
        {
            return;
        }

        String enabled = sheetCellText(sheet, 0, 1).replace(" ", "");
        if (enabled.equalsIgnoreCase("yes")) {
            this.remoteEnabled = true;
        }
        else
        {
            return;
        }

        // The row count of column 6 bounds the settings loop in every setup column.
        int count = countRows(sheet, 6);
        int j = 7;
        while (true)
        {
            //zero length means the column is not valid
            if (sheetCellText(sheet, 1, j).length() > 0 && !sheetCellText(sheet, 1, j).equalsIgnoreCase("end"))
            {
                // A fresh setup and capability set per column keep one column's values out of the
                // next.
                RemoteSetup setup = new RemoteSetup();
                DesiredCapabilities cap = new DesiredCapabilities();
                for (int i = 1; i < count; i++)
                {
                    String val = sheetCellText(sheet, i, j);
                    // Blank cells skip the setting, so a setup only gets the values its own column
                    // fills.
                    if (val.length() == 0)
                    {
                        continue;
                    }

                    String setting = sheetCellText(sheet, i, 6);
                    // Names are compared without spaces and case, so "Test Type" and "testtype"
                    // both reach this branch.
                    if (setting.replace(" ", "").equalsIgnoreCase("TestType"))
                    {
                        setup.setTestType(val);
                    }
                    else if (setting.replace(" ", "").equalsIgnoreCase("BrowserVersion"))
                    {
                        setup.setBrowserVersion(val);
                    }
                    else if (setting.replace(" ", "").equalsIgnoreCase("BrowserSize"))
                    {
                        setup.setBrowserSize(val);
                    }
                    else if (setting.replace(" ", "").equalsIgnoreCase("ServerURL"))
                    {
                        setup.setServerUrl(val);
                    }
                    else
                    {
                        // Any other setting name is passed through unchanged, with its string
                        // value, as a WebDriver capability.
                        cap.setCapability(setting, val);
                    }
                }

                setup.setCapabilities(cap);

                // A column missing TestType or ServerURL is reported and skipped, and an earlier
                // valid setup stays in place.
                if (setup.getTestType().length() > 0 && setup.getServerUrl().length() > 0) {
                    this.remoteSetup = setup;
                }
                else
                {
                    testReporter.logError("ERROR: All setup configurations must have Test type and Server URL specified");
                }

                // Moves to the next column only after a usable header cell; the loop ends at the
                // first blank or "end" row-1 cell.
                j++;
            }
            else
            {
                break;
            }
        }
    }


    public String getBaseUrl() { return baseUrl; }

    public String getEmail() { return email; }

    public String getApiKey() { return apiKey; }

    public boolean isResultsEnabled() {
        return resultsEnabled;
    }

    public List<BrowserConfig> getBrowsers() { return browsers; }

    public String getEnvironment() { return environment; }

    /**
     * Overrides the value read from the workbook without the lowercasing or trimming applied
     * there.
     */
    public void setEnvironment(String environment) { this.environment = environment; }

    public boolean isRepeatEnabled() { return repeatEnabled; }

    public void setRepeatEnabled(boolean repeatEnabled) { this.repeatEnabled = repeatEnabled; }

    public DriverFactory.DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DriverFactory.DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public RemoteSetup getRemoteSetup() { return remoteSetup; }

    public boolean isRemoteEnabled() { return remoteEnabled; }

    public boolean isHealeniumEnabled() { return  healeniumEnabled;}

    public boolean isGoogleSheetsEnabled() { return googleSheetsEnabled; }

    public String getTestFolderId() {
        return testFolderId;
    }

    public String getOutputFileId() { return  outputFileId; }

    public String getDataFileId() {
        return dataFileId;
    }

    public String getValidationFileId() {
        return validationFileId;
    }

    public String getReportFileId() {
        return reportFileId;
    }

    public String getScreenshotFolderId() {
        return screenshotFolderId;
    }

    /**
     * Integer.MAX_VALUE when the repeat cell is not numeric, including when it is yes.
     */
    public int getRepeatCount() { return repeatCount; }

    public String getLogFolderId() { return logFolderId; }
}
