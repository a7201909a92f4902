/*
 * Three flag states, each holding the lowercase text matched against published values.
 */
package unnamed;

public enum FlagState {
    ON("on"),
    OFF("off"),
    TEST("test");

    private final String value;

    FlagState(String s) {
        value = s;
    }

    String getValue() { return value; }
}
