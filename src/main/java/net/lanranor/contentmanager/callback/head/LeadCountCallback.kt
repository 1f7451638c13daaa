/*
 * Reads a lead total from an HTTP response header and reports it. success scans the headers for
 * the count header and stores the value in SharedPreferences named after the event slug. It then
 * broadcasts the count locally with the slug attached. failure broadcasts a count of 0, and only
 * for a 404 response.
 */
package net.lanranor.contentmanager.callback.head

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v4.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class LeadCountCallback(private val eventSlug: String) : Callback<Any> {
    /**
     * The preferences file is named by the event slug, so each event keeps its own stored count.
     */
    val settings: SharedPreferences?

    init {
        settings = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE)
    }

    override fun success(o: Any?, response: Response?) {
        // The count stays 0 when the header is absent, and a non-null response still stores and
        // broadcasts that 0.
        var count: Int = 0
        if (response != null) {
            for (header in response.headers) {
                // Names are lower-cased before comparing, so any casing matches; if the header
                // repeats, the last value wins.
                if (header.name.toLowerCase() == HEADER_COUNT) {
                    count = Integer.parseInt(header.value)
                }
            }
            settings?.edit()?.putInt("net.lanranor.model.Lead.OFF-COUNT", count)?.apply()
        }
        sendFinishedStatus(count)
    }

    override fun failure(error: RetrofitError) {
        // Any other status, or a failure with no response, sends no broadcast at all.
        if (error.response != null) {
            if (error.response.status == 404) {
                sendFinishedStatus(0)
            }
        }
    }

    private fun sendFinishedStatus(count: Int) {
        val finishedIntent = Intent(BROADCAST_LEAD_COUNT)
        finishedIntent.putExtra("event_slug", eventSlug)
        finishedIntent.putExtra(COUNT_EXTRA, count)
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(finishedIntent)
    }

    companion object {

        private const val HEADER_COUNT = "ralf-count-lead"
        const val BROADCAST_LEAD_COUNT = "lead_count"
        const val COUNT_EXTRA = "count"
    }
}
