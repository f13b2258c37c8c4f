package app.scan

// Formats a byte as two lowercase hex digits
internal object ByteHexFormatter : Function1<Byte, String> {
    override fun invoke(value: Byte): String {
        // A negative byte prints unsigned, so -1 gives "ff".
        return "%02x".format(value)
    }
}
