/*
 * Formats a number's low byte as two lowercase hex digits; for example, 255 gives ff.
 */
package app.scan

class NumberToHex : Function1<Any?, String> {
    override fun invoke(p0: Any?): String {
        return String.format("%02x", (p0 as Number).toByte())
    }

    companion object {
        @JvmField
        val INSTANCE: NumberToHex = NumberToHex()
    }
}
