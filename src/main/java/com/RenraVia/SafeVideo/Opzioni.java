/*
 * Holds app-wide settings in static fields. caricaConfigurazioni loads them from default shared
 * preferences, and the salva methods and impostaPreferenza write them back one piece at a time.
 * The class also computes free-version quotas from database row counts, the time window in which
 * ads may stay hidden after an ad click, and a size limit from the chosen scale level. Every
 * screen shares these static fields, so they reflect the stored preferences only after
 * caricaConfigurazioni has run, as MainActivity does on each resume.
 */
package com.RenraVia.SafeVideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

final class Opzioni {
	public static final int AMAZON=1;
	public static final int GOOGLE=0;
	public static final int NOKIA=2;
	private static final String AUTO_SCALE="EnableAutoScale";
	private static final String CANCELLA_CACHE="deleteCache";
	private static final String ENABLE_FADE="enableFade";
	private static final String ONE_CLICK_ADS="oneClickAds";
	private static final String LAST_CLICK_ADS="lastClickAds";
	public static final boolean creaAnteprime=false;
	public static final boolean preloadThumb=true;
	public static final int distribuzione=0;
	public static final boolean provaARuotare=true;
	public static final int MAX_BITMAP_SIZE=2048;
	public static final int numPerRandomAds = 4;
	private static boolean fullVersion=false;
	public static boolean Debug = false;
	public static boolean controllaAnteprime=true;
	public static boolean showMenu;
	private static boolean autoScale;
	static final int fotodiPartenza=10;	
	static final int galleriediPartenza=1;
	private static final int fotoPerVoto=5;
	private static final int galleriePerVoto=1;
	private static String scaleValue;
	public static boolean cancellaCacheOnExit=false;
	public static boolean enablefade;
	private static int oneClickAdsTime=0;
	private static long lastClickAdsTime=0;
	private static int numeroTema=1;
	public static final String APP_TITLE = "Safe Video";
	public static final String APP_PNAME = "com.RenraVia.SafeVideo";
	public static final String IDAPP = "12";
	
	public static boolean isfullVersion() {
		return fullVersion;
	}
    public static void setfullVersion(boolean fullvers) {
		Opzioni.fullVersion = fullvers;
	}
    
	private static int getOneClickAdsTime() {
		return oneClickAdsTime;
	}
	
	public static void setOneClickAdsTime(int time) {
		oneClickAdsTime=time;
	}
    
	/**
	 * True only when both an ad click time and a window length in minutes are set and the click
	 * falls inside that window. With oneClickAdsTime=5, the window is 300000 ms.
	 */
	public static boolean puoiNasconderPerOneClick() {
		boolean result=false;
		if (lastClickAdsTime !=0 && oneClickAdsTime !=0) {
			Date d = new Date();
			long curMillis = d.getTime();
			if ((curMillis - lastClickAdsTime) < 60000*oneClickAdsTime) result=true;
		}
		return result;
	}
	
	/**
	 * Stores the remaining quota for galleries and for photos: the starting amount, plus a bonus
	 * when HTUtils.haVotato is true, minus the rows that already exist. For example, having voted
	 * with 3 photos gives 10+5-3=12. A row count of -1 means the count failed, and that quota is
	 * left unchanged. A result can also go negative.
	 */
	public static void settaLimitiVersione(Context cont, MySQLiteHelper dbHelper) {
		int ng=dbHelper.getRowCount(MySQLiteHelper.TABLE_Gallerie,"");
		int ngv=HTUtils.haVotato(cont)?1:0;
		int i=HTUtils.haVotato(cont)?fotoPerVoto:0;
		if (ng>=0) impostaPreferenza(cont, "gallerierimanenti", galleriediPartenza+ngv-ng);
		int ns=dbHelper.getRowCount(MySQLiteHelper.TABLE_foto,"");
		if (ns>=0) impostaPreferenza(cont, "fotorimanenti", fotodiPartenza+i-ns);
	}
	
	public static void impostaPreferenza(Context cont, String preference, int valore) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cont);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(preference, valore);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}

	public static void caricaConfigurazioni(Context cont) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cont);
		setfullVersion(settings.getBoolean("fullVersion",false));
		scaleValue=settings.getString("scaleValue", "None");
		autoScale=settings.getBoolean(AUTO_SCALE, true);
		cancellaCacheOnExit=settings.getBoolean(CANCELLA_CACHE, false);
		// Remembers the old fade flag. A static boolean starts false, so the first load, which
		// reads the default true, also calls Utils.setOption.
		boolean tmp=enablefade;
		enablefade=settings.getBoolean(ENABLE_FADE, true);
		oneClickAdsTime=settings.getInt(ONE_CLICK_ADS, 0);
		lastClickAdsTime=settings.getLong(LAST_CLICK_ADS, 0);
		setNumeroTema(settings.getInt("NumeroTema", 1));
		if (tmp!=enablefade) Utils.setOption();
	}

	/**
	 * Maps the scale preference to a size: None, null or an unknown name gives 5000, Minimum gives
	 * 2560, Medium 2048 and Maximum 1600.
	 */
	public static int getScaleValue() {
		int risultato=5000;
		if (scaleValue!=null && !scaleValue.equals("None")) {
			if (scaleValue.equals("Minimum")) risultato=2560;
			else if (scaleValue.equals("Medium")) risultato=2048;
			else if (scaleValue.equals("Maximum")) risultato=1600;
		}
		return risultato;
	}

	private static class Extra {
	    public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
	    public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	}
	
	public static int getNumeroTema() {
		return numeroTema;
	}

	public static void setNumeroTema(int numTema) {
		numeroTema = numTema;
	}
	
	/**
	 * Saves only the length of the ad-hiding window.
	 */
	public static void salvaConfigurazioni(Context cnt) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cnt);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(ONE_CLICK_ADS, getOneClickAdsTime());
		editor.commit();
	}
	
	public static void salvaConfigurazioneTema(Context cnt) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cnt);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("NumeroTema", getNumeroTema());
		editor.commit();
	}
	
	/**
	 * Also updates the in-memory click time, so puoiNasconderPerOneClick sees it before the next
	 * load.
	 */
	public static void salvaLastTimeClick(Context cnt) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cnt);
		SharedPreferences.Editor editor = settings.edit();
		Date d = new Date();
		long curMillis = d.getTime();
		lastClickAdsTime=curMillis;
		editor.putLong(Opzioni.LAST_CLICK_ADS, curMillis);
		editor.commit();
	}
}
