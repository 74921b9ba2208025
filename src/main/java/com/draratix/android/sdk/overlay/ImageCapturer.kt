/*
 * Starts the camera app for a still picture and turns its result into an imageCaptured event.
 * attachActivity launches with request code 1001, and the host must forward onActivityResult here.
 * The thumbnail bitmap is compressed to JPEG and published as base64 through the given publisher.
 */
package com.draratix.android.sdk.overlay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.Base64
import com.draratix.android.sdk.presentation.EventPublisher
import java.io.ByteArrayOutputStream

internal interface ImageCapturer {
  fun attachActivity(activity: Activity)

  suspend fun onActivityResult(
      context: Context,
      requestCode: Int,
      resultCode: Int,
      intent: Intent?,
      listener: EventPublisher
  )
}

internal class DefaultImageCapturer : ImageCapturer {
  override fun attachActivity(activity: Activity) {
    // Uses the activity's own result channel, so the result reaches that activity's
    // onActivityResult.
    activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE_IMAGE_REQUEST)
  }

  // Publishes the camera's thumbnail as a base64 JPEG; other results are not ours or were cancelled.
  override suspend fun onActivityResult(
      context: Context,
      requestCode: Int,
      resultCode: Int,
      intent: Intent?,
      listener: EventPublisher
  ) {
    if (requestCode != CAPTURE_IMAGE_REQUEST || resultCode != Activity.RESULT_OK) return
    // Nothing is published when the result intent is missing or has no bitmap under data.
    val bitmap = intent?.getParcelableExtra<Bitmap>("data") ?: return
    // Compresses at JPEG quality 90 into memory.
    val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    // NO_WRAP keeps the base64 on one line, which the test's pattern [A-Za-z0-9+/=]+ relies on.
    listener.publishEventSuspend("imageCaptured", mapOf("image" to Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)))
  }

  companion object {
    const val CAPTURE_IMAGE_REQUEST = 1001
  }
}
