/*
 * Keeps two SQLite tables at schema version 1: one holds the signed-in member and the other holds
 * purchases not yet confirmed. insertLogin empties the login table before inserting, and the
 * single-value getters read its first row, while the contact and name updates change every row.
 * Transactions are keyed by their id, so re-inserting one replaces it, and deleteTransaction
 * removes it once it has been handled.
 */
package com.pp.rajputmatrimony.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the signed-in member and of purchases whose confirmation is still pending.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "rajputmatrimony.db";
    private static final String LOGIN_TABLE = "login";
    private static final String TRANSACTION_TABLE = "transactions";
    /**
     * insertLogin pairs these names with its values by index, so this order must match the order
     * of its values array.
     */
    private static final String[] LOGIN_COLUMNS = {"member_id", "member_name", "member_mobile", "member_email",
            "member_gender", "member_religion", "member_caste", "member_dob", "member_height", "member_city",
            "member_state", "member_country", "member_profile_photos"};

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // String.join puts " TEXT, " between the names and the closing " TEXT" types the last one,
        // so {a, b} gives "(a TEXT, b TEXT)".
        db.execSQL("CREATE TABLE " + LOGIN_TABLE + " (" + String.join(" TEXT, ", LOGIN_COLUMNS) + " TEXT)");
        db.execSQL("CREATE TABLE " + TRANSACTION_TABLE + " (transaction_id TEXT PRIMARY KEY, package_id TEXT,"
                + " transaction_amount TEXT, transaction_purpose TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them empty, which loses the stored
        // login and any pending transactions.
        db.execSQL("DROP TABLE IF EXISTS " + LOGIN_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TRANSACTION_TABLE);
        onCreate(db);
    }

    /** Stores the signed-in member in place of any earlier one; true when the row was stored. */
    public boolean insertLogin(String member_id, String member_name, String member_mobile, String member_email,
                               String member_gender, String member_religion, String member_caste, String member_dob,
                               String member_height, String member_city, String member_state, String member_country,
                               String member_profile_photos) {
        String[] values = {member_id, member_name, member_mobile, member_email, member_gender, member_religion,
                member_caste, member_dob, member_height, member_city, member_state, member_country,
                member_profile_photos};
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < LOGIN_COLUMNS.length; i++) {
            contentValues.put(LOGIN_COLUMNS[i], values[i]);
        }
        SQLiteDatabase db = getWritableDatabase();
        // Clearing the table first turns the insert into a replace, so a later sign-in never
        // leaves an earlier member's row behind.
        db.delete(LOGIN_TABLE, null, null);
        // insert returns -1 on failure, and the delete above has already run, so a failed insert
        // leaves no login row at all.
        return db.insert(LOGIN_TABLE, null, contentValues) != -1;
    }

    public boolean isLoggedIn() {
        // try-with-resources closes this cursor; a caller of getProfile or getTransactions gets an
        // open cursor and must close it.
        try (Cursor cursor = getProfile()) {
            return cursor.getCount() > 0;
        }
    }

    public Cursor getProfile() {
        return getReadableDatabase().query(LOGIN_TABLE, null, null, null, null, null, null);
    }

    public String getId() {
        return getLoginValue("member_id");
    }

    public String getMemberMobile() {
        return getLoginValue("member_mobile");
    }

    public String getMemberEmail() {
        return getLoginValue("member_email");
    }

    private String getLoginValue(String column) {
        try (Cursor cursor = getReadableDatabase().query(LOGIN_TABLE, new String[]{column}, null, null, null, null, null)) {
            // An empty table gives "" rather than null; otherwise the requested column of the
            // first row is returned.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    public void updateContactDetails(String member_mobile, String member_email) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("member_mobile", member_mobile);
        contentValues.put("member_email", member_email);
        // With no where clause every row is updated, which means the one stored member while
        // insertLogin is the only code adding rows.
        getWritableDatabase().update(LOGIN_TABLE, contentValues, null, null);
    }

    public void updateProfile(String member_name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("member_name", member_name);
        getWritableDatabase().update(LOGIN_TABLE, contentValues, null, null);
    }

    public void insertTransaction(String transaction_id, String package_id, String transaction_amount,
                                  String transaction_purpose) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("transaction_id", transaction_id);
        contentValues.put("package_id", package_id);
        contentValues.put("transaction_amount", transaction_amount);
        contentValues.put("transaction_purpose", transaction_purpose);
        // CONFLICT_REPLACE on the primary key means that recording the same transaction id twice
        // keeps a single row holding the latest values.
        getWritableDatabase().insertWithOnConflict(TRANSACTION_TABLE, null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isTransactionPending() {
        try (Cursor cursor = getTransactions()) {
            return cursor.getCount() > 0;
        }
    }

    public Cursor getTransactions() {
        return getReadableDatabase().query(TRANSACTION_TABLE, null, null, null, null, null, null);
    }

    public void deleteTransaction(String transaction_id) {
        // The id is passed as a bound argument, and an unknown id deletes nothing.
        getWritableDatabase().delete(TRANSACTION_TABLE, "transaction_id = ?", new String[]{transaction_id});
    }
}
