/*
 * Public interface for the internet dialog: show it with a click action, ask whether it is shown,
 * and dismiss it.
 */
package com.draratix.android.sdk.utility

import android.app.Activity

interface AlertPresenter {
  fun showInternetDialog(activity: Activity, onClickAction: () -> Unit)

  fun isInternetDialogShown(): Boolean

  fun dismissDialog()
}
