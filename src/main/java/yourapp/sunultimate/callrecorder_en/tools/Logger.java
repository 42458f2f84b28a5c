package yourapp.sunultimate.callrecorder_en.tools;

import android.util.Log;

/** Writes the app's debug log. */
public class Logger {
	private static final String TAG = "callrecorder";

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
