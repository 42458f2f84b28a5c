/*
 * Settings screen for the call log: three pairs of radio buttons save boolean default shared
 * preferences, and two buttons remove call-log entries. onCreateView inflates the layout into
 * fragmentView. onActivityCreated then finds the child views, registers this fragment as their
 * click listener and checks the radio that matches each stored value. onClick works out which view
 * was clicked. A radio click writes its preference at once. Either delete button queries the call
 * log through the URI from AppUtils, builds the list of entries it would remove and deletes them
 * only after the user confirms in a dialog.
 */
package yourapp.sunultimate.callrecorder_en.filelist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.ArrayList;

import yourapp.sunultimate.callrecorder_en.R;
import yourapp.sunultimate.callrecorder_en.dialog.MessageDialog;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;

/**
 * A single listener serves all eight clickable views, so onClick must compare the clicked view
 * against each field to find the action.
 */
public class LogSettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onActivityCreated from the host activity; every dialog, query and delete in onClick
     * reads it, so it must not be used before that callback runs.
     */
    private Context context;
    private SharedPreferences preferences;
    /**
     * One editor is created once and reused for every radio click; each put is followed by commit,
     * so the value is written before the handler returns.
     */
    private SharedPreferences.Editor preferencesEditor;
    private Button deleteStartWithButton, deleteAllButOneButton;
    private View fragmentView;
    private RadioButton oneSimCardRadio, dualSimCardRadio;
    private RadioButton globalDataCallLogRadio1, globalDataCallLogRadio2;
    private RadioButton deletePhoneDataRadio1, deletePhoneDataRadio2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated looks up the child views from it; no parent is
        // passed, so the view is not attached here.
        fragmentView = inflater.inflate(R.layout.activity_log_settings_fragment, null);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity exists by this callback, so the context and the preferences derived from it
        // are ready for the listeners registered below.
        context = getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();

        oneSimCardRadio = (RadioButton) fragmentView.findViewById(R.id.settings_one_sim_card);
        oneSimCardRadio.setOnClickListener(this);
        dualSimCardRadio = (RadioButton) fragmentView.findViewById(R.id.settings_dual_sim_card);
        dualSimCardRadio.setOnClickListener(this);
        // A missing key reads as true, so on first use the first radio of each pair is the one
        // checked; for example, with no saved value the one-SIM radio shows as selected.
        boolean recorderBoolean = preferences.getBoolean("settings_dial_call", true);
        if (recorderBoolean) {
            oneSimCardRadio.setChecked(true);
        } else {
            dualSimCardRadio.setChecked(true);
        }

        globalDataCallLogRadio1 = (RadioButton) fragmentView.findViewById(R.id.rg_global_data_item_calllog_1);
        globalDataCallLogRadio1.setOnClickListener(this);
        globalDataCallLogRadio2 = (RadioButton) fragmentView.findViewById(R.id.rg_global_data_item_calllog_2);
        globalDataCallLogRadio2.setOnClickListener(this);
        boolean globalDataBoolean = preferences.getBoolean("settings_text_global_data_calllog", true);
        if (globalDataBoolean) {
            globalDataCallLogRadio1.setChecked(true);
        } else {
            globalDataCallLogRadio2.setChecked(true);
        }

        deletePhoneDataRadio1 = (RadioButton) fragmentView.findViewById(R.id.rg_delete_phone_data_item_1);
        deletePhoneDataRadio1.setOnClickListener(this);
        deletePhoneDataRadio2 = (RadioButton) fragmentView.findViewById(R.id.rg_delete_phone_data_item_2);
        deletePhoneDataRadio2.setOnClickListener(this);
        boolean useContactBoolean = preferences.getBoolean("settings_text_delete_phone_data", true);
        if (useContactBoolean) {
            deletePhoneDataRadio1.setChecked(true);
        } else {
            deletePhoneDataRadio2.setChecked(true);
        }

        // These two buttons open the delete flows in onClick: one removes numbers that start with
        // typed text, the other keeps one entry per number.
        deleteStartWithButton = (Button) fragmentView.findViewById(R.id.settings_text_delete_start_with);
        deleteStartWithButton.setOnClickListener(this);
        deleteAllButOneButton = (Button) fragmentView.findViewById(R.id.settings_text_delete_all_but_one);
        deleteAllButOneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The delete buttons are tested first and then the radios; each view matches at most one
        // branch, and a click from any other view does nothing.
        if (deleteStartWithButton.equals(v)) {
            LayoutInflater li_dialog = LayoutInflater.from(context);
            View view = li_dialog.inflate(R.layout.dialog_input, null);
            // Declared final because the OK listener below reads the typed text only after the
            // dialog closes.
            final EditText editText = (EditText) view.findViewById(R.id.input_name);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setHint(getResources().getString(R.string.input_characters_tip));
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setView(view)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            // Surrounding spaces are trimmed, so input made only of spaces becomes
                            // empty and shows the nothing-to-remove message instead of matching
                            // every number.
                            final String prefix = editText.getText().toString().trim();
                            if (prefix.equals("")) {
                                new MessageDialog(context).show(getResources().getString(R.string.no_item_to_remove),
                                        false, 0);
                            } else {
                                // Only the number column is fetched, in the call log's default
                                // sort order; the query runs on the UI thread when OK is pressed.
                                Cursor cursor = context.getContentResolver().query(AppUtils.getInstance().getCallLogUri(context), new String[]{CallLog.Calls.NUMBER},
                                        null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                                int cursorCount = cursor.getCount();
                                String details = "";
                                int count = 0;
                                final ArrayList<String> deleteNumber = new ArrayList<>();
                                // For rows 5551, 5551, 5562 and prefix "555", this loop gives
                                // count 3, details with three lines and deleteNumber holding two
                                // unique numbers.
                                for (int i = 0; i < cursorCount; i++) {
                                    String number;
                                    if (cursor.moveToPosition(i)) {
                                        number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                                        if (number.startsWith(prefix)) {
                                            if (!deleteNumber.contains(number))
                                                deleteNumber.add(number);
                                            // details and count include every matching row,
                                            // repeats too, while deleteNumber keeps each number
                                            // once; the confirm dialog therefore reports rows, not
                                            // numbers.
                                            details += number + "\n";
                                            count++;
                                        }
                                    }
                                }
                                cursor.close();
                                String headline = "";
                                // The count picks the singular or plural confirm text; when it is
                                // zero the headline stays empty and is never shown.
                                if (count == 1)
                                    headline = String.format(getResources().getString(R.string.confirm_to_remove_all_call_logs_one), count);
                                else if (count > 1)
                                    headline = String.format(getResources().getString(R.string.confirm_to_remove_all_call_logs), count);

                                // The unique numbers are copied into the final list that the
                                // confirm listener iterates when OK is pressed.
                                final ArrayList<String> deleteNumberList = new ArrayList<>(deleteNumber.size());
                                for (String number : deleteNumber) {
                                    deleteNumberList.add(number);
                                }
                                // The confirm dialog appears only when at least one row matched;
                                // otherwise the same nothing-to-remove message is shown as for
                                // empty input.
                                if (count >= 1) {
                                    new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(headline).setMessage(details).setPositiveButton(
                                            getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    for (String number : deleteNumberList) {
                                                        // One delete per unique number, with the number as a
                                                        // bound argument; this removes every row with
                                                        // exactly that number, which is why each number is
                                                        // listed once.
                                                        context.getContentResolver().delete(AppUtils.getInstance().getCallLogUri(context),
                                                                CallLog.Calls.NUMBER + "=?", new String[]{number});
                                                    }
                                                }
                                            }).setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //do nothing
                                        }
                                    }).create().show();
                                } else {
                                    new MessageDialog(context).show(getResources().getString(R.string.no_item_to_remove),
                                            false, 0);
                                }
                            }
                        }
                    }).setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //do nothing
                }
            }).create().show();
        } else if (deleteAllButOneButton.equals(v)) {
            // Both the number and the row id are fetched, because entries here are deleted one row
            // at a time by id and not by number.
            Cursor cursor = context.getContentResolver().query(AppUtils.getInstance().getCallLogUri(context), new String[]{CallLog.Calls.NUMBER, CallLog.Calls._ID},
                    null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            int cursorCount = cursor.getCount();

            ArrayList<String> number = new ArrayList<>();
            String details = "";
            ArrayList<String> deleteNumber = new ArrayList<>();
            int count = 0;
            // The first row seen for a number is kept and later rows with the same number are
            // collected. For example, rows A (id 9), B (id 7), A (id 4) give number [A, B],
            // deleteNumber ["4"], count 1 and details "A".
            for (int i = 0; i < cursorCount; i++) {
                if (cursor.moveToPosition(i)) {
                    String tNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    if (!number.contains(tNumber)) {
                        number.add(tNumber);
                    } else {
                        // The id is read only for repeated numbers; the kept first row's id is
                        // never recorded, so that row cannot be deleted.
                        int id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                        deleteNumber.add(id + "");
                        details += tNumber + "\n";
                        count++;
                    }
                }
            }
            cursor.close();
            // As in the prefix flow, the count picks the singular or plural confirm text and stays
            // empty when nothing repeats.
            String headline = "";
            if (count == 1)
                headline = String.format(getResources().getString(R.string.confirm_to_remove_all_call_logs_one), count);
            else if (count > 1)
                headline = String.format(getResources().getString(R.string.confirm_to_remove_all_call_logs), count);
            final ArrayList<String> deleteNumberList = new ArrayList<>(number.size());
            for (String tNumber : deleteNumber) {
                // Each id becomes its own selection string, such as _ID="4", which is passed with
                // no arguments in the delete below.
                deleteNumberList.add(CallLog.Calls._ID + "=\"" + tNumber + "\"");
            }

            if (count >= 1) {
                new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(headline).setMessage(details).setPositiveButton(
                        getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // One delete call is made per repeated row, using the selection
                                // strings built above.
                                for (String tNumber : deleteNumberList) {
                                    context.getContentResolver().delete(AppUtils.getInstance().getCallLogUri(context), tNumber, null);
                                }
                            }
                        }).setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //do nothing
                    }
                }).create().show();
            } else {
                // Shown when every number in the log appears only once, so there is nothing to
                // remove.
                new MessageDialog(context).show(getResources().getString(R.string.no_item_to_remove),
                        false, 0);
            }
        } else if (oneSimCardRadio.equals(v)) {
            // The radio pairs share no listener logic: each branch writes the value that its
            // button stands for, with true always matching the first radio of its pair as checked
            // in onActivityCreated.
            preferencesEditor.putBoolean("settings_dial_call", true).commit();
        } else if (dualSimCardRadio.equals(v)) {
            preferencesEditor.putBoolean("settings_dial_call", false).commit();
        } else if (globalDataCallLogRadio1.equals(v)) {
            // Uses the same key that onActivityCreated reads, so the radio checked on the next
            // visit reflects this write.
            preferencesEditor.putBoolean("settings_text_global_data_calllog", true).commit();
        } else if (globalDataCallLogRadio2.equals(v)) {
            preferencesEditor.putBoolean("settings_text_global_data_calllog", false).commit();
        } else if (deletePhoneDataRadio1.equals(v)) {
            // Same pattern for the third pair: the first radio stores true and the second stores
            // false under one key.
            preferencesEditor.putBoolean("settings_text_delete_phone_data", true).commit();
        } else if (deletePhoneDataRadio2.equals(v)) {
            preferencesEditor.putBoolean("settings_text_delete_phone_data", false).commit();
        }
    }
}
