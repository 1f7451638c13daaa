/*
 * Hosts the app's screens: switchContent swaps fragments in content_frame and puts each swap on
 * the back stack, and screens set the action bar title and a single blocking progress dialog
 * through this activity.
 */
package net.lanranor.framework.app;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import net.lanranor.R;

/** Activity frame: action bar title, progress dialog and the content frame. */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    public void configureActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(title);
    }

    public void showProgressDialog(String message) {
        // Closes any open dialog first, so the field holds at most one; the new dialog is
        // indeterminate and has an empty title.
        dismissProgressDialog();
        mProgressDialog = ProgressDialog.show(this, "", message, true);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    /** Replaces the content frame, onto the back stack. */
    public void switchContent(Fragment fragment) {
        // commitAllowingStateLoss also commits after the activity state is saved, where a plain
        // commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }
}
