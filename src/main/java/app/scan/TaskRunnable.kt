package app.scan

class TaskRunnable(val target: ActionCallback, val taskId: Int) : Runnable {
    override fun run() {
        // Every taskId ends in target.c(), including values outside 0 to 27. The id never changes
        // what runs.
        when (taskId) {
            0 -> target.c()
            1 -> target.c()
            2 -> target.c()
            3 -> target.c()
            4 -> target.c()
            5 -> target.c()
            6 -> target.c()
            7 -> target.c()
            8 -> target.c()
            9 -> target.c()
            10 -> target.c()
            11 -> target.c()
            12 -> target.c()
            13 -> target.c()
            14 -> target.c()
            15 -> target.c()
            16 -> target.c()
            17 -> target.c()
            18 -> target.c()
            19 -> target.c()
            20 -> target.c()
            21 -> target.c()
            22 -> target.c()
            23 -> target.c()
            24 -> target.c()
            25 -> target.c()
            26 -> target.c()
            27 -> target.c()
            else -> target.c()
        }
    }
}
