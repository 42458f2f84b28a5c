/*
 * The app's own audio editor for the WAV recording whose path comes as the intent's data: it
 * shows the file and its length, takes a start and an end time in seconds, and saves the part
 * between them as a new WAV file beside the original, then says the new name.
 */
package yourapp.sunultimate.callrecorder_en.edit16;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import yourapp.sunultimate.callrecorder_en.R;
import yourapp.sunultimate.callrecorder_en.dialog.MessageDialog;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;
import yourapp.sunultimate.callrecorder_en.work.recording.WavMerger;

public class AudioEditActivity16 extends AppCompatActivity implements View.OnClickListener {
	private File file;
	private EditText startEdit, endEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(AppUtils.getInstance().getThemeResId(this, PreferenceManager.getDefaultSharedPreferences(this)));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_edit);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		file = new File(getIntent().getData().getPath());
		((TextView) findViewById(R.id.audio_edit_file)).setText(file.getName() + " "
				+ AppUtils.getInstance().formatFileDuration(this, file));
		startEdit = (EditText) findViewById(R.id.audio_edit_start);
		endEdit = (EditText) findViewById(R.id.audio_edit_end);
		findViewById(R.id.audio_edit_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			// Assumes the plain 44-byte header: channels at 22, sample rate at 24, byte rate at 28
			// and block align at 32, all little-endian.
			ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			in.readFully(header.array());
			int channels = header.getShort(22);
			int sampleRate = header.getInt(24);
			int byteRate = header.getInt(28);
			int blockAlign = header.getShort(32);
			// The samples are taken to run from byte 44 to the end of the file.
			long dataLength = in.length() - 44;
			// Both ends fall on whole sample frames.
			long from = (long) (Double.parseDouble(startEdit.getText().toString()) * byteRate) / blockAlign * blockAlign;
			// Seconds become bytes, rounded down to a whole frame: with byte rate 16000 and block
			// align 2, 1.25 s gives 20000. An end past the data is cut to dataLength.
			long to = Math.min(dataLength,
					(long) (Double.parseDouble(endEdit.getText().toString()) * byteRate) / blockAlign * blockAlign);
			// A negative start, an end at or before the start, and a start beyond the data all
			// land here.
			if (from < 0 || to <= from) {
				new MessageDialog(this).show(getString(R.string.audio_edit_invalid), false, 0);
				return;
			}
			// Built from the raw field texts: call.WAV with 1.5 and 3 becomes call_1.5-3.wav.
			String name = file.getName().replaceFirst("(?i)\\.wav$", "") + "_" + startEdit.getText() + "-"
					+ endEdit.getText() + ".wav";
			File target = new File(file.getParentFile(), name);
			// The whole cut is read into memory at once.
			byte[] data = new byte[(int) (to - from)];
			in.seek(44 + from);
			in.readFully(data);
			try (FileOutputStream out = new FileOutputStream(target)) {
				// The sizes passed are the data length and that length plus 36, which is the
				// 44-byte header minus its first 8 bytes.
				new WavMerger().writeWavHeader(out, data.length, data.length + 36, sampleRate, channels, byteRate);
				out.write(data);
			}
			// An existing file of that name is overwritten, since FileOutputStream truncates it.
			new MessageDialog(this).show(getString(R.string.audio_edit_saved) + target.getName(), false, 0);
		} catch (NumberFormatException e) {
			new MessageDialog(this).show(getString(R.string.audio_edit_invalid), false, 0);
		} catch (IOException e) {
			new MessageDialog(this).show(e.toString(), false, 0);
		}
	}
}
