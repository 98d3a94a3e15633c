package com.RenraVia.SafeVideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.acra.ACRA;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servizioweb.ServizioWebFinto;

/**
 * What a device and its stores do for the app: the manifest's permissions granted as an install
 * does, the billing stand-in bound for the Play store's BIND intent, and the web service stand-in
 * on this machine; then the app is started from its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected ServizioWebFinto servizio;
    protected InAppBillingStandIn billing = new InAppBillingStandIn();
    protected MediaStoreFinto media;

    @Before
    public void preparaDispositivo() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] permessi = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permessi);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        media = MediaStoreFinto.registra();
        avviaServizio(3, 0);
    }

    /** Starts the web service stand-in knowing this newest version code and one-click minutes. */
    protected void avviaServizio(int ultimaVersione, int minuti) throws Exception {
        if (servizio != null) servizio.ferma();
        servizio = new ServizioWebFinto(ultimaVersione, minuti);
        System.setProperty("webconnect.url", servizio.getUrl());
    }

    @After
    public void fermaServizio() throws Exception {
        // A call still on its way would keep WebConnect busy for the next test.
        attendiWeb();
        servizio.ferma();
        // A device starts the app once per process; the next test starts it again in this one.
        Field acra = ACRA.class.getDeclaredField("mApplication");
        acra.setAccessible(true);
        acra.set(null, null);
        ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper until the condition holds, for up to five seconds. */
    protected static boolean attendi(BooleanSupplier condizione) {
        long fine = System.currentTimeMillis() + 5000;
        while (!condizione.getAsBoolean() && System.currentTimeMillis() < fine) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condizione.getAsBoolean();
    }

    /** Runs the main looper until no web service call is on its way. */
    protected static void attendiWeb() {
        attendi(() -> {
            boolean fermi = nessunaChiamata();
            shadowOf(Looper.getMainLooper()).idle();
            return fermi && nessunaChiamata();
        });
    }

    protected static boolean nessunaChiamata() {
        return Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof WebConnect.MyThread && t.isAlive());
    }

    /** The launcher activity of the manifest, started as the home screen starts it. */
    @SuppressWarnings("unchecked")
    protected ActivityController<MainActivity> lancia() throws Exception {
        Intent lancio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> classe = Class.forName(lancio.getComponent().getClassName());
        return (ActivityController<MainActivity>) Robolectric.buildActivity(classe.asSubclass(Activity.class), lancio).setup();
    }

    protected MainActivity avvia() throws Exception {
        return lancia().get();
    }

    protected static void digita(MainActivity pin, String cifre) {
        for (char c : cifre.toCharArray()) {
            int id = pin.getResources().getIdentifier("lay_key" + c, "id", pin.getPackageName());
            pin.findViewById(id).performClick();
        }
    }

    /** The activity that the given one started last, built and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T prossima(Activity da, Class<T> classe) {
        Intent intent = shadowOf(da).getNextStartedActivity();
        org.junit.Assert.assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** Every view of the type under radice, in order. */
    protected static <T extends View> List<T> trova(View radice, Class<T> tipo) {
        List<T> trovate = new ArrayList<T>();
        if (tipo.isInstance(radice)) trovate.add(tipo.cast(radice));
        if (radice instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) radice).getChildCount(); i++)
                trovate.addAll(trova(((ViewGroup) radice).getChildAt(i), tipo));
        return trovate;
    }

    protected static View ultimoDialogo() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Whether the screen shows this title to the user. */
    protected static boolean titoloMostrato(View schermo, String titolo) {
        for (TextView testo : trova(schermo, TextView.class))
            if (testo.isShown() && titolo.equals(testo.getText().toString())) return true;
        return false;
    }

    /** Types the text into the latest dialog's field and presses its first button. */
    protected static void rispondi(String testo) {
        View dialogo = ultimoDialogo();
        trova(dialogo, EditText.class).get(0).setText(testo);
        trova(dialogo, Button.class).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void conferma() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int creaGalleria(String nome) {
        ContentValues values = new ContentValues();
        values.put("nome", nome);
        return (int) MyApplication.getDatabase().insert("gallerie", null, values);
    }

    /** A video on the device, hidden by the app into the gallery. */
    protected VideoFile nascondiVideo(String nome, int galleriaid) throws Exception {
        long id = media.aggiungiVideo(nome);
        for (VideoFile video : Utils.getVideoFromGallery(app, -10))
            if (video.id == id) assertTrue(Utils.nascondiVideo(app, MyApplication.getDatabase(), video, galleriaid));
        return Utils.getVideoFromDB(app, MyApplication.getDatabase(), galleriaid).get(0);
    }

    protected static String testoRiga(ListView lista, int riga) {
        return ((TextView) lista.getAdapter().getView(riga, null, lista)).getText().toString();
    }

    /** PIN screen, the first-run PIN, then the gallery list. */
    protected ListaGallerie apriGallerie() throws Exception {
        MainActivity pin = avvia();
        digita(pin, "1234");
        return prossima(pin, ListaGallerie.class);
    }
}
