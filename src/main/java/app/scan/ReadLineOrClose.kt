package app.scan

import java.io.BufferedReader

// Mode 0 reads one line from the reader; any other mode closes it.
class ReadLineOrClose(
    private val reader: BufferedReader,
    private val mode: Int
) {
    fun run(): Any? =
        when (mode) {
            // Returns null once the reader is at end of stream.
            0 -> reader.readLine()
            else -> {
                // close returns Unit, so run yields Unit in this branch.
                reader.close()
            }
        }
}
