/*
 * Checks the flow that gives a ringtone to one phone contact. Device is a ContentProvider
 * registered under the contacts authority in setUp; it keeps two contacts in a static map that
 * onCreate refills, so each test starts from Ann (7) and Bob (9) with no custom ringtone. The test
 * opens a ringtone row's actions, taps the contact button, waits for the activity started for a
 * result toward ChooseContactActivity, builds that activity from the same intent, taps the second
 * contact and then reads the map to see whose ringtone column changed.
 */
package com.nortalia.ringtone.iphoneremix;

import static com.nortalia.ringtone.iphoneremix.RingtoneTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /** The device's contacts: id, name and custom ringtone. */
    public static class Device extends ContentProvider {
        /**
         * Static so the test body can read what update wrote; LinkedHashMap keeps insertion order,
         * so query returns Ann before Bob and list position 1 is Bob.
         */
        static final Map<Long, String[]> contacts = new LinkedHashMap<Long, String[]>();

        @Override
        public boolean onCreate() {
            contacts.clear();
            contacts.put(7L, new String[]{"Ann", null});
            contacts.put(9L, new String[]{"Bob", null});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the id and display name columns come back, whatever projection, selection or
            // order the caller passed.
            MatrixCursor cursor = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME});
            for (Map.Entry<Long, String[]> contact : contacts.entrySet()) {
                cursor.addRow(new Object[]{contact.getKey(), contact.getValue()[0]});
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The test fails unless the app updates by a single _ID argument; the id is then
            // parsed from args[0].
            assertEquals(Contacts._ID + "=?", selection);
            String[] contact = contacts.get(Long.valueOf(args[0]));
            // An unknown id changes nothing and reports 0 rows updated.
            if (contact == null) {
                return 0;
            }
            // The custom ringtone goes into slot 1 of the contact's array; a ContentValues without
            // that key stores null.
            contact[1] = values.getAsString(Contacts.CUSTOM_RINGTONE);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.newProcess(0);
        // Robolectric creates the provider here and calls its onCreate, which resets the two
        // contacts for this test.
        Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void contactButtonThenAPickedContactGivesThatContactTheRing() throws Exception {
        MainActivity main = AppHost.launch();
        View row = row(AppHost.serverRows(main), 0);
        row.findViewById(R.id.btn_taget).performClick();
        // The arrow tap comes before the contact button, opening the row's action panel first, as
        // RingtoneTabTest checks.
        row.findViewById(R.id.contact).performClick();
        // A one-element array lets the lambda keep the intent it last took; each poll consumes one
        // intent from the queue.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // passes over the permission request and the start's own intents
        AppHost.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent() != null && started[0].intent.getComponent()
                .getClassName().equals(ChooseContactActivity.class.getName()), 20000);
        Intent intent = started[0].intent;
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        // The chooser must be started for a result with request code 1.
        assertEquals(1, started[0].requestCode);

        ChooseContactActivity choose = Robolectric.buildActivity(ChooseContactActivity.class, intent).setup().get();
        ListView list = choose.findViewById(R.id.list_contact);
        // Waits until both provider rows are laid out as list children, so getChildAt(1) is Bob's
        // row.
        AppHost.waitFor(() -> list.getChildCount() == 2, 3000);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        // Bob's custom ringtone must equal the data URI the chooser was started with, while Ann's
        // stays unset.
        assertEquals(intent.getData().toString(), Device.contacts.get(9L)[1]);
        assertNull(Device.contacts.get(7L)[1]);
        assertEquals(choose.getString(R.string.default_contact_success), ShadowToast.getTextOfLatestToast());
        // After the update the chooser shows the success toast, returns RESULT_OK and finishes
        // itself.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertTrue(choose.isFinishing());
    }
}
