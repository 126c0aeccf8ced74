/*
 * Defines the HuaRDsetting and HuaRDSteps tables through SQLiteOpenHelper, which calls onCreate
 * for a new database and onUpgrade when the stored version is older than the one passed here.
 */
package valletor.game.dianjinofferwall;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "valleTor" database at schema version 8.
 */
final class SettingsDbHelper extends SQLiteOpenHelper {

    SettingsDbHelper(Context context) {
        super(context, "valleTor", null, 8);
    }

    public final void onCreate(SQLiteDatabase sqlitedatabase) {
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        sqlitedatabase.execSQL("create table HuaRDsetting(id integer primary key autoincrement,"
                        + "version         float,"
                        + "sound           integer,"
                        + "bounds          long,"
                        + "pass            integer,"
                        + "exit            integer,"
                        + "steps           integer "
                        + ");");
        sqlitedatabase.execSQL("create table HuaRDSteps(id integer primary key autoincrement,"
                        + "class       integer ,"
                        + "layoutstr   text "
                        + ");");
    }

    public final void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j) {
        // Every upgrade drops both tables and creates them again empty, so all stored settings and
        // steps are lost.
        sqlitedatabase.execSQL("DROP TABLE HuaRDsetting");
        sqlitedatabase.execSQL("DROP TABLE HuaRDSteps");
        onCreate(sqlitedatabase);
    }
}
