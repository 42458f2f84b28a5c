/*
 * Static helpers that register host.PhoneDataProvider with Robolectric's content resolver and
 * insert call-log, contact phone and SMS rows into it. install() must run before call, phone or
 * sms, because their inserts go through the resolver to the provider it registers. Each insert
 * helper writes one row with only the columns it is given.
 */
package yourapp.sunultimate.callrecorder_en;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import host.PhoneDataProvider;

/** Registers the phone-data stand-in and seeds it, as the start and the tests do. */
public final class PhoneData {
	public static final Uri SMS = Uri.parse("content://sms");

	/** Also mounts the external storage, as on a phone. */
	public static void install() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One provider instance is created and initialised under the first authority, and the loop
		// registers that same instance for every authority, so rows inserted through one URI
		// family live in the same object.
		PhoneDataProvider provider = Robolectric.setupContentProvider(PhoneDataProvider.class,
				PhoneDataProvider.AUTHORITIES[0]);
		for (String authority : PhoneDataProvider.AUTHORITIES) {
			ShadowContentResolver.registerProviderInternal(authority, provider);
		}
	}

	public static void call(String number, String name, int type, int duration, long date) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DURATION, duration);
		values.put(CallLog.Calls.DATE, date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	public static void phone(String number, String name) {
		ContentValues values = new ContentValues();
		values.put(Phone.NUMBER, number);
		values.put(Phone.DISPLAY_NAME, name);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
	}

	public static void sms(String address, int type, boolean read) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("type", type);
		// Stored as 1 or 0 rather than a boolean.
		values.put("read", read ? 1 : 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(SMS, values);
	}
}
