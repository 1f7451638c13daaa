package net.lanranor.database.model.ralf;

// An action (favorite, rsvp, rating, alarm, recommendation) on an entity: mode = kind, link = its id.
public class RawBookmark {
    public long id;
    public String mode;
    public long link;
    public String action;
    /**
     * Stored as REAL. createBookmark always sends 1.
     */
    public double value;
    public int active;
}
