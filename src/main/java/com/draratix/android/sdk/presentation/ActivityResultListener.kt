/*
 * Reports a payout and the final completed flag. The activity publishes both as events.
 */
package com.draratix.android.sdk.presentation

internal interface ActivityResultListener {
  suspend fun reportPayoutComplete()

  suspend fun reportResult(completed: Boolean)
}
