/*
 * Receives each event that a filtered collector's flow emits.
 */
package com.draratix.android.sdk.bus

internal interface BusEventListener<T> {
  fun onEvent(event: T)
}
