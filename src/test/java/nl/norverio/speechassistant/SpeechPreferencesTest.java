/*
 * Tests the speech settings screen, opened as row 2 of the main screen's settings menu, by tapping
 * its preference rows, the list dialogs they open and the ElevenLabs controls shown below the
 * preferences. A local ElevenLabsService runs for each test and takes valid-key as its accepted
 * key, so key checks, voice lists, character counts and audio all go through requests to it. Its
 * answers come back on another thread and reach the screen through the main looper, which await
 * keeps running. Tests that need a ready speech engine call its TextToSpeech init listener with
 * SUCCESS themselves.
 */
package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowTextToSpeech;

import elevenlabs.ElevenLabsService;
import keystore.DeviceKeyStore;

@RunWith(RobolectricTestRunner.class)
public class SpeechPreferencesTest {

	/**
	 * The local service for this test; it is stopped after each test so the next one starts its
	 * own.
	 */
	private ElevenLabsService service;
	private final SharedPreferences prefs = Screens.prefs();

	@Before
	public void startService() throws Exception {
		DeviceKeyStore.install();
		service = ElevenLabsService.start("valid-key");
	}

	@After
	public void stopService() {
		service.stop();
	}

	static SpeechPreferences open() {
		return Screens.openSetting(Screens.start(), 2, SpeechPreferences.class).get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the service's answer has reached the screen. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 500 rounds of 10 ms, about five seconds, idling the main looper each
		// round so callbacks posted from the service's thread run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Fails the test if the answer did not arrive in time.
		assertTrue(done.getAsBoolean());
	}

