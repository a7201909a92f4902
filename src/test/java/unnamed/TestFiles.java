/*
 * Tests write their inputs as .xlsx workbooks built from plain string grids, serve their pages
 * over local HTTP, run the code under test, then read the written sheets back as text rows and
 * inspect the captured log lines. Every path is relative, so files land in the process's working
 * folder, and config also writes a credentials file in the folder above it. Calling clean first
 * keeps files from earlier runs out of the results.
 */
package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Writes and reads the workbooks, config and pages the tests run on, in the tests' working folder. */
class TestFiles {

    // sheets given as name, rows, name, rows, ...; a null cell stays blank
    static void workbook(String path, Object... sheets) throws IOException {
        // getAbsoluteFile comes first because a bare name such as a.xlsx has no parent of its own,
        // and getParentFile would give null.
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(path)) {
            // Steps by two: sheets[s] is the sheet name and sheets[s + 1] its String[][] rows, so
            // an odd count throws ArrayIndexOutOfBoundsException.
            for (int s = 0; s < sheets.length; s += 2) {
                XSSFSheet sheet = wb.createSheet((String) sheets[s]);
                String[][] rows = (String[][]) sheets[s + 1];
                for (int r = 0; r < rows.length; r++) {
                    Row row = sheet.createRow(r);
                    for (int c = 0; c < rows[r].length; c++) {
                        // A null cell creates no cell object at all, which read later turns into
                        // "".
                        if (rows[r][c] != null) {
                            row.createCell(c).setCellValue(rows[r][c]);
                        }
                    }
                }
            }
            wb.write(out);
        }
    }

    static List<List<String>> read(String path, String sheetName) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(path))) {
            DataFormatter format = new DataFormatter();
            XSSFSheet sheet = wb.getSheet(sheetName);
            // getLastRowNum is the last row's index, hence <=; a row that was never created
            // becomes an empty list, so list indexes stay equal to row numbers.
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                List<String> line = new ArrayList<>();
                // getLastCellNum is one past the last cell's index, hence <.
                for (int c = 0; sheet.getRow(r) != null && c < sheet.getRow(r).getLastCellNum(); c++) {
                    line.add(sheet.getRow(r).getCell(c) == null ? "" : format.formatCellValue(sheet.getRow(r).getCell(c)));
                }
                rows.add(line);
            }
        }
        return rows;
    }

    static String cell(List<List<String>> rows, int row, int col) {
        // A row or column beyond what was read gives "", the same as a blank cell, so a test can
        // expect an unwritten cell to be empty.
        return row < rows.size() && col < rows.get(row).size() ? rows.get(row).get(col) : "";
    }

    // config/config.xlsx with one browser row per {name, size, suite}; extra sheets follow as name, rows
    static void config(String baseUrl, String healenium, String[][] browsers, Object... extraSheets) throws IOException {
        // Labels need rows 0 to 4 and browsers rows 1 to n. For example, one browser gives max(6,
        // 3) = 6 rows, and ten browsers give 12.
        String[][] main = new String[Math.max(6, browsers.length + 2)][];
        // Environment and Repeat are fixed to no and Results to yes; only the base URL and
        // Healenium vary per test.
        String[][] labels = {{"Base URL", baseUrl}, {"Environment", "no"}, {"Results", "yes"}, {"Healenium", healenium}, {"Repeat", "no"}};
        for (int r = 0; r < main.length; r++) {
            // Nine cells, so that columns G to I (indexes 6 to 8) can hold the browser table
            // beside the labels in A and B.
            String[] row = new String[9];
            if (r < labels.length) {
                row[0] = labels[r][0];
                row[1] = labels[r][1];
            }
            String[] browser = r == 0 ? new String[]{"Browser", "Window Size", "Suite"} : r <= browsers.length ? browsers[r - 1] : null;
            if (browser != null) {
                // Exactly three entries are copied, so each browser entry needs name, size and
                // suite, and any further entries are dropped.
                System.arraycopy(browser, 0, row, 6, 3);
            }
            main[r] = row;
        }
        // Config is always the first sheet, with the extra sheets after it in the order given.
        Object[] sheets = new Object[extraSheets.length + 2];
        sheets[0] = "Config";
        sheets[1] = main;
        System.arraycopy(extraSheets, 0, sheets, 2, extraSheets.length);
        workbook("config/config.xlsx", sheets);
        // The credentials file goes one folder above the working folder and always holds the same
        // email and key.
        new File("../Credentials").mkdirs();
        try (FileOutputStream out = new FileOutputStream("../Credentials/ExampleCo Automation Credentials.txt")) {
            out.write("email=tester@example.com\nkey=test-key\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    // serves the pages on a free port of this machine; returns the base URL
    static String serve(Map<String, String> pages) throws IOException {
        // Port 0 lets the system choose a free port, which getAddress reads back for the URL; a
        // backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getPath leaves out the query string, so /a.html?x=1 finds the page stored under
            // /a.html.
            String page = pages.get(exchange.getRequestURI().getPath());
            byte[] body = (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // An unknown path still gets a body, "not found", with status 404.
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // keeps what the run logs, for the tests to read
    static class CapturingReporter extends TestReporter {
        /**
         * Only errors and warnings are kept. Each override calls super first, so normal logging
         * still happens, and the synchronized methods add lines one call at a time.
         */
        final List<String> lines = new ArrayList<>();

        @Override
        public synchronized void logError(String message) {
            super.logError(message);
            lines.add(message);
        }

        @Override
        public synchronized void logWarning(String message) {
            super.logWarning(message);
            lines.add(message);
        }
    }

    /**
     * Folders are emptied before they are deleted, since File.delete fails on a folder that still
     * holds files. The given folder itself stays, and a folder that does not exist makes listFiles
     * return null, so nothing happens.
     */
    static void clean(String folder) {
        File[] files = new File(folder).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                clean(files[i].getPath());
            }
            files[i].delete();
        }
    }
}
