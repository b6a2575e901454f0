/*
 * Serves contact queries from an in-memory list of rows. A query on the Phone content URI returns
 * only the rows whose id equals the first selection argument. Any other URI returns one row per
 * distinct id, using the first row stored for that id. Requested column names are mapped onto the
 * row's fields, and insert, update, delete and getType do nothing.
 */
package com.hihonor.android.wfdft;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's contacts for tests: a provider under the authority com.android.contacts answering
 * the Contacts and Phone queries the app makes, from an in-memory table of (id, name, number,
 * type) rows. Register with Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts").
 */
public class ContactsStandIn extends ContentProvider {
    /**
     * One entry per phone number, in insertion order. A contact with several numbers repeats its
     * id and name, as with contact 1 in ContactImportTest.
     */
    final List<Object[]> rows = new ArrayList<>();

    void add(long id, String name, String number, int type) {
        rows.add(new Object[]{id, name, number, type});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // Used when the caller passes no projection: the id and two data columns for phones, and
        // the id and display name for contacts.
        String[] columns = projection != null ? projection : phones
                ? new String[]{"contact_id", "data1", "data2"} : new String[]{"_id", "display_name"};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<Object> seen = new ArrayList<>();
        for (Object[] row : rows) {
            // Phone queries read args[0], so they need at least one selection argument. Contact
            // queries drop every row whose id has already been emitted.
            if (phones ? !String.valueOf(row[0]).equals(args[0]) : seen.contains(row[0])) {
                continue;
            }
            seen.add(row[0]);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Maps _id to the id, display_name to the name, data1 to the number and data2 to
                // the type. Any other name, such as contact_id, falls back to the id. For example,
                // the row (1, "Ann Lee", "+1 555 0101", 2) with columns {contact_id, data1, data2}
                // gives (1, "+1 555 0101", 2).
                int at = List.of("_id", "display_name", "data1", "data2").indexOf(columns[i]);
                values[i] = row[at < 0 ? 0 : at];
            }
            cursor.addRow(values);
        }
        return cursor;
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

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
