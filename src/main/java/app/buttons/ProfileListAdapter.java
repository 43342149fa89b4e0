/*
 * Binds each Profile of a shared list to a row and turns row clicks into SpeechDatabase calls that
 * select, rename or delete a profile. The constructor reads the language and screen size from the
 * default SharedPreferences once, so every label stays fixed for the adapter's lifetime. Every
 * database path ends in done, which shows any result other than "OK" and then calls the listener,
 * so the owner reloads even after a failure. The adapter never adds or removes list entries; rows
 * change only when the owner refills the list in onChanged.
 */
package app.buttons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import app.galderia.Profile;
import app.galderia.SpeechDatabase;

import nl.norverio.speechassistant.R;

import java.util.ArrayList;

/**
 * The rows of ProfilesList: a profile's name as a radio button that selects it, with rename and
 * delete buttons. After each database change the listener reloads the list.
 */
public class ProfileListAdapter extends ArrayAdapter {
    /**
     * Used both as the context for the dialogs and to fetch the localized strings.
     */
    private final Activity activity;
    /**
     * The same list handed to ArrayAdapter; getView reads entries from this reference, so the rows
     * show whatever the owner puts into this same list.
     */
    private final ArrayList profiles;
    private SpeechDatabase database;
    private OnChangedListener listener;
    private SharedPreferences prefs;
    /**
     * Defaults to 1.0 when screeninches was never stored; it is only passed through to
     * SpeechHelper.showInfoDialog.
     */
    private float screenInches;
    /**
     * This label and the strings below are filled once by loadStrings and then read by getView and
     * the dialogs.
     */
    private String renameLabel;
    private String deleteLabel;
    private String deleteMessage;
    private String selectedMessage;
    private String emptyNameMessage;
    private String cancelLabel;

    public ProfileListAdapter(Activity activity, ArrayList profiles, SpeechDatabase database, OnChangedListener listener) {
        super(activity, R.layout.profile_list_row, profiles);
        this.activity = activity;
        this.profiles = profiles;
        this.database = database;
        this.listener = listener;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.screenInches = prefs.getFloat("screeninches", 1.0f);
        // Must run after prefs is assigned, because loadStrings reads apptaal from it.
        loadStrings();
    }

