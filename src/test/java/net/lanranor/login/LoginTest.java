/*
 * Covers logging in and signing up through a LoginActivity opened from the menu of a logged-out
 * MainActivity, and the first screen of a restricted event. openLogin must run first in each flow,
 * because type, logIn and signUp act on the activity it stores in l, and c lets a test pause and
 * resume that activity. Results are checked in three ways: by waiting for the login screen to
 * finish and naming the activity it started, by the text of the dialog shown, and by the account
 * stored on BackendServer.
 */
package net.lanranor.login;

import static net.lanranor.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.*;
import java.util.Map;
import net.lanranor.R;
import net.lanranor.appgrade.login.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.backend.BackendServer;
import net.lanranor.model.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
    private MainActivity a;
    private LoginActivity l;
    private ActivityController<LoginActivity> c;

    private void openLogin() {
        a = main(false);
        // Waits for the two categories to sync so that data such as the interest categories is
        // present before the form opens.
        waitFor("sync", () -> Category.retrieveAll(SLUG).size() == 2);
        shadowOf(a).clickMenuItem(R.id.menu_login);
        c = Robolectric.buildActivity(LoginActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        l = c.get();
    }

    /**
     * Sets each field in ids to the value at the same index, so values must hold at least as many
     * entries as ids.
     */
    private void type(int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) ((EditText) l.findViewById(ids[i])).setText(values[i]);
    }

    private void logIn(String password) {
        type(new int[]{R.id.login_name, R.id.login_password}, "anna", password);
        l.findViewById(R.id.login_button).performClick();
    }

    /**
     * Waits for the activity to finish and names the activity it started, for example MainActivity
     * after a login.
     */
    private static String landedIn(Activity finished) {
        waitFor("finished", finished::isFinishing);
        return shadowOf(finished).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logInFromTheMenu() {
        openLogin();
        shot(l, "login");
        c.pause(); // a screen partly over the form until the answer comes
        // The wrong-password dialog must still appear while the form is paused.
        logIn("wrong");
        waitFor("refused", () -> l.getString(R.string.login_error_wrong_password).equals(dialogText(android.R.id.message)));
        c.resume();
        // After the refusal the user is still logged out and the form stays open.
        assertFalse(User.isLoggedIn() || l.isFinishing());
        logIn("secret");
        assertEquals(MainActivity.class.getName(), landedIn(l));
        assertTrue(User.isLoggedIn());
        // Once the user is logged in, the main menu hides its login item.
        waitFor("menu", () -> !shadowOf(a).getOptionsMenu().findItem(R.id.menu_login).isVisible());
        shadowOf(a).clickMenuItem(R.id.menu_credential);
        idle();
        assertTrue(ShadowView.innerText(a.findViewById(R.id.content_frame)).contains("Anna Lima anna@example.org Acme"));
    }

    /**
     * Fills the eight fields of the first form in order, leaving info and the LinkedIn URL empty.
     * It then moves to the interest form, ticks its first category and sends.
     */
    private void signUp(String name, String email) {
        type(new int[]{R.id.sign_up_name, R.id.sign_up_email, R.id.sign_up_password, R.id.sign_up_phone, R.id.sign_up_info,
                R.id.sign_up_job_title, R.id.sign_up_company, R.id.sign_up_linkedin_url},
                name, email, "pw", "555", "", "Dev", "Initech", "");
        l.findViewById(R.id.sign_up_next).performClick();
        idle();
        ((CheckBox) ((LinearLayout) l.findViewById(R.id.form_interest_categories)).getChildAt(0)).setChecked(true);
        l.findViewById(R.id.form_interest_send).performClick();
    }

    @Test
    public void signUpThroughBothForms() {
        openLogin();
        l.findViewById(R.id.login_sign_up).performClick();
        idle();
        shot(l, "sign_up");
        signUp("dora", "anna@example.org");
        // An email that is already taken brings up the conflict dialog and keeps the form open.
        // Back returns to the first form for a second try.
        waitFor("refused", () -> l.getString(R.string.form_interest_error_conflict).equals(dialogText(android.R.id.message)));
        assertFalse(l.isFinishing());
        l.onBackPressed();
        idle();
        signUp("dora", "dora@example.org");
        assertEquals(MainActivity.class.getName(), landedIn(l));
        assertTrue(User.isLoggedIn());
        // The new account is the seventh user item on the server, and its categories value reads
        // 2.
        Map<String, Object> account = BackendServer.items(SLUG, "user").get(6);
        assertEquals("dora@example.org 2", account.get("email") + " " + account.get("categories"));
    }

    @Test
    public void restrictedEventStartsAtTheLogInWhileLoggedOut() {
        // Logged out with event_restricted set, a fresh MainActivity finishes and opens the login.
        // Logged in, it stays open.
        start(false);
        set("event_restricted", "1");
        assertEquals(LoginActivity.class.getName(), landedIn(Robolectric.buildActivity(MainActivity.class).setup().get()));
        start(true);
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }
}
