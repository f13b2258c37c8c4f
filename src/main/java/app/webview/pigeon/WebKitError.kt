package app.webview.pigeon

/** An error passed between the WebView plug-in and Dart: code, message and details. */
class WebKitError(val code: String, override val message: String?, val details: Any?) : Throwable()
