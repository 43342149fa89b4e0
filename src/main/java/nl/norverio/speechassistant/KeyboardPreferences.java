/*
 * Shows the keyboard preference screen in the user's chosen theme and language, loading one of
 * several preference XML resources picked by the "apptaal" code, with English as the fallback. The
 * "positionkeyboard" entry opens a grid dialog of numbers built from the "catposlasttext"
 * preference. Tapping a number stores its zero-based index under "positionkeyboard" in the default
 * shared preferences. The same dialog opens at once when the starting intent carries a true
 * "positionkeyboard" extra.
 */
package nl.norverio.speechassistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import app.buttons.NumberAdapter;

public class KeyboardPreferences extends PreferenceActivity {

	SharedPreferences preferences;
	private float screenInches;	
	private String languageCode;
	private String dialogTitle;
	private String cancelButtonText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The theme must be applied before super.onCreate so the preference views are built with
		// it.
		boolean darkTheme = preferences.getBoolean("darkthemesettings", false);
		if (darkTheme){
			setTheme(R.style.SpeechAssistantDarkTheme);
		}else{
			setTheme(R.style.SpeechAssistantLightTheme);
		}
		super.onCreate(savedInstanceState);
		screenInches = preferences.getFloat("screeninches", 1.0f);

		languageCode = preferences.getString("apptaal", "xxx");		
		// Each language branch loads its own preference XML together with the dialog title and
		// cancel label used later by positionClickListener; unknown codes, including the "xxx"
		// default, get English.
		if (languageCode.equals("nl")) {
			addPreferencesFromResource(R.xml.preferences_nl);			
			cancelButtonText = getString(R.string.global_cancel_button_title_nl);
			dialogTitle = getString(R.string.preferences_insert_title_nl);
		} else if (languageCode.equals("es")) {
			addPreferencesFromResource(R.xml.preferences_es);			
			cancelButtonText = getString(R.string.global_cancel_button_title_es);
			dialogTitle = getString(R.string.preferences_insert_title_es);
		} else if (languageCode.equals("de")) {
			addPreferencesFromResource(R.xml.preferences_de);			
			cancelButtonText = getString(R.string.global_cancel_button_title_de);
			dialogTitle = getString(R.string.preferences_insert_title_de);
		} else if (languageCode.equals("fr")) {
			addPreferencesFromResource(R.xml.preferences_fr);			
			cancelButtonText = getString(R.string.global_cancel_button_title_fr);
			dialogTitle = getString(R.string.preferences_insert_title_fr);
		} else if (languageCode.equals("it")) {
			addPreferencesFromResource(R.xml.preferences_it);			
			cancelButtonText = getString(R.string.global_cancel_button_title_it);
			dialogTitle = getString(R.string.preferences_insert_title_it);
		} else if (languageCode.equals("pt")) {
			addPreferencesFromResource(R.xml.preferences_pt);			
			cancelButtonText = getString(R.string.global_cancel_button_title_pt);
			dialogTitle = getString(R.string.preferences_insert_title_pt);
		} else if (languageCode.equals("cs")) {
			addPreferencesFromResource(R.xml.preferences_cs);			
			cancelButtonText = getString(R.string.global_cancel_button_title_cs);
			dialogTitle = getString(R.string.preferences_insert_title_cs);						
		} else {
			addPreferencesFromResource(R.xml.preferences_en);			
			cancelButtonText = getString(R.string.global_cancel_button_title_en);
			dialogTitle = getString(R.string.preferences_insert_title_en);
		}
		
		// Each preference XML must contain a "positionkeyboard" entry, since the listener is
		// attached without a null check.
		Preference positionPreference = findPreference("positionkeyboard");
		positionPreference.setOnPreferenceClickListener(positionClickListener);
		// Started from General's Keyboard position row, the choice opens at once
		if (getIntent().getBooleanExtra("positionkeyboard", false)) {
			positionClickListener.onPreferenceClick(positionPreference);
		}

		// Divider styling sits in a catch, so a missing or differently typed list view only prints
		// a stack trace instead of stopping the screen.
		try{
			ListView list = (ListView) findViewById(android.R.id.list);
			list.setDivider(new ColorDrawable(0xFF444444));
			list.setDividerHeight(2);
		} catch (Exception e){
			e.printStackTrace();
		}		
	}

	/**
	 * Builds and shows a fresh dialog on every click, so the grid always reflects the current
	 * "catposlasttext" value; returning true marks the click as handled.
	 */
	Preference.OnPreferenceClickListener positionClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			final AlertDialog positionDialog;
			AlertDialog.Builder builder = new AlertDialog.Builder(KeyboardPreferences.this);
			positionDialog = builder.create();

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View listLayout = inflater.inflate(R.layout.custom_number_list, null);

			// Offers two more positions than the stored count: with "catposlasttext" at 4 the grid
			// shows 1 through 6, and with the default of 1 it shows 1 to 3.
			int number = preferences.getInt("catposlasttext", 1) + 2;
			Integer[] items = new Integer[number];
			for (int i=0; i<number; i++){
				items[i] = i+1;
			}
			NumberAdapter dialogAdapter = new NumberAdapter(KeyboardPreferences.this, items, screenInches);
			GridView listView = (GridView) listLayout.findViewById(R.id.lsNumbers);
			listView.setAdapter(dialogAdapter);
			float density = 0;
			// Grid column width grows with the screen, at 50, 60 or 70dp, converted to pixels with
			// rounding.
			if (screenInches < 6){
				density = getResources().getDisplayMetrics().density;
				listView.setColumnWidth((int) ((50 * density) + 0.5f));
			} else if (screenInches < 9){
				density = getResources().getDisplayMetrics().density;
				listView.setColumnWidth((int) ((60 * density) + 0.5f));
			} else {
				density = getResources().getDisplayMetrics().density;
				listView.setColumnWidth((int) ((70 * density) + 0.5f));
			}

			positionDialog.setView(listLayout);
			positionDialog.setTitle(dialogTitle);
			positionDialog.setCanceledOnTouchOutside(false);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id){
					// Stores the zero-based grid index, so tapping the label 1 saves 0; commit
					// writes synchronously before the dialog closes.
					preferences.edit().putInt("positionkeyboard", position).commit();
					positionDialog.cancel();
				}				
			});

			// The empty listener is enough because the dialog dismisses itself after a button
			// press.
			positionDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			positionDialog.show();

			// The dialog creates its buttons only when shown, so the cancel button is looked up
			// after show(), and the null check covers a dialog without one.
			Button button = positionDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			if (button != null){
				button.setTextSize(18);
			}

			return true;
		}
	};
}
