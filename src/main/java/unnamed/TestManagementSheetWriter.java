/*
 * Records one test result as running counters in a test-management spreadsheet row, either through
 * the Google Sheets API or in an Apache POI workbook held by the test context, depending on
 * whether the test's device reports a spreadsheet. updateTestData picks the path. On the Sheets
 * path, a row with no Total Runs value gets a fresh 58-value row from buildRowValues; otherwise
 * updateExistingRow re-reads the row and increments it. On the POI path, writeHeaders,
 * writeFirstRun or in-place incrementCell calls fill the row. Both paths rely on ReportColumn,
 * where each counter group is Total, Pass, Fail and Error in consecutive columns. Errors inside
 * the two write paths are logged through the reporter and end the update instead of propagating.
 */
package unnamed;

import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Every method takes the result as an int where 1 means pass, 2 fail and 3 error. Those values
 * double as offsets from a group's Total column to its Pass, Fail or Error column.
 */
public class TestManagementSheetWriter {

	public static int sessionCounter = 0;

	/**
	 * Updates the test management sheet with a test result for the given test
	 * context. Supports both Google Sheets and local Excel (.xlsx) files.
	 */
	public static void updateTestData(TestContext testData, TestReporter reporter, int result) {

		// The returned rows are indexed by getRow() minus one, so getRow() is treated as a 1-based
		// sheet row. Only the Sheets branch below uses them.
		List<List<Object>> testRunData = testData.readData();

		// An aborted run stops here, before anything is written to either target.
		if (reporter.isAborted())
			return;

		try {
			if (testData.getDevice().isSpreadsheet()) {

				Spreadsheet spreadsheet = testData.getSpreadsheet();
				Sheet sheet = testData.getSheet();

				String totalRuns;

				// Column U has index 20, so a row with fewer than 21 entries has no Total Runs
				// value and is treated like a first run. An index past the returned rows throws,
				// and the outer catch logs it.
				if (testRunData.get(testData.getRow() - 1).size() < 21) {

					totalRuns = null;
				} else {
					try {
						// A failure reading the Total Runs text logs and returns, leaving the row
						// untouched.
						totalRuns = RowUtils.getCell(testRunData.get(testData.getRow() - 1),
								ReportColumn.TOTAL_RUNS.columnIndex);
					} catch (Exception e) {
						reporter.logError("ERROR while reading test management data. File = "
								+ spreadsheet.getProperties().getTitle() + " Sheet = "
								+ sheet.getProperties().getTitle() + ". Skipping test data update... " + e.toString());
						return;
					}
				}

				// A null or empty Total Runs marks a test that has never been recorded, so the
				// whole counter block is written from scratch. Any other text goes through
				// updateExistingRow.
				if ((totalRuns == null) || (totalRuns.length() == 0)) {

					List<Object> rowData = buildRowValues(testData, result);

					try {

						// Writes the single row from U to BZ. For test row 7 the range is U7 to
						// BZ7, which holds exactly the 58 values buildRowValues produces.
						ListUtils.writeRange(testData.getSheetsService(), sheet.getProperties().getTitle(),
								ReportColumn.TOTAL_RUNS.columnLetter + testData.getRow(),
								ReportColumn.WINDOWS_ERROR.columnLetter + testData.getRow(),
								Collections.singletonList(rowData));
					} catch (Exception e) {

						reporter.logError("ERROR while writing test management data. File = "
								+ spreadsheet.getProperties().getTitle() + " Sheet = "
								+ sheet.getProperties().getTitle() + ". Skipping test data update..." + e.toString());
						return;
					}

				} else {
					
					try {
						// updateExistingRow catches its own read and final-write failures, but
						// exceptions from its missing-row write, from subList or from number
						// parsing escape and are logged here.
						updateExistingRow(testData, reporter, result);
					} catch (Exception e) {

						reporter.logError("ERROR while updating test management data. File = "
								+ spreadsheet.getProperties().getTitle() + " Sheet = "
								+ sheet.getProperties().getTitle() + ". Skipping test data update..." + e.toString());
						return;
					}

				}
				// Without this return the Sheets path would fall through into the workbook block
				// below.
				return;
			}
			
			}catch (Exception e) {

				// Catches failures not handled by the inner catches, such as an out-of-range row
				// index.
				reporter.logError("ERROR while writing data to test file: " + e.toString());
				return;
			}

			// Reached only for non-spreadsheet devices.
			try {
			    XSSFWorkbook wb = testData.getWorkbook();
			    XSSFSheet xSheet = testData.getXssfSheet();

			    // POI rows are 0-based, so sheet row 7 is index 6. Row index 0 is where the
			    // headers go.
			    Row row = ExcelUtils.getOrCreateRow(xSheet, testData.getRow() - 1);

			    // Write headers if not present
			    String firstCell = ExcelUtils.sheetCellText(xSheet, 0, ReportColumn.TOTAL_RUNS.columnIndex);
			    // Header presence is judged by the Total Runs header cell (U1) alone; if it is
			    // blank, every ReportColumn header is rewritten.
			    if (firstCell.length() == 0) {
			        writeHeaders(wb, xSheet);
			    }

			    // Check if this test has been run before
			    String cellVal = ExcelUtils.rowCellText(row, ReportColumn.TOTAL_RUNS.columnIndex);

			    // An empty Total Runs cell in this row selects writeFirstRun. Otherwise every
			    // counter touched below must already hold numeric text, since incrementCell parses
			    // it.
			    if (cellVal.length() == 0) {
			        // first run
			        writeFirstRun(testData, wb, row, result);
			    } else {
			        // increment totals
			        incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.TOTAL_RUNS.columnIndex));
			        // Adding the result code picks the counter: result 2 gives 20 + 2 = 22, the
			        // Fail column W.
			        incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.TOTAL_RUNS.columnIndex + result));

			        // set timestamp
			        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			        // Uses the same yyyy/MM/dd HH:mm:ss format as the other paths, in the JVM's
			        // default time zone.
			        Date date = new Date();
			        ExcelUtils.getOrCreateCell(row, ReportColumn.LATEST_RUN.columnIndex).setCellValue(dateFormat.format(date));

			        // set status text and color
			        Cell runStatusCell = ExcelUtils.getOrCreateCell(row, ReportColumn.LATEST_RUN_STATUS.columnIndex);
			        // The font color is set before the text. Pass is green; fail and any other
			        // code are red.
			        if (result == 1) {
			            ExcelUtils.setFontColor(wb, runStatusCell, IndexedColors.GREEN);
			            runStatusCell.setCellValue("Pass");
			        } else if (result == 2) {
			            ExcelUtils.setFontColor(wb, runStatusCell, IndexedColors.RED);
			            runStatusCell.setCellValue("Fail");
			        } else {
			            ExcelUtils.setFontColor(wb, runStatusCell, IndexedColors.RED);
			            runStatusCell.setCellValue("ERROR");
			        }

			        // increment device totals
			        DriverFactory.DeviceType deviceType = testData.getDevice().getDeviceType();
			        // Only the test's device group is incremented, using the same
			        // Total-plus-result offset. A device type outside the three listed leaves
			        // every device counter unchanged.
			        switch (deviceType) {
			            case DESKTOP:
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_TOTAL.columnIndex));
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_TOTAL.columnIndex + result));
			                break;
			            case TABLET:
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_TOTAL.columnIndex));
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_TOTAL.columnIndex + result));
			                break;
			            case MOBILE:
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_TOTAL.columnIndex));
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_TOTAL.columnIndex + result));
			                break;
			            default:
			                break;
			        }

			        // increment browser totals
			        switch (testData.getBrowserName().replace(" ", "").replace("(", "").replace(")", "").toLowerCase()) {
			            // Browser names are normalized by dropping spaces and parentheses and
			            // lowercasing, so "Internet Explorer" matches internetexplorer and
			            // "Headless Chrome" matches headlesschrome. Unmatched names leave the
			            // browser counters as they were. None of these branches touch the Android,
			            // iOS or Windows counters.
			            case "chrome":
			            case "headlesschrome":
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.CHROME_TOTAL.columnIndex));
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.CHROME_TOTAL.columnIndex + result));
			                break;
			            case "edge":
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.EDGE_TOTAL.columnIndex));
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.EDGE_TOTAL.columnIndex + result));
			                break;
			            case "safari":
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.SAFARI_TOTAL.columnIndex));
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.SAFARI_TOTAL.columnIndex + result));
			                break;
			            case "firefox":
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.FIREFOX_TOTAL.columnIndex));
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.FIREFOX_TOTAL.columnIndex + result));
			                break;
			            case "internetexplorer":
			            case "ie":
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.IE_TOTAL.columnIndex));
			                incrementCell(ExcelUtils.getOrCreateCell(row, ReportColumn.IE_TOTAL.columnIndex + result));
			                break;
			            default:
			                break;
			        }
			    }
			} catch (Exception e) {
			    // Any failure in the workbook block, including a non-numeric counter cell, is
			    // logged and the remaining increments for this call are skipped. Increments
			    // already made stay in the workbook.
			    reporter.logError("ERROR while writing data to test file: " + e.toString());
			}

		}

	/**
	 * Reads the cell through ExcelUtils.cellText, parses the text as a double and stores the
	 * truncated value plus one, so a cell whose text is 4.0 becomes 5. Text that is not a number
	 * makes Double.parseDouble throw NumberFormatException to the caller.
	 */
	private static void incrementCell(Cell cell) {
		String value = ExcelUtils.cellText(cell);
		double numVal = Double.parseDouble(value);
		cell.setCellValue((int) numVal + 1);
	}

	/**
	 * Fills every counter in the row for a test's first run. The overall group starts at one run
	 * with the result's counter at 1, the matching device and browser groups do the same, and
	 * every other group starts at 0.
	 */
	private static void writeFirstRun(TestContext testData, XSSFWorkbook wb, Row row, int result) {
		
		// Zeros are written before the result column so that the final setCellValue(1) on Total +
		// result overwrites one of them. Reversing the order would leave all three at 0.
		ExcelUtils.getOrCreateCell(row, ReportColumn.TOTAL_RUNS.columnIndex).setCellValue(1);
		ExcelUtils.getOrCreateCell(row, ReportColumn.PASS.columnIndex).setCellValue(0);
		ExcelUtils.getOrCreateCell(row, ReportColumn.FAIL.columnIndex).setCellValue(0);
		ExcelUtils.getOrCreateCell(row, ReportColumn.ERROR.columnIndex).setCellValue(0);
		ExcelUtils.getOrCreateCell(row, ReportColumn.TOTAL_RUNS.columnIndex + result).setCellValue(1);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		ExcelUtils.getOrCreateCell(row, ReportColumn.LATEST_RUN.columnIndex).setCellValue(dateFormat.format(date));

		Cell runStatusCell = ExcelUtils.getOrCreateCell(row, ReportColumn.LATEST_RUN_STATUS.columnIndex);
		if (result == 1) {
			ExcelUtils.setFontColor(wb, runStatusCell, IndexedColors.GREEN);
			runStatusCell.setCellValue("Pass");
		} else if (result == 2) {
			ExcelUtils.setFontColor(wb, runStatusCell, IndexedColors.RED);
			runStatusCell.setCellValue("Fail");
		} else {
			ExcelUtils.setFontColor(wb, runStatusCell, IndexedColors.RED);
			runStatusCell.setCellValue("ERROR");
		}

		// device columns
		DriverFactory.DeviceType deviceType = testData.getDevice().getDeviceType();
		// Each device branch zeros all twelve device counters and sets its own Total and result
		// column to 1. A device type outside the three leaves all twelve at 0.
		if (deviceType == DriverFactory.DeviceType.DESKTOP) {

			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_TOTAL.columnIndex).setCellValue(1);
			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_PASS.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_FAIL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_ERROR.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_TOTAL.columnIndex + result).setCellValue(1);

			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_TOTAL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_PASS.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_FAIL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_ERROR.columnIndex).setCellValue(0);

			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_TOTAL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_PASS.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_FAIL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_ERROR.columnIndex).setCellValue(0);

		} else if (deviceType == DriverFactory.DeviceType.TABLET) {

			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_TOTAL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_PASS.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_FAIL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_ERROR.columnIndex).setCellValue(0);

			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_TOTAL.columnIndex).setCellValue(1);
			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_PASS.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_FAIL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_ERROR.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_TOTAL.columnIndex + result).setCellValue(1);

			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_TOTAL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_PASS.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_FAIL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_ERROR.columnIndex).setCellValue(0);

		} else if (deviceType == DriverFactory.DeviceType.MOBILE) {

			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_TOTAL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_PASS.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_FAIL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_ERROR.columnIndex).setCellValue(0);

			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_TOTAL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_PASS.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_FAIL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_ERROR.columnIndex).setCellValue(0);

			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_TOTAL.columnIndex).setCellValue(1);
			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_PASS.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_FAIL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_ERROR.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_TOTAL.columnIndex + result).setCellValue(1);

		} else {

			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_TOTAL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_PASS.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_FAIL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.DESKTOP_ERROR.columnIndex).setCellValue(0);

			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_TOTAL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_PASS.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_FAIL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.TABLET_ERROR.columnIndex).setCellValue(0);

			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_TOTAL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_PASS.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_FAIL.columnIndex).setCellValue(0);
			ExcelUtils.getOrCreateCell(row, ReportColumn.MOBILE_ERROR.columnIndex).setCellValue(0);

		}

		// browser columns
		switch (testData.getBrowserName().replace(" ", "").replace("(", "").replace(")", "").toLowerCase()) {
		// Chooses which browser's Total and result columns initRowCounters sets to 1, using the
		// same normalization as updateTestData. For chrome with result 1 those are columns 46 and
		// 47.
		case "chrome":
		case "headlesschrome":
			initRowCounters(row, new int[] { ReportColumn.CHROME_TOTAL.columnIndex, ReportColumn.CHROME_TOTAL.columnIndex + result });
			break;
		case "edge":
			initRowCounters(row, new int[] { ReportColumn.EDGE_TOTAL.columnIndex, ReportColumn.EDGE_TOTAL.columnIndex + result });
			break;
		case "safari":
			initRowCounters(row, new int[] { ReportColumn.SAFARI_TOTAL.columnIndex, ReportColumn.SAFARI_TOTAL.columnIndex + result });
			break;
		case "firefox":
			initRowCounters(row, new int[] { ReportColumn.FIREFOX_TOTAL.columnIndex, ReportColumn.FIREFOX_TOTAL.columnIndex + result });
			break;
		case "internetexplorer":
		case "ie":
			initRowCounters(row, new int[] { ReportColumn.IE_TOTAL.columnIndex, ReportColumn.IE_TOTAL.columnIndex + result });
			break;
		default:
			// An unrecognized browser passes no extra columns, so all 32 browser and platform
			// counters stay 0.
			initRowCounters(row, new int[] {});
			break;
		}
	}

	/**
	 * Builds the 58 values for columns U through BZ, in column order, for a Sheets row written for
	 * the first time: six overall values, four blank spacers, twelve device counters, four blank
	 * spacers and 32 browser and platform counters. The counts inside each block must match
	 * ReportColumn's indices, or every later value lands one or more columns off.
	 */
	private static List<Object> buildRowValues(TestContext testData, int result) {


        List<Object> rowData = new ArrayList<>();

    	// Exactly one of pass, fail and error is 1 for codes 1 to 3. They are reused for the
    	// overall, device and browser groups.
    	int pass = (result == 1) ? 1 : 0;
    	int fail = (result == 2) ? 1 : 0;
    	int error = (result == 3) ? 1 : 0;
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	Date date = new Date();
    	// Status text falls to ERROR for every code other than 1 or 2.
    	String resultDesc = (result == 1) ? "Pass" : ((result == 2) ? "Fail" : "ERROR");

        rowData.add(1);
        rowData.add(pass);
        rowData.add(fail);
        rowData.add(error);
        rowData.add(dateFormat.format(date));
        rowData.add(resultDesc);
        // Four blanks fill columns AA to AD, indices 26 to 29, which have no ReportColumn entry.
        rowData.add("");
        rowData.add("");
        rowData.add("");
        rowData.add("");
    	
    	DriverFactory.DeviceType deviceType = testData.getDevice().getDeviceType();
    // Each branch emits 12 device values with the test's group in its place: desktop first (AE to
    // AH), tablet after 4 zeros, mobile after 8. An unknown device type gets 12 zeros.
    if (deviceType ==  DriverFactory.DeviceType.DESKTOP) {

        rowData.add(1);
        rowData.add(pass);
        rowData.add(fail);
        rowData.add(error);
        for (int i = 0; i < 8; i++)
        	rowData.add(0);
    } else if (deviceType == DriverFactory.DeviceType.TABLET) {
        for (int i = 0; i < 4; i++)
        	rowData.add(0);
    	
        rowData.add(1);
        rowData.add(pass);
        rowData.add(fail);
        rowData.add(error);
        for (int i = 0; i < 4; i++)
        	rowData.add(0);
    	
	} else if (deviceType == DriverFactory.DeviceType.MOBILE) {
        for (int i = 0; i < 8; i++)
        	rowData.add(0);

        rowData.add(1);
        rowData.add(pass);
        rowData.add(fail);
        rowData.add(error);
    } else {
        for (int i = 0; i < 12; i++)
        	rowData.add(0);
        
    }
        // Blanks for columns AQ to AT, indices 42 to 45, between the device and browser blocks.
        rowData.add("");
        rowData.add("");
        rowData.add("");
        rowData.add("");
        
        // Each branch totals 32 values for Chrome, Edge, Safari, Firefox, IE, Android, iOS and
        // Windows, in that order. The leading zeros place the browser's group: Safari gets 8
        // zeros, so its Total lands at 46 + 8 = 54, column BC. In every branch the trailing zeros
        // cover the Android, iOS and Windows groups.
        switch (testData.getBrowserName().replace(" ", "").replace("(","").replace(")","").toLowerCase()) {
        case "chrome":
        case "headlesschrome":
        	
            rowData.add(1);
            rowData.add(pass);
            rowData.add(fail);
            rowData.add(error);
            for (int i = 0; i < 28; i++)
        	rowData.add(0);
            break;
            
        case "edge":
            for (int i = 0; i < 4; i++)
        	rowData.add(0);
            
            rowData.add(1);
            rowData.add(pass);
            rowData.add(fail);
            rowData.add(error);
        	
            for (int i = 0; i < 24; i++)
        	rowData.add(0);
            break;
            
        case "safari":
        	
            for (int i = 0; i < 8; i++)
        	rowData.add(0);
            
            rowData.add(1);
            rowData.add(pass);
            rowData.add(fail);
            rowData.add(error);
        	
            for (int i = 0; i < 20; i++)
        	rowData.add(0);
            break;
            
        case "firefox":
        	
            for (int i = 0; i < 12; i++)
        	rowData.add(0);
            
            rowData.add(1);
            rowData.add(pass);
            rowData.add(fail);
            rowData.add(error);
        	
            for (int i = 0; i < 16; i++)
        	rowData.add(0);
            break;
            
        case"internetexplorer":
        case "ie":
        	
            for (int i = 0; i < 16; i++)
        	rowData.add(0);
            
            rowData.add(1);
            rowData.add(pass);
            rowData.add(fail);
            rowData.add(error);
        	
            for (int i = 0; i < 12; i++)
        	rowData.add(0);
            break;
            
            default:
            for (int i = 0; i < 32; i++)
        	rowData.add(0);
            break;
        }
		return rowData;
		
	}

	/**
	 * Increments the counters of a Sheets row that already has a Total Runs value. It re-reads the
	 * sheet, edits a copy of the U to BZ slice and writes it back as one range, using the same
	 * 1-based getRow() as updateTestData.
	 */
	private static void updateExistingRow(TestContext testData, TestReporter reporter, int result) {

		Spreadsheet spreadsheet = testData.getSpreadsheet();
		Sheet sheet = testData.getSheet();

		List<List<Object>> currentValues;

		try {

			// Re-reads the sheet instead of reusing the rows from updateTestData, so the increment
			// applies to the data this second read returns.
			currentValues = testData.readData();

		} catch (Exception e) {

			reporter.logError("ERROR getting existing test data. File = " + spreadsheet.getProperties().getTitle()
					+ " Sheet = " + sheet.getProperties().getTitle() + ". Skipping data write...");

			return;
		}
		
		// If the second read no longer contains the row, the full first-run row is written
		// instead. Any failure of that write propagates to updateTestData's catch.
		if ((currentValues == null) || (currentValues.size() < testData.getRow()) || (currentValues.get(testData.getRow()-1) == null)) {

			ListUtils.writeRange(testData.getSheetsService(), sheet.getProperties().getTitle(), ReportColumn.TOTAL_RUNS.columnLetter + testData.getRow(),
					ReportColumn.WINDOWS_ERROR.columnLetter + testData.getRow(), Collections.singletonList(buildRowValues(testData, result)));
			return;
		}
		
		// Copies the row so the slice edited below is detached from the list readData returned.
		List<Object> rowValues = new ArrayList<Object>(currentValues.get(testData.getRow() - 1));
		// The subList view covers indices 20 to 77, so the offsets below are relative to column U:
		// 0 is the total, 1 to 3 are pass, fail and error, 4 is the timestamp and 5 the status. A
		// row with fewer than 78 entries makes subList throw IndexOutOfBoundsException, which
		// reaches updateTestData's catch.
		List<Object> resultValues = rowValues.subList(ReportColumn.TOTAL_RUNS.columnIndex, ReportColumn.WINDOWS_ERROR.columnIndex+1);

		incrementValue(resultValues, 0);
		// With result 1 this raises offset 1 (Pass, column V), while offset 0 counts the run
		// itself.
		incrementValue(resultValues, result);

		resultValues.set(4, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		resultValues.set(5, (result == 1) ? "Pass" : ((result == 2) ? "Fail" : "ERROR"));

		
		DriverFactory.DeviceType deviceType = testData.getDevice().getDeviceType();
		// Device Totals sit at offsets 10, 14 and 18 (absolute 30, 34 and 38). Other device types
		// are not counted.
		if (deviceType ==  DriverFactory.DeviceType.DESKTOP) {
			incrementValue(resultValues, 10);
			incrementValue(resultValues, 10 + result);
			
		} else if (deviceType ==  DriverFactory.DeviceType.TABLET) {
			incrementValue(resultValues, 14);
			incrementValue(resultValues, 14 + result);
			
		} else if (deviceType ==  DriverFactory.DeviceType.MOBILE) {
			incrementValue(resultValues, 18);
			incrementValue(resultValues, 18 + result);
		}	

		// Browser Totals are at offsets 26, 30, 34, 38 and 42, that is columns AU, AY, BC, BG and
		// BK. For example, firefox with result 2 raises offsets 38 and 40. Unmatched names fall
		// into the empty default and count no browser.
		switch (testData.getBrowserName().replace(" ", "").replace("(","").replace(")","").toLowerCase()) {
        case "chrome":
        case "headlesschrome":
			incrementValue(resultValues, 26);
			incrementValue(resultValues, 26 + result);
			break;
			
        case "edge":			
			incrementValue(resultValues, 30);
			incrementValue(resultValues, 30 + result);
			break;
			
        case "safari":
			incrementValue(resultValues, 34);
			incrementValue(resultValues, 34 + result);
			break;
			
        case "firefox":
			incrementValue(resultValues, 38);
			incrementValue(resultValues, 38 + result);
			break;
			
        case"internetexplorer":
        case "ie":
			incrementValue(resultValues, 42);
			incrementValue(resultValues, 42 + result);
			break;
        default:
        	
        }
        
		// Writes the edited 58-value slice back over U to BZ of the same row. A failure here is
		// logged with the test name.
		try {
			ListUtils.writeRange(testData.getSheetsService(), sheet.getProperties().getTitle(), ReportColumn.TOTAL_RUNS.columnLetter + testData.getRow(),
					ReportColumn.WINDOWS_ERROR.columnLetter + testData.getRow(), Collections.singletonList(resultValues));
		} catch (Exception e) {

			reporter.logError("ERROR while updating data values for File = " + spreadsheet.getProperties().getTitle()
					+ " Sheet = " + sheet.getProperties().getTitle() + " Test = " + testData.getTestName());

			return;
		}


	}

    /**
     * Adds one to the value at an index of a Sheets row slice by parsing its text as a double, so
     * "3" becomes 4.0 stored as a Double. Text that is not numeric throws NumberFormatException to
     * the caller.
     */
    private static void incrementValue(List<Object> row, int columnIndex) {
        Object cell = row.get(columnIndex);
        if (cell == null) {
            row.set(columnIndex, 0);
            return;
        }

            double num = Double.parseDouble(cell.toString());
            row.set(columnIndex, num + 1);
        
    }     

    /**
     * Zeros all 32 browser and platform counters, then sets each index in extraCols to 1. The
     * order matters: writing the ones first would let the zeroing overwrite them.
     */
    private static void initRowCounters(Row row, int[] extraCols) {
        // default 0s for all counters
        ExcelUtils.getOrCreateCell(row, ReportColumn.CHROME_TOTAL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.CHROME_PASS.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.CHROME_FAIL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.CHROME_ERROR.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.EDGE_TOTAL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.EDGE_PASS.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.EDGE_FAIL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.EDGE_ERROR.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.SAFARI_TOTAL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.SAFARI_PASS.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.SAFARI_FAIL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.SAFARI_ERROR.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.FIREFOX_TOTAL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.FIREFOX_PASS.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.FIREFOX_FAIL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.FIREFOX_ERROR.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.IE_TOTAL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.IE_PASS.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.IE_FAIL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.IE_ERROR.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.ANDROID_TOTAL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.ANDROID_PASS.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.ANDROID_FAIL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.ANDROID_ERROR.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.IOS_TOTAL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.IOS_PASS.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.IOS_FAIL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.IOS_ERROR.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.WINDOWS_TOTAL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.WINDOWS_PASS.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.WINDOWS_FAIL.columnIndex).setCellValue(0);
        ExcelUtils.getOrCreateCell(row, ReportColumn.WINDOWS_ERROR.columnIndex).setCellValue(0);

        for (int col : extraCols) {
            ExcelUtils.getOrCreateCell(row, col).setCellValue(1);
        }
    }

	/**
	 * Writes headers to the Excel test management sheet
	 */
	private static void writeHeaders(XSSFWorkbook wb, XSSFSheet xSheet) {
		// Writes every ReportColumn label into row 0 with the header style and autosizes each
		// labelled column. The two blank spacer blocks get a fixed narrow width instead.
		Row headerRow = ExcelUtils.getOrCreateRow(xSheet, 0);
		// Indices 26 to 29 and 42 to 45 (AA to AD and AQ to AT) are the spacer columns with no
		// ReportColumn entry.
		int[] emptyCols = { 26, 27, 28, 29, 42, 43, 44, 45 };

		for (int col : emptyCols) {
			// POI column widths are in 1/256ths of a character width, so 800 is a little over
			// three characters.
			xSheet.setColumnWidth(col, 800);
		}

		for (ReportColumn column : ReportColumn.values()) {
			Cell cell = ExcelUtils.getOrCreateCell(headerRow, column.columnIndex);
			cell.setCellValue(column.label);
			ExcelUtils.applyHeaderStyle(wb, cell);
			// autoSizeColumn runs after the label is set, so the width fits the header text.
			xSheet.autoSizeColumn(column.columnIndex);
		}
	}

	/**
	 * Maps each counter and status column to its header label, 0-based index and A1 column letter.
	 * The index and letter must agree (20 is U), because the POI path uses the index and the
	 * Sheets ranges use the letter.
	 */
	enum ReportColumn {

		/**
		 * Starts at index 20. Each group is Total, Pass, Fail and Error at consecutive indices,
		 * which is what lets callers add the result code to a Total index.
		 */
		TOTAL_RUNS("Total Runs", 20, "U"), PASS("Pass", 21, "V"), FAIL("Fail", 22, "W"), ERROR("Error", 23,
				"X"), LATEST_RUN("Latest Run", 24, "Y"), LATEST_RUN_STATUS("Latest Run Status", 25, "Z"),

		/**
		 * Device groups start at 30, after the 26 to 29 spacer, four columns apart.
		 */
		DESKTOP_TOTAL("Desktop Total", 30, "AE"), DESKTOP_PASS("Desktop Pass", 31, "AF"), DESKTOP_FAIL("Desktop Fail",
				32, "AG"), DESKTOP_ERROR("Desktop Error", 33, "AH"), TABLET_TOTAL("Tablet Total", 34,
						"AI"), TABLET_PASS("Tablet Pass", 35, "AJ"), TABLET_FAIL("Tablet Fail", 36,
								"AK"), TABLET_ERROR("Tablet Error", 37, "AL"), MOBILE_TOTAL("Mobile Total", 38,
										"AM"), MOBILE_PASS("Mobile Pass", 39, "AN"), MOBILE_FAIL("Mobile Fail", 40,
												"AO"), MOBILE_ERROR("Mobile Error", 41, "AP"),

		/**
		 * Browser groups start at 46, after the 42 to 45 spacer, in the same order buildRowValues
		 * emits them.
		 */
		CHROME_TOTAL("Chrome Total", 46, "AU"), CHROME_PASS("Chrome Pass", 47, "AV"), CHROME_FAIL("Chrome Fail", 48,
				"AW"), CHROME_ERROR("Chrome Error", 49, "AX"), EDGE_TOTAL("Edge Total", 50,
						"AY"), EDGE_PASS("Edge Pass", 51, "AZ"), EDGE_FAIL("Edge Fail", 52, "BA"), EDGE_ERROR(
								"Edge Error", 53, "BB"), SAFARI_TOTAL("Safari Total", 54,
										"BC"), SAFARI_PASS("Safari Pass", 55, "BD"), SAFARI_FAIL("Safari Fail", 56,
												"BE"), SAFARI_ERROR("Safari Error", 57, "BF"), FIREFOX_TOTAL(
														"Firefox Total", 58,
														"BG"), FIREFOX_PASS("Firefox Pass", 59, "BH"), FIREFOX_FAIL(
																"Firefox Fail", 60,
																"BI"), FIREFOX_ERROR("Firefox Error", 61,
																		"BJ"), IE_TOTAL("IE Total", 62,
																				"BK"), IE_PASS("IE Pass", 63,
																						"BL"), IE_FAIL("IE Fail", 64,
																								"BM"), IE_ERROR(
																										"IE Error", 65,
																										"BN"),

		/**
		 * Android, iOS and Windows complete the block up to 77 (BZ), the last column of every
		 * Sheets range written here.
		 */
		ANDROID_TOTAL("Android Total", 66, "BO"), ANDROID_PASS("Android Pass", 67, "BP"), ANDROID_FAIL("Android Fail",
				68, "BQ"), ANDROID_ERROR("Android Error", 69, "BR"), IOS_TOTAL("iOS Total", 70,
						"BS"), IOS_PASS("iOS Pass", 71, "BT"), IOS_FAIL("iOS Fail", 72, "BU"), IOS_ERROR("iOS Error",
								73, "BV"), WINDOWS_TOTAL("Windows Total", 74,
										"BW"), WINDOWS_PASS("Windows Pass", 75, "BX"), WINDOWS_FAIL("Windows Fail", 76,
												"BY"), WINDOWS_ERROR("Windows Error", 77, "BZ");

		String label;
		/**
		 * 0-based column index, used both for POI cells and for positions in the Sheets row lists.
		 */
		int columnIndex;
		/**
		 * A1-notation letter used to build the start and end cells of Sheets ranges, such as U7
		 * and BZ7.
		 */
		String columnLetter;

		ReportColumn(String label, int columnIndex, String columnLetter) {
			this.label = label;
			this.columnIndex = columnIndex;
			this.columnLetter = columnLetter;
		}
	}

}
