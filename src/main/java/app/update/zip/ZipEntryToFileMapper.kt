/*
 * Maps each zip entry to its target file under destDir, rejecting entries that resolve outside it
 * and creating missing parent directories for the rest.
 */
package app.update.zip

import java.io.File
import java.util.zip.ZipEntry

class ZipEntryToFileMapper(private val destDir: File) : (ZipEntry) -> Pair<ZipEntry, File?> {
    override fun invoke(zipEntry: ZipEntry): Pair<ZipEntry, File?> {
        val entryFile = File(destDir.absolutePath + File.separator + zipEntry.name)
        // An entry named "../x" resolves canonically outside destDir, so the pair carries null and
        // no directories are made.
        if (!isInsideDestDir(entryFile)) {
            return Pair(zipEntry, null)
        }
        val parentDirs = entryFile.parentFile
        if (parentDirs != null && !parentDirs.exists()) {
            parentDirs.mkdirs()
        }
        return Pair(zipEntry, entryFile)
    }

    private fun isInsideDestDir(file: File): Boolean {
        val basePath = destDir.canonicalPath
        val filePath = file.canonicalPath
        // The separator suffix stops a sibling such as /out2 matching base /out.
        return filePath == basePath || filePath.startsWith(basePath + File.separator)
    }
}
