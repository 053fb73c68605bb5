/*
 * Supplies the device model from Build.MODEL, read again on each access.
 */
package com.evtavio.sdk.utility

import android.os.Build

object RealBuildInfoProvider : BuildInfoProvider {
    override val model: String? get() = Build.MODEL
}
