package net.lanranor.database.model.ralf;

// A lead: from_person captured it, person is the lead's own person id (0 when not known yet).
public class RawLead {
    /**
     * The server id. LeadQuery writes it to ralf_id, not to _id.
     */
    public long id;
    public long from_person;
    public long person;
    public String name;
    public String company_name;
    public String credential_id;
    public String photo;
}
