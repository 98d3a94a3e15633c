/*
 * Drives the gallery screen ListaVideo, reached by clicking a row of the gallery list, with videos
 * put in the media store through media. One video is hidden from the public gallery into the
 * gallery "Mare": the file moves into the app's files folder, its public copy goes, and the count
 * of remaining hides drops. With that count at 0 in the lite version a tap only shows a toast. A
 * hidden video plays in a dialog's VideoView, and going back plays a slide animation.
 */
package com.RenraVia.SafeVideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * A gallery's screen, opened from the gallery list.
 */
public class ListaVideoTest extends AppTest {

    /**
     * Clicks a row of the gallery list, using the row's position as its id, and returns the
     * ListaVideo activity that the click starts.
     */
    private static ListaVideo apri(ListaGallerie lista, int riga) {
        ListView righe = (ListView) lista.findViewById(R.id.listacontatti);
        righe.performItemClick(null, riga, riga);
        return prossima(lista, ListaVideo.class);
    }

    /**
     * What a tap does depends on the gallery. In the public gallery it offers a choice of
     * galleries to hide into. In a private gallery it plays the video.
     */
    private static void tocca(ListaVideo galleria, int riga) {
        ((AdapterView<?>) galleria.listView).performItemClick(null, riga, riga);
    }

    @Test
    public void nascondeUnVideoDellaGalleriaPubblica() throws Exception {
        creaGalleria("Mare");
        // 32 pixels is the width of the frame that MediaStoreFinto.aggiungiVideo registers.
        Utils.getThumbFromId(app, media.aggiungiVideo("onde.mp4"));
        // The public path is taken now because the file is gone after the hide.
        File pubblico = new File(Utils.getVideoFromGallery(app, -10).get(0).percorso);
        ListaGallerie lista = apriGallerie();
        ListaVideo galleria = apri(lista, 1);
        ListView righe = (ListView) galleria.listView;
        // Builds row 0 straight from the adapter so its name and thumbnail can be read.
        View riga = righe.getAdapter().getView(0, null, righe);
        assertEquals("onde.mp4", ((TextView) riga.findViewById(R.id.smstext)).getText());
        ImageView anteprima = (ImageView) riga.findViewById(R.id.imgView);
        // The frame that the thumbnail was made from is 32 pixels wide.
        assertTrue(attendi(() -> anteprima.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) anteprima.getDrawable()).getBitmap().getWidth() == 32));

        tocca(galleria, 0);
        // The dialog lists the galleries to hide into, and its first item is "Mare". The click
        // below hides the video there.
        assertEquals("Mare", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, righe.getAdapter().getCount());
        // The video leaves gallery -10, which lists the media store's videos, and appears in the
        // database under gallery -1.
        assertEquals(0, Utils.getVideoFromGallery(app, -10).size());
        VideoFile nascosto = Utils.getVideoFromDB(app, MyApplication.getDatabase(), -1).get(0);
        assertEquals(new File(app.getFilesDir(), "onde.mp4").getAbsolutePath(), nascosto.percorso);
        assertTrue(new File(nascosto.percorso).exists());
        assertTrue(Utils.isAnteprimaValida(nascosto.thumb));
        // After this single hide the remaining count reads 9.
        assertEquals(9, Utils.getNumFotoRimanenti(app));
        assertFalse(pubblico.exists());
    }

    @Test
    public void nellaVersioneLiteA0NonNasconde() throws Exception {
        creaGalleria("Mare");
        media.aggiungiVideo("onde.mp4");
        ListaGallerie lista = apriGallerie();
        // The count is set to 0 after the list opens, so it is 0 when the tap comes.
        Opzioni.impostaPreferenza(app, "fotorimanenti", 0);
        tocca(apri(lista, 1), 0);
        assertEquals(app.getString(R.string.noProtectionAt0), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Utils.getVideoFromGallery(app, -10).size());
    }

    @Test
    public void guardaUnVideoNascosto() throws Exception {
        // Row 0 is the gallery "Mare", where the video is already hidden.
        VideoFile nascosto = nascondiVideo("onde.mp4", creaGalleria("Mare"));
        ListaVideo galleria = apri(apriGallerie(), 0);
        tocca(galleria, 0);
        VideoView video = trova(ultimoDialogo(), VideoView.class).get(0);
        assertEquals(nascosto.percorso, shadowOf(video).getVideoPath());

        galleria.onBackPressed();
        assertEquals(R.anim.slide_in_right, shadowOf(galleria).getPendingTransitionEnterAnimationResourceId());
    }
}
