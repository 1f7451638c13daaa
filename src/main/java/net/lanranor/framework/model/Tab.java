/*
 * Holds what one pager page needs, fixed at construction: the title in the tab strip, the fragment
 * the page shows and the name sent to Analytics when the page is selected.
 */
package net.lanranor.framework.model;

import android.support.v4.app.Fragment;

/** One titled page of an EntityListFragment. */
public class Tab {
    private final String mTitle;
    private final Fragment mFragment;
    private final String mAnalyticsName;

    public Tab(String title, Fragment fragment, String analyticsName) {
        mTitle = title;
        mFragment = fragment;
        mAnalyticsName = analyticsName;
    }

    public String getTitle() { return mTitle; }

    public Fragment getFragment() { return mFragment; }

    public String getAnalyticsName() { return mAnalyticsName; }
}
