/*
 * Tests library routines that are called directly on input each test builds: bit images for QR,
 * Data Matrix and PDF417 detection, hand-made emoji font metadata, a compiled layout, flows, Tika
 * streams and processes, coroutine context elements and fragment effect operations.
 * DeviceSecurityHelper, ActionRunner and BackgroundTaskRunnable are often built with an integer
 * next to the routine's arguments, and one class gets different integers for different behaviour
 * (6, 7 and 8 give the three flow operators), so that integer picks the branch under test. Each
 * test checks a returned value, a side effect on a collaborator it supplies, or a thrown
 * exception. The one global stream it changes, System.out, is put back in a finally block.
 */
package app.scan

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Typeface
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import androidx.emoji2.text.TypefaceEmojiRasterizer
import androidx.emoji2.text.flatbuffer.FlatBufferBuilder
import androidx.emoji2.text.flatbuffer.MetadataItem
import androidx.emoji2.text.flatbuffer.MetadataList
import androidx.lifecycle.Lifecycle
import app.background.BackgroundTaskRunnable
import app.component.ComponentOwner
import app.component.EffectsController
import app.component.PendingOperationRunnable
import app.component.Fragment
import app.component.EffectsInfo
import app.component.ViewModelStore
import app.component.FragmentOperation
import app.coroutine.ElementCounter
import app.dispatch.ActionRunner
import app.extras.ExtrasMap
import fragments.FragmentHost
import navigation.Dispatcher
import `in`.co.zendalio.cris.hrmsMobileApplication.free.R
import com.google.zxing.NotFoundException
import com.google.zxing.ResultPoint
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.detector.FinderPattern
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser
import org.apache.tika.pipes.async.AsyncProcessor
import org.apache.tika.pipes.pipesiterator.TotalCounter
import org.apache.tika.pipes.pipesiterator.TotalCountResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import strictmode.StrictViolation
import org.xmlpull.v1.XmlPullParser
import java.io.ByteArrayOutputStream
import java.io.FilterOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.PrintStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.regex.Pattern

