package com.braratro.chatapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braratro.chatapplication.utilities.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import chatservice.ChatService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's runner: Robolectric is the app's host here. It starts the chat-service stand-in,
 * launches ActivitySplash, lets its 3 seconds pass, opens the screen it routes to and prints what that
 * screen shows. With -Demail=ADDRESS it types the address there and continues to the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Constant.MAIN_URL = ChatService.start(Integer.getInteger("chat.port", 8085));
        Activity screen = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        screen = open(screen);
        String email = System.getProperty("email");
        if (email != null && screen instanceof ActivityLoginEmail) {
            ((TextView) screen.findViewById(R.id.activity_login_email_edittext_email)).setText(email);
            screen.findViewById(R.id.activity_login_email_button_continue).performClick();
            screen = open(screen);
        }
    }

    /** Waits for the next screen the given one starts, opens it and prints what it shows. */
    static Activity open(Activity from) throws Exception {
        Intent next = null;
        for (int i = 0; i < 500 && (next == null || next.getComponent() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(from).getNextStartedActivity();
            Thread.sleep(20);
        }
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + type.getSimpleName());
        print(screen.getWindow().getDecorView());
        return screen;
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.equals("[null]")) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
