package net.lanranor.contentmanager;

/** One request's event, API and paging (page from 1, rpp items per page). */
public class RequestParams {
    public String eventSlug;
    public RalfRequest request;
    public long userId;
    /**
     * Never set by RequestsManager.params, so it stays 0 there.
     */
    public long lastUpdate;
    public String source;
    public int page;
    public int rpp;
}
