package network

/**
 * Basic implementation of [NetworkMonitor] that assumes a connection is always available.
 */
object AlwaysConnectedMonitor : NetworkMonitor {
    override fun isConnected(): Boolean {
        return true
    }

    /**
     * Nothing was registered, so there is nothing to release.
     */
    override fun shutdown() {
    }
}
