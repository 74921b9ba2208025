/*
 * The two states whose names AdProgressTracker sends in adProgress events.
 */
package com.draratix.android.sdk.analytics

internal enum class ProgressState {
  BACKGROUNDED,
  INPROGRESS
}
