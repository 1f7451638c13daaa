package net.lanranor.database.model.ralf;

// Stored as received; nothing reads its rows back here.
public class RawAdvertisement {
    /**
     * Only id is mapped; other JSON keys of the item are dropped.
     */
    public long id;
}
