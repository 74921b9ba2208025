/*
 * Publishes adProgress events with the state's name and, once setViewingId has been called, the
 * viewing id. Before that the key is left out, as in {"state":"INPROGRESS"}.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.presentation.EventPublisher

internal class AdProgressTracker(private val eventPublisher: EventPublisher) {
  private var viewingId: String? = null

  fun setViewingId(viewingId: String) {
    this.viewingId = viewingId
  }

  suspend fun sendProgressEvent(progressState: ProgressState) {
    eventPublisher.publishEventSuspend("adProgress", buildMap {
      put("state", progressState.name)
      viewingId?.let { put("viewingId", it) }
    })
  }
}
