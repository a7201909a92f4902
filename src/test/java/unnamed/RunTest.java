/*
 * Drives SheetTestRunner end to end over generated workbooks and pages served locally. It then
 * reads back both the test workbook, with its written Actual values and result columns, and the
 * results workbook. writeTestFolder builds two test files and a data workbook, and runAndCheck
 * runs them, checks the outputs and runs once more to see a counter grow. Every test starts from
 * empty tests and results folders, because the checks read the first results folder listed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs two test files end to end, from local workbooks and through the Google Sheets stand-in. */
class RunTest {
    /**
     * The index page has a title, an About link, a two-item list and a search box whose button
     * opens search.html; that page shows a results div only when q is "tea", else a "none" div.
     */
    static final Map<String, String> PAGES = Map.of(
            "/index.html", "<html><head><title>Store Home</title></head><body><h1 id='title'>Example Store</h1>"
                    + "<a id='about' href='/about.html'>About us</a><ul id='items'><li>Tea</li><li>Coffee</li></ul>"
                    + "<input id='q'><button id='go' onclick=\"location.href='/search.html?q='+document.getElementById('q').value\">Go</button></body></html>",
            "/search.html", "<html><body><script>document.body.innerHTML = new URLSearchParams(location.search).get('q') == 'tea'"
                    + " ? '<div id=\"results\">1 result</div>' : '<div id=\"none\">No results</div>';</script></body></html>");
    static final String[] ELEMENTS_HEADER = {"Flags", "Element", "Action", "Expected", "Actual", null, null, null, null, "Element", "Selector Type", "Selector", "Self-heal"};

    @BeforeEach
    void cleanFolders() {
        // Both folders are cleared so each test finds exactly one results folder.
        TestFiles.clean("tests");
        TestFiles.clean("results");
    }

    static void writeTestFolder() throws Exception {
        // a.xlsx has 14 steps, which runAndCheck expects as 10 passes, 3 fails and 1 error. "Wrong
        // Store" fails with a word diff and "Fly Away" is an unknown action. "renamed" is located
        // by an id the page lacks, and the run rewrites its locator to css selector "#title". The
        // "end" row closes the steps.
        TestFiles.workbook("tests/a.xlsx", "Home", new String[][]{{"Home URL", "domain/index.html"}}, "Steps", new String[][]{
                ELEMENTS_HEADER,
                {"f", "title", "Compare Text", "Example Store", null, null, null, null, null, "title", "id", "title"},
                {"f", "title", "Compare Text", "Wrong Store", null, null, null, null, null, "about", "id", "about"},
                {"f", "about", "Compare Link", "domain/about.html", null, null, null, null, null, "items", "css selector", "#items li"},
                {"f", "about", "Compare Attribute (id)", "about", null, null, null, null, null, "renamed", "id", "old-title"},
                {"f", "about", "Attribute (href) Contains", "about.html"},
                {"f", "title", "Compare CSS Value (display)", "block"},
                {"f", "items", "Compare Count", "2"},
                {"f", "renamed", "Fly Away", "x"},
                {"f", "renamed", "Compare Text", "Example Store"},
                {"f", "title", "Compare Text Custom", "Example Store"},
                {"f", "about", "Compare Link Custom", "domain/about.html"},
                {"f", "title", "CSS Value (display) Contains", "blo"},
                {"f", "", "Pause", "0"},
                {"f", "", "Search", "Searches"},
                {"end"}});
        // b.xlsx expects 3 list items where the page has 2, giving 1 step, 0 passes and 1 fail.
        TestFiles.workbook("tests/b.xlsx", "Home", new String[][]{{"Home URL", "domain/index.html"}}, "Steps", new String[][]{
                ELEMENTS_HEADER,
                {"f", "items", "Compare Count", "3", null, null, null, null, null, "items", "css selector", "#items li"}});
        // The Searches table that the "Search" step names: each row gives an XPath, whether it
        // should succeed and a search term.
        TestFiles.workbook("tests/data/logins.xlsx", "Searches", new String[][]{
                {"Setting", "XPath", "Check", null, "Should succeed", "Search"},
                {"box", "//input[@id='q']", null, null, "yes", "tea"},
                {"button", "//button[@id='go']", null, null, "no", "zzz"},
                {"results", "//div[@id='results']", null, null, "yes", "zzz"}});
    }

    @Test
    void runsLocalWorkbooks() throws Exception {
        writeTestFolder();
        TestFiles.config(TestFiles.serve(PAGES), "yes", new String[][]{{"headless", "1280,800", "other"}});
        runAndCheck();
    }

