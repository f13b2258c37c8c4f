package js.bridge;

import android.webkit.JavascriptInterface;
import app.dispatch.ActionRunner;

public final class JsMessageBridge {
    public final String channel;
    public final PigeonRegistrar registrar;
    /** The JavaScriptChannel proxy API that relays the messages to Dart through the registrar. */
    public final PigeonApi api;

    public JsMessageBridge(String channel, PigeonRegistrar registrar) {
        this.channel = channel;
        this.registrar = registrar;
        this.api = new PigeonApi(registrar);
    }

    // Called from JavaScript; hands the message over to the registrar's executor.
    @JavascriptInterface
    public void postMessage(String message) {
        // WebView invokes this on its own JavaScript bridge thread, so the work is handed off
        // instead of run here.
        registrar.executor.post(new ActionRunner(16, this, message));
    }
}
