/*
 * Robolectric tests that drive the recordings screen, Home, through its options menu, its list
 * rows and the dialogs those rows open. Before each test, three WAV files are written into the
 * record folder, and one contact is installed. The tests then check the files on disk, the intents
 * Home starts and the messages its dialogs show. The helpers click a row and then an entry of its
 * dialog, and they idle the main looper so that posted work shows before any assertion. Merges and
 * repairs finish on other threads, so those tests poll the file system with sleeps before reading
 * the result.
 */
package yourapp.sunultimate.callrecorder_en;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yourapp.sunultimate.callrecorder_en.LogsTest.clickItem;
import static yourapp.sunultimate.callrecorder_en.LogsTest.dialog;
import static yourapp.sunultimate.callrecorder_en.LogsTest.items;
import static yourapp.sunultimate.callrecorder_en.LogsTest.text;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import yourapp.sunultimate.callrecorder_en.edit16.AudioEditActivity16;
import yourapp.sunultimate.callrecorder_en.tools.RecordDirectory;
import yourapp.sunultimate.callrecorder_en.work.recording.WavMerger;

/** The recordings screen: Home, RecordListFragment, RecordingsAdapter and FileRepairHelper. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The record root: raw recordings for repair are written straight into it, and the listed
	 * recordings go in its Callrecords subfolder.
	 */
	private File root;
	/**
	 * The folder whose WAV files Home lists; its name also appears in the FileProvider paths
	 * checked below.
	 */
	private File folder;
	private Home home;
	/**
	 * Kept so that mergesWavFiles can pause the running Home in the middle of a merge.
	 */
	private ActivityController<Home> controller;

	@Before
	public void seed() throws Exception {
		PhoneData.install();
		// The contact's number has a dash, and the dial intent for the Ann recording later expects
		// tel:5559876.
		PhoneData.phone("555-9876", "Ann");
		root = new File(new RecordDirectory(RuntimeEnvironment.getApplication()).rootPath);
		folder = new File(root, "Callrecords");
		folder.mkdirs();
		// Lengths 1, 3 and 2 seconds (16000, 48000 and 32000 data bytes), aged 1, 3 and 2 hours.
		// Newest first, the list therefore reads Incoming, Outgoing, Ann.
		wav("5551234_Incoming_20261201120000.wav", 1, 1);
		wav("Ann_Outgoing_20261202120000.wav", 3, 3);
		wav("5551234_Outgoing_20261203120000.wav", 2, 2);
	}

	/** An 8 kHz 16-bit mono WAV of the given seconds, its samples counting up. */
	private File wav(String name, int seconds, int hoursAgo) throws Exception {
		File file = new File(folder, name);
		// 8000 samples a second, times 2 bytes a sample, times 1 channel, gives 16000 bytes for
		// each second.
		byte[] data = new byte[seconds * 16000];
		for (int i = 0; i < data.length; i++) {
			// The byte value repeats every 256 offsets, so comparing one byte at a known offset
			// shows which part of a source ended up where after a merge or a cut.
			data[i] = (byte) i;
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The RIFF size is the data size plus 36, so each file is a 44-byte header followed by
			// the samples, which is the layout the merge and edit checks count on.
			new WavMerger().writeWavHeader(out, data.length, data.length + 36, 8000, 1, 16000);
			out.write(data);
		}
		// The modified time sets each file's age, and that age is what decides the default
		// newest-first order.
		file.setLastModified(System.currentTimeMillis() - hoursAgo * 3600000L);
		return file;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		return home.findViewById(android.R.id.list);
	}

	private String name(int position) {
		// The adapter's items are absolute path strings, so only the file name is kept for
		// comparisons.
		return new File((String) list().getAdapter().getItem(position)).getName();
	}

	private void startHome() {
		// setup() runs create, start and resume, and the idle after it lets the posted list load
		// finish.
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		idle();
	}

	private void menu(int id) {
		// The menu handler is called directly with a bare menu item that carries only the id.
		home.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	/** Clicks the row, then the entry of its dialog. */
	private void rowEntry(int position, int entry) {
		ListView list = list();
		// The row view is bound fresh for the click, and the position is also passed as the row
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		clickItem(dialog(), entry);
		idle();
	}

	private static AlertDialog latest() {
		// A cast to the support AlertDialog, so this fails if the latest dialog is a framework
		// one.
		return (AlertDialog) dialog();
	}

	private static String message() {
		return text(latest(), android.R.id.message);
	}

	private static void ok() {
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The start: Home with a few recordings, drawn to target/home.png. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		startHome();
		View screen = home.getWindow().getDecorView();
		// Native graphics mode makes draw() produce real pixels; the PNG is written under target,
		// relative to the working directory.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(3, list().getCount());
	}

	@Test
	public void listsFiltersAndSorts() {
		startHome();
		// newest first: name, length and position, the direction from the name
		View row = list().getAdapter().getView(1, null, list());
		assertEquals("5551234_Outgoing_20261203120000.wav", ((TextView) row.findViewById(R.id.list_item_name)).getText());
		assertEquals("00:02 2", ((TextView) row.findViewById(R.id.list_item_duration)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_icon).getVisibility());
		assertEquals("5551234_Incoming_20261201120000.wav", name(0));

		menu(R.id.action_search);
		EditText search = home.searchEditText;
		assertEquals(View.VISIBLE, search.getVisibility());
		// The padded lowercase text still finds exactly the Ann recording, so the search is
		// trimmed and ignores case.
		search.setText(" ann ");
		idle();
		assertEquals(1, list().getCount());
		// Choosing search again hides the box and brings back all three rows.
		menu(R.id.action_search);
		assertEquals(View.GONE, search.getVisibility());
		assertEquals(3, list().getCount());

		// In these seeds, name, length and age all rank the three files the same way. Each sort
		// choice therefore gives either this order or its reverse: choices 0, 3 and 4 give one,
		// and 1, 2 and 5 the other.
		String[][] orders = {
				{ "5551234_Incoming_20261201120000.wav", "5551234_Outgoing_20261203120000.wav", "Ann_Outgoing_20261202120000.wav" },
				{ "Ann_Outgoing_20261202120000.wav", "5551234_Outgoing_20261203120000.wav", "5551234_Incoming_20261201120000.wav" },
				{ "Ann_Outgoing_20261202120000.wav", "5551234_Outgoing_20261203120000.wav", "5551234_Incoming_20261201120000.wav" },
				{ "5551234_Incoming_20261201120000.wav", "5551234_Outgoing_20261203120000.wav", "Ann_Outgoing_20261202120000.wav" },
				{ "5551234_Incoming_20261201120000.wav", "5551234_Outgoing_20261203120000.wav", "Ann_Outgoing_20261202120000.wav" },
				{ "Ann_Outgoing_20261202120000.wav", "5551234_Outgoing_20261203120000.wav", "5551234_Incoming_20261201120000.wav" } };
		for (int choice = 0; choice < 6; choice++) {
			// The sort dialog is opened again for each choice, because picking an entry closes it.
			menu(R.id.action_sort);
			clickItem(latest(), choice);
			idle();
			assertArrayEquals("choice " + choice, orders[choice], new String[] { name(0), name(1), name(2) });
		}
	}

	@Test
	public void playsOneAfterAnotherAndPauses() {
		final List<MediaPlayer> players = new ArrayList<>();
		// Records each MediaPlayer that Home creates, so the test can see when a second player
		// takes over.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		for (File file : folder.listFiles()) {
			// Each file gets a 1000 ms duration in the shadow player, so playback can complete on
			// the test clock.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		startHome();
		// The play button of row 1, the Outgoing recording.
		View button = list().getAdapter().getView(1, null, list()).findViewById(R.id.list_item_call);
		button.performClick();
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertEquals(DataSource.toDataSource((String) list().getAdapter().getItem(1)), shadowOf(players.get(0)).getDataSource());
		// Advancing past the 1000 ms duration completes the first file, and a new player then
		// starts the next row's file.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(2, players.size());
		assertEquals(DataSource.toDataSource((String) list().getAdapter().getItem(2)), shadowOf(players.get(1)).getDataSource());
		assertTrue(players.get(1).isPlaying());
		// A second press of the same button pauses the current player.
		button.performClick();
		assertFalse(players.get(1).isPlaying());
	}

	/** Lets other apps take the action, as on a phone with a player, a dialer and so on. */
	private static void handle(String action, String type) throws Exception {
		ComponentName other = new ComponentName("other.app", "other.app.Handler");
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// With no type, the filter is given the sms scheme instead, which suits the SENDTO intent
		// used for texting.
		if (type != null) {
			filter.addDataType(type);
		} else {
			filter.addDataScheme("sms");
		}
		// Registering the activity and its filter lets intent resolution find another app for this
		// action.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, filter);
	}

	private Intent started() {
		// Takes the next started intent off the shadow's queue, so each call returns a newer one.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void numberIndexCallAndSms() throws Exception {
		startHome();
		// Entry 0 narrows the list to the recordings with the same number as row 0, which is two
		// files.
		rowEntry(0, 0);
		assertEquals(2, list().getCount());
		assertTrue(name(0).startsWith("5551234") && name(1).startsWith("5551234"));
		// the contact's number, for a recording named by the contact
		startHome();
		// Row 2 is the Ann recording; entry 2 dials the contact's number, with the dash dropped.
		rowEntry(2, 2);
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5559876", dial.getDataString());
		// Entry 3 texts the number. With no app for it, a dialog shows no_action_support instead.
		rowEntry(0, 3);
		assertEquals(home.getString(R.string.no_action_support), message());
		handle(Intent.ACTION_SENDTO, null);
		rowEntry(0, 3);
		// Once a handler exists, the SMS goes to the number taken from the file name.
		assertEquals("sms:5551234", started().getDataString());
	}

	@Test
	public void opensAndSharesThroughFileProvider() throws Exception {
		handle(Intent.ACTION_VIEW, "audio/*");
		handle(Intent.ACTION_SEND, "*/*");
		startHome();
		// Entry 1 of row 1 opens the recording with ACTION_VIEW through a content URI.
		rowEntry(1, 1);
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content://yourapp.sunultimate.callrecorder_en.provider/recordings/Callrecords/" + name(1),
				view.getDataString());
		// The read grant lets the receiving app read the content URI.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading the URI through the resolver returns the file's bytes, which shows the provider
		// maps the path onto the folder.
		try (InputStream in = home.getContentResolver().openInputStream(view.getData())) {
			assertArrayEquals(Files.readAllBytes(new File(folder, name(1)).toPath()), in.readAllBytes());
		}
		// Entry 4 shares row 2, with the same content URI as data and as EXTRA_STREAM.
		rowEntry(2, 4);
		Intent share = started();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getDataString().endsWith("/Callrecords/" + name(2)));
		assertEquals(share.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void renamesAndDeletes() {
		startHome();
		// Entry 5 renames row 0 through a dialog with a name field.
		rowEntry(0, 5);
		AlertDialog input = latest();
		((EditText) input.findViewById(R.id.input_name)).setText("5551234_renamed.wav");
		ok();
		assertEquals(home.getString(R.string.rename_ok), message());
		assertTrue(new File(folder, "5551234_renamed.wav").isFile());
		// A rename keeps the count at 3, since the file is moved, not copied.
		assertEquals(3, list().getCount());
		// onto an existing name only after a confirmation
		rowEntry(0, 5);
		((EditText) latest().findViewById(R.id.input_name)).setText(name(1));
		ok();
		// A name that already exists brings up a tip instead of renaming. That tip is left
		// unanswered here, so no file is replaced.
		assertEquals(home.getString(R.string.rename_exit_tip), message());

		// Entry 7 deletes row 0 once the confirmation is accepted, which leaves 2 rows.
		rowEntry(0, 7);
		ok();
		assertEquals(home.getString(R.string.delete_successful), message());
		assertEquals(2, list().getCount());

		// Entry 8 lists the recordings with check marks; each item's text starts with the file
		// name, followed by a space.
		rowEntry(0, 8);
		AlertDialog some = latest();
		clickItem(some, 1);
		String checked = items(some).getAdapter().getItem(1).toString().split(" ")[0];
		some.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(folder, checked).exists());
		assertEquals(1, list().getCount());

		// Entry 9 deletes every recording. Afterwards the folder keeps exactly one entry, which
		// the list does not count.
		rowEntry(0, 9);
		ok();
		assertEquals(0, folder.list().length - 1);
		assertEquals(0, list().getCount());
	}

	@Test
	public void multiSelectDeletes() {
		startHome();
		ListView list = list();
		// Checking an item starts the list's multi-choice action mode, which is read back from the
		// ListView's own field.
		list.setItemChecked(1, true);
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		// The mode's title is the selected string followed by the checked count.
		assertEquals(home.getString(R.string.selected) + 1, mode.getTitle().toString());
		mode.getMenu().performIdentifierAction(R.id.action_select_all_file, 0);
		assertEquals(3, list.getCheckedItemCount());
		mode.getMenu().performIdentifierAction(R.id.action_delete_file, 0);
		// The confirmation lists every chosen file. Row 2's entry reads "(3)00:03 " and then its
		// name: its place from one, its length, then its name.
		assertTrue(message().contains(name(0)) && message().contains("(3)00:03 " + name(2)));
		ok();
		assertEquals(0, list().getCount());
		// As with delete-all, one folder entry stays that the list does not show.
		assertEquals(1, folder.list().length);
	}

	private static void waitFor(File file) throws InterruptedException {
		// Polls up to 100 × 50 ms for the file to appear. The extra 700 ms lets the writer finish
		// and post its result before the looper is idled.
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(700);
		idle();
	}

	@Test
	public void mergesWavFiles() throws Exception {
		startHome();
		// Entry 6 opens the merge choice; items 0 and 2 are the Incoming and Ann recordings.
		rowEntry(0, 6);
		AlertDialog choice = latest();
		clickItem(choice, 0);
		clickItem(choice, 2);
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		File merged = null;
		for (int i = 0; i < 100 && merged == null; i++) {
			Thread.sleep(50);
			// The merged file is named with the file_merge_now string and an underscore; the loop
			// stops once exactly one such file exists.
			File[] found = folder.listFiles((dir, name) -> name.startsWith(home.getString(R.string.file_merge_now) + "_"));
			merged = found.length == 1 ? found[0] : null;
		}
		waitFor(merged);
		assertEquals(merged.getName(), message());
		byte[] first = Files.readAllBytes(new File(folder, "5551234_Incoming_20261201120000.wav").toPath());
		byte[] second = Files.readAllBytes(new File(folder, "Ann_Outgoing_20261202120000.wav").toPath());
		byte[] both = Files.readAllBytes(merged.toPath());
		// (44 + 16000) + (44 + 48000) − 44 = 64044 bytes: a single header, then both sets of
		// samples.
		assertEquals(first.length + second.length - 44, both.length);
		// The data size, little-endian at offset 40, counts every byte after the 44-byte header,
		// here 64000.
		assertEquals(both.length - 44, ByteBuffer.wrap(both, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
		assertEquals(second[second.length - 1], both[both.length - 1]);
		// The first sample comes from the first source and the last from the second, so the
		// sources are joined in the order checked.
		assertEquals(first[44], both[44]);
		assertEquals(4, list().getCount());
		// a source gone before the merge starts: the merge says it failed
		rowEntry(0, 6);
		choice = latest();
		clickItem(choice, 0);
		clickItem(choice, 1);
		// The source is deleted after it was checked but before the merge is confirmed.
		new File(folder, "5551234_Incoming_20261201120000.wav").delete();
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String failed = home.getString(R.string.merge_failed);
		for (int i = 0; i < 100 && !failed.equals(message()); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(failed, message());
		// leaving the screen stops the merge after its pass, which still ends with its result
		wav("5551234_Outgoing_20261203120000.wav", 2000, 2);
		rowEntry(0, 6);
		choice = latest();
		for (int i = 0; i < 3; i++) {
			clickItem(choice, i);
		}
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		controller.pause();
		// Waits up to 200 × 50 ms while the latest dialog is still the choice or a progress
		// dialog. The message then names a file in the folder.
		for (int i = 0; i < 200 && (dialog() == choice || dialog() instanceof ProgressDialog); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(new File(folder, message()).isFile());
		assertEquals(folder.list().length - 1, list().getCount());
	}

	@Test
	public void audioEditSavesThePart() throws Exception {
		startHome();
		// Row 2 is the 3-second Ann recording; entry 11 starts AudioEditActivity16 with an intent
		// that names it.
		rowEntry(2, 11);
		Intent edit = started();
		assertEquals(AudioEditActivity16.class.getName(), edit.getComponent().getClassName());
		AudioEditActivity16 editor = Robolectric.buildActivity(AudioEditActivity16.class, edit).setup().get();
		assertEquals(name(2) + " 00:03", ((TextView) editor.findViewById(R.id.audio_edit_file)).getText().toString());
		((EditText) editor.findViewById(R.id.audio_edit_start)).setText("1");
		((EditText) editor.findViewById(R.id.audio_edit_end)).setText("2.5");
		editor.findViewById(R.id.audio_edit_save).performClick();
		// The part's name is the source name without .wav, then _start-end as typed, then .wav.
		File part = new File(folder, "Ann_Outgoing_20261202120000_1-2.5.wav");
		assertEquals(editor.getString(R.string.audio_edit_saved) + part.getName(), message());
		byte[] source = Files.readAllBytes(new File(folder, name(2)).toPath());
		byte[] cut = Files.readAllBytes(part.toPath());
		assertEquals(44 + 24000, cut.length);
		// The cut's first sample is the source byte one second (16000 bytes) past its header.
		assertEquals(source[44 + 16000], cut[44]);
		assertEquals(24000, ByteBuffer.wrap(cut, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
		// an end before the start, or no number, is refused
		((EditText) editor.findViewById(R.id.audio_edit_end)).setText("0.5");
		editor.findViewById(R.id.audio_edit_save).performClick();
		assertEquals(editor.getString(R.string.audio_edit_invalid), message());
		((EditText) editor.findViewById(R.id.audio_edit_end)).setText("");
		editor.findViewById(R.id.audio_edit_save).performClick();
		assertEquals(editor.getString(R.string.audio_edit_invalid), message());
	}

	@Test
	public void repairsRawRecordings() throws Exception {
		startHome();
		menu(R.id.action_file_repair);
		// With no raw files in the root yet, repair reports no_file_repair.
		assertEquals(home.getString(R.string.no_file_repair), message());
		File raw = new File(root, "1765000000000");
		// 44 bytes of header room plus 800 sample bytes, with a marker 7 in the last byte.
		byte[] data = new byte[44 + 800];
		data[data.length - 1] = 7;
		Files.write(raw.toPath(), data);
		Files.write(new File(root, "1765000000001").toPath(), data);
		menu(R.id.action_file_repair);
		AlertDialog choice = latest();
		assertEquals(2, items(choice).getCount());
		clickItem(choice, 0);
		// The first 13 characters of the item's text are the raw file's name.
		String picked = items(choice).getAdapter().getItem(0).toString().substring(0, 13);
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		File repaired = new File(folder, picked + ".wav");
		waitFor(repaired);
		byte[] wav = Files.readAllBytes(repaired.toPath());
		// The repaired file keeps the raw length, and its data size is 800. The raw's first 44
		// bytes are taken as header room, and the marker at the end survives.
		assertEquals(44 + 800, wav.length);
		assertEquals(800, ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
		assertEquals(7, wav[wav.length - 1]);

		menu(R.id.action_file_repair);
		choice = latest();
		clickItem(choice, 1);
		String deleted = items(choice).getAdapter().getItem(1).toString().substring(0, 13);
		// The negative button deletes the checked raw file instead of repairing it.
		choice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Polls until the file is gone, then waits 200 ms so the success message is posted before
		// the looper idles.
		for (int i = 0; i < 100 && new File(root, deleted).exists(); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		idle();
		assertFalse(new File(root, deleted).exists());
		assertEquals(home.getString(R.string.delete_successful), message());
	}
}
