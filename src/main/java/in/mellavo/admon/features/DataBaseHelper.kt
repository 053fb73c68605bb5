/*
 * Keeps one lazily created helper that opens a key-value settings store and a SQLDelight database
 * through the platform functions createSettings and createDriver. Static wrappers then read and
 * write settings strings and whole-file text, and delete the database. Each wrapper except
 * truncateDatabase catches exceptions, logs them through the mediation config and returns null or
 * false, so callers see absence instead of a crash.
 */
package `in`.mellavo.admon.features

import app.cash.sqldelight.db.SqlDriver
import com.russhwolf.settings.Settings
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.MainAppDatabase






internal class DataBaseHelper {
    /**
     * Stays null when createDriver finds no context, and in that case database is never assigned.
     */
    private var driver: SqlDriver?=null
    lateinit var database: MainAppDatabase
    lateinit var primitiveSettings:Settings
    /**
     * Set only when creating both the settings and the driver returns without throwing; an
     * exception leaves it false, so the settings wrappers skip the store.
     */
    var isInitialized = false

    init {
        try {
            val settings = createSettings()
            if(settings != null){
                primitiveSettings =settings
            }
            driver = createDriver()
            if(driver != null){
                database = MainAppDatabase.invoke(driver!!)
            }
            isInitialized = true
        }catch (t: Exception) {
            AdmonMediation.instance.admonConfig.logException(t)
        }

    }
    companion object {
        private var instance: DataBaseHelper? = null

        /**
         * Creates the helper on first call and caches it in instance, so later calls reuse the
         * same driver and settings.
         */
        fun getInstance(): DataBaseHelper {
            return instance?: run {
                val newInstance = DataBaseHelper()
                instance = newInstance
                newInstance
            }
        }

        fun saveToSettings(store: String, value: String) {
            try {
                val helper = getInstance()
                if(helper.isInitialized) {
                    helper.primitiveSettings.putString(store, value)
                }
            }catch (e:Exception) {
                AdmonMediation.instance.admonConfig.logException(Exception("mediation log: adsSdk: saveToSettings: Exception: store:$store, data:$value Exception: $e", e))
            }
        }
        /**
         * Returns null when the helper is not initialized or the read throws, but returns an empty
         * string when the key is simply absent, so callers can tell a missing value from an
         * unavailable store.
         */
        fun getFromSettings(store: String): String? {
            try {
                val helper = getInstance()
                if(!helper.isInitialized) {
                    return null
                }
                return helper.primitiveSettings.getStringOrNull(store) ?: ""
            }catch (e:Exception) {
                AdmonMediation.instance.admonConfig.logException(Exception("mediation log: adsSdk: getFromSettings: Exception: store:$store, Exception: $e", e))
            }
            return null
        }

        /**
         * Returns true only when the platform write reports success; a thrown exception is logged
         * and mapped to false.
         */
        fun saveToFile(fileName: String, content: String):Boolean {
            try {
                return saveToFileNative(fileName,content)
            }catch (e:Exception) {
                AdmonMediation.instance.admonConfig.logException(Exception("mediation log: adsSdk: saveToFile: Exception: fileName:$fileName, Exception: $e", e))
            }
            return false
        }
        fun getFromFile(fileName: String):String? {
            try {
                return getFromFileNative(fileName)
            }catch (e:Exception) {
                AdmonMediation.instance.admonConfig.logException(Exception("mediation log: adsSdk: getFromFile: Exception: fileName:$fileName, Exception: $e", e))
            }
            return null
        }

        fun truncateDatabase() {
            truncateDatabaseNative()
        }
    }
}
