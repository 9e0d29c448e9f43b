/*
 * Drives MyFirebaseMessagingService with data messages against the in-process chat service, under
 * Robolectric. Each test stores a session on this device with ServerSupport.session, has other
 * users act through their own tokens, and then calls push, which delivers the message the way the
 * push service would. While the app is marked paused, the message must become a notification, and
 * tapNotification replays its tap intent to open MainActivity on the right fragment. While an
 * activity is on screen, no notification may appear and the open screen must refresh instead.
 * Screens are checked by the fragment in the main container and by visible text found with shows.
 */
package com.braratro.chatapplication;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braratro.chatapplication.fragments.FragmentChat;
import com.braratro.chatapplication.fragments.FragmentMatches;
import com.braratro.chatapplication.fragments.FragmentProfile;
import com.braratro.chatapplication.utilities.Utility;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Hands the service a message as the push service would. */
    private static void push(String type, String dataKey, String from) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Piropazo");
        data.put("body", "News from @" + from);
        data.put("notification_type", type);
        data.put(dataKey, "{\"username\":\"" + from + "\",\"gender\":\"F\",\"pictureURL\":\"\"}");
        // setupService creates a fresh service and runs its onCreate for each call, before the
        // message is handed to it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the notification shown with this text and runs the activity it starts. */
    private static MainActivity tapNotification(String body) throws Exception {
        Notification tapped = null;
        // If several notifications carry the text, the last one in the list is tapped. If none
        // does, tapped stays null and the send below fails with a NullPointerException.
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            if (body.equals(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                tapped = notification;
            }
        }
        // Under Robolectric, sending the PendingIntent only records the activity start. The intent
        // is therefore read back from the application shadow and built by hand, and setup() takes
        // the activity through create, start and resume.
        tapped.contentIntent.send();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static boolean shows(View view, String text) {
        // isShown needs the view and all its ancestors to be visible, so text in a hidden fragment
        // does not count. The match is on the whole text, not a substring.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_container);
    }

    @Test
    public void chatNotificationOpensTheChat() throws Exception {
        ServerSupport.start();
        ServerSupport.session("pushchat@example.com");
        ServerSupport.run(ServerSupport.login("pushchatfrom@example.com"), "nota post @pushchat Hello there");
        // Marks the app as in the background, the state in which the message is expected to appear
        // as a notification.
        PiropazoApplication.activityPaused();
        push("chat_notification", "message_data", "pushchatfrom");
        MainActivity main = tapNotification("News from @pushchatfrom");
        // The chat loads asynchronously, so this polls the main looper until both the fragment and
        // the message text are present.
        ServerSupport.waitUntil(() -> screen(main) instanceof FragmentChat && shows(main.getWindow().getDecorView(), "Hello there"));
    }

    @Test
    public void likeAndFlowerNotificationsOpenTheProfile() throws Exception {
        ServerSupport.start();
        ServerSupport.session("pushlike@example.com");
        // The first round uses pushlikefrom with like_notification and like_data. The second uses
        // pushflowerfrom with flower_notification and flower_data.
        for (String type : new String[] {"like", "flower"}) {
            String from = "push" + type + "from";
            ServerSupport.login(from + "@example.com");
            // Clears the previous round's notification, so only this round's is present.
            notifications().cancelAll();
            // Set again each round, since the round before ends with a MainActivity that setup()
            // resumed.
            PiropazoApplication.activityPaused();
            push(type + "_notification", type + "_data", from);
            MainActivity main = tapNotification("News from @" + from);
            ServerSupport.waitUntil(() -> screen(main) instanceof FragmentProfile && shows(main.getWindow().getDecorView(), "@" + from));
        }
    }

    @Test
    public void twoWaitingNotificationsEachOpenTheirOwnScreen() throws Exception {
        ServerSupport.start();
        ServerSupport.session("pushtwo@example.com");
        ServerSupport.run(ServerSupport.login("pushtwozoe@example.com"), "nota post @pushtwo Hi from zoe");
        ServerSupport.login("pushtwokai@example.com");
        PiropazoApplication.activityPaused();
        push("chat_notification", "message_data", "pushtwozoe");
        // A notification's id and request code come from the millisecond clock; the second one comes a moment later, as on a device.
        Thread.sleep(20);
        push("like_notification", "like_data", "pushtwokai");
        // Two entries show that the second notification did not replace the first.
        assertEquals(2, shadowOf(notifications()).size());
        // The notifications are tapped in the reverse of their arrival order, so each tap must
        // carry its own message's data rather than the latest one's.
        MainActivity like = tapNotification("News from @pushtwokai");
        ServerSupport.waitUntil(() -> screen(like) instanceof FragmentProfile && shows(like.getWindow().getDecorView(), "@pushtwokai"));
        MainActivity chat = tapNotification("News from @pushtwozoe");
        ServerSupport.waitUntil(() -> screen(chat) instanceof FragmentChat && shows(chat.getWindow().getDecorView(), "Hi from zoe"));
    }

    @Test
    public void onScreenLikeAndChatRefreshMatchesBadgeAndOpenChat() throws Exception {
        ServerSupport.start();
        String me = ServerSupport.session("pushlive@example.com");
        String other = ServerSupport.login("pushlivefrom@example.com");
        // Two opposite likes make a match. The service holds the first as a pending like and turns
        // it into a match when the reply comes, so the matches list starts with one entry.
        ServerSupport.run(other, "piropazo si @pushlive");
        ServerSupport.run(me, "piropazo si @pushlivefrom");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mTextViewMatches.performClick();
        ServerSupport.waitUntil(() -> main.mMatchesList != null && main.mMatchesList.size() == 1);

        // A third user's like should add a second entry to this user's list once the like push
        // makes the open screen reload it.
        ServerSupport.run(ServerSupport.login("pushlivelike@example.com"), "piropazo si @pushlive");
        push("like_notification", "like_data", "pushlivelike");
        ServerSupport.waitUntil(() -> main.mMatchesList.size() == 2);

        ServerSupport.run(other, "nota post @pushlive First");
        push("chat_notification", "message_data", "pushlivefrom");
        // With an activity on screen, the chat push must update the badge in place. The screen
        // stays on FragmentMatches and no notification is posted.
        ServerSupport.waitUntil(() -> main.mTextViewHeartCount.isShown() && main.mTextViewHeartCount.getText().toString().equals("1"));
        assertTrue(screen(main) instanceof FragmentMatches);
        assertEquals(0, shadowOf(notifications()).size());

        ViewGroup grid = (ViewGroup) main.findViewById(R.id.fragment_matches_recyclerview);
        ServerSupport.waitUntil(() -> shows(grid, "1"));
        // Clicks every cell's message button that is shown, which here should lead to the chat
        // with pushlivefrom.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View message = grid.getChildAt(i).findViewById(R.id.raw_matches_imageview_message);
            if (message.isShown()) {
                message.performClick();
            }
        }
        ServerSupport.waitUntil(() -> screen(main) instanceof FragmentChat && shows(main.getWindow().getDecorView(), "First"));
        ServerSupport.run(other, "nota post @pushlive Second");
        push("chat_notification", "message_data", "pushlivefrom");
        // A chat push while the chat is open must add the new message to it without any tap.
        ServerSupport.waitUntil(() -> shows(main.getWindow().getDecorView(), "Second"));
    }

    @Test
    public void loggedOutMessagesAreIgnored() {
        // Clearing the stored preferences leaves no session. One message arrives while paused and
        // one while resumed, and neither may post a notification or send a broadcast.
        new Utility(RuntimeEnvironment.getApplication()).clearAllPrefData();
        PiropazoApplication.activityPaused();
        push("chat_notification", "message_data", "pushnobody");
        PiropazoApplication.activityResumed();
        push("like_notification", "like_data", "pushnobody");
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
