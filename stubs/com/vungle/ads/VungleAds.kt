// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.vungle.ads.fpd.FirstPartyData

class VungleAds {
    companion object {
        @JvmField
        val firstPartyData = FirstPartyData()
        private var initialized = false

        @JvmStatic
        fun init(context: Context, appId: String?, listener: InitializationListener) {
            Handler(Looper.getMainLooper()).post {
                if (appId.isNullOrEmpty()) {
                    listener.onError(VungleError(2, "App id is invalid"))
                } else {
                    // Any non-empty app id initializes here. Vungle checks the id with its
                    // servers.
                    initialized = true
                    listener.onSuccess()
                }
            }
        }

        @JvmStatic
        fun isInitialized(): Boolean = initialized

        @JvmStatic
        fun setIntegrationName(framework: VungleWrapperFramework, version: String?) {
        }
    }
}
