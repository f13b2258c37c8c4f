/*
 * Formats one byte as two uppercase hex digits, negatives included.
 */
package app.scan

internal object ByteToHex : (Byte) -> String {
    override fun invoke(b: Byte) = "%02X".format(b)
}
