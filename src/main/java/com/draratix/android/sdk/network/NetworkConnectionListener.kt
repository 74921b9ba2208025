/*
 * Told true when a network becomes available and false when it is lost.
 */
package com.draratix.android.sdk.network

internal interface NetworkConnectionListener {
  fun onConnectionChanged(isConnected: Boolean)
}
