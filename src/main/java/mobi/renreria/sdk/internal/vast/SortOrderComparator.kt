/*
 * Orders VastEntry values ascending by sortOrder through compareValues, for use with sortedWith or
 * similar sorting calls.
 */
package mobi.renreria.sdk.internal.vast

import mobi.renreria.sdk.internal.vast.model.VastEntry

private class SortOrderComparator : Comparator<VastEntry> {
    override fun compare(o1: VastEntry, o2: VastEntry): Int {
        return compareValues(o1.sortOrder, o2.sortOrder)
    }
}
