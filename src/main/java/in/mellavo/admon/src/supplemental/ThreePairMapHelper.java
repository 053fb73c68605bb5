package in.mellavo.admon.src.supplemental;

import java.util.AbstractMap;
import java.util.Map;

public abstract class ThreePairMapHelper {

    /**
     * Builds a map from three key/value pairs.
     *
     * @return the map holding the three entries
     */
    public static Map toThreePairMap(Object key1, Object value1, Object key2, Object value2, Object key3, Object value3) {
        // Same construction as ThreePairMapUtils.toThreePairMap: three entries, in argument order,
        // handed to EntryMapFactory.toEntryMap to build the map.
        return EntryMapFactory.toEntryMap(
                new Map.Entry[]{
                        new AbstractMap.SimpleEntry(key1, value1),
                        new AbstractMap.SimpleEntry(key2, value2),
                        new AbstractMap.SimpleEntry(key3, value3)
                }
        );
    }
}
