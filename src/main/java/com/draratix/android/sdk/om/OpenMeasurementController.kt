/*
 * Holds at most one Open Measurement ad session over a web view. Obstruction calls and endSession
 * do nothing until startSession has set the session.
 */
package com.draratix.android.sdk.om

import android.view.View
import android.webkit.WebView
import com.iab.omid.library.jungroup.adsession.AdSession
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose

internal class OpenMeasurementController {
  /**
   * Readable from outside, and the tests inspect it, but it is only set here.
   */
  var adSession: AdSession? = null
    private set

  fun startSession(sessionData: String, webView: WebView) {
    adSession = AdSession(webView).apply { start() }
  }

  fun addFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose, reason: String) {
    adSession?.addFriendlyObstruction(view, purpose, reason)
  }

  fun removeFriendlyObstruction(view: View) {
    adSession?.removeFriendlyObstruction(view)
  }

  fun endSession() {
    // adSession keeps its value after finishing.
    adSession?.finish()
  }
}
