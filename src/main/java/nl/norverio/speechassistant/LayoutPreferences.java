/*
 * Builds a layout settings screen from a language-specific preference XML and locks several
 * options unless a full-version flag in shared preferences is set. Listeners on single preferences
 * show a locked-feature dialog, open the upgrade or color screens, restart the activity, or open a
 * dialog that edits a toolbar button configuration. That configuration is a '|'-joined string
 * stored under one key per screen part. showActionButtonsDialog checks it, falls back to a
 * built-in default, passes the parsed list to ToolbarButtonAdapter and writes it back on Ok.
 * onCreate fills prefs, the screen metrics and the localized strings that every listener and
 * dialog reads.
 */
package nl.norverio.speechassistant;

import app.buttons.SpeechHelper;
import app.buttons.ToolbarButtonAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class LayoutPreferences extends PreferenceActivity {
	/**
	 * Default shared preferences, set first in onCreate and used by every listener and dialog for
	 * reads and commits.
	 */
	private SharedPreferences prefs;
	private String language;
	private String titleSuffix;
	private String dialogMessage;
	private String listDialogTitle;
	private String headerText;
	private String infoHtml;
	private String alertTitle;
	private String cancelButtonText;
	private PreferenceScreen screen;
	private PreferenceCategory upgradeCategory;
	/**
	 * Read from the "screeninches" preference with default 4; picks text sizes and the dialog
	 * width band.
	 */
	private float screenInches;
	/**
	 * Multiplies the fixed dialog widths; default 1 from the "scalewidth" preference.
	 */
	private float scaleWidth;
	/**
	 * Display density used to turn dp padding into pixels.
	 */
	private float density;
	/**
	 * Reloaded from "fullversion" in onCreate and onActivityResult; each lock check below reads
	 * this copy, not the preference.
	 */
	private boolean fullVersion = false;
	private boolean darkTheme;

	private String actionButtonsConfig; // '|' separated entries, each a comma separated
										// description of one button
	private ArrayList actionButtonList;
	/**
	 * "Y" or "N". It is "N" when the stored config has a SETT entry whose character 5 is 'N'. The
	 * Ok handler compares it with the new state to decide whether to show the restart notice.
	 */
	private String restartOnSettingChange;

	/**
	 * Rejects a value change on a locked preference by returning false, which leaves the stored
	 * value as it was, and explains why in an info dialog. In the full version it accepts every
	 * change.
	 */
	Preference.OnPreferenceChangeListener lockedChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference arg0, Object arg1) {
			if (fullVersion)
				return true;

			SpeechHelper.showInfoDialog(LayoutPreferences.this, 14, screenInches, dialogMessage, "");
			return false;
		}
	};

	/**
	 * Request code 1 must match the check in onActivityResult, which rereads the full-version flag
	 * when the upgrade screen returns.
	 */
	Preference.OnPreferenceClickListener upgradeClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference arg0) {
			Intent upgradeIntent = new Intent(getBaseContext(), Upgrade.class);
			startActivityForResult(upgradeIntent, 1);

			return true;
		}
	};

	Preference.OnPreferenceClickListener customColorClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference arg0) {
			if (!fullVersion)
				SpeechHelper.showInfoDialog(LayoutPreferences.this, 14, screenInches, dialogMessage, "");
			else {
				Intent customColorIntent = new Intent(getBaseContext(), CustomColor.class);
				startActivity(customColorIntent);
			}
			return true;
		}
	};

	Preference.OnPreferenceClickListener mainButtonsClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference arg0) {
			if (!fullVersion)
				SpeechHelper.showInfoDialog(LayoutPreferences.this, 14, screenInches, dialogMessage, "");
			else {
				showActionButtonsDialog("MAIN");
			}
			return true;
		}
	};

	Preference.OnPreferenceClickListener fullscreenButtonsClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference arg0) {
			if (!fullVersion)
				SpeechHelper.showInfoDialog(LayoutPreferences.this, 14, screenInches, dialogMessage, "");
			else {
				showActionButtonsDialog("FULLSCREEN");
			}
			return true;
		}
	};

	/**
	 * Accepts the theme change only in the full version, then restarts, because the theme is
	 * applied only in onCreate before super.onCreate.
	 */
	Preference.OnPreferenceChangeListener darkThemeChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference arg0, Object arg1) {
			if (!fullVersion) {
				SpeechHelper.showInfoDialog(LayoutPreferences.this, 14, screenInches, dialogMessage, "");
				return false;
			}

			restartActivity();

			return true;
		}
	};

	/**
	 * Relaunches this activity with its own intent, with animations off, so a new onCreate reloads
	 * the theme and preference layout.
	 */
	public void restartActivity() {
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();

		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	public void showInfoDialog() {
		TextView tvInfo = new TextView(this);
		tvInfo.setText(Html.fromHtml(infoHtml));
		// The size grows with the screen: with screenInches 4 it is 18 dip, and with 7.5 the int
		// cast gives 21.
		tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (14 + screenInches));

		if (darkTheme)
			tvInfo.setTextColor(getResources().getColor(R.color.hgn_textColor_d));
		else
			tvInfo.setTextColor(getResources().getColor(R.color.hgn_textColor_l));

		// Converts 20 dp to pixels with rounding: a density of 2.0 gives 40.5, truncated to 40.
		int padding = (int) ((density * 20) + 0.5f);
		tvInfo.setPadding(padding, 0, padding, 0);

		AlertDialog infoDialog = new AlertDialog.Builder(this).create();
		infoDialog.setTitle(alertTitle);
		infoDialog.setView(tvInfo);
		// Not cancelable, so only the Ok button closes the notice.
		infoDialog.setCancelable(false);
		infoDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// The buttons exist only once the dialog is shown, so the size change comes after show()
		// and is guarded against null.
		infoDialog.show();
		TextView okBut = (TextView) infoDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (okBut != null)
			okBut.setTextSize(18);
	}

	/**
	 * screenPart "MAIN" selects the main toolbar config, and any other value selects the
	 * fullscreen one. Each entry is 42 characters: a 4-letter code at 0-3, single letters at 5, 7,
	 * 9, 35, 37, 39 and 41, and three 7-character '#' values between them.
	 */
	public void showActionButtonsDialog(String screenPart) {
		String preference;
		String defaultButtonsConfig;
		int minimumConfigLength;
		int noOfButtons;

		if (screenPart.equals("MAIN")) {
			preference = "mainactionbuttons";
			defaultButtonsConfig = "CLEA,Y,I,Y,#FF0000,#9CAABE,#000000,N,R,N,X|SPEA,Y,I,Y,#0003A0,#9CAABE,#000000,N,R,N,X|CLEW,Y,I,Y,#2952A3,#9CAABE,#000000,N,R,N,X|SHOW,Y,I,Y,#33668B,#9CAABE,#000000,N,R,N,X|SAVE,Y,I,Y,#0071C3,#9CAABE,#000000,N,R,N,X|SETT,Y,I,Y,#616161,#9CAABE,#000000,N,R,N,X|EDIT,Y,I,Y,#CEE6E3,#9CAABE,#000000,N,R,N,X|SEND,Y,I,Y,#088074,#9CAABE,#000000,N,R,N,X|SOUN,N,I,Y,#015100,#9CAABE,#000000,N,R,N,X|ROTA,N,I,Y,#33668B,#9CAABE,#000000,N,R,N,X|KEYB,N,I,Y,#19537C,#9CAABE,#000000,N,R,N,X|CLOS,N,I,Y,#FF0000,#9CAABE,#000000,N,R,N,X|USER,Y,I,Y,#33668B,#9CAABE,#000000,N,R,N,X";
			// 13 entries of 42 characters plus 12 separators gives 13*42+12 = 558, the exact
			// length of the default.
			minimumConfigLength = 558;
			noOfButtons = 13;
		} else {
			preference = "fullscreenactionbuttons";
			defaultButtonsConfig = "SOUN,Y,I,Y,#015100,#9CAABE,#000000,N,R,N,X|VOLU,Y,I,Y,#0047A1,#9CAABE,#000000,N,R,N,X|SPEA,Y,I,Y,#0003A0,#9CAABE,#000000,N,R,N,X|SEND,Y,I,Y,#088074,#9CAABE,#000000,N,R,N,X|ROTA,N,I,Y,#33668B,#9CAABE,#000000,N,R,N,X|CLOS,Y,I,Y,#FF0000,#9CAABE,#000000,N,R,N,X";
			// 6 entries of 42 characters plus 5 separators gives 6*42+5 = 257, the default's
			// length.
			minimumConfigLength = 257;
			noOfButtons = 6;
		}

		// A missing key returns "xxx", whose length 3 is below either minimum, so the default is
		// stored at once.
		actionButtonsConfig = prefs.getString(preference, "xxx");
		if (actionButtonsConfig.length() < minimumConfigLength) {
			actionButtonsConfig = defaultButtonsConfig;
			prefs.edit().putString(preference, defaultButtonsConfig).commit();
		}
		actionButtonList = new ArrayList<String>(Arrays.asList(actionButtonsConfig.split("\\|")));

		// Starts at "Y" and drops to "N" only if the loop finds a SETT entry with 'N' at position
		// 5.
		restartOnSettingChange = "Y";

		boolean error = false;
		int buttonCount = 0;
		String barcodes = "";

		for (int n = 0; n < actionButtonList.size(); n++) {
			// A short entry is an error at once; the positions below would be read past its end.
			if (((String) actionButtonList.get(n)).length() < 42) {
				error = true;
				break;
			}

			// Counts an entry only if its code does not already appear in the joined codes. A
			// repeated code therefore makes buttonCount smaller than noOfButtons, and a longer
			// list with new codes makes it larger.
			if (!barcodes.contains(((String) actionButtonList.get(n)).substring(0, 4)))
				++buttonCount;
			barcodes += ((String) actionButtonList.get(n)).substring(0, 4);

			if (((String) actionButtonList.get(n)).charAt(5) != 'Y' && ((String) actionButtonList.get(n)).charAt(5) != 'N')
				error = true;

			if (((String) actionButtonList.get(n)).charAt(7) != 'T' && ((String) actionButtonList.get(n)).charAt(7) != 'I')
				error = true;

			if (((String) actionButtonList.get(n)).charAt(9) != 'N' && ((String) actionButtonList.get(n)).charAt(9) != 'Y')
				error = true;

			if (((String) actionButtonList.get(n)).substring(0, 4).equals("SETT"))
				if (((String) actionButtonList.get(n)).charAt(5) == 'N') {
					restartOnSettingChange = "N";
				}

			if (((String) actionButtonList.get(n)).charAt(35) != 'N' && ((String) actionButtonList.get(n)).charAt(35) != 'L')
				error = true;

			if (((String) actionButtonList.get(n)).charAt(37) != 'B' && ((String) actionButtonList.get(n)).charAt(37) != 'R')
				error = true;

			if (((String) actionButtonList.get(n)).charAt(39) != 'N' && ((String) actionButtonList.get(n)).charAt(39) != 'L')
				error = true;
		}

		// Any wrong count or bad letter replaces the whole stored config with the default and
		// re-parses it, so the adapter always gets the default or a config that passed these
		// checks.
		if (buttonCount != noOfButtons || error) {
			actionButtonsConfig = defaultButtonsConfig;
			prefs.edit().putString(preference, defaultButtonsConfig).commit();
			actionButtonList = new ArrayList<String>(Arrays.asList(actionButtonsConfig.split("\\|")));
		}

		TextView tvInfo = new TextView(this);
		tvInfo.setText(headerText);
		tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		if (darkTheme)
			tvInfo.setTextColor(getResources().getColor(R.color.hgn_textColor_d));
		else
			tvInfo.setTextColor(getResources().getColor(R.color.hgn_textColor_l));

		// Replaces the 19 dip size set above, so only 15 or 17 dip ever takes effect.
		if (screenInches < 6)
			tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		else
			tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

		int padding = (int) ((density * 10) + 0.5f);
		tvInfo.setPadding(padding, padding, padding, padding);

		ListView buttonListView = new ListView(this);
		// The adapter is given the same list object that the Ok handler later reads back.
		buttonListView.setAdapter(new ToolbarButtonAdapter(this, actionButtonList, density, screenPart));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(tvInfo);
		layout.addView(buttonListView);

		builder.setView(layout);
		builder.setTitle(listDialogTitle);

		final AlertDialog dialog = builder.create();
		// These final copies let the anonymous Ok handler use values chosen in the branch above.
		final String finalPreference = preference;
		final int finalMinimumConfigLength = minimumConfigLength;
		final int finalNoOfButtons = noOfButtons;

		// Ok joins the list back into a '|'-separated string and repeats the distinct-code count.
		// It saves only when the length reaches the minimum and the count matches, and otherwise
		// leaves the stored config untouched.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				int buttonCount = 0;
				String barcodes = "";
				// Clears the shared field so the loop rebuilds it from scratch; the field keeps
				// this rebuilt value even when it is not saved.
				actionButtonsConfig = "";
				String restrt = "Y";

				for (int n = 0; n < actionButtonList.size(); n++) {
					if (!barcodes.contains(((String) actionButtonList.get(n)).substring(0, 4)))
						++buttonCount;
					barcodes += ((String) actionButtonList.get(n)).substring(0, 4);

					actionButtonsConfig += (String) actionButtonList.get(n);
					if (n < actionButtonList.size() - 1)
						actionButtonsConfig += "|";
					if (((String) actionButtonList.get(n)).substring(0, 4).equals("SETT"))
						if (((String) actionButtonList.get(n)).charAt(5) == 'N') {
							restrt = "N";
						}
				}

				if (actionButtonsConfig.length() >= finalMinimumConfigLength && buttonCount == finalNoOfButtons)
					prefs.edit().putString(finalPreference, actionButtonsConfig).commit();

				// The restart notice appears only when the SETT entry changes from a state other
				// than 'N' to 'N' during this dialog.
				if (restartOnSettingChange.equals("Y") && restrt.equals("N")) {
					showInfoDialog();
				}
			}
		});

		// Cancel does nothing, so nothing is saved.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dialog.show();
		TextView okBut = (TextView) dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		TextView cancelBut = (TextView) dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

		if (okBut != null && cancelBut != null) {
			if (screenInches < 6) {
				okBut.setTextSize(17);
				cancelBut.setTextSize(17);
			} else {
				okBut.setTextSize(18);
				cancelBut.setTextSize(18);
			}
		}

		// Below 6 inches the dialog keeps its default width. Below 9 it is 600*scaleWidth pixels
		// and above that 500*scaleWidth: with scaleWidth 1.5 the middle band gives 900.
		if (screenInches < 6) {
		} else if (screenInches < 9)
			dialog.getWindow().setLayout((int) (600 * scaleWidth), LayoutParams.WRAP_CONTENT);
		else
			dialog.getWindow().setLayout((int) (500 * scaleWidth), LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Only request code 1, the upgrade screen, is handled. If the flag is now set, the activity
	 * restarts as in restartActivity so the locked layout is rebuilt unlocked.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			fullVersion = prefs.getBoolean("fullversion", false);
			if (fullVersion) {
				Intent intent = getIntent();
				overridePendingTransition(0, 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();

				overridePendingTransition(0, 0);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// The theme must be set before super.onCreate so the activity's views are built with it.
		darkTheme = prefs.getBoolean("darkthemesettings", false);
		if (darkTheme)
			setTheme(R.style.Theme_DarkTheme);
		else
			setTheme(R.style.Theme_LightTheme);

		super.onCreate(savedInstanceState);
		fullVersion = prefs.getBoolean("fullversion", false);

		// Picks the preference XML and localized strings by the "apptaal" value. Any value outside
		// the seven listed codes, including the "xxx" default, uses the unsuffixed resources.
		language = prefs.getString("apptaal", "xxx");
		if (language.equals("nl")) {
			addPreferencesFromResource(R.xml.preferences_layout_nl);

			titleSuffix = getString(R.string.layout_pref_title_append_nl);
			dialogMessage = getString(R.string.layout_pref_dialog_message_nl);
			listDialogTitle = getString(R.string.dialog_actionbuttons_message_nl);
			headerText = getString(R.string.dialog_info_actionbuttons_onderschrift_nl);
			infoHtml = getString(R.string.dialog_info_restart_html_nl);
			alertTitle = getString(R.string.dialog_infotitle_nl);
			cancelButtonText = getString(R.string.cancel_button_nl);
		} else if (language.equals("es")) {
			addPreferencesFromResource(R.xml.preferences_layout_es);

			titleSuffix = getString(R.string.layout_pref_title_append_es);
			dialogMessage = getString(R.string.layout_pref_dialog_message_es);
			listDialogTitle = getString(R.string.dialog_actionbuttons_message_es);
			headerText = getString(R.string.dialog_info_actionbuttons_onderschrift_es);
			infoHtml = getString(R.string.dialog_info_restart_html_es);
			alertTitle = getString(R.string.dialog_infotitle_es);
			cancelButtonText = getString(R.string.cancel_button_es);
		} else if (language.equals("de")) {
			addPreferencesFromResource(R.xml.preferences_layout_de);

			titleSuffix = getString(R.string.layout_pref_title_append_de);
			dialogMessage = getString(R.string.layout_pref_dialog_message_de);
			listDialogTitle = getString(R.string.dialog_actionbuttons_message_de);
			headerText = getString(R.string.dialog_info_actionbuttons_onderschrift_de);
			infoHtml = getString(R.string.dialog_info_restart_html_de);
			alertTitle = getString(R.string.dialog_infotitle_de);
			cancelButtonText = getString(R.string.cancel_button_de);
		} else if (language.equals("fr")) {
			addPreferencesFromResource(R.xml.preferences_layout_fr);

			titleSuffix = getString(R.string.layout_pref_title_append_fr);
			dialogMessage = getString(R.string.layout_pref_dialog_message_fr);
			listDialogTitle = getString(R.string.dialog_actionbuttons_message_fr);
			headerText = getString(R.string.dialog_info_actionbuttons_onderschrift_fr);
			infoHtml = getString(R.string.dialog_info_restart_html_fr);
			alertTitle = getString(R.string.dialog_infotitle_fr);
			cancelButtonText = getString(R.string.cancel_button_fr);
		} else if (language.equals("it")) {
			addPreferencesFromResource(R.xml.preferences_layout_it);

			titleSuffix = getString(R.string.layout_pref_title_append_it);
			dialogMessage = getString(R.string.layout_pref_dialog_message_it);
			listDialogTitle = getString(R.string.dialog_actionbuttons_message_it);
			headerText = getString(R.string.dialog_info_actionbuttons_onderschrift_it);
			infoHtml = getString(R.string.dialog_info_restart_html_it);
			alertTitle = getString(R.string.dialog_infotitle_it);
			cancelButtonText = getString(R.string.cancel_button_it);
		} else if (language.equals("pt")) {
			addPreferencesFromResource(R.xml.preferences_layout_pt);

			titleSuffix = getString(R.string.layout_pref_title_append_pt);
			dialogMessage = getString(R.string.layout_pref_dialog_message_pt);
			listDialogTitle = getString(R.string.dialog_actionbuttons_message_pt);
			headerText = getString(R.string.dialog_info_actionbuttons_onderschrift_pt);
			infoHtml = getString(R.string.dialog_info_restart_html_pt);
			alertTitle = getString(R.string.dialog_infotitle_pt);
			cancelButtonText = getString(R.string.cancel_button_pt);
		} else if (language.equals("cs")) {
			addPreferencesFromResource(R.xml.preferences_layout_cs);

			titleSuffix = getString(R.string.layout_pref_title_append_cs);
			dialogMessage = getString(R.string.layout_pref_dialog_message_cs);
			listDialogTitle = getString(R.string.dialog_actionbuttons_message_cs);
			headerText = getString(R.string.dialog_info_actionbuttons_onderschrift_cs);
			infoHtml = getString(R.string.dialog_info_restart_html_cs);
			alertTitle = getString(R.string.dialog_infotitle_cs);
			cancelButtonText = getString(R.string.cancel_button_cs);
		} else {
			addPreferencesFromResource(R.xml.preferences_layout);

			titleSuffix = getString(R.string.layout_pref_title_append);
			dialogMessage = getString(R.string.layout_pref_dialog_message);
			listDialogTitle = getString(R.string.dialog_actionbuttons_message);
			headerText = getString(R.string.dialog_info_actionbuttons_onderschrift);
			infoHtml = getString(R.string.dialog_info_restart_html);
			alertTitle = getString(R.string.dialog_infotitle);
			cancelButtonText = getString(R.string.cancel_button);
		}

		screenInches = prefs.getFloat("screeninches", 4);
		scaleWidth = prefs.getFloat("scalewidth", 1);
		density = getResources().getDisplayMetrics().density;

		Preference pref;
		// customcolor, darkthemesettings, appupgrade and the non-full-version keys below are used
		// without a null check, so every layout variant must define them.
		pref = findPreference("customcolor");
		pref.setOnPreferenceClickListener(customColorClickListener);

		pref = findPreference("mainactionbuttons");
		if (pref != null)
			pref.setOnPreferenceClickListener(mainButtonsClickListener);

		pref = findPreference("fullscreenactionbuttons");
		if (pref != null)
			pref.setOnPreferenceClickListener(fullscreenButtonsClickListener);

		Preference darkThemeOption = findPreference("darkthemesettings");
		darkThemeOption.setOnPreferenceChangeListener(darkThemeChangeListener);

		screen = (PreferenceScreen) findPreference("preference_screen");
		upgradeCategory = (PreferenceCategory) findPreference("upgrade");

		pref = (Preference) findPreference("appupgrade");
		pref.setOnPreferenceClickListener(upgradeClickListener);

		// Reassigns fullVersion from the preference. A full version drops the whole upgrade
		// category, while other versions keep it.
		if (!(fullVersion = prefs.getBoolean("fullversion", false))) {
		} else
			screen.removePreference(upgradeCategory);

		if (!fullVersion) {
			pref = (Preference) findPreference("actionbuttonsleft");
			pref.setOnPreferenceChangeListener(lockedChangeListener);

			PreferenceCategory actionButtonCategory = (PreferenceCategory) findPreference("action_buttons");
			ListPreference colorSchemePref = (ListPreference) findPreference("colorscheme");
			// With no title, the list dialog opens with the locked-feature message padded by blank
			// lines.
			colorSchemePref.setDialogTitle("");
			colorSchemePref.setDialogMessage("\n" + dialogMessage + "\n");

			PreferenceCategory colorCategory = (PreferenceCategory) findPreference("colors");
			// Without the full version the dark theme switch is removed from the colors category
			// entirely.
			colorCategory.removePreference(darkThemeOption);

			pref = (Preference) findPreference("extrarotatedfield");
			pref.setOnPreferenceChangeListener(lockedChangeListener);

			pref = (Preference) findPreference("autolistundertextbox");
			pref.setOnPreferenceChangeListener(lockedChangeListener);

			PreferenceCategory otherSettingsCategory = (PreferenceCategory) findPreference("other_settings");
			// Each category title gains the suffix on a new line. Turning off single-line titles
			// lets that second line show instead of being cut off.
			actionButtonCategory.setTitle(actionButtonCategory.getTitle() + "\n" + titleSuffix);
			colorCategory.setTitle(colorCategory.getTitle() + "\n" + titleSuffix);
			otherSettingsCategory.setTitle(otherSettingsCategory.getTitle() + "\n" + titleSuffix);

			actionButtonCategory.setSingleLineTitle(false);
			colorCategory.setSingleLineTitle(false);
			otherSettingsCategory.setSingleLineTitle(false);
		}

		// Styles the list dividers. Any exception is caught and printed, for example if the list
		// view is not found, so onCreate still finishes.
		try {
			ListView lv = (ListView) findViewById(android.R.id.list);
			ColorDrawable divColor = new ColorDrawable(Color.DKGRAY);
			lv.setDivider(divColor);
			lv.setDividerHeight(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
