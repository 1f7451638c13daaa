/*
 * Builds a detail screen out of cards and cells. Each card is a LinearLayout inflated from
 * detail_card and appended to mLinearLayoutInformation, and each cell comes from detail_cell; most
 * add helpers end in addCell, while the review and category cards add their own views. A subclass
 * must set mInflater and mLinearLayoutInformation before adding anything, and mEntity before the
 * report item, saveBookmark or the server bookmark calls are used, since each is read with !!.
 * Favourites and ratings are stored through BookmarkManager or sent through RequestsManager.
 * onResume reports pageName to Analytics.
 */
package net.lanranor.util

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.lanranor.R
import net.lanranor.appgrade.report.ReportDialog
import net.lanranor.contentmanager.BookmarkManager
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.database.model.ralf.RawHyperlink
import net.lanranor.framework.app.BaseActivity
import net.lanranor.framework.app.analytics.Analytics
import net.lanranor.model.Bookmark
import net.lanranor.model.Entity
import net.lanranor.model.OnGoing
import net.lanranor.model.Person
import net.lanranor.views.FlowLayout

/**
 * Base of the detail screens: cards of cells inside mLinearLayoutInformation, favourites and other
 * bookmarks of the entity, and the report menu item.
 */
open class DetailFragment : Fragment() {

    /**
     * addCard, addCell and addCategoryCard read this with !!, so they throw while it is still
     * null.
     */
    @JvmField var mInflater: LayoutInflater? = null
    /**
     * The container that every card is appended to, in call order.
     */
    @JvmField var mLinearLayoutInformation: LinearLayout? = null
    @JvmField var mScreenName = ""
    @JvmField var mModuleType = ""
    /**
     * Read only through entity, which throws while this is null.
     */
    @JvmField var mEntity: Entity? = null

    /**
     * Casts the host activity, so it throws when the fragment is detached or is hosted by any
     * other kind of activity.
     */
    val baseActivity: BaseActivity
        get() = activity as BaseActivity

    /**
     * Defaults to mScreenName. Subclasses may override it to report a different screen name to
     * Analytics.
     */
    open val pageName: String
        get() = mScreenName

    open val entity: Entity
        get() = mEntity!!

    override fun onResume() {
        super.onResume()
        Analytics.sendScreenView(pageName)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item is nullable, so a null item compares as unequal and is handed to the superclass.
        if (item?.itemId == R.id.menu_report) {
            ReportDialog(baseActivity, entity).show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun addCard(): LinearLayout {
        // The container is passed with attachToRoot false so the card's layout parameters resolve
        // against it, and addView on the next line does the attaching.
        val card = mInflater!!.inflate(R.layout.detail_card, mLinearLayoutInformation, false) as LinearLayout
        mLinearLayoutInformation!!.addView(card)
        return card
    }

    fun addCard(title: String?): LinearLayout {
        val card = addCard()
        val titleView = card.findViewById<TextView>(R.id.card_title)
        titleView.text = title
        // The title row is made visible even for a null title, which leaves an empty title row on
        // the card.
        titleView.visibility = View.VISIBLE
        return card
    }

    fun addText(card: LinearLayout, title: String?, text: String?) {
        // A cell with no icon and no click handler.
        addCell(card, title, text, 0, null)
    }

    /** A row of a card: icon (0 for none), title and content text, optionally clickable. */
    fun addCell(group: ViewGroup, title: String?, text: CharSequence?, icon: Int, listener: View.OnClickListener?): View {
        val cell = mInflater!!.inflate(R.layout.detail_cell, group, false)
        val titleView = cell.findViewById<TextView>(R.id.textViewCellTitle)
        titleView.text = title
        // A null or empty title collapses the title row, so for example addText(card, null, "x")
        // shows only x.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        cell.findViewById<TextView>(R.id.textViewContent).text = text
        // Icon 0 means none; in that case the icon view keeps the visibility that detail_cell
        // gives it.
        if (icon != 0) {
            cell.findViewById<ImageView>(R.id.imageViewIcon).setImageResource(icon)
            cell.findViewById<View>(R.id.imageViewIcon).visibility = View.VISIBLE
        }
        if (listener != null) cell.setOnClickListener(listener)
        group.addView(cell)
        return cell
    }

    fun addDateView(section: LinearLayout, startDate: Long, endDate: Long) {
        // Both patterns come through ResourceManager, so an event setting with the same entry name
        // replaces the app's format.
        val time = SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault())
        val day = SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault()).format(Date(startDate))
        // The cell title is the start day, and the content is start time, the attraction_hour
        // text, then end time. For example, with an am/pm pattern, 9:00 and 10:30 give "9:00 am …
        // 10:30 am", and correctTime upper-cases that to AM. The end date's day is never shown.
        addCell(section, day, DateFormatter.correctTime(time.format(Date(startDate)) + " " +
                ResourceManager.getString(R.string.attraction_hour) + " " + time.format(Date(endDate))), R.drawable.icon_alarm, null)
    }

