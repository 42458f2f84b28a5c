/*
 * Lists the recorded call files in the configured recording subdirectory and lets the user act on
 * them: filter by name, reorder, open, dial, text, share, rename, delete, email, edit, and merge
 * WAV files. Each change ends in refreshList, which posts loadFiles to the main thread. loadFiles
 * rebuilds filePaths from the current fileFilter and comparator and installs a new
 * RecordingsAdapter, so a list row's position is an index into filePaths. onText and onValue
 * replace the filter or the comparator and then reload. A merge runs on a worker thread that
 * reports back through handler, and it stops when onPause clears mergeEnabled.
 */
package yourapp.sunultimate.callrecorder_en.filelist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import yourapp.sunultimate.callrecorder_en.Home;
import yourapp.sunultimate.callrecorder_en.MailSettings;
import yourapp.sunultimate.callrecorder_en.R;
import yourapp.sunultimate.callrecorder_en.callbacks.TextCallback;
import yourapp.sunultimate.callrecorder_en.callbacks.ValueCallback;
import yourapp.sunultimate.callrecorder_en.dialog.MessageDialog;
import yourapp.sunultimate.callrecorder_en.edit16.AudioEditActivity16;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;
import yourapp.sunultimate.callrecorder_en.tools.Logger;
import yourapp.sunultimate.callrecorder_en.tools.RecordDirectory;
import yourapp.sunultimate.callrecorder_en.work.YourMailServiceManually;
import yourapp.sunultimate.callrecorder_en.work.recording.WavMerger;

/**
 * The host activity must be Home, because onActivityCreated casts to it. The long-click listener
 * is only registered below Honeycomb; from Honeycomb on, the modal multi-choice callback takes
 * long presses.
 */
public class RecordListFragment extends ListFragment implements AdapterView.OnItemLongClickListener, TextCallback, ValueCallback {

    private static final String TAG = RecordListFragment.class.getName();


    /**
     * Host activity, used for every dialog, resource lookup and intent; it is set in
     * onActivityCreated, so nothing here works before that call.
     */
    private Home home;

    /**
     * Replaced on every loadFiles call. It is null when the directory has no matching files or
     * storage is not writable, which is why the action-mode code checks it for null.
     */
    private RecordingsAdapter adapter;
    /**
     * Shared, mutable search text. The non-empty filter from onText reads this buffer on every
     * accept call, so it always compares against the buffer's current contents.
     */
    private StringBuffer filterText;

    /**
     * Absolute paths in displayed order; row n of the list is filePaths.get(n). It is replaced as
     * a whole by loadFiles and is null until the first load has run.
     */
    private List<String> filePaths;
    /**
     * Decides which directory entries are listed; it also limits what the delete-some and
     * delete-all dialogs see.
     */
    private FileFilter fileFilter;
    /**
     * Display order of filePaths, swapped by onValue. The selection delete dialog also uses it, so
     * its numbering matches the list order.
     */
    private Comparator<String> comparator;

