package net.lanranor.database.model.ralf;

import java.util.List;

// A scheduled item; dates in epoch milliseconds, category/person as id lists.
public class RawOnGoing {
    public long id;
    public String name;
    public String type;
    public String info;
    public long start_date;
    public long end_date;
    public long owner;
    public long company;
    public long place;
    /**
     * Lists are stored as comma-joined text, e.g. [3, 7] becomes "3,7".
     */
    public List<Long> category;
    public List<Long> person;
    public int rsvp_enable;
    public int rsvp_count;
    public int question_enable;
    public int question_count;
}
