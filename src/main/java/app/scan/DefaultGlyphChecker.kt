package app.scan

import android.os.Build
import android.text.TextPaint
import androidx.core.graphics.PaintCompat
import androidx.emoji2.text.EmojiCompat

/**
 * emoji2's default glyph check (the library keeps its DefaultGlyphChecker package-private): the
 * system font can draw an emoji when its paint has a glyph for the whole sequence.
 */
class DefaultGlyphChecker : EmojiCompat.GlyphChecker {
    @JvmField
    val textPaint = TextPaint().apply { textSize = 10f }

    override fun hasGlyph(charSequence: CharSequence, start: Int, end: Int, sdkAdded: Int): Boolean {
        if (Build.VERSION.SDK_INT < 23 && sdkAdded > Build.VERSION.SDK_INT) {
            return false
        }
        val builder = stringBuilder.get()!!
        builder.setLength(0)
        for (index in start until end) {
            builder.append(charSequence[index])
        }
        return PaintCompat.hasGlyph(textPaint, builder.toString())
    }

    companion object {
        /** One builder per thread, cleared before each check. */
        @JvmField
        val stringBuilder: ThreadLocal<StringBuilder> = ThreadLocal.withInitial { StringBuilder() }
    }
}
