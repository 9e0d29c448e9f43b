/*
 * Checks where ActivitySplash routes, under Robolectric's paused main looper. Time is advanced by
 * hand, and ServerSupport.nextScreen reads the next activity started, skipping intents that have
 * no component.
 */
package com.braratro.chatapplication;

import android.content.Intent;
import android.os.Looper;

import com.braratro.chatapplication.fragments.FragmentDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void withoutSessionOpensLoginAfterThreeSeconds() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Two seconds in, nothing has been started yet. One more second reaches the 3-second mark,
        // when login opens and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(ServerSupport.nextScreen(splash));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = ServerSupport.nextScreen(splash);
        assertEquals(ActivityLoginEmail.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withSessionOpensMainActivityWithDashboard() throws Exception {
        ServerSupport.start();
        // A stored session makes the splash route to MainActivity instead of the login screen.
        ServerSupport.session("splash@example.com");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = ServerSupport.nextScreen(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling lets MainActivity commit its first fragment, which must be the dashboard.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_container) instanceof FragmentDashboard);
    }
}
