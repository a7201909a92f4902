/*
 * Holds Lookup.Result, a list of a scope's named values that filter narrows by exact key and first
 * reads from.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Lookup {

    // the values of a scope, narrowed by filter
    static class Result {
        private final List<Map.Entry<String, Sheet.Value>> entries;

        /**
         * Copies the entries when created, so later puts into the scope do not show in this
         * result.
         */
        Result(Map<String, Sheet.Value> values) { this.entries = new ArrayList<>(values.entrySet()); }

        private Result(List<Map.Entry<String, Sheet.Value>> entries) { this.entries = entries; }

        Result filter(Keys keys) {
            List<Map.Entry<String, Sheet.Value>> kept = new ArrayList<>();
            for (Map.Entry<String, Sheet.Value> entry : entries) {
                // Exact, case-sensitive match on the key.
                if (entry.getKey().equals(keys.getName())) {
                    kept.add(entry);
                }
            }
            return new Result(kept);
        }

        boolean isEmpty() { return entries.isEmpty(); }

        /**
         * Throws on an empty result, so callers check isEmpty first.
         */
        Sheet.Value first() { return entries.get(0).getValue(); }
    }
}
