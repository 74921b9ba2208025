/*
 * Checks the bookkeeping of createFilteredCollector. A second startCollecting for the same
 * identifier replaces the first listener, while different identifiers collect side by side.
 * clearEvents stops every collection.
 */
package com.draratix.android.sdk.bus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric, as coroutines look Android up when they first load.
@RunWith(RobolectricTestRunner::class)
class FilteredCollectorTest {
  @Test
  fun keepsOneCollectionPerIdentifierUntilCleared() {
    val flow = MutableSharedFlow<Int>(extraBufferCapacity = 4)
    val received = mutableListOf<String>()
    fun listener(name: String) = object : BusEventListener<Int> {
      override fun onEvent(event: Int) {
        received += "$name$event"
      }
    }
    // Unconfined starts each collection at once on the calling thread, so each tryEmit reaches
    // listeners before the next step runs.
    val collector = createFilteredCollector(flow, CoroutineScope(Dispatchers.Unconfined))
    collector.startCollecting(listener("a"), "rewarded")
    collector.startCollecting(listener("b"), "rewarded")
    collector.startCollecting(listener("c"), "interstitial")
    flow.tryEmit(1)
    collector.clearEvents()
    flow.tryEmit(2)
    // Expects only b1 and c1, because b replaced a and 2 came after clearEvents; sorting keeps the
    // two collectors' order out of the check.
    assertEquals(listOf("b1", "c1"), received.sorted())
  }
}
