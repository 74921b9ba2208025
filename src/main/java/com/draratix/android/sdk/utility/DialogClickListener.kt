/*
 * Drops its wrapped listener once the dialog is dismissed, after which clicks go nowhere.
 */
package com.draratix.android.sdk.utility

import android.app.Dialog
import android.content.DialogInterface

// Passes clicks on until its dialog is dismissed, then lets the listener go.
internal class DialogClickListener(
    private var listener: DialogInterface.OnClickListener?
) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    listener?.onClick(dialog, which)
  }

  fun setDialog(dialog: Dialog) {
    // Replaces any dismiss listener already set on that dialog. It needs the dialog, so it is
    // called after the dialog is built.
    dialog.setOnDismissListener { listener = null }
  }
}
