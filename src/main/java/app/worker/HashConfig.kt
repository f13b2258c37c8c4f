package app.worker

import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.Executor
import java.util.concurrent.Phaser

/**
 * Settings of a chunked SHA-256 hash: the digest that each chunk task clones and an optional salt
 * put before every chunk.
 */
class HashConfig(val salt: ByteArray?) {
    val messageDigest: MessageDigest = MessageDigest.getInstance("SHA-256")

    /** Digests buffer in 4 KiB chunks on executor, one BackgroundTask per call; returns one digest per chunk. */
    fun digestChunks(buffer: ByteBuffer, executor: Executor): Array<ByteArray?> {
        val chunks = arrayOfNulls<ByteArray>((buffer.capacity() + 0xFFF) / 0x1000)
        val phaser = Phaser(1)
        phaser.register()
        executor.execute(BackgroundTask(this, buffer, 0, chunks, phaser, 0))
        phaser.arriveAndAwaitAdvance()
        return chunks
    }

    companion object {
        /** The bytes of buffer from begin to end (cut at the buffer's capacity), sharing its content. */
        @JvmStatic
        fun slice(begin: Int, buffer: ByteBuffer, end: Int): ByteBuffer {
            val copy = buffer.duplicate()
            copy.position(0)
            copy.limit(minOf(end, copy.capacity()))
            copy.position(begin)
            return copy.slice()
        }
    }
}
