/*
 * Maps each action keyword to a function that runs one step against the context's current element
 * or driver and returns the step's status. Most entries share compare or contains, which check the
 * element, read one value from it with the given function, record that value through
 * TestContext.recordActual for column E, and then judge it. A passing result is handed to the
 * reporter by passed, and any other status is returned as the assertion gave it. Callers look an
 * action up in the public map and apply it to a context and a reporter.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.openqa.selenium.WebElement;

/**
 * The action keywords of column C, lower-cased without spaces or parentheses, each returning the
 * step's status.
 */
public class ActionRegistry {

    /**
     * Keys must match the normalised keyword exactly; a keyword with no entry has no action in
     * this map.
     */
    public static final Map<String, BiFunction<TestContext, TestReporter, StepStatus>> actions = new HashMap<>();

    static {
        actions.put("comparetext", (ctx, reporter) -> compare(ctx, reporter, WebElement::getText));
        actions.put("comparetextcustom", (ctx, reporter) -> compare(ctx, reporter, WebElement::getText));
        // Every occurrence of domain/ in the expected value is replaced by the configured base URL
        // before comparing, so expected domain/about is compared against the base URL followed by
        // about.
        actions.put("comparelink", (ctx, reporter) -> compare(ctx, reporter, e -> e.getAttribute("href"),
                ctx.getExpected().replace("domain/", ctx.getConfig().getBaseUrl())));
        actions.put("comparelinkcustom", (ctx, reporter) -> compare(ctx, reporter, e -> e.getAttribute("href")));
        // The attribute or CSS property name comes from the parentheses of the raw action name
        // through argument, so Compare Attribute (title) reads the title attribute.
        actions.put("compareattribute2", (ctx, reporter) -> compare(ctx, reporter, e -> e.getAttribute(argument(ctx))));
        actions.put("comparecssvalue2", (ctx, reporter) -> compare(ctx, reporter, e -> e.getCssValue(argument(ctx))));
        actions.put("attributecontains", (ctx, reporter) -> contains(ctx, reporter, e -> e.getAttribute(argument(ctx))));
        actions.put("cssvaluecontains", (ctx, reporter) -> contains(ctx, reporter, e -> e.getCssValue(argument(ctx))));
        actions.put("comparecount", (ctx, reporter) -> {
            // A true result from checkElementExists ends the step as ERROR before anything is
            // counted or recorded.
            if (StepAssertions.checkElementExists(ctx, reporter)) {
                return StepStatus.ERROR;
            }
            // Counts every match of the step's locator instead of using the current element, so no
            // matches give 0.
            int count = ctx.getDriver().findElements(StepAssertions.buildLocator(ctx)).size();
            ctx.recordActual(String.valueOf(count));
            // Expected is parsed as a double and truncated, so 3 and 3.0 both mean 3 and 2.9 means
            // 2; text that is not a number throws NumberFormatException.
            return passed(ctx, reporter, StepAssertions.assertInt(ctx, reporter, (int) Double.parseDouble(ctx.getExpected()), count), String.valueOf(count));
        });
        actions.put("pause", (ctx, reporter) -> {
            // Parsed as in comparecount; the truncated number goes straight to
            // StepAssertions.pause, and the step is then reported as passed.
            StepAssertions.pause((int) Double.parseDouble(ctx.getExpected()));
            return passed(ctx, reporter, StepStatus.PASS, "");
        });
        // The status from SearchChecker.runSearches becomes the step's status; nothing is recorded
        // for column E here.
        actions.put("search", (ctx, reporter) -> passed(ctx, reporter, SearchChecker.runSearches(ctx, reporter), ""));
    }

    private static StepStatus compare(TestContext ctx, TestReporter reporter, Function<WebElement, String> read) {
        return compare(ctx, reporter, read, ctx.getExpected());
    }

    private static StepStatus compare(TestContext ctx, TestReporter reporter, Function<WebElement, String> read, String expected) {
        if (StepAssertions.checkElementExists(ctx, reporter)) {
            return StepStatus.ERROR;
        }
        // String.valueOf turns a null read, such as a missing attribute, into the text null, and
        // that text is what is recorded and compared.
        String actual = String.valueOf(read.apply(ctx.getCurrentElement().getWebElement()));
        ctx.recordActual(actual);
        return passed(ctx, reporter, StepAssertions.assertText(ctx, reporter, expected, actual), actual);
    }

    private static StepStatus contains(TestContext ctx, TestReporter reporter, Function<WebElement, String> read) {
        if (StepAssertions.checkElementExists(ctx, reporter)) {
            return StepStatus.ERROR;
        }
        String actual = String.valueOf(read.apply(ctx.getCurrentElement().getWebElement()));
        ctx.recordActual(actual);
        // An empty expected value is contained in any string, so with column D blank this check
        // passes.
        if (!actual.contains(ctx.getExpected())) {
            String message = "Expected: a value containing " + ctx.getExpected() + "\nActual: " + actual + "\n";
            return reporter.reportResult(ctx, new ResultEntry("FAIL", actual, message));
        }
        return passed(ctx, reporter, StepStatus.PASS, actual);
    }

    // a passing step goes through the reporter too, which records it when results are on
    private static StepStatus passed(TestContext ctx, TestReporter reporter, StepStatus status, String actual) {
        return status == StepStatus.PASS ? reporter.reportResult(ctx, new ResultEntry("PASS", actual, "")) : status;
    }

    // the name in parentheses: "Compare Attribute (href)" gives href
    private static String argument(TestContext ctx) {
        String action = ctx.getActionName();
        // Takes the text between the first ( and the last ); the action name must hold both, in
        // that order, or substring throws.
        return action.substring(action.indexOf('(') + 1, action.lastIndexOf(')')).trim();
    }
}