    fun addCompanyView(section: ViewGroup, name: String?, id: Long, photo: String?) {
        // A null or empty name adds nothing.
        if (name.isNullOrEmpty()) return
        val cell = addCell(section, ResourceManager.getString(R.string.detail_title_company), name, 0, null)
        // Without a photo, the icon view stays as detail_cell defines it. With one, ImageLoader
        // loads the URL into the icon view.
        if (!photo.isNullOrEmpty()) {
            cell.findViewById<View>(R.id.imageViewIcon).visibility = View.VISIBLE
            ImageLoader.getInstance().displayImage(photo, cell.findViewById<ImageView>(R.id.imageViewIcon))
        }
    }

    fun addFloorplanView(section: LinearLayout, title: String, placeName: String?, place: Long) {
        // A cell appears only for a nonzero place that has a non-empty name.
        if (place != 0L && !placeName.isNullOrEmpty()) addCell(section, title, placeName, 0, null)
    }

    fun addQuestionView(section: LinearLayout, title: String, text: String, id: Long, entity: Entity) {
        addCell(section, title, text, 0, null)
    }

    fun addHyperlinksCard(hyperlinks: List<RawHyperlink>?) {
        // isNullOrEmpty smart-casts hyperlinks to non-null for the loop, and an empty list adds no
        // card.
        if (hyperlinks.isNullOrEmpty()) return
        val card = addCard(ResourceManager.getString(R.string.section_links))
        // A null url becomes "" because addLinkCell takes non-null text.
        for (link in hyperlinks) addLinkCell(card, link.name, link.url.orEmpty())
    }

    fun addAboutCard(info: String?) {
        if (info.isNullOrEmpty()) return
        // The text goes in without a cell title, so the title row is collapsed.
        addLinkCell(addCard(ResourceManager.getString(R.string.section_about)), null, info)
    }

    /** A cell whose links open through LinkUtils (a link without scheme gets one). */
    private fun addLinkCell(card: LinearLayout, title: String?, text: String) {
        val cell = addCell(card, title, LinkUtils.withClickableLinks(text), 0, null)
        // LinkMovementMethod makes the link spans respond to taps; without it they would render
        // but do nothing.
        cell.findViewById<TextView>(R.id.textViewContent).movementMethod = LinkMovementMethod.getInstance()
    }

    fun addTypedListCard(persons: List<Person>?) {
        if (persons.isNullOrEmpty()) return
        val card = addCard(ResourceManager.getString(R.string.section_persons))
        for (person in persons)
            // The content joins the non-empty job title and company with " · ". For example, job
            // "CTO" with a null company gives "CTO", and both empty gives "".
            addText(card, person.name, listOf(person.jobTitle, person.companyName).filter { !it.isNullOrEmpty() }.joinToString(" · "))
    }

