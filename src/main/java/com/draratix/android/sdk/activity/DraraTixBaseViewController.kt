/*
 * Runs a full-screen ad activity around a DraraTix web view. It builds the root layout, starts the
 * web view and measurement session from stored session data, and passes bus events, lifecycle
 * callbacks, layout changes and back presses to the web content as published events. Most
 * interface methods forward to a collaborator passed to the constructor, so callers deal with one
 * object. Coroutines run on the main dispatcher under a supervisor job linked to the caller's
 * scope. The closable, adCompleted and adFinished flags decide when back or close may end the
 * activity, and ensure the result is reported once before onDestroy tears down the web view.
 */
package com.draratix.android.sdk.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.draratix.android.R
import com.draratix.android.sdk.analytics.AdProgressTracker
import com.draratix.android.sdk.analytics.AnalyticsEvent
import com.draratix.android.sdk.analytics.ProgressState
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.api.data.ApiData
import com.draratix.android.sdk.api.data.BaseAd
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.bus.BusEventListener
import com.draratix.android.sdk.bus.FilteredCollector
import com.draratix.android.sdk.bus.createFilteredCollector
import com.draratix.android.sdk.core.js.JSEngine
import com.draratix.android.sdk.fullscreen.FullScreenEvent
import com.draratix.android.sdk.jsAlertDialog.DefaultJSAlertDialogPresenter
import com.draratix.android.sdk.jsAlertDialog.JSAlertDialogBuilder
import com.draratix.android.sdk.jsAlertDialog.JSAlertDialogHost
import com.draratix.android.sdk.jsAlertDialog.JSAlertDialogPresenter
import com.draratix.android.sdk.jsAlertDialog.JSAlertDialogWebViewController
import com.draratix.android.sdk.model.toResourceRequestParams
import com.draratix.android.sdk.mvp.DefaultLifecycleEventAdapter
import com.draratix.android.sdk.mvp.LifecycleEventAdapter
import com.draratix.android.sdk.network.NetworkConnectionListener
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.om.OpenMeasurementController
import com.draratix.android.sdk.overlay.DefaultDraraTixOverlay
import com.draratix.android.sdk.overlay.DefaultImageCapturer
import com.draratix.android.sdk.overlay.DraraTixOverlay
import com.draratix.android.sdk.overlay.ImageCapturer
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.AdState
import com.draratix.android.sdk.presentation.AdStateTracker
import com.draratix.android.sdk.presentation.EventPublisher
import com.draratix.android.sdk.presentation.createEventPublisher
import com.draratix.android.sdk.utility.AlertPresenter
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.PermissionResponseHandler
import com.draratix.android.sdk.utility.toDp
import com.draratix.android.sdk.utility.toPx
import com.draratix.android.sdk.webview.DraraTixWebView
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose
import kotlin.coroutines.CoroutineContext
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base controller that subclasses extend through the open hooks (page, message and async
 * handlers). Default parameters may only use parameters declared before them: eventPublisher is
 * built from jsEngine and placementName, and lifecycleEventAdapter is built from that
 * eventPublisher. Moving a parameter above the ones it depends on would break these defaults.
 */
