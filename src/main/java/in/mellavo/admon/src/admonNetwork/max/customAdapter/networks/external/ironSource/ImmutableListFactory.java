/*
 * Builds read-only lists from varargs, and ListFactory uses it for its three-element form.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.ironSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableListFactory {
    // Copies the elements into an unmodifiable list, rejecting null elements
    public static List<?> immutableList(final Object... items) {
        // The list is sized to the argument count. Any null element throws before the wrapper is
        // returned, so no partial list escapes.
        final ArrayList list = new ArrayList(items.length);
        for (Object item : items) {
            Objects.requireNonNull(item);
            list.add(item);
        }
        return Collections.unmodifiableList(list);
    }
}
