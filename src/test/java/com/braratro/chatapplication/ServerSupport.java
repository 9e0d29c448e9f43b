package com.braratro.chatapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.Utility;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import chatservice.ChatService;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: points the app at the in-process chat-service stand-in and talks to it as another device would. */
public final class ServerSupport {

    public static void start() {
        Constant.MAIN_URL = ChatService.start(0);
    }

    /** Points the app at a port of this machine where nothing listens, as when the network is down. */
    public static void unreachable() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            Constant.MAIN_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The next screen the activity started, past the system's permission request. */
    public static Intent nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Posts form fields (name, value, ...) to a path of the service and returns its JSON reply. */
    public static JsonObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Constant.MAIN_URL + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(scanner.next()).getAsJsonObject();
        }
    }

    /** Logs the email in on the service as another device would and returns the session token. */
    public static String login(String email) throws Exception {
        post("api/start", "email", email, "lang", "en");
        return post("api/auth", "email", email, "pin", ChatService.pin(email), "appid", "device", "appname", "piropazo")
                .get("token").getAsString();
    }

    /** Sends a run/api subject with a token. */
    public static JsonObject run(String token, String subject) throws Exception {
        return post("run/api", "token", token, "subject", subject);
    }

    /** Stores a session on this device, as ActivityLoginCode does after the PIN. */
    public static String session(String email) throws Exception {
        String token = login(email);
        Utility utility = new Utility(RuntimeEnvironment.getApplication());
        utility.writeSharedPreferencesString(Constant.PREFS_EMAIL, email);
        utility.writeSharedPreferencesString(Constant.PREFS_ACCESS_TOKEN, token);
        return token;
    }
}
