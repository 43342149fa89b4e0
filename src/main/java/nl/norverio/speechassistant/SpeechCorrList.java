/*
 * Shows the user's speech corrections (an original phrase and the phrase to put in its place),
 * lets the user add new ones, and speaks text aloud with TextToSpeech. onCreate picks the theme,
 * finds the views, opens the database and starts the speech engine through loadSettings, then runs
 * LoadCorrectionsTask. That task reads the rows on a worker thread, then calls setupList on the
 * main thread, which binds the adapter, scales the layout, sets the localized labels and opens the
 * add dialog when the list is empty. The dialog's OK button adds the row to the shared corrections
 * list at once and saves it with SaveCorrectionTask; a failed save reloads the whole list. Both
 * tasks share the progressDialog field.
 */
package nl.norverio.speechassistant;

import app.buttons.SpeechHelper;
import app.buttons.CorrectionTextListener;
import app.buttons.SpeechCorrectionAdapter;

import app.galderia.Correction;
import app.galderia.SaveResult;
import app.galderia.SpeechDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Passes itself to the adapter as the CorrectionTextListener, so text chosen in a row can be
 * routed back to onTextChosen here.
 */
public class SpeechCorrList extends Activity implements CorrectionTextListener {
    /**
     * Built in loadSettings but only set up in its onInit callback; it is nulled in onDestroy, so
     * every speak call checks it for null first.
     */
    private TextToSpeech tts;
    private String engineName = "";
    private String speechLanguage;
    private String speechVoice;
    /**
     * Rate and pitch are stored percentages divided by 100, so a stored 150 becomes 1.5.
     */
    private float speechRate;
    private float pitch;
    private SpeechDatabase database;
    private ListView listView;
    private SpeechCorrectionAdapter adapter;
    private SharedPreferences prefs;
    /**
     * Raw scale factors from preferences; applyScale multiplies them by a screen-size factor to
     * get widthScale and heightScale.
     */
    private float scaleHeight;
    private float scaleWidth;
    private TextView titleView;
    /**
     * Also passed to SpeechHelper.showInfoDialog along with the message.
     */
    private float screenInches;
    private ImageButton addButton;
    private float heightScale;
    private float widthScale;
    private boolean darkTheme;
    /**
     * LoadCorrectionsTask replaces this whole list, and setupList hands the current list to a new
     * adapter; the add dialog appends to the same list so the adapter sees new rows.
     */
    private List corrections = new ArrayList();
    private String appLanguage;
    /**
     * These labels stay null until applyLanguage fills them; setupList runs applyLanguage before
     * it can open the add dialog.
     */
    private String speakLabel;
    private String titleLabel;
    private String cancelLabel;
    private String titleSuffix;
    private String fromLabel;
    private String toLabel;
    /**
     * Each task's onPreExecute puts a new dialog here, and the same task's post step dismisses
     * whichever dialog the field holds at that point.
     */
    private ProgressDialog progressDialog;
    private String errorTitle;

    /**
     * Runs from onInit once the engine reports SUCCESS. Every voice whose name matches is passed
     * to setVoice, and voiceCorrect keeps the result of the last call. A result of 0 or more ends
     * the method. Otherwise the saved voice is cleared and the language is applied. For example, a
     * stored "default" skips the loop, is stored back as "", and speechLanguage is then applied
     * unless it is also "default".
     */
    private void applyVoice() {
        if (!speechVoice.equals("") && !speechVoice.equals("default")) {
            Set voices = tts.getVoices();
            if (voices != null) {
                Iterator i = voices.iterator();
                Voice ivoice = null;
                int voiceCorrect = -1;
                while (i.hasNext()) {
                    ivoice = (Voice)i.next();
                    if (ivoice.getName().equals(speechVoice)) {
                        voiceCorrect = tts.setVoice(ivoice);
                    }
                }

                // A usable voice was found, so the language is not set separately.
                if (voiceCorrect >= 0) {
                    return;
                }
            }
        }

        // Clears a voice that could not be used (not found, failed, or "default") so later starts
        // do not try it again.
        if (!speechVoice.equals("")) {
            speechVoice = "";
            prefs.edit().putString("speechvoice", speechVoice).commit();
        }

        if (!speechLanguage.equals("default")) {
            tts.setLanguage(SpeechHelper.parseLocale(speechLanguage));
        }

    }

