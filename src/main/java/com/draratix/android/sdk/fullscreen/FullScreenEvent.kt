/*
 * Requests the controller script can make of the ad screen, one case per kind. Data classes carry
 * the script's arguments. Objects such as CaptureImage and FinishActivity carry none, so each is a
 * single shared instance that can be matched with is or ==.
 */
package com.draratix.android.sdk.fullscreen

internal sealed class FullScreenEvent {
  data class ShowDraraTixBrowser(val baseAdId: String) : FullScreenEvent()
  data class ShowPlatformBrowser(val url: String) : FullScreenEvent()
  data class OpenOutsideApplication(val url: String) : FullScreenEvent()
  object AsyncAction : FullScreenEvent()
  data class PageStarted(val url: String) : FullScreenEvent()
  data class PageFinished(val url: String) : FullScreenEvent()
  data class JsMessage(val message: String, val lineNumber: Int, val url: String) : FullScreenEvent()
  /**
   * requestCode comes back with the answer through onRequestPermissionsResult, and the test sees
   * it published as permissionId.
   */
  data class RequestPermissions(val permissions: List<String>, val requestCode: Int) : FullScreenEvent()
  data class CreateCalendarEvent(val data: String) : FullScreenEvent()
  object AsyncRequest : FullScreenEvent()
  data class CatalogFrameReload(val url: String) : FullScreenEvent()
  data class SetRecoveryParam(val param: String?) : FullScreenEvent()
  object CaptureImage : FullScreenEvent()
  object AsyncNotice : FullScreenEvent()
  data class SetClosable(val closable: Boolean, val disableDialog: Boolean) : FullScreenEvent()
  object FinishActivity : FullScreenEvent()
}
