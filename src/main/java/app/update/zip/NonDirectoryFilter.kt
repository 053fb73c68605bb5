/*
 * Predicate over mapped zip entries that keeps file entries and drops directories, ignoring the
 * File.
 */
package app.update.zip

import java.io.File
import java.util.zip.ZipEntry

class NonDirectoryFilter : (Pair<ZipEntry, File?>) -> Boolean {
    companion object {
        val instance = NonDirectoryFilter()
    }

    override fun invoke(it: Pair<ZipEntry, File?>): Boolean {
        return !it.first.isDirectory
    }
}
