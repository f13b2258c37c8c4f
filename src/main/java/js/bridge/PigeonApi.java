package js.bridge;

/** One Pigeon proxy API (WebViewClient, JavaScriptChannel, WebStorage, ...): reaches Dart through its registrar. */
public class PigeonApi {
    public final PigeonRegistrar registrar;

    public PigeonApi(PigeonRegistrar registrar) {
        this.registrar = registrar;
    }
}
