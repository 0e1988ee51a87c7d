/*
 * Watches connectivity through ConnectivityManager. Construction registers a receiver for
 * connectivity broadcasts, and each such broadcast makes the receiver report isConnected to the
 * listener. Shutdown unregisters the receiver, so it pairs with exactly one construction.
 */
package network

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

@SuppressLint("MissingPermission")
class ConnectivityNetworkMonitor(private val context: Context,
                                 private val connectivityManager: ConnectivityManager,
                                 listener: NetworkMonitor.ConnectionListener)
: NetworkMonitor {
    private val receiver = ConnectivityChangeReceiver(listener, this)

    init {
        context.registerReceiver(receiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun isConnected(): Boolean {
        val activeNetwork = connectivityManager.activeNetworkInfo
        // Returns false when there is no active network; a network that is still connecting counts
        // as connected.
        return activeNetwork?.isConnectedOrConnecting ?: false
    }

    override fun shutdown() {
        context.unregisterReceiver(receiver)
    }

    class ConnectivityChangeReceiver(private val listener: NetworkMonitor.ConnectionListener,
                                     private val monitor: ConnectivityNetworkMonitor)
    : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            // Other actions are ignored, and the state is read again from the monitor rather than
            // from the intent.
            if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                listener.onConnectionChanged(monitor.isConnected())
            }
        }
    }
}
