/*
 * Locates a browser driver executable, optionally checks its version, and publishes its path in
 * the system property Selenium reads. A factory method picks the executable and the property name,
 * withVersion adds an optional version requirement, and setup has to run before the driver is
 * created. A path already present in the property is used as given; otherwise the PATH is
 * searched. Any failure surfaces as an IllegalStateException from setup.
 */
package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Makes a browser's driver executable known to Selenium before the driver is created. The driver
 * is looked up on the PATH; nothing is downloaded.
 */
public class BrowserDriverManager {
    private final String executable;
    private final String property;
    /**
     * Null means any version is accepted and no process is started.
     */
    private String version;

    private BrowserDriverManager(String executable, String property) {
        this.executable = executable;
        this.property = property;
    }

    public static BrowserDriverManager chromeManager() { return new BrowserDriverManager("chromedriver", "webdriver.chrome.driver"); }

    public static BrowserDriverManager firefoxManager() { return new BrowserDriverManager("geckodriver", "webdriver.gecko.driver"); }

    public static BrowserDriverManager edgeManager() { return new BrowserDriverManager("msedgedriver", "webdriver.edge.driver"); }

    public static BrowserDriverManager ieManager() { return new BrowserDriverManager("IEDriverServer", "webdriver.ie.driver"); }

    public BrowserDriverManager withVersion(String version) {
        this.version = version;
        return this;
    }

    public void setup() {
        String path = System.getProperty(property);
        if (path == null) {
            path = findOnPath();
        }
        if (version != null) {
            // Runs the executable with --version, so the check costs one process start per setup.
            String found = readVersion(path);
            // "120" accepts 120.0.6099.224; "120.0" does not accept 120.01
            if (!found.equals(version) && !found.startsWith(version + ".")) {
                throw new IllegalStateException(executable + " at " + path + " is version " + found + ", not the requested version " + version);
            }
        }
        // Set even when the path came from the property, so after setup the property holds the
        // path that was checked.
        System.setProperty(property, path);
    }

    private String findOnPath() {
        // Directories are tried in PATH order, and in each the bare name before the .exe name; the
        // first executable file wins.
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            for (String name : new String[]{executable, executable + ".exe"}) {
                File candidate = new File(dir, name);
                if (candidate.isFile() && candidate.canExecute()) {
                    return candidate.getAbsolutePath();
                }
            }
        }
        throw new IllegalStateException(executable + " was not found on the PATH; install it or set the system property " + property);
    }

    // "ChromeDriver 120.0.6099.224 (...)" gives 120.0.6099.224
    private String readVersion(String path) {
        try {
            Process process = new ProcessBuilder(path, "--version").redirectErrorStream(true).start();
            // All output is read before waitFor, with stderr merged in, so the process cannot
            // stall on a full pipe.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            for (String word : output.trim().split("\\s+")) {
                // The first word shaped like a version, with an optional leading v, is taken:
                // v0.34.0 gives 0.34.0.
                if (word.matches("v?\\d+(\\.\\d+)*")) {
                    return word.replaceFirst("^v", "");
                }
            }
            // With no such word the whole trimmed output is returned, which matches a requested
            // version only if it equals that text or starts with it plus a dot.
            return output.trim();
        } catch (Exception e) {
            // Any failure, including an interrupted wait, becomes an IllegalStateException that
            // keeps the cause.
            throw new IllegalStateException("Could not read the version of " + path + ": " + e, e);
        }
    }
}
