/*
 * Builds the speech settings screen in onCreate, picking the preference XML and the row texts by
 * the stored app language, and starts a TextToSpeech whose init callback fills the engine,
 * language and voice lists. Changing the engine or the language rebuilds those lists through the
 * two change listeners. The ElevenLabs rows call ElevenLabsApi asynchronously, and each result
 * comes back to a small callback class. That class moves onto the UI thread with runOnUiThread
 * before it touches views or preferences. The activity's prefs and elevenVoices fields are the
 * state those callbacks share, and every write is committed synchronously so that the next read
 * sees it.
 */
package nl.norverio.speechassistant;

import app.buttons.SpeechHelper;
import app.buttons.SpeechPreferencesClickListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Speech settings screen: the TTS engine, language, voice and the other speech preferences come
 * from a language-specific resource; the ElevenLabs rows below them (API key, switch, voice,
 * stability, similarity and the characters left) are built here and talk to the service through
 * ElevenLabsApi.
 */
public class SpeechPreferences extends PreferenceActivity {
	/**
	 * Default shared preferences, read and written both by the activity and by the nested callback
	 * classes through their outer reference.
	 */
	SharedPreferences prefs;
	/**
	 * Voices from the most recent successful fetch. The callbacks replace it and hasSelectedVoice
	 * checks the stored voice id against it, so it stays empty until a fetch succeeds.
	 */
	List<ElevenLabsApi.Voice> elevenVoices = new ArrayList<ElevenLabsApi.Voice>();
	/**
	 * Value of "apptaal"; it only selects the XML resource and the string set in onCreate.
	 */
	private String language;
	/**
	 * Screen size handed to the info dialog in showMessage; 4 when none is stored.
	 */
	private float screenInches;
	private boolean darkTheme;
	/**
	 * Replaced whenever the engine changes, and shut down before each replacement and in
	 * onDestroy, so only one engine is held at a time.
	 */
	private TextToSpeech tts;
	/**
	 * Assigned in onCreate just before the first showCharactersLeft call, which needs it to be
	 * set.
	 */
	private TextView charactersView;
	/**
	 * This and the texts below are filled once by the language branch in onCreate, before any row
	 * or dialog uses them.
	 */
	private String apiKeyTitle;
	private String apiKeyHint;
	private String apiKeyStored;
	private String apiKeyNone;
	private String removeButtonText;
	private String cancelButtonText;
	private String useElevenLabsText;
	private String voiceTitle;
	private String noVoiceText;
	private String stabilityText;
	private String similarityText;
	private String charactersLeftText;

	/** What the API key dialog passes on: "ENTER" with a key the service accepted, or "REMOVE". */
	public interface ApiKeyListener {
		void onAction(String action, String key);
	}

