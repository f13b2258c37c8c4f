/*
 * Chosen by mode, this either writes the baseline profile through ProfileInstaller after a delayed
 * hop off the main thread, or shows a toast. Mode 1, used by the ProfileInstallerInitializer
 * constructor, posts mode 2 to the main looper. Mode 2 runs mode 3 on a one-thread executor, and
 * mode 3 or any other unlisted mode writes the profile. Mode 0 shows the NativeInteractor.str15()
 * text.
 */
package app.scan

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.profileinstaller.ProfileInstaller
import androidx.profileinstaller.ProfileInstallerInitializer
import java.util.Random
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import klo.yui.bnm.NativeInteractor
import kotlin.math.max

class StartupTask(
    private val context: Context,
    private val mode: Int
) : Runnable {

    constructor(initializer: ProfileInstallerInitializer, context: Context) : this(context, 1)

    override fun run() {
        when (mode) {
            0 -> {
                Toast.makeText(context, NativeInteractor.str15(), Toast.LENGTH_SHORT).show()
            }

            1 -> {
                val handler =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        Handler.createAsync(Looper.getMainLooper())
                    } else {
                        Handler(Looper.getMainLooper())
                    }
                val delay =
                    5000L + Random().nextInt(max(1000, 1))
                handler.postDelayed(StartupTask(context, 2), delay)
            }

            2 -> {
                // With no core threads, at most one thread and zero keep-alive, the worker thread
                // ends once the write is done.
                ThreadPoolExecutor(
                    0,
                    1,
                    0L,
                    TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue()
                ).execute(StartupTask(context, 3))
            }

            else -> {
                // Runs the write on this worker thread with no diagnostics, without forcing a rewrite.
                ProfileInstaller.writeProfile(context)
            }
        }
    }
}
