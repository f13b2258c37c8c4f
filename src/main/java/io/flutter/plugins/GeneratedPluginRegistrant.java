package io.flutter.plugins;

import android.util.Log;
import engine.FlutterEngine;

/**
 * Registers the plug-ins that this app holds with the engine.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new c3.SharePlusPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin share_plus, c3.SharePlusPlugin", e);
        }
    }
}
