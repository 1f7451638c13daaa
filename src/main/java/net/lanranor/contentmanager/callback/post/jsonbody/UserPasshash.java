package net.lanranor.contentmanager.callback.post.jsonbody;

/** Body of a login by user name and pass hash. */
public class UserPasshash {
    public String name;
    /**
     * Filled from the stored userAuthorization value in RequestsManager.loginPasshash.
     */
    public String pass_hash;
}
