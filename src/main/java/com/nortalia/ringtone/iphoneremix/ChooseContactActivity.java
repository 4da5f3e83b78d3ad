/*
 * Shows the device's contacts in a list backed by a cursor that is opened in onCreate and closed
 * in onDestroy. A tap passes the row's contact id to setContactRingtone. That method writes the
 * starting intent's data URI as the contact's custom ringtone, shows a toast with the outcome,
 * sets the activity result and finishes.
 */
package com.nortalia.ringtone.iphoneremix;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

/**
 * Lists the device's contacts; the one tapped gets the intent's ring as its own ringtone.
 */
public class ChooseContactActivity extends Activity {

    /**
     * Stays open as long as the adapter uses it, and is closed only in onDestroy.
     */
    private Cursor contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_contact);
        setContentView(R.layout.activity_choose_contact);
        // Only _ID and DISPLAY_NAME are fetched, sorted by name. SimpleCursorAdapter needs the _ID
        // column, and it supplies each row's id from it.
        contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME);
        ListView list = findViewById(R.id.list_contact);
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contacts,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the contact's _ID taken from the cursor row, not the list position.
                setContactRingtone(id);
            }
        });
    }

    private void setContactRingtone(long contactId) {
        Uri ring = getIntent().getData();
        boolean done = false;
        // With no data URI nothing is written and done stays false, so the error toast and
        // RESULT_CANCELED follow.
        if (ring != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ring.toString());
            // Counts as done only when at least one row matched the contact id; an update that
            // touches zero rows is treated as a failure.
            done = getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                    ContactsContract.Contacts._ID + "=?", new String[]{String.valueOf(contactId)}) > 0;
        }
        Toast.makeText(this, done ? R.string.default_contact_success : R.string.default_contact_error,
                Toast.LENGTH_SHORT).show();
        setResult(done ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (contacts != null) {
            contacts.close();
        }
        super.onDestroy();
    }
}
