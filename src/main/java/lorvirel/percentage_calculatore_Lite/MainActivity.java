/*
 * Runs a percentage calculator screen with three modes. Normal mode adds or subtracts a percentage
 * of a base number. Inverse mode recovers the base from a final number and a percentage.
 * Percentage mode derives the percentage between a base and a final number. The chosen mode and
 * the plus/minus sign are stored in the activity's SharedPreferences, and every handler rereads
 * them instead of keeping them in fields, so each write is committed before anything reads it.
 * onCreate binds the views, seeds missing keys, calls setupLayout to grey out the field each mode
 * computes, then attaches click, touch and keyboard listeners that feed the calculate handler,
 * which writes a result, a summary line or a warning dialog.
 */
package lorvirel.percentage_calculatore_Lite;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;

/**
 * Single screen that is also registered as the listener of slideDownAnimation, so onAnimationEnd
 * can finish the background change that setupLayout starts.
 */
public class MainActivity extends AppCompatActivity implements Animation.AnimationListener {

    // verifica se la stringa è convertibile in un numero
    public static boolean isNumeric(String str) {
        // Reports whether Double.parseDouble accepts the text. It returns true for forms such as
        // "12", "-3.5" or "1e3" and false for "" or "abc". Every caller here passes EditText
        // contents converted to a String, so the argument is not null at those call sites.
        boolean check = true;
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            check = false;
        }
        return(check);
    }

    /**
     * Activity-private preferences holding the state the handlers share. "tipo_calcolo" holds
     * "normale", "inverso" or "percentuale". "segno" holds "piu" or "meno". The three
     * "*_help_aperto" flags hold "no" or "si". The string "no" is also the default passed to every
     * read, so it doubles as the marker for an unset key. The field is static, so it is shared by
     * all instances and reassigned in each onCreate.
     */
    private static SharedPreferences preferences;

    private Button normalButton; //bottone normale
    private Button inverseButton; //bottone inverso
    private Button percentageButton; //bottone percentuale
    private Button exitButton; //bottone uscita
    private Button rateButton; //bottone valuta
    private Button noAdsButton; //bottone no ads
    private Button shareButton; //bottone condividi
    private Button appsButton; //bottone altre app
    private Button helpButton; //bottone guida
    private Button closeHelpButton; //bottone chiusura guida
    private Button plusButton; //bottone piu
    private Button minusButton; //bottone meno
    private Button calculateButton; // bottone calcola
    private Button contactButton; // bottone contattaci

    private TextView helpText; //testo del contenuto dell'help
    private TextView helpTitle; //titolo
    private TextView infoLine; //testo linea data informazioni

    private RelativeLayout backgroundLayout; // layout che contiene lo sfondo
    private RelativeLayout pageLayout; // layout che contiene la pagina
    private RelativeLayout helpLayout; //layout del box di help
    private RelativeLayout percentageEditLayout; // layout dell'edit della percentuale

    /**
     * Loaded in onCreate with this activity as its listener, so the end of each slide calls
     * onAnimationEnd. pushButtonAnimation has no listener and only gives buttons a visual press
     * effect.
     */
    Animation slideDownAnimation; // animazione di scorrimento verso il basso
    Animation pushButtonAnimation; // animazione del premuta bottone

    /**
     * Which of the three fields is the output depends on the mode. It is the third field in normal
     * mode, the first in inverse mode and the second in percentage mode. setupLayout locks and
     * greys that field.
     */
    private EditText firstEdit; // campo inserimento primo numero
    private EditText secondEdit; // campo inserimento secondo numero
    private EditText thirdEdit; // campo inserimento terzo numero

    // oggetti banner
    private AdView adBanner;
    private FirebaseAnalytics analytics;

    /**
     * One editor is reused for every write. Each put is followed by commit(), which writes
     * synchronously, so a getString call right after it already sees the new value.
     */
    SharedPreferences.Editor editor;

    // imposto il layout della pagina dopo la pressione di uno dei tre pulsanti del tipo di calcolo
    void setupLayout() {
        // Must run after onCreate has bound the views and created the editor, because it touches
        // both. It first returns every field and sign button to the editable, cleared,
        // plus-selected state and every mode button to unselected. The switch below then only
        // applies what differs for the stored mode. Calling it again therefore wipes any values
        // the user has typed. Crashlytics.log calls like this one add breadcrumbs that go into
        // later crash reports.
        Crashlytics.log("inizio funzione imposta layout");

        //riabilito e ripulico i campi edit
        firstEdit.setFocusable(true);
        firstEdit.setFocusableInTouchMode(true);
        firstEdit.setClickable(true);
        secondEdit.setFocusable(true);
        secondEdit.setFocusableInTouchMode(true);
        secondEdit.setClickable(true);
        thirdEdit.setFocusable(true);
        thirdEdit.setFocusableInTouchMode(true);
        thirdEdit.setClickable(true);

        firstEdit.getText().clear();
        secondEdit.getText().clear();
        thirdEdit.getText().clear();

        //riabilito i pulsanti + e -
        plusButton.setClickable(true);
        minusButton.setClickable(true);

        //imposto il segno di default a più e il colore di sfondo agli edit da editare
        editor.putString("segno","piu");
        editor.commit();
        plusButton.setBackgroundResource(R.drawable.button_segno_selected);
        minusButton.setBackgroundResource(R.drawable.button_segno_non_selected);
        firstEdit.setBackgroundResource(R.drawable.bordi_arrotondati);
        percentageEditLayout.setBackgroundResource(R.drawable.bordi_arrotondati);
        thirdEdit.setBackgroundResource(R.drawable.bordi_arrotondati);


        //rendo comuni a tutti i pulsanti di calcolo l'impostazione di non selezionati
        normalButton.setTypeface(null,Typeface.NORMAL);
        normalButton.setBackgroundResource(R.drawable.button_normal_border_non_selcted);
        inverseButton.setTypeface(null,Typeface.NORMAL);
        inverseButton.setBackgroundResource(R.drawable.button_inverso_border_non_selcted);
        percentageButton.setTypeface(null,Typeface.NORMAL);
        percentageButton.setBackgroundResource(R.drawable.button_percentuale_border_non_selcted);

        //azzero la linea informazioni
        infoLine.setText("");

        //imposto l'aspetto del layout in base al valore della variabile tipo_calcolo
        switch (preferences.getString("tipo_calcolo", "no")) {
            //opero in base al tipo di calcolo selezionato
            case "normale":
                // These case labels must match the strings the mode buttons write to
                // "tipo_calcolo". With the default "no" no case matches, so all fields stay
                // editable and no mode button is highlighted. onCreate stores a mode before the
                // first call, so that does not happen there.
                normalButton.setTypeface(normalButton.getTypeface(),Typeface.BOLD);
                normalButton.setBackgroundResource(R.drawable.button_normal_border_selcted);

                //animazione background della pagina
                backgroundLayout.setBackgroundResource(R.drawable.gradient_blue);
                // Only the background layer is recoloured at this point. pageLayout receives the
                // same gradient in onAnimationEnd, once the slide has finished.
                backgroundLayout.startAnimation(slideDownAnimation);

                // In normal mode the third field receives the result, so it is locked against
                // focus and taps and is drawn with the grey border.
                thirdEdit.setFocusable(false);
                thirdEdit.setFocusableInTouchMode(false);
                thirdEdit.setClickable(false);
                thirdEdit.setBackgroundResource(R.drawable.bordi_arrotondati_grigio);
                break;
            case "inverso":
                inverseButton.setTypeface(inverseButton.getTypeface(),Typeface.BOLD);
                inverseButton.setBackgroundResource(R.drawable.button_inverso_border_selcted);

                //animazione background della pagina
                backgroundLayout.setBackgroundResource(R.drawable.gradient_green);
                backgroundLayout.startAnimation(slideDownAnimation);

                // In inverse mode the first field holds the computed base, so it is the field that
                // gets locked.
                firstEdit.setFocusable(false);
                firstEdit.setFocusableInTouchMode(false);
                firstEdit.setClickable(false);
                firstEdit.setBackgroundResource(R.drawable.bordi_arrotondati_grigio);
                break;
            case "percentuale":
                percentageButton.setTypeface(percentageButton.getTypeface(),Typeface.BOLD);
                percentageButton.setBackgroundResource(R.drawable.button_percentuale_border_selcted);

                //animazione background della pagina
                backgroundLayout.setBackgroundResource(R.drawable.gradient_red);
                backgroundLayout.startAnimation(slideDownAnimation);

                // In percentage mode the second field holds the computed percentage. Its grey
                // border goes on the surrounding percentageEditLayout rather than on the field
                // itself. The sign buttons are disabled too, because the calculation sets the sign
                // from the result.
                secondEdit.setFocusable(false);
                secondEdit.setFocusableInTouchMode(false);
                secondEdit.setClickable(false);
                percentageEditLayout.setBackgroundResource(R.drawable.bordi_arrotondati_grigio);
                plusButton.setClickable(false);
                minusButton.setClickable(false);
                // Plus is drawn in its grey selected form to match the "piu" stored above, and
                // minus is drawn unselected.
                plusButton.setBackgroundResource(R.drawable.button_segno_selected_grigio);
                minusButton.setBackgroundResource(R.drawable.button_segno_non_selected);

                break;
        }

        //nascondo la tastiera se visibile
        if (getCurrentFocus() != null) {
            // The window token comes from the focused view, so the hide request is skipped when
            // nothing has focus.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Nothing needs to happen when the slide starts; the method exists because the listener
     * interface requires it.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Fires when slideDownAnimation ends and copies the gradient for the stored mode onto
     * pageLayout, so both layers match after the slide. The mode is read again at this moment, so
     * if the user switched modes while the slide was running, the newer mode's gradient wins.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        Crashlytics.log("inizio funzione onAnimationEnd");
        // al termine dell'animazione di background imposto lo stesso sfondo sul layout della pagina
        switch (preferences.getString("tipo_calcolo", "no")) {
            case "normale":
                pageLayout.setBackgroundResource(R.drawable.gradient_blue);
                break;
            case "inverso":
                pageLayout.setBackgroundResource(R.drawable.gradient_green);
                break;
            case "percentuale":
                pageLayout.setBackgroundResource(R.drawable.gradient_red);
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Order matters here. preferences and the editor must exist, and every view must be bound,
     * before setupLayout is called. The listeners are attached only after that, and the first-run
     * help is opened at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //log apertura
        Crashlytics.log("Apertura applicazione");

        //inizializzo la pubblicità
        adBanner = findViewById(R.id.adV_ads_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requests a banner ad for the banner view with default request settings.
        adBanner.loadAd(adRequest);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // getPreferences returns a file private to this activity. All the keys read and written
        // below live in that file.
        preferences = getPreferences(Context.MODE_PRIVATE);
        editor = preferences.edit();

        //collego le variabili create ai controlli compilati con il layout
        normalButton = findViewById(R.id.but_normale);
        inverseButton = findViewById(R.id.but_inverso);
        percentageButton = findViewById(R.id.but_percentuale);
        exitButton = findViewById(R.id.but_uscita);
        rateButton = findViewById(R.id.but_valuta);
        noAdsButton = findViewById(R.id.but_no_ads);
        shareButton = findViewById(R.id.but_condividi);
        appsButton = findViewById(R.id.but_apps);
        helpButton = findViewById(R.id.but_aiuto);
        closeHelpButton = findViewById(R.id.but_close_help);
        plusButton = findViewById(R.id.but_piu);
        minusButton = findViewById(R.id.but_meno);
        calculateButton = findViewById(R.id.but_calcola);
        contactButton = findViewById(R.id.but_contact);

        helpText = findViewById(R.id.TeVi_help);
        helpTitle = findViewById(R.id.TeVi_help_titolo);
        infoLine = findViewById(R.id.TeVi_info_linea);

        backgroundLayout = findViewById(R.id.CoLa_sfondo);
        pageLayout = findViewById(R.id.ReLa_pagina);
        helpLayout = findViewById(R.id.ReLa_help);
        percentageEditLayout = findViewById(R.id.ReLa_percentuale_edit);

        // The application context is enough to load the animation resources. Registering this
        // activity as the listener is what links the background slide to onAnimationEnd.
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_down);
        slideDownAnimation.setAnimationListener(this);
        pushButtonAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_button);

        firstEdit = findViewById(R.id.ET_primo);
        secondEdit = findViewById(R.id.ET_secondo);
        thirdEdit = findViewById(R.id.ET_terzo);

        // se le variabili di controllo help non sono state impostate, le imposto a no
        if(preferences.getString("normale_help_aperto","no").equals("no")){
            editor.putString("normale_help_aperto","no");
            editor.commit();
        }
        if(preferences.getString("inverso_help_aperto","no").equals("no")){
            editor.putString("inverso_help_aperto","no");
            editor.commit();
        }
        if(preferences.getString("percentuale_help_aperto","no").equals("no")){
            editor.putString("percentuale_help_aperto","no");
            editor.commit();
        }

        // imposto segno default
        if(preferences.getString("segno","no").equals("no")){
            // Seeds the sign with plus when no sign is stored yet. setupLayout, called just below,
            // stores plus again in any case.
            editor.putString("segno","piu");
            editor.commit();
        }

        // se la variabile tipo_calcolo non è stata ancora impostata, imposto per difetto al normale
        if(preferences.getString("tipo_calcolo","no").equals("no")){
            // imposto layout iniziale con il calcolo normale
            editor.putString("tipo_calcolo","normale");
            // Both branches end in setupLayout. On a first run "normale" is committed beforehand,
            // so the switch inside setupLayout has a case to match and the blue normal layout
            // appears.
            editor.commit();
            setupLayout();
        } else {
            // imposto layout iniziale in base al tipo di calcolo salvato in precedenza
            setupLayout();
        }

        // The three mode buttons share one pattern: write the new mode, commit it, rebuild with
        // setupLayout, then hide the help box. Tapping the mode that is already selected does
        // nothing, so typed values survive. The normal button opens no help itself, because
        // first-run help for normal mode is handled at the end of onCreate.
        normalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("premuto pulsante normale");
                // se il tipo di calcolo non era già quello impostato lo modifico e reimposto il layout
                if(!preferences.getString("tipo_calcolo","no").equals("normale")){
                    editor.putString("tipo_calcolo","normale");
                    editor.commit();
                    setupLayout();
                    helpLayout.setVisibility(View.GONE);
                }
            }
        });
        // Besides switching mode, this opens the inverse help the first time inverse mode is
        // chosen. The flag is committed as "si" before performClick, so the help does not reopen
        // later. The help handler then reads the mode committed just above, so it shows the
        // inverse text.
        inverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("premuto pulsante invenrso");
                // se il tipo di calcolo non era già quello impostato lo modifico e reimposto il layout
                if(!preferences.getString("tipo_calcolo","no").equals("inverso")){
                    editor.putString("tipo_calcolo","inverso");
                    editor.commit();
                    setupLayout();
                    helpLayout.setVisibility(View.GONE);
                }
                // se l'help non è mai stato aperto con il calcolo impostato come inverso, viene aperto
                Log.i("MYAPP",preferences.getString("inverso_help_aperto","no"));
                if(preferences.getString("inverso_help_aperto","no").equals("no")){
                    editor.putString("inverso_help_aperto","si");
                    editor.commit();
                    //simulo la pressione del pulsante Help
                    helpButton.performClick();
                }
                Log.i("MYAPP",preferences.getString("inverso_help_aperto","no"));
            }
        });
        // Same flow as the inverse button, but with the "percentuale_help_aperto" flag and the
        // percentage help text.
        percentageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("premuto pulsante percentuale");
                // se il tipo di calcolo non era già quello impostato lo modifico e reimposto il layout
                if(!preferences.getString("tipo_calcolo","no").equals("percentuale")){
                    editor.putString("tipo_calcolo","percentuale");
                    editor.commit();
                    setupLayout();
                    helpLayout.setVisibility(View.GONE);
                }
                // se l'help non è mai stato aperto con il calcolo impostato come percentuale, viene aperto
                Log.i("MYAPP",preferences.getString("percentuale_help_aperto","no"));
                if(preferences.getString("percentuale_help_aperto","no").equals("no")){
                    editor.putString("percentuale_help_aperto","si");
                    editor.commit();
                    //simulo la pressione del pulsante Help
                    helpButton.performClick();
                }
                Log.i("MYAPP",preferences.getString("percentuale_help_aperto","no"));
            }
        });
        // The sign is rewritten only when it differs, so repeated taps on plus neither commit nor
        // redraw.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("premuto pulsante più");
                // se il calcolo percentuale è selezionato disabilito i pulsanti segno, altrimenti modifico la variabile segno
                if(preferences.getString("tipo_calcolo","no").equals("percentuale")){
                    // setOnClickListener makes a view clickable, and these listeners are attached
                    // after setupLayout has disabled the sign buttons for percentage mode, so a
                    // tap can still reach this handler. In that case clickability is turned off
                    // again and the stored sign is left unchanged.
                    plusButton.setClickable(false);
                    minusButton.setClickable(false);
                } else {
                    if(!preferences.getString("segno","no").equals("piu")) {
                        editor.putString("segno", "piu");
                        editor.commit();
                        plusButton.setBackgroundResource(R.drawable.button_segno_selected);
                        minusButton.setBackgroundResource(R.drawable.button_segno_non_selected);
                    }
                }
            }
        });
        // Mirror of the plus handler. Selecting minus highlights minus, unhighlights plus and
        // stores "meno", which the calculate handler checks in normal and inverse modes.
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("premuto pulsante meno");
                // se il calcolo percentuale è selezionato disabilito i pulsanti segno, altrimenti modifico la variabile segno
                if(preferences.getString("tipo_calcolo","no").equals("percentuale")){
                    plusButton.setClickable(false);
                    minusButton.setClickable(false);
                } else {
                    if(!preferences.getString("segno","no").equals("meno")) {
                        editor.putString("segno", "meno");
                        editor.commit();
                        minusButton.setBackgroundResource(R.drawable.button_segno_selected);
                        plusButton.setBackgroundResource(R.drawable.button_segno_non_selected);
                    }
                }
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("premuto pulsante uscita");
                //animazione pulsante uscita
                exitButton.startAnimation(pushButtonAnimation);
                finish();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("premuto pulsante valuta");
                //animazione pulsante valuta
                rateButton.startAnimation(pushButtonAnimation);

                // First tries the store app's market scheme for this app's own package. If no
                // activity handles it, startActivity throws ActivityNotFoundException and the same
                // page opens on the web store instead.
                String mPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + mPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id="
                                    + mPackageName)));
                }
            }
        });
        noAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("premuto pulsante no ads");
                //animazione pulsante no ads
                noAdsButton.startAnimation(pushButtonAnimation);

                // Same market-first, web-second pattern as the rate button, but for a fixed
                // package id instead of this app's own.
                String mPackageName = "lorvirel.percentage_calculatore_Pro";
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mPackageName)));
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("premuto pulsante condividi");
                //animazione pulsante condividi
                shareButton.startAnimation(pushButtonAnimation);

                // Builds a plain-text share. The subject joins the share title resource with the
                // app name. The body is the share text resource followed by the store page
                // address. createChooser lets the user pick the target app under a localized
                // title.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = getResources().getString(R.string.testo_share) + "https://play.google.com/store/apps/details?id=lorvirel.percentage_calculatore_Lite";

                // get string from strings.xml
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.title_share) + " " + getResources().getString(R.string.app_name));
                //using the action send intent
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent,getResources().getString(R.string.but_condividi)));
            }
        });
        appsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("premuto pulsante apps");
                //animazione pulsante apps
                appsButton.startAnimation(pushButtonAnimation);

                // Opens a developer page in the store app, and falls back to the web store the
                // same way as the other store buttons.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://developer?id=Example+Developer")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                }
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("premuto pulsante help");
                //animazione pulsante help
                helpButton.startAnimation(pushButtonAnimation);

                //nascondo la tastiera se visibile
                if (getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                // The help content follows the mode stored at the time of the click. If the mode
                // matches no case, the title and text keep their previous contents but the box is
                // still shown. Html.fromHtml lets the help strings carry markup.
                switch (preferences.getString("tipo_calcolo","no")){
                    case "normale":
                        helpTitle.setText(R.string.titolo_help_normale);
                        helpText.setText(Html.fromHtml(getString(R.string.testo_help_normale)));
                        break;
                    case "inverso":
                        helpTitle.setText(R.string.titolo_help_inverso);
                        helpText.setText(Html.fromHtml(getString(R.string.testo_help_inverso)));
                        break;
                    case "percentuale":
                        helpTitle.setText(R.string.titolo_help_percentuale);
                        helpText.setText(Html.fromHtml(getString(R.string.testo_help_percentuale)));
                        break;
                }

                helpLayout.setVisibility(View.VISIBLE);
            }
        });
        closeHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("premuto pulsante chiudi help");
                //animazione chiudi help
                closeHelpButton.startAnimation(pushButtonAnimation);

                // GONE removes the help box from the layout. The calculate handler closes the help
                // through this button's performClick, so the same press animation runs there too.
                helpLayout.setVisibility(View.GONE);
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("Premuto tasto contattaci");
                //animazione pulsante contattaci
                contactButton.startAnimation(pushButtonAnimation);

                // ACTION_SENDTO with a mailto URI is resolved only by apps that handle mailto.
                // Uri.encode escapes the subject, which is "App: " followed by the app name. If no
                // app can take the intent, a toast is shown instead.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:developer@mail.example" +
                        "?subject=" + Uri.encode("App: "+getResources().getString(R.string.app_name))));

                try {
                    startActivity(emailIntent);
                }
                catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_email), Toast.LENGTH_LONG).show();
                }
            }
        });

        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("premuto pulsante calcola");
                // Closes the help box first, through its button, before the fields are validated.
                closeHelpButton.performClick();
                //nascondo la tastiera se visibile
                if (getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                // firstNumber starts at 0 because in inverse mode it is assigned only inside the
                // sign checks, yet the info line always reads it. Every other local is assigned on
                // each path that reads it.
                double firstNumber = 0;
                double secondNumber;
                double percentValue;
                double percentPrint;
                double finalNumber;

                // One dialog is built per click and reused by whichever validation branch fails.
                // Its single neutral OK button only dismisses it.
                final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();

                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                // Used only for the info line. With the default locale pattern and no forced
                // decimal separator, a whole value such as 20.0 prints as "20". The result fields
                // use String.valueOf instead, which gives "20.0".
                DecimalFormat decim = new DecimalFormat();
                decim.setDecimalSeparatorAlwaysShown(false);

                //azzero la linea informazioni
                infoLine.setText("");

                //imposto l'aspetto del layout in base al valore della variabile tipo_calcolo
                switch (preferences.getString("tipo_calcolo", "no")) {
                    case "normale":
                        // Resets the borders of the two input areas, which an earlier failed check
                        // may have turned yellow, before checking them again.
                        firstEdit.setBackgroundResource(R.drawable.bordi_arrotondati);
                        percentageEditLayout.setBackgroundResource(R.drawable.bordi_arrotondati);

                        //il campo  1 dev'essere presente e contenere un numero
                        if(!firstEdit.getText().toString().matches("") && isNumeric(firstEdit.getText().toString())){
                            //il campo  2 dev'essere presente e contenere un numero
                            if(!secondEdit.getText().toString().matches("") && isNumeric(secondEdit.getText().toString())){
                                //se tutto ok calcolo il risultato nel terzo edit
                                firstNumber=Double.parseDouble(firstEdit.getText().toString());
                                secondNumber=Double.parseDouble(secondEdit.getText().toString());
                                // Worked example: base 200 and percentage 10 give percentValue 20.
                                // The third field then shows 220.0 with plus or 180.0 with minus,
                                // and the info line shows 10, 200 and 20 joined by the string
                                // resources.
                                percentValue=(firstNumber/100)*secondNumber;

                                // These are two independent ifs. A "segno" holding neither value
                                // would leave the result field unchanged, but the code here only
                                // ever stores "piu" or "meno".
                                if(preferences.getString("segno","no").equals("piu")){
                                    thirdEdit.setText(String.valueOf(firstNumber+percentValue));
                                }
                                if(preferences.getString("segno","no").equals("meno")){
                                    thirdEdit.setText(String.valueOf(firstNumber-percentValue));
                                }

                                //scrivo le informazioni nella linea informazioni
                                infoLine.setText(getString(R.string.info_line_il)+" "+decim.format(secondNumber)+"% "+getString(R.string.info_line_of)+" "
                                        +decim.format(firstNumber)+" "+getString(R.string.info_line_is)+" "+decim.format(percentValue));
                            } else {
                                //alert: devi inserire la percentuale
                                percentageEditLayout.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                                // Every failure path follows the same steps. It turns the missing
                                // input yellow, shows the dialog with a message for this mode and
                                // field, moves focus to that field, then asks implicitly for the
                                // keyboard. The first field is checked before the second, so each
                                // press gives at most one warning.
                                alertDialog.setMessage(getString(R.string.adb_terzo_no_secondo));
                                alertDialog.show();
                                secondEdit.requestFocus();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(secondEdit, InputMethodManager.SHOW_IMPLICIT);
                            }
                        } else {
                            //alert: devi inserire il numero su cui calcolare la percentuale
                            firstEdit.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                            alertDialog.setMessage(getString(R.string.adb_terzo_no_primo));
                            alertDialog.show();
                            firstEdit.requestFocus();
                            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imgr.showSoftInput(firstEdit, InputMethodManager.SHOW_IMPLICIT);
                        }

                        break;
                    case "inverso":
                        // Inverse mode takes the percentage and the final number as inputs, so
                        // those two borders are the ones reset.
                        thirdEdit.setBackgroundResource(R.drawable.bordi_arrotondati);
                        percentageEditLayout.setBackgroundResource(R.drawable.bordi_arrotondati);

                        //il campo  2 dev'essere presente e contenere un numero
                        if(!secondEdit.getText().toString().matches("") && isNumeric(secondEdit.getText().toString())){
                            //il campo  3 dev'essere presente e contenere un numero
                            if(!thirdEdit.getText().toString().matches("") && isNumeric(thirdEdit.getText().toString())){

                                // A percentage of exactly 100 is rejected before either formula
                                // runs, whatever the sign. With minus, the divisor 100 -
                                // percentPrint would be zero.
                                if(Double.parseDouble(secondEdit.getText().toString())!=100){//non posso calcolare la percentuale se è il 100%

                                    //se tutto ok calcolo il risultato nel primo edit
                                    finalNumber=Double.parseDouble(thirdEdit.getText().toString());
                                    percentPrint=Double.parseDouble(secondEdit.getText().toString());

                                    if(preferences.getString("segno","no").equals("piu")){
                                        // Inverts the normal formula. Since final = base * (100 +
                                        // p) / 100, the base is final * 100 / (100 + p). For
                                        // example, final 220 with 10 gives 22000 / 110 = 200, and
                                        // percentValue is then 20 for the info line.
                                        firstNumber=(finalNumber*100)/(100+percentPrint);
                                        firstEdit.setText(String.valueOf(firstNumber));
                                        percentValue=(firstNumber/100)*percentPrint;
                                    } else {
                                        // Gives percentValue a value on the minus path so the
                                        // compiler sees it definitely assigned before the info
                                        // line. The minus branch below then replaces it.
                                        percentValue=0;
                                    }
                                    if(preferences.getString("segno","no").equals("meno")){
                                        // Minus case: base = final * 100 / (100 - p). For example,
                                        // final 180 with 10 gives 18000 / 90 = 200. A percentage
                                        // above 100 makes the divisor negative; 150 gives 100 -
                                        // 150 = -50, so the base comes out negative.
                                        firstNumber=(finalNumber*100)/(100-percentPrint);
                                        firstEdit.setText(String.valueOf(firstNumber));
                                        percentValue=(firstNumber/100)*percentPrint;
                                    }

                                    //scrivo le informazioni nella linea informazioni
                                    infoLine.setText(getString(R.string.info_line_il)+" "+decim.format(percentPrint)+"% "+getString(R.string.info_line_of)+" "
                                            +decim.format(firstNumber)+" "+getString(R.string.info_line_is)+" "+decim.format(percentValue));

                                } else {
                                    //alert: il numero non ha senso se la percentuale è il 100%
                                    percentageEditLayout.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                                    // Message for the 100 percent case. Focus and the keyboard go
                                    // back to the percentage field so the value can be changed.
                                    alertDialog.setMessage(getString(R.string.adb_primo_infinito));
                                    alertDialog.show();
                                    secondEdit.requestFocus();
                                    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imgr.showSoftInput(secondEdit, InputMethodManager.SHOW_IMPLICIT);
                                }
                            } else {
                                //alert: devi inserire il numero finale
                                thirdEdit.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                                alertDialog.setMessage(getString(R.string.adb_primo_no_terzo));
                                alertDialog.show();
                                thirdEdit.requestFocus();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(thirdEdit, InputMethodManager.SHOW_IMPLICIT);
                            }
                        } else {
                            //alert: devi inserire la percentuale
                            percentageEditLayout.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                            // Reached when the percentage is empty or not a number. The percentage
                            // is checked before the final number, so this warning comes first.
                            alertDialog.setMessage(getString(R.string.adb_primo_no_secondo));
                            alertDialog.show();
                            secondEdit.requestFocus();
                            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imgr.showSoftInput(secondEdit, InputMethodManager.SHOW_IMPLICIT);
                        }

                        break;
                    case "percentuale":
                        firstEdit.setBackgroundResource(R.drawable.bordi_arrotondati);
                        // Percentage mode takes the base and the final number as inputs, so those
                        // two borders are reset.
                        thirdEdit.setBackgroundResource(R.drawable.bordi_arrotondati);

                        //il campo  1 dev'essere presente e contenere un numero
                        if(!firstEdit.getText().toString().matches("") && isNumeric(firstEdit.getText().toString())){
                            //il campo  3 dev'essere presente e contenere un numero
                            if(!thirdEdit.getText().toString().matches("") && isNumeric(thirdEdit.getText().toString())){
                                //se tutto ok calcolo la percentuale nel secondo edit

                                if(Double.parseDouble(firstEdit.getText().toString())!=0){//non posso calcolare la percentuale se il primo è 0
                                    // The zero check above guards the division by firstNumber in
                                    // the next formula.
                                    firstNumber=Double.parseDouble(firstEdit.getText().toString());
                                    finalNumber=Double.parseDouble(thirdEdit.getText().toString());

                                    // Relative change in percent. Base 200 and final 150 give (150
                                    // - 200) / 200 * 100 = -25, so the second field shows 25.0 and
                                    // the sign becomes minus. Final 250 gives +25 and plus. A
                                    // change of exactly 0 counts as plus.
                                    percentValue=((finalNumber-firstNumber)/firstNumber)*100;
                                    secondEdit.setText(String.valueOf(Math.abs(percentValue)));

                                    if(percentValue<0){
                                        // The sign is written back to preferences so the buttons
                                        // show which way the value changed. They use the grey
                                        // selected look because they stay disabled in this mode.
                                        editor.putString("segno","meno");
                                        editor.commit();
                                        minusButton.setBackgroundResource(R.drawable.button_segno_selected_grigio);
                                        plusButton.setBackgroundResource(R.drawable.button_segno_non_selected);
                                    } else {
                                        editor.putString("segno","piu");
                                        editor.commit();
                                        plusButton.setBackgroundResource(R.drawable.button_segno_selected_grigio);
                                        minusButton.setBackgroundResource(R.drawable.button_segno_non_selected);
                                    }

                                    // Amount that the percentage represents on the base, used only
                                    // for the info line. For example, 200 / 100 * 25 = 50.
                                    percentPrint=(firstNumber/100)*Math.abs(percentValue);
                                    //scrivo le informazioni nella linea informazioni
                                    infoLine.setText(getString(R.string.info_line_il)+" "+decim.format(Math.abs(percentValue))+"% "+getString(R.string.info_line_of)+" "
                                            +decim.format(firstNumber)+" "+getString(R.string.info_line_is)+" "+decim.format(percentPrint));
                                } else {
                                    //alert: non si può calcolare se il numero iniziale è 0
                                    firstEdit.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                                    // A base of 0 would divide by zero in the formula above, so
                                    // this case shows a warning instead and returns focus to the
                                    // base field.
                                    alertDialog.setMessage(getString(R.string.adb_secondo_infinito));
                                    alertDialog.show();
                                    firstEdit.requestFocus();
                                    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imgr.showSoftInput(firstEdit, InputMethodManager.SHOW_IMPLICIT);
                                }
                            } else {
                                //alert: devi inserire il numero finale
                                thirdEdit.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                                // Reached when the base is valid but the final number is empty or
                                // not a number.
                                alertDialog.setMessage(getString(R.string.adb_secondo_no_terzo));
                                alertDialog.show();
                                thirdEdit.requestFocus();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(thirdEdit, InputMethodManager.SHOW_IMPLICIT);
                            }
                        } else {
                            //alert: devi inserire il numero su cui calcolare la percentuale
                            firstEdit.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                            // Reached when the base is empty or not a number. It is checked before
                            // the final number.
                            alertDialog.setMessage(getString(R.string.adb_secondo_no_primo));
                            alertDialog.show();
                            firstEdit.requestFocus();
                            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imgr.showSoftInput(firstEdit, InputMethodManager.SHOW_IMPLICIT);
                        }

                        break;
                }
            }
        });

        // A one-element array lets the anonymous listener below change a counter declared in this
        // method, since a captured local must be effectively final. The counter only matters on
        // the first touch, when the help box's height is recorded as the height to restore.
        final int[] touch_counter = {0};
        helpLayout.setOnTouchListener(new View.OnTouchListener() {

            // Finger position relative to the top of the help box, used while dragging.
            int moveY;

            // Screen positions at finger down and finger up, used to measure the swipe distance.
            int downRawY;
            int upRawY;

            // layout_height is the height captured on the first touch. new_height is the smaller
            // height applied while dragging.
            int layout_height=0;
            int new_height=0;
            // Time of the last ACTION_DOWN in milliseconds, used to measure how fast the swipe
            // was.
            long downTime=0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touch_counter[0]++;
                if(touch_counter[0] ==1){
                    // By the time the box can be touched it has been laid out, so getHeight()
                    // returns its real height. It is read only on this first touch.
                    layout_height = helpLayout.getHeight();
                }
                // The cast requires the help box's parent to be a ConstraintLayout. The same
                // params object is edited and reapplied below.
                ConstraintLayout.LayoutParams params=(ConstraintLayout.LayoutParams) helpLayout.getLayoutParams();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // salvo il punto Y in cui viene poggiato il dito sullo schermo e inizializzo il timer
                    downTime = System.currentTimeMillis();
                    // Returning true for ACTION_DOWN claims the gesture, so the later move and up
                    // events of the same touch are delivered here.
                    downRawY = (int) event.getRawY();
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    moveY = (int) event.getY();
                    // Dragging to y pixels inside the box gives the measured height minus y. For
                    // example, a 600 px box touched at y 150 becomes 450 px. Results that are not
                    // below layout_height are ignored, so the box only shrinks.
                    new_height=helpLayout.getMeasuredHeight()-moveY;
                    if(new_height<layout_height) {
                        params.height = new_height;
                        helpLayout.setLayoutParams(params);
                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    //salvo la posizione Y in cui viene sollevato il dito
                    upRawY = (int) event.getRawY();

                    // This equals upRawY - downRawY, which is positive when the finger ends lower
                    // than it started.
                    float diff = -(downRawY -upRawY);
                    float dpi = getApplicationContext().getResources().getDisplayMetrics().densityDpi;
                    //dpi = 160, dppx = 1;
                    float dppx = dpi / DisplayMetrics.DENSITY_DEFAULT;
                    float dp = diff / dppx;

                    //se il tocco è durato meno di 400 millisecondi e lo spostamento verso il basso supera 100dp nascondo il riquadro
                    if((dp>100) && ((System.currentTimeMillis() - downTime)<400)){
                        // Both conditions must hold. A slow drag of the same length, or a quick
                        // swipe shorter than 100 dp, leaves the box visible.
                        helpLayout.setVisibility(View.GONE);
                    }

                    //riposiziono il riquadro nella posizione iniziale
                    params.height = layout_height;
                    // The height is restored on every release, whether or not the box was hidden,
                    // so the next time the box opens it has its full height.
                    helpLayout.setLayoutParams(params);

                    return true;
                }
                // ACTION_MOVE and any other action end here and return false. Any resizing has
                // already been applied above.
                return false;
            }
        });

        //tastiera sempre nascosta all'apertura della finestra
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // al primo avvio apro in automatico la guida per il calcolo normale
        if(preferences.getString("normale_help_aperto","no").equals("no")){
            // First launch only. The flag is stored as "si" before the box opens. The normal-mode
            // help is filled in directly rather than through the help button, so no press
            // animation plays.
            editor.putString("normale_help_aperto","si");
            editor.commit();

            // apro il box contenente la giuda aperta sul menu normale
            helpTitle.setText(R.string.titolo_help_normale);
            helpText.setText(Html.fromHtml(getString(R.string.testo_help_normale)));
            helpLayout.setVisibility(View.VISIBLE);
        }

        //gestisco la pressione del tasto ok della tastiera (DONE, GO, NEXT)
        // quando viene premuto ok passo al campo successivo
        firstEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE, GO and NEXT are treated alike. Returning true consumes them even in modes
                // where nothing more happens. Any other action returns false, so the default
                // handling applies.
                if (actionId == EditorInfo.IME_ACTION_DONE||actionId==EditorInfo.IME_ACTION_GO||actionId==EditorInfo.IME_ACTION_NEXT) {
                    Crashlytics.log("premuto il pulsante ok della tastiera nell'editor primo");

                    //nascondo la tastiera se visibile
                    if (getCurrentFocus() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }

                    // Set up the same way as the calculate handler's dialog, for the warning shown
                    // when this field is not a valid number.
                    final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();

                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    //imposto l'aspetto del layout in base al valore della variabile tipo_calcolo
                    switch (preferences.getString("tipo_calcolo", "no")) {
                        case "normale":
                            // In normal mode a valid base moves focus to the percentage field.
                            // Nothing is computed until the second field's action or the calculate
                            // button.
                            firstEdit.setBackgroundResource(R.drawable.bordi_arrotondati);

                            //il campo  1 dev'essere presente e contenere un numero
                            if(!firstEdit.getText().toString().matches("") && isNumeric(firstEdit.getText().toString())){
                                //se tutto ok passo all'editor secondo
                                secondEdit.requestFocus();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(secondEdit, InputMethodManager.SHOW_IMPLICIT);
                            } else {
                                //alert: devi inserire il numero su cui calcolare la percentuale
                                firstEdit.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                                alertDialog.setMessage(getString(R.string.adb_terzo_no_primo));
                                alertDialog.show();
                                firstEdit.requestFocus();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(firstEdit, InputMethodManager.SHOW_IMPLICIT);
                            }

                            break;
                        // In inverse mode the first field is locked as the output, so its action
                        // only hides the keyboard.
                        case "inverso":

                            break;
                        case "percentuale":
                            // In percentage mode the second field is the output, so focus skips
                            // from the base straight to the final number.
                            firstEdit.setBackgroundResource(R.drawable.bordi_arrotondati);
                            //il campo  1 dev'essere presente e contenere un numero
                            if(!firstEdit.getText().toString().matches("") && isNumeric(firstEdit.getText().toString())){
                                //se tutto ok passo all'editor terzo
                                thirdEdit.requestFocus();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(thirdEdit, InputMethodManager.SHOW_IMPLICIT);
                            } else {
                                //alert: devi inserire il numero su cui calcolare la percentuale
                                firstEdit.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                                alertDialog.setMessage(getString(R.string.adb_secondo_no_primo));
                                alertDialog.show();
                                firstEdit.requestFocus();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(firstEdit, InputMethodManager.SHOW_IMPLICIT);
                            }
                            break;
                    }
                    return true;
                }
                return false;
            }
        });

        // quando viene premuto ok passo al terzo edit o avvio il calcolo
        secondEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // These listeners validate only their own field. When they trigger
                // calculateButton.performClick, that handler checks every input again, so a
                // missing base still gets its own warning there.
                if (actionId == EditorInfo.IME_ACTION_DONE||actionId==EditorInfo.IME_ACTION_GO||actionId==EditorInfo.IME_ACTION_NEXT) {
                    Crashlytics.log("premuto il pulsante ok della tastiera nell'editor secondo");

                    //nascondo la tastiera se visibile
                    if (getCurrentFocus() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }

                    final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();

                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    //imposto l'aspetto del layout in base al valore della variabile tipo_calcolo
                    switch (preferences.getString("tipo_calcolo", "no")) {
                        case "normale":
                            // In normal mode the percentage is the last input, so a valid value
                            // starts the calculation.
                            percentageEditLayout.setBackgroundResource(R.drawable.bordi_arrotondati);

                            //il campo  2 dev'essere presente e contenere un numero
                            if(!secondEdit.getText().toString().matches("") && isNumeric(secondEdit.getText().toString())){
                                //se tutto ok simulo la pressione del pulsante calcola
                                calculateButton.performClick();
                            } else {
                                //alert: devi inserire la percentuale
                                percentageEditLayout.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                                alertDialog.setMessage(getString(R.string.adb_terzo_no_secondo));
                                alertDialog.show();
                                secondEdit.requestFocus();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(secondEdit, InputMethodManager.SHOW_IMPLICIT);
                            }

                            break;
                        case "inverso":
                            // In inverse mode the final number is still to come, so a valid
                            // percentage moves focus to the third field.
                            percentageEditLayout.setBackgroundResource(R.drawable.bordi_arrotondati);

                            //il campo  2 dev'essere presente e contenere un numero
                            if(!secondEdit.getText().toString().matches("") && isNumeric(secondEdit.getText().toString())){
                                //se tutto ok passo all'editor terzo
                                thirdEdit.requestFocus();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(thirdEdit, InputMethodManager.SHOW_IMPLICIT);

                            } else {
                                //alert: devi inserire la percentuale
                                percentageEditLayout.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                                alertDialog.setMessage(getString(R.string.adb_primo_no_secondo));
                                alertDialog.show();
                                secondEdit.requestFocus();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(secondEdit, InputMethodManager.SHOW_IMPLICIT);
                            }

                            break;
                        // Percentage mode computes this field, so nothing is checked here beyond
                        // hiding the keyboard.
                        case "percentuale":

                            break;
                    }
                    return true;
                }
                return false;
            }
        });

        // quando viene premuto ok avvio il calcolo
        thirdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE||actionId==EditorInfo.IME_ACTION_GO||actionId==EditorInfo.IME_ACTION_NEXT) {
                    Crashlytics.log("premuto il pulsante ok della tastiera nell'editor terzo");

                    //nascondo la tastiera se visibile
                    if (getCurrentFocus() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }

                    final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();

                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    //imposto l'aspetto del layout in base al valore della variabile tipo_calcolo
                    switch (preferences.getString("tipo_calcolo", "no")) {
                        // Normal mode writes its result into this locked field, so the action does
                        // nothing beyond hiding the keyboard.
                        case "normale":

                            break;
                        case "inverso":
                            // In inverse mode the third field is the last input. A valid number
                            // runs the calculation, and the calculate handler then checks the
                            // percentage as well.
                            thirdEdit.setBackgroundResource(R.drawable.bordi_arrotondati);

                            if(!thirdEdit.getText().toString().matches("") && isNumeric(thirdEdit.getText().toString())){
                                //se tutto ok pulsante calcola
                                calculateButton.performClick();
                            } else {
                                //alert: devi inserire il numero finale
                                thirdEdit.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                                alertDialog.setMessage(getString(R.string.adb_primo_no_terzo));
                                alertDialog.show();
                                thirdEdit.requestFocus();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(thirdEdit, InputMethodManager.SHOW_IMPLICIT);
                            }


                            break;
                        case "percentuale":

                            // Same flow as the inverse case, but with the percentage-mode message.
                            // The calculate handler checks the base again before computing.
                            thirdEdit.setBackgroundResource(R.drawable.bordi_arrotondati);

                            if(!thirdEdit.getText().toString().matches("") && isNumeric(thirdEdit.getText().toString())){
                                //se tutto ok pulsante calcola
                                calculateButton.performClick();
                            } else {
                                //alert: devi inserire il numero finale
                                thirdEdit.setBackgroundResource(R.drawable.bordi_arrotondati_giallo);
                                alertDialog.setMessage(getString(R.string.adb_secondo_no_terzo));
                                alertDialog.show();
                                thirdEdit.requestFocus();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(thirdEdit, InputMethodManager.SHOW_IMPLICIT);
                            }
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
    }

}
