/*
 * Keeps speech-button profiles, their phrase categories and a shared list of speech corrections in
 * one SQLite database, and moves per-profile settings between that database and the default
 * SharedPreferences. Each data method opens the database through getWritableDatabase or
 * getReadableDatabase, does its work, closes it, and reports failure as a returned "ERROR ..."
 * string, a SaveResult with id -1, or an empty or blank result, never as a thrown exception.
 * Categories link to a profile through pro_id, and the single profile row with selected = 'Y'
 * drives getSelectedProfile, getSelectedCategories and getHistoryCategory. initDatabase and
 * convertPrefsToDb wipe and reseed both tables. selectProfile moves the 'Y' flag, saving the
 * current preferences into the outgoing profile and loading the incoming profile's stored fields
 * into preferences.
 */
package app.galderia;

import app.buttons.SpeechHelper;
import app.buttons.PhraseProfile;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// db class
public class SpeechDatabase extends SQLiteOpenHelper {

    /**
     * Used to build PhraseProfile in initDatabase, insertProfile and convertPrefsToDb, and to
     * reach the default SharedPreferences in getSelectedProfile. selectProfile takes its own
     * Context argument instead of this field.
     */
    Context context;

    /**
     * Names the file "speechassistant.db" at schema version 2. SQLiteOpenHelper runs onCreate for
     * a new file, or onUpgrade when the stored version is lower, on the first getWritableDatabase
     * or getReadableDatabase call, so raising the 2 needs a matching step in onUpgrade.
     */
    public SpeechDatabase(Context context) {
        super(context, "speechassistant.db", null, 2);
        this.context = context;
    }

