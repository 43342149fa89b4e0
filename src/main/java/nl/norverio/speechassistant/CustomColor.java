/*
 * Lets the user build a custom ten-color scheme for the app on a preview made of sample buttons,
 * then store it in shared preferences. onCreate picks a theme from a stored flag and loads the
 * stored custom scheme, falling back to the default scheme when it is missing or malformed. It
 * then runs layoutViews to size and place the views, applyScheme to paint them, and applyLanguage
 * to set their labels. Each color button opens showColorPicker with a target key; a pick repaints
 * one preview element and updates the matching color field. doBtnSave joins those fields back into
 * one string in the order applyScheme reads them.
 */
package nl.norverio.speechassistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.buttons.ColorGridAdapter;

public class CustomColor extends Activity {
	private RelativeLayout backgroundLayout;
	private Button actionButton;
	private Button catButton;
	private Button wordButton;
	private Button resetButton;
	private Button displayButton;
	private Button borderButton;
	
	private Button speakButton;
	private Button speakIconButton;
	private Button saveButton;
	private Button cancelButton;
	private Button helpButton;
	private Button defaultButton;
	
	private RelativeLayout footerLayout;
	
	private TextView infoText;
	
	/**
	 * Read from preferences in layoutViews; it sets the text size and chooses the dialog and grid
	 * sizes in showColorPicker, where anything above 7 counts as a large screen.
	 */
	private float screenInches;
	/**
	 * Multiplier applied to every horizontal pixel size and margin; read from preferences in
	 * layoutViews, defaulting to 1.
	 */
	private float scaleWidth;
    /**
     * Multiplier applied to heights and to the category button border width; it is zero until
     * layoutViews has run, so layoutViews must run before any drawable is built.
     */
    private float scaleHeight;
    /**
     * Either "L" for landscape or "P" for anything else, recomputed by every layoutViews call.
     */
    private String orientation;
	
	SharedPreferences prefs;
	private boolean darkTheme;
	
	String language;
	
	private String borderStyle;
	
	/**
	 * Comma-separated fallback scheme, used when the stored custom scheme is rejected and when the
	 * user presses reset.
	 */
	private String defaultScheme;
	private String customScheme;
	/**
	 * Parsed scheme: index 0 background, 1 action button, 2 category button, 3 word button, 4
	 * button text, 5 display text, 6 display background, 7 speak icon, 8 speak background, 9
	 * category border. applyScheme needs at least ten entries.
	 */
	String[] schemeParts;
	
	/**
	 * The ten color strings below are the working copy of the scheme; they change on each pick and
	 * are only persisted by doBtnSave. Each must be accepted by Color.parseColor, which throws
	 * IllegalArgumentException otherwise.
	 */
	private String backgroundColor;
	private String displayBackgroundColor;
	private String displayTextColor;
	private String wordButtonColor;
	private String buttonTextColor;
	private String actionButtonColor;
	private String catButtonColor;
	private String catButtonBorderColor;
	private String speakBackgroundColor;
	private String speakIconColor;
	
	/**
	 * Rebuilt rather than mutated whenever the category color, border color or border style input
	 * changes.
	 */
	private GradientDrawable catButtonDrawable;
	
	/**
	 * Both dialog strings are filled by applyLanguage and read by showColorPicker, so
	 * applyLanguage must run before any picker opens.
	 */
	private String dialogTitle;
	private String dialogCancelText;

	@Override
    public void onCreate(Bundle savedInstanceState){
        
		// get global preferences
    	prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	// The theme has to be chosen before super.onCreate and setContentView, or the inflated
    	// views would not use it.
    	darkTheme = prefs.getBoolean("darkthemesettings", false);
    	if (darkTheme) {
    		setTheme(R.style.DarkThemeSettings);
    	} else {
    		setTheme(R.style.LightThemeSettings);
    	}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.customcolor);
		
		backgroundLayout = (RelativeLayout) findViewById(R.id.cBackgroundLayout);
		footerLayout = (RelativeLayout) findViewById(R.id.cFooterLayout);
		
		// find buttons and texts
		displayButton = (Button) findViewById(R.id.cDisplayButton);
		actionButton = (Button) findViewById(R.id.cDeleteButton);
		wordButton = (Button) findViewById(R.id.cWordButtonsButton);
		catButton = (Button) findViewById(R.id.cCatButtonButton);
		borderButton = (Button) findViewById(R.id.cBorderButton);
		infoText = (TextView) findViewById(R.id.cInfoText);
		saveButton = (Button) findViewById(R.id.cSaveButton);
		resetButton = (Button) findViewById(R.id.cResetButton);
		speakButton = (Button) findViewById(R.id.cSpeakButton);
		speakIconButton = (Button) findViewById(R.id.cSpeakIconButton);
		defaultButton = (Button) findViewById(R.id.cDefaultButton);
		cancelButton = (Button) findViewById(R.id.cCancelButton);
		helpButton = (Button) findViewById(R.id.cHelpButton);
		
