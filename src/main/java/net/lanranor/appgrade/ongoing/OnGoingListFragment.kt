/*
 * Shows one filtered list of the current event's items of a single type and rebuilds its adapter
 * on each update. The type and mode come as arguments from newInstance. Of the filter setters,
 * only setSearch filters again at once; after the others the caller must call update. Tapping a
 * row opens that item's detail.
 */
package net.lanranor.appgrade.ongoing

import android.os.Bundle
import android.support.v4.app.ListFragment
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.framework.app.BaseActivity
import net.lanranor.model.OnGoing
import net.lanranor.util.ResourceManager

/**
 * One tab of OnGoingFragment: the event's items of a type, upcoming (mode 3: not yet ended) or past
 * (mode 2: ended), narrowed by search, favourite, recommendation, categories and day.
 */
class OnGoingListFragment : ListFragment() {

    private var mRecommendation = false
    private var mFavorite = false
    private var mSearch: String? = null
    private var mCategoryIds: String? = null
    private var mDay = 0L

    fun setRecommendation(recommendation: Boolean) { mRecommendation = recommendation }

    fun setSearch(search: String?) { mSearch = search; update() }

    fun setFavorite(favorite: Boolean) { mFavorite = favorite }

    fun setCategoryIds(categoryIds: String?) { mCategoryIds = categoryIds }

    /** A day (start of day, epoch ms), 0 for every day. */
    fun setOptions(day: Long) { mDay = day }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setEmptyText(ResourceManager.getString(R.string.ongoing_empty))
        update()
    }

    fun update() {
        // There is no context before the fragment is attached or after it is detached. The call is
        // then ignored, and onActivityCreated runs it again.
        val context = context ?: return
        val now = System.currentTimeMillis()
        // Comma-separated ids, with blanks from null, "" or stray commas dropped. For example,
        // "3,,7," gives the list 3 and 7.
        val categories = mCategoryIds.orEmpty().split(",").filter { it.isNotEmpty() }
        // Mode 2 keeps items that ended now or earlier; any other mode keeps items ending later.
        // An item without a matching active bookmark fails the favourite and recommendation tests.
        // With a day D set, the start must be at or after D and before D + 86400000 ms. Search
        // matching ignores case.
        val items = OnGoing.retrieveByType(arguments!!.getString("type"), AppgradeApplication.getCurrentEventSlug()).filter {
            (if (arguments!!.getInt("mode") == 2) it.endDate <= now else it.endDate > now) &&
                    (mSearch.isNullOrEmpty() || it.name.contains(mSearch!!, true)) &&
                    (!mFavorite || it.bookmarks["favorite"]?.active == 1) &&
                    (!mRecommendation || it.bookmarks["recommendation"]?.active == 1) &&
                    (categories.isEmpty() || it.category.any { categories.contains(it.id.toString()) }) &&
                    (mDay == 0L || it.startDate >= mDay && it.startDate < mDay + 86400000)
        }
        // A new adapter replaces the old one on every update; rows are bound through
        // OnGoingViewHolder, and recycled row views are reused.
        listAdapter = object : ArrayAdapter<OnGoing>(context, 0, items) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = convertView ?: layoutInflater.inflate(R.layout.cell_ongoing, parent, false)
                OnGoingViewHolder(view).bindViewHolder(getItem(position)!!)
                return view
            }
        }
    }

    override fun onListItemClick(l: ListView?, v: View?, position: Int, id: Long) {
        (activity as BaseActivity).switchContent(OnGoingDetailFragment.newInstance(listAdapter.getItem(position) as OnGoing))
    }

    companion object {
        fun newInstance(type: String, mode: Int): OnGoingListFragment {
            val fragment = OnGoingListFragment()
            fragment.arguments = Bundle()
            fragment.arguments!!.putString("type", type)
            fragment.arguments!!.putInt("mode", mode)
            return fragment
        }
    }
}
