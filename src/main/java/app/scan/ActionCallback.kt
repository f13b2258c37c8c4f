package app.scan

/** A list that redraws itself on the UI thread when TaskRunnable runs it; redraw() does the redraw. */
interface ActionCallback {
    fun redraw()
}
