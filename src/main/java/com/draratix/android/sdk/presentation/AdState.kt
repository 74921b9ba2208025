/*
 * Two states whose status strings become the presentation status.
 */
package com.draratix.android.sdk.presentation

internal sealed class AdState(val status: String) {
  object Initial : AdState("initial")
  object Finished : AdState("finished")
}
