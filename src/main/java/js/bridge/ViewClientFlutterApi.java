/*
 * Each WebViewClient callback here only posts a task on the registrar's main-looper Handler and
 * returns at once, so the work that reaches Dart runs later, after the callback has finished.
 */
package js.bridge;

import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import app.background.BackgroundTaskRunnable;
import app.scan.BackgroundTask;

/**
 * The WebViewClient made for the Dart side: each callback is forwarded to Dart on the main thread
 * through the tasks that send it over the Pigeon channels.
 */
public class ViewClientFlutterApi extends WebViewClient {
    public final PigeonApi api;

    public ViewClientFlutterApi(PigeonApi api) {
        this.api = api;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This is the deprecated form of the error callback, with a code, description and URL
        // instead of request objects; its task gets this client together with those values.
        api.registrar.executor.post(new app.worker.BackgroundTask(this, view, errorCode, description, failingUrl, 1));
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        api.registrar.executor.post(new BackgroundTaskRunnable(this, view, request, 7));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        api.registrar.executor.post(new BackgroundTaskRunnable(this, view, request, 8));
        // Returning false lets the WebView load the URL itself; because the task is only posted,
        // Dart hears of the request after that choice is already made.
        return false;
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        // The login and HTTP auth requests use a BackgroundTask class from a different package
        // than the one onReceivedError posts.
        api.registrar.executor.post(new BackgroundTask(this, view, realm, account, args, 1));
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        api.registrar.executor.post(new BackgroundTask(this, view, handler, host, realm, 2));
    }
}
