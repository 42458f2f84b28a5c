/*
 * Robolectric tests for LogSettings: its two call-log clean-ups, which run on the calls seeded by
 * LogsTest, and its three radio choices, which must outlive a restart of the activity. The
 * clean-ups are checked through the confirmation text, then through queries on the call log after
 * the dialog buttons are pressed.
 */
package yourapp.sunultimate.callrecorder_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static yourapp.sunultimate.callrecorder_en.LogsTest.HOUR;
import static yourapp.sunultimate.callrecorder_en.LogsTest.count;
import static yourapp.sunultimate.callrecorder_en.LogsTest.dialog;
import static yourapp.sunultimate.callrecorder_en.LogsTest.dialogText;
import static yourapp.sunultimate.callrecorder_en.LogsTest.idle;
import static yourapp.sunultimate.callrecorder_en.LogsTest.now;
import static yourapp.sunultimate.callrecorder_en.LogsTest.press;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LogSettingsTest {

	/**
	 * Opens the prefix clean-up, types the prefix into its name field and confirms.
	 */
	private static void prefix(LogSettings settings, String text) {
		settings.findViewById(R.id.settings_text_delete_start_with).performClick();
		((EditText) dialog().findViewById(R.id.input_name)).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Keep one call per number keeps each number's newest; the prefix clean-up removes numbers starting with it. */
	@Test
	public void cleanUps() {
		// This class has no @Before of its own, so the six calls and the now time come from
		// LogsTest's seed.
		new LogsTest().seed();
		LogSettings settings = Robolectric.buildActivity(LogSettings.class).setup().get();
		settings.findViewById(R.id.settings_text_delete_all_but_one).performClick();
		// 5551001 has three calls and 5551002 has two; keeping one of each removes 2 + 1 = 3. The
		// single 07400123456 call is untouched, and the message lists one line for each call
		// removed.
		assertEquals("Remove 3 calls?|5551001\n5551001\n5551002\n", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, count(Calls.CONTENT_URI, null));
		// What remains for each number is its newest call: 5551001 at now − 1 h and 5551002 at now
		// − 4 h.
		assertEquals(1, count(Calls.CONTENT_URI, "number='5551001' and date=" + (now - HOUR)));
		assertEquals(1, count(Calls.CONTENT_URI, "number='5551002' and date=" + (now - 4 * HOUR)));
		settings.findViewById(R.id.settings_text_delete_all_but_one).performClick();
		assertEquals("|Nothing to remove", dialogText());

		// A blank prefix finds nothing. 740 also finds nothing, because the number starts with
		// 0740 and the prefix must match from the first digit.
		prefix(settings, "  ");
		assertEquals("|Nothing to remove", dialogText());
		prefix(settings, "740");
		assertEquals("|Nothing to remove", dialogText());
		prefix(settings, "555");
		assertEquals("Remove 2 calls?|5551001\n5551002\n", dialogText());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, count(Calls.CONTENT_URI, null));
		// A padded prefix is trimmed and still matches, which leaves only the 07400123456 call.
		prefix(settings, " 555 ");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, count(Calls.CONTENT_URI, null));
		assertEquals(1, count(Calls.CONTENT_URI, "number='07400123456'"));
	}

	/** The three two-choice settings start on their first choice and are kept across a restart. */
	@Test
	public void choicesKept() {
		// The three arrays line up by index: first button, second button, and the preference key
		// those buttons set.
		int[] first = { R.id.settings_one_sim_card, R.id.rg_global_data_item_calllog_1, R.id.rg_delete_phone_data_item_1 };
		int[] second = { R.id.settings_dual_sim_card, R.id.rg_global_data_item_calllog_2, R.id.rg_delete_phone_data_item_2 };
		String[] keys = { "settings_dial_call", "settings_text_global_data_calllog", "settings_text_delete_phone_data" };
		ActivityController<LogSettings> controller = Robolectric.buildActivity(LogSettings.class).setup();
		for (int i = 0; i < 3; i++) {
			assertTrue(((RadioButton) controller.get().findViewById(first[i])).isChecked());
			controller.get().findViewById(second[i]).performClick();
		}
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(LogSettings.class).setup();
		// Runs posted work before the buttons are read back.
		idle();
		for (int i = 0; i < 3; i++) {
			assertTrue(((RadioButton) controller.get().findViewById(second[i])).isChecked());
			// The second choice is stored as false under its key.
			assertFalse(PreferenceManager.getDefaultSharedPreferences(controller.get()).getBoolean(keys[i], true));
			controller.get().findViewById(first[i]).performClick();
		}
		controller.pause().stop().destroy();
		LogSettings settings = Robolectric.buildActivity(LogSettings.class).setup().get();
		for (int i = 0; i < 3; i++) {
			assertTrue(((RadioButton) settings.findViewById(first[i])).isChecked());
		}
	}
}
