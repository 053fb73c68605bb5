/*
 * Keeps a process-wide map from placement name to the one holder that owns it, so a second ad for
 * the same placement is refused. A release only succeeds for the holder that is registered now.
 */
package mobi.renreria.adapter.vungle.core

private val PlacementRegistry = mutableMapOf<String, Any>()

fun tryLock(placementName: String, placementHolder: Any): Boolean {
    PlacementRegistry[placementName].let {
        if (it == null) {
            PlacementRegistry[placementName] = placementHolder
            return true
        }
        return false
    }
}

fun tryRelease(placementName: String, placementHolder: Any): Boolean {
    PlacementRegistry[placementName].let { holder ->
        if (holder == placementHolder) {
            PlacementRegistry.remove(placementName)
            return true
        }
        return false
    }
}
