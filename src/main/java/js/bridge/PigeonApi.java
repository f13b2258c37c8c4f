package js.bridge;

/** One Pigeon proxy API (WebViewClient, JavaScriptChannel, WebStorage, ...): reaches Dart through its registrar. */
public class PigeonApi {
    public final WebTaskDispatcher registrar;

    public PigeonApi(WebTaskDispatcher registrar) {
        this.registrar = registrar;
    }
}
