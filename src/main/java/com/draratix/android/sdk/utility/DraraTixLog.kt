/*
 * Writes debug messages to logcat under the tag DraraTix.
 */
package com.draratix.android.sdk.utility

import android.util.Log

internal object DraraTixLog {
  fun d(message: String) {
    Log.d("DraraTix", message)
  }
}
