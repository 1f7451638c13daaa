/*
 * Shows the detail screen for one ongoing entity, loaded either by id and event slug or from a
 * parcelled object in the fragment arguments. onCreate resolves the entity, and onCreateView then
 * builds the header and cards into the information layout, including an RSVP cell. That cell's
 * text is rewritten by two local broadcast receivers, which are active only between onStart and
 * onStop. When the "rsvp_sync_enable" flag is set, an RSVP click sends a sync call and the sync
 * receiver applies the result. Otherwise the bookmark is saved locally and the count is updated at
 * once.
 */
package net.lanranor.appgrade.ongoing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import java.util.Date

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.Bookmark
import net.lanranor.model.Entity
import net.lanranor.model.OnGoing
import net.lanranor.model.User
import net.lanranor.util.DetailFragment
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager
import net.lanranor.views.Toast

class OnGoingDetailFragment : DetailFragment() {

    /**
     * Assigned in onCreate; the receivers, the menu callbacks and every card builder read it, so
     * none of them may run before onCreate.
     */
    private lateinit var onGoing: OnGoing
    private lateinit var eventSlug: String

    /**
     * Assigned only in addRSVPView, which onCreateView calls only when onGoing.isRSVPEnable is
     * true.
     */
    private lateinit var rsvpCell: View
    /**
     * Handles "bookmark_count" broadcasts and ignores any whose entity_id is not this onGoing's
     * id. Only the cell text changes; onGoing.rsvpCount keeps its value. A count of 1 picks the
     * singular string, while 0 or 3 pick the plural.
     */
    private val rsvpCountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val rsvpCount = intent.extras!!.getInt("rsvp_count")
            val entityId = intent.extras!!.getLong("entity_id")
            if (onGoing.id == entityId) {
                val content = if (rsvpCount == 1) R.string.quantity_rsvp_singular else R.string.quantity_rsvp_plural
                val textView = rsvpCell.findViewById<TextView>(R.id.textViewContent)
                val text = java.lang.String.format(ResourceManager.getString(content), rsvpCount)
                textView.text = text
            }
        }
    }

    /**
     * Registered under both "BOOKMARK_CREATE" and "BOOKMARK_DELETE", so it receives the result of
     * either sync call. It first closes the progress dialog opened by the confirm button in
     * addRSVPView.
     */
    private val rsvpSyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            baseActivity.dismissProgressDialog()
            val isAdded = intent.extras!!.getBoolean("BOOKMARK_CREATE")
            val isRemoved = intent.extras!!.getBoolean("BOOKMARK_DELETE")
            val isCallSuccess = isAdded || isRemoved
            // The action, not the extras, gives the direction. For example, a "BOOKMARK_CREATE"
            // success takes a stored count of 4 to 5, and a delete success takes it to 3.
            val isRSVPEnable = intent.action == "BOOKMARK_CREATE"
            if (isCallSuccess) {
                // Reloads the bookmarks so the next click reads the new active state of the "rsvp"
                // bookmark.
                onGoing.bookmarks = Bookmark.retrieveSingleBookmarksByEntityId(onGoing, onGoing.eventSlug)
                onGoing.rsvpCount += if (isRSVPEnable) 1 else -1
                Toast.makeText(activity, ResourceManager.getString(if (isRSVPEnable) R.string.rsvp_confirm_added else R.string.rsvp_confirm_removed), Toast.LENGTH_LONG).show()
            } else
                Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_sync_error), Toast.LENGTH_LONG).show()

            // Runs on failure as well, so the cell is redrawn with the unchanged count.
            val content = if (onGoing.rsvpCount == 1) R.string.quantity_rsvp_singular else R.string.quantity_rsvp_plural
            val textView = rsvpCell.findViewById<TextView>(R.id.textViewContent)
            val text = java.lang.String.format(ResourceManager.getString(content), onGoing.rsvpCount)
            textView.text = text
        }
    }


    override val pageName: String
        get() = mScreenName

    override val entity: Entity
        get() = onGoing

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or zero objectId selects the parcelable route, so 0 can't be used as a real id
        // here.
        onGoing = if (arguments.getLong("objectId", 0) != 0L) {
            eventSlug = arguments.getString(DetailFragment.EVENT_SLUG)
            OnGoing.retrieveData(arguments.getLong("objectId"), eventSlug)
        } else {
            // On this route the slug comes from the object itself rather than from the arguments.
            val onGoing = arguments.getParcelable(DetailFragment.OBJECT) as OnGoing
            eventSlug = onGoing.eventSlug
            onGoing.update()
            onGoing
        }
        // Capitalises only the first character of type, so "talk" gives "Talk" and a screen name
        // like "Talk Detail - Opening". The type must be non-empty because type[0] is read.
        mModuleType = "" + Character.toUpperCase(onGoing.type[0]) + onGoing.type.substring(1)
        mScreenName = mModuleType + " Detail - " + onGoing.name
        mEntity = onGoing
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mInflater = inflater
        // Inflate the layout for this fragment
        val view = inflater!!.inflate(R.layout.fragment_entity_detail, container, false)
        view.findViewById<View>(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor)
        mLinearLayoutInformation = view.findViewById<LinearLayout>(R.id.linearLayoutInformation)
        // The title resource key is built from the type, for example "talk_detail".
        baseActivity.configureActionBar(ResourceManager.getString(onGoing.type + "_detail"))
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked.
        setHasOptionsMenu(true)
        // The order of the calls below is the order in which the cards appear on screen.
        configHeader(view)
        addVisitationCard()
        addHyperlinksCard()
        addAboutCard(onGoing.info)
        addPersonsCard()
        // The review card is added only once the current time is past startDate, which is treated
        // as epoch milliseconds.
        if (Date().after(Date(onGoing.startDate)))
            addReviewCard(onGoing)
        addCategoryCard(onGoing)
        return view
    }

    override fun onStart() {
        super.onStart()
        // Receivers are registered here and removed in onStop, so the RSVP cell is only updated
        // while the fragment is started.
        LocalBroadcastManager.getInstance(activity).registerReceiver(rsvpCountReceiver, IntentFilter("bookmark_count"))
        LocalBroadcastManager.getInstance(activity).registerReceiver(rsvpSyncReceiver, IntentFilter("BOOKMARK_CREATE"))
        LocalBroadcastManager.getInstance(activity).registerReceiver(rsvpSyncReceiver, IntentFilter("BOOKMARK_DELETE"))
    }

    override fun onStop() {
        // Paired with the register calls in onStart. A single unregister call removes the
        // receiver for every filter it was registered with.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(rsvpCountReceiver)
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(rsvpSyncReceiver)
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.fragment_entity_ongoing_detail, menu)
        // The star's checked state comes from the "favorite" bookmark of this entity.
        val isChecked = getBooleanFavorite(onGoing.bookmarks["favorite"])
        menu?.findItem(R.id.menu_favorite)?.isChecked = isChecked
        menu?.findItem(R.id.menu_favorite)?.icon = getStar(isChecked)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_favorite -> {
                // The new state is the opposite of the item's current checked state. The menu call
                // still falls through to the superclass.
                val isChecked = !item.isChecked
                Alarm.toggle(onGoing, isChecked)
                saveFavorite(item, onGoing)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun addHyperlinksCard() {
        addHyperlinksCard(onGoing.hyperlinks)
    }

    private fun addPersonsCard() {
        addTypedListCard(onGoing.persons)
    }

    private fun configHeader(view: View) {
        val title = view.findViewById<TextView>(R.id.textViewTitle)
        title.text = onGoing.name

        val subtitle = view.findViewById<TextView>(R.id.textViewSubtitle)
        // The subtitle shows the first category only, and it is hidden when the list is null or
        // empty.
        if (onGoing.category != null && !onGoing.category.isEmpty())
            subtitle.text = onGoing.category[0].name
        else subtitle.visibility = View.GONE
    }

    private fun addVisitationCard() {
        val section = addCard(ResourceManager.getString(R.string.section_ongoing_visitation))
        addDateView(section, onGoing.startDate, onGoing.endDate)
        val company = onGoing.company
        addCompanyView(section, company?.name, company?.id!!, company?.photo)
        addFloorplanView(section, ResourceManager.getString(R.string.detail_title_local), onGoing.placeName, onGoing.place)
        // The question row is shown only when questions are enabled, with its count formatted
        // through singular or plural strings as for RSVP.
        if (onGoing.isQuestionEnable) {
            val questionCount = onGoing.questionCount
            val content = if (questionCount == 1) R.string.quantity_question_singular else R.string.quantity_question_plural
            addQuestionView(section, ResourceManager.getString(R.string.question_detail_title), java.lang.String.format(ResourceManager.getString(content), (questionCount)), onGoing.id, onGoing)
        }
        if (onGoing.isRSVPEnable) {
            val rsvpCount = onGoing.rsvpCount
            val content = if (rsvpCount == 1) R.string.quantity_rsvp_singular else R.string.quantity_rsvp_plural
            addRSVPView(section, ResourceManager.getString(R.string.rsvp_description), java.lang.String.format(ResourceManager.getString(content), rsvpCount))
        }
    }

    private fun addRSVPView(section: LinearLayout, title: String, description: String) {
        // The count request is issued before the cell is created.
        RequestsManager.getBookmarkCount(onGoing, 0)
        rsvpCell = addCell(section, title, description, R.drawable.icon_accept, View.OnClickListener { _ ->
            if (blockRSVPDialogFromDisplaying()) {
                Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_disable), Toast.LENGTH_LONG).show()
                return@OnClickListener
            }
            if (!User.isLoggedIn()) {
                Toast.makeText(activity, ResourceManager.getString(R.string.login_required_description), Toast.LENGTH_LONG).show()
                return@OnClickListener
            }
            // An RSVP counts as confirmed only when an "rsvp" bookmark exists and its active field
            // is 1. This decides whether the dialog offers to add or to remove.
            val rsvpBookmark = onGoing.bookmarks["rsvp"]
            val isConfirmed = rsvpBookmark != null && rsvpBookmark.active == 1
            // The sync branch also requires connectivity and leaves all state changes to
            // rsvpSyncReceiver.
            if (ResourceManager.getFlag("rsvp_sync_enable")) {
                if (!Reachability.isConnected()) {
                    showNoConnectionDialog(R.string.rsvp_sync_no_connection)
                    return@OnClickListener
                }
                // The conflict check applies only when adding, so removing an RSVP is never
                // blocked.
                if (!isConfirmed && AppgradeDatabase.getInstance().hasAnyOnGoingConflict(onGoing.id, onGoing.startDate, onGoing.endDate)) {
                    Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_conflict), Toast.LENGTH_LONG).show()
                    return@OnClickListener
                }
                AlertDialog.Builder(activity)
                        .setTitle(ResourceManager.getString(R.string.rsvp))
                        .setMessage(if (isConfirmed) ResourceManager.getString(R.string.rsvp_confirm_remove) else ResourceManager.getString(R.string.rsvp_confirm_add))
                        .setPositiveButton(ResourceManager.getString(R.string.yes)) { _, _ ->
                            baseActivity.showProgressDialog(ResourceManager.getString(R.string.rsvp_sync_loading))
                            // Returns before any result is known; the count, bookmarks and toast
                            // are updated later by rsvpSyncReceiver.
                            if (isConfirmed) deleteBookmarkSync(rsvpBookmark)
                            else createBookmarkSync("rsvp")
                        }
                        .setNegativeButton(ResourceManager.getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
                        .show()
            } else {
                // This is the same conflict rule as in the sync branch, applied to the local path.
                if (!isConfirmed && AppgradeDatabase.getInstance().hasAnyOnGoingConflict(onGoing.id, onGoing.startDate, onGoing.endDate)) {
                    Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_conflict), Toast.LENGTH_LONG).show()
                    return@OnClickListener
                }
                AlertDialog.Builder(activity)
                        .setTitle(ResourceManager.getString(R.string.rsvp))
                        .setMessage(if (isConfirmed) ResourceManager.getString(R.string.rsvp_confirm_remove) else ResourceManager.getString(R.string.rsvp_confirm_add))
                        .setPositiveButton(ResourceManager.getString(R.string.yes)) { _, _ ->
                            saveBookmark("rsvp", !isConfirmed)
                            // On the local path no broadcast follows, so the stored count and the
                            // cell text are updated right here.
                            onGoing.rsvpCount += if (!isConfirmed) 1 else -1
                            val content = if (onGoing.rsvpCount == 1) R.string.quantity_rsvp_singular else R.string.quantity_rsvp_plural
                            val textView = rsvpCell.findViewById<TextView>(R.id.textViewContent)
                            val text = java.lang.String.format(ResourceManager.getString(content), onGoing.rsvpCount)
                            textView.text = text
                            Toast.makeText(activity, ResourceManager.getString(if (isConfirmed) R.string.rsvp_confirm_removed else R.string.rsvp_confirm_added), Toast.LENGTH_LONG).show()
                        }
                        .setNegativeButton(ResourceManager.getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
                        .show()
            }
        })
    }

    /**
     * Returns true once RSVP is closed. With the close-on-end flag set, it closes after endDate.
     * Otherwise it closes a timeout in minutes after startDate, or at startDate itself when the
     * timeout string is empty. For example, a timeout of "30" closes it 1,800,000 ms after the
     * start.
     */
    internal fun blockRSVPDialogFromDisplaying(): Boolean {
        if (ResourceManager.getFlag("rsvp_close_on_end_enable"))
            return Date().after(Date(onGoing.endDate))
        val timeout = ResourceManager.getString("rsvp_close_timeout")
        return if (timeout.isNotEmpty())
            Date().after(Date(onGoing.startDate + timeout.toInt() * 60000))
        else Date().after(Date(onGoing.startDate))
    }

    companion object {

        /**
         * Sets no objectId, so onCreate takes the parcelable branch.
         */
        fun newInstance(onGoing: OnGoing): OnGoingDetailFragment {
            val fragment = OnGoingDetailFragment()
            val args = Bundle()
            args.putParcelable(DetailFragment.OBJECT, onGoing)
            fragment.arguments = args
            return fragment
        }

        /**
         * The id must be non-zero, since onCreate treats 0 as absent and would then look for a
         * parcelled object.
         */
        fun newInstance(id: Long, eventSlug: String): OnGoingDetailFragment {
            val fragment = OnGoingDetailFragment()
            val args = Bundle()
            args.putLong("objectId", id)
            args.putString(DetailFragment.EVENT_SLUG, eventSlug)
            fragment.arguments = args
            return fragment
        }
    }
}
