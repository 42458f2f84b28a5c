/*
 * Offers a dialog for recovering raw recordings in the record root folder. It lists files whose
 * names are exactly 13 digits, then lets the user either rebuild each chosen file as a WAV in the
 * save folder or delete the chosen files. showRepairDialog creates the Handler that the worker
 * threads use for progress, results and errors, so it must run on a thread with a Looper. Each
 * button starts one background thread, and these threads share the keepRunning flag and the
 * progressDialog field. Repair writes a fresh 44-byte header for mono 16-bit 8000 Hz PCM, followed
 * by the source bytes after their first 44.
 */
package yourapp.sunultimate.callrecorder_en.work.recording;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import yourapp.sunultimate.callrecorder_en.R;
import yourapp.sunultimate.callrecorder_en.dialog.MessageDialog;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;
import yourapp.sunultimate.callrecorder_en.tools.Logger;
import yourapp.sunultimate.callrecorder_en.tools.RecordDirectory;

public class FileRepairHelper {
    private static final String TAG = FileRepairHelper.class.getName();
    /**
     * Together with SAMPLE_RATE this fixes the format of repaired files: 16 bits at 8000 Hz mono
     * gives a byte rate of 16,000 per second.
     */
    private static int BITS_PER_SAMPLE = 16;
    private static int SAMPLE_RATE = 8000;
    private Context context = null;
    private Handler handler = null;
    /**
     * The progress dialog's cancel listener clears this flag on the UI thread. The worker polls it
     * only after finishing a file, so cancelling stops work between files, not in the middle of
     * one.
     */
    private boolean keepRunning = true;
    private ProgressDialog progressDialog = null;

    private RecordDirectory recordDirectory = null;

    // set when the checked items change; the buttons only act when it is set
    private boolean selectionChanged = false;

    public FileRepairHelper(Context context) {
        this.context = context;
    }

