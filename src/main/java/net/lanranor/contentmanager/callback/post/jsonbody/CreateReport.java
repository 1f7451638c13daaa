package net.lanranor.contentmanager.callback.post.jsonbody;

/** Body of a report on an entity (mode = its kind, link = its id) by a user and its person. */
public class CreateReport {
    public String info;
    public String mode;
    /**
     * Field names are the JSON keys sent, so renaming one changes the request body.
     */
    public long link;
    public String user;
    public long from_person;
}
