package app.scan

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import app.dispatch.ActionRunner
import app.model.Rule

class StateAwareView(
    context: Context,
    private val guard: ScreenShareGuard,
    private val rule: Rule
) : View(context) {

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (guard.uiVisibility != 3) {
            return
        }
        // Moving to state 4 before posting lets later redraws skip the check, so ActionRunner is
        // posted once, 500 ms later.
        guard.uiVisibility = 4
        Handler(Looper.getMainLooper()).postDelayed(
            ActionRunner(6, guard, rule),
            500
        )
    }
}
