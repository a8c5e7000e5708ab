package com.pelneno.mobilereload.mycelcom.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local reload history: one row per paid order. The constructor does not open the database, so
 * activities may build it as a field before onCreate; it is opened on the first read or write.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ReloadHistory.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ORDERS = "orders";
    private static final String KEY_ID = "id";
    public static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_TELCO = "telco";
    public static final String KEY_DATE = "date";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_STATUS = "status";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ORDERS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ORDER_ID + " TEXT, " + KEY_TELCO + " TEXT, " + KEY_DATE + " TEXT, "
                + KEY_AMOUNT + " TEXT, " + KEY_STATUS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDERS);
        onCreate(db);
    }

    public void addOrder(String orderId, String telco, String date, String amount, String status) {
        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, orderId);
        values.put(KEY_TELCO, telco);
        values.put(KEY_DATE, date);
        values.put(KEY_AMOUNT, amount);
        values.put(KEY_STATUS, status);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_ORDERS, null, values);
        db.close();
    }

    /**
     * Removes every stored row with this order id.
     */
    public void deleteOrder(String orderId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_ORDERS, KEY_ORDER_ID + " = ?", new String[]{orderId});
        db.close();
    }

    /**
     * Returns the stored orders, newest first, each as a map from the KEY_* column names to its
     * values.
     */
    public ArrayList<HashMap<String, String>> getAllOrders() {
        ArrayList<HashMap<String, String>> orders = new ArrayList<>();
        String[] columns = {KEY_ORDER_ID, KEY_TELCO, KEY_DATE, KEY_AMOUNT, KEY_STATUS};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_ORDERS, columns, null, null, null, null, KEY_ID + " DESC");
        while (cursor.moveToNext()) {
            HashMap<String, String> order = new HashMap<>();
            for (int i = 0; i < columns.length; i++) {
                order.put(columns[i], cursor.getString(i));
            }
            orders.add(order);
        }
        cursor.close();
        db.close();
        return orders;
    }
}
