/*
 * Checks that the notification service posts each server message for the device's network once,
 * and not again after a restart. setUp sets the operator name and the country code the telephony
 * manager reports; launchWithService launches MainActivity and runs the service from the intent it
 * started, keeping the controller in the service field so the test can destroy it later. titles
 * reads the title extra of every posted notification, and settle lets about a second pass before a
 * count is read.
 */
package com.nortalia.ringtone.iphoneremix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.nortalia.ringtone.iphoneremix.service.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Set by launchWithService and replaced on each call; the test destroys the first controller
     * before launching again.
     */
    private ServiceController<NotificationService> service;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.newProcess(0);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Orange");
        shadowOf(telephony).setNetworkCountryIso("fr");
    }

    /** Launches the app and creates the service it started, as the host would. */
    private MainActivity launchWithService() throws Exception {
        MainActivity main = AppHost.launch();
        Intent intent = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        return main;
    }

    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000;
        // The condition only turns true after the one-second deadline, so this is a timed pause
        // rather than a wait for an event.
        AppHost.waitFor(() -> System.currentTimeMillis() > end, 3000);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // String.valueOf gives the text "null" for a notification without a title instead of
            // throwing.
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    @Test
    public void postsEachMessageForThisOperatorAndRegionOnceAlsoAfterARestart() throws Exception {
        MainActivity main = launchWithService();
        AppHost.waitFor(() -> shadowOf(notifications).size() == 2, 5000);
        List<String> titles = titles();
        // Compared as sets so the order of posting does not matter; the list keeps its order so
        // indexOf finds the matching notification.
        assertEquals(new HashSet<String>(Arrays.asList("Alarm tones", "Nouveautés")), new HashSet<String>(titles));
        Notification marimba = shadowOf(notifications).getAllNotifications().get(titles.indexOf("Nouveautés"));
        // The saved intent of the content PendingIntent is what tapping the notification would
        // send.
        Intent opens = shadowOf(marimba.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://example.org/apps/marimba-maker", opens.getDataString());

        // the user clears them: any repost of a message would show again
        notifications.cancelAll();
        // Advances the main looper by 60 seconds so any delayed repost falls due before the count
        // is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        settle();
        assertEquals(0, shadowOf(notifications).size());

        main.finish();
        // Destroying the service and starting a new process before relaunching makes this a
        // restart; zero notifications afterwards means messages already shown are not posted
        // again.
        service.destroy();
        AppHost.newProcess(0);
        launchWithService();
        settle();
        assertEquals(0, shadowOf(notifications).size());
    }
}
