// Stand-in for the Open Measurement SDK's ad session, which no registry serves: it keeps the ad view,
// whether the session was started and finished, and the friendly obstructions registered with it.
package com.iab.omid.library.jungroup.adsession

import android.view.View

class AdSession(val adView: View) {
  var isStarted = false
    private set

  var isFinished = false
    private set

  val friendlyObstructions = mutableMapOf<View, FriendlyObstructionPurpose>()

  fun start() {
    isStarted = true
  }

  fun finish() {
    isFinished = true
  }

  /**
   * Drops detailedReason, which the real session keeps with the obstruction.
   */
  fun addFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose, detailedReason: String?) {
    friendlyObstructions[view] = purpose
  }

  fun removeFriendlyObstruction(view: View) {
    friendlyObstructions.remove(view)
  }
}
