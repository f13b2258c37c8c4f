// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package embedding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import engine.FlutterEngine;

/**
 * The Flutter activity base (FlutterActivity): makes its own engine in onCreate, attaches the engine's
 * ActivityAware plug-ins to itself, lets the subclass configure the engine and forwards activity and
 * permission results.
 */
public class FlutterActivity extends Activity {
    public ActivityDelegate delegate;
    protected FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        delegate = new ActivityDelegate(false);
        flutterEngine.getPlugins().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flutterEngine != null) flutterEngine.getPlugins().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (flutterEngine != null) flutterEngine.getPlugins().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        if (flutterEngine != null) {
            flutterEngine.getPlugins().detachFromActivity();
            flutterEngine.destroy();
        }
        delegate = null;
        super.onDestroy();
    }
}
