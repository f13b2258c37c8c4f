package app.loader

import android.content.Context
import androidx.emoji2.text.EmojiCompat
import app.background.BackgroundTaskRunnable
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * EmojiCompat's default loader (EmojiCompatInitializer's background loader): on load it finds the
 * system emoji font provider and loads the font on a background thread (BackgroundTaskRunnable 0).
 */
class BackgroundFontLoader(context: Context) : EmojiCompat.MetadataRepoLoader {
    val context: Context = context.applicationContext

    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        val executor = ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, LinkedBlockingDeque()) { Thread(it, "EmojiCompatInitializer") }
        executor.allowCoreThreadTimeOut(true)
        executor.execute(BackgroundTaskRunnable(this, loaderCallback, executor, 0))
    }

    companion object {
        /** The font loader of a config (the library keeps its getter protected). */
        @JvmStatic fun loaderOf(config: EmojiCompat.Config): EmojiCompat.MetadataRepoLoader =
            EmojiCompat.Config::class.java.getDeclaredMethod("getMetadataRepoLoader").apply { isAccessible = true }.invoke(config) as EmojiCompat.MetadataRepoLoader
    }
}
