/*
 * Wraps an EventPublisher, passing its event calls straight through, and uses that same publisher
 * to answer NavigationInterceptor's navigation questions. Window-open attempts are sent
 * fire-and-forget in a coroutine on the supplied scope, whose context this class also exposes by
 * delegation. Redirect and navigation checks send an event synchronously, cast the return to
 * String and turn it into a UrlHandlingResult through UrlHandlingFactory.
 */
package com.draratix.android.sdk.utility

import com.draratix.android.sdk.presentation.EventPublisher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScopedEventPublisher(
    private val eventPublisher: EventPublisher,
    private val scope: CoroutineScope
) : EventPublisher, NavigationInterceptor, CoroutineScope by scope  {
    override fun sendEvent(eventName: String, params: Map<String,Any>?) = eventPublisher.sendEvent(eventName, params)

    override suspend fun sendEventSuspend(eventName: String, params: Map<String, Any>) = eventPublisher.sendEventSuspend(eventName, params)

    override suspend fun flushEvents() = eventPublisher.flushEvents()

    override fun notifyWindowOpenAttempt(url: String) {
        // This runs on the delegated scope, so the caller does not wait for the send, and the send
        // stops if that scope is cancelled.
        launch {
            eventPublisher.sendEventSuspend("windowOpenAttempt", mapOf("url" to url))
        }
    }

    override fun onShouldRedirectUrl(url: String, mimeType: String): UrlHandlingResult {
        val result = sendEvent("shouldRedirectURL", mapOf("url" to url, "mimeType" to mimeType)) as String
        return UrlHandlingFactory.create(result)
            .also { DraraTixLog.d("shouldRedirectURL returned with ${it.value}") }
    }

    override fun onUrlNavigationAttempt(url: String, isMainFrame: Boolean): UrlHandlingResult {
        val result = sendEvent("urlNavigationAttempt", mapOf("url" to url, "isMainFrame" to isMainFrame)) as String

        return UrlHandlingFactory.create(result)
            .also { DraraTixLog.d("urlNavigationAttempt returned with ${it.value}") }
    }

    override fun getCurrentUrl() = eventPublisher.getCurrentUrl()
}
