package com.evtavio.sdk.utility

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.evtavio.sdk.interfaces.utility.IPermissionUtility

/**
 * Background mode needs the FOREGROUND_SERVICE permission granted to the app.
 */
class PermissionUtility : IPermissionUtility {
    override fun hasBackgroundPermission(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED
}
