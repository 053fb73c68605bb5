/*
 * Groups listener sets by key and calls onSubscribe when the first key appears and onUnsubscribe
 * when the last listener of the last key is removed.
 */
package mobi.renreria.sdk.internal.common

public class AutoSubscribeListener<K, T>(
 private val onSubscribe: (() -> Unit)?,
 private val onUnsubscribe: (() -> Unit)?,
) {
 private val listenerMap = LinkedHashMap<K, MutableSet<T>>()

 public fun addListener(id: K, listener: T) {
  var isNewEntry = false
  listenerMap.getOrPut(id) {
   isNewEntry = true
   mutableSetOf()
  }.add(listener)

  // A second key, or another listener under an existing key, does not call onSubscribe again.
  if (isNewEntry && listenerMap.size == 1) {
   onSubscribe?.invoke()
  }
 }

 public fun removeListener(id: K, listener: T) {
  listenerMap[id]?.let { set ->
   val hadAndRemoved = set.remove(listener)

   // Removing an absent listener changes nothing and never triggers onUnsubscribe.
   if (hadAndRemoved && set.isEmpty()) {
    listenerMap.remove(id)

    if (listenerMap.isEmpty()) {
     onUnsubscribe?.invoke()
    }
   }
  }
 }

 /**
  * A null or unregistered key does nothing.
  */
 public operator fun invoke(key: K?, action: (T) -> Unit) {
  if (key == null) return
  listenerMap[key]?.forEach(action)
 }

 public fun hasListeners(id: K): Boolean {
  return listenerMap.containsKey(id)
 }
}
