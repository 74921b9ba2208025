/*
 * An empty class that DefaultJSAlertDialogPresenter takes as its builder.
 */
package com.draratix.android.sdk.jsAlertDialog

internal class JSAlertDialogBuilder
