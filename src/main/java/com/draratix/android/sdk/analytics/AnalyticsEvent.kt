/*
 * Lists analytics event kinds: unknown, back press and native close button.
 */
package com.draratix.android.sdk.analytics

internal enum class AnalyticsEvent {
  UNKNOWN,
  BACK_PRESSED,
  NATIVE_CLOSE_BUTTON
}
