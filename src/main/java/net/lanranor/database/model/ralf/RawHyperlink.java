package net.lanranor.database.model.ralf;

// A link shown on an entity: mode = its kind, link = its id.
public class RawHyperlink {
    public long id;
    public String mode;
    /**
     * getPersonHyperlinks asks with mode "person" and link set to the person id.
     */
    public long link;
    public String name;
    public String url;
}
