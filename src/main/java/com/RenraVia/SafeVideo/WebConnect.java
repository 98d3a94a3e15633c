/*
 * Runs a queue of HTTP GET calls to one web service, one call at a time, and feeds each answer
 * back into the app. addChiamata appends an operation name with its parameters. callNextWS then
 * starts a MyThread for the head of the queue. That thread checks connectivity, sends the request
 * and posts the body to a MyHandler under a Bundle key equal to the operation name. MyHandler
 * routes the value to the version, code, message or one-click-time handling, then clears the busy
 * flag and starts the next queued call. init must supply the Context and identifiers first,
 * because request parameters, toasts, dialogs and preferences all read the static fields it sets.
 */
package com.RenraVia.SafeVideo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * All state is static, so the whole app shares one queue, one busy flag and one set of
 * identifiers.
 */
class WebConnect {

    private static final String PARAM_IMEI = "imei";
    private static final String PARAM_IDGCM = "idgcm";
    public static final String PARAM_COUNTRY = "country";
    private static final String PARAM_IDAPP = "idapp";

    private static final String NOCONNECTION = "noconn";
    private static final String ERROR_CODE = "error";

    public static final String PARAM_IAPNAME = "iapname";
    public static final String PARAM_CODE = "code";

    /**
     * Stays "-1" until init supplies another id, and getIDAPP treats "-1" as unset.
     */
    private static String IDAPP = "-1";

    private static Context mContext;
    private static String imei, idgcm;

    public static Handler transhandler;

    /**
     * App version given to init; a server answer larger than it opens the update dialog.
     */
    private static int version;
    public static String country;

    /**
     * One queued request: the operation name and the caller's own parameter list, kept by
     * reference, so entries later added to that list show up in the request.
     */
    static class Chiamate {
        Chiamate (String op,List<NameValuePair> par){
            operazione = op;
            parametri = par;
        }
        final String operazione;
        final List<NameValuePair> parametri;
    }

    /**
     * Pending calls in arrival order; the head is removed once its thread has been started.
     */
    private final static List<Chiamate> chiamate = new LinkedList<WebConnect.Chiamate>();
    /**
     * True while a call is in flight. addChiamata starts work only when it is false, and MyHandler
     * resets it after dispatching the answer.
     */
    private static Boolean inEsecuzione = false;

    private static int oneClickAdsTime = 0;
private final static String PARAM_OPERATION = "Op";
    public final static String ONECLICKTIME = "oneClickTime";


