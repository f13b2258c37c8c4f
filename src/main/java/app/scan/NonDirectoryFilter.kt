/*
 * A zip entry predicate that accepts files and rejects directories; NOT_DIRECTORY is a shared
 * instance.
 */
package app.scan

import java.util.zip.ZipEntry

internal class NonDirectoryFilter : (ZipEntry) -> Boolean {
  override fun invoke(entry: ZipEntry): Boolean {
    return !entry.isDirectory()
  }

  public companion object {
    public val NOT_DIRECTORY: NonDirectoryFilter = NonDirectoryFilter()
  }
}
