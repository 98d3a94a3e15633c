/*
 * Each test starts MainActivity through AppTest's launcher intent on a freshly prepared device and
 * types keys with digita, as a user would. It then reads the results from Robolectric shadows:
 * toasts, the drawables of the PIN circles, and the activities or intents that were started. With
 * no saved PIN, 1234 opens the gallery list.
 */
package com.RenraVia.SafeVideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start and the PIN screen. Run alone, the first test is the README's start
 * command: it writes the PIN screen to target/avvio.png.
 */
public class AvvioTest extends AppTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void siAvviaSulloSchermoDelPin() throws Exception {
        MainActivity pin = avvia();
        // The first start stores "1" for mostraNews, so the news dialog is still due on the
        // gallery list.
        assertEquals("1", MyApplication.getHelper().getOpzione(MyApplication.getDatabase(), "mostraNews"));
        // With no saved PIN the screen asks the user to set one; a saved PIN shows insertPwd
        // instead.
        assertEquals(pin.getString(R.string.setPwd), ((TextView) pin.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Version 1.3", ((TextView) pin.findViewById(R.id.textVersion)).getText().toString());
        int blu = pin.getResources().getColor(R.color.tema_blu);
        // No theme has been chosen, so theme 1 applies, which is COLORI_TEMA[0] or blue.
        assertEquals(blu, ((ColorDrawable) pin.findViewById(R.id.layout).getBackground()).getColor());

        View schermo = pin.getWindow().getDecorView();
        Bitmap foto = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
        schermo.draw(new Canvas(foto));
        // The path is relative to the working directory, so target must already exist there.
        try (FileOutputStream out = new FileOutputStream(new File("target", "avvio.png"))) {
            foto.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void unPinSbagliatoAvvisaERiparte() throws Exception {
        MainActivity pin = avvia();
        digita(pin, "12");
        // After two digits the second circle is filled.
        assertEquals(R.drawable.cerchio_b, shadowOf(((ImageView) pin.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
        digita(pin, "99");
        // The fourth digit checks "1299" against 1234; it fails, the circles are emptied and the
        // next attempt starts from scratch.
        assertEquals(pin.getString(R.string.wrongPwd), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.cerchio_g, shadowOf(((ImageView) pin.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
        // Nothing is started after a wrong PIN.
        assertNull(shadowOf(pin).getNextStartedActivity());
        digita(pin, "1234");
        assertNotNull(prossima(pin, ListaGallerie.class));
    }

    @Test
    public void laCancellazioneTogliUnaCifra() throws Exception {
        MainActivity pin = avvia();
        digita(pin, "129");
        // Cancel drops the "9" and leaves "12", so the third circle is empty again and "34"
        // completes 1234.
        pin.findViewById(R.id.lay_keycanc).performClick();
        assertEquals(R.drawable.cerchio_g, shadowOf(((ImageView) pin.findViewById(R.id.imageView3)).getDrawable()).getCreatedFromResId());
        digita(pin, "34");
        assertNotNull(prossima(pin, ListaGallerie.class));
    }

    @Test
    public void unPinSalvatoChiedeIlPin() throws Exception {
        // The app keeps the PIN as a string under password1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("password1", "4321").commit();
        MainActivity pin = avvia();
        assertEquals(pin.getString(R.string.insertPwd), ((TextView) pin.findViewById(R.id.textView1)).getText().toString());
        digita(pin, "1234");
        assertEquals(pin.getString(R.string.wrongPwd), ShadowToast.getTextOfLatestToast());
        digita(pin, "4321");
        assertNotNull(prossima(pin, ListaGallerie.class));
    }

    @Test
    public void laScansioneCreaLeAnteprimeMancanti() throws Exception {
        // The video has no thumbnail yet. The start-up scan makes it in the background, so the
        // test waits up to five seconds for the toast that ends the scan.
        long id = media.aggiungiVideo("mare.mp4");
        avvia();
        assertTrue(attendi(() -> "Scanning Completed".equals(ShadowToast.getTextOfLatestToast())));
        // A valid thumbnail is a file that exists and is not empty.
        assertTrue(Utils.isAnteprimaValida(Utils.getThumb(app, id)));
    }

    @Test
    public void altreAppEMailAllAutore() throws Exception {
        MainActivity pin = avvia();
        shadowOf(pin).clickMenuItem(R.id.moreApp);
        LinearLayout elenco = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.linScroll);
        // The more-apps dialog lists seven entries, and the first opens a market link to its
        // package.
        assertEquals(7, elenco.getChildCount());
        elenco.getChildAt(0).performClick();
        // The store is started from the application context, so it is read from the application's
        // shadow rather than the activity's.
        Intent store = shadowOf(pin.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.RenraVia.blacklistcontacts", store.getDataString());

        shadowOf(pin).clickMenuItem(R.id.mailAuthor);
        // The mail intent is wrapped in a chooser, which carries it in EXTRA_INTENT.
        Intent mail = shadowOf(pin).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("TYPE: L"));
    }

    @Test
    public void lAreaPubblicitaNonCeNellaVersioneCompleta() throws Exception {
        assertEquals(View.VISIBLE, avvia().findViewById(R.id.layAds).getVisibility());
        // Stores the full-version flag and sets it in Opzioni, so the next launch hides the area.
        Utils.setFullVersion(app);
        assertEquals(View.GONE, avvia().findViewById(R.id.layAds).getVisibility());
    }
}
