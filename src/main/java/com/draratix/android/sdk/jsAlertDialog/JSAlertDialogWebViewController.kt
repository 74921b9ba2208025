/*
 * Two calls that pause and resume a web view.
 */
package com.draratix.android.sdk.jsAlertDialog

internal interface JSAlertDialogWebViewController {
  fun pauseWebView()

  fun resumeWebView()
}
