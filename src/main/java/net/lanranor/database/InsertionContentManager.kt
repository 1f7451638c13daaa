/*
 * Entry point for writing server content into the local database. Each manage method takes a
 * RequestJson of one raw type plus an event slug, builds the matching table query object and calls
 * its manage method at once. The query class therefore decides how rows are written.
 * createListItem wraps a single raw item in a RequestJson stamped with the current time, so one
 * locally made item can take the same path as a fetched list.
 */
package net.lanranor.database

import java.util.Calendar

import net.lanranor.database.model.ralf.RawAdvertisement
import net.lanranor.database.model.ralf.RawBlacklist
import net.lanranor.database.model.ralf.RawBookmark
import net.lanranor.database.model.ralf.RawCategory
import net.lanranor.database.model.ralf.RawCompany
import net.lanranor.database.model.ralf.RawConfig
import net.lanranor.database.model.ralf.RawEntry
import net.lanranor.database.model.ralf.RawHyperlink
import net.lanranor.database.model.ralf.RawLead
import net.lanranor.database.model.ralf.RawMail
import net.lanranor.database.model.ralf.RawMenu
import net.lanranor.database.model.ralf.RawOnGoing
import net.lanranor.database.model.ralf.RawPerson
import net.lanranor.database.model.ralf.RawPlace
import net.lanranor.database.model.ralf.RawProduct
import net.lanranor.database.model.ralf.RawQuestion
import net.lanranor.database.model.ralf.RawSubevent
import net.lanranor.database.model.ralf.RawWebView
import net.lanranor.database.model.ralf.RequestJson
import net.lanranor.database.table.AdvertisementQuery
import net.lanranor.database.table.BlacklistQuery
import net.lanranor.database.table.BookmarkQuery
import net.lanranor.database.table.CategoryQuery
import net.lanranor.database.table.CompanyQuery
import net.lanranor.database.table.EntryQuery
import net.lanranor.database.table.HyperlinkQuery
import net.lanranor.database.table.LeadQuery
import net.lanranor.database.table.MailQuery
import net.lanranor.database.table.MenuQuery
import net.lanranor.database.table.MetaQuery
import net.lanranor.database.table.OnGoingQuery
import net.lanranor.database.table.PersonQuery
import net.lanranor.database.table.PlaceQuery
import net.lanranor.database.table.ProductQuery
import net.lanranor.database.table.QuestionQuery
import net.lanranor.database.table.SubeventQuery
import net.lanranor.database.table.WebViewQuery

object InsertionContentManager {

    /**
     * Builds a one-element list; for example, a single RawLead becomes a RequestJson whose content
     * holds just that lead, ready for manageLead.
     */
    fun <T> createListItem(rawContent: T): RequestJson<T> {
        val contentList = ArrayList<T>()
        contentList.add(rawContent)
        return createBDJson(contentList)
    }

    /**
     * Shared by createListItem; the timestamp is taken when the item is wrapped, not when it is
     * later managed.
     */
    private fun <T> createBDJson(content: List<T>): RequestJson<T> {
        val json = RequestJson<T>()
        // last_update is in whole seconds, because the milliseconds are divided by 1000 with
        // integer division; for example, 12345 ms becomes 12.
        json.last_update = Calendar.getInstance().getTimeInMillis() / 1000
        json.content = content

        return json
    }

    /**
     * Every manage method follows this pattern: a new query object per call, built from the
     * payload and the event slug, then manage() right away. This object holds no state between
     * calls.
     */
    fun manageQuestion(questions: RequestJson<RawQuestion>, eventSlug: String) {
        QuestionQuery(questions, eventSlug).manage()
    }

    fun manageSubevent(subevents: RequestJson<RawSubevent>, eventSlug: String) {
        SubeventQuery(subevents, eventSlug).manage()
    }

    fun manageHyperlinks(hyperlinks: RequestJson<RawHyperlink>, eventSlug: String) {
        HyperlinkQuery(hyperlinks, eventSlug).manage()
    }

    fun manageMenu(menuItems: RequestJson<RawMenu>, eventSlug: String) {
        MenuQuery(menuItems, eventSlug).manage()
    }

    fun manageMeta(metaItems: RequestJson<RawConfig>, eventSlug: String) {
        MetaQuery(metaItems, eventSlug).manage()
    }

    fun manageProducts(products: RequestJson<RawProduct>, eventSlug: String) {
        ProductQuery(products, eventSlug).manage()
    }

    fun manageOnGoings(onGoing: RequestJson<RawOnGoing>, eventSlug: String) {
        OnGoingQuery(onGoing, eventSlug).manage()
    }

    fun manageCompany(company: RequestJson<RawCompany>, eventSlug: String) {
        CompanyQuery(company, eventSlug).manage()
    }

    fun managePersons(person: RequestJson<RawPerson>, eventSlug: String) {
        PersonQuery(person, eventSlug).manage()
    }

    fun managePlaces(place: RequestJson<RawPlace>, eventSlug: String) {
        PlaceQuery(place, eventSlug).manage()
    }

    fun manageAdvertisements(advertisements: RequestJson<RawAdvertisement>, eventSlug: String) {
        AdvertisementQuery(advertisements, eventSlug).manage()
    }

    fun manageEntries(entries: RequestJson<RawEntry>, eventSlug: String) {
        EntryQuery(entries, eventSlug).manage()
    }

    fun manageCategory(categories: RequestJson<RawCategory>, eventSlug: String) {
        CategoryQuery(categories, eventSlug).manage()
    }

    fun manageWebView(webViews: RequestJson<RawWebView>, eventSlug: String) {
        WebViewQuery(webViews, eventSlug).manage()
    }

    fun manageMails(mail: RequestJson<RawMail>, eventSlug: String) {
        MailQuery(mail, eventSlug).manage()
    }

    fun manageBookmark(bookmark: RequestJson<RawBookmark>, eventSlug: String) {
        BookmarkQuery(bookmark, eventSlug).manage()
    }

    /**
     * A single RawLead wrapped by createListItem also fits here, since the RequestJson type
     * matches.
     */
    fun manageLead(lead: RequestJson<RawLead>, eventSlug: String) {
        LeadQuery(lead, eventSlug).manage()
    }

    /**
     * Called by BlacklistCallback.saveData with the fetched blacklist and the request's event
     * slug.
     */
    fun manageBlacklist(blacklist: RequestJson<RawBlacklist>, eventSlug: String) {
        BlacklistQuery(blacklist, eventSlug).manage()
    }
}
