/*
 * Runs as a sticky background service that polls the server for alerts and turns them into
 * status-bar notifications. The first start schedules a timer through TimerReceiver; later starts
 * either reschedule it or, when a session id is stored in the ".session" file, send a /gcmread
 * request. The reply reaches onResponse, which raises one notification per alert, shaped by
 * per-type settings and tone files, and one shared notification for chat messages.
 */
package com.melrotor.lacakmobil;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertService extends Service implements HttpInterface {

    /**
     * Null until the first start; whether it is set tells the first start apart from later ones.
     */
    private TimerReceiver receiver;
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (receiver == null) {
            receiver = new TimerReceiver();
            receiver.setAlarm(this);
        } else {
            // A later start with restarttimer set to true cancels the old alarm and schedules a
            // fresh one through a new receiver.
            if (intent.hasExtra("restarttimer") && intent.getBooleanExtra("restarttimer", false)) {
                receiver.cancelAlarm(getApplicationContext());
                receiver = new TimerReceiver();
                receiver.setAlarm(this);
            } else {
                String sessionid = loadFromFile(".session");
                // With no stored session no request is made, so nothing is polled until a session
                // file exists.
                if (sessionid.length() != 0) {
                    HttpEngine engine = new HttpEngine("/gcmread", this);
                    engine.addParam("u", sessionid);
                    engine.start();
                }                
            }
        }
    }

    /**
     * Reads the file with a single read into a 1024-byte buffer, decoded with the platform default
     * charset; a missing or empty file, a read of 1024 bytes or more, and any read error all give
     * an empty string.
     */
    private String loadFromFile(String filename) {
        String s = "";
        File file = getFileStreamPath(filename);
        if (!file.exists()) {
            return s;
        }

        try (FileInputStream fis = openFileInput(filename)) {
            byte[] buf = new byte[1024];
            int size = fis.read(buf);
            if (size <= 0) {
                return "";
            } else if (size >= 1024) {
                return "";
            }
            s = new String(buf, 0, size);
            return s;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (StringIndexOutOfBoundsException e) {
        }
        return "";
    }

    /**
     * Settings files hold up to three semicolon-separated integers, notify;tone;vibrate, where
     * nonzero means on: "1;0;1" gives a notification with no sound but with vibration. With no
     * settings file the defaults are notify, tone on and no vibration, and a type outside 1 to 4
     * loads no settings at all.
     */
    private void sendNotification(int notifyID, int type, int vid, String msg) {
        boolean istone = true, isvibrate = false;
        String setting = "";
        switch (type) {
        case 1:
            setting = loadFromFile("setting.geofence");
            break;
        case 2:
            setting = loadFromFile("setting.maxpark");
            break;
        case 3:
            setting = loadFromFile("setting.maxspeed");
            break;
        case 4:
            setting = loadFromFile("setting.expired");
            break;
        }

        if (setting.length() > 0) {
            String[] settings = setting.split(";");

            boolean isnotify = true;
            if (settings[0].length() > 0) {
                // A non-numeric field makes parseInt throw NumberFormatException, which is not
                // caught in this method.
                isnotify = Integer.parseInt(settings[0]) != 0 ? true : false;
            }
            if (!isnotify) {
                return;
            }
            if (settings.length > 1 && settings[1].length() > 0) {
                istone = Integer.parseInt(settings[1]) != 0 ? true : false;
            }
            if (settings.length > 2 && settings[2].length() > 0) {
                isvibrate = Integer.parseInt(settings[2]) != 0 ? true : false;
            }
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, PendingActivity.class);
        intent.putExtra("vid", vid);
        intent.putExtra("type", type);
        // The notification id as request code gives each alert its own PendingIntent and extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        String title = getTitle(type);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_lacakmobil)
            .setContentTitle(title)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
            .setContentText(msg)
        ;
        builder.setContentIntent(contentIntent);
        // Type 4 notifications stay in the tray after being tapped; all other types are removed
        // when tapped.
        builder.setAutoCancel(type != 4);

        if (istone) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String path = "";
            switch (type) {
            case 1:
                path = loadFromFile("setting.geofence.tone");
                break;
            case 2:
                path = loadFromFile("setting.maxpark.tone");
                break;
            case 3:
                path = loadFromFile("setting.maxspeed.tone");
                break;
            case 4:
                path = loadFromFile("setting.expired.tone");
                break;
            }
            // A stored tone path for this type replaces the default notification sound; an empty
            // path keeps the default.
            if (path.length() > 0) {
                uri = Uri.parse(path);
            }
            builder.setSound(uri);
        }
        if (isvibrate) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibration runs directly for one second when the notification is raised, not through
            // the notification itself.
            v.vibrate(1000L);
        }
        notificationManager.notify(notifyID, builder.build());
    }

    @Override
    public void onResponse(String path, JSONObject json) {
        // The alert and chat arrays are read in separate try blocks, so a missing alert array does
        // not stop chat messages; a bad entry does stop the remaining entries of its own array.
        if (path.equalsIgnoreCase("/gcmread")) {
            try {
                JSONArray arr = json.getJSONArray("alert");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    // For example vehicle 12 with type 3 gets notification id 123, so a later
                    // alert of the same type for that vehicle replaces the shown one.
                    int vid = object.getInt("alert_vehicle");
                    int type = object.getInt("alert_type");
                    String content = object.getString("alert_content");

                    // Types run from 1 to 4, so each vehicle and type gets an id of its own.
                    sendNotification(vid * 10 + type, type, vid, content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONArray arr = json.getJSONArray("chat");
                for (int i = 0; i < arr.length(); i++) {
                    String message = arr.getString(i);
                    sendNotification(message);
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Types 2, 3 and 4 have their own Indonesian titles; type 1 and any other value get the
     * geofence title.
     */
    private String getTitle(int type) {
        String s;
        switch (type) {
        case 2:
            s = "Pengingat Parkir";
            break;

        case 3:
            s = "Pengingat Kecepatan";
            break;

        case 4:
            s = "Pengingat Pembayaran Abodemen";
            break;

        default:
            s = "Pengingat Geofence";
            break;
        }
        return s;
    }

    /**
     * Chat messages use the app name as title, always play the default notification sound and open
     * nothing when tapped.
     */
    private void sendNotification(String msg) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_lacakmobil)
            .setContentTitle(getResources().getString(R.string.app_name))
            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
            .setContentText(msg)
        ;
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(uri);
        // Every chat message shares this fixed id, so each new message replaces the one shown
        // before.
        notificationManager.notify(135020, builder.build());
    }
	
}
