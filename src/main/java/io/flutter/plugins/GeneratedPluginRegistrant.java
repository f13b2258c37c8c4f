/*
 * Adds four plug-in objects to the engine's plug-in list in a fixed order: share, WebView,
 * platform channels, then device security.
 */
package io.flutter.plugins;

import android.util.Log;
import engine.FlutterEngine;

/**
 * Registers the plug-ins that this app holds with the engine.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        // Each plug-in has its own try block, so a failure is logged under TAG with the plug-in's
        // name and the exception, and registration goes on with the next one instead of stopping
        // the rest.
        try {
            flutterEngine.getPlugins().add(new c3.SharePlusPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin share_plus, c3.SharePlusPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.webview.pigeon.WebViewPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin webview_flutter_android, app.webview.pigeon.WebViewPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.platform.PlatformPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin connectivity/network_info/platform channels, app.platform.PlatformPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.scan.DeviceSecurityPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin fluttertoast/permission_handler, app.scan.DeviceSecurityPlugin", e);
        }
    }
}
