/*
 * Lets the user back up, restore, export and import the app's categories, phrases and audio
 * recordings through document pickers and share intents. Each preference click listener first
 * checks fullVersion, then starts a picker or dialog with a numeric request code. onActivityResult
 * dispatches on that code to writeRecordsBackup, the BackupHelper parse and restore calls,
 * createZipBackup, extractZipToTemp or readPhrasesFile. Imports are staged in recordingFiles,
 * phraseLines and the cache folder tempDir; the import dialog's spinner sets selectedIndex into
 * records, and applyImportedItems extends that category and saves it through SpeechDatabase.
 * onCreate must run before any listener, because it loads prefs, every localized string and the
 * database.
 */
package nl.norverio.speechassistant;

import app.buttons.SpeechHelper;
import app.buttons.ScaledSpinnerAdapter;

import app.galderia.Category;
import app.galderia.Correction;
import app.galderia.SpeechDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Lifecycle: onCreate loads the preferences, the UI strings for the chosen language and the
 * database. onDestroy closes the database and empties tempDir, so anything staged for import does
 * not outlive the activity.
 */
public class BackupPreferences extends PreferenceActivity
{
    /**
     * Read once in onCreate. It picks the activity theme and the text colour of the dialogs whose
     * TextViews are built in code.
     */
    private boolean darkTheme;
    /**
     * Gates every action listener below. It is read in onCreate and read again in onActivityResult
     * after the upgrade screen returns with request code 1.
     */
    private boolean fullVersion = false;
    /**
     * The import dialog built by showImportDialog. It is kept in a field so that importPhrases and
     * importRecordings can dismiss it after the confirmation dialog has imported the staged items.
     */
    private AlertDialog dialog;

    /**
     * Language code from the preference "apptaal", defaulting to "xxx". It selects which resource
     * strings fill the text fields in onCreate, and any unlisted code gets the last else branch.
     */
    private String language;
    /**
     * Screen diagonal from the preference "screeninches", defaulting to 4.0. It selects button
     * heights and font sizes, and it is passed to every info dialog.
     */
    private float screenInches;
    /**
     * Text area of the import dialog currently built. extractZipToTemp, showExtractedRecordings
     * and readPhrasesFile write their previews into it, so they depend on showImportDialog having
     * run first.
     */
    private TextView infoView;
    /**
     * Starts at 0. The spinner listener sets it, and showImportConfirmDialog and
     * applyImportedItems read it as an index into records.
     */
    private int selectedIndex;
    private SpeechDatabase database;
    /**
     * backupFileName is set by createBackupFileName and overwritten by createZipBackup with fixed
     * names. writeRecordsBackup uses it as the cache file name and in the saved message.
     * exportFileName only feeds the create-document title and the export message.
     */
    private String backupFileName, exportFileName;

    /**
     * Category list shared by import and backup. showImportDialog loads it with
     * getSelectedCategories(false) and drops blank names; writeRecordsBackup reloads it with
     * getSelectedCategories(true). Whichever ran last decides what selectedIndex points to.
     */
    private List records = new ArrayList();
    /**
     * Audio files staged in tempDir, sorted by name by showExtractedRecordings. The list is
     * emptied after a successful import or when the import dialog is cancelled.
     */
    private ArrayList recordingFiles = new ArrayList();
    /**
     * Non-empty text lines read by readPhrasesFile. They wait here until the confirmation dialog
     * imports them.
     */
    private ArrayList phraseLines = new ArrayList();

    private SharedPreferences prefs;
    private PreferenceScreen screen;
    private String upgradeMessage, backupInfo, backupIntroText;
    private String savedText, exportedText;
    private String backupDialogTitle;
    private String shareMessage;
    private String nearbyShareTitle;
    private String recordingsDialogTitle, phrasesDialogTitle;
    private String importRecordingsLabel, importPhrasesLabel;
    private String closeLabel;
    private String infoText, recordingsFoundText;
    private String confirmMessage, itemLabel, backupButtonLabel;
    private String errorPrefix, importedCountText;
    private String sendLabel, cancelLabel, shareLabel;

    /**
     * Removed from the screen in onCreate when the full version is active.
     */
    private PreferenceCategory upgradeCategory;

    /**
     * Opens the Upgrade activity with request code 1. onActivityResult then rereads the
     * full-version flag and restarts this screen if the flag became true.
     */
    Preference.OnPreferenceClickListener upgradeClickListener = new Preference.OnPreferenceClickListener()
    {
        public boolean onPreferenceClick(Preference preference)
        {
            Intent upgradeIntent = new Intent(getBaseContext(), Upgrade.class);
            startActivityForResult(upgradeIntent, 1);
            return true;
        }
    };

    /**
     * In the free version this shows the upgrade message. In the full version it opens the text
     * backup dialog, whose buttons either save through request code 2 or write to the cache and
     * share.
     */
    Preference.OnPreferenceClickListener backupClickListener = new Preference.OnPreferenceClickListener()
    {
        public boolean onPreferenceClick(Preference preference)
        {
            if (fullVersion == false)
            {
                SpeechHelper.showInfoDialog(BackupPreferences.this, 14, screenInches, upgradeMessage, "");
            }
            else
            {
                showBackupDialog();
            }
            return true;
        }
    };

    /**
     * Picks a plain-text backup. Request code 3 parses it with BackupHelper.parseCategoryFile and
     * shows a preview, so nothing is restored until the preview's Ok is pressed.
     */
    Preference.OnPreferenceClickListener restoreClickListener = new Preference.OnPreferenceClickListener()
    {
        public boolean onPreferenceClick(Preference preference)
        {
            if (fullVersion == false)
            {
                SpeechHelper.showInfoDialog(BackupPreferences.this, 14, screenInches, upgradeMessage, "");
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("text/plain");

                Intent chooser = Intent.createChooser(intent, "Select a file");
                startActivityForResult(chooser, 3);
            }
            return true;
        }
    };

    /**
     * Sets exportFileName before the picker so the create-document screen can propose it. Request
     * code 4 then writes recordings, images, the category text and pronunciation corrections into
     * the chosen document.
     */
    Preference.OnPreferenceClickListener backupCompleteClickListener = new Preference.OnPreferenceClickListener()
    {
        public boolean onPreferenceClick(Preference preference)
        {
            if (fullVersion == false)
            {
                SpeechHelper.showInfoDialog(BackupPreferences.this, 14, screenInches, upgradeMessage, "");
            }
            else
            {
                createExportFileName(true);

                Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("application/zip");
                i.putExtra(Intent.EXTRA_TITLE, exportFileName);
                startActivityForResult(i, 4);
            }
            return true;
        }
    };

    /**
     * Picks a complete backup zip. Request code 5 passes it to importCompleteBackup, which unzips
     * it and previews it before restoring.
     */
    Preference.OnPreferenceClickListener restoreCompleteClickListener = new Preference.OnPreferenceClickListener()
    {
        public boolean onPreferenceClick(Preference preference)
        {
            if (fullVersion == false)
            {
                SpeechHelper.showInfoDialog(BackupPreferences.this, 14, screenInches, upgradeMessage, "");
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("application/zip");

                Intent chooser = Intent.createChooser(intent, "Select a file");
                startActivityForResult(chooser, 5);
            }
            return true;
        }
    };

    /**
     * Opens the dialog that builds the complete backup in the cache and sends it through a share
     * intent, instead of saving it through a picker.
     */
    Preference.OnPreferenceClickListener shareCompleteClickListener = new Preference.OnPreferenceClickListener()
    {
        public boolean onPreferenceClick(Preference preference)
        {
            if (fullVersion == false)
            {
                SpeechHelper.showInfoDialog(BackupPreferences.this, 14, screenInches, upgradeMessage, "");
            }
            else
            {
                showCompleteBackupDialog();
            }
            return true;
        }
    };

    /**
     * Opens the import dialog in recordings mode. Audio from a zip is staged there, then added to
     * a chosen category as new phrases with sounds.
     */
    Preference.OnPreferenceClickListener importRecordingsClickListener = new Preference.OnPreferenceClickListener()
    {
        public boolean onPreferenceClick(Preference preference)
        {
            if (fullVersion == false)
            {
                SpeechHelper.showInfoDialog(BackupPreferences.this, 14, screenInches, upgradeMessage, "");
            }
            else
            {
               showImportDialog("REC");
            }
            return true;
        }
    };

    /**
     * Uses the recordings-only file name. Request code 6 calls createZipBackup with backupFiles
     * false, so only the files in Recordings go into the zip.
     */
    Preference.OnPreferenceClickListener exportRecordingsClickListener = new Preference.OnPreferenceClickListener()
    {
        public boolean onPreferenceClick(Preference preference)
        {
            if (fullVersion == false)
            {
                SpeechHelper.showInfoDialog(BackupPreferences.this, 14, screenInches, upgradeMessage, "");
            }
            else
            {
                createExportFileName(false);

                Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("application/zip");
                i.putExtra(Intent.EXTRA_TITLE, exportFileName);
                startActivityForResult(i, 6);
            }
            return true;
        }
    };

    /**
     * Opens the import dialog in phrases mode. Each non-empty line of a text file becomes a new
     * phrase in the chosen category.
     */
    Preference.OnPreferenceClickListener importPhrasesClickListener = new Preference.OnPreferenceClickListener()
    {
        public boolean onPreferenceClick(Preference preference)
        {
            if (fullVersion == false)
            {
                SpeechHelper.showInfoDialog(BackupPreferences.this, 14, screenInches, upgradeMessage, "");
            }
            else
            {
                showImportDialog("PHRASES");
            }
            return true;
        }
    };

