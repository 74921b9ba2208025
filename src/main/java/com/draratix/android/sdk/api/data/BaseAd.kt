/*
 * Reads an ad's JSON. A missing closable is false, and a missing url is an empty string.
 */
package com.draratix.android.sdk.api.data

import org.json.JSONObject

internal class BaseAd(private val ad: JSONObject) {
  fun isClosable(): Boolean = ad.optBoolean("closable")

  fun getWebViewData(): String = ad.optString("url")
}
