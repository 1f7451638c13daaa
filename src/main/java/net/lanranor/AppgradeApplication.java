/*
 * Keeps the app-wide state that onCreate sets up once: the application context, two theme colours
 * read from resources, the image loader with memory and disk caching on by default, and the
 * database instance. The current event slug is reset to null at each process start, so the app's
 * own event is current until setCurrentEventSlug stores another.
 */
package net.lanranor;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/** The application: context, event slugs, theme colours, image loader and database. */
public class AppgradeApplication extends Application {

    public static int listSectionColor;
    public static int mainColor;
    private static Context mContext;
    private static String mCurrentEventSlug;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getContext and getAppEventSlug work for everything called after it.
        mContext = this;
        mCurrentEventSlug = null;
        listSectionColor = ResourceManager.getColor(R.color.list_section_color);
        mainColor = ResourceManager.getColor(R.color.main_color);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
                .build());
        AppgradeDatabase.getInstance();
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getAppEventSlug() {
        return mContext.getString(R.string.app_event_slug);
    }

    public static String getCurrentEventSlug() {
        // Null means no other event was opened, so the app's own slug is used. After
        // setCurrentEventSlug("x") this returns "x", and after setCurrentEventSlug(null) it
        // returns the app's slug again.
        return mCurrentEventSlug != null ? mCurrentEventSlug : getAppEventSlug();
    }

    /** MainActivity opened for another event (its `event_slug` extra). */
    public static void setCurrentEventSlug(String slug) {
        mCurrentEventSlug = slug;
    }
}
