/*
 * Tests the matches grid and the chat it leads to in MainActivity, against the service that
 * ServerSupport starts. Static helpers create users through service commands, keep their tokens in
 * TOKENS and make one of them the device user, then open the matches tab and find grid rows by
 * each user's index in the activity's mMatchesList. Because the replies arrive in the background,
 * the tests either poll with waitUntil or call settle, which alternates main-looper idling with
 * real sleeps. Results are checked on screen, through rows, dialogs, toasts and fragments, and on
 * the service, by running commands with the tokens kept here.
 */
package com.braratro.chatapplication;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braratro.chatapplication.VO.VoMatchesItem;
import com.braratro.chatapplication.fragments.FragmentChat;
import com.braratro.chatapplication.fragments.FragmentProfile;
import com.braratro.chatapplication.fragments.FragmentProfileInfo;
import com.braratro.chatapplication.fragments.FragmentPurchaseStore;
import com.braratro.chatapplication.utilities.Constant;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import chatservice.ChatService;

import static com.braratro.chatapplication.ServerSupport.run;
import static com.braratro.chatapplication.ServerSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchesTest {

    /**
     * Maps each username created here to its token; it is static, so entries from earlier tests
     * are kept.
     */
    static final Map<String, String> TOKENS = new HashMap<>();
    /**
     * The device user of the current test, set by me before the activity opens.
     */
    static String sMe;

    @Before
    public void setUp() {
        ServerSupport.start();
        // Resets the static filter value so every test starts with the same grid, whatever an
        // earlier test chose.
        Constant.String_Filter = "";
    }

    /** A new user with a saved profile, token in TOKENS. */
    static String user(String gender) throws Exception {
        // The i7 prefix plus a base-36 nanoTime gives a new username each call.
        String name = "i7" + Long.toString(System.nanoTime(), 36);
        TOKENS.put(name, ServerSupport.login(name + "@example.com"));
        run(TOKENS.get(name), "perfil bulk {\"NOMBRE\":\"" + name + "\",\"PAIS\":\"CU\",\"SEXO\":\"" + gender + "\"}");
        return name;
    }

    /** The user of this device. */
    static void me() throws Exception {
        sMe = user("F");
        // Replaces the stored token with one from session, which also puts it where the app reads
        // its access token.
        TOKENS.put(sMe, ServerSupport.session(sMe + "@example.com"));
    }

    static void yes(String from, String to) throws Exception {
        run(TOKENS.get(from), "piropazo si @" + to);
    }

    /**
     * A yes from each side makes a MATCH.
     */
    static void match(String other) throws Exception {
        yes(sMe, other);
        yes(other, sMe);
    }

    static MainActivity openMatches(int rows) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.mProfile != null);
        return tab(main, rows);
    }

    /** Taps the matches tab and waits for the grid. */
    static MainActivity tab(MainActivity main, int rows) throws Exception {
        main.findViewById(R.id.activity_main_textview_matches).performClick();
        // Waits until the list is loaded and the grid shows the expected number of rows, then lets
        // any requests still open finish.
        waitUntil(() -> main.mMatches != null && main.mMatches.getPeople() != null && grid(main).getChildCount() == rows);
        settle();
        return main;
    }

    /** Lets the requests still under way answer. */
    static void settle() throws Exception {
        // Five rounds of 50 ms looper idling plus 50 ms real sleep, about half a second, so
        // background replies can reach the main thread.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    static RecyclerView grid(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.fragment_matches_recyclerview);
    }

    static List<String> names(MainActivity main) {
        return main.mMatchesList.stream().map(VoMatchesItem::getUsername).collect(Collectors.toList());
    }

    /** A view of that user's grid row. */
    static View row(MainActivity main, String name, int id) {
        // The adapter position is the name's index in mMatchesList; the row's view holder must be
        // bound for this lookup to find it.
        return grid(main).findViewHolderForAdapterPosition(names(main).indexOf(name)).itemView.findViewById(id);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_container);
    }

    static Dialog tapIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Returns the latest dialog, which may be a new one that the click opened.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gridShowsDatesAndDaysLikesFirstAndFiltersByType() throws Exception {
        me();
        String matched = user("M"), waiting = user("M"), like7 = user("F"), like4 = user("M");
        match(matched);
        yes(waiting, sMe);
        yes(sMe, like7);
        yes(sMe, like4);
        // Reaches the service's LIKES map by reflection; its keys are written as from>to with a
        // time in milliseconds.
        Field likes = ChatService.class.getDeclaredField("LIKES");
        likes.setAccessible(true);
        ((Map<String, Long>) likes.get(null)).put(sMe + ">" + like4, System.currentTimeMillis() - 3 * 86400000L - 60000);
        MainActivity main = openMatches(4);

        // My likes come first, followed by the match and then the person waiting for me.
        assertEquals(Arrays.asList(like4, like7, matched, waiting), names(main));
        assertEquals("4 days to go", text(row(main, like4, R.id.raw_matches_textview_date)));
        assertEquals("7 days to go", text(row(main, waiting, R.id.raw_matches_textview_date)));
        // A match shows Since and today's date in M/dd/yyyy form.
        assertEquals("Since " + new SimpleDateFormat("M/dd/yyyy").format(new Date()),
                text(row(main, matched, R.id.raw_matches_textview_date)));

        main.mImageViewFilter.performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertEquals("All (4)", text(filter.findViewById(R.id.bottomsheet_txt_all_matches)));
        assertEquals("Waiting for them (2)", text(filter.findViewById(R.id.bottomsheet_txt_waiting_them)));
        assertEquals("Waiting for you (1)", text(filter.findViewById(R.id.bottomsheet_txt_waiting_you)));
        assertEquals("Matches (1)", text(filter.findViewById(R.id.bottomsheet_txt_matches)));
        int[] options = {R.id.bottomsheet_relative_waiting_you, R.id.bottomsheet_relative_matches,
                R.id.bottomsheet_relative_waiting_them, R.id.bottomsheet_relative_all_matches};
        // Each expected list belongs to the option at the same index: waiting for you shows the
        // one who liked me, waiting for them shows my two likes.
        List<?>[] shown = {Arrays.asList(waiting), Arrays.asList(matched), Arrays.asList(like4, like7),
                Arrays.asList(like4, like7, matched, waiting)};
        for (int i = 0; i < options.length; i++) {
            main.mImageViewFilter.performClick();
            tapIn(ShadowDialog.getLatestDialog(), options[i]);
            List<?> expected = shown[i];
            // The wait checks both the list and the grid, since the grid redraws after the list
            // has changed.
            waitUntil(() -> names(main).equals(expected) && grid(main).getChildCount() == expected.size());
        }
    }

    @Test
    public void unreadNotesSetBadgeAndBubblesAndOpeningAChatClearsOne() throws Exception {
        me();
        String two = user("M"), one = user("F");
        match(two);
        match(one);
        MainActivity main = openMatches(2);
        // With no unread notes, the heart badge is hidden.
        assertFalse(main.mTextViewHeartCount.isShown());
        run(TOKENS.get(two), "nota post @" + sMe + " hi");
        run(TOKENS.get(two), "nota post @" + sMe + " there");
        run(TOKENS.get(one), "nota post @" + sMe + " hello");
        // Tapping the tab again reloads the matches along with their unread counts.
        tab(main, 2);

        // The badge counts people with unread notes, 2 here, not the 3 notes themselves.
        assertEquals("2", text(main.mTextViewHeartCount));
        assertTrue(main.mTextViewHeartCount.isShown());
        assertEquals("2", text(row(main, two, R.id.raw_matches_txt_notification)));
        assertEquals("1", text(row(main, one, R.id.raw_matches_txt_notification)));
        // Opening the chat with two clears his bubble and brings the badge down to 1, while one's
        // bubble stays.
        row(main, two, R.id.raw_matches_imageview_message).performClick();
        settle();
        assertEquals("1", text(main.mTextViewHeartCount));
        assertTrue(screen(main) instanceof FragmentChat);
        assertFalse(row(main, two, R.id.raw_matches_relative_notification).isShown());
        assertTrue(row(main, one, R.id.raw_matches_relative_notification).isShown());
    }

    @Test
    public void acceptMakesAMatchAndCancelAsksThenEndsMatchOrSaysNo() throws Exception {
        me();
        String matched = user("M"), waiting = user("M"), liked = user("F");
        match(matched);
        yes(waiting, sMe);
        yes(sMe, liked);
        MainActivity main = openMatches(3);

        // Accepting someone who is waiting for me turns that row into a MATCH.
        row(main, waiting, R.id.raw_matches_imageview_accept).performClick();
        waitUntil(() -> main.mMatchesList.get(names(main).indexOf(waiting)).getType().equals("MATCH"));

        row(main, matched, R.id.raw_matches_imageview_cancel).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel asks first, in a popup that names the person.
        assertTrue(text(ask.findViewById(R.id.matches_unmatch_popup_textview_unmatch_text)).contains("@" + matched));
        // Confirming shows an animation dialog while the match is removed.
        Dialog animation = tapIn(ask, R.id.matches_unmatch_button_unmatch);
        assertNotNull(animation.findViewById(R.id.matches_unmatch_animation_relative_profile2).getAnimation());
        waitUntil(() -> !names(main).contains(matched) && grid(main).getChildCount() == 2);
        // One second later the animation dialog has closed by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(animation.isShowing());

        // Cancel on my own like uses the same popup and, once confirmed, says no, so only the
        // person waiting for me is left.
        row(main, liked, R.id.raw_matches_imageview_cancel).performClick();
        tapIn(ShadowDialog.getLatestDialog(), R.id.matches_unmatch_button_unmatch);
        waitUntil(() -> names(main).equals(Arrays.asList(waiting)));
        // The service no longer lists either person among the pairings.
        String people = run(TOKENS.get(sMe), "piropazo parejas").get("people").toString();
        assertFalse(people.contains(matched) || people.contains(liked));
    }

    @Test
    public void flowerPopupNamesThePersonAndSendsOrOpensTheStore() throws Exception {
        me();
        String him = user("M"), her = user("F");
        match(him);
        yes(sMe, her);
        MainActivity main = openMatches(2);

        row(main, her, R.id.raw_matches_imageview_flower).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // For a woman the popup text ends with like her; for a man it ends with like him.
        assertEquals("Send a flower to @" + her + " to show that you like her.",
                text(popup.findViewById(R.id.matches_send_flower_popup_textview_sendflower)));
        tapIn(popup, R.id.matches_send_flower_button_send);
        // With no flowers, sending opens the not-enough popup, whose OK button leads to the store.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.not_enough_flower_button_ok) != null);
        tapIn(ShadowDialog.getLatestDialog(), R.id.not_enough_flower_button_ok);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof FragmentPurchaseStore);

        // Confirming a purchase of three flowers lets the next send go through.
        run(TOKENS.get(sMe), "piropazo confirm 3FLOWERS");
        main.onBackPressed();
        waitUntil(() -> grid(main).getChildCount() == 2);
        settle();
        row(main, him, R.id.raw_matches_imageview_flower).performClick();
        popup = ShadowDialog.getLatestDialog();
        assertTrue(text(popup.findViewById(R.id.matches_send_flower_popup_textview_sendflower)).endsWith("like him."));
        tapIn(popup, R.id.matches_send_flower_button_send);
        waitUntil(() -> "Your flower was sent.".equals(ShadowToast.getTextOfLatestToast()));
        // Sending one flower leaves 2 of the 3.
        assertEquals("2", run(TOKENS.get(sMe), "piropazo profile").get("flowers").getAsString());
    }

    @Test
    public void avatarsOpenOwnAndOtherProfile() throws Exception {
        me();
        String other = user("M");
        match(other);
        MainActivity main = openMatches(1);

        // The other person's avatar opens FragmentProfile for them, while the device user's own
        // avatar opens FragmentProfileInfo.
        row(main, other, R.id.raw_matches_img_profile2_first_upper).performClick();
        waitUntil(() -> screen(main) instanceof FragmentProfile
                && text(main.findViewById(R.id.fragment_profile_info_textview_username)).equals("@" + other));
        main.onBackPressed();
        waitUntil(() -> grid(main).getChildCount() == 1);
        row(main, other, R.id.raw_matches_img_profile1_first_upper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof FragmentProfileInfo);
    }

    @Test
    public void noOneShowsTheEmptyTextAndAnEndedSessionLogsOut() throws Exception {
        me();
        MainActivity main = openMatches(0);
        // No matches at all shows the empty text instead of rows.
        waitUntil(() -> main.findViewById(R.id.fragment_matches_txt_empty).isShown());
        ServerSupport.post("api/logout", "token", TOKENS.get(sMe));
        // With the token already ended, reloading the tab makes the activity finish and open the
        // email login screen.
        main.findViewById(R.id.activity_main_textview_matches).performClick();
        waitUntil(() -> main.isFinishing());
        assertEquals(ActivityLoginEmail.class.getName(), ServerSupport.nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void aFlowerAnsweredAfterTheScreenClosedIsStillConfirmed() throws Exception {
        me();
        String him = user("M");
        match(him);
        run(TOKENS.get(sMe), "piropazo confirm 3FLOWERS");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> main.mProfile != null);
        tab(main, 1);
        row(main, him, R.id.raw_matches_imageview_flower).performClick();
        // The service answers only after the screen has gone, as when a tapped notification replaces it.
        synchronized (ChatService.class) {
            tapIn(ShadowDialog.getLatestDialog(), R.id.matches_send_flower_button_send);
            // pause, stop and destroy take the activity through its full shutdown before the send
            // can be answered.
            controller.pause().stop().destroy();
        }
        // The success toast still appears, so the reply is handled even though the activity was
        // destroyed.
        waitUntil(() -> "Your flower was sent.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the chat with him from his matches row (the message icon). */
    static MainActivity openChat(String him, int notes) throws Exception {
        MainActivity main = openMatches(1);
        row(main, him, R.id.raw_matches_imageview_message).performClick();
        // Waits until the chat fragment is showing and holds the expected number of notes.
        waitUntil(() -> screen(main) instanceof FragmentChat && notes(main).getChildCount() == notes);
        settle();
        return main;
    }

    static RecyclerView notes(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.fragment_chat_recyclerview);
    }

    static View note(MainActivity main, int position, int id) {
        return notes(main).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static int notesTo(String name) throws Exception {
        // Counts the notes that name sees in the conversation with the device user, as the service
        // reports them.
        return run(TOKENS.get(name), "nota get @" + sMe + " null").getAsJsonArray("chats").size();
    }

    static void send(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.fragment_chat_edittext_message)).setText(text);
        main.findViewById(R.id.fragment_chat_imageview_chatbutton).performClick();
    }

    @Test
    public void chatStartsEmptySendsCutNotesMineRightAndShowsRepliesOnRefresh() throws Exception {
        me();
        String him = user("M");
        match(him);
        MainActivity main = openChat(him, 0);
        // An empty chat shows a prompt that names the other person.
        assertTrue(main.findViewById(R.id.fragment_chat_relative_no_message).isShown());
        assertEquals("You have no messages yet. Say hello to @" + him + " and start the chat.",
                text(main.findViewById(R.id.fragment_chat_textview_write_message)));
        ImageView picture = (ImageView) main.findViewById(R.id.fragment_chat_imageview_profile_pic);
        // A male partner with no photo gets the male_avtar image.
        assertEquals(R.drawable.male_avtar, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // Whitespace only is refused with a toast, and the service receives nothing.
        send(main, "   ");
        assertEquals("Please enter message...!!!", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, notesTo(him));
        // 150 characters are typed, but only the first 140 appear in the note.
        String note = new String(new char[150]).replace('\0', 'x');
        send(main, note);
        waitUntil(() -> notes(main).getChildCount() == 1);
        assertEquals(note.substring(0, 140), text(note(main, 0, R.id.raw_chat_layout_right_textview_message)));
        // My own notes use the right-hand layout and hide the left one.
        assertFalse(note(main, 0, R.id.raw_chat_layout_relative_left).isShown());

        run(TOKENS.get(him), "nota post @" + sMe + " hi there");
        Map<String, String> data = new HashMap<>();
        data.put("notification_type", "chat_notification");
        data.put("message_data", "{\"username\":\"" + him + "\"}");
        // A chat_notification push naming the sender makes the open chat reload, so his reply
        // appears on the left.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        waitUntil(() -> notes(main).getChildCount() == 2);
        assertEquals("hi there", text(note(main, 1, R.id.raw_chat_layout_left_textview_message)));
        assertFalse(note(main, 1, R.id.raw_chat_layout_relative_right).isShown());

        // The partner's picture opens their profile, while my own picture opens
        // FragmentProfileInfo.
        note(main, 1, R.id.raw_chat_layout_left_imageview_profile_pic).performClick();
        waitUntil(() -> screen(main) instanceof FragmentProfile
                && text(main.findViewById(R.id.fragment_profile_info_textview_username)).equals("@" + him));
        main.onBackPressed();
        waitUntil(() -> notes(main).getChildCount() == 2);
        note(main, 0, R.id.raw_chat_layout_right_imageview_profile_pic).performClick();
        waitUntil(() -> screen(main) instanceof FragmentProfileInfo);
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        me();
        String her = user("F");
        match(her);
        MainActivity main = openChat(her, 0);
        // With no active network the app's connectivity check fails, so it shows a dialog, keeps
        // the typed text and sends nothing.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(main, "hello");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("hello", text(main.findViewById(R.id.fragment_chat_edittext_message)));
        settle();
        assertEquals(0, notesTo(her));
    }

    @Test
    public void aNoteThatCannotBeSentGoesBackIntoTheField() throws Exception {
        me();
        String her = user("F");
        match(her);
        MainActivity main = openMatches(1);
        // The service is made unreachable before the chat opens, so the later send fails.
        ServerSupport.unreachable();
        row(main, her, R.id.raw_matches_imageview_message).performClick();
        settle();
        send(main, "hello");
        // The failed note goes back into the text field, and a dialog shows the no_internet
        // message.
        waitUntil(() -> "hello".equals(text(main.findViewById(R.id.fragment_chat_edittext_message))));
        assertEquals(main.getString(R.string.no_internet), text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
    }
}
