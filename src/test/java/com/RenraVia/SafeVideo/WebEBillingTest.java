package com.RenraVia.SafeVideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The web service and the billing service, through their stand-ins (jobs 18-20).
 */
public class WebEBillingTest extends AppTest {

    private static boolean dialogoNuovaVersione() {
        return trova(ultimoDialogo(), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals(t.getContext().getString(R.string.wc_newVersion)));
    }

    @Test
    public void allAvvioSiRegistraEAvvisaSoloDiUnaVersionePiuNuova() throws Exception {
        apriGallerie();
        attendiWeb();
        assertEquals("12", servizio.registrazioni.get(0).get("idapp"));
        assertFalse(dialogoNuovaVersione());

        avviaServizio(4, 0);
        ListaGallerie lista = apriGallerie();
        assertTrue(attendi(WebEBillingTest::dialogoNuovaVersione));
        trova(ultimoDialogo(), Button.class).get(0).performClick();
        assertEquals("market://details?id=com.RenraVia.SafeVideo", shadowOf(lista.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void unCodiceVieneSempreRifiutato() throws Exception {
        ListaGallerie lista = apriGallerie();
        attendiWeb();
        shadowOf(lista).clickMenuItem(R.id.code);
        rispondi("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        rispondi("CODICE1");
        assertTrue(attendi(() -> lista.getString(R.string.wc_noValidCode).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, servizio.richieste.stream().filter(r -> "getCode".equals(r.get("Op"))).count());
        assertFalse(Opzioni.isfullVersion());
    }

    @Test
    public void iMinutiOneClickNascondonoLaPubblicita() throws Exception {
        avviaServizio(3, 5);
        apriGallerie();
        attendiWeb();
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("oneClickAds", 0));
        Opzioni.salvaLastTimeClick(app);
        assertEquals(View.GONE, avvia().findViewById(R.id.layAds).getVisibility());
    }

    @Test
    public void laVersioneCompletaSoloSeLoStoreLaDaPagata() throws Exception {
        ListaGallerie lista = apriGallerie();
        shadowOf(lista).clickMenuItem(R.id.fullversion);
        assertFalse(Opzioni.isfullVersion());
        assertEquals(View.VISIBLE, lista.findViewById(R.id.layAds).getVisibility());

        billing.setOwned("svfullversion");
        shadowOf(lista).clickMenuItem(R.id.fullversion);
        assertEquals(lista.getString(R.string.fullVersionAttivata), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lista.findViewById(R.id.layAds).getVisibility());
        assertEquals(View.GONE, lista.findViewById(R.id.infoText).getVisibility());
        Opzioni.caricaConfigurazioni(app);
        assertTrue(Opzioni.isfullVersion());
    }
}
