package device;

import android.content.ContentResolver;
import android.provider.Settings;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * The test device's secure settings: like Robolectric's, but the device has an ANDROID_ID, as every
 * real device has, unless a test sets its own.
 */
@Implements(value = Settings.Secure.class)
public class DeviceSettings extends ShadowSettings.ShadowSecure {
    public static final String ANDROID_ID = "a1b2c3d4e5f60718";

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? ANDROID_ID : value;
    }

    @Implementation
    protected static String getStringForUser(ContentResolver resolver, String name, int userHandle) {
        return getString(resolver, name);
    }
}
