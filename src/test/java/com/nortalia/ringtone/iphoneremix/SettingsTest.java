/*
 * Robolectric tests of app setup and stored data. They cover the server address URLBuilder takes
 * from the network country, the comma-delimited favourite id file, and the downloaded rings kept
 * in RingPreferences. setUp calls AppHost.newProcess(0) and keeps the Application. The tests rerun
 * MainApplication.onCreate themselves instead of launching an activity.
 */
package com.nortalia.ringtone.iphoneremix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.nortalia.ringtone.iphoneremix.fragment.ListRingtoneFragment;
import com.nortalia.ringtone.iphoneremix.model.Ringtone;
import com.nortalia.ringtone.iphoneremix.reference.RingPreferences;
import com.nortalia.ringtone.iphoneremix.request.URLBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess(0);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void serverIsTheEntryOfTheDevicesCountryElseTheDefault() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("vn");
        // onCreate is rerun after each setNetworkCountryIso and the domain is read after it, so
        // the test sees the address chosen for that country.
        MainApplication.get().onCreate();
        assertEquals("http://localhost:8765/vn/", URLBuilder.getInstance().getDomain());
        // The sent value "1,2" reaches the URL encoded as 1%2C2, after operator and region.
        assertEquals("http://localhost:8765/vn/notifies?operator=x&region=VN&sent=1%2C2",
                URLBuilder.getInstance().notifies().from("x").to("VN").sent("1,2").end().url());

        shadowOf(telephony).setNetworkCountryIso("fr");
        MainApplication.get().onCreate();
        // A country without its own entry ("fr") gives the base address, and storage is that base
        // plus "storage/".
        assertEquals("http://localhost:8765/", URLBuilder.getInstance().getDomain());
        assertEquals("http://localhost:8765/storage/", URLBuilder.getInstance().getStorage());
    }

    @Test
    public void favouriteIdsAreKeptBetweenCommasAndMatchedWhole() {
        // Leading, trailing and doubled commas give no empty ids: ",12,40," parses to just "12"
        // and "40".
        assertEquals(Arrays.asList("12", "40"), Utils.getListIdFavorite(",12,40,"));
        ListRingtoneFragment.addFileIdFavorite(app, "12");
        ListRingtoneFragment.addFileIdFavorite(app, "2");
        // Removing "2" leaves ",12,", so the "2" inside "12" is not touched; ids are matched whole
        // between commas.
        ListRingtoneFragment.removeItemFileIdFavorite(app, "2");
        assertEquals(",12,", Utils.readTxtFileCache(app, ListRingtoneFragment.FILE_SAVE_ID_FAVORITE));
        // Reading a cache file that does not exist gives an empty string.
        assertEquals("", Utils.readTxtFileCache(app, "absent.txt"));
    }

    @Test
    public void downloadsEditedAndPutBackReachTheDiskAndComeBackInIndexOrder() throws Exception {
        RingPreferences preferences = RingPreferences.getInstance();
        for (int index = 2; index >= 1; index--) {
            // The set is read again on each pass, so the second put holds both rings; index 2 is
            // added before index 1.
            Set<String> data = preferences.getStringSet("RINGTONE_CACHE_DATA", new HashSet<String>());
            data.add(Ringtone.newRingtone(String.valueOf(index), "Ring " + index, "audio/r" + index + ".mp3")
                    .setIndex(index).toString());
            preferences.putStringSet("RINGTONE_CACHE_DATA", data);
        }
        File file = new File(app.getDataDir(), "shared_prefs/ring_preferences.xml");
        // Waits up to 3000 ms for the preferences XML on disk to hold both names, since the write
        // lands later.
        AppHost.waitFor(() -> file.exists() && read(file).contains("Ring 1") && read(file).contains("Ring 2"), 3000);

        Utils.destroyData();
        // After Utils.destroyData the downloads come back ordered by index, "1" then "2", although
        // "2" was stored first.
        assertEquals("1", Utils.dataDownloaded().get(0).id());
        assertEquals("2", Utils.dataDownloaded().get(1).id());
    }

    private static String read(File file) {
        // Any read error gives an empty string, so waitFor's condition stays false while the file
        // is missing or unreadable.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
