/*
 * Shows a form where the user writes a report about the entity passed to newInstance. The send
 * button builds a CreateReport from the typed text, the stored mode and link, and the current
 * user. It then checks connectivity, then non-empty text, before showing a progress dialog and
 * handing the report to RequestsManager. The outcome arrives as a local broadcast that is received
 * between onStart and onStop. Success shows a toast and pops this screen, while failure shows a
 * not-sent dialog.
 */
package net.lanranor.appgrade.report

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import net.lanranor.R
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.contentmanager.callback.post.jsonbody.CreateReport
import net.lanranor.framework.app.ContentFragment
import net.lanranor.model.Entity
import net.lanranor.model.User
import net.lanranor.util.KeyboardResources
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager
import net.lanranor.views.ColoredTextView
import net.lanranor.views.Toast

class ReportFragment : ContentFragment() {

    private val screenName = "Report"
    /**
     * Progress dialog of the latest send. It is null until a report is sent and is dismissed by
     * the result receiver.
     */
    private var dialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView().findViewById<ColoredTextView>(R.id.infoTextView).text = ResourceManager.getString(R.string.report_title)
        getView().findViewById<EditText>(R.id.infoEditText).hint = ResourceManager.getString(R.string.report_form_info_hint)
        getView().findViewById<View>(R.id.button).findViewById<ColoredTextView>(R.id.text_send_button).text = ResourceManager.getString(R.string.report_form_send_button)
        getView().findViewById<View>(R.id.button).setOnClickListener {
            val report = CreateReport()
            report.info = getView().findViewById<EditText>(R.id.infoEditText).text.toString()
            // Both values come from newInstance; without them they fall back to an empty mode and
            // link 0.
            report.mode = arguments.getString("mode", "")
            report.link = arguments.getLong("link", 0)
            report.user = User.getUserId()
            report.from_person = User.getParticipantId()
            // Connectivity is checked before content, so an empty report sent while offline shows
            // the no-connection dialog, not the empty-field toast.
            when {
                !Reachability.isConnected() -> showNoConnectionDialog()
                isEmpty(report) -> showEmptyReportError()
                else -> sendReport(report)
            }
        }
    }


    private fun isEmpty(report: CreateReport): Boolean {
        // Only null or zero-length text counts as empty, so a report of just spaces passes and is
        // sent.
        return TextUtils.isEmpty(report.info)
    }

    private fun sendReport(report: CreateReport) {
        // The indeterminate dialog is kept in the field so the broadcast receiver can close it
        // when the result arrives.
        dialog = ProgressDialog.show(activity, "",
                ResourceManager.getString(R.string.report_form_send_loading), true)
        dialog?.show()
        // Its return value is not used; this fragment learns the outcome only through the
        // SEND_REPORT_BROADCAST receiver.
        RequestsManager.createReport(report)
    }

    private fun showEmptyReportError() {
        Toast.makeText(activity,
                ResourceManager.getString(R.string.report_form_error_empty_required_fields),
                Toast.LENGTH_LONG).show()
    }

    private fun showNoConnectionDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(
                ResourceManager.getString(R.string.report_form_error_no_connection_title))
                .setMessage(ResourceManager.getString(R.string.report_form_error_no_connection))
                .setCancelable(true)
                .setNeutralButton(
                        ResourceManager.getString(R.string.report_form_error_ok),
                        NoConnectionDialogOkListener)
        builder.show()
    }

    /**
     * A stateless singleton, so the dialog holds no reference to this fragment. It cancels only on
     * the neutral button, which is the only button the dialog adds.
     */
    private object NoConnectionDialogOkListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                dialog.cancel()
            }
        }
    }

    private fun showNotSentError() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(
                ResourceManager.getString(R.string.report_form_error_message_not_sent_title))
                .setMessage(ResourceManager.getString(R.string.report_form_error_message_not_sent))
                .setCancelable(true)
                .setNeutralButton(
                        ResourceManager.getString(R.string.report_form_error_ok),
                        NotSentErrorOkListener)
        builder.show()
    }

    private object NotSentErrorOkListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, id: Int) {
            dialog?.cancel()
        }
    }

    /**
     * A missing SEND_REPORT_STATUS extra reads as false and is handled as a failed send. On
     * success the toast is shown and this screen is popped off the back stack.
     */
    private val sendReportBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            dialog?.apply {
                dismiss()
            }

            if (intent.extras.getBoolean(SEND_REPORT_STATUS)) {
                Toast.makeText(activity, ResourceManager.getString(
                        R.string.report_form_sent), Toast.LENGTH_LONG).show()
                baseActivity.supportFragmentManager.popBackStack()
            } else {
                showNotSentError()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The receiver stays registered while the fragment is paused (a screen partly over it),
        // so the result still dismisses the progress dialog.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                sendReportBroadcastReceiver, IntentFilter(SEND_REPORT_BROADCAST))
    }

    /**
     * Hides the soft keyboard whenever the fragment leaves the foreground, before the base class
     * pause runs.
     */
    override fun onPause() {
        KeyboardResources.hideKeyboard(activity)
        super.onPause()
    }

    /**
     * After this call, results broadcast while the fragment is stopped are not received by it.
     */
    override fun onStop() {
        // Kept paired with the register call in onStart.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(
                sendReportBroadcastReceiver)
        super.onStop()
    }

    /**
     * Returns the fixed screen name "Report" to the ContentFragment base.
     */
    override fun getPageName(): String {
        return screenName
    }

    companion object {

        /**
         * Stores the entity's type as mode and its id as link, the two arguments the send button
         * reads when it builds the report.
         */
        fun newInstance(entity: Entity): ReportFragment {
            val fragment = ReportFragment()
            val args = Bundle()
            args.putString("mode", entity.entity)
            args.putLong("link", entity.id)
            fragment.arguments = args
            return fragment
        }

        /**
         * The key of the boolean result the receiver reads, and the action the receiver is
         * registered for.
         */
        const val SEND_REPORT_STATUS = "send_report_status"
        const val SEND_REPORT_BROADCAST = "send_report_broadcast"
    }
}
