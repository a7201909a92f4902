/*
 * Carries one step outcome to TestReporter.reportResult: a status text such as PASS or FAIL, the
 * value read, and a message.
 */
package unnamed;

public class ResultEntry {
    private final String status;
    private final String actual;
    private final String message;

    public ResultEntry(String status, String actual, String message) {
        this.status = status;
        this.actual = actual;
        this.message = message;
    }

    public String getStatus() { return status; }

    public String getActual() { return actual; }

    public String getMessage() { return message; }
}
