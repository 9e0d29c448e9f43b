/*
 * Receives FCM data messages and, only when an email and an access token are stored, turns each
 * one into a system notification or an in-app broadcast. The application-wide visibility flag
 * decides which. With no activity visible, a notification opens MainActivity with the message
 * fields as extras; otherwise a broadcast limited to this package hands the same fields to the
 * running screens. The payload key read depends on notification_type: message_data, like_data or
 * flower_data.
 */
package com.braratro.chatapplication;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.braratro.chatapplication.utilities.Constant;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * These are instance fields, so a message whose type matches none of the three kinds reuses
     * the payload kept from an earlier message on this service instance.
     */
    String notification_title = "", notification_body = "", notification_type = "", notification_message_data = "";
    int randomNum;
    Random mRandom;
    int max = 8, min = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        mRandom = new Random();
        notification_title = remoteMessage.getData().get("title");
        notification_body = remoteMessage.getData().get("body");
        notification_type = remoteMessage.getData().get("notification_type");

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
        String mStringEmail = prefs.getString(Constant.PREFS_EMAIL, "");
        String mStringAccessToken = prefs.getString(Constant.PREFS_ACCESS_TOKEN, "");

        // Messages that arrive while no login is stored are dropped without any notice.
        if (!mStringEmail.equalsIgnoreCase("") && !mStringAccessToken.equalsIgnoreCase("")) {

            if (PiropazoApplication.isActivityVisible() == false) {
                if (notification_type.equalsIgnoreCase("chat_notification")) {
                    notification_message_data = remoteMessage.getData().get("message_data");
                } else if (notification_type.equalsIgnoreCase("like_notification")) {
                    notification_message_data = remoteMessage.getData().get("like_data");
                } else if (notification_type.equalsIgnoreCase("flower_notification")) {
                    notification_message_data = remoteMessage.getData().get("flower_data");
                }
                sendNotification(notification_title, notification_body, notification_type, notification_message_data);
            } else {

                if (notification_type.equalsIgnoreCase("chat_notification")) {
                    notification_message_data = remoteMessage.getData().get("message_data");
                } else if (notification_type.equalsIgnoreCase("like_notification")) {
                    notification_message_data = remoteMessage.getData().get("like_data");
                } else if (notification_type.equalsIgnoreCase("flower_notification")) {
                    notification_message_data = remoteMessage.getData().get("flower_data");
                }
                broadcastUpdate(notification_title, notification_body, notification_type, notification_message_data, false);

            }
        }
    }

    private void broadcastUpdate(String notification_type_title, String notification_type_body, String notification_type_type, String notification_message_data, boolean isFromBackground) {
        // setPackage limits delivery to receivers inside this app; isFromBackground is false from
        // the only caller.
        final Intent intent = new Intent("PIROPAZO_BRODCAST_NOTIFICATION");
        intent.setPackage(getPackageName());
        intent.putExtra("PIROPAZO_NOTI_TITLE", notification_type_title);
        intent.putExtra("PIROPAZO_NOTI_BODY", notification_type_body);
        intent.putExtra("PIROPAZO_NOTI_TYPE", notification_type_type);
        intent.putExtra("PIROPAZO_NOTI_MESSAGEDATA", notification_message_data);
        intent.putExtra("PIROPAZO_NOTI_ISBACKGROUND_NOTI", isFromBackground);
        sendBroadcast(intent);
    }


    private void sendNotification(String notification_type_title, String notification_type_body, String notification_type_type, String notification_message_data) {
        // Each notification gets its own random background index from 1 to 8, passed on just as
        // the splash screen passes its index.
        randomNum = mRandom.nextInt(max - min + 1) + min;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isFromNotification", true);
        intent.putExtra("int_random", randomNum);
        intent.putExtra("isFirstTime", false);
        intent.putExtra("notification_title", notification_type_title);
        intent.putExtra("notification_body", notification_type_body);
        intent.putExtra("notification_type", notification_type_type);
        intent.putExtra("notification_messageData", notification_message_data);

        // CLEAR_TOP removes any activities above an existing MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code taken from the clock keeps each PendingIntent distinct, so a new
        // notification does not overwrite the extras of an earlier one; FLAG_ONE_SHOT lets each be
        // sent once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The shown title is always the app name; the server's title travels only as an extra.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notification_type_body)
                .setSmallIcon(R.mipmap.ic_app)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_app))
                .setTicker(getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // From Lollipop the small icon is swapped for a transparent variant, since the system
        // draws small icons as white silhouettes.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.app_icon_trans);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_app));
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_app);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is the low 32 bits of the millisecond clock, so each notification keeps its own.
        notificationManager.notify((int) System.currentTimeMillis() /*ID of notification*/, notificationBuilder.build());
    }
}
