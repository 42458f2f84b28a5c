package yourapp.sunultimate.callrecorder_en.calllog.provider;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.CallLog;

import yourapp.sunultimate.callrecorder_en.data.CallLogUris;

/**
 * Answers "sunultimate.sync": copies the phone's calls newer than the copy's newest into the
 * copy, then sends "sunultimate.finished".
 */
public class CalllogSyncReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ContentResolver resolver = context.getContentResolver();
		long newest = 0;
		Cursor copy = resolver.query(CallLogUris.callLogProviderUri, new String[] { CallLog.Calls.DATE }, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER);
		if (copy != null) {
			if (copy.moveToFirst()) {
				newest = copy.getLong(0);
			}
			copy.close();
		}
		Cursor calls = resolver.query(CallLogUris.callLogUri, CalllogContract.Columns.ALL, CallLog.Calls.DATE + ">?",
				new String[] { String.valueOf(newest) }, CallLog.Calls.DATE + " ASC");
		if (calls != null) {
			while (calls.moveToNext()) {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(calls, values);
				resolver.insert(CallLogUris.callLogProviderUri, values);
			}
			calls.close();
		}
		context.sendBroadcast(new Intent("sunultimate.finished"));
	}
}
