/*
 * Serves small HTML pages with feature flag markup from a local server and points the
 * featureflags.url property at them. It checks that the Healenium flag decides whether drivers are
 * wrapped in SelfHealingDriver and that a flag's version limits when it counts. It also checks
 * that the version data produces warnings or aborts the reporter.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.epam.healenium.SelfHealingDriver;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.WebDriver;

class FeatureFlagsTest {
    /**
     * The value in force when the class loads; it is put back after each test so later tests start
     * from it.
     */
    static final String NO_PAGE = System.getProperty("featureflags.url");

    static String flagsPage(String data, String version, String current, String kill) throws Exception {
        // The flag markup is HTML escaped inside data-code attributes: one div carries
        // use_healenium's on/off value and version, another the current version and the
        // kill_version_lteq level.
        String page = "<html><body><div data-code='<div id=\"use_healenium\" data=\"" + data + "\" version=\"" + version + "\"></div>'></div>"
                + "<div data-code='<div id=\"version\" current_version=\"" + current + "\" kill_version_lteq=\"" + kill
                + "\" last_support_date=\"2027-06-30\"></div>'></div></body></html>";
        // serve returns the server's base URL, and "flags" completes the page path.
        return TestFiles.serve(Map.of("/flags", page)) + "flags";
    }

    @AfterEach
    void unsetPage() {
        System.setProperty("featureflags.url", NO_PAGE);
    }

    @Test
    void healeniumFlagWrapsDrivers() throws Exception {
        System.setProperty("featureflags.url", flagsPage("on", "1", "2", "1"));
        // The flag page is read when createDriver is called, so changing the property between the
        // two calls switches the wrapping.
        WebDriver driver = DriverFactory.createDriver(new BrowserConfig("headless", "1280,800", ""), new TestReporter());
        try {
            assertTrue(driver instanceof SelfHealingDriver);
        } finally {
            // quit in finally closes the headless browser even on a failed assertion.
            driver.quit();
        }
        System.setProperty("featureflags.url", flagsPage("off", "1", "2", "1"));
        driver = DriverFactory.createDriver(new BrowserConfig("headless", "1280,800", ""), new TestReporter());
        try {
            assertFalse(driver instanceof SelfHealingDriver);
        } finally {
            driver.quit();
        }
    }

    @Test
    void flagCountsOnlyUpToTheSwitchLevel() throws Exception {
        System.setProperty("featureflags.url", flagsPage("on", "4", "2", "1"));
        // A flag version of 4 still counts and 5 does not, so the switch's level lies between
        // them.
        assertTrue(FeatureFlags.isEnabled(FeatureSwitch.USE_HEALENIUM));
        System.setProperty("featureflags.url", flagsPage("on", "5", "2", "1"));
        assertFalse(FeatureFlags.isEnabled(FeatureSwitch.USE_HEALENIUM));
        System.setProperty("featureflags.url", NO_PAGE);
        // With the starting property value the flag is off.
        assertFalse(FeatureFlags.isEnabled(FeatureSwitch.USE_HEALENIUM));
    }

    @Test
    void supportWarningsAndKillSwitch() throws Exception {
        // A current version of 3 above a kill level of 1 only warns: four lines and no abort.
        System.setProperty("featureflags.url", flagsPage("off", "1", "3", "1"));
        TestFiles.CapturingReporter reporter = new TestFiles.CapturingReporter();
        FeatureFlags.checkSupport(reporter);
        assertEquals(4, reporter.lines.size());
        assertTrue(reporter.lines.get(0).contains("will be disabled on 2027-06-30"));
        assertFalse(reporter.isAborted());

        // A current version of 2 with kill_version_lteq 2 is at the kill level, so checkSupport
        // aborts the reporter.
        System.setProperty("featureflags.url", flagsPage("off", "1", "2", "2"));
        FeatureFlags.checkSupport(reporter);
        assertTrue(reporter.isAborted());
    }
}
