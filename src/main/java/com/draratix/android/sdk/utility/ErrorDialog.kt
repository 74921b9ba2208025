/*
 * Shows a blocking alert when an ad cannot be displayed. It picks a no-connection message when the
 * active network is missing or disconnected, and a generic display-error message otherwise.
 * showInternetDialog builds the dialog and stores it in the dialog field, which
 * isInternetDialogShown and dismissDialog then read, so both act only on the most recently created
 * dialog. Tapping OK dismisses the dialog and then runs the caller's action.
 */
package com.draratix.android.sdk.utility

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import com.draratix.android.R

class ErrorDialog : AlertPresenter {

    /**
     * Holds the last dialog created, even one never shown because the activity was finishing; it
     * is null until showInternetDialog runs.
     */
    var dialog: AlertDialog? = null

    private fun onOkClicked(di: DialogInterface, onClickAction: () -> Unit) {
        if(dialog?.isShowing == true) {
            di.dismiss()
        }
        di.dismiss()
        onClickAction()
    }

    override fun showInternetDialog(activity: Activity, onClickAction: () -> Unit){
        // If there is no network connection display 'no network connection available' error message
        // otherwise display generic 'unable to display ad' error message.
        var alertMessage = activity.getString(R.string.draratix_ad_display_error)
        val connectivityManager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        if(networkInfo == null || !networkInfo.isConnected){
            alertMessage = activity.getString(R.string.draratix_no_internet_error_message)
        }

        val onClickListener = DialogInterface.OnClickListener { di, _ ->
            onOkClicked(di,onClickAction)
        }
        val dialogClickListener = DialogClickListener(onClickListener)
        val alertDialog = AlertDialog.Builder(activity)
            .setMessage(alertMessage)
            .setNegativeButton(activity.getString(android.R.string.ok), dialogClickListener)
            .setCancelable(false)
            .create()
        alertDialog.setCanceledOnTouchOutside(false)
        // A finishing activity gets no dialog shown, but the dialog is still stored below, so
        // isInternetDialogShown then reports false.
        if(!activity.isFinishing) {
            alertDialog.show()
        }
        dialogClickListener.setDialog(alertDialog)
        dialog = alertDialog
    }

    override fun isInternetDialogShown(): Boolean {
        return dialog?.isShowing ?: false
    }

    override fun dismissDialog() {
        dialog?.dismiss()
    }
}
