/*
 * Checks the settings screens: MissedSettings validation and storage in the default
 * SharedPreferences, the recorder switch in Settings gating MissedSettings, the recordings folder
 * name and the theme choice. open() builds a screen and drains the main looper, and click() types,
 * presses and reads back any dialog message. Assertions read the stored values straight from
 * preferences under their keys, then reopen screens to see them take effect.
 */
package yourapp.sunultimate.callrecorder_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yourapp.sunultimate.callrecorder_en.LogsTest.dialog;
import static yourapp.sunultimate.callrecorder_en.LogsTest.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import yourapp.sunultimate.callrecorder_en.tools.RecordDirectory;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The default preferences of the application, read directly to check keys such as
	 * CALL_MISSED_SMS_NUMBER and CALL_RECORD_FILE_SAVE_PATH.
	 */
	private final SharedPreferences preferences = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private static <T extends Activity> T open(Class<T> type) {
		T activity = Robolectric.buildActivity(type).setup().get();
		// Draining the looper lets dialogs and work posted during setup run before the caller
		// checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Types into the box, clicks the button and gives the message shown, if any. */
	private static String click(Activity screen, int box, String text, int button) {
		// A box of 0 means only the button is pressed.
		if (box != 0) {
			((EditText) screen.findViewById(box)).setText(text);
		}
		screen.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = dialog();
		// Null when no dialog exists or it is no longer showing, for example after a screen closes
		// without one.
		return dialog == null || !dialog.isShowing() ? null : text(dialog, android.R.id.message);
	}

	@Test
	public void missedNumberSavedOnlyWhenValid() {
		MissedSettings screen = open(MissedSettings.class);
		int box = R.id.activity_mised_settings_edittext, save = R.id.activity_mised_settings_button;
		// Surrounding spaces are expected to be trimmed: " 13800138000 " is shown and saved as
		// "13800138000".
		assertEquals("Number: 13800138000", click(screen, box, " 13800138000 ", save));
		// Dismissing keeps the next click from reading this dialog again.
		dialog().dismiss();
		// Invalid and blank numbers only show a message; the check below confirms the earlier
		// valid number stays saved.
		assertEquals(screen.getString(R.string.current_receiving_number_invalid), click(screen, box, "abc", save));
		assertEquals(screen.getString(R.string.send_missed_calls_hint), click(screen, box, " ", save));
		assertEquals("13800138000", preferences.getString("CALL_MISSED_SMS_NUMBER", null));
		assertEquals("13800138000", ((EditText) open(MissedSettings.class).findViewById(box)).getText().toString());
	}

	@Test
	public void missedReplySavedEvenWhenEmpty() {
		MissedSettings screen = open(MissedSettings.class);
		int box = R.id.activity_mised_settings_edittext_reply, save = R.id.activity_mised_settings_button_reply;
		assertEquals("Reply: Call you later", click(screen, box, "Call you later", save));
		assertEquals("Call you later", preferences.getString("CALL_MISSED_SMS_CONTENT", null));
		// An empty reply shows the hint but is still saved, as "".
		assertEquals(screen.getString(R.string.reply_missed_calls_hint), click(screen, box, "", save));
		assertEquals("", preferences.getString("CALL_MISSED_SMS_CONTENT", null));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void missedCancelClearsAndCloses() {
		// commit() writes synchronously, so the screen opened next reads these values.
		preferences.edit().putString("CALL_MISSED_SMS_NUMBER", "10086").putString("CALL_MISSED_SMS_CONTENT", "Hi").commit();
		MissedSettings screen = open(MissedSettings.class);
		// Cancel shows no dialog, finishes the screen and clears only the number, leaving the
		// reply.
		assertNull(click(screen, 0, null, R.id.activity_mised_settings_button_cancel));
		assertTrue(screen.isFinishing());
		assertEquals("", preferences.getString("CALL_MISSED_SMS_NUMBER", null));
		assertEquals("Hi", preferences.getString("CALL_MISSED_SMS_CONTENT", null));
		screen = open(MissedSettings.class);
		click(screen, 0, null, R.id.activity_mised_settings_button_cancel_reply);
		assertTrue(screen.isFinishing());
		assertEquals("", preferences.getString("CALL_MISSED_SMS_CONTENT", null));
	}

	private Settings openSettingsFromHome() {
		Home home = open(Home.class);
		shadowOf(home).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	@Test
	public void recorderSwitchOffDisablesMissedSettings() {
		Settings settings = openSettingsFromHome();
		CompoundButton recorder = settings.findViewById(R.id.settings_recorder_switch);
		// The recorder switch starts on.
		assertTrue(recorder.isChecked());
		// Turning it off is expected to disable all six MissedSettings controls and show the tip
		// dialog there.
		recorder.performClick();
		MissedSettings missed = open(MissedSettings.class);
		for (int id : new int[] { R.id.activity_mised_settings_edittext, R.id.activity_mised_settings_button,
				R.id.activity_mised_settings_button_cancel, R.id.activity_mised_settings_edittext_reply,
				R.id.activity_mised_settings_button_reply, R.id.activity_mised_settings_button_cancel_reply }) {
			assertFalse(missed.findViewById(id).isEnabled());
		}
		AlertDialog dialog = (AlertDialog) dialog();
		assertEquals(missed.getString(R.string.recorder_disabled_tip_missed), text(dialog, android.R.id.message));
		// The positive button closes MissedSettings and starts Settings.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(missed.isFinishing());
		Intent intent = shadowOf(missed).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		recorder = settings.findViewById(R.id.settings_recorder_switch);
		assertFalse(recorder.isChecked());
		// Turning the switch on again re-enables the MissedSettings controls.
		recorder.performClick();
		assertTrue(open(MissedSettings.class).findViewById(R.id.activity_mised_settings_button).isEnabled());
	}

	@Test
	public void folderNameStoredOnPauseAndListedByHome() throws Exception {
		// The controller is kept so pause and resume can be driven by hand.
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		EditText folder = controller.get().findViewById(R.id.settings_save_path);
		assertEquals("Callrecords", folder.getText().toString());
		folder.setText("MyCalls");
		// The folder name is stored on pause, not as it is typed.
		controller.pause();
		assertEquals("MyCalls", preferences.getString("CALL_RECORD_FILE_SAVE_PATH", null));
		// Storage must be mounted before RecordDirectory resolves the subfolder.
		PhoneData.install();
		File directory = new RecordDirectory(RuntimeEnvironment.getApplication()).getSubDirectory("MyCalls");
		try (FileOutputStream out = new FileOutputStream(new File(directory, "10086_1.wav"))) {
			out.write(new byte[100]);
		}
		// Home is expected to list the one file in the renamed folder.
		assertEquals(1, ((ListView) open(Home.class).findViewById(android.R.id.list)).getCount());
		controller.resume();
		// A blank name is not stored; the earlier "MyCalls" stays.
		folder.setText(" ");
		controller.pause();
		assertEquals("MyCalls", preferences.getString("CALL_RECORD_FILE_SAVE_PATH", null));
	}

	private static boolean light(Activity screen) {
		TypedValue value = new TypedValue();
		screen.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
		// isLightTheme resolves to a nonzero value for a light theme and 0 for a dark one.
		return value.data != 0;
	}

	@Test
	public void themeChoiceAppliesToScreensOpenedAfter() {
		PhoneData.install();
		Settings settings = open(Settings.class);
		// Light is the default choice.
		assertTrue(((CompoundButton) settings.findViewById(R.id.settings_theme_light)).isChecked());
		assertTrue(light(open(SearchContacts.class)));
		// The dark choice applies to screens opened afterwards, Home and MissedSettings among
		// them.
		settings.findViewById(R.id.settings_theme_dark).performClick();
		assertFalse(light(open(Home.class)));
		assertFalse(light(open(MissedSettings.class)));
		settings = open(Settings.class);
		assertTrue(((CompoundButton) settings.findViewById(R.id.settings_theme_dark)).isChecked());
		settings.findViewById(R.id.settings_theme_light).performClick();
		assertTrue(light(open(Logs.class)));
	}
}
