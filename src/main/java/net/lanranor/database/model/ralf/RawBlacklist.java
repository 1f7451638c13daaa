package net.lanranor.database.model.ralf;

// A block: mode is the blocked kind (e.g. "person"), link its id.
public class RawBlacklist {
    public long id;
    public String mode;
    /**
     * link is text here, whereas bookmark and hyperlink links are numbers.
     */
    public String link;
    public int active;
}
