/*
 * Completes a login request for an event. On a non-null UserResponse, it stores the session in
 * SharedPreferences named after the event slug and saves the returned person locally. It also
 * subscribes to notifications, broadcasts code 0 on form_login_broadcast, and then starts a
 * ContentManager update. A null body broadcasts 1 instead, and any Retrofit failure is mapped by
 * loginFailure to a numeric code in the same broadcast. Receivers tell the outcomes apart only by
 * the error extra, along with the event_slug extra.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonresponse.UserResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.User;
import net.lanranor.notification.NotificationManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAttendeeCallback implements Callback<UserResponse> {

    private RequestParams mParams;
    /**
     * Source of the name stored under both userUsername and userLastUsername. The hash, id and
     * person all come from the response instead.
     */
    private final User mUser;

    public UserAttendeeCallback(RequestParams params, User user) {
        mParams = params;
        mUser = user;
    }

    @Override
    public void success(UserResponse userResponse, Response response) {
        if (userResponse != null) {
            save(userResponse);
            // and ask the content manager to update
            new ContentManager(mParams.eventSlug).update();
        } else {
            sendBroadcast(1);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        sendBroadcast(loginFailure(error));
    }

    private void sendBroadcast(int error) {
        Intent intent = new Intent("form_login_broadcast");
        intent.putExtra("error", error);
        intent.putExtra("event_slug", mParams.eventSlug);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    private void save(UserResponse user) {
        // When we receive the data from the server, save this on the preferences
        SharedPreferences prefs =
                AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE);
        // Every value goes through this one editor, so nothing is visible to other readers of the
        // preferences until the commit below.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("userUsername", mUser.getName());
        edit.putString("userLastUsername", mUser.getName());
        edit.putString("userAuthorization", user.pass_hash);
        edit.putString("userId", String.valueOf(user.id));
        edit.putBoolean("userLoggedIn", true);
        Crashlytics.setUserIdentifier(user.id);

        RawPerson person = user.person;
        // Without a person, only the account keys are written. The participant id, hyperlink
        // request, local person row and notification subscription are all skipped.
        if (person != null) {
            edit.putLong("userParticipantId", person.getId());
            RequestsManager.getPersonHyperlinks(person.getId(), mParams.eventSlug);
            RequestJson<RawPerson> requestJson = InsertionContentManager.INSTANCE.createListItem(person);
            InsertionContentManager.INSTANCE.managePersons(requestJson, mParams.eventSlug);

            NotificationManager.subscribe(mParams.eventSlug, person.getId());
            Crashlytics.setUserEmail(person.getEmail());
            Crashlytics.setUserName(person.getName());
        }

        // commit writes synchronously before the 0 broadcast, so a receiver that reads the
        // preferences on that broadcast already sees userLoggedIn and the new ids.
        edit.commit();
        sendBroadcast(0);
    }

    /**
     * Maps a failure to the broadcast code. A body errorCode of 401.1 gives 6, and 401.2 gives 7,
     * ahead of every other check. Otherwise, network errors give 1 for a plain IOException, 2 for
     * an unknown host, and 5 for anything else. HTTP errors give 1 for the reason phrase
     * Unauthorized, 4 for status 409, and 5 for anything else. For example, a 409 reply whose body
     * errorCode is 401.2 returns 7.
     */
    private int loginFailure(RetrofitError error) {
        UserResponse errorCodeFromApp = null;
        try {
            errorCodeFromApp = (UserResponse) error.getBody();
        } catch (RuntimeException notJson) {
            // a body that is not JSON, such as an HTML error page, carries no server code
        }
        String errorCode = "";
        if (errorCodeFromApp != null) {
            if (errorCodeFromApp.errorCode != null) {
                errorCode = errorCodeFromApp.errorCode;
            }
        }

        if (!TextUtils.isEmpty(errorCode)) {
            if (errorCode.equals("401.1") ||
                    errorCode.equals("401.2")
                    ) {
                return (errorCode.equals("401.1")) ? 6 : 7;
            }
        }

        // it's not possible to check the status before a timeout, let's check the exception
        if (error.isNetworkError()) {
            // The cause class is compared exactly. So UnknownHostException, though an IOException
            // subclass, reaches the second test, while other subclasses, such as a socket timeout,
            // fall through to 5.
            if (isIOException(error)) {
                return 1;
            } else if (isUnknownHostException(error)) {
                return 2;
            } else {
                return 5;
            }
        } else {
            if (isUnauthorizedException(error)) {
                return 1;
            } else if (isConflictError(error)) {
                return 4;
            } else {
                return 5;
            }
        }
    }

    private boolean isUnauthorizedException(RetrofitError error) {
        return error.getResponse() != null &&
                error.getResponse().getReason().equals("Unauthorized");
    }

    private boolean isConflictError(RetrofitError error) {
        return error.getResponse() != null &&
                error.getResponse().getStatus() == HttpURLConnection.HTTP_CONFLICT;
    }

    // if returned true: IO error
    private boolean isIOException(RetrofitError error) {
        return error.getCause().getClass().equals(IOException.class);
    }

    // if returned true: Unknown host error
    private boolean isUnknownHostException(RetrofitError error) {
        return error.getCause().getClass().equals(UnknownHostException.class);
    }
}
