/*
 * Opens the bundled SQLite database db.v1.db, version 1, through SQLiteAssetHelper, which supplies
 * it from the app's assets.
 */
package ir.elsalix.hafez;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class MyDatabase  extends SQLiteAssetHelper {
 private static final String DATABASE_NAME = "db.v1.db";
 private static final int DATABASE_VERSION =1;
 public MyDatabase(Context context) {
 super (context,DATABASE_NAME, null,DATABASE_VERSION);
 }
}
