/*
 * Runs the whole sheet runner over three workbooks a, b and c, each holding three identical step
 * sheets, to check the trial limits. The second file's second sheet must get Example Store written
 * to column E, while its third sheet and the third file stay unwritten, and the captured log must
 * hold both limit messages.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class TrialTest {

    @Test
    void trialRunsTwoFilesAndTwoSheets() throws Exception {
        TestFiles.clean("tests");
        // One Compare Text step expecting Example Store follows the header, and row 1, column 4
        // (cell E2) is where the assertions look for the written result.
        String[][] steps = {RunTest.ELEMENTS_HEADER, {"f", "title", "Compare Text", "Example Store", null, null, null, null, null, "title", "id", "title"}};
        for (String file : new String[]{"a", "b", "c"}) {
            TestFiles.workbook("tests/" + file + ".xlsx", "Home", new String[][]{{"Home URL", "domain/index.html"}},
                    "One", steps, "Two", steps, "Three", steps);
        }
        TestFiles.config(TestFiles.serve(RunTest.PAGES), "yes", new String[][]{{"headless", "1280,800", ""}});
        TestFiles.CapturingReporter reporter = new TestFiles.CapturingReporter();
        new SheetTestRunner(reporter, new Config(reporter)).runTests();

        assertEquals("Example Store", TestFiles.cell(TestFiles.read("tests/b.xlsx", "Two"), 1, 4));
        assertEquals("", TestFiles.cell(TestFiles.read("tests/b.xlsx", "Three"), 1, 4));
        assertEquals("", TestFiles.cell(TestFiles.read("tests/c.xlsx", "One"), 1, 4));
        List<String> lines = reporter.lines;
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Trial version does not support more than 2 test files")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Trial version does not support more than 2 test sheets")));
    }
}
