/*
 * Hosts a CallLogFragment for either one number (extra "number", narrowed by extra "type") or the
 * whole call log, with a missed-only mode taken from extra "isAllOtherType". onCreate reads these
 * extras and creates the fragment, which then receives the trimmed filter text, the sort index and
 * refresh calls. updateTitle counts calls and SMS by type, builds a label from the counts and
 * passes it to actionBar.a; onCreate and onDismiss both call it. The remove-all menu action counts
 * the matching call-log rows, asks for confirmation, deletes those rows and refreshes the
 * fragment.
 */
package yourapp.sunultimate.callrecorder_en;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import yourapp.sunultimate.callrecorder_en.callbacks.Dismissable;
import yourapp.sunultimate.callrecorder_en.callbacks.Identifiable;
import yourapp.sunultimate.callrecorder_en.callbacks.TextCallback;
import yourapp.sunultimate.callrecorder_en.callbacks.Toggleable;
import yourapp.sunultimate.callrecorder_en.callbacks.ValueCallback;
import yourapp.sunultimate.callrecorder_en.dialog.MessageDialog;
import yourapp.sunultimate.callrecorder_en.filelist.CallLogFragment;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;

public class Logs extends AppCompatActivity implements
		TextWatcher, Toggleable, Dismissable, Identifiable {

	/**
	 * From the "number" extra; null or empty means whole-log mode, which shows the filter row,
	 * inflates the all-logs menu and counts across every number.
	 */
	private String phoneNumber;
	/**
	 * From the "type" extra, default 0; 0 means every type, any other value is compared with the
	 * CallLog.Calls type constants and added to the delete selection.
	 */
	private int callType;
	private ActionBar actionBar;
	private EditText filterEdit;
	private CallLogFragment logFragment;
	private TextCallback filterListener;
	private ValueCallback sortListener;
	/**
	 * Counts onDismiss calls; once it is at least 2, whole-log counting uses the fragment's cursor
	 * instead of querying the provider.
	 */
	private int loadCount;
	private boolean missedOnly;
	private String title;
	/**
	 * Where clause built by the remove-all action and read again by the confirm dialog's OK
	 * listener when it is clicked; null selects every row.
	 */
	private String selection;

	private void updateTitle() {
		Handler handler = new Handler();
		// Each call posts a new Runnable, so its counters start at zero every time, and the
		// queries run on a later pass of this thread's message loop rather than inside the caller.
		handler.post(new Runnable() {

			/** count for sms **/
			int smsCount = 0;
			/** count for incoming calls **/
			int inCount = 0;
			/** count for outgoing calls **/
			int outCount = 0;
			/** count for missed calls **/
			int misCount = 0;
			/** count for all **/
			int allCount = 0;

			@Override
			public void run() {
				// With no action bar nothing is queried at all.
				if (actionBar != null) {
					if (!TextUtils.isEmpty(phoneNumber)) {

						// escaped as an SQL string literal
						String quotedNumber = DatabaseUtils
								.sqlEscapeString(phoneNumber);

						/**
						 * search from call database where number equal to the
						 * number and type equal to the current type show all
						 * incoming/outging... sort it by date
						 **/
						Cursor cursor = getContentResolver().query(
								AppUtils.getInstance().getCallLogUri(Logs.this),
								new String[] { CallLog.Calls.NUMBER },
								CallLog.Calls.NUMBER + "=" + quotedNumber
										+ " and " + CallLog.Calls.TYPE + "="
										+ callType, null, CallLog.Calls.DATE
										+ " DESC");

						int count = cursor.getCount();
						cursor.close();

						// callType picks the label format: case 0 gives title plus five counts for
						// this number (all, incoming, outgoing, missed, SMS), e.g. 6 calls with 3
						// in, 2 out, 1 missed and 4 SMS give title + "(6,3,2,1,4)"; the three type
						// cases give a fixed string plus the call count and an SMS count; any
						// other type gives title + "(count)".
						switch (callType) {
						case 0:
							Cursor smsCursor = getContentResolver().query(
									Uri.parse("content://sms"),
									new String[] { "address" },
									" address=" + quotedNumber, null,
									null);
							if (smsCursor != null) {
								smsCount = smsCursor.getCount();
								smsCursor.close();
							}

							Cursor cursorIn = getContentResolver().query(
									AppUtils.getInstance().getCallLogUri(
											Logs.this),
									new String[] { CallLog.Calls.NUMBER },
									CallLog.Calls.NUMBER + "=" + quotedNumber
											+ " and " + CallLog.Calls.TYPE
											+ "=" + CallLog.Calls.INCOMING_TYPE,
									null, CallLog.Calls.DATE + " DESC");
							inCount = cursorIn.getCount();
							cursorIn.close();

							Cursor cursorOut = getContentResolver().query(
									AppUtils.getInstance().getCallLogUri(
											Logs.this),
									new String[] { CallLog.Calls.NUMBER },
									CallLog.Calls.NUMBER + "=" + quotedNumber
											+ " and " + CallLog.Calls.TYPE
											+ "=" + CallLog.Calls.OUTGOING_TYPE,
									null, CallLog.Calls.DATE + " DESC");
							outCount = cursorOut.getCount();
							cursorOut.close();

							Cursor cursorM = getContentResolver().query(
									AppUtils.getInstance().getCallLogUri(
											Logs.this),
									new String[] { CallLog.Calls.NUMBER },
									CallLog.Calls.NUMBER + "=" + quotedNumber
											+ " and " + CallLog.Calls.TYPE
											+ "=" + CallLog.Calls.MISSED_TYPE,
									null, CallLog.Calls.DATE + " DESC");
							misCount = cursorM.getCount();
							cursorM.close();

							Cursor cursorA = getContentResolver().query(
									AppUtils.getInstance().getCallLogUri(
											Logs.this),
									new String[] { CallLog.Calls.NUMBER },
									CallLog.Calls.NUMBER + "=" + quotedNumber,
									null, CallLog.Calls.DATE
											+ " DESC");
							allCount = cursorA.getCount();
							cursorA.close();
							actionBar.setTitle(title + "(" + allCount + "," + inCount
									+ "," + outCount + "," + misCount + ","
									+ smsCount + ")");
							break;

						// Incoming calls are paired with this number's SMS rows of type 1, e.g. 2
						// incoming calls and 5 such SMS give the incoming string + "(2,5)".
						case CallLog.Calls.INCOMING_TYPE:
							Cursor incomingCursor = getContentResolver()
									.query(Uri.parse("content://sms"),
											new String[] { "address" },
											"type = " + 1 + " and  address="
													+ quotedNumber, null,
											null);
							if (incomingCursor != null) {
								inCount = incomingCursor.getCount();
								incomingCursor.close();
							}

							actionBar.setTitle(getResources().getString(
									R.string.incoming)
									+ "(" + count + "," + inCount + ")");
							break;

						case CallLog.Calls.OUTGOING_TYPE:

							Cursor outgoingCursor = getContentResolver()
									.query(Uri.parse("content://sms"),
											new String[] { "address" },
											"type = " + 2 + " and  address="
													+ quotedNumber, null,
											null);
							if (outgoingCursor != null) {
								outCount = outgoingCursor.getCount();
								outgoingCursor.close();
							}
							actionBar.setTitle(getResources().getString(
									R.string.outgoing)
									+ "(" + count + "," + outCount + ")");
							break;

						case CallLog.Calls.MISSED_TYPE:

							// Missed calls are paired with unread (read = 0) type 1 SMS from this
							// number.
							Cursor missedCursor = getContentResolver().query(
									Uri.parse("content://sms"),
									new String[] { "address" },
									"type = " + 1 + " and read = 0"
											+ " and  address=" + quotedNumber,
									null, null);
							if (missedCursor != null) {
								misCount = missedCursor.getCount();
								missedCursor.close();
							}
							actionBar.setTitle(getResources().getString(
									R.string.missed)
									+ "(" + count + "," + misCount + ")");
							break;
						default:
							actionBar.setTitle(title + "(" + count + ")");
							break;
						}

					} else {
						/** count for sms **/
						int smsCount = 0;
						/** count for incoming calls **/
						int inCount = 0;
						/** count for outgoing calls **/
						int outCount = 0;
						/** count for missed calls **/
						int misCount = 0;

						/**
						 * search from call database and show all incoming/outging...
						 * sort it by date
						 **/
						if (missedOnly) {

							// In missed-only mode only unread type 1 SMS are counted; otherwise
							// every SMS row counts.
							Cursor cursor = getContentResolver().query(
									Uri.parse("content://sms"),
									new String[] { "address" },
									"type = 1 and read = 0", null, null);
							if (cursor != null) {
								smsCount = cursor.getCount();
								cursor.close();
							}
						} else {
							Cursor cursor = getContentResolver().query(

									Uri.parse("content://sms"),
									new String[] { "address" }, null, null,
									null);
							if (cursor != null) {
								smsCount = cursor.getCount();
								cursor.close();
							}
						}

						Cursor cursor;
						// Only from the second dismissal on, and only when the fragment has a
						// cursor, are counts taken from the rows the fragment currently holds, so
						// they follow whatever it lists; otherwise the whole call log is queried.
						if (logFragment != null && logFragment.getCursor() != null && loadCount >= 2) {
							cursor = logFragment.getCursor();
							int count = cursor.getCount();

							// Each row's TYPE column picks its bucket; rows of any other type
							// still add to count, so count can exceed in + out + missed.
							for (int i = 0; i < count; i++) {
								if (cursor.moveToPosition(i)) {
									int type = cursor.getInt(cursor
											.getColumnIndex(CallLog.Calls.TYPE));
									switch (type) {

									case CallLog.Calls.MISSED_TYPE:
										misCount++;
										break;
									case CallLog.Calls.OUTGOING_TYPE:
										outCount++;
										break;
									case CallLog.Calls.INCOMING_TYPE:
										inCount++;
										break;
									}
								}
							}

							actionBar.setTitle(title + "(" + count + "," + inCount
									+ "," + outCount + "," + misCount + ","
									+ smsCount + ")");

						} else {

							// Four queries over the whole log: one per call type, then all rows
							// for the total.
							cursor = getContentResolver().query(
									AppUtils.getInstance().getCallLogUri(
											Logs.this),
									new String[] { CallLog.Calls.NUMBER },
									CallLog.Calls.TYPE + "="
											+ CallLog.Calls.INCOMING_TYPE,
									null, CallLog.Calls.DATE + " DESC");
							inCount = cursor.getCount();
							cursor.close();
							cursor = getContentResolver().query(
									AppUtils.getInstance().getCallLogUri(
											Logs.this),
									new String[] { CallLog.Calls.NUMBER },
									CallLog.Calls.TYPE + "="
											+ CallLog.Calls.OUTGOING_TYPE,
									null, CallLog.Calls.DATE + " DESC");
							outCount = cursor.getCount();
							cursor.close();
							cursor = getContentResolver().query(
									AppUtils.getInstance().getCallLogUri(
											Logs.this),
									new String[] { CallLog.Calls.NUMBER },
									CallLog.Calls.TYPE + "="
											+ CallLog.Calls.MISSED_TYPE, null,
									CallLog.Calls.DATE + " DESC");
							misCount = cursor.getCount();
							cursor.close();

							cursor = getContentResolver().query(
									AppUtils.getInstance().getCallLogUri(
											Logs.this),
									new String[] { CallLog.Calls.NUMBER },
									null, null, CallLog.Calls.DATE + " DESC");
							allCount = cursor.getCount();
							cursor.close();
							// Missed-only mode reports the missed count as total and as missed
							// with zero incoming and outgoing, e.g. 4 missed calls and 3 unread
							// SMS give title + "(4,0,0,4,3)".
							if (missedOnly)
								actionBar
										.setTitle(title + "(" + misCount + ",0,0,"
												+ misCount + "," + smsCount
												+ ")");
							else
								actionBar.setTitle(title + "(" + allCount + ","
										+ inCount + "," + outCount + ","
										+ misCount + "," + smsCount + ")");
						}

					}

				}
			}
		});
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Every edit, including clearing, forwards the trimmed text to the fragment, so leading
		// and trailing spaces never reach it.
		filterListener.onText(editable.toString().trim());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public String getName() {
		// Returns the launch number, which is null or empty in whole-log mode.
		return phoneNumber;
	}

	@Override
	public int getCount() {
		// Returns the call type from the launch intent, not a row count.
		return callType;
	}

	@Override
	public void onDismiss() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_log_frame_layout, logFragment)
				.commitAllowingStateLoss();
		updateTitle();
		// The second dismissal brings this to 2, which switches whole-log counting to the
		// fragment's cursor from then on.
		loadCount++;
	}

	@Override
	public boolean isActive() {
		// Reports whether missed-only mode is on.
		return missedOnly;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The theme comes from default preferences and is applied before super.onCreate so the
		// views created afterwards use it.
		setTheme(AppUtils.getInstance().getThemeResId(this, preferences));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_logs);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}

		// "number" is null when absent; "type" defaults to 0, meaning all types.
		phoneNumber = intent.getStringExtra("number");
		callType = intent.getIntExtra("type", 0);
		missedOnly = intent.getBooleanExtra("isAllOtherType", false);
		// Only the whole-log and case 0 labels start with this title; the per-type cases use their
		// own strings.
		if (missedOnly) {
			title = getResources().getString(R.string.action_missed_call);
		} else {

			title = getResources().getString(R.string.all);
		}
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			// loadCount is still 0 here, so this first count always comes from direct provider
			// queries.
			updateTitle();
		}

		logFragment = new CallLogFragment();
		// the fragment handles filtering and sorting
		filterListener = logFragment;
		sortListener = logFragment;

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_log_frame_layout, logFragment).commit();

		filterEdit = (EditText) findViewById(R.id.activity_logs_filter_edittext);
		// Text content changed listener
		filterEdit.addTextChangedListener(this);

		LinearLayout filterLayout = (LinearLayout) findViewById(R.id.activity_logs_filter_linearlayout);
		// The filter row is shown only in whole-log mode.
		if (!TextUtils.isEmpty(phoneNumber)) {
			filterLayout.setVisibility(View.GONE);
		} else {
			filterLayout.setVisibility(View.VISIBLE);
		}

		ImageButton clearButton = (ImageButton) findViewById(R.id.activity_logs_filter_button);
		// A long press empties the filter, which reaches the fragment as an empty string through
		// afterTextChanged, and drops focus; returning true consumes the press.
		clearButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				boolean handled = false;
				if (filterEdit != null) {
					filterEdit.setText("");
					filterEdit.clearFocus();
					handled = true;

				}
				return handled;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// A single number gets logs_menu; whole-log mode gets logs_menu_all, with the remove item
		// retitled for missed calls in missed-only mode.
		if (!TextUtils.isEmpty(phoneNumber)) {
			menuInflater.inflate(R.menu.logs_menu, menu);

		} else {
			menuInflater.inflate(R.menu.logs_menu_all, menu);
			if (missedOnly)
				menu.findItem(R.id.action_remove_all_call_logs).setTitle(
						getResources().getString(R.string.remove_all_missed_logs));
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.action_settings:
			// Missed-only mode opens MissedSettings, every other mode LogSettings.
			if (missedOnly)
				startActivity(new Intent(this, MissedSettings.class));
			else
				startActivity(new Intent(this, LogSettings.class));
			handled = true;
			break;

		case R.id.action_sort:
			// Choices come from R.array.call_log_sort; the tapped position, counted from 0, is
			// passed to the fragment as the sort value.
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.sort_by))
					.setItems(R.array.call_log_sort,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface which,
										int item) {
									// Report selection to fragment
									sortListener.onValue(item);

								}
							}).create().show();

			handled = true;
			break;
		case R.id.action_remove_all_call_logs:

			// confirm dialog
			if (!TextUtils.isEmpty(phoneNumber)) {

				// For a number, callType 0 matches all its calls; otherwise the type is added in
				// double quotes, e.g. number 555 with type 3 gives number='555' and type="3".
				if (callType == 0) {
					selection = CallLog.Calls.NUMBER + "="
							+ DatabaseUtils.sqlEscapeString(phoneNumber);

				} else {

					selection = CallLog.Calls.NUMBER + "="
							+ DatabaseUtils.sqlEscapeString(phoneNumber)
							+ " and " + CallLog.Calls.TYPE + "=\"" + callType
							+ "\"";

				}
				// The count decides between the confirm dialog and the nothing-to-remove message
				// and is also put into the confirm text.
				Cursor cursor = getContentResolver().query(
						AppUtils.getInstance().getCallLogUri(this),
						new String[] { CallLog.Calls.NUMBER }, selection,
						null, CallLog.Calls.DATE + " DESC");
				// count
				int count = cursor.getCount();
				cursor.close();
				// content
				StringBuilder contentBuilder = new StringBuilder("");
				// Count 1 uses the singular string and more than 1 the plural one; both are
				// formatted with the number and the count.
				if (count == 1) {
					String confirmText = String.format(getResources()
							.getString(R.string.confirm_to_delete_log_all_one),
							phoneNumber, count);
					contentBuilder.append(confirmText);
				} else if (count > 1) {
					String confirmText = String.format(getResources()
							.getString(R.string.confirm_to_delete_log_all),
							phoneNumber, count);
					contentBuilder.append(confirmText);
				}

				if (count >= 1) {

					new AlertDialog.Builder(this)
							// icon
							.setIcon(android.R.drawable.ic_dialog_alert)
							// title
							.setTitle(contentBuilder.toString())
							// ok button
							.setPositiveButton(getResources().getString(android.R.string.ok),
									new DialogInterface.OnClickListener() {

										// Deletes with whatever the selection field holds at click
										// time, then refreshes the fragment so the list matches
										// the provider.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// delete it!
											getContentResolver()
													.delete(
															AppUtils
																	.getInstance()
																	.getCallLogUri(
																			Logs.this),
															selection, null);

											// refresh the log view
											logFragment.refresh();

										}
									})
							// cancel button which do nothing except dismiss
							.setNegativeButton(getResources().getString(android.R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();
				} else {
					// nothing to delete for this number
					new MessageDialog(Logs.this)
							.show(getResources().getString(R.string.no_item_to_remove),
									false, 0);
				}
				contentBuilder.setLength(0);
			} else {
				// delete all
				// check if there's anything to delete
				if (callType == 0) {
					selection = null;
				} else {
					selection = CallLog.Calls.TYPE + "=\"" + callType + "\"";
				}

				if (missedOnly) {
					selection = CallLog.Calls.TYPE + "=\""
							+ CallLog.Calls.MISSED_TYPE + "\"";

				}
				Cursor cursor = getContentResolver().query(
						AppUtils.getInstance().getCallLogUri(this),
						new String[] { CallLog.Calls.NUMBER }, selection,
						null, CallLog.Calls.DATE + " DESC");
				// count
				int count = cursor.getCount();
				cursor.close();
				// content
				String contentText = "";
				// The singular or plural string is chosen by count and by mode, and formatted with
				// the count only.
				if (count == 1) {
					if (missedOnly)
					contentText = String
							.format(getResources()
									.getString(
											R.string.confirm_to_remove_all_missed_logs_one),
											count);
					else
					contentText = String
								.format(getResources().getString(
										R.string.confirm_to_remove_all_call_logs_one),
										count);
					
				} else if (count > 1) {
					if (missedOnly)
						contentText = String
								.format(getResources()
										.getString(
												R.string.confirm_to_remove_all_missed_logs),
												count);
					else
					contentText = String.format(getResources().getString(
							R.string.confirm_to_remove_all_call_logs), count);
					
				}

				// there's something to delete
				if (count >= 1) {
					new AlertDialog.Builder(this)
							// icon
							.setIcon(android.R.drawable.ic_dialog_alert)
							// title
							.setTitle(contentText)
							// ok button
							.setPositiveButton(getResources().getString(android.R.string.ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// delete it!
											getContentResolver()
													.delete(
															AppUtils
																	.getInstance()
																	.getCallLogUri(
																			Logs.this),
															selection, null);

											// refresh the log view
											logFragment.refresh();

										}
									})
							// cancel button which do nothing except dismiss
							.setNegativeButton(getResources().getString(android.R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();

				} else {

					// nothing to delete
					
					new MessageDialog(Logs.this)
							.show(getResources().getString(R.string.no_item_to_remove),
									false, 0);

				}
			}
			handled = true;
			break;
		default:
			// Items not handled here go to the superclass, whose result is returned.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up rows changed while the screen was away, such as
		// after a settings screen.
		logFragment.refresh();

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void sysCallLogs(View view) {
		// The filter text is trimmed, passed through stripNonDigits and the result handed to
		// startDial.
		String number = AppUtils.getInstance().stripNonDigits(
				filterEdit.getText().toString().trim());
		AppUtils.getInstance().startDial(this, number);
	}
}
