package co.mellavo.crux_sdk_android.configProvider

import co.mellavo.crux_sdk_android.utils.UtilLogger

internal class ConfigProvider {
    var config = SDKConfig(null)

    init {
        // Settings are read once, when the shared instance is built; a later initialiseSDKConfig
        // call does not reach an existing instance.
        val g = ConfigProvider.g
        if (g == null) {
            Log.error(message = "You must call initialiseSDKConfig before accessing ConfigProvider.shared")
        } else {
            config.g = g
        }
    }

    companion object {
        private lateinit var shared : ConfigProvider
        var g: GlobalSettings? = null
        var Log = UtilLogger()

        fun getInstance(): ConfigProvider {
            // Synchronized so that only one instance is ever created.
            return kotlin.synchronized(this) {
                // Created on first call, so initialiseSDKConfig must run before the first
                // getInstance.
                if (!::shared.isInitialized) {
                    shared = ConfigProvider()
                }
                shared
            }
        }

        /**
         *
         * This function is used to initialise the SDK.
         *  __________________________________________________________________________________
         * | variable     |  Readonly    |       Description                                  |
         * |--------------|--------------|----------------------------------------------------|
         * |   g          |   --         | This holds the basic details of Game               |
         *  __________________________________________________________________________________
         * @param g GlobalSettings
         * Contains metadata about the game.
         * @return Unit
         */
        fun initialiseSDKConfig(g: GlobalSettings) {
            // Only stores the settings; an instance already built keeps its old value.
            ConfigProvider.g = g
            Log.info(message = "initialiseSDKConfig Done")
        }

    }
}