/** J26: the merged library routines of DeviceSecurityHelper, ActionRunner and BackgroundTaskRunnable on input made here. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Paint.hasGlyph answers only with native graphics
class RoutinesTest {

    /**
     * Fills or clears the size × size block whose top-left pixel is (x0, y0). A later call
     * overwrites an earlier one, so nested squares must be drawn from the outside in.
     */
    private fun BitMatrix.square(x0: Int, y0: Int, size: Int, black: Boolean) {
        for (x in x0 until x0 + size) for (y in y0 until y0 + size) if (black) set(x, y) else unset(x, y)
    }

    /** A QR finder pattern of module 3 px (1:1:3:1:1) whose centre pixel is (x0 + 10, y0 + 10). */
    private fun BitMatrix.finder(x0: Int, y0: Int) {
        // Along any row through the centre this gives black 0..2, white 3..5, black 6..14, white
        // 15..17 and black 18..20 relative to x0, which is the 1:1:3:1:1 ratio. The centre pixel
        // is x0 + 10.
        square(x0, y0, 21, true); square(x0 + 3, y0 + 3, 15, false); square(x0 + 6, y0 + 6, 9, true)
    }

    /**
     * Reflection opens the three-float constructor (x, y, estimated module size), and access is
     * forced. The module size is fixed at 3 to match finder().
     */
    private fun finderPattern(x: Float, y: Float) = FinderPattern::class.java
        .getDeclaredConstructor(Float::class.javaPrimitiveType, Float::class.javaPrimitiveType, Float::class.javaPrimitiveType)
        .apply { isAccessible = true }.newInstance(x, y, 3f)

    @Test fun qrAndDataMatrixDetectorRoutinesMeasureAKnownImage() {
        // The two patterns span x 2..22 and 32..52 in rows 2..22, so every pixel in rows 23..29
        // stays white.
        val image = BitMatrix(60, 30).apply { finder(2, 2); finder(32, 2) } // centres (12, 12) and (42, 12)
        val detector = DeviceSecurityHelper(image, 15)
        // centre -> black to 16, white 17..19, black 20..22, white at 23
        assertEquals(11f, detector.sizeOfBlackWhiteBlackRun(12, 12, 42, 12), 0f)
        // Row 25 lies below both patterns, so the walk never meets black and there is no run to
        // measure.
        assertTrue(detector.sizeOfBlackWhiteBlackRun(12, 25, 40, 25).isNaN()) // blank row: no run
        // the mirrored walk towards x = -18 is clipped to the image edge: 11 + 11 - 1
        assertEquals(21f, detector.sizeOfBlackWhiteBlackRunBothWays(12, 12, 42, 12), 0f)
        // 7 modules of 3 px measured from both patterns
        assertEquals(3f, detector.calculateModuleSizeOneWay(finderPattern(12.5f, 12.5f), finderPattern(42.5f, 12.5f)), 0f)
        // Along row 12 from x 12 to 42 the colour changes at 17, 20, 23, 32, 35 and 38, which
        // makes six transitions.
        assertEquals(6, detector.transitionsBetween(ResultPoint(12f, 12f), ResultPoint(42f, 12f)))
        // Down column 12, clamped to the last row 29, the colour changes at 17, 20 and 23, which
        // makes three transitions.
        assertEquals(3, detector.transitionsBetween(ResultPoint(12f, 12f), ResultPoint(12f, 100f))) // row end clamped to 29
        assertTrue(detector.isInBounds(ResultPoint(0f, 5f)) && detector.isInBounds(ResultPoint(59f, 29f)))
        assertFalse(detector.isInBounds(ResultPoint(5f, 0f)) || detector.isInBounds(ResultPoint(60f, 5f)))
        val moved = DeviceSecurityHelper.shiftPoint(ResultPoint(10f, 10f), 5f, 20f)
        assertEquals(ResultPoint(11f, 9f), moved)
        // (2, 4) lies a fifth of the way from (0, 0) to (10, 20): 10 / 5 and 20 / 5.
        assertEquals(ResultPoint(2f, 4f), DeviceSecurityHelper.stepTowards(ResultPoint(0f, 0f), ResultPoint(10f, 20f), 4))

        // an alignment pattern (5 modules of 3 px) whose centre module spans 29..31
        val aligned = BitMatrix(60, 60).apply { square(23, 23, 15, true); square(26, 26, 9, false); square(29, 29, 3, true) }
        // The image has black 23..25, white 26..28, black 29..31, white 32..34 and black 35..37 on
        // both axes, so its centre module is the 3-px block at 29..31.
        val finder = DeviceSecurityHelper(aligned, 14)
        val found = finder.findAlignmentInRegion(3f, 30, 30, 4f)
        // 30.5 is the middle of pixel 30, the centre pixel of the 29..31 module.
        assertEquals(30.5f, found.x, 0f); assertEquals(30.5f, found.y, 0f)
        assertThrows(NotFoundException::class.java) { finder.findAlignmentInRegion(3f, 0, 0, 1f) } // box under 3 modules
        // The search around (6, 6) is big enough this time, but every black square starts at 23,
        // so the box holds only white pixels.
        assertThrows(NotFoundException::class.java) { finder.findAlignmentInRegion(3f, 6, 6, 2f) } // nothing there
    }

    /**
     * The left edge runs from row 5 to row 14, so the column has one slot per image row: row r
     * maps to slot r − 5. Rows 7 and 12 go to slots 2 and 7.
     */
    @Test fun pdf417ColumnFindsTheNearestCodewordAndPrintsItsRows() {
        // rows 5 (top-left) .. 14 (bottom-left): ten slots
        val box = BoundingBox(ResultPoint(0f, 5f), ResultPoint(0f, 14f), ResultPoint(9f, 7f), ResultPoint(9f, 12f))
        val column = DeviceSecurityHelper(box)
        // The column's slots are held in secondary, and the test writes codewords into them
        // directly.
        val slots = column.secondary as Array<Codeword?>
        assertEquals(10, slots.size)
        // This codeword gets row number 3. The near one keeps the default, which prints as -1 in
        // toString.
        val far = Codeword(42).apply { rowNumber = 3 }
        val near = Codeword(7)
        slots[column.imageRowToCodewordIndex(7)] = far
        slots[column.imageRowToCodewordIndex(12)] = near
        assertSame(far, column.getCodewordNearby(7))
        // Row 10 is slot 5. The near codeword is 2 slots below and the far one 3 above, so the
        // closer offset wins.
        assertSame(near, column.getCodewordNearby(10)) // +2 is tried before -3
        // Row 5 is slot 0. Nothing is above it, so the search finds the far codeword 2 slots
        // below.
        assertSame(far, column.getCodewordNearby(5))
        // A column whose slots were never filled has nothing near any row, so the result is null.
        assertNull(DeviceSecurityHelper(BoundingBox(0, 20)).getCodewordNearby(10))
        val lines = column.toString().lines()
        assertEquals("  2:   3| 42", lines[2])
        assertEquals("  7:  -1|  7", lines[7])
        assertEquals("  0:    |   ", lines[0])
    }

    /**
     * sun.misc.Unsafe.allocateInstance makes an object without running any constructor, so all its
     * fields keep their default values.
     */
    private fun <T> allocate(type: Class<T>): T {
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        return type.cast(unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, type))
    }

    /** An emoji font's metadata as emoji2 reads it: the flatbuffer list (one emoji, "A") in the 'Emji' entry of a 'meta' table. */
    private fun emojiRasterizer(): TypefaceEmojiRasterizer {
        // The flatbuffer holds one metadata item whose only codepoint is 0x41, which is "A".
        val fb = FlatBufferBuilder()
        val item = MetadataItem.createMetadataItem(fb, 1, false, 23, 0, 10, 10, MetadataItem.createCodepointsVector(fb, intArrayOf(0x41)))
        fb.finish(MetadataList.createMetadataList(fb, 1, MetadataList.createListVector(fb, intArrayOf(item)), 0))
        val list = fb.sizedByteArray()
        val font = ByteBuffer.allocate(56 + list.size)
            .putInt(0x10000).putShort(1).put(ByteArray(6)).putInt(0x6d657461).putInt(0).putInt(28).putInt(28 + list.size)
            .put(ByteArray(12)).putInt(1).putInt(0x456d6a69).putInt(28).putInt(list.size).put(list).rewind() as ByteBuffer
        // The font buffer was rewound after it was filled, so create reads the table from position
        // 0.
        val repo = MetadataRepo.create(Typeface.DEFAULT, font)
        // The constructor is reached by reflection. Index 0 picks the single item in the repo's
        // list.
        return TypefaceEmojiRasterizer::class.java.getDeclaredConstructor(MetadataRepo::class.java, Int::class.javaPrimitiveType)
            .apply { isAccessible = true }.newInstance(repo, 0)
    }

    @Test fun glyphCheckAsksThePaintOnceForTheWholeSequence() {
        val checker = DefaultGlyphChecker()
        // Only the range 1..2 is checked, which is the "A". The private-use character before it is
        // outside the range.
        assertTrue(checker.hasGlyph("\uE000Ay", 1, 2, 0))
        // This range includes the private-use character, and the paint has no glyph for it, so the
        // whole sequence fails.
        assertFalse(checker.hasGlyph("A\uE000", 0, 2, 0))
        // The span factory throws, so the test would fail if a glyph check ever tried to make a
        // span.
        val helper = DeviceSecurityHelper(EmojiCompat.SpanFactory { throw AssertionError() }, null, checker)
        val emoji = emojiRasterizer()
        assertTrue(helper.hasGlyph("\uE000A", 1, 2, emoji)) // only "A" is asked
        // The positive answer is stored on the rasterizer. The test pins the stored value at 2.
        assertEquals(2, emoji.hasGlyph)
        val absent = emojiRasterizer().apply { setHasGlyph(false) }
        assertFalse(helper.hasGlyph("A", 0, 1, absent)) // cached "no glyph": the paint is not asked again
    }

    @Test fun constraintSetIsStoredUnderTheIdOfItsTag() {
        // A compiled layout gives the id as "@<number>"; ConstraintSet reads the tag's children.
        val app = RuntimeEnvironment.getApplication()
        val parser = app.resources.getLayout(R.layout.ap_alert_dialog)
        // Advances the compiled layout's parser to the first TextView start tag, which is the tag
        // whose id the set is stored under.
        while (parser.eventType != XmlPullParser.START_TAG || parser.name != "TextView") parser.next()
        val sets = SparseArray<ConstraintSet>()
        // The result lands in the SparseArray passed in, keyed by the tag's resolved id.
        DeviceSecurityHelper(0, null, sets).parseConstraintSet(app, parser)
        assertEquals(1, sets.size())
        assertEquals(R.id.ap_dlg_msg, sets.keyAt(0))
    }

    @Test fun flowOperatorsStartDropAndTake() = runBlocking {
        val start: suspend (Any?) -> Any? = { (it as FlowCollector<Any?>).emit(0) }
        // Branch 6 runs the start action with the collector first, so its 0 comes before the
        // upstream 1 and 2.
        assertEquals(listOf(0, 1, 2), DeviceSecurityHelper(6, start, flowOf(1, 2)).toList())
        val small: suspend (Any?) -> Boolean = { (it as Int) < 3 }
        val upstream = flowOf(1, 2, 3, 1, 4)
        // Branch 7 drops values only while the predicate holds. Once 3 passes, the later 1 is kept
        // as well.
        assertEquals(listOf(3, 1, 4), DeviceSecurityHelper(7, upstream, small).toList())
        // Branch 8 takes values while the predicate holds and stops collecting at the first 3.
        assertEquals(listOf(1, 2), DeviceSecurityHelper(8, upstream, small).toList())
        val failing = flow { emit(1); throw IllegalStateException("upstream") }
        val seen = mutableListOf<Any?>()
        // The 1 is delivered before upstream fails. The upstream exception then reaches the
        // collector unchanged.
        val error = assertThrows(IllegalStateException::class.java) { runBlocking { DeviceSecurityHelper(8, failing, small).collect { seen += it } } }
        assertEquals("upstream", error.message); assertEquals(listOf<Any?>(1), seen)
    }

    @Test fun tikaBranchesCopyPollAndExtract() {
        val out = ByteArrayOutputStream()
        // Branch 3 copies the whole input stream to the output stream.
        ActionRunner(3, "doc".byteInputStream(), out).run()
        assertEquals("doc", out.toString())
        val broken = object : InputStream() {
            var n = 0
            // Returns 'a' twice and then throws, so the failure comes in the middle of the copy.
            override fun read(): Int = if (n++ < 2) 'a'.code else throw IOException("gone")
        }
        val printed = ByteArrayOutputStream(); val stdout = System.out
        val partial = ByteArrayOutputStream()
        // System.out is captured because branch 3 reports a failed copy there instead of throwing.
        // The finally block puts the real stream back even if run fails.
        System.setOut(PrintStream(printed))
        try { ActionRunner(3, broken, partial).run() } finally { System.setOut(stdout) }
        // The two bytes read before the failure stay in the output.
        assertEquals("aa", partial.toString()); assertTrue(printed.toString().contains("ERROR: gone"))

        val stdin = ByteArrayOutputStream(); var closed = false
        val process = object : Process() {
            // Closing is recorded but passed on to nothing, so the bytes written to stdin can
            // still be read afterwards.
            override fun getOutputStream() = object : FilterOutputStream(stdin) { override fun close() { closed = true } }
            override fun getInputStream() = InputStream.nullInputStream()
            override fun getErrorStream() = InputStream.nullInputStream()
            override fun waitFor() = 0
            override fun exitValue() = 0
            override fun destroy() {}
        }
        // Branch 13 writes the input into the process's stdin and closes that stream.
        ActionRunner(13, process, "pdf".byteInputStream()).run()
        assertEquals("pdf", stdin.toString()); assertTrue(closed)

        var started = false; var polls = 0
        val counter = object : TotalCounter {
            override fun startTotalCount() { started = true }
            // The first poll reports NOT_COMPLETED and the second reports COMPLETED.
            override fun getTotalCount() = TotalCountResult(5,
                if (++polls < 2) TotalCountResult.STATUS.NOT_COMPLETED else TotalCountResult.STATUS.COMPLETED)
        }
        ActionRunner(14, allocate(AsyncProcessor::class.java), counter).run()
        // Branch 14 starts the count once and polls until it is complete: two polls here.
        assertTrue(started); assertEquals(2, polls)

        val ignored = mutableListOf<String>()
        val parser = ExternalParser().apply {
            // A pattern mapped to an empty key takes its first group as the key and its second
            // group as the value. linkedMapOf keeps the patterns in this order.
            metadataExtractionPatterns = linkedMapOf(Pattern.compile("^Title: (.*)") to "title", Pattern.compile("^(\\w+)=(\\w+)") to "")
            ignoredLineConsumer = ExternalParser.LineConsumer { ignored += it }
        }
        val metadata = Metadata()
        BackgroundTaskRunnable(parser, "Title: Report\npages=3\nnoise\n".byteInputStream(), metadata, 6).run()
        // "pages=3" sets pages to 3 through the empty-key pattern. "noise" matches no pattern, so
        // it goes to the ignored-line consumer.
        assertEquals("Report", metadata["title"]); assertEquals("3", metadata["pages"]); assertEquals(listOf("noise"), ignored)
    }

    @Test fun typefaceAndStrictModeBranches() {
        var font: Typeface? = null
        ActionRunner(0, object : ResourcesCompat.FontCallback() {
            override fun onFontRetrieved(typeface: Typeface) { font = typeface }
            override fun onFontRetrievalFailed(reason: Int) {}
        }, Typeface.MONOSPACE).run()
        assertSame(Typeface.MONOSPACE, font)

        val events = mutableListOf<Any>(); val queued = mutableListOf<Runnable>()
        val callback = object : FontsContractCompat.FontRequestCallback() {
            override fun onTypefaceRetrieved(typeface: Typeface) { events += typeface }
            override fun onTypefaceRequestFailed(reason: Int) { events += reason }
        }
        val helper = DeviceSecurityHelper(9, callback, Executor { queued += it })
        // A typeface with code 0 becomes a success. null with -3 becomes a failure carrying -3.
        helper.deliverTypefaceResult(Typeface.SERIF, 0); helper.deliverTypefaceResult(null, -3)
        assertTrue(events.isEmpty()) // only through the executor
        // Running the queued tasks delivers the results in the order they were given.
        queued.forEach { it.run() }
        assertEquals(listOf<Any>(Typeface.SERIF, -3), events)

        val violation = StrictViolation(null, "reuse")
        // Branch 12 throws the same violation instance it was given.
        assertSame(violation, assertThrows(StrictViolation::class.java) { ActionRunner(12, "MyFragment", violation).run() })
        // Before throwing, it logs under the FragmentStrictMode tag with the fragment name and the
        // violation attached.
        assertTrue(ShadowLog.getLogsForTag("FragmentStrictMode").any { it.msg.contains("MyFragment") && it.throwable === violation })
    }

    /**
     * Folding from 0: no thread element leaves 0, one element yields that element itself, and a
     * second one makes the count 2.
     */
    @Test fun elementCounterCountsThreadStateElements() {
        val first = ThreadLocal<String>().asContextElement("a"); val second = ThreadLocal<Int>().asContextElement(1)
        val name = CoroutineName("other")
        assertEquals(0, name.fold<Any?>(0, ElementCounter)) // no thread element: the count stays
        assertSame(first, (first + name).fold<Any?>(0, ElementCounter)) // one, from 0: the element itself
        assertEquals(2, (first + name + second).fold<Any?>(0, ElementCounter)) // an element counts as 1
    }

    @Test fun componentOwnerSetsUpOnce() {
        var reported = 0
        val store = ViewModelStore()
        val owner = ComponentOwner(Fragment(), store, Runnable { reported++ })
        // The setup Runnable must run only once, even though attach reads owner.lifecycle again
        // during setup.
        val registry = owner.getStateRegistry() // attach reads owner.lifecycle again while setting up
        assertEquals(1, reported); assertTrue(registry.attached)
        // Setting up the registry does not move the lifecycle past INITIALIZED.
        assertEquals(Lifecycle.State.INITIALIZED, owner.lifecycle.currentState)
    }

    @Test fun componentExtrasAndPendingOperationsApplyOnlyWhilePending() {
        val app = RuntimeEnvironment.getApplication()
        val fragment = Fragment()
        // This Runnable throws, which shows that building the extras never sets up the owner.
        val owner = ComponentOwner(fragment, ViewModelStore(), Runnable { throw AssertionError("not set up here") })
        // the Application is found under wrappers; arguments only when there are some
        fragment.activity = object : Activity() { override fun getApplicationContext(): Context = ContextWrapper(ContextWrapper(app)) }
        // The Application is found two ContextWrapper layers down. With no arguments set,
        // DEFAULT_ARGS_KEY is left out.
        assertEquals(mapOf(ExtrasMap.APPLICATION_KEY to app, ExtrasMap.SAVED_STATE_REGISTRY_OWNER_KEY to fragment,
            ExtrasMap.VIEW_MODEL_STORE_OWNER_KEY to owner), owner.defaultViewModelCreationExtras().map)
        val args = Bundle(); fragment.arguments = args
        // A wrapper around null leads to no Application, so APPLICATION_KEY is dropped.
        fragment.activity = object : Activity() { override fun getApplicationContext(): Context = ContextWrapper(null) }
        val extras = owner.defaultViewModelCreationExtras().map
        // The remaining keys come in a fixed order, with the arguments last.
        assertEquals(listOf(ExtrasMap.SAVED_STATE_REGISTRY_OWNER_KEY, ExtrasMap.VIEW_MODEL_STORE_OWNER_KEY, ExtrasMap.DEFAULT_ARGS_KEY), extras.keys.toList())
        assertSame(args, extras[ExtrasMap.DEFAULT_ARGS_KEY])

        val container = FrameLayout(app); val view = View(app).apply { visibility = View.GONE }
        val controller = EffectsController(container)
        val show = FragmentOperation(FragmentOperation.State.VISIBLE, Fragment().apply { mView = view })
        // Code 0 acts only on an operation that is still pending, so nothing is attached yet.
        PendingOperationRunnable(controller, show, 0).run()
        assertNull(view.parent) // not pending: skipped
        controller.pendingOperations += show; controller.runningOperations += show
        PendingOperationRunnable(controller, show, 0).run()
        // Once pending, VISIBLE attaches the view to the container and shows it.
        assertSame(container, view.parent); assertEquals(View.VISIBLE, view.visibility)
        // Code 1 removes the operation from both the pending and the running list.
        PendingOperationRunnable(controller, show, 1).run()
        assertTrue(controller.pendingOperations.isEmpty() && controller.runningOperations.isEmpty())
    }

    @Test fun fragmentBranchesQueueApplyAndEndTransitions() {
        val host = FragmentHost(); val dispatched = mutableListOf<FragmentHost>()
        // Branch 10 queues the dispatch on the host's manager rather than running it at once.
        ActionRunner(10, host, Dispatcher { dispatched += it }).run()
        assertTrue(dispatched.isEmpty()) // queued, not run
        // runPending runs the queued dispatch and returns true.
        assertTrue(host.manager.runPending()); assertEquals(listOf(host), dispatched)

        val app = RuntimeEnvironment.getApplication()
        val container = FrameLayout(app); val view = View(app); container.addView(view)
        val part = Fragment().apply { mView = view }
        val controller = EffectsController(container)
        ActionRunner(11, controller, FragmentOperation(FragmentOperation.State.INVISIBLE, part)).run()
        assertEquals(View.INVISIBLE, view.visibility)
        val remove = FragmentOperation(FragmentOperation.State.REMOVED, part)
        controller.pendingOperations += remove; controller.runningOperations += remove
        // A view with a running transition keeps its parent after it is removed from the
        // container.
        container.startViewTransition(view)
        ActionRunner(11, controller, remove).run()
        assertEquals(0, container.childCount); assertSame(container, view.parent) // kept while its transition runs
        // Code 5 ends the transition, which detaches the view and clears the operation from both
        // lists.
        BackgroundTaskRunnable(container, view, EffectsInfo(remove, controller), 5).run()
        assertNull(view.parent)
        assertTrue(controller.pendingOperations.isEmpty() && controller.runningOperations.isEmpty())
    }
}
