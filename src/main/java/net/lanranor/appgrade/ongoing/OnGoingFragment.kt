/*
 * Builds a tabbed screen for the "ongoing" entity of one type, taking the tab order from per-type
 * config and keeping only the tabs the database has content for. onAttach does all the setup: it
 * reads the type that newInstance stored and queries the database once each for upcoming, past and
 * recommendation content. It then creates an OnGoingListFragment for each tab shown and hands the
 * list to setTabs. The three mHas flags and three fragment fields it sets are the state that the
 * later apply methods read. Search, filter and date changes go only to the child lists that are
 * visible at that moment.
 */
package net.lanranor.appgrade.ongoing

import android.app.Activity
import android.os.Bundle

import net.lanranor.R
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.EntityListFragment
import net.lanranor.framework.app.analytics.Analytics
import net.lanranor.framework.model.Tab
import net.lanranor.util.ResourceManager

/**
 * Display OnGoing items in a list.
 */
class OnGoingFragment : EntityListFragment() {

    /**
     * Set in onAttach. The upcoming list is always created, since it also serves as the fallback
     * tab; the other two stay null unless their tab is added.
     */
    private var mUpcomingOnGoingFragment: OnGoingListFragment? = null
    private var mPastOnGoingFragment: OnGoingListFragment? = null
    private var mRecommendationListFragment: OnGoingListFragment? = null

