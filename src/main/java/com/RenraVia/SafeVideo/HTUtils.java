/*
 * Static helpers for the app: store links, a dialog that promotes other apps, a support mail, a
 * what's-new dialog, checks for connectivity and a rating flag, recursive cache deletion, date
 * formatting and a CPU load sample. The only mutable state is the distribution code, which
 * initLibrary sets and apriMarket reads to choose the form of store link. initLibrary must run
 * before store links can open; until then the code is -1 and apriMarket opens nothing.
 * showMoreAppDialog builds one row per app through addApp, and each row opens that app's store
 * page through apriMarket.
 */
package com.RenraVia.SafeVideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

class HTUtils {

	public static final String DONTSHOWAGAIN = "dontshowagain";
	private static final int GOOGLE = 0;
	private static final int AMAZON = 1;
	private static final int NOKIA = 2;
	/**
	 * A false constant, so scriviLogD never writes to the log.
	 */
	public static final boolean isDebug = false;
	/**
	 * Starts at -1 and is changed only by initLibrary; apriMarket compares it with the GOOGLE,
	 * AMAZON and NOKIA codes.
	 */
	private static int distribuzione = -1;
    /**
     * Key of the boolean in the default shared preferences that haVotato reads and setVoto sets.
     */
    private static final String HAVOTATO = "haVotato";
    public static final String FULLVERSION = "fullVersion";


    public static void initLibrary(int distr) {
		HTUtils.distribuzione=distr;
	}

	public static void inviaFlurry(String metodo) {
	}

	public static void initFlurry(Activity act) {
	}

	public static void endFlurry(Activity act){
    }

	public static String getNomePacchetto(Context cont) {
		return cont.getPackageName();
	}
	
	public static void showMoreAppDialog(final Activity act){
		final Dialog dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mycustomdialog);				        	
		LinearLayout ll=(LinearLayout) dialog.findViewById(R.id.linScroll);
		TextView tv=(TextView) dialog.findViewById(R.id.txt_titolo);
		tv.setText(act.getString(R.string.moreApp));
		tv.setTextColor(Color.BLACK);
		
		String pack=HTUtils.getNomePacchetto(act);
		HTUtils.scriviLogD("PACK",pack);
		// Each listed package is added unless it is the running app's own package, so the dialog
		// never offers the app to itself.
		if (!pack.equals("com.RenraVia.SafeVideo"))
			addApp(act,ll,R.drawable.ico_safevideo,R.string.app_safevideoInfo,"com.RenraVia.SafeVideo");
		if(!pack.equals("com.RenraVia.blacklistcontacts"))
			addApp(act,ll,R.drawable.ico_blacklist,R.string.app_blacklistInfo,"com.RenraVia.blacklistcontacts");
        if(!pack.equals("com.RenraVia.SafeSmsLite"))
            addApp(act,ll,R.drawable.ico_safesms,R.string.app_safesmsInfo,"com.RenraVia.SafeSmsLite");
        if(!pack.equals("com.RenraVia.SafePhoto"))
            addApp(act,ll,R.drawable.ico_safephoto,R.string.app_safephotoInfo,"com.RenraVia.SafePhoto");
        if(!pack.equals("com.RenraVia.silencer"))
            addApp(act,ll,R.drawable.ico_silencer,R.string.app_silencerInfo,"com.RenraVia.silencer");
        if(!pack.equals("com.RenraVia.flashcall"))
            addApp(act,ll,R.drawable.ico_flashcall,R.string.app_flashcallinfo,"com.RenraVia.flashcall");
        if(!pack.equals("com.RenraVia.WiredSmsTabletLite"))
            addApp(act,ll,R.drawable.ico_wiredsms,R.string.app_wiredsmsInfo,"com.RenraVia.WiredSmsTabletLite");
        if(!pack.equals("com.RenraVia.IRecycle"))
            addApp(act,ll,R.drawable.ico_irecycle2,R.string.app_irecycleInfo,"com.RenraVia.IRecycle");

