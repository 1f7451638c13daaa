/*
 * Handles a fetched blacklist response. saveData passes the decoded RequestJson to
 * InsertionContentManager.manageBlacklist along with the request's event slug. sendFinishedStatus
 * first runs the base class's own step, then posts a local BLACKLIST_UPDATE_FINISHED broadcast.
 */
package net.lanranor.contentmanager.callback.get

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication
import net.lanranor.contentmanager.RequestParams
import net.lanranor.database.InsertionContentManager
import net.lanranor.database.model.ralf.RawBlacklist
import net.lanranor.database.model.ralf.RequestJson

class BlacklistCallback(params: RequestParams) : GenericCallback<RawBlacklist>(params) {

    override fun sendFinishedStatus() {
        super.sendFinishedStatus()
        // The intent carries no extras, so receivers learn only that the update ended, not its
        // result.
        val finishedIntent = Intent(BLACKLIST_UPDATE_FINISHED)
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(finishedIntent)
    }

    override fun getPage() {
    }

    override fun saveData(json: RequestJson<RawBlacklist>) {
        InsertionContentManager.manageBlacklist(json, mParams.eventSlug)
    }

    companion object {
        const val BLACKLIST_UPDATE_FINISHED = "blacklist_update_finished"
    }
}
