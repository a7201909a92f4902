/*
 * Covers driver setup. The driver manager finds chromedriver and rejects a version or browser it
 * cannot provide, and DriverFactory returns null with a single warning for an unknown browser
 * name. A full run goes through Remote Setup against a chromedriver started on a free local port.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.chrome.ChromeOptions;

class DriverTest {

    @Test
    void driverManagerFindsDriverAndChecksVersion() {
        // Cleared so the assertion proves setup set the property, not an earlier test.
        System.clearProperty("webdriver.chrome.driver");
        BrowserDriverManager.chromeManager().setup();
        assertTrue(System.getProperty("webdriver.chrome.driver").endsWith("chromedriver"));
        // Asking for version 1.2.3 fails with an IllegalStateException naming that version.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> BrowserDriverManager.chromeManager().withVersion("1.2.3").setup());
        assertTrue(e.getMessage().contains("not the requested version 1.2.3"), e.getMessage());
        assertThrows(IllegalStateException.class, () -> BrowserDriverManager.ieManager().setup());
    }

    @Test
    void unknownBrowserIsWarnedAndSkipped() {
        TestFiles.CapturingReporter reporter = new TestFiles.CapturingReporter();
        // An unrecognized name gives null and exactly one logged line.
        assertNull(DriverFactory.createDriver(new BrowserConfig("Netscape", "full", ""), reporter));
        assertEquals(List.of("Unrecognized Browser ERROR: Netscape"), reporter.lines);
    }

    @Test
    void remoteRunAgainstLocalChromedriver() throws Exception {
        int port;
        // Binding to port 0 lets the OS pick a free port; closing the socket frees it for
        // chromedriver.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Expects a chromedriver executable on the PATH.
        Process chromedriver = new ProcessBuilder("chromedriver", "--port=" + port).start();
        try {
            TestFiles.clean("tests");
            // The "t" row and the "d" row compare the same element, but the assertions below
            // expect only the "t" row to write an Actual value.
            TestFiles.workbook("tests/remote.xlsx", "Home", new String[][]{{"Home URL", "domain/index.html"}}, "Steps", new String[][]{
                    RunTest.ELEMENTS_HEADER,
                    {"t", "title", "Compare Text", "Example Store", null, null, null, null, null, "title", "id", "title"},
                    {"d", "title", "Compare Text", "Not on a tablet"}});
            // Remote Setup points ServerURL at the chromedriver started above.
            TestFiles.config(TestFiles.serve(RunTest.PAGES), "yes", new String[][]{{"chrome", "full", ""}},
                    "Remote Setup", new String[][]{{"Enabled", "yes", null, null, null, null, "Setting", "Local"},
                            {null, null, null, null, null, null, "TestType", "remote"},
                            {null, null, null, null, null, null, "BrowserSize", "1024,700"},
                            {null, null, null, null, null, null, "ServerURL", "http://127.0.0.1:" + port},
                            {null, null, null, null, null, null, "browserName", "chrome"}});
            TestReporter reporter = new TestReporter();
            Config config = new Config(reporter);
            // no display here: the remote Chrome runs headless
            config.getRemoteSetup().getCapabilities().setCapability(ChromeOptions.CAPABILITY, new ChromeOptions().addArguments("--headless=new"));
            new SheetTestRunner(reporter, config).runTests();

            // The run leaves the device type at TABLET, which is why only the "t" row ran.
            assertEquals(DriverFactory.DeviceType.TABLET, config.getDeviceType());
            List<List<String>> steps = TestFiles.read("tests/remote.xlsx", "Steps");
            // Column index 4 is the Actual column of ELEMENTS_HEADER.
            assertEquals("Example Store", TestFiles.cell(steps, 1, 4));
            assertEquals("", TestFiles.cell(steps, 2, 4));
        } finally {
            // Runs even when an assertion fails, so chromedriver does not outlive the test.
            chromedriver.destroy();
        }
    }
}
