/*
 * Records which holder owns each placement name, so that only one holder can claim a name at a
 * time.
 */
package mobi.renreria.adapter.adcolony.core

private val PlacementRegistry = mutableMapOf<String, Any>()

internal fun tryLock(placementName: String, placementHolder: Any): Boolean {
  if (PlacementRegistry.containsKey(placementName)) return false
  PlacementRegistry[placementName] = placementHolder
  return true
}

/**
 * Ownership is compared with equals: after tryLock("p", a), tryRelease("p", b) returns false and
 * leaves a in place, while tryRelease("p", a) frees the name.
 */
internal fun tryRelease(placementName: String, placementHolder: Any): Boolean {
  if (PlacementRegistry[placementName] != placementHolder) return false
  PlacementRegistry.remove(placementName)
  return true
}
