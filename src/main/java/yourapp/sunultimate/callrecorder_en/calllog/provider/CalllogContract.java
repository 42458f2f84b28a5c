package yourapp.sunultimate.callrecorder_en.calllog.provider;

import android.net.Uri;
import android.provider.CallLog;

/** The app's own copy of the call log; its columns have the CallLog.Calls names. */
public final class CalllogContract {
	public static final String AUTHORITY = "yourapp.sunultimate.callrecorder_en.calllog";

	public static final class Columns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/calls");
		public static final String[] ALL = { CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE, CallLog.Calls.DURATION };
	}
}
