/*
 * Tests FullScreen, opened from the main screen either by the SHOW action or started directly with
 * imageUsed. The SpeakingTts shadow reports the engine as busy from speak until stop, so the
 * speak/stop button logic sees a talking engine. show stores a correction "Bob" to "Robert",
 * starts the main screen, fills its text box, opens FullScreen and reports the engine ready by
 * hand. Tests then tap the action buttons and check the spoken text, icons, results, shared intent
 * and stored preferences.
 */
package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.HashMap;

import app.buttons.SpeechHelper;
import app.galderia.Category;
import app.galderia.Correction;
import app.galderia.SpeechDatabase;

/**
 * SpeakingTts replaces the TextToSpeech shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullScreenTest.SpeakingTts.class)
public class FullScreenTest {

	/** An engine that is speaking from speak() until stop(), as a real one is while it talks. */
	@Implements(TextToSpeech.class)
	public static class SpeakingTts extends ShadowTextToSpeech {
		/**
		 * Set by speak, cleared by stop, and returned by isSpeaking.
		 */
		private boolean speaking;

		@Implementation
		protected int speak(String text, int queueMode, HashMap<String, String> params) {
			speaking = true;
			// The base shadow is still called, so getLastSpokenText and isStopped keep working.
			return super.speak(text, queueMode, params);
		}

		@Implementation
		protected int stop() {
			speaking = false;
			return super.stop();
		}

		@Implementation
		protected boolean isSpeaking() {
			return speaking;
		}
	}

	/** The default buttons, but send hidden and rotate shown as a text button. */
	private static final String ROTATE_NOT_SEND = "SOUN,Y,I,Y,#015100,#9CAABE,#000000,N,R,N,X|VOLU,Y,I,Y,#0047A1,#9CAABE,#000000,N,R,N,X|"
			+ "SPEA,Y,I,Y,#0003A0,#9CAABE,#000000,N,R,N,X|SEND,N,I,Y,#088074,#9CAABE,#000000,N,R,N,X|"
			+ "ROTA,Y,T,Y,#33668B,#9CAABE,#000000,N,R,N,X|CLOS,Y,I,Y,#FF0000,#9CAABE,#000000,N,R,N,X";

	/**
	 * Set by show. Tests use it to close back to the main screen or to open the database.
	 */
	private ActivityController<MainActivity> main;

	/** SHOW on the main screen with this text; the stored corrections say "bob" as "robert". */
	private ActivityController<FullScreen> show(String text, boolean imageUsed) {
		Correction correction = new Correction();
		correction.setPhraseOriginal("Bob");
		correction.setPhraseCorrection("Robert");
		// The correction is stored before the main screen starts, so the spoken text replaces Bob
		// with Robert.
		new SpeechDatabase(RuntimeEnvironment.getApplication()).insertSpeechCorrection(correction);
		main = Screens.start();
		((TextView) main.get().findViewById(R.id.textbox)).setText(text);
		if (imageUsed) {
			// Starts FullScreen with its extras by hand, with request code 2, so the imageUsed
			// path runs instead of the SHOW action.
			main.get().startActivityForResult(new Intent(main.get(), FullScreen.class).putExtra("imageUsed", true)
					.putExtra("directshowspeak", "N").putExtra("hashmappresent", "N"), 2);
		} else {
			Screens.action(main.get(), "SHOW");
		}
		ActivityController<FullScreen> screen = Screens.next(main, FullScreen.class);
		// Calls the engine's init listener with SUCCESS, so the screen treats the engine as ready
		// before any tap.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return screen;
	}

	private ShadowTextToSpeech tts() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	private int speakIconRes(FullScreen screen) {
		// Reads which drawable resource the speak icon's background was created from, so the icon
		// state can be compared.
		return shadowOf(screen.findViewById(R.id.speakicon).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theTextIsShown() {
		FullScreen screen = show("Hello Bob", false).get();
		assertEquals("Hello Bob", ((TextView) screen.findViewById(R.id.textviewclient)).getText().toString());
	}

	@Test
	public void speakSpeaksTheCorrectedText() {
		FullScreen screen = show("Hello Bob", false).get();
		screen.findViewById(R.id.speakicon).performClick();
		// The spoken text is lower case, with Bob replaced by the stored correction, while the
		// shown text keeps what was typed.
		assertEquals("hello robert", tts().getLastSpokenText());
	}

	@Test
	public void speakAgainStopsInSpeakStopMode() {
		// SPST is the mode under test here: the first tap speaks and the second stops.
		Screens.prefs().edit().putString("speakbuttonmode", "SPST").commit();
		FullScreen screen = show("Hello", false).get();
		screen.findViewById(R.id.speakicon).performClick();
		// The shadow now reports speaking, so the icon shows stop. A second tap stops the engine
		// and brings the speak icon back.
		assertEquals(R.drawable.stop_icon, speakIconRes(screen));
		screen.findViewById(R.id.speakicon).performClick();
		assertTrue(tts().isStopped());
		assertEquals(R.drawable.speak_icon, speakIconRes(screen));
	}

	@Test
	public void longPressStopsBeforeSpeechStartedWithHighlightedImages() {
		// SPPA mode with word highlighting on, on the imageUsed path. The highlighted text is set
		// in SpeechHelper.spannedText because the text box is left empty.
		Screens.prefs().edit().putString("speakbuttonmode", "SPPA").putBoolean("highlightwords", true).commit();
		SpeechHelper.spannedText = new SpannableString("Hello");
		FullScreen screen = show("", true).get();
		// A long press before any speech has started must still stop the engine and reset the
		// icon.
		screen.findViewById(R.id.speakicon).performLongClick();
		assertTrue(tts().isStopped());
		assertEquals(R.drawable.speak_icon, speakIconRes(screen));
	}

	@Test
	public void sendSharesTheText() {
		FullScreen screen = show("Hello Bob", false).get();
		screen.findViewById(R.id.sendicon).performClick();
		// Send starts a chooser whose wrapped share intent carries the text as typed, without the
		// correction.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hello Bob", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rotateIsStored() {
		// The button string hides SEND and shows ROTA as a text button, which is the button tapped
		// next.
		Screens.prefs().edit().putString("fullscreenactionbuttons", ROTATE_NOT_SEND).commit();
		ActivityController<FullScreen> screen = show("Hello", false);
		screen.get().findViewById(R.id.rotatebtnxmlclient).performClick();
		// One tap turns the text to 180 degrees.
		assertEquals(180f, screen.get().findViewById(R.id.textviewclient).getRotation(), 0f);
		// The rotation is stored in textrotated once the screen is closed back to the main screen.
		Screens.close(screen, main);
		assertTrue(Screens.prefs().getBoolean("textrotated", false));
	}

	@Test
	public void closeAndBackGiveTheirResults() {
		FullScreen screen = show("Hello", false).get();
		screen.findViewById(R.id.closeicon).performClick();
		// Close gives RESULT_OK with "close" as its result extra.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("close", shadowOf(screen).getResultIntent().getStringExtra("result"));
		// A second show starts a fresh main screen and FullScreen, so back is checked on its own
		// screen.
		screen = show("Hello", false).get();
		screen.onBackPressed();
		// Back gives RESULT_CANCELED with "back" as its result extra.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals("back", shadowOf(screen).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void theShownTextGoesIntoTheHistoryWithHistoryFullScreen() {
		Screens.prefs().edit().putBoolean("historyfullscreen", true).commit();
		ActivityController<FullScreen> screen = show("Hello", false);
		SpeechDatabase database = new SpeechDatabase(main.get());
		Category history = new Category();
		// The history category is inserted by hand with extra1 HIS for the selected profile, and
		// the test relies on getHistoryCategory finding it.
		history.setProfileId(database.getSelectedProfile().getId());
		history.setExtra1("HIS");
		database.insertCategory(history);
		screen.get().findViewById(R.id.closeicon).performClick();
		// The phrase is read only after closing back to the main screen, and it must then hold the
		// shown text.
		Screens.close(screen, main);
		assertEquals("Hello", database.getHistoryCategory().getPhrases());
	}

	@Test
	public void theActionButtonsFollowTheirSetting() {
		Screens.prefs().edit().putString("fullscreenactionbuttons", ROTATE_NOT_SEND).commit();
		FullScreen screen = show("Hello", false).get();
		// With SEND hidden, both its text button and its icon are gone.
		assertEquals(View.GONE, screen.findViewById(R.id.sendbtnxmlclient).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.sendicon).getVisibility());
		// With ROTA shown as text, its icon is gone and the button reads Rotate.
		assertEquals(View.GONE, screen.findViewById(R.id.rotateicon).getVisibility());
		assertEquals("Rotate", ((Button) screen.findViewById(R.id.rotatebtnxmlclient)).getText().toString());
	}
}
