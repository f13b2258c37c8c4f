package device;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The test device's package manager: like Robolectric's, but an installed package that has no
 * signing certificate (Robolectric gives none) is signed with this device's test certificate, as
 * every app on a real device is signed; and an installed package whose install source no test set
 * was installed the way a sideloaded APK is (opened in the Files app, installed by the package
 * installer), as a real device knows the source of every installed app.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SignedPackageManager extends ShadowApplicationPackageManager {
    static final Signature TEST_CERTIFICATE =
            new Signature("test signing certificate".getBytes(StandardCharsets.UTF_8));

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        boolean wantsSigners = (flags & (PackageManager.GET_SIGNATURES | PackageManager.GET_SIGNING_CERTIFICATES)) != 0;
        if (wantsSigners && info.signatures == null && info.signingInfo == null) {
            info.signatures = new Signature[] {TEST_CERTIFICATE};
        }
        return info;
    }

    @Implementation(minSdk = 30)
    @Override
    protected Object getInstallSourceInfo(String packageName) throws PackageManager.NameNotFoundException {
        try {
            return super.getInstallSourceInfo(packageName);
        } catch (PackageManager.NameNotFoundException noSourceSet) {
            getPackageInfo(packageName, 0); // a package that is not installed has no source
            setInstallSourceInfo(packageName, "com.android.documentsui", "com.android.packageinstaller");
            return super.getInstallSourceInfo(packageName);
        }
    }
}
