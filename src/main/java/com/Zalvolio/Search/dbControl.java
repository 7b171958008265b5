/*
 * Keeps a private SQLite database holding two tables: a short search history with a creation time
 * (tbl_SuperSearch) and a list of search items with an image blob (tbl_SearchList). Every public
 * method opens the database through OpenDb, does its work, and closes it again, so the shared db
 * field is only valid inside a call. Methods may call one another, as Insert does, because each
 * helper closes before returning and the caller reopens afterwards. Reads turn cursor rows into
 * lists of maps keyed by column name.
 */
package com.Zalvolio.Search;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;

public class dbControl {
	/**
	 * Replaced on every OpenDb call and closed by closeDb, so it must not be used across method
	 * calls.
	 */
	private SQLiteDatabase db;
	/**
	 * Cursor shared by all query methods; each method closes it before closing the database.
	 */
	private Cursor c;
	private Context context;

	public dbControl(Context context) {
		this.context = context;
		// Creating both tables here means later queries can assume they exist; the handle is
		// closed right away and reopened per call.
		db = context.openOrCreateDatabase("KaiSearchDb", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_SuperSearch (Name VARCHAR,Type VARCHAR,ID VARCHAR,address VARCHAR, datecreated date)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_SearchList (Name VARCHAR,Type VARCHAR,ID VARCHAR,address VARCHAR,Images BLOB)");
		closeDb();
	}

	/**
	 * Name and Address are escaped into SQL literals here because CheckTable and the INSERT build
	 * them into the SQL text.
	 */
	public void Insert(String Name, String Type,String ID, String Address) {
		String NameX = DatabaseUtils.sqlEscapeString(Name);
		String AddressX = DatabaseUtils.sqlEscapeString(Address);
		// Keep the history short by dropping the oldest entry
		if (this.SearchCount() > 10) {
			this.DeleteFirstEntry();
		}
		// A row is skipped when one with the same Name and Type already exists; ID and Address
		// play no part in the match.
		if(!this.CheckTable(NameX, Type)){
			OpenDb();
			// datetime() stores the time to the second, which is what DeleteFirstEntry and
			// MySearch order by.
			db.execSQL("INSERT INTO tbl_SuperSearch VALUES( " + NameX + "," + DatabaseUtils.sqlEscapeString(String.valueOf(Type)) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(ID)) + "," + AddressX + "," + "datetime() )");
			closeDb();
		}
		
	}

	
	
	/**
	 * Values are bound rather than built into the SQL; Android's bindString and bindBlob reject
	 * null, so all five arguments must be non-null.
	 */
	public void Insert_SearchList(String Name, String Type,String ID, String Address, byte[] Images) {
		OpenDb();
		String sql = "INSERT INTO tbl_SearchList(Name,Type,ID,address,Images) VALUES(?,?,?,?,? )";
		SQLiteStatement insertStmt = db.compileStatement(sql);
		insertStmt.clearBindings();
		insertStmt.bindString(1, Name);
		insertStmt.bindString(2, Type);
		insertStmt.bindString(3, ID);
		insertStmt.bindString(4, Address);
		insertStmt.bindBlob(5, Images);
		insertStmt.executeInsert();
		insertStmt.close();
		closeDb();
	}
	
	
	/**
	 * Removes every row but keeps the table.
	 */
	public void DeleteSearchList() {
		OpenDb();
		String sql = "DELETE FROM tbl_SearchList";
		db.execSQL(sql);
		closeDb();
	}
	

	public void DeleteFirstEntry() {
		OpenDb();
		// Every row whose datecreated equals the earliest value is removed, so two entries made in
		// the same second are deleted together.
		String sql = "DELETE FROM tbl_SuperSearch WHERE datecreated = ( select MIN(datecreated) FROM tbl_SuperSearch)";
		db.execSQL(sql);
		closeDb();
	}
	
	// name is expected to be an already escaped SQL literal
	public boolean CheckTable(String name ,String Type){
		OpenDb();
		c = db.rawQuery("Select * From tbl_SuperSearch "+ "WHERE Name = "
				+ name + " AND Type = ?", new String[] { String.valueOf(Type) });
		// Only whether a first row exists matters; the cursor is closed on both paths before the
		// database.
		if(c.moveToFirst()){
			c.close();
			closeDb();
			return true;
		}
		c.close();
		closeDb();
		return false;
		
	}
	
	public boolean isTableEmpty(String tablename) {
		String Countquery;
		OpenDb();
		// tablename is placed into the SQL text as is, so it must be a plain table name such as
		// tbl_SearchList.
		Countquery = "Select * From " + tablename;
		c = db.rawQuery(Countquery, null);
		if (c.moveToFirst()){
			c.close();
			closeDb();
			return false;
		}
		c.close();
		closeDb();
		return true;
	}
	
	
	public ArrayList<HashMap<String, String>> getSearchList() {
		OpenDb();
		ArrayList<HashMap<String, String>> searchList = new ArrayList<HashMap<String, String>>();
		try {
			// getSearchListImages runs this same query and order, so the two lists come from the
			// same row set.
			c = db.rawQuery("SELECT * FROM tbl_SearchList " + "ORDER BY Type ASC", null);
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> result = new HashMap<String, String>();
					result.put("Name", c.getString(c.getColumnIndex("Name")));
					result.put("Type", c.getString(c.getColumnIndex("Type")));
					result.put("ID",
							c.getString(c.getColumnIndex("ID")));
					result.put("address",
							c.getString(c.getColumnIndex("address")));
					searchList.add(result);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			closeDb();
			e.printStackTrace();
		}
		closeDb();
		return searchList;
	}
	
