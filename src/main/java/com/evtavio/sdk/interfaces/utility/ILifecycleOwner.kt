/*
 * Exposes a lifecycle's current state; LifecycleOwnerWrapperImpl reads the process lifecycle.
 */
package com.evtavio.sdk.interfaces.utility

import androidx.lifecycle.Lifecycle

interface ILifecycleOwner {
    val currentState: Lifecycle.State
}
