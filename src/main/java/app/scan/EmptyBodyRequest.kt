package app.scan

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import kotlin.text.Charsets

open class EmptyBodyRequest(
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {

    override fun getBody(): ByteArray = "".toByteArray(Charsets.UTF_8)

    override fun getBodyContentType(): String = "text/plain; charset=utf-8"
}
