/*
 * Robolectric tests for Logs, the call-log screen, in its four modes: the whole log, missed calls,
 * one number, and one number with one type. They cover the filter box, sorting, per-number counts
 * with share and mail, removals, the row context menu, and the app's own copy of the log. seed
 * writes six calls and three SMS before each test. Its static helpers find the latest dialog,
 * click dialog items and press buttons, and HomeTest and LogSettingsTest use them too. Rows are
 * read only after a forced measure and layout, because the ListView creates its child views during
 * layout.
 */
package yourapp.sunultimate.callrecorder_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import yourapp.sunultimate.callrecorder_en.calllog.provider.CalllogContract;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;
import yourapp.sunultimate.callrecorder_en.work.YourMailServiceManuallyCalllog;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {
	/**
	 * One hour in milliseconds, the step between seeded calls.
	 */
	static final long HOUR = 3600000L;
	/**
	 * Set by seed and read by LogSettingsTest, so the dates in its selections match the stored
	 * calls exactly.
	 */
	static long now;

	/** Six calls of three numbers (newest first), three SMS. */
	@Before
	public void seed() {
		PhoneData.install();
		now = System.currentTimeMillis();
		// From newest to oldest: Ann's incoming 60 s, outgoing 0 s and missed call; Bob's incoming
		// 30 s and missed call; and an unnamed outgoing call of 125 s. Titles built from these
		// read total, incoming, outgoing, missed, for example 6, 2, 2, 2.
		PhoneData.call("5551001", "Ann", Calls.INCOMING_TYPE, 60, now - HOUR);
		PhoneData.call("5551001", "Ann", Calls.OUTGOING_TYPE, 0, now - 2 * HOUR);
		PhoneData.call("5551001", "Ann", Calls.MISSED_TYPE, 0, now - 3 * HOUR);
		PhoneData.call("5551002", "Bob", Calls.INCOMING_TYPE, 30, now - 4 * HOUR);
		PhoneData.call("5551002", "Bob", Calls.MISSED_TYPE, 0, now - 5 * HOUR);
		PhoneData.call("07400123456", null, Calls.OUTGOING_TYPE, 125, now - 6 * HOUR);
		PhoneData.sms("5551001", 1, false);
		PhoneData.sms("5551001", 2, true);
		PhoneData.sms("5551002", 1, true);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Logs open(Intent intent) {
		Logs logs = Robolectric.buildActivity(Logs.class, intent).setup().get();
		idle();
		return logs;
	}

	static ListView list(Activity activity) {
		// Laying the list out at 1000 × 3000 px creates its row views, which getChildAt needs.
		ListView list = activity.findViewById(android.R.id.list);
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 3000);
		return list;
	}

	static String text(Activity activity, int row, int id) {
		return ((TextView) list(activity).getChildAt(row).findViewById(id)).getText().toString();
	}

	static int icon(Activity activity, int row) {
		ImageView view = list(activity).getChildAt(row).findViewById(R.id.list_item_icon);
		// The icon is identified by the drawable resource it was created from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static String title(Activity activity) {
		return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
	}

	/** The dialog shown last: one of the app's (support library) or a framework one, such as a context menu. */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The text of the dialog's view with that id; "" when it shows none. */
	static String text(Dialog dialog, int id) {
		TextView view = dialog.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	static String dialogText() {
		// Title and message joined by "|", each "" when absent, so "|Nothing to remove" is a
		// dialog with no title.
		return text(dialog(), R.id.alertTitle) + "|" + text(dialog(), android.R.id.message);
	}

	static ListView items(Dialog dialog) {
		// Handles both dialog classes, because the app's dialogs and framework dialogs such as
		// context menus differ.
		return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
	}

	/** Clicks the list item at index of the dialog, as a tap on it does. */
	static void clickItem(Dialog dialog, int index) {
		ListView list = items(dialog);
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
	}

	static void press(int button) {
		((AlertDialog) dialog()).getButton(button).performClick();
		idle();
	}

	static void menu(Activity activity, int id) {
		// Clicks through the activity's options menu, so onOptionsItemSelected gets a real item.
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/** Picks the sort dialog's choice at index. */
	private static void sort(Logs logs, int choice) {
		menu(logs, R.id.action_sort);
		clickItem(dialog(), choice);
		idle();
	}

	/** Long-presses a row and, after a layout pass has bound every row again, picks the context-menu item at index. */
	static void rowMenu(Activity activity, int row, int index) {
		ListView list = list(activity);
		list.showContextMenuForChild(list.getChildAt(row));
		// Invalidating and laying out again rebinds every row before the context-menu item is
		// chosen.
		list.invalidateViews();
		list(activity);
		clickItem(dialog(), index);
		idle();
	}

	static int count(Uri uri, String selection) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	static void handled(Intent intent) {
		// Registers a resolve result for this exact intent, so the app sees a handler for it.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "x";
		info.activityInfo.name = "x.A";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** Home opens the whole log and the missed calls; a row opens its number, a row there its type.
	 * The location of a national number is found with the network's country. */
	@Test
	public void fourModes() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Setting the network country to gb lets the national number 07400123456 be matched to a
		// location.
		shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
		menu(home, R.id.action_call_log);
		Logs logs = open(shadowOf(home).getNextStartedActivity());
		// 6 calls, 2 incoming, 2 outgoing, 2 missed.
		assertEquals("All(6,2,2,2,3)", title(logs));
		assertEquals(6, list(logs).getCount());
		// Row 0 is Ann's incoming call from an hour ago; 60 s shows as 01:00.
		assertEquals("Ann|5551001|1 hr. ago|01:00", text(logs, 0, R.id.list_item_name) + "|"
				+ text(logs, 0, R.id.list_item_number) + "|" + text(logs, 0, R.id.list_item_date) + "|"
				+ text(logs, 0, R.id.list_item_duration));
		assertEquals(R.drawable.ic_call_log_list_incoming_call, icon(logs, 0));
		assertEquals(R.drawable.ic_call_log_list_outgoing_call, icon(logs, 1));
		assertEquals(R.drawable.ic_call_log_list_missed_call, icon(logs, 2));
		// An outgoing call of 0 s reads "Not through", and a missed call shows no duration.
		assertEquals("Not through", text(logs, 1, R.id.list_item_duration));
		assertEquals("", text(logs, 2, R.id.list_item_duration));
		// Row 5's 125 s show as 02:05, followed by the location found for the number.
		assertEquals("02:05  United Kingdom Three", text(logs, 5, R.id.list_item_duration));
		list(logs).getChildAt(5).findViewById(R.id.list_item_call).performClick();
		assertEquals("tel:07400123456", shadowOf(logs).getNextStartedActivity().getDataString());

		menu(home, R.id.action_missed_call);
		Logs missed = open(shadowOf(home).getNextStartedActivity());
		// Only the two missed calls remain; the older one, 5551002 from 5 h ago, is row 1.
		assertEquals("Missed calls(2,0,0,2,1)", title(missed));
		assertEquals(2, list(missed).getCount());
		assertEquals("5551002", text(missed, 1, R.id.list_item_number));

		// Row 3 is Bob's incoming call. Clicking it opens that number's calls without a type.
		shadowOf(list(logs)).performItemClick(3);
		Intent intent = shadowOf(logs).getNextStartedActivity();
		assertEquals("5551002", intent.getStringExtra("number"));
		assertFalse(intent.hasExtra("type"));
		Logs number = open(intent);
		// Bob has 2 calls: 1 incoming, 0 outgoing, 1 missed. The filter row is hidden in this
		// mode.
		assertEquals("All(2,1,0,1,1)", title(number));
		assertEquals(View.GONE, number.findViewById(R.id.activity_logs_filter_linearlayout).getVisibility());
		assertEquals(AppUtils.getInstance().formatTimestamp(now - 5 * HOUR), text(number, 1, R.id.list_item_date));
		// In number mode, the relative time goes into the duration field, and the date field shows
		// the full timestamp.
		assertEquals("4 hr. ago 00:30", text(number, 0, R.id.list_item_duration));

		// Row 1 is Bob's missed call; clicking it adds the type, and the list narrows to that one
		// call.
		shadowOf(list(number)).performItemClick(1);
		intent = shadowOf(number).getNextStartedActivity();
		assertEquals(Calls.MISSED_TYPE, intent.getIntExtra("type", 0));
		Logs type = open(intent);
		assertEquals("Missed(1,0)", title(type));
		assertEquals(1, list(type).getCount());
	}

	/** The filter box narrows the list by number or name, its button dials, a long press clears it. */
	@Test
	public void filterDialAndClear() {
		Logs logs = open(new Intent());
		EditText filter = logs.findViewById(R.id.activity_logs_filter_edittext);
		// A padded name narrows the list to Bob's two calls, and the title counts follow the
		// filter.
		filter.setText(" Bob ");
		idle();
		assertEquals(2, list(logs).getCount());
		assertEquals("All(2,1,0,1,3)", title(logs));
		// Spaces and brackets are dropped from the filter before it is dialled, giving
		// tel:5551002.
		filter.setText("(555) 1002");
		idle();
		logs.findViewById(R.id.activity_logs_filter_button).performClick();
		Intent dial = shadowOf(logs).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5551002", dial.getDataString());
		// A long press clears the box and brings back all six calls.
		logs.findViewById(R.id.activity_logs_filter_button).performLongClick();
		idle();
		assertEquals("", filter.getText().toString());
		assertEquals(6, list(logs).getCount());

		// isAllOtherType opens missed mode, where "Ann" matches her one missed call.
		Logs missed = open(new Intent().putExtra("isAllOtherType", true));
		((EditText) missed.findViewById(R.id.activity_logs_filter_edittext)).setText("Ann");
		idle();
		assertEquals(1, list(missed).getCount());
		assertEquals(R.drawable.ic_call_log_list_missed_call, icon(missed, 0));
	}

	/** Sort choices 0-9 order the list by type, date, duration, name and number, up and down. */
	@Test
	public void sortChoices() {
		Logs logs = open(new Intent());
		String[] columns = { Calls.TYPE, Calls.DATE, Calls.DURATION, Calls.CACHED_NAME, Calls.NUMBER };
		// Choice / 2 picks the column, and odd choices run descending. Numbers are padded to 20
		// digits so that text order equals numeric order. A null name becomes "" before the list
		// is checked against a sorted copy.
		for (int choice = 0; choice < 10; choice++) {
			sort(logs, choice);
			Cursor cursor = ((CursorAdapter) list(logs).getAdapter()).getCursor();
			int column = cursor.getColumnIndex(columns[choice / 2]);
			List<String> keys = new ArrayList<>();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				keys.add(cursor.getType(column) == Cursor.FIELD_TYPE_INTEGER
						? String.format("%020d", cursor.getLong(column)) : String.valueOf(cursor.getString(column)).replace("null", ""));
			}
			List<String> sorted = new ArrayList<>(keys);
			Collections.sort(sorted);
			if (choice % 2 == 1) {
				Collections.reverse(sorted);
			}
			assertEquals("choice " + choice, sorted, keys);
		}
	}

	/** Sort choice 10 lists the calls of each number, most first; share and mail send that list. */
	@Test
	public void perNumberCounts() {
		Logs logs = open(new Intent());
		sort(logs, 10);
		assertEquals("Call log(All)", text(dialog(), R.id.alertTitle));
		// One block for each number, most calls first: count, number and cached name joined by
		// "_". The unnamed number has no name part.
		String counts = "\n3_5551001_Ann\n\n2_5551002_Bob\n\n1_07400123456\n\n";
		assertEquals(counts, ((TextView) dialog().findViewById(R.id.show_name)).getText().toString());
		AlertDialog countDialog = (AlertDialog) dialog();
		press(AlertDialog.BUTTON_NEGATIVE);
		// Sharing with no text handler shows the no-app message.
		assertEquals("|No app can do this", dialogText());
		handled(new Intent(Intent.ACTION_SEND).setType("text/plain"));
		countDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Sharing starts a chooser, whose EXTRA_INTENT holds the send intent with the counts and
		// title.
		Intent share = shadowOf(logs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(counts, share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Call log(All)", share.getStringExtra(Intent.EXTRA_SUBJECT));

		countDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		// Mail is off by default, so the neutral button offers the mail settings instead of
		// sending.
		assertEquals("|Mail is off. Turn it on in the mail settings.", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MailSettings.class.getName(), shadowOf(logs).getNextStartedActivity().getComponent().getClassName());
		logs.getSharedPreferences("mail_sent_preference", Context.MODE_PRIVATE).edit()
				.putBoolean("settings_mail_close_open", true).commit();
		countDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		// With mail on and a network up, the counts go to YourMailServiceManuallyCalllog as its
		// content extra.
		Intent mail = shadowOf(logs).getNextStartedService();
		assertEquals(YourMailServiceManuallyCalllog.class.getName(), mail.getComponent().getClassName());
		assertEquals(counts, mail.getStringExtra("content"));
		// With no active network, the mail is refused and no service is started.
		shadowOf((ConnectivityManager) logs.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		countDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("|No network", dialogText());
		assertNull(shadowOf(logs).getNextStartedService());

		Logs missed = open(new Intent().putExtra("isAllOtherType", true));
		sort(missed, 10);
		assertEquals("Call log(Missed)", text(dialog(), R.id.alertTitle));
		assertEquals("\n1_5551001_Ann\n\n1_5551002_Bob\n\n",
				((TextView) dialog().findViewById(R.id.show_name)).getText().toString());
		// Once every call is removed, choice 10 reports no data.
		RuntimeEnvironment.getApplication().getContentResolver().delete(Calls.CONTENT_URI, null, null);
		sort(missed, 10);
		assertEquals("|No data", dialogText());
	}

	/** Remove all, in each mode, removes what the screen lists once confirmed; settings opens per mode. */
	@Test
	public void removeAllAndSettings() {
		// Number and type together: 5551001's one outgoing call.
		Logs type = open(new Intent().putExtra("number", "5551001").putExtra("type", Calls.OUTGOING_TYPE));
		assertEquals("Outgoing(1,1)", title(type));
		menu(type, R.id.action_remove_all_call_logs);
		assertEquals("Remove 1 call of 5551001?|", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list(type).getCount());
		assertEquals(0, count(Calls.CONTENT_URI, "type=2 and number='5551001'"));
		assertEquals(5, count(Calls.CONTENT_URI, null));
		menu(type, R.id.action_remove_all_call_logs);
		assertEquals("|Nothing to remove", dialogText());
		menu(type, R.id.action_settings);
		assertEquals(LogSettings.class.getName(), shadowOf(type).getNextStartedActivity().getComponent().getClassName());

		Logs number = open(new Intent().putExtra("number", "5551002"));
		menu(number, R.id.action_remove_all_call_logs);
		// The negative button cancels, and the count stays 5.
		assertEquals("Remove all 2 calls of 5551002?|", dialogText());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(5, count(Calls.CONTENT_URI, null));
		menu(number, R.id.action_remove_all_call_logs);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, count(Calls.CONTENT_URI, null));
		assertEquals("All(0,0,0,0,1)", title(number));

		Logs missed = open(new Intent().putExtra("isAllOtherType", true));
		assertEquals("Remove all missed calls", shadowOf(missed).getOptionsMenu().findItem(R.id.action_remove_all_call_logs).getTitle());
		menu(missed, R.id.action_remove_all_call_logs);
		// Only 5551001's missed call is left after Bob's calls were removed, so there is one.
		assertEquals("Remove 1 missed call?|", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list(missed).getCount());
		assertEquals(2, count(Calls.CONTENT_URI, null));
		menu(missed, R.id.action_settings);
		assertEquals(MissedSettings.class.getName(), shadowOf(missed).getNextStartedActivity().getComponent().getClassName());

		Logs logs = open(new Intent());
		menu(logs, R.id.action_remove_all_call_logs);
		// The two calls left are 5551001's incoming call and the 07400123456 call.
		assertEquals("Remove 2 calls?|", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, count(Calls.CONTENT_URI, null));
		assertEquals("All(0,0,0,0,3)", title(logs));
		menu(logs, R.id.action_remove_all_call_logs);
		assertEquals("|Nothing to remove", dialogText());
	}

	/** A row's context menu acts on the number and call of the row long-pressed. */
	@Test
	public void rowContextMenu() {
		Logs logs = open(new Intent());
		// Choice 3 sorts by date descending, which makes row 3 Bob's incoming call from 4 h ago.
		sort(logs, 3);
		// Items 0 to 2 are SMS, show or create the contact, and copy the number. With no SMS
		// handler registered yet, item 0 shows the no-app message.
		rowMenu(logs, 3, 0);
		assertEquals("|No app can do this", dialogText());
		handled(new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:5551002")));
		rowMenu(logs, 3, 0);
		assertEquals("sms:5551002", shadowOf(logs).getNextStartedActivity().getDataString());
		handled(new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:5551002")));
		rowMenu(logs, 3, 1);
		assertEquals("tel:5551002", shadowOf(logs).getNextStartedActivity().getDataString());
		rowMenu(logs, 3, 2);
		assertEquals("|Copied: 5551002", dialogText());
		assertEquals("5551002", ((ClipboardManager) logs.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText());

		// Row 4 is Bob's missed call from 5 h ago; item 3 removes just that call.
		rowMenu(logs, 4, 3);
		assertTrue(dialogText().startsWith("Remove this call?|5551002\n" + AppUtils.getInstance().formatTimestamp(now - 5 * HOUR)));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, list(logs).getCount());
		assertEquals(0, count(Calls.CONTENT_URI, "type=3 and number='5551002'"));
		assertEquals("All(5,2,2,1,3)", title(logs));

		// Row 4 is now the 07400123456 call, which has no incoming calls for item 4 to remove.
		rowMenu(logs, 4, 4);
		assertEquals("|Nothing to remove", dialogText());
		// Items 4, 5 and 6 remove a number's incoming, outgoing and missed calls. Each removal
		// moves 5551001's next call up to row 0.
		rowMenu(logs, 0, 4);
		assertEquals("Remove 1 incoming call of 5551001?|", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		rowMenu(logs, 0, 5);
		assertEquals("Remove 1 outgoing call of 5551001?|", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		rowMenu(logs, 0, 6);
		assertEquals("Remove 1 missed call of 5551001?|", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, count(Calls.CONTENT_URI, "number='5551001'"));
		// Item 7 removes every call of the number, which leaves only Bob's incoming call.
		rowMenu(logs, 1, 7);
		assertEquals("Remove 1 call of 07400123456?|", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list(logs).getCount());
		assertEquals("5551002", text(logs, 0, R.id.list_item_number));
	}

	/** With the app's own copy chosen in LogSettings, the copy takes the calls logged since the last sync;
	 * removals stay removed when Logs is opened again. */
	@Test
	public void appCopy() {
		LogSettings settings = Robolectric.buildActivity(LogSettings.class).setup().get();
		// The second call-log choice switches Logs to the app's own copy, which opening Logs fills
		// with the six calls.
		settings.findViewById(R.id.rg_global_data_item_calllog_2).performClick();
		Logs logs = open(new Intent());
		assertEquals(6, count(CalllogContract.Columns.CONTENT_URI, null));
		assertEquals(6, list(logs).getCount());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The progress dialog shown while syncing has been dismissed by the time the list shows.
		assertFalse(progress.isShowing());
		rowMenu(logs, 0, 3);
		press(AlertDialog.BUTTON_POSITIVE);
		// A removal from the copy leaves the system call log at 6.
		assertEquals(6, count(Calls.CONTENT_URI, null));
		logs = open(new Intent());
		assertEquals(5, list(logs).getCount());
		// With the newest call gone from the copy, row 0 is now the 0-second outgoing call.
		assertEquals("Not through", text(logs, 0, R.id.list_item_duration));
		menu(logs, R.id.action_remove_all_call_logs);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list(open(new Intent())).getCount());
		// A new system call is newer than the last sync, so only it reaches the emptied copy.
		PhoneData.call("5551009", "Cy", Calls.INCOMING_TYPE, 9, now);
		logs = open(new Intent());
		assertEquals(1, list(logs).getCount());
		assertEquals("Cy", text(logs, 0, R.id.list_item_name));
		PreferenceManager.getDefaultSharedPreferences(logs).edit().putBoolean("settings_text_global_data_calllog", true).commit();
		// Switching back to the system log shows all seven calls: the six seeded and the new one.
		assertEquals(7, list(open(new Intent())).getCount());
	}
}
