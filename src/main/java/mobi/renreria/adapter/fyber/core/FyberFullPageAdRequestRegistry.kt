/*
 * Keeps one holder object per placement name in a shared map, so tryLock claims a free name and
 * tryRelease frees it only for the holder that claimed it.
 */
package mobi.renreria.adapter.fyber.core

private val PlacementRegistry: MutableMap<String, Any> = mutableMapOf()

fun tryLock(placementName: String, placementHolder: Any): Boolean =
    if (PlacementRegistry.containsKey(placementName)) {
        false
    } else {
        PlacementRegistry[placementName] = placementHolder
        true
    }

fun tryRelease(placementName: String, placementHolder: Any): Boolean =
    if (PlacementRegistry[placementName] == placementHolder) {
        PlacementRegistry.remove(placementName) != null
    } else {
        false
    }
