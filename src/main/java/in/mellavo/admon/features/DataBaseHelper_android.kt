/*
 * Supplies the Android versions of the platform hooks. Each one reads the context from AndroidData
 * and returns null or false, or does nothing, when the context is absent. Settings live in private
 * SharedPreferences named "admon", the database in "admonData.db", and text files in the app's
 * files directory.
 */
package `in`.mellavo.admon.features

import android.content.Context
import android.content.SharedPreferences
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.MainAppDatabase
import java.io.File

/**
 * Opens the database with MainAppDatabase.Schema; this file name must match the one
 * truncateDatabaseNative deletes.
 */
internal fun createDriver(): SqlDriver? {
    val context = AndroidData.context?:return null
    return AndroidSqliteDriver(
         MainAppDatabase.Schema, context, "admonData.db")
}
internal fun createSettings(): Settings? {
    val context = AndroidData.context?:return null
    val delegate: SharedPreferences = context.getSharedPreferences("admon", Context.MODE_PRIVATE)
    return SharedPreferencesSettings(delegate)
}

internal fun getFromFileNative(fileName: String): String? {
    return try {
        val context = AndroidData.context?:return null
        val file = File(context.filesDir, fileName)
        // A missing file yields null, the same result as a read failure.
        if (file.exists()) {
            file.readText()
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }
}

internal fun saveToFileNative(fileName: String, content: String):Boolean {
    return try {
        val context = AndroidData.context?:return false
        val file = File(context.filesDir, fileName)
        // Replaces any existing content of the file rather than appending to it.
        file.writeText(content)
        true
    } catch (e: Exception) {
        false
    }
}

internal fun truncateDatabaseNative() {
    val context = AndroidData.context?:return
    context.deleteDatabase("admonData.db")
}
