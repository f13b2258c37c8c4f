// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package plugin;

/** Told of the answer to a runtime permission request the activity made. */
public interface RequestPermissionsResultListener {
    /** True when this listener handled the result. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
