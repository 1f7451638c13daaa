package net.lanranor.contentmanager.callback.post.jsonbody;

/** Body of a person edit: the person and its new team. */
public class NewPerson {
    public long id;
    /**
     * Sent as JSON keys id and team. id must be a server person id.
     */
    public String team;
}