    /**
     * Writes the standard layout: RIFF tag and size, WAVE, then a 16-byte fmt chunk. That chunk
     * holds format 1 (PCM), channel count, sample rate, byte rate, block align and bits per
     * sample. The data tag and size come last. Block align for mono is 1 × 16 / 8 = 2, and sizes
     * are cast to int.
     */
    private void writeWavHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException {
        // 44-byte PCM WAV header, little-endian
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) totalDataLen).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
        header.putInt((int) longSampleRate).putInt((int) byteRate);
        header.putShort((short) (channels * BITS_PER_SAMPLE / 8)).putShort((short) BITS_PER_SAMPLE);
        header.put("data".getBytes()).putInt((int) totalAudioLen);

        out.write(header.array(), 0, 44);
    }

    /**
     * Builds a new RecordDirectory and Handler on every call, so the Handler belongs to the Looper
     * of whichever thread calls this method.
     */
    public void showRepairDialog() {
        this.recordDirectory = new RecordDirectory(this.context);
        this.handler = new Handler();
        // Without a writable record directory, only a message is shown and no list dialog is
        // built.
        if (!this.recordDirectory.isWritable) {
            new MessageDialog(this.context).show(this.context.getResources().getString(R.string.sdcard_unavailable), false, 0);
            return;
        }
        final File f = new File(this.recordDirectory.rootPath);
        final List<String> items = new ArrayList<>();
        // raw recordings are files with 13-digit numeric names
        FileFilter filter = new FileFilter() {
            public boolean accept(File pathname) {
                if (pathname != null && pathname.isFile() && TextUtils.isDigitsOnly(pathname.getName()) && 13 == pathname.getName().length()) {
                    // The filter fills items as a side effect, so items holds exactly the accepted
                    // names, in the order listFiles offered them, matching the count taken next.
                    items.add(pathname.getName());
                    return true;
                }
                return false;
            }
        };
        // len is the number of accepted files and sizes every per-item array. With no matches,
        // execution skips to the no-files message at the end.
        final int len = f.listFiles(filter).length;
        if (len > 0) {
            final CharSequence[] name = new CharSequence[len];
            final CharSequence[] displayItems = new CharSequence[len];
            // checked[i] holds the raw file name while item i is ticked and null otherwise. Both
            // buttons read this array.
            final CharSequence[] checked = new CharSequence[len];
            for (int i = 0; i < len; i++) {
                // rootPath is joined to the name with no separator, so it is expected to end with
                // one.
                File file = new File(this.recordDirectory.rootPath + items.get(i));
                name[i] = (CharSequence) items.get(i);
                StringBuilder sb = new StringBuilder();
                sb.append(items.get(i));
                sb.append("");
                sb.append(AppUtils.getInstance().formatSize(file.length()));
                sb.append("");
                sb.append(AppUtils.getInstance().createDateFormat().format(Long.valueOf(file.lastModified())));
                // Each row's label combines the file name, its formatted size and its
                // last-modified time.
                displayItems[i] = sb.toString();
            }
            final List<String> selectedNames = new ArrayList<>();
            // Passing null as the initial checked state starts every item unticked, which matches
            // the all-null checked array.
            new AlertDialog.Builder(this.context).setTitle(this.context.getResources().getString(R.string.file_repair)).setIcon(android.R.drawable.ic_menu_save).setMultiChoiceItems(displayItems, null, new DialogInterface.OnMultiChoiceClickListener() {
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        checked[which] = name[which];
                    } else {
                        checked[which] = null;
                    }
                    // Any tick or untick arms the buttons. Each button clears the flag when it
                    // acts, so pressing again without changing the selection does nothing.
                    FileRepairHelper.this.selectionChanged = true;
                }
            }).setPositiveButton(this.context.getResources().getString(R.string.file_repair_now), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int i = 0;
                    if (FileRepairHelper.this.selectionChanged) {
                        FileRepairHelper.this.selectionChanged = false;
                        Logger.log(FileRepairHelper.TAG + "");
                        // Copies the ticked names, in list order, into selectedNames for the
                        // worker thread.
                        while (true) {
                            int i2 = i;
                            if (i2 >= len) {
                                break;
                            }
                            if (checked[i2] != null) {
                                selectedNames.add(checked[i2].toString());
                            }
                            i = i2 + 1;
                        }
                        // Repair runs off the UI thread, and all dialog work is posted to the
                        // handler. Posts run in order, so the progress dialog is shown before the
                        // final dismiss runs, even if the loop finishes first.
                        new Thread(new Runnable() {
                            public void run() {
                                FileRepairHelper.this.handler.post(new Runnable() {
                                    public void run() {
                                        FileRepairHelper.this.progressDialog = new ProgressDialog(FileRepairHelper.this.context, 0);
                                        FileRepairHelper.this.progressDialog.setCanceledOnTouchOutside(false);
                                        FileRepairHelper.this.progressDialog.setMessage(".....");
                                        FileRepairHelper.this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            public void onCancel(DialogInterface dialog) {
                                                FileRepairHelper.this.keepRunning = false;
                                            }
                                        });
                                        FileRepairHelper.this.progressDialog.show();
                                    }
                                });
                                // Reset before the loop so that a cancel left over from an earlier
                                // run does not stop this one at its first file.
                                FileRepairHelper.this.keepRunning = true;
                                StringBuffer fileName = new StringBuffer();
                                for (String str : selectedNames) {
                                    fileName.setLength(0);
                                    fileName.append(str);
                                    final File f = new File(FileRepairHelper.this.recordDirectory.rootPath + fileName.toString());
                                    // An empty raw file has nothing to repair, so it is deleted
                                    // instead and no WAV is written.
                                    if (((int) f.length()) == 0) {
                                        f.delete();
                                    } else {
                                        long j = 36;
                                        long longSampleRate = (long) FileRepairHelper.SAMPLE_RATE;
                                        // 16 × 8000 × 1 / 8 = 16,000 bytes per second. The
                                        // 16,000-byte buffer therefore copies about one second of
                                        // audio per read.
                                        long byteRate = (long) ((((FileRepairHelper.BITS_PER_SAMPLE * FileRepairHelper.SAMPLE_RATE) * 1) / 8));
                                        byte[] data = new byte[16000];
                                        FileInputStream in = null;
                                        FileOutputStream out = null;
                                        try {
                                            // The target path is rootPath, the save-folder
                                            // preference (default Callrecords), a separator, the
                                            // raw name and .wav. An existing file with that name
                                            // is replaced.
                                            File file = new File(FileRepairHelper.this.recordDirectory.rootPath + PreferenceManager.getDefaultSharedPreferences(FileRepairHelper.this.context).getString("CALL_RECORD_FILE_SAVE_PATH", "Callrecords") + File.separator + fileName.toString() + ".wav");
                                            if (file.exists()) {
                                                file.delete();
                                                file.createNewFile();
                                            }
                                            in = new FileInputStream(FileRepairHelper.this.recordDirectory.rootPath + fileName.toString());
                                            out = new FileOutputStream(FileRepairHelper.this.recordDirectory.rootPath + PreferenceManager.getDefaultSharedPreferences(FileRepairHelper.this.context).getString("CALL_RECORD_FILE_SAVE_PATH", "Callrecords") + File.separator + fileName.toString() + ".wav");
                                            // The audio length leaves out the source's own 44
                                            // bytes, and the RIFF size adds 36 for the rest of the
                                            // new header. Example: a 16,044-byte source gives
                                            // 16,000 data bytes and a RIFF size of 16,036, about
                                            // one second of sound.
                                            long totalAudioLen = in.getChannel().size() - 44;
                                            FileRepairHelper.this.writeWavHeader(out, totalAudioLen, totalAudioLen + j, longSampleRate, 1, byteRate);
                                            // skip the 44-byte header of the source file
                                            in.read(new byte[44]);
                                            int count;
                                            while ((count = in.read(data)) != -1) {
                                                out.write(data, 0, count);
                                            }
                                            out.close();
                                            in.close();
                                        } catch (Exception e) {
                                            try {
                                                if (out != null) out.close();
                                                if (in != null) in.close();
                                            } catch (IOException ignored) {
                                            }
                                            final String msg = e.toString();
                                            FileRepairHelper.this.handler.post(new Runnable() {
                                                public void run() {
                                                    new MessageDialog(FileRepairHelper.this.context).show(msg, false, 0);
                                                }
                                            });
                                            break;
                                        }
                                        // Each repaired file reports its .wav name in a separate
                                        // message dialog. The 500 ms pause spaces these messages
                                        // before the next file starts.
                                        final String repaired = fileName.toString() + ".wav";
                                        FileRepairHelper.this.handler.post(new Runnable() {
                                            public void run() {
                                                new MessageDialog(FileRepairHelper.this.context).show(repaired, false, 0);
                                            }
                                        });
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e2) {
                                            Logger.log(FileRepairHelper.TAG + e2.toString());
                                        }
                                    }
                                    // Cancellation is checked after every file, whether that file
                                    // was repaired or deleted for being empty.
                                    if (!FileRepairHelper.this.keepRunning) {
                                        break;
                                    }
                                }
                                // Dismissal is posted after success, failure or cancel alike. The
                                // field is nulled so a later run starts without a stale dialog.
                                FileRepairHelper.this.handler.post(new Runnable() {
                                    public void run() {
                                        if (FileRepairHelper.this.progressDialog != null) {
                                            FileRepairHelper.this.progressDialog.dismiss();
                                            FileRepairHelper.this.progressDialog = null;
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }).setNegativeButton(this.context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Delete is also armed only by a tick change. It reads the checked array
                    // directly rather than selectedNames.
                    if (FileRepairHelper.this.selectionChanged) {
                        FileRepairHelper.this.selectionChanged = false;
                        Logger.log(FileRepairHelper.TAG + "");
                        FileRepairHelper.this.keepRunning = true;
                        new Thread(new Runnable() {
                            public void run() {
                                FileRepairHelper.this.handler.post(new Runnable() {
                                    public void run() {
                                        FileRepairHelper.this.progressDialog = null;
                                        FileRepairHelper.this.progressDialog = new ProgressDialog(FileRepairHelper.this.context, 0);
                                        FileRepairHelper.this.progressDialog.setCanceledOnTouchOutside(false);
                                        FileRepairHelper.this.progressDialog.setMessage(".....");
                                        FileRepairHelper.this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            public void onCancel(DialogInterface dialog) {
                                                FileRepairHelper.this.keepRunning = false;
                                            }
                                        });
                                        FileRepairHelper.this.progressDialog.show();
                                    }
                                });
                                boolean result = false;
                                boolean failed = false;
                                for (int i = 0; i < len; i++) {
                                    if (checked[i] != null) {
                                        // Deletes the raw file itself; no WAV in the save folder
                                        // is touched.
                                        result = new File(FileRepairHelper.this.recordDirectory.rootPath + String.valueOf(checked[i])).delete();
                                        failed |= !result;
                                        // A cancel stops the loop after the current file. Files
                                        // already deleted stay deleted, and the message that
                                        // follows covers only those attempts.
                                        if (!FileRepairHelper.this.keepRunning) {
                                            break;
                                        }
                                    }
                                }
                                // result keeps only the last deletion's outcome, while failed
                                // records any failure, so success needs at least one deletion and
                                // no failures. Example: with three ticked files where the second
                                // cannot be deleted, the failure message appears. If every item
                                // was unticked again, result stays false and the failure message
                                // also appears.
                                if (result && !failed) {
                                    FileRepairHelper.this.handler.post(new Runnable() {
                                        public void run() {
                                            new MessageDialog(FileRepairHelper.this.context).show(FileRepairHelper.this.context.getResources().getString(R.string.delete_successful), false, 0);
                                        }
                                    });
                                } else {
                                    FileRepairHelper.this.handler.post(new Runnable() {
                                        public void run() {
                                            new MessageDialog(FileRepairHelper.this.context).show(FileRepairHelper.this.context.getResources().getString(R.string.delete_failed), false, 0);
                                        }
                                    });
                                }
                                FileRepairHelper.this.handler.post(new Runnable() {
                                    public void run() {
                                        if (FileRepairHelper.this.progressDialog != null) {
                                            FileRepairHelper.this.progressDialog.dismiss();
                                            FileRepairHelper.this.progressDialog = null;
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }).create().show();
            return;
        }
        // Reached when no file in the root folder matched the 13-digit filter.
        new MessageDialog(this.context).show(this.context.getResources().getString(R.string.no_file_repair), false, 0);
    }
}
