/*
 * Fills call-log list rows from a cursor with the number, cached name, a date, a call-type icon
 * and a status line. The status line joins either the call length or a refused/not-through label
 * with a phone-location lookup. newView builds a view holder once per inflated row and tags the
 * view with it, and bindView reuses that holder for each row it draws. The showRelativeTime flag
 * picks the date format and also decides whether a location lookup is done. The call button dials
 * the number that bindView stored as its tag.
 */
package yourapp.sunultimate.callrecorder_en.filelist;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import yourapp.sunultimate.callrecorder_en.R;
import yourapp.sunultimate.callrecorder_en.location.LocationInfo;
import yourapp.sunultimate.callrecorder_en.location.PhoneLocationLookup;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;

public class CallLogAdapter extends ResourceCursorAdapter implements View.OnClickListener {

	private Context context;
	private boolean showRelativeTime;

	/**
	 * showRelativeTime is fixed for the adapter's lifetime and is read on every bind.
	 */
	public CallLogAdapter(Context context, int layout, Cursor cursor, boolean showRelativeTime) {
		// 2: register a content observer on the cursor
		super(context, layout, cursor, 2);
		this.context = context;
		this.showRelativeTime = showRelativeTime;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The superclass inflates the layout resource given to the constructor.
		View view = super.newView(context, cursor, parent);

		CallLogViewHolder holder = new CallLogViewHolder();
		holder.iconView = (ImageView) view.findViewById(R.id.list_item_icon);
		holder.dateView = (TextView) view.findViewById(R.id.list_item_date);
		holder.durationView = (TextView) view.findViewById(R.id.list_item_duration);
		holder.nameView = (TextView) view.findViewById(R.id.list_item_name);
		holder.numberView = (TextView) view.findViewById(R.id.list_item_number);
		holder.callButton = (ImageView) view.findViewById(R.id.list_item_call);
		// One listener serves every row; the row's number travels in the button tag, not in this
		// holder.
		holder.callButton.setOnClickListener(this);

		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CallLogViewHolder holder = (CallLogViewHolder) view.getTag();

		String number = cursor.getString(
				cursor.getColumnIndexOrThrow(Calls.NUMBER));

		// Both formats are computed on each bind because absolute mode still prefixes the relative
		// time to the status line.
		String time = AppUtils.getInstance().formatTimestamp
				(
						cursor.getLong(
								cursor.getColumnIndexOrThrow(Calls.DATE)
						)
				);
		// Minute resolution with abbreviated wording, measured against the current clock at bind
		// time, so text goes stale until the row is rebound.
		String relativeTime = DateUtils.getRelativeTimeSpanString(
				cursor.getLong(cursor.getColumnIndexOrThrow(Calls.DATE)),
				System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE).toString();

		// Rows are recycled, so the tag must be reset on every bind or a tap would dial an earlier
		// row's number.
		holder.callButton.setTag(number);

		if (showRelativeTime) {
			holder.dateView.setText(relativeTime);
		} else {
			holder.dateView.setText(time);
		}

		holder.numberView.setText(number);
		holder.nameView.setText(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME)));

		int type = cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE));
		switch (type) {
			case Calls.INCOMING_TYPE:
				holder.iconView.setImageResource(R.drawable.ic_call_log_list_incoming_call);
				break;
			case Calls.OUTGOING_TYPE:
				holder.iconView.setImageResource(R.drawable.ic_call_log_list_outgoing_call);
				break;
			case Calls.MISSED_TYPE:
				holder.iconView.setImageResource(R.drawable.ic_call_log_list_missed_call);
				break;
			// Any type other than incoming, outgoing or missed gets the incoming icon.
			default:
				holder.iconView.setImageResource(R.drawable.ic_call_log_list_incoming_call);
				break;
		}

		LocationInfo info;
		// The lookup runs only in relative mode; absolute mode builds an info object from empty
		// location and type strings instead.
		if (showRelativeTime) {
			info = PhoneLocationLookup.queryLocation(context, number);
		} else {
			info = new LocationInfo(number, "", "");
		}

		String location = info.getLocation();
		String manufacturer = info.getType();
		int duration = cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION));
		// A zero duration means the call never connected, so a label chosen by call type replaces
		// the length.
		if (duration == 0) {
			switch (type) {
				case Calls.INCOMING_TYPE:
					if (!TextUtils.isEmpty(location)) {
						holder.durationView.setText(context.getResources().getString(R.string.refused)
								+ "  " + location + " "
								+ manufacturer);
					} else {
						// In absolute mode the date view already holds the full timestamp, so the
						// relative time is added in front of the label here.
						if (showRelativeTime) {
							holder.durationView.setText(context.getResources().getString(R.string.refused));
						} else {
							holder.durationView.setText(relativeTime + " "
									+ context.getResources().getString(R.string.refused));
						}
					}
					break;
				case Calls.OUTGOING_TYPE:
					if (!TextUtils.isEmpty(location)) {
						holder.durationView.setText(context.getResources().getString(R.string.notthrough)
								+ "  " + location + " "
								+ manufacturer);
					} else {
						if (showRelativeTime) {
							holder.durationView.setText(context.getResources().getString(R.string.notthrough));
						} else {
							holder.durationView.setText(relativeTime + " "
									+ context.getResources().getString(R.string.notthrough));
						}
					}

					break;
				// Missed calls get no label: only the location, the relative time, or blank text,
				// so recycled rows are cleared.
				case Calls.MISSED_TYPE:
					if (!TextUtils.isEmpty(location)) {
						holder.durationView.setText(location + " " + manufacturer);
					} else {
						if (showRelativeTime) {
							holder.durationView.setText("");
						} else {
							holder.durationView.setText(relativeTime);
						}
					}
					break;
				// Unrecognized types are labelled like an incoming call.
				default:
					if (!TextUtils.isEmpty(location)) {
						holder.durationView.setText(context.getResources().getString(R.string.refused)
								+ "  " + location + " "
								+ manufacturer);
					} else {
						if (showRelativeTime) {
							holder.durationView.setText(context.getResources().getString(R.string.refused));
						} else {
							holder.durationView.setText(relativeTime + " "
									+ context.getResources().getString(R.string.refused));
						}
					}
					break;
			}
		} else {
			// Connected call: with a location the text reads "<length>  <location> <type>", with
			// two spaces after the length.
			if (!TextUtils.isEmpty(location)) {
				holder.durationView.setText(AppUtils.getInstance().formatDuration(context, duration)
						+ "  " + location + " "
						+ manufacturer);
			} else {
				if (showRelativeTime) {
					holder.durationView.setText(AppUtils.getInstance().formatDuration(context, duration));
				} else {
					holder.durationView.setText(relativeTime + " "
							+ AppUtils.getInstance().formatDuration(context, duration));
				}
			}
		}
	}

	/**
	 * Reads the number that bindView stored on the tapped call button.
	 */
	@Override
	public void onClick(View v) {
		String number = (String) v.getTag();
		AppUtils.getInstance().startDial(context, number);
	}

	/**
	 * Cached child views for one row, kept in the row view's tag.
	 */
	private final class CallLogViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView numberView;
		TextView dateView;
		TextView durationView;
		ImageView callButton;
	}

}
