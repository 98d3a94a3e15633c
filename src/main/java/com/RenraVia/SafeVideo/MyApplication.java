/*
 * Application class that keeps the process's single SQLite connection and helper in static fields.
 * They are opened in onCreate and reopened lazily by getDatabase and getHelper after clearDB has
 * closed them. At startup it also sets up the image loader, crash reporting and the HTUtils
 * library. It also supplies a random number source that is seeded lazily.
 */
package com.RenraVia.SafeVideo;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Debug;
import android.util.Log;

import java.util.Date;
import java.util.Random;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class MyApplication extends Application {

	private static SQLiteDatabase database = null;
	private static MySQLiteHelper dbHelper = null;
	private static Context context;
	private static Random r=null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept so that getHelper can rebuild the helper after clearDB without the caller passing a
		// context.
		context=this;
		dbHelper = new MySQLiteHelper(this);
		database = dbHelper.getWritableDatabase();
		Utils.initImageLoader(this);
		ACRA.init(this);
		HTUtils.initLibrary(Opzioni.GOOGLE);
	}

	public static void setDatabase(SQLiteDatabase db) {
		database=db;
	}
	
	public static SQLiteDatabase getDatabase() {
		if (database==null) database = getHelper().getWritableDatabase();
		return database;
	}
	
	public static MySQLiteHelper getHelper() {
		if (dbHelper==null) dbHelper=new MySQLiteHelper(context);
		return dbHelper;
	}
	
	/**
	 * Sets both fields to null so the next getDatabase opens a fresh connection; if closing
	 * throws, the error is ignored and both fields keep their old values.
	 */
	public static void clearDB() {
		try {
			if (database!=null) {
				database.close();
			}
			if (dbHelper!=null)
				dbHelper.close();
			database = null;
			dbHelper = null;
		} catch (Exception e) {}
	}
	
	public static int getRandomNumber() {
		return getRandomNumber(4);
	}
	
	/**
	 * Returns a value from 0 to max-1. The generator is seeded once, with the current time, on the
	 * first call. max must be positive, or nextInt throws.
	 */
	public static int getRandomNumber(int max) {
		if (r==null) {
			Date d=new Date();
			r=new Random(d.getTime());
		}
		return r.nextInt(max);
	}
	
	/**
	 * Only asks the runtime to run garbage collection; it reports no figures.
	 */
	public static void getMemory() {
		freeMem();
	}
	
	public static void freeMem() {
		Runtime.getRuntime().gc();
	}
	
	private static void printMem() {
		int kb = 1024;

		Log.d("Used Memory:" , "" + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/kb));
		Log.d("Free Memory:", "" + (Runtime.getRuntime().freeMemory()/kb));
		Log.d("Total Memory:","" + (Runtime.getRuntime().totalMemory()/kb));
		Log.d("Max Memory:", "" + (Runtime.getRuntime().maxMemory()/kb));
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		int maxMemory = (int) (Runtime.getRuntime().maxMemory()/kb);
		int freeMemory = (int) (Runtime.getRuntime().freeMemory()/kb);
		String memMessage = String.format("Free=%d kB,\nMaxMem=%d kB," +
				"\n Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
				freeMemory, maxMemory,
				memoryInfo.getTotalPss() / 1024.0,
				memoryInfo.getTotalPrivateDirty() / 1024.0,
				memoryInfo.getTotalSharedDirty() / 1024.0);
		Log.d("memMessage:", memMessage);
	}
}
