/*
 * Loads one participant's row of an event from the person table; retrieveMyData does this for the
 * logged-in participant id stored in the current event's preferences.
 */
package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

// A participant of an event; an unknown one comes back empty (id 0), never null.
public class Person extends Entity {
    private String mName;
    private String mMail;
    private String mCompanyName;
    private String mJobTitle;
    private String mCredentialId;

    public String getName() { return mName; }
    public String getMail() { return mMail; }
    public String getCompanyName() { return mCompanyName; }
    public String getJobTitle() { return mJobTitle; }
    public String getCredentialId() { return mCredentialId; }

    // The logged-in participant of the current event.
    public static Person retrieveMyData() {
        return retrieveSimpleData(User.getParticipantId(), AppgradeApplication.getCurrentEventSlug());
    }

    public static Person retrieveSimpleData(long id, String slug) {
        Person person = new Person();
        // Kind and event are set before the query, so they are present even when no row matches.
        person.mEntity = "person";
        person.mEventSlug = slug;
        Cursor cursor = AppgradeDatabase.query("SELECT * FROM person WHERE _id = ? AND event_slug = ?", String.valueOf(id), slug);
        if (cursor.moveToFirst()) {
            // The id is set only on a match, so with no matching row the id stays 0 and the text
            // fields stay null; a user who is not logged in passes id 0.
            person.mId = id;
            person.mName = text(cursor, "name");
            person.mMail = text(cursor, "email");
            person.mCompanyName = text(cursor, "company_name");
            person.mJobTitle = text(cursor, "job_title");
            person.mCredentialId = text(cursor, "credential_id");
        }
        cursor.close();
        return person;
    }
}
