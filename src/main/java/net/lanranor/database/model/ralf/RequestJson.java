package net.lanranor.database.model.ralf;

import java.util.List;

// A server list: its items and the time (seconds) it was produced.
public class RequestJson<T> {
    public long last_update;
    /**
     * ContentQuery writes nothing when content is null.
     */
    public List<T> content;
}
