/*
 * A frame layout that holds one JavaScript-enabled web view. initialize keeps the session data and
 * loads the ad url. When a page finishes loading, the client sets pageReady and injects the kept
 * session data into window.
 */
package com.draratix.android.sdk.webview

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

internal class DraraTixWebView(context: Context) : FrameLayout(context) {
  val webView = WebView(context).apply { settings.javaScriptEnabled = true }

  var containingActivity: Activity? = null

  var pageReady = false
    private set

  private var sessionData: String? = null

  init {
    webView.webViewClient = object : WebViewClient() {
      // The session data given to initialize reaches the page once it has loaded.
      override fun onPageFinished(view: WebView, url: String) {
        pageReady = true
        // This runs on every finished page, reloads included. Before initialize there is no data
        // to apply.
        sessionData?.let { applySessionData(it) }
      }
    }
    addView(webView)
  }

  fun initialize(placementName: String, sessionData: String, webViewData: String) {
    this.sessionData = sessionData
    webView.loadUrl(webViewData)
  }

  fun applySessionData(sessionData: String) {
    // The data is spliced in as raw JS, so it must be a JS expression such as the JSON
    // {"placement":"rewarded"}.
    webView.evaluateJavascript("window.draratixSessionData = $sessionData;", null)
  }

  fun loadUrl(url: String, postData: ByteArray) {
    // Sends postData as the body of a POST to url.
    webView.postUrl(url, postData)
  }

  /**
   * After destroy the inner web view must not be used again.
   */
  fun cleanup() {
    webView.destroy()
    containingActivity = null
  }
}
