/*
 * Shows the device call log, read from the URI that AppUtils.getCallLogUri returns, as a list that
 * can be searched, sorted, summarised per number and pruned from a long-press menu. The host
 * activity must implement Identifiable, Dismissable and Toggleable. onAttach casts it to each one,
 * and onActivityCreated then reads a number, a type code and a missed-only flag from it to build
 * the base selection and the adapter. Search text from onText, sort codes from onValue, confirmed
 * deletes and the sync-finished broadcast all run queryLogs. queryLogs reads the shared
 * searchText, sortOrder, selection and missedOnly fields, swaps the adapter's cursor and then
 * notifies the host through onDismiss. onResume compares the newest call dates of two call-log
 * URIs and, when they differ, broadcasts a sync request and waits for a finished broadcast.
 */
package yourapp.sunultimate.callrecorder_en.filelist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import yourapp.sunultimate.callrecorder_en.Logs;
import yourapp.sunultimate.callrecorder_en.MailSettings;
import yourapp.sunultimate.callrecorder_en.R;
import yourapp.sunultimate.callrecorder_en.callbacks.Dismissable;
import yourapp.sunultimate.callrecorder_en.callbacks.Identifiable;
import yourapp.sunultimate.callrecorder_en.callbacks.TextCallback;
import yourapp.sunultimate.callrecorder_en.callbacks.Toggleable;
import yourapp.sunultimate.callrecorder_en.callbacks.ValueCallback;
import yourapp.sunultimate.callrecorder_en.data.CallLogUris;
import yourapp.sunultimate.callrecorder_en.dialog.MessageDialog;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;
import yourapp.sunultimate.callrecorder_en.tools.Logger;
import yourapp.sunultimate.callrecorder_en.work.YourMailServiceManuallyCalllog;

/**
 * Call-log list screen with search, sorting, per-number statistics and context-menu deletes. Rows
 * come from the URI given by AppUtils.getCallLogUri. Filters set up in onActivityCreated() and
 * search text from onText() both end up in queryLogs.
 */
public class CallLogFragment extends ListFragment implements TextCallback, ValueCallback {

    /**
     * Prefix for the log lines and for the ClassCastException messages thrown from onAttach.
     */
    private static final String TAG = CallLogFragment.class.getName();
    /**
     * The host activity seen as an Identifiable. It is set in onAttach, and onActivityCreated
     * reads phoneNumber and callType from it.
     */
    private Identifiable logClickListener;
    /**
     * The host activity seen as a Dismissable. queryLogs calls onDismiss on it after each
     * successful cursor swap.
     */
    private Dismissable logChangedListener;
    /**
     * The host activity seen as a Toggleable. Its isActive() value becomes missedOnly in
     * onActivityCreated.
     */
    private Toggleable allMissedListener;
    /**
     * Number the list is restricted to when non-empty. onListItemClick also compares each clicked
     * row's number against it to decide whether the call type goes into the Logs intent.
     */
    private String phoneNumber;
    /**
     * Call type filter read from the host. 0 means no type filter; any other value becomes a
     * TYPE="n" clause in onActivityCreated.
     */
    private int callType;
    /**
     * Created once in onActivityCreated. Later queries only swap its cursor, and changeCursor
     * closes the cursor it replaces.
     */
    private ResourceCursorAdapter adapter;
    /**
     * The most recent query result. Each query in queryLogs overwrites it, and the same object is
     * handed to the adapter.
     */
    private Cursor cursor;
    /**
     * Last text passed to onText. It stays null until then, and queryLogs treats null or empty
     * text as no search, so sort changes, deletes and sync refreshes keep whatever search is
     * active.
     */
    private String searchText;
    /**
     * ORDER BY clause for every list query. onValue codes 0 to 9 replace it, and the per-number
     * count queries in the context menu reuse it.
     */
    private String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
    /**
     * WHERE clause built in onActivityCreated. queryLogs uses it only when there is no search
     * text; null selects every row.
     */
    private String selection;
    /**
     * Bound arguments for selection. It holds phoneNumber when a number filter is active and is
     * null otherwise.
     */
    private String[] selectionValues;
    /**
     * When true, searches, statistics and the unfiltered list are limited to missed calls (type
     * 3).
     */
    private boolean missedOnly;
    /**
     * Assigned in onActivityCreated. queryLogs, the menu handlers and the receiver all use it, so
     * they depend on that callback having run first.
     */
    private Activity activity;
    /**
     * Shown by onResume only when a sync is requested. SyncFinishedReceiver dismisses it when the
     * finished broadcast arrives.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Created once in onActivityCreated. onResume registers it each time it requests a sync, and
     * it unregisters itself after handling the result.
     */
    private SyncFinishedReceiver syncReceiver;

