/*
 * Creates and versions the SQLite database that holds the call-number lists. It has four tables,
 * each with name and number text columns, named for incoming and outgoing calls with record and
 * no_record. Upgrading drops all four tables and creates them again, so stored rows do not survive
 * a version change.
 */
package yourapp.sunultimate.callrecorder_en.work.recording;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import yourapp.sunultimate.callrecorder_en.tools.Logger;

/**
 *  通话录音
 */
public class CallRecordDbHelper extends SQLiteOpenHelper {
    private static final String TAG = CallRecordDbHelper.class.getName();

    public CallRecordDbHelper(Context context) {
        // Opens the fixed database name at schema version 2. Raising this number makes existing
        // installs run onUpgrade.
        this(context, "I_LOVE_YOU", null, 2);
    }

    public CallRecordDbHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 建表
     */
    public void onCreate(SQLiteDatabase db) {
        Logger.log(TAG + "OnCreate");
        // IF NOT EXISTS lets onUpgrade call this method again after its drops without failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS no_record_number_incoming"
                + "(name text, number text)");
        db.execSQL("CREATE TABLE IF NOT EXISTS no_record_number_outgoing"
                + "(name text, number text)");
        db.execSQL("CREATE TABLE IF NOT EXISTS record_number_incoming"
                + "(name text, number text)");
        db.execSQL("CREATE TABLE IF NOT EXISTS record_number_outgoing"
                + "(name text, number text)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS no_record_number_incoming");
        db.execSQL("DROP TABLE IF EXISTS no_record_number_outgoing");
        db.execSQL("DROP TABLE IF EXISTS record_number_incoming");
        db.execSQL("DROP TABLE IF EXISTS record_number_outgoing");
        // Rebuilds the empty tables after the drops, so every existing entry is lost.
        onCreate(db);
    }
}
