// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package engine;

import android.content.Context;

/** Holds the messenger and the plug-in registry. */
public class FlutterEngine {
    private final Context applicationContext;
    private final EngineMessenger dartExecutor = new EngineMessenger();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        Context app = context.getApplicationContext();
        this.applicationContext = app != null ? app : context;
        this.plugins = new PluginRegistry(this);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public EngineMessenger getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public void destroy() {
        plugins.removeAll();
    }
}
