/*
 * Receives Firebase data messages, records them in default shared preferences for the list
 * screens, and posts a system notification that opens NotificationActivity. onMessageReceived puts
 * the "message" payload into the notification field and calls sendNotification. That method parses
 * the payload as JSON and stamps today's date on it. It then either appends the entry to the
 * savedNotification array or marks the matching cached feedback entry as solved. onNewToken keeps
 * the latest registration token under "fcmToken".
 */
package com.example.habib.metermarkcustomer.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.example.habib.metermarkcustomer.R;
import com.example.habib.metermarkcustomer.activities.customer.NotificationActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmListenerService extends FirebaseMessagingService {
    SharedPreferences preferences;
    /**
     * Passes the payload from onMessageReceived to sendNotification. It is null when the data has
     * no "message" key.
     */
    String notification = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        notification = remoteMessage.getData().get("message");
        System.out.println("From: " + remoteMessage.getFrom());
        System.out.println("message:: "+notification);
        sendNotification();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        System.out.println("token:: "+ token);
        // Save token
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Each new token overwrites the previously saved one.
        preferences.edit().putString("fcmToken", token).apply();
    }

    private void sendNotification() {
        Intent intent;
        Uri sound;
        NotificationCompat.Builder notificationBuilder;
        NotificationManager notificationManager;
        PendingIntent pendingIntent;

        try {
            System.out.println("notification: "+ notification);
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // A message without a payload is neither stored nor shown.
            if (notification == null) {
                return;
            }
            JSONObject notificationObject = new JSONObject(notification);
            //add current date
            DateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            // Each stored entry carries the day it arrived, formatted as day, abbreviated month
            // and year.
            notificationObject.put("date", formatter.format(new Date()));

            SharedPreferences.Editor editor = preferences.edit();
            // notification list
            if (notificationObject.getInt("type")==1) {
                if (preferences.contains("savedNotification")) {
                    String notificationArrayString = preferences.getString("savedNotification","");
                    // Removes the closing bracket and appends the new object. For example, "[{a}]"
                    // becomes "[{a}" and then "[{a},{b}]". This relies on the stored value ending
                    // with "]".
                    notificationArrayString = notificationArrayString.substring(0, notificationArrayString.length()-1);
                    notificationArrayString = notificationArrayString + "," + notificationObject.toString()+"]";

                    editor.putString("savedNotification", notificationArrayString).apply();
                } else {
                    String notificationArrayString = "["+notificationObject.toString()+"]";
                    editor.putString("savedNotification", notificationArrayString).apply();
                }
                // feedback list
            }
            else {
                // Feedback is updated only if a cache exists. Otherwise nothing is saved, but the
                // notification is still shown.
                if (preferences.contains("savedFeedback")) {
                    String feedbackListString = preferences.getString("savedFeedback","");
                    JSONArray feedbackArray = new JSONArray(feedbackListString);
                    JSONArray newFeedbackArray = new JSONArray();
                    JSONObject localFeedbackObject;
                    for (int i = 0; i< feedbackArray.length(); i++) {
                        localFeedbackObject = feedbackArray.getJSONObject(i);
                        // Every cached entry whose notification_id equals the message's
                        // notificationId is flagged as solved; all other entries are copied
                        // unchanged.
                        if (localFeedbackObject.getString("notification_id").equals(notificationObject.getString("notificationId"))){
                            localFeedbackObject.put("solved", true);
                            System.out.println("match");
                        } else System.out.println("match false");

                        newFeedbackArray.put(localFeedbackObject);
                    }
                    editor.putString("savedFeedback", newFeedbackArray.toString()).apply();
                }
            }
            // Storage has already been applied at this point, so a missing title or body leaves
            // the entry saved but throws before any notification is posted.
            intent = new Intent(this, NotificationActivity.class);
            intent.putExtra("intentType", 1);
            intent.putExtra("title", notificationObject.getString("title"));
            intent.putExtra("body", notificationObject.getString("body"));
            intent.putExtra("type", notificationObject.getInt("type")); //notification/feedback
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent is reused, and its
            // extras are replaced by those of the latest message.
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            notificationBuilder = new NotificationCompat.Builder(this, "fcm")
                    .setSmallIcon(R.drawable.ic_launcher) //a resource for your custom small icon
                    .setContentTitle(notificationObject.getString("title")) //the "title" value you sent in your notification
                    .setContentText(notificationObject.getString("body")) //ditto
                    .setAutoCancel(true)  //dismisses the notification on click
                    .setContentIntent(pendingIntent)
                    .setSound(sound);
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android 8 and later, a channel must exist before notify. Its id "fcm" matches the
            // builder's id, and creating a channel that already exists has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(new NotificationChannel("fcm", getString(R.string.notification), NotificationManager.IMPORTANCE_DEFAULT));
            // The fixed id 1 means each new message replaces the notification already shown.
            notificationManager.notify(1 , notificationBuilder.build());

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Parses a "yyyy-MM-dd" string into epoch milliseconds for midnight in the device's default
     * time zone. It returns 0 if the text cannot be parsed.
     */
    public static long getTimeMilliSec(String timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = format.parse(timeStamp);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
