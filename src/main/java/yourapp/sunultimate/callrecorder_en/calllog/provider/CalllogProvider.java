/*
 * Stores the app's copy of the call log in one SQLite table whose column names equal the
 * CallLog.Calls names, so a row read from the phone's log can be inserted as it is. Queries,
 * inserts and deletes use that table whatever the uri's path, and each change notifies the
 * observers of the uri used.
 */
package yourapp.sunultimate.callrecorder_en.calllog.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** Keeps the app's copy of the call log (CalllogContract) in SQLite. */
public class CalllogProvider extends ContentProvider {
	private static final String TABLE = "calls";
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "calllog.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// _id is assigned by AUTOINCREMENT, since the copied rows carry no _id.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
						+ " name TEXT, type INTEGER, duration INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		// Lets the observers of a cursor hear the notifyChange that insert and delete send on the
		// same uri.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLite's insert gives -1 when the row fails, and that -1 then ends the returned uri.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row; the number of deleted rows is returned.
		int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the copy is only added to and deleted from");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
