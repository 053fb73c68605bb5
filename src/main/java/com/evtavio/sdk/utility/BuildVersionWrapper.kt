package com.evtavio.sdk.utility

import android.os.Build

open class BuildVersionWrapper {
    open val sdkInt: Int
        get() = Build.VERSION.SDK_INT
}
