/*
 * Shows a small menu for reporting or blocking an entity. Report closes the menu and opens
 * ReportFragment for that entity. Block asks for confirmation first and then saves a block of the
 * related person in the background. The menu is closed only through the confirmation's callback,
 * so it stays open while that second dialog is up.
 */
package net.lanranor.appgrade.report

import android.support.v7.app.AlertDialog
import android.view.View

import net.lanranor.R
import net.lanranor.contentmanager.BlacklistManager
import net.lanranor.framework.app.BaseActivity
import net.lanranor.model.Entity
import net.lanranor.model.User
import net.lanranor.util.ResourceManager
import net.lanranor.util.runOnBackground

class ReportDialog(val activity: BaseActivity, val entity: Entity) {

    fun show() {
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_report, null)
        val builder = AlertDialog.Builder(activity)
        builder.setView(dialogView)
        val dialog = builder.show()
        dialogView.findViewById<View>(R.id.report).setOnClickListener {
            dialog.dismiss()
            activity.switchContent(ReportFragment.newInstance(entity))
        }
        // Blocking is offered only to logged-in users, and only when the entity is a person or
        // belongs to someone.
        if (User.isLoggedIn() && (entity.entity == "person" || entity.belongsToSomeone())) {
            dialogView.findViewById<View>(R.id.block).visibility = View.VISIBLE
            dialogView.findViewById<View>(R.id.block).setOnClickListener {
                showBlockConfirmation {
                    dialog.dismiss()
                }
            }
        }
        dialogView.findViewById<View>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun showBlockConfirmation(callback: () -> Unit) {
        val dialog = AlertDialog.Builder(activity)
        dialog.setTitle(ResourceManager.getString(R.string.report_block_confirm_title))
                .setMessage(ResourceManager.getString(R.string.report_block_confirm_description))
                .setPositiveButton(ResourceManager.getString(R.string.report_block_confirm)) {
                    dialogInterface, _ ->
                    val userToBlock = (if (entity.entity == "person") entity.id else entity.ownerId).toString()
                    runOnBackground(Runnable { BlacklistManager.saveActionAsync(entity, "person", userToBlock, 1) })
                    dialogInterface.dismiss()
                    // Both buttons call back to close the menu. Dismissing the confirmation with
                    // back or an outside tap calls neither, which leaves the menu open.
                    callback.invoke()
                }
                .setNegativeButton(ResourceManager.getString(R.string.cancel)) {
                    dialogInterface, _ ->
                    dialogInterface.dismiss()
                    callback.invoke()
                }
        dialog.show()
    }
}
