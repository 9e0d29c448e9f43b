/*
 * Drives MainActivity's dashboard against the service that ServerSupport starts: each test creates
 * people with saved profiles through service commands, opens the activity, waits for the swipe
 * deck's top card to show a given username, and then swipes or taps it with synthetic touch
 * events. Results are checked on screen, through card fields, the tint colour, toasts and the
 * fragment in the frame container, and on the service, by reading the viewer's pairings back.
 * setUp must run first, because every helper relies on the viewer's token and on the state it
 * leaves, in which the viewer has already answered everyone else.
 */
package com.braratro.chatapplication;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braratro.chatapplication.fragments.FragmentCoachMarks;
import com.braratro.chatapplication.fragments.FragmentCoachMarksSpanish;
import com.braratro.chatapplication.fragments.FragmentDashboard;
import com.braratro.chatapplication.fragments.FragmentProfile;
import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.Utility;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import link.fls.swipestack.SwipeStack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Base-36 suffix from nanoTime that is added to every user this test creates, so names from
     * other runs do not collide on the service.
     */
    String mId;
    String mViewer;
    /**
     * The viewer's token; session stores it where the app reads its access token, so MainActivity
     * acts as this viewer.
     */
    String mToken;
    MainActivity mMain;

    // A fresh viewer who has answered everyone already on the service, so the deck holds only this test's people.
    @Before
    public void setUp() throws Exception {
        ServerSupport.start();
        mId = Long.toString(System.nanoTime(), 36);
        mViewer = "v" + mId;
        mToken = ServerSupport.session(mViewer + "@example.com");
        for (JsonElement p : ServerSupport.run(mToken, "piropazo 10000").getAsJsonArray("people")) {
            // Answering no takes each existing person out of the viewer's deck; the username field
            // of each entry is what the command takes after the @.
            ServerSupport.run(mToken, "piropazo no @" + p.getAsJsonObject().get("username").getAsString());
        }
    }

    /**
     * Logs in as name plus suffix and saves the JSON fields as that person's profile; the returned
     * name is what the card shows after the @.
     */
    private String person(String name, String json) throws Exception {
        ServerSupport.run(ServerSupport.login(name + mId + "@example.com"), "perfil bulk " + json);
        return name + mId;
    }

    /**
     * The isFirstTime extra chooses the first screen: true leads to the coach marks, false
     * straight to the dashboard; setup runs create, start and resume.
     */
    private void open(boolean isFirstTime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isFirstTime", isFirstTime);
        mMain = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private SwipeStack stack() {
        return (SwipeStack) mMain.findViewById(R.id.swipeStack);
    }

    /**
     * Polls until the deck exists and its top card shows that username, because cards arrive from
     * a request and are not there when the activity opens.
     */
    private View card(String name) {
        ServerSupport.waitUntil(() -> stack() != null && stack().getTopView() != null
                && text(stack().getTopView(), R.id.raw_card_item_layout_textview_username).equals("@" + name));
        return stack().getTopView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Sends one event at the deck's centre shifted horizontally by dx; the down time and event
     * time are both now, and the meta state is 0.
     */
    private void touch(int action, float dx) {
        float x = stack().getWidth() / 2f, y = stack().getHeight() / 2f;
        stack().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x + dx, y, 0));
    }

    // Drags the top card half the threshold (tint alpha 0.65), then past it; returns the tint colour seen mid-drag.
    private int swipe(float direction) {
        View tint = stack().getTopView().findViewById(R.id.raw_card_item_layout_relative_main);
        float width = stack().getWidth();
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, direction * width / 6);
        // Checking the alpha first makes sure the colour below is read while the card is being
        // dragged, not before the drag starts.
        assertEquals(0.65f, tint.getAlpha(), 0.01f);
        // The tint is a ColorDrawable whose colour depends on the drag direction: the tests expect
        // bel_red_text to the left and continue_button_color to the right.
        int color = ((ColorDrawable) tint.getBackground()).getColor();
        // Moving to half the width and lifting there releases the card well past the point where
        // it leaves the deck.
        touch(MotionEvent.ACTION_MOVE, direction * width / 2);
        touch(MotionEvent.ACTION_UP, direction * width / 2);
        return color;
    }

    private void toast(String text) {
        ServerSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Looks the name up in the viewer's pairings and returns its type, such as LIKE or MATCH; null
     * means the service holds no pairing with that person.
     */
    private String pairing(String token, String name) throws Exception {
        for (JsonElement p : ServerSupport.run(token, "piropazo parejas").getAsJsonArray("people")) {
            JsonObject o = p.getAsJsonObject();
            if (o.get("username").getAsString().equals(name)) {
                return o.get("type").getAsString();
            }
        }
        return null;
    }

    /**
     * The fragment now in the main container, used to tell which screen the activity shows.
     */
    private Fragment screen() {
        return mMain.getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_container);
    }

    @Test
    public void dashboardShowsCards() throws Exception {
        // Seven comma-separated interests; the card joins them with three spaces and colours each
        // one from color_array by its index modulo the array length.
        String tags = "\"a, b, c, d, e, f, g\"";
        String ana = person("ana", "{\"SEXO\":\"M\",\"CUMPLEANOS\":\"15/06/1990\",\"CIUDAD\":\"Havana\",\"PAIS\":\"CU\",\"INTERESES\":" + tags + "}");
        String ben = person("ben", "{\"SEXO\":\"F\",\"CIUDAD\":\"Miami\"}");
        // Confirming a crown purchase and then using it marks ana's card with a crown; with SEXO M
        // the expected image is male_crown.
        ServerSupport.run(ServerSupport.login(ana + "@example.com"), "piropazo confirm 1CROWN");
        ServerSupport.run(ServerSupport.login(ana + "@example.com"), "piropazo corona");
        open(false);
        assertTrue(screen() instanceof FragmentDashboard);

        View card = card(ana);
        // The age comes from CUMPLEANOS and is shown as two digits followed by a space.
        assertTrue(text(card, R.id.raw_card_item_layout_textview_age).matches("\\d\\d "));
        assertEquals(View.VISIBLE, card.findViewById(R.id.raw_card_item_layout_relative_age).getVisibility());
        // City and country code are joined with a comma and a space.
        assertEquals("Havana, CU", text(card, R.id.raw_card_item_layout_textview_country));
        ImageView flag = (ImageView) card.findViewById(R.id.raw_card_item_layout_imageview_flag);
        assertEquals(R.drawable.flag_cu, shadowOf(flag.getDrawable()).getCreatedFromResId());
        ImageView crown = (ImageView) card.findViewById(R.id.raw_card_item_layout_imageview_crown);
        assertEquals(View.VISIBLE, crown.getVisibility());
        assertEquals(R.drawable.male_crown, shadowOf(crown.getDrawable()).getCreatedFromResId());
        Spanned line = (Spanned) ((TextView) card.findViewById(R.id.raw_card_item_layout_textview1)).getText();
        assertEquals("a   b   c   d   e   f   g", line.toString());
        ForegroundColorSpan[] spans = line.getSpans(0, line.length(), ForegroundColorSpan.class);
        int[] colors = mMain.getResources().getIntArray(R.array.color_array);
        assertEquals(7, spans.length);
        for (int i = 0; i < spans.length; i++) {
            assertEquals(colors[i % colors.length], spans[i].getForegroundColor());
        }

        // The top card is the deck's last child, so the one just below it is at childCount - 2.
        View second = stack().getChildAt(stack().getChildCount() - 2);
        assertEquals("@" + ben, text(second, R.id.raw_card_item_layout_textview_username));
        // ben has no birthday, country or crown, so the age row, the crown and the flag are all
        // hidden with GONE instead of being left empty.
        assertEquals(View.GONE, second.findViewById(R.id.raw_card_item_layout_relative_age).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.raw_card_item_layout_imageview_crown).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.raw_card_item_layout_imageview_flag).getVisibility());
    }

    @Test
    public void swipeLeftSaysNoRightSaysYesAndEmptyStackReloads() throws Exception {
        String ana = person("ana", "{\"SEXO\":\"F\"}");
        String ben = person("ben", "{\"SEXO\":\"M\"}");
        open(false);
        card(ana);
        // A left drag tints the card red and, once released, sends a no.
        assertEquals(ContextCompat.getColor(mMain, R.color.bel_red_text), swipe(-1));
        toast("You said no to @" + ana);
        // After the no, the service no longer lists ana among the people it offers the viewer.
        assertFalse(ServerSupport.run(mToken, "piropazo 20").toString().contains(ana));
        // Only ben is left in the activity's shared list once ana's card is gone.
        assertEquals(1, mMain.mSimilarPeople.getPeople().size());

        // Someone new arrives; the dashboard tab reloads the shared list and fetches the next batch into it.
        String cid = person("cid", "{\"SEXO\":\"M\"}");
        // Tapping the dashboard tab reloads the shared list, which now holds ben and cid.
        mMain.findViewById(R.id.activity_main_textview_dashboard).performClick();
        ServerSupport.waitUntil(() -> mMain.mSimilarPeople.getPeople().size() == 2);
        // Answered from another device: when the stack runs empty, only the shared list still holds cid.
        ServerSupport.run(mToken, "piropazo no @" + cid);
        card(ben);
        // A right drag tints the card with the continue colour and sends a yes, which the service
        // stores as a LIKE.
        assertEquals(ContextCompat.getColor(mMain, R.color.continue_button_color), swipe(1));
        toast("You said yes to @" + ben);
        assertEquals("LIKE", pairing(mToken, ben));
        // cid still shows up even though he was answered elsewhere, because the deck is filled
        // from the shared list before the service is asked again.
        card(cid);

        // The last card goes: the shared list is empty too, so the stack asks the service again.
        String dan = person("dan", "{\"SEXO\":\"F\"}");
        // Swiping cid away leaves both the deck and the shared list empty, which makes the stack
        // load dan from the service.
        swipe(-1);
        card(dan);
    }

    @Test
    public void tapOpensProfileWhoseButtonsSayYesAndNo() throws Exception {
        StringBuilder interests = new StringBuilder();
        // Builds 30 interests, interest0 to interest29, joined by commas, long enough to be cut on
        // the profile.
        for (int i = 0; i < 30; i++) {
            interests.append(i == 0 ? "" : ", ").append("interest").append(i);
        }
        String ana = person("ana", "{\"NOMBRE\":\"Ana Diaz\",\"SEXO\":\"F\",\"PROFESION\":\"Nurse\",\"INTERESES\":\"" + interests + "\"}");
        String ben = person("ben", "{\"SEXO\":\"M\",\"INTERESES\":\"chess\"}");
        open(false);
        card(ana);
        // A down followed by an up with no movement is a tap, which opens the profile of the top
        // card.
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_UP, 0);
        ServerSupport.waitUntil(() -> screen() instanceof FragmentProfile && screen().getView() != null
                && text(screen().getView(), R.id.fragment_profile_info_textview_username).equals("@" + ana));
        View profile = screen().getView();
        assertEquals("Ana Diaz, Nurse", text(profile, R.id.fragment_profile_info_textview_description));
        String cut = text(profile, R.id.fragment_profile_info_textview_things_motivation);
        // The cut text is 203 characters, that is the first 200 characters followed by an ellipsis
        // of three dots.
        assertEquals(203, cut.length());
        assertTrue(cut.endsWith("..."));
        // The more button shows the full list, ending with interest29, and then hides itself.
        profile.findViewById(R.id.fragment_profile_info_btn_things_motivation).performClick();
        assertTrue(text(profile, R.id.fragment_profile_info_textview_things_motivation).endsWith("interest29"));
        assertEquals(View.GONE, profile.findViewById(R.id.fragment_profile_info_btn_things_motivation).getVisibility());

        // The profile's accept button sends the same yes as a right swipe and returns to the
        // dashboard.
        profile.findViewById(R.id.fragment_profile_imageview_accept).performClick();
        toast("You said yes to @" + ana);
        assertEquals("LIKE", pairing(mToken, ana));
        assertTrue(screen() instanceof FragmentDashboard);

        card(ben);
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_UP, 0);
        ServerSupport.waitUntil(() -> screen() instanceof FragmentProfile && screen().getView() != null
                && text(screen().getView(), R.id.fragment_profile_info_textview_username).equals("@" + ben));
        // ben's one short interest needs no cut, so the more button stays hidden.
        assertEquals(View.GONE, screen().getView().findViewById(R.id.fragment_profile_info_btn_things_motivation).getVisibility());
        screen().getView().findViewById(R.id.fragment_profile_imageview_cancel).performClick();
        toast("You said no to @" + ben);
        assertTrue(screen() instanceof FragmentDashboard);
        // Both people have now been answered from the profile, so the shared list is empty.
        assertEquals(0, mMain.mSimilarPeople.getPeople().size());
    }

    @Test
    public void tapAfterSwipesOpensTheTopCardAndAnswersOnlyThatPerson() throws Exception {
        String ana = person("ana", "{\"SEXO\":\"F\"}");
        String ben = person("ben", "{\"SEXO\":\"F\"}");
        String cid = person("cid", "{\"SEXO\":\"F\"}");
        String dan = person("dan", "{\"SEXO\":\"F\"}");
        open(false);
        card(ana);
        // Two left swipes remove ana and ben before cid is tapped, so the profile opened must be
        // the current top card, not the first person loaded.
        swipe(-1);
        card(ben);
        swipe(-1);
        card(cid);
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_UP, 0);
        ServerSupport.waitUntil(() -> screen() instanceof FragmentProfile && screen().getView() != null
                && text(screen().getView(), R.id.fragment_profile_info_textview_username).equals("@" + cid));
        screen().getView().findViewById(R.id.fragment_profile_imageview_cancel).performClick();
        toast("You said no to @" + cid);
        // Only dan is left in the list, which shows that the no from the profile removed cid alone
        // and left dan untouched.
        assertEquals(1, mMain.mSimilarPeople.getPeople().size());
        assertEquals(dan, mMain.mSimilarPeople.getPeople().get(0).getUsername());
    }

    @Test
    public void coachMarksShowOnceAfterFirstLogin() throws Exception {
        // A first-time open shows the English coach marks, and a tap on them moves on to the
        // dashboard.
        open(true);
        ServerSupport.waitUntil(() -> screen() instanceof FragmentCoachMarks);
        screen().getView().performClick();
        ServerSupport.waitUntil(() -> screen() instanceof FragmentDashboard);
        // Leaving the coach marks clears the flag and shows the bottom bar again.
        assertFalse(mMain.isFirstTime);
        assertEquals(View.VISIBLE, mMain.mLinearLayoutBottom.getVisibility());
    }

    @Test
    @Config(qualifiers = "es")
    public void coachMarksInSpanishForEs() throws Exception {
        open(true);
        ServerSupport.waitUntil(() -> screen() instanceof FragmentCoachMarksSpanish);
    }

    @Test
    public void yesFromBothSidesIsAMatch() throws Exception {
        String ana = person("ana", "{\"SEXO\":\"F\"}");
        String anaToken = ServerSupport.login(ana + "@example.com");
        // ana says yes first, so the viewer's yes completes the pair and both sides see MATCH.
        ServerSupport.run(anaToken, "piropazo si @" + mViewer);
        open(false);
        card(ana);
        swipe(1);
        toast("You said yes to @" + ana);
        assertEquals("MATCH", pairing(mToken, ana));
        assertEquals("MATCH", pairing(anaToken, mViewer));
    }

    @Test
    public void badAuthenticationLogsOut() throws Exception {
        String ana = person("ana", "{\"SEXO\":\"F\"}");
        open(false);
        card(ana);
        // Ends the viewer's token on the service while the card is on screen, so the next answer
        // is rejected with bad authentication.
        ServerSupport.post("api/logout", "token", mToken);
        swipe(-1);
        // The rejected swipe makes the activity finish, open the email login screen and clear the
        // stored access token.
        ServerSupport.waitUntil(mMain::isFinishing);
        assertEquals(ActivityLoginEmail.class.getName(), ServerSupport.nextScreen(mMain).getComponent().getClassName());
        assertEquals("", new Utility(mMain).getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
    }
}
