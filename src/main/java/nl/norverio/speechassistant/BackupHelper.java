/*
 * Restores a speech profile from a backup. unzipBackupComplete copies the zip behind a Uri into
 * the cache folder and extracts recordings and images into the app's Recordings and Images
 * folders. It also places the category text file and the pronunciation file in cacheDir/tempDir.
 * parseCategoryFile reads and validates a category file into a SpeechEntry whose line arrays,
 * count and code length match the parameters restoreBackup takes. restoreBackup replaces the
 * selected profile's categories and puts the previous ones back on failure, and
 * importPronAbbreviations does the same for speech corrections. All four read or write shared
 * preferences such as "maxcat", "fullversion" and the change flags.
 */
package nl.norverio.speechassistant;

import app.galderia.Correction;
import app.galderia.SpeechDatabase;
import app.galderia.Category;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds only static helpers; because it is abstract, it cannot be instantiated directly.
 */
public abstract class BackupHelper {

    /**
     * Empties cacheDir/tempDir, the folder unzipBackupComplete uses for the zip copy and the
     * extracted text files.
     */
    public static void clearTempDir(Context ctx) {
        File dir = new File(ctx.getCacheDir()+ File.separator+ "tempDir");
        // listFiles returns null when the folder does not exist, so a missing folder is a no-op.
        File[] files = dir.listFiles();
        if(files != null)
            for(File file : files)
                file.delete();
    }

