/*
 * Wraps the name that Lookup.Result.filter compares entry keys against.
 */
package unnamed;

final class Keys {
    private final String name;

    private Keys(String name) { this.name = name; }

    static Keys of(String name) { return new Keys(name); }

    String getName() { return name; }
}
