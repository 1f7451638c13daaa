/*
 * Exercises the database layer without any UI. Raw server records for categories, companies,
 * places, persons, talks, leads, bookmarks and subevents go in through
 * InsertionContentManager.INSTANCE under an event slug. The tests read them back through the model
 * classes' static retrieve methods and the AppgradeDatabase counters. The helpers build records
 * with fixed ids, so the same ids are inserted under two slugs to show that each event keeps its
 * own rows. Further tests cover replacement by id, counts relative to the current time, RSVP
 * overlap, and settings overrides read back through ResourceManager.
 */
package net.lanranor.database;

import static net.lanranor.Flow.set;
import static net.lanranor.database.InsertionContentManager.INSTANCE;
import static org.junit.Assert.*;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.model.ralf.*;
import net.lanranor.model.*;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    /**
     * A and B are the two event slugs, and both receive records with identical ids.
     */
    static final String A = "demo-event", B = "other";
    /**
     * H is one hour in milliseconds. NOW is read once when the class loads, so every time in a
     * test is placed relative to the same instant.
     */
    static final long H = 3600000, NOW = System.currentTimeMillis();

    /**
     * Wraps the items in the request envelope the manager methods take, the same
     * list-under-content shape a server response has.
     */
    @SafeVarargs
    static <T> RequestJson<T> json(T... items) {
        RequestJson<T> json = new RequestJson<>();
        json.content = Arrays.asList(items);
        return json;
    }

    /**
     * Builds a talk-type item whose start and end are epoch milliseconds; every other field keeps
     * its default.
     */
    static RawOnGoing talk(long id, String name, long start, long end) {
        RawOnGoing o = new RawOnGoing();
        o.id = id; o.name = name; o.type = "talk"; o.start_date = start; o.end_date = end;
        return o;
    }

    /**
     * Builds an active bookmark on an ongoing item: link is the item's id, and action is its kind,
     * such as favorite, rsvp or recommendation.
     */
    static RawBookmark mark(long id, long link, String action) {
        RawBookmark b = new RawBookmark();
        b.id = id; b.mode = "ongoing"; b.link = link; b.action = action; b.active = 1;
        return b;
    }

    /**
     * The lead points at person 3, the same id that content() gives its speaker.
     */
    static RawLead lead(long id, String name) {
        RawLead l = new RawLead();
        l.id = id; l.name = name; l.from_person = 3;
        return l;
    }

    /**
     * Inserts one linked set for an event. Talk 10 refers to category 1, person 3, company 5 and
     * place 7, and every name carries the slug so reads can tell which event they came from.
     */
    static void content(String slug) {
        RawCategory c = new RawCategory(); c.id = 1; c.name = "cat " + slug; c.color = "#00ff00";
        RawCompany co = new RawCompany(); co.id = 5; co.name = "co " + slug;
        RawPlace p = new RawPlace(); p.id = 7; p.name = "room " + slug;
        RawPerson pe = new RawPerson(); pe.id = 3; pe.name = "speaker " + slug;
        RawOnGoing o = talk(10, "talk " + slug, NOW + H, NOW + 2 * H);
        o.category = Arrays.asList(1L); o.person = Arrays.asList(3L); o.company = 5; o.place = 7;
        INSTANCE.manageCategory(json(c), slug);
        INSTANCE.manageCompany(json(co), slug);
        INSTANCE.managePlaces(json(p), slug);
        INSTANCE.managePersons(json(pe), slug);
        INSTANCE.manageOnGoings(json(o), slug);
        INSTANCE.manageLead(json(lead(30, "lead " + slug)), slug);
    }

    @Test
    public void contentGoesInAndModelsComeOutPerEvent() {
        content(A);
        content(B);
        // The favourite goes to A only, so in the loop B's talk 10 must report no favorite even
        // though it has the same id.
        INSTANCE.manageBookmark(json(mark(20, 10, "favorite")), A);
        for (String slug : new String[]{A, B}) {
            List<OnGoing> list = OnGoing.retrieveByType("talk", slug);
            assertEquals(1, list.size());
            assertEquals("cat " + slug, list.get(0).getCategory().get(0).getName());
            OnGoing o = OnGoing.retrieveData(10, slug);
            assertEquals("talk " + slug, o.getName());
            assertEquals("co " + slug, o.getCompany().name);
            assertEquals("room " + slug, o.getPlaceName());
            assertEquals("speaker " + slug, o.getPersons().get(0).getName());
            assertEquals(slug.equals(A), o.getBookmarks().containsKey("favorite"));
            Lead l = Lead.retrieveAll(slug).get(0);
            assertEquals("lead " + slug, l.getName());
            // A lead that came from the server counts as synced and comes back with a rating
            // bookmark of value 0, although none was inserted.
            assertTrue(l.isSynced());
            assertEquals(0, l.getBookmarks().get("rating").getValue(), 0);
        }
        assertEquals("cat " + A, Category.retrieveAll(A).get(0).getName());
    }

    @Test
    public void sameIdReplacesTheRow() {
        // Inserting the same id twice in A replaces the first row rather than adding a second one.
        INSTANCE.manageOnGoings(json(talk(10, "old", NOW, NOW + H)), A);
        INSTANCE.manageOnGoings(json(talk(10, "new", NOW, NOW + H)), A);
        List<OnGoing> list = OnGoing.retrieveByType("talk", A);
        assertEquals(1, list.size());
        assertEquals("new", list.get(0).getName());

        // A lead captured locally by credential id sits beside the server leads. After two server
        // inserts with id 30 there are two leads: the server one first with the later name, then
        // the captured one, not synced.
        Lead.saveCaptured("C-1", A);
        INSTANCE.manageLead(json(lead(30, "x")), A);
        INSTANCE.manageLead(json(lead(30, "y")), A);
        assertEquals(2, Lead.retrieveAll(A).size());
        assertEquals("y", Lead.retrieveAll(A).get(0).getName());
        assertFalse(Lead.retrieveAll(A).get(1).isSynced());

        OnGoing o = list.get(0);
        // Rating 4 then rating 0: the zero value leaves the bookmark inactive, and its id is
        // expected to stay negative.
        BookmarkManager.saveActionAsync(o, "rating", 4);
        BookmarkManager.saveActionAsync(o, "rating", 0);
        Bookmark rating = Bookmark.retrieveSingleBookmarksByEntityId(o, A).get("rating");
        assertEquals(0, rating.getActive());
        assertTrue(rating.getId() < 0);
    }

    @Test
    public void upcomingAndPastCountsAroundNow() {
        // Relative to NOW, talk 1 has ended, talk 2 is running, talk 3 lies ahead, and item 4 is a
        // workshop that must not count for the talk type.
        RawOnGoing other = talk(4, "workshop", NOW, NOW + H);
        other.type = "workshop";
        INSTANCE.manageOnGoings(json(talk(1, "ended", NOW - 2 * H, NOW - H), talk(2, "running", NOW - H, NOW + H),
                talk(3, "later", NOW + H, NOW + 2 * H), other), A);
        INSTANCE.manageOnGoings(json(talk(5, "elsewhere", NOW - 2 * H, NOW - H)), B);
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        // The running and the later talk both count as next, giving 2. Only talk 1 counts as past,
        // because talk 5 belongs to event B and must be left out.
        assertEquals(2, db.retrieveNextOnGoingsByType("talk"));
        assertEquals(1, db.retrievePastOnGoingsByType("talk"));
        assertFalse(db.hasAnyRecommendation("ongoing", "talk"));
        // A recommendation on talk 3 turns the check true for talks but not for workshops.
        INSTANCE.manageBookmark(json(mark(9, 3, "recommendation")), A);
        assertTrue(db.hasAnyRecommendation("ongoing", "talk"));
        assertFalse(db.hasAnyRecommendation("ongoing", "workshop"));
    }

    @Test
    public void rsvpConflictNeedsAnotherOverlappingConfirmedItem() {
        // Times are a day ahead. Talk a spans t to t+1h, b spans t+30min to t+1h30, and c spans
        // t+1h to t+2h; only a gets an rsvp.
        long t = NOW + 24 * H;
        INSTANCE.manageOnGoings(json(talk(1, "a", t, t + H), talk(2, "b", t + H / 2, t + 3 * H / 2),
                talk(3, "c", t + H, t + 2 * H)), A);
        INSTANCE.manageBookmark(json(mark(9, 1, "rsvp")), A);
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        // b overlaps the confirmed a by half an hour, so this is a conflict.
        assertTrue(db.hasAnyOnGoingConflict(2, t + H / 2, t + 3 * H / 2));
        // c starts exactly when a ends, and touching ends are not an overlap.
        assertFalse(db.hasAnyOnGoingConflict(3, t + H, t + 2 * H));
        // Checking a against itself finds no conflict, so a conflict needs a second confirmed
        // item.
        assertFalse(db.hasAnyOnGoingConflict(1, t, t + H));
    }

    @Test
    public void settingOverridesStringColourAndFlag() {
        // Flags read false before any override is set.
        assertFalse(ResourceManager.getFlag("rsvp_sync_enable"));
        set("event_name", "Renamed");
        set("list_section_color", "#ff0000");
        set("rsvp_sync_enable", "true");
        set("talk_tab_order", "past,upcoming");
        assertEquals("Renamed", ResourceManager.getString(R.string.event_name));
        // The override does not reach slug B, which still reads the default string.
        assertEquals("Demo Event", ResourceManager.getString(R.string.event_name, B));
        assertEquals("Talk", ResourceManager.getString("talk_detail"));
        // An unknown key gives an empty string, not null.
        assertEquals("", ResourceManager.getString("no_such_key"));
        // The hex override parses to the platform colour value, here pure red.
        assertEquals(Color.RED, ResourceManager.getColor(R.color.list_section_color));
        assertTrue(ResourceManager.getFlag("rsvp_sync_enable"));
        // Comma-separated values split into a list, keeping their order.
        assertEquals(Arrays.asList("past", "upcoming"), ResourceManager.getConfigList("talk_tab_order"));
    }

    @Test
    public void unknownPersonAndSubeventAreEmpty() {
        content(B);
        // Person 3 exists only in B. Reading it for A gives an object whose name is null, rather
        // than a null object.
        assertNull(Person.retrieveSimpleData(3, A).getName());
        // With no one logged in, the user's own person data comes back with id 0.
        assertEquals(0, Person.retrieveMyData().getId());
        RawSubevent s = new RawSubevent(); s.id = 8; s.slug = "sub";
        INSTANCE.manageSubevent(json(s), A);
        // An unknown subevent slug gives an empty object with id 0, and the stored subevent is
        // found by its own slug.
        assertEquals(0, Subevent.retrieveData("unknown").getId());
        assertEquals(8, Subevent.retrieveData("sub").getId());
    }
}