		// "x" is the marker for a missing preference, here and for the custom scheme below.
		defaultScheme = prefs.getString("colorschemedefault", "x");
		
		// get the custom color scheme
	    customScheme = prefs.getString("customcolorscheme", "x");
	    // Any stored custom scheme that is absent or not exactly 79 characters long is replaced by
	    // the default, and the default is written back, so the next start reads a valid value.
	    if (customScheme.equals("x") || customScheme.length() != 79) {
	    	prefs.edit().putString("customcolorscheme", defaultScheme).commit();
	    	customScheme = defaultScheme;
	    }
	    
	    // Split on commas only; no trimming is done, so stored values must not contain spaces
	    // around the commas.
	    schemeParts = customScheme.split(",");
	    
	    borderStyle = prefs.getString("catbuttonborderlist", "thin");
		
	    // layoutViews must come before applyScheme because it loads scaleHeight, which the
	    // category button border width depends on; with scaleHeight still zero every border would
	    // drop to its minimum width.
	    layoutViews();
	    
	    applyScheme();
		
		applyLanguage();
	}
	
	/**
	 * Builds the category button background: a solid fill with a stroke whose width grows with
	 * scaleHeight and is clamped to a per-style minimum. With scaleHeight 1.5, "thin" gives (int)
	 * 4.95 = 4, "normal" 7 and "thick" (int) 10.2 = 10. With scaleHeight 0.5 the raw values 1, 2
	 * and 3 are raised to 2, 3 and 4. Any other style string leaves the width at 0. It is static
	 * and reads no fields, so all inputs must be passed in.
	 */
	public static GradientDrawable buildCatButtonDrawable(String catButtonColor, String catButtonBorderColor, String borderStyle, float scaleHeight) {
    	GradientDrawable catButtonDrawable = new GradientDrawable();
    	catButtonDrawable.setColor(Color.parseColor(catButtonColor));
    	int width = 0;
    	if (borderStyle.equals("thin")) {
    		width = Math.max((int) (3.3 * scaleHeight), 2);
    	} else if (borderStyle.equals("normal")) {
    		width = Math.max((int) (5 * scaleHeight), 3);
    	} else if (borderStyle.equals("thick")) {
    		width = Math.max((int) (6.8 * scaleHeight), 4);
    	}
    	catButtonDrawable.setStroke(width, Color.parseColor(catButtonBorderColor));
    	return catButtonDrawable;
    }
	
	/**
	 * Only replaces the field; the caller must still set catButtonDrawable as the button
	 * background for the change to show.
	 */
	public void updateCatButtonDrawable() {
    	catButtonDrawable = buildCatButtonDrawable(catButtonColor, catButtonBorderColor, borderStyle, scaleHeight);
    }
	
	/**
	 * Copies schemeParts into the color fields and repaints the preview from them. It is used at
	 * start-up and by reset. The save, reset and border buttons are not touched here, since
	 * layoutViews gives them a fixed grey.
	 */
	public void applyScheme() {
		backgroundColor = schemeParts[0];
		actionButtonColor = schemeParts[1];
		catButtonColor = schemeParts[2];
		wordButtonColor = schemeParts[3];
		buttonTextColor = schemeParts[4];
		displayTextColor = schemeParts[5];
		displayBackgroundColor = schemeParts[6];
		speakIconColor = schemeParts[7];
		speakBackgroundColor = schemeParts[8];
		catButtonBorderColor = schemeParts[9];
		
		// The drawable must be rebuilt after both category colors are assigned above, since it
		// reads them.
		updateCatButtonDrawable();
    	
		backgroundLayout.setBackgroundColor(Color.parseColor(backgroundColor));
		actionButton.setBackgroundColor(Color.parseColor(actionButtonColor));
		actionButton.setTextColor(Color.parseColor(buttonTextColor));
		catButton.setBackgroundDrawable(catButtonDrawable);
		catButton.setTextColor(Color.parseColor(buttonTextColor));
		wordButton.setBackgroundColor(Color.parseColor(wordButtonColor));
		wordButton.setTextColor(Color.parseColor(buttonTextColor));
		displayButton.setTextColor(Color.parseColor(displayTextColor));
		displayButton.setBackgroundColor(Color.parseColor(displayBackgroundColor));
		speakButton.setBackgroundColor(Color.parseColor(speakBackgroundColor));
		// MULTIPLY tints the icon's existing background drawable rather than replacing it, so the
		// icon shape is kept and only its colors change.
		speakIconButton.getBackground().setColorFilter(Color.parseColor(speakIconColor), PorterDuff.Mode.MULTIPLY);
	}
	
	/**
	 * Android only calls this for configuration changes the activity handles itself. The views
	 * then survive, so only sizes and positions are redone while colors, labels and picks stay as
	 * they are.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		layoutViews();
	}
	
	/**
	 * Sizes and places every view by multiplying fixed pixel values by the stored scale factors.
	 * For example, with scaleWidth 1.5 and scaleHeight 1.2, each preview button is 480 by 132
	 * pixels. The relative rules differ by orientation. In landscape, the display sits at the
	 * left; speak, delete, category and border stack to its right; word and reset sit below it. In
	 * portrait, category and border go under the display, and speak and delete sit to the right of
	 * category. It can run again safely, because it builds new LayoutParams each time.
	 */
	public void layoutViews() {
		// determine orientation
		int orientationInt = getResources().getConfiguration().orientation;
		if (orientationInt == Configuration.ORIENTATION_LANDSCAPE){
			orientation = "L";
		} else {
			orientation = "P";
		}

		// Footer button sizes before scaling; landscape buttons are wider and shorter, so
		// scaleWidth 1 and scaleHeight 1 give 270 by 85 in landscape and 200 by 100 in portrait.
		int landscapeBaseButtonWidth = 270;
		int landscapeBaseButtonHeight = 85;
		int portraitBaseButtonWidth = 200;
		int portraitBaseButtonHeight = 100;
		
		int baseButtonWidth;
		int baseButtonHeight;
		if (orientation.equals("L")) {
			baseButtonWidth = landscapeBaseButtonWidth;
			baseButtonHeight = landscapeBaseButtonHeight;
		} else {
			baseButtonWidth = portraitBaseButtonWidth;
			baseButtonHeight = portraitBaseButtonHeight;
		}
		
		// Re-read on every call rather than cached, so a configuration change picks up the current
		// stored values.
		screenInches = prefs.getFloat("screeninches", 4);
		scaleWidth = prefs.getFloat("scalewidth", 1);
		scaleHeight = prefs.getFloat("scaleheight", 1);
		
		RelativeLayout.LayoutParams speakParams = new RelativeLayout.LayoutParams((int) (320 * scaleWidth), (int) (110 * scaleHeight));
		if (orientation.equals("L")) {
			speakParams.leftMargin = (int) (60 * scaleWidth);
			speakParams.addRule(RelativeLayout.RIGHT_OF, R.id.cDisplayButton);
		} else {
			speakParams.leftMargin = (int) (30 * scaleWidth);
			speakParams.topMargin = (int) (30 * scaleHeight);
			speakParams.addRule(RelativeLayout.RIGHT_OF, R.id.cCatButtonButton);
			speakParams.addRule(RelativeLayout.BELOW, R.id.cDisplayButton);
		}
		speakButton.setLayoutParams(speakParams);
		
		// Both sides use scaleHeight so the icon stays square whatever the width scale is.
		RelativeLayout.LayoutParams siParams = new RelativeLayout.LayoutParams((int) (80 * scaleHeight), (int) (80 * scaleHeight));
		if (orientation.equals("L")) {
			siParams.topMargin = (int) (15 * scaleHeight);
			siParams.leftMargin = (int) (180 * scaleWidth);
			siParams.addRule(RelativeLayout.RIGHT_OF, R.id.cDisplayButton);
		} else {
			siParams.topMargin = (int) (45 * scaleHeight);
			siParams.leftMargin = (int) (150 * scaleWidth);
			siParams.addRule(RelativeLayout.BELOW, R.id.cDisplayButton);
			siParams.addRule(RelativeLayout.RIGHT_OF, R.id.cCatButtonButton);
		}
		speakIconButton.setLayoutParams(siParams);
		
		// The display button has no positioning rule, so it takes the layout's top-left corner,
		// and other views are placed relative to it.
		RelativeLayout.LayoutParams dParams = new RelativeLayout.LayoutParams((int) (670 * scaleWidth), (int) (240 * scaleHeight));
		displayButton.setPadding((int) (40 * scaleWidth), (int) (40 * scaleWidth), 0, 0);
		displayButton.setLayoutParams(dParams);
		
		RelativeLayout.LayoutParams sbParams = new RelativeLayout.LayoutParams((int) (320 * scaleWidth), (int) (110 * scaleHeight));
		if (orientation.equals("L")) {
			sbParams.leftMargin = (int) (350 * scaleWidth);
	    	sbParams.addRule(RelativeLayout.ABOVE, R.id.cResetButton);
		} else {
			sbParams.leftMargin = (int) (350 * scaleWidth);
	    	sbParams.addRule(RelativeLayout.ABOVE, R.id.cSpeakButton);
		}
		saveButton.setLayoutParams(sbParams);
		// Save, reset and border buttons get a fixed grey with white text so they stay apart from
		// the editable preview colors.
		saveButton.setBackgroundColor(0xff5b5b5b);
		saveButton.setTextColor(Color.WHITE);
		
		RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams((int) (320 * scaleWidth), (int) (110 * scaleHeight));
		if (orientation.equals("L")) {
			actionParams.leftMargin = (int) (60 * scaleWidth);
			actionParams.topMargin = (int) (20 * scaleHeight);
	    	actionParams.addRule(RelativeLayout.BELOW, R.id.cSpeakButton);
	    	actionParams.addRule(RelativeLayout.RIGHT_OF, R.id.cDisplayButton);
		} else {
			actionParams.leftMargin = (int) (30 * scaleWidth);
			actionParams.topMargin = (int) (30 * scaleHeight);
			actionParams.addRule(RelativeLayout.RIGHT_OF, R.id.cCatButtonButton);
			actionParams.addRule(RelativeLayout.BELOW, R.id.cSpeakButton);
		}
		actionButton.setLayoutParams(actionParams);
		
		RelativeLayout.LayoutParams wordParams = new RelativeLayout.LayoutParams((int) (320 * scaleWidth), (int) (110 * scaleHeight));
		if (orientation.equals("L")) {
			wordParams.topMargin = (int) (20 * scaleWidth);
	    	wordParams.addRule(RelativeLayout.BELOW, R.id.cDisplayButton);
		} else {
			wordParams.topMargin = (int) (30 * scaleHeight);
	    	wordParams.addRule(RelativeLayout.BELOW, R.id.cDeleteButton);
		}
		wordButton.setLayoutParams(wordParams);
		
		RelativeLayout.LayoutParams resetParams = new RelativeLayout.LayoutParams((int) (320 * scaleWidth), (int) (110 * scaleHeight));
		resetParams.leftMargin = (int) (30 * scaleWidth);
		resetParams.addRule(RelativeLayout.RIGHT_OF, R.id.cWordButtonsButton);
		if (orientation.equals("L")) {
			resetParams.topMargin = (int) (20 * scaleWidth);
	    	resetParams.addRule(RelativeLayout.BELOW, R.id.cDisplayButton);
		} else {
			resetParams.topMargin = (int) (30 * scaleWidth);
	    	resetParams.addRule(RelativeLayout.BELOW, R.id.cDeleteButton);
		}
		resetButton.setLayoutParams(resetParams);
		resetButton.setBackgroundColor(0xff5b5b5b);
		resetButton.setTextColor(Color.WHITE);
		
		RelativeLayout.LayoutParams catParams = new RelativeLayout.LayoutParams((int) (320 * scaleWidth), (int) (110 * scaleHeight));
		if (orientation.equals("L")) {
			catParams.leftMargin = (int) (60 * scaleWidth);
			catParams.topMargin = (int) (20 * scaleWidth);
	    	catParams.addRule(RelativeLayout.BELOW, R.id.cDeleteButton);
	    	catParams.addRule(RelativeLayout.RIGHT_OF, R.id.cResetButton);
		} else {
			catParams.topMargin = (int) (30 * scaleWidth);
	    	catParams.addRule(RelativeLayout.BELOW, R.id.cDisplayButton);
		}
		catButton.setLayoutParams(catParams);
		
		RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams((int) (320 * scaleWidth), (int) (110 * scaleHeight));
		if (orientation.equals("L")) {
			borderParams.leftMargin = (int) (60 * scaleWidth);
			borderParams.topMargin = (int) (20 * scaleWidth);
	    	borderParams.addRule(RelativeLayout.BELOW, R.id.cCatButtonButton);
	    	borderParams.addRule(RelativeLayout.RIGHT_OF, R.id.cResetButton);
		} else {
			borderParams.topMargin = (int) (30 * scaleWidth);
	    	borderParams.addRule(RelativeLayout.BELOW, R.id.cCatButtonButton);
		}
		borderButton.setLayoutParams(borderParams);
		borderButton.setBackgroundColor(0xff5b5b5b);
		borderButton.setTextColor(Color.WHITE);
		
		// The height is WRAP_CONTENT so the info text grows with its translated content.
		RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams((int) (320 * scaleWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
    	if (orientation.equals("L")) {
        	iParams.leftMargin = (int) (180 * scaleWidth);
    	} else {
        	iParams.leftMargin = (int) (160 * scaleWidth);
    	}
    	iParams.topMargin = (int) (40 * scaleWidth);
    	iParams.addRule(RelativeLayout.BELOW, R.id.cWordButtonsButton);
    	infoText.setLayoutParams(iParams);
		
    	RelativeLayout.LayoutParams ccParams = new RelativeLayout.LayoutParams((int) (baseButtonWidth * scaleWidth), (int) (baseButtonHeight * scaleHeight));
    	cancelButton.setLayoutParams(ccParams);
    	
    	RelativeLayout.LayoutParams dfParams = new RelativeLayout.LayoutParams((int) (baseButtonWidth * scaleWidth), (int) (baseButtonHeight * scaleHeight));
    	if (orientation.equals("L")) {
    		dfParams.leftMargin = (int) (60 * scaleWidth);
    	} else {
    		dfParams.leftMargin = (int) (30 * scaleWidth);
    	}
    	dfParams.addRule(RelativeLayout.RIGHT_OF, R.id.cCancelButton);
    	defaultButton.setLayoutParams(dfParams);
    	
    	RelativeLayout.LayoutParams hParams = new RelativeLayout.LayoutParams((int) (baseButtonWidth * scaleWidth), (int) (baseButtonHeight * scaleHeight));
    	if (orientation.equals("L")) {
    		hParams.leftMargin = (int) (60 * scaleWidth);
    	} else {
    		hParams.leftMargin = (int) (30 * scaleWidth);
    	}
    	hParams.addRule(RelativeLayout.RIGHT_OF, R.id.cDefaultButton);
    	helpButton.setLayoutParams(hParams);
    	
    	// This local shadows the backgroundColor field; it only colors the three footer buttons by
    	// theme and leaves the scheme value alone.
    	int backgroundColor;
    	if (darkTheme) {
    		backgroundColor = getResources().getColor(R.color.LightTabs);
    	} else {
    		backgroundColor = getResources().getColor(R.color.NavigationBlue);
    	}
    	defaultButton.setBackgroundColor(backgroundColor);
		cancelButton.setBackgroundColor(backgroundColor);
		helpButton.setBackgroundColor(backgroundColor);
    	
    	RelativeLayout.LayoutParams backgroundParams;
    	if (orientation.equals("L")) {
    		// The preview area is centered horizontally, and the footer below is given the same
    		// width so the two line up.
    		backgroundParams = new RelativeLayout.LayoutParams((int) (1180 * scaleWidth), (int) (560 * scaleHeight));
    	} else {
    		backgroundParams = new RelativeLayout.LayoutParams((int) (740 * scaleWidth), (int) (860 * scaleHeight));
    	}
    	backgroundParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		backgroundLayout.setLayoutParams(backgroundParams);
		
		RelativeLayout.LayoutParams footerParams;
		if (orientation.equals("L")) {
    		footerParams = new RelativeLayout.LayoutParams((int) (1180 * scaleWidth), (int) (85 * scaleHeight));
    	} else {
    		footerParams = new RelativeLayout.LayoutParams((int) (740 * scaleWidth), (int) (110 * scaleHeight));
    	}
    	footerParams.topMargin = (int) (20 * scaleWidth);
    	footerParams.addRule(RelativeLayout.BELOW, R.id.cBackgroundLayout);
    	footerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		footerLayout.setLayoutParams(footerParams);
		
		// The text size follows the stored screen size in dip: the default of 4 inches gives 14
		// dip.
		float textSize = screenInches + 10;
    	displayButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    	actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    	catButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    	borderButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    	wordButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    	saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    	resetButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    	infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    	defaultButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    	cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    	helpButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}
	
	/**
	 * Sets every label and the two dialog strings from the "apptaal" preference. Any code not
	 * listed, including the "xxx" used when nothing is stored, falls back to English.
	 */
	private void applyLanguage() {
		language = prefs.getString("apptaal", "xxx");
		
		// dialog language
		if (language.equals("nl")) {
			dialogTitle = getString(R.string.color_picker_title_nl);
			dialogCancelText = getString(R.string.button_cancel_nl);
			
			displayButton.setText(getString(R.string.settings_color_display_nl));
			actionButton.setText(getString(R.string.button_delete_nl));
			wordButton.setText(getString(R.string.settings_color_wordbutton_nl));
			catButton.setText(getString(R.string.settings_color_catbutton_nl));
			borderButton.setText(getString(R.string.settings_color_catbutton_border_nl));
			infoText.setText(getString(R.string.color_info_text_nl));
			saveButton.setText(getString(R.string.settings_save_nl));
			resetButton.setText(getString(R.string.settings_reset_nl));
			defaultButton.setText(getString(R.string.settings_restore_nl));
			cancelButton.setText(getString(R.string.button_cancel_nl));
	    	helpButton.setText(getString(R.string.settings_help_nl));
		} else if (language.equals("es")) {
			dialogTitle = getString(R.string.color_picker_title_es);
			dialogCancelText = getString(R.string.button_cancel_es);
			
			displayButton.setText(getString(R.string.settings_color_display_es));
			actionButton.setText(getString(R.string.button_delete_es));
			wordButton.setText(getString(R.string.settings_color_wordbutton_es));
			catButton.setText(getString(R.string.settings_color_catbutton_es));
			borderButton.setText(getString(R.string.settings_color_catbutton_border_es));
			infoText.setText(getString(R.string.color_info_text_es));
			saveButton.setText(getString(R.string.settings_save_es));
			resetButton.setText(getString(R.string.settings_reset_es));
			defaultButton.setText(getString(R.string.settings_restore_es));
			cancelButton.setText(getString(R.string.button_cancel_es));
	    	helpButton.setText(getString(R.string.settings_help_es));
		} else if (language.equals("de")) {
			dialogTitle = getString(R.string.color_picker_title_de);
			dialogCancelText = getString(R.string.button_cancel_de);
			
			displayButton.setText(getString(R.string.settings_color_display_de));
			actionButton.setText(getString(R.string.button_delete_de));
			wordButton.setText(getString(R.string.settings_color_wordbutton_de));
			catButton.setText(getString(R.string.settings_color_catbutton_de));
			borderButton.setText(getString(R.string.settings_color_catbutton_border_de));
			infoText.setText(getString(R.string.color_info_text_de));
			saveButton.setText(getString(R.string.settings_save_de));
			resetButton.setText(getString(R.string.settings_reset_de));
			defaultButton.setText(getString(R.string.settings_restore_de));
			cancelButton.setText(getString(R.string.button_cancel_de));
	    	helpButton.setText(getString(R.string.settings_help_de));
		} else if (language.equals("fr")) {
			dialogTitle = getString(R.string.color_picker_title_fr);
			dialogCancelText = getString(R.string.button_cancel_fr);
			
			displayButton.setText(getString(R.string.settings_color_display_fr));
			actionButton.setText(getString(R.string.button_delete_fr));
			wordButton.setText(getString(R.string.settings_color_wordbutton_fr));
			catButton.setText(getString(R.string.settings_color_catbutton_fr));
			borderButton.setText(getString(R.string.settings_color_catbutton_border_fr));
			infoText.setText(getString(R.string.color_info_text_fr));
			saveButton.setText(getString(R.string.settings_save_fr));
			resetButton.setText(getString(R.string.settings_reset_fr));
			defaultButton.setText(getString(R.string.settings_restore_fr));
			cancelButton.setText(getString(R.string.button_cancel_fr));
	    	helpButton.setText(getString(R.string.settings_help_fr));
		} else if (language.equals("it")) {
			dialogTitle = getString(R.string.color_picker_title_it);
			dialogCancelText = getString(R.string.button_cancel_it);
			
			displayButton.setText(getString(R.string.settings_color_display_it));
			actionButton.setText(getString(R.string.button_delete_it));
			wordButton.setText(getString(R.string.settings_color_wordbutton_it));
			catButton.setText(getString(R.string.settings_color_catbutton_it));
			borderButton.setText(getString(R.string.settings_color_catbutton_border_it));
			infoText.setText(getString(R.string.color_info_text_it));
			saveButton.setText(getString(R.string.settings_save_it));
			resetButton.setText(getString(R.string.settings_reset_it));
			defaultButton.setText(getString(R.string.settings_restore_it));
			cancelButton.setText(getString(R.string.button_cancel_it));
	    	helpButton.setText(getString(R.string.settings_help_it));
		} else if (language.equals("pt")) {
			dialogTitle = getString(R.string.color_picker_title_pt);
			dialogCancelText = getString(R.string.button_cancel_pt);
			
			displayButton.setText(getString(R.string.settings_color_display_pt));
			actionButton.setText(getString(R.string.button_delete_pt));
			wordButton.setText(getString(R.string.settings_color_wordbutton_pt));
			catButton.setText(getString(R.string.settings_color_catbutton_pt));
			borderButton.setText(getString(R.string.settings_color_catbutton_border_pt));
			infoText.setText(getString(R.string.color_info_text_pt));
			saveButton.setText(getString(R.string.settings_save_pt));
			resetButton.setText(getString(R.string.settings_reset_pt));
			defaultButton.setText(getString(R.string.settings_restore_pt));
			cancelButton.setText(getString(R.string.button_cancel_pt));
	    	helpButton.setText(getString(R.string.settings_help_pt));
		} else if (language.equals("cs")) {
			dialogTitle = getString(R.string.color_picker_title_cs);
			dialogCancelText = getString(R.string.button_cancel_cs);
			
			displayButton.setText(getString(R.string.settings_color_display_cs));
			actionButton.setText(getString(R.string.button_delete_cs));
			wordButton.setText(getString(R.string.settings_color_wordbutton_cs));
			catButton.setText(getString(R.string.settings_color_catbutton_cs));
			borderButton.setText(getString(R.string.settings_color_catbutton_border_cs));
			infoText.setText(getString(R.string.color_info_text_cs));
			saveButton.setText(getString(R.string.settings_save_cs));
			resetButton.setText(getString(R.string.settings_reset_cs));
			defaultButton.setText(getString(R.string.settings_restore_cs));
			cancelButton.setText(getString(R.string.button_cancel_cs));
	    	helpButton.setText(getString(R.string.settings_help_cs));
		} else {
			dialogTitle = getString(R.string.color_picker_title_en);
			dialogCancelText = getString(R.string.button_cancel_en);
			
			displayButton.setText(getString(R.string.settings_color_display_en));
			actionButton.setText(getString(R.string.button_delete_en));
			wordButton.setText(getString(R.string.settings_color_wordbutton_en));
			catButton.setText(getString(R.string.settings_color_catbutton_en));
			borderButton.setText(getString(R.string.settings_color_catbutton_border_en));
			infoText.setText(getString(R.string.color_info_text_en));
			saveButton.setText(getString(R.string.settings_save_en));
			resetButton.setText(getString(R.string.settings_reset_en));
			defaultButton.setText(getString(R.string.settings_restore_en));
			cancelButton.setText(getString(R.string.button_cancel_en));
	    	helpButton.setText(getString(R.string.settings_help_en));
		}
	}
	
	/**
	 * Each handler below has the public void name(View) form that Android needs for onClick
	 * handlers named in layout XML. Each only passes a fixed target key that showColorPicker
	 * matches on. This one edits the button found by id cDeleteButton.
	 */
	public void doBtnDialogColorDeleteButtons(View v) {
    	showColorPicker("actionbuttons");
    }
	
	public void doBtnDialogColorWordButtons(View v) {
    	showColorPicker("wordbuttons");
    }
	
	public void doBtnDialogColorButtonText(View v) {
    	showColorPicker("buttontext");
    }
	
	public void doBtnDialogColorCatButtons(View v) {
    	showColorPicker("catbuttons");
    }
	
	public void doBtnDialogColorCatButtonBorder(View v) {
    	showColorPicker("catbuttonborder");
    }
	
	public void doBtnDialogColorBackground(View v) {
    	showColorPicker("background");
    }
	
	public void doBtnDialogDisplayText(View v) {
    	showColorPicker("displaytext");
    }
	
	public void doBtnDialogDisplayBackground(View v) {
    	showColorPicker("displaybackground");
    }
	
	public void doBtnColorSpeakBG(View v) {
    	showColorPicker("speakbackground");
    }
	
	public void doBtnColorSpeakIcon(View v) {
    	showColorPicker("speakicon");
    }
	
	/**
	 * Joins the ten fields in the same order applyScheme reads schemeParts; changing this order
	 * would shift every color on the next load. It then marks the custom scheme as active and
	 * closes the screen.
	 */
	public void doBtnSave(View v) {
		customScheme = backgroundColor + "," + actionButtonColor + "," + catButtonColor + ","
				+ wordButtonColor + "," + buttonTextColor + "," + displayTextColor + ","
				+ displayBackgroundColor + "," + speakIconColor + "," + speakBackgroundColor
				+ "," + catButtonBorderColor;
		
		// Two separate commits: if the second fails, the new scheme is stored but not selected.
		prefs.edit().putString("customcolorscheme", customScheme).commit();
		prefs.edit().putString("colorscheme", "custom").commit();
		
		finish();
	}
	
	/**
	 * Only restores the preview and the working fields from the default; nothing is stored until
	 * save, so cancel still discards it.
	 */
	public void doBtnReset(View v) {
		schemeParts = defaultScheme.split(",");
		applyScheme();
	}
	
	/**
	 * Leaves without writing, so all picks and resets made on this screen are lost.
	 */
	public void doBtnCancel(View v) {
		finish();
	}
	
	/**
	 * Shared by all picker dialogs; it only holds the most recent pick, which the item handler
	 * copies into the right color field at once.
	 */
	private String selectedColor;
	/**
	 * Opens a dialog with a grid of colors. On a tap it applies the chosen color to the preview
	 * element named by target and stores it in that element's field. A target key that matches no
	 * branch changes nothing, but the dialog still closes.
	 */
	public void showColorPicker(final String target) {
		final LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View pickerView = inflater.inflate(R.layout.colorpicker, null);
		
		// set up the grid adapater (of colors)
		GridView gridview = (GridView) pickerView.findViewById(R.id.colorpicker_gridview);
		gridview.setAdapter(new ColorGridAdapter(this, ""));
		float columnWidth;
		// Screens over 7 inches get narrower columns: with scaleWidth 1.2 that is (int) 90 = 90
		// pixels, against (int) 102 = 102 on smaller screens.
		if (screenInches > 7) {
			columnWidth = 75 * scaleWidth;
		} else {
			columnWidth = 85 * scaleWidth;
		}
		gridview.setColumnWidth((int) columnWidth);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(dialogTitle);
		builder.setNegativeButton(dialogCancelText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
        });
		
		// The dialog is created before the grid listener is attached, because the listener closes
		// over it to dismiss it after a pick.
		final AlertDialog dialog = builder.create();
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View clickedView, int position, long id) {
				// store selected color
				selectedColor = parent.getItemAtPosition(position).toString();
				
				// apply the color to the chosen target
				if (target.equals("displaybackground")) {
		        	displayButton.setBackgroundColor(Color.parseColor(selectedColor));
		        	displayBackgroundColor = selectedColor;
				} else if (target.equals("displaytext")) {
					displayButton.setTextColor(Color.parseColor(selectedColor));
					displayTextColor = selectedColor;
				} else if (target.equals("wordbuttons")) {
					wordButton.setBackgroundColor(Color.parseColor(selectedColor));
					wordButtonColor = selectedColor;
				} else if (target.equals("buttontext")) {
					// Button text is one shared scheme entry, so word, action and category buttons
					// all change together.
					wordButton.setTextColor(Color.parseColor(selectedColor));
					actionButton.setTextColor(Color.parseColor(selectedColor));
					catButton.setTextColor(Color.parseColor(selectedColor));
					buttonTextColor = selectedColor;
				} else if (target.equals("actionbuttons")) {
					actionButton.setBackgroundColor(Color.parseColor(selectedColor));
					actionButtonColor = selectedColor;
				} else if (target.equals("catbuttons")) {
					// The category button's fill and border live in one drawable, so both branches
					// rebuild it and set it again instead of recoloring the button.
					catButtonColor = selectedColor;
					updateCatButtonDrawable();
					catButton.setBackgroundDrawable(catButtonDrawable);
				} else if (target.equals("catbuttonborder")) {
					catButtonBorderColor = selectedColor;
					updateCatButtonDrawable();
					catButton.setBackgroundDrawable(catButtonDrawable);
				} else if (target.equals("background")) {
					backgroundLayout.setBackgroundColor(Color.parseColor(selectedColor));
					backgroundColor = selectedColor;
				} else if (target.equals("speakbackground")) {
					speakButton.setBackgroundColor(Color.parseColor(selectedColor));
					speakBackgroundColor = selectedColor;
				} else if (target.equals("speakicon")) {
					speakIconButton.getBackground().setColorFilter(Color.parseColor(selectedColor), PorterDuff.Mode.MULTIPLY);
					speakIconColor = selectedColor;
				} 
				
				dialog.dismiss();
			}
		});
		
		dialog.setView(pickerView);
		dialog.show();
		
		// AlertDialog creates its buttons only once it is shown, so this lookup comes after show
		// and is guarded against null.
		TextView button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (button != null) {
			button.setTextSize(18);
		}
		
		// position dialog
		if (screenInches > 7) {
			int displayWidth = (int) (645 * scaleWidth);
			dialog.getWindow().setLayout(displayWidth, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			int displayWidth = (int) (748 * scaleWidth);
			dialog.getWindow().setLayout(displayWidth, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}
	
	
}
