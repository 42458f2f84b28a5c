/*
 * Stand-in for the support library's cursor loader, under the shortened name the app uses. It
 * hands on to the framework android.content.CursorLoader, which queries the content resolver.
 */
package android.support.v4.content;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

public class j extends m<Cursor> {

	public j(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		super(new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder));
	}
}
