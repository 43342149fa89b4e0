/*
 * Backs a list of Correction items, drawing each row with its original phrase, its correction and
 * play, edit and delete buttons, and saving edits and deletions through SpeechDatabase on
 * background tasks. Dialog strings are chosen once in the constructor from the stored app
 * language, and row sizes are computed in applyLayout from stored scale and screen-size
 * preferences when a row view is first inflated. Row taps send the correction text to the
 * CorrectionTextListener or open the edit or delete dialog. Those dialogs change the items list,
 * refresh the adapter and start an AsyncTask that writes the database and reports any result other
 * than "OK" afterwards.
 */
package app.buttons;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.galderia.Correction;
import app.galderia.SpeechDatabase;
import nl.norverio.speechassistant.R;

import java.util.List;

public class SpeechCorrectionAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * The same list handed to the ArrayAdapter superclass, so getItem, remove and items.get all
     * work on one list.
     */
    private final List items;
    private SharedPreferences prefs;
    private SpeechDatabase store;
    private CorrectionTextListener listener;
    private String language;
    /**
     * Holds "L" for landscape or "P" for portrait, set by applyLayout and read only there to
     * choose the label width.
     */
    private String orientation;
    /**
     * Raw scale factors read from preferences. The horizontal and vertical scales below are these
     * multiplied by a screen-size factor.
     */
    private float scaleWidth;
    private float scaleHeight;
    private float verticalScale;
    private float horizontalScale;
    private String neutralButtonText;
    private String editDialogTitle;
    private String deleteDialogTitle;
    private String cancelButtonText;
    private String originalLabel;
    private String translationLabel;
    private String errorTitle;
    private String deleteMessage;

    /**
     * Shared by both background task types: whichever task's onPreExecute ran last owns this
     * dialog when an onPostExecute dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Written on the worker thread by a task's doInBackground and read on the UI thread in its
     * onPostExecute. Null from the store is turned into "OK", and any other text is shown as an
     * error.
     */
    private String saveResult;
    private InputMethodManager inputMethodManager;
    /**
     * Set by applyLayout. When the dialogs are reached from a row's buttons, a row has already
     * been laid out, so this holds the stored value or its 1.0 default.
     */
    private float screenInches;

    /**
     * The strings are loaded here and only here, so a language change in preferences takes effect
     * only when a new adapter is built.
     */
    public SpeechCorrectionAdapter(Context context, List items, SpeechDatabase store, CorrectionTextListener listener) {
        super(context, R.layout.correction_list, items);
        this.context = context;
        this.items = items;
        this.store = store;
        this.listener = listener;
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadStrings();
    }

    private void loadStrings() {

        // A missing preference yields "xxx", which matches no branch and falls through to the
        // default strings.
        this.language = prefs.getString("apptaal", "xxx");
        if (language.equals("nl")) {
            neutralButtonText = context.getString(R.string.translate_nl);
            editDialogTitle = context.getString(R.string.edit_phrase_dialog_title_nl);
            deleteDialogTitle = context.getString(R.string.delete_dialog_title_nl);
            cancelButtonText = context.getString(R.string.cancel_nl);
            originalLabel = context.getString(R.string.original_label_nl);
            translationLabel = context.getString(R.string.translation_label_nl);
            errorTitle = context.getString(R.string.error_nl);
            deleteMessage = context.getString(R.string.delete_dialog_text_nl);
        } else if (language.equals("es")) {
            neutralButtonText = context.getString(R.string.translate_es);
            editDialogTitle = context.getString(R.string.edit_phrase_dialog_title_es);
            deleteDialogTitle = context.getString(R.string.delete_dialog_title_es);
            cancelButtonText = context.getString(R.string.cancel_es);
            originalLabel = context.getString(R.string.original_label_es);
            translationLabel = context.getString(R.string.translation_label_es);
            errorTitle = context.getString(R.string.error_es);
            deleteMessage = context.getString(R.string.delete_dialog_text_es);
        } else if (language.equals("de")) {
            neutralButtonText = context.getString(R.string.translate_de);
            editDialogTitle = context.getString(R.string.edit_phrase_dialog_title_de);
            deleteDialogTitle = context.getString(R.string.delete_dialog_title_de);
            cancelButtonText = context.getString(R.string.cancel_de);
            originalLabel = context.getString(R.string.original_label_de);
            translationLabel = context.getString(R.string.translation_label_de);
            errorTitle = context.getString(R.string.error_de);
            deleteMessage = context.getString(R.string.delete_dialog_text_de);
        } else if (language.equals("fr")) {
            neutralButtonText = context.getString(R.string.translate_fr);
            editDialogTitle = context.getString(R.string.edit_phrase_dialog_title_fr);
            deleteDialogTitle = context.getString(R.string.delete_dialog_title_fr);
            cancelButtonText = context.getString(R.string.cancel_fr);
            originalLabel = context.getString(R.string.original_label_fr);
            translationLabel = context.getString(R.string.translation_label_fr);
            errorTitle = context.getString(R.string.error_fr);
            deleteMessage = context.getString(R.string.delete_dialog_text_fr);
        } else if (language.equals("it")) {
            neutralButtonText = context.getString(R.string.translate_it);
            editDialogTitle = context.getString(R.string.edit_phrase_dialog_title_it);
            deleteDialogTitle = context.getString(R.string.delete_dialog_title_it);
            cancelButtonText = context.getString(R.string.cancel_it);
            originalLabel = context.getString(R.string.original_label_it);
            translationLabel = context.getString(R.string.translation_label_it);
            errorTitle = context.getString(R.string.error_it);
            deleteMessage = context.getString(R.string.delete_dialog_text_it);
        } else if (language.equals("pt")) {
            neutralButtonText = context.getString(R.string.translate_pt);
            editDialogTitle = context.getString(R.string.edit_phrase_dialog_title_pt);
            deleteDialogTitle = context.getString(R.string.delete_dialog_title_pt);
            cancelButtonText = context.getString(R.string.cancel_pt);
            originalLabel = context.getString(R.string.original_label_pt);
            translationLabel = context.getString(R.string.translation_label_pt);
            errorTitle = context.getString(R.string.error_pt);
            deleteMessage = context.getString(R.string.delete_dialog_text_pt);
        } else if (language.equals("cs")) {
            neutralButtonText = context.getString(R.string.translate_cs);
            editDialogTitle = context.getString(R.string.edit_phrase_dialog_title_cs);
            deleteDialogTitle = context.getString(R.string.delete_dialog_title_cs);
            cancelButtonText = context.getString(R.string.cancel_cs);
            originalLabel = context.getString(R.string.original_label_cs);
            translationLabel = context.getString(R.string.translation_label_cs);
            errorTitle = context.getString(R.string.error_cs);
            deleteMessage = context.getString(R.string.delete_dialog_text_cs);
        } else {
            neutralButtonText = context.getString(R.string.translate);
            editDialogTitle = context.getString(R.string.edit_phrase_dialog_title);
            deleteDialogTitle = context.getString(R.string.delete_dialog_title);
            cancelButtonText = context.getString(R.string.cancel);
            originalLabel = context.getString(R.string.original_label);
            translationLabel = context.getString(R.string.translation_label);
            errorTitle = context.getString(R.string.error);
            deleteMessage = context.getString(R.string.delete_dialog_text);

        }

    }


    /**
     * Uses the holder pattern: child views are looked up and sized once per inflated view, then
     * reused for later positions. Text and listeners are set on every call, so a recycled row
     * always acts on the item now at this position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder = null;

        if (view == null) {
            // gets called the first time

            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent. The layout params are set explicitly in applyLayout, so
            // attributes from the XML root are not needed.
            view = layoutInflater.inflate(R.layout.correction_list, null);

            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.label_textview);
            holder.subtitle = (TextView) view.findViewById(R.id.subtitle_textview);
            holder.playButton = (ImageButton) view.findViewById(R.id.play_button);
            holder.editButton = (ImageButton) view.findViewById(R.id.edit_button);
            holder.deleteButton = (ImageButton) view.findViewById(R.id.delete_button);

            // Storing the holder as the tag is what lets the else branch below skip findViewById
            // on recycled views.
            view.setTag(holder);

            // Sizing happens only for newly inflated views. A recycled view keeps the sizes
            // computed when it was created.
            applyLayout(holder);

        } else { // reuses existing view
            holder = (ViewHolder) view.getTag();
        }

        // Captured as final so the click listeners below refer to this row's Correction even after
        // the method returns.
        final Correction phrase = (Correction) items.get(position);

        // button name in first textview, the sentence in second textview
        final String buttonName = phrase.getPhraseOriginal();
        final String sentence = phrase.getPhraseCorrection();

        holder.label.setText(buttonName);
        // The subtitle shows the correction text prefixed by an arrow, e.g. "--> hello".
        holder.subtitle.setText("--> " + sentence);

        // Tapping either text line opens the same edit dialog as the edit button.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog("EDIT", position, phrase);
            }
        });

        holder.subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog("EDIT", position, phrase);
            }
        });

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play hands the stored correction text, not the original phrase, to the listener.
                listener.onTextChosen(sentence);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete speech
                showDeleteDialog("DELETE", position, buttonName);
            }

        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // edit speech
                showEditDialog("EDIT", position, phrase);
            }

        });

        return view;

    }

    /**
     * Picks a screen-size factor from the stored screen size and multiplies it into the stored
     * width and height scales, then sets pixel sizes on every child of the row. For example, a
     * portrait screen with screenInches 6.5 and scaleWidth 1.2 gives scale 1.1 and horizontalScale
     * 1.32, a text width of 480 × 1.2 = 576 px, a text size of 35.64 px and buttons of 99 × 99 px.
     */
    public void applyLayout(ViewHolder holder) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.orientation = "L";
        } else {
            this.orientation = "P";
        }
        scaleWidth = prefs.getFloat("scalewidth", 1.0f);
        scaleHeight = prefs.getFloat("scaleheight", 1.0f);
        // If the preference is absent the default 1.0 falls into the smallest band, giving scale
        // 1.4 and the narrowest portrait width.
        this.screenInches = prefs.getFloat("screeninches", 1.0f);
        float scale;
        // Bands are checked top-down with strict less-than, so exactly 4.0 inches gets 1.3 and
        // exactly 9.0 gets 0.85.
        if (screenInches < 4.0)
            scale = 1.4f;
        else if (screenInches < 6.0)
            scale = 1.3f;
        else if (screenInches < 7.0)
            scale = 1.1f;
        else if (screenInches < 9.0)
            scale = 0.92f;
        else
            scale = 0.85f;

        horizontalScale = scaleWidth * scale;
        verticalScale = scaleHeight * scale;

        int buttonNameWidth;

        // The text width is scaled by scaleWidth alone, without the screen-size factor that the
        // paddings, text sizes and buttons use.
        if (orientation.equals("L")) {
            // landscape
            buttonNameWidth = (int) (950 * scaleWidth);
        } else {
            // portrait
            if (screenInches < 6) {
                buttonNameWidth = (int) (430 * scaleWidth);
            } else if (screenInches < 8) {
                buttonNameWidth = (int) (480 * scaleWidth);
            } else {
                buttonNameWidth = (int) (530 * scaleWidth);
            }

        }

        // Label and subtitle share the same width, so both lines wrap at the same point. The
        // subtitle is placed BELOW the label by id.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(buttonNameWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = (int) (10 * verticalScale);
        holder.label.setLayoutParams(layoutParams2);

        holder.label.setPadding((int) (30 * horizontalScale), 0, 0, 0);

        // The size is given in raw pixels, so it is not scaled again by density. For example, 27 ×
        // 1.3 = 35.1 px on a 5-inch screen with scale 1.0.
        holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27 * horizontalScale);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(buttonNameWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.topMargin = (int) (10 * verticalScale);
        layoutParams3.addRule(RelativeLayout.BELOW, R.id.label_textview);
        holder.subtitle.setLayoutParams(layoutParams3);
        holder.subtitle.setPadding((int) (30 * horizontalScale), 0, 0, (int) (15 * horizontalScale));
        holder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27 * horizontalScale);

        // The three buttons are squares of 75 × horizontalScale px. Delete is pinned to the right
        // edge, edit sits left of delete and play sits left of edit, so they chain from the right.
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams((int) (75 * horizontalScale), (int) (75 * horizontalScale));

        layoutParams4.topMargin = (int) (20 * verticalScale);
        layoutParams4.bottomMargin = (int) (20 * verticalScale);
        // Left and right margins are derived from verticalScale, unlike the paddings, which use
        // horizontalScale.
        layoutParams4.leftMargin = (int) (10 * verticalScale);
        layoutParams4.addRule(RelativeLayout.LEFT_OF, R.id.edit_button);
        holder.playButton.setLayoutParams(layoutParams4);
        holder.playButton.setBackgroundColor(Color.LTGRAY);

        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams((int) (75 * horizontalScale), (int) (75 * horizontalScale));

        layoutParams5.topMargin = (int) (20 * verticalScale);
        layoutParams5.bottomMargin = (int) (20 * verticalScale);
        layoutParams5.leftMargin = (int) (10 * verticalScale);
        layoutParams5.addRule(RelativeLayout.LEFT_OF, R.id.delete_button);
        holder.editButton.setLayoutParams(layoutParams5);
        holder.editButton.setBackgroundColor(Color.LTGRAY);

        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams((int) (75 * horizontalScale), (int) (75 * horizontalScale));

        layoutParams6.topMargin = (int) (20 * verticalScale);
        layoutParams6.bottomMargin = (int) (20 * verticalScale);
        layoutParams6.leftMargin = (int) (10 * verticalScale);
        layoutParams6.rightMargin = (int) (10 * verticalScale);
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.deleteButton.setLayoutParams(layoutParams6);
        holder.deleteButton.setBackgroundColor(Color.LTGRAY);
    }


    /**
     * Shows a confirmation dialog. Confirming starts the database delete in the background and at
     * once removes the row from the adapter, without waiting for the result.
     */
    public void showDeleteDialog(String box, final int position, final String label) {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                context).create();

        TextView t = new TextView(context);
        t.setText(deleteMessage);

        // The text size grows with the screen size, e.g. 5.5 inches gives (int) 20.5 = 20 dip.
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (screenInches + 15));
        t.setPadding(30, 40, 30, 40);

        alertDialog.setTitle(deleteDialogTitle);

        alertDialog.setView(t);
        // Only the two buttons close the dialog. A tap outside it does nothing.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is read before remove below, because the position no longer
                        // refers to it once it has been removed.
                        final Correction correction = (Correction) getItem(position);

                        // The row is removed from the list whatever the task later reports. A
                        // failure only produces the info dialog in the task's onPostExecute.
                        new DeleteCorrectionTask().execute(correction.getId());

                        remove(getItem(position));
                        notifyDataSetChanged();


                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                cancelButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        // The buttons exist only once the dialog is shown, so getButton is called after show and
        // its results are checked for null.
        alertDialog.show();
        TextView button1 = (TextView) alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        TextView button2 = (TextView) alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (button1 != null && button2 != null) {
            button1.setTextSize(18);
            button2.setTextSize(18);
        }
    }

    /**
     * Opens a dialog with two editable fields prefilled from the correction. The positive and
     * neutral buttons get their real handlers after show, so a press runs the checks without
     * closing the dialog.
     */
    public void showEditDialog(String box, final int position, final Correction correction) {

        LayoutInflater li = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.text_dialog, null);

        TextView originalTextView = (TextView) promptsView.findViewById(R.id.label_textview);

        TextView translationTextView = (TextView) promptsView.findViewById(R.id.subtitle_textview);


        final EditText palabraEditText = (EditText) promptsView.findViewById(R.id.label_edittext);

        final EditText fraseEditText = (EditText) promptsView.findViewById(R.id.subtitle_edittext);

        // Raw input type and these IME options keep the fields on one line with a Done action and
        // no full-screen extract editor.
        palabraEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        palabraEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

        fraseEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        fraseEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

        originalTextView.setText(originalLabel);

        translationTextView.setText(translationLabel);

        // Make the builder to create custom dialog
        final AlertDialog alertDialog = new AlertDialog.Builder(
                context).create();

        alertDialog.setView(promptsView);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog
                .setTitle(editDialogTitle);

        palabraEditText.setText(correction.getPhraseOriginal());

        fraseEditText.setText(correction.getPhraseCorrection());

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Don't do anything here, we override the onClickListener below as we don't want the dialog to automatically dismiss
                    }
                });
        // The cancel handler only hides the keyboard. The dialog still closes by the default
        // button behaviour.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                cancelButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel button clicked
                        inputMethodManager.
                                hideSoftInputFromWindow(
                                        palabraEditText
                                                .getWindowToken(),
                                        0);
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                neutralButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Don't do anything here, we override the onClickListener below as we don't want the dialog to automatically dismiss
                    }
                });
        // force keyboard to appear
        alertDialog
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The soft input mode was set on the window before this show, so the keyboard opens with
        // the dialog.
        alertDialog.show();
        TextView button1 = (TextView) alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        TextView button2 = (TextView) alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        TextView button3 = (TextView) alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        // Replacing the button's View listener after show stops the AlertDialog from dismissing on
        // its own.
        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either field left empty shows an info dialog and keeps the edit dialog open with
                // the entered text.
                if (((palabraEditText.getText().toString().length() == 0)) || (fraseEditText.getText().toString().length() == 0)) {
                    SpeechHelper.showInfoDialog(context, 15, screenInches, errorTitle, editDialogTitle);
                } else {

                    // Nothing is saved when both texts match the stored values. The keyboard is
                    // still hidden and the dialog closed.
                    if (!palabraEditText.getText().toString().equals(correction.getPhraseOriginal()) || !fraseEditText.getText().toString().equals(correction.getPhraseCorrection())) {
                        // The list item is changed in place and handed to the background task
                        // itself, so a later delete that shifts the positions cannot change which
                        // correction is saved.
                        Correction phrase = (Correction) items.get(position);
                        phrase.setPhraseOriginal(palabraEditText.getText().toString());
                        phrase.setPhraseCorrection(fraseEditText.getText().toString());
                        // update speech db
                        new UpdateCorrectionTask().execute(phrase);

                        // Refreshes the rows at once from the changed item, before the background
                        // save has finished.
                        notifyDataSetChanged();
                    }
                    // hide keyboard
                    inputMethodManager.
                            hideSoftInputFromWindow(
                                    palabraEditText
                                            .getWindowToken(),
                                    0);
                    // Reached only after validation passes, whether or not anything changed.
                    alertDialog.dismiss();
                }
            }
        });

        // The neutral button sends the subtitle field's current, possibly unsaved, text to the
        // listener and leaves the dialog open.
        Button b3 = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTextChosen(fraseEditText.getText().toString());
            }
        });


        // All three buttons are resized only if the dialog returned all of them.
        if (button1 != null && button2 != null && button3 != null) {
            button1.setTextSize(18);
            button2.setTextSize(18);
            button3.setTextSize(18);
        }

    }


    /**
     * Deletes one correction by id: shows a progress dialog, runs the delete on a worker thread,
     * then dismisses the dialog and reports any failure on the UI thread.
     */
    private class DeleteCorrectionTask extends AsyncTask<Long, Void, Void> {

        /**
         * Runs on the worker thread. It marks the change in preferences with commit, which writes
         * synchronously, before calling the store.
         */
        protected Void doDelete(Long... ids) {
            // delete CORRECTION in database
            prefs.edit().putBoolean("speechcorrchanged", true).commit();

            saveResult = "OK";

            // Only the first id is used. The store's return value becomes the result, and null
            // counts as success.
            saveResult = store.deleteSpeechCorrection(ids[0]);

            if (saveResult == null) {
                saveResult = "OK";
            }

            return null;

        }

        protected void onDeleted(Void voidN) {

            progressDialog.dismiss();
            // Any text other than "OK" is treated as an error message and passed to
            // SpeechHelper.showInfoDialog.
            if (!saveResult.equals("OK")) {
                SpeechHelper.showInfoDialog(context, 15, screenInches, saveResult, "Database");
            }


        }

        @Override
        protected Void doInBackground(Long... ids) {

            // AsyncTask calls this off the UI thread. onPreExecute and onPostExecute run on the UI
            // thread around it.
            return doDelete(ids); // do heavy work
        }

        @Override
        protected void onPostExecute(Void nothing) {
            onDeleted(nothing);
        }

        @Override
        protected void onPreExecute() {
            // A new progress dialog is made for each task run. The custom layout is set after show
            // because the dialog's content view is in place only then.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

    }


    /**
     * Saves the first given correction in the background and reports a failure afterwards.
     */
    private class UpdateCorrectionTask extends AsyncTask<Correction, Void, Void> {

        /**
         * Runs on the worker thread with the same steps as doDelete: set the change flag, call the
         * store, and treat null as "OK".
         */
        protected Void doUpdate(Correction... corrections) {
            // save phrase in database
            prefs.edit().putBoolean("speechcorrchanged", true).commit();

            saveResult = "OK";

            // Only the first correction is saved. showEditDialog always passes exactly one.
            saveResult = store.updateSpeechCorrection(corrections[0]);

            if (saveResult == null) {
                saveResult = "OK";
            }

            return null;

        }

        protected void onUpdated(Void voidN) {

            progressDialog.dismiss();
            // Failures are shown after the progress dialog closes. The edited row stays changed in
            // the list either way.
            if (!saveResult.equals("OK")) {
                SpeechHelper.showInfoDialog(context, 15, screenInches, saveResult, "Database");
            }


        }

        @Override
        protected Void doInBackground(Correction... correction) {

            return doUpdate(correction); // do heavy work
        }

        @Override
        protected void onPostExecute(Void nothing) {
            onUpdated(nothing);
        }

        @Override
        protected void onPreExecute() {
            // This overwrites the shared progressDialog field, the same one the delete task uses.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

    }


    /**
     * Caches one row's child views, stored as the row view's tag by getView.
     */
    class ViewHolder {
        TextView label;
        TextView subtitle;
        ImageButton playButton;
        ImageButton editButton;
        ImageButton deleteButton;

    }
}
