/*
 * Sends isAttackDetected as a binder transaction to the remote service and reads its boolean
 * answer from the reply.
 */
package app.scan

import android.os.IBinder
import android.os.Parcel

/** Client side of IIsolatedService over a binder from another process. */
class IsolatedServiceProxy(private val remote: IBinder) : IIsolatedService {
    override fun asBinder(): IBinder = remote

    override fun isAttackDetected(): Boolean {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(IIsolatedService.DESCRIPTOR)
            // Flags 0 makes a blocking two-way call. The reply holds the exception status first,
            // then an int where nonzero means true.
            remote.transact(IIsolatedService.TRANSACTION_isAttackDetected, data, reply, 0)
            reply.readException()
            return reply.readInt() != 0
        } finally {
            reply.recycle()
            data.recycle()
        }
    }
}
