/*
 * Shows the user's galleries from the "gallerie" SQLite table, followed by a public-gallery entry,
 * and opens ListaVideo for the gallery that is tapped. In the free version, creating and deleting
 * galleries goes through remaining-gallery and remaining-photo counters kept by Utils and Opzioni:
 * a successful insert lowers the gallery counter by one, and a deletion raises both counters by
 * the amounts removed. onCreate binds the Play Store billing service, queues start-up calls
 * through WebConnect, and decides from a launch counter whether to show the rating or upgrade
 * dialog. A billing purchase, an already-owned item, or a code accepted by the server all end in
 * registraPassaggioAFullVersion. The options menu also handles password changes, themes, cache
 * clearing and restoring every video.
 */
package com.RenraVia.SafeVideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.IInAppBillingService;
import com.nokia.payment.iap.aidl.INokiaIAPService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaGallerie extends ActionBarActivity {

    /**
     * Product id sent with code requests; the Google and Nokia purchase paths compare against the
     * same literal.
     */
    private static final String iapItem0 = "svfullversion";
    // ListItem Array Adapter of the galleries list
    private GallerieArrayAdapter gallerieArrayAdapter;
    /**
     * Billing proxies: null until onServiceConnected runs and reset on disconnect. Until then,
     * compraFullVersionGoogle ends in its catch block and does nothing.
     */
    private IInAppBillingService mService=null;
    private INokiaIAPService mServiceN=null;
    /**
     * Gallery picked from the context menu. It is held from cancellaGalleria until the
     * confirmation dialog's Yes button, which clears it after use.
     */
    private Gallerie galleriaSelezionata=null;

    /**
     * Receives the binder from the bind in onCreate and wraps that same binder in both AIDL
     * interfaces, so mService and mServiceN are set and cleared together.
     */
    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mServiceN = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            mServiceN = INokiaIAPService.Stub.asInterface(service);

        }
    };

    // We set the OnItemClickListener for our ListView to open the galleries
    private final OnItemClickListener listaOnClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The row position maps straight to an adapter item. The last item is always the
            // public gallery with id "-10", so tapping it sends -10 to ListaVideo as "galleriaid".
            Intent intent = new Intent(ListaGallerie.this, ListaVideo.class);
            Bundle b = new Bundle();
            // Gallerie keeps its id as a String, so it is parsed here; ids read from the database
            // are numeric.
            b.putInt("galleriaid", Integer.parseInt(
                    gallerieArrayAdapter.getItem(position).id)); // Your id from sqlite database
            intent.putExtras(b);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
        }
    };

    /**
     * Used by mostraDialogoVoto. The upgrade prompt fires on launch 5, and the rating prompt on
     * launch 5 / 2 = 2 by integer division.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    /**
     * Receives WebConnect replies once showInsertCodeDialog has made it WebConnect.transhandler.
     * The keys in the message bundle choose the action: "getCode" unlocks the full version, and
     * "NONMOSTRARENEWS" stores mostraNews as "0" so the news dialog stays hidden.
     */
    private final Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle.containsKey("getCode"))
                registraPassaggioAFullVersion();

            if (bundle.containsKey("NONMOSTRARENEWS"))
                MyApplication.getHelper().setOpzione(MyApplication.getDatabase(), "mostraNews", "0");
        }
    };

    private View.OnClickListener creaGalleriaOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A free version with zero or fewer galleries left gets the upgrade dialog instead of
            // the create dialog. The "add" menu item applies the same test.
            if (!Opzioni.isfullVersion()&&Utils.getNumGallerieRimanenti(ListaGallerie.this) <=0)
                showNoIAPDialog(R.string.noMoreGalleries, true);
            else
                showCreaGalleriaDialog(ListaGallerie.this);
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The title is hidden here and again at the end of applicaTema, which runs on every
        // onResume.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);


		setContentView(R.layout.lista_gallerie);
        // Limits are loaded before the news and rating logic, and before any counter is shown by
        // setInfoText in onResume.
        Opzioni.settaLimitiVersione(this, MyApplication.getHelper());

        mostraDialogoNews();
        settaPulsanti();


			
		 //Binding a Google Play Service
	    bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConn, Context.BIND_AUTO_CREATE);

    	// Runs on every onCreate and increments the stored launch counter each time.
    	mostraDialogoVoto();
    	//initialize web connection for register the app.
    	try {
            // Must run before the calls below, because it hands the device id, country and version
            // code to WebConnect.init. If anything in this block throws, the remaining calls are
            // not queued and the error is ignored.
            initWebConnect();
        	//register that is runnig in this country

            List<NameValuePair> tmpparam = new LinkedList<NameValuePair>();
            // Each queued call starts with the base parameters. "Reg" also carries the country,
            // while "CheckV" and "oneClickTime" carry only the base parameters.
            WebConnect.addBasesToList(tmpparam);
            WebConnect.addParamToList(tmpparam, false, "country",WebConnect.country );
            WebConnect.addChiamata("Reg",tmpparam );


        	// check new version
            List<NameValuePair> tmpparam1 = new LinkedList<NameValuePair>();
            WebConnect.addBasesToList(tmpparam1);
            WebConnect.addChiamata("CheckV",tmpparam1 );

            //check if is running oneClick
            List<NameValuePair> tmpparam2 = new LinkedList<NameValuePair>();
            WebConnect.addBasesToList(tmpparam2);
            WebConnect.addChiamata("oneClickTime",tmpparam2 );
    	} catch (Exception e) {
    		
    	}

        MyApplication.getMemory();
    }

    /**
     * Keeps a persistent launch counter in the default SharedPreferences and picks which prompt,
     * if any, this launch shows.
     */
    void mostraDialogoVoto() {
        //QUI GESTISCO IL DIALOGO DI RICHIESTA VOTO ALL'APPLICAZIONE
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        // Trace of one cycle: launches 1, 2, 3, 4, 5. On 2 the rating dialog shows unless the user
        // has already voted. On 5 the free version shows the upgrade dialog, and the stored
        // counter goes back to 0, so the next launch counts as 1 again.
        long launch_count = settings.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (!Opzioni.isfullVersion())
                showInformDialog(editor);
            editor.putLong("launch_count", 0);
        }
        // Commits before the rating check. The same editor is passed to showInformDialog, which
        // commits again if the user declines.
        editor.commit();
        // Compares the local launch_count, which keeps its value of 5 even after the stored reset,
        // so the two prompts never fire on the same launch.
        if (!HTUtils.haVotato(this)&&launch_count == LAUNCHES_UNTIL_PROMPT / 2) {
            if (Opzioni.isfullVersion())
                showRateDialog(R.string.votaci);
            else
                this.showRateDialog(R.string.votaciLite);
        }
    }

    /**
     * Builds a title-less dialog from R.layout.rate_dialog with one themed button that opens the
     * store listing.
     */
    void showRateDialog(final int stringId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        TextView txt = (TextView) dialog.findViewById(R.id.txt_info1);
        txt.setText(getString(stringId));

        Button btn=(Button) dialog.findViewById(R.id.btn_info1);
        Utils.setTema(this, btn);
        btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Opening the store counts as voting. impostaVoto stops future rating prompts,
				// reloads the version limits and refreshes the counters.
				HTUtils.apriMarket(getBaseContext());
				impostaVoto();
                dialog.dismiss();
			}
		});
        dialog.show();
    }

    /**
     * Only wires listeners and ads here; the list adapter itself is set by caricaLista, which runs
     * from onResume.
     */
    void settaPulsanti(){
        // Set up the ads and the click listener of the galleries list
        Utils.initAds(this, R.id.layAds);
        ListView listaGallerie = (ListView) findViewById(R.id.listacontatti);
        listaGallerie.setOnItemClickListener(listaOnClickListener);
        findViewById(R.id.lay_menulista).setOnClickListener(creaGalleriaOnClickListener);
    }

    void mostraDialogoNews(){
        /** Se devo mostrare le news */
        if (MyApplication.getHelper().getOpzione(MyApplication.getDatabase(),"mostraNews").equals("1")) {
            String app_ver = "";
            try {
                // If the lookup fails, app_ver stays empty and creaDialogoNews shows just the
                // arrow with no version.
                app_ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                HTUtils.scriviLogD("ERRORE", e.getMessage());
            }
            creaDialogoNews(this,app_ver);
        }
    }

    /**
     * Shows the version heading plus the new and previous change notes, with a checkbox that turns
     * the dialog off for later launches.
     */
    void creaDialogoNews(Context mContext,String versione) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_news);
        dialog.setTitle("News");

        dialog.show();
        TextView t1 = (TextView) dialog.findViewById(R.id.textView);
        if (!versione.equals(""))
            t1.setText(" --> v." + versione);
        else
            t1.setText(" --> ");

        t1 = (TextView) dialog.findViewById(R.id.textView2);
        // The change text joins two string resources: the new changes first, then the previous
        // ones after a "Previous" marker.
        t1.setText(" - "+this.getString(R.string._changeN)+"\n\n --> Previous \n - " + this.getString(R.string._changeO) );




        final CheckBox cb = (CheckBox) dialog.findViewById(R.id.checkBox);
        cb.setText(this.getString(R.string.nonmostrare));

        //OK - ANNULLA VIENE LASCIATA SOLO UN'OPZIONE
        Button okBtn=(Button) dialog.findViewById(R.id.btn_ok);
        Utils.setTema(this, okBtn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a checked box stores "0", through the static MySQLiteHelper.setOpzione.
                // Closing the dialog any other way leaves mostraNews unchanged, so the dialog
                // appears again next time.
                if (cb.isChecked())
                    MySQLiteHelper.setOpzione("mostraNews", "0");
                dialog.dismiss();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade transition is applied after super.onBackPressed has finished the activity, so
        // it replaces the default exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * Collects a device identifier, network country and app version code, and hands them to
     * WebConnect.init for the calls queued in onCreate.
     */
    private void initWebConnect() {
        /** init webconnection parameter                              */
        TelephonyManager tm=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // If the telephony id is null or empty, a random UUID is used instead. A new one is
        // generated on each call, so such a device sends a different id on every launch.
        String imei = tm.getDeviceId();
        if (imei == null || imei.equals(""))
            imei = UUID.randomUUID().toString();

        // The country ISO code comes from the registered network and may be empty when the device
        // is not registered on one.
        String country = tm.getNetworkCountryIso();
        // Stays 0 if the package lookup fails.
        int versioncode=0;
        try {
            versioncode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        WebConnect.init("12", imei, null, country, versioncode,this );

    }

    /**
     * Free version: shows the remaining gallery and photo counts, freshly read from Utils on each
     * call. Full version: hides the text view instead.
     */
    void setInfoText() {
        if (!Opzioni.isfullVersion()) {
            TextView txt = (TextView) findViewById(R.id.infoText);
            txt.setText(getString(R.string.gallerieRimanenti)+": "+Utils.getNumGallerieRimanenti(this)+". "+getString(R.string.fotoRimanenti)+": "+Utils.getNumFotoRimanenti(this)+". "+getString(R.string.noProtectionAt0));
        } else
            findViewById(R.id.infoText).setVisibility(View.GONE);
    }

    /**
     * Marks the rating as given for good, then reloads the version limits and refreshes the
     * counters so the display matches them.
     */
    void impostaVoto() {
        // Imposta di non mostrare piu la richiesta di voto in modo definitivo
        HTUtils.setVoto(this);
        Opzioni.settaLimitiVersione(this,MyApplication.getHelper());
        setInfoText();
    }
	
	@Override
	public void onResume() {
		// Runs every time the activity returns, for example from ListaVideo or Preferenze. It
		// reloads the configuration, counters, list and theme, so changes made elsewhere show up
		// here.
		super.onResume();
        Opzioni.caricaConfigurazioni(this);
        setInfoText();
        caricaLista();
        applicaTema();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // mService is non-null only while the service is connected, so unbindService is called
        // only then.
        if(mService!=null) {
            unbindService(mServiceConn);
        }
        if(mServiceN!=null) {
        }
	}
	
	/**
	 * Rebuilds the whole adapter from the database on each call. Callers use it after every
	 * insert, delete or restore.
	 */
	void caricaLista (){
        List<Gallerie> ls = estraiListaGallerie();
        View txt = findViewById(R.id.txtaddGalleria);
        // The "add a gallery" hint depends only on the user's own galleries. It must be checked
        // before the public entry is appended, because after that the list is never empty.
        if (ls.size() > 0) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setVisibility(View.VISIBLE);
        }

        // Sorted before the public gallery is appended, so that entry always stays last.
        Collections.sort(ls, new Utils.MsgComparator());

		// Add the public gallery at the end of the List,
        //inserisco il numero di foto nella galleria pubblica
        String numFotoPubbliche = " ("+Utils.getNumImagesFromGallery(this)+")";
        // The public gallery gets id "-10" and zero dates. The single-delete listener skips
        // negative ids, and the click listener passes -10 to ListaVideo.
        ls.add(new Gallerie("-10",getString(R.string.galleriaPubblica)+numFotoPubbliche,0L,0L));

		// Create the ArrayAdapter that will hold all of the galleries
		gallerieArrayAdapter = new GallerieArrayAdapter(this, ls);

		// Set the ListView to use the Array Adapter
		ListView listaGallerie = (ListView) findViewById(R.id.listacontatti);
		// A new adapter replaces the old one on every reload. The context-menu and theme code read
		// positions from this field.
		listaGallerie.setAdapter(gallerieArrayAdapter);
        // Registers the list for a long-press context menu.
        registerForContextMenu(listaGallerie);
	}

    /**
     * Confirmation for "restore all": Yes restores every video returned for -1, and No only closes
     * the dialog.
     */
    private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    List<VideoFile> listafoto = Utils.getVideoFromDB(ListaGallerie.this, MyApplication.getDatabase(), -1);
                    int n=0;
                    for (VideoFile foto : listafoto) {
                        // The return values of ripristinaVideo are summed. For example, three
                        // videos each returning 1 give "3 Video Restored". The list reloads only
                        // when n > 0.
                        n+=Utils.ripristinaVideo(ListaGallerie.this,foto);
                    }
                    Toast.makeText(ListaGallerie.this, ""+n+" Video Restored", Toast.LENGTH_LONG).show();
                    if (n>0) caricaLista();
                    listafoto.clear();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Confirmation for "delete all": removes every video through Utils, then every row of
     * "gallerie", and refunds the free-version counters by the amounts removed.
     */
    private final DialogInterface.OnClickListener dialogDeleteAllClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            int numFoto=0,numGallerie=0;
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    List<VideoFile> listafoto = Utils.getVideoFromDB(ListaGallerie.this, MyApplication.getDatabase(), -1);
                    // Uses the same -1 query as the restore path. The number of removed photos
                    // returned here drives both the refund and the toast.
                    numFoto = Utils.cancellaTutteLeFoto(ListaGallerie.this, MyApplication.getDatabase(), listafoto);

                    //cancello tutte le gallerie
                    numGallerie = MyApplication.getDatabase().delete("gallerie", null, null);

                    // Refund example: 2 galleries left and 3 deleted gives 5 remaining. The photo
                    // counter grows the same way by numFoto.
                    if (!Opzioni.isfullVersion()) {
                        //aggiungo nel menu settaggi
                        Opzioni.impostaPreferenza(ListaGallerie.this, "fotorimanenti", Utils.getNumFotoRimanenti(ListaGallerie.this)+numFoto);
                        Opzioni.impostaPreferenza(ListaGallerie.this, "gallerierimanenti", Utils.getNumGallerieRimanenti(ListaGallerie.this)+numGallerie);
                    }
                    setInfoText();

                    Toast.makeText(ListaGallerie.this, getString(R.string.cancellati)+" "+numGallerie+" "+getString(R.string.gallerieE)+" "+numFoto+" "+getString(R.string.foto), Toast.LENGTH_LONG).show();

                    listafoto.clear();
                    caricaLista();

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Confirmation for deleting only galleriaSelezionata. It removes that gallery's videos and its
     * row, then refunds the free counters.
     */
    private final DialogInterface.OnClickListener dialogDeleteOneClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            int numFoto=0,numGallerie=0;
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    if (Integer.parseInt(galleriaSelezionata.id)>=0) {
                        List<VideoFile> listafoto = Utils.getVideoFromDB(ListaGallerie.this, MyApplication.getDatabase(),  Integer.parseInt(galleriaSelezionata.id) );
                        numFoto = Utils.cancellaTutteLeFoto(ListaGallerie.this, MyApplication.getDatabase(), listafoto);

                        //cancello la galleria in esame
                        numGallerie = MyApplication.getDatabase().delete("gallerie", " _id = ?", new String[] {galleriaSelezionata.id} );

                        if (!Opzioni.isfullVersion()) {
                            //aggiungo nel menu settaggi
                            Opzioni.impostaPreferenza(ListaGallerie.this, "fotorimanenti", Utils.getNumFotoRimanenti(ListaGallerie.this)+numFoto);
                            Opzioni.impostaPreferenza(ListaGallerie.this, "gallerierimanenti", Utils.getNumGallerieRimanenti(ListaGallerie.this)+numGallerie);
                        }

                        listafoto.clear();
                    }

                    // Cleared on Yes, so a later deletion cannot reuse an old selection.
                    galleriaSelezionata=null;

                    // The counters and list refresh even when nothing was deleted.
                    setInfoText();
                    Toast.makeText(ListaGallerie.this, getString(R.string.cancellati) + " " + numGallerie + " " + getString(R.string.gallerieE) + " " + numFoto + " " + getString(R.string.foto), Toast.LENGTH_LONG).show();

                    caricaLista();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    dialog.dismiss();
                    break;
            }
        }
    };

	/**
	 * Builds a dialog in code with a text field, a send button and a close button. Sending queues
	 * a "getCode" web call, and the reply reaches mCodeHandler.
	 */
	void showInsertCodeDialog(){
		
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.inserisciCodice);
		
		LinearLayout ll=new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView t1=new TextView(this);
		t1.setText(getString(R.string.testoCode));
		ll.addView(t1);
		final EditText ed1=new EditText(this);
        ed1.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ed1.setPadding(4, 0, 4, 10);
		ed1.setInputType(InputType.TYPE_CLASS_TEXT);
		ll.addView(ed1);
		Button b1=new Button(this);
		b1.setText(R.string.invia);
		b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input is ignored and the dialog stays open.
				if (ed1.getText().length()>0) {
                    HTUtils.inviaFlurry("INVIO CODICE");


					List<NameValuePair> tmpparam = new LinkedList<NameValuePair>(); //descrizione parametri chiamata
                    // Must be set before the call is queued so the reply reaches mCodeHandler. Any
                    // later assignment to this field redirects replies elsewhere.
                    WebConnect.transhandler = mCodeHandler;
					WebConnect.addBasesToList(tmpparam);
                    WebConnect.addParamToList(tmpparam,false,"iapname",iapItem0);
					WebConnect.addParamToList(tmpparam,false,"code",ed1.getText().toString());
					WebConnect.addChiamata("getCode",tmpparam );
					
					dialog.dismiss();
					Toast mess=Toast.makeText(ListaGallerie.this, getString(R.string.richiestaInCorso), Toast.LENGTH_LONG);
					mess.show();	
				}
			}
		});
		ll.addView(b1);
		
		Button b11=new Button(this);
		b11.setText(R.string.Close);
		b11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b11);
		
		dialog.setContentView(ll);
		
		// The width is forced to match_parent by copying the window attributes and applying the
		// copy after show().
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		   lp.copyFrom(dialog.getWindow().getAttributes());
		   lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		   
		dialog.show();
		// Applied after show() so the window exists with its final attributes.
		dialog.getWindow().setAttributes(lp);

	}
	
	
	/**
	 * Uses the Play In-App Billing v3 interface. Response 0 (OK) launches the buy flow. Response 7
	 * (item already owned) reads the owned purchases and unlocks the full version if
	 * "svfullversion" is among them. Any exception, including a null mService, ends the attempt
	 * silently.
	 */
	void compraFullVersionGoogle() {
		try {
            Bundle buyIntentBundle=null;

            buyIntentBundle = mService.getBuyIntent(3, this.getPackageName(), "svfullversion", "inapp", "");

            int response = buyIntentBundle.getInt("RESPONSE_CODE");
			
			if(response==0){
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Request code 1001 is matched in onActivityResult, which reads the purchase data.
				startIntentSenderForResult(pendingIntent.getIntentSender(),1001 , new Intent(), 0, 0, 0);
			}
			else if (response==7) {
				Bundle ownedItems;
                ownedItems = mService.getPurchases(3, this.getPackageName(), "inapp", null);

				int response1 = ownedItems.getInt("RESPONSE_CODE");
				if(response1==0){
					ArrayList<String> ownedSkus =ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					// ownedSkus and purchaseDataList are parallel lists, so index i of one
					// describes the same purchase as index i of the other.
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String sku = ownedSkus.get(i);
						if (sku.equals("svfullversion")){
							registraPassaggioAFullVersion();
						}
					}
				}
			}
		} catch (Exception e) {	}
	}
	
	/**
	 * Same flow as the Google path but through mServiceN. Its ownership query passes ITEM_ID_LIST
	 * containing only "svfullversion".
	 */
	void compraFullVersionNokia(){
		try  {
		
			
			Bundle buyIntentBundle=null;
			buyIntentBundle = mServiceN.getBuyIntent(3, this.getPackageName(), "svfullversion","inapp", "");
			
			int response = buyIntentBundle.getInt("RESPONSE_CODE");

			
			if(response==0){
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				startIntentSenderForResult(pendingIntent.getIntentSender(),1001 , new Intent(), 0, 0, 0);
			}
			else if (response==7){
				ArrayList<String> product=new ArrayList<String>();
				product.add("svfullversion");
				Bundle queryBundle=new Bundle();
				queryBundle.putStringArrayList("ITEM_ID_LIST", product);
				Bundle ownedItems;
				// getPurchases here takes an extra query bundle that limits the result to the
				// listed product ids.
				ownedItems = mServiceN.getPurchases(3, this.getPackageName(),"inapp", queryBundle, null);

				int response1 = ownedItems.getInt("RESPONSE_CODE");
				if(response1==0){
					ArrayList<String> ownedSkus =ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String sku = ownedSkus.get(i);
						if (sku.equals("svfullversion")){
							registraPassaggioAFullVersion();
						}

					}
				}
			}
		} catch (Exception e) {	}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   switch(requestCode){
	   case 1001: 		//risposta da google
		   try{
		   // A null data intent throws here, and the outer catch shows the "cannot execute" toast
		   // instead.
		   String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		    if (resultCode == RESULT_OK) {
		           try {
						// The purchase data is a JSON object. Only the productId "svfullversion"
						// unlocks the full version, and malformed JSON is only logged.
						JSONObject jo = new JSONObject(purchaseData);
						String sku = jo.getString("productId");
						if (sku.equals("svfullversion"))
							registraPassaggioAFullVersion();						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}	}
		   } catch (Exception e){
			   Toast.makeText(this,getString(R.string.impossibileEseguire),Toast.LENGTH_SHORT).show();
		   }
	   		break;
	   case 2:
			// Settings may have changed in Preferenze, so the configuration is reloaded.
			Opzioni.caricaConfigurazioni(this);
	   		break;
	   }
	 }
	
	/**
	 * The guard makes repeated calls (purchase result, owned-item check, code reply) unlock only
	 * once and show the toast once. Ads are hidden only if the flag really changed after
	 * setFullVersion.
	 */
	public void registraPassaggioAFullVersion(){
        if (!Opzioni.isfullVersion()) {
            Utils.setFullVersion(this);
            LinearLayout ll = (LinearLayout) findViewById(R.id.layAds);
            if (Opzioni.isfullVersion())
                ll.setVisibility(View.GONE);
            setInfoText();
            Toast.makeText(this, this.getString(R.string.fullVersionAttivata), Toast.LENGTH_LONG).show();
        }

	}
	
	/**
	 * Inserts a gallery row with both dates set to now in milliseconds. On success it lowers the
	 * remaining-gallery counter by one, for example 3 to 2.
	 */
	void salvaGalleria(String nome) {
		ContentValues values = new ContentValues();

		values.put("nome", nome);
		values.put("datacreazione", new Date().getTime());
		values.put("datamodifica", new Date().getTime());

        // Reopens a writable database if the shared one has been closed, before the insert.
        if (!MyApplication.getDatabase().isOpen())
            MyApplication.setDatabase(MyApplication.getHelper().getWritableDatabase());

		try {
	    	// insert returns -1 on failure, so only a real insert shows the saved toast and lowers
	    	// the counter.
	    	if (MyApplication.getDatabase().insert("gallerie", null, values) != -1)
	    	{
                Toast.makeText(this, this.getString(R.string.galleriaSalvata), Toast.LENGTH_LONG).show();
				Opzioni.impostaPreferenza(this, "gallerierimanenti", Utils.getNumGallerieRimanenti(this) - 1);
				setInfoText();
	    	}
	    	else
                Toast.makeText(this, this.getString(R.string.galleriaNonSalvata), Toast.LENGTH_LONG).show();
			// Reloads the list whether or not the insert worked, but not when an exception was
			// thrown.
			caricaLista();
	    	
		} catch (Exception e) {
            Toast.makeText(this, this.getString(R.string.galleriaNonSalvata), Toast.LENGTH_LONG).show();
		}
	}
    /**
     * Menu item ids are the indexes of R.array.GalleryContextMenu, so the first entry has id 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu cMenu, View v, ContextMenu.ContextMenuInfo cMenuInfo) {
        switch (v.getId()) {
            case R.id.listacontatti: {
                String[] menuItems = getResources().getStringArray(R.array.GalleryContextMenu);
                for (int i = 0; i < menuItems.length; i++) {
                    cMenu.add(Menu.NONE, i, i, menuItems[i]);
                }
                break;
            }
        }
    }

    /**
     * Item id 0 deletes only the long-pressed gallery; any other id deletes all galleries. Both go
     * through a confirmation dialog.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The position is checked against the current adapter, which caricaLista may have replaced
        // since the menu opened.
        if (info.position<gallerieArrayAdapter.getCount()) {
            int menuItemIndex = item.getItemId();
            //si deve cancellare una galleria
            cancellaGalleria(gallerieArrayAdapter.getItem(info.position), menuItemIndex != 0);
        } else
            Toast.makeText(this, R.string.impossibileEseguire, Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Counts the photos for the confirmation message and shows a Yes/No dialog. The deletion
     * itself happens in the dialog listeners, and any exception aborts without a dialog.
     */
    void cancellaGalleria(final Gallerie galleria, boolean cancellaTutti) {
        HTUtils.inviaFlurry("CANCELLA GALLERIA");

		try {
            if (cancellaTutti) {
                // Counts every row of "foto"; the count is only shown in the message.
                int numFoto = MyApplication.getHelper().getRowCount("foto", "");
                //chiedo conferma per cancellare tutte le gallerie

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.vuoiCancellareAllGallerie)+" "+getString(R.string.cisono)+" "+numFoto+" "+getString(R.string.fotonellagellary))
                        .setPositiveButton("Yes", dialogDeleteAllClickListener)
                        .setNegativeButton("No", dialogDeleteAllClickListener).show();
            } else {

                // Stored before the dialog, because the listener reads this field rather than a
                // parameter.
                galleriaSelezionata = galleria;
                //si deve cancellare solo una galleria
                int numFoto = MyApplication.getHelper().getRowCount("foto", "where galleriaid = " + galleria.id);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.vuoiCancellareLaGalleria)+" "+getString(R.string.cisono)+" "+numFoto+" "+getString(R.string.fotonellagellary))
                        .setPositiveButton("Yes", dialogDeleteOneClickListener)
                        .setNegativeButton("No", dialogDeleteOneClickListener).show();
            }

		} catch (Exception e) {
			
		}
    }
	
	/**
	 * Reads every gallery row by column position: 0 id, 1 name, 2 creation date, 3 modification
	 * date. A change in the table's column order would break it.
	 */
	List<Gallerie> estraiListaGallerie(){
		List<Gallerie> ls=new ArrayList<Gallerie>();
		
		Cursor cursor1 = null;
	    String id;
        String nome;
        long datac,datam;

		try {
			cursor1 = MyApplication.getDatabase().query("gallerie", null, null, null, null, null, null);
		    if (cursor1.getCount() > 0) {
		        while (cursor1.moveToNext()) {
		            id = cursor1.getString(0);
		            nome = cursor1.getString(1);
		            datac =cursor1.getLong(2);
		            datam =cursor1.getLong(3);

                    // The display name gets the video count appended, for example "Trips" with 4
                    // videos becomes "Trips (4)".
                    nome += " ("+ Utils.getNumImagesFromDB(MyApplication.getDatabase(), Integer.parseInt(id))+")";
		            ls.add(new Gallerie(id, nome, datac,datam));
		        }
		    }
		} finally {
		    // The cursor is closed in finally even if parsing an id throws midway.
		    if (cursor1!=null)
		    cursor1.close();
		}
					
		return ls;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.listacontatti_menu, menu);
	    return true;
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In the full version the purchase and code entries are removed each time the menu is
        // prepared.
        if (Opzioni.isfullVersion()) {
            menu.removeItem(R.id.fullversion);
            menu.removeItem(R.id.code);
        }
        return true;
    }

    /**
     * Unhandled items fall through to super, and every handled item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret=true;
    	switch (item.getItemId()) {
    	case R.id.add:
            if (!Opzioni.isfullVersion()&&Utils.getNumGallerieRimanenti(this) <=0)
                showNoIAPDialog(R.string.noMoreGalleries, true);
            else{
            showCreaGalleriaDialog(this);
            }
    	   break;
        case R.id.settaggi:
            ret=true;
            Intent sett = new Intent(this, Preferenze.class);
            startActivityForResult(sett, 2);
    		break;
        case R.id.temi:
            ret=true;
			scegliTema();
    		break;
        case R.id.fullversion:
        	compraFullVersionGoogle();
            break;
        case R.id.code:
        	showInsertCodeDialog();
            break;
        case R.id.restoreAllPhoto:
            ret = true;
            restoreAllPhotos();
            break;
        case R.id.cambiaPwd:
            ret = true;
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            // "1234" is the fallback when nothing is stored. It is treated as no password chosen,
            // so the flow skips the old-password check.
            String pwd = settings.getString("password1", "1234");

            if (pwd.equals("1234")) {
                showPwdDialog(this, editor, R.string.selectPwd, "", "");
            } else {
                showPwdDialog(this, editor, R.string.selectOldPwd, "", pwd);
            }
            break;
        case R.id.deleteCache:
            ret=true;
            // Clears the app cache directory and both ImageLoader caches, memory and disk.
            HTUtils.trimCache(this.getCacheDir());
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            Toast.makeText(this, "Cache deleted", Toast.LENGTH_LONG).show();
            break;
        case R.id.rate:
            ret=true;
            // Opening the store counts as a vote only when the device is online.
            if (HTUtils.isOnline(this)) {
                HTUtils.apriMarket(this);
                impostaVoto();
                HTUtils.inviaFlurry("RATE");
            } else
                Toast.makeText(this, getString(R.string.noConn), Toast.LENGTH_SHORT).show();
            break;
        case R.id.moreApp:
            ret=true;
            HTUtils.showMoreAppDialog(this);
            break;
        case R.id.mailAuthor:
            ret=true;
        	HTUtils.apriProgrammaInvioMail(this,Opzioni.isfullVersion(),getString(R.string._app_name));
            break;
		default:
			ret= super.onOptionsItemSelected(item);
			break;
    	}
    	return ret;
    }

    void restoreAllPhotos() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.vuoiRipristinareTutteLeFoto))
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Offers six colour names. The chosen index plus one becomes the theme number, so the third
     * entry sets theme 3. The choice is saved and applied at once.
     */
    void scegliTema(){
        ArrayList<String> atemi=new ArrayList<String>();
        atemi.add(this.getString(R.string.Blu));
        atemi.add(this.getString(R.string.Giallo));
        atemi.add(this.getString(R.string.Rosso));
        atemi.add(this.getString(R.string.Verde));
        atemi.add(this.getString(R.string.VerdeScuro));
        atemi.add(this.getString(R.string.Celeste));

        final CharSequence[] temi = atemi.toArray(new String[atemi.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.choosenumber));
        builder.setItems(temi, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                        Opzioni.setNumeroTema(item+1);
                        // Salvo il tema nelle opzioni
                        Opzioni.salvaConfigurazioneTema(ListaGallerie.this);
						applicaTema();
                        // Existing rows are redrawn so they pick up the new theme.
                        gallerieArrayAdapter.notifyDataSetChanged();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Applies the current theme colour to the bottom menu bar, the header text and the action bar
     * background.
     */
    void applicaTema() {
        View v = findViewById(R.id.lay_menulista);
        Utils.setTema(this, v);
        v = findViewById(R.id.lay_menulista);
        Utils.setTema(this, v);
        v = findViewById(R.id.textView3);
        Utils.setTema(this, v);
        // Abilito il colore nella action bar
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utils.getColour(this, false)));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


    }

    /**
     * A four-digit password flow driven by pwd1 and oldPwd. New password: ("","") → enter 5678 →
     * ("5678","") asks again → enter 5678 → saved. Change: ("","1111") → enter 1111 →
     * ("1111","1111") → enter a new value → ("new","") asks again → confirm. A failed step shows a
     * toast and closes the dialog.
     */
    private static void showPwdDialog(final Context mContext,final SharedPreferences.Editor editor,final int testo,final String pwd1,final String oldPwd) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(mContext.getString(testo));

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        final EditText ed1 = new EditText(mContext);
        ed1.setWidth(240);
        ed1.setPadding(4, 0, 4, 10);
        ed1.setInputType(InputType.TYPE_CLASS_NUMBER);// nUmber
        // The filter caps input at 4 characters, and the click handler also requires exactly 4.
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(4);
        ed1.setFilters(new InputFilter[]{maxLengthFilter});
        ll.addView(ed1);

        Button b1 = new Button(mContext);
        b1.setText("OK");
        b1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ed1.getText().length() == 4) {
                    if (pwd1.equals("")&&oldPwd.equals("")) {
                        showPwdDialog(mContext, editor, R.string.reselectPwd, ed1.getText().toString(), "");
                        dialog.dismiss();
                    } else if (pwd1.equals("") && !oldPwd.equals("")){
                        //vuole cambiare la password: verifico la vecchia
                        if (oldPwd.equals(ed1.getText().toString())) {
                            // The verified old password is passed as pwd1 only so that both fields
                            // are non-empty, which routes the next entry to the new-password
                            // branch.
                            showPwdDialog(mContext, editor, R.string.selectPwd, ed1.getText().toString(), oldPwd);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.nochangePwdWrong), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    } else if (!pwd1.equals("")&&!oldPwd.equals("")) {
                            // nuova password inserita, chiedo di riselezionarla
                            showPwdDialog(mContext, editor, R.string.reselectPwd, ed1.getText().toString(), "");
                            dialog.dismiss();
                    }else {
                        if (ed1.getText().toString().equals(pwd1)) {
                            // "0000" is refused as a password even when both entries match.
                            if (!ed1.getText().toString().equals("0000")) {
                                // The password is written only after two matching entries, and the
                                // commit persists it.
                                editor.putString("password1", ed1.getText().toString());
                                dialog.dismiss();
                                editor.commit();
                                Toast.makeText(mContext, mContext.getString(R.string.pwdchanged) + " " + ed1.getText().toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.nochangePwd0000), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.nochangePwdnoCoinc), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                } else {
                       // A wrong length leaves the dialog open for another try.
                       Toast.makeText(mContext, mContext.getString(R.string.pwd4char), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll.addView(b1);

        dialog.setContentView(ll);
        dialog.show();
    }

    /**
     * Builds a name dialog in code. Saving with an empty name does nothing, and a non-empty name
     * goes to salvaGalleria and closes the dialog.
     */
    void showCreaGalleriaDialog(Context mContext){
		final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(getString(R.string.creaGalleria));

        LinearLayout ll=new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView t1=new TextView(mContext);
		t1.setText(getString(R.string.nome));
		ll.addView(t1);
		
		final EditText ed1=new EditText(mContext);
		ed1.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ed1.setPadding(4, 0, 4, 10);
        ed1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		ll.addView(ed1);
		
		Button b1=new Button(mContext);
		b1.setText(getString(R.string.salva));
		b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ed1.getText().length() > 0) 
                {
                    salvaGalleria(ed1.getText().toString());
                    dialog.dismiss();
                }
			}
		});
		ll.addView(b1);
		
		Button b11=new Button(mContext);
		b11.setText(getString(R.string.Close));
		b11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b11);
		
		dialog.setContentView(ll);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		   lp.copyFrom(dialog.getWindow().getAttributes());
		   lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		   
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Lists the full-version benefits, with a buy button that calls compraFullVersionGoogle and a
	 * decline button.
	 */
	void showInformDialog(final SharedPreferences.Editor editor){
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.fullVersion));
		LinearLayout ll=new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		ll.addView(addTextView(R.string.avrai));
		
		ll.addView(addTextView(R.string.noAds));
		
		ll.addView(addTextView(R.string.infiniteFoto));
		
		ll.addView(addTextView(R.string.infiniteGallerie));

        ll.addView(addTextView(R.string.sharefoto));
		
		Button b1=new Button(this);
		b1.setText(getString(R.string.attiva));
        b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				compraFullVersionGoogle();
                dialog.dismiss();
			}
		});
		ll.addView(b1);
		
		Button b3=new Button(this);
		b3.setText(R.string.nograzie);
		b3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// editor may be null. When present, the decline writes "dontshowagain" and commits
				// it.
				if (editor!=null){
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();    }
              dialog.dismiss();
			}
		});
		ll.addView(b3);
		
		dialog.setContentView(ll);
		dialog.show();
	}

    /**
     * Helper for showInformDialog: a fixed-width, padded TextView holding one string resource.
     */
    TextView addTextView(int idstring){
        TextView tv=new TextView(this);
        tv.setText(this.getString(idstring));
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        return tv;
    }

	/**
	 * vaiaFull chooses the button action. True relabels it and starts the Google purchase; false
	 * opens the store listing and records the vote.
	 */
	void showNoIAPDialog(final int stringId,final Boolean vaiaFull) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.noiap_dialog);
        // The dialog can also be closed by touching outside it.
        dialog.setCanceledOnTouchOutside(true);

        TextView txt = (TextView) dialog.findViewById(R.id.txt_info);
        txt.setText(getString(stringId));

        Button btn=(Button) dialog.findViewById(R.id.btn_market);
        if (vaiaFull)
            btn.setText(R.string.fullVersion);
        btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (vaiaFull) {
                    compraFullVersionGoogle();
                    dialog.dismiss();
                } else {
                    HTUtils.apriMarket(getApplicationContext());
                    impostaVoto();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

	/**
	 * Asks the Amazon purchasing service for the product id formed from the package name plus
	 * "svfullversion".
	 */
	void compraFullVersionAmazon(){
		String tmpcodiceIAP = "com.RenraVia.SafeVideo.svfullversion";
		PurchasingManager.initiatePurchaseRequest(tmpcodiceIAP);
	}

    /**
     * Reloads the ads after configuration changes that reach this method instead of recreating the
     * activity.
     */
    @Override
    public void onConfigurationChanged(Configuration configure) {
        super.onConfigurationChanged(configure);
        // Checks orientation
        Utils.initAds(this, R.id.layAds);
    }
}
