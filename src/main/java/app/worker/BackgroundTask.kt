/*
 * Runs one of two jobs, chosen by mode, reading its constructor fields as different types for
 * each. Mode 0 hashes a ByteBuffer in 4096-byte chunks, writes each chunk's digest into a shared
 * array starting at index, then deregisters from a Phaser. Any other mode sends a WebView error,
 * with index as its code, to the Dart side over a message channel.
 */
package app.worker

import android.webkit.WebView
import app.scan.ReplyAdapter
import messaging.MessageChannel
import java.io.Serializable
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Phaser
import js.bridge.ReplyCallback
import js.bridge.ViewClientFlutterApi
import messaging.ByteMessenger

class BackgroundTask(
    val target: Any,
    val extra: Any,
    val index: Int,
    val payload: Serializable,
    val tag: Any,
    val mode: Int,
) : Runnable {

    override fun run() {
        // Only mode 0 selects hashing; every other value takes the WebView error branch.
        when (mode) {
            0 -> {
                val config = target as HashConfig
                val buffer = extra as ByteBuffer
                val chunks = payload as Array<ByteArray>
                val phaser = tag as Phaser
                val digestInstance = try {
                    // A clone gives this task its own digest state, leaving the configured
                    // instance untouched; if cloning fails, SHA-256 is used whatever algorithm the
                    // config holds.
                    config.messageDigest.clone() as MessageDigest
                } catch (unsupported: CloneNotSupportedException) {
                    try {
                        MessageDigest.getInstance("SHA-256")
                    } catch (missing: NoSuchAlgorithmException) {
                        throw IllegalStateException("Failed to obtain an instance of a previously available message digest", missing)
                    }
                }
                val limit = buffer.capacity()
                // Slots begin at index, so tasks given different starting indexes write different
                // entries; a 10000-byte buffer yields offsets 0, 4096 and 8192, filling index,
                // index+1 and index+2.
                var chunkIndex = this.index
                // Hash the buffer in 4 KiB chunks, each optionally prefixed with the salt
                for (offset in 0 until limit step 0x1000) {
                    val chunk = HashConfig.slice(offset, buffer, offset + 0x1000)
                    // Each digest covers only the salt and its own chunk, not earlier chunks.
                    digestInstance.reset()
                    val salt = config.salt
                    if (salt != null) {
                        digestInstance.update(salt)
                    }
                    digestInstance.update(chunk)
                    chunks[chunkIndex] = digestInstance.digest()
                    chunkIndex++
                }
                // Deregistering after the loop lets a party waiting on the phaser proceed once
                // this task's digests are stored.
                phaser.arriveAndDeregister()
            }
            else -> {
                val client = target as ViewClientFlutterApi
                val viewArg = extra as WebView
                val description = payload as String
                val failingUrl = tag as String
                val api = client.api
                // The index field doubles as the error code sent to Dart.
                val code = index.toLong()
                val replyCallback = ReplyCallback(2)
                val registrar = api.registrar
                val messenger: ByteMessenger = registrar.binaryMessenger
                val codec = registrar.codec
                // Forward the error to the Dart side of the WebViewClient
                val channel = MessageChannel(
                    messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedError",
                    codec,
                    null,
                )
                channel.send(
                    listOf(client, viewArg, code, description, failingUrl),
                    ReplyAdapter(11, replyCallback),
                )
            }
        }
    }
}
