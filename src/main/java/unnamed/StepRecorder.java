package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one test file recorded on one browser: its elements, the results of its steps, healed
 * elements, accessibility issues and timing.
 */
public class StepRecorder {
    private final Config config;
    private final String fileTitle;
    private final Map<String, StepElement> elements = new HashMap<>();
    private final List<List<String>> details = new ArrayList<>();
    private final List<List<String>> summary = new ArrayList<>();
    private final Map<StepStatus, Integer> counts = new EnumMap<>(StepStatus.class);
    private StepStatus stepStatus = StepStatus.PASS;
    private int healed;
    private int issues;
    private long timing = -1;

    public StepRecorder(TestReporter reporter, Config config, String fileTitle, String outputPath) {
        this.config = config;
        this.fileTitle = fileTitle;
    }

    public void record(Map<String, StepElement> found) { elements.putAll(found); }

    public Map<String, StepElement> getElements() { return elements; }

    // forgets the recorded elements before they are read again
    public void reset() { elements.clear(); }

    public void incrementHealed() { healed++; }

    public int getHealed() { return healed; }

    public void addIssue() { issues++; }

    public int getIssues() { return issues; }

    // a step counts under its first failing status, or ERROR when it had one
    public void addResult(List<String> row, StepStatus status) {
        details.add(row);
        if (stepStatus == StepStatus.PASS || status == StepStatus.ERROR) {
            stepStatus = status;
        }
    }

    public void nextStep() {
        counts.merge(stepStatus, 1, Integer::sum);
        stepStatus = StepStatus.PASS;
    }

    public int getCount(StepStatus status) { return counts.getOrDefault(status, 0); }

    public boolean isTimed() { return config.isResultsEnabled(); }

    public void recordTiming(String sheetTitle, String browserName, long millis) { timing = millis; }

    public long getTiming() { return timing; }

    public void addSummary(String stepId, StepStatus status) { summary.add(Arrays.asList(fileTitle, stepId, status.name())); }

    // rows of file, test id and final status
    public List<List<String>> getSummary() { return summary; }

    // rows of file, sheet, browser, row, test id, action, status, actual, message and page
    public List<List<String>> getDetails() { return details; }
}
