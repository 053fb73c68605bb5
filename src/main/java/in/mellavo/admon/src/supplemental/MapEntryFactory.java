package in.mellavo.admon.src.supplemental;

import java.util.Map;

/**
 * Makes the key/value entries that EntryMapFactory turns into maps.
 */
public final class MapEntryFactory {

    private MapEntryFactory() {
    }

    public static <K, V> Map.Entry<K, V> entry(K key, V value) {
        return Map.entry(key, value);
    }
}