    /**
     * Builds the full version-2 layout directly, so a fresh install never passes through
     * onUpgrade. Column order matters: the read methods use SELECT * and fetch by index, for
     * example categories index 10 is extra1 and 11 is extra2, and profiles index 12 is selected. A
     * new column placed anywhere but the end would shift those indexes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sqlProfiles = "create table profiles(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT, imagelink TEXT, apptaal TEXT, colorscheme TEXT, customcolorscheme TEXT, " +
                "layoutprefs TEXT, mainactionbuttons TEXT, fullscreenbuttons TEXT, speechprefs TEXT, other_settings TEXT, selected TEXT);";
        db.execSQL(sqlProfiles);
        // The cascade from profiles to categories only fires while SQLite foreign-key enforcement
        // is on for the connection, which onOpen switches on for writable connections.
        String sqlCategories = "create table categories(_id INTEGER PRIMARY KEY AUTOINCREMENT, pro_id INTEGER REFERENCES profiles(_id) ON DELETE CASCADE, " +
                "name TEXT, position INTEGER, phrases TEXT, labels TEXT, buttoncolor TEXT, phrasebuttoncolors TEXT, images TEXT, sounds TEXT, extra1 TEXT, extra2 TEXT);";
        db.execSQL(sqlCategories);
        String sqlHistory = "create table history(_id INTEGER PRIMARY KEY AUTOINCREMENT, pro_id INTEGER REFERENCES profiles(_id) ON DELETE CASCADE, " +
                "phrase TEXT, update_date DATETIME, count_used DATETIME);";
        db.execSQL(sqlHistory);
        // No pro_id column, so corrections are shared by every profile and survive profile
        // deletion and the wipes in initDatabase and convertPrefsToDb.
        String sqlSpeechCorrections = "create table speech_corrections(_id INTEGER PRIMARY KEY AUTOINCREMENT, phrase_original TEXT, phrase_correction TEXT, show_correction TEXT);";
        db.execSQL(sqlSpeechCorrections);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // enable delete cascade
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Handles only the step from version 1: six category columns are appended, each with '' as
     * default, so rows that existed before the upgrade read those columns as empty strings rather
     * than null.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Keyed on oldVersion rather than newVersion, so a version-1 database opened by any later
        // version still gets these columns added.
        if (oldVersion < 2) {
            String strSql = "ALTER TABLE categories ADD COLUMN buttoncolor TEXT DEFAULT '';";
            db.execSQL(strSql);
            strSql = "ALTER TABLE categories ADD COLUMN phrasebuttoncolors TEXT DEFAULT '';";
            db.execSQL(strSql);
            strSql = "ALTER TABLE categories ADD COLUMN images TEXT DEFAULT '';";
            db.execSQL(strSql);
            strSql = "ALTER TABLE categories ADD COLUMN sounds TEXT DEFAULT '';";
            db.execSQL(strSql);
            strSql = "ALTER TABLE categories ADD COLUMN extra1 TEXT DEFAULT '';";
            db.execSQL(strSql);
            strSql = "ALTER TABLE categories ADD COLUMN extra2 TEXT DEFAULT '';";
            db.execSQL(strSql);
        }
    }

    /**
     * Replaces all profiles and categories with one selected default profile built from
     * PhraseProfile for speechLanguage. The result is reported as "OK" or an "ERROR ..." string
     * and never thrown.
     */
    public String initDatabase(SharedPreferences appPrefs, String speechLanguage) {
        // A writable handle is needed for the deletes and inserts; it is closed on both the
        // success and the catch path.
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // With foreign keys on, deleting the profiles already cascades to their categories;
            // the second delete also removes any category rows whose pro_id matches no profile.
            db.delete("profiles", null, null);
            db.delete("categories", null, null);

            // PhraseProfile supplies the default profile name, the '|'-separated category names
            // and one phrase list per category for the given speech language.
            PhraseProfile profile = new PhraseProfile(speechLanguage, context);

            ContentValues values = new ContentValues();
            values.put("name", profile.getProfileName());
            values.put("description", profile.getProfileName());
            values.put("selected", "Y");
            // insertOrThrow sends a failed profile insert straight to the catch, so no categories
            // are attached to a missing id; new_id becomes pro_id for every seeded category.
            long new_id = db.insertOrThrow("profiles", null, values);

            String strCats = profile.getCategories();
            // split takes a regex, so the bar is escaped. Index i chooses the phrase getter: for
            // names "A|B|C" three rows are made at positions 1, 2, 3 with phrases from getPhrases,
            // getFoodPhrases and getWords.
            String[] array = strCats.split("\\|");
            for (int i = 0; i < array.length; i++) {
                // Starts as "" so a ninth or later category name still gets a row, only with no
                // phrases.
                String phrases = "";
                if (i == 0)
                    phrases = profile.getPhrases();
                else if (i == 1)
                    phrases = profile.getFoodPhrases();
                else if (i == 2)
                    phrases = profile.getWords();
                else if (i == 3)
                    phrases = profile.getActivities();
                else if (i == 4)
                    phrases = profile.getFeelings();
                else if (i == 5)
                    phrases = profile.getMedicalPhrases();
                else if (i == 6)
                    phrases = profile.getHomePhrases();
                else if (i == 7)
                    phrases = profile.getWorkPhrases();

                // Every text column is given '' explicitly, matching what the read methods turn a
                // null into.
                ContentValues catsValues = new ContentValues();
                catsValues.put("pro_id", new_id);
                catsValues.put("name", array[i]);
                catsValues.put("position", i + 1);
                catsValues.put("phrases", phrases);
                catsValues.put("labels", "");
                catsValues.put("buttoncolor", "");
                catsValues.put("phrasebuttoncolors", "");
                catsValues.put("images", "");
                catsValues.put("sounds", "");
                catsValues.put("extra1", "");
                catsValues.put("extra2", "");
                // Plain insert reports failure through its return value instead of throwing, so a
                // failing category row does not stop the loop or reach the catch.
                db.insert("categories", null, catsValues);
            }

            // The "initdatabase" flag is set to false only after the profile and every category
            // insert have run, so an exception earlier leaves it as it was; commit writes
            // synchronously.
            appPrefs.edit().putBoolean("initdatabase", false).commit();

            // Closing the helper's database here means the next method call reopens it through
            // getWritableDatabase or getReadableDatabase.
            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR in initDatabase: " + e.getMessage();
        }
    }

    //----------------------------------
    // CATEGORIES
    //----------------------------------

    public String deleteCategory(long catId) {
        // Deletes at most one category by id; an id with no row deletes nothing and "OK" is still
        // returned.
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.delete("categories", "_id = " + catId, null);

            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR deleteCategory: " + e.getMessage();
        }
    }

    /**
     * One delete statement per id, outside any transaction, so a failure partway leaves the
     * earlier deletions in place and returns the ERROR string. An empty list deletes nothing and
     * returns "OK".
     */
    public String deleteCategories(List<Long> listIds) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            for (int i = 0; i < listIds.size(); i++) {
                db.delete("categories", "_id = " + listIds.get(i), null);
            }

            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR deleteCategories: " + e.getMessage();
        }
    }

    /**
     * Removes all of one profile's categories but keeps the profile row, whereas deleteProfile
     * removes the profile and, through the cascade, its categories.
     */
    public String deleteCategoriesFromProfile(long pro_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.delete("categories", "pro_id = " + pro_id, null);

            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR deleteCategoriesFromProfile: " + e.getMessage();
        }
    }

    /**
     * Returns the selected profile's category whose extra1 is 'HIS'. The subquery compares pro_id
     * with a single value, so if several profiles are marked 'Y' SQLite uses the first id it
     * finds, and if several categories match only the first row is read.
     */
    public Category getHistoryCategory() {
        SQLiteDatabase db = this.getReadableDatabase();
        Category res = new Category();

        try (Cursor cursor = db.rawQuery("SELECT * FROM categories WHERE pro_id = (SELECT _id FROM profiles WHERE selected = 'Y') AND extra1 = 'HIS'", null)) {
            // If nothing matches, the column reads on the empty cursor throw, the cursor is
            // closed, and the catch returns the blank Category created above.
            cursor.moveToFirst();

            // Indexes follow the onCreate order: 0 _id, 1 pro_id, 2 name, 3 position, 4 phrases, 5
            // labels, 6 buttoncolor, 7 phrasebuttoncolors, 8 images, 9 sounds, 10 extra1, 11
            // extra2. The name is trimmed; a null name throws here and the catch returns the
            // Category with only its id and profile id set.
            res.setId(cursor.getLong(0));
            res.setProfileId(cursor.getLong(1));
            res.setName(cursor.getString(2).trim());
            res.setPosition(cursor.getLong(3));
            // Phrases are passed through as stored and may be null, unlike the columns below.
            res.setPhrases(cursor.getString(4));
            // Each nullable text column becomes "" so callers can call string methods on labels,
            // colors, images, sounds and extras without null checks.
            if (cursor.getString(5) != null)
                res.setLabels(cursor.getString(5));
            else
                res.setLabels("");
            if (cursor.getString(6) != null)
                res.setButtonColor(cursor.getString(6));
            else
                res.setButtonColor("");
            if (cursor.getString(7) != null)
                res.setPhraseButtonColors(cursor.getString(7));
            else
                res.setPhraseButtonColors("");
            if (cursor.getString(8) != null)
                res.setImages(cursor.getString(8));
            else
                res.setImages("");
            if (cursor.getString(9) != null)
                res.setSounds(cursor.getString(9));
            else
                res.setSounds("");
            if (cursor.getString(10) != null)
                res.setExtra1(cursor.getString(10));
            else
                res.setExtra1("");
            if (cursor.getString(11) != null)
                res.setExtra2(cursor.getString(11));
            else
                res.setExtra2("");

            cursor.close();

            // Released on the normal path; the catch closes it as well, so both exits leave the
            // helper closed.
            db.close();

            return res;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return res;
        }
    }

    /**
     * Same column mapping as getHistoryCategory, for one id. A missing id makes the first column
     * read on the empty cursor throw, and the catch returns a Category holding only its default
     * field values.
     */
    public Category getCategory(long catId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Category res = new Category();

        // The cursor is in a try-with-resources block, so it is closed on the exception path too.
        try (Cursor cursor = db.rawQuery("SELECT * FROM categories WHERE _id = " + catId, null)) {
            cursor.moveToFirst();

            res.setId(cursor.getLong(0));
            res.setProfileId(cursor.getLong(1));
            res.setName(cursor.getString(2).trim());
            res.setPosition(cursor.getLong(3));
            res.setPhrases(cursor.getString(4));
            if (cursor.getString(5) != null)
                res.setLabels(cursor.getString(5));
            else
                res.setLabels("");
            if (cursor.getString(6) != null)
                res.setButtonColor(cursor.getString(6));
            else
                res.setButtonColor("");
            if (cursor.getString(7) != null)
                res.setPhraseButtonColors(cursor.getString(7));
            else
                res.setPhraseButtonColors("");
            if (cursor.getString(8) != null)
                res.setImages(cursor.getString(8));
            else
                res.setImages("");
            if (cursor.getString(9) != null)
                res.setSounds(cursor.getString(9));
            else
                res.setSounds("");
            if (cursor.getString(10) != null)
                res.setExtra1(cursor.getString(10));
            else
                res.setExtra1("");
            if (cursor.getString(11) != null)
                res.setExtra2(cursor.getString(11));
            else
                res.setExtra2("");

            cursor.close();

            db.close();

            return res;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return res;
        }
    }

    /**
     * Lists the categories of the profile whose name equals proName exactly, sorted by category
     * name rather than position, with names left untrimmed. An unknown profile name makes the
     * subquery yield NULL, pro_id = NULL matches nothing, and an empty list is returned.
     */
    public List getCategoriesByProfileName(String proName) {
        SQLiteDatabase db = this.getReadableDatabase();
        List list = new ArrayList();

        try {
            // proName is bound as a parameter, so quotes or other characters in a profile name
            // need no escaping.
            Cursor cursor = db.rawQuery("SELECT * FROM categories WHERE pro_id = (SELECT _id FROM profiles WHERE name = ?) ORDER BY name", new String[]{proName});

            // On an empty result moveToFirst fails and isAfterLast reports true, so the loop body
            // never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Category category = new Category();

                // Same index mapping as in getCategory, with labels through extra2 turned from
                // null into "".
                category.setId(cursor.getLong(0));
                category.setProfileId(cursor.getLong(1));
                category.setName(cursor.getString(2));
                category.setPosition(cursor.getLong(3));
                category.setPhrases(cursor.getString(4));

                if (cursor.getString(5) != null)
                    category.setLabels(cursor.getString(5));
                else
                    category.setLabels("");

                if (cursor.getString(6) != null)
                    category.setButtonColor(cursor.getString(6));
                else
                    category.setButtonColor("");

                if (cursor.getString(7) != null)
                    category.setPhraseButtonColors(cursor.getString(7));
                else
                    category.setPhraseButtonColors("");

                if (cursor.getString(8) != null)
                    category.setImages(cursor.getString(8));
                else
                    category.setImages("");

                if (cursor.getString(9) != null)
                    category.setSounds(cursor.getString(9));
                else
                    category.setSounds("");

                if (cursor.getString(10) != null)
                    category.setExtra1(cursor.getString(10));
                else
                    category.setExtra1("");

                if (cursor.getString(11) != null)
                    category.setExtra2(cursor.getString(11));
                else
                    category.setExtra2("");

                // The list is raw but holds only Category objects.
                list.add(category);

                cursor.moveToNext();
            }

            // On an exception this cursor is not reached here; only the database is closed in the
            // catch.
            cursor.close();

            db.close();

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return list;
        }
    }

    /**
     * Copies the phrases and labels of the category catName in the profile named currProfileName
     * into the profile with id selectId, placed after that profile's highest position. Button
     * colors, images, sounds and extras are not copied. When no source category matches, nothing
     * is inserted and "OK" is still returned.
     */
    public String copyCategory(String currProfileName, String catName, long selectId) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // TRIM(name) lets a stored name with surrounding spaces still match; catName itself is
            // compared as given. The source profile is found by name while the target is given by
            // id.
            Cursor cursor = db.rawQuery("SELECT phrases,labels FROM categories WHERE pro_id = (SELECT _id FROM profiles WHERE name = ?) AND TRIM(name) = ?", new String[]{currProfileName, catName});
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();

                // MAX over no rows is NULL, which the SQLite cursor reads as 0 through getLong, so
                // a target with no categories gets position 1; a target whose highest position is
                // 4 gets 5.
                Cursor cursMaxPos = db.rawQuery("SELECT MAX(position) FROM categories WHERE pro_id = " + selectId, null);
                cursMaxPos.moveToFirst();

                long newCatPos = cursMaxPos.getLong(0) + 1;

                cursMaxPos.close();

                ContentValues values = new ContentValues();
                values.put("pro_id", selectId);
                values.put("name", catName);
                values.put("position", newCatPos);
                values.put("phrases", cursor.getString(0));
                values.put("labels", cursor.getString(1));
                // A null labels value in the source is stored as "" in the copy.
                if (cursor.getString(1) != null)
                    values.put("labels", cursor.getString(1));
                else
                    values.put("labels", "");

                // The new row takes the trimmed-match name catName, not the source's stored
                // spelling.
                db.insert("categories", null, values);
            }

            cursor.close();

            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR copyCategory: " + e.getMessage();
        }
    }

    /**
     * COUNT always yields exactly one row, so moveToFirst succeeds even for a profile with no
     * categories and gives 0. An exception also returns the initial 0, so the result alone cannot
     * tell an error from an empty profile.
     */
    public int countCategories(long selectId) {
        SQLiteDatabase db = this.getReadableDatabase();
        int res = 0;

        try {
            Cursor cursor = db.rawQuery("SELECT COUNT(_id) FROM categories WHERE pro_id = " + selectId, null);

            cursor.moveToFirst();

            res = cursor.getInt(0);

            cursor.close();

            db.close();

            return res;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return res;
        }
    }

    /**
     * Returns the selected profile's categories ordered by position, which is the display order
     * kept by updateCategoryPositions and insertOrUpdateCategories. With includeHistory false, any
     * row whose extra1 is "HIS", the one getHistoryCategory looks up, is left out.
     */
    public List getSelectedCategories(boolean includeHistory) {
        SQLiteDatabase db = this.getReadableDatabase();
        List list = new ArrayList();

        try {
            Cursor cursor = db.rawQuery("SELECT * FROM categories WHERE pro_id = (SELECT _id FROM profiles WHERE selected = 'Y') ORDER BY position", null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                // extra1 is read before the Category is built because the filter needs it; a null
                // becomes "" so the equals check never sees null, and the same value is stored in
                // the Category below.
                String extra1Category = "";
                if (cursor.getString(10) != null)
                    extra1Category = cursor.getString(10);
                if (includeHistory == true || (!extra1Category.equals("HIS"))) {
                    Category category = new Category();

                    category.setId(cursor.getLong(0));
                    category.setProfileId(cursor.getLong(1));
                    // Names are not trimmed here, unlike getCategory and getHistoryCategory.
                    category.setName(cursor.getString(2));
                    category.setPosition(cursor.getLong(3));
                    category.setPhrases(cursor.getString(4));

                    if (cursor.getString(5) != null)
                        category.setLabels(cursor.getString(5));
                    else
                        category.setLabels("");

                    if (cursor.getString(6) != null)
                        category.setButtonColor(cursor.getString(6));
                    else
                        category.setButtonColor("");

                    if (cursor.getString(7) != null)
                        category.setPhraseButtonColors(cursor.getString(7));
                    else
                        category.setPhraseButtonColors("");

                    if (cursor.getString(8) != null)
                        category.setImages(cursor.getString(8));
                    else
                        category.setImages("");

                    if (cursor.getString(9) != null)
                        category.setSounds(cursor.getString(9));
                    else
                        category.setSounds("");

                    if (cursor.getString(11) != null)
                        category.setExtra2(cursor.getString(11));
                    else
                        category.setExtra2("");

                    category.setExtra1(extra1Category);

                    list.add(category);
                }

                cursor.moveToNext();
            }

            cursor.close();

            db.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return list;
        }
    }

    //----------------------------------
    // PROFILES
    //----------------------------------

    public Profile getSelectedProfile() {
        SQLiteDatabase db = this.getWritableDatabase();
        Profile res = new Profile();

        try {
            Cursor cursor = db.rawQuery("SELECT _id,name,description,selected FROM profiles WHERE selected = 'Y'", null);
            if (cursor.getCount() == 0) {
                SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                // "xxx" is the fallback when the preference has never been set; it is handed to
                // PhraseProfile as the language.
                String appTaal = appPrefs.getString("apptaal", "xxx");

                PhraseProfile profile = new PhraseProfile(appTaal, context);

                ContentValues values = new ContentValues();
                values.put("name", profile.getProfileName());
                values.put("description", profile.getProfileName());
                values.put("selected", "Y");
                db.insertOrThrow("profiles", null, values);

                cursor.close();
                // The first cursor had no rows, so it is closed before being replaced by a fresh
                // query that sees the new row.
                cursor = db.rawQuery("SELECT _id,name,description,selected FROM profiles WHERE selected = 'Y'", null);
            }

            // If more than one profile is marked 'Y', the first row returned is used.
            cursor.moveToFirst();

            res.setId(cursor.getLong(0));
            res.setName(cursor.getString(1));
            res.setDescription(cursor.getString(2));
            res.setSelected(cursor.getString(3));
            res.setMessage("OK");

            cursor.close();

            db.close();

            return res;
        } catch (Exception e) {
            db.close();
            e.printStackTrace();
            res.setMessage("ERROR getProfileSelected: " + e.getMessage());

            return res;
        }
    }

    /**
     * Returns every profile sorted by name with all thirteen columns mapped by their onCreate
     * index, 0 _id through 12 selected. The settings columns may be null, for example for profiles
     * created by initDatabase, convertPrefsToDb or getSelectedProfile, which set only name,
     * description and selected.
     */
    public ArrayList getProfiles() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList list = new ArrayList();

        try {
            Cursor cursor = db.rawQuery("SELECT * FROM profiles ORDER BY name", null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Profile profile = new Profile();

                profile.setId(cursor.getLong(0));
                profile.setName(cursor.getString(1));
                profile.setDescription(cursor.getString(2));
                profile.setImageLink(cursor.getString(3));
                profile.setAppLanguage(cursor.getString(4));
                profile.setColorScheme(cursor.getString(5));
                profile.setCustomColorScheme(cursor.getString(6));
                profile.setLayoutPrefs(cursor.getString(7));
                profile.setMainActionButtons(cursor.getString(8));
                profile.setFullscreenButtons(cursor.getString(9));
                profile.setSpeechPrefs(cursor.getString(10));
                profile.setOtherSettings(cursor.getString(11));
                profile.setSelected(cursor.getString(12));

                list.add(profile);

                cursor.moveToNext();
            }

            cursor.close();

            db.close();

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return list;
        }
    }

    /**
     * Rewrites the content columns of one category by id. pro_id, position and extra1 are not
     * touched, so this cannot move a category to another profile, reorder it, or change its "HIS"
     * marker. The name is trimmed, and a null name throws and returns the ERROR string.
     */
    public String updateCategoryPhrases(Category objCats) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("name", objCats.getName().trim());
            values.put("phrases", objCats.getPhrases());
            values.put("labels", objCats.getLabels());
            values.put("buttoncolor", objCats.getButtonColor());
            values.put("extra2", objCats.getExtra2());
            values.put("phrasebuttoncolors", objCats.getPhraseButtonColors());
            values.put("images", objCats.getImages());
            values.put("sounds", objCats.getSounds());
            db.update("categories", values, "_id = " + objCats.getId(), null);

            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR updateCategoryPhrases: " + e.getMessage();
        }
    }

    /**
     * Renumbers positions from list order: the element at index 0 gets position 1, index 2 gets 3,
     * so the list must hold the profile's full category set in display order. Name, buttoncolor
     * and extra2 are rewritten too. Updates are separate statements, so a failure midway leaves
     * earlier rows renumbered.
     */
    public String updateCategoryPositions(List<Category> list) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("name", list.get(i).getName().trim());
                values.put("buttoncolor", list.get(i).getButtonColor());
                values.put("extra2", list.get(i).getExtra2());
                values.put("position", i + 1);
                db.update("categories", values, "_id = " + list.get(i).getId(), null);
            }

            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR updateCatPos: " + e.getMessage();
        }
    }

    /**
     * Writes every column from the Category, including the caller's position and extra1, and
     * returns the new row id with "OK". insertOrThrow turns a rejected row, for instance a pro_id
     * with no profile while foreign keys are on, into the catch path and an id of -1.
     */
    public SaveResult insertCategory(Category category) {
        SQLiteDatabase db = this.getWritableDatabase();
        SaveResult saveResult = new SaveResult();

        try {
            ContentValues values = new ContentValues();
            values.put("pro_id", category.getProfileId());
            values.put("name", category.getName().trim());
            values.put("position", category.getPosition());
            values.put("phrases", category.getPhrases());
            values.put("labels", category.getLabels());
            values.put("buttoncolor", category.getButtonColor());
            values.put("phrasebuttoncolors", category.getPhraseButtonColors());
            values.put("images", category.getImages());
            values.put("sounds", category.getSounds());
            values.put("extra1", category.getExtra1());
            values.put("extra2", category.getExtra2());
            long new_id = db.insertOrThrow("categories", null, values);

            db.close();

            saveResult.setId(new_id);
            saveResult.setMessage("OK");
            return saveResult;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            saveResult.setId(-1);
            saveResult.setMessage("ERROR insertCategory: " + e.getMessage());
            return saveResult;
        }
    }

    //COPY ACTION: copy categories from an existing profile to the clean profile
    //DEFAULT ACTION: copy default categories to the new created profile
    public SaveResult insertProfile(Profile profile) {
        // The new profile is stored with selected = "N"; it only becomes active through
        // selectProfile, which then loads the settings columns written here into preferences.
        SQLiteDatabase db = this.getWritableDatabase();
        SaveResult saveResult = new SaveResult();

        try {
            ContentValues values = new ContentValues();
            values.put("name", profile.getName().trim());
            values.put("description", profile.getDescription().trim());
            values.put("selected", "N");
            values.put("apptaal", profile.getAppLanguage());
            values.put("colorscheme", profile.getColorScheme());
            values.put("customcolorscheme", profile.getCustomColorScheme());
            values.put("layoutprefs", profile.getLayoutPrefs());
            values.put("mainactionbuttons", profile.getMainActionButtons());
            values.put("fullscreenbuttons", profile.getFullscreenButtons());
            values.put("speechprefs", profile.getSpeechPrefs());
            values.put("other_settings", profile.getOtherSettings());
            long new_id = db.insertOrThrow("profiles", null, values);

            // "DEFAULT" seeds the new profile from PhraseProfile in its app language. "COPY"
            // duplicates the categories of getCopyFromId. Any other action creates a profile with
            // no categories.
            if (profile.getCreateAction().equals("DEFAULT")) {
                // The language comes from the new profile's app language, not from the speech
                // language used by initDatabase and convertPrefsToDb.
                PhraseProfile phraseProfile = new PhraseProfile(profile.getAppLanguage(), context);

                String strCats = phraseProfile.getCategories();
                String[] array = strCats.split("\\|");

                for (int i = 0; i < array.length; i++) {
                    String phrases = "";
                    // Indexes 0 to 5 pick phrases for every language. Indexes 6 and 7 are filled
                    // only for the five codes tested below; for any other code the seventh and
                    // eighth names still get rows, with empty phrases.
                    if (i == 0)
                        phrases = phraseProfile.getPhrases();
                    else if (i == 1)
                        phrases = phraseProfile.getFoodPhrases();
                    else if (i == 2)
                        phrases = phraseProfile.getWords();
                    else if (i == 3)
                        phrases = phraseProfile.getActivities();
                    else if (i == 4)
                        phrases = phraseProfile.getFeelings();
                    else if (i == 5)
                        phrases = phraseProfile.getMedicalPhrases();

                    if (profile.getAppLanguage().equals("en") || profile.getAppLanguage().equals("de") || profile.getAppLanguage().equals("nl") || profile.getAppLanguage().equals("fr") || profile.getAppLanguage().equals("cs")) {
                        if (i == 6)
                            phrases = phraseProfile.getHomePhrases();
                        else if (i == 7)
                            phrases = phraseProfile.getWorkPhrases();
                    }

                    // Only pro_id, name, position and phrases are set; the other columns stay
                    // NULL, which the read methods turn into "".
                    ContentValues catsValues = new ContentValues();
                    catsValues.put("pro_id", new_id);
                    catsValues.put("name", array[i]);
                    catsValues.put("position", i + 1);
                    catsValues.put("phrases", phrases);

                    db.insert("categories", null, catsValues);
                }
            } else if (profile.getCreateAction().equals("COPY")) {
                // Positions are copied as stored, so the new profile shows its categories in the
                // source's order. extra1 and extra2 are not copied and stay NULL in the new rows.
                Cursor cursor = db.rawQuery("SELECT * FROM categories WHERE pro_id = " + profile.getCopyFromId(), null);

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    cv.put("pro_id", new_id);
                    cv.put("name", cursor.getString(2));
                    // getCopyFromId is concatenated into the query as a number; an id with no
                    // categories gives an empty cursor and the loop does not run.
                    cv.put("position", cursor.getLong(3));
                    cv.put("phrases", cursor.getString(4));
                    if (cursor.getString(5) != null)
                        cv.put("labels", cursor.getString(5));
                    else
                        cv.put("labels", "");
                    if (cursor.getString(6) != null)
                        cv.put("buttoncolor", cursor.getString(6));
                    else
                        cv.put("buttoncolor", "");
                    if (cursor.getString(7) != null)
                        cv.put("phrasebuttoncolors", cursor.getString(7));
                    else
                        cv.put("phrasebuttoncolors", "");
                    if (cursor.getString(8) != null)
                        cv.put("images", cursor.getString(8));
                    else
                        cv.put("images", "");
                    if (cursor.getString(9) != null)
                        cv.put("sounds", cursor.getString(9));
                    else
                        cv.put("sounds", "");

                    db.insert("categories", null, cv);

                    cursor.moveToNext();
                }

                cursor.close();
            }

            db.close();

            saveResult.setId(new_id);
            saveResult.setMessage("OK");
            return saveResult;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            saveResult.setId(-1);
            saveResult.setMessage("ERROR insertProfile: " + e.getMessage());
            return saveResult;
        }
    }

    /**
     * Writes the trimmed name into both name and description, so a separate description is
     * replaced by the name. Settings columns and the selected flag are not touched.
     */
    public String updateProfile(Profile profile) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("name", profile.getName().trim());
            values.put("description", profile.getName().trim());
            db.update("profiles", values, "_id = " + profile.getId(), null);

            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR updateProfile: " + e.getMessage();
        }
    }

    /**
     * Switches the active profile. The target row is set to 'Y' inside a transaction; the current
     * preferences are packed into '|'-joined strings and saved with 'N' into the current profile's
     * row; then the target's stored fields are written into SharedPreferences. The transaction is
     * committed only after all of that, so an exception rolls back both row updates, while
     * preference commits already made stay.
     */
    public String selectProfile(Profile selectProfile, Profile currentProfile, Context context) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // The preferences come from the Context argument, not from the field set in the
            // constructor.
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            db.beginTransaction();

            // profile to select -> selected = Y
            ContentValues values = new ContentValues();
            values.put("selected", "Y");
            // update returns how many rows changed; any count but 1, such as for an id with no
            // row, ends the transaction without marking it successful, so nothing is committed.
            if (db.update("profiles", values, "_id = " + selectProfile.getId(), null) != 1) {
                db.endTransaction();
                db.close();
                return "ERROR selectProfile: update selected profile failed. Please contact support@mail.example";
            } else {
                // Eight fields in a fixed order that the load loop below reads by the same
                // indexes. With every default this gives "L|N|N|180|60|thin|N|false"; the last
                // field is a boolean written as "true" or "false".
                String layoutPrefs = appPrefs.getString("buttonsize", "L") + "|" +
                        appPrefs.getString("buttontextsize", "N") + "|" +
                        appPrefs.getString("catbuttonsize", "N") + "|" +
                        appPrefs.getString("displaysize", "180") + "|" +
                        appPrefs.getString("textsize", "60") + "|" +
                        appPrefs.getString("catbuttonborderlist", "thin") + "|" +
                        appPrefs.getString("actionbuttonsspace", "N") + "|" +
                        appPrefs.getBoolean("actionbuttonsleft", false);

                // Twenty fields, indexes 0 to 19, matching the branches of the load loop: booleans
                // as "true" or "false", the key codes at 9, 10, 11, 13 and 14 and the value at 17
                // as decimal ints, and index 15 as the color text. No stored value may contain '|'
                // or every later field would shift on load.
                String otherPrefs = appPrefs.getBoolean("directspeak", false) + "|" +
                        appPrefs.getBoolean("directspeakclear", false) + "|" +
                        appPrefs.getBoolean("directshow", false) + "|" +
                        appPrefs.getBoolean("undoclear", false) + "|" +
                        appPrefs.getBoolean("autoclear", false) + "|" +
                        appPrefs.getBoolean("autocomplete", false) + "|" +
                        appPrefs.getBoolean("confirmexit", false) + "|" +
                        appPrefs.getBoolean("speakkeyboardcharacter", false) + "|" +
                        appPrefs.getBoolean("speakwordafterspace", false) + "|" +
                        appPrefs.getInt("keycodespeak", 0) + "|" +
                        appPrefs.getInt("keycodeclear", 0) + "|" +
                        appPrefs.getInt("keycodeshow", 0) + "|" +
                        appPrefs.getBoolean("keyboardnavigation", false) + "|" +
                        appPrefs.getInt("keycodeselect", 0) + "|" +
                        appPrefs.getInt("keycodetoggle", 0) + "|" +
                        appPrefs.getString("colorkeyfocus", "#FFFF00") + "|" +
                        appPrefs.getBoolean("enablecustomkeyboard", false) + "|" +
                        appPrefs.getInt("positionkeyboard", 0) + "|" +
                        appPrefs.getBoolean("historyspeak", false) + "|" +
                        appPrefs.getBoolean("historyfullscreen", false);

                // Five fields. With defaults this is "default|xxx|||"; String.split drops trailing
                // empty strings, so loading that gives only ["default", "xxx"], indexes 2 to 4 are
                // never visited, and those preferences keep their current values.
                String speechPrefs = appPrefs.getString("speechlanguage", "default") + "|" +
                        appPrefs.getString("ttsengine", "xxx") + "|" +
                        appPrefs.getString("speechvoice", "") + "|" +
                        appPrefs.getString("speakbuttonmode", "") + "|" +
                        appPrefs.getString("pausebetweensentences", "");

                // save current profile settings
                currentProfile.setAppLanguage(appPrefs.getString("apptaal", "xxx"));
                // The current profile object is filled too, so the caller's instance matches what
                // is written to its row below.
                currentProfile.setColorScheme(appPrefs.getString("colorscheme", "x"));
                currentProfile.setCustomColorScheme(appPrefs.getString("customcolorscheme", "x"));
                currentProfile.setLayoutPrefs(layoutPrefs);
                currentProfile.setMainActionButtons(appPrefs.getString("mainactionbuttons", "xxx"));
                currentProfile.setFullscreenButtons(appPrefs.getString("fullscreenactionbuttons", "xxx"));
                currentProfile.setSpeechPrefs(speechPrefs);
                currentProfile.setOtherSettings(otherPrefs);

                // current profile -> selected = N
                ContentValues values2 = new ContentValues();
                values2.put("selected", "N");
                values2.put("apptaal", currentProfile.getAppLanguage());
                values2.put("colorscheme", currentProfile.getColorScheme());
                values2.put("customcolorscheme", currentProfile.getCustomColorScheme());
                values2.put("layoutprefs", currentProfile.getLayoutPrefs());
                values2.put("mainactionbuttons", currentProfile.getMainActionButtons());
                values2.put("fullscreenbuttons", currentProfile.getFullscreenButtons());
                values2.put("speechprefs", currentProfile.getSpeechPrefs());
                values2.put("other_settings", currentProfile.getOtherSettings());
                // Runs after the target was set to 'Y', so passing the same profile as both
                // arguments would leave that row at 'N'.
                db.update("profiles", values2, "_id = " + currentProfile.getId(), null);

                // Each preference is overwritten only when the target profile holds a value; null
                // columns, as in profiles made without settings, keep the current preferences.
                // Every commit writes synchronously and is outside the database transaction.
                if (selectProfile.getAppLanguage() != null)
                    appPrefs.edit().putString("apptaal", selectProfile.getAppLanguage()).commit();
                if (selectProfile.getColorScheme() != null)
                    appPrefs.edit().putString("colorscheme", selectProfile.getColorScheme()).commit();
                if (selectProfile.getCustomColorScheme() != null)
                    appPrefs.edit().putString("customcolorscheme", selectProfile.getCustomColorScheme()).commit();
                if (selectProfile.getLayoutPrefs() != null) {
                    String strOptions = selectProfile.getLayoutPrefs();
                    // Empty fields are skipped, so a stored "L||N" keeps the current
                    // buttontextsize. Fields past index 7 are ignored, and parseBoolean gives
                    // false for anything other than "true" in any letter case.
                    String[] array = strOptions.split("\\|");

                    for (int i = 0; i < array.length; i++) {
                        if (array[i].length() != 0) {
                            if (i == 0) {
                                appPrefs.edit().putString("buttonsize", array[i]).commit();
                            } else if (i == 1)
                                appPrefs.edit().putString("buttontextsize", array[i]).commit();
                            else if (i == 2)
                                appPrefs.edit().putString("catbuttonsize", array[i]).commit();
                            else if (i == 3)
                                appPrefs.edit().putString("displaysize", array[i]).commit();
                            else if (i == 4)
                                appPrefs.edit().putString("textsize", array[i]).commit();
                            else if (i == 5)
                                appPrefs.edit().putString("catbuttonborderlist", array[i]).commit();
                            else if (i == 6)
                                appPrefs.edit().putString("actionbuttonsspace", array[i]).commit();
                            else if (i == 7)
                                appPrefs.edit().putBoolean("actionbuttonsleft", Boolean.parseBoolean(array[i])).commit();
                        }
                    }
                }

                String mainbuttons = selectProfile.getMainActionButtons();
                // Only a string whose length is exactly 170 or 189, or at least 429, is copied
                // into the preference; any other length keeps the current value.
                if (mainbuttons.length() == 170 || mainbuttons.length() == 189 || mainbuttons.length() >= 429)
                    appPrefs.edit().putString("mainactionbuttons", mainbuttons).commit();

                String fssbuttons = selectProfile.getFullscreenButtons();
                // Only a length of exactly 94 or at least 214 is copied; any other length keeps
                // the current fullscreen buttons.
                if (fssbuttons.length() == 94 || fssbuttons.length() >= 214)
                    appPrefs.edit().putString("fullscreenactionbuttons", fssbuttons).commit();

                if (selectProfile.getSpeechPrefs() != null) {
                    String strOptions = selectProfile.getSpeechPrefs();
                    String[] array = strOptions.split("\\|");

                    for (int i = 0; i < array.length; i++) {
                        if (array[i].length() != 0) {
                            if (i == 0) {
                                appPrefs.edit().putString("speechlanguage", array[i]).commit();
                            } else if (i == 1) {
                                // "xxx" is the default written when no engine was chosen, so it is
                                // not copied back and the current engine stays.
                                if (!array[i].equals("xxx") && !array[i].equals(""))
                                    appPrefs.edit().putString("ttsengine", array[i]).commit();
                            } else if (i == 2) {
                                if (!array[i].equals(""))
                                    appPrefs.edit().putString("speechvoice", array[i]).commit();
                            } else if (i == 3) {
                                if (!array[i].equals(""))
                                    appPrefs.edit().putString("speakbuttonmode", array[i]).commit();
                            } else if (i == 4) {
                                if (!array[i].equals(""))
                                    appPrefs.edit().putString("pausebetweensentences", array[i]).commit();
                            }
                        }
                    }
                }

                if (selectProfile.getOtherSettings() != null) {
                    String strOptions = selectProfile.getOtherSettings();
                    String[] array = strOptions.split("\\|");

                    // Both history flags are reset before parsing, so a stored string with fewer
                    // fields turns them off rather than keeping the current values: an 18-field
                    // string never reaches indexes 18 and 19 and both stay false.
                    appPrefs.edit().putBoolean("historyspeak", false).commit();
                    appPrefs.edit().putBoolean("historyfullscreen", false).commit();

                    for (int i = 0; i < array.length; i++) {
                        if (array[i].length() != 0) {
                            if (i == 0) {
                                appPrefs.edit().putBoolean("directspeak", Boolean.parseBoolean(array[i])).commit();
                            } else if (i == 1)
                                appPrefs.edit().putBoolean("directspeakclear", Boolean.parseBoolean(array[i])).commit();
                            else if (i == 2)
                                appPrefs.edit().putBoolean("directshow", Boolean.parseBoolean(array[i])).commit();
                            else if (i == 3)
                                appPrefs.edit().putBoolean("undoclear", Boolean.parseBoolean(array[i])).commit();
                            else if (i == 4)
                                appPrefs.edit().putBoolean("autoclear", Boolean.parseBoolean(array[i])).commit();
                            else if (i == 5)
                                appPrefs.edit().putBoolean("autocomplete", Boolean.parseBoolean(array[i])).commit();
                            else if (i == 6)
                                appPrefs.edit().putBoolean("confirmexit", Boolean.parseBoolean(array[i])).commit();
                            else if (i == 7)
                                appPrefs.edit().putBoolean("speakkeyboardcharacter", Boolean.parseBoolean(array[i])).commit();
                            else if (i == 8)
                                appPrefs.edit().putBoolean("speakwordafterspace", Boolean.parseBoolean(array[i])).commit();
                            else if (i == 9) {
                                // Key codes are parsed only when SpeechHelper.isNumeric accepts the
                                // field. Otherwise the stored int preference is left unchanged.
                                if (SpeechHelper.isNumeric(array[i]))
                                    appPrefs.edit().putInt("keycodespeak", Integer.parseInt(array[i])).commit();
                            } else if (i == 10) {
                                if (SpeechHelper.isNumeric(array[i]))
                                    appPrefs.edit().putInt("keycodeclear", Integer.parseInt(array[i])).commit();
                            } else if (i == 11) {
                                if (SpeechHelper.isNumeric(array[i]))
                                    appPrefs.edit().putInt("keycodeshow", Integer.parseInt(array[i])).commit();
                            } else if (i == 12)
                                appPrefs.edit().putBoolean("keyboardnavigation", Boolean.parseBoolean(array[i])).commit();
                            else if (i == 13) {
                                if (SpeechHelper.isNumeric(array[i]))
                                    appPrefs.edit().putInt("keycodeselect", Integer.parseInt(array[i])).commit();
                            } else if (i == 14) {
                                if (SpeechHelper.isNumeric(array[i]))
                                    appPrefs.edit().putInt("keycodetoggle", Integer.parseInt(array[i])).commit();
                            } else if (i == 15)
                                appPrefs.edit().putString("colorkeyfocus", array[i]).commit();
                            else if (i == 16)
                                appPrefs.edit().putBoolean("enablecustomkeyboard", Boolean.parseBoolean(array[i])).commit();
                            else if (i == 17) {
                                if (SpeechHelper.isNumeric(array[i]))
                                    appPrefs.edit().putInt("positionkeyboard", Integer.parseInt(array[i])).commit();
                            } else if (i == 18)
                                appPrefs.edit().putBoolean("historyspeak", Boolean.parseBoolean(array[i])).commit();

                            else if (i == 19)
                                appPrefs.edit().putBoolean("historyfullscreen", Boolean.parseBoolean(array[i])).commit();
                        }
                    }
                }

                // Reached only after every preference write above succeeded; this is the single
                // point where both profile updates are committed.
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();

                return "OK";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Ending without setTransactionSuccessful rolls back both profile updates; preferences
            // already committed before the exception are not undone.
            db.endTransaction();
            db.close();
            return "ERROR selectProfile: " + e.getMessage();
        }
    }

    /**
     * Rebuilds profiles and categories from preferences: "categorieen" holds the category names
     * and "woordencat1", "woordencat2" and so on hold each category's phrases. Both tables are
     * wiped first and one selected profile named by PhraseProfile for speechLanguage is created,
     * even when no category names are stored.
     */
    public String convertPrefsToDb(SharedPreferences appPrefs, String speechLanguage) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.delete("profiles", null, null);
            db.delete("categories", null, null);

            // "xxx" marks a missing preference. Before the flag is set, commas act as separators:
            // "Food,Drinks" becomes "Food|Drinks" and yields two categories.
            String allLists = appPrefs.getString("categorieen", "xxx");
            boolean noConversion = appPrefs.getBoolean("conversionverticalbar", false);
            // replace all ',' by '|' and never do this again
            if (noConversion == false)
                allLists = allLists.replace(",", "|");
            PhraseProfile profile = new PhraseProfile(speechLanguage, context);

            ContentValues values = new ContentValues();
            values.put("name", profile.getProfileName());
            values.put("description", profile.getProfileName());
            values.put("selected", "Y");
            long new_id = db.insertOrThrow("profiles", null, values);

            // When the name list is missing or blank, only the empty profile is created and
            // neither preference flag changes, so a later call can still convert.
            if (!allLists.equals("xxx") && allLists.trim().length() != 0) {
                String[] array = allLists.split("\\|");
                for (int i = 0; i < array.length; i++) {
                    // Category i reads key "woordencat" + (i + 1), so the third name uses
                    // "woordencat3". A missing or empty value skips that category, but positions
                    // still follow i + 1, leaving a gap such as 1, 3.
                    String strw = appPrefs.getString("woordencat" + (i + 1), "xxx");

                    if (strw.length() != 0 && !strw.equals("xxx")) {
                        ContentValues catsValues = new ContentValues();
                        catsValues.put("pro_id", new_id);
                        catsValues.put("name", array[i]);
                        catsValues.put("position", i + 1);
                        // replace all ',' by '|' and never do this again
                        if (noConversion == false)
                            strw = strw.replace(",", "|");
                        catsValues.put("phrases", strw);

                        db.insert("categories", null, catsValues);
                    }
                }

                // Set only when a name list was present, after every category insert; an exception
                // earlier leaves both flags unchanged.
                appPrefs.edit().putBoolean("initdatabase", false).commit();

                if (noConversion == false)
                    appPrefs.edit().putBoolean("conversionverticalbar", true).commit();
            }

            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR convPrefsToDB: " + e.getMessage();
        }
    }

    /**
     * Deletes nothing, yet still returns "OK", when the caller passes "Y"; the check uses the
     * argument, not the stored flag. Otherwise the row is removed and, with foreign keys on from
     * onOpen, its categories with it. A null selected throws and returns the ERROR string.
     */
    public String deleteProfile(long proId, String selected) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            if (!selected.equals("Y")) {
                db.delete("profiles", "_id = " + proId, null);
            }

            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR deleteProfile: " + e.getMessage();
        }
    }

    //----------------------------------
    // SPEECH CORRECTIONS
    //----------------------------------

    public SaveResult insertSpeechCorrection(Correction objSpeechCorrections) {
        // Writes all three text columns and returns the new id with "OK", or -1 with the message
        // when insertOrThrow fails.
        SQLiteDatabase db = this.getWritableDatabase();
        SaveResult saveResult = new SaveResult();

        try {
            ContentValues values = new ContentValues();
            values.put("phrase_original", objSpeechCorrections.getPhraseOriginal());
            values.put("phrase_correction", objSpeechCorrections.getPhraseCorrection());
            values.put("show_correction", objSpeechCorrections.getShowCorrection());
            long new_id = db.insertOrThrow("speech_corrections", null, values);

            db.close();

            saveResult.setId(new_id);
            saveResult.setMessage("OK");
            return saveResult;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            saveResult.setId(-1);
            saveResult.setMessage("ERROR insertSpeechCorr: " + e.getMessage());
            return saveResult;
        }
    }

    /**
     * Only the original and corrected text change; show_correction keeps its stored value.
     */
    public String updateSpeechCorrection(Correction objSpeechCorrections) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("phrase_original", objSpeechCorrections.getPhraseOriginal());
            values.put("phrase_correction", objSpeechCorrections.getPhraseCorrection());
            db.update("speech_corrections", values, "_id = " + objSpeechCorrections.getId(), null);

            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR updateSpeechCorr: " + e.getMessage();
        }
    }

    /**
     * Deletes one correction by id; an unknown id deletes nothing and still returns "OK".
     */
    public String deleteSpeechCorrection(long speechCorrectionId) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.delete("speech_corrections", "_id = " + speechCorrectionId, null);

            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR deleteSpeechCorr: " + e.getMessage();
        }
    }

    /**
     * Clears every correction; profiles and categories are not affected.
     */
    public String deleteAllSpeechCorrections() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.delete("speech_corrections", null, null);

            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR deleteAllSpeechCorr: " + e.getMessage();
        }
    }

    /**
     * Sorted by phrase_original with SQLite's default binary collation, so the order is
     * case-sensitive: "Zebra" comes before "apple".
     */
    public List getSpeechCorrections() {
        SQLiteDatabase db = this.getReadableDatabase();
        List list = new ArrayList();

        try {
            Cursor cursor = db.rawQuery("SELECT * FROM speech_corrections ORDER BY phrase_original", null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Correction speechCorrection = new Correction();

                speechCorrection.setId(cursor.getLong(0));
                speechCorrection.setPhraseOriginal(cursor.getString(1));
                speechCorrection.setPhraseCorrection(cursor.getString(2));
                speechCorrection.setShowCorrection(cursor.getString(3));

                list.add(speechCorrection);

                cursor.moveToNext();
            }

            cursor.close();

            db.close();

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return list;
        }
    }

    /**
     * Maps lowercased original text to lowercased correction. Originals that differ only in case
     * collapse to one key, and the row read last wins since HashMap.put overwrites; with no ORDER
     * BY that row is not fixed. A null in either column throws on toLowerCase, and the map built
     * so far is returned.
     */
    public HashMap getSpeechCorrectionsMap() {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap hashSpeechCorrections = new HashMap<String, String>();

        try {
            Cursor cursor = db.rawQuery("SELECT * FROM speech_corrections", null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                hashSpeechCorrections.put(cursor.getString(1).toLowerCase(), cursor.getString(2).toLowerCase());

                cursor.moveToNext();
            }

            cursor.close();

            db.close();

            return hashSpeechCorrections;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return hashSpeechCorrections;
        }
    }

    /**
     * With synchAll true the list is the full ordered set: id 0 marks a new row inserted with
     * empty content, and every row gets its list position, so [id 5, id 0, id 9] gives 5 position
     * 1, the new row 2 and 9 position 3. With synchAll false only elements whose status is "U" are
     * updated and positions are left alone. Rows absent from the list are not deleted.
     */
    public String insertOrUpdateCategories(List<Category> categories, boolean synchAll) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            if (synchAll == true) {
                for (int i = 0; i < categories.size(); i++) {
                    ContentValues values = new ContentValues();

                    // A new category takes only name, color, extra1 and extra2 from the element;
                    // its phrases, labels, images and sounds start empty.
                    if (categories.get(i).getId() == 0) {
                        values.put("pro_id", categories.get(i).getProfileId());
                        values.put("name", categories.get(i).getName().trim());
                        values.put("position", i + 1);
                        values.put("phrases", "");
                        values.put("labels", "");
                        values.put("buttoncolor", categories.get(i).getButtonColor());
                        values.put("phrasebuttoncolors", "");
                        values.put("images", "");
                        values.put("sounds", "");
                        values.put("extra1", categories.get(i).getExtra1());
                        values.put("extra2", categories.get(i).getExtra2());

                        // insertOrThrow ends the loop through the catch; there is no transaction,
                        // so rows written before the failure stay.
                        db.insertOrThrow("categories", null, values);
                    } else {
                        values.put("name", categories.get(i).getName().trim());
                        values.put("position", i + 1);
                        values.put("buttoncolor", categories.get(i).getButtonColor());
                        values.put("extra2", categories.get(i).getExtra2());

                        // Existing rows keep their phrases, labels and extra1; only name,
                        // position, color and extra2 change.
                        db.update("categories", values, "_id = " + categories.get(i).getId(), null);
                    }
                }
            } else {
                for (int i = 0; i < categories.size(); i++) {
                    // A null status is treated as unchanged, so the element is skipped.
                    if (categories.get(i).getStatus() != null && categories.get(i).getStatus().equals("U")) {
                        ContentValues values = new ContentValues();
                        values.put("name", categories.get(i).getName().trim());
                        values.put("buttoncolor", categories.get(i).getButtonColor());
                        values.put("extra2", categories.get(i).getExtra2());
                        db.update("categories", values, "_id = " + categories.get(i).getId(), null);
                    }
                }
            }

            db.close();

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return "ERROR insertupdateCategories: " + e.getMessage();
        }
    }
}
