/*
 * Stand-in for the support library's alert dialog and its builder (c.a), under the shortened
 * names the app uses. Both hand on to the framework android.app.AlertDialog.
 */
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.view.View;

public class c {
	private final AlertDialog dialog;

	c(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void show() {
		dialog.show();
	}

	public static class a {
		private final AlertDialog.Builder builder;

		public a(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		/** Title. */
		public a a(CharSequence title) {
			builder.setTitle(title);
			return this;
		}

		/** Message. */
		public a b(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		/** Icon. */
		public a b(int iconId) {
			builder.setIcon(iconId);
			return this;
		}

		/** Custom view. */
		public a b(View view) {
			builder.setView(view);
			return this;
		}

		/** Positive button. */
		public a a(CharSequence text, OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public a a(int textId, OnClickListener listener) {
			builder.setPositiveButton(textId, listener);
			return this;
		}

		/** Negative button. */
		public a b(CharSequence text, OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		public a b(int textId, OnClickListener listener) {
			builder.setNegativeButton(textId, listener);
			return this;
		}

		/** Neutral button. */
		public a c(CharSequence text, OnClickListener listener) {
			builder.setNeutralButton(text, listener);
			return this;
		}

		/** List items from an array resource. */
		public a c(int itemsId, OnClickListener listener) {
			builder.setItems(itemsId, listener);
			return this;
		}

		/** List items. */
		public a a(CharSequence[] items, OnClickListener listener) {
			builder.setItems(items, listener);
			return this;
		}

		/** Multi-choice list items. */
		public a a(CharSequence[] items, boolean[] checked, OnMultiChoiceClickListener listener) {
			builder.setMultiChoiceItems(items, checked, listener);
			return this;
		}

		/** Creates the dialog. */
		public c b() {
			return new c(builder.create());
		}
	}
}
