// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package engine;

/** Finds Flutter assets inside the app's assets (FlutterInjector's FlutterLoader). */
public final class FlutterLoader {
    private FlutterLoader() {}

    /** The path of a Flutter asset inside the APK's assets: "flutter_assets/" + asset. */
    public static String getLookupKeyForAsset(String asset) {
        return "flutter_assets" + java.io.File.separator + asset;
    }
}
