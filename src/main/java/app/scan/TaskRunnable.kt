/*
 * Wraps a call to target.redraw() as a Runnable, so the redraw can be handed to any API that
 * accepts a Runnable and takes place on whatever thread runs it.
 */
package app.scan

/**
 * taskId is kept as a public field, but it has no effect on behaviour. redraw runs once per run()
 * call, so posting the same instance twice redraws twice.
 */
class TaskRunnable(val target: ActionCallback, val taskId: Int) : Runnable {
    override fun run() {
        // Every taskId ends in target.redraw(), including values outside 0 to 27. The id never changes
        // what runs.
        when (taskId) {
            0 -> target.redraw()
            1 -> target.redraw()
            2 -> target.redraw()
            3 -> target.redraw()
            4 -> target.redraw()
            5 -> target.redraw()
            6 -> target.redraw()
            7 -> target.redraw()
            8 -> target.redraw()
            9 -> target.redraw()
            10 -> target.redraw()
            11 -> target.redraw()
            12 -> target.redraw()
            13 -> target.redraw()
            14 -> target.redraw()
            15 -> target.redraw()
            16 -> target.redraw()
            17 -> target.redraw()
            18 -> target.redraw()
            19 -> target.redraw()
            20 -> target.redraw()
            21 -> target.redraw()
            22 -> target.redraw()
            23 -> target.redraw()
            24 -> target.redraw()
            25 -> target.redraw()
            26 -> target.redraw()
            27 -> target.redraw()
            else -> target.redraw()
        }
    }
}
