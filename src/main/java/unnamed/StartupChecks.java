/*
 * Validates the loaded configuration once at startup and remembers whether it passed. Each check
 * logs its own error and all of them run, so one run reports every problem at once, and only the
 * base URL, browser and Google Sheets checks decide readiness.
 */
package unnamed;

public class StartupChecks {
    // licence limit: the trial build runs at most 2 test files and 2 test sheets
    public static final boolean trialMode = true;

    /**
     * False until runChecks has run and every check passed.
     */
    private static boolean ready;

    public static void runChecks(TestReporter reporter, Config config) {
        boolean passed = true;
        if (config.getBaseUrl() == null || config.getBaseUrl().length() == 0) {
            reporter.logError("ERROR: A base URL is required in cell B1 of the config file");
            passed = false;
        }
        if (config.getBrowsers() == null || config.getBrowsers().isEmpty()) {
            reporter.logError("ERROR: At least one browser is required in columns G to I of the config file");
            passed = false;
        }
        if (config.isGoogleSheetsEnabled() && (isBlank(config.getTestFolderId()) || isBlank(config.getOutputFileId()) || isBlank(config.getDataFileId()))) {
            reporter.logError("ERROR: Google Sheets mode needs the test folder id, output file id and data file id");
            passed = false;
        }
        // Runs after the other checks, and its outcome does not change ready.
        FeatureFlags.checkSupport(reporter);
        ready = passed;
    }

    public static boolean isReady() { return ready; }

    /**
     * Only null and "" count as blank, so a value of spaces counts as set.
     */
    private static boolean isBlank(String value) { return value == null || value.length() == 0; }
}
