package net.lanranor.model;

// An entity with a name, a type and a time span (epoch milliseconds).
public class ScheduleEntity extends Entity {
    protected String mName;
    protected String mType;
    /**
     * Epoch milliseconds; OnGoing lists sort by start_date.
     */
    protected long mStartDate;
    protected long mEndDate;

    public String getName() { return mName; }
    public String getType() { return mType; }
    public long getStartDate() { return mStartDate; }
    public long getEndDate() { return mEndDate; }
}
