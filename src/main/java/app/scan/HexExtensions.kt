package app.scan

/** Hex text of the bytes in upper case (null when there are no bytes), as CipherHelper stores it. */
val ByteArray?.bytesToHex: String?
    get() = this?.joinToString("", transform = ByteToHex)

/** Hex text of the bytes in lower case. */
fun ByteArray.bytesToHexPlain(): String = joinToString("", transform = ByteHexFormatter)

/** The bytes of a hex text, two digits a byte, either case. */
fun String.hexToBytes(): ByteArray = ByteArray(length / 2) { substring(it * 2, it * 2 + 2).toInt(16).toByte() }

fun String.hexToBytesPlain(): ByteArray = hexToBytes()
