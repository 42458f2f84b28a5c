/*
 * Fills contact-number rows from a cursor whose columns follow ContactsFragment.projection: index
 * 1 is the number and index 2 the display name. For every bound row it runs two more provider
 * queries, one on the call log and one on SMS, to count entries for that number, and it also looks
 * up the number's location. These queries run on the thread that binds the view. The call button
 * dials the number kept in its tag.
 */
package yourapp.sunultimate.callrecorder_en.filelist;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import yourapp.sunultimate.callrecorder_en.R;
import yourapp.sunultimate.callrecorder_en.location.LocationInfo;
import yourapp.sunultimate.callrecorder_en.location.PhoneLocationLookup;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;

class ContactsAdapter extends ResourceCursorAdapter implements View.OnClickListener {

	private Context context;

	/**
	 * The layout must contain the ids looked up in newView.
	 */
	ContactsAdapter(Context context, int layout, Cursor cursor) {
		// 2: register a content observer on the cursor
		super(context, layout, cursor, 2);
		this.context = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);

		ContactViewHolder holder = new ContactViewHolder();
		holder.dateView = (TextView) view.findViewById(R.id.list_item_date);
		holder.durationView = (TextView) view.findViewById(R.id.list_item_duration);
		holder.nameView = (TextView) view.findViewById(R.id.list_item_name);
		holder.numberView = (TextView) view.findViewById(R.id.list_item_number);
		holder.callButton = (ImageView) view.findViewById(R.id.list_item_call);
		holder.callButton.setOnClickListener(this);

		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Counts start at zero so a null cursor from either query simply leaves that part of the
		// counts line out.
		int callCount = 0, smsCount = 0;

		ContactViewHolder holder = (ContactViewHolder) view.getTag();

		String number = cursor.getString(
				cursor.getColumnIndexOrThrow(
						ContactsFragment.projection[1]));

		// Reset on every bind because row views are recycled.
		holder.callButton.setTag(number);

		// 获取通话次数
		final ContentResolver cr = context.getContentResolver();

		// Only the row count is used; the selection matches the number exactly, so differently
		// formatted entries for the same number are not counted.
		Cursor callCursor = cr.query(
				AppUtils.getInstance().getCallLogUri(context),
				new String[]{CallLog.Calls.NUMBER},
				CallLog.Calls.NUMBER + "=?",
				new String[]{String.valueOf(number)},
				null);
		// The cursor is closed right after counting so no cursor outlives this bind.
		if (callCursor != null) {
			callCount = callCursor.getCount();
			callCursor.close();
		}

		// 获取短信条数
		Cursor smsCursor = cr.query(Uri.parse("content://sms"),
				new String[]{"address"},
				" address=?", new String[]{String.valueOf(number)},
				null);
		// The SMS query matches the address column exactly and is counted and closed the same way
		// as the call-log query.
		if (smsCursor != null) {
			smsCount = smsCursor.getCount();
			smsCursor.close();
		}

		// Example: 3 calls and 2 messages gives "<logs_counts>3  <sms_counts>2"; 0 calls and 2
		// messages gives "<sms_counts>2"; both zero gives an empty string.
		StringBuilder sb = new StringBuilder("");
		if (callCount > 0) {
			sb.append(context.getResources().getString(R.string.logs_counts))
					.append(callCount);
			if (smsCount > 0) {
				sb.append("  ")
						.append(context.getResources().getString(R.string.sms_counts))
						.append(smsCount);
			}
		} else if (smsCount > 0) {
			sb.append(context.getResources().getString(R.string.sms_counts))
					.append(smsCount);
		}
		holder.dateView.setText(sb.toString());

		holder.numberView.setText(number);
		holder.nameView.setText(cursor.getString(cursor.getColumnIndexOrThrow(ContactsFragment.projection[2])));

		LocationInfo info = PhoneLocationLookup.queryLocation(context, number);
		String location = info.getLocation();
		String type = info.getType();
		// An empty location clears the text so a recycled row does not show an earlier contact's
		// location.
		if (!TextUtils.isEmpty(location)) {
			holder.durationView.setText(location + " " + type);
		} else {
			holder.durationView.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		String number = (String) v.getTag();
		AppUtils.getInstance().startDial(context, number);
	}

	private final class ContactViewHolder {
		TextView nameView;
		TextView numberView;
		TextView dateView;
		TextView durationView;
		ImageView callButton;
	}
}
