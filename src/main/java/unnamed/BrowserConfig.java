/*
 * Holds a browser's name, window size and suite as read for one run, fixed once constructed.
 */
package unnamed;

public class BrowserConfig {
    private final String name;
    private final String windowSize;
    private final String suite;

    public BrowserConfig(String name, String windowSize, String suite) {
        this.name = name;
        this.windowSize = windowSize;
        this.suite = suite;
    }

    public String getName() { return name; }

    public String getWindowSize() { return windowSize; }

    public String getSuite() { return suite; }
}
