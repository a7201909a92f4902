/*
 * Decides whether a feature switch is active by combining its local setting with flags published
 * on a web page. It also uses that page to warn about unsupported framework versions. Both paths
 * fetch the page named by the featureflags.url system property, collect elements that carry a
 * data-code attribute, and parse the HTML inside that attribute. Network and parse failures are
 * swallowed, so flags fall back to OFF and the version check stays silent.
 */
package unnamed;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FeatureFlags  {
    /**
     * Compared against the kill and current version numbers read in checkSupport.
     */
    private static final int MIN_VERSION = 2;


    /**
     * A locally enabled switch wins without any network call; otherwise the page is fetched on
     * every call. A published "test" state defers to StartupChecks.isReady.
     */
    public static boolean isEnabled(FeatureSwitch toggle) {
        if (toggle.isEnabled()) { return true; }

        FlagState flagState = resolveFlag(toggle);

        if (flagState == FlagState.TEST) { return StartupChecks.isReady(); }
        else { return (flagState == FlagState.ON); }
    }

    public static void checkSupport(TestReporter reporter) {
        try {
            String website = System.getProperty("featureflags.url", "https://sites.example/view/featureflags");
            Document document = Jsoup.connect(website).get();
            Element body = document.body();
            Elements elements = body.getElementsByAttribute("data-code");
            Document elementDocument;
            String current_version = null;
            String dataCode;
            String message;
            String lastSupportDate = null;
            String killVersion = null;

            // The loop does not stop at a match, so the last element with id version supplies all
            // three values.
            for (Element e: elements) {
                if (e.attr("data-code").contains("id=\"version\"")){
                    dataCode = e.attr("data-code");
                    elementDocument = Jsoup.parse(dataCode);
                    Element curVersion = elementDocument.getElementById("version");

                    lastSupportDate = curVersion.attr("last_support_date");
                    killVersion = curVersion.attr("kill_version_lteq");
                    current_version = curVersion.attr("current_version");
                }
            }
            // A missing or non-numeric value makes parseInt throw, and that warning is skipped.
            // Example: kill_version_lteq of 2 meets MIN_VERSION and logs the error, and a
            // current_version of 3 exceeds it and logs the dated notice.
            try {
                if (Integer.parseInt(killVersion) >= MIN_VERSION) {
                    message = "This version of Zentrix's codeless automation framework is no longer supported. Please download the latest version.";
                    System.out.println(message);
                    reporter.logWarning(message);
                    reporter.logWarning(message);
                    reporter.logWarning(message);
                    reporter.logWarning(message);
                    reporter.error(message);
                }
            } catch (Exception e) {}
            try {
                if (Integer.parseInt(current_version) > MIN_VERSION) {
                    message = "This version of Zentrix's codeless automation framework is no longer supported and will be disabled on " + lastSupportDate + ". Please download the latest version.";
                    System.out.println(message);
                    reporter.logWarning(message);
                    reporter.logWarning(message);
                    reporter.logWarning(message);
                    reporter.logWarning(message);
                }
            } catch (Exception e) {}
        } catch (Exception e){}
    }

    // A flag counts only when the switch's level reaches the version published with it
    private static FlagState resolveFlag(FeatureSwitch toggle) {
        try {
            String website = System.getProperty("featureflags.url", "https://sites.example/view/featureflags");

            Document document = Jsoup.connect(website).get();

            Element body = document.body();

            Elements elements = body.getElementsByAttribute("data-code");

            Document elementDocument;

            Elements dataElements;

            String toggleValue = null;

            String version = null;

            for (Element e: elements){
                String dataCode = e.attr("data-code");
                // Only the first data-code element mentioning the key is used. Within it, the
                // first element with a data attribute gives the state and version. A match without
                // such an element leaves the state null, which resolves to OFF.
                if (dataCode.contains("id=\"" + toggle.getKey() + "\"")){
                    elementDocument = Jsoup.parse(e.attr("data-code"));
                    dataElements = elementDocument.getElementsByAttribute("data");
                    if (dataElements.size() >= 1) {
                        toggleValue = dataElements.get(0).attr("data");
                        version = dataElements.get(0).attr("version");
                    }
                    break;
                }
            }

            if (FlagState.TEST.getValue().equals(toggleValue)) {
                // A version that cannot be parsed stays at Integer.MIN_VALUE, so any level passes.
                // Example: level 3 with version 2 keeps the state, while version 5 gives OFF.
                int v = Integer.MIN_VALUE;
                try {
                    v = Integer.parseInt(version);
                } catch (Exception e) { }
                if (toggle.getLevel() >= v) { return FlagState.TEST; }
                else { return FlagState.OFF; }
            }
            else if (FlagState.ON.getValue().equals(toggleValue)) {
                int v = Integer.MIN_VALUE;
                try {
                    v = Integer.parseInt(version);
                } catch (Exception e) { }
                if (toggle.getLevel() >= v) { return FlagState.ON; }
                else { return FlagState.OFF; }
            } else {
                return FlagState.OFF;
            }
        } catch (Exception e) {
            return FlagState.OFF;
        }
    }
}
