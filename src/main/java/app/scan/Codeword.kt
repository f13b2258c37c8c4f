package app.scan

/**
 * One PDF417 codeword read from the image (zxing keeps its Codeword package-private): its value
 * and the symbol row it belongs to, -1 while the row is unknown.
 */
class Codeword(@JvmField val value: Int) {
    @JvmField
    var rowNumber: Int = -1
}