    /**
     * Computed once per attach from database results. They decide which tabs are built and which
     * children the apply methods touch.
     */
    private var mHasNextEvents = false
    private var mHasPastEvents = false
    private var mHasRecommendation = false

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)

        // Assign current Entity to this fragment
        mEntityName = "ongoing"
        // Requires the arguments set by newInstance; without them the !! throws.
        mEntityType = arguments!!.getString("type")

        // Get tabs
        var tabsConfigOrder = ResourceManager.getConfigList(
            mEntityType + "_tab_order")

        val tabs = ArrayList<Tab>()
        mHasNextEvents = AppgradeDatabase.getInstance().retrieveNextOnGoingsByType(mEntityType) > 0
        mHasPastEvents = AppgradeDatabase.getInstance().retrievePastOnGoingsByType(mEntityType) > 0
        mHasRecommendation = AppgradeDatabase.getInstance().hasAnyRecommendation("ongoing", mEntityType)
        var tabName: String?
        var title: String
        var analyticsTabName: String

        // Create list values based on the config key, the ResourceManager returns an empty list if not available
        // Create first tab as default tab to load
        mUpcomingOnGoingFragment = OnGoingListFragment.newInstance(mEntityType, 3)
        // An absent key gives an empty list, so the default order upcoming, past, recommendation
        // applies.
        if (tabsConfigOrder.size == 0) {
            // add all tabs in fixed order
            tabsConfigOrder = ResourceManager.getConfigTabOrderList("upcoming,past,recommendation")
        }

        for (i in tabsConfigOrder.indices) {
            tabName = tabsConfigOrder[i]
            // Names other than the three known ones fall through the when and are ignored. A name
            // listed twice adds its tab twice; for past or recommendation a new fragment is made
            // each time, and the field keeps the last one.
            when (tabName) {
                "upcoming" -> if (mHasNextEvents) {
                    title = ResourceManager.getString(R.string.tab_current_ongoing)
                    analyticsTabName = "Current $mScreenName List"
                    tabs.add(Tab(title, mUpcomingOnGoingFragment!!, analyticsTabName))
                }
                "past" -> if (mHasPastEvents) {
                    mPastOnGoingFragment = OnGoingListFragment.newInstance(mEntityType, 2)

                    title = ResourceManager.getString(R.string.tab_past_ongoing)
                    analyticsTabName = "Past $mScreenName List"

                    tabs.add(Tab(title, mPastOnGoingFragment!!, analyticsTabName))
                }
                "recommendation" -> if (mHasRecommendation) {
                    mRecommendationListFragment = OnGoingListFragment.newInstance(mEntityType, 3)
                    mRecommendationListFragment!!.setRecommendation(true)

                    title = ResourceManager.getString(R.string.tab_recommendation)
                    analyticsTabName = "$mScreenName List Recommendation"
                    tabs.add(Tab(title, mRecommendationListFragment!!, analyticsTabName))
                }
            }
        }
        // set list = upcoming when other categories list are empty
        if (tabs.size == 0) {
            val tabEmpty = "Tab - OnGoing Empty (no content yet)"
            val upcomingTitle = ResourceManager.getString(R.string.tab_current_ongoing)
            tabs.add(Tab(upcomingTitle, mUpcomingOnGoingFragment!!, tabEmpty))
        }

        // Assign tabs
        setTabs(tabs)
    }

    override fun applySearch() {
        Analytics.sendFilterEvent(mScreenName, mSearch, mEntityName, mEntityType)
        // apply search on the visible fragments
        if (mHasNextEvents && mUpcomingOnGoingFragment != null) {
            if (mUpcomingOnGoingFragment!!.isVisible) {
                mUpcomingOnGoingFragment!!.setSearch(mSearch)
            }
        }
        if (mHasPastEvents && mPastOnGoingFragment != null) {
            if (mPastOnGoingFragment!!.isVisible) {
                mPastOnGoingFragment!!.setSearch(mSearch)
            }
        }
        if (mHasRecommendation && mRecommendationListFragment != null) {
            if (mRecommendationListFragment!!.isVisible) {
                mRecommendationListFragment!!.setSearch(mSearch)
            }
        }

    }

    override fun applyFilter() {
        // Each filter change sends two events: one with the category ids and one with the favorite
        // flag as text.
        Analytics.sendFilterEvent(mScreenName, mFilterCategoryIds, mEntityName, mEntityType)
        Analytics.sendFilterEvent(mScreenName, mFilterFavorite.toString(), mEntityName, mEntityType)

        if (mHasNextEvents && mUpcomingOnGoingFragment != null) {
            if (mUpcomingOnGoingFragment!!.isVisible) {
                mUpcomingOnGoingFragment!!.setFavorite(mFilterFavorite)
                mUpcomingOnGoingFragment!!.setRecommendation(mFilterRecommendation)
                mUpcomingOnGoingFragment!!.setCategoryIds(mFilterCategoryIds)
                // update() comes after all three setters, so each visible list is refreshed once
                // per filter change.
                mUpcomingOnGoingFragment!!.update()
            }
        }
        if (mHasPastEvents && mPastOnGoingFragment != null) {
            if (mPastOnGoingFragment!!.isVisible) {
                mPastOnGoingFragment!!.setFavorite(mFilterFavorite)
                mPastOnGoingFragment!!.setRecommendation(mFilterRecommendation)
                mPastOnGoingFragment!!.setCategoryIds(mFilterCategoryIds)
                mPastOnGoingFragment!!.update()
            }
        }
        if (mHasRecommendation && mRecommendationListFragment != null) {
            if (mRecommendationListFragment!!.isVisible) {
                mRecommendationListFragment!!.setFavorite(mFilterFavorite)
                // The recommendation list is always kept in recommendation mode.
                // mFilterRecommendation goes only to the other two lists.
                mRecommendationListFragment!!.setRecommendation(true)
                mRecommendationListFragment!!.setCategoryIds(mFilterCategoryIds)
                mRecommendationListFragment!!.update()
            }
        }
    }

    override fun applyDates(selectedDay: Long) {
        // Track the applied filter of the user
        Analytics.sendFilterEvent(mScreenName, selectedDay.toString(), mEntityName, mEntityType)

        // selectedDay is passed unchanged to each visible list's setOptions. Hidden lists keep
        // their earlier day until a later call finds them visible.
        if (mHasNextEvents && mUpcomingOnGoingFragment != null) {
            if (mUpcomingOnGoingFragment!!.isVisible) {
                mUpcomingOnGoingFragment!!.setOptions(selectedDay)
                mUpcomingOnGoingFragment!!.update()
            }
        }
        if (mHasPastEvents && mPastOnGoingFragment != null) {
            if (mPastOnGoingFragment!!.isVisible) {
                mPastOnGoingFragment!!.setOptions(selectedDay)
                mPastOnGoingFragment!!.update()
            }
        }
        if (mHasRecommendation && mRecommendationListFragment != null) {
            if (mRecommendationListFragment!!.isVisible) {
                mRecommendationListFragment!!.setOptions(selectedDay)
                mRecommendationListFragment!!.update()
            }
        }
    }

    companion object {
        /**
         * The type string is the only argument, and onAttach reads it back under the key "type".
         */
        fun newInstance(
            onGoingType: String): OnGoingFragment {
            val fragment = OnGoingFragment()
            val args = Bundle()
            args.putString("type", onGoingType)
            fragment.arguments = args
            return fragment
        }
    }

}
