package com.evtavio.sdk.utility

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.evtavio.sdk.interfaces.utility.ILifecycleOwner

/**
 * The state of the whole app's process lifecycle.
 */
class LifecycleOwnerWrapperImpl : ILifecycleOwner {
    override val currentState: Lifecycle.State
        get() = ProcessLifecycleOwner.get().lifecycle.currentState
}
