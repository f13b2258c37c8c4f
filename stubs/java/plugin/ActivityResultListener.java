// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package plugin;

import android.content.Intent;

public interface ActivityResultListener {
    /** True when this listener handled the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
