/*
 * Stand-in for the support library's cursor adapter, under the shortened name the app uses. It
 * is a framework android.widget.ResourceCursorAdapter whose calls are handed on to the short
 * names.
 */
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

public abstract class s extends ResourceCursorAdapter {

	public s(Context context, int layout, Cursor cursor, int flags) {
		super(context, layout, cursor, flags);
	}

	/** A new row view; by default the layout inflated. */
	public View a(Context context, Cursor cursor, ViewGroup parent) {
		return super.newView(context, cursor, parent);
	}

	/** Binds the cursor's current row to the view. */
	public abstract void a(View view, Context context, Cursor cursor);

	/** Swaps in a cursor, closing the old one. */
	public void a(Cursor cursor) {
		changeCursor(cursor);
	}

	/** The current cursor. */
	public Cursor a() {
		return getCursor();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return a(context, cursor, parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		a(view, context, cursor);
	}
}
