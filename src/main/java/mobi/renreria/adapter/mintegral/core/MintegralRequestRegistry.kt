/*
 * Tracks which object owns each placement name. tryLock claims a free name and returns true.
 * tryRelease frees a name only when the caller is its current owner.
 */
package mobi.renreria.adapter.mintegral.core

private val PlacementRegistry = LinkedHashMap<String, Any>()

internal fun tryLock(placementName: String, placementHolder: Any) =
    !PlacementRegistry.containsKey(placementName).also {
        if (!it) PlacementRegistry[placementName] = placementHolder
    }

internal fun tryRelease(placementName: String, placementHolder: Any) =
    (PlacementRegistry[placementName] == placementHolder).also {
        if (it) PlacementRegistry.remove(placementName)
    }