    /**
     * Returns true only when a Context is set and the active network is connected or connecting. A
     * missing Context, a missing service or any exception yields false, and MyThread then reports
     * no connection.
     */
    private static boolean isOnline() {
        boolean result = false;
        try {
            if (mContext != null) {
                ConnectivityManager cm =
                        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo netInfo = cm.getActiveNetworkInfo();
                    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    // Uses the id passed to init, otherwise derives it from the package name
    private static String getIDAPP (){
        if (!IDAPP.equals("-1")){ return IDAPP; }

        // The known package names map to 1, 2, 7 and 9; any other package also yields 9.
        return (HTUtils.getNomePacchetto(mContext).equals("com.RenraVia.flashcall"))?"1":
            (HTUtils.getNomePacchetto(mContext).equals("com.RenraVia.SafeSmsLite"))?"2":
                (HTUtils.getNomePacchetto(mContext).equals("com.RenraVia.SafePhoto"))?"7":
                        (HTUtils.getNomePacchetto(mContext).equals("com.RenraVia.blacklistcontacts"))?"9":"9";
    }

    private static void informaUtente (String info){
        Toast.makeText(mContext,info,Toast.LENGTH_LONG).show();
    }

    /**
     * Expects a JSON array whose first element is an int flag and whose second is a string. For
     * example, [1,"ABC"] sends ABC to transhandler under GETCODE, while [0,"ABC"] shows the
     * invalid-code toast. The error marker or any malformed body throws JSONException, which is
     * only printed. transhandler must be set before a GETCODE answer arrives.
     */
    private static void gestisciCode(String code){
        try {
            JSONArray jArray = new JSONArray(code);
            int val = jArray.getInt(0);
            String nome = jArray.getString(1);

            if (val == 1){
                Message tmsg = transhandler.obtainMessage();
                Bundle b = new Bundle();
                b.putString(GETCODE, nome);
                tmsg.setData(b);
                transhandler.sendMessage(tmsg);
            }
            else informaUtente(mContext.getString(R.string.wc_noValidCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the raw response to msghandler under GETMESSAGGI, or drops it when no handler is
     * set.
     */
    private static void gestisciMsg(String value){
        if (msghandler == null) return;
        Message tmsg = msghandler.obtainMessage();
        Bundle b = new Bundle();
        b.putString(GETMESSAGGI, value);
        tmsg.setData(b);
        msghandler.sendMessage(tmsg);
    }
    /**
     * Non-numeric values, including the error marker, fail to parse and are
     * ignored, so no dialog appears.
     */
    private static void gestisciNewVersion(String value){
        try {
            if (Integer.parseInt(value) > version){
                avvisaNewVersion();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The value is kept in memory and saved under the one-click-ads key that Opzioni reads; if it
     * is not a number, neither happens.
     */
    private static void gestisciOneClickTime(String value){
        try {
            setOneClickAdsTime(Integer.parseInt(value));
            salvaConfigurazioniOneClick(mContext);
        } catch (Exception e) {
        }
    }

    /**
     * commit writes synchronously, on the thread where MyHandler runs.
     */
    private static void salvaConfigurazioniOneClick(Context cnt){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cnt);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ONE_CLICK_ADS, getOneClickAdsTime());
        editor.commit();
    }

    private static int getOneClickAdsTime (){
        return oneClickAdsTime;
    }

    private static void setOneClickAdsTime (int time){
        oneClickAdsTime = time;
    }

    /**
     * Builds the dialog in code: the update text, a Download button that opens the store page for
     * this app's own package and a Close button. Both buttons dismiss the dialog.
     */
    private static void avvisaNewVersion (){
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(mContext.getString(R.string._app_name));
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.width = ViewGroup.LayoutParams.FILL_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER_HORIZONTAL;
        TextView tv = new TextView(mContext);
        tv.setText(mContext.getString(R.string.wc_newVersion));
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        tv.setHighlightColor(Color.BLACK);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText(R.string.download);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                HTUtils.apriMarket(mContext,HTUtils.getNomePacchetto(mContext));
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b11 = new Button(mContext);
        b11.setText(R.string.close);
        b11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        ll.addView(b11);
        dialog.setContentView(ll,p);
        dialog.show();
    }

    private static Handler msghandler;

    private final static String ONE_CLICK_ADS = "oneClickAds";

    /** The default address; a run or test points the calls elsewhere with the system property webconnect.url. */
    private final static String URL = "https://www.service.example/ws1.aspx";

    /**
     * Must run before any call is queued: the Context feeds connectivity checks, toasts, dialogs
     * and preferences, and the ids feed addBasesToList.
     */
    public static void init (String pidapp, String pimei, String pidgcm, String pcountry, int pversion, Context pmContext){
        IDAPP = pidapp;
        imei = pimei;
        idgcm = pidgcm;
        country = pcountry;
        mContext = pmContext;
        version = pversion;
    }

    /**
     * Appends the call and starts it at once only if nothing is running; otherwise MyHandler picks
     * it up after the current answer is handled.
     */
    public static void addChiamata (String op, List<NameValuePair> param){
        chiamate.add(new Chiamate(op, param));
        if (inEsecuzione == false) callNextWS();
    }

    /**
     * The flag is set before the thread starts, so calls added while the request runs are only
     * queued. The head is removed after callWS because MyThread already holds that Chiamate
     * object.
     */
    private static void callNextWS (){
        if (chiamate.size() > 0) {
            inEsecuzione = true;
            callWS(chiamate.get(0));
            chiamate.remove(0);
        }
    }

    private static void callWS (Chiamate chiamata){

        // Handler's no-argument constructor binds to the Looper of the calling thread. Answers are
        // therefore handled on the thread that started the call, while the network work runs on
        // the new thread.
        Handler handler = new MyHandler();
        MyThread thr = new MyThread(handler, chiamata);
        thr.start();
    }

    public final static String CHECKVERSION = "CheckV";
    public final static String GETCODE = "getCode";
    public final static String CONNESSIONE = "Reg";
    private final static String GETMESSAGGI = "getMessages";

    /**
     * Adds the Op pair to the caller's list itself, then URL-encodes every pair in UTF-8 after the
     * question mark. With imei=123 and operation CheckV, the result is the base address followed
     * by ?imei=123&Op=CheckV.
     */
    private static String addLocationToUrl(String url, String operazione, List<NameValuePair> p){
        if(!url.endsWith("?"))
            url += "?";

        p.add(new BasicNameValuePair(PARAM_OPERATION, operazione));

        String paramString = URLEncodedUtils.format(p, "utf-8");
        url += paramString;
        return url;
    }

    /**
     * With clear true the list is emptied first, so this pair becomes its only entry; with false
     * the pair is appended.
     */
    public static void addParamToList (List<NameValuePair> param, Boolean clear, String name, String value){
        if (clear) param.clear();
        param.add(new BasicNameValuePair(name, value));
    }

    /**
     * Resets the list to the base parameters in the order imei, idgcm, idapp. imei and idgcm are
     * left out when init set them to null, while idapp is always present.
     */
    public static void addBasesToList (List<NameValuePair> param){
        param.clear();
        if (imei != null) param.add(new BasicNameValuePair(PARAM_IMEI, imei));
        if (idgcm != null) param.add(new BasicNameValuePair(PARAM_IDGCM, idgcm));
        param.add(new BasicNameValuePair(PARAM_IDAPP, getIDAPP()));
    }

    /**
     * Each message carries a single key, so at most one handling method runs per answer even
     * though every branch is tested.
     */
    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            if (bundle.containsKey(CONNESSIONE)) {
            }
            if (bundle.containsKey(CHECKVERSION)) {
                String value = bundle.getString(CHECKVERSION);
                gestisciNewVersion(value);
            }
            if (bundle.containsKey(GETCODE)) {
                String value = bundle.getString(GETCODE);
                gestisciCode(value);
            }
            if (bundle.containsKey(GETMESSAGGI)) {
                String value = bundle.getString(GETMESSAGGI);
                gestisciMsg(value);
            }
            if (bundle.containsKey(ONECLICKTIME)) {
                String value = bundle.getString(ONECLICKTIME);
                gestisciOneClickTime(value);
            }
            if (bundle.containsKey(NOCONNECTION)) {
                informaUtente(mContext.getString(R.string.wc_noConn));
            }

            // Clearing the flag and starting the next call here keeps the queue moving; without
            // it, later calls would stay queued because addChiamata would see a running call.
            inEsecuzione = false;
            callNextWS();
        }
    }

    /**
     * Does the network work off the thread that queued the call, since Android disallows network
     * access on the main thread.
     */
    static class MyThread extends Thread {
        int i = 0;
        private final Handler handler;
        private final Chiamate chiamata;
        public MyThread(Handler handler, Chiamate c) {
            this.handler = handler;
            chiamata = c;
        }

        @Override
        public void run() {

            if (isOnline()) { // connection is available

                // Create a new HttpClient and GET request
                HttpClient client = new DefaultHttpClient();
                // The system property overrides the default address, and the operation goes into
                // the query as the Op parameter.
                HttpGet getMethod = new HttpGet(addLocationToUrl(System.getProperty("webconnect.url", URL), chiamata.operazione, chiamata.parametri));

                // Execute HTTP GET request
                HttpResponse httpResponse = null;
                // Set only when execute throws; the answer sent is then the error marker instead
                // of a body.
                boolean errore = false;

                try {
                    httpResponse = client.execute(getMethod);
                } catch (ClientProtocolException e) {
                    errore = true;
                    e.printStackTrace();
                } catch (IOException e) {
                    errore = true;
                    e.printStackTrace();
                }
                if (!errore) {
                    HttpEntity entity = httpResponse.getEntity();
                    // Stays empty if reading the body fails, and that empty string is still
                    // delivered under the operation key.
                    String responseBody = "";

                    try {
                        responseBody = EntityUtils.toString(entity);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    notifyMessage(chiamata.operazione, responseBody);
                } else {
                    notifyMessage(chiamata.operazione, ERROR_CODE);
                }
                // Releases the client's connections; each request uses its own client.
                client.getConnectionManager().shutdown();
            } else {
                // Key and value swap here: the key is the no-connection marker and the value is
                // the operation name, so MyHandler only shows the no-connection toast.
                notifyMessage(NOCONNECTION, chiamata.operazione);
            }
        }

        /**
         * The operation name is the Bundle key and the response is the value, so MyHandler chooses
         * its processing by which operation key is present; with no connection the key is the
         * no-connection marker instead.
         */
        private void notifyMessage(String op, String str) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putString(op, str);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }
}
