package nl.norverio.speechassistant;

import app.buttons.ColorGridAdapter;
import app.buttons.SpeechHelper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class GeneralPreferences extends PreferenceActivity {
	
	/**
	 * Default shared preferences, read and written by every handler. Key codes, flags and colours
	 * live here rather than in fields, so each dialog reads the latest stored values when it
	 * opens.
	 */
	private SharedPreferences prefs;
	/**
	 * Read from "fullversion" in onCreate and again in onActivityResult. It decides which
	 * preferences are shown and which letter is appended to versionName.
	 */
	private boolean fullVersion = false;
	/**
	 * Set once in onCreate. It chooses the activity theme, the dialog text colours and the spinner
	 * item layout.
	 */
	private boolean darkTheme;
	private Preference upgradePreference;
	private PreferenceCategory generalCategory;
	/**
	 * Localized strings filled in onCreate by the language branch. Every branch sets all twenty of
	 * these strings, so each dialog opened later finds them set.
	 */
	private String upgradeMessage, feedbackSubject, versionName, appLanguage, cancelLabel, noneLabel;
	private String functionKeysTitle, functionKeysLabel, speakLabel, clearLabel, showLabel;
	private String keyNavTitle, keyNavLabel, keyNavDescription, functionKeySuffix, navKeySuffix, conflictTitle, conflictMessage;
	private String selectKeyLabel, toggleKeyLabel, extraKeyLabel, colorDialogTitle;
	/**
	 * Read from preferences with defaults 4 and 1. screenInches picks text sizes and layout
	 * thresholds; scaleWidth multiplies pixel widths in the colour picker.
	 */
	private float screenInches, scaleWidth;
	
	/**
	 * Set to this in onCreate and passed to SpeechHelper from the anonymous listeners, where this
	 * would refer to the listener object instead of the activity.
	 */
	private Context context;
	/**
	 * Assigned each time the navigation dialog opens. showColorPicker repaints it after a colour
	 * is picked, so the picker relies on this dialog having set it.
	 */
	private Button colorButton;
	
	/**
	 * Applies the theme first, because setTheme has to run before super.onCreate creates any
	 * views. It then loads the preference XML and labels for the stored language, attaches the
	 * handlers, and reshapes the screen for the full or limited version.
	 */
	@SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Preferences are read before the theme is applied, since the theme choice depends on the
		// stored dark-theme flag.
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		darkTheme = prefs.getBoolean("darkthemesettings", false);
		if (darkTheme){
	        setTheme(R.style.preferences_dark);
	    } else {
	        setTheme(R.style.preferences_light);
	    }
		
		super.onCreate(savedInstanceState);
        
        // The default "xxx" matches no branch, so an unset language falls through to the English
        // resources in the final else.
        appLanguage = prefs.getString("apptaal","xxx");
        if (appLanguage.equals("nl")){
        	// Each branch loads its own preference XML and the same twenty labels with the
        	// matching suffix. A new language needs its own branch that sets every one of them.
        	addPreferencesFromResource(R.xml.preferences_nl);
        	upgradeMessage = getString(R.string.upgrademessage_nl);
        	feedbackSubject = getString(R.string.feedbackformsubject_nl)+" "+getString(R.string.appname_nl);
        	cancelLabel = getString(R.string.cancelbutton_nl);
        	functionKeysTitle = getString(R.string.functionkeys_title_nl);
        	functionKeysLabel = getString(R.string.functionkeys_nl);
        	speakLabel = getString(R.string.speakkey_nl);
        	clearLabel = getString(R.string.clearkey_nl);
        	showLabel = getString(R.string.showkey_nl);
        	noneLabel = getString(R.string.none_nl);
        	conflictTitle = getString(R.string.keyconflict_title_nl);
        	conflictMessage = getString(R.string.keyconflict_message_nl);
        	keyNavTitle = getString(R.string.keynavigation_title_nl);
        	keyNavLabel = getString(R.string.keynavigation_nl);
        	keyNavDescription = getString(R.string.keynavigation_description_nl);
        	navKeySuffix = getString(R.string.key_nl);
        	functionKeySuffix = getString(R.string.function_nl);
        	selectKeyLabel = getString(R.string.selectkey_nl);
        	toggleKeyLabel = getString(R.string.toggledictationkey_nl);
        	extraKeyLabel = getString(R.string.extrakey_nl);
        	colorDialogTitle = getString(R.string.colordialog_title_nl);
        } else if (appLanguage.equals("es")){
        	addPreferencesFromResource(R.xml.preferences_es);
        	upgradeMessage = getString(R.string.upgrademessage_es);
        	feedbackSubject = getString(R.string.feedbackformsubject_es)+" "+getString(R.string.appname_es);
        	cancelLabel = getString(R.string.cancelbutton_es);
        	functionKeysTitle = getString(R.string.functionkeys_title_es);
        	functionKeysLabel = getString(R.string.functionkeys_es);
        	speakLabel = getString(R.string.speakkey_es);
        	clearLabel = getString(R.string.clearkey_es);
        	showLabel = getString(R.string.showkey_es);
        	noneLabel = getString(R.string.none_es);
        	conflictTitle = getString(R.string.keyconflict_title_es);
        	conflictMessage = getString(R.string.keyconflict_message_es);
        	keyNavTitle = getString(R.string.keynavigation_title_es);
        	keyNavLabel = getString(R.string.keynavigation_es);
        	keyNavDescription = getString(R.string.keynavigation_description_es);
        	navKeySuffix = getString(R.string.key_es);
        	functionKeySuffix = getString(R.string.function_es);
        	selectKeyLabel = getString(R.string.selectkey_es);
        	toggleKeyLabel = getString(R.string.toggledictationkey_es);
        	extraKeyLabel = getString(R.string.extrakey_es);
        	colorDialogTitle = getString(R.string.colordialog_title_es);
        } else if (appLanguage.equals("de")){
        	addPreferencesFromResource(R.xml.preferences_de);
        	upgradeMessage = getString(R.string.upgrademessage_de);
        	feedbackSubject = getString(R.string.feedbackformsubject_de)+" "+getString(R.string.appname_de);
        	cancelLabel = getString(R.string.cancelbutton_de);
        	functionKeysTitle = getString(R.string.functionkeys_title_de);
        	functionKeysLabel = getString(R.string.functionkeys_de);
        	speakLabel = getString(R.string.speakkey_de);
        	clearLabel = getString(R.string.clearkey_de);
        	showLabel = getString(R.string.showkey_de);
        	noneLabel = getString(R.string.none_de);
        	conflictTitle = getString(R.string.keyconflict_title_de);
        	conflictMessage = getString(R.string.keyconflict_message_de);
        	keyNavTitle = getString(R.string.keynavigation_title_de);
        	keyNavLabel = getString(R.string.keynavigation_de);
        	keyNavDescription = getString(R.string.keynavigation_description_de);
        	navKeySuffix = getString(R.string.key_de);
        	functionKeySuffix = getString(R.string.function_de);
        	selectKeyLabel = getString(R.string.selectkey_de);
        	toggleKeyLabel = getString(R.string.toggledictationkey_de);
        	extraKeyLabel = getString(R.string.extrakey_de);
        	colorDialogTitle = getString(R.string.colordialog_title_de);
        } else if (appLanguage.equals("fr")){
        	addPreferencesFromResource(R.xml.preferences_fr);
        	upgradeMessage = getString(R.string.upgrademessage_fr);
        	feedbackSubject = getString(R.string.feedbackformsubject_fr)+" "+getString(R.string.appname_fr);
        	cancelLabel = getString(R.string.cancelbutton_fr);
        	functionKeysTitle = getString(R.string.functionkeys_title_fr);
        	functionKeysLabel = getString(R.string.functionkeys_fr);
        	speakLabel = getString(R.string.speakkey_fr);
        	clearLabel = getString(R.string.clearkey_fr);
        	showLabel = getString(R.string.showkey_fr);
        	noneLabel = getString(R.string.none_fr);
        	conflictTitle = getString(R.string.keyconflict_title_fr);
        	conflictMessage = getString(R.string.keyconflict_message_fr);
        	keyNavTitle = getString(R.string.keynavigation_title_fr);
        	keyNavLabel = getString(R.string.keynavigation_fr);
        	keyNavDescription = getString(R.string.keynavigation_description_fr);
        	navKeySuffix = getString(R.string.key_fr);
        	functionKeySuffix = getString(R.string.function_fr);
        	selectKeyLabel = getString(R.string.selectkey_fr);
        	toggleKeyLabel = getString(R.string.toggledictationkey_fr);
        	extraKeyLabel = getString(R.string.extrakey_fr);
        	colorDialogTitle = getString(R.string.colordialog_title_fr);
        } else if (appLanguage.equals("it")){
        	addPreferencesFromResource(R.xml.preferences_it);
        	upgradeMessage = getString(R.string.upgrademessage_it);
        	feedbackSubject = getString(R.string.feedbackformsubject_it)+" "+getString(R.string.appname_it);
        	cancelLabel = getString(R.string.cancelbutton_it);
        	functionKeysTitle = getString(R.string.functionkeys_title_it);
        	functionKeysLabel = getString(R.string.functionkeys_it);
        	speakLabel = getString(R.string.speakkey_it);
        	clearLabel = getString(R.string.clearkey_it);
        	showLabel = getString(R.string.showkey_it);
        	noneLabel = getString(R.string.none_it);
        	conflictTitle = getString(R.string.keyconflict_title_it);
        	conflictMessage = getString(R.string.keyconflict_message_it);
        	keyNavTitle = getString(R.string.keynavigation_title_it);
        	keyNavLabel = getString(R.string.keynavigation_it);
        	keyNavDescription = getString(R.string.keynavigation_description_it);
        	navKeySuffix = getString(R.string.key_it);
        	functionKeySuffix = getString(R.string.function_it);
        	selectKeyLabel = getString(R.string.selectkey_it);
        	toggleKeyLabel = getString(R.string.toggledictationkey_it);
        	extraKeyLabel = getString(R.string.extrakey_it);
        	colorDialogTitle = getString(R.string.colordialog_title_it);
        } else if (appLanguage.equals("pt")){
        	addPreferencesFromResource(R.xml.preferences_pt);
        	upgradeMessage = getString(R.string.upgrademessage_pt);
        	feedbackSubject = getString(R.string.feedbackformsubject_pt)+" "+getString(R.string.appname_pt);
        	cancelLabel = getString(R.string.cancelbutton_pt);
        	functionKeysTitle = getString(R.string.functionkeys_title_pt);
        	functionKeysLabel = getString(R.string.functionkeys_pt);
        	speakLabel = getString(R.string.speakkey_pt);
        	clearLabel = getString(R.string.clearkey_pt);
        	showLabel = getString(R.string.showkey_pt);
        	noneLabel = getString(R.string.none_pt);
        	conflictTitle = getString(R.string.keyconflict_title_pt);
        	conflictMessage = getString(R.string.keyconflict_message_pt);
        	keyNavTitle = getString(R.string.keynavigation_title_pt);
        	keyNavLabel = getString(R.string.keynavigation_pt);
        	keyNavDescription = getString(R.string.keynavigation_description_pt);
        	navKeySuffix = getString(R.string.key_pt);
        	functionKeySuffix = getString(R.string.function_pt);
        	selectKeyLabel = getString(R.string.selectkey_pt);
        	toggleKeyLabel = getString(R.string.toggledictationkey_pt);
        	extraKeyLabel = getString(R.string.extrakey_pt);
        	colorDialogTitle = getString(R.string.colordialog_title_pt);
        } else if (appLanguage.equals("cs")){
        	addPreferencesFromResource(R.xml.preferences_cs);
        	upgradeMessage = getString(R.string.upgrademessage_cs);
        	feedbackSubject = getString(R.string.feedbackformsubject_cs)+" "+getString(R.string.appname_cs);
        	cancelLabel = getString(R.string.cancelbutton_cs);
        	functionKeysTitle = getString(R.string.functionkeys_title_cs);
        	functionKeysLabel = getString(R.string.functionkeys_cs);
        	speakLabel = getString(R.string.speakkey_cs);
        	clearLabel = getString(R.string.clearkey_cs);
        	showLabel = getString(R.string.showkey_cs);
        	noneLabel = getString(R.string.none_cs);
        	conflictTitle = getString(R.string.keyconflict_title_cs);
        	conflictMessage = getString(R.string.keyconflict_message_cs);
        	keyNavTitle = getString(R.string.keynavigation_title_cs);
        	keyNavLabel = getString(R.string.keynavigation_cs);
        	keyNavDescription = getString(R.string.keynavigation_description_cs);
        	navKeySuffix = getString(R.string.key_cs);
        	functionKeySuffix = getString(R.string.function_cs);
        	selectKeyLabel = getString(R.string.selectkey_cs);
        	toggleKeyLabel = getString(R.string.toggledictationkey_cs);
        	extraKeyLabel = getString(R.string.extrakey_cs);
        	colorDialogTitle = getString(R.string.colordialog_title_cs);
        } else {
        	addPreferencesFromResource(R.xml.preferences_en);
        	upgradeMessage = getString(R.string.upgrademessage_en);
        	feedbackSubject = getString(R.string.feedbackformsubject_en)+" "+getString(R.string.appname_en);
        	cancelLabel = getString(R.string.cancelbutton_en);
        	functionKeysTitle = getString(R.string.functionkeys_title_en);
        	functionKeysLabel = getString(R.string.functionkeys_en);
        	speakLabel = getString(R.string.speakkey_en);
        	clearLabel = getString(R.string.clearkey_en);
        	showLabel = getString(R.string.showkey_en);
        	noneLabel = getString(R.string.none_en);
        	conflictTitle = getString(R.string.keyconflict_title_en);
        	conflictMessage = getString(R.string.keyconflict_message_en);
        	keyNavTitle = getString(R.string.keynavigation_title_en);
        	keyNavLabel = getString(R.string.keynavigation_en);
        	keyNavDescription = getString(R.string.keynavigation_description_en);
        	navKeySuffix = getString(R.string.key_en);
        	functionKeySuffix = getString(R.string.function_en);
       		selectKeyLabel = getString(R.string.selectkey_en);
        	toggleKeyLabel = getString(R.string.toggledictationkey_en);
        	extraKeyLabel = getString(R.string.extrakey_en);
        	colorDialogTitle = getString(R.string.colordialog_title_en);
        }
        
        // findPreference returns null when a key is absent from the loaded XML, so every
        // language's XML has to define each key used here and below.
        findPreference("apptaal").setOnPreferenceChangeListener(languageChangeListener);
        findPreference("keyboardshortcuts").setOnPreferenceClickListener(shortcutsListener);
        findPreference("keyboardnavigation").setOnPreferenceClickListener(navigationListener);
        // This entry gets an intent instead of a handler, and the framework starts
        // KeyboardPreferences with the "positionkeyboard" extra when it is clicked.
        findPreference("positionkeyboard").setIntent(new Intent(this, KeyboardPreferences.class).putExtra("positionkeyboard", true));
        findPreference("hidesoftkeyboard").setOnPreferenceChangeListener(hideKeyboardListener);
        findPreference("feedback").setOnPreferenceClickListener(feedbackListener);
        findPreference("about").setOnPreferenceClickListener(aboutListener);
        
        generalCategory = (PreferenceCategory)findPreference("general_settings");
        upgradePreference = (Preference)findPreference("appupgrade"); 
        upgradePreference.setOnPreferenceClickListener(upgradeClickListener);
        
        // Read after the listeners are attached and before the screen is reshaped, because the
        // layout below depends on it.
        fullVersion = prefs.getBoolean("fullversion", false);
        
        Preference autoCompletePreference, textBoxesPreference, imagesPreference;
        autoCompletePreference = (Preference)findPreference("autocomplete"); 
        textBoxesPreference = (Preference)findPreference("numberoftabs");
        imagesPreference = (Preference)findPreference("showimagesintextbox");
        
        // Lets the title of the text-box count preference wrap over several lines.
        textBoxesPreference.setSingleLineTitle(false);
        // In the full version the upgrade entry is dropped and the three extra preferences move
        // into the general category. Orders 7, 8 and 9 place autocomplete before the text-box
        // count and images, and the whole upgrade category is then removed from the root screen.
        if (fullVersion){
            generalCategory.removePreference(upgradePreference);
            generalCategory.addPreference(textBoxesPreference);
            generalCategory.addPreference(autoCompletePreference);
            generalCategory.addPreference(imagesPreference);
            
            autoCompletePreference.setOrder(7);
            textBoxesPreference.setOrder(8);
            imagesPreference.setOrder(9);
            
            PreferenceScreen screen = (PreferenceScreen)findPreference("preference_screen");
            PreferenceCategory upgradeCategory = (PreferenceCategory)findPreference("available_full_version");
            screen.removePreference(upgradeCategory);
        } else {
	        // In the limited version the three preferences stay visible, but
	        // upgradeRequiredListener refuses every change to them and shows the upgrade message
	        // instead.
	        autoCompletePreference.setOnPreferenceChangeListener(upgradeRequiredListener);
	        textBoxesPreference.setOnPreferenceChangeListener(upgradeRequiredListener);
	        imagesPreference.setOnPreferenceChangeListener(upgradeRequiredListener);
        }

        try
        {
        	// Takes the package version name, or an empty string if the lookup fails. A one-letter
        	// suffix then marks full ("f") or limited ("l") builds, so a version name V is
        	// reported as Vf or Vl.
        	versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        	versionName = "";
        }
        if (fullVersion == true){
        	versionName = versionName + "f";
        } else {
        	versionName = versionName + "l";
        }
        
        // The defaults 4 and 1 apply when these values were never stored.
        screenInches = prefs.getFloat("screeninches", 4);
        scaleWidth = prefs.getFloat("scalewidth", 1);
        context = this;
        
        // Restyles the list divider as a 2 px opaque dark grey line. Any failure, such as a
        // missing list view, is printed and ignored so the screen still opens.
        try {
	        ListView lv = (ListView) findViewById(android.R.id.list);
	        ColorDrawable division = new ColorDrawable(0xFF444444);
	        lv.setDivider(division);
	        lv.setDividerHeight(2);
	    } catch (Exception e){
	    	e.printStackTrace();
	    }
    }
    
    // Make result of Upgrade activity known to current activity 
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   		// Request code 1 is the one used by upgradeClickListener. The result code is ignored; the
   		// stored "fullversion" flag decides, and if the upgrade took effect the activity restarts
   		// so onCreate rebuilds the screen in full-version form.
   		if (requestCode==1) {
   			fullVersion = prefs.getBoolean("fullversion", false);
   			if (fullVersion){
   				// Restarts with the same intent, with overridePendingTransition(0,0) around finish
   				// and FLAG_ACTIVITY_NO_ANIMATION, so no close or open animation plays and the swap
   				// looks like an in-place refresh. The same pattern appears in the language and
   				// hide-keyboard handlers.
   				Intent generalSettingsIntent = getIntent();
	            overridePendingTransition(0,0);
	      			generalSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	      			finish();
	      			overridePendingTransition(0,0);
	      			startActivity(generalSettingsIntent);
   			}
   		}	
   	}
    
    //Dialog to show if trying to use autocomplete, more textboxes or images in text box without upgrading first
    OnPreferenceChangeListener upgradeRequiredListener = new OnPreferenceChangeListener () {
		// Returning false vetoes the change, so the stored value and the widget stay as they were.
		public boolean onPreferenceChange(Preference preference, Object arg1) {
			if (!fullVersion){
				SpeechHelper.showInfoDialog(GeneralPreferences.this, 14, screenInches, upgradeMessage, "");
				return false;
			} else {
				return true;
			}
		}
	};
	
	OnPreferenceClickListener upgradeClickListener =  new OnPreferenceClickListener () {
		public boolean onPreferenceClick(Preference arg0) {
			// Starts Upgrade with request code 1, which onActivityResult checks for.
			Intent settingsIntent = new Intent(getBaseContext(), Upgrade.class);
        	startActivityForResult(settingsIntent,1);
		return true;
		}
	};
	
	OnPreferenceChangeListener languageChangeListener =  new OnPreferenceChangeListener () {
		// Returns true so the framework stores the new "apptaal" value. The restart is requested
		// first, but the new instance starts asynchronously, and its onCreate reads the stored
		// language and loads that language's XML and labels.
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Intent generalPreferencesIntent = getIntent();
    		overridePendingTransition(0,0);
      		generalPreferencesIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      		finish();
      		overridePendingTransition(0,0);
      		startActivity(generalPreferencesIntent);
      		
			return true;
		}
	};
	
    OnPreferenceClickListener feedbackListener =  new OnPreferenceClickListener () {
		public boolean onPreferenceClick(Preference preference) {
			// Reports three languages as one comma-joined string: device locale, app language and
			// speech language. For example, "en,nl,default" means speech language was never set.
			// This local appLanguage shadows the field and defaults to "" rather than "xxx".
			String appLanguageCode = Locale.getDefault().getLanguage();
			String appLanguage = prefs.getString("apptaal", "");
			String speechLanguage = prefs.getString("speechlanguage", "default");
			String speechVoice = prefs.getString("speechvoice", "");
			String languagesUsed = appLanguageCode+","+appLanguage+","+speechLanguage;
			String ttsEngine = prefs.getString("ttsengine", "");
			SpeechHelper.sendFeedbackEmail(context, feedbackSubject, versionName, languagesUsed, speechVoice, ttsEngine, screenInches);
			
			return true;
		}
	};
	
	OnPreferenceClickListener aboutListener =  new OnPreferenceClickListener () {
		public boolean onPreferenceClick(Preference preference) {
			String ttsEngine = prefs.getString("ttsengine", "");
			// Passes the field appLanguage read in onCreate, which is "xxx" when no language was
			// ever stored.
			SpeechHelper.showVoiceInfoDialog(context, appLanguage, versionName, ttsEngine, fullVersion, scaleWidth, screenInches);
			
			return true;
		}
	};
	
	OnPreferenceClickListener shortcutsListener =  new OnPreferenceClickListener () {
		public boolean onPreferenceClick(Preference preference) {
			showFunctionKeysDialog();
			
			return true;
		}
	};
	
	OnPreferenceClickListener navigationListener =  new OnPreferenceClickListener () {
		public boolean onPreferenceClick(Preference preference) {
			showKeyNavigationDialog();
			
			return true;
		}
	};
	
	OnPreferenceChangeListener hideKeyboardListener = new OnPreferenceChangeListener() {
		// Only switching the option on asks for confirmation; switching it off is accepted
		// silently. The handler returns true at once, so the new value is stored before the user
		// answers: Ok keeps it, while Cancel writes false back and restarts the screen so the
		// checkbox shows the stored value again.
		public boolean onPreferenceChange(final Preference preference, Object newValue) {
			// Compared through toString, so either a Boolean true or the string "true" counts as
			// switching on.
			if (newValue.toString().equals("true")){
				TextView messageView = new TextView(getApplicationContext());
	    		// The message is the preference title as a question followed by its summary,
	    		// padded with blank lines.
	    		messageView.setText("\n"+preference.getTitle()+"?\n"+"\n"+preference.getSummary()+"\n");
		      	// Text size grows with the screen: screenInches 4 gives 18sp and 7 gives 21sp. The
		      	// int cast drops fractions, so 5.5 gives 19sp.
		      	messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(screenInches+14));
		      	if (darkTheme){
		      		messageView.setTextColor(getResources().getColor(R.color.Drawer_Hint_Color));
		      	} else {
		      		messageView.setTextColor(getResources().getColor(R.color.Primary_Text_Color));
		      	}
				// Converts 15dp to pixels with rounding: density 2.0 gives 30.5, which the cast
				// turns into 30.
				int padding = (int) (getApplicationContext().getResources().getDisplayMetrics().density * 15 + 0.5f);
				messageView.setPadding(padding, 0, padding, 0);
	    		
		    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GeneralPreferences.this);
				AlertDialog alert = dialogBuilder.create();
				alert.setTitle(preference.getTitle());
				alert.setView(messageView);
				// Not cancelable, so back or an outside tap cannot close the dialog; the user has
				// to pick Ok or Cancel.
				alert.setCancelable(false);
				// Ok needs no action because the change was already accepted by the return value
				// below.
				alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    }
				});
				alert.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int id) {
		    	    	// commit updates the stored value before the restart, so the new instance
		    	    	// reads false.
		    	    	prefs.edit().putBoolean("hidesoftkeyboard", false).commit();
		    	    	
		    	    	Intent generalPreferencesIntent = getIntent();
			      		overridePendingTransition(0,0);
			      		generalPreferencesIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			      		finish();
			      		overridePendingTransition(0,0);
			      		startActivity(generalPreferencesIntent);
		    	    }
		    	});
				alert.show();
				
				// The button views exist only after show(), which is why they are resized
				// afterwards. setTextSize with one argument uses scaled pixels.
				TextView tv1 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
				TextView tv2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		    	if(tv1 != null && tv2 != null){
		        	tv1.setTextSize(18);
		        	tv2.setTextSize(18);
		    	}
			}
			return true;
		}
	};
	
	/**
	 * Builds and shows the function-key dialog. Three spinners share one item list whose order
	 * must match codeToFunctionIndex, so a stored code appears at its spinner position and a
	 * chosen label is saved as keyNameToCode of that label. Saving happens in a replacement Ok
	 * click handler, so the dialog can stay open when a conflict is found.
	 */
	private void showFunctionKeysDialog(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View keysLayout = inflater.inflate(R.layout.function_keys, null);
		TextView labelSpeak = (TextView)keysLayout.findViewById(R.id.speak_label);
		TextView labelClear = (TextView)keysLayout.findViewById(R.id.clear_label);
		TextView labelShow = (TextView)keysLayout.findViewById(R.id.show_label);
		final CheckedTextView checkBox = (CheckedTextView)keysLayout.findViewById(R.id.functionkeys_checkbox);

		labelSpeak.setText(speakLabel+":");
		labelClear.setText(clearLabel+":");
		labelShow.setText(showLabel+":");
		checkBox.setText(functionKeysLabel+":   ");
		if (darkTheme){
			labelSpeak.setTextColor(Color.WHITE);
			labelClear.setTextColor(Color.WHITE);
			labelShow.setTextColor(Color.WHITE);
        } else {
			labelSpeak.setTextColor(Color.BLACK);
			labelClear.setTextColor(Color.BLACK);
			labelShow.setTextColor(Color.BLACK);
        }
		// Screens under 5.5 inches get 18sp for the checkbox text; larger screens get 19sp.
		if (screenInches < 5.5){
			checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else {
			checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		}
        
        final Spinner spinnerSpeak = (Spinner)keysLayout.findViewById(R.id.spinner_speak);
		final Spinner spinnerClear = (Spinner)keysLayout.findViewById(R.id.spinner_clear);
		final Spinner spinnerShow = (Spinner)keysLayout.findViewById(R.id.spinner_show);
        
		// Index 0 is the localized none entry, which maps to key code 0 in both directions.
		// Positions 1 to 21 must stay in step with codeToFunctionIndex; for example, F1 sits at 7
		// in both.
		final ArrayList <String> items = new ArrayList <String>();
		items.add(noneLabel);
		items.add("Enter");
		items.add("Alt right");
		items.add("Ctrl left");
		items.add("Ctrl right");
		items.add("Shift left");
		items.add("Shift right");
		items.add("F1");
		items.add("F2");
		items.add("F3");
		items.add("Numpad Enter");
		items.add("Numpad 0 / Ins");
		items.add("Numpad 1 / End");
		items.add("Numpad 3 / PgDn");
		items.add("Numpad 7 / Home");
		items.add("Numpad 9 / PgUp");
		items.add("Numpad . / Del");
		items.add("Numpad -");
		items.add("Numpad +");
		items.add("[");
		items.add("]");
		items.add("\\");
		
		ArrayAdapter<String> adapter;
		if (darkTheme){
			adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_dark, items);
		} else {
			adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_light, items);
		}
		
		// One adapter serves all three spinners; each spinner keeps its own selection.
		spinnerSpeak.setAdapter(adapter);
		spinnerClear.setAdapter(adapter);
		spinnerShow.setAdapter(adapter);
		
        // Stored codes default to 0 and show as none, and codes absent from this list also show as
        // none.
        int keyCodeSpeak = prefs.getInt("keycodespeak", 0);
        int keyCodeClear = prefs.getInt("keycodeclear", 0);
        int keyCodeShow = prefs.getInt("keycodeshow", 0);
        
        spinnerSpeak.setSelection(codeToFunctionIndex(keyCodeSpeak));
        spinnerClear.setSelection(codeToFunctionIndex(keyCodeClear));
        spinnerShow.setSelection(codeToFunctionIndex(keyCodeShow));
        boolean functionKeysActivated = prefs.getBoolean("keyboardfunctionkeys", false);
        if (functionKeysActivated){
        	checkBox.setChecked(true);
        } else {
        	checkBox.setChecked(false);
        }
        
        // Toggles the check mark by hand, since a standalone CheckedTextView does not change its
        // checked state on click.
        checkBox.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if (checkBox.isChecked()){
        			checkBox.setChecked(false);
        		} else {
        			checkBox.setChecked(true);
        		}
        	}		
		});
		
		// Both buttons get empty handlers so that they are created. Cancel therefore only
		// dismisses and saves nothing.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GeneralPreferences.this);
		final AlertDialog dialog = dialogBuilder.create();
		dialog.setTitle(functionKeysTitle);
		dialog.setCancelable(true);
		dialog.setView(keysLayout);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
		    }
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    }
		});
		dialog.show();
		
		TextView tv1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		TextView tv2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(tv1 != null && tv2 != null){
			tv1.setTextSize(18);
			tv2.setTextSize(18);
		}
		
		// Replaces the Ok button's click handling after show(). The dialog no longer closes on its
		// own, so it stays open unless the code below calls dismiss.
		tv1.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// The checkbox state is stored at once, before the conflict checks, so it is saved
	        	// even when a conflict keeps the dialog open.
	        	prefs.edit().putBoolean("keyboardfunctionkeys", checkBox.isChecked()).commit(); //Function keys active?
	        	
	        	//Check if function keys overlap with each other or with select and toggle dictation keys
	        	int functionKeyOverLapping = 0;
	        	// Navigation key codes stored by the other dialog. The value 0 means unassigned
	        	// and never counts as a conflict.
	        	int selectKeyCode = prefs.getInt("keycodeselect", 0);
	        	int toggleDictationKeyCode = prefs.getInt("keycodetoggle", 0);
	        	int keyCodeSpeak = keyNameToCode(spinnerSpeak.getSelectedItem().toString());
	        	int keyCodeClear = keyNameToCode(spinnerClear.getSelectedItem().toString());
	        	int keyCodeShow = keyNameToCode(spinnerShow.getSelectedItem().toString());
	        	// Starting at 1 skips the none entry, so several spinners left at none are
	        	// allowed. For each key the counter is reset to whether speak uses it, and clear
	        	// and show each add one. A count of 2 or more means two spinners share that key:
	        	// speak and show both on F2 stop the loop at index 8 with count 2.
	        	for (int i=1; i<items.size(); i++) {
	        		functionKeyOverLapping = items.get(i).equals(spinnerSpeak.getSelectedItem().toString()) ? 1 : 0;
	        		if (items.get(i).equals(spinnerClear.getSelectedItem().toString())){
	        			functionKeyOverLapping = functionKeyOverLapping+1;
	        		}
	        		if (items.get(i).equals(spinnerShow.getSelectedItem().toString())){
	        			functionKeyOverLapping = functionKeyOverLapping+1;
	        		}
	        		if (functionKeyOverLapping > 1){
	        			break;
	        		}
	        	}

	        	// The checks run in order and only the first conflict is reported. A shared
	        	// function key shows the generic conflict title; otherwise the first of speak,
	        	// clear and show that equals the select or toggle key is named in the title with
	        	// functionKeySuffix.
	        	if (functionKeyOverLapping > 1){
    				SpeechHelper.showInfoDialog(GeneralPreferences.this, 15, screenInches, conflictMessage, conflictTitle);
	        	} else if ((keyCodeSpeak != 0) && ((keyCodeSpeak == selectKeyCode) || (keyCodeSpeak == toggleDictationKeyCode))){
	        		String keyFunction = spinnerSpeak.getSelectedItem().toString()+" "+functionKeySuffix;
	        		SpeechHelper.showInfoDialog(GeneralPreferences.this, 15, screenInches, conflictMessage, keyFunction);
	        	} else if ((keyCodeClear != 0) && ((keyCodeClear == selectKeyCode) || (keyCodeClear == toggleDictationKeyCode))){
	        		String keyFunction = spinnerClear.getSelectedItem().toString()+" "+functionKeySuffix;
	        		SpeechHelper.showInfoDialog(GeneralPreferences.this, 15, screenInches, conflictMessage, keyFunction);
	        	} else if ((keyCodeShow != 0) && ((keyCodeShow == selectKeyCode) || (keyCodeShow == toggleDictationKeyCode))){
	        		String keyFunction = spinnerShow.getSelectedItem().toString()+" "+functionKeySuffix;
	        		SpeechHelper.showInfoDialog(GeneralPreferences.this, 15, screenInches, conflictMessage, keyFunction);
	        	} else {
	        		// With no conflict, all three codes are stored and the dialog closes.
	        		prefs.edit().putInt("keycodespeak", keyNameToCode(spinnerSpeak.getSelectedItem().toString())).commit();
	        		prefs.edit().putInt("keycodeclear", keyNameToCode(spinnerClear.getSelectedItem().toString())).commit();
	        		prefs.edit().putInt("keycodeshow", keyNameToCode(spinnerShow.getSelectedItem().toString())).commit();
	        		dialog.dismiss();
	        	}
	        }
		});
	}
	
	/**
	 * Builds the navigation-key dialog: a checkbox that enables navigation, spinners for the
	 * select and toggle keys, and a button that previews the focus colour and opens
	 * showColorPicker. Its item list is ordered differently from the function-key list and must
	 * match codeToNavIndex.
	 */
	@SuppressLint("InflateParams")
	private void showKeyNavigationDialog(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View keysLayout = inflater.inflate(R.layout.keyboard_navigation, null);
		TextView labelSelect = (TextView)keysLayout.findViewById(R.id.select_label);
		TextView labelToggle = (TextView)keysLayout.findViewById(R.id.toggle_label);
		TextView labelExtra = (TextView)keysLayout.findViewById(R.id.extra_label);
		final CheckedTextView checkBox = (CheckedTextView)keysLayout.findViewById(R.id.keynavigation_checkbox);
		TextView description = (TextView)keysLayout.findViewById(R.id.description);
		colorButton = (Button)keysLayout.findViewById(R.id.button_colorkeys);
		// The button's background previews the current focus colour as a border on the colour
		// scheme's background.
		colorButton.setBackgroundDrawable(buildFocusDrawable(this));

		// The description is HTML, so its markup is rendered rather than shown as text.
		description.setText(Html.fromHtml(keyNavDescription));
		checkBox.setText(keyNavLabel+":   ");
		labelSelect.setText(selectKeyLabel+":");
		labelToggle.setText(toggleKeyLabel+":");
		labelExtra.setText(extraKeyLabel+":");
		// Screens under 5 inches use 16sp for the description and 17sp for the checkbox and
		// labels; larger screens add 1sp to each.
		if (screenInches < 5.0f){
			description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			labelSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			labelToggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			labelExtra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		} else {
			description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			labelSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			labelToggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			labelExtra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
		int textColor;
		if (darkTheme){
			textColor = Color.WHITE;
        } else {
			textColor = Color.BLACK;
        }
		description.setTextColor(textColor);
		labelSelect.setTextColor(textColor);
		labelToggle.setTextColor(textColor);
		labelExtra.setTextColor(textColor);
		
        boolean keyboardNavigationActive = prefs.getBoolean("keyboardnavigation", false);
        if (keyboardNavigationActive){
        	checkBox.setChecked(true);
        } else {
        	checkBox.setChecked(false);
        }
        
		final Spinner spinnerSelect = (Spinner)keysLayout.findViewById(R.id.spinner_select);
		final Spinner spinnerToggle = (Spinner)keysLayout.findViewById(R.id.spinner_toggle);

		// Positions must match codeToNavIndex; for example, Tab sits at 17 in both. This list
		// includes "Numpad 5" and "Tab", which the function-key list lacks, and it has no bracket
		// or backslash keys.
		final ArrayList <String> items = new ArrayList <String>();
		items.add(noneLabel);
		items.add("Numpad Enter");
		items.add("Numpad 0 / Ins");
		items.add("Numpad 1 / End");
		items.add("Numpad 3 / PgDn");
		items.add("Numpad 5");
		items.add("Numpad 7 / Home");
		items.add("Numpad 9 / PgUp");
		items.add("Numpad . / Del");
		items.add("Numpad -");
		items.add("Numpad +");
		items.add("Enter");
		items.add("Alt right");
		items.add("Ctrl left");
		items.add("Ctrl right");
		items.add("Shift left");
		items.add("Shift right");
		items.add("Tab");
		items.add("F1");
		items.add("F2");
		items.add("F3");
		
		ArrayAdapter<String> adapter;
		if (darkTheme){
			adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_dark, items);
		} else {
			adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_light, items);
		}
		spinnerSelect.setAdapter(adapter);
		spinnerToggle.setAdapter(adapter);
		
        // Defaults of 0 select the none entry.
        int keyCodeSelectPreference = prefs.getInt("keycodeselect", 0);
        int keyCodeToggleDictationPreference = prefs.getInt("keycodetoggle", 0);
        
        spinnerSelect.setSelection(codeToNavIndex(keyCodeSelectPreference));
        spinnerToggle.setSelection(codeToNavIndex(keyCodeToggleDictationPreference));

        colorButton.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		showColorPicker();
        	}		
		});
        
        checkBox.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if (checkBox.isChecked()){
        			checkBox.setChecked(false);
        		} else {
        			checkBox.setChecked(true);
        		}
        	}		
		});
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GeneralPreferences.this);
		final AlertDialog dialog = dialogBuilder.create();
		dialog.setTitle(keyNavTitle);
		dialog.setCancelable(true);
		dialog.setView(keysLayout);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
		    }
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    }
		});
		dialog.show();
		
		TextView tv1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		TextView tv2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(tv1 != null && tv2 != null){
			tv1.setTextSize(18);
			tv2.setTextSize(18);
		}
		
		// Replaces Ok's handling as in the function-key dialog, so a conflict keeps the dialog
		// open.
		tv1.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// New choices are checked against the function keys already stored by the other
	        	// dialog.
	        	int speakFunctionKeyCode = prefs.getInt("keycodespeak", 0);
	        	int clearFunctionKeyCode = prefs.getInt("keycodeclear", 0);
	        	int showFunctionKeyCode = prefs.getInt("keycodeshow", 0);
	        	
	        	int keyCodeSelect = keyNameToCode(spinnerSelect.getSelectedItem().toString());
	        	int keyCodeToggleDictationKey = keyNameToCode(spinnerToggle.getSelectedItem().toString());
	        	
	        	// The checks run in order: select and toggle on the same real key, then select
	        	// against any function key, then toggle against any function key. Only the first
	        	// hit is shown, naming the key with navKeySuffix.
	        	if ((keyCodeSelect == keyCodeToggleDictationKey) && (keyCodeSelect != 0)){
    				SpeechHelper.showInfoDialog(GeneralPreferences.this, 15, screenInches, conflictMessage, conflictTitle);
	        	} else if ((keyCodeSelect != 0) && ((keyCodeSelect == speakFunctionKeyCode) || (keyCodeSelect == clearFunctionKeyCode) || (keyCodeSelect == showFunctionKeyCode))){
	        		String keyFunction = spinnerSelect.getSelectedItem().toString()+" "+navKeySuffix;
	        		SpeechHelper.showInfoDialog(GeneralPreferences.this, 15, screenInches, conflictMessage, keyFunction);
	        	} else if ((keyCodeToggleDictationKey != 0) && ((keyCodeToggleDictationKey == speakFunctionKeyCode) || (keyCodeToggleDictationKey == clearFunctionKeyCode) || (keyCodeToggleDictationKey == showFunctionKeyCode))){
	        		String keyFunction = spinnerToggle.getSelectedItem().toString()+" "+navKeySuffix;
	        		SpeechHelper.showInfoDialog(GeneralPreferences.this, 15, screenInches, conflictMessage, keyFunction);
	        	} else {
	        		// Unlike in the function-key dialog, the enable flag is saved only here,
	        		// together with both codes, when no conflict was found.
	        		prefs.edit().putBoolean("keyboardnavigation", checkBox.isChecked()).commit(); //Set state of keyboard navigation preference
	        		prefs.edit().putInt("keycodeselect", keyCodeSelect).commit(); //Write key code of select key to preferences
	        		prefs.edit().putInt("keycodetoggle", keyCodeToggleDictationKey).commit(); //Write key code of toggle dictation key to preferences
	        		dialog.dismiss();
	        	}
	        }
		});
	}
	
	/**
	 * Returns a drawable filled with the fourth comma-separated field of the colour scheme string
	 * and stroked in the stored focus colour. With the scheme "custom", the fields come from
	 * "customcolorscheme"; otherwise the scheme value itself is the field list. The string must
	 * have at least four fields and field 3 must parse with Color.parseColor, or an exception is
	 * thrown.
	 */
	public static GradientDrawable buildFocusDrawable(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String currentColorScheme = prefs.getString("colorscheme", "x"); //Get current color scheme
		String itemColorsArray;
		if (currentColorScheme.equals("custom")){ //Get custom color scheme
			itemColorsArray = prefs.getString("customcolorscheme", "x");
		} else { //Use colors of current color scheme
			itemColorsArray = currentColorScheme; 
		}
		String background = itemColorsArray.split(",")[3];
		// The focus colour falls back to "#FFFF00" when none was picked.
		String border = prefs.getString("colorkeyfocus", "#FFFF00");
				
		GradientDrawable dr = new GradientDrawable();
		dr.setColor(Color.parseColor(background));
		// The stroke is 7dp rounded to pixels but never below 6 px. Density 0.75 gives 5, which is
		// raised to 6; density 2.0 gives 14.
		int scaledBorderWidth = (int) (context.getResources().getDisplayMetrics().density * 7 + 0.5f);
		int borderWidth = Math.max(scaledBorderWidth,6);
		dr.setStroke(borderWidth, Color.parseColor(border));
		return dr;
	}
	
	/**
	 * Maps a spinner label to its KeyEvent code by exact string match, and the localized none
	 * label or any unknown label gives 0. Numpad labels map to the code named after the slash; for
	 * example, "Numpad 1 / End" gives KEYCODE_MOVE_END and "Numpad 5" gives KEYCODE_DPAD_CENTER.
	 * Both dialogs use it, so it covers every label of both lists.
	 */
	public int keyNameToCode(String keyName){
		int keyCode=0;
		
		if (!keyName.equals(noneLabel)){
			if (keyName.equals("Enter")) {
				keyCode = KeyEvent.KEYCODE_ENTER;
			} else if (keyName.equals("Alt left")) {
				keyCode = KeyEvent.KEYCODE_ALT_LEFT;
			} else if (keyName.equals("Alt right")) {
				keyCode = KeyEvent.KEYCODE_ALT_RIGHT;
			} else if (keyName.equals("Ctrl left")) {
				keyCode = KeyEvent.KEYCODE_CTRL_LEFT;
			} else if (keyName.equals("Ctrl right")) {
				keyCode = KeyEvent.KEYCODE_CTRL_RIGHT;
			} else if (keyName.equals("Shift left")) {
				keyCode = KeyEvent.KEYCODE_SHIFT_LEFT;
			} else if (keyName.equals("Shift right")) {
				keyCode = KeyEvent.KEYCODE_SHIFT_RIGHT;
			} else if (keyName.equals("Tab")) {
				keyCode = KeyEvent.KEYCODE_TAB;
			} else if (keyName.equals("F1")) {
				keyCode = KeyEvent.KEYCODE_F1;
			} else if (keyName.equals("F2")) {
				keyCode = KeyEvent.KEYCODE_F2;
			} else if (keyName.equals("F3")) {
				keyCode = KeyEvent.KEYCODE_F3;
			} else if (keyName.equals("Numpad Enter")) {
				keyCode = KeyEvent.KEYCODE_NUMPAD_ENTER;
			} else if (keyName.equals("Numpad 0 / Ins")) {
				keyCode = KeyEvent.KEYCODE_INSERT;
			} else if (keyName.equals("Numpad 1 / End")) {
				keyCode = KeyEvent.KEYCODE_MOVE_END;
			} else if (keyName.equals("Numpad 3 / PgDn")) {
				keyCode = KeyEvent.KEYCODE_PAGE_DOWN;
			} else if (keyName.equals("Numpad 5")) {
				keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
			} else if (keyName.equals("Numpad 7 / Home")) {
				keyCode = KeyEvent.KEYCODE_MOVE_HOME;
			} else if (keyName.equals("Numpad 9 / PgUp")) {
				keyCode = KeyEvent.KEYCODE_PAGE_UP;
			} else if (keyName.equals("Numpad . / Del")) {
				keyCode = KeyEvent.KEYCODE_FORWARD_DEL;
			} else if (keyName.equals("Numpad -")) {
				keyCode = KeyEvent.KEYCODE_NUMPAD_SUBTRACT;
			} else if (keyName.equals("Numpad +")) {
				keyCode = KeyEvent.KEYCODE_NUMPAD_ADD;
			} else if (keyName.equals("[")) {
				keyCode = KeyEvent.KEYCODE_LEFT_BRACKET;
			} else if (keyName.equals("]")) {
				keyCode = KeyEvent.KEYCODE_RIGHT_BRACKET;
			} else if (keyName.equals("\\")) {
				keyCode = KeyEvent.KEYCODE_BACKSLASH;
			}
		}
		
		return keyCode;
	}
	
	/**
	 * Inverse of the navigation item list: returns the spinner position for a stored code. It
	 * returns 0 for 0 and for any code not in that list, such as a bracket key.
	 */
	public int codeToNavIndex(int keyCode){
		int index=0;
		if (keyCode == 0) {
			index = 0;
        } else if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
        	index = 1;
        } else if (keyCode == KeyEvent.KEYCODE_INSERT) {	
        	index = 2;
        } else if (keyCode == KeyEvent.KEYCODE_MOVE_END) {
        	index = 3;
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
        	index = 4;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
        	index = 5;
        } else if (keyCode == KeyEvent.KEYCODE_MOVE_HOME) {
        	index = 6;
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
        	index = 7;
        } else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
        	index = 8;
        } else if (keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT) {
        	index = 9;
        } else if (keyCode == KeyEvent.KEYCODE_NUMPAD_ADD) {
        	index = 10;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
        	index = 11;
        } else if (keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
        	index = 12;
        } else if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT) {
        	index = 13;
        } else if (keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
        	index = 14;
        } else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
        	index = 15;
        } else if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
        	index = 16;
        } else if (keyCode == KeyEvent.KEYCODE_TAB) {
        	index = 17;
        } else if (keyCode == KeyEvent.KEYCODE_F1) {
        	index = 18;
        } else if (keyCode == KeyEvent.KEYCODE_F2) {
        	index = 19;
        } else if (keyCode == KeyEvent.KEYCODE_F3) {
        	index = 20;
        } 
		return index;
	}
	
	/**
	 * Inverse of the function-key item list. Codes it does not list, such as KEYCODE_TAB or
	 * KEYCODE_DPAD_CENTER, fall back to 0, the none entry.
	 */
	public int codeToFunctionIndex(int keyCode){
		int index=0;
		
		if (keyCode == 0) {
			index = 0;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
        	index = 1;
        } else if (keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
        	index = 2;
        } else if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT) {
        	index = 3;
        } else if (keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
        	index = 4;
        } else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
        	index = 5;
        } else if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
        	index = 6;
        } else if (keyCode == KeyEvent.KEYCODE_F1) {
        	index = 7;
        } else if (keyCode == KeyEvent.KEYCODE_F2) {
        	index = 8;
        } else if (keyCode == KeyEvent.KEYCODE_F3) {
        	index = 9;
        } else if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
        	index = 10;
        } else if (keyCode == KeyEvent.KEYCODE_INSERT) {	
        	index = 11;
        } else if (keyCode == KeyEvent.KEYCODE_MOVE_END) {
        	index = 12;
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
        	index = 13;
        } else if (keyCode == KeyEvent.KEYCODE_MOVE_HOME) {
        	index = 14;
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
        	index = 15;
        } else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
        	index = 16;
        } else if (keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT) {
        	index = 17;
        } else if (keyCode == KeyEvent.KEYCODE_NUMPAD_ADD) {
        	index = 18;
        } else if (keyCode == KeyEvent.KEYCODE_LEFT_BRACKET) {
        	index = 19;
        } else if (keyCode == KeyEvent.KEYCODE_RIGHT_BRACKET) {
        	index = 20;
        } else if (keyCode == KeyEvent.KEYCODE_BACKSLASH) {
        	index = 21;
        } 
		return index;
	}
    
    /**
     * Shows a grid of colours from ColorGridAdapter in a dialog. Tapping one stores the item's
     * string as "colorkeyfocus", repaints colorButton through buildFocusDrawable and closes the
     * dialog. It relies on colorButton having been set by showKeyNavigationDialog, whose colour
     * button is the caller shown here.
     */
    public void showColorPicker() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View colorPickerLayout = inflater.inflate(R.layout.color_picker, null);
		GridView gridview = (GridView)colorPickerLayout.findViewById(R.id.gridview);
		gridview.setAdapter(new ColorGridAdapter(this, "")); //Set adapter with colors to gridview
		float widthFactor;
		// Column width is scaleWidth times 75 on screens above 7 inches and times 85 otherwise;
		// scaleWidth 1.2 on a phone gives 102 px.
		if (screenInches > 7){
			widthFactor = 75;
		} else {
			widthFactor = 85;
		}
		gridview.setColumnWidth((int)(scaleWidth*widthFactor));
		
		//Show color picker as dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(GeneralPreferences.this);
		builder.setCancelable(true);
		builder.setTitle(colorDialogTitle); 
		builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() { //Cancel button
		     public void onClick(DialogInterface dialog, int id) {
		          dialog.cancel();
		     }
		});
		// The dialog is created before the grid listener is attached, so the listener can capture
		// it and dismiss it.
		final AlertDialog dialog = builder.create();
		
		//Set color chosen by user
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item string is stored unchanged, so buildFocusDrawable's
				// Color.parseColor must accept it.
				String focusColor = parent.getItemAtPosition(position).toString();
				prefs.edit().putString("colorkeyfocus", focusColor).commit(); //Set color selected by user as key focus color
				colorButton.setBackgroundDrawable(buildFocusDrawable(GeneralPreferences.this));
				dialog.dismiss();
			}
		});
		
		dialog.setView(colorPickerLayout);
		dialog.show();
		TextView tv = (TextView)dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if(tv != null){
        	tv.setTextSize(18);
        }
        // The window width is set after show(): 645 or 748 times scaleWidth, for example 748 px at
        // scaleWidth 1 on a screen up to 7 inches. The height wraps the grid.
        if (screenInches > 7){
        	dialog.getWindow().setLayout((int)(645*scaleWidth), WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
    		dialog.getWindow().setLayout((int)(748*scaleWidth), WindowManager.LayoutParams.WRAP_CONTENT);
        }
	}
}
