package yourapp.sunultimate.callrecorder_en.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.format.DateUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import yourapp.sunultimate.callrecorder_en.R;
import yourapp.sunultimate.callrecorder_en.data.CallLogUris;

/** Helpers that every screen shares. */
public class AppUtils {
	private static final AppUtils instance = new AppUtils();

	public static AppUtils getInstance() {
		return instance;
	}

	/** The theme chosen in Settings: light unless "settings_theme_dark" is set. */
	public int getThemeResId(Context context, SharedPreferences preferences) {
		return preferences.getBoolean("settings_theme_dark", false) ? R.style.AppTheme_Dark : R.style.AppTheme;
	}

	/** The phone's call log, or the app's own copy when "settings_text_global_data_calllog" is off. */
	public Uri getCallLogUri(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_text_global_data_calllog", true)
				? CallLogUris.callLogUri : CallLogUris.callLogProviderUri;
	}

	/** Opens the dialer with the number. */
	public void startDial(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public String stripNonDigits(String text) {
		return text.replaceAll("[^0-9]", "");
	}

	/**
	 * A recording's name starts with the other party, a number or a contact's name, up to the
	 * first string_split. A number is given as it is, a name as the number of that contact; an
	 * unknown name as it is.
	 */
	public String resolveContactName(String fileName, Context context) {
		String party = fileName.split(context.getString(R.string.string_split))[0];
		if (party.matches(".*[0-9].*")) {
			return party;
		}
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				Phone.DISPLAY_NAME + "=?", new String[] { party }, null);
		if (cursor == null) {
			return party;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : party;
		} finally {
			cursor.close();
		}
	}

	public String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		int unit = (int) (Math.log(bytes) / Math.log(1024));
		return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
	}

	public DateFormat createDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	}

	public String formatTimestamp(long millis) {
		return createDateFormat().format(new Date(millis));
	}

	/** e.g. 65 seconds give "01:05". */
	public String formatDuration(Context context, int seconds) {
		return DateUtils.formatElapsedTime(seconds);
	}

	/** The length of a recording, as formatDuration gives it. */
	public String formatFileDuration(Context context, File file) {
		return getMediaDuration(context, file);
	}

	/**
	 * A WAV file's length comes from its byte rate and size; any other file's from the media
	 * framework.
	 */
	public String getMediaDuration(Context context, File file) {
		long millis = 0;
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			byte[] header = new byte[44];
			if (in.read(header) == 44 && new String(header, 0, 4, "US-ASCII").equals("RIFF")) {
				long byteRate = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(28);
				millis = byteRate == 0 ? 0 : (file.length() - 44) * 1000 / byteRate;
			} else {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(file.getPath());
					millis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				} catch (RuntimeException e) {
					Logger.log(file + ": " + e);
				} finally {
					retriever.release();
				}
			}
		} catch (IOException e) {
			Logger.log(file + ": " + e);
		}
		return formatDuration(context, (int) (millis / 1000));
	}

	public String getMimeType(File file) {
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		return type == null ? "audio/*" : type;
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
