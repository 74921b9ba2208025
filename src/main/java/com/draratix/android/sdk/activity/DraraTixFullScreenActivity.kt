/*
 * Hosts a full-screen ad. onCreate loads the controller script from assets into a fresh JS engine
 * and gives it DraraTixFullScreen, whose calls become FullScreenEvents on a shared flow. It then
 * builds the view controller from the intent's placement_name, ad and catalog_frame_params extras,
 * and only at the end gives the script DraraTixViewController. The view controller collects that
 * flow, observes the lifecycle and hears network changes and layout passes. The activity forwards
 * Back, configuration, permission and activity results to it, and reports the payout and the
 * result back to the script as events.
 */
package com.draratix.android.sdk.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.analytics.AdProgressTracker
import com.draratix.android.sdk.api.data.BaseAd
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JSEngine
import com.draratix.android.sdk.fullscreen.FullScreenEvent
import com.draratix.android.sdk.fullscreen.FullScreenEventBridge
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.om.OpenMeasurementController
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.DefaultAdStateTracker
import com.draratix.android.sdk.presentation.createEventPublisher
import com.draratix.android.sdk.utility.ErrorDialog
import com.draratix.android.sdk.webview.DraraTixWebView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

// The ad screen that Android launches: it joins the view controller to the controller script and
// forwards the activity's callbacks to it.
internal class DraraTixFullScreenActivity : AppCompatActivity(), DraraTixBaseViewController.ResultCallback,
    ActivityResultListener {

  /**
   * Set in onCreate, and tests evaluate scripts through it, so reading it before onCreate throws
   * UninitializedPropertyAccessException.
   */
  internal lateinit var jsEngine: JSEngine
  internal lateinit var viewController: DraraTixBaseViewController
  internal val openMeasurementController = OpenMeasurementController()
  /**
   * Built with this activity as context. It registers only when onCreate calls startMonitoring and
   * unregisters in onDestroy.
   */
  private val networkConnectionMonitor = NetworkConnectionMonitor(this)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A missing extra becomes the empty placement name.
    val placementName = intent.getStringExtra("placement_name").orEmpty()
    // The script is evaluated before any interface is added, so its top-level code cannot reach
    // DraraTixFullScreen or DraraTixViewController.
    jsEngine = JSEngine().apply { evaluate(assets.open("draratix_controller.js").reader().readText()) }
    // The flow keeps no replay. With 16 extra slots, up to 16 events can wait for the collector
    // before tryEmit starts returning false, and events emitted while nothing collects are not
    // kept.
    val events = MutableSharedFlow<FullScreenEvent>(extraBufferCapacity = 16)
    jsEngine.addJavascriptInterface(FullScreenEventBridge(events), "DraraTixFullScreen")
    val eventPublisher = createEventPublisher(jsEngine, placementName)
    val activity = this
    val webView = DraraTixWebView(this)

    // A missing ad extra becomes {}, which gives a BaseAd that is not closable and has an empty
    // url. Missing catalog params also default to {}.
    val controller = object : DraraTixBaseViewController(
        activity = activity,
        savedInstanceState = savedInstanceState,
        resultCallback = activity,
        activityResultListener = activity,
        placementName = placementName,
        powerSaveMode = PowerSaveModeListener(),
        adProgressTracking = AdProgressTracker(eventPublisher),
        webView = webView,
        openMeasurementController = openMeasurementController,
        baseAd = BaseAd(JSONObject(intent.getStringExtra("ad") ?: "{}")),
        scope = MainScope(),
        assert = ThreadAssert(),
        networkConnectionMonitor = networkConnectionMonitor,
        internetConnectionDialog = ErrorDialog(),
        adStateTracker = DefaultAdStateTracker(),
        jsEngine = jsEngine,
        fullScreenFlow = events,
        eventPublisher = eventPublisher,
        catalogFrameParams = intent.getStringExtra("catalog_frame_params") ?: "{}"
    ) {}
    viewController = controller

    // Runs before the lines below, which use the controller's rootLayout and adViewLayoutParams.
    controller.setupLayout()
    controller.rootLayout.addView(webView, controller.adViewLayoutParams)
    controller.rootLayout.viewTreeObserver.addOnGlobalLayoutListener(controller)
    lifecycle.addObserver(controller)
    // State is restored only when the activity is recreated. The test shows that a restored
    // payout_complete is reported on destroy.
    savedInstanceState?.let { controller.restoreState(it) }
    // The controller is both the collector's owner and its listener, keyed by the placement name
    // as identifier.
    controller.startCollecting(controller, placementName)
    networkConnectionMonitor.startMonitoring(controller)
    // Added last, so the script can reach the controller only once it is fully wired.
    jsEngine.addJavascriptInterface(controller, "DraraTixViewController")
  }

  override fun onResume() {
    super.onResume()
    viewController.onResume()
  }

  override fun onPause() {
    super.onPause()
    viewController.onPause()
  }

  override fun onDestroy() {
    // The controller is torn down before network monitoring stops and before super.onDestroy runs.
    viewController.onDestroy()
    networkConnectionMonitor.stopMonitoring()
    super.onDestroy()
  }

  @Deprecated("Forwarded to the view controller, which decides whether Back closes the ad.")
  override fun onBackPressed() {
    // There is no super call, so the platform's default finish never runs from here. Closing
    // depends only on the controller.
    viewController.onBackPressed()
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    viewController.onConfigurationChanged(newConfig)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // For example, [GRANTED] gives true. The empty array of a cancelled request gives false, and
    // so does any denied entry.
    val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    viewController.onPermissionResponse(granted, requestCode)
  }

  @Deprecated("The view controller takes the results of the activities it starts.")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // onActivityResult suspends, so it runs as a coroutine in the view controller's scope, with
    // the controller itself passed as the event publisher.
    viewController.launch {
      viewController.onActivityResult(this@DraraTixFullScreenActivity, requestCode, resultCode, data, viewController)
    }
  }

  override fun onResult(result: Int) {
    // Sets the result code Android returns to whoever started this activity.
    setResult(result)
  }

  override suspend fun reportPayoutComplete() {
    viewController.publishEventSuspend("payoutComplete")
  }

  override suspend fun reportResult(completed: Boolean) {
    viewController.publishEventSuspend("adFinished", mapOf("completed" to completed))
  }
}
