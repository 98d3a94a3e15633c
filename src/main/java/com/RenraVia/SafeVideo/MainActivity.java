/*
 * Shows a four-digit PIN pad that opens the gallery list when the typed code matches the password
 * stored in default shared preferences. It also starts a one-time background pass that fills in
 * missing or invalid video thumbnails. The digit keys and the delete key share idxnum and valore:
 * each digit fills the next slot and lights its dot, the fourth digit triggers checkCode, and
 * resetVar then clears every slot. onResume reloads options, the password, ads and theme before it
 * starts the thumbnail task, and onDestroy cancels that task and closes the shared database.
 */
package com.RenraVia.SafeVideo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MainActivity extends ActionBarActivity {
	/**
	 * Digits typed so far, one per slot; idxnum counts the filled slots and runs from 0 to 4.
	 */
	private int[] valore={0,0,0,0};
	private String pwd="";
	private PreloadThumb pt=null;
	/**
	 * Cleared by the PreloadThumb constructor, so the thumbnail scan starts only on the first
	 * onResume of this activity instance.
	 */
	private boolean avviaCreazioneThumb=true;
	private int idxnum=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.main2);
        
        configKey(1,R.id.lay_key1);
        configKey(2,R.id.lay_key2);
        configKey(3,R.id.lay_key3);
        configKey(4,R.id.lay_key4);
        configKey(5,R.id.lay_key5);
        configKey(6,R.id.lay_key6);
        configKey(7,R.id.lay_key7);
        configKey(8,R.id.lay_key8);
        configKey(9,R.id.lay_key9);
        configKey(0,R.id.lay_key0);
        View.OnClickListener listener3 = new View.OnClickListener() {
            public void onClick(View v) {
            	// Delete key: steps back one slot, zeroes it and greys its dot, and does nothing
            	// when no digit has been entered yet.
            	if (idxnum>0) {
            		idxnum--;
            		valore[idxnum]=0;
            		changePallino(idxnum,false);
            	}
            }
        };
        View k3=findViewById(R.id.lay_keycanc);
        k3.setOnClickListener(listener3);
        HTUtils.initFlurry(this);
        HTUtils.inviaFlurry("AVVIO APP");
        TextView txtVersion=(TextView) findViewById(R.id.textVersion);
        txtVersion.setText(getVersion());
        MyApplication.getMemory();
	}
	
	/**
	 * Binds a digit key to num. Digits past the fourth are ignored. The fourth digit checks the
	 * code at once, and checkCode sets idxnum back to 0.
	 */
	void configKey(final int num, int k) {
		TextView t=(TextView) findViewById(k);
		View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
            	if (idxnum<4) {
            		valore[idxnum]=num;
            		changePallino(idxnum,true);
            		idxnum++;
            		if (idxnum>3) checkCode();
            	}
            }
        };
        t.setOnClickListener(listener);
	}
	
	/**
	 * Maps slot index 0 to 3 onto its dot view; any other index changes nothing.
	 */
	void changePallino(int indice, boolean isAttivo) {
		switch (indice) {
		case 0: cambiaImg((ImageView) findViewById(R.id.imageView1),isAttivo); break;
		case 1: cambiaImg((ImageView) findViewById(R.id.imageView2), isAttivo); break;
		case 2: cambiaImg((ImageView) findViewById(R.id.imageView3), isAttivo); break;
		case 3: cambiaImg((ImageView) findViewById(R.id.imageView4), isAttivo); break;
		}
	}
	
	void cambiaImg(ImageView img, boolean isAttivo) {
		if (isAttivo) {
			img.setImageResource(R.drawable.cerchio_b);
		} else {
			img.setImageResource(R.drawable.cerchio_g);
		}
	}

	/**
	 * Builds "Version " plus the manifest version name; if the package lookup fails, the label is
	 * left without text.
	 */
	String getVersion() {
		String s="";
		try {
			
			s="Version "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}
	private void setTextVisibility() {
		TextView tx=(TextView) findViewById(R.id.textView1);
		// The password read in onResume defaults to 1234, so this text asks the user to set a
		// password while that value is in effect, and to enter it otherwise.
		if (pwd.equals("1234")) {
			tx.setText(R.string.setPwd);
		} else tx.setText(R.string.insertPwd);		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Opzioni.caricaConfigurazioni(this);
		SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(this);
		// Reread on every resume, so a password changed on another screen applies before the next
		// check.
		pwd=settings.getString("password1", "1234");
		setTextVisibility();
		Utils.initAds(this,R.id.layAds);
		applicaTema();
		if (avviaCreazioneThumb) {
			pt=new PreloadThumb();
			pt.execute(this);
		}
	}
	
	void applicaTema() {
		View rl=findViewById(R.id.layout);
		Utils.setTema(this, rl);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utils.getColour(this, false)));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
	/**
	 * Walks the gallery video list off the UI thread and fills in each VideoFile.thumb. A null
	 * thumb is fetched with getThumb, falling back to getThumbFromId, and a thumb that fails
	 * isAnteprimaValida is fetched again the same way. perc and mostra carry progress to
	 * onProgressUpdate on the UI thread.
	 */
	private class PreloadThumb extends AsyncTask<Context, Void, Void> {
		int perc=0;
		boolean mostra=false;
		
		public PreloadThumb() {
			HTUtils.scriviLogD("Thread","Avvio Creazione Thumb");
			avviaCreazioneThumb=false;
		}
		
		@Override
	    protected Void doInBackground(Context... params) {
			try {
				List<VideoFile> listafoto = Utils.getVideoFromGallery(MainActivity.this,-10);
				int lastperc=0;
				int num=listafoto.size();
				int i=0;
				long c=System.currentTimeMillis();
				for (VideoFile foto : listafoto) {
					// Stops between items once onDestroy cancels the task.
					if (isCancelled()) break;
					//**********************************
					//VERIFICO CHE ISTHUMB NON SIA VUOTO
					//**********************************
					if (foto.thumb==null) {
						String Data = Utils.getThumb(MainActivity.this, foto.id);
						if (Data==null) Data=Utils.getThumbFromId(MainActivity.this, foto.id);
						foto.thumb=Data;
					}
					if (!Utils.isAnteprimaValida(foto.thumb)) {
						String Data = Utils.getThumb(MainActivity.this, foto.id);
						if (Data==null || !Utils.isAnteprimaValida(Data)) Data=Utils.getThumbFromId(MainActivity.this, foto.id);
						foto.thumb=Data;
					}
					// Progress before this item: with num=200 and i=40, perc is 20. A toast is
					// requested only after perc has risen by at least 10 points and more than 2
					// seconds have passed since the last one.
					perc=(int)(((float)i/num) * 100.0f);
					if ((perc-lastperc>=10) && (System.currentTimeMillis()-c)>2000) {
						lastperc=perc;
						c=System.currentTimeMillis();
						mostra=true;
						HTUtils.scriviLogD("Thread",""+perc);
						publishProgress();
					}
					i++;
				}
				listafoto.clear();
			} catch (Exception entest) {	
			}
			return null;
	    }

		@Override
		protected void onProgressUpdate(Void... params) {
			if (mostra) {
				Toast toast = Toast.makeText(getApplicationContext(), "Scan BackGround Image: "+perc+"%", Toast.LENGTH_SHORT);
				toast.show();
				mostra=false;
			}
		}
		
		@Override
	    protected void onPostExecute(Void result) {
			// Also shown when the scan ends on an exception, because doInBackground swallows it;
			// after a cancel, AsyncTask calls onCancelled instead of this method.
			Toast toast = Toast.makeText(getApplicationContext(), "Scanning Completed", Toast.LENGTH_SHORT);
			toast.show();
	    }
		
	}

	private void checkCode() {
		// Joins the four digits as text for comparison with the stored password; for example,
		// {1,2,3,4} gives "1234".
		String pwdtemp=String.valueOf(valore[0])+String.valueOf(valore[1])+String.valueOf(valore[2])+String.valueOf(valore[3]);
		if (pwd!=null && pwd.equals(pwdtemp)) {
			// The pad is cleared on both outcomes, so the code starts empty when the user comes
			// back from the gallery.
			resetVar();
			Intent intent = new Intent(MainActivity.this, ListaGallerie.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else {
			resetVar();
			Toast.makeText(this, getString(R.string.wrongPwd), Toast.LENGTH_SHORT).show();
		}
	}
	
	void resetVar() {
		ImageView img = (ImageView) findViewById(R.id.imageView1);
		img.setImageResource(R.drawable.cerchio_g);
		img = (ImageView) findViewById(R.id.imageView2);
		img.setImageResource(R.drawable.cerchio_g);
		img = (ImageView) findViewById(R.id.imageView3);
		img.setImageResource(R.drawable.cerchio_g);
		img = (ImageView) findViewById(R.id.imageView4);
		img.setImageResource(R.drawable.cerchio_g);
		valore[0]=valore[1]=valore[2]=valore[3]=0;
		idxnum=0;
	}

	@Override
	public void onDestroy() {
		// Closes the shared database and helper; MyApplication reopens them lazily on their next
		// use.
		MyApplication.clearDB();
		if (Opzioni.cancellaCacheOnExit) {
			try {
				HTUtils.trimCache(getCacheDir());
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
			} catch (Exception en) {}
		}
		// Cancels the thumbnail scan so that it stops at its next isCancelled check.
		if (pt!=null) pt.cancel(true);
		pt=null;
		super.onDestroy();
		HTUtils.endFlurry(this);
		valore=null;
		pwd=null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean risultato=false;
		switch (item.getItemId()) {
		case R.id.moreApp:
			HTUtils.showMoreAppDialog(this); risultato=true; break;
		case R.id.mailAuthor:
			HTUtils.apriProgrammaInvioMail(this, Opzioni.isfullVersion(), getString(R.string._app_name)); risultato=true; break;
		default: risultato=super.onOptionsItemSelected(item); break;
		}
		return risultato;
	}
}
