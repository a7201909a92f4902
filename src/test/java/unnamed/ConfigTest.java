/*
 * Checks that Config reads browser rows and a Remote Setup table from a generated config workbook.
 * It also checks that a run with no browsers and incomplete Google Sheets ids reports each
 * problem, hits a failing Drive lookup and leaves the startup checks not ready.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConfigTest {

    @Test
    void readsBrowsersAndRemoteSetup() throws Exception {
        // The Remote Setup rows put Enabled/yes in columns A and B and each setting name and value
        // in columns G and H.
        TestFiles.config("http://127.0.0.1:1", "no", new String[][]{{"headless", "1280,800", "smoke"}, {"chrome", "full", "functional"}},
                "Remote Setup", new String[][]{{"Enabled", "yes", null, null, null, null, "Setting", "Grid"},
                        {null, null, null, null, null, null, "Test Type", "remote"},
                        {null, null, null, null, null, null, "BrowserVersion", "120"},
                        {null, null, null, null, null, null, "Browser Size", "1024,700"},
                        {null, null, null, null, null, null, "ServerURL", "http://localhost:9515"},
                        {null, null, null, null, null, null, "browserName", "chrome"}});
        TestReporter reporter = new TestReporter();
        Config config = new Config(reporter);

        // A trailing slash is added to the base URL.
        assertEquals("http://127.0.0.1:1/", config.getBaseUrl());
        // Browsers keep their row order: index 0 is the headless row.
        assertEquals(2, config.getBrowsers().size());
        assertEquals("chrome", config.getBrowsers().get(1).getName());
        assertEquals("full", config.getBrowsers().get(1).getWindowSize());
        assertEquals("smoke", config.getBrowsers().get(0).getSuite());
        assertTrue(config.isRemoteEnabled());
        RemoteSetup remote = config.getRemoteSetup();
        assertEquals("remote", remote.getTestType());
        assertEquals("120", remote.getBrowserVersion());
        assertEquals("1024,700", remote.getBrowserSize());
        assertEquals("http://localhost:9515", remote.getServerUrl());
        // The browserName setting ends up in the remote capabilities.
        assertEquals("chrome", remote.getCapabilities().getBrowserName());
        assertTrue(StartupChecks.isReady());
        assertEquals("test-key", Config.globalApiKey);
    }

    @Test
    void missingBrowsersAndSheetIdsAreReported() throws Exception {
        // No browser rows at all, and a Google Sheets setup that names only the test folder.
        TestFiles.config("http://127.0.0.1:1", "no", new String[0][],
                "Google Sheets Setup", new String[][]{{"Enabled", "yes"}, {"Test folder", "tests"}});
        TestFiles.CapturingReporter reporter = new TestFiles.CapturingReporter();
        // Points the Google client at a local port where nothing listens, so the Drive call fails
        // and shows up as a FATAL DRIVE ERROR line.
        System.setProperty("google.root.url", "http://127.0.0.1:1/");
        new SheetTestRunner(reporter, new Config(reporter)).runTests();

        // Passing the captured lines as the message shows all of them when the check fails.
        assertTrue(reporter.lines.contains("ERROR: Please specify browsers, sizes, and test types"), reporter.lines.toString());
        assertTrue(reporter.lines.contains("ERROR: At least one browser is required in columns G to I of the config file"));
        assertTrue(reporter.lines.contains("ERROR: Google Sheets mode needs the test folder id, output file id and data file id"));
        assertTrue(reporter.lines.stream().anyMatch(line -> line.startsWith("FATAL DRIVE ERROR: ")), reporter.lines.toString());
        // The failed checks leave isReady false and trialMode set.
        assertFalse(StartupChecks.isReady());
        assertTrue(StartupChecks.trialMode);
    }
}