		Button b3=(Button) dialog.findViewById(R.id.btn_chiudi);
		// Styles the close button through Utils.setTema, using the calling activity.
		Utils.setTema(act,b3);
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});			
		dialog.show();
	}

	/**
	 * Appends a clickable row to lin: the icon, then the text with weight 0.8, so the text takes
	 * the width left beside the icon. Clicking opens the store page for link.
	 */
	private static void addApp(final Activity act,LinearLayout lin,int icona,int testo,
                               final String link){

		LinearLayout ll=new LinearLayout(act);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A base context is not an Activity, and apriMarket sets the new-task flag it
				// needs to start an activity from one.
				HTUtils.apriMarket(act.getBaseContext(), link);
			}
		});

		ImageView im=new ImageView(act);
		im.setImageResource(icona);
		ll.addView(im);
		TextView tv=new TextView(act);
		tv.setText(act.getString(testo));
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0.8f));
		tv.setTextColor(Color.BLACK);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);				
		
		lin.addView(ll);
	}
	
	public static void apriMarket(Context cnt){
		// Opens the store page of the running app itself.
		apriMarket(cnt, HTUtils.getNomePacchetto(cnt));
	}

	/**
	 * Chooses the link from distribuzione. Code 0 opens a market details link. Code 1 tries the
	 * store app's own link and, if that throws, a web link. Any other code, including 2 and the
	 * initial -1, opens nothing. An exception that reaches the outer catch, such as a failing web
	 * fallback, shows a short impossibleEseguire toast.
	 */
	public static void apriMarket(Context cnt,String nome) {
        try {
            if(distribuzione==GOOGLE){
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ nome ));
                // The new-task flag lets this start from a non-Activity context such as the base
                // context passed in by addApp.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
                cnt.startActivity(i);
            }
            else {
				// The first test is implied by the second, so only code 1 enters this branch.
				if(distribuzione!=NOKIA && distribuzione==AMAZON){
                    try{
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://android?p="+ nome ));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        cnt.startActivity(i);
                    }
                    catch(Exception ex){
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+ nome));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        cnt.startActivity(i);
                    }
				}
            }
        } catch (Exception e) {
            Toast.makeText(cnt, cnt.getString(R.string.impossibileEseguire), Toast.LENGTH_SHORT)
                    .show();
        }
    }

	/**
	 * Sends a plain-text mail to the address in the _authorMail string, with nome as the subject
	 * and the device report from getInfoForSupport as the body, through a chooser. If no app can
	 * send, the exception is swallowed and nothing is shown.
	 */
	public static void apriProgrammaInvioMail(Activity act, boolean fullVersion, String nome){
		try{
			Intent mail_Intent = new Intent("android.intent.action.SEND");  
			mail_Intent.setType("text/plain");
	        mail_Intent.putExtra(Intent.EXTRA_EMAIL, new String[] {act.getString(R.string._authorMail)});
			mail_Intent.putExtra(Intent.EXTRA_SUBJECT, nome);
			mail_Intent.putExtra(Intent.EXTRA_TEXT, getInfoForSupport(act, fullVersion, nome));
			Intent i=Intent.createChooser(mail_Intent, "Send Mail");
			act.startActivity(i); 				
		}
		catch(Exception ex){
			
		}
		
	}

    /**
     * Builds the support text line by line. If the package info lookup fails, the app version line
     * is left out and the report still ends with three blank lines.
     */
    private static String getInfoForSupport(Context cont, boolean fullVersion, String nome) {
        String retour = "SMARTPHONE: " + getModello();
        retour += "\nNAME: " + nome;
        retour += "\nVERSION: " + Build.VERSION.RELEASE;
        // U marks the full version and L the other version.
        retour += "\nTYPE: " + (fullVersion ? "U" : "L");
        try {
            retour += "\nAPP VERSION: " + cont.getPackageManager().getPackageInfo(cont.getPackageName(), 0).versionName + " - "
                    + cont.getPackageManager().getPackageInfo(cont.getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        retour += "\n\n\n";
        return retour;
    }

    /**
     * Avoids repeating the maker's name: with manufacturer Maker and model Maker 5 it returns
     * Maker 5, and with model X5 it returns Maker X5. The test is case-sensitive.
     */
    private static String getModello() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer))
            return model;
        else
            return manufacturer + " " + model;
    }

	/**
	 * Counts a network that is still connecting as online. No active network, or any exception,
	 * gives false.
	 */
	public static boolean isOnline(Context cnt) {
		try {
            ConnectivityManager cm = (ConnectivityManager) cnt
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

	public static void scriviLogD(String tag,String info){
		if (isDebug)
			Log.d(tag, info);
	}

    public static boolean haVotato(Context cont){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cont);
        return settings.getBoolean(HAVOTATO, false);
    }

    public static void setVoto(Context cont){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cont);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(HAVOTATO,true);
        // commit writes synchronously, so a haVotato call right after this already reads true.
        editor.commit();
    }

    public static String getDate(long data) {
		SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm");
		Date d = new Date(data);
		return df.format(d);
	}

    /**
     * Shows the changes dialog: the version line, or just the arrow when versione is empty, then
     * the new change text and the previous one, both from string resource ids. OK always closes
     * it. Only when the box is checked does the handler get a message whose bundle carries
     * NONMOSTRARENEWS, and the handler decides what that does.
     */
    public static void creaDialogoNews(Context mContext, String versione, int changeN, int changeO, final Handler hand){


        final Dialog dialog=new Dialog(mContext);
        dialog.setTitle(mContext.getString(R.string.cambiamenti));
        LinearLayout ll=new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView t1=new TextView(mContext);
        if(!versione.equals(""))
            t1.setText(" --> v."+versione);
        else
            t1.setText(" --> ");
        ll.addView(t1);
        t1=new TextView(mContext);
        t1.setText(" - " + mContext.getString(changeN) + "\n --> Previous \n - "+ mContext.getString(changeO));
        ll.addView(t1);
        final CheckBox cb=new CheckBox(mContext);
        cb.setText(mContext.getString(R.string.nonmostrare));
        ll.addView(cb);
        Button b1=new Button(mContext);
        b1.setText("OK");
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cb.isChecked()){
                    Message tmsg = hand.obtainMessage();
                    Bundle b=new Bundle();
                    b.putString("NONMOSTRARENEWS","NONMOSTRARENEWS");
                    tmsg.setData(b);
                    hand.sendMessage(tmsg);
                }
                dialog.dismiss();
            }
        });
        ll.addView(b1);
        dialog.setContentView(ll);
        dialog.show();
    }


    /**
     * Adds up file lengths recursively, counting only files, so for a folder with files of 10 and
     * 20 bytes and a subfolder with one 5-byte file it returns 35.
     */
    private static long getCacheDimension(File cacheDirectory) {
        long size = 0;
        File[] files = cacheDirectory.listFiles();
        for (File f : files) {
            if (f.isDirectory())
                size += getCacheDimension(f);
            else
                size += f.length();
        }
        return size;
    }

    @SuppressWarnings("deprecation")
    public static void trimCache(File dir) {
        try {
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has children. It
     * stops and returns false at the first child that can't be deleted. A plain file is deleted
     * directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    /**
     * Samples the first line of /proc/stat twice, 360 ms apart, and returns busy ticks over all
     * ticks in that interval, from 0 to 1. On an IOException it returns 0.
     */
    public static float readUsage() {
        float f;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();

            // The line starts with cpu and two spaces, so split(" ") leaves an empty token at
            // index 1. Index 5 is then idle time, and indexes 2 to 4 and 6 to 8 are user, nice,
            // system, iowait, irq and softirq.
            String[] toks = load.split(" ");

            long idle1 = Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            try {
                Thread.sleep(360);
            } catch (Exception ignored) {
            }

            reader.seek(0);
            load = reader.readLine();
            reader.close();

            toks = load.split(" ");

            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            // With cpu1 1000, idle1 3000, cpu2 1100 and idle2 3300, this is 100 / (4400 - 4000) =
            // 0.25.
            f = (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
        } catch (IOException ex) {
            ex.printStackTrace();
            f = 0;
        }

        return f;
    }
}