	/** The list row of preference `key`, or with key null the ElevenLabs rows below the preferences. */
	static View row(SpeechPreferences screen, String key) {
		ListView list = screen.getListView();
		// Searches from the last adapter item backwards; with key null the loop is skipped and the
		// last item, the ElevenLabs rows, is used.
		int i = list.getAdapter().getCount() - 1;
		while (key != null && !(list.getAdapter().getItem(i) instanceof Preference && key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))) {
			i--;
		}
		View row = list.getAdapter().getView(i, null, list);
		// The row is also clicked, so a call switches a check box preference, and with key null
		// the ElevenLabs rows get a click each time.
		list.performItemClick(row, i, i);
		idle();
		return row;
	}

	/** Taps the row of list preference `key` and entry `choice` of its dialog. */
	static void choose(SpeechPreferences screen, String key, int choice) {
		row(screen, key);
		// Selects entry choice of the list dialog the row opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		idle();
	}

	static void slide(View seekBar, int value) {
		// Calls the bar's listener as a user's move would, with fromUser true; the bar's own
		// progress is not changed.
		shadowOf((SeekBar) seekBar).getOnSeekBarChangeListener().onProgressChanged((SeekBar) seekBar, value, true);
	}

	static String message() {
		return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
	}

	@Test
	public void engineLanguageAndVoiceComeFromTheEngine() {
		// A second TTS engine is registered so the engine list has an entry 1, and two voices of
		// different locales are offered.
		ResolveInfo engine = new ResolveInfo();
		engine.serviceInfo = new ServiceInfo();
		engine.serviceInfo.packageName = "org.example.tts";
		engine.serviceInfo.nonLocalizedLabel = "Example TTS";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
		ShadowTextToSpeech.addVoice(new Voice("en-us-x-one", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
		ShadowTextToSpeech.addVoice(new Voice("de-de-x-two", Locale.GERMANY, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
		SpeechPreferences screen = open();
		// Runs the init listener so the screen sees a ready engine.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		choose(screen, "ttsengine", 1);
		assertEquals("org.example.tts", prefs.getString("ttsengine", ""));
		// Choosing another engine creates a new TextToSpeech, which must be initialised again
		// before the language list is used.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		choose(screen, "speechlanguage", 1);
		// Entry 1 of the language list is stored as the locale text de_DE.
		assertEquals("de_DE", prefs.getString("speechlanguage", ""));
		row(screen, "speechvoice");
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("de-de-x-two", prefs.getString("speechvoice", ""));
	}

	@Test
	public void eachSpeechSettingIsStoredByItsControl() {
		SpeechPreferences screen = open();
		choose(screen, "speakbuttonmode", 2);
		choose(screen, "pausebetweensentences", 2);
		choose(screen, "attentionsound", 1);
		choose(screen, "autospeaktime", 1);
		choose(screen, "disabletime", 3);
		choose(screen, "elevenlabsvoicemodel", 1);
		// Each tap switches its check box from off to on, which the assertion below needs.
		row(screen, "highlightwords");
		row(screen, "pausebetweenwords");
		row(screen, "alwaysusespeaker");
		// The values go to the preferences, except volume, which sets the AudioManager's music
		// stream instead.
		slide(row(screen, "speechrate").findViewById(R.id.preferences_seekbar_component), 150);
		slide(row(screen, "pitch").findViewById(R.id.preferences_seekbar_component), 80);
		slide(row(screen, "recordingrate").findViewById(R.id.preferences_seekbar_component), 120);
		slide(row(screen, "volume").findViewById(R.id.preferences_seekbar_component), 3);
		// The two ElevenLabs bars are stored as fractions of 100: 30 gives 0.3 and 90 gives 0.9.
		slide(row(screen, null).findViewById(R.id.speech_stability), 30);
		slide(row(screen, null).findViewById(R.id.speech_similarity), 90);

		assertEquals("SPPA", prefs.getString("speakbuttonmode", ""));
		assertEquals("500", prefs.getString("pausebetweensentences", ""));
		assertEquals("content://settings/system/notification_sound", prefs.getString("attentionsound", ""));
		assertEquals("1000", prefs.getString("autospeaktime", ""));
		assertEquals("1000", prefs.getString("disabletime", ""));
		assertEquals("eleven_turbo_v2_5", prefs.getString("elevenlabsvoicemodel", ""));
		assertTrue(prefs.getBoolean("highlightwords", false) && prefs.getBoolean("pausebetweenwords", false)
				&& prefs.getBoolean("alwaysusespeaker", false));
		assertEquals(Arrays.asList(150, 80, 120), Arrays.asList(prefs.getInt("speechrate", 0), prefs.getInt("pitch", 0), prefs.getInt("recordingrate", 0)));
		assertEquals(3, ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0.3f, prefs.getFloat("elevenlabsstablilty", 0), 0.001f);
		assertEquals(0.9f, prefs.getFloat("elevenlabssimilarity", 0), 0.001f);
	}

	@Test
	public void directShowMakesFullScreenSpeakTheTextOnOpening() {
		ActivityController<MainActivity> main = Screens.start();
		ActivityController<SpeechPreferences> speech = Screens.openSetting(main, 2, SpeechPreferences.class);
		// Tapping the row switches directshow on before the main screen is brought back.
		row(speech.get(), "directshow");
		Screens.close(speech, main);
		((TextView) main.get().findViewById(R.id.textbox)).setText("Hello there");
		Screens.action(main.get(), "SHOW");
		Screens.next(main, FullScreen.class);
		// FullScreen's own TextToSpeech is initialised here, after which it speaks the text it was
		// opened with.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Hello there", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	public void dutchAppLanguageGivesTheDutchSpeechSettings() {
		prefs.edit().putString("apptaal", "nl").commit();
		SpeechPreferences screen = open();
		assertEquals("Spreeksnelheid", screen.findPreference("speechrate").getTitle());
		// The ElevenLabs rows are translated too, not only the preferences.
		assertEquals("ElevenLabs API-sleutel", ((TextView) row(screen, null).findViewById(R.id.speech_apikey_label)).getText());
	}

	@Test
	public void aRefusedKeyKeepsTheDialogOpenAndAValidOneIsStoredAndCanBeRemoved() throws Exception {
		SpeechPreferences screen = open();
		View rows = row(screen, null);
		CheckBox stored = rows.findViewById(R.id.speech_apikey_checkbox);
		TextView characters = rows.findViewById(R.id.speech_characters);
		// Opens the key dialog; its positive button checks the key with the service while a
		// progress view shows.
		rows.findViewById(R.id.speech_apikey_row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = dialog.findViewById(R.id.speech_apikey_input);
		View progress = dialog.findViewById(R.id.speech_apikey_progress);

		input.setText("wrong-key");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The progress view hides once the service has answered; a refused key leaves the dialog
		// open and stores nothing.
		await(() -> progress.getVisibility() == View.GONE);
		assertTrue(dialog.isShowing());
		assertEquals("\nThe ElevenLabs API key is not valid.\n", message());
		assertEquals("", ElevenLabsApi.getApiKey(screen));

		// The trailing newline is dropped before the key is checked and stored, so valid-key is
		// saved.
		input.setText("valid-key\n");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !dialog.isShowing());
		assertEquals("valid-key", ElevenLabsApi.getApiKey(screen));
		assertTrue(stored.isChecked());
		// The character count arrives separately from the key check, so it is awaited on its own.
		await(() -> characters.getText().length() > 0);
		assertEquals("Characters left: 10000", characters.getText().toString());

		rows.findViewById(R.id.speech_apikey_row).performClick();
		// The key dialog's neutral button removes the stored key and clears the check box.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("", ElevenLabsApi.getApiKey(screen));
		assertFalse(stored.isChecked());
	}

	@Test
	public void elevenLabsCannotBeSwitchedOnWithoutAListedVoice() throws Exception {
		ElevenLabsApi.saveApiKey(RuntimeEnvironment.getApplication(), "valid-key");
		// This voice id is not among the service's voices, so switching on must turn the toggle
		// back off and ask for a voice first.
		prefs.edit().putString("elevenlabsvoiceid", "voice-gone").commit();
		CompoundButton toggle = row(open(), null).findViewById(R.id.speech_elevenlabs_switch);
		toggle.performClick();
		await(() -> !toggle.isChecked());
		assertFalse(prefs.getBoolean("elevenlabsenabled", false));
		assertEquals("\n" + toggle.getContext().getString(R.string.speech_select_voice_first) + "\n", message());
	}

	@Test
	public void theToggleSwitchesBackOffWhenTheVoicesCannotBeLoaded() throws Exception {
		ElevenLabsApi.saveApiKey(RuntimeEnvironment.getApplication(), "expired-key");
		// The service refuses this key, so loading the voices fails, the toggle goes back off and
		// the invalid key message shows.
		prefs.edit().putString("elevenlabsvoiceid", "voice-bram").commit();
		View rows = row(open(), null);
		CompoundButton toggle = rows.findViewById(R.id.speech_elevenlabs_switch);
		toggle.performClick();
		await(() -> rows.findViewById(R.id.speech_elevenlabs_progress).getVisibility() == View.GONE);
		assertFalse(toggle.isChecked());
		assertFalse(prefs.getBoolean("elevenlabsenabled", false));
		assertEquals("\nThe ElevenLabs API key is not valid.\n", message());
	}

	@Test
	public void theVoiceListShowsTheServicesVoicesAndTheChoiceIsStored() throws Exception {
		ElevenLabsApi.saveApiKey(RuntimeEnvironment.getApplication(), "valid-key");
		View rows = row(open(), null);
		rows.findViewById(R.id.speech_voice_row).performClick();
		await(() -> rows.findViewById(R.id.speech_voice_progress).getVisibility() == View.GONE);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The picker lists each voice as name and language; picking entry 1 stores its id and
		// shows its name in the row.
		assertEquals(Arrays.asList("anna (en)", "Bram (nl)", "Sophie (nl)"), Arrays.asList(shadowOf(picker).getItems()));
		shadowOf(picker).clickOnItem(1);
		assertEquals("voice-bram", prefs.getString("elevenlabsvoiceid", ""));
		assertEquals("Bram", ((TextView) rows.findViewById(R.id.speech_voice_name)).getText().toString());

		CompoundButton toggle = rows.findViewById(R.id.speech_elevenlabs_switch);
		toggle.performClick();
		// Switching on waits for the service, so the stored flag is awaited.
		await(() -> prefs.getBoolean("elevenlabsenabled", false));
		assertTrue(toggle.isChecked());
	}

	@Test
	public void fullScreenFetchesElevenLabsAudioOnceAndThenPlaysItFromTheCache() throws Exception {
		ElevenLabsApi.saveApiKey(RuntimeEnvironment.getApplication(), "valid-key");
		prefs.edit().putString("elevenlabsvoiceid", "voice-anna").putBoolean("elevenlabsenabled", true).commit();
		// Every media source reports a length of 1000 ms and no preparation delay, and the create
		// listener keeps the shadow of the player created last.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
		ActivityController<MainActivity> main = Screens.start();
		((TextView) main.get().findViewById(R.id.textbox)).setText("Hello there.");
		Screens.action(main.get(), "SHOW");
		FullScreen screen = Screens.next(main, FullScreen.class).get();
		// The cache file is named after the spoken text plus .mp3, so "Hello there." gives "Hello
		// there..mp3".
		File cached = new File(screen.getFilesDir(), "RecordingsElevenLabs/Hello there..mp3");

		screen.findViewById(R.id.speakicon).performClick();
		// The first tap asks the service for audio; the file appearing shows it arrived.
		await(cached::exists);
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		// Two seconds of looper time pass the 1000 ms length, so playback completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player[0].getState());

		// Played again at once, without waiting for the service
		screen.findViewById(R.id.speakicon).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		assertEquals(DataSource.toDataSource(cached.getAbsolutePath()), player[0].getDataSource());
		// Only one synthesis request reached the service for both plays.
		assertEquals(1, service.synthesised());
	}
}
