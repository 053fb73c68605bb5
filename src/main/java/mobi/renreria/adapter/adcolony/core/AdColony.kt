/*
 * Declares one Mutex, created once and visible across this module.
 */
package mobi.renreria.adapter.adcolony.core

import kotlinx.coroutines.sync.Mutex

internal val adLoadMutex = Mutex()
