/*
 * Holds one extension that turns a JSON string into form parameters.
 */
package com.draratix.android.sdk.model

import java.net.URLEncoder
import org.json.JSONObject

// A JSON object as URL-encoded form parameters: k=v&k2=v2.
internal fun String.toResourceRequestParams(): String {
  val json = JSONObject(this)
  return json.keys().asSequence().joinToString("&") {
    // Keys and values are UTF-8 form-encoded, with space as +. For example, {"a":"1 2","b":"x"}
    // becomes a=1+2&b=x, and {} becomes an empty string.
    URLEncoder.encode(it, "UTF-8") + "=" + URLEncoder.encode(json.optString(it), "UTF-8")
  }
}
