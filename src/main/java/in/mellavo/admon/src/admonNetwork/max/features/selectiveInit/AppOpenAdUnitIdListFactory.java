/*
 * Wraps one element in a single-slot array and passes it to ImmutableListFactory.immutableList,
 * returning that one-item list; SelectiveInit seeds its app-open defaults with it.
 */
package in.mellavo.admon.src.admonNetwork.max.features.selectiveInit;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.ironSource.ImmutableListFactory;

import java.util.List;

public abstract class AppOpenAdUnitIdListFactory {
    public static List toList(Object element) {
        return ImmutableListFactory.immutableList(new Object[]{element});
    }
}
