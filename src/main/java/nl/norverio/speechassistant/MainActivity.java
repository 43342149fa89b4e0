/*
 * Builds the main speaking screen from shared preferences and the database, then rebuilds parts of
 * it whenever a setting changes. onCreate and onRestart both run loadSettings, which reads the
 * colour scheme, places the keyboard and action row, prepares text-to-speech and draws the action
 * buttons. loadCategories then draws the category buttons, and showPhrases draws the chosen
 * category's phrase buttons. Every button leads into doAction, tapPhrase or putPhrase, which
 * change the text box, speak through the one TextToSpeech instance or start another screen. Other
 * screens report their changes through preference flags that onRestart reads and clears.
 */
package nl.norverio.speechassistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.buttons.CheckListAdapter;
import app.buttons.IconLoader;
import app.buttons.KeyboardLetters;
import app.buttons.LocaleStrings;
import app.buttons.SpeechHelper;
import app.buttons.StyledArrayAdapter;
import app.galderia.Category;
import app.galderia.SpeechDatabase;

/**
 * The app's start: the text box, the action buttons, the selected profile's category buttons and
 * the phrase buttons of the chosen category. It is the one place that starts the app's other
 * screens, and it honours on its return what they changed.
 */
public class MainActivity extends Activity {

	// The same default as LayoutPreferences: 13 entries of 42 characters.
	private static final String DEFAULT_ACTION_BUTTONS = "CLEA,Y,I,Y,#FF0000,#9CAABE,#000000,N,R,N,X|SPEA,Y,I,Y,#0003A0,#9CAABE,#000000,N,R,N,X|CLEW,Y,I,Y,#2952A3,#9CAABE,#000000,N,R,N,X|SHOW,Y,I,Y,#33668B,#9CAABE,#000000,N,R,N,X|SAVE,Y,I,Y,#0071C3,#9CAABE,#000000,N,R,N,X|SETT,Y,I,Y,#616161,#9CAABE,#000000,N,R,N,X|EDIT,Y,I,Y,#CEE6E3,#9CAABE,#000000,N,R,N,X|SEND,Y,I,Y,#088074,#9CAABE,#000000,N,R,N,X|SOUN,N,I,Y,#015100,#9CAABE,#000000,N,R,N,X|ROTA,N,I,Y,#33668B,#9CAABE,#000000,N,R,N,X|KEYB,N,I,Y,#19537C,#9CAABE,#000000,N,R,N,X|CLOS,N,I,Y,#FF0000,#9CAABE,#000000,N,R,N,X|USER,Y,I,Y,#33668B,#9CAABE,#000000,N,R,N,X";
	// The settings menu's screens, in the order of CheckListAdapter's icons
	private static final String[] SETTINGS_SCREENS = {"GeneralPreferences", "LayoutPreferences", "SpeechPreferences",
			"CatPreferences", "BackupPreferences", "ProfilesList", "SpeechCorrList"};

