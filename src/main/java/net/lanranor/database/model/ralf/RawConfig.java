package net.lanranor.database.model.ralf;

// A per-event setting; it overrides the resource of the same entry name.
public class RawConfig {
    public long id;
    public String name;
    /**
     * Both name and value arrive as text, whatever the resource's type.
     */
    public String value;
}
