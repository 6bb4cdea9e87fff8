/*
 * Stores the product ids of completed purchases in a one-column SQLite table, so
 * ShopActionResolverAndroid can rebuild its purchased set at start and on resume. initDb must run
 * before any other call, because it builds the helper that open, close, addPurchase and
 * getPurchases all use.
 */
package com.evbelia.pizzamaker.shop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * The products bought, kept in SQLite so that a purchase outlives the process. close() frees the
 * connection while the activity is paused; a purchase answered meanwhile reopens it.
 */
public class PurchaseDatabase {
    private static final String DATABASE_NAME = "purchase.db";
    private static final String TABLE = "purchased";
    private static final String PRODUCT_ID = "product_id";

    private final Context mContext;
    private SQLiteOpenHelper mHelper;

    public PurchaseDatabase(Context context) {
        mContext = context;
    }

    public void initDb() {
        mHelper = new SQLiteOpenHelper(mContext, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The product id is the primary key, so each product is stored at most once.
                db.execSQL("CREATE TABLE " + TABLE + " (" + PRODUCT_ID + " TEXT PRIMARY KEY)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening here creates the table right away, rather than at the first purchase or query.
        open();
    }

    public void open() {
        // getWritableDatabase opens the database file, or creates it first. The handle is not kept
        // here, because the helper holds it until close.
        mHelper.getWritableDatabase();
    }

    public void close() {
        mHelper.close();
    }

    public void addPurchase(String productId) {
        ContentValues values = new ContentValues();
        values.put(PRODUCT_ID, productId);
        // CONFLICT_IGNORE makes buying an already stored product a no-op instead of an error.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public Set<String> getPurchases() {
        Set<String> products = new HashSet<String>();
        // Reads every row, with no filter or order, since the result goes into a set.
        Cursor cursor = mHelper.getWritableDatabase().query(TABLE, new String[]{PRODUCT_ID}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                products.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return products;
    }
}
