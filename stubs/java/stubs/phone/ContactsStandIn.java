// Stand-in for the phone's contacts provider (authority "com.android.contacts"), which Robolectric
// lacks. It answers the app's two queries from contacts a run or test adds with add().
package stubs.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Register with
 * {@code Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts")}.
 * Answers {@link ContactsContract.CommonDataKinds.Phone#CONTENT_URI} (all contacts) and
 * {@link ContactsContract.PhoneLookup#CONTENT_FILTER_URI}/number (contacts with that number).
 */
public class ContactsStandIn extends ContentProvider {

    private static final int PHONES = 1;
    private static final int PHONE_LOOKUP = 2;

    /** Columns returned when the query gives no projection. */
    private static final String[] DEFAULT_COLUMNS = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    private static final List<Contact> CONTACTS = new CopyOnWriteArrayList<>();

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private record Contact(String id, String name, String number) {
    }

    /** Adds a contact with one phone number. */
    public static void add(String id, String name, String number) {
        CONTACTS.add(new Contact(id, name, number));
    }

    /** Removes every contact. */
    public static void clear() {
        CONTACTS.clear();
    }

    @Override
    public boolean onCreate() {
        uriMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        uriMatcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<Contact> rows = new ArrayList<>();
        switch (uriMatcher.match(uri)) {
            case PHONES:
                rows.addAll(CONTACTS);
                // The app only asks for "display_name COLLATE NOCASE ASC".
                if (sortOrder != null) {
                    // Any non-null sort order gets this case-insensitive name sort, and selection
                    // and selectionArgs are never read, unlike the real provider, which applies
                    // all three as given.
                    rows.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.name(), b.name()));
                }
                break;
            case PHONE_LOOKUP:
                // getLastPathSegment() gives the number already decoded.
                String number = uri.getLastPathSegment();
                for (Contact contact : CONTACTS) {
                    // The match is exact string equality, unlike the real phone lookup, which also
                    // matches the same number written with other formatting.
                    if (number.equals(contact.number())) {
                        rows.add(contact);
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported contacts URI: " + uri);
        }

        String[] columns = projection != null ? projection : DEFAULT_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Contact contact : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = valueOf(contact, columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static Object valueOf(Contact contact, String column) {
        switch (column) {
            case ContactsContract.Contacts._ID:
                return contact.id();
            case ContactsContract.Contacts.DISPLAY_NAME:
                return contact.name();
            case ContactsContract.Contacts.HAS_PHONE_NUMBER:
                return "1";
            case ContactsContract.CommonDataKinds.Phone.NUMBER:
            case ContactsContract.PhoneLookup.NUMBER:
                return contact.number();
            default:
                // photo_thumb_uri and any other column: no value.
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike the real provider, which returns a MIME type for its URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes throw in this stub, while the real contacts provider accepts inserts, deletes and
        // updates.
        throw new UnsupportedOperationException("Contacts stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Contacts stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Contacts stand-in is read-only");
    }
}
