/*
 * Each test prepares galleries, hidden videos or preferences through AppTest's helpers, then opens
 * the gallery list through the PIN screen. It drives the list's menus, context menu and dialogs as
 * a user would. Results are checked in toasts, the rows' text and colours, the default
 * preferences, and the files on disk.
 */
package com.RenraVia.SafeVideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The gallery list, reached through the PIN screen.
 */
public class ListaGallerieTest extends AppTest {

    /**
     * The default preferences hold the PIN, the quotas, the theme and the launch count.
     */
    private SharedPreferences preferenze() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Fakes a context-menu choice on row riga: voce is the item id, and the menu info gives riga
     * as both position and id with no target view.
     */
    private static void menuContestuale(ListaGallerie lista, final int riga, int voce) {
        lista.onContextItemSelected(new RoboMenuItem(voce) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, riga, riga);
            }
        });
    }

    @Test
    public void mostraLeGallerieOrdinateConIConteggiPoiQuellaPubblica() throws Exception {
        ListaGallerie vuota = apriGallerie();
        // With no galleries, the hint that tells the user to add one is shown.
        assertEquals(View.VISIBLE, vuota.findViewById(R.id.txtaddGalleria).getVisibility());

        int zeta = creaGalleria("zeta");
        creaGalleria("Alfa");
        // The video is hidden through Utils directly, so its media store entry is removed and only
        // due.mp4 stays public.
        nascondiVideo("uno.mp4", zeta);
        media.aggiungiVideo("due.mp4");
        ListaGallerie lista = apriGallerie();
        ListView righe = (ListView) lista.findViewById(R.id.listacontatti);
        // Rows are ordered by name, with the public gallery added last and counting the device's
        // videos.
        assertEquals("Alfa (0)", testoRiga(righe, 0));
        assertEquals("zeta (1)", testoRiga(righe, 1));
        assertEquals("Public gallery (1)", testoRiga(righe, 2));
        assertEquals(View.GONE, lista.findViewById(R.id.txtaddGalleria).getVisibility());
        String info = ((TextView) lista.findViewById(R.id.infoText)).getText().toString();
        // As the other tests show, the starting quotas are 1 gallery and 10 videos. Two galleries
        // give 1 - 2 = -1 galleries left, and one hidden video gives 9 videos left.
        assertTrue(info, info.startsWith("Galleries left: -1. Videos left: 9."));

        lista.onBackPressed();
        // Leaving the list applies the fade_in transition.
        assertEquals(R.anim.fade_in, shadowOf(lista).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void creaUnaGalleriaFinoAlLimite() throws Exception {
        ListaGallerie lista = apriGallerie();
        lista.findViewById(R.id.lay_menulista).performClick();
        // An empty name is refused and the input dialog stays open.
        rispondi("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        rispondi("Mare");
        assertEquals(lista.getString(R.string.galleriaSalvata), ShadowToast.getTextOfLatestToast());
        assertEquals("Mare (0)", testoRiga((ListView) lista.findViewById(R.id.listacontatti), 0));
        // One gallery uses up the quota of one.
        assertEquals(0, Utils.getNumGallerieRimanenti(app));

        shadowOf(lista).clickMenuItem(R.id.add);
        TextView avviso = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_info);
        // Past the quota, the add menu shows a dialog with the noMoreGalleries warning instead of
        // asking for a name.
        assertEquals(lista.getString(R.string.noMoreGalleries), avviso.getText().toString());
    }

    @Test
    public void cancellaUnaGalleriaPoiTutteRestituendoLeQuote() throws Exception {
        VideoFile primo = nascondiVideo("uno.mp4", creaGalleria("A"));
        VideoFile secondo = nascondiVideo("due.mp4", creaGalleria("B"));
        ListaGallerie lista = apriGallerie();
        // Two hidden videos take 2 off the 10.
        assertEquals(8, Utils.getNumFotoRimanenti(app));

        // Item 0 deletes the gallery on the row, here "A" because rows are ordered by name; item 1
        // deletes every gallery.
        menuContestuale(lista, 0, 0);
        conferma();
        assertEquals("Deleted 1 galleries and 1 videos", ShadowToast.getTextOfLatestToast());
        // Deleting removes the gallery's hidden files and leaves other galleries' files in place.
        assertFalse(new File(primo.percorso).exists());
        assertTrue(new File(secondo.percorso).exists());
        assertEquals(9, Utils.getNumFotoRimanenti(app));
        // The freed video and gallery go back to the quotas: 8 + 1 = 9 videos, and -1 + 1 = 0
        // galleries.
        assertEquals(0, Utils.getNumGallerieRimanenti(app));

        menuContestuale(lista, 0, 1);
        conferma();
        assertFalse(new File(secondo.percorso).exists());
        assertEquals(10, Utils.getNumFotoRimanenti(app));
        assertEquals(1, Utils.getNumGallerieRimanenti(app));
        // After everything is deleted, the quotas are back at 1 and 10 and the add hint shows
        // again.
        assertEquals(View.VISIBLE, lista.findViewById(R.id.txtaddGalleria).getVisibility());
    }

    @Test
    public void ripristinaTuttiIVideo() throws Exception {
        VideoFile nascosto = nascondiVideo("uno.mp4", creaGalleria("A"));
        ListaGallerie lista = apriGallerie();
        // Restore-all copies each hidden video to the public Movies folder, adds it to the media
        // store, and removes its private file and its row.
        shadowOf(lista).clickMenuItem(R.id.restoreAllPhoto);
        conferma();
        assertEquals("1 Video Restored", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(nascosto.percorso).exists());
        File pubblico = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "uno.mp4");
        assertEquals(pubblico.getAbsolutePath(), Utils.getVideoFromGallery(app, -10).get(0).percorso);
        assertTrue(pubblico.exists());
        // A gallery id of -1 reads the rows of every gallery.
        assertEquals(0, Utils.getVideoFromDB(app, MyApplication.getDatabase(), -1).size());
    }

    @Test
    public void ilPrimoPinVaDigitatoDueVolteSenza0000() throws Exception {
        ListaGallerie lista = apriGallerie();
        shadowOf(lista).clickMenuItem(R.id.cambiaPwd);
        // Each answer is typed into the latest dialog's field and confirmed with its first button;
        // "12" is refused for being shorter than four digits.
        rispondi("12");
        assertEquals(lista.getString(R.string.pwd4char), ShadowToast.getTextOfLatestToast());
        rispondi("5678");
        // The second entry must match the first, or nothing is saved.
        rispondi("5679");
        assertEquals(lista.getString(R.string.nochangePwdnoCoinc), ShadowToast.getTextOfLatestToast());

        shadowOf(lista).clickMenuItem(R.id.cambiaPwd);
        rispondi("0000");
        rispondi("0000");
        // 0000 is refused even when it is typed twice.
        assertEquals(lista.getString(R.string.nochangePwd0000), ShadowToast.getTextOfLatestToast());

        shadowOf(lista).clickMenuItem(R.id.cambiaPwd);
        rispondi("5678");
        rispondi("5678");
        assertEquals("5678", preferenze().getString("password1", ""));
    }

    @Test
    public void cambiareIlPinChiedeQuelloVecchio() throws Exception {
        // With a saved PIN, changing it starts by asking for the old one.
        preferenze().edit().putString("password1", "5678").commit();
        MainActivity pin = avvia();
        digita(pin, "5678");
        ListaGallerie lista = prossima(pin, ListaGallerie.class);
        shadowOf(lista).clickMenuItem(R.id.cambiaPwd);
        rispondi("1111");
        // A wrong old PIN ends the change with a toast.
        assertEquals(lista.getString(R.string.nochangePwdWrong), ShadowToast.getTextOfLatestToast());

        shadowOf(lista).clickMenuItem(R.id.cambiaPwd);
        // The three steps are shown as dialogs titled in turn old PIN, new PIN and repeat.
        assertTrue(titoloMostrato(ultimoDialogo(), lista.getString(R.string.selectOldPwd)));
        rispondi("5678");
        assertTrue(titoloMostrato(ultimoDialogo(), lista.getString(R.string.selectPwd)));
        rispondi("2468");
        assertTrue(titoloMostrato(ultimoDialogo(), lista.getString(R.string.reselectPwd)));
        rispondi("2468");
        // The confirmation toast ends with the new PIN.
        assertEquals(lista.getString(R.string.pwdchanged) + " 2468", ShadowToast.getTextOfLatestToast());
        assertEquals("2468", preferenze().getString("password1", ""));
    }

    @Test
    public void ilTemaScelto() throws Exception {
        creaGalleria("A");
        ListaGallerie lista = apriGallerie();
        shadowOf(lista).clickMenuItem(R.id.temi);
        // Item 2 is the third theme, stored as NumeroTema 3, so the colour is COLORI_TEMA[3 - 1],
        // which is tema_rosso.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        int rosso = lista.getResources().getColor(R.color.tema_rosso);
        assertEquals(3, preferenze().getInt("NumeroTema", 0));
        assertEquals(rosso, ((ColorDrawable) lista.findViewById(R.id.lay_menulista).getBackground()).getColor());
        ListView righe = (ListView) lista.findViewById(R.id.listacontatti);
        // Rows are coloured by GallerieArrayAdapter, which reads the theme each time it draws a
        // row.
        assertEquals(rosso, ((ColorDrawable) righe.getAdapter().getView(0, null, righe).getBackground()).getColor());
        // The theme is kept in preferences, so a new launch of the PIN screen is red too.
        assertEquals(rosso, ((ColorDrawable) avvia().findViewById(R.id.layout).getBackground()).getColor());
    }

    @Test
    public void cancellaLaCache() throws Exception {
        ListaGallerie lista = apriGallerie();
        File vecchio = new File(app.getCacheDir(), "vecchio");
        // A file placed in the cache directory beforehand shows whether the cache was cleared.
        assertTrue(vecchio.createNewFile());
        shadowOf(lista).clickMenuItem(R.id.deleteCache);
        assertFalse(vecchio.exists());
        assertEquals("Cache deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void votareApreLoStoreEDaPiuSpazio() throws Exception {
        ListaGallerie lista = apriGallerie();
        shadowOf(lista).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=com.RenraVia.SafeVideo", shadowOf(lista).getNextStartedActivity().getDataString());
        // Rating raises the quotas from 1 and 10 to 2 and 15.
        assertEquals(2, Utils.getNumGallerieRimanenti(app));
        assertEquals(15, Utils.getNumFotoRimanenti(app));

        // With no active network, rating shows noConn.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(lista).clickMenuItem(R.id.rate);
        assertEquals(lista.getString(R.string.noConn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alSecondoAvvioChiedeIlVotoAlQuintoOffreLaVersioneCompleta() throws Exception {
        // A stored count of 1 makes this opening the second launch, which asks for a rating in its
        // lite wording.
        preferenze().edit().putLong("launch_count", 1).commit();
        apriGallerie();
        TextView voto = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_info1);
        assertEquals(app.getString(R.string.votaciLite), voto.getText().toString());

        // A stored count of 4 makes this opening the fifth launch, which offers activation of the
        // full version and resets the count to 0.
        preferenze().edit().putLong("launch_count", 4).commit();
        apriGallerie();
        assertEquals(app.getString(R.string.attiva), trova(ultimoDialogo(), android.widget.Button.class).get(0).getText());
        assertEquals(0, preferenze().getLong("launch_count", -1));
    }

    @Test
    public void leNovitaAlPrimoAvvioFinoANonMostrarePiu() throws Exception {
        apriGallerie();
        android.app.Dialog novita = ShadowDialog.getLatestDialog();
        // On the first opening the news dialog shows the version.
        assertEquals(" --> v.1.3", ((TextView) novita.findViewById(R.id.textView)).getText().toString());
        ((android.widget.CheckBox) novita.findViewById(R.id.checkBox)).setChecked(true);
        // Ticking the box before OK stores "0" for mostraNews, so the news is not shown again.
        novita.findViewById(R.id.btn_ok).performClick();
        assertEquals("0", MyApplication.getHelper().getOpzione(MyApplication.getDatabase(), "mostraNews"));

        // The reset clears the latest dialog, so a null afterwards means this opening showed no
        // dialog.
        ShadowDialog.reset();
        // The rating is recorded, so with the news turned off nothing else should open a dialog.
        HTUtils.setVoto(app);
        apriGallerie();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
