/*
 * Predicate that accepts a ZipEntry only when it is not a directory; INSTANCE is one shared,
 * reusable object.
 */
package app.scan

import java.util.zip.ZipEntry

class FileEntryFilter : Function1<Any?, Boolean> {
    override fun invoke(p0: Any?): Boolean {

        val entry = (p0 as ZipEntry)
        return !entry.isDirectory()
    }

    companion object {
        @JvmField
        val INSTANCE: FileEntryFilter = FileEntryFilter()
    }
}
