package app.scan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import app.dispatch.ActionRunner
import app.protect.AppState
import klo.yui.bnm.NativeInteractor

/**
 * Package changes (ScanHelper.receiver): an app installed while the SDK runs that is on the native
 * block list is added to the block list (rule 215) and the block-list screen is refreshed
 * (ActionRunner 9).
 */
class PackageChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_PACKAGE_ADDED) return
        val packageName = intent.data?.schemeSpecificPart ?: return
        if (!NativeInteractor.knownUnsecuredAppsPackages().contains(packageName)) return
        if (!ScanCore.unsecuredApps.contains(packageName)) ScanCore.unsecuredApps.add(packageName)
        val repository = AppState.ruleRepository ?: return
        val result = repository.resultFor(215) ?: return
        result.blockListApp = packageName
        ScanCore.runAction(ActionRunner(9, result, repository))
    }

    companion object {
        /** Registers the receiver once, as ScanHelper.receiver (unregistered when monitoring stops). */
        @JvmStatic fun register(context: Context) {
            if (ScanHelper.receiver != null) return
            val receiver = PackageChangeReceiver()
            val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") }
            ContextCompat.registerReceiver(context.applicationContext, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
            ScanHelper.receiver = receiver
        }
    }
}
