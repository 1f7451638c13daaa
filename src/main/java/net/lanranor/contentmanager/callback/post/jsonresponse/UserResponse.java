package net.lanranor.contentmanager.callback.post.jsonresponse;

import net.lanranor.database.model.ralf.RawPerson;

/** Answer to a login or sign-up: the user, its authorisation and person, or an errorCode ("401.1", "401.2"). */
public class UserResponse {
    public String id;
    public String pass_hash;
    public RawPerson person;
    /**
     * Fields missing from the JSON answer stay null, including person.
     */
    public String errorCode;
}
