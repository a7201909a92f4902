// Stand-in for java-a11y's runner (its 2.1.3 release is built for Selenium 3 and loads its audit
// script from the internet). It audits the open page with HTML_CodeSniffer from the npm package
// html_codesniffer, whose script is read from the path in the system property htmlcs.path.
package io.github.sridharbandi;

import com.google.gson.GsonBuilder;

import io.github.sridharbandi.modal.Issue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

public class AccessibilityRunner {
    private static final String AUDIT = "var done = arguments[arguments.length - 1];"
            + "var script = document.createElement('script'); script.text = arguments[0];"
            + "(document.head || document.documentElement).appendChild(script);"
            + "HTMLCS.process('WCAG2AA', document, function() {"
            + "  done(HTMLCS.getMessages().map(function(m) {"
            + "    var html = m.element.outerHTML || '';"
            // a spreadsheet cell holds at most 32767 characters: a long element gives its own tag alone
            + "    return [['', 'error', 'warning', 'notice'][m.type], m.code, m.msg, html.length > 1000 ? m.element.cloneNode(false).outerHTML : html];"
            + "  }));"
            + "}, function() { done(null); });";

    private final WebDriver driver;
    private final List<Issue> issues = new ArrayList<>();

    public AccessibilityRunner(WebDriver driver) {
        this.driver = driver;
    }

    // audits the open page for WCAG2AA and saves its issues to REPORT_PATH/<pageName>.json
    @SuppressWarnings("unchecked")
    public void execute(String pageName) throws IOException {
        String script = Files.readString(Path.of(System.getProperty("htmlcs.path", "node_modules/html_codesniffer/build/HTMLCS.js")));
        List<List<String>> messages = (List<List<String>>) ((JavascriptExecutor) driver).executeAsyncScript(AUDIT, script);
        if (messages == null) {
            throw new IOException("HTML_CodeSniffer could not audit " + pageName);
        }
        for (List<String> m : messages) {
            Issue issue = new Issue(m.get(0), m.get(1), m.get(2), m.get(3));
            issues.add(issue);
            if (Accessibility.LOG_RESULTS) {
                System.out.println(issue.getIssueType() + " " + issue.getIssueCode() + ": " + issue.getIssueMsg());
            }
        }
        new File(Accessibility.REPORT_PATH).mkdirs();
        Files.writeString(Path.of(Accessibility.REPORT_PATH, pageName + ".json"), new GsonBuilder().setPrettyPrinting().create().toJson(issues));
    }

    public List<Issue> getIssueList() { return issues; }
}
