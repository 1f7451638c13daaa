package net.lanranor.contentmanager

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.InputStreamReader
import java.lang.reflect.Type

import net.lanranor.AppgradeApplication
import net.lanranor.contentmanager.callback.get.GenericCallback
import net.lanranor.database.InsertionContentManager
import net.lanranor.database.model.ralf.RequestJson

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Syncs an event's content from the backend into the database: one paged request per content type,
 * asking only for what changed since that type's last sync.
 */
class ContentManager(private val slug: String) {

    /** Every content type of the event; the user's own (mails, bookmarks, blacklist, leads) when logged in. */
    fun update() {
        // Each slug has its own preferences file, so log-in state and sync times are kept per
        // event. The user's own types are skipped unless logged in.
        val loggedIn = prefs(slug).getBoolean("userLoggedIn", false)
        (TYPES.keys + USER).filter { loggedIn || it !in USER }.forEach { updateEntity(it) }
    }

    /** One content type, by its entity name (unknown names are ignored). */
    fun updateEntity(name: String) = updateEntity(name, emptyMap())

    /** One content type narrowed to the items whose fields have the [filter] values. */
    fun updateEntity(name: String, filter: Map<String, Any>) {
        // blacklist and lead have their own requests and ignore filter; every other name goes
        // through TYPES.
        when (name) {
            "blacklist" -> RequestsManager.getBlacklist(slug)
            "lead" -> RequestsManager.getLeads(slug)
            else -> {
                val type = TYPES[name] ?: return
                val params = RequestsManager.params(slug)
                // A filtered request fetches everything that matches. An unfiltered one fetches
                // only what changed since the stored time, and 0 fetches all.
                if (filter.isEmpty()) params.lastUpdate = prefs(slug).getLong(LAST_UPDATE + name, 0)
                ContentCallback(params, name, filter, type).getPage()
            }
        }
    }

    /** A content type: its RequestJson type and where its items are stored. */
    class ContentType<T>(val json: Type, val save: (RequestJson<T>, String) -> Unit)

    /** Saves each page of one content type; the last page records the server time of this sync. */
    class ContentCallback<T>(params: RequestParams, private val name: String, private val filter: Map<String, Any>,
                             private val type: ContentType<T>) : GenericCallback<T>(params) {
        public override fun getPage() {
            // The filter and the paging values share one query map; on a shared key the value from
            // query wins.
            mParams.request.content(mParams.eventSlug, name, filter + RequestsManager.query(mParams), object : Callback<Response> {
                // Parsed with the type's own token, since T itself is not known at run time.
                override fun success(response: Response, ignored: Response?) =
                        this@ContentCallback.success(Gson().fromJson<RequestJson<T>>(InputStreamReader(response.body.`in`()), type.json), response)

                override fun failure(error: RetrofitError) = this@ContentCallback.failure(error)
            })
        }

        override fun saveData(requestJson: RequestJson<T>) {
            type.save(requestJson, mParams.eventSlug)
            // A page shorter than rpp is the last one. Only then, and only unfiltered, is the
            // server's last_update stored, so an interrupted sync asks again from the old time.
            // For example, with rpp 50, pages of 50, 50 and 12 store the time after the third.
            if (filter.isEmpty() && requestJson.content.size < mParams.rpp)
                prefs(mParams.eventSlug).edit().putLong(LAST_UPDATE + name, requestJson.last_update).apply()
        }
    }

    companion object {
        /**
         * Broadcast that MainActivity listens on to refresh its list.
         */
        const val UPDATE_FINISHED = "content_update_finished"
        private const val LAST_UPDATE = "lastUpdate_"
        /**
         * The user's own types, fetched only when logged in.
         */
        private val USER = listOf("mail", "bookmark", "blacklist", "lead")

        /**
         * reified T gives each entry the full RequestJson<T> type that Gson needs.
         */
        private inline fun <reified T> type(noinline save: (RequestJson<T>, String) -> Unit) =
                ContentType(object : TypeToken<RequestJson<T>>() {}.type, save)

        private val TYPES: Map<String, ContentType<*>> = InsertionContentManager.let {
            mapOf("advertisement" to type(it::manageAdvertisements), "bookmark" to type(it::manageBookmark),
                    "category" to type(it::manageCategory), "company" to type(it::manageCompany),
                    "config" to type(it::manageMeta), "entry" to type(it::manageEntries),
                    "hyperlink" to type(it::manageHyperlinks), "mail" to type(it::manageMails), "menu" to type(it::manageMenu),
                    "ongoing" to type(it::manageOnGoings), "person" to type(it::managePersons), "place" to type(it::managePlaces),
                    "product" to type(it::manageProducts), "question" to type(it::manageQuestion),
                    "subevent" to type(it::manageSubevent), "webview" to type(it::manageWebView))
        }

        private fun prefs(slug: String) = AppgradeApplication.getContext().getSharedPreferences(slug, Context.MODE_PRIVATE)
    }
}