    /**
     * Rebuilds the selected profile's categories from parsed backup lines. Index 0 of each array
     * is the names line and index c is category c; lines is how many entries were filled and
     * codeLength is 5 or 6. Returns "OK" or an error text that starts with "doRestore error:".
     */
    public static String restoreBackup(Context ctx, String[] categoryLines, String[] labelLines, String[] colorLines, String[] imageLines, String[] recordingLines, int lines, int codeLength) {
        String res;
        boolean oriExtracats = false;

        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // With the default of 0 as the split limit below, String.split keeps no piece limit and
        // drops trailing empty strings.
        int maxAmountOfCategories = prfs.getInt("maxcat", 0);
        // Without this flag, labels, phrase colors, images and sounds are all stored as empty
        // strings; only names and phrases are restored.
        boolean isFullVersion = prfs.getBoolean("fullversion", false);

        SpeechDatabase db = new SpeechDatabase(ctx.getApplicationContext());
        // Snapshot of the current categories, reinserted by the catch block if the restore fails
        // halfway.
        List<Category> categories = db.getSelectedCategories(true);
        long profid = db.getSelectedProfile().getId();

        List<String> imageFiles = new ArrayList<>();
        boolean imagesInDir = false;
        // The file names found here are used later to blank image references that have no file on
        // this device. They reflect the folder at the time of this call.
        File imagesFolder = new File(ctx.getFilesDir()+ File.separator+ "Images");
        if (imagesFolder.exists()) {
            File[] files = imagesFolder.listFiles();
            for (File file : files) {
                imageFiles.add(file.getName());
            }
            imagesInDir = true;
        }

        // Old categories are removed before anything is inserted. If this step does not return
        // "OK", nothing else changes and its message is returned.
        res = db.deleteCategoriesFromProfile(profid);
        if (res.equals("OK")) {
            try {
                String colorsOld = "";
                String imagesOld = "";
                // One-element placeholders; entry 0 is always handled first (c starts at 0), so
                // they are replaced before any category reads them.
                String[] hCats = new String[1];
                hCats[0] = "";
                String[] hColors = new String[1];
                hColors[0] = "";
                String[] hImages = new String[1];
                hImages[0] = "";
                for (int c = 0; c < lines; c++) {
                    if (c != 0) // entry 0 holds the category names, the other entries the categories
                    {
                        // Strips the code and the character after it. For example, with codeLength
                        // 6, "CAT003:Hi|Bye" yields "Hi|Bye".
                        String restText = categoryLines[c].substring(codeLength + 1).trim();
                        if (restText.isEmpty()) {
                            restText = " "; // an empty entry is stored as a space
                        }
                        Category category = new Category();
                        category.setProfileId(profid);
                        // Category c takes its name from hCats[c - 1]. With three names, category
                        // 4 gets the name "4".
                        if (c > hCats.length) { // no name available, use the number
                            category.setName(Integer.toString(c));
                        } else {
                            String oldCat = hCats[c - 1].trim();
                            // With a split limit the last piece keeps the remaining '|'
                            // characters. For example, limit 3 on "A|B|C|D" gives "C|D", which is
                            // cut here to "C".
                            int posOldcat = oldCat.indexOf("|");
                            if (posOldcat != -1)
                                oldCat = oldCat.substring(0, posOldcat);

                            // "*HIS*" marks the history category
                            int posHis = oldCat.indexOf("*HIS*");
                            if (posHis != -1) {
                                category.setExtra1("HIS");
                                oldCat = oldCat.substring(0, posHis);
                                oriExtracats = true;
                            }
                            category.setName(oldCat);
                            // A color is applied only when its piece is exactly 7 characters long;
                            // otherwise the category keeps its default.
                            if (hColors.length > c - 1 && hColors[c - 1].length() == 7) {
                                category.setButtonColor(hColors[c - 1]);
                            }
                            if (hImages.length > c - 1)
                            {
                                // The image piece is stored as is, including an empty string.
                                category.setExtra2(hImages[c - 1]);
                            }
                        }

                        // A category with an empty name is not inserted, but positions stay tied
                        // to c, so later categories keep their numbers and a gap remains.
                        if (category.getName().isEmpty())
                            continue;

                        category.setPosition(c);
                        category.setPhrases(restText);
                        // Lines of 8 characters or fewer count as empty. substring(codeLength + 2)
                        // skips the code, the type letter and one more character, so with
                        // codeLength 6 "CAT002L:a|b" gives "a|b".
                        if (isFullVersion && labelLines[c].length() > 8)
                            category.setLabels(labelLines[c].substring(codeLength + 2).trim());
                        else
                            category.setLabels("");
                        if (isFullVersion && colorLines[c].length() > 8)
                            category.setPhraseButtonColors(colorLines[c].substring(codeLength + 2).trim());
                        else
                            category.setPhraseButtonColors("");
                        if (isFullVersion && imageLines[c].length() > 8) {
                            String phrases = imageLines[c].substring(codeLength + 2).trim();
                            if (imagesInDir) {
                                int maxAmountOfPhrasesInCategory = prfs.getInt("maxphrases", 50);
                                // The limit comes from "maxphrases" (default 50); any pieces
                                // beyond it stay joined in the last element and are not checked.
                                String[] pharr = phrases.split("\\|", maxAmountOfPhrasesInCategory);
                                ArrayList<String> phrasesArray = new ArrayList<>(Arrays.asList(pharr));
                                boolean vervangen = false;
                                for (int p = 0; p < phrasesArray.size(); p++) {
                                    String phrase = phrasesArray.get(p);
                                    if (phrase.isEmpty())
                                        continue;
                                    if (phrase.contains(".png") || phrase.contains(".jpg")) {
                                        // Names containing "_mb.png" are kept even when no such
                                        // file exists in the Images folder.
                                        if (!phrase.contains("_mb.png"))
                                            if (!imageFiles.contains(phrase)) { // drop images that are missing on this device
                                                phrasesArray.set(p, "");
                                                vervangen = true;
                                            }
                                    }
                                }
                                // The string is rebuilt only if something was blanked. For
                                // example, "a.png||b.jpg" with only b.jpg present becomes
                                // "||b.jpg", which keeps the positions of the other phrases.
                                if (vervangen)
                                    phrases = String.join("|", phrasesArray);
                            }
                            category.setImages(phrases);
                        } else {
                            category.setImages("");
                        }
                        if (isFullVersion && recordingLines[c].length() > 8) {
                            category.setSounds(recordingLines[c].substring(codeLength + 2).trim());
                        } else {
                            category.setSounds("");
                        }

                        // A failed insert throws, which sends control to the catch block that
                        // restores the snapshot.
                        res = db.insertCategory(category).getMessage();
                        if (!res.equals("OK")) {
                            throw new Exception(res);
                        }
                    } else {
                        // Entry 0 is the names line. The text after the code and one character is
                        // split below into per-category names, colors and images.
                        String cats = categoryLines[0].substring(codeLength + 1);
                        if (cats.isEmpty())
                            cats = " ";
                        if (colorLines.length > 0) {
                            // Name colors and images for entry 0 are picked up only when their
                            // line starts with the six-character code "CAT000" plus the type
                            // letter.
                            if (colorLines[0].startsWith("CAT000C")) {
                                colorsOld = colorLines[0].substring(codeLength + 2);
                            }
                        }
                        if (imageLines.length > 0 && imageLines[0].startsWith("CAT000I")) {
                            imagesOld = imageLines[0].substring(codeLength + 2);
                        }
                        // A positive maxcat caps the split at maxcat pieces; the last piece keeps
                        // the rest, which the '|' trim above handles.
                        hCats = cats.split("\\|", maxAmountOfCategories);
                        hColors = colorsOld.split("\\|", maxAmountOfCategories);
                        hImages = imagesOld.split("\\|", maxAmountOfCategories);
                    }
                }
                res = "OK";
                // commit writes synchronously. "databasechanged" tells other code the categories
                // were replaced, and "initdatabase" is cleared once a restore succeeds.
                prfs.edit().putBoolean("databasechanged", true).commit();
                if (prfs.getBoolean("initdatabase", false))
                    prfs.edit().putBoolean("initdatabase", false).commit();
                boolean oldHSvalue = prfs.getBoolean("historyspeak", false);
                boolean oldHFvalue = prfs.getBoolean("historyfullscreen", false);
                // If the backup contained a history category and both history options were off,
                // "historyspeak" is switched on. Without such a category, both options are
                // switched off.
                if (oriExtracats) {
                    if (!oldHSvalue && !oldHFvalue)
                        prfs.edit().putBoolean("historyspeak", true).commit();
                } else {
                    prfs.edit().putBoolean("historyspeak", false).commit();
                    prfs.edit().putBoolean("historyfullscreen", false).commit();
                }
            } catch (Exception ex) {
                // The profile is cleared again, dropping anything partly inserted, and the
                // snapshot taken before the delete is reinserted; the results of these calls are
                // not checked.
                res = "doRestore error: \n\n" + ex.getMessage();
                // put the previous categories back
                db.deleteCategoriesFromProfile(profid);
                for (int i = 0; i < categories.size(); i++)
                    db.insertCategory(categories.get(i));
            }
        } else {
            res = "doRestore error: \n\n" + res;
        }
        return res;
    }

