// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package plugin;

/** A plug-in that wants the activity its engine is shown in. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
