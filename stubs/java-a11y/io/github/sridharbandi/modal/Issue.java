// Stand-in for java-a11y's issue: one HTML_CodeSniffer message.
package io.github.sridharbandi.modal;

public class Issue {
    private final String issueType;
    private final String issueCode;
    private final String issueMsg;
    private final String issueElement;

    public Issue(String issueType, String issueCode, String issueMsg, String issueElement) {
        this.issueType = issueType;
        this.issueCode = issueCode;
        this.issueMsg = issueMsg;
        this.issueElement = issueElement;
    }

    // error, warning or notice
    public String getIssueType() { return issueType; }

    // for example WCAG2AA.Principle1.Guideline1_1.1_1_1.H37
    public String getIssueCode() { return issueCode; }

    public String getIssueMsg() { return issueMsg; }

    // the element's outer HTML
    public String getIssueElement() { return issueElement; }
}
