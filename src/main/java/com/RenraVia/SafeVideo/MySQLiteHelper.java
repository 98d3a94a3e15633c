/*
 * Defines and creates the three tables of safevideo.db: galleries, photo entries with their
 * gallery id and thumb, and name/value options. It also provides small helpers over these tables.
 * onCreate seeds the mostraNews option with "1". Option reads match rows by name, while writes
 * only update an existing row, so an option must already be inserted before setOpzione can change
 * it.
 */
package com.RenraVia.SafeVideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_Gallerie = "gallerie";
	public static final String TABLE_foto = "foto";
	private static final String TABLE_Opzioni = "opzioni";
	public static final String OPZIONE_MOSTRANEWS = "mostraNews";
	private static final String COLUMN_ID = "_id";
	private static final String DATABASE_NAME = "safevideo.db";
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATEGALLERIA = "create table "
			+ TABLE_Gallerie + " (" + COLUMN_ID
			+ " integer primary key autoincrement, "
			+ "nome" + " text not null, "+"datacreazione"+" long null, "+"datamodifica"+" long null);";
	
	private static final String DATABASE_CREATEFOTO = "create table "
			+ TABLE_foto + " (" + COLUMN_ID
			+ " integer primary key autoincrement, "
			+ "galleriaid" + " integer not null, " + "nome" + " text null, " + "thumb"+" text null, "+"datafoto"+" long null);";
	
	private static final String DATABASE_CREATEOPZIONI = "create table "
			+ TABLE_Opzioni + " (" + COLUMN_ID
			+ " integer primary key autoincrement, "
			+ "nome" + " text not null, " + "valore" + " text null);";
	
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATEGALLERIA);
		database.execSQL(DATABASE_CREATEFOTO);
		database.execSQL(DATABASE_CREATEOPZIONI);
		
		ContentValues values=new ContentValues();
		values.put("nome", MySQLiteHelper.OPZIONE_MOSTRANEWS);
		values.put("valore", "1");
		database.insert(MySQLiteHelper.TABLE_Opzioni, null, values);
		
	}
	
	/**
	 * Looks the name up in sqlite_master. Any error yields false, and the cursor is closed in
	 * every case.
	 */
	public boolean tableExist(String nomeTabella) {
		Cursor c=null;
		boolean esiste=false;
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			c=database.query("sqlite_master", new String[] {"name"}, "type=\'table\' AND name=?", new String[] {nomeTabella}, null, null, null);
			if (c.getCount()>0) {
				esiste=true;
			}
		    } catch (Exception e) {
		    } finally {
		    	if (c!=null) c.close();
		    }
			return esiste;
	}

	/**
	 * Matches nome with LIKE, so % and _ in opzione act as wildcards. When several rows match, the
	 * last row read wins, and no match gives an empty value.
	 */
	public String getOpzione(SQLiteDatabase database, String opzione) {
		Cursor cursor1 = null;
		String valore="";
		try {
			cursor1 = database.query(TABLE_Opzioni, new String[] {"valore"}, "nome LIKE ?", new String[]{opzione}, null, null, null);
			if (cursor1.getCount()>0) {
				while (cursor1.moveToNext()) {
					valore=cursor1.getString(0);
				}
			} else valore="";
		} finally {
			if (cursor1!=null) cursor1.close();
		}
		return valore;
	}

	public void setOpzione(SQLiteDatabase database, String opzione, String valore) {
		ContentValues values=new ContentValues();
		values.put("valore", valore);
		// No row changes when no option has this name, because nothing is inserted.
		database.update(TABLE_Opzioni, values, "nome = ?", new String[] {opzione});
	}
	
	/**
	 * Does the same update as the instance method, but on the shared connection from
	 * MyApplication.
	 */
	public static void setOpzione(String opzione, String valore) {
		ContentValues values=new ContentValues();
		values.put("valore", valore);
		MyApplication.getDatabase().update(TABLE_Opzioni, values, "nome = ?", new String[] {opzione});
	}
	
	/**
	 * Counts rows by reading the full result of select * with where appended as raw SQL text, for
	 * example "where galleriaid=3"; an empty where counts the whole table. Returns -1 when the
	 * query fails.
	 */
	public int getRowCount(String nomeTabella, String where) {
		int num = -1;
		Cursor c=null;
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			c = database.rawQuery("select * from " + nomeTabella+" "+where, null);
			if (c!=null) num = c.getCount();
		} catch (Exception e) {}
		finally {
			if (c!=null) c.close();
		}
		return num;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ContentValues values=new ContentValues();
		values.put("nome", "mostraNews");
		values.put("valore", "1");
		db.update(MySQLiteHelper.TABLE_Opzioni, values, "nome = ?", new String[] {"mostraNews"});
	}

}
