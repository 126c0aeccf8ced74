/*
 * Exposes the app's SQLite database through a ContentProvider in which the URI path, with its
 * slashes removed, names the table. Query, insert, update and delete each pass their arguments
 * straight to the matching SQLiteDatabase call. The database is opened writable once in onCreate
 * through SettingsDbHelper and kept for the provider's lifetime.
 */
package valletor.game.dianjinofferwall;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class HuaRDProvider extends ContentProvider {

	private Cursor cursor = null;
	private SettingsDbHelper dbHelper;
	private SQLiteDatabase database;
	public static final Uri contentUri = Uri.parse("content://dianjin.huarongdao.provider.linxz.game");
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String path = uri.getPath();
		// For example, the path "/steps" becomes table "steps", and "/a/b" becomes "ab".
		path = path.replace("/","");
		return database.delete(path, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String path = uri.getPath();
		path = path.replace("/","");
		// "NA" is the null-column hack for empty values; a failed insert returns -1, which is
		// still appended to the URI.
		long rowId = database.insert(path,"NA",values);				
		Uri insertedUri = ContentUris.withAppendedId(uri, rowId);
		return insertedUri ;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new SettingsDbHelper(getContext());
		database = dbHelper.getWritableDatabase();			
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {		
		String path = uri.getPath();
		path = path.replace("/", "");
		Cursor cursor = database.query(path, projection, selection, selectionArgs, null, null, sortOrder);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String path = uri.getPath();
		path = path.replace("/","");
		return database.update(path, values, selection, selectionArgs);
	}
}
