/*
 * The start: lists the recordings through a RecordListFragment, whose filter comes from the
 * search box and whose order from the sort choices, and plays them with a MediaPlayer, one after
 * another. Its menu opens the call log, the missed calls, the contacts, file repair and Settings.
 */
package yourapp.sunultimate.callrecorder_en;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;

import yourapp.sunultimate.callrecorder_en.callbacks.PlaybackControl;
import yourapp.sunultimate.callrecorder_en.dialog.MessageDialog;
import yourapp.sunultimate.callrecorder_en.filelist.RecordListFragment;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;
import yourapp.sunultimate.callrecorder_en.work.recording.FileRepairHelper;

/**
 * Both the playback controller and the search box's watcher. The playback setters only store
 * values, and play() and each completion read them later, so the list, position, count and item
 * should all be set before play() is called.
 */
public class Home extends AppCompatActivity implements PlaybackControl, TextWatcher {

	/** The search box; RecordListFragment reads whether it is shown. */
	public EditText searchEditText;
	/**
	 * Created once in onCreate; it receives the trimmed filter text and the index of each sort
	 * choice.
	 */
	private RecordListFragment recordList;
	/**
	 * Null before the first play, after a failed start and after onDestroy; each start makes a new
	 * one.
	 */
	private MediaPlayer player;
	/** The playlist, the position of the playing item in it and its length. */
	private String[] items = new String[0];
	private int position;
	private int count;
	/**
	 * The path play() starts. It is not read from items, so position must already point at it for
	 * the items that follow to be the right ones.
	 */
	private String item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated views use
		// it.
		setTheme(AppUtils.getInstance().getThemeResId(this, PreferenceManager.getDefaultSharedPreferences(this)));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		requestPermissions(new String[] { Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS }, 0);
		searchEditText = (EditText) findViewById(R.id.home_search_edittext);
		searchEditText.addTextChangedListener(this);
		recordList = new RecordListFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.home_frame_layout, recordList).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search:
			// Hiding the box also clears the filter.
			if (searchEditText.getVisibility() == View.VISIBLE) {
				searchEditText.setText("");
				searchEditText.setVisibility(View.GONE);
			} else {
				searchEditText.setVisibility(View.VISIBLE);
				searchEditText.requestFocus();
			}
			return true;
		case R.id.action_sort:
			// which is the index into R.array.record_sort, passed on unchanged.
			new AlertDialog.Builder(this).setTitle(getString(R.string.sort_by)).setItems(R.array.record_sort, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					recordList.onValue(which);
				}
			}).create().show();
			return true;
		case R.id.action_call_log:
			startActivity(new Intent(this, Logs.class));
			return true;
		case R.id.action_missed_call:
			startActivity(new Intent(this, Logs.class).putExtra("isAllOtherType", true));
			return true;
		case R.id.action_contacts:
			startActivity(new Intent(this, SearchContacts.class));
			return true;
		case R.id.action_file_repair:
			new FileRepairHelper(this).showRepairDialog();
			return true;
		case R.id.action_settings:
			startActivity(new Intent(this, Settings.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Runs on every edit, also for the setText("") when the box is hidden; trimming makes a
		// box of spaces an empty filter.
		recordList.onText(editable.toString().trim());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void seekTo(int position) {
		// Only stored; the playing item does not move.
		this.position = position;
	}

	@Override
	public void addItem(String path) {
		item = path;
	}

	@Override
	public void setSpeed(int count) {
		this.count = count;
	}

	@Override
	public void addItems(String[] paths) {
		items = paths;
	}

	@Override
	public void play() {
		// Always starts item from its beginning, also after pause, because start releases the old
		// player and builds a new one.
		start(item);
	}

	@Override
	public void pause() {
		// The null check covers the time before the first play and after a failed start.
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	/** Plays the path; when it ends, the next item of the list plays. */
	private void start(String path) {
		// Releasing first keeps a single player alive; each item in a sequence gets a fresh one.
		release();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The sequence stops at the smaller of count and the list's length: with count 3,
				// five items and position 0, items 1 and 2 follow, then nothing.
				if (position + 1 < Math.min(count, items.length)) {
					position++;
					start(items[position]);
				}
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IOException | RuntimeException e) {
			release();
			new MessageDialog(this).show(getString(R.string.nomediaplayer) + "\n" + path, false, 0);
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the player before the activity goes, so no audio keeps playing.
		release();
		super.onDestroy();
	}
}
