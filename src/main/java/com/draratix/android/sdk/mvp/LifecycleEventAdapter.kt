/*
 * Publishes each logged event as onLifecycleEvent with {"event": name} in a new coroutine of the
 * given scope. logEvent returns at once, and the script sees the event when the scope's dispatcher
 * runs it.
 */
package com.draratix.android.sdk.mvp

import com.draratix.android.sdk.presentation.EventPublisher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal interface LifecycleEventAdapter {
  fun logEvent(event: String)
}

internal class DefaultLifecycleEventAdapter(
    private val eventPublisher: EventPublisher,
    private val scope: CoroutineScope
) : LifecycleEventAdapter {
  override fun logEvent(event: String) {
    scope.launch {
      eventPublisher.publishEventSuspend("onLifecycleEvent", mapOf("event" to event))
    }
  }
}
