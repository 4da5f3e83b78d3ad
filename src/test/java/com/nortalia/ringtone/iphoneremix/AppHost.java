package com.nortalia.ringtone.iphoneremix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;


import com.nortalia.ringtone.iphoneremix.adapter.ListRingtoneAdapter;
import com.nortalia.ringtone.iphoneremix.fragment.ListRingtoneFragment;
import com.nortalia.ringtone.iphoneremix.reference.RingPreferences;
import com.nortalia.ringtone.iphoneremix.request.DownService;
import com.nortalia.ringtone.iphoneremix.request.HttpRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.RingServer;

/**
 * The host's part for tests and the start: the stand-in server, the device's media data, a new
 * process's static state, and the launch of the app as the launcher does it.
 */
public final class AppHost {

    public static final int PORT = 8765;
    public static final int MEDIA_DURATION_MS = 60000;
    private static RingServer server;
    private static ActivityController<MainActivity> mainScreen;

    private AppHost() {
    }

    /** This JVM's stand-in server, on the port that the settings document names. */
    public static synchronized RingServer server() throws IOException {
        if (server == null) {
            server = RingServer.start(PORT, Paths.get("stubs/server/data"));
        }
        return server;
    }

    /** Starts the stand-in server unless one already answers on the port. */
    public static void ensureServer() throws IOException {
        try (Socket socket = new Socket("localhost", PORT)) {
            System.out.println("Stand-in server already up on port " + PORT);
        } catch (IOException notUp) {
            server();
        }
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * What a new process starts without: the app's static state. Also gives the media player
     * data for any source, as a device's decoder would, with the given preparation delay.
     */
    public static void newProcess(final int preparationDelayMs) throws Exception {
        reset(ListRingtoneFragment.class, "adapterListRingTone", null);
        reset(ListRingtoneFragment.class, "adapterListFavorite", null);
        reset(ListRingtoneFragment.class, "listFavorite", null);
        reset(ListRingtoneFragment.class, "dataIdFavorite", null);
        reset(ListRingtoneAdapter.class, "listenerList", new ArrayList<Object>());
        reset(DownService.class, "keywords", new ArrayList<String>());
        reset(ThePlayer.class, "instances", null);
        reset(RingPreferences.class, "instance", null);
        StartingActivity.isWait = false;
        Utils.destroyData();
        HttpRequest.cleanCache();
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, preparationDelayMs));
    }

    private static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Resolves the launcher intent, launches that activity, lets its splash hand on, and
     * creates the activity it started from that intent.
     */
    public static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(MainActivity.class.getName()), 5000);
        mainScreen = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        MainActivity main = mainScreen.get();
        waitFor(() -> list(main, Utils.TabPosition.LISTRINGTONE) != null, 5000);
        return main;
    }

    /** Ends the last main screen as the system does once it is left: paused, stopped, destroyed. */
    public static void close() {
        mainScreen.pause().stop().destroy();
    }

    /** Waits until the ringtone tab holds more than the bundled rings: the server's are in. */
    public static RecyclerView serverRows(MainActivity main) throws InterruptedException {
        waitFor(() -> list(main, Utils.TabPosition.LISTRINGTONE).getAdapter().getItemCount()
                > Utils.loadRingtoneFromAsset(main).size(), 10000);
        return list(main, Utils.TabPosition.LISTRINGTONE);
    }

    /** The list of a ringtone tab, once its fragment has a view. */
    public static RecyclerView list(MainActivity main, Utils.TabPosition tab) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("tab_position") == tab.ordinal() && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.lv_ringtone);
            }
        }
        return null;
    }

    /** Runs the main looper, a little clock time at a time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
