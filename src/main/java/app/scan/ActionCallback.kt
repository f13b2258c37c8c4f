package app.scan

/** A list that redraws itself on the UI thread when TaskRunnable runs it; c() does the redraw. */
interface ActionCallback {
    fun c()
}
