/*
 * Drives SearchContacts over seeded contacts, calls and SMS: the list with per-number counts,
 * filtering, row and button actions, the context menu, and query extras. seed() installs and fills
 * the provider data before each test. open() builds the activity and waits for its contacts
 * loader, so list rows exist before any row is read.
 */
package yourapp.sunultimate.callrecorder_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yourapp.sunultimate.callrecorder_en.LogsTest.clickItem;
import static yourapp.sunultimate.callrecorder_en.LogsTest.dialog;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.app.LoaderManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchContactsTest {
	/**
	 * Alice gets two calls and one SMS and Bob only one SMS, which give the expected "Calls: 2
	 * SMS: 1" and "SMS: 1" rows.
	 */
	private static final String ALICE = "+8613800138000", BOB = "+8613900139000";
	private SearchContacts screen;
	private ListView list;

	@Before
	public void seed() {
		PhoneData.install();
		PhoneData.phone(ALICE, "Alice");
		PhoneData.phone(BOB, "Bob");
		PhoneData.call(ALICE, "Alice", CallLog.Calls.INCOMING_TYPE, 60, 1000);
		PhoneData.call(ALICE, "Alice", CallLog.Calls.OUTGOING_TYPE, 30, 2000);
		PhoneData.sms(ALICE, 1, true);
		PhoneData.sms(BOB, 1, true);
	}

	private void open(Intent intent) {
		screen = Robolectric.buildActivity(SearchContacts.class, intent).setup().get();
		idle();
		list = screen.findViewById(android.R.id.list);
	}

	/** Runs the main looper until the contacts loader, which loads on a thread of its own, has delivered its cursor. */
	private void idle() {
		// The loader manager is taken from the first fragment of the screen.
		LoaderManager loaders = screen.getSupportFragmentManager().getFragments().get(0).getLoaderManager();
		// The five-second cap keeps a loader that never finishes from hanging the test; the
		// do-while idles at least once even when nothing is loading.
		long end = System.currentTimeMillis() + 5000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (loaders.hasRunningLoaders() && System.currentTimeMillis() < end);
	}

	private String text(int row, int id) {
		// Indexes visible children, which exist only after idle() has let the loader fill the
		// list.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private void type(String text) {
		((EditText) screen.findViewById(R.id.activity_contacts_filter_edittext)).setText(text);
		// Changing the filter is expected to reload the list, so the loader is awaited again.
		idle();
	}

	private String title() {
		return LogsTest.title(screen);
	}

	@Test
	public void openedFromHomeListsPhonesWithCounts() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.action_contacts);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchContacts.class.getName(), intent.getComponent().getClassName());
		open(intent);
		assertEquals("", ((EditText) screen.findViewById(R.id.activity_contacts_filter_edittext)).getText().toString());
		assertEquals(2, list.getChildCount());
		assertEquals("Contacts(2)", title());
		assertEquals("Alice", text(0, R.id.list_item_name));
		assertEquals(ALICE, text(0, R.id.list_item_number));
		assertEquals("Calls: 2  SMS: 1", text(0, R.id.list_item_date));
		assertEquals("Beijing China Mobile", text(0, R.id.list_item_duration));
		assertEquals("SMS: 1", text(1, R.id.list_item_date));
	}

	@Test
	public void filterNarrowsByNumberOrNameAndLongPressClears() {
		open(new Intent());
		type("Bob");
		assertEquals(1, list.getChildCount());
		assertEquals(BOB, text(0, R.id.list_item_number));
		assertEquals("Contacts(1)", title());
		// A part of ALICE's number selects her row by number rather than name.
		type("138001");
		assertEquals(1, list.getChildCount());
		assertEquals("Alice", text(0, R.id.list_item_name));
		type("nobody");
		assertEquals("Contacts(0)", title());
		// A long press on the filter button clears the filter, bringing both rows back.
		screen.findViewById(R.id.activity_contacts_filter_button).performLongClick();
		idle();
		assertEquals(2, list.getChildCount());
	}

	@Test
	public void rowOpensLogsAndButtonsDial() {
		open(new Intent());
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent logs = shadowOf(screen).getNextStartedActivity();
		assertEquals(Logs.class.getName(), logs.getComponent().getClassName());
		assertEquals(ALICE, logs.getStringExtra("number"));
		list.getChildAt(1).findViewById(R.id.list_item_call).performClick();
		assertEquals("tel:" + BOB, shadowOf(screen).getNextStartedActivity().getDataString());
		// The typed "+86 139-0013" is expected to dial "tel:861390013", with the plus, spaces and
		// dash dropped and the digits kept in order.
		type("+86 139-0013");
		screen.findViewById(R.id.activity_contacts_filter_button).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:861390013", dial.getDataString());
	}

	private Dialog contextMenu(int row, int item) {
		list.showContextMenuForChild(list.getChildAt(row));
		// A layout pass while the menu is open binds every row again.
		list.invalidateViews();
		LogsTest.list(screen);
		idle();
		// Item indexes 0, 1 and 2 of the menu are used below; the dialog returned afterwards holds
		// the result message.
		clickItem(dialog(), item);
		idle();
		return dialog();
	}

	@Test
	public void contextMenuActsOnPressedRow() {
		open(new Intent());
		assertEquals(screen.getString(R.string.no_action_support), LogsTest.text(contextMenu(0, 0), android.R.id.message));
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + ALICE));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = app.activityInfo.name = "sms";
		// Gives the package manager an activity that answers the SENDTO sms: intent, so item 1 has
		// a target to start.
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(sms, app);
		contextMenu(0, 1);
		assertEquals(sms.getData(), shadowOf(screen).getNextStartedActivity().getData());
		// Item 2 on Bob's row copies his number and reports it.
		assertEquals("Copied: " + BOB, LogsTest.text(contextMenu(1, 2), android.R.id.message));
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(BOB, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void queryExtraSeedsFilterAndSuggestionDials() {
		open(new Intent().putExtra("query", "Bob"));
		assertEquals("Bob", ((EditText) screen.findViewById(R.id.activity_contacts_filter_edittext)).getText().toString());
		assertEquals(1, list.getChildCount());
		// A suggestion-action intent with a query is expected to dial that number at once and
		// finish the screen.
		Intent suggestion = new Intent(RuntimeEnvironment.getApplication().getString(R.string.searchSuggestIntentAction)).putExtra("query", ALICE);
		open(suggestion);
		assertEquals("tel:" + ALICE, shadowOf(screen).getNextStartedActivity().getDataString());
		assertTrue(screen.isFinishing());
	}
}
