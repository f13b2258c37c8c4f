package app.scan

import java.util.zip.ZipEntry

class FileEntryFilter : Function1<Any?, Boolean> {
    override fun invoke(p0: Any?): Boolean {

        val nonDirectoryFileEntry = (p0 as ZipEntry)
        val isDirectory = nonDirectoryFileEntry.isDirectory()
        return !isDirectory
    }

    companion object {
        @JvmField
        val INSTANCE: FileEntryFilter = FileEntryFilter()
    }
}
