/*
 * Shows the app's category and history settings screen from a preference XML, relabels each entry
 * in the language stored under "apptaal", and routes taps to other screens or to dialogs that
 * change the speech database. Shared preferences supply the theme, the full-version flag and the
 * screen size read in onCreate, and a "databasechanged" flag is written after each database edit.
 * Tapping the phrases entry runs LoadCategoriesTask, which fills the categories field off the UI
 * thread and then opens a grid dialog whose item positions index that same list. The two history
 * checkboxes create a category tagged "HIS" when one is turned on and offer to delete it once both
 * are off, while the clear-history entry empties its phrases; these actions are refused with a
 * message unless the full-version flag is set. Returning from the upgrade screen with the flag now
 * set restarts the activity, so onCreate rebuilds the screen without the upgrade section.
 */
package nl.norverio.speechassistant;

import app.buttons.SpeechHelper;
import app.galderia.Category;
import app.galderia.SpeechDatabase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CatPreferences extends PreferenceActivity
{
	/**
	 * Opened in onCreate and closed in onDestroy; every dialog and listener below reads and writes
	 * categories through it.
	 */
	private SpeechDatabase database;
	/**
	 * Created in LoadCategoriesTask.onPreExecute and dismissed in its onPostExecute, so it only
	 * holds a dialog while a load is running.
	 */
	private ProgressDialog progressDialog;
	private SharedPreferences preferences;
	/**
	 * Cached copy of the "fullversion" preference, refreshed in onCreate and onActivityResult; the
	 * history listeners check it before changing anything.
	 */
	private boolean fullVersion;
	private PreferenceScreen preferenceScreen;
	private String language;
	/**
	 * Read from the "screeninches" preference (4 when absent) and used for dialog text size and to
	 * choose grid layouts and column widths.
	 */
	private float screenInches;
	private String notAllowedMessage;
	/**
	 * Raw list of Category objects: replaced by LoadCategoriesTask and read by showCategoryGrid,
	 * where a grid position is used as an index into it.
	 */
	private List categories;
	/**
	 * This field and the text fields that follow are filled by the language branch in onCreate, so
	 * any dialog shown before onCreate would get null text.
	 */
	private String categoryGridTitle;
	private String historyTitle;
	private String clearHistoryTitle;
	private String clearHistoryMessage;
	private String deleteCategoryMessage;
	private PreferenceCategory upgradeCategory;
	private Preference categoriesPreference;
	private String cancelButtonText;
	private boolean darkTheme;
	private int maxCategories;

	/**
	 * Starts with an empty list so showCategoryGrid has something to iterate before any load has
	 * replaced it.
	 */
	public CatPreferences()
	{
		fullVersion = false;
		categories = new ArrayList();
	}

	/**
	 * Asks the user to confirm and, on Ok, empties the history category's phrases; Cancel, or
	 * dismissing the cancelable dialog, changes nothing.
	 */
	public void showClearHistoryDialog()
	{
		TextView infoText = new TextView(this);
		infoText.setText(clearHistoryMessage);
		// The size is in dp, and it grows with the screen. For example, a 5-inch
		// screen gives 20 dp.
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(15F + screenInches));
		// Converts 15 dp to pixels, rounding to nearest: at density 2.0, 15 * 2 + 0.5 = 30.5,
		// giving 30 px; at density 1.5, 22.5 + 0.5 = 23 px.
		int dips = 15;
		float scale = getResources().getDisplayMetrics().density;
		int dpAsPixels = (int)(dips * scale + 0.5F);
		infoText.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(clearHistoryTitle);
		alertDialog.setCancelable(true);
		alertDialog.setView(infoText);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which)
			{
				Category historyCategory = database.getHistoryCategory();
				// An id of 0 is treated as "no history category", so nothing is written when none
				// exists.
				if(historyCategory.getId() != 0L)
				{
					// Only the phrase text is cleared; the category itself stays, so the history
					// options keep working.
					historyCategory.setPhrases("");
					database.updateCategoryPhrases(historyCategory);
					// commit() writes synchronously, so the flag is stored before the dialog
					// closes.
					preferences.edit().putBoolean("databasechanged", true).commit();
				}
			}

		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelButtonText, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which)
			{
			}

		});
		// The buttons exist only after show(); getButton returns null before that, which is why
		// the resizing comes afterwards and is null-checked.
		alertDialog.show();
		TextView positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		TextView negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if(positiveButton != null && negativeButton != null)
		{
			positiveButton.setTextSize(18F);
			negativeButton.setTextSize(18F);
		}
	}

	/**
	 * Confirms deletion of the history category with the given id; key is the checkbox preference
	 * whose unchecking led here.
	 */
	public void showDeleteCategoryDialog(final long categoryId, final String key)
	{
		TextView infoText = new TextView(this);
		infoText.setText(deleteCategoryMessage);
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(15F + screenInches));
		int dips = 15;
		float scale = getResources().getDisplayMetrics().density;
		int dpAsPixels = (int)(dips * scale + 0.5F);
		infoText.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(historyTitle);
		alertDialog.setCancelable(true);
		alertDialog.setView(infoText);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which)
			{
				// Deletes by id only; the checkbox that was just unchecked already holds false,
				// because the change listener returned true.
				database.deleteCategory(categoryId);
				preferences.edit().putBoolean("databasechanged", true).commit();
			}

		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelButtonText, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which)
			{
				// Keep the history option switched on and reload the screen
				preferences.edit().putBoolean(key, true).commit();
				// Restarting makes the checkbox redraw from the value just stored, since the
				// listener had already let it show unchecked.
				restartActivity();
			}

		});
		alertDialog.show();
		TextView positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		TextView negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if(positiveButton != null && negativeButton != null)
		{
			positiveButton.setTextSize(18F);
			negativeButton.setTextSize(18F);
		}
	}

	/**
	 * Reopens this screen with the intent that launched it; both overridePendingTransition(0, 0)
	 * calls and FLAG_ACTIVITY_NO_ANIMATION suppress the close and open animations so the reload is
	 * not visible as a transition.
	 */
	public void restartActivity()
	{
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * Shows the loaded categories as a grid of names in a dialog; a tap opens PhrasesList for that
	 * category and leaves the grid dialog open behind it.
	 */
	public void showCategoryGrid()
	{
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(2131230742, null);
		// Names are added in list order, so grid position i always names categories.get(i), which
		// the click handler relies on.
		List categoryNames = new ArrayList();
		for(int i = 0; i < categories.size(); i++)
			categoryNames.add(((Category)categories.get(i)).getName());

		GridView gridView = (GridView)layout.findViewById(2131099821);
		int layout_id;
		// Item layout is chosen by theme and by a 7-inch threshold, giving four cases.
		if(darkTheme)
		{
			if(screenInches < 7F)
				layout_id = 2131230743;
			else
				layout_id = 2131230744;
		} else
		if(screenInches < 7F)
			layout_id = 2131230745;
		else
			layout_id = 2131230746;
		@SuppressWarnings("unchecked")
		ArrayAdapter adapter = new ArrayAdapter(this, layout_id, categoryNames);
		// Column width uses a 6-inch threshold, not 7: a 6.5-inch screen gets the smaller-screen
		// item layout but 130 dp columns, e.g. 130 * 2.0 + 0.5 = 260 px at density 2.0.
		if(screenInches < 6F)
		{
			float scale = getResources().getDisplayMetrics().density;
			gridView.setColumnWidth((int)(100 * scale + 0.5F));
		} else
		{
			float scale = getResources().getDisplayMetrics().density;
			gridView.setColumnWidth((int)(130 * scale + 0.5F));
		}
		gridView.setAdapter(adapter);
		dialog.setView(layout);
		dialog.setTitle(categoryGridTitle);
		// Touching outside does not close the grid; only the Cancel button or the back key does.
		dialog.setCanceledOnTouchOutside(false);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v, int position, long id)
			{
				Intent intent = new Intent(getBaseContext(), PhrasesList.class);
				// The id is passed boxed as a Long under the "catid" key.
				intent.putExtra("catid", Long.valueOf(((Category)categories.get(position)).getId()));
				startActivity(intent);
			}

		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelButtonText, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which)
			{
			}

		});
		dialog.show();
		TextView cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if(cancelButton != null)
			cancelButton.setTextSize(18F);
	}

	/**
	 * Request code 1 is the one upgradeClickListener uses for the upgrade screen. Because of the
	 * &&, fullVersion is refreshed only for that code; when the stored flag is now true, the
	 * activity restarts the same way restartActivity does so onCreate removes the upgrade section.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 1 && (fullVersion = preferences.getBoolean("fullversion", false)))
		{
			Intent intent = getIntent();
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			overridePendingTransition(0, 0);
			startActivity(intent);
		}
	}

	/**
	 * Sets the theme before super.onCreate, because the theme must be in place before any views
	 * are created; then loads the preference XML, relabels entries by language and attaches the
	 * listeners.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		darkTheme = preferences.getBoolean("darkthemesettings", false);
		if(darkTheme)
			setTheme(2131558404);
		else
			setTheme(2131558405);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(2131689473);
		fullVersion = preferences.getBoolean("fullversion", false);
		// The other stored settings fall back to defaults when missing: maxcat 0, apptaal "xxx",
		// screeninches 4.
		maxCategories = preferences.getInt("maxcat", 0);
		language = preferences.getString("apptaal", "xxx");
		screenInches = preferences.getFloat("screeninches", 4F);
		// Preferences are found by the keys used in the XML; a missing key would give null and the
		// setTitle calls below would throw.
		preferenceScreen = (PreferenceScreen)findPreference("preference_screen");
		upgradeCategory = (PreferenceCategory)findPreference("upgrade");
		Preference appUpgrade = findPreference("appupgrade");
		categoriesPreference = findPreference("categories");
		Preference phrases = findPreference("phrases");
		PreferenceCategory catPrefHeader = (PreferenceCategory)findPreference("catprefheader");
		PreferenceCategory wordPrefHeader = (PreferenceCategory)findPreference("wordprefheader");
		PreferenceCategory history = (PreferenceCategory)findPreference("history");
		Preference startKeyboard = findPreference("startkeyboardsettings");
		PreferenceCategory otherHeader = (PreferenceCategory)findPreference("otherheader");
		CheckBoxPreference sort = (CheckBoxPreference)findPreference("sort");
		CheckBoxPreference longPressEdit = (CheckBoxPreference)findPreference("longpressedit");
		CheckBoxPreference putButtonEnabled = (CheckBoxPreference)findPreference("putbuttonenabled");
		CheckBoxPreference speakcategory = (CheckBoxPreference)findPreference("speakcategory");
		CheckBoxPreference historyspeak = (CheckBoxPreference)findPreference("historyspeak");
		CheckBoxPreference historyfullscreen = (CheckBoxPreference)findPreference("historyfullscreen");
		Preference clearHistory = findPreference("clearhistory");
		String footerNote;
		// Each language branch sets the same titles, summaries and dialog strings from its own
		// string resources; any language not matched here, including the default "xxx", falls
		// through to the last branch.
		if(language.equals("nl"))
		{
			footerNote = getString(2131493002);
			notAllowedMessage = getString(2131492989);
			upgradeCategory.setTitle(getString(2131495269));
			appUpgrade.setTitle(getString(2131495309));
			appUpgrade.setSummary(getString(2131495285));
			catPrefHeader.setTitle(getString(2131493410));
			wordPrefHeader.setTitle(getString(2131493468));
			phrases.setTitle(getString(2131493468));
			phrases.setSummary(getString(2131493484));
			categoriesPreference.setTitle(getString(2131493434));
			categoriesPreference.setSummary(getString(2131493418));
			otherHeader.setTitle(getString(2131494488));
			sort.setTitle(getString(2131495070));
			sort.setSummary(getString(2131495062));
			longPressEdit.setTitle(getString(2131494287));
			longPressEdit.setSummary(getString(2131494279));
			putButtonEnabled.setTitle(getString(2131494657));
			putButtonEnabled.setSummary(getString(2131494649));
			speakcategory.setTitle(getString(2131495094));
			speakcategory.setSummary(getString(2131495086));
			startKeyboard.setTitle(getString(2131494223));
			startKeyboard.setSummary(getString(2131494215));
			history.setTitle(getString(2131493966));
			historyspeak.setTitle(getString(2131493998));
			historyspeak.setSummary(getString(2131493990));
			historyfullscreen.setTitle(getString(2131493982));
			historyfullscreen.setSummary(getString(2131493974));
			clearHistory.setTitle(getString(2131493508));
			clearHistory.setSummary(getString(2131493500));
			clearHistoryTitle = getString(2131493508);
			clearHistoryMessage = getString(2131493492);
			deleteCategoryMessage = getString(2131493330);
			categoryGridTitle = getString(2131493362);
			historyTitle = getString(2131493966);
			cancelButtonText = getString(2131493284);
		} else
		if(language.equals("es"))
		{
			footerNote = getString(2131492999);
			notAllowedMessage = getString(2131492986);
			upgradeCategory.setTitle(getString(2131495210));
			appUpgrade.setTitle(getString(2131495306));
			appUpgrade.setSummary(getString(2131495282));
			catPrefHeader.setTitle(getString(2131493407));
			wordPrefHeader.setTitle(getString(2131493465));
			phrases.setTitle(getString(2131493465));
			phrases.setSummary(getString(2131493481));
			categoriesPreference.setTitle(getString(2131493431));
			categoriesPreference.setSummary(getString(2131493415));
			otherHeader.setTitle(getString(2131494485));
			sort.setTitle(getString(2131495067));
			sort.setSummary(getString(2131495059));
			longPressEdit.setTitle(getString(2131494284));
			longPressEdit.setSummary(getString(2131494276));
			putButtonEnabled.setTitle(getString(2131494654));
			putButtonEnabled.setSummary(getString(2131494646));
			speakcategory.setTitle(getString(2131495091));
			speakcategory.setSummary(getString(2131495083));
			startKeyboard.setTitle(getString(2131494220));
			startKeyboard.setSummary(getString(2131494212));
			history.setTitle(getString(2131493963));
			historyspeak.setTitle(getString(2131493995));
			historyspeak.setSummary(getString(2131493987));
			historyfullscreen.setTitle(getString(2131493979));
			historyfullscreen.setSummary(getString(2131493971));
			clearHistory.setTitle(getString(2131493505));
			clearHistory.setSummary(getString(2131493497));
			clearHistoryTitle = getString(2131493505);
			clearHistoryMessage = getString(2131493489);
			deleteCategoryMessage = getString(2131493327);
			categoryGridTitle = getString(2131493359);
			historyTitle = getString(2131493963);
			cancelButtonText = getString(2131493281);
		} else
		if(language.equals("de"))
		{
			footerNote = getString(2131492997);
			notAllowedMessage = getString(2131492984);
			upgradeCategory.setTitle(getString(2131495208));
			appUpgrade.setTitle(getString(2131495304));
			appUpgrade.setSummary(getString(2131495280));
			catPrefHeader.setTitle(getString(2131493405));
			wordPrefHeader.setTitle(getString(2131493463));
			phrases.setTitle(getString(2131493463));
			phrases.setSummary(getString(2131493479));
			categoriesPreference.setTitle(getString(2131493429));
			categoriesPreference.setSummary(getString(2131493413));
			otherHeader.setTitle(getString(2131494483));
			sort.setTitle(getString(2131495065));
			sort.setSummary(getString(2131495057));
			longPressEdit.setTitle(getString(2131494282));
			longPressEdit.setSummary(getString(2131494274));
			putButtonEnabled.setTitle(getString(2131494652));
			putButtonEnabled.setSummary(getString(2131494644));
			speakcategory.setTitle(getString(2131495089));
			speakcategory.setSummary(getString(2131495081));
			startKeyboard.setTitle(getString(2131494218));
			startKeyboard.setSummary(getString(2131494210));
			history.setTitle(getString(2131493961));
			historyspeak.setTitle(getString(2131493993));
			historyspeak.setSummary(getString(2131493985));
			historyfullscreen.setTitle(getString(2131493977));
			historyfullscreen.setSummary(getString(2131493969));
			clearHistory.setTitle(getString(2131493503));
			clearHistory.setSummary(getString(2131493495));
			clearHistoryTitle = getString(2131493503);
			clearHistoryMessage = getString(2131493487);
			deleteCategoryMessage = getString(2131493325);
			categoryGridTitle = getString(2131493357);
			historyTitle = getString(2131493961);
			cancelButtonText = getString(2131493279);
		} else
		if(language.equals("fr"))
		{
			footerNote = getString(2131493000);
			notAllowedMessage = getString(2131492987);
			upgradeCategory.setTitle(getString(2131495219));
			appUpgrade.setTitle(getString(2131495307));
			appUpgrade.setSummary(getString(2131495283));
			catPrefHeader.setTitle(getString(2131493408));
			wordPrefHeader.setTitle(getString(2131493466));
			phrases.setTitle(getString(2131493466));
			phrases.setSummary(getString(2131493482));
			categoriesPreference.setTitle(getString(2131493432));
			categoriesPreference.setSummary(getString(2131493416));
			otherHeader.setTitle(getString(2131494486));
			sort.setTitle(getString(2131495068));
			sort.setSummary(getString(2131495060));
			longPressEdit.setTitle(getString(2131494285));
			longPressEdit.setSummary(getString(2131494277));
			putButtonEnabled.setTitle(getString(2131494655));
			putButtonEnabled.setSummary(getString(2131494647));
			speakcategory.setTitle(getString(2131495092));
			speakcategory.setSummary(getString(2131495084));
			startKeyboard.setTitle(getString(2131494221));
			startKeyboard.setSummary(getString(2131494213));
			history.setTitle(getString(2131493964));
			historyspeak.setTitle(getString(2131493996));
			historyspeak.setSummary(getString(2131493988));
			historyfullscreen.setTitle(getString(2131493980));
			historyfullscreen.setSummary(getString(2131493972));
			clearHistory.setTitle(getString(2131493506));
			clearHistory.setSummary(getString(2131493498));
			clearHistoryTitle = getString(2131493506);
			clearHistoryMessage = getString(2131493490);
			deleteCategoryMessage = getString(2131493328);
			categoryGridTitle = getString(2131493360);
			historyTitle = getString(2131493964);
			cancelButtonText = getString(2131493282);
		} else
		if(language.equals("it"))
		{
			footerNote = getString(2131493001);
			notAllowedMessage = getString(2131492988);
			upgradeCategory.setTitle(getString(2131495252));
			appUpgrade.setTitle(getString(2131495308));
			appUpgrade.setSummary(getString(2131495284));
			catPrefHeader.setTitle(getString(2131493409));
			wordPrefHeader.setTitle(getString(2131493467));
			phrases.setTitle(getString(2131493467));
			phrases.setSummary(getString(2131493483));
			categoriesPreference.setTitle(getString(2131493433));
			categoriesPreference.setSummary(getString(2131493417));
			otherHeader.setTitle(getString(2131494487));
			sort.setTitle(getString(2131495069));
			sort.setSummary(getString(2131495061));
			longPressEdit.setTitle(getString(2131494286));
			longPressEdit.setSummary(getString(2131494278));
			putButtonEnabled.setTitle(getString(2131494656));
			putButtonEnabled.setSummary(getString(2131494648));
			speakcategory.setTitle(getString(2131495093));
			speakcategory.setSummary(getString(2131495085));
			startKeyboard.setTitle(getString(2131494222));
			startKeyboard.setSummary(getString(2131494214));
			history.setTitle(getString(2131493965));
			historyspeak.setTitle(getString(2131493997));
			historyspeak.setSummary(getString(2131493989));
			historyfullscreen.setTitle(getString(2131493981));
			historyfullscreen.setSummary(getString(2131493973));
			clearHistory.setTitle(getString(2131493507));
			clearHistory.setSummary(getString(2131493499));
			clearHistoryTitle = getString(2131493507);
			clearHistoryMessage = getString(2131493491);
			deleteCategoryMessage = getString(2131493329);
			categoryGridTitle = getString(2131493361);
			historyTitle = getString(2131493965);
			cancelButtonText = getString(2131493283);
		} else
		if(language.equals("pt"))
		{
			footerNote = getString(2131493003);
			notAllowedMessage = getString(2131492990);
			upgradeCategory.setTitle(getString(2131495270));
			appUpgrade.setTitle(getString(2131495310));
			appUpgrade.setSummary(getString(2131495286));
			catPrefHeader.setTitle(getString(2131493411));
			wordPrefHeader.setTitle(getString(2131493469));
			phrases.setTitle(getString(2131493469));
			phrases.setSummary(getString(2131493485));
			categoriesPreference.setTitle(getString(2131493435));
			categoriesPreference.setSummary(getString(2131493419));
			otherHeader.setTitle(getString(2131494489));
			sort.setTitle(getString(2131495071));
			sort.setSummary(getString(2131495063));
			longPressEdit.setTitle(getString(2131494288));
			longPressEdit.setSummary(getString(2131494280));
			putButtonEnabled.setTitle(getString(2131494658));
			putButtonEnabled.setSummary(getString(2131494650));
			speakcategory.setTitle(getString(2131495095));
			speakcategory.setSummary(getString(2131495087));
			startKeyboard.setTitle(getString(2131494224));
			startKeyboard.setSummary(getString(2131494216));
			history.setTitle(getString(2131493967));
			historyspeak.setTitle(getString(2131493999));
			historyspeak.setSummary(getString(2131493991));
			historyfullscreen.setTitle(getString(2131493983));
			historyfullscreen.setSummary(getString(2131493975));
			clearHistory.setTitle(getString(2131493509));
			clearHistory.setSummary(getString(2131493501));
			deleteCategoryMessage = getString(2131493331);
			clearHistoryTitle = getString(2131493509);
			clearHistoryMessage = getString(2131493493);
			categoryGridTitle = getString(2131493363);
			historyTitle = getString(2131493967);
			cancelButtonText = getString(2131493285);
		} else
		if(language.equals("cs"))
		{
			footerNote = getString(2131492996);
			notAllowedMessage = getString(2131492983);
			upgradeCategory.setTitle(getString(2131495207));
			appUpgrade.setTitle(getString(2131495303));
			appUpgrade.setSummary(getString(2131495279));
			catPrefHeader.setTitle(getString(2131493404));
			wordPrefHeader.setTitle(getString(2131493462));
			phrases.setTitle(getString(2131493462));
			phrases.setSummary(getString(2131493478));
			categoriesPreference.setTitle(getString(2131493428));
			categoriesPreference.setSummary(getString(2131493412));
			otherHeader.setTitle(getString(2131494482));
			sort.setTitle(getString(2131495064));
			sort.setSummary(getString(2131495056));
			longPressEdit.setTitle(getString(2131494281));
			longPressEdit.setSummary(getString(2131494273));
			putButtonEnabled.setTitle(getString(2131494651));
			putButtonEnabled.setSummary(getString(2131494643));
			speakcategory.setTitle(getString(2131495088));
			speakcategory.setSummary(getString(2131495080));
			startKeyboard.setTitle(getString(2131494217));
			startKeyboard.setSummary(getString(2131494209));
			history.setTitle(getString(2131493960));
			historyspeak.setTitle(getString(2131493992));
			historyspeak.setSummary(getString(2131493984));
			historyfullscreen.setTitle(getString(2131493976));
			historyfullscreen.setSummary(getString(2131493968));
			clearHistory.setTitle(getString(2131493502));
			clearHistory.setSummary(getString(2131493494));
			clearHistoryTitle = getString(2131493502);
			clearHistoryMessage = getString(2131493486);
			deleteCategoryMessage = getString(2131493324);
			categoryGridTitle = getString(2131493356);
			historyTitle = getString(2131493960);
			cancelButtonText = getString(2131493278);
		} else
		{
			// Fallback branch for every unmatched language code.
			footerNote = getString(2131492998);
			notAllowedMessage = getString(2131492985);
			upgradeCategory.setTitle(getString(2131495209));
			appUpgrade.setTitle(getString(2131495305));
			appUpgrade.setSummary(getString(2131495281));
			catPrefHeader.setTitle(getString(2131493406));
			wordPrefHeader.setTitle(getString(2131493464));
			phrases.setTitle(getString(2131493464));
			phrases.setSummary(getString(2131493480));
			categoriesPreference.setTitle(getString(2131493430));
			categoriesPreference.setSummary(getString(2131493414));
			otherHeader.setTitle(getString(2131494484));
			sort.setTitle(getString(2131495066));
			sort.setSummary(getString(2131495058));
			longPressEdit.setTitle(getString(2131494283));
			longPressEdit.setSummary(getString(2131494275));
			putButtonEnabled.setTitle(getString(2131494653));
			putButtonEnabled.setSummary(getString(2131494645));
			speakcategory.setTitle(getString(2131495090));
			speakcategory.setSummary(getString(2131495082));
			startKeyboard.setTitle(getString(2131494219));
			startKeyboard.setSummary(getString(2131494211));
			history.setTitle(getString(2131493962));
			historyspeak.setTitle(getString(2131493994));
			historyspeak.setSummary(getString(2131493986));
			historyfullscreen.setTitle(getString(2131493978));
			historyfullscreen.setSummary(getString(2131493970));
			clearHistory.setTitle(getString(2131493504));
			clearHistory.setSummary(getString(2131493496));
			clearHistoryTitle = getString(2131493504);
			clearHistoryMessage = getString(2131493488);
			deleteCategoryMessage = getString(2131493326);
			categoryGridTitle = getString(2131493358);
			historyTitle = getString(2131493962);
			cancelButtonText = getString(2131493280);
		}
		// Listeners are attached only after all labels are set; the anonymous listener fields were
		// created with the object, but they read fields such as fullVersion and screenInches only
		// when called.
		categoriesPreference = findPreference("categories");
		categoriesPreference.setOnPreferenceClickListener(categoriesClickListener);
		phrases.setOnPreferenceClickListener(loadCategoriesClickListener);
		startKeyboard.setOnPreferenceClickListener(keyboardClickListener);
		historyspeak.setOnPreferenceChangeListener(historyChangeListener);
		historyfullscreen.setOnPreferenceChangeListener(historyChangeListener);
		clearHistory.setOnPreferenceClickListener(clearHistoryClickListener);
		database = new SpeechDatabase(getApplicationContext());
		appUpgrade.setOnPreferenceClickListener(upgradeClickListener);
		// Reads the flag again and, with the full version, removes the whole upgrade section from
		// the screen.
		if(fullVersion = preferences.getBoolean("fullversion", false))
			preferenceScreen.removePreference(upgradeCategory);
		// The speak-category checkbox is kept only when the language is "fr".
		if(!language.equals("fr"))
			otherHeader.removePreference(speakcategory);
		// Without the full version the footer note is appended on a new line to the history
		// heading, and single-line titles are turned off so that second line is shown.
		if(!fullVersion)
		{
			history.setTitle((new StringBuilder()).append(history.getTitle()).append("\n").append(footerNote).toString());
			history.setSingleLineTitle(false);
		}
		try
		{
			// Looks up the screen's ListView by a fixed id; if it is not found, the null reference
			// throws and is only logged, so the screen still opens with the default divider.
			ListView lv = (ListView)findViewById(0x102000a);
			lv.setDivider(new ColorDrawable(0xff444444));
			// The divider height is 1 pixel, not 1 dp.
			lv.setDividerHeight(1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onDestroy()
	{
		// Closes the database before super.onDestroy(); no listener here uses it after that.
		database.close();
		super.onDestroy();
	}

	/**
	 * Listener fields are initialised when the object is constructed, so they exist before
	 * onCreate attaches them.
	 */
	Preference.OnPreferenceClickListener upgradeClickListener = new Preference.OnPreferenceClickListener() {

		public boolean onPreferenceClick(Preference preference)
		{
			Intent intent = new Intent(getBaseContext(), Upgrade.class);
			// Starts the upgrade screen with request code 1, which onActivityResult checks for.
			startActivityForResult(intent, 1);
			return true;
		}

	};
	Preference.OnPreferenceClickListener categoriesClickListener = new Preference.OnPreferenceClickListener() {

		public boolean onPreferenceClick(Preference preference)
		{
			Intent intent = new Intent(getBaseContext(), CategoriesList.class);
			startActivity(intent);
			return true;
		}

	};
	Preference.OnPreferenceClickListener loadCategoriesClickListener = new Preference.OnPreferenceClickListener() {

		public boolean onPreferenceClick(Preference preference)
		{
			// A new task is made per tap, because an AsyncTask instance can be executed only once.
			LoadCategoriesTask loadCategoriesTask = new LoadCategoriesTask();
			loadCategoriesTask.execute(new Void[0]);
			return true;
		}

	};
	Preference.OnPreferenceClickListener keyboardClickListener = new Preference.OnPreferenceClickListener() {

		public boolean onPreferenceClick(Preference preference)
		{
			Intent intent = new Intent(getBaseContext(), KeyboardPreferences.class);
			startActivity(intent);
			return true;
		}

	};
	/**
	 * Handles both history checkboxes. Returning false rejects the change, so the checkbox keeps
	 * its old value; returning true lets the new value be stored.
	 */
	Preference.OnPreferenceChangeListener historyChangeListener = new Preference.OnPreferenceChangeListener() {

		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			if(!fullVersion)
			{
				// Non-full users see the not-allowed message and the checkbox does not change.
				SpeechHelper.showInfoDialog(CatPreferences.this, 14, screenInches, notAllowedMessage, "");
				return false;
			}
			// newValue is the Boolean the checkbox is about to store.
			boolean isChecked = ((Boolean)newValue).booleanValue();
			long categoryId = 0L;
			boolean foundCategory = false;
			// A list of its own, not the categories field: LoadCategoriesTask may still be
			// replacing that field on its thread, and the category grid reads only that task's list.
			List categories = database.getSelectedCategories(true);
			// The history category is recognised by its code "HIS"
			for(int i = 0; i < categories.size(); i++)
				if(((Category)categories.get(i)).getExtra1().equals("HIS"))
				{
					// If more than one category carries "HIS", the last one in the list wins.
					categoryId = ((Category)categories.get(i)).getId();
					foundCategory = true;
				}

			// Turning an option on when a history category already exists changes nothing in the
			// database.
			if(isChecked && !foundCategory)
			{
				long profileId = database.getSelectedProfile().getId();
				Category historyCategory = new Category();
				historyCategory.setProfileId(profileId);
				historyCategory.setName(historyTitle);
				// The new history category is put at index 1 of the list (first in an empty list)
				// and given position 1 before the whole list is written back.
				historyCategory.setPosition(1L);
				historyCategory.setExtra1("HIS");
				// The whole list is written back in one call, so the existing categories are saved
				// too, with their order after the insert.
				categories.add(Math.min(1, categories.size()), historyCategory);
				String result = database.insertOrUpdateCategories(categories, true);
				// Any result other than "OK" is shown to the user as message text; the
				// "databasechanged" flag is set either way.
				if(!result.equals("OK"))
					SpeechHelper.showInfoDialog(CatPreferences.this, 15, screenInches, result, "");
				CatPreferences.this.preferences.edit().putBoolean("databasechanged", true).commit();
			} else
			if(!isChecked && foundCategory)
			{
				// Reads the stored value of the other history checkbox, because this checkbox's
				// new value is not saved until the listener returns.
				boolean historystayvisible = false;
				if(preference.getKey().equals("historyspeak"))
					historystayvisible = preferences.getBoolean("historyfullscreen", false);
				else
					historystayvisible = preferences.getBoolean("historyspeak", false);
				// Example: unchecking historyspeak while historyfullscreen is still true keeps the
				// category and shows no dialog; only when both are off is deletion offered.
				if(!historystayvisible)
					showDeleteCategoryDialog(categoryId, preference.getKey());
			}
			return true;
		}

	};
	/**
	 * Always returns true so the tap counts as handled, whether the dialog or the refusal message
	 * was shown.
	 */
	Preference.OnPreferenceClickListener clearHistoryClickListener = new Preference.OnPreferenceClickListener() {

		public boolean onPreferenceClick(Preference preference)
		{
			if(!fullVersion)
				SpeechHelper.showInfoDialog(CatPreferences.this, 14, screenInches, notAllowedMessage, "");
			else
				showClearHistoryDialog();
			return true;
		}

	};

	/**
	 * Raw AsyncTask: onPreExecute shows the progress dialog on the UI thread, doInBackground loads
	 * the categories on a worker thread, and onPostExecute closes the dialog and shows the grid
	 * back on the UI thread.
	 */
	private class LoadCategoriesTask extends AsyncTask
	{

		protected Void loadCategories(Void... params)
		{
			// Replaces the shared field from the worker thread; false is passed here while the
			// history listener passes true, and what that argument selects is decided inside
			// SpeechDatabase.
			categories = database.getSelectedCategories(false);
			return null;
		}

		protected void onCategoriesLoaded(Void result)
		{
			// Runs even if the user cancelled the progress dialog, since nothing cancels the task,
			// so the grid still opens once loading finishes.
			progressDialog.dismiss();
			showCategoryGrid();
		}

		protected Object doInBackground(Object params[])
		{
			// The cast works because execute(new Void[0]) passes that Void[] array itself as the
			// varargs array.
			return loadCategories((Void[])params);
		}

		protected void onPostExecute(Object result)
		{
			onCategoriesLoaded((Void)result);
		}

		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(CatPreferences.this);
			progressDialog.setCancelable(true);
			progressDialog.show();
			// The custom layout replaces the dialog's default content after it is shown.
			progressDialog.setContentView(2131230784);
		}

	}

}
