package yourapp.sunultimate.callrecorder_en.calllog.provider;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import yourapp.sunultimate.callrecorder_en.data.CallLogUris;

/**
 * Answers "sunultimate.sync": copies the phone's calls logged since the last sync into the copy,
 * then sends "sunultimate.finished". The mark is the newest phone call copied so far, kept in the
 * default preferences under MARK, so a call removed from the copy is not copied back.
 */
public class CalllogSyncReceiver extends BroadcastReceiver {
	private static final String MARK = "calllog_sync_mark";

	@Override
	public void onReceive(Context context, Intent intent) {
		ContentResolver resolver = context.getContentResolver();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		long newest = preferences.getLong(MARK, 0);
		Cursor calls = resolver.query(CallLogUris.callLogUri, CalllogContract.Columns.ALL, CallLog.Calls.DATE + ">?",
				new String[] { String.valueOf(newest) }, CallLog.Calls.DATE + " ASC");
		if (calls != null) {
			while (calls.moveToNext()) {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(calls, values);
				resolver.insert(CallLogUris.callLogProviderUri, values);
				newest = values.getAsLong(CallLog.Calls.DATE);
			}
			calls.close();
			preferences.edit().putLong(MARK, newest).apply();
		}
		context.sendBroadcast(new Intent("sunultimate.finished"));
	}
}
