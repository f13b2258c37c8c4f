package js.bridge;

import android.webkit.JavascriptInterface;
import app.dispatch.ActionRunner;

public final class JsMessageBridge {
    public final String channel;
    public final WebTaskDispatcher dispatcher;
    /** The JavaScriptChannel proxy API that relays the messages to Dart through the dispatcher. */
    public final PigeonApi api;

    public JsMessageBridge(String channel, WebTaskDispatcher dispatcher) {
        this.channel = channel;
        this.dispatcher = dispatcher;
        this.api = new PigeonApi(dispatcher);
    }

    // Called from JavaScript; hands the message over to the dispatcher's executor.
    @JavascriptInterface
    public void postMessage(String message) {
        // WebView invokes this on its own JavaScript bridge thread, so the work is handed off
        // instead of run here.
        dispatcher.executor.post(new ActionRunner(16, this, message));
    }
}
