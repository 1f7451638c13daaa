/*
 * Loads an event's scheduled items from the ongoing table. Each item goes through read, which also
 * fetches its categories and bookmarks with further queries. retrieveByType fills a list for a
 * schedule screen, while retrieveData and update load one item and add persons, company and
 * hyperlinks. Parceling writes only the id and slug, and CREATOR rebuilds the item with
 * retrieveData, so the receiving side sees the table as it is at that moment.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RawHyperlink;

/**
 * A scheduled item of an event (talk, workshop...) read from the ongoing table with its
 * categories and bookmarks; the single-item reads add company, place, persons and hyperlinks.
 * It travels in a Parcel as id and event slug and is read again on the other side.
 */
public class OnGoing extends ScheduleEntity implements Parcelable {
    /**
     * The string ends in "AND " so each caller appends its own condition, and the event slug is
     * always the first argument. The LEFT JOIN keeps items that have no place, with place_name
     * null.
     */
    private static final String SELECT = "SELECT o.*, p.name AS place_name FROM ongoing o LEFT JOIN place p"
            + " ON p._id = o.place AND p.event_slug = o.event_slug WHERE o.event_slug = ? AND ";

    private String mInfo;
    private RawCompany mCompany;
    private long mPlace;
    private String mPlaceName;
    private List<Category> mCategory = new ArrayList<>();
    private List<Person> mPersons = new ArrayList<>();
    private List<RawHyperlink> mHyperlinks = new ArrayList<>();
    private HashMap<String, Bookmark> mBookmarks = new HashMap<>();
    private boolean mRSVPEnable;
    private boolean mQuestionEnable;
    private int mQuestionCount;
    private int mRsvpCount;

    public String getInfo() { return mInfo; }
    public RawCompany getCompany() { return mCompany; }
    public long getPlace() { return mPlace; }
    public String getPlaceName() { return mPlaceName; }
    public List<Category> getCategory() { return mCategory; }
    public List<Category> getColoredCategories() { return mCategory; }
    public List<Person> getPersons() { return mPersons; }
    public List<RawHyperlink> getHyperlinks() { return mHyperlinks; }
    public HashMap<String, Bookmark> getBookmarks() { return mBookmarks; }
    public void setBookmarks(HashMap<String, Bookmark> bookmarks) { mBookmarks = bookmarks; }
    public boolean isRSVPEnable() { return mRSVPEnable; }
    public boolean isQuestionEnable() { return mQuestionEnable; }
    public int getQuestionCount() { return mQuestionCount; }
    public int getRsvpCount() { return mRsvpCount; }
    public void setRsvpCount(int rsvpCount) { mRsvpCount = rsvpCount; }

    // Every item of that type in the event, by start date.
    public static ArrayList<OnGoing> retrieveByType(String type, String slug) {
        ArrayList<OnGoing> list = new ArrayList<>();
        // The arguments follow the placeholders: slug, then type.
        Cursor cursor = AppgradeDatabase.query(SELECT + "o.type = ? ORDER BY o.start_date", slug, type);
        while (cursor.moveToNext()) {
            OnGoing onGoing = new OnGoing();
            // read runs once per row, so each item also costs one category query per id plus one
            // bookmark query.
            onGoing.read(cursor, slug);
            list.add(onGoing);
        }
        cursor.close();
        return list;
    }

    public static OnGoing retrieveData(long id, String slug) {
        OnGoing onGoing = new OnGoing();
        onGoing.mId = id;
        onGoing.mEventSlug = slug;
        // When no row matches, update changes nothing, so the item keeps this id with empty lists,
        // null fields and a null kind.
        onGoing.update();
        return onGoing;
    }

    // Reloads this item (same id and event) from the table, with everything its detail shows.
    public void update() {
        Cursor cursor = AppgradeDatabase.query(SELECT + "o._id = ?", mEventSlug, String.valueOf(mId));
        if (cursor.moveToFirst()) {
            // read must run first because it sets mEntity to "ongoing", which the hyperlink query
            // below uses as the mode.
            read(cursor, mEventSlug);
            mPersons = new ArrayList<>();
            String persons = text(cursor, "person");
            if (persons != null && !persons.isEmpty())
                for (String person : persons.split(","))
                    mPersons.add(Person.retrieveSimpleData(Long.parseLong(person.trim()), mEventSlug));
            mCompany = new RawCompany(); // empty (id 0) when the item has none: the detail skips it
            Cursor company = AppgradeDatabase.query("SELECT * FROM company WHERE _id = ? AND event_slug = ?",
                    String.valueOf(number(cursor, "company")), mEventSlug);
            if (company.moveToFirst()) {
                mCompany.id = number(company, "_id");
                mCompany.name = text(company, "name");
                mCompany.photo = text(company, "photo");
            }
            company.close();
            mHyperlinks = new ArrayList<>();
            Cursor links = AppgradeDatabase.query("SELECT * FROM hyperlink WHERE mode = ? AND link = ? AND event_slug = ? ORDER BY _id",
                    mEntity, String.valueOf(mId), mEventSlug);
            while (links.moveToNext()) {
                RawHyperlink link = new RawHyperlink();
                link.id = number(links, "_id");
                // mode and link are set from this item rather than read from the row, since the
                // query already matched on them.
                link.mode = mEntity;
                link.link = mId;
                link.name = text(links, "name");
                link.url = text(links, "url");
                mHyperlinks.add(link);
            }
            links.close();
        }
        cursor.close();
    }

    private void read(Cursor cursor, String slug) {
        mId = number(cursor, "_id");
        mEntity = "ongoing";
        mEventSlug = slug;
        mName = text(cursor, "name");
        mType = text(cursor, "type");
        mInfo = text(cursor, "info");
        mStartDate = number(cursor, "start_date");
        mEndDate = number(cursor, "end_date");
        mOwnerId = number(cursor, "owner");
        mPlace = number(cursor, "place");
        mPlaceName = text(cursor, "place_name");
        // Any stored value other than 1 reads as disabled.
        mRSVPEnable = number(cursor, "rsvp_enable") == 1;
        mRsvpCount = (int) number(cursor, "rsvp_count");
        mQuestionEnable = number(cursor, "question_enable") == 1;
        mQuestionCount = (int) number(cursor, "question_count");
        mCategory = Category.retrieveByIds(text(cursor, "category"), slug);
        mBookmarks = Bookmark.retrieve(mEntity, mId, slug);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads in this same order: the long, then the string.
        dest.writeLong(mId);
        dest.writeString(mEventSlug);
    }

    public static final Creator<OnGoing> CREATOR = new Creator<OnGoing>() {
        @Override
        public OnGoing createFromParcel(Parcel source) {
            // Each unparcel queries the database again through retrieveData.
            return retrieveData(source.readLong(), source.readString());
        }

        @Override
        public OnGoing[] newArray(int size) {
            return new OnGoing[size];
        }
    };
}
