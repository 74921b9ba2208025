/*
 * Each method wraps its arguments in the matching event and offers it with tryEmit, which never
 * suspends the script's thread. The Boolean result goes back to the script: it is false when the
 * flow's buffer is full and the event was not taken.
 */
package com.draratix.android.sdk.fullscreen

import kotlinx.coroutines.flow.MutableSharedFlow

// Put into the JS engine as DraraTixFullScreen: each call of the controller script becomes an event.
internal class FullScreenEventBridge(private val events: MutableSharedFlow<FullScreenEvent>) {
  fun showDraraTixBrowser(baseAdId: String) = events.tryEmit(FullScreenEvent.ShowDraraTixBrowser(baseAdId))

  fun showPlatformBrowser(url: String) = events.tryEmit(FullScreenEvent.ShowPlatformBrowser(url))

  fun openOutsideApplication(url: String) = events.tryEmit(FullScreenEvent.OpenOutsideApplication(url))

  fun requestPermissions(permissions: List<String>, requestCode: Int) =
      events.tryEmit(FullScreenEvent.RequestPermissions(permissions, requestCode))

  fun createCalendarEvent(data: String) = events.tryEmit(FullScreenEvent.CreateCalendarEvent(data))

  fun catalogFrameReload(url: String) = events.tryEmit(FullScreenEvent.CatalogFrameReload(url))

  /**
   * A null param is passed on as is.
   */
  fun setRecoveryParam(param: String?) = events.tryEmit(FullScreenEvent.SetRecoveryParam(param))

  fun captureImage() = events.tryEmit(FullScreenEvent.CaptureImage)

  fun setClosable(closable: Boolean, disableDialog: Boolean) =
      events.tryEmit(FullScreenEvent.SetClosable(closable, disableDialog))

  fun finishActivity() = events.tryEmit(FullScreenEvent.FinishActivity)
}
