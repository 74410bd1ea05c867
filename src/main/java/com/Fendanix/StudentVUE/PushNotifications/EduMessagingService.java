/*
 * Turns incoming push messages into tapped-to-open system notifications and stores each new push
 * registration token in shared preferences. onMessageReceived pulls four string fields out of the
 * data payload and hands them to showNotification. That method packs them into extras for
 * LoginActivity, wraps the intent in a PendingIntent, and posts a notification on a fixed channel.
 * One time-derived id serves as both the PendingIntent request code and the notification id.
 */
package com.Fendanix.StudentVUE.PushNotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.JallaVex.StudentVUE.LoginActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.compat.NotificationChannels;

import java.util.Map;

import app.resources.DrawableIds;
import app.resources.StringIds;

public class EduMessagingService extends FirebaseMessagingService
{
    @Override
    public void onNewToken(String s)
    {

        // Mode 0 is MODE_PRIVATE. The token goes into the same preferences file that AboutActivity
        // reads its localized Back label from, under the key DeviceRegistrationTokenForServer, and
        // replaces any earlier token.
        SharedPreferences sp=getSharedPreferences("MY_LANGUAGE", 0);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("DeviceRegistrationTokenForServer", s);
        editor.apply();

        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the data payload is read, not any notification payload. A key that is absent from
        // the map yields null, and that null is passed on unchanged into the notification text and
        // the intent extras.
        Map data = remoteMessage.getData();

        String message = (String) data.get("message");

        String messageid = (String) data.get("key");

        String studentGU = (String) data.get("studentgu");

        String arguments = (String) data.get("arguments");

        showNotification(message, messageid, studentGU, arguments);

        super.onMessageReceived(remoteMessage);
    }

    private void showNotification(String message, String messageid, String studentGU, String arguments) {

        // The cast keeps only the low 32 bits of the millisecond clock, so the result wraps around
        // and can come out negative. It is made positive below. Two messages handled within the
        // same millisecond get the same id, so the second notification replaces the first.
        int notificationId = (int)(System.currentTimeMillis());

        if(notificationId < 0){
            notificationId = notificationId * -1;
        }

        Bundle b = new Bundle();

        b.putString("NotificationMessageNum", Integer.toString(notificationId));

        // The same message key is stored under two extra names, NotificationMessageID and
        // NotificationKey.
        b.putString("NotificationMessageID", messageid);

        b.putString("NotificationKey", messageid);

        b.putString("NotificationStudentGU", studentGU);

        b.putString("NotificationArguments", arguments);

        Intent i=new Intent(getApplicationContext(),LoginActivity.class);

        i.putExtras(b);

        // NEW_TASK is required because the intent is launched from outside an Activity context.
        // CLEAR_TOP reuses an existing LoginActivity in the task and finishes anything stacked
        // above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int flags;
        if (Build.VERSION.SDK_INT >= 31)
        {
            // ONE_SHOT lets the PendingIntent fire only once. IMMUTABLE stops the extras from
            // being altered by whoever fires it. Android 12 (API 31) and later requires a
            // mutability flag to be given explicitly.
            flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        }

        // The request code is the per-notification id. Because of that, each notification gets its
        // own PendingIntent with its own extras instead of sharing one with earlier notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, i, flags);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String channelId = "studentVUE_channel_01";

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(DrawableIds.notificationIcon)
                        .setContentTitle("StudentVUE")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setColor(Color.rgb(19,145,46));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not make a duplicate, so running
            // this on every message is harmless. It has to happen before notify, or the
            // notification is dropped on Android 8 and later.
            notificationManager.createNotificationChannel(NotificationChannels.create(channelId, getString(StringIds.channelName),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Reusing notificationId here makes each message a separate notification. Auto-cancel
        // removes it once it is tapped.
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void handleIntent(Intent intent)
    {
        super.handleIntent(intent);
    }
}
