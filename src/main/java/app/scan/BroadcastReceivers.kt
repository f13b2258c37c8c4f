package app.scan

import android.content.BroadcastReceiver

/** The broadcast receiver the network checks register; unregistered when monitoring stops. */
object BroadcastReceivers {
    @JvmField var receiver: BroadcastReceiver? = null
}
