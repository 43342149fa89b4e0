/*
 * Robolectric tests of the main screen: first-start seeding, language defaults, conversion of
 * legacy preferences, composing and speaking text, speech corrections and TTS settings, each
 * action code, the settings menu, history, reloading after database changes and function keys. The
 * small static helpers read the category labels, phrase buttons, text box and last spoken text,
 * and other test classes reuse them. Preferences are written before start() or while the activity
 * is stopped, because the screen reads them when it starts or resumes. RecordingTts is a
 * Robolectric shadow installed by one test to capture the engine, rate and pitch given to
 * TextToSpeech.
 */
package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import app.galderia.Category;
import app.galderia.Correction;
import app.galderia.SpeechDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Every call starts a new MainActivity through Screens; the database and preferences carry
	 * over within a test.
	 */
	static MainActivity start() {
		return Screens.start().get();
	}

	static String label(LinearLayout layout, int i) {
		return ((Button) layout.getChildAt(i)).getText().toString();
	}

	/**
	 * Phrase buttons are direct children of the phrasebuttons grid, in display order.
	 */
	static String phrase(MainActivity main, int i) {
		return ((Button) ((GridLayout) main.findViewById(R.id.phrasebuttons)).getChildAt(i)).getText().toString();
	}

	static String text(MainActivity main) {
		return ((TextView) main.findViewById(R.id.textbox)).getText().toString();
	}

	/**
	 * Returns null when nothing has been spoken, which lets the compose test prove that no speech
	 * happened.
	 */
	static String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	@Test
	public void firstStartSeedsTheDatabaseOnceAndShowsTheDefaultCategories() {
		MainActivity main = start();
		LinearLayout cats = main.findViewById(R.id.categorybuttons);
		// A first start creates eight default categories, with Common first.
		assertEquals(8, cats.getChildCount());
		assertEquals("Common", label(cats, 0));
		assertEquals("My name is ...", phrase(main, 0));
		// initdatabase is set to false once seeding is done, and a later start checks it so it
		// does not seed again.
		assertFalse(Screens.prefs().getBoolean("initdatabase", true));
		// Seeding also stores a default colour scheme of ten comma-separated colours.
		assertEquals(10, Screens.prefs().getString("colorscheme", "").split(",").length);

		// A second start must not add data again; exactly one profile shows it did not seed twice.
		start();
		assertEquals(1, new SpeechDatabase(main).getProfiles().size());
	}

	@Test
	public void dutchAppLanguageGivesTheDutchDefaultsAndTexts() {
		Screens.prefs().edit().putString("apptaal", "nl").commit();
		MainActivity main = start();
		assertEquals("Algemeen", label((LinearLayout) main.findViewById(R.id.categorybuttons), 0));
		// SETT opens the settings dialog, whose first row is also labelled in Dutch.
		Screens.action(main, "SETT");
		ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("Algemeen", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.settings_row_label)).getText().toString());
	}

	@Test
	public void legacyCategoriesAreConverted() {
		// Legacy format: categorieen lists the category names, and woordencatN holds the
		// comma-separated phrases of the N-th category.
		Screens.prefs().edit().putString("categorieen", "Eten,Drinken").putString("woordencat1", "brood,kaas")
				.putString("woordencat2", "water").commit();
		MainActivity main = start();
		LinearLayout cats = main.findViewById(R.id.categorybuttons);
		// Only the two legacy categories appear, with no defaults added; "kaas" is the second
		// phrase of the first category.
		assertEquals(2, cats.getChildCount());
		assertEquals("Drinken", label(cats, 1));
		assertEquals("kaas", phrase(main, 1));
	}

	@Test
	public void composeWithCategoriesAndPhrases() {
		Screens.prefs().edit().putBoolean("directspeak", false).commit();
		MainActivity main = start();
		((TextView) main.findViewById(R.id.textbox)).setText("Hi");
		((LinearLayout) main.findViewById(R.id.categorybuttons)).getChildAt(1).performClick();
		assertEquals("I would like", phrase(main, 0));
		((GridLayout) main.findViewById(R.id.phrasebuttons)).getChildAt(0).performClick();
		assertEquals("Hi I would like", text(main));
		assertNull(spoken());
	}

	@Test
	public void directSpeakSpeaksATappedPhraseAndClearsWithDirectSpeakClear() {
		// Direct speak is on by default, so the tap speaks the phrase; directspeakclear then
		// empties the text box.
		Screens.prefs().edit().putBoolean("directspeakclear", true).commit();
		MainActivity main = start();
		((GridLayout) main.findViewById(R.id.phrasebuttons)).getChildAt(0).performClick();
		assertEquals("My name is ...", spoken());
		assertEquals("", text(main));
	}

	@Test
	public void speakAppliesTheSpeechCorrections() {
		Correction correction = new Correction();
		correction.setPhraseOriginal("AAC");
		correction.setPhraseCorrection("a a c");
		// The correction is stored before start() so the screen loads it.
		new SpeechDatabase(RuntimeEnvironment.getApplication()).insertSpeechCorrection(correction);
		MainActivity main = start();
		((TextView) main.findViewById(R.id.textbox)).setText("Speak AAC, please");
		Screens.action(main, "SPEA");
		// The expected text is both corrected ("AAC" becomes "a a c") and lower-cased ("Speak"
		// becomes "speak").
		assertEquals("speak a a c, please", spoken());
	}

	/** Keeps the engine, rate and pitch that the app gives the TTS. */
	@Implements(TextToSpeech.class)
	public static class RecordingTts extends ShadowTextToSpeech {
		String engine;
		float rate;
		float pitch;

		@Implementation
		protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine, String packageName, boolean useFallback) {
			this.engine = engine;
			super.__constructor__(context, listener, engine, packageName, useFallback);
		}

		@Implementation
		protected int setSpeechRate(float speechRate) {
			rate = speechRate;
			return TextToSpeech.SUCCESS;
		}

		@Implementation
		protected int setPitch(float speechPitch) {
			pitch = speechPitch;
			return TextToSpeech.SUCCESS;
		}
	}

	@Test
	@Config(shadows = RecordingTts.class)
	public void theSpeechSettingsChangeTheVoice() {
		ActivityController<MainActivity> main = Screens.start();
		// Preferences are changed while the activity is stopped, so the restart picks them up and
		// creates a new TTS.
		main.pause().stop();
		Screens.prefs().edit().putString("ttsengine", "org.example.tts").putInt("speechrate", 150).putInt("pitch", 0).commit();
		main.restart().resume();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		RecordingTts shadow = (RecordingTts) Shadow.extract(tts);
		// The shadow does not call onInit itself, so the callback is fired by hand before the
		// values are checked.
		shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("org.example.tts", shadow.engine);
		// A stored rate of 150 becomes 1.5f (150 / 100), and a stored pitch of 0 arrives as 0.1f
		// instead of 0.
		assertEquals(1.5f, shadow.rate, 0f);
		assertEquals(0.1f, shadow.pitch, 0f);
	}

	@Test
	public void clearClearWordAndSave() {
		MainActivity main = start();
		TextView box = main.findViewById(R.id.textbox);
		box.setText("See you soon");
		// CLEW removes the last word and keeps the space before it: "See you soon" becomes "See
		// you ".
		Screens.action(main, "CLEW");
		assertEquals("See you ", text(main));
		Screens.action(main, "SAVE");
		List categories = new SpeechDatabase(main).getSelectedCategories(false);
		String phrases = ((Category) categories.get(0)).getPhrases();
		// SAVE appends the text, trimmed, as the last "|"-separated phrase of the first category.
		assertTrue(phrases.endsWith("|See you"));
		// The new phrase appears as the last phrase button, at index (number of phrases − 1).
		assertEquals("See you", phrase(main, phrases.split("\\|").length - 1));
		Screens.action(main, "CLEA");
		assertEquals("", text(main));
	}

	@Test
	public void actionButtonsFollowTheirConfiguration() {
		GridLayout buttons = start().findViewById(R.id.actionbuttons);
		// Nine action buttons are visible by default, with CLEA first.
		assertEquals(9, buttons.getChildCount());
		assertEquals("CLEA", buttons.getChildAt(0).getTag());
		// Each entry has 11 comma-separated fields: the code, then Y or N for shown, and so on; a
		// last field of X keeps the built-in label ("Clear word"), while any other value replaces
		// it ("Talk").
		String config = "CLEW,Y,T,N,#2952A3,#9CAABE,#000000,N,R,N,X|CLEA,N,I,Y,#FF0000,#9CAABE,#000000,N,R,N,X|SPEA,Y,T,N,#0003A0,#9CAABE,#000000,N,R,N,Talk";
		// The remaining ten codes are added as hidden, so the configuration names all 13 and only
		// CLEW and SPEA are shown.
		for (String code : new String[] {"SHOW", "SAVE", "SETT", "EDIT", "SEND", "SOUN", "ROTA", "KEYB", "CLOS", "USER"}) {
			config += "|" + code + ",N,I,Y,#33668B,#9CAABE,#000000,N,R,N,X";
		}
		Screens.prefs().edit().putString("mainactionbuttons", config).commit();
		buttons = start().findViewById(R.id.actionbuttons);
		assertEquals(2, buttons.getChildCount());
		assertEquals("Clear word", ((Button) buttons.getChildAt(0)).getText().toString());
		assertEquals("Talk", ((Button) buttons.getChildAt(1)).getText().toString());
	}

	@Test
	public void editSendUserRotateKeyboardAndClose() {
		String config = "";
		// All 13 codes are marked as shown, so every action is reachable; apptaal "de" selects the
		// German keyboard.
		for (String code : new String[] {"CLEA", "SPEA", "CLEW", "SHOW", "SAVE", "SETT", "EDIT", "SEND", "SOUN", "ROTA", "KEYB", "CLOS", "USER"}) {
			config += (config.length() > 0 ? "|" : "") + code + ",Y,I,Y,#33668B,#9CAABE,#000000,N,R,N,X";
		}
		Screens.prefs().edit().putString("mainactionbuttons", config).putString("apptaal", "de").commit();
		MainActivity main = start();
		Screens.action(main, "EDIT");
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertTrue(edit.getComponent().getClassName().endsWith(".PhrasesList"));
		// EDIT opens the phrase list for the first selected category and passes its id as catid.
		assertEquals(((Category) new SpeechDatabase(main).getSelectedCategories(true).get(0)).getId(), edit.getLongExtra("catid", 0));
		Screens.action(main, "USER");
		assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith(".ProfilesList"));
		Screens.action(main, "KEYB");
		GridLayout keyboard = main.findViewById(R.id.keyboard);
		// Key 29 of the German keyboard followed by key 0 types "äa".
		keyboard.getChildAt(29).performClick();
		keyboard.getChildAt(0).performClick();
		assertEquals("äa", text(main));
		Screens.action(main, "SEND");
		// SEND starts a chooser; the share intent carrying the text is inside its EXTRA_INTENT.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("äa", share.getStringExtra(Intent.EXTRA_TEXT));
		Screens.action(main, "ROTA");
		// ROTA turns the text box to 180 degrees.
		assertEquals(180f, main.findViewById(R.id.textbox).getRotation(), 0f);
		Screens.action(main, "CLOS");
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsMenuOpensEachScreenAndTogglesTheTwoPreferences() {
		ActivityController<MainActivity> main = Screens.start();
		// The menu key opens the settings dialog instead of an options menu.
		main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Rows 0 to 6 start these screens in order; rows 7 and 8 toggle preferences instead of
		// starting anything.
		String[] screens = {"GeneralPreferences", "LayoutPreferences", "SpeechPreferences", "CatPreferences",
				"BackupPreferences", "ProfilesList", "SpeechCorrList"};
		for (int row = 0; row < screens.length; row++) {
			Screens.settingsRow(main.get(), row);
			Intent started = shadowOf(main.get()).getNextStartedActivity();
			assertEquals(MainActivity.class.getPackage().getName() + "." + screens[row], started.getComponent().getClassName());
		}
		Screens.settingsRow(main.get(), 7);
		// Row 7 flips directspeak from its default of true, and row 8 flips directspeakclear from
		// its default of false.
		assertFalse(Screens.prefs().getBoolean("directspeak", true));
		Screens.settingsRow(main.get(), 8);
		assertTrue(Screens.prefs().getBoolean("directspeakclear", false));
	}

	@Test
	public void historyKeepsTheSpokenText() {
		MainActivity main = start();
		SpeechDatabase database = new SpeechDatabase(main);
		Category history = new Category();
		history.setProfileId(database.getSelectedProfile().getId());
		history.setName("History");
		// Extra1 "HIS" marks the category that getHistoryCategory returns.
		history.setExtra1("HIS");
		database.insertCategory(history);
		// historyspeak is set after start and is still honoured by the next speak.
		Screens.prefs().edit().putBoolean("historyspeak", true).commit();
		((TextView) main.findViewById(R.id.textbox)).setText("Good morning");
		Screens.action(main, "SPEA");
		((TextView) main.findViewById(R.id.textbox)).setText("Thank you");
		Screens.action(main, "SPEA");
		Category stored = database.getHistoryCategory();
		assertEquals("Good morning|Thank you", stored.getPhrases());
		// Each stored phrase gets an empty sound entry, so two phrases give "|".
		assertEquals("|", stored.getSounds());
	}

	@Test
	public void aReturnWithDatabaseChangedReloadsTheCategories() {
		ActivityController<MainActivity> main = Screens.start();
		SpeechDatabase database = new SpeechDatabase(main.get());
		Category first = (Category) database.getSelectedCategories(false).get(0);
		// The name is changed directly in the database, so the screen only shows it if it reloads.
		first.setName("Everyday");
		database.updateCategoryPhrases(first);
		main.pause().stop();
		// databasechanged is set while the activity is stopped, so resuming reloads the categories
		// and resets the flag to false.
		Screens.prefs().edit().putBoolean("databasechanged", true).commit();
		main.restart().resume();
		assertEquals("Everyday", label((LinearLayout) main.get().findViewById(R.id.categorybuttons), 0));
		assertFalse(Screens.prefs().getBoolean("databasechanged", true));
	}

	@Test
	public void aFunctionKeySpeaks() {
		// Function keys only work when keyboardfunctionkeys is on; keycodespeak maps F1 to
		// speaking.
		Screens.prefs().edit().putBoolean("keyboardfunctionkeys", true).putInt("keycodespeak", KeyEvent.KEYCODE_F1).commit();
		MainActivity main = start();
		((TextView) main.findViewById(R.id.textbox)).setText("Hello");
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1));
		assertEquals("Hello", spoken());
	}
}
