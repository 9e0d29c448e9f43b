/*
 * Tests the login flow end to end: the email screen sends an address to the service that
 * ServerSupport starts, the PIN screen takes the PIN the service made for that address, and the
 * app then opens the profile screen, the main screen or, on bad authentication, the email screen
 * again. Each screen is built with Robolectric from the intent that the previous one started, so
 * the extras it passes on, such as int_random, email and isFirstTime, are checked along the way.
 * Stored preferences are read back through a Utility on the application context, and token use is
 * confirmed by running commands on the service.
 */
package com.braratro.chatapplication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.Utility;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import chatservice.ChatService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Reads the same preferences file the app writes its token, email and device token to.
     */
    Utility mUtility;

    @Before
    public void setUp() {
        ServerSupport.start();
        mUtility = new Utility(RuntimeEnvironment.getApplication());
    }

    private ActivityLoginEmail emailScreen() {
        // int_random 5 is passed in here so the tests can check that each later screen passes it
        // on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLoginEmail.class).putExtra("int_random", 5);
        return Robolectric.buildActivity(ActivityLoginEmail.class, intent).setup().get();
    }

    /** Types the email, presses Continue and returns the screen the email screen opened (null: none). */
    private Intent submitEmail(ActivityLoginEmail screen, String email) {
        ((EditText) screen.findViewById(R.id.activity_login_email_edittext_email)).setText(email);
        screen.findViewById(R.id.activity_login_email_button_continue).performClick();
        // Returns the intent the screen started, or null when it started none.
        return ServerSupport.nextScreen(screen);
    }

    private Intent waitForScreen(Activity activity) {
        // A one-element array, because the lambda cannot assign to a local variable but can set an
        // array slot.
        Intent[] next = new Intent[1];
        ServerSupport.waitUntil(() -> (next[0] = ServerSupport.nextScreen(activity)) != null);
        return next[0];
    }

    /** Runs the email screen and the PIN screen with the PIN the server printed; returns the screen opened after login. */
    private Intent loginThroughScreens(String email) {
        ActivityLoginEmail screen = emailScreen();
        submitEmail(screen, email);
        Intent code = waitForScreen(screen);
        ActivityLoginCode codeScreen = Robolectric.buildActivity(ActivityLoginCode.class, code).setup().get();
        ((EditText) codeScreen.findViewById(R.id.activity_login_code_edittext_code)).setText(ChatService.pin(email));
        codeScreen.findViewById(R.id.activity_login_code_button_continue).performClick();
        Intent next = waitForScreen(codeScreen);
        // A successful login closes the PIN screen instead of leaving it on the back stack.
        assertTrue(codeScreen.isFinishing());
        return next;
    }

    @Test
    public void emailScreenChecksTheAddressBeforeSending() {
        ActivityLoginEmail screen = emailScreen();
        // An empty address is stopped with a toast before any request is made, so no next screen
        // opens.
        assertNull(submitEmail(screen, ""));
        assertEquals("Please enter email to continue.", ShadowToast.getTextOfLatestToast());
        // An address without an @ fails the email pattern check and gets its own toast.
        assertNull(submitEmail(screen, "no-at.example.com"));
        assertEquals("Please enter valid email ", ShadowToast.getTextOfLatestToast());
        assertNull("nothing was sent", ShadowDialog.getLatestDialog());
        // After a second of idling the service still has no PIN for the bad address, which
        // confirms nothing reached it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(ChatService.pin("no-at.example.com"));
    }

    @Test
    public void emailScreenShowsTheErrorMessageOfTheReply() {
        // Pointing the base URL at a path the service does not serve makes the reply carry a Not
        // found message, which the email screen shows as a toast.
        Constant.MAIN_URL = Constant.MAIN_URL + "nowhere/";
        ActivityLoginEmail screen = emailScreen();
        submitEmail(screen, "error-reply@example.com");
        ServerSupport.waitUntil(() -> "Not found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ServerSupport.nextScreen(screen));
    }

    @Test
    public void newUserLogsInWithThePrintedPinAndGetsTheProfileScreen() throws Exception {
        String email = "login-new@example.com";
        ActivityLoginEmail screen = emailScreen();
        submitEmail(screen, email);
        Intent code = waitForScreen(screen);
        // A new address leads to the PIN screen with the email, the passed-on int_random and
        // isFirstTime set to true.
        assertEquals(ActivityLoginCode.class.getName(), code.getComponent().getClassName());
        assertEquals(email, code.getStringExtra("email"));
        assertEquals(5, code.getIntExtra("int_random", 0));
        assertTrue(code.getBooleanExtra("isFirstTime", false));

        ActivityLoginCode codeScreen = Robolectric.buildActivity(ActivityLoginCode.class, code).setup().get();
        ((EditText) codeScreen.findViewById(R.id.activity_login_code_edittext_code)).setText(ChatService.pin(email));
        codeScreen.findViewById(R.id.activity_login_code_button_continue).performClick();
        Intent next = waitForScreen(codeScreen);
        // A user with no saved profile is sent to ActivityProfile after the PIN, and the extras go
        // along with them.
        assertEquals(ActivityProfile.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("int_random", 0));
        assertTrue(next.getBooleanExtra("isFirstTime", false));
        assertTrue(codeScreen.isFinishing());

        // Login stores the email, the Firebase device token and an access token that the service
        // accepts; the username is the part of the address before the @.
        assertEquals(email, mUtility.getAppPrefString(Constant.PREFS_EMAIL));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), mUtility.getAppPrefString(Constant.PREFS_DEVICE_TOKEN));
        String token = mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN);
        assertEquals("login-new", ServerSupport.run(token, "piropazo profile").get("username").getAsString());
    }

    @Test
    public void codeScreenRejectsAWrongPinAndTheBackArrowCloses() {
        String email = "login-wrong@example.com";
        ActivityLoginEmail screen = emailScreen();
        submitEmail(screen, email);
        ActivityLoginCode codeScreen = Robolectric.buildActivity(ActivityLoginCode.class, waitForScreen(screen)).setup().get();
        // Makes a PIN that is surely different, by adding one modulo 10000 and padding to four
        // digits: 9999 becomes 0000 and 0042 becomes 0043.
        String wrong = String.format("%04d", (Integer.parseInt(ChatService.pin(email)) + 1) % 10000);
        ((EditText) codeScreen.findViewById(R.id.activity_login_code_edittext_code)).setText(wrong);
        codeScreen.findViewById(R.id.activity_login_code_button_continue).performClick();
        // The PIN screen reports a wrong code with this string resource.
        String invalid = codeScreen.getString(R.string.string_invalid_email);
        ServerSupport.waitUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ServerSupport.nextScreen(codeScreen));
        // A failed PIN stores no token and keeps the screen open so the user can try again.
        assertEquals("", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        assertFalse(codeScreen.isFinishing());

        // The back arrow closes the PIN screen.
        codeScreen.findViewById(R.id.activity_login_code_imageview_back).performClick();
        assertTrue(codeScreen.isFinishing());
    }

    @Test
    public void knownUserGetsMainActivityAndTheSplashOpensItWithTheOwnProfile() throws Exception {
        String email = "login-known@example.com";
        // Saving a profile before login makes this a known user, who goes to MainActivity with
        // isFirstTime false.
        ServerSupport.run(ServerSupport.login(email), "perfil bulk {\"NOMBRE\":\"Known\",\"SEXO\":\"F\",\"PAIS\":\"US\"}");
        Intent next = loginThroughScreens(email);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isFirstTime", true));

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Idling the main looper for three seconds lets the splash screen's delayed start run,
        // after which it has started MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ServerSupport.nextScreen(splash)).setup().get();
        // The activity's own profile is loaded by a request, so the test waits before checking its
        // username and full name.
        ServerSupport.waitUntil(() -> main.mProfile != null);
        assertEquals("login-known", main.mProfile.getUsername());
        assertEquals("Known", main.mProfile.getProfile().getFull_name());
    }

    @Test
    public void logoutFromTheOwnProfileEndsTheSession() throws Exception {
        // session leaves the token in the app's preferences, so a MainActivity built without
        // extras starts already logged in.
        String token = ServerSupport.session("logout@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServerSupport.waitUntil(() -> main.mProfile != null);
        main.findViewById(R.id.activity_main_imageview_profile).performClick();
        // Idling runs the pending fragment change so the profile detail view, with its logout row,
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fragment_profile_detail_relative_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels the logout, so the stored token stays as it was.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(token, mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));

        main.findViewById(R.id.fragment_profile_detail_relative_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = waitForScreen(main);
        assertEquals(ActivitySplash.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout clears the stored token and email and opens the splash screen.
        assertEquals("", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        assertEquals("", mUtility.getAppPrefString(Constant.PREFS_EMAIL));
        // The service now rejects the old token, so logout also ended the session on the server.
        assertEquals("bad authentication", ServerSupport.run(token, "piropazo profile").get("message").getAsString());
    }

    @Test
    public void badAuthenticationEndsTheSessionAndOpensLogin() throws Exception {
        String token = ServerSupport.session("elsewhere@example.com");
        // The token is ended on the service before MainActivity opens, so its first request fails
        // with bad authentication.
        ServerSupport.post("api/logout", "token", token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("int_random", 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent next = waitForScreen(main);
        assertEquals(ActivityLoginEmail.class.getName(), next.getComponent().getClassName());
        // The int_random extra, 7 here, is passed on to the email screen that replaces the main
        // one.
        assertEquals(7, next.getIntExtra("int_random", 0));
        assertTrue(main.isFinishing());
        assertEquals("", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        assertEquals("", mUtility.getAppPrefString(Constant.PREFS_EMAIL));
    }
}
