// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package engine;

import android.app.Activity;
import android.content.Intent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import plugin.ActivityAware;
import plugin.ActivityPluginBinding;
import plugin.FlutterPlugin;

/** The engine's plug-ins: attaches each to the engine, and ActivityAware ones to the activity. */
public class PluginRegistry {
    private final FlutterEngine engine;
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding binding;
    private ActivityPluginBinding activityBinding;

    PluginRegistry(FlutterEngine engine) {
        this.engine = engine;
        this.binding = new FlutterPlugin.FlutterPluginBinding(engine.getApplicationContext(), engine, engine.getDartExecutor());
    }

    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) return;
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(binding);
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public boolean has(Class<? extends FlutterPlugin> type) {
        return plugins.containsKey(type);
    }

    public FlutterPlugin get(Class<? extends FlutterPlugin> type) {
        return plugins.get(type);
    }

    /**
     * Flutter's registry also detaches plug-ins that are bound to a service, broadcast receiver or
     * content provider when they are removed. This stub has no such bindings, so it only notifies
     * ActivityAware plug-ins, and only while an activity is attached.
     */
    public void remove(Class<? extends FlutterPlugin> type) {
        FlutterPlugin plugin = plugins.remove(type);
        if (plugin == null) return;
        if (plugin instanceof ActivityAware && activityBinding != null) ((ActivityAware) plugin).onDetachedFromActivity();
        plugin.onDetachedFromEngine(binding);
    }

    public void removeAll() {
        for (Class<?> type : new ArrayList<>(plugins.keySet())) {
            remove(plugins.get(type).getClass());
        }
    }

    public void attachToActivity(Activity activity) {
        if (activityBinding != null) detachFromActivity();
        activityBinding = new ActivityPluginBinding(activity);
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public void detachFromActivity() {
        if (activityBinding == null) return;
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
        }
        activityBinding = null;
    }

    /** Hands a permission request's answer to the listeners; true when one of them took it. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return activityBinding != null && activityBinding.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Hands an activity result to the listeners; true when one of them took it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return activityBinding != null && activityBinding.onActivityResult(requestCode, resultCode, data);
    }
}
