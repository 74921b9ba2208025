/*
 * Keeps the last tracked state, starting at Initial. getPresentationStatus returns "initial" until
 * Finished is tracked, then "finished".
 */
package com.draratix.android.sdk.presentation

internal interface AdStateTracker {
  fun trackAdState(adState: AdState)

  fun getPresentationStatus(): String
}

internal class DefaultAdStateTracker : AdStateTracker {
  private var adState: AdState = AdState.Initial

  override fun trackAdState(adState: AdState) {
    this.adState = adState
  }

  override fun getPresentationStatus(): String = adState.status
}