	/**
	 * Runs for every TextToSpeech created here, including after an engine change; on failure the
	 * lists keep only their XML entries. It reads the stored language, so after an engine change
	 * the voices are filtered by the language already chosen.
	 */
	TextToSpeech.OnInitListener ttsInitListener = new TextToSpeech.OnInitListener() {
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS)
				fillSpeechLists(prefs.getString("speechlanguage", "default"));
		}
	};

	/**
	 * Languages and voices differ per engine, so they are read again from the chosen one. Returning
	 * true stores the new engine.
	 */
	Preference.OnPreferenceChangeListener engineChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// The old engine is released before the new one is created; the new engine's lists are
			// filled only later, when ttsInitListener is called.
			tts.shutdown();
			tts = new TextToSpeech(SpeechPreferences.this, ttsInitListener, newValue.toString());
			return true;
		}
	};

	/**
	 * A voice belongs to one language and is tried before the language when speaking, so a new
	 * language resets the voice to the engine's default for it.
	 */
	Preference.OnPreferenceChangeListener languageChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			((ListPreference) findPreference("speechvoice")).setValue("");
			// The new value is passed in directly because the preference stores it only after this
			// listener returns true.
			fillSpeechLists(newValue.toString());
			return true;
		}
	};

	/**
	 * Fills the engine list with the installed engines, the language list with the languages of
	 * the engine's voices, and the voice list with the voices of speechLanguage (all of them for
	 * "default"). Each list keeps its first entry, the system default, from the XML.
	 */
	private void fillSpeechLists(String speechLanguage) {
		// Engine labels become the shown names and engine package names become the stored values.
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		for (TextToSpeech.EngineInfo engine : tts.getEngines()) {
			names.add(engine.label);
			values.add(engine.name);
		}
		setEntries("ttsengine", names, values);

		// Keyed by the locale string, so several voices of one locale give a single language
		// entry. The entries come out sorted by that code (de_DE before en_GB before en_US), not
		// by display name.
		TreeMap<String, String> languages = new TreeMap<String, String>();
		names = new ArrayList<String>();
		values = new ArrayList<String>();
		Set<Voice> voices = tts.getVoices();
		// getVoices can return null, in which case the voice and language lists hold only the XML
		// default.
		if (voices != null) {
			for (Voice voice : voices) {
				languages.put(voice.getLocale().toString(), voice.getLocale().getDisplayName());
				// A voice matches only when its locale string equals the chosen code exactly, so
				// "en_US" does not pick up en_GB voices, while "default" lists every voice.
				if (speechLanguage.equals("default") || voice.getLocale().toString().equals(speechLanguage)) {
					names.add(voice.getName());
					values.add(voice.getName());
				}
			}
		}
		setEntries("speechvoice", names, values);
		setEntries("speechlanguage", new ArrayList<String>(languages.values()), new ArrayList<String>(languages.keySet()));
		// The summaries show the chosen entries, which may only now be in the lists.
		((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
	}

	private void setEntries(String key, ArrayList<String> names, ArrayList<String> values) {
		ListPreference list = (ListPreference) findPreference(key);
		// The XML's first entry is put back at index 0 on every call, and the previous call left
		// it at index 0 too, so repeated fills keep exactly one default. The XML list must have at
		// least one entry, and the passed lists are changed in place.
		names.add(0, list.getEntries()[0].toString());
		values.add(0, list.getEntryValues()[0].toString());
		list.setEntries(names.toArray(new String[0]));
		list.setEntryValues(values.toArray(new String[0]));
	}

	void showMessage(String message) {
		SpeechHelper.showInfoDialog(this, 14, screenInches, message, "");
	}

	/** True when the stored voice is one of the voices the service listed last. */
	boolean hasSelectedVoice() {
		// An empty stored id never matches, not even a voice whose id is empty.
		String voiceId = prefs.getString("elevenlabsvoiceid", "");
		for (ElevenLabsApi.Voice voice : elevenVoices) {
			if (!voiceId.isEmpty() && voice.voiceId.equals(voiceId))
				return true;
		}
		return false;
	}

	/** Lets the user pick one of the service's voices; its id is what FullScreen speaks with. */
	void showElevenVoicePicker(final List<ElevenLabsApi.Voice> voices, final TextView view) {
		// Names are built in list order so the clicked index maps straight back to voices; a voice
		// with a language shows as, for example, "Anna (nl)".
		String[] names = new String[voices.size()];
		for (int n = 0; n < voices.size(); n++) {
			names[n] = voices.get(n).name;
			if (!voices.get(n).language.isEmpty())
				names[n] += " (" + voices.get(n).language + ")";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(voiceTitle);
		builder.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ElevenLabsApi.Voice voice = voices.get(which);
				// The name is stored next to the id because the voice row shows the stored name at
				// startup without asking the service.
				prefs.edit().putString("elevenlabsvoiceid", voice.voiceId).putString("elevenlabsvoicename", voice.name).commit();
				view.setText(voice.name);
			}
		});
		builder.setNegativeButton(cancelButtonText, null);
		builder.show();
	}

	/**
	 * The API key dialog of the key row. Ok has the key checked by the service; only a key it
	 * accepts is stored and closes the dialog, a refused one leaves it open with the reason.
	 * Remove clears the stored key.
	 */
	public static void openApiKeyDialog(final SpeechPreferences preferences, final ImageView icon, TextView label, final TextView hint, final CheckBox checkBox, View view) {
		// Called for a click on the key row. Label supplies the dialog title, and icon, hint and
		// checkBox are refreshed after the key changes.
		View layout = preferences.getLayoutInflater().inflate(R.layout.speech_apikey_dialog, null);
		EditText keyInput = (EditText) layout.findViewById(R.id.speech_apikey_input);
		ProgressBar bar = (ProgressBar) layout.findViewById(R.id.speech_apikey_progress);
		keyInput.setHint(preferences.apiKeyHint);

		// Both actions end the same way: the row shows the new key state, and the characters line
		// is fetched again, or left empty when no key remains.
		final ApiKeyListener listener = new ApiKeyListener() {
			public void onAction(String action, String key) {
				if (action.equals("ENTER"))
					ElevenLabsApi.saveApiKey(preferences, key);
				else
					ElevenLabsApi.clearApiKey(preferences);
				preferences.showApiKeyState(icon, hint, checkBox, ElevenLabsApi.getApiKey(preferences));
				preferences.showCharactersLeft();
			}
		};

		// create() is used rather than show() on the builder, so that the positive button can be
		// replaced after show() below.
		final AlertDialog dialog = new AlertDialog.Builder(preferences).create();
		dialog.setTitle(label.getText());
		dialog.setView(layout);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", (DialogInterface.OnClickListener) null);
		// Remove goes straight to the listener without any service call.
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, preferences.removeButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onAction("REMOVE", "");
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, preferences.cancelButtonText, (DialogInterface.OnClickListener) null);
		dialog.show();

		// Set after show(), when the button exists, so that Ok does not close the dialog itself.
		final ApiKeyClickListener okListener = new ApiKeyClickListener(preferences, bar, keyInput, listener);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
	}

	private void showApiKeyState(ImageView icon, TextView hint, CheckBox checkBox, String key) {
		// An empty key shows the none icon and text; any other key shows the stored ones.
		if (key.isEmpty()) {
			icon.setImageResource(R.drawable.speech_key_none);
			hint.setText(apiKeyNone);
		} else {
			icon.setImageResource(R.drawable.speech_key_stored);
			hint.setText(apiKeyStored);
		}
		// The check box mirrors whether a key is stored.
		checkBox.setChecked(!key.isEmpty());
	}

	/** Asks the service how many characters the stored key has left; without a key it shows none. */
	void showCharactersLeft() {
		String key = ElevenLabsApi.getApiKey(this);
		// Cleared first so that an old count or error does not stay visible while a new request
		// runs or after the key is removed.
		charactersView.setText("");
		if (key.isEmpty())
			return;
		// The callback may come on another thread, so the text is set inside runOnUiThread. A
		// non-null errorMessage is shown as is; otherwise, with charactersLeftText "Left" and a
		// count of 9500, the line reads "Left 9500".
		ElevenLabsApi.fetchSubscriptionAsync(key, new ElevenLabsApi.SubscriptionCallback() {
			public void onSubscriptionResult(int characterCount, String errorMessage) {
				runOnUiThread(() -> {
					if (errorMessage != null)
						charactersView.setText(errorMessage);
					else
						charactersView.setText(charactersLeftText + " " + characterCount);
				});
			}
		});
	}

	/** A seek bar of 0 to 100 for a float setting of 0 to 1. */
	private void bindFloat(SeekBar seekBar, final String key, float defaultValue) {
		// A stored 0.8 shows as 80; the listener is attached after this line, so the initial
		// position is not written back.
		seekBar.setProgress(Math.round(prefs.getFloat(key, defaultValue) * 100));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only moves made by the user are saved, so progress 35 stores 0.35; changes made
				// by code are ignored.
				if (fromUser)
					prefs.edit().putFloat(key, progress / 100f).commit();
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences are read first because the theme depends on them.
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		darkTheme = prefs.getBoolean("darkthemesettings", false);
		// The theme is set before super.onCreate so that it applies to everything the activity
		// then builds.
		if (darkTheme)
			setTheme(R.style.preferences_dark);
		else
			setTheme(R.style.preferences_light);

		super.onCreate(savedInstanceState);

		// Any value other than the listed language codes, including the fallback "xxx", is English.
		language = prefs.getString("apptaal", "xxx");
		// Each branch loads the same set of texts from its own language's resources; a new text
		// field needs a line in every branch, or it stays null in the languages that lack one.
		if (language.equals("nl")) {
			addPreferencesFromResource(R.xml.preferences_speech_nl);

			apiKeyTitle = getString(R.string.speech_apikey_title_nl);
			apiKeyHint = getString(R.string.speech_apikey_hint_nl);
			apiKeyStored = getString(R.string.speech_apikey_stored_nl);
			apiKeyNone = getString(R.string.speech_apikey_none_nl);
			removeButtonText = getString(R.string.speech_apikey_remove_nl);
			useElevenLabsText = getString(R.string.speech_elevenlabs_use_nl);
			voiceTitle = getString(R.string.speech_voice_title_nl);
			noVoiceText = getString(R.string.speech_voice_none_nl);
			stabilityText = getString(R.string.speech_stability_nl);
			similarityText = getString(R.string.speech_similarity_nl);
			charactersLeftText = getString(R.string.speech_characters_left_nl);
			cancelButtonText = getString(R.string.cancel_nl);
		} else if (language.equals("es")) {
			addPreferencesFromResource(R.xml.preferences_speech_es);

			apiKeyTitle = getString(R.string.speech_apikey_title_es);
			apiKeyHint = getString(R.string.speech_apikey_hint_es);
			apiKeyStored = getString(R.string.speech_apikey_stored_es);
			apiKeyNone = getString(R.string.speech_apikey_none_es);
			removeButtonText = getString(R.string.speech_apikey_remove_es);
			useElevenLabsText = getString(R.string.speech_elevenlabs_use_es);
			voiceTitle = getString(R.string.speech_voice_title_es);
			noVoiceText = getString(R.string.speech_voice_none_es);
			stabilityText = getString(R.string.speech_stability_es);
			similarityText = getString(R.string.speech_similarity_es);
			charactersLeftText = getString(R.string.speech_characters_left_es);
			cancelButtonText = getString(R.string.cancel_es);
		} else if (language.equals("de")) {
			addPreferencesFromResource(R.xml.preferences_speech_de);

			apiKeyTitle = getString(R.string.speech_apikey_title_de);
			apiKeyHint = getString(R.string.speech_apikey_hint_de);
			apiKeyStored = getString(R.string.speech_apikey_stored_de);
			apiKeyNone = getString(R.string.speech_apikey_none_de);
			removeButtonText = getString(R.string.speech_apikey_remove_de);
			useElevenLabsText = getString(R.string.speech_elevenlabs_use_de);
			voiceTitle = getString(R.string.speech_voice_title_de);
			noVoiceText = getString(R.string.speech_voice_none_de);
			stabilityText = getString(R.string.speech_stability_de);
			similarityText = getString(R.string.speech_similarity_de);
			charactersLeftText = getString(R.string.speech_characters_left_de);
			cancelButtonText = getString(R.string.cancel_de);
		} else if (language.equals("fr")) {
			addPreferencesFromResource(R.xml.preferences_speech_fr);

			apiKeyTitle = getString(R.string.speech_apikey_title_fr);
			apiKeyHint = getString(R.string.speech_apikey_hint_fr);
			apiKeyStored = getString(R.string.speech_apikey_stored_fr);
			apiKeyNone = getString(R.string.speech_apikey_none_fr);
			removeButtonText = getString(R.string.speech_apikey_remove_fr);
			useElevenLabsText = getString(R.string.speech_elevenlabs_use_fr);
			voiceTitle = getString(R.string.speech_voice_title_fr);
			noVoiceText = getString(R.string.speech_voice_none_fr);
			stabilityText = getString(R.string.speech_stability_fr);
			similarityText = getString(R.string.speech_similarity_fr);
			charactersLeftText = getString(R.string.speech_characters_left_fr);
			cancelButtonText = getString(R.string.cancel_fr);
		} else if (language.equals("it")) {
			addPreferencesFromResource(R.xml.preferences_speech_it);

			apiKeyTitle = getString(R.string.speech_apikey_title_it);
			apiKeyHint = getString(R.string.speech_apikey_hint_it);
			apiKeyStored = getString(R.string.speech_apikey_stored_it);
			apiKeyNone = getString(R.string.speech_apikey_none_it);
			removeButtonText = getString(R.string.speech_apikey_remove_it);
			useElevenLabsText = getString(R.string.speech_elevenlabs_use_it);
			voiceTitle = getString(R.string.speech_voice_title_it);
			noVoiceText = getString(R.string.speech_voice_none_it);
			stabilityText = getString(R.string.speech_stability_it);
			similarityText = getString(R.string.speech_similarity_it);
			charactersLeftText = getString(R.string.speech_characters_left_it);
			cancelButtonText = getString(R.string.cancel_it);
		} else if (language.equals("pt")) {
			addPreferencesFromResource(R.xml.preferences_speech_pt);

			apiKeyTitle = getString(R.string.speech_apikey_title_pt);
			apiKeyHint = getString(R.string.speech_apikey_hint_pt);
			apiKeyStored = getString(R.string.speech_apikey_stored_pt);
			apiKeyNone = getString(R.string.speech_apikey_none_pt);
			removeButtonText = getString(R.string.speech_apikey_remove_pt);
			useElevenLabsText = getString(R.string.speech_elevenlabs_use_pt);
			voiceTitle = getString(R.string.speech_voice_title_pt);
			noVoiceText = getString(R.string.speech_voice_none_pt);
			stabilityText = getString(R.string.speech_stability_pt);
			similarityText = getString(R.string.speech_similarity_pt);
			charactersLeftText = getString(R.string.speech_characters_left_pt);
			cancelButtonText = getString(R.string.cancel_pt);
		} else if (language.equals("cs")) {
			addPreferencesFromResource(R.xml.preferences_speech_cs);

			apiKeyTitle = getString(R.string.speech_apikey_title_cs);
			apiKeyHint = getString(R.string.speech_apikey_hint_cs);
			apiKeyStored = getString(R.string.speech_apikey_stored_cs);
			apiKeyNone = getString(R.string.speech_apikey_none_cs);
			removeButtonText = getString(R.string.speech_apikey_remove_cs);
			useElevenLabsText = getString(R.string.speech_elevenlabs_use_cs);
			voiceTitle = getString(R.string.speech_voice_title_cs);
			noVoiceText = getString(R.string.speech_voice_none_cs);
			stabilityText = getString(R.string.speech_stability_cs);
			similarityText = getString(R.string.speech_similarity_cs);
			charactersLeftText = getString(R.string.speech_characters_left_cs);
			cancelButtonText = getString(R.string.cancel_cs);
		} else {
			addPreferencesFromResource(R.xml.preferences_speech_en);

			apiKeyTitle = getString(R.string.speech_apikey_title_en);
			apiKeyHint = getString(R.string.speech_apikey_hint_en);
			apiKeyStored = getString(R.string.speech_apikey_stored_en);
			apiKeyNone = getString(R.string.speech_apikey_none_en);
			removeButtonText = getString(R.string.speech_apikey_remove_en);
			useElevenLabsText = getString(R.string.speech_elevenlabs_use_en);
			voiceTitle = getString(R.string.speech_voice_title_en);
			noVoiceText = getString(R.string.speech_voice_none_en);
			stabilityText = getString(R.string.speech_stability_en);
			similarityText = getString(R.string.speech_similarity_en);
			charactersLeftText = getString(R.string.speech_characters_left_en);
			cancelButtonText = getString(R.string.cancel_en);
		}

		screenInches = prefs.getFloat("screeninches", 4);

		tts = new TextToSpeech(this, ttsInitListener, prefs.getString("ttsengine", ""));
		// Listeners are attached after the XML is loaded, since findPreference needs the
		// preferences to exist.
		findPreference("ttsengine").setOnPreferenceChangeListener(engineChangeListener);
		findPreference("speechlanguage").setOnPreferenceChangeListener(languageChangeListener);

		// The ElevenLabs rows follow the preferences in the same list.
		View elevenLabs = getLayoutInflater().inflate(R.layout.speech_elevenlabs, null);
		// As a footer, the rows scroll with the preference list.
		getListView().addFooterView(elevenLabs);

		ImageView keyIcon = (ImageView) elevenLabs.findViewById(R.id.speech_apikey_icon);
		TextView keyLabel = (TextView) elevenLabs.findViewById(R.id.speech_apikey_label);
		TextView keyHint = (TextView) elevenLabs.findViewById(R.id.speech_apikey_hint);
		CheckBox keyCheckBox = (CheckBox) elevenLabs.findViewById(R.id.speech_apikey_checkbox);
		keyLabel.setText(apiKeyTitle);
		// The row shows the stored key state at start; later changes come through the key dialog's
		// listener.
		showApiKeyState(keyIcon, keyHint, keyCheckBox, ElevenLabsApi.getApiKey(this));
		elevenLabs.findViewById(R.id.speech_apikey_row).setOnClickListener(new SpeechPreferencesClickListener(this, keyIcon, keyLabel, keyHint, keyCheckBox));

		final ProgressBar enableBar = (ProgressBar) elevenLabs.findViewById(R.id.speech_elevenlabs_progress);
		CompoundButton enableSwitch = (CompoundButton) elevenLabs.findViewById(R.id.speech_elevenlabs_switch);
		enableSwitch.setText(useElevenLabsText);
		// The stored state is set before the listener is attached, so opening the screen starts no
		// fetch.
		enableSwitch.setChecked(prefs.getBoolean("elevenlabsenabled", false));
		enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Switching on stores nothing yet: the callback does, once the service lists the
				// chosen voice.
				if (isChecked) {
					enableBar.setVisibility(View.VISIBLE);
					// Turning the switch on needs a stored voice id that the service still lists,
					// and ElevenLabsCallback decides this. When that callback unchecks the switch,
					// this listener runs again with false and stores false.
					ElevenLabsApi.fetchVoicesAsync(ElevenLabsApi.getApiKey(SpeechPreferences.this), new ElevenLabsCallback(SpeechPreferences.this, enableBar, button));
				} else
					prefs.edit().putBoolean("elevenlabsenabled", false).commit();
			}
		});

		final ProgressBar voiceBar = (ProgressBar) elevenLabs.findViewById(R.id.speech_voice_progress);
		final TextView voiceName = (TextView) elevenLabs.findViewById(R.id.speech_voice_name);
		((TextView) elevenLabs.findViewById(R.id.speech_voice_label)).setText(voiceTitle);
		// Shows the "no voice" text until a voice has been picked once.
		voiceName.setText(prefs.getString("elevenlabsvoicename", noVoiceText));
		elevenLabs.findViewById(R.id.speech_voice_row).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				voiceBar.setVisibility(View.VISIBLE);
				// Every click fetches the list again, so the picker always shows the service's
				// current voices.
				ElevenLabsApi.fetchVoicesAsync(ElevenLabsApi.getApiKey(SpeechPreferences.this), new ListLoadCallback(SpeechPreferences.this, voiceBar, voiceName));
			}
		});

		((TextView) elevenLabs.findViewById(R.id.speech_stability_label)).setText(stabilityText);
		((TextView) elevenLabs.findViewById(R.id.speech_similarity_label)).setText(similarityText);
		// "elevenlabsstablilty" is spelled as FullScreen reads it.
		bindFloat((SeekBar) elevenLabs.findViewById(R.id.speech_stability), "elevenlabsstablilty", 0.5f);
		// The defaults 0.5 and 0.8 show as 50 and 80 until the user moves a bar.
		bindFloat((SeekBar) elevenLabs.findViewById(R.id.speech_similarity), "elevenlabssimilarity", 0.8f);

		charactersView = (TextView) elevenLabs.findViewById(R.id.speech_characters);
		// Starts the first count fetch; it returns at once with an empty line when no key is
		// stored.
		showCharactersLeft();

		// A failure while styling the divider is only printed, and the screen still opens.
		try {
			ListView lv = (ListView) findViewById(android.R.id.list);
			ColorDrawable divColor = new ColorDrawable(Color.DKGRAY);
			lv.setDivider(divColor);
			lv.setDividerHeight(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the engine held in tts; after engine changes this is the last one created.
		tts.shutdown();
		super.onDestroy();
	}

	/**
	 * Handles a click in the API key dialog: validates the key asynchronously
	 * and passes it to the {@link SpeechPreferences.ApiKeyListener} on success.
	 */
	static class ApiKeyClickListener implements DialogInterface.OnClickListener {
		/**
		 * Line breaks are removed before validation so a pasted key such as "abc\r\n" is checked and
		 * stored as "abc". The bar is shown here and hidden by the callback whatever the result.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Behaves the same whatever which says; the wrapper in openApiKeyDialog always passes
			// BUTTON_POSITIVE.
			this.bar.setVisibility(View.VISIBLE);
			String keyText = this.keyInput.getText().toString().replaceAll("[\\r\\n]", "");
			// Validation gets the application context, and the cleaned key travels with the
			// callback, so the stored key is exactly the one that was checked.
			ElevenLabsApi.validateApiKeyAsync(this.outer.getApplicationContext(), keyText, new ApiKeyClickListener.KeyVerifyCallback(this, keyText, dialog));
		}

		/**
		 * The dialog's input, the activity, the dialog's progress bar and the listener, all
		 * captured when the dialog is built.
		 */
		final EditText keyInput;
		final SpeechPreferences outer;
		final ProgressBar bar;
		final SpeechPreferences.ApiKeyListener listener;

		ApiKeyClickListener(SpeechPreferences prefs, ProgressBar bar, EditText keyInput, SpeechPreferences.ApiKeyListener listener) {
			this.outer = prefs;
			this.bar = bar;
			this.keyInput = keyInput;
			this.listener = listener;
		}

		/**
		 * Callback that processes the result of the asynchronous validation of the API key.
		 * Runs on the main thread via runOnUiThread (handleResult is executed on the UI thread).
		 */
		static class KeyVerifyCallback implements ElevenLabsApi.ValidationCallback {
			/**
			 * The listener fields are read here, before switching threads, and the result is then handled
			 * on the UI thread.
			 */
			@Override
			public void onValidationResult(boolean valid, String err) {
				// this.outer here is the click listener, and that listener's outer is the
				// activity.
				ApiKeyClickListener clickListener = this.outer;
				Activity activity = clickListener.outer;
				ProgressBar bar = clickListener.bar;
				SpeechPreferences.ApiKeyListener listener = clickListener.listener;
				activity.runOnUiThread(() -> this.handleResult(bar, valid, listener, input, dialog, err));
			}

			/**
			 * Only a valid key is passed on as "ENTER" and closes the dialog. An invalid key keeps the
			 * dialog open and shows the error text.
			 */
			private void handleResult(ProgressBar bar, boolean valid, SpeechPreferences.ApiKeyListener listener, String keyText, DialogInterface dialog, String err) {
				bar.setVisibility(View.GONE);
				if (valid) {
					// The listener stores the key and refreshes the row before the dialog closes.
					listener.onAction("ENTER", keyText);
					dialog.dismiss();
				} else {
					// The error opens in a separate info dialog, while the key dialog stays open
					// with the typed text.
					this.outer.outer.showMessage(err);
				}
			}

			final ApiKeyClickListener outer;
			/**
			 * The key after line breaks were removed, which is the value that gets stored.
			 */
			final String input;
			final DialogInterface dialog;

			KeyVerifyCallback(ApiKeyClickListener outer, String input, DialogInterface dialog) {
				this.outer = outer;
				this.input = input;
				this.dialog = dialog;
			}
		}
	}

	/**
	 * Callback that processes the result of loading the voices for the ElevenLabs
	 * toggle. If the check fails, it reverts the toggle and notifies the user.
	 */
	static class ElevenLabsCallback implements ElevenLabsApi.VoiceListCallback {
		@Override
		public void onVoicesResult(List<ElevenLabsApi.Voice> voices, String err) {
			// Views and preferences are touched only on the UI thread.
			this.outer.runOnUiThread(() -> this.handleResult(bar, err, voices, button));
		}

		/**
		 * The pref is enabled only when voices loaded and a voice is already selected. Without a
		 * selection the toggle is unchecked and the user is told why. On error the toggle is unchecked
		 * too and the message is shown.
		 */
		private void handleResult(ProgressBar bar, String err, List<ElevenLabsApi.Voice> voices, CompoundButton button) {
			bar.setVisibility(View.GONE);
			if (err != null) {
				// Unchecking here also runs the switch listener, which stores false.
				button.setChecked(false);
				this.outer.showMessage(err);
			} else {
				// Stored before the check, since hasSelectedVoice reads elevenVoices.
				this.outer.elevenVoices = voices;
				if (this.outer.hasSelectedVoice()) {
					// The only place where the switch's on state is saved.
					this.outer.prefs.edit().putBoolean("elevenlabsenabled", true).commit();
				} else {
					// A voice must first be picked in the voice row before the switch can stay on.
					button.setChecked(false);
					this.outer.showMessage(this.outer.getString(2131493748));
				}
			}
		}

		final ProgressBar bar;
		final SpeechPreferences outer;
		final CompoundButton button;

		ElevenLabsCallback(SpeechPreferences prefs, ProgressBar bar, CompoundButton button) {
			this.outer = prefs;
			this.bar = bar;
			this.button = button;
		}
	}

	/**
	 * Callback that updates the UI with the result of loading the ElevenLabs voice
	 * list. Runs on the main thread via runOnUiThread.
	 */
	static class ListLoadCallback implements ElevenLabsApi.VoiceListCallback {
		/**
		 * Case-insensitive, so "anna" and "Bob" sort as anna, Bob.
		 */
		private static int compareByName(ElevenLabsApi.Voice a, ElevenLabsApi.Voice b) {
			return a.name.compareToIgnoreCase(b.name);
		}

		@Override
		public void onVoicesResult(List<ElevenLabsApi.Voice> voices, String err) {
			// The result may arrive on another thread, so all view work is moved onto the UI thread.
			this.outer.runOnUiThread(() -> this.handleResult(bar, err, voices, view));
		}

		/**
		 * The bar is hidden on both outcomes. On error, elevenVoices is left unchanged. The stored
		 * list is sorted in place, so the picker receives the same, now sorted, list.
		 */
		private void handleResult(ProgressBar bar, String err, List<ElevenLabsApi.Voice> voices, TextView view) {
			bar.setVisibility(View.GONE);
			if (err != null) {
				this.outer.showMessage(err);
			} else {
				// On success the new list replaces the old one, even when the stored voice is not
				// in it.
				this.outer.elevenVoices = voices;
				this.outer.elevenVoices.sort((a, b) -> compareByName(a, b));
				// The picker opens on every successful fetch; nothing is saved unless the user
				// chooses a voice.
				this.outer.showElevenVoicePicker(voices, view);
			}
		}

		final ProgressBar bar;
		final SpeechPreferences outer;
		final TextView view;

		ListLoadCallback(SpeechPreferences prefs, ProgressBar bar, TextView view) {
			this.outer = prefs;
			this.bar = bar;
			this.view = view;
		}
	}
}
