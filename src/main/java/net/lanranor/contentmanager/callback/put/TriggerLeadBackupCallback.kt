/*
 * Reports whether a lead backup request finished. success casts the body to a list of Long and
 * broadcasts true. failure broadcasts false. Both use the TRIGGER_LEAD_BACKUP_BROADCAST intent
 * with a success extra.
 */
package net.lanranor.contentmanager.callback.put

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class TriggerLeadBackupCallback : Callback<Any> {
    /**
     * Neither the list nor the response is read, and nothing is written locally.
     */
    fun success(list: List<Long>?, response: Response?) {
        sendFinishedStatus(true)
    }

    override fun failure(e: RetrofitError?) {
        sendFinishedStatus(false)
    }

    override fun success(o: Any?, response: Response?) {
        success(o as List<Long>?, response)
    }

    private fun sendFinishedStatus(success: Boolean) {
        val finishedIntent = Intent(TRIGGER_LEAD_BACKUP_BROADCAST)
        finishedIntent.putExtra(SUCCESS, success)

        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(finishedIntent)
    }

    companion object {
        private const val TRIGGER_LEAD_BACKUP_BROADCAST = "TRIGGER_LEAD_BACKUP_BROADCAST"
        private const val SUCCESS = "success"
    }
}
