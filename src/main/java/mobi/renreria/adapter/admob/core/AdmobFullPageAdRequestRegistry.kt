/*
 * Keeps a process-wide map from placement name to holder, so that only one holder claims a
 * placement at a time. tryLock claims only an unclaimed name. tryRelease frees a name only for the
 * holder that claimed it, compared with equals.
 */
package mobi.renreria.adapter.admob.core

private val PlacementRegistry = mutableMapOf<String, Any>()

fun tryLock(placementName: String, placementHolder: Any): Boolean {
    val res = !PlacementRegistry.containsKey(placementName)
    if (res) {
        PlacementRegistry[placementName] = placementHolder
    }
    return res
}

fun tryRelease(placementName: String, placementHolder: Any): Boolean {
    return if (PlacementRegistry[placementName] == placementHolder) {
        PlacementRegistry.remove(placementName)
        true
    } else false
}
