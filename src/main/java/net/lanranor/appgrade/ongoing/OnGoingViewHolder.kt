/*
 * Fills one list row for an OnGoing item with its title, time span, favorite and RSVP icons,
 * recommendation tag, a live badge and colored category tags. The holder keeps only the row view
 * plus fixed formats, images and strings, so bindViewHolder can run again for each item the row is
 * reused for. Each view is looked up by id on every bind. Most optional parts are set to shown or
 * hidden on each bind, so they do not keep state from the previous item.
 */
package net.lanranor.appgrade.ongoing

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.model.OnGoing
import net.lanranor.util.DateFormatter
import net.lanranor.util.ResourceManager
import net.lanranor.views.FlowLayout

class OnGoingViewHolder(val view: View) {

    /**
     * Both formats take the device's default locale at the time the holder is created.
     */
    private val dateFormat = SimpleDateFormat(STRING_DATE_FORMAT + " | EEEE", Locale
            .getDefault())
    private val timeFormat = SimpleDateFormat(STRING_TIME_FORMAT, Locale.getDefault())
    private val listSectionColor = AppgradeApplication.listSectionColor
    private val favoriteOnImg = R.drawable.ic_favorite_on
    private val favoriteOffImg = R.drawable.ic_favorite_off
    private val rsvpOnImg = R.drawable.ic_visited_on
    private val rsvpOffImg = R.drawable.ic_visited_off
    /**
     * Resolved once per holder and reused for every item it binds.
     */
    private val recommendationText = ResourceManager.getString(R.string.recommendation_tag)

    fun bindViewHolder(onGoing:OnGoing) {
        view.findViewById<TextView>(R.id.ongoing_title).text = onGoing.name

        // The start and end times are joined by the attraction_hour text with a space on each
        // side. The result then goes through DateFormatter.correctTime before it is displayed.
        val dateText = timeFormat.format(onGoing.startDate) + STRING_ATTRACTION_HOUR +
                timeFormat.format(onGoing.endDate)
        view.findViewById<TextView>(R.id.ongoing_date).text = DateFormatter.correctTime(dateText)

        // Stays off unless the bookmarks map has a "favorite" entry whose active equals 1. A null
        // map, a missing key or any other active value keeps the off image.
        var favoriteImg = favoriteOffImg

        onGoing.bookmarks?.let {
            val fav = it.get("favorite")
            fav?.let{
                if (it.active == 1) {
                    favoriteImg = favoriteOnImg
                }
            }
        }

        view.findViewById<ImageView>(R.id.ongoing_favorite).setImageResource(favoriteImg)

        // Hidden first, so a reused row never keeps the tag of an earlier item.
        view.findViewById<TextView>(R.id.ongoing_recommendation_tag).visibility = View.GONE
        onGoing.bookmarks?.let {
            val recommendation = it["recommendation"]
            // With a non-null map, the tag shows only for a "recommendation" entry with active 1.
            // Its text and background color are set on every such bind, whether or not it is
            // visible.
            view.findViewById<TextView>(R.id.ongoing_recommendation_tag).visibility =
                if (recommendation != null && recommendation.active == 1) View.VISIBLE else View.GONE
            view.findViewById<TextView>(R.id.ongoing_recommendation_tag).text =
                    recommendationText
            val recommendationBackground = view.findViewById<TextView>(R
                    .id.ongoing_recommendation_tag).background as GradientDrawable
            recommendationBackground.setColor(listSectionColor)
        }

        // The RSVP icon appears only for RSVP-enabled items. It is on when the "rsvp" bookmark has
        // active 1 and off otherwise, including when there are no bookmarks.
        if (onGoing.isRSVPEnable) {
            var rsvpImg = rsvpOffImg
            val rsvp = onGoing.bookmarks?.get("rsvp")
            if (rsvp != null && rsvp.active == 1) {
                rsvpImg = rsvpOnImg
            }
            view.findViewById<ImageView>(R.id.ongoing_rsvp).visibility =  View.VISIBLE
            view.findViewById<ImageView>(R.id.ongoing_rsvp).setImageResource(rsvpImg)
        }
        else {
            view.findViewById<ImageView>(R.id.ongoing_rsvp).visibility =  View.GONE
        }

        val startDate = Date(onGoing.startDate)
        val endDate = Date(onGoing.endDate)
        val actualDate = Date()
        // Both comparisons are strict, so at exactly the start or end millisecond the badge stays
        // hidden.
        view.findViewById<ImageView>(R.id.ongoing_now).visibility = if (
                actualDate.after(startDate) && actualDate.before(endDate)) View.VISIBLE else View.GONE

        // Cleared first so that tags from the item this row showed before do not stay next to the
        // new ones.
        view.findViewById<FlowLayout>(R.id.categories_layout).removeAllViews()
        val colors = onGoing.getColoredCategories()
        if (colors.size > 0) {
            val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view.findViewById<FlowLayout>(R.id.categories_layout).visibility = View.VISIBLE
            for (cat in colors) {
                val textView = inflater.inflate(R.layout.text_view_tag, null, false) as TextView
                textView.visibility = View.VISIBLE
                textView.text = cat.name
                // A category with a null or empty color uses the default category color. Any other
                // string goes to Color.parseColor, which throws for a value it cannot parse.
                var color: Int = view.context.resources.getColor(R.color.default_category_color)
                if (!TextUtils.isEmpty(cat.color)) {
                    color = Color.parseColor(cat.color)
                }
                val categoryColor = textView.background as GradientDrawable
                categoryColor.setColor(color)
                view.findViewById<FlowLayout>(R.id.categories_layout).addView(textView)
            }
        } else {
            view.findViewById<FlowLayout>(R.id.categories_layout).visibility = View.GONE
        }
    }

    /**
     * Looked up once, when the companion is first used, and shared by every holder.
     */
    companion object {
        private val STRING_TIME_FORMAT = ResourceManager.getString(R.string.time_format)
        private val STRING_ATTRACTION_HOUR = " " +
                ResourceManager.getString(R.string.attraction_hour) + " "
        private val STRING_DATE_FORMAT = ResourceManager.getString(R.string.date_format)
    }
}
