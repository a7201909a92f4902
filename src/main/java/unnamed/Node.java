package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public interface Node {

    interface Entry {
    }

    // an entry that holds its own named values
    abstract class BaseEntry implements Entry {
        protected final Map<String, Sheet.Value> values = new LinkedHashMap<>();

        public void put(String key, String text) { values.put(key, new Sheet.Value(text)); }
    }
}
