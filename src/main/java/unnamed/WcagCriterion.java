/*
 * Holds one WCAG criterion's number, name and level with a running count; getCount and increment
 * share the instance lock, so concurrent logIssue calls lose no increments.
 */
package unnamed;

import io.github.sridharbandi.util.Standard;

public class WcagCriterion {
    private final String number;
    private final String name;
    private final Standard standard;
    private int count;

    public WcagCriterion(String number, String name, Standard standard, int count) {
        this.number = number;
        this.name = name;
        this.standard = standard;
        this.count = count;
    }

    public String getNumber() { return number; }

    public String getName() { return name; }

    public Standard getStandard() { return standard; }

    public synchronized int getCount() { return count; }

    public synchronized void increment() { count++; }
}
