/*
 * Turns Kotlin calls into calls of the controller script's DraraTix global. Each call builds a JS
 * expression and evaluates it in the engine on the caller's thread, so the suspend variants never
 * actually suspend.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.core.js.JSEngine
import org.json.JSONObject

internal interface EventPublisher {
  fun publishEvent(eventName: String, message: Map<String, Any>? = null): Any?

  suspend fun publishEventSuspend(name: String, message: Map<String, Any>? = null): Any?

  suspend fun flushEvents()

  fun loadSessionData(): String?
}

// Each call is a call of the controller script's global DraraTix object for this placement.
internal fun createEventPublisher(jsEngine: JSEngine, placementName: String): EventPublisher =
    object : EventPublisher {
      // JSONObject.quote gives a double-quoted, escaped string that is also a valid JS literal:
      // rewarded becomes "rewarded".
      private val placement = JSONObject.quote(placementName)

      override fun publishEvent(eventName: String, message: Map<String, Any>?): Any? =
          jsEngine.evaluate("DraraTix.publishEvent($placement, ${JSONObject.quote(eventName)}, ${message?.let { JSONObject(it) }})")

      override suspend fun publishEventSuspend(name: String, message: Map<String, Any>?): Any? =
          publishEvent(name, message)

      override suspend fun flushEvents() {
        jsEngine.evaluate("DraraTix.flushEvents($placement)")
      }

      // A result that is neither a string nor null throws ClassCastException.
      override fun loadSessionData(): String? = jsEngine.evaluate("DraraTix.getSessionData($placement)") as String?
    }
