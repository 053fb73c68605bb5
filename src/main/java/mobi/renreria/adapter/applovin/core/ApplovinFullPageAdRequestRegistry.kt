package mobi.renreria.adapter.applovin.core

/** Placement name mapped to the holder that currently owns it */
private val PlacementRegistry = mutableMapOf<String, Any>()

/**
 * Returns true only if the name was free, and the holder then owns it. A second call, even by the
 * same holder, returns false.
 */
internal fun tryLock(placementName: String, placementHolder: Any): Boolean =
    // If we don't have this placement registered
    PlacementRegistry.containsKey(placementName).not().also {
        // Register this holder as the placement's owner
        if (it) {
            PlacementRegistry[placementName] = placementHolder
        }
    }

/**
 * Only the current owner (compared with equals) can release. Any other holder gets false and the
 * entry stays.
 */
internal fun tryRelease(placementName: String, placementHolder: Any): Boolean =
    // If we have this placement registered and we are its owner
    (PlacementRegistry[placementName] == placementHolder)
        .also {
            // Unregister this holder
            if (it) {
                PlacementRegistry.remove(placementName)
            }
        }