    /** Rate the item (1..5 stars), kept as its "rating" bookmark. */
    fun addReviewCard(entity: Entity) {
        val card = addCard(ResourceManager.getString(R.string.section_review))
        val bar = RatingBar(context)
        bar.numStars = 5
        bar.stepSize = 1f
        // Starts from the stored "rating" bookmark, or from 0 stars when there is none.
        bar.rating = (Bookmark.retrieveSingleBookmarksByEntityId(entity, entity.eventSlug)["rating"]?.value ?: 0.0).toFloat()
        // Only changes made by the user are stored. stepSize 1 keeps ratings whole, so toInt loses
        // nothing (3.0 is stored as 3).
        bar.setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) BookmarkManager.saveActionAsync(entity, "rating", rating.toInt())
        }
        card.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun addCategoryCard(onGoing: OnGoing) {
        // A card is added only when the entity has coloured categories.
        if (onGoing.getColoredCategories().isEmpty()) return
        val tags = FlowLayout(context)
        for (category in onGoing.getColoredCategories()) {
            val tag = mInflater!!.inflate(R.layout.text_view_tag, tags, false) as TextView
            tag.text = category.name
            (tag.background.mutate() as GradientDrawable).setColor(if (category.color.isNullOrEmpty())
                ContextCompat.getColor(context!!, R.color.default_category_color) else Color.parseColor(category.color))
            tags.addView(tag)
        }
        // The tags are built first and then added as one FlowLayout, which wraps them into rows.
        addCard(ResourceManager.getString(R.string.section_categories)).addView(tags)
    }

    /**
     * Only an existing bookmark with active equal to 1 counts; null or any other value gives
     * false.
     */
    fun getBooleanFavorite(favorite: Bookmark?): Boolean = favorite != null && favorite.active == 1

    /**
     * Needs an attached context. A missing drawable throws at !!.
     */
    fun getStar(isChecked: Boolean): Drawable =
        ContextCompat.getDrawable(context!!, if (isChecked) R.drawable.ic_favorite_on else R.drawable.ic_favorite_off)!!

    /** Flips the menu star and stores the entity's "favorite" bookmark. */
    fun saveFavorite(item: MenuItem, entity: Entity) {
        // The state is toggled first, so the icon and the stored value both reflect the new state.
        item.isChecked = !item.isChecked
        item.icon = getStar(item.isChecked)
        saveBookmark(entity, "favorite", item.isChecked)
    }

    /** Stores the action locally (no server call). */
    fun saveBookmark(action: String, on: Boolean) {
        // Goes through entity, so mEntity must already be set.
        saveBookmark(entity, action, on)
    }

    private fun saveBookmark(entity: Entity, action: String, on: Boolean) {
        // Stored as 1 for on and 0 for off.
        BookmarkManager.saveActionAsync(entity, action, if (on) 1 else 0)
        // For an OnGoing, the in-memory bookmarks are reloaded from storage so that later reads of
        // entity.bookmarks come from there.
        if (entity is OnGoing) entity.bookmarks = Bookmark.retrieveSingleBookmarksByEntityId(entity, entity.eventSlug)
    }

    /** Creates the bookmark on the server; the result comes as the BOOKMARK_CREATE broadcast. */
    fun createBookmarkSync(action: String) {
        RequestsManager.createBookmark(entity, action)
    }

    /** Deletes it on the server; the result comes as the BOOKMARK_DELETE broadcast. */
    fun deleteBookmarkSync(bookmark: Bookmark?) {
        // A null bookmark sends nothing.
        if (bookmark != null) RequestsManager.deleteBookmark(bookmark)
    }

    fun showNoConnectionDialog(message: Int) {
        // message is a string resource id, resolved through ResourceManager so an event setting
        // can replace it. The neutral button only dismisses the dialog.
        AlertDialog.Builder(activity)
            .setTitle(ResourceManager.getString(R.string.report_form_error_no_connection_title))
            .setMessage(ResourceManager.getString(message))
            .setNeutralButton(ResourceManager.getString(R.string.report_form_error_ok), null)
            .show()
    }

    companion object {
        const val EVENT_SLUG = "event_slug"
        const val OBJECT = "object"
    }
}
