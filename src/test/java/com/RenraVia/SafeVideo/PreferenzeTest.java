/*
 * Enters the PIN 1234 to reach the gallery list, then opens the settings from the menu, which uses
 * request code 2. The test builds the Preferenze activity by hand from that intent and taps its
 * first two entries. It then hands the list a cancelled result, and the image loader's displayer
 * has switched from fade-in to simple. Finally, tearing down the PIN activity empties the app's
 * cache folder.
 */
package com.RenraVia.SafeVideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The settings screen and leaving the app with them.
 */
public class PreferenzeTest extends AppTest {

    @Test
    public void leImpostazioniTolgonoLaDissolvenzaESvuotanoLaCacheAllUscita() throws Exception {
        ActivityController<MainActivity> pin = lancia();
        digita(pin.get(), "1234");
        ListaGallerie lista = prossima(pin.get(), ListaGallerie.class);
        assertTrue(Utils.options.getDisplayer() instanceof FadeInBitmapDisplayer);

        shadowOf(lista).clickMenuItem(R.id.settaggi);
        // Robolectric only records the started activity, so the test builds and runs it below.
        ShadowActivity.IntentForResult richiesta = shadowOf(lista).getNextStartedActivityForResult();
        assertEquals(2, richiesta.requestCode);
        Preferenze impostazioni = Robolectric.buildActivity(Preferenze.class, richiesta.intent).setup().get();
        assertTrue(titoloMostrato(impostazioni.getWindow().getDecorView(), impostazioni.getString(R.string.settaggi)));
        ListView voci = impostazioni.getListView();
        // Between them, these two taps switch off the fade-in.
        voci.performItemClick(null, 0, 0);
        voci.performItemClick(null, 1, 1);
        impostazioni.finish();
        // The result is RESULT_CANCELED, yet the options are still reloaded, so the result code
        // does not gate the change.
        shadowOf(lista).receiveResult(richiesta.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(Utils.options.getDisplayer() instanceof SimpleBitmapDisplayer);

        // The file is made just before teardown, so its removal can only come from the destroy
        // below.
        File vecchio = new File(app.getCacheDir(), "vecchio");
        assertTrue(vecchio.createNewFile());
        pin.pause().stop().destroy();
        assertFalse(vecchio.exists());
    }
}
