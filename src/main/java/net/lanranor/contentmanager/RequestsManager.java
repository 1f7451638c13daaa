/*
 * Builds a Retrofit client for an event's backend API on each call, with that event's stored
 * authorisation header, and starts each request with a callback that handles the answer. Each
 * event slug has its own preferences, holding userLoggedIn, userId, userAuthorization and
 * userUsername. Calls that need a logged-in user go through passport, and they are skipped
 * silently when it returns null. Paged calls start at page 1 with 50 items, and their
 * RequestParams object travels on into the callback.
 */
package net.lanranor.contentmanager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.*;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.callback.get.*;
import net.lanranor.contentmanager.callback.head.*;
import net.lanranor.contentmanager.callback.post.*;
import net.lanranor.contentmanager.callback.post.jsonbody.*;
import net.lanranor.database.model.ralf.*;
import net.lanranor.model.*;
import net.lanranor.util.ResourceManager;

import retrofit.RestAdapter;

/** Sends the app's requests to the backend (address: string resource api_url) with their callbacks. */
public class RequestsManager {

    /**
     * Page size of every paged request; GenericCallback treats a page holding exactly rpp items as
     * a sign that more follow.
     */
    static final int RPP = 50;

    private static SharedPreferences prefs(String slug) {
        return AppgradeApplication.getContext().getSharedPreferences(slug, Context.MODE_PRIVATE);
    }

    private static String current() {
        return AppgradeApplication.getCurrentEventSlug();
    }

    /** The API for an event, sending the authorisation of its logged-in user. */
    static RalfRequest request(String slug) {
        // The token is read once and captured by the interceptor, so a client built before a login
        // keeps sending no header; an empty stored value leaves the header out.
        String auth = prefs(slug).getString("userAuthorization", "");
        return new RestAdapter.Builder()
                .setEndpoint(ResourceManager.getString(R.string.api_url))
                .setRequestInterceptor(facade -> {
                    if (!auth.isEmpty()) facade.addHeader("Authorization", auth);
                })
                .build().create(RalfRequest.class);
    }

    /**
     * Source is the slug too, paging starts at page 1 with RPP items, and userId and lastUpdate
     * stay 0 until a caller sets them.
     */
    static RequestParams params(String slug) {
        RequestParams params = new RequestParams();
        params.eventSlug = slug;
        params.source = slug;
        params.request = request(slug);
        params.page = 1;
        params.rpp = RPP;
        return params;
    }

    /**
     * Query map for list endpoints, for example page 2 with lastUpdate 0 gives last_update=0,
     * page=2, rpp=50.
     */
    static Map<String, Object> query(RequestParams params) {
        Map<String, Object> query = new HashMap<>();
        query.put("last_update", params.lastUpdate);
        query.put("page", params.page);
        query.put("rpp", params.rpp);
        return query;
    }

    private static RequestParams passport(String slug) {
        if (!prefs(slug).getBoolean("userLoggedIn", false)) return null;
        RequestParams params = params(slug);
        // A missing userId falls back to 0; a stored value that is not a number makes parseLong
        // throw NumberFormatException.
        params.userId = Long.parseLong(prefs(slug).getString("userId", "0"));
        return params;
    }

    /** Params of the current event's logged-in user (with its authorisation), null when logged out. */
    public static RequestParams getPassportRequestParamsForUser() {
        return passport(current());
    }

    public static void getMails(String slug) {
        new ContentManager(slug).updateEntity("mail");
    }

    public static void getSinglePerson(long id, String slug) {
        new ContentManager(slug).updateEntity("person", Collections.singletonMap("id", id));
    }

    public static void getPersonHyperlinks(long personId, String slug) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("mode", "person");
        filter.put("link", personId);
        new ContentManager(slug).updateEntity("hyperlink", filter);
    }

    public static void createReport(CreateReport report) {
        // The current slug picks both the client's authorisation and the event path of the report.
        request(current()).createReport(current(), report, new CreateReportCallback());
    }

    /** The entity's RSVP count (and its first rpp RSVP bookmarks), broadcast as "bookmark_count". */
    public static void getBookmarkCount(Entity entity, int rpp) {
        String slug = entity.getEventSlug();
        request(slug).entityBookmarks(slug, entity.getEntity(), entity.getId(), "rsvp", rpp, new BookmarkCountCallback(entity.getId()));
    }

    public static void getLeads(String slug) {
        RequestParams p = passport(slug);
        // When logged out, no request is sent and no callback runs; unlike getBlacklist, the
        // paging values go as separate arguments rather than the query map.
        if (p != null) p.request.responseLead(p.userId, p.lastUpdate, p.source, p.page, p.rpp, new LeadCallback(p));
    }

    public static void getBlacklist(String slug) {
        RequestParams p = passport(slug);
        if (p != null) p.request.blacklist(slug, query(p), new BlacklistCallback(p));
    }

    public static void login(User user) {
        RequestParams p = params(current());
        p.request.login(p.eventSlug, user, new UserAttendeeCallback(p, user));
    }

    /** Logs in on another event with the user name and pass hash stored for the app's event, when logged in there. */
    public static void loginPasshash(String slug) {
        // Credentials come from the app's own event preferences, while the client built below
        // sends the target event's stored authorisation, if any.
        SharedPreferences app = prefs(AppgradeApplication.getAppEventSlug());
        if (!app.getBoolean("userLoggedIn", false)) return;
        UserPasshash user = new UserPasshash();
        user.name = app.getString("userUsername", "");
        user.pass_hash = app.getString("userAuthorization", "");
        RequestParams p = params(slug);
        p.request.loginPasshash(slug, user, new UserAttendeePasshashCallback(p, user));
    }

    /** Sends a lead captured here for the logged-in user of its event. */
    public static void createOrganizationLead(Lead lead) {
        RequestParams p = passport(lead.getEventSlug());
        if (p == null) return;
        RawLead raw = new RawLead();
        raw.from_person = lead.getOwnerId();
        raw.credential_id = lead.getCredentialId();
        // Only the capturing person and the credential id are filled in; the other RawLead fields
        // keep their Java defaults.
        p.request.createOrganizationLead(p.userId, p.source, raw, new CreateOrganizationLeadCallback());
    }

    public static void signUp(User user) {
        RequestParams p = params(current());
        p.request.signUp(p.eventSlug, user, new UserAttendeeCallback(p, user));
    }

    public static void createBookmark(Entity entity, String action) {
        RawBookmark bookmark = new RawBookmark();
        bookmark.mode = entity.getEntity();
        bookmark.link = entity.getId();
        bookmark.action = action;
        // New bookmarks go out with value 1 and active 1; id stays 0 here and BookmarkCallback
        // fills it from the server's answer.
        bookmark.value = 1;
        bookmark.active = 1;
        RequestParams p = params(entity.getEventSlug());
        p.request.createBookmark(p.eventSlug, bookmark, new BookmarkCallback(p, BookmarkCallback.CREATE, bookmark));
    }

    public static void deleteBookmark(Bookmark bookmark) {
        RawBookmark raw = new RawBookmark();
        // Only the id is needed; BookmarkCallback uses it to drop the local row once the server
        // confirms.
        raw.id = bookmark.getId();
        RequestParams p = params(bookmark.getEventSlug());
        p.request.deleteBookmark(p.eventSlug, raw.id, new BookmarkCallback(p, BookmarkCallback.DELETE, raw));
    }
}
