// Stand-in for java-a11y's settings (its 2.1.3 release is built for Selenium 3 and loads its audit
// script from the internet): only the members this project sets. See AccessibilityRunner.
package io.github.sridharbandi;

public class Accessibility {
    // prints each issue found
    public static boolean LOG_RESULTS = true;
    // the folder the issues of each audited page are saved to, as <page>.json
    public static String REPORT_PATH = "accessibility";
}
