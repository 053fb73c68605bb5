/*
 * Factory function named like the interface, so callers build one from an Application with
 * ActivityLifecycleServiceImpl behind it.
 */
@file:JvmName("ActivityLifecycleServiceKt")

package mobi.renreria.sdk.internal.common.service

import android.app.Application

internal fun ActivityLifecycleService(app: Application): ActivityLifecycleService =
    ActivityLifecycleServiceImpl(app)
