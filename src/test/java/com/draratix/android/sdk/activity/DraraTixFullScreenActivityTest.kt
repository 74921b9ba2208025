package com.draratix.android.sdk.activity

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Environment
import android.provider.CalendarContract
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import com.draratix.android.R
import com.draratix.android.sdk.webview.DraraTixWebView
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowWebView

// Each job of the ad screen, started as Android starts it, with the controller script's calls sent
// through the activity's JS engine.
@RunWith(RobolectricTestRunner::class)
class DraraTixFullScreenActivityTest {
  private fun start(placement: String = "rewarded", closable: Boolean = false, saved: Bundle? = null) =
      Robolectric.buildActivity(DraraTixFullScreenActivity::class.java, Intent()
          .putExtra("placement_name", placement)
          .putExtra("ad", """{"closable": $closable, "url": "https://ads.test/a.html"}""")
          .putExtra("catalog_frame_params", """{"a": "1 2", "b": "x"}"""))
          .let { if (saved == null) it.setup() else it.setup(saved) }.also { ShadowLooper.idleMainLooper() }

  private fun ActivityController<DraraTixFullScreenActivity>.script(js: String): Any? =
      get().jsEngine.evaluate(js).also { ShadowLooper.idleMainLooper() }

  private val ActivityController<DraraTixFullScreenActivity>.events
    get() = script("JSON.stringify(DraraTix.events)") as String

  private val ActivityController<DraraTixFullScreenActivity>.webView
    get() = (get().viewController.rootLayout.getChildAt(0) as DraraTixWebView).webView

  private fun ActivityController<DraraTixFullScreenActivity>.back() =
      get().onBackPressed().also { ShadowLooper.idleMainLooper() }

  @Test
  fun showsTheAdInItsWebView() {
    val ad = start()
    val root = ad.get().findViewById<RelativeLayout>(R.id.draratix_root_layout)!!
    assertEquals(-0x1000000, (root.background as ColorDrawable).color)
    assertTrue(root.getChildAt(0) is DraraTixWebView)
    assertEquals("https://ads.test/a.html", shadowOf(ad.webView).lastLoadedUrl)
    val session = ad.get().openMeasurementController.adSession!!
    assertTrue(session.isStarted && session.adView == ad.webView)

    shadowOf(ad.webView).webViewClient.onPageFinished(ad.webView, "https://ads.test/a.html")
    assertEquals("""window.draratixSessionData = {"placement":"rewarded"};""", shadowOf(ad.webView).lastEvaluatedJavascript)
  }

  @Test
  fun closesWithoutSessionData() {
    val ad = start(placement = "")
    assertTrue(ad.get().isFinishing)
    assertTrue(ad.events.contains(""""name":"onClose""""))
  }

  @Test
  fun backUnwindsHistoryThenClosesOnlyAClosableAd() {
    val ad = start()
    shadowOf(ad.webView).setCanGoBack(true)
    ad.back()
    assertEquals(1, shadowOf(ad.webView).goBackInvocations)
    shadowOf(ad.webView).setCanGoBack(false)
    ad.back()
    assertFalse(ad.get().isFinishing)

    val closable = start(closable = true)
    closable.back()
    assertTrue(closable.get().isFinishing)
    assertTrue(closable.events.contains(""""name":"onClose""""))
  }

  @Test
  fun becomesClosable() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    listOf<(ActivityController<DraraTixFullScreenActivity>) -> Unit>(
        { it.script("DraraTixFullScreen.setClosable(true, false)") },
        { it.script("DraraTixViewController.markClosable(true)") },
        { it.script("DraraTixViewController.adCompleted = true") },
        { shadowOf(connectivity).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) } }
    ).forEach { makeClosable ->
      val ad = start()
      makeClosable(ad)
      ad.back()
      assertTrue(ad.get().isFinishing)
    }
  }

  @Test
  fun publishesResumeAndPauseWithTheViewingId() {
    val ad = start()
    assertTrue(ad.events.contains("""{"state":"INPROGRESS"}"""))
    ad.script("DraraTixViewController.sendViewingId('v1')")
    ad.pause().resume()
    ShadowLooper.idleMainLooper()
    val events = ad.events
    listOf("""{"event":"onPause"}""", """{"state":"BACKGROUNDED","viewingId":"v1"}""", """{"visible":true}""",
        """{"event":"onResume"}""", """{"state":"INPROGRESS","viewingId":"v1"}""").forEach { assertTrue(it, events.contains(it)) }
  }

  @Test
  @Config(qualifiers = "xhdpi")
  fun publishesTheSizeInDpOncePerSize() {
    val ad = start()
    val root = ad.get().viewController.rootLayout
    root.viewTreeObserver.dispatchOnGlobalLayout()
    root.layout(0, 0, 200, 100)
    root.viewTreeObserver.dispatchOnGlobalLayout()
    ShadowLooper.idleMainLooper()
    val sizes = Regex(""""containerSizeChange","message":(\{[^}]*\})""").findAll(ad.events).map { it.groupValues[1] }
    assertEquals(listOf("""{"width":320,"height":470}""", """{"width":100,"height":50}"""), sizes.toList())
  }

  @Test
  @Config(qualifiers = "xhdpi")
  fun customCloseIsOneTrackedPixelThatCloses() {
    val ad = start()
    val root = ad.get().viewController.rootLayout
    val obstructions = ad.get().openMeasurementController.adSession!!.friendlyObstructions
    ad.script("DraraTixViewController.setCustomCloseEnabled(true); DraraTixViewController.setCustomCloseEnabled(true)")
    val close = root.findViewById<View>(R.id.draratix_custom_close)!!
    val params = close.layoutParams as RelativeLayout.LayoutParams
    assertEquals(listOf(2, 2, 30, 30, 2), listOf(params.width, params.height, params.topMargin, params.rightMargin, root.childCount))
    assertEquals(RelativeLayout.TRUE, params.rules[RelativeLayout.ALIGN_PARENT_RIGHT])
    assertEquals(mapOf(close to FriendlyObstructionPurpose.CLOSE_AD), obstructions)

    ad.script("DraraTixViewController.setCustomCloseEnabled(false)")
    assertNull(root.findViewById(R.id.draratix_custom_close))
    assertTrue(obstructions.isEmpty())

    ad.script("DraraTixViewController.setCustomCloseEnabled(true)")
    root.findViewById<View>(R.id.draratix_custom_close)!!.performClick()
    ShadowLooper.idleMainLooper()
    assertTrue(ad.get().isFinishing)
  }
}
