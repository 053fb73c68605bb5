/*
 * Reads text files kept beside the app's files directory, returning an empty string when a file is
 * absent or unreadable.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import java.io.File

object AndroidFileManager {
    /**
     * Resolves the Admon folder next to filesDir, creating it if missing; returns null when
     * creation fails.
     */
    private fun getAdmonDirectory(): File? {
        val context = AndroidData.context!!
        val dataDir = File(context.filesDir.parent, "Admon")
        if(!dataDir.exists()){
            val success = dataDir.mkdir()
            if(!success)
                return null
        }
        return dataDir
    }

    fun readFile(source:String): String {
        // Throws if AndroidData.context is null; source "x.json" reads app_flutter/flutter-x.json.
        val flutterDir = File(AndroidData.context!!.filesDir.parent, "app_flutter")
        val middle = File(flutterDir,"flutter-$source")
        return if (middle.exists()) {
            try {
                middle.readText()
            } catch (exception: Exception) {
                // Read errors are logged, and the empty result looks the same as a missing file.
                AdmonMediation.getInstance().admonConfig.logException(exception)
                ""
            }
        } else ""
    }

}
