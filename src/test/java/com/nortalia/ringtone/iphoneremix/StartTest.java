/*
 * After setUp gets the server and calls AppHost.newProcess(0), launching MainActivity must show
 * three tabs titled Ringtones, Favourites and More apps. It must also have started
 * NotificationService, the next service recorded on the Application's shadow, and its last
 * permission request must ask for WRITE_EXTERNAL_STORAGE alone.
 */
package com.nortalia.ringtone.iphoneremix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;

import com.nortalia.ringtone.iphoneremix.service.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.newProcess(0);
    }

    @Test
    public void splashHandsOnToMainWhichStartsTheServiceAsksForStorageAndShowsThreeTabs() throws Exception {
        MainActivity main = AppHost.launch();

        TabLayout tabs = main.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Ringtones", tabs.getTabAt(0).getText().toString());
        assertEquals("Favourites", tabs.getTabAt(1).getText().toString());
        assertEquals("More apps", tabs.getTabAt(2).getText().toString());
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // assertArrayEquals needs the last request to hold exactly this one permission, no more.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }
}
