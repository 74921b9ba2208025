/*
 * An empty interface that DefaultJSAlertDialogPresenter takes as its host.
 */
package com.draratix.android.sdk.jsAlertDialog

internal interface JSAlertDialogHost
