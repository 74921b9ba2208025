/*
 * Defines clearing of a JS alert dialog. The default presenter keeps the builder, web view
 * controller and host it is given.
 */
package com.draratix.android.sdk.jsAlertDialog

internal interface JSAlertDialogPresenter {
  fun clear()
}

internal class DefaultJSAlertDialogPresenter(
    private val builder: JSAlertDialogBuilder,
    private val webViewController: JSAlertDialogWebViewController,
    private val host: JSAlertDialogHost
) : JSAlertDialogPresenter {
  // Nothing in this version shows a JS alert dialog, so there is none to dismiss.
  override fun clear() {
  }
}
