package in.mellavo.admon.src.supplemental;

import java.util.Map;

/**
 * Builds unmodifiable maps from key/value entries (made with MapEntryFactory.entry or
 * AbstractMap.SimpleEntry). A key given twice is an error.
 */
public final class EntryMapFactory {

    private EntryMapFactory() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Map toEntryMap(Map.Entry[] entries) {
        return Map.ofEntries(entries);
    }

    @SafeVarargs
    public static <K, V> Map<K, V> ofEntries(Map.Entry<? extends K, ? extends V>... entries) {
        return Map.ofEntries(entries);
    }
}
