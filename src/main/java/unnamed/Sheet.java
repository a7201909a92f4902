package unnamed;

// the top of a scope chain: a sheet's values, which its rows fall back to
class Sheet extends Scope.ScopeBase {

    static final class Value {
        static final Value MISSING = new Value(null);

        private final String text;

        Value(String text) { this.text = text; }

        String getText() { return text; }
    }

    @Override
    public Lookup.Result getLookup() { return new Lookup.Result(values); }

    @Override
    public Scope getParent() { return null; }

    @Override
    public boolean isLeaf() { return false; }

    @Override
    public <T> T accept(Visitor<T> visitor) { return visitor.visitSheet(this); }
}