    /**
     * Set to true when any checkbox in the merge dialog changes. The merge loop only runs while it
     * is true. onPause, the cancel and re-sort buttons, and the end of a merge all reset it.
     */
    private boolean mergeEnabled;
    /**
     * Name order for the merge dialog; the neutral button flips it and reopens the dialog.
     */
    private boolean descending;
    /**
     * Created on the main thread in showMergeDialog, so the worker thread can post progress and
     * result dialogs back to the UI.
     */
    private Handler handler = null;
    private ProgressDialog progressDialog = null;
    /**
     * Cleared when the progress dialog is cancelled, which ends the merge loop after the pass in
     * progress.
     */
    private boolean mergeContinue = true;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        filterText = new StringBuffer("");
        // Default filter: every named entry except the .nomedia marker that loadFiles creates in
        // the directory.
        fileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname != null && !TextUtils.isEmpty(pathname.getName()) && !pathname.getName().equals(".nomedia");
            }
        };
        home = (Home) getActivity();
        // Newest first. For example, a file modified at 2000 ms and one at 1000 ms compare as -1,
        // so the 2000 ms file comes first.
        comparator = new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                File f1 = new File(lhs);
                File f2 = new File(rhs);
                if (f1.lastModified() > f2.lastModified()) {
                    return -1;
                } else if (f1.lastModified() < f2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };
        // Loading is only posted here, so the choice mode set below is in place before the adapter
        // arrives.
        refreshList();
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        // Modal multi-select needs MultiChoiceModeListener, which exists from Honeycomb on; older
        // devices fall back to long-press dialling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getListView().setMultiChoiceModeListener(new MultiChoiceCallback());
        } else {
            getListView().setOnItemLongClickListener(this);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the ListFragment attaches the returned view itself.
        return inflater.inflate(R.layout.content_list, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        String path;
        // filePaths can be null before the first load, or shorter than the list if a reload
        // replaced it; in both cases the click is logged and ignored.
        try {
            path = filePaths.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG + e.getMessage());
            return;
        }
        final File file = new File(path);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(home);
        String[] items;
        // Above API 15 the menu has a twelfth entry, audio edit, so switch case 11 can only be
        // reached on those devices.
        if (Build.VERSION.SDK_INT > 15) {
            items = new String[]{
                    home.getResources().getString(R.string.number_index),
                    home.getResources().getString(R.string.open_play),
                    home.getResources().getString(R.string.call),
                    home.getResources().getString(R.string.send_sms),
                    home.getResources().getString(R.string.share),
                    home.getResources().getString(R.string.rename),
                    home.getResources().getString(R.string.merge_files),
                    home.getResources().getString(R.string.delete_file),
                    home.getResources().getString(R.string.delete_some),
                    home.getResources().getString(R.string.delete_all),
                    home.getResources().getString(R.string.email_file),
                    home.getResources().getString(R.string.audio_edit)
            };
        } else {
            items = new String[]{
                    home.getResources().getString(R.string.number_index),
                    home.getResources().getString(R.string.open_play),
                    home.getResources().getString(R.string.call),
                    home.getResources().getString(R.string.send_sms),
                    home.getResources().getString(R.string.share),
                    home.getResources().getString(R.string.rename),
                    home.getResources().getString(R.string.merge_files),
                    home.getResources().getString(R.string.delete_file),
                    home.getResources().getString(R.string.delete_some),
                    home.getResources().getString(R.string.delete_all),
                    home.getResources().getString(R.string.email_file),
            };
        }

        // The title shows the file name and its formatted size. The index of the chosen item
        // equals the switch case below, so the order of the items arrays and the case numbers must
        // change together.
        alertDialog.setTitle(file.getName() + " " + AppUtils.getInstance().formatSize(file.length())).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Case 0 reduces the contact name resolved from the file name to digits.
                        // If the search box is visible, that text goes into the box, whose own
                        // listener presumably filters. Otherwise onText applies the filter
                        // directly.
                        if (home.searchEditText != null && home.searchEditText.getVisibility() == View.VISIBLE) {
                            home.searchEditText.setText(AppUtils.getInstance().stripNonDigits(AppUtils.getInstance().resolveContactName(file.getName(), home)));
                        } else {

                            onText(AppUtils.getInstance().stripNonDigits(AppUtils.getInstance().resolveContactName(file.getName(), home)));
                        }
                        break;
                    case 1:
                        Intent intent = null;
                        // From API 24 a file URI cannot be handed to another app, so a
                        // FileProvider content URI with read permission is used. Before that, a
                        // plain file URI is used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent = new Intent().setAction (Intent.ACTION_VIEW)
                                    .setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION )
                                    .setDataAndType( FileProvider.getUriForFile(home, "yourapp.sunultimate.callrecorder_en.provider", file), AppUtils.getInstance().getMimeType(file));
                        } else {
                            intent = new Intent().setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), AppUtils.getInstance().getMimeType(file));
                        }

                        // If no app can view the file type, a message is shown instead of starting
                        // the activity.
                        if (intent.resolveActivity(home.getPackageManager()) != null) {
                            home.startActivity(intent);
                        } else {
                            new MessageDialog(home).show(home.getResources().getString(R.string.nomediaplayer), false, R.drawable.ic_action_about);
                        }
                        break;
                    case 2:
                        // Case 2 dials the digits taken from the resolved contact name of the
                        // file.
                        String linkMan = AppUtils.getInstance().stripNonDigits(AppUtils.getInstance().resolveContactName(file.getName(), home));
                        AppUtils.getInstance().startDial(home, linkMan);
                        break;
                    case 3:
                        String sendSMS = AppUtils.getInstance().stripNonDigits(AppUtils.getInstance().resolveContactName(file.getName(), home));
                        // Case 3 opens an SMS composer addressed to those digits through an sms:
                        // URI.
                        Intent sendto = new Intent(
                                Intent.ACTION_SENDTO, Uri.parse("sms:" + sendSMS));
                        if(sendto.resolveActivity(home.getPackageManager())!=null) {
                            home.startActivity(sendto);
                        }else{
                            new MessageDialog(home).show(home.getResources().getString(R.string.no_action_support), false, 0);
                        }

                        break;
                    case 4:
                        Intent newintent = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The same content URI goes in both the data and EXTRA_STREAM, with
                            // the wildcard type, so any app that accepts a stream can be offered.
                            Uri shared = FileProvider.getUriForFile(home, "yourapp.sunultimate.callrecorder_en.provider", file);
                            newintent = new Intent().setAction (Intent.ACTION_SEND)
                                    .setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION )
                                    .setDataAndType( shared, "*/*").putExtra(Intent.EXTRA_STREAM, shared);
                        } else {
                            // Before API 24 the raw file URI goes in the data and in EXTRA_STREAM;
                            // from API 24 the provider's content URI does.
                            newintent = new Intent().setAction(Intent.ACTION_SEND).setDataAndType(Uri.fromFile(file),"*/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                        if(newintent.resolveActivity(home.getPackageManager())!=null){
                            home.startActivity(newintent);
                        }else{
                            new MessageDialog(home).show(home.getResources().getString(R.string.no_action_support), false, 0);
                        }

                        break;
                    case 5:
                        LayoutInflater layoutInflater = home.getLayoutInflater();
                        // The rename dialog starts with the current name so the user can edit it
                        // in place.
                        View view = layoutInflater.inflate(R.layout.dialog_input, null);
                        final EditText fileName = (EditText) view.findViewById(R.id.input_name);
                        fileName.setText(file.getName());
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(home);
                        dialogBuilder.setView(view).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Leading and trailing spaces are trimmed. The new name is joined
                                // directly to the parent path, so a name containing separators
                                // points into another directory.
                                String newFileName = fileName.getText().toString().trim();
                                String parentPath = file.getParentFile().getPath() + File.separator;
                                // When the target already exists as a regular file, an overwrite
                                // confirmation is needed, unless the target is this same file by
                                // name.
                                if (new File(parentPath + newFileName).exists() && new File(parentPath + newFileName).isFile()) {
                                    // Names equal ignoring case are treated as the same file, and
                                    // the branch does nothing. For example, renaming a.wav to
                                    // A.WAV while A.WAV exists shows no dialog and renames
                                    // nothing; renaming a.wav to b.wav while b.wav exists asks
                                    // first.
                                    if (!newFileName.toLowerCase(Locale.US).equals(file.getName().toLowerCase(Locale.US)) && !newFileName.toUpperCase(Locale.US).equals(file.getName().toUpperCase(Locale.US))) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(home);
                                        alertDialog.setMessage(home.getResources().getString(R.string.rename_exit_tip)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The rename runs only after confirmation. Success
                                                // shows a message and reloads the list; a failed
                                                // renameTo shows nothing.
                                                if (file.renameTo(new File(parentPath + newFileName))) {
                                                    new MessageDialog(home).show(home.getResources().getString(R.string.rename_ok), false, 0);
                                                    refreshList();
                                                }
                                            }
                                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).create().show();
                                    }
                                } else {
                                    // No file is in the way, so the rename runs at once; a false
                                    // result from renameTo is silent.
                                    if (file.renameTo(new File(parentPath + newFileName))) {
                                        new MessageDialog(home).show(home.getResources().getString(R.string.rename_ok), false, 0);
                                        refreshList();
                                    }
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        dialogBuilder.create().show();
                        break;
                    case 6:
                        // Case 6 opens the merge picker in the current name order.
                        showMergeDialog(descending);
                        break;
                    case 7:
                        // Case 7 confirms, then deletes the clicked entry unless it is a
                        // directory. The title carries the name and size, and the result message
                        // reports success or failure.
                        if (file == null || !file.isDirectory()) {
                            new AlertDialog.Builder(home).setIcon(android.R.drawable.ic_dialog_alert).setTitle(home.getResources().getString(R.string.confirm_to_delete))
                                    .setMessage(file.getName() + " " + AppUtils.getInstance().formatSize(file.length())).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (file.delete()) {
                                        new MessageDialog(home).show(home.getResources().getString(R.string.delete_successful), false, 0);
                                        refreshList();
                                    } else {
                                        new MessageDialog(home).show(home.getResources().getString(R.string.delete_failed), false, 0);
                                    }
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                        }
                        break;
                    case 8:
                        // Case 8 lists the recording directory with the current fileFilter, so
                        // while a search is active only matching files are offered.
                        final File[] fileList = new File(new RecordDirectory(home).rootPath + PreferenceManager.getDefaultSharedPreferences(home).getString("CALL_RECORD_FILE_SAVE_PATH", "Callrecords") + File.separator).listFiles(fileFilter);
                        int fileSize = fileList.length;
                        final CharSequence[] cs = new CharSequence[fileSize];
                        final CharSequence[] fileNames = new CharSequence[fileSize];
                        final ArrayList<String> selectedFileNames = new ArrayList<String>();
                        for (int i = 0; i < fileSize; i++) {
                            // Entries with empty names leave null in both arrays at that index.
                            if (!TextUtils.isEmpty(fileList[i].getName())) {
                                fileNames[i] = fileList[i].getName() + " " + AppUtils.getInstance().formatSize(fileList[i].length());
                                cs[i] = fileList[i].getName();
                            }
                        }
                        new AlertDialog.Builder(home).setIcon(android.R.drawable.ic_menu_delete).setTitle(home.getResources().getString(R.string.select)).setMultiChoiceItems(fileNames, null, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                if (isChecked) {
                                    // The selection is tracked by bare file name. Unchecking
                                    // removes that name, and the list never holds the same name
                                    // twice through this path.
                                    selectedFileNames.add("" + String.valueOf(cs[which]));
                                } else {
                                    if (selectedFileNames.contains("" + String.valueOf(cs[which]))) {
                                        selectedFileNames.remove("" + String.valueOf(cs[which]));
                                    }
                                }
                            }
                        }).setPositiveButton(home.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (String fileName : selectedFileNames) {
                                    // Each chosen name is joined back to the directory path, and
                                    // only regular files are deleted. Individual delete results
                                    // are ignored; the list reloads once at the end.
                                    File file = new File(new RecordDirectory(home).rootPath + PreferenceManager.getDefaultSharedPreferences(home).getString("CALL_RECORD_FILE_SAVE_PATH", "Callrecords") + File.separator + fileName);
                                    if (file.isFile()) {
                                        file.delete();
                                    }
                                }
                                refreshList();
                            }
                        }).setNegativeButton(home.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
                        break;
                    case 9:
                        // Case 9 counts the files the current filter admits. The one-file and
                        // many-file strings are formatted with that count, and the dialog appears
                        // only when the count is at least one.
                        final File[] theWholeList = new File(new RecordDirectory(home).rootPath + PreferenceManager.getDefaultSharedPreferences(home).getString("CALL_RECORD_FILE_SAVE_PATH", "Callrecords") + File.separator).listFiles(fileFilter);

                        String confirmMessage;
                        if (theWholeList.length == 1) {
                            confirmMessage = String.format(home.getResources().getString(R.string.confirm_to_delete_all_one), theWholeList.length);
                        } else {
                            confirmMessage = String.format(home.getResources().getString(R.string.confirm_to_delete_all), theWholeList.length);
                        }
                        if (theWholeList.length >= 1)
                            new AlertDialog.Builder(home).setIcon(android.R.drawable.ic_dialog_alert).setTitle(confirmMessage).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion of the whole list is gated on whether the clicked
                                    // file is writable. Each entry that is a regular file is then
                                    // deleted, and the list reloads either way.
                                    if (file.canWrite()) {
                                        for (File f : theWholeList) {
                                            if (f.isFile()) {
                                                f.delete();
                                            }
                                        }
                                    }
                                    refreshList();
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                        break;
                    case 10:

                        // Case 10 needs a network connection and the mail switch stored in
                        // mail_sent_preference, which defaults to off. When the switch is on,
                        // YourMailServiceManually receives the file's absolute path under the key
                        // name. When it is off, the user is offered the mail settings.
                        if (AppUtils.getInstance().isNetworkAvailable(home)) {
                            SharedPreferences share = home.getSharedPreferences("mail_sent_preference", Context.MODE_PRIVATE);
                            if (share.getBoolean("settings_mail_close_open", false)) {
                                Intent yourMailService = new Intent(home.getApplicationContext(), YourMailServiceManually.class);
                                yourMailService.putExtra("name", file.getAbsolutePath());
                                home.startService(yourMailService);
                            } else {
                                new AlertDialog.Builder(home).setMessage(home.getResources().getString(R.string.recorder_disabled_tip)).setPositiveButton(home.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // opens the mail settings screen through the fragment
                                        RecordListFragment.this.startActivity(new Intent(home, MailSettings.class));
                                    }
                                }).create().show();
                            }

                        } else {
                            new MessageDialog(home).show(home.getResources().getString(R.string.network_is_not_available), false, 0);
                        }
                        break;

                    case 11:
                        // Case 11 sends the file path as data, with an explicit class name, to the
                        // in-app editor activity, so the custom action only serves to carry the
                        // data.
                        Intent ringdroid =  new Intent ( "com.ringdroid.action.EDIT", Uri.parse(file.getAbsolutePath() ));
                        ringdroid.setClassName ("yourapp.sunultimate.callrecorder_en" , AudioEditActivity16.class.getName());

                        if(ringdroid.resolveActivity(home.getPackageManager())!=null) {
                            home.startActivity(ringdroid);
                        }else{
                            new MessageDialog(home).show(home.getResources().getString(R.string.no_action_support), false, 0);
                        }
                        break;
                    default:
                }
            }

        });
        alertDialog.create().show();


    }


    @Override
    public void onValue(int value) {
        switch (value) {
            case 0:
                comparator = new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        // Paths are compared whole, but every entry lives in the same directory,
                        // so this is file-name order, with upper case before lower case.
                        return lhs.compareTo(rhs);
                    }
                };
                refreshList();
                break;
            case 1:
                comparator = new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return rhs.compareTo(lhs);
                    }
                };
                refreshList();
                break;
            case 2:
                // Oldest first. For example, lhs modified at 2000 ms and rhs at 1000 ms returns 1,
                // so the 1000 ms file comes first.
                comparator = new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        File f1 = new File(lhs);
                        File f2 = new File(rhs);
                        if (f1.lastModified() > f2.lastModified()) {
                            return 1;
                        } else if (f1.lastModified() < f2.lastModified()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                };
                refreshList();
                break;
            case 3:
                // The arguments are swapped, so the newer file sorts first; this is the same order
                // as the default comparator.
                comparator = new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        File f1 = new File(rhs);
                        File f2 = new File(lhs);
                        if (f1.lastModified() > f2.lastModified()) {
                            return 1;
                        } else if (f1.lastModified() < f2.lastModified()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                };
                refreshList();
                break;
            case 4:
                // The arguments are swapped, so this is smallest first. For example, if lhs is 10
                // bytes and rhs is 50 bytes, f1 (rhs) is larger, the result is -1, and the 10-byte
                // file leads.
                comparator = new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        File f1 = new File(rhs);
                        File f2 = new File(lhs);
                        if (f1.length() > f2.length()) {
                            return -1;
                        } else if (f1.length() < f2.length()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                };
                refreshList();
                break;
            case 5:
                // Largest first. A 50-byte lhs against a 10-byte rhs returns -1, so the 50-byte
                // file leads.
                comparator = new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        File f1 = new File(lhs);
                        File f2 = new File(rhs);
                        if (f1.length() > f2.length()) {
                            return -1;
                        } else if (f1.length() < f2.length()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                };
                refreshList();
                break;
        }
    }

    @Override
    public void onText(String text) {
        // The buffer is reset in place rather than replaced, because the filter built below keeps
        // reading this same object.
        filterText.setLength(0);
        filterText.append(text);
        if (TextUtils.isEmpty(filterText)) {
            // Empty text restores the default filter, which lists everything except .nomedia.
            fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname != null && !TextUtils.isEmpty(pathname.getName()) && !pathname.getName().equals(".nomedia");
                }
            };
        } else {
            // The match is a case-insensitive substring test using Locale.US. For example, the
            // text 555 matches call_5551234.wav. This filter does not exclude entries with empty
            // names.
            fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().toLowerCase(Locale.US).contains(filterText.toString().toLowerCase(Locale.US)) && !pathname.getName().equals(".nomedia");
                }
            };
        }
        refreshList();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        File file;
        try {
            file = new File(filePaths.get(position));
        } catch (Exception e) {
            Logger.log(TAG + e.getMessage());
            return false;
        }
        String linkMan = AppUtils.getInstance().stripNonDigits(AppUtils.getInstance().resolveContactName(file.getName(), home));
        AppUtils.getInstance().startDial(home, linkMan);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mergeEnabled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Modal multi-select for Honeycomb and later. It tracks the checked rows, updates the title
     * with the count, and offers select-all and a confirmed bulk delete.
     */
    private class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {
        /**
         * Row positions stored as strings and created anew for each action mode. The TreeSet
         * orders them as text, so "10" comes before "2"; the delete path re-sorts by comparator
         * anyway.
         */
        private TreeSet<String> checkedItems;

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_select_all_file:
                    selectAll(mode);
                    return true;
                case R.id.action_delete_file:

                    // Paths of the checked rows are captured in a list owned by this click, so the
                    // deferred deletion does not depend on checkedItems, which is cleared when the
                    // mode ends.
                    final List<String> theWholeList = new ArrayList<>();
                    int count = 0;
                    final StringBuilder fileInfoString = new StringBuilder();
                    try {
                        for (String key : checkedItems) {
                            // A position that no longer exists in filePaths throws; the delete is
                            // then dropped and the action is reported as not handled.
                            String filePath = filePaths.get(Integer.valueOf(key));
                            File file = new File(filePath);
                            theWholeList.add(file.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(TAG + e.getMessage());
                        return false;
                    }

                    // Sorting with the list's comparator numbers the confirmation lines in the
                    // same order the user sees.
                    Collections.sort(theWholeList, comparator);
                    for (String value : theWholeList) {
                        count++;
                        File f = new File(value);
                        // Each line reads "(n)", then the media duration, the name and the size,
                        // followed by a blank line. For example, three files give entries numbered
                        // (1) to (3).
                        fileInfoString.append("(").append(count).append(")").append(AppUtils.getInstance().getMediaDuration(home, f)).append(" ").append(f.getName()).append(" ").append(AppUtils.getInstance().formatSize(f.length())).append("\n\n");
                    }

                    String confirmMessage;
                    if (theWholeList.size() == 1) {
                        confirmMessage = String.format(home.getResources().getString(R.string.confirm_to_delete_all_one), theWholeList.size());
                    } else {
                        confirmMessage = String.format(home.getResources().getString(R.string.confirm_to_delete_all), theWholeList.size());
                    }
                    // The confirmation appears only when at least one row was resolved. Its title
                    // uses the same one-file and many-file strings as delete-all.
                    if (theWholeList.size() >= 1)
                        new AlertDialog.Builder(home).setIcon(android.R.drawable.ic_dialog_alert).setTitle(confirmMessage).setMessage(fileInfoString.toString()).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion and reload are posted, so they run after the dialog
                                // callback returns. Only regular files are removed.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (String value : theWholeList) {
                                            File file = new File(value);
                                            if (file.isFile()) {
                                                file.delete();
                                            }
                                        }
                                        theWholeList.clear();
                                        refreshList();
                                    }
                                });
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                    // The dialog has already copied the text, so the builder can be cleared. The
                    // mode ends right away while the confirmation stays on screen.
                    fileInfoString.setLength(0);
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            home.getMenuInflater().inflate(R.menu.menu_long_press, menu);
            checkedItems = new TreeSet<>();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Emptying the set leaves the next mode starting with no selection.
            checkedItems.clear();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            if (checked) {
                checkedItems.add(Integer.toString(position));
            } else {
                checkedItems.remove(Integer.toString(position));
            }
            mode.setTitle(home.getResources().getString(R.string.selected) + checkedItems.size());
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        // checks every row, or ends the action mode when all rows are already checked
        private void selectAll(ActionMode mode) {

            // Without a mode or an adapter there is nothing to select.
            if (mode == null || adapter == null) {
                return;
            }
            int itemCount = adapter.getCount();
            // Select-all works as a toggle: when every row is already checked, it ends the mode,
            // which clears the selection.
            if (checkedItems != null && checkedItems.size() == itemCount) {
                mode.finish();
                return;
            }
            ListView listView;
            try {
                listView = getListView();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(TAG + e.getMessage());
                return;
            }
            for (int i = 0; i < itemCount; i++) {
                // Each setItemChecked call fires onItemCheckedStateChanged, so checkedItems and
                // the title follow row by row.
                listView.setItemChecked(i, true);
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }

    /**
     * Synchronized so that two overlapping reloads do not interleave their writes to filePaths and
     * adapter. If storage is not writable, the list is emptied and a message is shown.
     */
    private synchronized void loadFiles(String path) throws IOException {
        RecordDirectory sd = new RecordDirectory(home);
        if (!sd.isWritable) {
            adapter = null;
            setListAdapter(adapter);
            new MessageDialog(home).show(home.getResources().getString(R.string.sdcard_unavailable), false, 0);
            return;
        }
        File file = sd.getSubDirectory(path);
        // Creates the .nomedia marker in the recording directory, which is why both filters leave
        // that name out.
        sd.createFile(".nomedia", path);
        filePaths = new ArrayList<>();
        // listFiles applies the current filter. A null or empty result sets a null adapter, which
        // shows the empty list.
        File[] files = file.listFiles(fileFilter);
        if (files != null && files.length > 0) {
            for (File f : files) {
                filePaths.add(f.getAbsolutePath());
            }

            // Sorting happens before the adapter is built, so adapter rows and filePaths share one
            // order.
            Collections.sort(filePaths, comparator);
            adapter = new RecordingsAdapter(home, this, filePaths);
            setListAdapter(adapter);
        } else {
            adapter = null;
            setListAdapter(adapter);
        }
    }

    private void refreshList() {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadFiles(PreferenceManager.getDefaultSharedPreferences(home).getString("CALL_RECORD_FILE_SAVE_PATH", "Callrecords"));
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(TAG + e.getMessage());
                }
            }
        });
        // This runs at once, before the posted load, and keeps new rows starting at the top.
        getListView().setStackFromBottom(false);
    }

    private void showMergeDialog(boolean sortDescending) {

        handler = new Handler();
        final RecordDirectory sd = new RecordDirectory(home);
        final List<String> fileNames = new ArrayList<String>();
        File file1 = new File(sd.rootPath + PreferenceManager.getDefaultSharedPreferences(home).getString("CALL_RECORD_FILE_SAVE_PATH", "Callrecords") + File.separator);
        // The filter also collects the matching names as it runs, so fileNames and length describe
        // the same set of .wav files.
        final int length = file1.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().endsWith(".wav") ) {
                    fileNames.add(pathname.getName());
                    return true;
                } else {
                    return false;
                }
            }
        }).length;

        if (length > 0) {
            // Plain string order on names. For example, a.wav, b.wav and c.wav ascending become
            // c.wav, b.wav and a.wav when descending.
            if (sortDescending) {
                Collections.sort(fileNames, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {

                        return rhs.compareTo(lhs);
                    }
                });
            } else {
                Collections.sort(fileNames, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
            }
            // cs holds the labels with sizes, values holds the bare names, and checkedItems holds
            // the chosen name at its index or null, so the merge order follows the list order.
            final CharSequence[] values = new CharSequence[length];
            final CharSequence[] cs = new CharSequence[length];
            final CharSequence[] checkedItems = new CharSequence[length];
            for (int i = 0; i < length; i++) {
                cs[i] = fileNames.get(i) + " " + AppUtils.getInstance().formatSize(new File(sd.rootPath + PreferenceManager.getDefaultSharedPreferences(home).getString("CALL_RECORD_FILE_SAVE_PATH", "Callrecords") + File.separator + fileNames.get(i)).length());
                values[i] = fileNames.get(i);
            }

            final List<String> pending = new ArrayList<>();
            final List<String> trashList = new ArrayList<String>();
            new AlertDialog.Builder(home).setTitle(home.getResources().getString(R.string.select)).setIcon(android.R.drawable.ic_menu_info_details).setMultiChoiceItems(cs, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Any toggle sets mergeEnabled, even one that leaves nothing checked; with
                    // fewer than two files pending, the loop simply does not run.
                    if (isChecked) {
                        checkedItems[which] = values[which];
                    } else {
                        checkedItems[which] = null;
                    }
                    mergeEnabled = true;

                }
            }).setPositiveButton(home.getResources().getString(R.string.file_merge_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // If no checkbox changed since the dialog opened, the merge button does
                    // nothing.
                    if (mergeEnabled) {
                        Logger.log(TAG + "合并");

                        final WavMerger wavMerger = new WavMerger();

                        // Full paths are queued in the displayed name order, which is also the
                        // order the audio is joined in.
                        for (int i = 0; i < length; i++) {
                            if (checkedItems[i] != null)
                                pending.add(sd.rootPath + PreferenceManager.getDefaultSharedPreferences(home).getString("CALL_RECORD_FILE_SAVE_PATH", "Callrecords") + File.separator + String.valueOf(checkedItems[i]));
                        }

                        final StringBuffer stringBuffer = new StringBuffer("");

                        // Merging does file work, so it runs off the main thread. UI work goes
                        // through handler, created on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // The progress dialog is posted to handler, and so is the final
                                // dismiss, so the dialog is shown before it is dismissed.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog = new ProgressDialog(home, 0);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                        progressDialog.setMessage(".....");
                                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                mergeContinue = false;
                                            }
                                        });
                                        progressDialog.show();
                                    }
                                });

                                // Reset for each merge run, so a cancel from an earlier run has no
                                // effect here.
                                mergeContinue = true;
                                // merges the first two pending files into one, deleting the previous intermediate results
                                while (pending.size() >= 2 && mergeEnabled) {

                                    // The previous pass's output is an intermediate file by this
                                    // point, so it is queued for deletion before the next output
                                    // is made.
                                    if (!stringBuffer.toString().equals("")) {

                                        trashList.add(stringBuffer.toString());
                                    }
                                    stringBuffer.setLength(0);
                                    // Each pass writes a new file named with the merge label, an
                                    // underscore, the current milliseconds and .wav, into the
                                    // recording directory.
                                    String merged = wavMerger.mergeWavFiles(pending.get(0), pending.get(1), sd.rootPath + PreferenceManager.getDefaultSharedPreferences(home).getString("CALL_RECORD_FILE_SAVE_PATH", "Callrecords") + File.separator + home.getResources().getString(R.string.file_merge_now) + "_" + System.currentTimeMillis() + ".wav");
                                    // A failed pass ends the merge with its message and no result.
                                    if (merged == null) {
                                        pending.clear();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                new MessageDialog(home).show(home.getResources().getString(R.string.merge_failed), false, 0);
                                            }
                                        });
                                        break;
                                    }
                                    stringBuffer.append(merged);
                                    // The two inputs are replaced by their output. For example,
                                    // with A, B and C selected: pass 1 makes M1 from A and B,
                                    // leaving M1 and C; pass 2 queues M1, makes M2, leaves only M2
                                    // and deletes M1.
                                    pending.remove(0);
                                    pending.remove(0);
                                    pending.add(0, stringBuffer.toString());
                                    Logger.log(TAG + "合并完成的文件名为：" + stringBuffer.toString());
                                    // trashList is never emptied, so each pass tries again to
                                    // delete every intermediate queued so far.
                                    for (String fileName : trashList) {
                                        Logger.log(TAG + "需要删除的文件名为：" + fileName);
                                        new File(fileName).delete();
                                    }
                                    if (!mergeContinue) {
                                        break;
                                    }
                                }
                                // Leaving the screen calls onPause() and sets mergeEnabled to false,
                                // so the loop stops after its current pass; the dialog is
                                // still dismissed, the last result shown and the list
                                // refreshed.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        // The first pending path is shown by name. With one file
                                        // selected, no pass runs and that original name is shown;
                                        // after a failure the list is empty and nothing extra
                                        // appears.
                                        if (pending != null && !pending.isEmpty())
                                            new MessageDialog(home).show(new File(pending.get(0)).getName(), false, 0);
                                        refreshList();
                                        // Cleared after the UI update, so a new merge needs a
                                        // fresh checkbox change.
                                        mergeEnabled = false;
                                    }
                                });
                            }
                        }).start();

                    }
                }
            }).setNegativeButton(home.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling clears mergeEnabled so a later dialog has to be touched again
                    // before it can merge.
                    mergeEnabled = false;
                }
            }).setNeutralButton("\u2191\u2193", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Flips the name order and reopens the picker; any selection made in this
                    // dialog is discarded.
                    mergeEnabled = false;
                    descending = !descending;
                    showMergeDialog(descending);

                }
            }).create().show();

        } else {
            // With no WAV files in the directory, only a message is shown.
            new MessageDialog(home).show(home.getResources().getString(R.string.no_wav_files_to_merge), false, 0);
        }
    }
}
