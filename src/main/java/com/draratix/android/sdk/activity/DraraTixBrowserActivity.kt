/*
 * Shows the SDK's own web page for an ad. DefaultDraraTixOverlay.showDraraTixBrowser puts the
 * extras placement_name and base_ad_id on the intent, and this activity copies them into the query
 * of the url read from a string resource.
 */
package com.draratix.android.sdk.activity

import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.R

// The SDK's in-app browser: a web view on the browser url for this placement and ad.
internal class DraraTixBrowserActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The parameters go in this order, so a base url with no query gets
    // ?placement=...&baseAdId=... added to it.
    val url = Uri.parse(getString(R.string.draratix_browser_url)).buildUpon()
        .appendQueryParameter("placement", intent.getStringExtra("placement_name"))
        .appendQueryParameter("baseAdId", intent.getStringExtra("base_ad_id"))
        .build()
    setContentView(WebView(this).apply { loadUrl(url.toString()) })
  }
}