    /**
     * Picks one of seven string sets by the stored app language code. Any other code, including
     * the "xxx" default when nothing is stored, falls to the final branch. The title is set on
     * screen at once; the other strings are kept for the add dialog and its error message.
     */
    private void applyLanguage() {
        this.appLanguage = this.prefs.getString("apptaal", "xxx");
        if (this.appLanguage.equals("nl")) {
            this.titleView.setText(this.getString(2131495110));
            this.speakLabel = this.getString(2131493219);
            this.titleLabel = this.getString(2131492944);
            this.cancelLabel = this.getString(2131493284);
            this.titleSuffix = this.getString(2131495353);
            this.fromLabel = this.getString(2131494480);
            this.toLabel = this.getString(2131493582);
            this.errorTitle = this.getString(2131495117);
        } else if (this.appLanguage.equals("es")) {
            this.titleView.setText(this.getString(2131495107));
            this.speakLabel = this.getString(2131493216);
            this.titleLabel = this.getString(2131492941);
            this.cancelLabel = this.getString(2131493281);
            this.titleSuffix = this.getString(2131495350);
            this.fromLabel = this.getString(2131494477);
            this.toLabel = this.getString(2131493579);
            this.errorTitle = this.getString(2131495114);
        } else if (this.appLanguage.equals("de")) {
            this.titleView.setText(this.getString(2131495097));
            this.speakLabel = this.getString(2131493214);
            this.titleLabel = this.getString(2131492939);
            this.cancelLabel = this.getString(2131493279);
            this.titleSuffix = this.getString(2131495348);
            this.fromLabel = this.getString(2131494475);
            this.toLabel = this.getString(2131493577);
            this.errorTitle = this.getString(2131495112);
        } else if (this.appLanguage.equals("fr")) {
            this.titleView.setText(this.getString(2131495108));
            this.speakLabel = this.getString(2131493217);
            this.titleLabel = this.getString(2131492942);
            this.cancelLabel = this.getString(2131493282);
            this.titleSuffix = this.getString(2131495351);
            this.fromLabel = this.getString(2131494478);
            this.toLabel = this.getString(2131493580);
            this.errorTitle = this.getString(2131495115);
        } else if (this.appLanguage.equals("it")) {
            this.titleView.setText(this.getString(2131495109));
            this.speakLabel = this.getString(2131493218);
            this.titleLabel = this.getString(2131492943);
            this.cancelLabel = this.getString(2131493283);
            this.titleSuffix = this.getString(2131495352);
            this.fromLabel = this.getString(2131494479);
            this.toLabel = this.getString(2131493581);
            this.errorTitle = this.getString(2131495116);
        } else if (this.appLanguage.equals("pt")) {
            this.titleView.setText(this.getString(2131495119));
            this.speakLabel = this.getString(2131493220);
            this.titleLabel = this.getString(2131492945);
            this.cancelLabel = this.getString(2131493285);
            this.titleSuffix = this.getString(2131495354);
            this.fromLabel = this.getString(2131494481);
            this.toLabel = this.getString(2131493583);
            this.errorTitle = this.getString(2131495118);
        } else if (this.appLanguage.equals("cs")) {
            this.titleView.setText(this.getString(2131495096));
            this.speakLabel = this.getString(2131493213);
            this.titleLabel = this.getString(2131492938);
            this.cancelLabel = this.getString(2131493278);
            this.titleSuffix = this.getString(2131495347);
            this.fromLabel = this.getString(2131494474);
            this.toLabel = this.getString(2131493576);
            this.errorTitle = this.getString(2131495111);
        } else {
            this.titleView.setText(this.getString(2131495106));
            this.speakLabel = this.getString(2131493215);
            this.titleLabel = this.getString(2131492940);
            this.cancelLabel = this.getString(2131493280);
            this.titleSuffix = this.getString(2131495349);
            this.fromLabel = this.getString(2131494476);
            this.toLabel = this.getString(2131493578);
            this.errorTitle = this.getString(2131495113);
        }

    }

