package app.channel

import android.util.Log
import engine.FlutterEngine

/**
 * Registers the generated plug-ins with an engine that the activity made itself: it finds
 * io.flutter.plugins.GeneratedPluginRegistrant by name and calls its registerWith.
 */
object GeneratedPluginRegister {
    @JvmStatic
    fun configure(flutterEngine: FlutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                .getDeclaredMethod("registerWith", FlutterEngine::class.java)
                .invoke(null, flutterEngine)
        } catch (e: Exception) {
            Log.e("GeneratedPluginsRegister", "Tried to automatically register plugins with FlutterEngine ($flutterEngine) but could not find or invoke the GeneratedPluginRegistrant.", e)
        }
    }
}
