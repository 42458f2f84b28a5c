package yourapp.sunultimate.callrecorder_en.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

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
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null);
		if (iconId != 0) {
			builder.setIcon(iconId);
		}
		AlertDialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.show();
	}
}
