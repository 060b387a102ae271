/*
 * Drives MainActivity through Robolectric using its visible controls. Helper methods type into the
 * three number fields, press buttons or the keyboard's Done key, and read texts, background
 * drawables, dialogs and saved preferences. Robolectric gives each test a fresh application, so
 * the activity built by avvia() always starts as on a first launch. The tests cover the three
 * modes (normale, inverso, percentuale), their missing-input dialogs, the help panel, and the
 * buttons that open the store, sharing and email.
 */
package lorvirel.percentage_calculatore_Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so a test can pause, stop and destroy the activity and then call avvia() again, which
     * replaces both fields with a new activity over the same preferences.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void avvia() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void clic(int id) {
        activity.findViewById(id).performClick();
    }

    private void scrivi(int id, String testo) {
        ((EditText) activity.findViewById(id)).setText(testo);
    }

    private String testo(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the id of the drawable resource the view's background was created from, so tests
     * compare layout resources rather than pixels.
     */
    private int sfondo(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private boolean aiutoVisibile() {
        return activity.findViewById(R.id.ReLa_help).getVisibility() == View.VISIBLE;
    }

    private SharedPreferences preferenze() {
        // The keys segno and tipo_calcolo are read with the default "no", so a missing key shows
        // up as a mismatch rather than as a default value.
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    /**
     * Returns the message of the latest dialog only while it is still showing, and null when no
     * dialog was opened or it was dismissed; an alert dialog keeps its message in the standard
     * android.R.id.message view.
     */
    private String messaggioDialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return dialogo == null || !dialogo.isShowing() ? null
                : ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Fills all three fields, including the one the mode computes, then presses calculate; an
     * empty string leaves a field blank for the missing-input checks.
     */
    private void calcola(String primo, String secondo, String terzo) {
        scrivi(R.id.ET_primo, primo);
        scrivi(R.id.ET_secondo, secondo);
        scrivi(R.id.ET_terzo, terzo);
        clic(R.id.but_calcola);
    }

    /**
     * Simulates the keyboard's Done key, which runs the field's editor-action listener as a real
     * key press would.
     */
    private void ok(int id) {
        ((EditText) activity.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    // MainActivity misura la durata del tocco con l'orologio reale
    private void trascina(int pixel, long millisecondi) throws InterruptedException {
        View aiuto = activity.findViewById(R.id.ReLa_help);
        // Both events carry time 0, so they cannot give the gesture length; the sleep sets the
        // real elapsed time, and the finger moves down by pixel from y 10.
        aiuto.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(millisecondi);
        aiuto.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + pixel, 0));
    }

    /**
     * On first launch both preferences are written, the result field of normal mode is read-only,
     * the ad banner shows its text and help opens. After switching to inverse and recreating the
     * activity, the mode comes back and help stays closed.
     */
    @Test
    public void primoAvvioNormaleConAiutoEModoRicordato() {
        assertEquals("piu", preferenze().getString("segno", "no"));
        assertEquals("normale", preferenze().getString("tipo_calcolo", "no"));
        assertFalse(activity.findViewById(R.id.ET_terzo).isFocusable());
        assertTrue(activity.findViewById(R.id.ET_primo).isFocusable());
        assertEquals("Pubblicità", testo(R.id.adV_ads_banner));
        assertTrue(aiutoVisibile());
        assertEquals(activity.getString(R.string.titolo_help_normale), testo(R.id.TeVi_help_titolo));

        clic(R.id.but_inverso);
        // The activity is fully torn down before avvia() builds a new one, so only what was saved
        // in preferences can carry the mode across.
        controller.pause().stop().destroy();
        avvia();
        assertEquals("inverso", preferenze().getString("tipo_calcolo", "no"));
        assertFalse(activity.findViewById(R.id.ET_primo).isFocusable());
        assertFalse(aiutoVisibile());
    }

    /**
     * Changing mode clears the value typed earlier, puts the sign back to piu, swaps the button
     * borders and opens that mode's help. The last four steps show that help opens only the first
     * time each mode is picked.
     */
    @Test
    public void cambioModoImpostaLayoutEApreAiutoUnaVolta() {
        scrivi(R.id.ET_primo, "5");
        clic(R.id.but_meno);
        clic(R.id.but_inverso);
        assertFalse(activity.findViewById(R.id.ET_primo).isFocusable());
        assertTrue(activity.findViewById(R.id.ET_terzo).isFocusable());
        assertEquals(R.drawable.button_inverso_border_selcted, sfondo(R.id.but_inverso));
        assertEquals(R.drawable.button_normal_border_non_selcted, sfondo(R.id.but_normale));
        assertEquals("", testo(R.id.ET_primo));
        assertEquals("piu", preferenze().getString("segno", "no"));
        assertEquals(activity.getString(R.string.titolo_help_inverso), testo(R.id.TeVi_help_titolo));
        assertTrue(aiutoVisibile());
        // The page background changes through an animation, so the looper must run for a second
        // before the final drawable can be checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.gradient_green, sfondo(R.id.ReLa_pagina));

        clic(R.id.but_percentuale);
        assertFalse(activity.findViewById(R.id.ET_secondo).isFocusable());
        assertEquals(R.drawable.bordi_arrotondati_grigio, sfondo(R.id.ReLa_percentuale_edit));
        assertEquals(activity.getString(R.string.titolo_help_percentuale), testo(R.id.TeVi_help_titolo));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.gradient_red, sfondo(R.id.ReLa_pagina));

        clic(R.id.but_inverso);
        assertFalse(aiutoVisibile());
        clic(R.id.but_percentuale);
        assertFalse(aiutoVisibile());
    }

    /**
     * In percentage mode the sign buttons turn grey and the saved sign stays piu even after meno
     * is pressed; there the sign comes from the result, as calcoloPercentuale shows.
     */
    @Test
    public void segnoSceltoInNormaleEBloccatoInPercentuale() {
        clic(R.id.but_meno);
        assertEquals("meno", preferenze().getString("segno", "no"));
        assertEquals(R.drawable.button_segno_selected, sfondo(R.id.but_meno));
        clic(R.id.but_piu);
        assertEquals("piu", preferenze().getString("segno", "no"));
        assertEquals(R.drawable.button_segno_non_selected, sfondo(R.id.but_meno));

        clic(R.id.but_percentuale);
        assertEquals(R.drawable.button_segno_selected_grigio, sfondo(R.id.but_piu));
        clic(R.id.but_meno);
        assertEquals("piu", preferenze().getString("segno", "no"));
        assertFalse(activity.findViewById(R.id.but_meno).isClickable());
    }

    /**
     * 15% of 200 is 30, so plus gives 200 + 30 = 230.0 and minus gives 200 - 30 = 170.0; the sign
     * is read again at each calculation.
     */
    @Test
    public void calcoloNormale() {
        calcola("200", "15", "");
        assertEquals("230.0", testo(R.id.ET_terzo));
        assertEquals("Il 15% di 200 è 30", testo(R.id.TeVi_info_linea));
        assertFalse(aiutoVisibile());
        clic(R.id.but_meno);
        clic(R.id.but_calcola);
        assertEquals("170.0", testo(R.id.ET_terzo));
    }

    @Test
    public void calcoloNormaleSegnalaICampiMancanti() {
        // A missing first value shows its dialog and a yellow border, and no result is written.
        calcola("", "15", "");
        assertEquals(activity.getString(R.string.adb_terzo_no_primo), messaggioDialogo());
        assertEquals(R.drawable.bordi_arrotondati_giallo, sfondo(R.id.ET_primo));
        assertEquals("", testo(R.id.ET_terzo));

        // A lone dot counts as missing. The first field's border returns to normal once it is
        // filled, and focus moves to the percentage field so it can be typed at once.
        calcola("200", ".", "");
        assertEquals(activity.getString(R.string.adb_terzo_no_secondo), messaggioDialogo());
        assertEquals(R.drawable.bordi_arrotondati, sfondo(R.id.ET_primo));
        assertEquals(R.drawable.bordi_arrotondati_giallo, sfondo(R.id.ReLa_percentuale_edit));
        assertTrue(activity.findViewById(R.id.ET_secondo).isFocused());
    }

    /**
     * Inverse mode finds the starting value: 120 / 1.20 = 100 with plus, and 80 / 0.80 = 100 with
     * minus.
     */
    @Test
    public void calcoloInverso() {
        clic(R.id.but_inverso);
        calcola("", "20", "120");
        assertEquals("100.0", testo(R.id.ET_primo));
        assertEquals("Il 20% di 100 è 20", testo(R.id.TeVi_info_linea));
        clic(R.id.but_meno);
        calcola("", "20", "80");
        assertEquals("100.0", testo(R.id.ET_primo));
    }

    /**
     * A rate of 100 is refused with the infinite-result dialog and nothing is written; an empty
     * final value or an empty rate shows its own dialog.
     */
    @Test
    public void calcoloInversoRifiuta100ECampiVuoti() {
        clic(R.id.but_inverso);
        calcola("", "100", "80");
        assertEquals(activity.getString(R.string.adb_primo_infinito), messaggioDialogo());
        assertEquals("", testo(R.id.ET_primo));
        calcola("", "20", "");
        assertEquals(activity.getString(R.string.adb_primo_no_terzo), messaggioDialogo());
        assertEquals(R.drawable.bordi_arrotondati_giallo, sfondo(R.id.ET_terzo));
        calcola("", "", "80");
        assertEquals(activity.getString(R.string.adb_primo_no_secondo), messaggioDialogo());
    }

    /**
     * Percentage mode derives both rate and sign. From 80 to 100 is (100 - 80) / 80 = 25% with
     * plus, and from 80 to 60 is 25% with minus; the grey sign button follows the saved sign.
     */
    @Test
    public void calcoloPercentuale() {
        clic(R.id.but_percentuale);
        calcola("80", "", "100");
        assertEquals("25.0", testo(R.id.ET_secondo));
        assertEquals("piu", preferenze().getString("segno", "no"));
        assertEquals("Il 25% di 80 è 20", testo(R.id.TeVi_info_linea));
        calcola("80", "", "60");
        assertEquals("25.0", testo(R.id.ET_secondo));
        assertEquals("meno", preferenze().getString("segno", "no"));
        assertEquals(R.drawable.button_segno_selected_grigio, sfondo(R.id.but_meno));
    }

    /**
     * A starting value of 0 would divide by zero, so it shows the infinite-result dialog and
     * leaves the rate empty.
     */
    @Test
    public void calcoloPercentualeRifiutaZeroECampiVuoti() {
        clic(R.id.but_percentuale);
        calcola("0", "", "60");
        assertEquals(activity.getString(R.string.adb_secondo_infinito), messaggioDialogo());
        assertEquals("", testo(R.id.ET_secondo));
        calcola("80", "", "");
        assertEquals(activity.getString(R.string.adb_secondo_no_terzo), messaggioDialogo());
        calcola("", "", "60");
        assertEquals(activity.getString(R.string.adb_secondo_no_primo), messaggioDialogo());
    }

    /**
     * Done moves focus to the next input the mode needs and calculates on the last one; inverse
     * mode skips the first field and percentage mode skips the second.
     */
    @Test
    public void tastoOkDellaTastieraPassaAlCampoSeguenteOCalcola() {
        scrivi(R.id.ET_primo, "200");
        ok(R.id.ET_primo);
        assertTrue(activity.findViewById(R.id.ET_secondo).isFocused());
        scrivi(R.id.ET_secondo, "15");
        ok(R.id.ET_secondo);
        assertEquals("230.0", testo(R.id.ET_terzo));

        clic(R.id.but_inverso);
        scrivi(R.id.ET_secondo, "20");
        ok(R.id.ET_secondo);
        assertTrue(activity.findViewById(R.id.ET_terzo).isFocused());
        scrivi(R.id.ET_terzo, "120");
        ok(R.id.ET_terzo);
        assertEquals("100.0", testo(R.id.ET_primo));

        clic(R.id.but_percentuale);
        scrivi(R.id.ET_primo, "80");
        ok(R.id.ET_primo);
        assertTrue(activity.findViewById(R.id.ET_terzo).isFocused());
        scrivi(R.id.ET_terzo, "100");
        ok(R.id.ET_terzo);
        assertEquals("25.0", testo(R.id.ET_secondo));
    }

    /**
     * Done on an empty input shows the same dialog as the calculate button. On the normal-mode
     * result field it does nothing, so the earlier dialog is dismissed first and a null then
     * proves no new one opened.
     */
    @Test
    public void tastoOkSuCampoVuotoMostraIlDialogo() {
        ok(R.id.ET_primo);
        assertEquals(activity.getString(R.string.adb_terzo_no_primo), messaggioDialogo());
        ok(R.id.ET_secondo);
        assertEquals(activity.getString(R.string.adb_terzo_no_secondo), messaggioDialogo());
        ShadowDialog.getLatestDialog().dismiss();
        ok(R.id.ET_terzo);
        assertNull(messaggioDialogo());

        clic(R.id.but_inverso);
        ok(R.id.ET_secondo);
        assertEquals(activity.getString(R.string.adb_primo_no_secondo), messaggioDialogo());
        ok(R.id.ET_terzo);
        assertEquals(activity.getString(R.string.adb_primo_no_terzo), messaggioDialogo());

        clic(R.id.but_percentuale);
        ok(R.id.ET_primo);
        assertEquals(activity.getString(R.string.adb_secondo_no_primo), messaggioDialogo());
        ok(R.id.ET_terzo);
        assertEquals(activity.getString(R.string.adb_secondo_no_terzo), messaggioDialogo());
    }

    /**
     * Help closes with its button and reopens with the current mode's text. A downward drag closes
     * it only when it is both long and quick: 150 px over 500 ms or 80 px at once keep it open,
     * while 150 px at once closes it.
     */
    @Test
    public void aiutoSiApreSiChiudeESiScorre() throws InterruptedException {
        clic(R.id.but_close_help);
        assertFalse(aiutoVisibile());
        clic(R.id.but_aiuto);
        assertTrue(aiutoVisibile());
        assertEquals(activity.getString(R.string.titolo_help_normale), testo(R.id.TeVi_help_titolo));
        assertEquals(activity.getString(R.string.testo_help_normale), testo(R.id.TeVi_help));

        trascina(150, 500);
        assertTrue(aiutoVisibile());
        trascina(80, 0);
        assertTrue(aiutoVisibile());
        trascina(150, 0);
        assertFalse(aiutoVisibile());
    }

    @Test
    public void esciChiudeLActivity() {
        // isFinishing becomes true as soon as finish() is called, so the exit button only has to
        // finish the activity.
        clic(R.id.but_uscita);
        assertTrue(activity.isFinishing());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks a new start; if
     * nothing was started, the null fails with an exception rather than an assertion.
     */
    private String indirizzoAperto() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * The three store links point at this app's own package, at the Pro package, and at the
     * developer page.
     */
    @Test
    public void valutaApreLoStore() {
        clic(R.id.but_valuta);
        assertEquals("market://details?id=lorvirel.percentage_calculatore_Lite", indirizzoAperto());
    }

    @Test
    public void noAdsApreLaVersionePro() {
        clic(R.id.but_no_ads);
        assertEquals("market://details?id=lorvirel.percentage_calculatore_Pro", indirizzoAperto());
    }

    @Test
    public void altreAppApreLaPaginaDelloSviluppatore() {
        clic(R.id.but_apps);
        assertEquals("market://developer?id=Example+Developer", indirizzoAperto());
    }

    @Test
    public void senzaStoreSiApreIlSitoWeb() {
        // With checkActivities on, Robolectric refuses to start an intent that no activity
        // resolves, so the market link fails. A browser is registered only for the matching https
        // address, one page per button, which lets the web fallback start.
        shadowOf(activity.getApplication()).checkActivities(true);
        String[] pagine = {"details?id=lorvirel.percentage_calculatore_Lite",
                "details?id=lorvirel.percentage_calculatore_Pro", "developer?id=Example+Developer"};
        int[] bottoni = {R.id.but_valuta, R.id.but_no_ads, R.id.but_apps};
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        for (int i = 0; i < bottoni.length; i++) {
            String sito = "https://play.google.com/store/apps/" + pagine[i];
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(sito)), browser);
            clic(bottoni[i]);
            assertEquals(sito, indirizzoAperto());
        }
    }

    /**
     * Sharing goes through a chooser that wraps a plain-text send, carrying a subject and the
     * share text followed by the store address.
     */
    @Test
    public void condividiApreLaScelta() {
        clic(R.id.but_condividi);
        Intent scelta = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
        Intent invio = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invio.getAction());
        assertEquals("text/plain", invio.getType());
        assertEquals("Prova Percentage Calculatore Lite", invio.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.testo_share)
                        + "https://play.google.com/store/apps/details?id=lorvirel.percentage_calculatore_Lite",
                invio.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Contact opens an email with the app name encoded in the subject. Once unresolved intents are
     * refused, no mail app is found and a toast is shown instead.
     */
    @Test
    public void contattiScriveUnaMailOAvvisa() {
        clic(R.id.but_contact);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:developer@mail.example?subject=" + Uri.encode("App: Percentage Calculatore Lite"),
                mail.getDataString());

        shadowOf(activity.getApplication()).checkActivities(true);
        clic(R.id.but_contact);
        assertEquals(activity.getString(R.string.no_email), ShadowToast.getTextOfLatestToast());
    }
}
