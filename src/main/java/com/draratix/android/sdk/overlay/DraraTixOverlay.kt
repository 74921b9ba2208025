/*
 * Starts the activities the controller script asks for: the SDK browser, a viewer for a url, and a
 * calendar insert. It also saves photos. Every start goes through present, which checks
 * overlayEnabled and overlayPresented. The first request sets the flag, and later ones are
 * dropped, not queued, until the owner calls setOverlayPresented(false).
 */
package com.draratix.android.sdk.overlay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.CalendarContract
import android.util.Base64
import com.draratix.android.sdk.activity.DraraTixBrowserActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal interface DraraTixOverlay {
  fun showDraraTixBrowser(placementName: String, baseAdId: String)

  fun showPlatformBrowser(url: String)

  fun openOutsideApplication(url: String)

  fun createCalendarEvent(data: String)

  fun setOverlayPresented(presented: Boolean)

  suspend fun savePhoto(encodedImage: String)
}

internal class DefaultDraraTixOverlay(
    private val activity: Activity,
    private val overlayEnabled: Boolean
) : DraraTixOverlay {
  /**
   * True from a successful present until setOverlayPresented(false) is called.
   */
  private var overlayPresented = false

  // One overlay at a time: another is presented only once setOverlayPresented(false) was called.
  private fun present(intent: Intent) {
    // With overlays disabled nothing starts and the flag is left untouched.
    if (overlayEnabled && !overlayPresented) {
      overlayPresented = true
      activity.startActivity(intent)
    }
  }

  override fun showDraraTixBrowser(placementName: String, baseAdId: String) {
    // The extra keys match the ones DraraTixBrowserActivity reads.
    present(Intent(activity, DraraTixBrowserActivity::class.java)
        .putExtra("placement_name", placementName)
        .putExtra("base_ad_id", baseAdId))
  }

  override fun showPlatformBrowser(url: String) {
    // Handled exactly like openOutsideApplication: an ACTION_VIEW of the parsed url.
    present(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
  }

  override fun openOutsideApplication(url: String) {
    present(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
  }

  // data: {summary, description, location, start, end}, with start and end in epoch ms.
  override fun createCalendarEvent(data: String) {
    // Malformed JSON throws JSONException here. Missing text fields become empty strings and
    // missing times become 0, while start 1000 and end 2000 pass through unchanged.
    val event = JSONObject(data)
    present(Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
        .putExtra(CalendarContract.Events.TITLE, event.optString("summary"))
        .putExtra(CalendarContract.Events.DESCRIPTION, event.optString("description"))
        .putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"))
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.optLong("start"))
        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.optLong("end")))
  }

  override fun setOverlayPresented(presented: Boolean) {
    overlayPresented = presented
  }

  override suspend fun savePhoto(encodedImage: String) {
    withContext(Dispatchers.IO) {
      // Runs on the IO dispatcher, so the caller's thread is not blocked. When external storage is
      // unavailable this is null, and createTempFile then uses the default temp directory.
      val pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
      // createTempFile picks a fresh draratix...jpg name each time, so saves never overwrite one
      // another. Invalid base64 throws IllegalArgumentException.
      File.createTempFile("draratix", ".jpg", pictures).writeBytes(Base64.decode(encodedImage, Base64.DEFAULT))
    }
  }
}
