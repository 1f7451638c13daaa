/*
 * Launches MainActivity the way the launcher would, with no user logged in. It waits until the
 * pager has two tabs and the first tab's list shows rows, then saves a screenshot named main.
 * Native graphics mode makes the saved bitmap hold real pixels.
 */
package net.lanranor;

import static net.lanranor.Flow.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;

import net.lanranor.appgrade.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: MainActivity launched, synced from the backend stand-in, drawn to target/screens/main.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainStartTest {
    @Test
    public void startShowsTheSyncedList() {
        start(false);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // A one-element array lets the lambda hand back the pager it found.
        ViewPager[] pager = new ViewPager[1];
        waitFor("tabs", () -> (pager[0] = main.findViewById(R.id.pager)) != null && pager[0].getAdapter().getCount() == 2);
        // synced items fill the first tab's list
        ListFragment list = (ListFragment) ((FragmentPagerAdapter) pager[0].getAdapter()).getItem(pager[0].getCurrentItem());
        // Rows appear only after synced content reaches the list, hence this second wait.
        waitFor("rows", () -> list.getListView().getChildCount() > 0);
        Screens.save(main, "main");
    }
}
