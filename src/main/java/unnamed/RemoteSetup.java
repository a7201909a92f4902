/*
 * Collects the settings of a remote browser session: test type, browser version, window size,
 * server URL and capabilities, each with a getter and a setter.
 */
package unnamed;

import org.openqa.selenium.remote.DesiredCapabilities;

public class RemoteSetup {
    /**
     * The text fields start as empty strings, so an unset value reads as "" and never as null.
     */
    private String testType = "";
    private String browserVersion = "";
    private String browserSize = "";
    private String serverUrl = "";
    /**
     * Starts empty; the getter returns this same object, so changes to it stay in this setup.
     */
    private DesiredCapabilities capabilities = new DesiredCapabilities();

    public String getTestType() { return testType; }

    public void setTestType(String testType) { this.testType = testType; }

    public String getBrowserVersion() { return browserVersion; }

    public void setBrowserVersion(String browserVersion) { this.browserVersion = browserVersion; }

    public String getBrowserSize() { return browserSize; }

    public void setBrowserSize(String browserSize) { this.browserSize = browserSize; }

    public String getServerUrl() { return serverUrl; }

    public void setServerUrl(String serverUrl) { this.serverUrl = serverUrl; }

    public DesiredCapabilities getCapabilities() { return capabilities; }

    public void setCapabilities(DesiredCapabilities capabilities) { this.capabilities = capabilities; }
}