    /**
     * Re-queries the list and shows the result. The work is posted to a Handler on the calling
     * thread's Looper, so it runs after the current message finishes. Non-empty text builds a LIKE
     * filter on number and cached name and uses only missedOnly as an extra filter. The base
     * selection is bypassed in that case, so a number or type filter from onActivityCreated does
     * not apply while searching.
     */
    private void queryLogs(final String text) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The two arguments fill the two ? placeholders in order: first the number
                // pattern, then the cached-name pattern.
                ArrayList<String> selectionArgs = new ArrayList<>();
                // Without missedOnly the clause is "(number LIKE ?) OR (name LIKE ?)". With
                // missedOnly it becomes type="3" AND (number LIKE ? OR name LIKE ?). The inner
                // parentheses make the type test apply to both alternatives instead of binding
                // only to the number test.
                String count = missedOnly ? "type=\"3\" AND " + "(" + CallLog.Calls.NUMBER +
                        " LIKE ?  OR  " + CallLog.Calls.CACHED_NAME + " LIKE ?" +
                        ")" : "(" + CallLog.Calls.NUMBER + " LIKE ?) OR (" + CallLog.Calls.CACHED_NAME + " LIKE ?)";
                // Null or empty search text ignores the LIKE clause and falls back to the
                // selection and selectionValues built in onActivityCreated().
                if (text != null && text.length() > 0) {
                    // Wrapping the text in % matches it anywhere in the value. For example, text
                    // "55" becomes "%55%", which matches both "0155123" and a cached name
                    // containing "55".
                    selectionArgs.add("%" + text + "%");
                    selectionArgs.add("%" + text + "%");
                    //Search Text
                    String[] strText = (String[]) selectionArgs.toArray(new String[selectionArgs.size()]);
                    // The projection includes _ID, which CursorAdapter requires. It also includes
                    // the NUMBER, DATE, TYPE and _ID columns that onListItemClick and
                    // onContextItemSelected read from the adapter's cursor.
                    cursor = activity.getContentResolver()
                            .query(AppUtils.getInstance().getCallLogUri(activity), new String[]{CallLog.Calls._ID,
                                    CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DURATION}, count, strText, sortOrder);
                    // A null cursor leaves the adapter showing its previous rows, and the host is
                    // not notified. Otherwise changeCursor closes the old cursor before the host's
                    // onDismiss runs.
                    if (adapter != null && cursor != null) {
                        adapter.changeCursor(cursor);
                        logChangedListener.onDismiss();
                    }

                } else {
                    //No Search Text
                    cursor = activity.getContentResolver()
                            .query(AppUtils.getInstance().getCallLogUri(activity), new String[]{CallLog.Calls._ID,
                                    CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DURATION}, selection, selectionValues, sortOrder);
                    //Refresh Fragment Data
                    if (adapter != null && cursor != null) {
                        adapter.changeCursor(cursor);
                        logChangedListener.onDismiss();
                    }
                }
            }
        });
    }

    // Returns the cursor currently shown in the list.
    public Cursor getCursor() {
        // Returns the cursor from the latest query. That is the adapter's cursor unless the latest
        // query returned null, in which case this returns null.
        return cursor != null ? cursor : null;
    }

    // Reloads the list with the current search text.
    public void refresh() {
        // Re-runs the query with the stored search text and the current sort order and filters.
        queryLogs(searchText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent, so the root's layout params are not resolved against a
        // container. As a ListFragment view, it must hold a ListView with id android.R.id.list.
        View v = inflater.inflate(R.layout.log_list, null);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        // Each failed cast is logged and then rethrown with the fragment's TAG added, so attaching
        // to a host that lacks any one of the three interfaces fails at once. onAttach runs before
        // onActivityCreated, which depends on all three listeners being set.
        super.onAttach(context);

        try {
            logClickListener = (Identifiable) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new ClassCastException(TAG + " 必须实现OnLogClick接口：" + e.getMessage());
        }

        try {
            logChangedListener = (Dismissable) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new ClassCastException(TAG + " 必须实现OnLogChanged接口：" + e.getMessage());
        }

        try {
            allMissedListener = (Toggleable) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new ClassCastException(TAG + " 必须实现OnAllMissed接口：" + e.getMessage());
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Uses the adapter's cursor rather than the field, so the position matches the rows
        // currently on screen.
        Cursor cursor = adapter.getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
            // The call type is passed to Logs only when the clicked row's number equals
            // phoneNumber. When phoneNumber is null the equals check fails, so Logs gets only the
            // number.
            if (cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)).equals(phoneNumber)) {
                activity.startActivity(new Intent(activity, Logs.class)
                        .putExtra("type", cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)))
                        .putExtra("number", cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER))));
            } else {
                activity.startActivity(new Intent(activity, Logs.class)
                        .putExtra("number", cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER))));
            }
        }
    }

    @Override
    public void onValue(int works) {

        // Codes 0 to 9 choose a column and direction in pairs, with even codes ascending and odd
        // codes descending. For example, 3 is DATE DESC and 8 is NUMBER ASC. Code 10 opens the
        // statistics dialog and leaves sortOrder unchanged.
        switch (works) {

            case 0:
                sortOrder = CallLog.Calls.TYPE + " ASC";
                break;
            case 1:
                sortOrder = CallLog.Calls.TYPE + " DESC";
                break;
            case 2:
                sortOrder = CallLog.Calls.DATE + " ASC";
                break;
            case 3:
                sortOrder = CallLog.Calls.DATE + " DESC";
                break;
            case 4:
                sortOrder = CallLog.Calls.DURATION + " ASC";
                break;
            case 5:
                sortOrder = CallLog.Calls.DURATION + " DESC";
                break;
            case 6:
                sortOrder = CallLog.Calls.CACHED_NAME + " ASC";
                break;
            case 7:
                sortOrder = CallLog.Calls.CACHED_NAME + " DESC";
                break;
            case 8:
                sortOrder = CallLog.Calls.NUMBER + " ASC";
                break;
            case 9:
                sortOrder = CallLog.Calls.NUMBER + " DESC";
                break;
            case 10:
                // Per-number call counts, shown in a dialog
                Cursor cursor;
                // TYPE=3 is CallLog.Calls.MISSED_TYPE, so the statistics count only missed calls
                // when missedOnly is set. DEFAULT_SORT_ORDER is date descending, so rows are read
                // newest first.
                if (missedOnly) {
                    cursor = activity.getContentResolver().query(AppUtils.getInstance().getCallLogUri(activity), new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME}, CallLog.Calls.TYPE + "=3", null, CallLog.Calls.DEFAULT_SORT_ORDER);

                } else {
                    cursor = activity.getContentResolver().query(AppUtils.getInstance().getCallLogUri(activity), new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME}, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                }

                // An empty call log shows no_data and returns before any dialog is built. The
                // cursor is closed on this path as well.
                int totalCount = cursor.getCount();
                if (totalCount == 0) {
                    new MessageDialog(activity).show(activity.getResources().getString(R.string.no_data), false, 0);
                    cursor.close();
                    return;
                }
                // numberTotal records numbers already counted, so each distinct number runs
                // exactly one extra count query. countTotal gets one line per number in the form
                // count, separator, number, then separator and name if there is a name, followed
                // by two newlines. For example, a number called three times becomes "3" + split +
                // number + split + name + "\n\n".
                List<String> numberTotal = new ArrayList<String>();
                List<String> countTotal = new ArrayList<String>();
                for (int i = 0; i < totalCount; i++) {
                    if (cursor.moveToPosition(i)) {
                        String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                        // The name kept for each number comes from its first row, which is its
                        // newest call under the date-descending order.
                        String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                        if (!numberTotal.contains(number)) {
                            numberTotal.add(number);
                            int count;
                            Cursor cursorTotal;
                            if (missedOnly) {
                                cursorTotal = activity.getContentResolver().query(AppUtils.getInstance().getCallLogUri(activity), new String[]{CallLog.Calls.NUMBER}, CallLog.Calls.NUMBER + "=? and" + " " + CallLog.Calls.TYPE + "=3", new String[]{String.valueOf(number)}, CallLog.Calls.DEFAULT_SORT_ORDER);
                            } else {
                                cursorTotal = activity.getContentResolver().query(AppUtils.getInstance().getCallLogUri(activity), new String[]{CallLog.Calls.NUMBER}, CallLog.Calls.NUMBER + "=?", new String[]{String.valueOf(number)}, CallLog.Calls.DEFAULT_SORT_ORDER);
                            }
                            // The count is the number of rows matching this exact number,
                            // restricted to type 3 when missedOnly is set.
                            count = cursorTotal.getCount();
                            countTotal.add(count + activity.getResources().getString(R.string.string_split) + number + (TextUtils.isEmpty(name) ? "" : (activity.getResources().getString(R.string.string_split) + name)) + "\n\n");
                            cursorTotal.close();
                        }
                    }
                }
                cursor.close();
                // Orders lines by the integer before the first separator, largest first; for
                // example, a line starting "5" sorts before one starting "2". Collections.sort is
                // stable, so numbers with equal counts keep their newest-first order of first
                // appearance.
                Collections.sort(countTotal, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        int lhsCount = Integer.parseInt(lhs.split(activity.getResources().getString(R.string.string_split))[0]);
                        int rhsCount = Integer.parseInt(rhs.split(activity.getResources().getString(R.string.string_split))[0]);
                        return lhsCount > rhsCount ? -1 : (lhsCount < rhsCount ? 1 : 0);
                    }
                });
                // The buffer starts with a newline, so the text shown and shared begins with a
                // blank line before the first count.
                StringBuffer strCount = new StringBuffer("\n");
                for (int i = 0; i < countTotal.size(); i++) {
                    strCount.append(countTotal.get(i));
                }
                if(TextUtils.isEmpty(strCount.toString())){
                    new MessageDialog(activity).show(activity.getResources().getString(R.string.no_data), false, 0);
                   return;
                }
                // The same text fills the dialog view and becomes the content that the share and
                // email buttons send.
                final String text_content = strCount.toString();
                View logView = LayoutInflater.from(activity).inflate(R.layout.dialog_show, null);
                TextView text = (TextView) logView.findViewById(R.id.show_name);
                text.setText(text_content.toString());
                String text_title;
                // The title combines the call-log label with either "missed" or "all" in
                // parentheses. The share subject and the mailed title reuse it.
                if (missedOnly) {
                    text_title = activity.getResources().getString(R.string.action_call_log) +
                            "(" + activity.getResources().getString(R.string.missed) + ")";
                } else {
                    text_title = activity.getResources().getString(R.string.action_call_log) +
                            "(" + activity.getResources().getString(R.string.all) + ")";
                }

                final String title = text_title;
                final String content = text_content;
                // OK only closes the dialog. The negative button shares the text, and the neutral
                // button emails it through a service.
                new AlertDialog.Builder(activity).setTitle(text_title).setView(logView).setPositiveButton(activity.getResources().getString(
                        android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                }).setNegativeButton(activity.getResources().getString(R.string.share_content), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A plain-text ACTION_SEND sent through a chooser. The resolveActivity
                        // check shows no_action_support instead of starting an intent that no app
                        // can handle.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                        sendIntent.setType("text/plain");
                        if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.share_content)));
                        } else {
                            new MessageDialog(activity).show(activity.getResources().getString(R.string.no_action_support), false, 0);
                        }
                    }
                }).setNeutralButton(activity.getResources().getString(R.string.email_file), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Mailing requires a network connection and the "settings_mail_close_open"
                        // flag in the private "mail_sent_preference" preferences, which defaults
                        // to false. When the flag is on, YourMailServiceManuallyCalllog is started
                        // with "content" and "title" extras. When it is off, a tip dialog is shown
                        // whose OK button opens MailSettings.
                        if (AppUtils.getInstance().isNetworkAvailable(activity)) {
                            SharedPreferences sentPref = activity.getSharedPreferences("mail_sent_preference", Context.MODE_PRIVATE);
                            boolean check_open = sentPref.getBoolean("settings_mail_close_open", false);
                            if (check_open) {
                                Intent YourMailService = new Intent(activity.getApplicationContext(),
                                        YourMailServiceManuallyCalllog.class);
                                YourMailService.putExtra("content", content);
                                YourMailService.putExtra("title", title);
                                activity.startService(YourMailService);
                            } else {
                                new AlertDialog.Builder(activity)
                                        .setMessage(getResources().getString(R.string.recorder_disabled_tip))
                                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(new Intent(activity, MailSettings.class));
                                            }
                                        })
                                        .create().show();

                            }

                        } else {
                            new MessageDialog(activity).show(getResources().getString(R.string.network_is_not_available), false, 0);
                        }

                    }
                }).create().show();
                break;

        }
        // Only sort codes re-run the query, because code 10 just shows a dialog. Values outside 0
        // to 10 match no case, and any of them below 10 still re-runs the query with the unchanged
        // sortOrder.
        if (works <= 9) {
            queryLogs(searchText);
        }

    }

    @Override
    public void onText(String text) {
        // The text is stored before querying, so later refreshes from sorting, deletes or sync
        // keep the same search.
        searchText = text;
        queryLogs(searchText);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Every menu action works on the long-pressed row, where the adapter's cursor is moved
        // first. A missing cursor or an empty number leaves the item unhandled by returning false.
        final Cursor lastCursor = adapter.getCursor();
        if (lastCursor == null)
            return false;
        lastCursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        final String number = lastCursor.getString(lastCursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // Combines the absolute time from AppUtils.formatTimestamp with an abbreviated relative
        // span in parentheses. The 60000 ms argument sets one-minute resolution. Only the
        // single-row removal dialog shows this text.
        final String date = AppUtils.getInstance().formatTimestamp(lastCursor.getLong(lastCursor.getColumnIndexOrThrow(
                CallLog.Calls.DATE))) + "(" +
                DateUtils.getRelativeTimeSpanString(lastCursor.getLong(lastCursor.getColumnIndexOrThrow(CallLog.Calls.DATE)),
                        System.currentTimeMillis(), 60000L, DateUtils.FORMAT_ABBREV_RELATIVE).toString() + ")";
        // The row id lets remove_from_call_log delete exactly this entry instead of every entry
        // for the number.
        final int _id = lastCursor.getInt(lastCursor.getColumnIndexOrThrow(CallLog.Calls._ID));

        switch (item.getItemId()) {
            // Opens a messaging app addressed to the number through an sms: URI. The
            // resolveActivity check shows no_action_support instead of failing when no app handles
            // it.
            case R.id.send_sms:

                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + number));
                if (sms.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(sms);
                } else {
                    new MessageDialog(activity).show(getResources().getString(R.string.no_action_support), false, 0);
                }
                break;
            // SHOW_OR_CREATE_CONTACT with a tel: URI lets the contacts app either show the
            // matching contact or offer to create one.
            case R.id.view_or_add_to_contacts:
                Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:"
                        + number));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    new MessageDialog(activity).show(getResources().getString(R.string.no_action_support), false, 0);
                }
                break;
            case R.id.copy_number:
                // Below Honeycomb only the older android.text.ClipboardManager exists, so the code
                // picks the API by SDK level. Either branch reads the clipboard back and compares
                // the result with the number to decide between the success and failure messages.
                int sdk = Build.VERSION.SDK_INT;
                if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(number);
                    if (cmb.getText().toString().equals(number)) {
                        new MessageDialog(activity).show(getResources().getString(R.string.copy_number_success)
                                + number, false, 0);
                    } else {
                        new MessageDialog(activity).show(getResources().getString(R.string.copy_number_failed), false, 0);
                    }

                } else {
                    android.content.ClipboardManager cmb = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Stores the number as a plain-text ClipData labelled "abc". The primary
                    // clip's first item is then read back for the comparison.
                    cmb.setPrimaryClip(ClipData.newPlainText("abc", number));
                    if (cmb.getPrimaryClip().getItemAt(0).getText().toString().equals(number)) {
                        new MessageDialog(activity).show(getResources().getString(R.string.copy_number_success)
                                + number, false, 0);
                    } else {
                        new MessageDialog(activity).show(getResources().getString(R.string.copy_number_failed), false, 0);
                    }

                }

                break;
            case R.id.remove_from_call_log:
                // Asks for confirmation and shows the number and date. The delete then matches on
                // _ID alone and re-runs queryLogs, so the row disappears from the list.
                String remove = getResources().getString(R.string.confirm_to_remove);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(remove)
                        .setMessage(number + "\n" + date)
                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.getContentResolver().delete(AppUtils.getInstance().getCallLogUri(activity),
                                        CallLog.Calls._ID + "=" + "\"" + _id + "\"", null);
                                queryLogs(searchText);
                            }
                        })
                        .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }

                        });
                AlertDialog b = alertDialogBuilder.create();
                b.show();

                break;
            // This case and the three that follow share one pattern. Each counts the matching
            // rows, picks a singular or plural confirmation string formatted with the number and
            // the count, and shows no_item_to_remove instead when the count is 0. Here TYPE=1 is
            // CallLog.Calls.INCOMING_TYPE. For example, 4 matching rows select
            // confirm_to_delete_log_incoming formatted with the number and 4.
            case R.id.remove_incoming_calls_of_this_number:
                String data = null;
                Cursor cursor = activity.getContentResolver().query(AppUtils.getInstance().getCallLogUri(activity), new String[]{CallLog.Calls.NUMBER},
                        CallLog.Calls.NUMBER + "=? and" + " " + CallLog.Calls.TYPE + "=1", new String[]{number},
                        sortOrder);
                int totalClalogIncoming = cursor.getCount();
                cursor.close();
                if (totalClalogIncoming == 1) {
                    data = String.format(getResources().getString(R.string.confirm_to_delete_log_incoming_one),
                            number, totalClalogIncoming);
                } else if (totalClalogIncoming > 1) {
                    data = String.format(getResources().getString(R.string.confirm_to_delete_log_incoming),
                            number, totalClalogIncoming);
                }

                if (totalClalogIncoming >= 1) {
                    final String content = data;
                    final AlertDialog.Builder alertDialogBuil = new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(content)
                            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete uses the same number and type filter as the count
                                    // query, so it removes the rows the confirmation reported,
                                    // unless the log changed in between.
                                    activity.getContentResolver().delete(AppUtils.getInstance().getCallLogUri(activity),
                                            CallLog.Calls.NUMBER + "=? and" + " " + CallLog.Calls.TYPE + "=1", new String[]{number});
                                    queryLogs(searchText);
                                }
                            })
                            .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            });
                    AlertDialog bts = alertDialogBuil.create();
                    bts.show();

                } else {
                    new MessageDialog(activity).show(getResources().getString(R.string.no_item_to_remove), false, 0);
                }

                break;
            // Same pattern as the incoming case, with TYPE=2, which is
            // CallLog.Calls.OUTGOING_TYPE.
            case R.id.remove_outgoing_calls_of_this_number:
                String string = null;
                Cursor cursor1 = activity.getContentResolver().query(AppUtils.getInstance().getCallLogUri(activity), new String[]{CallLog.Calls.NUMBER},
                        CallLog.Calls.NUMBER + "=? and" + " " + CallLog.Calls.TYPE + "=2", new String[]{number},
                        sortOrder);
                int totalClalogOutgoing = cursor1.getCount();
                cursor1.close();
                if (totalClalogOutgoing == 1) {
                    string = String.format(getResources().getString(R.string.confirm_to_delete_log_outgoing_one),
                            number, totalClalogOutgoing);
                } else if (totalClalogOutgoing > 1) {
                    string = String.format(getResources().getString(R.string.confirm_to_delete_log_outgoing),
                            number, totalClalogOutgoing);

                }

                if (totalClalogOutgoing >= 1) {
                    final String content = string;
                    final AlertDialog.Builder alertDialogBui = new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(content)
                            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.getContentResolver().delete(AppUtils.getInstance().getCallLogUri(activity),
                                            CallLog.Calls.NUMBER + "=? and" + " " + CallLog.Calls.TYPE + "=2", new String[]{number});
                                    queryLogs(searchText);
                                }
                            })
                            .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            });
                    AlertDialog bt = alertDialogBui.create();
                    bt.show();

                } else {

                    new MessageDialog(activity).show(getResources().getString(R.string.no_item_to_remove), false, 0);
                }
                break;
            // Same pattern again, with TYPE=3, which is CallLog.Calls.MISSED_TYPE.
            case R.id.remove_missed_calls_of_this_number:
                String sting = null;
                Cursor cursor2 = activity.getContentResolver().query(AppUtils.getInstance().getCallLogUri(activity), new String[]{CallLog.Calls.NUMBER},
                        CallLog.Calls.NUMBER + "=? and" + " " + CallLog.Calls.TYPE + "=3", new String[]{number},
                        sortOrder);
                int totalClalogMissed = cursor2.getCount();
                cursor2.close();
                if (totalClalogMissed == 1) {
                    sting = String.format(getResources().getString(R.string.confirm_to_delete_log_missed_one),
                            number, totalClalogMissed);
                } else if (totalClalogMissed > 1) {
                    sting = String.format(getResources().getString(R.string.confirm_to_delete_log_missed),
                            number, totalClalogMissed);

                }

                if (totalClalogMissed >= 1) {
                    final String content = sting;
                    final AlertDialog.Builder alertDialogBul = new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(content)
                            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.getContentResolver().delete(AppUtils.getInstance().getCallLogUri(activity),
                                            CallLog.Calls.NUMBER + "=? and" + " " + CallLog.Calls.TYPE + "=3", new String[]{number});
                                    queryLogs(searchText);
                                }
                            })
                            .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            });
                    AlertDialog btss = alertDialogBul.create();
                    btss.show();

                } else {
                    new MessageDialog(activity).show(getResources().getString(R.string.no_item_to_remove), false, 0);
                }

                break;
            // Filters only on the number, so the count and the delete cover calls of every type
            // for that number.
            case R.id.remove_all_calls_of_this_number:
                String strings = null;
                Cursor cursor3 = activity.getContentResolver().query(AppUtils.getInstance().getCallLogUri(activity), new String[]{CallLog.Calls.NUMBER},
                        CallLog.Calls.NUMBER + "=?", new String[]{number},
                        sortOrder);
                int totalClalog = cursor3.getCount();
                cursor3.close();
                if (totalClalog == 1) {
                    strings = String.format(getResources().getString(R.string.confirm_to_delete_log_all_one),
                            number, totalClalog);
                } else if (totalClalog > 1) {
                    strings = String.format(getResources().getString(R.string.confirm_to_delete_log_all),
                            number, totalClalog);

                }

                if (totalClalog >= 1) {
                    final String content = strings;
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(content)
                            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.getContentResolver().delete(AppUtils.getInstance().getCallLogUri(activity),
                                            CallLog.Calls.NUMBER + "=?", new String[]{number});
                                    queryLogs(searchText);
                                }
                            })
                            .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            });
                    AlertDialog bts = alertDialog.create();
                    bts.show();

                } else {
                    new MessageDialog(activity).show(getResources().getString(R.string.no_item_to_remove), false, 0);
                }

                break;

            default:
                // Menu items this fragment does not know go to the superclass. Every handled case
                // falls through to return true, which marks the event as consumed.
                return super.onContextItemSelected(item);


        }

        return true;
    }

    /**
     * An inner class, so it can reach progressDialog, activity, searchText and the fragment's own
     * syncReceiver field.
     */
    private class SyncFinishedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "sunultimate.finished" action reloads the list. The receiver then
            // unregisters itself, so each registration made in onResume() handles one sync result.
            if ("sunultimate.finished".equals(action)) {
                // The dialog is cancelable, so the user may already have dismissed it. isShowing
                // guards the call.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                queryLogs(searchText);
                Logger.log(TAG + "刷新完毕");
                if (syncReceiver != null) {
                    // This receiver only gets broadcasts while registered, and onResume registers
                    // it before sending the sync request. Unregistering here therefore pairs with
                    // that registration and stops later broadcasts from triggering more reloads.
                    activity.unregisterReceiver(syncReceiver);
                    Logger.log(TAG + "注销同步完成广播");
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Without a number, callType 0 leaves the selection null (all rows), and any other value
        // gives TYPE="n". missedOnly then overrides either one with TYPE="3". For example,
        // callType 2 without missedOnly gives TYPE="2". With a number, the selection is NUMBER=?
        // plus an optional type test, and missedOnly is not applied in that branch.
        phoneNumber = logClickListener.getName();
        callType = logClickListener.getCount();
        missedOnly = allMissedListener.isActive();
        boolean withRelativeDate;
        if (TextUtils.isEmpty(phoneNumber)) {
            selectionValues = null;
            if (callType == 0) {
                selection = null;
            } else {
                selection = CallLog.Calls.TYPE + "=\"" + callType + "\"";
            }
            if (missedOnly) {
                selection = CallLog.Calls.TYPE + "=\"" + CallLog.Calls.MISSED_TYPE + "\"";
            }
            // The relative-date flag is true only for the list without a number filter. It is
            // passed to CallLogAdapter as its last argument.
            withRelativeDate = true;
        } else {
            selectionValues = new String[]{phoneNumber};
            if (callType == 0) {
                selection = CallLog.Calls.NUMBER + "=?";
            } else {
                selection = CallLog.Calls.NUMBER + "=? and" + " " + CallLog.Calls.TYPE + "=\"" + callType + "\"";
            }
            withRelativeDate = false;
        }
        // The activity must be assigned before the first query and before any other method that
        // uses it runs.
        activity = getActivity();
        syncReceiver = new SyncFinishedReceiver();
        // The initial query uses the default date-descending order and no search text. Later
        // changes go through queryLogs.
        cursor = activity.getContentResolver()
                .query(AppUtils.getInstance().getCallLogUri(activity), new String[]{CallLog.Calls._ID,
                        CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DURATION}, selection, selectionValues, sortOrder);
        // The adapter receives the first cursor directly. After this, queryLogs replaces it only
        // through changeCursor.
        adapter = new CallLogAdapter(activity, R.layout.log_list_adapter, cursor, withRelativeDate);
        setListAdapter(adapter);
        // Registering for the context menu makes a long press on a row call onCreateContextMenu
        // and then onContextItemSelected with that row's position.
        registerForContextMenu(getListView());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the current main-thread message. The check happens only when
        // "settings_text_global_data_calllog" in the default preferences is false; that setting
        // defaults to true. Each cursor's first row is its newest call under the date-descending
        // order. For example, newest dates of 1000 and 1200 trigger a sync. A first cursor with no
        // rows leaves its date at 0, which skips the sync.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                Boolean isCopyGlobalData = sp.getBoolean("settings_text_global_data_calllog", true);
                if (!isCopyGlobalData) {
                    Cursor cursor1 = activity.getContentResolver().query(CallLogUris.callLogUri, new String[]{CallLog.Calls.DATE}, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                    Cursor cursor2 = activity.getContentResolver().query(CallLogUris.callLogProviderUri, new String[]{CallLog.Calls.DATE}, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                    if (cursor1 != null && cursor2 != null) {
                        long lastSyncCallLogDate = 0;
                        long lastSourceCallLogDate = 0;
                        if (cursor1.moveToNext())
                            lastSyncCallLogDate = cursor1.getLong(cursor1.getColumnIndex(CallLog.Calls.DATE));
                        if (cursor2.moveToNext())
                            lastSourceCallLogDate = cursor2.getLong(cursor2.getColumnIndex(CallLog.Calls.DATE));
                        // Ask for a sync when the latest call dates differ
                        if (lastSyncCallLogDate != 0 && (lastSyncCallLogDate != lastSourceCallLogDate)) {
                            // Theme 0 uses the default dialog theme. The dialog can be cancelled
                            // by touch or back, so the user is not blocked while the sync runs.
                            progressDialog = new ProgressDialog(activity, 0);
                            progressDialog.setCanceledOnTouchOutside(true);
                            progressDialog.setCancelable(true);
                            progressDialog.setMessage(".....");
                            progressDialog.show();
                            IntentFilter what = new IntentFilter();
                            what.addAction("sunultimate.finished");
                            // The receiver is registered before the sync request is broadcast, so
                            // a quick "sunultimate.finished" reply is not missed.
                            if (syncReceiver != null) {
                                activity.registerReceiver(syncReceiver, what);
                                Logger.log(TAG + "注册同步完成广播");
                            }
                            activity.sendBroadcast(new Intent("sunultimate.sync"));
                        }
                    }
                    // Both cursors are closed whether or not a sync was requested, including when
                    // only one of them is non-null.
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                    if (cursor2 != null) {
                        cursor2.close();
                    }
                }
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Inflates log_menu_item with the activity's inflater. Its item ids are the cases handled
        // in onContextItemSelected.
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.log_menu_item, menu);
    }


}