    @Test
    void runsThroughGoogleSheetsStandIn() throws Exception {
        writeTestFolder();
        // The output workbook the stub serves; finish writes the summary rows into its first
        // sheet.
        TestFiles.workbook("tests/output/summary.xlsx", "Summary", new String[][]{{""}});
        int port;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Starts stubs/GoogleSheetsStub.java as a single-file source program on the test
        // classpath, passing the served folder and the port.
        Process stub = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
                System.getProperty("project.dir") + "/stubs/GoogleSheetsStub.java", ".", String.valueOf(port)).inheritIO().start();
        try {
            // Waits up to 120 polls of 500 ms, about a minute, for the stub to accept connections;
            // after that the test goes on regardless.
            for (int i = 0; i < 120 && !isOpen(port); i++) {
                Thread.sleep(500);
            }
            // Sends the Google client's calls to the stub.
            System.setProperty("google.root.url", "http://127.0.0.1:" + port + "/");
            TestFiles.config(TestFiles.serve(PAGES), "yes", new String[][]{{"headless", "1280,800", "other"}},
                    "Google Sheets Setup", new String[][]{{"Enabled", "yes"}, {"Test folder", "tests"}, {"Output file", "tests/output/summary.xlsx"}, {"Data file", "tests/data/logins.xlsx"}});
            runAndCheck();
            List<List<String>> summary = TestFiles.read("tests/output/summary.xlsx", "Summary");
            // The same Summary row that results.xlsx holds also reaches the output workbook
            // through writeRange.
            assertEquals(Arrays.asList("a", "Headless Chrome", "14", "10", "3", "1"), summary.get(1).subList(0, 6));
        } finally {
            stub.destroy();
        }
    }

    @Test
    void auditsTheHomePageThenRunsTheSteps() throws Exception {
        // A single step; the page holds an img without alt text and a text input without a label,
        // and the assertions expect issue codes H37 and F68 from them.
        TestFiles.workbook("tests/a.xlsx", "Home", new String[][]{{"Home URL", "domain/index.html"}}, "Steps", new String[][]{
                ELEMENTS_HEADER, {"f", "title", "Compare Text", "Audit", null, null, null, null, null, "title", "id", "title"}});
        TestFiles.config(TestFiles.serve(Map.of("/index.html", "<html><head><title>Audit</title></head><body>"
                + "<h1 id='title'>Audit</h1><p>" + "Long text. ".repeat(4000) + "</p><img src='logo.png'><input type='text' id='q'></body></html>")), "yes", new String[][]{{"headless", "1280,800", ""}});
        // Sets cell B2 of the config's first sheet to yes before Config reads it; the run then
        // writes the Accessibility sheets, which finish only adds after beginAudit.
        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream("config/config.xlsx")); FileOutputStream out = new FileOutputStream("config/config.xlsx")) {
            wb.getSheetAt(0).getRow(1).getCell(1).setCellValue("yes");
            wb.write(out);
        }
        int before = WcagCriteria.CRITERIA[0].getCount();
        TestReporter reporter = new TestReporter();
        new SheetTestRunner(reporter, new Config(reporter)).runTests();

        // The cleared results folder holds exactly one run folder.
        String results = new File("results").listFiles()[0] + "/results.xlsx";
        String issues = TestFiles.read(results, "Accessibility Issues").toString();
        assertTrue(issues.contains("WCAG2AA.Principle1.Guideline1_1.1_1_1.H37"), issues);
        assertTrue(issues.contains("WCAG2AA.Principle1.Guideline1_3.1_3_1.F68"), issues);
        List<String> criterion = TestFiles.read(results, "Accessibility").get(1);
        assertEquals("1.1.1", criterion.get(0));
        // Greater than before, because criterion counts persist across reporters in the JVM.
        assertTrue(Integer.parseInt(criterion.get(3)) > before, criterion.toString());
        List<String> summary = TestFiles.read(results, "Summary").get(1);
        assertEquals(Arrays.asList("a", "Headless Chrome", "1", "1"), summary.subList(0, 4));
        // Column 8 is "Accessibility issues", at least the two codes checked above.
        assertTrue(Integer.parseInt(summary.get(8)) >= 2, summary.toString());
        assertEquals("Audit", TestFiles.cell(TestFiles.read("tests/a.xlsx", "Steps"), 1, 4));
    }

    /**
     * True as soon as a connection to the port succeeds, meaning something is listening.
     */
    static boolean isOpen(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static void runAndCheck() throws Exception {
        TestReporter reporter = new TestReporter();
        new SheetTestRunner(reporter, new Config(reporter)).runTests();

        List<List<String>> steps = TestFiles.read("tests/a.xlsx", "Steps");
        // The run writes actual values back into column 4: "Example Store" for the failed "Wrong
        // Store" step and "2" for the count step.
        assertEquals("Example Store", TestFiles.cell(steps, 2, 4));
        assertEquals("2", TestFiles.cell(steps, 7, 4));
        assertEquals(Arrays.asList("css selector", "#title"), steps.get(4).subList(10, 12));
        // Result columns past the element table: column 20 of row 1 reads 1 here and 2 after the
        // second run below, column 25 of the failed step reads "Fail", and column 23 of row 8
        // reads 1.
        assertEquals("1", TestFiles.cell(steps, 1, 20));
        assertEquals("Fail", TestFiles.cell(steps, 2, 25));
        assertEquals("1", TestFiles.cell(steps, 8, 23));

        File[] runs = new File("results").listFiles();
        List<List<String>> summary = TestFiles.read(runs[0] + "/results.xlsx", "Summary");
        // A header plus one row for each of the two files.
        assertEquals(3, summary.size());
        assertEquals(Arrays.asList("a", "Headless Chrome", "14", "10", "3", "1"), summary.get(1).subList(0, 6));
        assertEquals(Arrays.asList("b", "Headless Chrome", "1", "0", "1", "0"), summary.get(2).subList(0, 6));
        // The detail sheet name is the run number, file title and browser, as built in finish.
        String details = TestFiles.read(runs[0] + "/results.xlsx", "1 a Headless Chrome").toString();
        // The diff puts Expected first, with the differing word starred.
        assertTrue(details.contains("Expected: **Wrong** Store\nActual: **Example** Store"), details);
        assertTrue(details.contains("ERROR: Unrecognized action keyword"), details);
        assertTrue(details.contains("Validation element in row 3 was not found"), details);

        // A second run over the same files checks that the counter in column 20 rises from 1 to 2.
        TestReporter again = new TestReporter();
        new SheetTestRunner(again, new Config(again)).runTests();
        assertEquals("2", TestFiles.cell(TestFiles.read("tests/a.xlsx", "Steps"), 1, 20));
    }
}
