/*
 * One news entry that can be filled through setters; ContentQuery stores only its public fields,
 * so setPubDate and setPinDate write the fields that become the pub_date and pin_date columns.
 */
package net.lanranor.database.model.ralf;

// A news/push entry; dates in seconds.
public class RawEntry {
    public long id;
    public String type;
    public String info;
    public long pub_date;
    public long pin_date;
    public int active;

    public void setId(long id) { this.id = id; }
    public void setType(String type) { this.type = type; }
    public void setInfo(String info) { this.info = info; }
    public void setPubDate(long pubDate) { pub_date = pubDate; }
    public void setPinDate(long pinDate) { pin_date = pinDate; }
    public void setActive(int active) { this.active = active; }
}
