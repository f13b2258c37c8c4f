package io.flutter.plugins.webviewflutter

/** The SSL error kinds as the Dart side of webview_flutter names them, in its order. */
enum class SslErrorType {
    DATE_INVALID,
    EXPIRED,
    ID_MISMATCH,
    INVALID,
    NOT_YET_VALID,
    UNTRUSTED,
    UNKNOWN,
}
