package net.lanranor.framework.app;

import android.support.v4.app.Fragment;

import net.lanranor.framework.app.analytics.Analytics;

/** A screen of the content frame, reported to analytics when it shows. */
public abstract class ContentFragment extends Fragment {

    public abstract String getPageName();

    public BaseActivity getBaseActivity() {
        // Null while detached; the host must be a BaseActivity or this cast throws.
        return (BaseActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, including a return from the back stack.
        Analytics.sendScreenView(getPageName());
    }
}
