package yourapp.sunultimate.callrecorder_en.dialog;

import android.content.Context;
import android.support.v7.a.c;

/** A dialog with a message, an optional icon and an OK button. */
public class MessageDialog {
	private final Context context;

	public MessageDialog(Context context) {
		this.context = context;
	}

	/**
	 * @param cancelable whether back or a touch outside closes it too
	 * @param iconId     a drawable resource, or 0 for none
	 */
	public void show(String message, boolean cancelable, int iconId) {
		c.a builder = new c.a(context).b(message).a(android.R.string.ok, null);
		if (iconId != 0) {
			builder.b(iconId);
		}
		c dialog = builder.b();
		dialog.setCancelable(cancelable);
		dialog.show();
	}
}
