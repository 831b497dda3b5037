package com.aldelin.fakecallsms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "CallDB1";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static final String TABLE_CALLS = "call";
    private static final String MY_ID = "id";
    private static final String MY_NAME = "name";
    private static final String MY_NUMBER = "number";
    private static final String MY_IMAGE = "image";
    private static final String MY_TYPE = "type";

    /**
     * The order fixes the cursor indices 0 to 4 that getCallItem reads.
     */
    private static final String[] COLUMNS = {MY_ID, MY_NAME, MY_NUMBER, MY_IMAGE, MY_TYPE};

    @Override
    public void onCreate(SQLiteDatabase db) {

        // AUTOINCREMENT keeps ids from being reused after rows are deleted, so an id refers to at
        // most one entry over time.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_CALLS + " ( " + MY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MY_NAME + " TEXT, " + MY_NUMBER + " TEXT, " + MY_IMAGE + " TEXT, " + MY_TYPE + " INTEGER )";


        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION runs this and deletes every saved entry.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLS);
        this.onCreate(db);
    }

    public void addCallItem(CallItem callItem) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MY_NAME, callItem.getName());
        values.put(MY_NUMBER, callItem.getNumber());
        values.put(MY_IMAGE, callItem.getImage());
        values.put(MY_TYPE, callItem.getType());

        // SQLite assigns the id; any id already in the CallItem is not written, and the returned
        // row id, or -1 on failure, is ignored.
        db.insert(TABLE_CALLS, null, values);


        db.close();
    }

    public CallItem getCallItem(int id) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor =
                db.query(TABLE_CALLS,
                        COLUMNS,
                        " id = ?",
                        new String[]{String.valueOf(id)},
                        null,
                        null,
                        null,
                        null);

        // A row with this id must exist; with no match, moveToFirst leaves no current row and the
        // getString reads below throw.
        if (cursor != null)
            cursor.moveToFirst();


        // The constructor values are temporary, because every field is overwritten from the row
        // just below.
        CallItem callItem = new CallItem(null, null, null, id);

        // Integer columns are read as strings and parsed back to int.
        callItem.setId(Integer.parseInt(cursor.getString(0)));
        callItem.setName(cursor.getString(1));
        callItem.setNumber(cursor.getString(2));
        callItem.setImage(cursor.getString(3));
        callItem.setType(Integer.parseInt(cursor.getString(4)));
        cursor.close();

        return callItem;
    }

    public List<CallItem> getAllCallItems() {
        List<CallItem> callItems = new LinkedList<CallItem>();

        // Sorting by id in descending order lists the newest entries first.
        String query = "SELECT  * FROM " + TABLE_CALLS + "  ORDER BY " + MY_ID + " DESC";


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // On an empty table moveToFirst returns false, and the method returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                CallItem callItem = new CallItem(null, null, null, null);
                callItem.setId(Integer.parseInt(cursor.getString(0)));
                callItem.setName(cursor.getString(1));
                callItem.setNumber(cursor.getString(2));
                callItem.setImage(cursor.getString(3));
                callItem.setType(Integer.parseInt(cursor.getString(4)));

                callItems.add(callItem);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return callItems;
    }

    public int updateCallItem(CallItem callItem) {


        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues values = new ContentValues();
        values.put(MY_NAME, callItem.getName());
        values.put(MY_NUMBER, callItem.getNumber());
        values.put(MY_IMAGE, callItem.getImage());
        values.put(MY_TYPE, callItem.getType());


        // Returns the number of rows changed: 1 when a row has this id, 0 when none does.
        int i = db.update(TABLE_CALLS,
                values,
                MY_ID + " = ?",
                new String[]{String.valueOf(callItem.getId())});


        db.close();

        return i;

    }

    public void deleteCallItem(CallItem callItem) {


        SQLiteDatabase db = this.getWritableDatabase();


        // Only the id is used to match; if no row has it, nothing is deleted.
        db.delete(TABLE_CALLS,
                MY_ID + " = ?",
                new String[]{String.valueOf(callItem.getId())});


        db.close();

    }


}