	private SharedPreferences prefs;
	private SpeechDatabase database;
	private LocaleStrings strings;
	private CustomAutoCompleteView textBox;
	private LinearLayout mainLayout;
	private LinearLayout textRow;
	private LinearLayout tabLayout;
	private TextView rotatedField;
	private GridLayout actionLayout;
	private LinearLayout categoryLayout;
	private GridLayout keyboardLayout;
	private GridLayout phraseLayout;
	/**
	 * Category objects of the selected profile in the database's order; the list is raw, so each
	 * element is cast back to Category where it is used.
	 */
	private List categories;
	/**
	 * The category whose phrases are shown; null only when the profile has no categories.
	 * addPhrase compares against it by identity to decide whether to redraw.
	 */
	private Category category;
	/**
	 * The comma-split colour scheme; loadSettings makes sure it has at least 10 entries, so
	 * indices 0 to 9 can always be read.
	 */
	private String[] colorScheme;
	private TextToSpeech tts;
	private String ttsEngineName;
	private HashMap speechCorrections;
	private MediaPlayer player;
	private float screenInches;
	/**
	 * The last tapped phrase and its recording name; showFullScreen sends the recording only when
	 * the text box still holds exactly that phrase.
	 */
	private String tappedPhrase = "";
	private String tappedRecording = "";
	/**
	 * The text last sent to FullScreen, kept so onActivityResult can add it to the history when
	 * that screen returns.
	 */
	private String shownText = "";
	private boolean darkTheme;
	private boolean fullVersion;
	/**
	 * One saved text per tab; the visible tab's text lives in the text box and is copied back here
	 * before switching or resizing.
	 */
	private String[] tabTexts = {""};
	private int tab = 0;
	/**
	 * The button currently outlined by keyboard navigation, with its own background kept next to
	 * it so it can be restored when the focus moves on.
	 */
	private View focusedView;
	private Drawable focusedBackground;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are read before super.onCreate because the theme has to be set before any
		// view is inflated.
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		darkTheme = prefs.getBoolean("darkthemesettings", false);
		if (darkTheme) {
			setTheme(R.style.DarkTheme);
		} else {
			setTheme(R.style.LightTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		textRow = (LinearLayout) findViewById(R.id.textrow);
		tabLayout = (LinearLayout) findViewById(R.id.tabbuttons);
		rotatedField = (TextView) findViewById(R.id.rotatedfield);
		textBox = (CustomAutoCompleteView) findViewById(R.id.textbox);
		// The extra rotated field shows the same text for the person opposite
		textBox.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				rotatedField.setText(s);
			}
		});
		actionLayout = (GridLayout) findViewById(R.id.actionbuttons);
		categoryLayout = (LinearLayout) findViewById(R.id.categorybuttons);
		keyboardLayout = (GridLayout) findViewById(R.id.keyboard);
		phraseLayout = (GridLayout) findViewById(R.id.phrasebuttons);
		database = new SpeechDatabase(getApplicationContext());
		// initdatabase stays true until the database has been filled once
		if (prefs.getBoolean("initdatabase", true)) {
			// Screen size, scheme and limits are stored before the database is filled. When the
			// old categorieen preference exists its data is converted; otherwise the default data
			// is created in the app language.
			storeScreenSettings();
			String language = prefs.getString("apptaal", "xxx");
			if (prefs.contains("categorieen")) {
				database.convertPrefsToDb(prefs, language);
			} else {
				database.initDatabase(prefs, language);
			}
		}
		// The instructions are shown on the app's first start only
		if (!prefs.getBoolean("instructionsshown", false)) {
			// The flag is committed before the screen starts, so the instructions appear only
			// once.
			prefs.edit().putBoolean("instructionsshown", true).commit();
			startActivity(new Intent(this, FirstTimeInstructions.class));
		}
		strings = new LocaleStrings(this, prefs.getString("apptaal", "xxx"));
		speechCorrections = database.getSpeechCorrectionsMap();
		loadSettings();
		// loadCategories needs colorScheme from loadSettings, and loadAutocomplete needs the
		// categories loaded here, so these three calls keep this order.
		loadCategories();
		loadAutocomplete();
		if (prefs.getBoolean("enablecustomkeyboard", false)) {
			showKeyboard();
		}
	}

	/** Coming back from another screen: its changes are honoured here. */
	@Override
	public void onRestart() {
		super.onRestart();
		// The theme is only applied in onCreate, so a changed theme rebuilds the whole activity;
		// the new instance reloads everything, which is why the rest is skipped.
		if (prefs.getBoolean("darkthemesettings", false) != darkTheme) {
			recreate();
			return;
		}
		strings.loadStrings(this, prefs.getString("apptaal", "xxx"));
		loadSettings();
		if (prefs.getBoolean("databasechanged", false) || prefs.getBoolean("profileselected", false)) {
			// Both flags are cleared before reloading, so the next return from a screen that
			// changed nothing only redraws.
			prefs.edit().putBoolean("databasechanged", false).putBoolean("profileselected", false).commit();
			loadCategories();
		} else {
			// Without a data change the existing categories are redrawn to pick up new colours,
			// sizes and icons.
			showCategoryButtons();
			if (category != null) {
				showPhrases(category);
			}
		}
		if (prefs.getBoolean("speechcorrchanged", false)) {
			prefs.edit().putBoolean("speechcorrchanged", false).commit();
			// The map is reread only when a screen flagged it, since it is passed on to FullScreen
			// and used by every speak call.
			speechCorrections = database.getSpeechCorrectionsMap();
		}
		loadAutocomplete();
	}

	@Override
	public void onDestroy() {
		// TextToSpeech and the media player hold engine and native resources, so both are released
		// before the activity goes.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		if (player != null) {
			player.release();
		}
		database.close();
		super.onDestroy();
	}

	private int dp(int value) {
		// Converts density-independent pixels to whole pixels by truncating; e.g. 56dp at density
		// 2.625 gives 147.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** numberoftabs text boxes: one is shown at a time, and each keeps its text. */
	private void showTabs(int tabs) {
		// Resizing keeps the visible text: it is saved into the old array before Arrays.copyOf,
		// which pads new slots with null, and those become empty strings.
		if (tabTexts.length != tabs) {
			tabTexts[tab] = textBox.getText().toString();
			tabTexts = Arrays.copyOf(tabTexts, tabs);
			for (int i = 0; i < tabs; i++) {
				if (tabTexts[i] == null) {
					tabTexts[i] = "";
				}
			}
			// Shrinking below the current tab falls back to the first tab; e.g. on tab 3 with the
			// count dropping to 2, the first tab's text is shown and the third's is dropped.
			if (tab >= tabs) {
				tab = 0;
				textBox.setText(tabTexts[0]);
			}
		}
		tabLayout.removeAllViews();
		tabLayout.setVisibility(tabs > 1 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < tabs; i++) {
			final int n = i;
			Button button = new Button(this);
			button.setText(Integer.toString(i + 1));
			button.setTextColor(Color.parseColor(colorScheme[4]));
			// The selected tab uses the text box's background colour, so it reads as joined to the
			// box.
			button.setBackgroundColor(Color.parseColor(i == tab ? colorScheme[6] : colorScheme[1]));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The outgoing tab's text is saved before switching, then the bar is rebuilt
					// to move the highlight.
					tabTexts[tab] = textBox.getText().toString();
					tab = n;
					textBox.setText(tabTexts[n]);
					showTabs(tabTexts.length);
				}
			});
			tabLayout.addView(button);
		}
	}

	/** With autocomplete (full version) the text box suggests the profile's phrases. */
	private void loadAutocomplete() {
		if (fullVersion && prefs.getBoolean("autocomplete", false)) {
			ArrayList<String> phrases = new ArrayList<String>();
			// Phrases of all categories are merged, skipping empty entries and duplicates, so a
			// phrase found in two categories is suggested once.
			for (Object cat : categories) {
				for (String phrase : ((Category) cat).getPhrases().split("\\|")) {
					if (phrase.length() > 0 && !phrases.contains(phrase)) {
						phrases.add(phrase);
					}
				}
			}
			String style = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "L" : "P";
			// The size argument is the phrase button text size less 13, e.g. 20 gives 7.
			textBox.setAdapter(new StyledArrayAdapter(this, phrases.toArray(new String[0]), getResources().getDisplayMetrics().density,
					prefs.getInt("phrasebuttontextsize", 20) - 13, style, colorScheme[4], colorScheme[3]));
			// The list is as wide as the text box under it, or under the whole row
			textBox.setDropDownAnchor(prefs.getBoolean("autolistundertextbox", false) ? R.id.textbox : R.id.textrow);
		} else {
			// Without the full version or the preference the adapter is removed, so no suggestions
			// appear.
			textBox.setAdapter((StyledArrayAdapter) null);
		}
	}

	/** Stores the screen size, the colour schemes and the free version's limits that the other screens read. */
	private void storeScreenSettings() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		String orientation = "P";
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = "L";
		}
		// The diagonal in inches comes from pixels over dots per inch on each axis; e.g. 1080 by
		// 1920 pixels at 420 dpi gives hypot(2.57, 4.57), about 5.24.
		float inches = (float) Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
		String scheme = getString(R.string.default_colorscheme);
		// The colour scheme is reset to the default, and the free version's limits of 20
		// categories and 100 phrases are stored with it.
		prefs.edit().putFloat("screeninches", inches)
				.putFloat("scalewidth", SpeechHelper.getRelativeWidth(metrics.widthPixels, orientation))
				.putFloat("scaleheight", SpeechHelper.getRelativeHeight(metrics.heightPixels, orientation))
				.putString("colorschemedefault", scheme)
				.putString("colorscheme", scheme)
				.putInt("maxcat", 20)
				.putInt("maxphrases", 100)
				.commit();
	}

	/** Reads the preferences that the main screen follows; a new TTS engine starts a new TTS. */
	private void loadSettings() {
		screenInches = prefs.getFloat("screeninches", 1.0f);
		String scheme = prefs.getString("colorscheme", "x");
		if (scheme.equals("custom")) {
			scheme = prefs.getString("customcolorscheme", "x");
		}
		// A scheme of fewer than 10 entries, such as the x fallback when none is stored, is
		// replaced by the default, since the code reads indices up to 9.
		colorScheme = scheme.split(",");
		if (colorScheme.length < 10) {
			colorScheme = getString(R.string.default_colorscheme).split(",");
		}
		fullVersion = prefs.getBoolean("fullversion", false);
		mainLayout.setBackgroundColor(Color.parseColor(colorScheme[0]));
		for (TextView view : new TextView[] {textBox, rotatedField}) {
			view.setTextColor(Color.parseColor(colorScheme[5]));
			view.setBackgroundColor(Color.parseColor(colorScheme[6]));
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("textboxtextsize", 30));
		}
		rotatedField.setVisibility(fullVersion && prefs.getBoolean("extrarotatedfield", false) ? View.VISIBLE : View.GONE);
		// A view has to be removed before it can be added again; index 0 puts the action buttons
		// left of the text box, 1 puts them right.
		textRow.removeView(actionLayout);
		textRow.addView(actionLayout, prefs.getBoolean("actionbuttonsleft", false) ? 0 : 1);
		textBox.setShowSoftInputOnFocus(!prefs.getBoolean("hidesoftkeyboard", false));
		// The free version always has one tab; numberoftabs is stored as a string and parsed here.
		showTabs(fullVersion ? Integer.parseInt(prefs.getString("numberoftabs", "1")) : 1);
		// The keyboard sits below the text (0), the categories (1) or the phrases (2)
		int position = prefs.getInt("positionkeyboard", 0);
		mainLayout.removeView(keyboardLayout);
		if (position < 2) {
			// Adding at the scroll view's index places the keyboard directly above it, so placing
			// it above the categories puts it below the text.
			mainLayout.addView(keyboardLayout, mainLayout.indexOfChild(findViewById(position == 0 ? R.id.categoryscroll : R.id.phrasescroll)));
		} else {
			mainLayout.addView(keyboardLayout);
		}
		String engine = prefs.getString("ttsengine", "");
		// A TextToSpeech is only rebuilt when the engine changes. A new one starts up
		// asynchronously and gets its settings in onInit, while an existing one gets them at once.
		if (tts == null || !engine.equals(ttsEngineName)) {
			if (tts != null) {
				tts.shutdown();
			}
			ttsEngineName = engine;
			tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						applySpeechSettings();
					}
				}
			}, ttsEngineName);
		} else {
			applySpeechSettings();
		}
		loadActionButtons();
		// A visible keyboard is rebuilt so its letters follow a changed app language.
		if (keyboardLayout.getVisibility() == View.VISIBLE) {
			showKeyboard();
		}
	}

	/** Rate, pitch, voice and language, read the way FullScreen reads them. */
	private void applySpeechSettings() {
		int value = prefs.getInt("speechrate", 100);
		// A stored 0 becomes 10, so rate and pitch never drop below 0.1; 100 gives the normal 1.0
		// and 150 gives 1.5.
		if (value == 0) value = 10;
		tts.setSpeechRate(value / 100f);
		value = prefs.getInt("pitch", 100);
		if (value == 0) value = 10;
		tts.setPitch(value / 100f);
		String speechVoice = prefs.getString("speechvoice", "");
		String speechLanguage = prefs.getString("speechlanguage", "default");
		// A stored voice that the engine accepts wins and the language is left alone; when the
		// voice is missing or refused, the language setting applies.
		if ((!speechVoice.equals("")) && (!speechVoice.equals("default")) && (tts.getVoices() != null)) {
			for (Voice voice : tts.getVoices()) {
				if (voice.getName().equals(speechVoice) && tts.setVoice(voice) >= 0) {
					return;
				}
			}
		}
		if (!speechLanguage.equals("default")) {
			tts.setLanguage(SpeechHelper.parseLocale(speechLanguage));
		}
	}

	/** The buttons of mainactionbuttons that are shown, in their configured order and look. */
	private void loadActionButtons() {
		String config = prefs.getString("mainactionbuttons", "xxx");
		if (config.length() < 558) {
			config = DEFAULT_ACTION_BUTTONS;
		}
		actionLayout.removeAllViews();
		int size = dp(56);
		// The buttons wrap into more rows where one row would leave the text box under 160dp
		actionLayout.setColumnCount(Math.max(1, (getResources().getDisplayMetrics().widthPixels - dp(160)) / (size + 8)));
		for (String entry : config.split("\\|")) {
			if (entry.charAt(5) != 'Y') {
				continue;
			}
			final String action = entry.substring(0, 4);
			Button button = new Button(this);
			button.setTag(action);
			button.setAllCaps(false);
			button.setPadding(0, 0, 0, 0);
			if (entry.charAt(7) == 'I') {
				// The icon is a placeholder shape in the icon colour that carries the label
				button.setBackgroundResource(R.drawable.action_icon);
				String iconColor = colorScheme[7];
				if (entry.charAt(9) == 'Y') {
					iconColor = entry.substring(11, 18);
				}
				int iconCol = Color.parseColor(iconColor);
				// mutate keeps the colour filter on this button's own drawable rather than on
				// drawable state shared with other buttons; MULTIPLY tints the placeholder shape.
				button.getBackground().mutate().setColorFilter(iconCol, PorterDuff.Mode.MULTIPLY);
				// Dark labels go on light icons and light labels on dark ones, switching at
				// luminance 0.5.
				button.setTextColor(Color.luminance(iconCol) > 0.5 ? Color.BLACK : Color.WHITE);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				button.setText(getActionLabel(action));
			} else {
				// Text buttons use the scheme's speak colour for SPEA and the button colour
				// otherwise, unless the entry carries its own background.
				String backgroundColor = action.equals("SPEA") ? colorScheme[8] : colorScheme[1];
				if (entry.charAt(9) == 'Y') {
					backgroundColor = entry.substring(19, 26);
				}
				button.setBackgroundColor(Color.parseColor(backgroundColor));
				button.setTextColor(Color.parseColor(colorScheme[4]));
				button.setTypeface(entry.charAt(37) == 'B' ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				if (entry.charAt(39) == 'L') {
					// Large text is the current size plus a fifth, e.g. 40 px becomes 48 px.
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize() + button.getTextSize() / 5);
				}
				// An X at position 41, or nothing there, means the translated default label; any
				// other text is used as typed.
				if (entry.length() > 41 && entry.charAt(41) != 'X') {
					button.setText(entry.substring(41));
				} else {
					button.setText(getActionLabel(action));
				}
			}
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doAction(action);
				}
			});
			// Icon and text buttons get one width, as in FullScreen
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.width = size;
			lp.height = size;
			lp.setMargins(4, 4, 4, 4);
			actionLayout.addView(button, lp);
		}
	}

	/**
	 * Maps the four-letter action codes to translated labels; any code not listed, including USER,
	 * gets text37.
	 */
	private String getActionLabel(String action) {
		if (action.equals("CLEA")) return strings.text01;
		if (action.equals("SPEA")) return strings.text02;
		if (action.equals("CLEW")) return strings.text03;
		if (action.equals("SHOW")) return strings.text04;
		if (action.equals("SAVE")) return strings.text05;
		if (action.equals("SETT")) return strings.text06;
		if (action.equals("EDIT")) return strings.text07;
		if (action.equals("SEND")) return strings.text35;
		if (action.equals("SOUN")) return strings.text08;
		if (action.equals("ROTA")) return strings.text49;
		if (action.equals("KEYB")) return strings.text09;
		if (action.equals("CLOS")) return strings.text47;
		return strings.text37;
	}

	public void doAction(String action) {
		String text = textBox.getText().toString();
		if (action.equals("CLEA")) {
			textBox.setText("");
		} else if (action.equals("CLEW")) {
			String trimmed = text.trim();
			// Cuts the last word: e.g. "hello big world" becomes "hello big " with its trailing
			// space. A single word leaves the box empty, since lastIndexOf gives -1.
			textBox.setText(trimmed.substring(0, trimmed.lastIndexOf(' ') + 1));
			textBox.setSelection(textBox.length());
		} else if (action.equals("SPEA")) {
			// Blank text only shows the text19 toast instead of speaking.
			if (text.trim().length() == 0) {
				SpeechHelper.showToast(this, 12, screenInches, strings.text19);
			} else {
				speak(text);
			}
		} else if (action.equals("SAVE")) {
			if (text.trim().length() == 0 || category == null) {
				SpeechHelper.showToast(this, 12, screenInches, strings.text19);
			} else if (!new PhraseListAdapter(this, new ArrayList(Arrays.asList(category.getPhrases().split("\\|"))), null, null, null, null).refuseAdd()) {
				addPhrase(category, text.trim());
				SpeechHelper.showToast(this, 12, screenInches, strings.text20 + " " + category.getName());
			}
		} else if (action.equals("SHOW")) {
			showFullScreen(text);
		} else if (action.equals("SETT")) {
			showSettingsMenu();
		} else if (action.equals("EDIT")) {
			if (category != null) {
				startActivity(screenIntent("PhrasesList").putExtra("catid", category.getId()));
			}
		} else if (action.equals("SEND")) {
			SpeechHelper.shareText(this, text, strings.text19, strings.text31, screenInches);
		} else if (action.equals("SOUN")) {
			playAttentionSound();
		} else if (action.equals("ROTA")) {
			// Turns the text box upside down for the person opposite, and back again.
			textBox.setRotation(textBox.getRotation() == 0 ? 180 : 0);
		} else if (action.equals("KEYB")) {
			if (keyboardLayout.getVisibility() == View.VISIBLE) {
				keyboardLayout.setVisibility(View.GONE);
			} else {
				showKeyboard();
			}
			// The keyboard's state is stored so the next start shows it the same way.
			prefs.edit().putBoolean("enablecustomkeyboard", keyboardLayout.getVisibility() == View.VISIBLE).commit();
		} else if (action.equals("CLOS")) {
			finish();
		} else if (action.equals("USER")) {
			startActivity(screenIntent("ProfilesList"));
		}
	}

	/** FullScreen shows the text; a tapped phrase's recording goes with it. */
	private void showFullScreen(String text) {
		Intent intent = new Intent(this, FullScreen.class);
		intent.putExtra("showtext", text);
		// With images the text goes to FullScreen as it stands in the text box; images alone are shown large
		boolean imageUsed = textBox.getText().getSpans(0, textBox.length(), ImageSpan.class).length > 0;
		if (imageUsed) {
			// Intent extras carry the text as a plain String, which loses the image spans, so the
			// spanned copy is handed over through SpeechHelper's static field.
			SpeechHelper.spannedText = new SpannableString(textBox.getText());
		}
		intent.putExtra("imageUsed", imageUsed);
		intent.putExtra("largeimage", imageUsed && text.replace("\uFFFC", "").trim().length() == 0);
		intent.putExtra("directshowspeak", prefs.getBoolean("directshow", false) ? "J" : "N");
		intent.putExtra("hashmappresent", "J");
		intent.putExtra("hashmapspeechcorr", speechCorrections);
		// The recording is passed only when the text box holds exactly the tapped phrase and its
		// file exists in the app's Recordings folder.
		if (text.trim().equals(tappedPhrase) && new File(getFilesDir() + File.separator + "Recordings", tappedRecording).isFile()) {
			intent.putExtra("recordingtapped", tappedRecording);
		}
		shownText = text;
		// Request code 2 is the one onActivityResult matches.
		startActivityForResult(intent, 2);
	}

	/** FullScreen ends with "close" (RESULT_OK) or "back" (RESULT_CANCELED); both keep the shown text in the history with historyfullscreen. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a returned Intent counts; with historyfullscreen, the last shown text goes into the
		// history if it is not blank.
		if (requestCode == 2 && data != null && prefs.getBoolean("historyfullscreen", false)
				&& shownText.trim().length() > 0) {
			addPhrase(getHistoryCategory(), shownText.trim());
		}
	}

	private Intent screenIntent(String screen) {
		// Screens are started by class name within this package, so each name in SETTINGS_SCREENS
		// must match a class there.
		return new Intent().setClassName(this, getPackageName() + "." + screen);
	}

	/** The settings list: rows 0 to 6 open a settings screen, rows 7 and 8 toggle a preference. */
	private void showSettingsMenu() {
		ArrayList<String> rows = new ArrayList<String>(Arrays.asList(strings.text10, strings.text11, strings.text12,
				strings.text14, strings.text15, strings.text37, strings.text16, strings.text17, strings.text18));
		boolean darkTheme = prefs.getBoolean("darkthemesettings", false);
		final CheckListAdapter adapter = new CheckListAdapter(this, rows, getResources().getDisplayMetrics().density,
				screenInches, getResources().getDisplayMetrics().density, "", 7, darkTheme);
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(strings.text06);
		builder.setView(listView);
		builder.setNegativeButton(strings.text43, null);
		final AlertDialog dialog = builder.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 7) {
					dialog.dismiss();
					startActivity(screenIntent(SETTINGS_SCREENS[position]));
				} else {
					String key = position == 7 ? "directspeak" : "directspeakclear";
					// The fallback, position == 7, gives directspeak true and directspeakclear
					// false, the same defaults tapPhrase reads, so the first tap flips the value
					// actually in effect.
					prefs.edit().putBoolean(key, !prefs.getBoolean(key, position == 7)).commit();
					// Redraws the checkmarks; the dialog stays open for toggles.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/** The on-screen keyboard: the letters of the app language and a space key. */
	private void showKeyboard() {
		String letters = new KeyboardLetters(prefs.getString("apptaal", "xxx"), this).getLetters();
		keyboardLayout.removeAllViews();
		// The loop runs once past the last letter to add the space key; e.g. 26 letters give 27
		// keys, the last labelled text21 and typing a space.
		for (int i = 0; i <= letters.length(); i++) {
			final String key = i < letters.length() ? letters.substring(i, i + 1) : " ";
			Button button = new Button(this);
			button.setText(i < letters.length() ? key : strings.text21);
			button.setAllCaps(false);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					textBox.append(key);
				}
			});
			// The keys share the width, as the phrase buttons do
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
					GridLayout.spec(GridLayout.UNDEFINED, 1f));
			// Width 0 with column weight 1 shares the row equally between the keys.
			lp.width = 0;
			keyboardLayout.addView(button, lp);
		}
		keyboardLayout.setVisibility(View.VISIBLE);
	}

	/** One button per category of the selected profile; the shown category's phrases stay shown while it exists, else the first's. */
	private void loadCategories() {
		// The shown category is remembered by id, since the reload gives new Category objects; 0
		// stands for none.
		long shownId = category != null ? category.getId() : 0;
		categories = database.getSelectedCategories(true);
		category = null;
		showCategoryButtons();
		// Phrases are cleared first so an empty profile shows no stale buttons.
		phraseLayout.removeAllViews();
		for (Object cat : categories) {
			if (((Category) cat).getId() == shownId) {
				category = (Category) cat;
			}
		}
		// When the shown category no longer exists, the first one is chosen.
		if (category == null && categories.size() > 0) {
			category = (Category) categories.get(0);
		}
		if (category != null) {
			showPhrases(category);
		}
	}

	private void showCategoryButtons() {
		categoryLayout.removeAllViews();
		for (int i = 0; i < categories.size(); i++) {
			final Category cat = (Category) categories.get(i);
			Button button = new Button(this);
			button.setText(cat.getName());
			button.setAllCaps(false);
			button.setTextColor(Color.parseColor(colorScheme[4]));
			// Drawn as CustomColor previews it: the category colour with a border in the scheme's border colour
			button.setBackground(CustomColor.buildCatButtonDrawable(cat.getButtonColor().length() == 7 ? cat.getButtonColor() : colorScheme[2],
					colorScheme[9], prefs.getString("catbuttonborderlist", "thin"), prefs.getFloat("scaleheight", 1)));
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("catbuttontextsize", 20));
			button.setMinHeight(dp(3 * SpeechHelper.getCatButtonSize(this, screenInches)));
			setIcon(button, cat.getExtra2());
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPhrases(cat);
					// The category's name goes through speak, so with historyspeak it also lands
					// in the history.
					if (prefs.getBoolean("speakcategory", false)) {
						speak(cat.getName());
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(4, 4, 4, 4);
			categoryLayout.addView(button, lp);
		}
	}

	/** The phrase buttons of a category, sorted with sort; the tag is the label in the full version. */
	private void showPhrases(final Category cat) {
		category = cat;
		phraseLayout.removeAllViews();
		// Phrases, labels, colours, images and sounds are parallel bar-separated lists matched by
		// index. String.split drops trailing empty entries, so the other lists may be shorter than
		// the phrases, and each is read with a bounds check.
		final String[] phrases = cat.getPhrases().split("\\|");
		String[] tags = cat.getLabels().split("\\|");
		String[] colors = cat.getPhraseButtonColors().split("\\|");
		String[] images = cat.getImages().split("\\|");
		String[] sounds = cat.getSounds().split("\\|");
		Integer[] order = new Integer[phrases.length];
		for (int i = 0; i < phrases.length; i++) {
			order[i] = i;
		}
		// Sorting changes only the order of indices, ignoring case, so i still points into every
		// parallel list.
		if (prefs.getBoolean("sort", false)) {
			Arrays.sort(order, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return phrases[a].compareToIgnoreCase(phrases[b]);
				}
			});
		}
		// The + button only appears when tapping speaks; without directspeak, a tap already just
		// puts the phrase into the box.
		boolean putButton = prefs.getBoolean("putbuttonenabled", false) && prefs.getBoolean("directspeak", true);
		for (int i : order) {
			// An empty entry, such as the single one that splitting an empty phrase list gives,
			// makes no button.
			if (phrases[i].length() == 0) {
				continue;
			}
			final String phrase = phrases[i];
			final String image = i < images.length ? images[i] : "";
			final String sound = i < sounds.length ? sounds[i] : "";
			Button button = new Button(this);
			button.setText(fullVersion && i < tags.length && tags[i].length() > 0 ? tags[i] : phrase);
			button.setAllCaps(false);
			button.setTextColor(Color.parseColor(colorScheme[4]));
			button.setBackgroundColor(Color.parseColor(i < colors.length && colors[i].length() == 7 ? colors[i] : colorScheme[3]));
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("phrasebuttontextsize", 20));
			button.setMinHeight(dp(3 * SpeechHelper.getButtonSize(this, screenInches)));
			setIcon(button, image);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tapPhrase(phrase, image);
					// Stored after the tap so showFullScreen can send this phrase's recording.
					tappedPhrase = phrase;
					tappedRecording = sound;
				}
			});
			if (prefs.getBoolean("longpressedit", false)) {
				button.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						// A long press opens the phrase list of the shown category, which is this
						// one, since showPhrases set it.
						doAction("EDIT");
						return true;
					}
				});
			}
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
					GridLayout.spec(GridLayout.UNDEFINED, 1f));
			lp.width = 0;
			lp.setMargins(4, 4, 4, 4);
			if (putButton) {
				// Puts the phrase into the text box without speaking it
				LinearLayout cell = new LinearLayout(this);
				Button put = new Button(this);
				put.setText("+");
				put.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						putPhrase(phrase, image);
					}
				});
				// The phrase button takes the cell's remaining width; the + keeps its own width.
				cell.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
				cell.addView(put, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				phraseLayout.addView(cell, lp);
			} else {
				phraseLayout.addView(button, lp);
			}
		}
	}

	/** A category's or phrase's icon above its text: a symbol, a stored image or an emoji. */
	private void setIcon(Button button, String name) {
		Drawable icon = getIcon(name);
		if (icon != null) {
			// Icons are drawn 48dp square above the text; without an icon the button shows text
			// only.
			icon.setBounds(0, 0, dp(48), dp(48));
			button.setCompoundDrawables(null, icon, null, null);
		}
	}

	private Drawable getIcon(String name) {
		if (name.length() == 0) {
			return null;
		}
		// IconLoader sets its result as a button background, so a throwaway ImageButton collects
		// it. Its background is cleared first, so the result is null unless IconLoader set one.
		ImageButton holder = new ImageButton(this);
		holder.setBackground(null);
		IconLoader.setButtonIcon(this, name, holder);
		return holder.getBackground();
	}

	/** A tapped phrase goes into the text box; with directspeak it is spoken too. */
	private void tapPhrase(String phrase, String image) {
		putPhrase(phrase, image);
		// Only the tapped phrase is spoken, not the whole text box. With directspeakclear the box
		// is cleared right after the speak call.
		if (prefs.getBoolean("directspeak", true)) {
			speak(phrase);
			if (prefs.getBoolean("directspeakclear", false)) {
				textBox.setText("");
			}
		}
	}

	/** Adds the phrase to the text box, after its icon with showimagesintextbox (full version). */
	private void putPhrase(String phrase, String image) {
		Editable text = textBox.getText();
		// A space separates the new phrase from earlier text unless one is already there.
		if (text.length() > 0 && text.charAt(text.length() - 1) != ' ') {
			text.append(" ");
		}
		Drawable icon = getIcon(image);
		if (fullVersion && prefs.getBoolean("showimagesintextbox", false) && icon != null) {
			// The image is sized to the text box's text size in pixels, so it sits in line with
			// the letters.
			int size = (int) textBox.getTextSize();
			icon.setBounds(0, 0, size, size);
			int start = text.length();
			// The ImageSpan covers exactly the one placeholder character, and a space follows it
			// before the phrase.
			text.append("\uFFFC ");
			text.setSpan(new ImageSpan(icon), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text.append(phrase);
		textBox.setSelection(textBox.length());
	}

	/** Speaks the text with the speech corrections applied; historyspeak keeps it in the history category. */
	private void speak(String text) {
		// QUEUE_FLUSH cuts off any speech still playing. Corrections change only what is spoken;
		// the history gets the text as it was typed.
		tts.speak(SpeechHelper.applySpeechCorrections(text, speechCorrections).trim(), TextToSpeech.QUEUE_FLUSH, null, "");
		if (prefs.getBoolean("historyspeak", false)) {
			addPhrase(getHistoryCategory(), text.trim());
		}
	}

	/** Adds a phrase to a category in the database, keeping its other lists as long as its phrases. */
	private void addPhrase(Category cat, String phrase) {
		// An id of 0 means there is no stored category, so nothing is written.
		if (cat.getId() == 0) {
			return;
		}
		// The first phrase leaves the other lists as they are. Later ones add a bar to each list,
		// e.g. phrases a|b with labels x| become a|b|c and x||, which keeps the indices aligned.
		if (cat.getPhrases().length() == 0) {
			cat.setPhrases(phrase);
		} else {
			cat.setPhrases(cat.getPhrases() + "|" + phrase);
			cat.setLabels(cat.getLabels() + "|");
			cat.setPhraseButtonColors(cat.getPhraseButtonColors() + "|");
			cat.setImages(cat.getImages() + "|");
			cat.setSounds(cat.getSounds() + "|");
		}
		database.updateCategoryPhrases(cat);
		// The screen is redrawn only when this is the shown category's own object, which is why
		// getHistoryCategory returns the loaded instance.
		if (cat == category) {
			showPhrases(cat);
		}
	}

	/** The history category as the main screen holds it, so that what is added shows under it at once. */
	private Category getHistoryCategory() {
		for (Object cat : categories) {
			// The history category is marked by HIS in extra1. When none is among the loaded
			// categories it is fetched from the database, and the screen is not redrawn.
			if (((Category) cat).getExtra1().equals("HIS")) {
				return (Category) cat;
			}
		}
		return database.getHistoryCategory();
	}

	/** The attention sound, as FullScreen plays it: the bundled sound or the chosen one. */
	private void playAttentionSound() {
		String attentionSound = prefs.getString("attentionsound", "default");
		try {
			// One player is reused, and reset clears the previous source before a new one is set.
			if (player == null) {
				player = new MediaPlayer();
			}
			player.reset();
			if (attentionSound.equals("default")) {
				// The bundled sound is read from the assets as a file descriptor range; the
				// descriptor is closed once the player has been given it.
				AssetFileDescriptor afd = getAssets().openFd("dingdong.mp3");
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				player.setDataSource(getApplicationContext(), Uri.parse(attentionSound));
			}
			player.prepare();
			player.start();
		} catch (Exception excep) {
			excep.printStackTrace();
		}
	}

	/** With keyboardfunctionkeys on, the stored keys speak, clear and show. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key releases count. Function keys are checked before navigation keys, so a code set
		// for both acts as a function key.
		if (prefs.getBoolean("keyboardfunctionkeys", false) && event.getAction() == KeyEvent.ACTION_UP) {
			int keyCode = event.getKeyCode();
			if (keyCode == prefs.getInt("keycodespeak", 0)) {
				doAction("SPEA");
				return true;
			} else if (keyCode == prefs.getInt("keycodeclear", 0)) {
				doAction("CLEA");
				return true;
			} else if (keyCode == prefs.getInt("keycodeshow", 0)) {
				doAction("SHOW");
				return true;
			}
		}
		if (prefs.getBoolean("keyboardnavigation", false) && event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == prefs.getInt("keycodetoggle", 0)) {
				moveFocus();
				return true;
			} else if (event.getKeyCode() == prefs.getInt("keycodeselect", 0) && focusedView != null) {
				focusedView.performClick();
				return true;
			}
		}
		// The menu key opens the settings list from anywhere on the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
			showSettingsMenu();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/** The toggle key moves a visible focus over the buttons, in their order on the screen. */
	private void moveFocus() {
		ArrayList<View> buttons = new ArrayList<View>();
		for (ViewGroup layout : new ViewGroup[] {tabLayout, actionLayout, categoryLayout, keyboardLayout, phraseLayout}) {
			// Only children of visible layouts are collected, in the order tabs, actions,
			// categories, keyboard, phrases.
			for (int i = 0; i < layout.getChildCount() && layout.getVisibility() == View.VISIBLE; i++) {
				buttons.add(layout.getChildAt(i));
			}
		}
		if (focusedView != null) {
			// The previous button gets its own background back before the outline moves.
			focusedView.setBackground(focusedBackground);
		}
		// indexOf gives -1 when nothing was focused or the focused view is gone, so focus then
		// starts at the first button; past the last button it wraps to 0.
		int next = buttons.indexOf(focusedView) + 1;
		focusedView = buttons.get(next < buttons.size() ? next : 0);
		focusedBackground = focusedView.getBackground();
		focusedView.setBackground(GeneralPreferences.buildFocusDrawable(this));
	}
}
