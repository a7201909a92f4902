/*
 * Shared step helpers: equality assertions that report a FAIL with a word-level diff, an existence
 * check that may regenerate the selector first, a sleep, and translation of the current element's
 * locator type and value into a Selenium By.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.github.difflib.text.DiffRow;
import com.github.difflib.text.DiffRowGenerator;

import org.openqa.selenium.By;

public class StepAssertions {

	/**
	 * Returns PASS on exact, case-sensitive equality; otherwise it returns the reporter's status
	 * for a FAIL entry holding the actual value and the diff. expected must not be null.
	 */
	@SuppressWarnings("Duplicates")
	static StepStatus assertText(TestContext context, TestReporter reporter, String expected, String actual){
		if (!expected.equals(actual)) {
			String diff_a_to_b = diffMessage(expected, actual);
			return reporter.reportResult(context, new ResultEntry("FAIL", actual, diff_a_to_b));
		}
		return StepStatus.PASS;
	}

	@SuppressWarnings("Duplicates")
	static StepStatus assertInt(TestContext context, TestReporter reporter, int expected, int actual){
		if (actual != expected) {
			String diff_a_to_b = diffMessage(Integer.toString(expected), Integer.toString(actual));
			return reporter.reportResult(context, new ResultEntry("FAIL", Integer.toString(actual), diff_a_to_b));
		}
		return StepStatus.PASS;
	}

	/**
	 * Returns true after reporting an ERROR when no element is available, and false otherwise.
	 * Regeneration runs first because it can replace the current element, which the check then
	 * reads.
	 */
	static boolean checkElementExists(TestContext context, TestReporter reporter){
		if (context.getCurrentElement() != null && context.getCurrentElement().isAutoRegenerate()) {
			SelectorRegenerator.regenerate(context, reporter);
		}
		if (context.getCurrentElement() == null || context.getCurrentElement().getWebElement() == null) {
			String errorString = "Cannot find element. \nMake sure column B is a reference to column J. Make sure column K has no typos. Make sure column L has no typos.";
			reporter.reportResult(context, new ResultEntry("ERROR", errorString, errorString));
			return true;
		}
		return false;
	}

	/**
	 * Changed words are wrapped in **; e.g. "Sign in now" against "Sign up now" gives "Expected:
	 * Sign **in** now" and "Actual: Sign **up** now". Any failure returns the exception text
	 * instead.
	 */
	public static String diffMessage(String expected, String actual) {
		try {
			List<DiffRow> rows = DiffRowGenerator.create().showInlineDiffs(true).inlineDiffByWord(true)
					.oldTag(start -> "**").newTag(start -> "**")
					.build().generateDiffRows(Arrays.asList(expected), Arrays.asList(actual));
			String expectedLine = rows.get(0).getOldLine();
			String actualLine = rows.get(0).getNewLine();
			return "Expected: " + expectedLine + "\nActual: " + actualLine + "\n";
		} catch (Exception e) { return e.toString(); }
	}

	static void pause(int seconds){
		// Restores the interrupt flag after an interrupted sleep so callers can still see it.
		try { TimeUnit.SECONDS.sleep(seconds); } catch (InterruptedException e) { e.printStackTrace(); Thread.currentThread().interrupt(); }
	}

	static By buildLocator(TestContext context){
		String selector_type = context.getCurrentElement().getSelectorType();
		String selector = context.getCurrentElement().getSelector();
		By locator = null;
		// Types are lowercased with spaces removed, so "CSS Selector" matches cssselector.
		// shadowdom is handled as XPath, and an unrecognised type returns null.
		switch (selector_type.toLowerCase().replace(" ", "")) {
			case "xpath":
			case "shadowdom":
				locator = By.xpath(selector);
				break;
			case "cssselector":
				locator = By.cssSelector(selector);
				break;
			case "classname":
				locator = By.className(selector);
				break;
			case "id":
				locator = By.id(selector);
				break;
			case "linktext":
				locator = By.linkText(selector);
				break;
			case "partiallinktext":
				locator = By.partialLinkText(selector);
				break;
			case "name":
				locator = By.name(selector);
				break;
			case "tagname":
				locator = By.tagName(selector);
				break;
		}
		return locator;
	}


}
