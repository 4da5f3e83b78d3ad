/*
 * Drives one full app start under Robolectric with native graphics and prints a text picture of
 * the main screen. After the AppHost setup calls it launches MainActivity, takes the service
 * intent the application recorded and runs NotificationService through create and startCommand by
 * hand, because Robolectric records started services without running them. It then reads the tab
 * labels and the ringtone rows from the adapter, waits briefly for notifications, appends their
 * titles, prints the text and hands the decor view to saveScreen for a bitmap.
 */
package com.nortalia.ringtone.iphoneremix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;


import com.nortalia.ringtone.iphoneremix.adapter.ListRingtoneAdapter;
import com.nortalia.ringtone.iphoneremix.model.Ringtone;
import com.nortalia.ringtone.iphoneremix.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, as a device would run it: README names the command. It starts the stand-in
 * server unless one is up, launches the app from its launcher intent, starts the service that
 * MainActivity asks for, and prints the main screen (and saves target/main-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.ensureServer();
        AppHost.newProcess(0);
        MainActivity main = AppHost.launch();
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService hands out the earliest recorded service intent not yet read, so
        // this call has to come after launch, which is what starts the service.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);

        TabLayout tabs = main.findViewById(R.id.tablayout);
        StringBuilder screen = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is wrapped in brackets: with tabs A, B and C and index 0 selected,
            // the line reads "Tabs: [A] B C".
            screen.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        RecyclerView list = AppHost.serverRows(main);
        ListRingtoneAdapter adapter = (ListRingtoneAdapter) list.getAdapter();
        screen.append("\nRingtone tab, ").append(adapter.getItemCount()).append(" rows:");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Ringtone ring = adapter.getItem(i);
            // %2d right-aligns the 1-based row number in two places and %-22s pads the name to 22
            // characters so the columns line up; a longer name is not cut, it only pushes its own
            // line's columns right.
            screen.append(String.format("%n  %2d. %-22s %s%s", i + 1, ring.name(), ring.isOnline() ? "online" : "downloaded",
                    ring.favorite() ? ", favourite" : ""));
        }
        // The condition turns true at the first posted notification or once this 3-second deadline
        // passes, whichever comes first, so a start that posts nothing still goes on to print the
        // screen.
        long end = System.currentTimeMillis() + 3000;
        AppHost.waitFor(() -> System.currentTimeMillis() > end || shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0, 5000);
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            screen.append("\nNotification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        System.out.println(screen);
        saveScreen(main.getWindow().getDecorView());
    }

    /**
     * Draws the view tree into an ARGB_8888 bitmap of the view's current size and writes it as
     * PNG; PNG is lossless, so the quality of 100 has no effect. Any Throwable is caught and
     * printed, such as createBitmap rejecting a zero width or height, or a missing target
     * directory, so the test does not fail for want of a picture.
     */
    private static void saveScreen(View root) {
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("Saved target/main-screen.png");
        } catch (Throwable e) {
            System.out.println("No picture of the screen here: " + e);
        }
    }
}
