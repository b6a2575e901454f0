/*
 * Turns contacts into vCard text one at a time. open runs the contacts query and moves to the
 * first row; callers then call nextVcard while isAfterLast is false, and close releases the
 * cursor. Each nextVcard reads the current row's id and name, runs a second query for that
 * contact's phones, and advances the shared cursor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Reads contacts one by one and writes each as a vCard 3.0 entry with its name and phone
 * numbers.
 */
public class ContactVcardReader {
    public final Context context;

    /**
     * Null before open, after a failed open and after close. It is owned by this reader and closed
     * only through close.
     */
    public Cursor cursor;

    public ContactVcardReader(Context context) {
        this.context = context;
    }

    /**
     * Queries the contacts. Returns false when the query gives no cursor or no contact.
     */
    public boolean open(Uri uri, String[] projection, String selection, String sortOrder) {
        try {
            this.cursor = this.context.getContentResolver().query(uri, projection, selection, null, sortOrder);
        } catch (SecurityException | IllegalArgumentException e) {
            // A refused permission or a bad URI is treated like an empty result instead of being
            // thrown to the caller.
            AppLogger.error("ContactVcardReader", "query contacts failed");
            this.cursor = null;
        }
        if (this.cursor == null) {
            return false;
        }
        // An empty result is closed here, so the caller need not call close when open returns
        // false.
        if (!this.cursor.moveToFirst()) {
            close();
            return false;
        }
        return true;
    }

    public boolean isAfterLast() {
        // True for a closed or never-opened reader, so a loop on it stops instead of touching a
        // null cursor.
        return this.cursor == null || this.cursor.isAfterLast();
    }

    /**
     * Returns the current contact as a vCard and moves to the next one.
     */
    public String nextVcard() {
        // Precondition: open returned true and isAfterLast is false. A projection without _ID or
        // DISPLAY_NAME gives index -1, which is handled as a missing value.
        int idIndex = this.cursor.getColumnIndex(ContactsContract.Contacts._ID);
        int nameIndex = this.cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        String contactId = idIndex >= 0 ? this.cursor.getString(idIndex) : null;
        String name = nameIndex >= 0 ? this.cursor.getString(nameIndex) : null;
        // A missing name becomes an empty N and FN, not the text null.
        String escapedName = escape(name == null ? "" : name);
        StringBuilder vcard = new StringBuilder();
        vcard.append("BEGIN:VCARD\r\n");
        vcard.append("VERSION:3.0\r\n");
        // The whole display name goes in the first N component. The four semicolons that follow
        // leave the other name parts empty.
        vcard.append("N:").append(escapedName).append(";;;;\r\n");
        vcard.append("FN:").append(escapedName).append("\r\n");
        // Without an id no phone query can be made, so the card carries only the name.
        if (contactId != null) {
            appendPhones(vcard, contactId);
        }
        vcard.append("END:VCARD\r\n");
        // Advancing here means each call uses up one row; after the last row, isAfterLast turns
        // true.
        this.cursor.moveToNext();
        return vcard.toString();
    }

    /**
     * Adds one TEL line for each non-empty number of the contact, for example TEL;TYPE=CELL:555
     * 1234 for a mobile number. A failed query is logged and leaves the card without phones.
     */
    public final void appendPhones(StringBuilder vcard, String contactId) {
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
        Cursor phones = null;
        try {
            phones = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            if (phones == null) {
                return;
            }
            while (phones.moveToNext()) {
                // Indexes 0 and 1 follow the projection order: NUMBER, then TYPE.
                String number = phones.getString(0);
                if (number == null || number.isEmpty()) {
                    continue;
                }
                vcard.append("TEL;TYPE=").append(phoneType(phones.getInt(1))).append(':').append(escape(number)).append("\r\n");
            }
        } catch (SecurityException | IllegalArgumentException e) {
            AppLogger.error("ContactVcardReader", "query phones failed");
        } finally {
            // Closed in finally, so the phone cursor is released on the early return and on
            // exceptions too.
            if (phones != null) {
                phones.close();
            }
        }
    }

    /**
     * Maps platform phone types onto vCard TYPE values. Both fax types become FAX, and every other
     * type, custom ones included, is written as VOICE.
     */
    public static String phoneType(int type) {
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return "HOME";
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return "CELL";
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                return "WORK";
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                return "FAX";
            default:
                return "VOICE";
        }
    }

    /**
     * vCard 3.0 text escaping: backslash, comma, semicolon and line breaks.
     */
    public static String escape(String value) {
        // Backslashes are doubled first, so the ones added for the other characters are not
        // doubled again. CRLF is replaced before a lone LF, so it becomes a single backslash-n
        // instead of two. Example: a;b,c becomes a\;b\,c.
        return value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\r\n", "\\n").replace("\n", "\\n");
    }

    /**
     * Can be called more than once: the cursor is set to null after closing, so a second call does
     * nothing.
     */
    public void close() {
        if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
    }
}
