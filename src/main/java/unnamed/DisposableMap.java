/*
 * Keeps named entries so that replaced or remaining entries can release themselves.
 */
package unnamed;

import java.util.HashMap;

public class DisposableMap {
    public final HashMap<String, DisposableEntry> entries = new HashMap<>();

    public final void disposeAll() {
        for (DisposableEntry entry : entries.values()) {
            entry.clear();
        }
        entries.clear();
    }

    public final DisposableEntry get(String key) {
        return entries.get(key);
    }

    /**
     * A replaced entry gets onCleared, while disposeAll calls clear; putting the same instance
     * again under its key still calls onCleared on it.
     */
    public final void putAndDispose(String key, DisposableEntry entry) {
        DisposableEntry existingEntry = entries.put(key, entry);
        if (existingEntry != null) {
            existingEntry.onCleared();
        }
    }
}
