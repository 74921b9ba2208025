/*
 * Starts the full-screen ad activity under Robolectric with an Intent built from system
 * properties, and runs what setup posted to the main looper. It then prints the URL the web view
 * last loaded, the root layout's child view types, whether the activity is finishing, and the
 * events the controller script recorded. Nothing is asserted, so the run passes whatever it shows.
 */
package com.draratix.android.sdk.activity

import android.content.Intent
import com.draratix.android.sdk.webview.DraraTixWebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

// Not a test: starts the ad screen with the Intent given by -Dplacement= and -Dad= and prints what it shows.
@RunWith(RobolectricTestRunner::class)
class ShowAd {
  @Test
  fun show() {
    val intent = Intent()
        .putExtra("placement_name", System.getProperty("placement", "rewarded"))
        .putExtra("ad", System.getProperty("ad", """{"closable": false, "url": "https://ads.test/a.html"}"""))
    val activity = Robolectric.buildActivity(DraraTixFullScreenActivity::class.java, intent).setup().get()
    ShadowLooper.idleMainLooper()
    val root = activity.viewController.rootLayout
    // Assumes the root's first child is the DraraTixWebView; any other view ends the run with a
    // ClassCastException.
    val webView = (root.getChildAt(0) as DraraTixWebView).webView
    println("web view loads: " + shadowOf(webView).lastLoadedUrl)
    println("root layout children: " + (0 until root.childCount).map { root.getChildAt(it).javaClass.simpleName })
    println("activity finishing: " + activity.isFinishing)
    println("controller script received: " + activity.jsEngine.evaluate("JSON.stringify(DraraTix.events)"))
  }
}