    /**
     * Replaces all speech corrections with the "original|correction" lines of a UTF-8 text file.
     * The previous set is kept in memory and put back if any insert fails or an exception occurs.
     */
    public static void importPronAbbreviations(Context ctx, File txtf) {
        SpeechDatabase db = new SpeechDatabase(ctx.getApplicationContext());
        List<Correction> corrections = db.getSpeechCorrections(); // remember in case import fails
        db.deleteAllSpeechCorrections();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(txtf), StandardCharsets.UTF_8))) {
            String strLine;
            boolean error = false;
            while ((strLine = in.readLine()) != null) {
                if (strLine.isEmpty()) continue;
                // Only lines with exactly two fields are used: "abc|a b c" maps "abc" to "a b c".
                // Both "a|b|c" and "abc|" are skipped, because split drops trailing empty fields.
                String[] fields = strLine.split("\\|");
                if (fields.length != 2) continue;
                Correction corr = new Correction();
                corr.setPhraseOriginal(fields[0]);
                corr.setPhraseCorrection(fields[1]);
                // The first failed insert stops reading; the corrections inserted so far are wiped
                // below.
                if (!db.insertSpeechCorrection(corr).getMessage().equals("OK")) {
                    error = true;
                    break;
                }
            }
            if (!error) {
                // The flag is set only on full success; the early return skips the rollback below.
                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("speechcorrchanged", true).commit();
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // if we get here an error occurred
        db.deleteAllSpeechCorrections();
        // Reached after a failed insert or any exception; the snapshot is reinserted without
        // checking the results.
        for (Correction corr : corrections) {
            db.insertSpeechCorrection(corr);
        }
    }

    /**
     * Extracts a complete backup zip from a content Uri. It returns "OK", an error text starting
     * with "doUnzipBackupComplete error:", or a message when backup_complete.txt is missing. The
     * pronunciation list is imported here whenever its entry was seen, and backup_complete.txt is
     * left in cacheDir/tempDir for parsing.
     */
    public static String unzipBackupComplete(Context ctx, Uri backupUri) {
        // Only recordings (.m4a, .aac, .mp3, .wav), images (.png, .jpg), backup_complete.txt and
        // pronabbr.txt are extracted
        String res = "OK";
        boolean catfound = false;
        boolean pronabbrFound = false;
        File txtf = null;
        File tempZipFile = null;

        // create Recordings folder if not present
        File recordingsFolder = new File(ctx.getFilesDir() + File.separator + "Recordings");
        if (!recordingsFolder.exists() || (!recordingsFolder.isDirectory())) {
            try {
                recordingsFolder.mkdir();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // create Images folder if not present
        File imagesFolder = new File(ctx.getFilesDir() + File.separator + "Images");
        if (!imagesFolder.exists() || (!imagesFolder.isDirectory())) {
            try {
                imagesFolder.mkdir();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // create temp folder if not present, else empty it
        File dir = new File(ctx.getCacheDir() + File.separator + "tempDir");
        // An existing temp folder is emptied so files from an earlier backup are not mixed with
        // this one.
        if (!dir.exists()) {
            try {
                dir.mkdir();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else
            clearTempDir(ctx);

        try {
            byte[] buffer = new byte[1024];
            // The Uri content is copied in 1 KB chunks to a real file, because ZipFile needs a
            // File to open.
            tempZipFile = new File(dir + File.separator + "fileTemp.zip");
            int len = 0;
            try (InputStream inputStream = ctx.getContentResolver().openInputStream(backupUri); OutputStream fileOutputStream = new FileOutputStream(tempZipFile)) {
                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
            }

            // Cp437 is used to decode entry names.
            try (ZipFile zipFile = new ZipFile(tempZipFile, Charset.forName("Cp437"))) {
                Enumeration<? extends ZipEntry> entries;
                entries = zipFile.entries();

                // destDir is not reset per entry, so an unrecognised entry is still path-checked
                // against the folder of the last recognised one, though it is never written.
                File destDir = null; // destination folder, kept from the last recognised entry
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.isDirectory()) continue;
                    // files with other extensions are not extracted
                    String entryNm = entry.getName();
                    // The extension is the last four characters in lower case, so "photo.JPG"
                    // gives ".jpg"; a name of four characters or fewer, such as ".png", matches
                    // nothing.
                    String ext = entryNm.length() > 4 ? entryNm.substring(entryNm.length() - 4).toLowerCase() : "";
                    boolean isAudio = false;
                    boolean isImage = false;
                    boolean isBackupComplete = false;
                    boolean pronabbreviations = false;
                    if (entryNm.length() > 4) {
                        if (ext.equals(".m4a") || ext.equals(".aac") || ext.equals(".mp3") || ext.equals(".wav")) {
                            destDir = recordingsFolder;
                            isAudio = true;
                        } else if (ext.equals(".png") || ext.equals(".jpg")) {
                            destDir = imagesFolder;
                            isImage = true;
                        } else if (entryNm.equals("backup_complete.txt")) {
                            destDir = dir; // temp dir
                            isBackupComplete = true;
                            catfound = true;
                        } else if (entryNm.equals("pronabbr.txt")) {
                            destDir = dir; // temp dir
                            pronabbreviations = true;
                            pronabbrFound = true;
                        }
                    }
                    File entryDestination = null;
                    if (destDir != null) {
                        entryDestination = new File(destDir, entryNm);
                        // guard against zip path traversal
                        String canonicalPath = entryDestination.getCanonicalPath();
                        String canonicalName = destDir.getCanonicalPath();
                        if (!canonicalPath.startsWith(canonicalName)) {
                            throw new Exception("Found Zip Path Traversal Vulnerability with: " + entryDestination.getName());
                        }
                        File parentDir = entryDestination.getParentFile();
                        // The parent folder must already exist. An entry such as "sub/a.png"
                        // resolves to Images/sub, which is not created, so it is skipped without
                        // error.
                        if (parentDir != null && parentDir.isDirectory() && (isAudio || isImage || isBackupComplete || pronabbreviations)) {
                            // An existing file with the same name is overwritten.
                            try (InputStream inputStream = zipFile.getInputStream(entry); OutputStream fileOutputStream = new FileOutputStream(entryDestination)) {
                                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                                    fileOutputStream.write(buffer, 0, len);
                                }
                            }
                            // Only the pronunciation file's location is kept; backup_complete.txt
                            // is found by callers through its fixed temp path.
                            if (pronabbreviations)
                                txtf = entryDestination;
                        }
                    } // destDir != null
                } // while entries
            }
            tempZipFile.delete();

        } catch (Exception ex) {
            res = "doUnzipBackupComplete error: \n\n" + ex.getMessage();
            ex.printStackTrace();
        }
        // This runs whenever the pronabbr.txt entry was seen, even if extraction later reported an
        // error.
        if (pronabbrFound)
            importPronAbbreviations(ctx, txtf);

        // A zip that extracted without error but had no category file is still reported as a
        // failure.
        if (res.equals("OK")) {
            if (!catfound)
                res = "The backup file with categories and phrases was not found in the zip file.";
        }
        return res;
    }

    /**
     * Reads a category file line by line into per-category arrays, then validates the codes. The
     * returned SpeechEntry holds the result text, localized title, info and summary texts, the
     * arrays, the count of category lines and the code length.
     */
    public static SpeechEntry parseCategoryFile(Uri categoriesFileUri, Context ctx) {

        SpeechEntry se = new SpeechEntry();
        // codeLength is the length of the "CAT" plus digits code: 5 for two digits, such as
        // "CAT01", and 6 for three, such as "CAT000".
        int codeLength = 5; // becomes 6 when the file starts with CAT000
        int c = 0; // number of categories read
        // One-element defaults are returned if opening the file fails before the arrays are
        // allocated.
        String[] categoryLines = {""};
        String[] labelLines = {""};
        String[] colorLines = {""};
        String[] imageLines = {""};
        String[] recordingLines = {""};

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Any value not listed below, including the default "xxx", falls through to the last
        // branch.
        String lng = prefs.getString("apptaal", "xxx");
        prefs.getBoolean("darkthemesettings", false);
        int maxAmountOfCategories = prefs.getInt("maxcat", 0);

        String boodschapTextsName;
        String extraErrorInfo;
        String generalError;
        String firstCategoryError;
        String catTag;
        String youMustContain;
        String codeMustBePresent;
        String failedDueToCatsText;
        String tops;
        String elementNotEmpty;
        String noCategoriesText;
        // Each branch loads the same set of message strings by resource id for one language
        // setting.
        if (lng.equals("nl")) {
            boodschapTextsName = ctx.getString(2131494836);
            extraErrorInfo = ctx.getString(2131494812);
            generalError = ctx.getString(2131493107);
            firstCategoryError = ctx.getString(2131494748);
            catTag = ctx.getString(2131494764);
            youMustContain = ctx.getString(2131494780);
            codeMustBePresent = ctx.getString(2131494772);
            failedDueToCatsText = ctx.getString(2131494756);
            tops = ctx.getString(2131494732);
            elementNotEmpty = ctx.getString(2131494740);
            noCategoriesText = ctx.getString(2131494788);
        } else if (lng.equals("es")) {
            boodschapTextsName = ctx.getString(2131494833);
            extraErrorInfo = ctx.getString(2131494809);
            generalError = ctx.getString(2131493104);
            firstCategoryError = ctx.getString(2131494745);
            catTag = ctx.getString(2131494761);
            youMustContain = ctx.getString(2131494777);
            codeMustBePresent = ctx.getString(2131494769);
            failedDueToCatsText = ctx.getString(2131494753);
            tops = ctx.getString(2131494729);
            elementNotEmpty = ctx.getString(2131494737);
            noCategoriesText = ctx.getString(2131494785);
        } else if (lng.equals("de")) {
            boodschapTextsName = ctx.getString(2131494831);
            extraErrorInfo = ctx.getString(2131494807);
            generalError = ctx.getString(2131493102);
            firstCategoryError = ctx.getString(2131494743);
            catTag = ctx.getString(2131494759);
            youMustContain = ctx.getString(2131494775);
            codeMustBePresent = ctx.getString(2131494767);
            failedDueToCatsText = ctx.getString(2131494751);
            tops = ctx.getString(2131494727);
            elementNotEmpty = ctx.getString(2131494735);
            noCategoriesText = ctx.getString(2131494783);
        } else if (lng.equals("fr")) {
            boodschapTextsName = ctx.getString(2131494834);
            extraErrorInfo = ctx.getString(2131494810);
            generalError = ctx.getString(2131493105);
            firstCategoryError = ctx.getString(2131494746);
            catTag = ctx.getString(2131494762);
            youMustContain = ctx.getString(2131494778);
            codeMustBePresent = ctx.getString(2131494770);
            failedDueToCatsText = ctx.getString(2131494754);
            tops = ctx.getString(2131494730);
            elementNotEmpty = ctx.getString(2131494738);
            noCategoriesText = ctx.getString(2131494786);
        } else if (lng.equals("it")) {
            boodschapTextsName = ctx.getString(2131494835);
            extraErrorInfo = ctx.getString(2131494811);
            generalError = ctx.getString(2131493106);
            firstCategoryError = ctx.getString(2131494747);
            catTag = ctx.getString(2131494763);
            youMustContain = ctx.getString(2131494779);
            codeMustBePresent = ctx.getString(2131494771);
            failedDueToCatsText = ctx.getString(2131494755);
            tops = ctx.getString(2131494731);
            elementNotEmpty = ctx.getString(2131494739);
            noCategoriesText = ctx.getString(2131494787);
        } else if (lng.equals("pt")) {
            boodschapTextsName = ctx.getString(2131494837);
            extraErrorInfo = ctx.getString(2131494813);
            generalError = ctx.getString(2131493108);
            firstCategoryError = ctx.getString(2131494749);
            catTag = ctx.getString(2131494765);
            youMustContain = ctx.getString(2131494781);
            codeMustBePresent = ctx.getString(2131494773);
            failedDueToCatsText = ctx.getString(2131494757);
            tops = ctx.getString(2131494733);
            elementNotEmpty = ctx.getString(2131494741);
            noCategoriesText = ctx.getString(2131494789);
        } else if (lng.equals("cs")) {
            boodschapTextsName = ctx.getString(2131494830);
            extraErrorInfo = ctx.getString(2131494806);
            generalError = ctx.getString(2131493101);
            firstCategoryError = ctx.getString(2131494742);
            catTag = ctx.getString(2131494758);
            youMustContain = ctx.getString(2131494774);
            codeMustBePresent = ctx.getString(2131494766);
            failedDueToCatsText = ctx.getString(2131494750);
            tops = ctx.getString(2131494726);
            elementNotEmpty = ctx.getString(2131494734);
            noCategoriesText = ctx.getString(2131494782);
        } else {
            boodschapTextsName = ctx.getString(2131494832);
            extraErrorInfo = ctx.getString(2131494808);
            generalError = ctx.getString(2131493103);
            firstCategoryError = ctx.getString(2131494744);
            catTag = ctx.getString(2131494760);
            youMustContain = ctx.getString(2131494776);
            codeMustBePresent = ctx.getString(2131494768);
            failedDueToCatsText = ctx.getString(2131494752);
            tops = ctx.getString(2131494728);
            elementNotEmpty = ctx.getString(2131494736);
            noCategoriesText = ctx.getString(2131494784);
        }

        String res = "OK";
        String showText;
        String line = "";
        try (BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getContentResolver().openInputStream(categoriesFileUri), StandardCharsets.UTF_8))) {
            // Slot 0 holds the "CAT000" names line and slots 1 to maxcat hold categories. With the
            // default maxcat of 0, only one category line fits.
            categoryLines = new String[maxAmountOfCategories + 1];
            labelLines = new String[maxAmountOfCategories + 1];
            colorLines = new String[maxAmountOfCategories + 1];
            imageLines = new String[maxAmountOfCategories + 1];
            recordingLines = new String[maxAmountOfCategories + 1];

            String rawLine;
            while ((rawLine = br.readLine()) != null) {
                if (rawLine.length() != 0) {
                    // remove the UTF-8 byte order mark
                    line = rawLine.replace("\uFEFF", "");

                    // Lines of six characters or fewer, or that start with "CATSUB", are ignored.
                    if (line.length() != 0) {
                        if ((line.length() > 6) && (!line.substring(0, 6).equals("CATSUB"))) {
                            // Only the first accepted line decides the format. Starting with
                            // "CAT001" is an error, because the names line must come first, and
                            // "CAT000" switches to three-digit codes.
                            if (c == 0) {
                                if (line.startsWith("CAT001"))
                                {
                                    res = firstCategoryError + " " + line.substring(0, 6);
                                    break;
                                } else if (line.startsWith("CAT000"))
                                    codeLength = 6;
                            }

                            if (line.substring(0, 3).equals("CAT")) {
                                // the character after the code tells the kind of line
                                if (line.charAt(codeLength) == 'L') {
                                    // Attribute lines seen before any category line are dropped.
                                    if (c > 0)
                                        labelLines[c - 1] = line;
                                } else if (line.charAt(codeLength) == 'C') {
                                    if (c > 0)
                                        colorLines[c - 1] = line;
                                } else if (line.charAt(codeLength) == 'I') {
                                    if (c > 0)
                                        imageLines[c - 1] = line;
                                } else if (line.charAt(codeLength) == 'R') {
                                    if (c > 0)
                                        recordingLines[c - 1] = line;
                                } else if (line.charAt(codeLength) == ':') {
                                    // Once every slot is filled, reading stops at the next
                                    // category line, so the last category keeps its attribute
                                    // lines and further categories are ignored.
                                    if (c == maxAmountOfCategories + 1)
                                        break;
                                    // "<br>" becomes a newline in the stored phrases, and the four
                                    // attribute slots start empty so a category without L/C/I/R
                                    // lines gets "".
                                    categoryLines[c] = line.replace("<br>", "\n");
                                    labelLines[c] = "";
                                    colorLines[c] = "";
                                    imageLines[c] = "";
                                    recordingLines[c] = "";
                                    c++;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e2) {
            // A read error fails the whole parse, so a part of the file is never restored.
            res = generalError + " " + e2.getMessage();
            e2.printStackTrace();
        }
        // An empty or unrecognised file is reported with its own message rather than as "OK".
        if (c == 0 && res.equals("OK"))
            res = noCategoriesText;

        if (res.equals("OK")) {
            // Checks each stored category line; the first problem stops the check and becomes the
            // result.
            for (int h = 0; h < c; h++) {
                if (categoryLines[h].length() < 6) {
                    res = catTag + " " + (h + 1) + youMustContain + " " + categoryLines[h];
                    break;
                }
                if (categoryLines[h].startsWith("CAT")) {
                    int test_number;
                    try {
                        // The digits between "CAT" and the code end must parse. For example, with
                        // codeLength 5 "CAT12:" gives 12, while "CATab:" fails.
                        String parsercode = categoryLines[h].substring(3, codeLength);
                        test_number = Integer.parseInt(parsercode);
                    } catch (Exception e2) {
                        res = catTag + " " + (h + 1) + codeMustBePresent + " " + categoryLines[h].substring(3, codeLength);
                        break;
                    }
                    if ((test_number < 0) || (test_number > maxAmountOfCategories)) // allowed range 0..maxAmountOfCategories
                    {
                        // The number 99 in the localized text is replaced by the actual limit, and
                        // the offending number is appended.
                        String failedDueToCats = failedDueToCatsText.replace("99", Integer.toString(maxAmountOfCategories));
                        res = catTag + " " + (h + 1) + failedDueToCats + " " + test_number;
                        break;
                    }
                } else {
                    res = catTag + " " + (h + 1) + youMustContain + " " + categoryLines[h].substring(0, 3);
                    break;
                }
            }
        }
        // On success, the summary shows the names line after its code and separator character.
        if (res.equals("OK"))
            showText = "\n" + tops + "\n\n" + elementNotEmpty + " " + categoryLines[0].substring(codeLength + 1) + "\n";
        else
            showText = "";

        // The arrays are passed on unchanged, so a caller can hand them, with count and
        // codeLength, straight to restoreBackup.
        se.result = res;
        se.details = showText;
        se.title = boodschapTextsName;
        se.info = extraErrorInfo;
        se.categoryLines = categoryLines;
        se.labelLines = labelLines;
        se.colorLines = colorLines;
        se.imageLines = imageLines;
        se.recordingLines = recordingLines;
        se.count = c;
        se.codeLength = codeLength;
        return se;
    }


}
