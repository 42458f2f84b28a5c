/*
 * Reads and writes name/number entries in the four tables of CallRecordDbHelper, with an int type
 * from 1 to 4 choosing the table. All instances share one static helper, which the first
 * constructor call builds. Each database access takes a lock on getClass(), opens the database,
 * runs one statement or query and closes the database before releasing the lock. removeLastRecord
 * builds on the listing, lookup and delete operations rather than touching the database itself.
 */
package yourapp.sunultimate.callrecorder_en.work.recording;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CallRecordStore {
    /**
     * Static so that every store uses one database helper, including stores created directly
     * rather than through getInstance.
     */
    protected static CallRecordDbHelper dbHelper = null;
    private static CallRecordStore instance = null;

    public CallRecordStore(Context context) {
        // Only the first construction creates the helper; Contexts passed to later constructions
        // are not used.
        if (dbHelper == null) {
            dbHelper = new CallRecordDbHelper(context);
        }
    }

    /**
     * Removes every row in the type's table whose number equals the given one. The number is bound
     * as a parameter rather than joined into the SQL text.
     */
    private void deleteRecordByNumber(int type, String number) {
        String tableName = getTableName(type);
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE  FROM ");
        sb.append(tableName);
        sb.append(" WHERE number=?");
        String sql = sb.toString();
        // Every database access in this class locks on the same object, so one operation cannot
        // close the database while another is still using it.
        synchronized (getClass()) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(sql, new Object[]{String.valueOf(number)});
            db.close();
        }
    }

    /**
     * Returns true as soon as one row with the entry's number is found. Because of the null
     * checks, a missing cursor counts as no match.
     */
    private boolean hasNumber(ContactEntry entry, int type) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(getTableName(type));
        sb.append(" where number=?");
        String sql = sb.toString();
        boolean result = false;
        synchronized (getClass()) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(entry.getNumber())});
            if (cursor != null && cursor.moveToNext()) {
                result = true;
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    /**
     * Types 1 and 2 map to the incoming and outgoing no_record tables, and 3 and 4 map to the
     * incoming and outgoing record tables. Any other value returns the initial empty string.
     */
    private String getTableName(int type) {
        String tableName = "";
        if (type == 1) {
            tableName = "no_record_number_incoming";
        } else if (type == 2) {
            tableName = "no_record_number_outgoing";
        } else if (type == 3) {
            tableName = "record_number_incoming";
        } else if (type == 4) {
            tableName = "record_number_outgoing";
        }
        return tableName;
    }

    /**
     * Lazily creates the single shared store on the first call. Both the method and the inner
     * block lock the class, so two threads cannot each create an instance.
     */
    public static synchronized CallRecordStore getInstance(Context context) {
        CallRecordStore callRecordStore;
        synchronized (CallRecordStore.class) {
            if (instance == null) {
                instance = new CallRecordStore(context);
            }
            callRecordStore = instance;
        }
        return callRecordStore;
    }

    public List<ContactEntry> listRecords(int type) {
        String tableName = getTableName(type);
        synchronized (getClass()) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // There is no selection or ordering, so the list holds every row in the order SQLite
            // returns them. The columns are looked up by name.
            Cursor cursor = db.query(tableName, new String[]{"number", "name"}, null, null, null, null, null);
            List<ContactEntry> list = new ArrayList<>();
            int rows = cursor.getCount();
            for (int i = 0; i < rows; i++) {
                cursor.moveToPosition(i);
                // ContactEntry takes the number first, then the name.
                ContactEntry entry = new ContactEntry(cursor.getString(cursor.getColumnIndex("number")), cursor.getString(cursor.getColumnIndex("name")));
                list.add(entry);
            }
            cursor.close();
            db.close();
            return list;
        }
    }

    /**
     * Upserts by number: if any row already has the number, its name is updated; otherwise a new
     * row is inserted. Example: saving (123, Ann) and then (123, Bob) leaves one row, 123 with
     * Bob.
     */
    public void saveRecord(ContactEntry entry, int type) {
        String tableName = getTableName(type);
        StringBuffer sql = new StringBuffer("SELECT * FROM ").append(tableName).append(" WHERE ").append("number").append("=?");
        synchronized (getClass()) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(entry.getNumber())});
            if (cursor.getCount() > 0) {
                sql.setLength(0);
                sql.append("UPDATE ").append(tableName).append(" set ").append("name").append("=? WHERE ").append("number").append("=?");
                // Updates every row that carries this number, so any duplicates all take the new
                // name.
                db.execSQL(sql.toString(), new Object[]{entry.getName(), String.valueOf(entry.getNumber())});
            } else {
                sql.setLength(0);
                sql.append("INSERT INTO ").append(tableName).append("(").append("number").append(",").append("name").append(") VALUES(?,?)");
                db.execSQL(sql.toString(), new Object[]{entry.getNumber(), entry.getName()});
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * Does the same lookup as hasNumber, but is public and takes the type first. The cursor and
     * database are closed in both branches before the result is returned.
     */
    public boolean hasRecord(int type, ContactEntry entry) {
        String tableName = getTableName(type);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE ").append("number").append(" = ?");
        boolean hasRecord;
        synchronized (getClass()) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(entry.getNumber())});
            if (cursor.moveToNext()) {
                hasRecord = true;
                cursor.close();
                db.close();
            } else {
                hasRecord = false;
                cursor.close();
                db.close();
            }
        }
        return hasRecord;
    }

    /**
     * Returns true when the table holds a row matching either entry's number, checked with one
     * query.
     */
    public boolean hasAnyNumber(ContactEntry incomingEntry, ContactEntry outgoingEntry, int type) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(getTableName(type));
        sb.append(" where number=? or number=?");
        String sql = sb.toString();
        boolean result = false;
        synchronized (getClass()) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(incomingEntry.getNumber()), String.valueOf(outgoingEntry.getNumber())});
            if (cursor != null && cursor.moveToNext()) {
                result = true;
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    public void clearTable(int type) {
        String tableName = getTableName(type);
        synchronized (getClass()) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null where clause deletes all rows but keeps the table.
            db.delete(tableName, null, null);
            db.close();
        }
    }

    public void deleteRecord(int type, ContactEntry entry) {
        String tableName = getTableName(type);
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE  FROM ");
        sb.append(tableName);
        sb.append(" WHERE number=?");
        String sql = sb.toString();
        synchronized (getClass()) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(sql, new Object[]{String.valueOf(entry.getNumber())});
            db.close();
        }
    }

    /**
     * Takes the last entry from listRecords, which is the last row SQLite returned. If its number
     * is still found, every row with that number is deleted; otherwise the whole table is cleared.
     * An empty table or a null last entry leaves everything unchanged.
     */
    public void removeLastRecord(int type) {
        new ArrayList();
        List<ContactEntry> list = listRecords(type);
        if (list != null && list.size() > 0) {
            ContactEntry entry = list.get(list.size() - 1);
            if (entry != null) {
                if (hasNumber(entry, type)) {
                    deleteRecordByNumber(type, entry.getNumber());
                } else {
                    clearTable(type);
                }
            }
        }
    }
}
