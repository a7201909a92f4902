/*
 * Describes one element a test file defines: its sheet row, name, selector type and selector, the
 * web element found for it, and two flags about self-healing. All fields are fixed once
 * constructed, and ActionRegistry reads the web element of a step's current element.
 */
package unnamed;

import org.openqa.selenium.WebElement;

public class StepElement {
    private final int rowNumber;
    private final String name;
    private final String selectorType;
    private final String selector;
    private final WebElement webElement;
    private final boolean autoRegenerate;
    private final boolean selfHealDisabled;

    public StepElement(int rowNumber, String name, String selectorType, String selector, WebElement webElement,
                       boolean autoRegenerate, boolean selfHealDisabled) {
        this.rowNumber = rowNumber;
        this.name = name;
        this.selectorType = selectorType;
        this.selector = selector;
        this.webElement = webElement;
        this.autoRegenerate = autoRegenerate;
        this.selfHealDisabled = selfHealDisabled;
    }

    public int getRowNumber() { return rowNumber; }

    public String getName() { return name; }

    public String getSelectorType() { return selectorType; }

    public String getSelector() { return selector; }

    public WebElement getWebElement() { return webElement; }

    public boolean isAutoRegenerate() { return autoRegenerate; }

    public boolean isSelfHealDisabled() { return selfHealDisabled; }
}
