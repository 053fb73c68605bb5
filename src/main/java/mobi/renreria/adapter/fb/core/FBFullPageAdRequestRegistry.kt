/*
 * Keeps at most one holder per full-page placement name in a process-wide map, claimed by tryLock
 * and freed by tryRelease.
 */
package mobi.renreria.adapter.fb.core

// Tracks which holder currently owns each full-page placement.
private val PlacementRegistry = mutableMapOf<String, Any>()

/**
 * True only when the name was free; a repeat claim, even by the same holder, returns false.
 */
fun tryLock(placementName: String, placementHolder: Any): Boolean = !PlacementRegistry.contains(placementName).also {
    if (!it) {
        PlacementRegistry[placementName] = placementHolder
    }
}

/**
 * Only a holder equal to the stored one frees the name.
 */
fun tryRelease(placementName: String, placementHolder: Any): Boolean =
    (PlacementRegistry[placementName] == placementHolder).also {
        if (it) {
            PlacementRegistry.remove(placementName)
        }
    }
