/*
 * Holds two static, reassignable content URIs: the system call log and the app's own call-log
 * provider.
 */
package yourapp.sunultimate.callrecorder_en.data;

import android.net.Uri;
import android.provider.CallLog;

import yourapp.sunultimate.callrecorder_en.calllog.provider.CalllogContract;

public class CallLogUris {

	public static Uri callLogUri = CallLog.Calls.CONTENT_URI;

	public static Uri callLogProviderUri = CalllogContract.Columns.CONTENT_URI;

}
