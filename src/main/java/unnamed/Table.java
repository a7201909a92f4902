/*
 * Holds Table.Row, the scope of one sheet row, whose lookups start in the row's own values and
 * fall back to its sheet's.
 */
package unnamed;

public class Table {

    // a row's values, falling back to those of its sheet
    static class Row extends Scope.ScopeBase {
        private final Sheet sheet;

        Row(Sheet sheet) { this.sheet = sheet; }

        @Override
        public Lookup.Result getLookup() { return new Lookup.Result(values); }

        @Override
        public Scope getParent() { return sheet; }

        @Override
        public boolean isLeaf() { return true; }

        @Override
        public <T> T accept(Visitor<T> visitor) { return visitor.visitRow(this); }
    }
}
