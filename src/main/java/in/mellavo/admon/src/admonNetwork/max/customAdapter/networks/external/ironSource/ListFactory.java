/*
 * Wraps exactly three objects in an unmodifiable list through ImmutableListFactory, so a null
 * argument throws NullPointerException.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.ironSource;

import java.util.List;

public abstract class ListFactory {
    public static List<?> listOf(final Object first, final Object second, final Object third) {
        return ImmutableListFactory.immutableList(first, second, third);
    }
}
