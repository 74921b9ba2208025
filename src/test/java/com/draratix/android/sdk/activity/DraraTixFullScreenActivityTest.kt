/*
 * Robolectric tests that run the ad screen through its real onCreate, with the controller script
 * from assets loaded into the activity's own JS engine. Each test calls the script's globals and
 * the injected DraraTixFullScreen and DraraTixViewController objects. It then reads back
 * DraraTix.events, the script's record of published events, each with placement, name and message.
 * Main-scope coroutines run only when the main looper is idled, so every helper that triggers work
 * idles it afterwards.
 */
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
  /**
   * Builds the extras the activity reads, with a space inside one catalog value for the encoding
   * check. setup drives create, start and resume, and a given bundle is handed to onCreate as
   * saved state, as after recreation.
   */
  private fun start(placement: String = "rewarded", closable: Boolean = false, saved: Bundle? = null) =
      Robolectric.buildActivity(DraraTixFullScreenActivity::class.java, Intent()
          .putExtra("placement_name", placement)
          .putExtra("ad", """{"closable": $closable, "url": "https://ads.test/a.html"}""")
          .putExtra("catalog_frame_params", """{"a": "1 2", "b": "x"}"""))
          .let { if (saved == null) it.setup() else it.setup(saved) }.also { ShadowLooper.idleMainLooper() }

  /**
   * Evaluates JS in the activity's engine, then idles so that coroutines the call launched have
   * run before the test looks.
   */
  private fun ActivityController<DraraTixFullScreenActivity>.script(js: String): Any? =
      get().jsEngine.evaluate(js).also { ShadowLooper.idleMainLooper() }

  /**
   * JSEngine turns the JS string into a Kotlin String, so this cast holds.
   */
  private val ActivityController<DraraTixFullScreenActivity>.events
    get() = script("JSON.stringify(DraraTix.events)") as String

  /**
   * Child 0 of the root is the DraraTixWebView holder added in onCreate, and its inner WebView is
   * what the shadows inspect.
   */
  private val ActivityController<DraraTixFullScreenActivity>.webView
    get() = (get().viewController.rootLayout.getChildAt(0) as DraraTixWebView).webView

  /**
   * Goes through the activity's override, which hands Back to the view controller, then lets its
   * coroutines run.
   */
  private fun ActivityController<DraraTixFullScreenActivity>.back() =
      get().onBackPressed().also { ShadowLooper.idleMainLooper() }

  @Test
  fun showsTheAdInItsWebView() {
    val ad = start()
    val root = ad.get().findViewById<RelativeLayout>(R.id.draratix_root_layout)!!
    // Checks the color int of the root layout's background.
    assertEquals(-0x1000000, (root.background as ColorDrawable).color)
    assertTrue(root.getChildAt(0) is DraraTixWebView)
    // The url field of the ad extra is the page loaded.
    assertEquals("https://ads.test/a.html", shadowOf(ad.webView).lastLoadedUrl)
    // Setup started an Open Measurement session on the inner WebView.
    val session = ad.get().openMeasurementController.adSession!!
    assertTrue(session.isStarted && session.adView == ad.webView)

    // Finishing the page load makes the client inject the session data that the script returned
    // for this placement.
    shadowOf(ad.webView).webViewClient.onPageFinished(ad.webView, "https://ads.test/a.html")
    assertEquals("""window.draratixSessionData = {"placement":"rewarded"};""", shadowOf(ad.webView).lastEvaluatedJavascript)
  }

  @Test
  fun closesWithoutSessionData() {
    // With an empty placement name, the screen finishes during setup and publishes onClose.
    val ad = start(placement = "")
    assertTrue(ad.get().isFinishing)
    assertTrue(ad.events.contains(""""name":"onClose""""))
  }

  @Test
  fun backUnwindsHistoryThenClosesOnlyAClosableAd() {
    val ad = start()
    // With history, Back steps the page back once instead of closing.
    shadowOf(ad.webView).setCanGoBack(true)
    ad.back()
    assertEquals(1, shadowOf(ad.webView).goBackInvocations)
    shadowOf(ad.webView).setCanGoBack(false)
    // Without history, a non-closable ad stays open.
    ad.back()
    assertFalse(ad.get().isFinishing)

    // A closable ad closes on Back and tells the script with onClose.
    val closable = start(closable = true)
    closable.back()
    assertTrue(closable.get().isFinishing)
    assertTrue(closable.events.contains(""""name":"onClose""""))
  }

  @Test
  fun becomesClosable() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    // Four ways to make the ad closable, each tried on a fresh screen: the bridge's setClosable,
    // markClosable, setting adCompleted from the script, and losing the network.
    listOf<(ActivityController<DraraTixFullScreenActivity>) -> Unit>(
        { it.script("DraraTixFullScreen.setClosable(true, false)") },
        { it.script("DraraTixViewController.markClosable(true)") },
        { it.script("DraraTixViewController.adCompleted = true") },
        { shadowOf(connectivity).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) } }
    ).forEach { makeClosable ->
      val ad = start()
      // In the network case, onLost on every registered callback reaches the controller through
      // NetworkConnectionMonitor as onConnectionChanged(false).
      makeClosable(ad)
      ad.back()
      assertTrue(ad.get().isFinishing)
    }
  }

  @Test
  fun publishesResumeAndPauseWithTheViewingId() {
    val ad = start()
    // The resume during setup publishes INPROGRESS before any viewing id exists, so that key is
    // absent.
    assertTrue(ad.events.contains("""{"state":"INPROGRESS"}"""))
    ad.script("DraraTixViewController.sendViewingId('v1')")
    // Once the id is set, a pause and resume publish lifecycle, progress and visibility events
    // that carry it.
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
    // Dispatching at the unchanged setup size must add no second entry for it.
    root.viewTreeObserver.dispatchOnGlobalLayout()
    // Laying out at 200 by 100 px gives 100 by 50 dp at density 2, the second expected entry.
    root.layout(0, 0, 200, 100)
    root.viewTreeObserver.dispatchOnGlobalLayout()
    ShadowLooper.idleMainLooper()
    val sizes = Regex(""""containerSizeChange","message":(\{[^}]*\})""").findAll(ad.events).map { it.groupValues[1] }
    // Exactly two entries, one per distinct size, shows that repeated layouts at one size publish
    // once.
    assertEquals(listOf("""{"width":320,"height":470}""", """{"width":100,"height":50}"""), sizes.toList())
  }

  @Test
  @Config(qualifiers = "xhdpi")
  fun customCloseIsOneTrackedPixelThatCloses() {
    val ad = start()
    val root = ad.get().viewController.rootLayout
    val obstructions = ad.get().openMeasurementController.adSession!!.friendlyObstructions
    // Enabling twice must still add only one close view.
    ad.script("DraraTixViewController.setCustomCloseEnabled(true); DraraTixViewController.setCustomCloseEnabled(true)")
    val close = root.findViewById<View>(R.id.draratix_custom_close)!!
    val params = close.layoutParams as RelativeLayout.LayoutParams
    // A 2 px square with 30 px top and right margins is 1 dp and 15 dp at density 2. The root
    // holds only the web view holder and the close view.
    assertEquals(listOf(2, 2, 30, 30, 2), listOf(params.width, params.height, params.topMargin, params.rightMargin, root.childCount))
    assertEquals(RelativeLayout.TRUE, params.rules[RelativeLayout.ALIGN_PARENT_RIGHT])
    // The close view is registered with the measurement session as a close-ad obstruction.
    assertEquals(mapOf(close to FriendlyObstructionPurpose.CLOSE_AD), obstructions)

    ad.script("DraraTixViewController.setCustomCloseEnabled(false)")
    assertNull(root.findViewById(R.id.draratix_custom_close))
    // Disabling removes the view and empties the same obstruction map read above.
    assertTrue(obstructions.isEmpty())

    ad.script("DraraTixViewController.setCustomCloseEnabled(true)")
    // A click on the re-added close view finishes the screen.
    root.findViewById<View>(R.id.draratix_custom_close)!!.performClick()
    ShadowLooper.idleMainLooper()
    assertTrue(ad.get().isFinishing)
  }

  @Test
  fun opensOneOverlayAtATime() {
    val ad = start()
    val shadow = shadowOf(ad.get())
    ad.script("DraraTixFullScreen.showPlatformBrowser('https://p.test/')")
    // This second request arrives while the first overlay is presented and is dropped, so exactly
    // one activity was started.
    ad.script("DraraTixFullScreen.openOutsideApplication('market://o')")
    assertEquals(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://p.test/")).toUri(0), shadow.nextStartedActivity.toUri(0))
    assertNull(shadow.nextStartedActivity)
    // A pause and resume cycle lets the next overlay through.
    ad.pause().resume()
    ad.script("DraraTixFullScreen.openOutsideApplication('market://o')")
    assertEquals("market://o", shadow.nextStartedActivity.dataString)

    ad.pause().resume()
    ad.script("DraraTixFullScreen.showDraraTixBrowser('ad7')")
    val browser = Robolectric.buildActivity(DraraTixBrowserActivity::class.java, shadow.nextStartedActivity).setup().get()
    val page = browser.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
    // The SDK browser receives placement and ad id as extras and puts them into its url's query.
    assertEquals("http://127.0.0.1:8080/browser?placement=rewarded&baseAdId=ad7", shadowOf(page).lastLoadedUrl)

    ad.pause().resume()
    // The description is left out, so only title, location and the epoch-ms times are checked.
    ad.script("""DraraTixFullScreen.createCalendarEvent('{"summary":"Race","location":"Track","start":1000,"end":2000}')""")
    val calendar = shadow.nextStartedActivity
    assertEquals(Intent.ACTION_INSERT, calendar.action)
    assertEquals(listOf("Race", "Track", 1000L, 2000L), listOf(calendar.getStringExtra(CalendarContract.Events.TITLE),
        calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION),
        calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)))
  }

  @Test
  fun requestsPermissionsAndPublishesTheResponse() {
    val ad = start()
    // The script's request code 7 is the code handed to the platform request.
    ad.script("DraraTixFullScreen.requestPermissions(['android.permission.CAMERA'], 7)")
    val request = shadowOf(ad.get()).lastRequestedPermission
    assertEquals(listOf(CAMERA, "7"), listOf(*request.requestedPermissions, request.requestCode.toString()))
    ad.get().onRequestPermissionsResult(7, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
    // An empty grant array, as from a cancelled request, must be published as not granted, right
    // after the granted one.
    ad.get().onRequestPermissionsResult(7, arrayOf(CAMERA), intArrayOf())
    ShadowLooper.idleMainLooper()
    assertTrue(ad.events.contains("""{"granted":true,"permissionId":7}},{"placement":"rewarded","name":"permissionResponse","message":{"granted":false"""))
  }

  @Implements(WebView::class)
  class PostRecordingWebView : ShadowWebView() {
    var posted: String? = null

    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
      posted = url + " " + String(postData)
    }
  }

  @Test
  @Config(shadows = [PostRecordingWebView::class])
  fun reloadsTheCatalogFrameWithItsParams() {
    val ad = start()
    ad.script("DraraTixFullScreen.catalogFrameReload('https://ads.test/catalog')")
    // The catalog params are form-encoded, with the space turned into +, and posted as the body.
    assertEquals("https://ads.test/catalog a=1+2&b=x", Shadow.extract<PostRecordingWebView>(ad.webView).posted)
  }

  @Test
  fun capturesAnImage() {
    val ad = start()
    val shadow = shadowOf(ad.get())
    // The camera intent is started for a result.
    ad.script("DraraTixFullScreen.captureImage(); DraraTixFullScreen.captureImage()")
    val capture = shadow.nextStartedActivityForResult.intent
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
    val photo = Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
    shadow.receiveResult(capture, Activity.RESULT_CANCELED, photo)
    // The cancelled result is ignored, and the OK one with a bitmap under data yields exactly one
    // base64 image event.
    shadow.receiveResult(capture, Activity.RESULT_OK, photo)
    ShadowLooper.idleMainLooper()
    assertEquals(1, Regex(""""name":"imageCaptured","message":\{"image":"[A-Za-z0-9+/=]+"\}""").findAll(ad.events).count())
  }

  @Test
  fun finishesWhenTheScriptAsks() {
    val ad = start()
    // finishActivity from the script finishes the screen. The recovery param set just before it is
    // accepted along the way.
    ad.script("DraraTixFullScreen.setRecoveryParam('r1'); DraraTixFullScreen.finishActivity()")
    assertTrue(ad.get().isFinishing)
  }

  @Test
  fun destroyReportsTheResultThenRemovesTheWebView() {
    val ad = start()
    val webView = ad.webView
    val holder = webView.parent as View
    ad.pause().stop().destroy()
    ShadowLooper.idleMainLooper()
    // onDestroy's lifecycle event is followed directly by adFinished with completed false.
    assertTrue(ad.events.contains("""{"event":"onDestroy"}},{"placement":"rewarded","name":"adFinished","message":{"completed":false}}"""))
    // The script's flushed value reads 1 after destroy. Rhino hands the number back as a Double.
    assertEquals(1.0, ad.script("DraraTix.flushed"))
    // The holder is still attached right after destroy. Only after a second of main-looper time is
    // it detached and the WebView destroyed.
    assertTrue(holder.parent != null)
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    assertTrue(holder.parent == null && shadowOf(webView).wasDestroyCalled())
    // Overlay requests after destroy start nothing.
    ad.script("DraraTixFullScreen.showPlatformBrowser('https://p.test/')")
    assertNull(shadowOf(ad.get()).nextStartedActivity)
  }

  @Test
  fun restoredPayoutIsReportedBeforeTheResult() {
    // A saved payout_complete makes destroy publish payoutComplete, with a null message, right
    // before adFinished.
    val ad = start(saved = Bundle().apply { putBoolean("payout_complete", true) })
    ad.pause().stop().destroy()
    ShadowLooper.idleMainLooper()
    assertTrue(ad.events.contains(""""name":"payoutComplete","message":null},{"placement":"rewarded","name":"adFinished""""))
  }

  @Test
  fun rotationScrollsTheWebViewBack() {
    val ad = start()
    ad.webView.scrollTo(5, 7)
    // A landscape configuration change resets the web view's scroll to the origin.
    ad.configurationChange(Configuration(ad.get().resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
    assertEquals(listOf(0, 0), listOf(ad.webView.scrollX, ad.webView.scrollY))
  }

  @Test
  fun answersThePresentationStatusAndDrivesTheWebView() {
    val ad = start()
    // The presentation status is initial until onFinished is called, then finished.
    assertEquals("initial", ad.script("DraraTixViewController.getPresentationStatus()"))
    ad.script("DraraTixViewController.onFinished()")
    assertEquals("finished", ad.script("DraraTixViewController.getPresentationStatus()"))
    // sendWindowOpen publishes windowOpenAttemptWithData with the url, and the pause and resume
    // calls reach the WebView's own onPause and onResume.
    ad.script("DraraTixViewController.sendWindowOpen('https://w.test/'); DraraTixViewController.pauseWebView()")
    assertTrue(ad.events.contains(""""name":"windowOpenAttemptWithData","message":{"url":"https://w.test/"}"""))
    assertTrue(shadowOf(ad.webView).wasOnPauseCalled())
    ad.script("DraraTixViewController.resumeWebView()")
    assertTrue(shadowOf(ad.webView).wasOnResumeCalled())
  }

  @Test
  fun savesAPhotoToThePicturesDir() {
    val ad = start()
    // The base64 text is decoded and written to a new file in the external pictures directory,
    // which then holds only that file.
    runBlocking { ad.get().viewController.savePhoto(Base64.encodeToString("photo".toByteArray(), Base64.DEFAULT)) }
    val files = ad.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!
    assertEquals(listOf("photo"), files.map { String(it.readBytes()) })
  }

  @Test
  fun internetDialogTellsOfflineFromOnline() {
    val ad = start()
    val controller = ad.get().viewController
    // While a network is active, the dialog shows the ad display error.
    controller.showInternetDialog(ad.get()) {}
    assertEquals(ad.get().getString(R.string.draratix_ad_display_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    controller.dismissDialog()
    assertFalse(controller.isInternetDialogShown())

    var clicked = false
    // With no active network, the no-internet message shows and cannot be cancelled, and its
    // negative button runs the action and dismisses the dialog.
    shadowOf(ad.get().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    controller.showInternetDialog(ad.get()) { clicked = true }
    val offline = ShadowAlertDialog.getLatestAlertDialog()
    assertEquals(ad.get().getString(R.string.draratix_no_internet_error_message), shadowOf(offline).message)
    assertTrue(!shadowOf(offline).isCancelable && controller.isInternetDialogShown())
    offline.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
    ShadowLooper.idleMainLooper()
    assertTrue(clicked && !controller.isInternetDialogShown())
  }
}
