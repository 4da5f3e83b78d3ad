/*
 * Sticky started service that polls through a handler on the main thread. Each tick starts a
 * FetchTask and schedules the next tick. The task sends the operator name, the device country and
 * the shown ids to DownService.getNotifies in the background. Back on the main thread, it posts
 * each message whose id is new and saves the larger set. A message's id hash is both its
 * notification id and its pending-intent request code.
 */
package com.nortalia.ringtone.iphoneremix.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.nortalia.ringtone.iphoneremix.MainApplication;
import com.nortalia.ringtone.iphoneremix.R;
import com.nortalia.ringtone.iphoneremix.StartingActivity;
import com.nortalia.ringtone.iphoneremix.Utils;
import com.nortalia.ringtone.iphoneremix.model.Notify;
import com.nortalia.ringtone.iphoneremix.reference.RingPreferences;
import com.nortalia.ringtone.iphoneremix.request.DownService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks the notification server for this operator's and region's messages every awaitSend
 * seconds and posts each new one once; the ids shown are kept in the preferences.
 */
public class NotificationService extends Service {

    public static final String KEY_SHOWN_IDS = "NOTIFY_SHOWN_IDS";
    private static final String CHANNEL = "server_messages";
    /**
     * Bound to the looper of the thread that creates the service, the main thread, so poll runs
     * there.
     */
    private final Handler handler = new Handler();
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            new FetchTask().execute();
            // Reschedules whatever the fetch does. For example, an awaitSend of 300 gives a delay
            // of 300000 ms.
            handler.postDelayed(this, MainApplication.get().getCommonInfo().getAwaitSend() * 1000L);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first stops repeated start commands from stacking several polling loops.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // START_STICKY has the system recreate a killed service and call onStartCommand again,
        // which restarts polling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops further ticks. A FetchTask already running still finishes and can still post.
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class FetchTask extends AsyncTask<Void, Void, List<Notify>> {
        @Override
        protected List<Notify> doInBackground(Void... params) {
            TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service or a null operator name is sent as "".
            String operator = telephony == null ? "" : telephony.getNetworkOperatorName();
            return DownService.getNotifies(operator == null ? "" : operator, MainApplication.getCountry(NotificationService.this),
                    RingPreferences.getInstance().getStringSet(KEY_SHOWN_IDS, new HashSet<String>()));
        }

        @Override
        protected void onPostExecute(List<Notify> notifies) {
            // Read again here instead of reusing the set sent to the server, so ids saved by a
            // fetch that finished in between are kept.
            Set<String> shown = RingPreferences.getInstance().getStringSet(KEY_SHOWN_IDS, new HashSet<String>());
            for (Notify notify : notifies) {
                // add returns false for an id already present, so a repeated message, even twice
                // in one reply, is posted only once.
                if (shown.add(notify.getId())) {
                    post(notify);
                }
            }
            // Written back on every completed fetch, even when nothing new was added.
            RingPreferences.getInstance().putStringSet(KEY_SHOWN_IDS, shown);
        }
    }

    private void post(Notify notify) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id keeps the existing channel, so doing this for
            // every message does no harm.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // An empty link opens StartingActivity; otherwise the link is opened with ACTION_VIEW by
        // whatever app handles it.
        Intent open = Utils.isEmpty(notify.getLink())
                ? new Intent(this, StartingActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(notify.getLink()));
        // The hash as request code gives each message its own pending intent. FLAG_UPDATE_CURRENT
        // refreshes one that already exists, and FLAG_IMMUTABLE stops others from changing it.
        PendingIntent pending = PendingIntent.getActivity(this, notify.getId().hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Using the same hash as the notification id means a later post with that id replaces this
        // one on screen.
        manager.notify(notify.getId().hashCode(), new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.icon_playing)
                .setContentTitle(notify.getTitle())
                .setContentText(notify.getMessage())
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
