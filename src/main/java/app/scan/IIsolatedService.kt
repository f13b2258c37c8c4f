package app.scan

import android.os.IInterface

/** AIDL interface of the module's isolated-process service (ai.protectt.app.security.IIsolatedService). */
interface IIsolatedService : IInterface {
    /** True when the isolated process saw signs of an attack (hooking or root hiding). */
    fun isAttackDetected(): Boolean

    companion object {
        const val DESCRIPTOR = "ai.protectt.app.security.IIsolatedService"
        const val TRANSACTION_isAttackDetected = android.os.IBinder.FIRST_CALL_TRANSACTION
    }
}
