package app.scan

import java.io.File
import java.io.RandomAccessFile
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.zip.ZipFile

/**
 * The signature schemes an APK carries (what apksig's ApkVerifier result reports): v1 (signature
 * files in META-INF), v2, v3 and v3.1 (blocks of the APK Signing Block before the central
 * directory), v4 (an .idsig file beside the APK), and the certificates of the v1 signature. It
 * reads what is present; it does not verify the signatures.
 */
class ApkSignatureInfo(private val apk: File) {
    var certificates: List<X509Certificate> = emptyList()
    var v1 = false
    var v2 = false
    var v3 = false
    var v31 = false
    var v4 = false

    /** Reads the APK; one that cannot be read shows no scheme and no certificate. */
    fun read(): ApkSignatureInfo {
        if (!apk.isFile) return this
        val certs = ArrayList<X509Certificate>()
        ZipFile(apk).use { zip ->
            for (entry in zip.entries()) {
                val name = entry.name.uppercase()
                if (!name.startsWith("META-INF/")) continue
                if (name.endsWith(".SF")) v1 = true
                if (name.endsWith(".RSA") || name.endsWith(".DSA") || name.endsWith(".EC")) {
                    zip.getInputStream(entry).use { input ->
                        certs += CertificateFactory.getInstance("X.509").generateCertificates(input).filterIsInstance<X509Certificate>()
                    }
                }
            }
        }
        certificates = certs
        val ids = signingBlockIds()
        v2 = ids.contains(0x7109871a)
        v3 = ids.contains(0xf05368c0.toInt())
        v31 = ids.contains(0x1b93ad61)
        v4 = File(apk.path + ".idsig").exists()
        return this
    }

    /** The ids of the APK Signing Block's pairs; empty when the APK has no such block. */
    private fun signingBlockIds(): Set<Int> = RandomAccessFile(apk, "r").use { file ->
        val length = file.length()
        val tail = ByteArray(minOf(length, 65557L).toInt())
        file.seek(length - tail.size)
        file.readFully(tail)
        // The end-of-central-directory record holds the central directory's offset at +16.
        val eocd = (tail.size - 22 downTo 0).firstOrNull { le32(tail, it) == 0x06054b50 } ?: return emptySet()
        val centralDirectory = le32(tail, eocd + 16).toLong() and 0xffffffffL
        if (centralDirectory < 32) return emptySet()
        val footer = ByteArray(24)
        file.seek(centralDirectory - 24)
        file.readFully(footer)
        if (String(footer, 8, 16, Charsets.US_ASCII) != "APK Sig Block 42") return emptySet()
        val size = le64(footer, 0)
        if (size < 24 || size > centralDirectory - 8) return emptySet()
        val pairs = ByteArray((size - 24).toInt())
        file.seek(centralDirectory - size - 8 + 8)
        file.readFully(pairs)
        val ids = HashSet<Int>()
        var at = 0
        while (at + 12 <= pairs.size) {
            ids.add(le32(pairs, at + 8))
            at += 8 + le64(pairs, at).toInt()
        }
        ids
    }

    private fun le32(b: ByteArray, at: Int): Int =
        (b[at].toInt() and 0xff) or ((b[at + 1].toInt() and 0xff) shl 8) or ((b[at + 2].toInt() and 0xff) shl 16) or ((b[at + 3].toInt() and 0xff) shl 24)

    private fun le64(b: ByteArray, at: Int): Long = (le32(b, at).toLong() and 0xffffffffL) or (le32(b, at + 4).toLong() shl 32)
}
