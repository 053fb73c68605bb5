package mobi.renreria.adapter.tapjoy.core

import java.util.LinkedHashMap

/*
     Register and lock Tapjoy placement requests to prevent multiple requests of the same placement
 */

private val PlacementRegistry = LinkedHashMap<String, Any>()

/*
    Only one holder per placement name at a time.
 */
fun tryLock(placementName: String, placementHolder: Any): Boolean {
    // The first holder wins. Later holders get false until that owner releases the name.
    val isFree = !PlacementRegistry.containsKey(placementName)
    if (isFree) {
        PlacementRegistry[placementName] = placementHolder
    }
    return isFree
}

fun tryRelease(placementName: String, placementHolder: Any): Boolean {
    // A release by a non-owner is a no-op, so one instance's destroy cannot free another
    // instance's lock.
    val isOwner = PlacementRegistry[placementName] == placementHolder
    if (isOwner) {
        PlacementRegistry.remove(placementName)
    }
    return isOwner
}
