/*
 * Takes the binding to the isolated service and stores its interface in ScanCore.boundService. It
 * then queries the service once for a detection flag. A positive flag or a non-empty native server
 * log starts ServiceBoundTask on an IO coroutine. Disconnection is only logged, and boundService
 * keeps its value.
 */
package app.scan

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.GlobalScope

import app.coroutines.CoroutineLauncher

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.apk.Logger
import klo.yui.bnm.NativeInteractor

class ScanServiceConnection : ServiceConnection {
    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        try {
            // Use the local interface when in-process, otherwise wrap the binder in a proxy
            val service: IIsolatedService? = iBinder?.let { binder ->
                binder.queryLocalInterface(IIsolatedService.DESCRIPTOR)?.takeIf { it is IIsolatedService }
                    ?.let { it as? IIsolatedService } ?: IsolatedServiceProxy(binder)
            }
            ScanCore.boundService = service
            Logger.log("ScanCore", "Service bound")
            val isAttacker = ScanCore.boundService!!.isAttackDetected()
            if (isAttacker || NativeInteractor.printServerLog().isNotEmpty()) {
                CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, ServiceBoundTask(isAttacker, null), 2)
            }
        } catch (e: Exception) {
            // Any exception thrown above, including one from the remote call, is logged and not
            // rethrown, and boundService may already be set.
            Logger.logMessage("Exception :: ", e.message, "ScanCore")
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        Logger.log("ScanCore", "Service Unbound")
    }
}
