/*
 * Registers one default-network callback that reports available as true and lost as false to a
 * listener. stopMonitoring unregisters it.
 */
package com.draratix.android.sdk.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

internal class NetworkConnectionMonitor(private val context: Context) {
  private var callback: ConnectivityManager.NetworkCallback? = null

  /**
   * Looked up on each access. The !! throws if the system service is missing.
   */
  private val connectivityManager: ConnectivityManager
    get() = context.getSystemService(ConnectivityManager::class.java)!!

  fun startMonitoring(listener: NetworkConnectionListener) {
    // Without a Handler, these callbacks arrive on a system thread, not the main thread.
    callback = object : ConnectivityManager.NetworkCallback() {
      override fun onAvailable(network: Network) = listener.onConnectionChanged(true)

      override fun onLost(network: Network) = listener.onConnectionChanged(false)
    }.also { connectivityManager.registerDefaultNetworkCallback(it) }
  }

  fun stopMonitoring() {
    callback?.let { connectivityManager.unregisterNetworkCallback(it) }
    // Clearing the field makes a second stop call do nothing.
    callback = null
  }
}