    /** Picks the row and dialog strings for the "apptaal" preference; anything unlisted gets English. */
    private void loadStrings() {
        // The "xxx" default matches no branch, so a missing preference falls through to English.
        String language = prefs.getString("apptaal", "xxx");
        if (language.equals("nl")) {
            renameLabel = activity.getString(R.string.profile_rename_nl);
            deleteLabel = activity.getString(R.string.profile_delete_nl);
            deleteMessage = activity.getString(R.string.profile_delete_question_nl);
            selectedMessage = activity.getString(R.string.profile_delete_selected_nl);
            emptyNameMessage = activity.getString(R.string.emptyProfileName_nl);
            cancelLabel = activity.getString(R.string.cancel_nl);
        } else if (language.equals("es")) {
            renameLabel = activity.getString(R.string.profile_rename_es);
            deleteLabel = activity.getString(R.string.profile_delete_es);
            deleteMessage = activity.getString(R.string.profile_delete_question_es);
            selectedMessage = activity.getString(R.string.profile_delete_selected_es);
            emptyNameMessage = activity.getString(R.string.emptyProfileName_es);
            cancelLabel = activity.getString(R.string.cancel_es);
        } else if (language.equals("de")) {
            renameLabel = activity.getString(R.string.profile_rename_de);
            deleteLabel = activity.getString(R.string.profile_delete_de);
            deleteMessage = activity.getString(R.string.profile_delete_question_de);
            selectedMessage = activity.getString(R.string.profile_delete_selected_de);
            emptyNameMessage = activity.getString(R.string.emptyProfileName_de);
            cancelLabel = activity.getString(R.string.cancel_de);
        } else if (language.equals("fr")) {
            renameLabel = activity.getString(R.string.profile_rename_fr);
            deleteLabel = activity.getString(R.string.profile_delete_fr);
            deleteMessage = activity.getString(R.string.profile_delete_question_fr);
            selectedMessage = activity.getString(R.string.profile_delete_selected_fr);
            emptyNameMessage = activity.getString(R.string.emptyProfileName_fr);
            cancelLabel = activity.getString(R.string.cancel_fr);
        } else if (language.equals("it")) {
            renameLabel = activity.getString(R.string.profile_rename_it);
            deleteLabel = activity.getString(R.string.profile_delete_it);
            deleteMessage = activity.getString(R.string.profile_delete_question_it);
            selectedMessage = activity.getString(R.string.profile_delete_selected_it);
            emptyNameMessage = activity.getString(R.string.emptyProfileName_it);
            cancelLabel = activity.getString(R.string.cancel_it);
        } else if (language.equals("pt")) {
            renameLabel = activity.getString(R.string.profile_rename_pt);
            deleteLabel = activity.getString(R.string.profile_delete_pt);
            deleteMessage = activity.getString(R.string.profile_delete_question_pt);
            selectedMessage = activity.getString(R.string.profile_delete_selected_pt);
            emptyNameMessage = activity.getString(R.string.emptyProfileName_pt);
            cancelLabel = activity.getString(R.string.cancel_pt);
        } else if (language.equals("cs")) {
            renameLabel = activity.getString(R.string.profile_rename_cs);
            deleteLabel = activity.getString(R.string.profile_delete_cs);
            deleteMessage = activity.getString(R.string.profile_delete_question_cs);
            selectedMessage = activity.getString(R.string.profile_delete_selected_cs);
            emptyNameMessage = activity.getString(R.string.emptyProfileName_cs);
            cancelLabel = activity.getString(R.string.cancel_cs);
        } else {
            renameLabel = activity.getString(R.string.profile_rename_en);
            deleteLabel = activity.getString(R.string.profile_delete_en);
            deleteMessage = activity.getString(R.string.profile_delete_question_en);
            selectedMessage = activity.getString(R.string.profile_delete_selected_en);
            emptyNameMessage = activity.getString(R.string.emptyProfileName_en);
            cancelLabel = activity.getString(R.string.cancel_en);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A row is inflated only when none is offered for reuse; a reused row may have shown
            // another profile, so its text, check state and listeners are all set again below.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_list_row, null);
        }
        final Profile profile = (Profile) profiles.get(position);
        RadioButton nameView = (RadioButton) view.findViewById(R.id.profile_name);
        Button renameButton = (Button) view.findViewById(R.id.profile_rename);
        Button deleteButton = (Button) view.findViewById(R.id.profile_delete);
        nameView.setText(profile.getName());
        // Only the exact string "Y" checks the button; "" or any other value leaves it unchecked.
        nameView.setChecked(profile.getSelected().equals("Y"));
        renameButton.setText(renameLabel);
        deleteButton.setText(deleteLabel);
        // The listeners capture this row's Profile as final and are replaced on every bind, so a
        // reused row never acts on the profile it showed before.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProfile(profile);
            }
        });
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(profile);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(profile);
            }
        });
        return view;
    }

    /**
     * Makes profile the selected one. SpeechDatabase stores the current settings in the profile
     * selected until now and loads profile's settings; profileselected tells the main screen.
     */
    private void selectProfile(Profile profile) {
        // Tapping the profile that is already selected changes nothing and skips the reload.
        if (profile.getSelected().equals("Y")) {
            return;
        }
        // The profile selected until now is asked of the database rather than taken from the list,
        // so the database decides which row loses its selection.
        String result = database.selectProfile(profile, database.getSelectedProfile(), activity);
        if (result.equals("OK")) {
            // commit() writes synchronously before done starts the reload, so the flag is stored
            // once the reload runs; on failure it is not set.
            prefs.edit().putBoolean("profileselected", true).commit();
        }
        // Reached on failure too, so the reload resets the radio button that the tap had already
        // checked.
        done(result);
    }

    public void showRenameDialog(final Profile profile) {
        // Prefilled with the current name, so the user edits it rather than retyping it.
        final EditText input = new EditText(activity);
        input.setText(profile.getName());
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(renameLabel);
        alertDialog.setView(input);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Whitespace-only input is rejected before any database call; the dialog
                        // still closes and the listener is not told, since nothing changed.
                        if (input.getText().toString().trim().length() == 0) {
                            SpeechHelper.showInfoDialog(activity, 15, screenInches, emptyNameMessage, renameLabel);
                        } else {
                            // The untrimmed text is stored, so surrounding spaces stay in the
                            // name. The Profile in the list is changed before the update, so a
                            // failed update still leaves the new name on this object until the
                            // reload replaces it.
                            profile.setName(input.getText().toString());
                            done(database.updateProfile(profile));
                        }
                    }
                });
        // A null listener makes Cancel simply close the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelLabel,
                (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }

    /** The selected profile is not deleted; the user is told so instead. */
    public void showDeleteDialog(final Profile profile) {
        // Checked before any dialog is built, so the selected profile never reaches a confirmation
        // dialog.
        if (profile.getSelected().equals("Y")) {
            SpeechHelper.showInfoDialog(activity, 15, screenInches, selectedMessage, deleteLabel);
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(deleteLabel);
        // For a profile named Work this reads "Work: " followed by the localized question.
        alertDialog.setMessage(profile.getName() + ": " + deleteMessage);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The row disappears only through the reload that done starts, not by
                        // removing it from the list here.
                        done(database.deleteProfile(profile.getId(), profile.getSelected()));
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelLabel,
                (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }

    /** Shows a database error, then lets the listener reload the profiles. */
    private void done(String result) {
        // Any value other than exactly "OK" is shown as the message, under the fixed title
        // "Database".
        if (!result.equals("OK")) {
            SpeechHelper.showInfoDialog(activity, 15, screenInches, result, "Database");
        }
        // Runs for success and failure alike.
        listener.onChanged();
    }
}