    /**
     * Builds a new adapter on each call, so a reload after a failed save binds the freshly loaded
     * list. The labels are set before the empty-list check because the add dialog reads them.
     */
    private void setupList() {
        this.adapter = new SpeechCorrectionAdapter(this, this.corrections, this.database, this);
        this.listView.setAdapter(this.adapter);
        this.applyScale();
        this.applyLanguage();
        if (this.corrections.size() == 0) {
            this.showAddDialog();
        }

    }

    /**
     * QUEUE_FLUSH drops anything still being spoken, so only the latest chosen text is heard.
     */
    @Override
    public void onTextChosen(String payload) {
        if (this.tts != null) {
            this.tts.speak(payload, TextToSpeech.QUEUE_FLUSH, null);
        }

    }

    /**
     * Does nothing until the load task has built the list, as a new row needs the adapter.
     */
    public void addSpeechCorr(View v) {
        if (this.adapter != null) {
            this.showAddDialog();
        }
    }

    /**
     * Reattaches the current adapter so its rows are rebuilt for the new configuration. Before the
     * load task finishes, the adapter is still null here.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * The theme is set before super.onCreate and setContentView, since it must be set before any
     * views are inflated.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        this.darkTheme = this.prefs.getBoolean("darkthemesettings", false);
        if (this.darkTheme) {
            this.setTheme(2131558400);
        } else {
            this.setTheme(2131558401);
        }

        super.onCreate(savedInstanceState);
        this.setContentView(2131230796);
        this.titleView = (TextView)this.findViewById(2131100008);
        this.listView = (ListView)this.findViewById(2131099864);
        // Keeps the list scrolled to the bottom, so a row added from the dialog at the end is
        // visible.
        this.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        this.addButton = (ImageButton)this.findViewById(2131099695);
        this.database = new SpeechDatabase(this.getApplicationContext());
        // The load task starts last because its post step needs the views, the database and the
        // stored preferences.
        this.loadSettings();
        (new LoadCorrectionsTask()).execute(new Void[0]);
    }

    public void onDestroy() {
        this.database.close();
        // stop halts speech in progress and shutdown frees the engine; nulling the field makes the
        // speak paths do nothing afterwards.
        if (this.tts != null) {
            this.tts.stop();
            this.tts.shutdown();
            this.tts = null;
        }

        super.onDestroy();
    }

    /**
     * Each call inflates a fresh form, so fields start empty. Touching outside the dialog cannot
     * close it and lose typed text. NO_EXTRACT_UI keeps the keyboard from taking over the screen
     * in landscape.
     */
    public void showAddDialog() {
        LayoutInflater factory = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addSpeechCorrRegel = factory.inflate(2131230794, null);
        TextView fromText = (TextView)addSpeechCorrRegel.findViewById(2131099997);
        TextView toText = (TextView)addSpeechCorrRegel.findViewById(2131099996);
        final EditText originalEdit = (EditText)addSpeechCorrRegel.findViewById(2131099813);
        final EditText replacementEdit = (EditText)addSpeechCorrRegel.findViewById(2131099812);
        originalEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        originalEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        replacementEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        replacementEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        fromText.setText(this.fromLabel);
        toText.setText(this.toLabel);
        AlertDialog.Builder addSpeechCorrBuilder = new AlertDialog.Builder(this);
        AlertDialog addSpeechCorrDialog = addSpeechCorrBuilder.create();
        addSpeechCorrDialog.setView(addSpeechCorrRegel);
        addSpeechCorrDialog.setCanceledOnTouchOutside(false);
        addSpeechCorrDialog.setTitle(this.titleLabel + " " + this.titleSuffix);
        // The empty listeners only create the buttons. After show(), the OK and speak buttons get
        // their own View listeners, which replace the default dismiss-on-click. That way the
        // dialog stays open when input is rejected or a phrase is spoken.
        addSpeechCorrDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Cancel keeps the default dismissal and only hides the keyboard first.
        addSpeechCorrDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.cancelLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager)SpeechCorrList.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(originalEdit.getWindowToken(), 0);
            }
        });
        addSpeechCorrDialog.setButton(AlertDialog.BUTTON_NEUTRAL, this.speakLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        addSpeechCorrDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // getButton returns the buttons only after show() has built the dialog, so the listener
        // and text-size changes below must follow it.
        addSpeechCorrDialog.show();
        TextView okButton = addSpeechCorrDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        TextView cancelButton = addSpeechCorrDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        TextView speakButton = addSpeechCorrDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        addSpeechCorrDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both phrases must be non-empty; otherwise an info dialog with errorTitle and
                // titleLabel appears and the form stays open for correction.
                if (originalEdit.getText().toString().length() != 0 && replacementEdit.getText().toString().length() != 0) {
                    // A one-element array fits the task's varargs parameter, which reads only
                    // index 0. The same object goes into the list, so the id written after the
                    // save lands on the row on screen.
                    Correction[] corrs = new Correction[]{new Correction()};
                    corrs[0].setPhraseOriginal(originalEdit.getText().toString());
                    corrs[0].setPhraseCorrection(replacementEdit.getText().toString());
                    // The row is shown before the save finishes; onSaved reloads the list if the
                    // insert fails.
                    SpeechCorrList.this.corrections.add(corrs[0]);
                    SpeechCorrList.this.adapter.notifyDataSetChanged();
                    (new SaveCorrectionTask()).execute(corrs);
                    InputMethodManager imm = (InputMethodManager)SpeechCorrList.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(originalEdit.getWindowToken(), 0);
                    addSpeechCorrDialog.dismiss();
                } else {
                    SpeechHelper.showInfoDialog(SpeechCorrList.this, 15, SpeechCorrList.this.screenInches, SpeechCorrList.this.errorTitle, SpeechCorrList.this.titleLabel);
                }

            }
        });
        // Lets the user hear the replacement phrase before saving it.
        addSpeechCorrDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SpeechCorrList.this.tts != null) {
                    SpeechCorrList.this.tts.speak(replacementEdit.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                }

            }
        });
        if (okButton != null && cancelButton != null && speakButton != null) {
            okButton.setTextSize(18.0F);
            cancelButton.setTextSize(18.0F);
            speakButton.setTextSize(18.0F);
        }

    }

    /**
     * The screen size picks a factor: under 4 inches 1.4, under 6 inches 1.3, under 7 inches 1.1,
     * under 9 inches 0.92, otherwise 0.85. A missing screen size defaults to 1.0 and so gets 1.4.
     * Example: scalewidth 1.0 and 5 inches give widthScale 1.3, a title of 41.6 px, a 97 px square
     * add button (75 × 1.3 = 97.5, truncated) and a 13 px right margin.
     */
    public void applyScale() {
        this.scaleWidth = this.prefs.getFloat("scalewidth", 1.0F);
        this.scaleHeight = this.prefs.getFloat("scaleheight", 1.0F);
        this.screenInches = this.prefs.getFloat("screeninches", 1.0F);
        float scaleCorrection = 1.0F;
        if (this.screenInches < 4.0F) {
            scaleCorrection = 1.4F;
        } else if (this.screenInches < 6.0F) {
            scaleCorrection = 1.3F;
        } else if (this.screenInches < 7.0F) {
            scaleCorrection = 1.1F;
        } else if (this.screenInches < 9.0F) {
            scaleCorrection = 0.92F;
        } else {
            scaleCorrection = 0.85F;
        }

        this.widthScale = this.scaleWidth * scaleCorrection;
        this.heightScale = this.scaleHeight * scaleCorrection;
        RelativeLayout topRelLayout = (RelativeLayout)this.findViewById(2131099901);
        int padding = (int)(10.0F * this.heightScale);
        // Pads the top, left and bottom; the right side gets 0.
        topRelLayout.setPadding(padding, padding, 0, padding);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.topMargin = (int)(10.0F * this.heightScale);
        titleLayoutParams.leftMargin = (int)(10.0F * this.heightScale);
        this.titleView.setLayoutParams(titleLayoutParams);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32.0F * this.widthScale);
        RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams((int)(75.0F * this.widthScale), (int)(75.0F * this.widthScale));
        addParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addParams.rightMargin = (int)(10.0F * this.widthScale);
        this.addButton.setLayoutParams(addParams);
        this.addButton.setBackgroundColor(Color.LTGRAY);
    }

    public void loadSettings() {
        this.engineName = this.prefs.getString("ttsengine", "");
        this.speechLanguage = this.prefs.getString("speechlanguage", "default");
        this.speechVoice = this.prefs.getString("speechvoice", "");
        // A stored 0 becomes 10, so rate and pitch are never 0; for example 0 gives 0.1 and 75
        // gives 0.75.
        int percent = this.prefs.getInt("speechrate", 100);
        if (percent == 0) {
            percent = 10;
        }

        this.speechRate = percent / 100.0F;
        percent = this.prefs.getInt("pitch", 100);
        if (percent == 0) {
            percent = 10;
        }

        this.pitch = percent / 100.0F;
        // The engine starts asynchronously, and rate, pitch and voice are applied only if onInit
        // reports SUCCESS. engineName is passed as the engine to use, with "" when none is stored.
        this.tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    SpeechCorrList.this.tts.setSpeechRate(SpeechCorrList.this.speechRate);
                    SpeechCorrList.this.tts.setPitch(SpeechCorrList.this.pitch);
                    SpeechCorrList.this.applyVoice();
                }

            }
        }, this.engineName);
    }

    private class SaveCorrectionTask extends AsyncTask {
        /**
         * Sets the changed flag before the insert, so it is set even if the insert fails. On "OK"
         * the returned id is copied into the Correction already in the list, and the message is
         * returned either way.
         */
        protected String saveCorrection(Correction... corrections) {
            SpeechCorrList.this.prefs.edit().putBoolean("speechcorrchanged", true).commit();
            SaveResult srCorrection = SpeechCorrList.this.database.insertSpeechCorrection(corrections[0]);
            if (srCorrection.getMessage().equals("OK")) {
                corrections[0].setId(srCorrection.getId());
            }

            return srCorrection.getMessage();
        }

        protected void onSaved(String status) {
            SpeechCorrList.this.progressDialog.dismiss();
            // On failure the list is loaded again, so the unsaved row does not stay in it.
            if (!status.equals("OK")) {
                // Shows the database message itself under the title "Database".
                SpeechHelper.showInfoDialog(SpeechCorrList.this, 15, SpeechCorrList.this.screenInches, status, "Database");
                (new LoadCorrectionsTask()).execute(new Void[0]);
            }

        }

        @Override
        protected void onPreExecute() {
            SpeechCorrList.this.progressDialog = new ProgressDialog(SpeechCorrList.this);
            SpeechCorrList.this.progressDialog.setCancelable(true);
            SpeechCorrList.this.progressDialog.show();
            // Setting the content after show() puts the given layout in place of the dialog's
            // default content.
            SpeechCorrList.this.progressDialog.setContentView(2131230784);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.saveCorrection((Correction[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onSaved((String)result);
        }
    }

    private class LoadCorrectionsTask extends AsyncTask {
        /**
         * Replaces the corrections field on a worker thread; nothing binds it until onLoaded runs
         * on the main thread.
         */
        protected Void loadInBackground(Void... params) {
            SpeechCorrList.this.corrections = SpeechCorrList.this.database.getSpeechCorrections();
            return null;
        }

        protected void onLoaded(Void result) {
            SpeechCorrList.this.progressDialog.dismiss();
            // Skips the list setup, and with it the add dialog an empty list would open, when the
            // activity is already closing.
            if (!SpeechCorrList.this.isFinishing()) {
                SpeechCorrList.this.setupList();
            }

        }

        @Override
        protected void onPreExecute() {
            SpeechCorrList.this.progressDialog = new ProgressDialog(SpeechCorrList.this);
            SpeechCorrList.this.progressDialog.setCancelable(true);
            SpeechCorrList.this.progressDialog.show();
            SpeechCorrList.this.progressDialog.setContentView(2131230784);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.loadInBackground((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onLoaded((Void)result);
        }
    }
}
