/*
 * Receives whether a permission request was granted, together with its request code.
 */
package com.draratix.android.sdk.utility

internal interface PermissionResponseHandler {
  fun onPermissionResponse(wasGranted: Boolean, requestCode: Int)
}
