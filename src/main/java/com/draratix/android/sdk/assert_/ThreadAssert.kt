/*
 * Throws IllegalStateException when called from any thread other than the main looper's.
 */
package com.draratix.android.sdk.assert_

import android.os.Looper

internal class ThreadAssert {
  fun runningOnMainThread() {
    check(Looper.myLooper() == Looper.getMainLooper()) { "Not running on the main thread" }
  }
}
