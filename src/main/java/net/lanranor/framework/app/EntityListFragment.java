/*
 * Base of list screens for one entity kind. Subclasses supply tabs through setTabs and implement
 * applySearch, applyFilter and applyDates, which read the protected fields. The menu and its
 * dialogs only change the search text, the favorite, recommendation and category filters or the
 * chosen day, and then call the matching hook. Each tab is a child fragment in a ViewPager, and
 * the screen reports its name to Analytics on resume and on every tab change.
 */
package net.lanranor.framework.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.model.Category;
import net.lanranor.util.ResourceManager;

/** A list screen of one entity kind: titled tabs, and a menu of search, filters and day. */
public abstract class EntityListFragment extends ContentFragment {

    protected String mEntityName;
    protected String mEntityType;
    protected String mScreenName;
    protected String mSearch;
    protected String mFilterCategoryIds;
    protected boolean mFilterFavorite;
    protected boolean mFilterRecommendation;
    /**
     * The pager adapter below reads this field on each call, so the tabs set before onCreateView
     * are the pages shown.
     */
    private ArrayList<Tab> mTabs = new ArrayList<>();

    public abstract void applySearch();

    public abstract void applyFilter();

    /**
     * selectedDay is local midnight of the picked day in epoch milliseconds, or 0 for every day.
     */
    public abstract void applyDates(long selectedDay);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // screen name of the list: its type, capitalised ("talk" -> "Talk")
        String type = getArguments() == null ? null : getArguments().getString("type");
        // A missing or empty type falls back to the class's simple name, and getPageName then
        // returns that name plus " List".
        mScreenName = type == null || type.isEmpty() ? getClass().getSimpleName()
                : Character.toUpperCase(type.charAt(0)) + type.substring(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called.
        setHasOptionsMenu(true);
    }

    protected void setTabs(ArrayList<Tab> tabs) {
        mTabs = tabs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entity_list, container, false);
        ViewPager pager = view.findViewById(R.id.pager);
        ((PagerTabStrip) view.findViewById(R.id.pager_tabs)).setTabIndicatorColor(AppgradeApplication.listSectionColor);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) { return mTabs.get(position).getFragment(); }

            @Override
            public int getCount() { return mTabs.size(); }

            @Override
            public CharSequence getPageTitle(int position) { return mTabs.get(position).getTitle(); }
        });
        // Only a page change reports the tab's analytics name; the screen itself is reported by
        // ContentFragment.onResume.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { Analytics.sendScreenView(mTabs.get(position).getAnalyticsName()); }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, which reports the screen view, and sets the title to the
        // event name each time the list shows.
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.event_name));
    }

    @Override
    public String getPageName() {
        return mScreenName + " List";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_list, menu);
        // The menu items are inflated fresh, so their check marks are restored from the fields.
        menu.findItem(R.id.menu_filter_favorite).setChecked(mFilterFavorite);
        menu.findItem(R.id.menu_filter_recommendation).setChecked(mFilterRecommendation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                final EditText input = new EditText(getActivity());
                // The field is prefilled with the current search. Cancel leaves mSearch unchanged;
                // OK stores the text, even when empty, before applySearch runs.
                input.setText(mSearch);
                dialog(R.string.menu_search).setView(input).setPositiveButton(android.R.string.ok, (d, w) -> {
                    mSearch = input.getText().toString();
                    applySearch();
                }).show();
                return true;
            case R.id.menu_filter_favorite:
                // The assignment flips the field and the item shows the new value in one step,
                // before applyFilter reads it.
                item.setChecked(mFilterFavorite = !mFilterFavorite);
                applyFilter();
                return true;
            case R.id.menu_filter_recommendation:
                item.setChecked(mFilterRecommendation = !mFilterRecommendation);
                applyFilter();
                return true;
            case R.id.menu_filter_categories:
                showCategories();
                return true;
            case R.id.menu_filter_day:
                final Calendar day = Calendar.getInstance();
                DatePickerDialog picker = new DatePickerDialog(getActivity(), (v, y, m, d) -> {
                    // The calendar starts at now, so the picker opens on today. This sets local
                    // midnight of the picked day, with the month zero-based in both the picker and
                    // Calendar; picking 5 March passes the millis of 00:00:00.000 on that day.
                    day.set(y, m, d, 0, 0, 0);
                    day.set(Calendar.MILLISECOND, 0);
                    applyDates(day.getTimeInMillis());
                }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                // 0 = every day
                picker.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.menu_all_days), (d, w) -> applyDates(0));
                picker.show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCategories() {
        final ArrayList<Category> categories = Category.retrieveAll(AppgradeApplication.getCurrentEventSlug());
        // A null filter becomes "", which splits into one empty string that matches no id, so no
        // box starts checked.
        List<String> selected = Arrays.asList((mFilterCategoryIds == null ? "" : mFilterCategoryIds).split(","));
        String[] names = new String[categories.size()];
        // The dialog's listener updates this array as boxes are ticked; because the array is
        // local, Cancel discards those changes.
        final boolean[] checked = new boolean[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = categories.get(i).getName();
            checked[i] = selected.contains(String.valueOf(categories.get(i).getId()));
        }
        dialog(R.string.menu_filter_categories).setMultiChoiceItems(names, checked, (d, which, on) -> checked[which] = on).setPositiveButton(android.R.string.ok, (d, w) -> {
            StringBuilder ids = new StringBuilder();
            // Rebuilds the comma list in the dialog's order, which is by name: ticked ids 7 and 3
            // give "7,3", and none ticked gives an empty string.
            for (int i = 0; i < checked.length; i++)
                if (checked[i]) ids.append(ids.length() > 0 ? "," : "").append(categories.get(i).getId());
            mFilterCategoryIds = ids.toString();
            applyFilter();
        }).show();
    }

    private AlertDialog.Builder dialog(int title) {
        // The Cancel button has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(getActivity()).setTitle(title).setNegativeButton(android.R.string.cancel, null);
    }
}
