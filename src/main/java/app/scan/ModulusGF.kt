package app.scan

/**
 * The prime field GF(modulus) that PDF417 error correction works in (zxing keeps its ModulusGF
 * package-private). PDF417 uses modulus 929 with generator 3. Its polynomials are
 * DeviceSecurityHelper kind 11.
 */
class ModulusGF(private val modulus: Int, generator: Int) {
    private val expTable = IntArray(modulus)
    private val logTable = IntArray(modulus)

    /** The zero polynomial over this field. */
    val zero: DeviceSecurityHelper

    init {
        var x = 1
        for (i in 0 until modulus) {
            expTable[i] = x
            x = x * generator % modulus
        }
        for (i in 0 until modulus - 1) {
            logTable[expTable[i]] = i
        }
        zero = DeviceSecurityHelper(this, intArrayOf(0))
    }

    fun add(a: Int, b: Int): Int = (a + b) % modulus

    fun multiply(a: Int, b: Int): Int {
        if (a == 0 || b == 0) {
            return 0
        }
        return expTable[(logTable[a] + logTable[b]) % (modulus - 1)]
    }
}
