/*
 * Lists phone numbers from the contacts provider with a text filter, loaded by loader 0 on
 * Phone.CONTENT_URI using a LIKE selection on the number or the display name. onText rebuilds the
 * selection arguments and restarts the loader. onLoadFinished reports the row count to the host's
 * ProgressCallback and swaps the cursor into a ContactsAdapter. Tapping a row opens Logs with that
 * number, and a long-press menu offers show or add contact, send SMS, and copy number. The host
 * activity must implement ProgressCallback, and onActivityCreated sets activity and adapter before
 * the first load starts.
 */
package yourapp.sunultimate.callrecorder_en.filelist;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import yourapp.sunultimate.callrecorder_en.Logs;
import yourapp.sunultimate.callrecorder_en.R;
import yourapp.sunultimate.callrecorder_en.callbacks.ProgressCallback;
import yourapp.sunultimate.callrecorder_en.callbacks.TextCallback;
import yourapp.sunultimate.callrecorder_en.dialog.MessageDialog;

public class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, TextCallback {

	private static final String className = ContactsFragment.class.getName();
	/**
	 * Column order is a contract: ContactsAdapter and this class read the number at index 1 and
	 * the name at index 2.
	 */
	public static final String[] projection = new String[]{Contacts._ID, Phone.NUMBER, Contacts.DISPLAY_NAME};
	/**
	 * "%%" matches any non-null value, so the default arguments list every number.
	 */
	private String[] selectionArgs = {"%%", "%%"};
	/**
	 * data1 is the raw column behind Phone.NUMBER for phone rows; both placeholders take the same
	 * pattern from selectionArgs.
	 */
	private String selection = "(data1 LIKE ?) OR " + "(display_name LIKE ?)";
	private ResourceCursorAdapter adapter;
	private Activity activity;
	private ProgressCallback listener;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Any id other than 0 returns null, so only loader 0 may be started with this callback.
		Loader<Cursor> cl = null;
		switch (id) {
			// selectionArgs is read when the loader is created, so onText must set it before
			// restarting loader 0. The first load lists all contacts.
			case 0:
				cl = new CursorLoader(activity,
						Phone.CONTENT_URI,
						projection,
						selection,
						selectionArgs, null);
				break;

			default:
				break;
		}
		return cl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
				  ViewGroup container,
				  Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied from a
		// container.
		return inflater.inflate(R.layout.log_list, null);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that is not a ProgressCallback fails at once, with the class name in
		// the message.
		try {
			listener = (ProgressCallback) context;
		} catch (ClassCastException ex) {
			ex.printStackTrace();
			throw new ClassCastException(className + " 必须实现OnResumed接口：" + ex.getMessage());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader's cursor is closed.
		adapter.changeCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The count is reported only when both a cursor and a listener exist; the adapter is
		// updated either way.
		if (data != null && listener != null) {
			listener.onProgress(data.getCount());
		}
		// changeCursor also closes the cursor it replaces.
		adapter.changeCursor(data);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's cursor is moved to the clicked row first.
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		Intent intent = new Intent(activity, Logs.class);
		String number = cursor.getString(cursor.getColumnIndex(projection[1]));
		// Logs receives the number under the "number" extra key.
		intent.putExtra("number", number);
		activity.startActivity(intent);
	}

	@Override
	public void onText(String text) {
		// Example: text "ann" sets both arguments to "%ann%", matching a number or name containing
		// it; null or empty text resets both to "%%".
		ArrayList<String> args = new ArrayList<>();
		if (!TextUtils.isEmpty(text)) {
			args.add("%" + text + "%");
			args.add("%" + text + "%");
			selectionArgs = args.toArray(new String[args.size()]);
			args.clear();
		} else {
			args.add("%%");
			args.add("%%");
			selectionArgs = args.toArray(new String[args.size()]);
			args.clear();
		}
		// A restart is required, since the loader captured the old arguments when it was created.
		getLoaderManager().restartLoader(0, null, ContactsFragment.this);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cursor is null until the first load finishes or after a reset, and then the item is
		// not handled.
		Cursor cursor = adapter.getCursor();
		if (cursor == null) {
			return false;
		} else {
			// The menu info's position is the long-pressed row; the shared cursor is moved there
			// before reading.
			cursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			String number = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
			// A row without a number consumes no menu action and returns false.
			if (TextUtils.isEmpty(number)) {
				return false;
			} else {
				switch (item.getItemId()) {

					case R.id.view_or_add_to_contacts:
						// This action shows the matching contact if one exists, or otherwise
						// offers to create one for the tel: URI.
						String inContactsAction = "com.android.contacts.action.SHOW_OR_CREATE_CONTACT";
						Intent intent = new Intent(
								inContactsAction,
								Uri.parse("tel:" + number));
						// Checks that some activity can handle the intent so startActivity does
						// not fail; if none can, a message dialog is shown.
						if (intent.resolveActivity(activity.getPackageManager()) != null) {
							activity.startActivity(intent);
						} else {
							new MessageDialog(activity).show(getResources().getString(R.string.no_action_support), false, 0);
						}

						return true;
					case R.id.send_sms:
						// SENDTO with an sms: URI opens a compose screen addressed to the number.
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + number));
						if (smsIntent.resolveActivity(activity.getPackageManager()) != null) {
							activity.startActivity(smsIntent);
						} else {
							new MessageDialog(activity).show(getResources().getString(R.string.no_action_support), false, 0);
						}

						return true;

					case R.id.copy_number:
						// Before API 11 only the text-only clipboard exists
						if (Build.VERSION.SDK_INT < 11) {
							android.text.ClipboardManager clipboard;
							clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(number);
							// Reads the clipboard back and reports success only if it now holds
							// the number.
							if (clipboard.getText().toString().equals(number)) {
								new MessageDialog(activity).show(getResources().getString(R.string.copy_number_success) + number, false, 0);
							} else {
								new MessageDialog(activity).show(getResources().getString(R.string.copy_number_failed), false, 0);
							}

						} else {
							android.content.ClipboardManager cmb;
							cmb = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
							// The clip is plain text with a fixed label; success is confirmed by
							// reading the first item back.
							cmb.setPrimaryClip(ClipData.newPlainText("abc", number));
							if (cmb.getPrimaryClip().getItemAt(0).getText().toString().equals(number)) {
								new MessageDialog(activity).show(getResources().getString(R.string.copy_number_success) + number, false, 0);
							} else {
								new MessageDialog(activity).show(getResources().getString(R.string.copy_number_failed), false, 0);
							}
						}
						return true;

					default:
						break;
				}
			}
			// Menu ids not handled above go to the default handling.
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = getActivity();

		adapter = new ContactsAdapter(
				activity,
				R.layout.contacts_list_adapter,
				null);

		setListAdapter(adapter);

		// Long presses on list rows now raise the context menu built in onCreateContextMenu.
		registerForContextMenu(getListView());

		// Starts loader 0, listing all contacts until the filter changes.
		getLoaderManager().initLoader(0, null, ContactsFragment.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-runs the query with the current selectionArgs, so the list reflects
		// changes made while away and keeps the filter.
		getLoaderManager().restartLoader(0, null, ContactsFragment.this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = activity.getMenuInflater();
		// The menu items come from a resource; their ids must match the cases in
		// onContextItemSelected.
		inflater.inflate(R.menu.contacts_menu_item, menu);
	}
}