internal abstract class DraraTixBaseViewController(
    protected val activity: AppCompatActivity,
    protected val savedInstanceState: Bundle?,
    protected val resultCallback: ResultCallback,
    private val activityResultListener: ActivityResultListener,
    protected var placementName: String,
    protected val powerSaveMode: PowerSaveModeListener,
    protected val adProgressTracking: AdProgressTracker,
    protected val webView: DraraTixWebView,
    protected val openMeasurementController: OpenMeasurementController?,
    protected val baseAd: BaseAd,
    scope: CoroutineScope,
    private val assert: ThreadAssert,
    protected val networkConnectionMonitor: NetworkConnectionMonitor,
    private val internetConnectionDialog: AlertPresenter,
    parentJob: Job? = scope.coroutineContext[Job],
    private val job: Job = SupervisorJob(parentJob),
    private val adStateTracker: AdStateTracker,
    jsEngine: JSEngine,
    fullScreenFlow: SharedFlow<FullScreenEvent>,
    protected val eventPublisher: EventPublisher = createEventPublisher(jsEngine, placementName),
    protected val lifecycleEventAdapter: LifecycleEventAdapter = DefaultLifecycleEventAdapter(eventPublisher, scope),
    private val filteredCollector: FilteredCollector<FullScreenEvent> = createFilteredCollector(fullScreenFlow, scope),
    protected val draraTixOverlay: DraraTixOverlay = DefaultDraraTixOverlay(activity, overlayEnabled = true),
    private val catalogFrameParams: String,
    private val imageCapturer: ImageCapturer = DefaultImageCapturer()
) : ViewTreeObserver.OnGlobalLayoutListener, LifecycleObserver, JSAlertDialogHost, JSAlertDialogWebViewController,
    CoroutineScope, AlertPresenter, NetworkConnectionListener, AdStateTracker, EventPublisher, LifecycleEventAdapter,
    FilteredCollector<FullScreenEvent>, BusEventListener<FullScreenEvent>, DraraTixOverlay, PermissionResponseHandler,
    ImageCapturer {

  // Backs coroutineContext, so every launch in this class runs on the main thread. Because job is
  // a SupervisorJob under the caller's job, one failing child does not cancel its siblings, while
  // cancelling the caller's scope cancels them all.
  private val viewScope: CoroutineScope =
      CoroutineScope(job + Dispatchers.Main + CoroutineName("DraraTixBaseViewController"))

  // View Controller state
  private var jsAlertDialog: JSAlertDialogPresenter = DefaultJSAlertDialogPresenter(JSAlertDialogBuilder(), this, this)

  // Set only by setupLayout. Reading rootLayout or adViewLayoutParams before that call throws
  // UninitializedPropertyAccessException.
  private lateinit var layout: RelativeLayout
  private lateinit var adViewLayout: RelativeLayout.LayoutParams

  // The parameter for the recovery request
  private var recoveryParam: String? = null

  // Restored from the saved bundle. When true, finishAdFlow reports the payout before it reports
  // the result.
  private var payoutComplete = false
  private var thankYouUrl: String? = null
  private var viewingId: String? = null

  // Indicates that the 'close' command has been initiated by the view controller.
  private var closeStarted = false

  var alertDialog: AlertDialog? = null

  // Set once the dialog has been disabled through setClosable.
  private var disableDialog = false

  // Guards finishAdFlow so the listener gets its result only once, even though both onDestroy and
  // callers may trigger it.
  private var adFinished = false

  lateinit var apiData: ApiData

  // Runs after viewScope and the fields above are initialized but before adCompleted, adState and
  // closable, so the launched coroutines here must not depend on those until they run later on the
  // main dispatcher.
  init {
    val sessionData = loadSessionData()

    // Without session data the controller closes right away: sendAnalyticsEvent switches to the
    // main dispatcher and calls sendOnCloseAndFinish.
    if (sessionData == null) {
      launch {
        sendAnalyticsEvent(AnalyticsEvent.UNKNOWN)
      }
    } else {
      startOmSession(sessionData)
      webView.containingActivity = activity
      // If a page is already loaded in the reused web view, only the session data is applied;
      // otherwise the web view is initialized for this placement with the ad's web view data.
      if (webView.pageReady) {
        webView.applySessionData(sessionData)
      } else {
        webView.initialize(placementName, sessionData, baseAd.getWebViewData())
      }
    }
  }

  // Only a change from false to true forces closable on. Setting it back to false leaves closable
  // unchanged.
  var adCompleted: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
    if (oldValue != newValue && newValue) {
      closable = true
    }
  }

  // Every assignment is forwarded to adStateTracker, including one that repeats the current state.
  var adState: AdState by Delegates.observable<AdState>(AdState.Initial) { _, _, newValue ->
    trackAdState(newValue)
  }

  // Starts from the ad's own setting. setClosable, markClosable, lost connectivity and completion
  // of the ad can change it later.
  private var closable = baseAd.isClosable()

  // Starts at -1, which no real layout width or height matches, so the first onGlobalLayout always
  // publishes a size event.
  var lastWidth = -1
    private set

  var lastHeight = -1
    private set

  open fun onFinished() {
    markAdStateFinished()
  }

  /**
   * Finishes up any loose ends and notifies listeners of the activity's result.
   */
  fun finishAdFlow() {
    // The check and the flag are handled in one coroutine on the main dispatcher. A second call
    // after the first has run finds adFinished true and reports nothing.
    launch {
      if (!adFinished) {
        if (payoutComplete) {
          activityResultListener.reportPayoutComplete()
        }

        activityResultListener.reportResult(adCompleted)
        adFinished = true
      }
    }
  }

  // Collected events are cleared and dialogs dismissed first, so nothing reacts to new bus events
  // or shows UI while teardown runs.
  open fun onDestroy() {
    logEvent(ON_DESTROY_LIFECYCLE_EVENT)
    filteredCollector.clearEvents()
    alertDialog?.dismiss()
    internetConnectionDialog.dismissDialog()

    finishAdFlow()

    // Pending events are flushed, then there is a one-second wait before the web view is removed
    // from the root layout and cleaned up. cancelChildren comes last, so it also cancels this
    // coroutine only after cleanup is done.
    this.launch {
      eventPublisher.flushEvents()

      delay(1000)

      // cleanup
      webView.parent?.let { rootLayout.removeView(webView) }
      webView.cleanup()
      job.cancelChildren()
    }
  }

  open fun onPause() {
    logEvent(ON_PAUSE_ACTIVITY_LIFECYCLE_EVENT)
  }

  open fun onResume() {
    logEvent(ON_RESUME_ACTIVITY_LIFECYCLE_EVENT)

    // Tells the web content that the container is visible again and marks the overlay as no longer
    // presented. onPause only logs.
    this.launch {
      eventPublisher.publishEventSuspend(
          CONTAINER_VISIBLE_EVENT, mapOf(
          "visible" to true
      )
      )
    }

    draraTixOverlay.setOverlayPresented(false)
  }

  // Must run on the main thread. It creates the black, full-size root layout that rootLayout,
  // custom close and onGlobalLayout rely on.
  open fun setupLayout() {
    assert.runningOnMainThread()
    // Create the layout, assign an ID, and set the layout parameters
    layout = RelativeLayout(activity).apply {
      id = R.id.draratix_root_layout
      setBackgroundColor(Color.BLACK)
    }

    adViewLayout = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
    ).apply {
      addRule(RelativeLayout.CENTER_IN_PARENT)
    }

    activity.setContentView(layout, adViewLayout)
  }

  open fun markAdStateFinished() {
    adState = AdState.Finished
  }

  override suspend fun onActivityResult(
      context: Context,
      requestCode: Int,
      resultCode: Int,
      intent: Intent?,
      listener: EventPublisher
  ) {
    return imageCapturer.onActivityResult(
        context,
        requestCode,
        resultCode,
        intent,
        listener
    )
  }

  // Whatever event is passed, this switches to the main dispatcher and closes through
  // sendOnCloseAndFinish.
  suspend fun sendAnalyticsEvent(event: AnalyticsEvent) {
    withContext(Dispatchers.Main) {
      sendOnCloseAndFinish()
    }
  }

  override fun publishEvent(eventName: String, message: Map<String, Any>?): Any? {
    return eventPublisher.publishEvent(eventName, message)
  }

  override suspend fun publishEventSuspend(name: String, message: Map<String, Any>?): Any? {
    return eventPublisher.publishEventSuspend(name, message)
  }

  override suspend fun flushEvents() {
    return eventPublisher.flushEvents()
  }

  override fun attachActivity(activity: Activity) {
    imageCapturer.attachActivity(activity)
  }

  override fun showInternetDialog(activity: Activity, onClickAction: () -> Unit) {
    internetConnectionDialog.showInternetDialog(activity, onClickAction)
  }

  open fun onConfigurationChanged(newConfig: Configuration) {
    webView.webView.scrollTo(0, 0)
  }

  /**
   * Restore the state from the [Bundle].
   */
  open fun restoreState(savedInstanceState: Bundle) {
    // Missing keys give false or null, so a bundle without them resets these fields.
    payoutComplete = savedInstanceState.getBoolean("payout_complete")
    recoveryParam = savedInstanceState.getString("recovery_param")
    thankYouUrl = savedInstanceState.getString("thank_you_url")
    viewingId = savedInstanceState.getString("viewing_id")
  }

  override fun startCollecting(eventListener: BusEventListener<FullScreenEvent>, identifier: String?) {
    filteredCollector.startCollecting(eventListener, identifier)
  }

  override fun trackAdState(adState: AdState) {
    adStateTracker.trackAdState(adState)
  }

  // Sends each bus event to its handler. Suspending handlers and progress tracking are launched in
  // new coroutines so this method returns at once. Non-suspending ones run inline on the caller's
  // thread.
  override fun onEvent(event: FullScreenEvent) {
    when (event) {
      is FullScreenEvent.ShowDraraTixBrowser -> {
        showDraraTixBrowser(placementName, event.baseAdId)
      }
      is FullScreenEvent.ShowPlatformBrowser -> {
        showPlatformBrowser(event.url)
        this.launch {
          trackPlatformBrowser()
        }
      }
      is FullScreenEvent.OpenOutsideApplication -> {
        openOutsideApplication(event.url)
      }
      is FullScreenEvent.AsyncAction -> {
        this.launch {
          handleAsyncAction(event)
        }
      }
      is FullScreenEvent.PageStarted -> {
        onPageStarted(event.url)
      }
      is FullScreenEvent.PageFinished -> {
        onPageFinished(event.url)
      }
      is FullScreenEvent.JsMessage -> {
        onJsMessage(
            event.message,
            event.lineNumber,
            event.url
        )
      }
      is FullScreenEvent.RequestPermissions -> {
        // The grant result comes back through onPermissionResponse, which publishes it with the
        // same request code as permissionId.
        ActivityCompat.requestPermissions(
            activity,
            event.permissions.toTypedArray(),
            event.requestCode
        )
      }
      is FullScreenEvent.CreateCalendarEvent -> {
        createCalendarEvent(event.data)
      }
      is FullScreenEvent.AsyncRequest -> {
        this.launch {
          handleAsyncRequest(event)
        }
      }
      is FullScreenEvent.CatalogFrameReload -> {
        val url = event.url
        // The stored catalog parameters are converted with toResourceRequestParams and passed to
        // loadUrl as UTF-8 bytes along with the event's url.
        val params = catalogFrameParams.toResourceRequestParams()

        DraraTixLog.d(
            """
              catalogFrameReload
                url: $url
                params: $params
            """.trimIndent()
        )

        webView.loadUrl(url, params.toByteArray(Charsets.UTF_8))
      }
      is FullScreenEvent.SetRecoveryParam -> {
        recoveryParam = event.param
      }
      is FullScreenEvent.CaptureImage -> {
        // Attaches the activity to the image capturer, whose onActivityResult later handles the
        // result.
        attachActivity(activity)
      }
      is FullScreenEvent.AsyncNotice -> {
        this.launch { handleAsyncNotice() }
      }
      is FullScreenEvent.SetClosable -> {
        setClosable(event.closable, event.disableDialog)
      }
      // This branch has no data, so it is matched by equality rather than an is check.
      FullScreenEvent.FinishActivity -> activity.finish()
    }
  }

  open fun onJsMessage(message: String, lineNumber: Int, url: String) {
  }

  // Publishes permissionResponse with granted set to the result and permissionId set to the
  // request code, for example {granted=true, permissionId=7}.
  override fun onPermissionResponse(wasGranted: Boolean, requestCode: Int) {
    DraraTixLog.d("onPermissionResponse - $requestCode")
    this.launch {
      eventPublisher.publishEventSuspend(
          PERMISSION_RESPONSE,
          mapOf(REQUESTED_PERMISSION_GRANTED to wasGranted, "permissionId" to requestCode)
      )
    }
  }

  /**
   * Allows the close event to be sent.
   */
  open fun setClosable(value: Boolean, disable: Boolean) {
    // disableDialog can only be switched on here: calling with disable false leaves an earlier
    // true in place. closable always takes the new value.
    DraraTixLog.d("setClosable $value disableDialog $disable")

    if (disable) {
      this.disableDialog = disable
    }

    this.closable = value
  }

  override fun pauseWebView() {
    webView.webView.onPause()
  }

  override fun logEvent(event: String) {
    lifecycleEventAdapter.logEvent(event)
  }

  // Losing connectivity makes the ad closable so the user is not stuck. Regaining it does not make
  // the ad non-closable again.
  override fun onConnectionChanged(isConnected: Boolean) {
    if (!isConnected) {
      DraraTixLog.d("No internet connection detected.")
      closable = true
    }
  }

  // Runs only if this object is registered as an observer of a lifecycle, and clears any JS alert
  // dialog when that lifecycle is destroyed.
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun clearJSAlertDialog() {
    jsAlertDialog.clear()
  }

  override fun createCalendarEvent(data: String) {
    draraTixOverlay.createCalendarEvent(data)
  }

  open fun onPageStarted(url: String) {
  }

  override fun resumeWebView() {
    webView.webView.onResume()
  }

  open fun onPageFinished(url: String) {
  }

  fun sendViewingId(viewingId: String) {
    this@DraraTixBaseViewController.launch {
      adProgressTracking.setViewingId(viewingId)
    }
  }

  fun markClosable(value: Boolean) {
    closable = value
  }

  // Runs later on the main dispatcher. Nothing happens when there is no measurement controller.
  open fun startOmSession(sessionData: String) {
    launch {
      DraraTixLog.d("startOMSession")
      openMeasurementController?.startSession(sessionData, webView.webView)
    }
  }

  override val coroutineContext: CoroutineContext
    get() = viewScope.coroutineContext

  @RetainMethodSignature
  override fun getPresentationStatus(): String {
    return adStateTracker.getPresentationStatus()
  }

  open fun onWebTrafficJson(webTrafficJsonString: String) {
  }

  fun setCustomCloseEnabled(enabled: Boolean) {
    if (enabled) {
      enableCustomClose()
    } else {
      disableCustomClose()
    }
  }

  private fun enableCustomClose() {
    // Returns early if the view already exists, so enabling twice adds only one close target.
    if (rootLayout.findViewById<View>(R.id.draratix_custom_close) != null) {
      DraraTixLog.d("Custom close already enabled.")
      return
    }

    // A tiny view with no drawn content that closes the ad through sendAnalyticsEvent when
    // clicked.
    val customClose = View(activity).apply {
      id = R.id.draratix_custom_close
      setOnClickListener { onCloseButtonClick(it) }
    }

    // Size and margins are converted with toPx: 1 by 1, pinned top-right with 15 as top and right
    // margin.
    val customCloseLayoutParams = RelativeLayout.LayoutParams(
        1.toPx(baseContext),
        1.toPx(baseContext)
    ).apply {
      addRule(RelativeLayout.ALIGN_PARENT_TOP)
      addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
      setMargins(0, 15.toPx(activity), 15.toPx(activity), 0)
    }

    rootLayout.addView(
        customClose,
        customCloseLayoutParams
    )

    // Registered with the measurement controller as a close-ad friendly obstruction.
    // disableCustomClose removes the same view from it.
    openMeasurementController?.addFriendlyObstruction(
        customClose, FriendlyObstructionPurpose.CLOSE_AD, "1x1 Close Ad Tracking Pixel"
    )
  }

  // Does nothing if custom close was never enabled.
  private fun disableCustomClose() {
    rootLayout.findViewById<View>(R.id.draratix_custom_close)?.let { customClose ->
      rootLayout.removeView(customClose)
      openMeasurementController?.removeFriendlyObstruction(customClose)
    }
  }

  override fun isInternetDialogShown(): Boolean {
    return internetConnectionDialog.isInternetDialogShown()
  }

  fun sendWindowOpen(url: String) {
    launch {
      eventPublisher.publishEventSuspend("windowOpenAttemptWithData", mapOf("url" to url))
    }
  }

  override fun loadSessionData(): String? {
    return eventPublisher.loadSessionData()
  }

  // Web history comes first: back walks the web view's history until none is left. Only then does
  // back close the ad, and only if it is closable or completed. Otherwise it just logs.
  open fun onBackPressed() {
    if (webView.webView.canGoBack()) {
      webView.webView.goBack()
    } else if (closable || adCompleted) {
      launch {
        sendAnalyticsEvent(AnalyticsEvent.BACK_PRESSED)
      }
    } else {
      DraraTixLog.d("This ad is non-closable.")
    }
  }

  // Publishes only when the size changes. For example, a first layout at 1080 by 1920 replaces the
  // -1 values and publishes both (converted with toDp), and later layouts at the same size publish
  // nothing.
  override fun onGlobalLayout() {
    val currentWidth = rootLayout.width
    val currentHeight = rootLayout.height

    if (lastHeight != currentHeight || lastWidth != currentWidth) {
      lastHeight = currentHeight
      lastWidth = currentWidth

      this.launch {
        eventPublisher.publishEventSuspend(
            CONTAINER_SIZE_CHANGE,
            mapOf(
                "width" to lastWidth.toDp(baseContext),
                "height" to lastHeight.toDp(baseContext)
            )
        )
      }
    }
  }

  override fun openOutsideApplication(url: String) {
    draraTixOverlay.openOutsideApplication(url)
  }

  override fun dismissDialog() {
    internetConnectionDialog.dismissDialog()
  }

  override fun clearEvents() {
    filteredCollector.clearEvents()
  }

  override suspend fun savePhoto(encodedImage: String) {
    return draraTixOverlay.savePhoto(encodedImage)
  }

  // Like clearJSAlertDialog, these two progress reports run only when registered as a lifecycle
  // observer: pause reports BACKGROUNDED and resume reports INPROGRESS.
  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  open fun sendBackgroundedProgressEvent() {
    this@DraraTixBaseViewController.launch {
      adProgressTracking.sendProgressEvent(ProgressState.BACKGROUNDED)
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  open fun sendInProgressTrackingEvent() {
    this@DraraTixBaseViewController.launch {
      adProgressTracking.sendProgressEvent(ProgressState.INPROGRESS)
    }
  }

  override fun setOverlayPresented(presented: Boolean) {
    draraTixOverlay.setOverlayPresented(presented)
  }

  override fun showDraraTixBrowser(placementName: String, baseAdId: String) {
    draraTixOverlay.showDraraTixBrowser(placementName, baseAdId)
  }

  override fun showPlatformBrowser(url: String) {
    draraTixOverlay.showPlatformBrowser(url)
  }

  // Must run on the main thread. The onClose publish is only launched here, so it runs after the
  // activity has been told to finish. The measurement session is ended before finish.
  open fun sendOnCloseAndFinish() {
    assert.runningOnMainThread()
    this@DraraTixBaseViewController.launch {
      publishEventSuspend("onClose")
    }

    closeStarted = true
    openMeasurementController?.endSession()
    activity.finish()
  }

  private fun onCloseButtonClick(view: View) {
    this@DraraTixBaseViewController.launch {
      sendAnalyticsEvent(AnalyticsEvent.NATIVE_CLOSE_BUTTON)
    }
  }

  val baseContext: Context
    get() = activity.baseContext

  // Asserts the main thread on each read. Both this and adViewLayoutParams need setupLayout to
  // have run first.
  val rootLayout: ViewGroup
    get() {
      assert.runningOnMainThread()
      return layout
    }

  val adViewLayoutParams: RelativeLayout.LayoutParams
    get() {
      assert.runningOnMainThread()
      return adViewLayout
    }

  protected open suspend fun trackPlatformBrowser() {
  }

  protected open suspend fun handleAsyncAction(event: FullScreenEvent.AsyncAction) {
  }

  protected open suspend fun handleAsyncRequest(event: FullScreenEvent.AsyncRequest) {
  }

  protected open suspend fun handleAsyncNotice() {
  }

  // Callback with a single integer result.
  internal interface ResultCallback {
    fun onResult(result: Int)
  }

  companion object {
    internal const val ON_PAUSE_ACTIVITY_LIFECYCLE_EVENT = "onPause"
    internal const val ON_RESUME_ACTIVITY_LIFECYCLE_EVENT = "onResume"
    private const val ON_DESTROY_LIFECYCLE_EVENT = "onDestroy"
    private const val PERMISSION_RESPONSE = "permissionResponse"
    private const val REQUESTED_PERMISSION_GRANTED = "granted"
    private const val CONTAINER_VISIBLE_EVENT = "containerVisibleChange"
    private const val CONTAINER_SIZE_CHANGE = "containerSizeChange"
  }
}
