/*
 * Checks key lookup: a Table.Row built on a Sheet answers from its own entries first, then from
 * that sheet, and both give the same Sheet.Value.MISSING object for an unknown key; accept with
 * VisitorImpl.INSTANCE returns the object it was called on.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ScopeTest {

    @Test
    void rowFallsBackToSheetThenMissing() {
        Sheet sheet = new Sheet();
        sheet.put("browser", "chrome");
        sheet.put("size", "full");
        Table.Row row = new Table.Row(sheet);
        // Both row and sheet hold size, so the row's 1280,800 must win over the sheet's full.
        row.put("size", "1280,800");

        assertEquals("1280,800", row.resolve("size").getText());
        assertEquals("chrome", row.resolve("browser").getText());
        assertSame(Sheet.Value.MISSING, row.resolve("suite"));
        assertSame(Sheet.Value.MISSING, sheet.resolve("suite"));
    }

    @Test
    void visitorReturnsRowsAndSheetsAsScopes() {
        Sheet sheet = new Sheet();
        Table.Row row = new Table.Row(sheet);
        assertSame(row, row.accept(Scope.Visitor.VisitorImpl.INSTANCE));
        assertSame(sheet, sheet.accept(Scope.Visitor.VisitorImpl.INSTANCE));
        assertSame(sheet, row.getParent());
    }
}
