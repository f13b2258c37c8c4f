package app.coroutine

import kotlinx.coroutines.ThreadContextElement

import kotlin.coroutines.CoroutineContext

// Fold step over a coroutine context: counts thread-state elements, or yields the element itself when the count is 0.
object ElementCounter : Function2<Any?, CoroutineContext.Element, Any?> {
    /**
     * Receives each context element in turn along with the previous result, starting from the
     * fold's initial value.
     */
    override fun invoke(acc: Any?, element: CoroutineContext.Element): Any? {
        var count = acc
        if (element is ThreadContextElement<*>) {
            // A non-Int accumulator, such as an element already returned, counts as 1, so the next
            // thread-state element makes it 2.
            val current = count as? Int ?: 1
            count = if (current == 0) element else current + 1
        }
        return count
    }
}
