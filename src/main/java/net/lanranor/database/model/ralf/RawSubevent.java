package net.lanranor.database.model.ralf;

// An event inside the app's event, found by its slug.
public class RawSubevent {
    public long id;
    /**
     * Stored in column slug, separate from the row's own event_slug.
     */
    public String slug;
}
