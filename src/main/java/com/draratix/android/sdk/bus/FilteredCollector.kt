/*
 * Collects a shared flow into listeners, each collection running as its own job in the given
 * scope. Every event of the flow goes to the listener, and the identifier only keys the job.
 * clearEvents cancels every job and forgets it, so later starts begin with an empty map.
 */
package com.draratix.android.sdk.bus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal interface FilteredCollector<T> {
  fun startCollecting(eventListener: BusEventListener<T>, identifier: String?)

  fun clearEvents()
}

internal fun <T> createFilteredCollector(flow: SharedFlow<T>, scope: CoroutineScope): FilteredCollector<T> =
    object : FilteredCollector<T> {
      // One collection per identifier: starting again under the same identifier replaces it.
      private val collections = mutableMapOf<String?, Job>()

      override fun startCollecting(eventListener: BusEventListener<T>, identifier: String?) {
        // put returns the job stored earlier under that key, and it is cancelled only after the
        // new one has launched. A null identifier is a key of its own.
        collections.put(identifier, scope.launch { flow.collect { eventListener.onEvent(it) } })?.cancel()
      }

      override fun clearEvents() {
        collections.values.forEach { it.cancel() }
        collections.clear()
      }
    }
