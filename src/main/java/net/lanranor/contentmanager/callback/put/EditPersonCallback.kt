/*
 * After a person edit request succeeds, copies the edited team value into the local person table
 * and broadcasts true. On failure the table is left as it was and false is broadcast. Both
 * outcomes use the PERSON_POST_BROADCAST intent with a boolean success extra.
 */
package net.lanranor.contentmanager.callback.put

import android.content.ContentValues
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication
import net.lanranor.contentmanager.RequestParams
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson
import net.lanranor.database.AppgradeDatabase

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class EditPersonCallback(var params: RequestParams, var person: NewPerson) : Callback<Any> {
    override fun success(o: Any?, response: Response?) {
        success(o as List<Long>?, response)
    }

    fun success(list: List<Long>?, response: Response?) {
        val data = ContentValues()
        data.put("team", person.team)
        // Only the team column changes, and only for rows matching both the person id and the
        // request's event slug. If no row matches, nothing is updated but success is still
        // broadcast.
        AppgradeDatabase.mSqliteDatabase.update("person", data, "_id = ? AND event_slug= ?", arrayOf(person.id.toString(), params.eventSlug!!))
        sendFinishedStatus(true)
    }

    override fun failure(e: RetrofitError?) {
        sendFinishedStatus(false)
    }

    private fun sendFinishedStatus(success: Boolean) {
        val finishedIntent = Intent(PERSON_POST_BROADCAST)
        finishedIntent.putExtra(SUCCESS, success)
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(finishedIntent)
    }

    companion object {
        private const val PERSON_POST_BROADCAST = "PERSON_POST_BROADCAST"
        private const val SUCCESS = "success"
    }
}
