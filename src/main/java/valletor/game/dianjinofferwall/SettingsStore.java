/*
 * Reads settings from a content provider and keeps the list of puzzle layouts there. The
 * constructor loads the first row of the settings table into public fields. If the steps table is
 * empty, it then seeds that table from layout.txt by parsing each line and inserting those that
 * parse. getStepLayout fetches a layout by position in id order, and addStep appends one. Queries
 * go through managedQuery, so the activity manages the cursors' life cycle.
 */
package valletor.game.dianjinofferwall;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class SettingsStore {
	public int version = 1;
	public  int sound = 0;
	public long bounds = 0;
	public  int pass = 0;
	public  int exit = 0;
	public  int steps = 0;
	Uri providerUri = Uri.parse("content://dianjin.huarongdao.provider.linxz.game");
	Cursor cursor = null; 
	Activity activity = null;
	private String layoutFileName = "layout.txt";
	@SuppressWarnings("unused")
	private String customLayoutFileName = "layoutcustom.txt";
	SettingsStore( Activity activity)
	{
		this.activity = activity;
		cursor = this.activity.managedQuery(Uri.withAppendedPath(providerUri, "HuaRDsetting"), null, null, null, null);
		// Only the first settings row is read; with no row, the field defaults above stay.
		if (cursor != null && cursor.getCount() > 0)
		{
		    // set the cursor to first element, if exist 
		    cursor.moveToFirst();
		   
		    version  = cursor.getInt(cursor.getColumnIndex("version"));
		    sound  = cursor.getInt(cursor.getColumnIndex("sound"));
		    // bounds is read as an int and widened to long.
		    bounds  = cursor.getInt(cursor.getColumnIndex("bounds"));
		    pass  = cursor.getInt(cursor.getColumnIndex("pass"));
		    exit  = cursor.getInt(cursor.getColumnIndex("exit"));
		    steps  = cursor.getInt(cursor.getColumnIndex("steps"));
		}
		
		cursor = this.activity.managedQuery(Uri.withAppendedPath(providerUri, "HuaRDSteps"), null, null, null, null);
		// Seeding happens only when the table is empty, so later runs keep any layouts added
		// since.
		if (cursor.getCount() == 0 )
		{
			LayoutFileReader layoutFile = new LayoutFileReader(layoutFileName, this.activity.getApplicationContext());
			String step =layoutFile.content;
			if (step.length() > 0)
			{
				String[] mBindArray=new String[] {"class", "layoutstr"};
				ContentResolver resolver = this.activity.getContentResolver();
				ContentValues values = new ContentValues();
				String[] steps=step.split("\\n");
				if (steps.length > 0 )
				{
					// Seeded layouts are stored with class 0 and addStep uses class 1; the stored
					// text is the parser's text, so a "Default" line is saved as the full built-in
					// layout.
					int class0 = 0;
					for(int i=0; i <steps.length;i++)
					{
						LayoutParser parser = new LayoutParser(steps[i]);
						// Lines that fail to parse, including blank ones, have empty text and are
						// skipped.
						if (parser.text !=  "")
						{
							values.clear();
							values.put(mBindArray[0], class0);
							values.put(mBindArray[1], parser.text);
							resolver.insert(Uri.withAppendedPath(providerUri, "HuaRDSteps"), values);
						}
					}
				}
			}
		}
	}
	public final int getStepCount()
	{
		// Returns 1 rather than 0 when the table is empty or cannot be queried.
		int result =1;
		 cursor = activity.managedQuery(Uri.withAppendedPath(providerUri, "HuaRDSteps"), null, null, null, null); 
		 if ( cursor != null && cursor.getCount() >0 )
		 {
			 result = cursor.getCount();
		 }
		 return result;
	}
	public final String getStepLayout(int index)
	{
		String result="";
		cursor = activity.managedQuery(Uri.withAppendedPath(providerUri, "HuaRDSteps"), null, null, null, "id asc"); 
		// An index past the end, e.g. 5 with three rows, skips this block and falls back to the
		// first row below.
		if ( cursor != null && cursor.getCount() >= index+1 )
		{
			// set the cursor to first element, if exist 
		    cursor.moveToFirst();
		    if (index < cursor.getCount())
			  cursor.moveToPosition(index);
		    else
		      cursor.moveToLast();
		  	result =  cursor.getString(cursor.getColumnIndex("layoutstr"));
		}
		// An empty result, from a bad index or an empty stored string, falls back to the first row
		// in the provider's default order.
		if (result.equals(""))
		{
			cursor = activity.managedQuery(Uri.withAppendedPath(providerUri, "HuaRDSteps"), null, null, null, null); 
			if ( cursor != null && cursor.getCount() >0 )
			{
			    // set the cursor to first element, if exist 
			    cursor.moveToFirst();
			  	result =  cursor.getString(cursor.getColumnIndex("layoutstr"));
			}
		}
		
		return result;
	}
	public final void addStep(String result)
	{
		String mBindArray[] = {"class", "layoutstr"};
		ContentResolver resolver = activity.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(mBindArray[0], 1);
		values.put(mBindArray[1], result);
		resolver.insert(Uri.withAppendedPath(providerUri, "HuaRDSteps"), values);
	}
}
