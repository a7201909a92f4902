/*
 * Rebuilds the current element's locator by finding the page element that best matches the compare
 * values recorded for it in the test sheet. regenerate guards the entry. regenerateFromRows
 * collects the element's expected text, link and attribute from the Google Sheets values or the
 * Excel sheet, then picks one of seven matchers by which values are present. Each matcher parses
 * the live page source with Jsoup, scores candidates by normalised Levenshtein similarity and
 * passes the winner's CSS selector to applySelector. applySelector swaps the current element,
 * writes the locator into columns K and L and reruns the sheet.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.text.similarity.LevenshteinDistance;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class SelectorRegenerator {

    /**
     * Minimum score for a single criterion; matchers that add two or three scores use 1.5 and
     * 2.25, which is this value times the number of criteria.
     */
    private final static double SIMILARITY_THRESHOLD = .75;

    /**
     * Returns without searching when the current selector is one of the placeholders missing, n/a
     * or tbd (any case). Any exception from the search is caught here and only a fixed message is
     * printed, so none reaches the calling step.
     */
    public static void regenerate(TestContext context, TestReporter reporter) {
        try {

            String selector = context.getCurrentElement().getSelector();
            // Skip if column L holds a placeholder
            if (selector.equalsIgnoreCase("missing") || selector.equalsIgnoreCase("n/a") || selector.equalsIgnoreCase("tbd")) {
                return;
            }

            regenerateFromRows(context.getDriver(), context, reporter);
        } catch (Exception e) {
            System.out.println("Regeneration failed");
        }
    }

    /**
     * Adopts newSelector and persists it before rerunning the sheet. The element is looked up
     * again with the new CSS selector. The replacement StepElement keeps the old row number, name
     * and self-heal setting, with its type fixed to css selector.
     */
    private static void applySelector(WebDriver driver, TestContext context, String newSelector, TestReporter reporter) {
        WebElement element = DriverFactory.findElement(driver, By.cssSelector(newSelector), context.getCurrentElement().isSelfHealDisabled());
        String elementName = context.getCurrentElement().getName();
        int newRowNumber = context.getCurrentElement().getRowNumber();
        StepElement newStepElement = new StepElement(newRowNumber, elementName, "css selector", newSelector, element, false, context.getCurrentElement().isSelfHealDisabled());
        context.setCurrentElement(newStepElement);

        String workSheetName = "";
        XSSFWorkbook workbook;
        if (context.getConfig().isGoogleSheetsEnabled()) {

            // Sheets ranges use 1-based A1 notation while rowNumber indexes the 0-based value
            // list, hence the +1; e.g. row number 4 writes K5:L5 with the locator type and the
            // selector.
            ListUtils.writeRange(context.getSheetsService(), context.getSheet().getProperties().getTitle(), "K" + (newRowNumber + 1), "L" + (newRowNumber + 1), Collections.singletonList(Arrays.<Object>asList("css selector", newSelector)));
            // The cached row is updated too, at indexes 10 and 11 (columns K and L), so later
            // reads of this row in the same run see the new locator.
            List<Object> stepRow = context.getSheetValues().get(newRowNumber);
            stepRow.set(10, "css selector");
            stepRow.set(11, newSelector);

        } else {
            // The Excel path edits the in-memory workbook row; POI rows are 0-based like
            // rowNumber, so no offset is added here.
            workbook = context.getWorkbook();
            workSheetName = context.getXssfSheet().getSheetName();
            XSSFSheet workSheet = workbook.getSheet(workSheetName);
            Row stepRow = workSheet.getRow(context.getCurrentElement().getRowNumber());
            stepRow.getCell(10).setCellValue("css selector");
            stepRow.getCell(11).setCellValue(newSelector);
        }

        // The step tracker is cleared before runSheetForDevice reruns the sheet with the updated
        // element and row.
        context.getStepTracker().reset();

        DriverFactory.runSheetForDevice(driver, reporter, context.getConfig(), context.getXssfSheet(), context.getSpreadsheet(), context.getSheet(), context.getSheetValues(), context.getStepTracker(), context.getBrowserName(), context.getReportName());
    }

    /**
     * Normalised edit similarity in the range 0 to 1: one minus the Levenshtein distance divided
     * by the longer length. E.g. "Sign in" against "Sign up" is distance 2 over length 7, about
     * 0.714, just under the 0.75 threshold; identical strings give 1. Neither argument may be
     * null, since LevenshteinDistance rejects null input. Two empty strings divide zero by zero
     * and give NaN, which loses every greater-than comparison.
     */
    private static double similarity(String s1, String s2) {

        LevenshteinDistance levenshteinDistance = new LevenshteinDistance();
        int distance = levenshteinDistance.apply(s1, s2);

        // longest is a double so the division is floating point rather than integer division.
        double longest = Math.max(s1.length(), s2.length());
        return (1.0 - (distance / longest));
    }

    /**
     * Single-criterion matcher on visible text. Candidates are elements whose own text contains a
     * Latin letter, but each is scored using its full text, descendants included. Only a strictly
     * higher score replaces the best, so ties keep the earliest element in document order.
     */
    private static void regenerateFromText(WebDriver driver, TestContext context, TestReporter reporter, String text) {

        String html = driver.getPageSource();
        Document doc = Jsoup.parse(html);
        Elements elements = doc.getElementsMatchingOwnText(".*[a-zA-Z].*");
        Element bestCandidate = null;
        double bestSimilarityRatio = 0;

        for (Element e : elements) {

            if (e.text() == null ||  e.text().length() == 0) {
                continue;
            }

            double similarity = similarity(text, e.text());
            if (similarity > bestSimilarityRatio) {
                bestSimilarityRatio = similarity;
                bestCandidate = e;
            }
        }

        // bestCandidate stays null only when no candidate scored above zero; otherwise the best
        // score must still reach 0.75.
        if (bestCandidate == null || bestSimilarityRatio < SIMILARITY_THRESHOLD) {
            return;
        }
        // Jsoup builds a selector that is unique within the parsed document.
        String newSelector = bestCandidate.cssSelector();

        // Reapplying the same selector would only rerun the sheet with an unchanged locator, so
        // that case returns.
        if (newSelector.equals(context.getCurrentElement().getSelector())) {
            return;
        }

        applySelector(driver, context, newSelector, reporter);

    }

    /**
     * Single-criterion matcher on links. Each element with an href is scored by comparing its
     * absolute URL with the expected link, after the literal "domain/" in the expected value has
     * been replaced by the configured base URL.
     */
    private static void regenerateFromHref(WebDriver driver, TestContext context, TestReporter reporter, String href) {
        String substitutedHref = href.replace("domain/", context.getConfig().getBaseUrl());

        String html = driver.getPageSource();
        Document doc = Jsoup.parse(html);

        Elements elements = doc.getElementsByAttribute("href");

        Element bestCandidate = null;

        double bestSimilarityRatio = 0;

        for (Element e : elements) {
            // absUrl yields an empty string when the href cannot be made absolute, so such links
            // are skipped rather than scored.
            String url = e.absUrl("href");
            if (url == null ||  url.length() == 0) {
                continue;
            }

            double similarity = similarity(substitutedHref, url);


            if (similarity > bestSimilarityRatio) {
                bestCandidate = e;
                bestSimilarityRatio = similarity;
            }
        }

        // Same acceptance rule as the text matcher: at least 0.75, and the selector must differ
        // from the current one.
        if (bestCandidate == null || bestSimilarityRatio < SIMILARITY_THRESHOLD) {
            return;
        }

        String newSelector = bestCandidate.cssSelector();

        if (newSelector.equals(context.getCurrentElement().getSelector())) {
            return;
        }

        applySelector(driver, context, newSelector, reporter);
    }

    /**
     * Two-criterion matcher over linked elements. The URL score is always added, and the text
     * score is added when the element has text, so the sum runs from 0 to 2 and must reach 1.5.
     * E.g. URL 0.9 plus text 0.6 is exactly 1.5 and is accepted. An element without text tops out
     * at 1 and can never pass.
     */
    private static void regenerateFromHrefAndText(WebDriver driver, TestContext context, TestReporter reporter, String text, String href) {
        String substitutedHref = href.replace("domain/", context.getConfig().getBaseUrl());

        String html = driver.getPageSource();
        Document doc = Jsoup.parse(html);

        Elements elements = doc.getElementsByAttribute("href");

        double bestSimilarityRatio = 0;
        Element bestCandidate = null;

        for (Element e : elements) {

            String url = e.absUrl("href");
            if (url == null ||  url.length() == 0) {
                continue;
            }

            double similarity = similarity(substitutedHref, url);

            if (e.text() != null && e.text().length() != 0) {
                similarity += similarity(e.text(), text);
            }

            if (similarity > bestSimilarityRatio) {
                bestSimilarityRatio = similarity;
                bestCandidate = e;
            }
        }

        if (bestCandidate == null || bestSimilarityRatio < 1.5) {
            return;
        }

        String newSelector = bestCandidate.cssSelector();

        if (newSelector.equals(context.getCurrentElement().getSelector())) {
            return;
        }

        applySelector(driver, context, newSelector, reporter);
    }

    /**
     * Single-criterion matcher on the attribute named by the compare command, for example title.
     * It compares each carrier's value with attributeValue; an empty value scores 0 against a
     * non-empty expectation, because the distance then equals the longer length.
     */
    private static void regenerateFromAttribute(WebDriver driver, TestContext context, TestReporter reporter, String attributeName, String attributeValue) {

        String html = driver.getPageSource();
        Document doc = Jsoup.parse(html);

        Elements elements = doc.getElementsByAttribute(attributeName);
        Element bestCandidate = null;
        double bestSimilarityRatio = 0;

        for (Element e : elements) {
            String attr = e.attr(attributeName);
            if (attr == null) {
                continue;
            }

            double similarity = similarity(attributeValue, attr);
            if (similarity > bestSimilarityRatio) {
                bestSimilarityRatio = similarity;
                bestCandidate = e;
            }
        }

        if (bestCandidate == null || bestSimilarityRatio < SIMILARITY_THRESHOLD) {
            return;
        }
        String newSelector = bestCandidate.cssSelector();

        if (newSelector.equals(context.getCurrentElement().getSelector())) {
            return;
        }

        applySelector(driver, context, newSelector, reporter);

    }

    /**
     * Candidates are elements with an href, not elements with attributeName. The attribute score
     * counts only when the element has a non-empty value for attributeName, and the URL score only
     * when its absolute URL is non-empty. A candidate lacking either scores at most 1 and cannot
     * reach 1.5.
     */
    private static void regenerateFromAttributeAndHref(WebDriver driver, TestContext context, TestReporter reporter, String attributeName, String attributeValue, String href) {

        String newHref = href.replace("domain/", context.getConfig().getBaseUrl());


        String html = driver.getPageSource();
        Document doc = Jsoup.parse(html);

        Elements elements = doc.getElementsByAttribute("href");

        double bestSimilarityRatio = 0;
        Element bestCandidate = null;

        for (Element e : elements) {
            String attr = e.attr(attributeName);
            double similarity = 0;
            String url = e.absUrl("href");

            if (attr != null && attr.length() != 0) {
                similarity += similarity(attributeValue, attr);
            }

            if (url != null && url.length() != 0) {
                similarity += similarity(newHref, url);
            }

            if (similarity > bestSimilarityRatio) {
                bestCandidate = e;
                bestSimilarityRatio = similarity;
            }
        }

        if (bestCandidate == null || bestSimilarityRatio < 1.5) {
            return;
        }

        String newSelector = bestCandidate.cssSelector();

        if (newSelector.equals(context.getCurrentElement().getSelector())) {
            return;
        }

        applySelector(driver, context, newSelector, reporter);

    }

    /**
     * Three scores, each up to 1, are summed over linked elements, so the bar of 2.25 averages
     * 0.75 per criterion. E.g. attribute 0.9, URL 0.8 and text 0.6 total 2.3 and pass. A candidate
     * missing any one term tops out at 2 and is rejected.
     */
    private static void regenerateFromAllCriteria(WebDriver driver, TestContext context, TestReporter reporter, String attributeName, String attributeValue, String href, String text) {

        String newHref = href.replace("domain/", context.getConfig().getBaseUrl());


        String html = driver.getPageSource();
        Document doc = Jsoup.parse(html);

        Elements elements = doc.getElementsByAttribute("href");

        double bestSimilarityRatio = 0;
        Element bestCandidate = null;

        for (Element e : elements) {
            String attr = e.attr(attributeName);
            String url = e.absUrl("href");
            double similarity = 0;

            if (attr != null && attr.length() != 0) {
                similarity += similarity(attributeValue, attr);
            }

            if (url != null && url.length() != 0) {
                similarity += similarity(newHref, url);
            }

            if (e.text() != null && e.text().length() != 0) {
                similarity += similarity(e.text(), text);
            }

            if (similarity > bestSimilarityRatio) {
                bestCandidate = e;
                bestSimilarityRatio = similarity;
            }
        }

        if (bestCandidate == null || bestSimilarityRatio < 2.25) {
            return;
        }

        String newSelector = bestCandidate.cssSelector();

        if (newSelector.equals(context.getCurrentElement().getSelector())) {
            return;
        }

        applySelector(driver, context, newSelector, reporter);

    }

    /**
     * Candidates carry attributeName, and the sum of two scores must reach 1.5. The text term is
     * gated on the expected text rather than the element's text, so an element with no text is
     * still scored and gets 0 for that term.
     */
    private static void regenerateFromAttributeAndText(WebDriver driver, TestContext context, TestReporter reporter, String attributeName, String attributeValue, String text) {


        String html = driver.getPageSource();
        Document doc = Jsoup.parse(html);

        Elements elements = doc.getElementsByAttribute(attributeName);

        double bestSimilarityRatio = 0;
        Element bestCandidate = null;

        for (Element e : elements) {
            String attr = e.attr(attributeName);
            String elementText = e.text();
            double similarity = 0;

            if (attr != null && attr.length() != 0) {
                similarity += similarity(attributeValue, attr);
            }

            if (text != null && text.length() != 0) {
                similarity += similarity(elementText, text);
            }

            if (similarity > bestSimilarityRatio) {
                bestCandidate = e;
                bestSimilarityRatio = similarity;
            }
        }

        if (bestCandidate == null || bestSimilarityRatio < 1.5) {
            return;
        }

        String newSelector = bestCandidate.cssSelector();

        if (newSelector.equals(context.getCurrentElement().getSelector())) {
            return;
        }

        applySelector(driver, context, newSelector, reporter);

    }

    /**
     * Scans the step rows whose column B equals the current element's name and takes the compare
     * value from column D, according to the command in column C. When several rows set the same
     * kind of value, the last one wins; a placeholder of missing, tbd or n/a resets that value to
     * null.
     */
    private static void regenerateFromRows(WebDriver driver, TestContext context, TestReporter reporter) {
        String text = null;
        String attribute = null;
        String href = null;

        String attributeType = null;

        // In this branch exceptions are not caught locally; they propagate to regenerate, which
        // catches them.
        if (context.getConfig().isGoogleSheetsEnabled()) {
            List<List<Object>> values = context.getSheetValues();

            // Scanning starts at index 1, leaving out the first row, and stops at the bound that
            // ListUtils.countRows gives for column 0.
            int lastRowNum = ListUtils.countRows(values, 0);
            List<Object> currStep;
            String stepCommand;
            int i = 1;

            while (true) {
                if (i >= lastRowNum) break;
                currStep = values.get(i);
                // Skip rows of other elements
                if (!RowUtils.getCell(currStep, 1).equals(context.getCurrentElement().getName())) {
                    i++;
                    continue;
                }

                // Spaces and parentheses are stripped and the text is lowercased, so "Compare
                // Attribute (title)" becomes compareattributetitle.
                stepCommand = RowUtils.getCell(currStep, 2).replace(" ", "").replace("(", "").replace(")", "").toLowerCase();

                if (stepCommand.equalsIgnoreCase("comparetext") || stepCommand.equalsIgnoreCase("comparetextcustom")) {
                    // A null cell clears any text gathered from an earlier row with the same
                    // command.
                    Object value = currStep.get(3);
                    if (value == null) {
                        text = null;
                    } else {
                        text = value.toString();
                        if (text.equalsIgnoreCase("missing") || text.equalsIgnoreCase("tbd") || text.equalsIgnoreCase("n/a")) {
                            text = null;
                        }
                    }
                } else if (stepCommand.equalsIgnoreCase("comparelink") || stepCommand.equalsIgnoreCase("comparelinkcustom")) {
                    Object value = currStep.get(3);
                    if (value == null) {
                        href = null;
                    } else {
                        href = value.toString();
                        if (href.equalsIgnoreCase("missing") || href.equalsIgnoreCase("tbd") || href.equalsIgnoreCase("n/a")) {
                            href = null;
                        }
                    }
                } else if (stepCommand.contains("compareattribute")) {
                    // Whatever follows compareattribute is taken as the attribute name; a bare
                    // compareattribute leaves an empty name, which the dispatch below treats as no
                    // attribute.
                    stepCommand = stepCommand.replace("compareattribute", "");
                    attributeType = stepCommand;
                    Object value = currStep.get(3);
                    if (value == null) {
                        attribute = null;
                    } else {
                        attribute = value.toString();
                        if (attribute.equalsIgnoreCase("missing") || attribute.equalsIgnoreCase("tbd") || attribute.equalsIgnoreCase("n/a")) {
                            attribute = null;
                        }
                    }
                }
                i++;
            }
            // Without any compare value of this element there is nothing to regenerate from
            if (text == null && href == null && (attributeType == null || attributeType.length() == 0 || attribute == null)) {
                return;
            }

            // Without a usable attribute (empty name or null value), only text and href remain,
            // and the check above guarantees at least one is non-null. E.g. text alone goes to
            // regenerateFromText, and both go to the combined matcher.
            if (attributeType == null || attributeType.length() == 0 || attribute == null) {
                if (href == null) {
                    regenerateFromText(driver, context, reporter, text);
                    return;
                }
                if (text == null) {
                    regenerateFromHref(driver, context, reporter, href);
                    return;
                }
                regenerateFromHrefAndText(driver, context, reporter, text, href);
                return;
            }

            // An attribute was given: combine it with href and/or text
            if (text == null) {
                if (href == null) {
                    regenerateFromAttribute(driver, context, reporter, attributeType, attribute);
                    return;
                }
                regenerateFromAttributeAndHref(driver, context, reporter, attributeType, attribute, href);
                return;
            }

            if (href == null) {
                regenerateFromAttributeAndText(driver, context, reporter, attributeType, attribute, text);
                return;
            }

            regenerateFromAllCriteria(driver, context, reporter, attributeType, attribute, href, text);
        } else {
            try {

                // The Excel branch reads the sheet directly and prints its own exceptions instead
                // of letting them reach regenerate.
                XSSFSheet sheet = context.getXssfSheet();
                for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                    //Break on End
                    if (sheet.getRow(i) == null || sheet.getRow(i).getCell(0) == null || sheet.getRow(i).getCell(0).getStringCellValue().length() == 0 || sheet.getRow(i).getCell(0).getStringCellValue().equalsIgnoreCase("end")) {
                        break;
                    }

                    // Skip rows of other elements
                    Row row = sheet.getRow(i);
                    // Rows with no column B cell are skipped as well.
                    if (row.getCell(1) == null || !row.getCell(1).getStringCellValue().equals(context.getCurrentElement().getName())) {
                        continue;
                    }
                    String stepCommand = row.getCell(2).getStringCellValue().replace(" ", "").replace("(", "").replace(")", "").toLowerCase();

                    if (stepCommand.equalsIgnoreCase("comparetext") || stepCommand.equalsIgnoreCase("comparetextcustom")) {
                        Cell cell = row.getCell(3);
                        if (cell == null) {
                            text = null;
                        } else if (cell.getCellType() == CellType.NUMERIC) {
                            // Numeric cells are turned into text through double concatenation, so
                            // 42 becomes "42.0" and is compared in that form; the placeholder
                            // check applies only to string cells.
                            text = row.getCell(3).getNumericCellValue() + "";
                        } else {
                            text = row.getCell(3).getStringCellValue();
                            if (text.equalsIgnoreCase("missing") || text.equalsIgnoreCase("tbd") || text.equalsIgnoreCase("n/a")) {
                                text = null;
                            }
                        }
                    } else if (stepCommand.equalsIgnoreCase("comparelink") || stepCommand.equalsIgnoreCase("comparelinkcustom")) {
                        Cell cell = row.getCell(3);
                        if (cell == null) {
                            href = null;
                        } else if (cell.getCellType() == CellType.NUMERIC) {
                            href = row.getCell(3).getNumericCellValue() + "";
                        } else {
                            href = row.getCell(3).getStringCellValue();
                            if (href.equalsIgnoreCase("missing") || href.equalsIgnoreCase("tbd") || href.equalsIgnoreCase("n/a")) {
                                href = null;
                            }
                        }
                    } else if (stepCommand.contains("compareattribute")) {
                        stepCommand = stepCommand.replace("compareattribute", "");
                        attributeType = stepCommand;
                        Cell cell = row.getCell(3);
                        if (cell == null) {
                            attribute = null;
                        } else if (cell.getCellType() == CellType.NUMERIC) {
                            attribute = row.getCell(3).getNumericCellValue() + "";
                        } else {
                            attribute = row.getCell(3).getStringCellValue();
                            if (attribute.equalsIgnoreCase("missing") || attribute.equalsIgnoreCase("tbd") || attribute.equalsIgnoreCase("n/a")) {
                                attribute = null;
                            }
                        }
                    }
                }
                // Without any compare value of this element there is nothing to regenerate from
                if (text == null && href == null && (attributeType == null || attributeType.length() == 0 || attribute == null)) {
                    return;
                }

                // The same dispatch as the Sheets branch, applied to the values read from Excel.
                if (attributeType == null || attributeType.length() == 0 || attribute == null) {
                    if (href == null) {
                        regenerateFromText(driver, context, reporter, text);
                        return;
                    }
                    if (text == null) {
                        regenerateFromHref(driver, context, reporter, href);
                        return;
                    }
                    regenerateFromHrefAndText(driver, context, reporter, text, href);
                    return;
                }

                // An attribute was given: combine it with href and/or text
                if (text == null) {
                    if (href == null) {
                        regenerateFromAttribute(driver, context, reporter, attributeType, attribute);
                        return;
                    }
                    regenerateFromAttributeAndHref(driver, context, reporter, attributeType, attribute, href);
                    return;
                }

                if (href == null) {
                    regenerateFromAttributeAndText(driver, context, reporter, attributeType, attribute, text);
                    return;
                }

                regenerateFromAllCriteria(driver, context, reporter, attributeType, attribute, href, text);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