    /**
     * type "REC" means recordings; any other value is treated as phrases. The import button starts
     * a picker, request code 7 for a zip or 8 for text, whose result fills infoView and the
     * staging lists while this dialog stays open. The close button then asks for confirmation, but
     * only when something was staged. Cancel discards everything that was staged.
     */
    private void showImportDialog(String type)
    {
        dialog = new AlertDialog.Builder(this).create();

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(2131230749, null);

        infoView = (TextView) v.findViewById(R.id.infotext);
        TextView iLabel = (TextView) v.findViewById(R.id.infolabel);
        TextView idlgText = (TextView) v.findViewById(R.id.importdlgtext);

        Spinner categorySpinner = (Spinner) v.findViewById(R.id.importspinner);
        Button importBtn = (Button) v.findViewById(R.id.importbutton);
        Button closeBtn = (Button) v.findViewById(R.id.closebutton);

        int bheight, fontsize, spinnerFontsize;
        float scale = getResources().getDisplayMetrics().density;

        // Sizes depend on the screen diagonal: below 5.5, 5.5 to under 6.5, 6.5 to under 9, and 9
        // or more. Heights are dp converted to pixels and rounded, so 55 dp at density 2.0 gives
        // (int) 110.5 = 110 px. Larger screens get bigger button text but a smaller spinner font.
        if (screenInches < 5.5)
        {
            bheight = (int) (55 * scale + 0.5f);
            fontsize = 16;
            spinnerFontsize = 15;
        }
        else
        {
            if (screenInches < 6.5)
            {
                bheight = (int) (60 * scale + 0.5f);
                fontsize = 17;
                spinnerFontsize = 15;
            }
            else
            {
                if (screenInches < 9)
                {
                    bheight = (int) (60 * scale + 0.5f);
                    fontsize = 18;
                    spinnerFontsize = 14;
                }
                else
                {
                    bheight = (int) (65 * scale + 0.5f);
                    fontsize = 20;
                    spinnerFontsize = 12;
                }
            }
        }

        // BUTTON - SIZE
        LinearLayout.LayoutParams importBtnParams = (LinearLayout.LayoutParams) importBtn.getLayoutParams();
        LinearLayout.LayoutParams closeBtnParams = (LinearLayout.LayoutParams) closeBtn.getLayoutParams();

        // These are the buttons' own params objects, so changing height needs no setLayoutParams
        // call, because the view has not been laid out yet.
        importBtnParams.height = bheight;
        closeBtnParams.height = bheight;

        // TEXT - SIZE

        iLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);
        idlgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);
        // The preview text is one dp smaller than the labels and buttons, for example 15 dp next
        // to 16 on a small phone.
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize - 1);
        importBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);
        closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);

        // TEXT - LABELS

        iLabel.setText("Info:");
        idlgText.setText(infoText);

        if (type.equals("REC"))
        {
            importBtn.setText(importRecordingsLabel);
        }
        else
        {
            importBtn.setText(importPhrasesLabel);
        }

        closeBtn.setText(closeLabel);

        // SPINNER CATEGORIES

        records = database.getSelectedCategories(false);

        ArrayList categoryNames = new ArrayList();

        for (int ix = 0; ix < records.size(); ix++)
        {
            String catHeader = ((Category) records.get(ix)).getName();

            // Categories whose names are blank after trimming are left out of the spinner and of
            // records, so a spinner position is also the index into records.
            if (catHeader.trim().length() != 0)
            {
                categoryNames.add(((Category) records.get(ix)).getName());
            }
            else
            {
                // Decrementing ix after the removal makes the loop check again the element that
                // slid into this slot. For example, removing index 2 of 5 moves the old index 3 to
                // 2, and that is examined next.
                records.remove(ix--);
            }
        }

        categorySpinner.setAdapter(new ScaledSpinnerAdapter(this, categoryNames, spinnerFontsize, screenInches));
        // Position 0 matches selectedIndex's starting value. If every category was blank, the
        // spinner and records are both empty.
        categorySpinner.setSelection(0);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3)
            {
                selectedIndex = index;
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        // The picker result comes back to onActivityResult, not here. Code 7 goes to
        // extractZipToTemp and code 8 to readPhrasesFile, and both fill this dialog's infoView.
        importBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                if (type.equals("REC"))
                {
                    intent.setType("application/zip");

                    Intent chooser = Intent.createChooser(intent, "Select a zip file");
                    startActivityForResult(chooser, 7);
                }
                else
                {
                    intent.setType("text/plain");

                    Intent chooser = Intent.createChooser(intent, "Select a file");
                    startActivityForResult(chooser, 8);
                }
            }
        });

        // This does not dismiss the dialog itself. With items staged it opens the confirmation,
        // whose Ok imports them and then dismisses dialog. With nothing staged the click does
        // nothing, and Cancel is the way out.
        closeBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (type.equals("REC"))
                {
                    if (!recordingFiles.isEmpty())
                    {
                        showImportConfirmDialog("REC");
                    }
                }
                else
                {
                    if (!phraseLines.isEmpty())
                    {
                        showImportConfirmDialog("PHRASES");
                    }
                }
            }
        });

        dialog.setView(v);

        if (type.equals("REC"))
        {
            dialog.setTitle(recordingsDialogTitle);
        }
        else
        {
            dialog.setTitle(phrasesDialogTitle);
        }

        // A stray tap outside cannot drop the dialog, or the items it has staged. Those are only
        // discarded through the Cancel button.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Discards the recordings and phrases that were read but not yet imported.
                clearTempDir();
                recordingFiles.clear();
                phraseLines.clear();
            }
        });
        dialog.show();

        // AlertDialog creates its buttons during show, so the button can only be fetched and
        // resized after that call.
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null)
        {
            negativeButton.setTextSize(18);
        }
    }

    /**
     * Rebuilds recordingFiles from the files now in tempDir, so only what the last extraction left
     * there is offered. Directories are skipped. The temporary zip copy has already been deleted
     * before this runs on success, so it is not listed.
     */
    private void showExtractedRecordings()
    {
        recordingFiles.clear();
        StringBuilder infoText = new StringBuilder();

        File directory = new File(getCacheDir() + File.separator + "tempDir");
        // listFiles returns null when tempDir does not exist, and then the count stays 0.
        File[] files = directory.listFiles();
        int count = 0;

        if (files != null)
        {
            // Sorting by name gives a fixed order, and applyImportedItems appends the new phrases
            // in that order. String.compareTo is case-sensitive, so "B.m4a" sorts before "a.m4a".
            Arrays.sort(files, new Comparator()
            {
                public int compareFiles(File o1, File o2)
                {
                    return o1.getName().compareTo(o2.getName());
                }

                public int compare(Object arg0, Object arg1)
                {
                    return compareFiles((File)arg0, (File)arg1);
                }
            });

            for(File file : files)
            {
                if (!file.isDirectory())
                {
                    count++;
                    infoText.append(file.getName() + "\n");
                    recordingFiles.add(file);
                }
            }
        }

        if (count == 0)
        {
            infoView.setText("No recordings found in zip file.");
        }
        else
        {
            // With two files this shows recordingsFoundText, then " 2", a blank line and "a.m4a"
            // and "b.m4a" on their own lines.
            infoView.setText(recordingsFoundText + " " + count + "\n\n" + infoText);
        }
    }

    /**
     * Shows the details parsed from a backup and only on Ok calls BackupHelper.restoreBackup with
     * the parsed line groups, so Cancel leaves the database untouched. Both the plain-text restore
     * (request code 3) and importCompleteBackup use it.
     */
    private void showImportPreviewDialog(SpeechEntry entry)
    {
        // CREATE TEXTVIEW

        final SpeechEntry e = entry;
        TextView infoView = new TextView(getApplicationContext());

        int padding = (int) (15 * getResources().getDisplayMetrics().density + 0.5f);
        infoView.setPadding(padding, 0, padding, 0);

        infoView.setText(e.details);
        // Text size grows with the diagonal: a 5-inch screen gives (int) 19.0 = 19 dp, and a
        // 10.1-inch screen gives 24 dp.
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (screenInches + 14));

        if (darkTheme)
        {
            // This TextView is created in code from the application context, so its colour is set
            // here from darkTheme, choosing one of two colour resources.
            infoView.setTextColor(getResources().getColor(2130903059));
        }
        else
        {
            infoView.setTextColor(getResources().getColor(2130903060));
        }

        // SHOW ALERT

        AlertDialog plAlert = new AlertDialog.Builder(this).create();

        plAlert.setTitle(e.title);
        plAlert.setView(infoView);
        plAlert.setCanceledOnTouchOutside(false);

        plAlert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // restoreBackup returns "OK" on success; any other string is an error and is shown
                // instead of e.info.
                String result = BackupHelper.restoreBackup(BackupPreferences.this, e.categoryLines, e.labelLines,
                        e.colorLines, e.imageLines, e.recordingLines, e.count, e.codeLength);
                if (!result.equals("OK"))
                {
                    SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, result, e.title);
                }
                else
                {
                    SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, e.info, e.title);
                }
            }
        });

        plAlert.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        plAlert.show();

        Button okButton = plAlert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancelButton = plAlert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (okButton != null && cancelButton != null)
        {
            okButton.setTextSize(18);
            cancelButton.setTextSize(18);
        }
    }

    /**
     * The message names the target category so the user sees where the items will go. records must
     * contain selectedIndex, which needs at least one category with a non-blank name. Ok runs
     * importRecordings or importPhrases; Cancel keeps the staged items and the import dialog open.
     */
    private void showImportConfirmDialog(String type)
    {
        // CREATE TEXTVIEW

        String text = confirmMessage + "\n\n" + itemLabel + " '" + ((Category) records.get(selectedIndex)).getName() + "'";

        TextView infoView = new TextView(this);
        infoView.setText(text);

        // The text is 18 dp below 9 inches and 21 dp from 9 inches up.
        if (screenInches < 9)
        {
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }
        else
        {
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        }

        int padding = (int) (15 * getResources().getDisplayMetrics().density + 0.5f);
        infoView.setPadding(padding, padding, padding, padding);

        // SHOW ALERT

        AlertDialog alert = new AlertDialog.Builder(this).create();

        if (type.equals("REC"))
        {
            alert.setTitle(recordingsDialogTitle);
        }
        else
        {
            alert.setTitle(phrasesDialogTitle);
        }
        // Back dismisses this confirmation the same way Cancel does, leaving the staged items in
        // place.
        alert.setCancelable(true);
        alert.setView(infoView);

        alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (type.equals("REC"))
                {
                    importRecordings();
                }
                else
                {
                    importPhrases();
                }
            }
        });

        alert.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        alert.show();

        Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancelButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (okButton != null && cancelButton != null)
        {
            okButton.setTextSize(18);
            cancelButton.setTextSize(18);
        }
    }

    /**
     * Appends every staged item to the selected category as new phrase slots and writes the
     * category back with updateCategoryPhrases. It returns that call's result string, which the
     * callers treat as success when it equals "OK". The field values are read from and written to
     * the same Category object in records, so that object holds the extended lists afterwards.
     */
    private String applyImportedItems(String type)
    {
        String text = ((Category) records.get(selectedIndex)).getPhrases();
        String labels = ((Category) records.get(selectedIndex)).getLabels();
        String colors = ((Category) records.get(selectedIndex)).getPhraseButtonColors();
        String images = ((Category) records.get(selectedIndex)).getImages();
        String sounds = ((Category) records.get(selectedIndex)).getSounds();

        // All five fields are '|'-separated lists, slot n of text matching slot n of labels,
        // colors, images and sounds. A category made by the app has these four empty, so each is
        // first padded to the slots of text; then each imported item appends one slot to every field.
        StringBuilder nText = new StringBuilder(text);
        StringBuilder nLabels = new StringBuilder(labels);
        StringBuilder nColors = new StringBuilder(colors);
        StringBuilder nImages = new StringBuilder(images);
        StringBuilder nSounds = new StringBuilder(sounds);

        for (StringBuilder field : new StringBuilder[] {nLabels, nColors, nImages, nSounds})
        {
            // The limit -1 keeps trailing empty slots, so "|" counts two slots and "" one.
            while (field.toString().split("\\|", -1).length < text.split("\\|", -1).length)
            {
                field.append("|");
            }
        }

        if (type.equals("REC"))
        {
            for (Object obj : recordingFiles)
            {
                String separator = "";

                // The separator is decided by the text field alone. When text is empty, the first
                // item goes in without a leading '|'. Example: text "a|b" with sounds "x.m4a|",
                // plus the file "hi.m4a", gives text "a|b|hi" and sounds "x.m4a||hi.m4a".
                if (nText.length() != 0)
                {
                    separator = "|";
                }

                File file = (File) obj;

                String fileText = file.getName();
                // The last four characters are dropped as the extension, matching the
                // four-character endings that extractZipToTemp accepts. For example "hello.m4a"
                // becomes the phrase "hello"; names of four characters or fewer are kept whole.
                if (fileText.length() > 4)
                {
                    fileText = fileText.substring(0, fileText.length() - 4);
                }
                nText.append(separator + fileText);
                nLabels.append(separator);
                nColors.append(separator);
                nImages.append(separator);
                // The sounds slot keeps the full name with its extension, the same name
                // importRecordings copied the file to in Recordings.
                nSounds.append(separator+file.getName());
            }
        }
        else
        {
            for (Object obj : phraseLines)
            {
                String separator = "";
                if (nText.length() != 0)
                {
                    separator = "|";
                }

                String line = (String) obj;

                nText.append(separator + line);
                nLabels.append(separator);
                nColors.append(separator);
                nImages.append(separator);
                nSounds.append(separator);
            }
        }

        ((Category) records.get(selectedIndex)).setPhrases(nText.toString());
        ((Category) records.get(selectedIndex)).setLabels(nLabels.toString());
        ((Category) records.get(selectedIndex)).setPhraseButtonColors(nColors.toString());
        ((Category) records.get(selectedIndex)).setImages(nImages.toString());
        ((Category) records.get(selectedIndex)).setSounds(nSounds.toString());

        // Update database

        String resultText = database.updateCategoryPhrases((Category) records.get(selectedIndex));

        // The databasechanged flag is set even when the update did not return "OK". commit writes
        // synchronously, so the flag is stored before the caller shows its result.
        prefs.edit().putBoolean("databasechanged", true).commit();

        return resultText;
    }

    /**
     * Deletes each entry directly inside tempDir, without descending into subfolders. It does
     * nothing when the folder is missing. It is called before each extraction and complete share,
     * on the import dialog's Cancel, and in onDestroy.
     */
    private void clearTempDir()
    {
        File directory = new File(getCacheDir() + File.separator + "tempDir");
        File[] files = directory.listFiles();
        if (files != null)
        {
            for(File file : files)
            {
                file.delete();
            }
        }
    }

    /**
     * Does nothing when phraseLines is empty. The count in the message is read before the list is
     * cleared, and the import dialog is dismissed whether or not the update succeeded.
     */
    private void importPhrases()
    {
        if (!phraseLines.isEmpty())
        {
            String resultText = applyImportedItems("PHRASES");

            if (!resultText.equals("OK"))
            {
                SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, resultText, phrasesDialogTitle);
            }
            else
            {
                SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, importedCountText + " " + phraseLines.size(), phrasesDialogTitle);
            }

            phraseLines.clear();

            if (dialog != null)
            {
                dialog.dismiss();
            }
        }
    }

    /**
     * Copies each staged file into filesDir/Recordings under the same name, replacing any file
     * with that name, and deletes the temp copy once it is copied. If a copy fails, resultText
     * keeps the message of the last failure and applyImportedItems is skipped. Files already
     * copied stay in Recordings, and recordingFiles is not cleared.
     */
    private void importRecordings()
    {
        String resultText = "OK";

        File recDir = new File(getFilesDir() + File.separator + "Recordings");
        if (!recDir.exists())
        {
            try
            {
                recDir.mkdir();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        int count = 0;

        if (!recordingFiles.isEmpty())
        {
            for (Object obj : recordingFiles)
            {
                File file = (File) obj;
                File toFile = new File(recDir, file.getName());
                try
                {
                    if (toFile.exists())
                    {
                        toFile.delete();
                    }

                    SpeechHelper.copyFile(file, toFile);
                    count++;
                    file.delete();
                }
                catch (Exception e)
                {
                    resultText = "doImportRecordings error: \n\n" + e.getMessage();
                    e.printStackTrace();
                }
            }
        }

        // Phrases are added only when every copy succeeded and something was staged. Each new
        // sound slot therefore names a file that was just copied into Recordings.
        if (resultText.equals("OK") && recordingFiles.size() != 0)
        {
            resultText = applyImportedItems("REC");
            recordingFiles.clear();
        }

        if (!resultText.equals("OK"))
        {
            SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, resultText, recordingsDialogTitle);
        }
        else
        {
            SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, importedCountText + " " + count, recordingsDialogTitle);
        }

        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

    /**
     * Copies the picked document to tempDir/fileTemp.zip first, because ZipFile needs a real file.
     * It then extracts only audio entries, flat, into tempDir and lists them with
     * showExtractedRecordings. Any exception ends the whole extraction with one error dialog;
     * entries already extracted stay in tempDir until the next clear.
     */
    private void extractZipToTemp(Uri fileUri)
    {
        String resultText = "OK";
        File directory = new File(getCacheDir() + File.separator + "tempDir");
        try
        {
            if (!directory.exists())
            {
                directory.mkdir();
            }
            else
            {
                // Clearing first makes the listing afterwards show only this zip's recordings, not
                // those left by an earlier pick.
                clearTempDir();
            }

            // One 1024-byte buffer and count are reused for the document copy and for every entry
            // extracted.
            byte[] buffer = new byte[1024];
            int count;

            // ZIP TO TEMP ZIP

            File tempZipFile = new File(directory + File.separator + "fileTemp.zip");
            try (InputStream input = getContentResolver().openInputStream(fileUri); OutputStream output = new FileOutputStream(tempZipFile))
            {
                while ((count = input.read(buffer, 0, 1024)) != -1)
                {
                    output.write(buffer, 0, count);
                }
            }

            // Entry names that lack the zip UTF-8 flag are decoded as Cp437 rather than with the
            // default UTF-8 of ZipFile.
            try (ZipFile zipFile = new ZipFile(tempZipFile, Charset.forName("Cp437")))
            {
                Enumeration enumeration = zipFile.entries();

                while (enumeration.hasMoreElements())
                {
                    ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();

                    if (!zipEntry.isDirectory())
                    {
                        String name = zipEntry.getName();

                        // Only the last path component is kept, so entries from any folder in the
                        // archive land side by side in tempDir. Two entries with the same base
                        // name overwrite each other, and the one read later wins.
                        String nm = new File(name).getName();

                        File destinationFile = new File(directory + File.separator + nm);

                        // Both paths are canonical, so the destination must lie under tempDir. A
                        // mismatch throws and aborts the whole extraction through the catch below.
                        String canonicalDestinationPath = destinationFile.getCanonicalPath();
                        String canonicalDestDirPath = directory.getCanonicalPath();
                        if (!canonicalDestinationPath.startsWith(canonicalDestDirPath))
                        {
                            throw new Exception("Found Zip Path Traversal Vulnerability with: " + destinationFile.getName());
                        }

                        int last = nm.length();
                        // Names of four characters or fewer and names starting with "._" are
                        // skipped; the isDirectory test repeats the outer one.
                        if (!zipEntry.isDirectory() && nm.length() > 4 && !nm.substring(0, 2).equals("._"))
                        {
                            // The extension test ignores case: "Song.MP3" gives ".mp3" and is
                            // extracted, while "notes.txt" is skipped.
                            String ending = nm.substring(last - 4).toLowerCase();

                            if (ending.equals(".m4a") || ending.equals(".aac") || ending.equals(".mp3") || ending.equals(".wav"))
                            {
                                try (InputStream in = zipFile.getInputStream(zipEntry); OutputStream out = new FileOutputStream(destinationFile))
                                {
                                    while ((count = in.read(buffer, 0, 1024)) != -1)
                                    {
                                        out.write(buffer, 0, count);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The temporary zip is deleted only when no exception occurred; otherwise it stays
            // until tempDir is cleared again.
            tempZipFile.delete();
        }
        catch (Exception e)
        {
            resultText = "doUnzipRecordings error: \n\n" + e.getMessage();
            e.printStackTrace();
        }

        if (!resultText.equals("OK"))
        {
            SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, resultText, "");
        }
        else
        {
            showExtractedRecordings();
        }
    }

    /**
     * Each non-empty line, read as UTF-8, becomes one staged phrase. Empty lines are dropped, but
     * lines holding only spaces are kept. On a read error the lines read so far stay staged and
     * are still shown in the preview.
     */
    private void readPhrasesFile(Uri uri)
    {
        phraseLines.clear();
        StringBuilder text = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(uri), StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (!line.isEmpty())
                {
                    text.append(line + "\n");
                    phraseLines.add(line);
                }
            }
        }
        catch (Exception e)
        {
            SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, errorPrefix + " " + e.getMessage(), phrasesDialogTitle);
            e.printStackTrace();
        }

        // infoView belongs to the import dialog, so this call needs showImportDialog to have run
        // in this activity.
        infoView.setText(text);
    }

    /**
     * Name pattern is Backup_ followed by the yyyyMMdd_HHmm timestamp, an underscore, the profile
     * name and .txt. The profile name is trimmed and its dots removed, so " Home.Set " becomes
     * "HomeSet". Names longer than 20 characters are cut to the first 20.
     */
    public void createBackupFileName()
    {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");
        String dateString = sdf.format(now);
        String name = database.getSelectedProfile().getName().trim().replace(".", "");

        if (name.length() > 20)
        {
            name = name.substring(0, 20);
        }

        backupFileName = "Backup_" + dateString + "_" + name + ".txt";
    }

    /**
     * complete picks the full-backup prefix and false the recordings-only prefix. Both use the
     * same minute timestamp as the text backup.
     */
    public void createExportFileName(boolean complete)
    {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");
        String dateString = sdf.format(now);

        if (complete)
        {
            exportFileName = "backup_complete_" + dateString + ".zip";
        }
        else
        {
            exportFileName = "recordings_export_" + dateString + ".zip";
        }
    }

    /**
     * Offers the file only to activities whose package name contains "mail" or equals one of a
     * fixed list, building one targeted ACTION_SEND intent per match. The last intent becomes the
     * chooser's main target and the rest go into EXTRA_INITIAL_INTENTS, so each match appears
     * once. When nothing matches, no chooser is started and nothing is reported.
     */
    public void shareFile(String subject, String path)
    {
        // The authority has to equal the one the FileProvider is registered under, and the file
        // must lie in a folder that provider exposes, or getUriForFile throws
        // IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(BackupPreferences.this, "nl.norverio.speechassistant.fileprovider", new File(path));

        List<Intent> shareFilesIntentList = new ArrayList<>();

        Intent shareFileIntent = new Intent(Intent.ACTION_SEND);
        shareFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareFileIntent.setType("multipart/*");

        PackageManager packageManager = getPackageManager();
        List resolveInfoList = packageManager.queryIntentActivities(shareFileIntent, 0);

        if (resolveInfoList.isEmpty() == false)
        {
            for (int i = 0, n = resolveInfoList.size(); i < n; i++)
            {
                ResolveInfo info = (ResolveInfo) resolveInfoList.get(i);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("multipart/*");

                // FILTER SHARE LIST

                if (info.activityInfo.packageName.toLowerCase().contains("mail") ||
                        info.activityInfo.packageName.toLowerCase().equals("com.google.android.gm") ||
                        info.activityInfo.packageName.toLowerCase().equals("com.google.android.apps.docs") ||
                        info.activityInfo.packageName.toLowerCase().equals("com.dropbox.android") ||
                        info.activityInfo.packageName.toLowerCase().equals("com.microsoft.skydrive") ||
                        info.activityInfo.packageName.toLowerCase().equals("com.microsoft.office.outlook"))
                {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setPackage(info.activityInfo.packageName);

                    shareFilesIntentList.add(shareIntent);
                }
            }

            if (shareFilesIntentList.size() != 0)
            {
                // Removing the last intent before toArray keeps the main target from also
                // appearing among the initial intents.
                Intent chooserIntent = Intent.createChooser(shareFilesIntentList.remove(shareFilesIntentList.size() - 1), sendLabel);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareFilesIntentList.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            }
        }
    }

    /**
     * Writes the complete zip to tempDir/backup_ plus a timestamp and .zbc, through that file's
     * FileProvider URI. It then sends it with ACTION_SEND aimed at one fixed package, and falls
     * back to an untargeted send when that package has no matching activity. Clearing tempDir
     * first leaves only this backup there.
     */
    public void shareCompleteBackup()
    {
        File directory = new File(getCacheDir() + File.separator + "tempDir");

        try
        {
            if (!directory.exists())
            {
                directory.mkdir();
            }
            else
            {
                clearTempDir();
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }

        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");
        String dateString = sdf.format(now);

        String name = "backup_" + dateString + ".zbc";
        Uri uri = FileProvider.getUriForFile(this, "nl.norverio.speechassistant.fileprovider",
                new File(getCacheDir() + File.separator + "tempDir" + File.separator + name));

        // showResult is false because exportFileName is not set on this path; only errors are
        // shown, by createZipBackup itself and below.
        String result = createZipBackup(uri, true, false);

        if (!result.equals("OK"))
        {
            SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, result, "");
        }
        else
        {
            try
            {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setPackage("com.google.android.gms");
                shareIntent.setType("application/zip");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(shareIntent);
            }
            catch (ActivityNotFoundException e)
            {
                // Fall back to the general share chooser
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/zip");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(shareIntent);
            }
        }
    }

    /**
     * Adds the file as a top-level entry under its bare name, so files from Recordings and Images
     * share one namespace in the zip. Missing files are skipped without notice. ZipOutputStream
     * throws ZipException for a duplicate entry name, and that error ends createZipBackup.
     */
    public void addFileToZip(ZipOutputStream zipOutputStream, File file) throws IOException
    {
        if (file.exists())
        {
            try (FileInputStream fis = new FileInputStream(file))
            {
                ZipEntry zipEntry = new ZipEntry(file.getName());
                zipOutputStream.putNextEntry(zipEntry);

                byte[] bytes = new byte[1024];
                int length;
                // read returns -1 at end of file, which ends the loop; every other result is
                // written as it is.
                while ((length = fis.read(bytes)) >= 0)
                {
                    zipOutputStream.write(bytes, 0, length);
                }

                zipOutputStream.closeEntry();
            }
        }
    }

    /**
     * BackupHelper.unzipBackupComplete unpacks the zip, then tempDir/backup_complete.txt is
     * parsed. That is the name createZipBackup gives the category file. Nothing reaches the
     * database until the preview's Ok is pressed.
     */
    public void importCompleteBackup(Uri uri)
    {
        String result = BackupHelper.unzipBackupComplete(this, uri);
        if (!result.equals("OK"))
        {
            SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, result, "");
        }
        else
        {
            SpeechEntry se = BackupHelper.parseCategoryFile(Uri.fromFile(new File(getCacheDir() + File.separator + "tempDir" + File.separator + "backup_complete.txt")), this);
            // parseCategoryFile signals success with "OK" in result; otherwise result holds the
            // message to show.
            if (!se.result.equals("OK"))
            {
                SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, se.result, se.title);
            }
            else
            {
                showImportPreviewDialog(se);
            }
        }
    }

    /**
     * Request codes: 1 upgrade, 2 save text backup, 3 restore text backup, 4 export complete zip,
     * 5 restore complete zip, 6 export recordings, 7 import recordings zip, 8 import phrases. Code
     * 1 is handled whatever the resultCode, since the outcome is read from prefs. All other codes
     * act only on RESULT_OK, so a cancelled picker does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        if (requestCode == 1)
        {
            fullVersion = prefs.getBoolean("fullversion", false);
            if (fullVersion)
            {
                // Restart without animation so the full version settings are shown
                Intent intent = getIntent();

                // finish followed by startActivity with the same intent, both with animations
                // suppressed, rebuilds the screen so onCreate runs again with the full-version
                // flag set.
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();

                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        }
        else
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (requestCode == 2)
                {
                    Uri uri = resultData.getData();
                    writeRecordsBackup("SAVE", uri);
                }
                else if (requestCode == 3)
                {
                    Uri uri = resultData.getData();
                    SpeechEntry se = BackupHelper.parseCategoryFile(uri, this);
                    if (!se.result.equals("OK"))
                    {
                        SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, se.result, se.title);
                    }
                    else
                    {
                        showImportPreviewDialog(se);
                    }
                }
                else if (requestCode == 4)
                {
                    Uri uri = resultData.getData();
                    createZipBackup(uri, true, true);
                }
                else if (requestCode == 5)
                {
                    Uri uri = resultData.getData();
                    importCompleteBackup(uri);
                }
                else if (requestCode == 6)
                {
                    Uri uri = resultData.getData();
                    createZipBackup(uri, false, true);
                }
                else if (requestCode == 7)
                {
                    Uri uri = resultData.getData();
                    extractZipToTemp(uri);
                }
                else if (requestCode == 8)
                {
                    Uri uri = resultData.getData();
                    readPhrasesFile(uri);
                }
            }
        }
    }

    /**
     * setTheme has to come before super.onCreate so the theme applies to the window being created.
     * The strings filled in here are read by every dialog and listener later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        darkTheme = prefs.getBoolean("darkthemesettings", false);
        if (darkTheme)
        {
            setTheme(2131558404);
        }
        else
        {
            setTheme(2131558405);
        }

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(2131689472);

        fullVersion = prefs.getBoolean("fullversion", false);

        // The default "xxx", like any code not listed, falls through to the final else branch of
        // both language chains.
        language = prefs.getString("apptaal", "xxx");
        screenInches = prefs.getFloat("screeninches", 4.0f);

        // Each branch sets the same twenty-three string fields. A new language needs a branch that
        // sets all of them, or the fields it leaves out stay null in the dialogs.
        if (language.equals("nl"))
        {
            upgradeMessage = getString(2131492989);
            backupInfo = getString(2131493067);
            backupIntroText = getString(2131493083);
            savedText = getString(2131493059);
            exportedText = getString(2131495377);
            shareLabel = getString(2131495164);
            nearbyShareTitle = getString(2131494375);
            shareMessage = getString(2131494974);
            closeLabel = getString(2131494046);
            recordingsDialogTitle = getString(2131494078);
            phrasesDialogTitle = getString(2131494053);
            infoText = getString(2131494110);
            importRecordingsLabel = getString(2131494126);
            importPhrasesLabel = getString(2131494118);
            recordingsFoundText = getString(2131494102);
            confirmMessage = getString(2131494030);
            itemLabel = getString(2131494038);
            importedCountText = getString(2131494070);
            backupButtonLabel = getString(2131494861);
            sendLabel = getString(2131493075);
            errorPrefix = getString(2131493107);
            cancelLabel = getString(2131493284);
            backupDialogTitle = getString(2131493099);
        }
        else if (language.equals("es"))
        {
            upgradeMessage = getString(2131492986);
            backupInfo = getString(2131493064);
            backupIntroText = getString(2131493080);
            savedText = getString(2131493056);
            exportedText = getString(2131495374);
            shareLabel = getString(2131495161);
            nearbyShareTitle = getString(2131494372);
            shareMessage = getString(2131494971);
            closeLabel = getString(2131494043);
            recordingsDialogTitle = getString(2131494075);
            phrasesDialogTitle = getString(2131494050);
            infoText = getString(2131494107);
            importRecordingsLabel = getString(2131494123);
            importPhrasesLabel = getString(2131494115);
            recordingsFoundText = getString(2131494099);
            confirmMessage = getString(2131494027);
            itemLabel = getString(2131494035);
            importedCountText = getString(2131494067);
            backupButtonLabel = getString(2131494858);
            sendLabel = getString(2131493072);
            errorPrefix = getString(2131493104);
            cancelLabel = getString(2131493281);
            backupDialogTitle = getString(2131493096);
        }
        else if (language.equals("de"))
        {
            upgradeMessage = getString(2131492984);
            backupInfo = getString(2131493062);
            backupIntroText = getString(2131493078);
            savedText = getString(2131493054);
            exportedText = getString(2131495372);
            shareLabel = getString(2131495159);
            nearbyShareTitle = getString(2131494370);
            shareMessage = getString(2131494969);
            closeLabel = getString(2131494041);
            recordingsDialogTitle = getString(2131494073);
            phrasesDialogTitle = getString(2131494048);
            infoText = getString(2131494105);
            importRecordingsLabel = getString(2131494121);
            importPhrasesLabel = getString(2131494113);
            recordingsFoundText = getString(2131494097);
            confirmMessage = getString(2131494025);
            itemLabel = getString(2131494033);
            importedCountText = getString(2131494065);
            backupButtonLabel = getString(2131494856);
            sendLabel = getString(2131493070);
            errorPrefix = getString(2131493102);
            cancelLabel = getString(2131493279);
            backupDialogTitle = getString(2131493094);
        }
        else if (language.equals("fr"))
        {
            upgradeMessage = getString(2131492987);
            backupInfo = getString(2131493065);
            backupIntroText = getString(2131493081);
            savedText = getString(2131493057);
            exportedText = getString(2131495375);
            shareLabel = getString(2131495162);
            nearbyShareTitle = getString(2131494373);
            shareMessage = getString(2131494972);
            closeLabel = getString(2131494044);
            recordingsDialogTitle = getString(2131494076);
            phrasesDialogTitle = getString(2131494051);
            infoText = getString(2131494108);
            importRecordingsLabel = getString(2131494124);
            importPhrasesLabel = getString(2131494116);
            recordingsFoundText = getString(2131494100);
            confirmMessage = getString(2131494028);
            itemLabel = getString(2131494036);
            importedCountText = getString(2131494068);
            backupButtonLabel = getString(2131494859);
            sendLabel = getString(2131493073);
            errorPrefix = getString(2131493105);
            cancelLabel = getString(2131493282);
            backupDialogTitle = getString(2131493097);
        }
        else if (language.equals("it"))
        {
            upgradeMessage = getString(2131492988);
            backupInfo = getString(2131493066);
            backupIntroText = getString(2131493082);
            savedText = getString(2131493058);
            exportedText = getString(2131495376);
            shareLabel = getString(2131495163);
            nearbyShareTitle = getString(2131494374);
            shareMessage = getString(2131494973);
            closeLabel = getString(2131494045);
            recordingsDialogTitle = getString(2131494077);
            phrasesDialogTitle = getString(2131494052);
            infoText = getString(2131494109);
            importRecordingsLabel = getString(2131494125);
            importPhrasesLabel = getString(2131494117);
            recordingsFoundText = getString(2131494101);
            confirmMessage = getString(2131494029);
            itemLabel = getString(2131494037);
            importedCountText = getString(2131494069);
            backupButtonLabel = getString(2131494860);
            sendLabel = getString(2131493074);
            errorPrefix = getString(2131493106);
            cancelLabel = getString(2131493283);
            backupDialogTitle = getString(2131493098);
        }
        else if (language.equals("pt"))
        {
            upgradeMessage = getString(2131492990);
            backupInfo = getString(2131493068);
            backupIntroText = getString(2131493084);
            savedText = getString(2131493060);
            exportedText = getString(2131495378);
            shareLabel = getString(2131495165);
            nearbyShareTitle = getString(2131494376);
            shareMessage = getString(2131494975);
            closeLabel = getString(2131494063);
            recordingsDialogTitle = getString(2131494079);
            phrasesDialogTitle = getString(2131494054);
            infoText = getString(2131494111);
            importRecordingsLabel = getString(2131494127);
            importPhrasesLabel = getString(2131494119);
            recordingsFoundText = getString(2131494103);
            confirmMessage = getString(2131494031);
            itemLabel = getString(2131494039);
            importedCountText = getString(2131494071);
            backupButtonLabel = getString(2131494862);
            sendLabel = getString(2131493076);
            errorPrefix = getString(2131493108);
            cancelLabel = getString(2131493285);
            backupDialogTitle = getString(2131493100);
        }
        else if (language.equals("cs"))
        {
            upgradeMessage = getString(2131492983);
            backupInfo = getString(2131493061);
            backupIntroText = getString(2131493077);
            savedText = getString(2131493053);
            exportedText = getString(2131495371);
            shareLabel = getString(2131495158);
            nearbyShareTitle = getString(2131494369);
            shareMessage = getString(2131494968);
            closeLabel = getString(2131494040);
            recordingsDialogTitle = getString(2131494072);
            phrasesDialogTitle = getString(2131494047);
            infoText = getString(2131494104);
            importRecordingsLabel = getString(2131494120);
            importPhrasesLabel = getString(2131494112);
            recordingsFoundText = getString(2131494096);
            confirmMessage = getString(2131494024);
            itemLabel = getString(2131494032);
            importedCountText = getString(2131494064);
            backupButtonLabel = getString(2131494847);
            sendLabel = getString(2131493069);
            errorPrefix = getString(2131493101);
            cancelLabel = getString(2131493278);
            backupDialogTitle = getString(2131493093);
        }
        else
        {
            upgradeMessage = getString(2131492985);
            backupInfo = getString(2131493063);
            backupIntroText = getString(2131493079);
            savedText = getString(2131493055);
            exportedText = getString(2131495373);
            shareLabel = getString(2131495160);
            nearbyShareTitle = getString(2131494371);
            shareMessage = getString(2131494970);
            closeLabel = getString(2131494042);
            recordingsDialogTitle = getString(2131494074);
            phrasesDialogTitle = getString(2131494049);
            infoText = getString(2131494106);
            importRecordingsLabel = getString(2131494122);
            importPhrasesLabel = getString(2131494114);
            recordingsFoundText = getString(2131494098);
            confirmMessage = getString(2131494026);
            itemLabel = getString(2131494034);
            importedCountText = getString(2131494066);
            backupButtonLabel = getString(2131494857);
            sendLabel = getString(2131493071);
            errorPrefix = getString(2131493103);
            cancelLabel = getString(2131493280);
            backupDialogTitle = getString(2131493095);
        }

        screen = (PreferenceScreen) findPreference("preference_screen");

        upgradeCategory = (PreferenceCategory) findPreference("upgrade");
        Preference appUpgrade = (Preference) findPreference("appupgrade");

        PreferenceCategory categoriesCategory = (PreferenceCategory) findPreference("categoriesandphrases");
        PreferenceCategory backupCompleteCategory = (PreferenceCategory) findPreference("complete");
        PreferenceCategory nearbyShareCategory = (PreferenceCategory) findPreference("nearbyshare");
        PreferenceCategory exportImportCategory = (PreferenceCategory) findPreference("exportandimport");

        Preference backupPref = findPreference("backup");
        Preference restorePref = findPreference("restore");
        Preference importPhrasesPref = findPreference("importphrases");

        Preference completePref = findPreference("backupcomplete");
        Preference restoreCompletePref = findPreference("restorecomplete");
        Preference sharePref = findPreference("sharecompletebackup");

        Preference exportRecPref = findPreference("exportrecordings");
        Preference importRecPref = findPreference("importrecordings");

        // The nearby-share title comes from the string chain above; the other categories get
        // theirs in the chain below.
        nearbyShareCategory.setTitle(nearbyShareTitle);

        String notAvailableText;

        // findPreference results are used without null checks, so every key looked up above must
        // exist in the loaded preference resource.
        if (language.equals("nl") == true)
        {
            notAvailableText = getString(2131493002);

            upgradeCategory.setTitle(getString(2131495269));
            appUpgrade.setTitle(getString(2131495309));
            appUpgrade.setSummary(getString(2131495285));

            categoriesCategory.setTitle(getString(2131493402));
            backupCompleteCategory.setTitle(getString(2131493550));

            backupPref.setTitle(getString(2131493099));
            backupPref.setSummary(getString(2131493091));

            restorePref.setTitle(getString(2131494836));
            restorePref.setSummary(getString(2131494828));

            completePref.setTitle(getString(2131493043));
            completePref.setSummary(getString(2131493035));

            restoreCompletePref.setTitle(getString(2131494716));
            restoreCompletePref.setSummary(getString(2131494708));

            sharePref.setTitle(getString(2131494990));
            sharePref.setSummary(getString(2131494982));

            exportImportCategory.setTitle(getString(2131493830));
            exportRecPref.setTitle(getString(2131493806));
            exportRecPref.setSummary(getString(2131493822));

            importRecPref.setTitle(getString(2131494078));
            importRecPref.setSummary(getString(2131494086));

            importPhrasesPref.setTitle(getString(2131494053));
            importPhrasesPref.setSummary(getString(2131494061));
        }
        else  if (language.equals("es") == true)
        {
            notAvailableText = getString(2131492999);

            upgradeCategory.setTitle(getString(2131495210));
            appUpgrade.setTitle(getString(2131495306));
            appUpgrade.setSummary(getString(2131495282));

            categoriesCategory.setTitle(getString(2131493399));
            backupCompleteCategory.setTitle(getString(2131493547));

            backupPref.setTitle(getString(2131493096));
            backupPref.setSummary(getString(2131493088));

            restorePref.setTitle(getString(2131494833));
            restorePref.setSummary(getString(2131494825));

            completePref.setTitle(getString(2131493040));
            completePref.setSummary(getString(2131493032));

            restoreCompletePref.setTitle(getString(2131494713));
            restoreCompletePref.setSummary(getString(2131494705));

            sharePref.setTitle(getString(2131494987));
            sharePref.setSummary(getString(2131494979));

            exportImportCategory.setTitle(getString(2131493827));
            exportRecPref.setTitle(getString(2131493803));
            exportRecPref.setSummary(getString(2131493819));

            importRecPref.setTitle(getString(2131494075));
            importRecPref.setSummary(getString(2131494083));

            importPhrasesPref.setTitle(getString(2131494050));
            importPhrasesPref.setSummary(getString(2131494058));
        }
        else  if (language.equals("cs") == true)
        {
            notAvailableText = getString(2131492996);

            upgradeCategory.setTitle(getString(2131495207));
            appUpgrade.setTitle(getString(2131495303));
            appUpgrade.setSummary(getString(2131495279));

            categoriesCategory.setTitle(getString(2131493396));
            backupCompleteCategory.setTitle(getString(2131493544));

            backupPref.setTitle(getString(2131493093));
            backupPref.setSummary(getString(2131493085));

            restorePref.setTitle(getString(2131494830));
            restorePref.setSummary(getString(2131494822));

            completePref.setTitle(getString(2131493037));
            completePref.setSummary(getString(2131493029));

            restoreCompletePref.setTitle(getString(2131494710));
            restoreCompletePref.setSummary(getString(2131494702));

            sharePref.setTitle(getString(2131494984));
            sharePref.setSummary(getString(2131494976));

            exportImportCategory.setTitle(getString(2131493824));
            exportRecPref.setTitle(getString(2131493800));
            exportRecPref.setSummary(getString(2131493816));

            importRecPref.setTitle(getString(2131494072));
            importRecPref.setSummary(getString(2131494080));

            importPhrasesPref.setTitle(getString(2131494047));
            importPhrasesPref.setSummary(getString(2131494055));
        }
        else  if (language.equals("de") == true)
        {
            notAvailableText = getString(2131492997);

            upgradeCategory.setTitle(getString(2131495208));
            appUpgrade.setTitle(getString(2131495304));
            appUpgrade.setSummary(getString(2131495280));

            categoriesCategory.setTitle(getString(2131493397));
            backupCompleteCategory.setTitle(getString(2131493545));

            backupPref.setTitle(getString(2131493094));
            backupPref.setSummary(getString(2131493086));

            restorePref.setTitle(getString(2131494831));
            restorePref.setSummary(getString(2131494823));

            completePref.setTitle(getString(2131493038));
            completePref.setSummary(getString(2131493030));

            restoreCompletePref.setTitle(getString(2131494711));
            restoreCompletePref.setSummary(getString(2131494703));

            sharePref.setTitle(getString(2131494985));
            sharePref.setSummary(getString(2131494977));

            exportImportCategory.setTitle(getString(2131493825));
            exportRecPref.setTitle(getString(2131493801));
            exportRecPref.setSummary(getString(2131493817));

            importRecPref.setTitle(getString(2131494073));
            importRecPref.setSummary(getString(2131494081));

            importPhrasesPref.setTitle(getString(2131494048));
            importPhrasesPref.setSummary(getString(2131494056));
        }
        else  if (language.equals("fr") == true)
        {
            notAvailableText = getString(2131493000);

            upgradeCategory.setTitle(getString(2131495219));
            appUpgrade.setTitle(getString(2131495307));
            appUpgrade.setSummary(getString(2131495283));

            categoriesCategory.setTitle(getString(2131493400));
            backupCompleteCategory.setTitle(getString(2131493548));

            backupPref.setTitle(getString(2131493097));
            backupPref.setSummary(getString(2131493089));

            restorePref.setTitle(getString(2131494834));
            restorePref.setSummary(getString(2131494826));

            completePref.setTitle(getString(2131493041));
            completePref.setSummary(getString(2131493033));

            restoreCompletePref.setTitle(getString(2131494714));
            restoreCompletePref.setSummary(getString(2131494706));

            sharePref.setTitle(getString(2131494988));
            sharePref.setSummary(getString(2131494980));

            exportImportCategory.setTitle(getString(2131493828));
            exportRecPref.setTitle(getString(2131493804));
            exportRecPref.setSummary(getString(2131493820));

            importRecPref.setTitle(getString(2131494076));
            importRecPref.setSummary(getString(2131494084));

            importPhrasesPref.setTitle(getString(2131494051));
            importPhrasesPref.setSummary(getString(2131494059));
        }
        else  if (language.equals("it") == true)
        {
            notAvailableText = getString(2131493001);

            upgradeCategory.setTitle(getString(2131495252));
            appUpgrade.setTitle(getString(2131495308));
            appUpgrade.setSummary(getString(2131495284));

            categoriesCategory.setTitle(getString(2131493401));
            backupCompleteCategory.setTitle(getString(2131493549));

            backupPref.setTitle(getString(2131493098));
            backupPref.setSummary(getString(2131493090));

            restorePref.setTitle(getString(2131494835));
            restorePref.setSummary(getString(2131494827));

            completePref.setTitle(getString(2131493042));
            completePref.setSummary(getString(2131493034));

            restoreCompletePref.setTitle(getString(2131494715));
            restoreCompletePref.setSummary(getString(2131494707));

            sharePref.setTitle(getString(2131494989));
            sharePref.setSummary(getString(2131494981));

            exportImportCategory.setTitle(getString(2131493829));
            exportRecPref.setTitle(getString(2131493805));
            exportRecPref.setSummary(getString(2131493821));

            importRecPref.setTitle(getString(2131494077));
            importRecPref.setSummary(getString(2131494085));

            importPhrasesPref.setTitle(getString(2131494052));
            importPhrasesPref.setSummary(getString(2131494060));
        }
        else  if (language.equals("pt") == true)
        {
            notAvailableText = getString(2131493003);

            upgradeCategory.setTitle(getString(2131495270));
            appUpgrade.setTitle(getString(2131495310));
            appUpgrade.setSummary(getString(2131495286));

            categoriesCategory.setTitle(getString(2131493403));
            backupCompleteCategory.setTitle(getString(2131493551));

            backupPref.setTitle(getString(2131493100));
            backupPref.setSummary(getString(2131493092));

            restorePref.setTitle(getString(2131494837));
            restorePref.setSummary(getString(2131494829));

            completePref.setTitle(getString(2131493044));
            completePref.setSummary(getString(2131493036));

            restoreCompletePref.setTitle(getString(2131494717));
            restoreCompletePref.setSummary(getString(2131494709));

            sharePref.setTitle(getString(2131494991));
            sharePref.setSummary(getString(2131494983));

            exportImportCategory.setTitle(getString(2131493831));
            exportRecPref.setTitle(getString(2131493807));
            exportRecPref.setSummary(getString(2131493823));

            importRecPref.setTitle(getString(2131494079));
            importRecPref.setSummary(getString(2131494087));

            importPhrasesPref.setTitle(getString(2131494054));
            importPhrasesPref.setSummary(getString(2131494062));
        }
        else
        {
            notAvailableText = getString(2131492998);

            upgradeCategory.setTitle(getString(2131495209));
            appUpgrade.setTitle(getString(2131495305));
            appUpgrade.setSummary(getString(2131495281));

            categoriesCategory.setTitle(getString(2131493398));
            backupCompleteCategory.setTitle(getString(2131493546));

            backupPref.setTitle(getString(2131493095));
            backupPref.setSummary(getString(2131493087));

            restorePref.setTitle(getString(2131494832));
            restorePref.setSummary(getString(2131494824));

            completePref.setTitle(getString(2131493039));
            completePref.setSummary(getString(2131493031));

            restoreCompletePref.setTitle(getString(2131494712));
            restoreCompletePref.setSummary(getString(2131494704));

            sharePref.setTitle(getString(2131494986));
            sharePref.setSummary(getString(2131494978));

            exportImportCategory.setTitle(getString(2131493826));
            exportRecPref.setTitle(getString(2131493802));
            exportRecPref.setSummary(getString(2131493818));

            importRecPref.setTitle(getString(2131494074));
            importRecPref.setSummary(getString(2131494082));

            importPhrasesPref.setTitle(getString(2131494049));
            importPhrasesPref.setSummary(getString(2131494057));
        }

        backupPref.setOnPreferenceClickListener(backupClickListener);
        restorePref.setOnPreferenceClickListener(restoreClickListener);
        completePref.setOnPreferenceClickListener(backupCompleteClickListener);
        restoreCompletePref.setOnPreferenceClickListener(restoreCompleteClickListener);
        importPhrasesPref.setOnPreferenceClickListener(importPhrasesClickListener);
        sharePref.setOnPreferenceClickListener(shareCompleteClickListener);

        exportRecPref.setOnPreferenceClickListener(exportRecordingsClickListener);
        importRecPref.setOnPreferenceClickListener(importRecordingsClickListener);

        database = new SpeechDatabase(getApplicationContext());

        appUpgrade.setOnPreferenceClickListener(upgradeClickListener);

        fullVersion = prefs.getBoolean("fullversion", false);
        if (fullVersion == true)
        {
            // Upgrading is pointless once the full version is active, so the whole category is
            // removed.
            screen.removePreference(upgradeCategory);
        }

        if (fullVersion == false)
        {
            // The notice goes on a second line of each gated category's title, and
            // setSingleLineTitle(false) lets the title wrap onto it.
            categoriesCategory.setTitle(categoriesCategory.getTitle()+"\n"+notAvailableText);
            categoriesCategory.setSingleLineTitle(false);

            backupCompleteCategory.setTitle(backupCompleteCategory.getTitle()+"\n"+notAvailableText);
            backupCompleteCategory.setSingleLineTitle(false);

            exportImportCategory.setTitle(exportImportCategory.getTitle()+"\n"+notAvailableText);
            exportImportCategory.setSingleLineTitle(false);

            nearbyShareCategory.setTitle(nearbyShareCategory.getTitle()+"\n"+notAvailableText);
            nearbyShareCategory.setSingleLineTitle(false);
        }

        // Divider styling only; any failure here costs the style and nothing else.
        try
        {
            ListView v = (ListView) findViewById(android.R.id.list);
            v.setDivider(new ColorDrawable(Color.DKGRAY));
            v.setDividerHeight(1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Closing the database and clearing tempDir here means recordings staged for import are
     * dropped whenever the activity is destroyed.
     */
    public void onDestroy()
    {
        database.close();
        clearTempDir();

        super.onDestroy();
    }

    /**
     * First deletes each entry directly in the cache folder, which removes earlier backup text
     * files. File.delete does not remove a folder that still has files, so a non-empty tempDir
     * survives. The dialog then offers a save through request code 2 or a direct share.
     */
    public void showBackupDialog()
    {
        File cacheDirectory = getCacheDir();
        File[] files = cacheDirectory.listFiles();

        if (files != null)
        {
            for(File file : files)
            {
                file.delete();
            }
        }

        // CREATE TEXTVIEW

        TextView infoView = new TextView(getApplicationContext());
        float scale = getResources().getDisplayMetrics().density;

        int leftPadding = (int) (15 * scale + 0.5f);
        int rightPadding = (int) (10 * scale + 0.5f);
        infoView.setPadding(leftPadding, 0, rightPadding, 0);

        infoView.setText("\n" + backupIntroText + "\n\n" + backupInfo + "\n");
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (screenInches + 15));

        if (darkTheme)
        {
            infoView.setTextColor(getResources().getColor(2130903059));
        }
        else
        {
            infoView.setTextColor(getResources().getColor(2130903060));
        }

        // SHOW ALERT

        AlertDialog plAlert = new AlertDialog.Builder(this).create();

        plAlert.setTitle(backupDialogTitle);
        plAlert.setView(infoView);

        plAlert.setCanceledOnTouchOutside(false);

        plAlert.setButton(DialogInterface.BUTTON_POSITIVE, backupButtonLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The name is made before the picker so it can be proposed as the document
                        // title. onActivityResult code 2 then writes through writeRecordsBackup in
                        // SAVE mode.
                        createBackupFileName();

                        Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TITLE, backupFileName);
                        startActivityForResult(i, 2);
                    }
                });

        plAlert.setButton(DialogInterface.BUTTON_NEUTRAL, sendLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Here the backup goes to a cache file named by backupFileName and is then shared
                // through shareFile, with no picker.
                createBackupFileName();
                writeRecordsBackup("SEND", null);
            }
        });

        plAlert.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });

        plAlert.show();

        Button okButton = plAlert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button sendButton = plAlert.getButton(DialogInterface.BUTTON_NEUTRAL);
        Button cancelButton = plAlert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (okButton != null && cancelButton != null)
        {
            okButton.setTextSize(18);
            sendButton.setTextSize(18);
            cancelButton.setTextSize(18);
        }
    }

    /**
     * Explains the share option and on its positive button calls shareCompleteBackup. shareMessage
     * is read as HTML, so tags in that string are rendered instead of shown.
     */
    public void showCompleteBackupDialog()
    {
        // CREATE TEXTVIEW

        TextView infoView = new TextView(getApplicationContext());
        float scale = getResources().getDisplayMetrics().density;

        int leftPadding = (int) (15 * scale + 0.5f);
        int rightPadding = (int) (10 * scale + 0.5f);
        infoView.setPadding(leftPadding, 0, rightPadding, 0);

        infoView.setText(Html.fromHtml(shareMessage));
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (screenInches + 15));

        if (darkTheme)
        {
            infoView.setTextColor(getResources().getColor(2130903059));
        }
        else
        {
            infoView.setTextColor(getResources().getColor(2130903060));
        }

        // SHOW ALERT

        AlertDialog plAlert = new AlertDialog.Builder(this).create();

        plAlert.setTitle(nearbyShareTitle);
        plAlert.setView(infoView);

        plAlert.setCanceledOnTouchOutside(false);

        plAlert.setButton(DialogInterface.BUTTON_POSITIVE, shareLabel,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        shareCompleteBackup();
                    }
                });

        plAlert.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
        plAlert.show();

        Button okButton = plAlert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancelButton = plAlert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (okButton != null && cancelButton != null)
        {
            okButton.setTextSize(18);
            cancelButton.setTextSize(18);
        }
    }

    /**
     * action selects the target. "SAVE" writes to uri. "SEND" and "ZIP" write to a cache file
     * named backupFileName, and SEND then shares it. Returns "OK", or the exception message, "null"
     * when it has none.
     */
    public String writeRecordsBackup(String action, Uri uri)
    {
        // Only one of tempStream and output is opened, chosen by action; the finally block closes
        // whichever is not null.
        String resultText = "OK";
        File tempFile = null;
        FileOutputStream tempStream = null;
        OutputStream output = null;

        try
        {
            if (action.equals("SEND") || action.equals("ZIP"))
            {
                tempFile = new File(getCacheDir() + File.separator + backupFileName);
                tempFile.getParentFile().mkdirs();
                tempFile.createNewFile();
                tempStream = new FileOutputStream(tempFile);
            }
            else
            {
                if (action.equals("SAVE"))
                {
                    output = getContentResolver().openOutputStream(uri);
                }
            }

            records = database.getSelectedCategories(true);

            int ix;
            StringBuilder catNames = new StringBuilder();
            StringBuilder catCodes = new StringBuilder();
            StringBuilder catImages = new StringBuilder();

            boolean hasCodes = false, hasImages = false;

            // Builds three parallel lists. A category of type "HIS" gets "*HIS*" added to its
            // name, and a button colour is kept only when it is exactly seven characters long.
            // Example: A with "#FF0000" and B of type HIS with no colour give names "A| B*HIS*"
            // and codes "#FF0000|". Names are joined with a bar and a space, codes and images with
            // a bar alone.
            for (ix = 0; ix < records.size(); ix++)
            {
                String catName = ((Category) records.get(ix)).getName();
                String catType = ((Category) records.get(ix)).getExtra1();

                if (catType.equals("HIS"))
                {
                    catName = catName + "*HIS*";
                }

                String catCode = "";
                if (((Category) records.get(ix)).getButtonColor().length() == 7)
                {
                    hasCodes = true;
                    catCode = ((Category) records.get(ix)).getButtonColor();
                }

                String catImage = "";
                if (!((Category) records.get(ix)).getExtra2().isEmpty())
                {
                    hasImages = true;
                    catImage = ((Category) records.get(ix)).getExtra2();
                }

                if (ix == 0)
                {
                    catNames.append(catName);
                    catCodes.append(catCode);
                    catImages.append(catImage);
                }
                else
                {
                    catNames.append("| " + catName);
                    catCodes.append("|" + catCode);
                    catImages.append("|" + catImage);
                }
            }

            // ****** SAVE CATEGORIES *********

            String catString = "CAT000:" + catNames.toString().replace("\r", " ").replace("\n", " ") + "\r\n";

            // The colour and image lines are written only when at least one category has a value.
            // A backup without them holds just the CAT000 line before the category lines.
            if (hasCodes)
            {
                catString = catString + "CAT000C:" + catCodes + "\r\n";
            }

            if (hasImages)
            {
                catString = catString + "CAT000I:" + catImages + "\r\n";
            }

            if (action.equals("SEND") || action.equals("ZIP"))
            {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                tempStream.write(catString.getBytes());
            }
            else if (action.equals("SAVE"))
            {
                output.write(catString.getBytes());
            }

            // Category lines are 1-based with at least three digits, so the first category is
            // CAT001 and the twelfth CAT012. Their order follows records, the same order as the
            // names in CAT000.
            for (ix = 0; ix < records.size(); ix++)
            {
				// SAVE PHRASES

                String phrases = ((Category) records.get(ix)).getPhrases();
                // Phrases always start with a space, and a category with no phrases is written as
                // a single space, so every category line has text after the colon. Line breaks
                // become "<br>" so each category stays on one line.
                if (phrases.length() > 0)
                {
                    // INSERT ' ' ON START IF NOT PRESENT
                    if (!phrases.substring(0, 1).equals(" "))
                    {
                        phrases = " " + phrases;
                    }

                    // REPLACE RETURN CHARACTERS IF THEY ARE PRESENT

                    phrases = phrases.replace("\r", "<br>");
                    phrases = phrases.replace("\n", "<br>");
                } else
                {
                    phrases = " ";
                }

                String cat = "CAT" + String.format("%03d", ix + 1) + ":" + phrases + "\r\n";

                if (action.equals("SEND") || action.equals("ZIP"))
                {
                    tempStream.write(cat.getBytes());
                }
                else if (action.equals("SAVE"))
                {
                    output.write(cat.getBytes());
                }

                if (fullVersion)
                {
                    // LABELS

                    String labels = ((Category) records.get(ix)).getLabels();

                    // In labels and colors, line breaks become spaces, not "<br>" as in
                    // phrases. Images and sounds below are written without that replacement.
                    if (labels.length() > 0)
                    {
                        if (labels.charAt(0) != ' ')
                        {
                            labels = " " + labels;
                        }

                        // REPLACE RETURN CHARACTERS IF THEY ARE PRESENT

                        labels = labels.replace("\r", " ");
                        labels = labels.replace("\n", " ");

                        // A field holding only bars and spaces, such as " | | ", carries no
                        // values, so its line is left out.
                        String checkText = labels.replace("|", "");
                        checkText = checkText.replace(" ", "");
                        if (checkText.length() > 0)
                        {
                            String labelLine = "CAT" + String.format("%03d", ix + 1) + "L:" + labels + "\r\n";

                            if (action.equals("SEND") || action.equals("ZIP"))
                            {
                                tempStream.write(labelLine.getBytes());
                            }
                            else if (action.equals("SAVE"))
                            {
                                output.write(labelLine.getBytes());
                            }
                        }
                    }

                    String colors = ((Category) records.get(ix)).getPhraseButtonColors();

                    if (colors.length() > 0)
                    {
                        if (colors.charAt(0) != ' ')
                        {
                            colors = " " + colors;
                        }

                        // REPLACE RETURN CHARACTERS IF THEY ARE PRESENT

                        colors = colors.replace("\r", " ");
                        colors = colors.replace("\n", " ");

                        String checkText = colors.replace("|", "");
                        checkText = checkText.replace(" ", "");
                        if (checkText.length() > 0)
                        {
                            String colorLine = "CAT" + String.format("%03d", ix + 1) + "C:" + colors + "\r\n";

                            if (action.equals("SEND") || action.equals("ZIP"))
                            {
                                tempStream.write(colorLine.getBytes());
                            }
                            else if (action.equals("SAVE"))
                            {
                                output.write(colorLine.getBytes());
                            }
                        }
                    }

                    String images = ((Category) records.get(ix)).getImages();

                    if (images.length() > 0)
                    {
                        if (images.charAt(0) != ' ')
                        {
                            images = " " + images;
                        }

                        String checkText = images.replace("|", "");
                        checkText = checkText.replace(" ", "");
                        if (checkText.length() > 0)
                        {
                            String imageLine = "CAT" + String.format("%03d", ix + 1) + "I:" + images + "\r\n";

                            if (action.equals("SEND") || action.equals("ZIP"))
                            {
                                tempStream.write(imageLine.getBytes());
                            }
                            else if (action.equals("SAVE"))
                            {
                                output.write(imageLine.getBytes());
                            }
                        }
                    }

                    String sounds = ((Category) records.get(ix)).getSounds();
                    if (sounds.length() > 0)
                    {
                        if (sounds.charAt(0) != ' ')
                        {
                            sounds = " " + sounds;
                        }

                        String checkText = sounds.replace("|", "");
                        checkText = checkText.replace(" ", "");
                        if (checkText.length() > 0)
                        {
                            String soundLine = "CAT" + String.format("%03d", ix + 1) + "R:" + sounds + "\r\n";

                            if (action.equals("SEND") || action.equals("ZIP"))
                            {
                                tempStream.write(soundLine.getBytes());
                            }
                            else if (action.equals("SAVE"))
                            {
                                output.write(soundLine.getBytes());
                            }
                        }
                    }
                }
            }

            // Each action closes only its own stream here. An exception before this point goes to
            // the handler below, which shows the message; the stream is then closed at the end.
            if (action.equals("SEND"))
            {
                // Closing before shareFile makes sure the shared file holds every line. The
                // finally block closes it again, which has no effect on a FileOutputStream that is
                // already closed.
                tempStream.close();
                shareFile(tempFile.getName(), tempFile.getAbsolutePath());
            }
            else if (action.equals("ZIP"))
            {
                tempStream.close();
            }
            else if (action.equals("SAVE"))
            {
                output.close();
                SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, savedText + " " + backupFileName, backupDialogTitle);
            }
        }
        catch (Exception e)
        {
            // String.valueOf turns a null message into the text "null", so callers comparing with
            // "OK" still see a failure.
            resultText = String.valueOf(e.getMessage());
            SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, errorPrefix + " " + e.getMessage(), backupDialogTitle);
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (tempStream != null)
                {
                    tempStream.close();
                }
                if (output != null)
                {
                    output.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return resultText;
    }

    /**
     * Writes a zip into uri holding every file in filesDir/Recordings. With backupFiles it also
     * adds every file in filesDir/Images, the category text as backup_complete.txt and, when
     * corrections exist, pronabbr.txt. It returns "OK" or the error text, and with showResult it
     * shows the export message naming exportFileName. Creating both folders first keeps listFiles
     * from returning null for a fresh install.
     */
    public String createZipBackup(Uri uri, boolean backupFiles, boolean showResult)
    {
        String resultText = "OK";
        File directory = new File(getFilesDir() + File.separator + "Recordings");
        if (!directory.exists() || !directory.isDirectory())
        {
            try
            {
                directory.mkdir();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        File imagesDir = new File(getFilesDir() + File.separator + "Images");
        if (!imagesDir.exists() || !imagesDir.isDirectory())
        {
            try
            {
                imagesDir.mkdir();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Closing, at the end of this try, writes the zip's central directory. Without it the
        // document is not a readable zip.
        try (OutputStream outputStream = getContentResolver().openOutputStream(uri); ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream))
        {
            File[] list = directory.listFiles();
            if (list != null && list.length != 0)
            {
                for (File file : list)
                {
                    addFileToZip(zipOutputStream, file);
                }
            }

            if (backupFiles == true)
            {
                list = imagesDir.listFiles();
                if (list != null && list.length != 0)
                {
                    for (File file : list)
                    {
                        addFileToZip(zipOutputStream, file);
                    }
                }

                // BACKUP CATEGORIES AND PHRASES

                backupFileName = "backup_complete.txt";
                // In ZIP mode the text goes to the cache file named by backupFileName, set just
                // before. The call also reloads records from the database and shows its own error
                // dialog on failure.
                String result = writeRecordsBackup("ZIP", null);
                // A failure of the text backup leaves resultText unchanged. The zip keeps the
                // media already added but omits the category and correction files.
                if (result.equals("OK"))
                {
                    File categoriesFile = new File(getCacheDir() + File.separator + backupFileName);
                    if (categoriesFile.exists())
                    {
                        addFileToZip(zipOutputStream, categoriesFile);
                    }
                }

                // BACKUP PRONUNCIATION CORRECTIONS

                if (result.equals("OK"))
                {
                    List correctionsList = database.getSpeechCorrections();
                    if (!correctionsList.isEmpty())
                    {
                        backupFileName = "pronabbr.txt";
                        try
                        {
                            File tempFile = new File(getCacheDir() + File.separator + backupFileName);
                            tempFile.getParentFile().mkdirs();
                            tempFile.createNewFile();

                            StringBuilder abbreviationsList = new StringBuilder();

                            for (Object object : correctionsList)
                            {
                                Correction speechCorrection = (Correction) object;
                                // One line per correction, original and replacement separated by a
                                // bar, for example "brb|be right back" followed by a newline.
                                abbreviationsList.append(speechCorrection.getPhraseOriginal() + "|" + speechCorrection.getPhraseCorrection() + "\n");
                            }

                            try (FileOutputStream tempStream = new FileOutputStream(tempFile))
                            {
                                tempStream.write(abbreviationsList.toString().getBytes());
                            }
                        }
                        catch (Exception e)
                        {
                            result = e.getMessage();
                            SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, errorPrefix + " " + e.getMessage(), backupDialogTitle);
                            e.printStackTrace();
                        }

                        if (result.equals("OK"))
                        {
                            File correctionsFile = new File(getCacheDir() + File.separator + backupFileName);
                            addFileToZip(zipOutputStream, correctionsFile);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // getMessage may return null, which must not read as success below.
            resultText = String.valueOf(e.getMessage());
            SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, resultText, "");
        }

        // Callers that show their own outcome pass false, as shareCompleteBackup does; both export
        // request codes pass true.
        if (showResult)
        {
            if (resultText.equals("OK"))
            {
                SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, exportedText + " " + exportFileName, "");
            }
            else
            {
                SpeechHelper.showInfoDialog(BackupPreferences.this, 15, screenInches, resultText, "");
            }
        }

        return resultText;
    }
}
