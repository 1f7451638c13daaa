package net.lanranor.appgrade.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog

import net.lanranor.R
import net.lanranor.framework.app.ContentFragment
import net.lanranor.util.ResourceManager

/**
 * A log-in or sign-up form, listening while shown for the answer on "form_login_broadcast": "error" 0 calls
 * [onSuccess]; any other code dismisses the progress dialog and shows that code's message.
 */
abstract class LoginAnswerFragment(private val errorTitle: Int) : ContentFragment() {

    abstract fun onSuccess()

    /** The string shown for an error code. */
    abstract fun errorMessage(error: Int): Int

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra counts as error 1, so it is never taken for success.
            val error = intent.getIntExtra("error", 1)
            if (error == 0) {
                // The progress dialog is left to onSuccess here.
                onSuccess()
                return
            }
            baseActivity.dismissProgressDialog()
            AlertDialog.Builder(activity!!)
                    .setTitle(ResourceManager.getString(errorTitle))
                    .setMessage(ResourceManager.getString(errorMessage(error)))
                    .setPositiveButton(ResourceManager.getString(R.string.report_form_error_ok), null)
                    .show()
        }
    }

    // Registered while started, so an answer that comes while a screen is partly over the form still lands.
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(receiver, IntentFilter("form_login_broadcast"))
    }

    override fun onStop() {
        // Paired with onStart, so the receiver is registered at most once.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(receiver)
        super.onStop()
    }
}
