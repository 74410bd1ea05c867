/*
 * Moves saved district logins from a SQLite file into the app settings. importDistricts is the
 * entry point: it returns at once if no database file exists at the fixed path. Otherwise it opens
 * the file and reads every row of the multidistricturl table into DistrictInfo objects. It then
 * saves them through AppGlobals.saveUrlList, closes the helper and deletes the database.
 * openDatabase copies the asset file over the database when that table is missing. onCreate and
 * onUpgrade are empty, so the helper never builds a schema itself.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StudentVueDbHelper extends SQLiteOpenHelper{
	
	private static String dbName = "edupointdbsql";
	private static String dbDirectory = "/data/data/com.JallaVex.StudentVUE/databases/";
	private final Context context;
	private SQLiteDatabase database;
	
	public StudentVueDbHelper(Context context) {
		
		super(context, dbName, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	/**
	 * Returns true when the file exists. Otherwise it creates the parent directories and returns
	 * false. Any exception also gives false.
	 */
	private boolean databaseExists() {
		try {	
			String dbPathName = dbDirectory + dbName;
			File file = new File(dbPathName);
			if (file.exists()) return true;
			file.getParentFile().mkdirs();
		}
		catch (Exception ex) { }
		return false;
	}

	private void copyDatabaseFromAssets() throws IOException {
		
		InputStream input = context.getAssets().open(dbName);
		String dbPathName = dbDirectory + dbName;
		OutputStream output = new FileOutputStream(dbPathName);

		// Copies in 1024-byte chunks. The loop ends when read returns -1 at the end of the stream.
		byte[] buffer = new byte[1024];
		int length;
		while ((length = input.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}
		
		output.flush();
		output.close();
		input.close();
	}
	
	// Moves the saved districts from the old database into the app settings, then deletes the database
	public void importDistricts() {
		if (!databaseExists()) return;
		
		openDatabase();
		Cursor cursor = queryTable("multidistricturl");
		List urls = new ArrayList();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String districtname = "";
					String districturl = "";
					String password = "";
					String username = "";
					int issavedpassword = 0;
					int issavedusername = 0;
					
					// Each column is read only if getColumnIndex finds it. A table without, say, a
					// password column gives an empty password, and a missing flag column gives 0,
					// instead of an error.
					if (cursor.getColumnIndex("districtname") >= 0) {
						districtname = cursor.getString(cursor.getColumnIndex("districtname"));
					}
					if (cursor.getColumnIndex("issavedpassword") >= 0) {
						issavedpassword = cursor.getInt(cursor.getColumnIndex("issavedpassword"));
					}
					if (cursor.getColumnIndex("issavedusername") >= 0) {
						issavedusername = cursor.getInt(cursor.getColumnIndex("issavedusername"));
					}
					if (cursor.getColumnIndex("districturl") >= 0) {
						districturl = cursor.getString(cursor.getColumnIndex("districturl"));
					}
					if (cursor.getColumnIndex("username") >= 0) {
						username = cursor.getString(cursor.getColumnIndex("username"));
					}
					if (cursor.getColumnIndex("password") >= 0) {
						password = cursor.getString(cursor.getColumnIndex("password"));
					}
		
					DistrictInfo di = new DistrictInfo();
					di.setDistrictName(districtname);
					di.setDistrictUrl(districturl);
					di.setPassword(password);
					di.setUsername(username);
					di.setIsSavedPassword(issavedpassword);
					di.setIsSavedUsername(issavedusername);
		
					urls.add(di);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		AppGlobals.saveUrlList(context, urls);
		
		// Closed first so that no open handle still holds the file when it is deleted.
		close();
		// Deleted after saving, so a second call finds no file and returns at once.
		context.deleteDatabase(dbName);
	}
	
	@Override
	public synchronized void close() {
		// Closes the directly opened database as well as any database the base helper opened.
		if (database != null) database.close();
		super.close();
	}
	
	public void openDatabase() {
		
		String dbPathName = dbDirectory + dbName;
		database = SQLiteDatabase.openDatabase(dbPathName, null, SQLiteDatabase.OPEN_READWRITE);
		// Looks up the table in sqlite_master. If the table is present, the file that was just
		// opened is used as it is.
		Cursor cur = database.rawQuery("SELECT name FROM sqlite_master WHERE name = 'multidistricturl'", null);
		if (cur != null) {
			boolean found = cur.moveToFirst();
			cur.close();
			if (found) {
				return;
			}
		}
		else {
			return;
		}
			
		// Otherwise the base helper creates its database and close releases every handle. The
		// asset copy then overwrites the file at the fixed path, and the file is reopened
		// read-write. A failed copy surfaces as an Error rather than a checked exception.
		this.getReadableDatabase();
		close();
		try {
			copyDatabaseFromAssets();
		}
		catch (IOException ex) {
			throw new Error("Error copying database");
		}
		database = SQLiteDatabase.openDatabase(dbPathName, null, SQLiteDatabase.OPEN_READWRITE);
	
	}
	
	public Cursor queryTable(String tableName) {
	    try {
	        // All columns are returned, so a table lacking some of them is still read. Any other
	        // failure returns null.
	        String[] cols = null;
	        // Rows are ordered by rowid, so districts are imported in the table's row order.
	        return database.query(tableName, cols, null, null, null, null, "rowid");
	    }
	    
	    catch (Exception ex) {
	        return null;
	    }
	}
	
}