	public ArrayList<HashMap<String, String>> getSearchListByType(String Type) {
		OpenDb();
		ArrayList<HashMap<String, String>> searchList = new ArrayList<HashMap<String, String>>();
		try {
			// Unlike getSearchList, this query has no ORDER BY.
			c = db.rawQuery("SELECT * FROM tbl_SearchList " + "WHERE Type = ? ", new String[] { String.valueOf(Type) });
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> result = new HashMap<String, String>();
					result.put("Name", c.getString(c.getColumnIndex("Name")));
					result.put("Type", c.getString(c.getColumnIndex("Type")));
					result.put("ID",
							c.getString(c.getColumnIndex("ID")));
					result.put("address",
							c.getString(c.getColumnIndex("address")));
					searchList.add(result);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			closeDb();
			e.printStackTrace();
		}
		closeDb();
		return searchList;
	}
	
	
	

	public ArrayList<HashMap<String, byte[]>> getSearchListImages() {
		OpenDb();
		ArrayList<HashMap<String, byte[]>> searchimages = new ArrayList<HashMap<String, byte[]>>();
		try {
			c = db.rawQuery("SELECT * FROM tbl_SearchList " + "ORDER BY Type ASC", null);
			if (c.moveToFirst()) {
				do {
					HashMap<String, byte[]> result = new HashMap<String, byte[]>();
					// Only the image column is read, so each map holds the single key Images.
					result.put("Images",
							c.getBlob(c.getColumnIndex("Images")));
					searchimages.add(result);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			closeDb();
			e.printStackTrace();
		}
		closeDb();
		return searchimages;
	}
	
	public ArrayList<HashMap<String, byte[]>> getSearchListImagesByType(String Type) {
		OpenDb();
		ArrayList<HashMap<String, byte[]>> searchimages = new ArrayList<HashMap<String, byte[]>>();
		try {
			c = db.rawQuery("SELECT * FROM tbl_SearchList " + "WHERE Type = ? ", new String[] { String.valueOf(Type) });
			if (c.moveToFirst()) {
				do {
					HashMap<String, byte[]> result = new HashMap<String, byte[]>();
					result.put("Images",
							c.getBlob(c.getColumnIndex("Images")));
					searchimages.add(result);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			closeDb();
			e.printStackTrace();
		}
		closeDb();
		return searchimages;
	}
	
	

	public ArrayList<HashMap<String, String>> MySearch() {
		OpenDb();
		ArrayList<HashMap<String, String>> searchList = new ArrayList<HashMap<String, String>>();
		try {
			// Newest first, by the timestamp set in Insert.
			c = db.rawQuery("SELECT * FROM tbl_SuperSearch "
					+ "ORDER BY datecreated DESC", null);
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> result = new HashMap<String, String>();
					result.put("Name", c.getString(c.getColumnIndex("Name")));
					result.put("Type", c.getString(c.getColumnIndex("Type")));
					result.put("ID",
							c.getString(c.getColumnIndex("ID")));
					result.put("address",
							c.getString(c.getColumnIndex("address")));
					searchList.add(result);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			closeDb();
			e.printStackTrace();
		}
		closeDb();
		return searchList;
	}

	public ArrayList<HashMap<String, String>> getSearchResult(String usertext) {
		OpenDb();
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		try {
			// usertext is the LIKE pattern itself; no wildcards are added, so without % or _ it
			// matches only names equal to it, ignoring ASCII case.
			c = db.rawQuery("SELECT * FROM tbl_SuperSearch " + "WHERE Name LIKE ?", new String[] { String.valueOf(usertext) });
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> SearchResult = new HashMap<String, String>();
					SearchResult.put("Name", c.getString(c.getColumnIndex("Name")));
					SearchResult.put("Type", c.getString(c.getColumnIndex("Type")));
					SearchResult.put("ID",
							c.getString(c.getColumnIndex("ID")));
					SearchResult.put("address",
							c.getString(c.getColumnIndex("address")));
					result.add(SearchResult);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			closeDb();
			e.printStackTrace();
		}
		closeDb();
		return result;
	}

	public int SearchCount() {
		int result = 0;
		OpenDb();
		try {
			c = db.rawQuery("SELECT * FROM tbl_SuperSearch", null);
			// An empty table leaves result at 0; otherwise getCount gives the number of rows, e.g.
			// 11 once the history is full.
			if (c.moveToFirst()) {
				result = c.getCount();
			}
			c.close();
			closeDb();
		} catch (Exception e) {
			closeDb();
			e.printStackTrace();
		}

		return result;
	}

	public void closeDb() {
		db.close();
	}

	public void OpenDb() {
		// Uses the same name and mode as the constructor, so it always reopens the same database
		// file.
		db = context.openOrCreateDatabase("KaiSearchDb", Context.MODE_PRIVATE, null);
	}

}
