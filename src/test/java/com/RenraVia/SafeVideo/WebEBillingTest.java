/*
 * Checks the app's calls to the local web server servizio and to the billing service billing. At
 * startup the app registers itself with the server. It shows a new-version dialog after the server
 * is restarted answering 4 to CheckV, and not on the first start. A code is always refused. No
 * network shows a toast. A call made after one that had no network waits. A getMessages call with
 * no handler does not stop the queue. One-click minutes hide the ads. The full version is given
 * only once the store reports the item as owned.
 */
package com.RenraVia.SafeVideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedList;
import java.util.List;

/**
 * The web service and the billing service, through their stand-ins.
 */
public class WebEBillingTest extends AppTest {

    /**
     * True when any TextView of the latest dialog shows the new-version text.
     */
    private static boolean dialogoNuovaVersione() {
        return trova(ultimoDialogo(), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals(t.getContext().getString(R.string.wc_newVersion)));
    }

    @Test
    public void allAvvioSiRegistraEAvvisaSoloDiUnaVersionePiuNuova() throws Exception {
        apriGallerie();
        attendiWeb();
        // The first Reg request carried idapp 12.
        assertEquals("12", servizio.registrazioni.get(0).get("idapp"));
        assertFalse(dialogoNuovaVersione());

        // Restarts the server so that CheckV answers 4 and oneClickTime answers 0.
        avviaServizio(4, 0);
        ListaGallerie lista = apriGallerie();
        assertTrue(attendi(WebEBillingTest::dialogoNuovaVersione));
        // The dialog's first button opens the store page for the app's package.
        trova(ultimoDialogo(), Button.class).get(0).performClick();
        assertEquals("market://details?id=com.RenraVia.SafeVideo", shadowOf(lista.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void unCodiceVieneSempreRifiutato() throws Exception {
        ListaGallerie lista = apriGallerie();
        attendiWeb();
        shadowOf(lista).clickMenuItem(R.id.code);
        // An empty code keeps the dialog open.
        rispondi("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The server answers getCode with [0,""], which the app shows as not valid. Only one
        // getCode request is counted, so the empty code sent none.
        rispondi("CODICE1");
        assertTrue(attendi(() -> lista.getString(R.string.wc_noValidCode).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, servizio.richieste.stream().filter(r -> "getCode".equals(r.get("Op"))).count());
        assertFalse(Opzioni.isfullVersion());
    }

    /**
     * The base parameters that WebConnect adds to a call.
     */
    private static List<NameValuePair> basi() {
        List<NameValuePair> parametri = new LinkedList<NameValuePair>();
        WebConnect.addBasesToList(parametri);
        return parametri;
    }

    @Test
    public void senzaReteLoDice() throws Exception {
        // Without active network info the app sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListaGallerie lista = apriGallerie();
        assertTrue(attendi(() -> lista.getString(R.string.wc_noConn).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void unaChiamataSenzaReteFaAttendereLaSuccessiva() throws Exception {
        apriGallerie();
        attendiWeb();
        // Counts the startup requests so that only later ones are compared.
        int fatte = servizio.richieste.size();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rete = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no network the CheckV call is taken off the queue but sends nothing.
        WebConnect.addChiamata("CheckV", basi());
        while (!nessunaChiamata()) Thread.sleep(10);
        shadowOf(cm).setActiveNetworkInfo(rete);
        WebConnect.addChiamata("oneClickTime", basi());
        // Half a second later the count is unchanged: the oneClickTime call is held back.
        // attendiWeb then sees it go out as the one new request.
        Thread.sleep(500);
        assertEquals(fatte, servizio.richieste.size());
        attendiWeb();
        assertEquals(fatte + 1, servizio.richieste.size());
    }

    @Test
    public void iMessaggiSenzaChiLiAttendeNonFermanoLApp() throws Exception {
        apriGallerie();
        attendiWeb();
        // The server has no case for getMessages and answers 404. The CheckV call queued after it
        // must still be the last request.
        WebConnect.addChiamata("getMessages", basi());
        WebConnect.addChiamata("CheckV", basi());
        attendiWeb();
        assertEquals("CheckV", servizio.richieste.get(servizio.richieste.size() - 1).get("Op"));
    }

    @Test
    public void iMinutiOneClickNascondonoLaPubblicita() throws Exception {
        // oneClickTime now answers 5 minutes. The app stores them in the oneClickAds preference.
        avviaServizio(3, 5);
        apriGallerie();
        attendiWeb();
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("oneClickAds", 0));
        // Records a click time so the new screen opened by avvia hides its ad layout.
        Opzioni.salvaLastTimeClick(app);
        assertEquals(View.GONE, avvia().findViewById(R.id.layAds).getVisibility());
    }

    @Test
    public void laVersioneCompletaSoloSeLoStoreLaDaPagata() throws Exception {
        ListaGallerie lista = apriGallerie();
        // For an item nobody owns, the store answers BILLING_UNAVAILABLE, so the app stays lite
        // and keeps its ads.
        shadowOf(lista).clickMenuItem(R.id.fullversion);
        assertFalse(Opzioni.isfullVersion());
        assertEquals(View.VISIBLE, lista.findViewById(R.id.layAds).getVisibility());

        // From now on the store answers ITEM_ALREADY_OWNED and lists the item among the purchases.
        billing.setOwned("svfullversion");
        shadowOf(lista).clickMenuItem(R.id.fullversion);
        assertEquals(lista.getString(R.string.fullVersionAttivata), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lista.findViewById(R.id.layAds).getVisibility());
        assertEquals(View.GONE, lista.findViewById(R.id.infoText).getVisibility());
        // Reloading the saved configuration keeps the full version.
        Opzioni.caricaConfigurazioni(app);
        assertTrue(Opzioni.isfullVersion());
    }
}
