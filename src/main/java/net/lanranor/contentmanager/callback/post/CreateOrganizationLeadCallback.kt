/*
 * Turns the outcome of an organization-lead request into a local broadcast with a boolean success
 * extra. success casts the body to a list of Long and reports true. failure reports false.
 */
package net.lanranor.contentmanager.callback.post

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class CreateOrganizationLeadCallback : Callback<Any> {

    override fun success(o: Any, response: Response) {
        success(o as List<Long>, response)
    }

    /**
     * Neither the list nor the response is read; only the fact of success is reported.
     */
    fun success(list: List<Long>, response: Response) {
        sendFinishedStatus(true)
    }

    override fun failure(error: RetrofitError) {
        sendFinishedStatus(false)
    }

    private fun sendFinishedStatus(success: Boolean) {
        val finishedIntent = Intent("organization_lead_broadcast")
        finishedIntent.putExtra("success", success)
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(finishedIntent)
    }
}
