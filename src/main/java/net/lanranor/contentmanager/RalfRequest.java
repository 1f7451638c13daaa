/*
 * Declares the backend's HTTP calls as a Retrofit interface with asynchronous callbacks: each
 * method returns nothing and passes its parsed answer or its error to the Callback. Event calls
 * share the /events/{slug}/ path prefix. Lead calls address a user instead and pass the event slug
 * as the source query. The content call returns the raw Response so that the caller can parse each
 * content type itself.
 */
package net.lanranor.contentmanager;

import java.util.List;
import java.util.Map;

import net.lanranor.contentmanager.callback.post.jsonbody.*;
import net.lanranor.contentmanager.callback.post.jsonresponse.*;
import net.lanranor.database.model.ralf.*;
import net.lanranor.model.User;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.*;
import retrofit.mime.*;

/** The backend API. Lists take last_update (seconds), page (from 1), rpp and field filters. */
public interface RalfRequest {
    /**
     * A relative prefix that each event call extends, so blacklist becomes
     * /events/{slug}/blacklist.
     */
    String E = "/events/{slug}/";

    // A page of one content type (entity name), read by the caller as a RequestJson of its type
    @GET(E + "{type}") void content(@Path("slug") String s, @Path("type") String type, @QueryMap Map<String, Object> q, Callback<Response> c);
    /**
     * Typed to RawBlacklist, so Retrofit parses the page itself, unlike the content call.
     */
    @GET(E + "blacklist") void blacklist(@Path("slug") String s, @QueryMap Map<String, Object> q, Callback<RequestJson<RawBlacklist>> c);

    @PUT(E + "person/{id}") void editPerson(@Path("slug") String s, @Path("id") long id, @Body NewPerson person, Callback<Object> c);
    @POST(E + "report") void createReport(@Path("slug") String s, @Body CreateReport report, Callback<List<Long>> c);

    // The bookmarks of every user on one entity (the first rpp of them); the total comes in header ralf-count-bookmark.
    @GET(E + "{mode}/{link}/bookmark") void entityBookmarks(@Path("slug") String s, @Path("mode") String mode, @Path("link") long link, @Query("action") String action, @Query("rpp") int rpp, Callback<RequestJson<RawBookmark>> c);
    /**
     * Create answers with a list of ids; delete takes the bookmark's id in the path.
     */
    @POST(E + "bookmark") void createBookmark(@Path("slug") String s, @Body RawBookmark bookmark, Callback<List<Long>> c);
    @DELETE(E + "bookmark/{id}") void deleteBookmark(@Path("slug") String s, @Path("id") long id, Callback<List<Long>> c);

    /**
     * Sign-up and log-in send a User and get a UserResponse; the passhash log-in sends a
     * UserPasshash instead.
     */
    @POST(E + "user") void signUp(@Path("slug") String s, @Body User user, Callback<UserResponse> c);
    @POST(E + "login") void login(@Path("slug") String s, @Body User user, Callback<UserResponse> c);
    @POST(E + "login/passhash") void loginPasshash(@Path("slug") String s, @Body UserPasshash user, Callback<UserResponse> c);

    @Multipart @POST(E + "image") void uploadImage(@Path("slug") String s, @Part("image") TypedOutput image, Callback<NewUploadImage> c);
    @Multipart @POST(E + "lead/{id}/image") void uploadLeadImage(@Path("slug") String s, @Path("id") long leadId, @Part("image") TypedOutput image, Callback<UploadImage> c);
    /**
     * A multipart upload of a backup file, with its kind sent as a second part.
     */
    @Multipart @POST(E + "backup") void backupLead(@Path("slug") String s, @Part("file") TypedFile file, @Part("type") String type, Callback<List<Long>> c);

    // A user's leads in an event (source = its slug).
    @GET("/users/{user}/leads") void responseLead(@Path("user") long userId, @Query("last_update") long lastUpdate, @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawLead>> c);
    /**
     * A HEAD request has no body, so its answer can only be carried in the response headers.
     */
    @HEAD("/users/{user}/leads") void leadCount(@Path("user") long userId, @Query("source") String source, Callback<Object> c);
    @POST("/users/{user}/leads") void createOrganizationLead(@Path("user") long userId, @Query("source") String source, @Body RawLead lead, Callback<Object> c);
    @PUT("/users/{user}/leads/backup") void triggerLeadBackup(@Path("user") long userId, @Query("source") String source, @Body Map<String, Object> empty, Callback<Object> c);
}
