/*
 * Tests the speech correction list, opened as row 6 of the main screen's settings menu, with
 * corrections stored straight into the SpeechDatabase beforehand and read back through
 * getSpeechCorrectionsMap. The add, edit and delete dialogs are driven through their buttons, and
 * the speechcorrchanged preference shows whether a change was saved. Speech is checked through
 * Robolectric's shadow of the last created TextToSpeech. AsyncTasks run on the calling thread
 * unless a test overrides that, so loading has finished when open returns.
 */
package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.galderia.Correction;
import app.galderia.SpeechDatabase;

@RunWith(RobolectricTestRunner.class)
public class SpeechCorrListTest {

	@Before
	public void tasksRunInLine() {
		// Makes each AsyncTask run in place, so the list is loaded by the time open returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static SpeechDatabase db() {
		return new SpeechDatabase(RuntimeEnvironment.getApplication());
	}

	static void store(String original, String replacement) {
		Correction c = new Correction();
		c.setPhraseOriginal(original);
		c.setPhraseCorrection(replacement);
		db().insertSpeechCorrection(c);
	}

	static Map corrections() {
		return db().getSpeechCorrectionsMap();
	}

	static SpeechCorrList open() {
		return Screens.openSetting(Screens.start(), 6, SpeechCorrList.class).get();
	}

	static View row(SpeechCorrList screen, int i) {
		ListView list = screen.findViewById(R.id.speechcorr_listview);
		// A ListView creates its child rows only during layout, so it is measured and laid out
		// with room for every row before getChildAt is read.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 4000);
		// getChildAt counts only the rows that layout created, from the top, so i here matches the
		// list position.
		return list.getChildAt(i);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void set(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the text last handed to the most recently created TextToSpeech.
	 */
	static String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	static boolean changed() {
		// Defaults to false, so false also covers a flag that was never written.
		return Screens.prefs().getBoolean("speechcorrchanged", false);
	}

	@Test
	public void showsTheCorrectionsSortedByOriginal() {
		// Stored out of order; the list must still show apple first.
		store("zebra", "zee bra");
		store("apple", "ap pel");
		SpeechCorrList screen = open();
		assertEquals("Speech corrections", ((TextView) screen.findViewById(R.id.speechcorr_title)).getText().toString());
		assertEquals("apple", text(row(screen, 0), R.id.label_textview));
		assertEquals("--> ap pel", text(row(screen, 0), R.id.subtitle_textview));
		assertEquals("zebra", text(row(screen, 1), R.id.label_textview));
	}

	@Test
	public void theAddButtonAddsACorrectionAndItsNeutralButtonSpeaksTheReplacement() {
		store("apple", "ap pel");
		SpeechCorrList screen = open();
		screen.findViewById(R.id.speechcorr_add_button).performClick();
		AlertDialog add = dialog();
		assertEquals("Speech correction (new)", shadowOf(add).getTitle().toString());
		set(add, R.id.speechcorr_original_edit, "NVDA");
		set(add, R.id.speechcorr_replacement_edit, "en vee dee a");
		// The neutral button speaks the replacement and leaves the dialog open for the positive
		// button.
		click(add, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("en vee dee a", spoken());
		click(add, AlertDialog.BUTTON_POSITIVE);
		assertFalse(add.isShowing());
		assertEquals("NVDA", text(row(screen, 1), R.id.label_textview));
		// The stored map is keyed by the original in lower case, so NVDA is found as nvda.
		assertEquals("en vee dee a", corrections().get("nvda"));
		assertTrue(changed());
	}

	@Test
	public void anEmptyListOpensTheAddDialogWhichRefusesAnEmptyField() {
		// With nothing stored, opening the screen shows the add dialog at once.
		open();
		AlertDialog add = dialog();
		set(add, R.id.speechcorr_original_edit, "NVDA");
		// Only the original is filled, so saving must be refused with a message while the add
		// dialog stays open and nothing is stored.
		click(add, AlertDialog.BUTTON_POSITIVE);
		AlertDialog info = dialog();
		assertEquals("Speech correction", shadowOf(info).getTitle().toString());
		assertEquals("\nFill in both fields.\n", ((TextView) shadowOf(info).getView()).getText().toString());
		assertTrue(add.isShowing());
		assertTrue(corrections().isEmpty());
		assertFalse(changed());
	}

	@Test
	public void aRowsPlayButtonSpeaksItsReplacement() {
		store("apple", "ap pel");
		SpeechCorrList screen = open();
		row(screen, 0).findViewById(R.id.play_button).performClick();
		assertEquals("ap pel", spoken());
	}

	@Test
	public void editingSavesBothFieldsButRefusesAnEmptyOne() {
		store("apple", "ap pel");
		SpeechCorrList screen = open();
		row(screen, 0).findViewById(R.id.edit_button).performClick();
		AlertDialog edit = dialog();
		assertEquals("apple", ((EditText) edit.findViewById(R.id.label_edittext)).getText().toString());
		set(edit, R.id.subtitle_edittext, "");
		click(edit, AlertDialog.BUTTON_POSITIVE);
		assertEquals("\nFill in both fields.\n", ((TextView) shadowOf(dialog()).getView()).getText().toString());
		assertFalse(changed());

		set(edit, R.id.label_edittext, "pear");
		set(edit, R.id.subtitle_edittext, "pair");
		click(edit, AlertDialog.BUTTON_POSITIVE);
		assertFalse(edit.isShowing());
		assertEquals("pear", text(row(screen, 0), R.id.label_textview));
		// The edit replaces the old entry: apple is gone and only pear remains.
		assertEquals(Map.of("pear", "pair"), corrections());
		assertTrue(changed());
	}

	@Test
	public void deletingAsksThenRemovesTheRowAndTheStoredCorrection() {
		store("apple", "ap pel");
		store("zebra", "zee bra");
		SpeechCorrList screen = open();
		row(screen, 0).findViewById(R.id.delete_button).performClick();
		AlertDialog confirm = dialog();
		assertEquals("Delete speech correction", shadowOf(confirm).getTitle().toString());
		click(confirm, AlertDialog.BUTTON_POSITIVE);
		// With apple deleted, zebra moves up to the first row.
		assertEquals("zebra", text(row(screen, 0), R.id.label_textview));
		assertEquals(Map.of("zebra", "zee bra"), corrections());
		assertTrue(changed());
	}

	@Test
	public void dutchReadsTheDutchTexts() {
		Screens.prefs().edit().putString("apptaal", "nl").commit();
		store("apple", "ap pel");
		SpeechCorrList screen = open();
		assertEquals("Uitspraakcorrecties", ((TextView) screen.findViewById(R.id.speechcorr_title)).getText().toString());
		row(screen, 0).findViewById(R.id.edit_button).performClick();
		assertEquals("Uitspraakcorrectie bewerken", shadowOf(dialog()).getTitle().toString());
		assertEquals("Beluisteren", dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void aCorrectionAddedHereChangesWhatTheMainScreenSpeaks() {
		ActivityController<MainActivity> main = Screens.start();
		// Taken before the settings screen opens, so a TextToSpeech created later cannot take its
		// place as the last instance.
		TextToSpeech mainTts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		ActivityController<SpeechCorrList> screen = Screens.openSetting(main, 6, SpeechCorrList.class);
		AlertDialog add = dialog();
		set(add, R.id.speechcorr_original_edit, "AAC");
		set(add, R.id.speechcorr_replacement_edit, "a a c");
		click(add, AlertDialog.BUTTON_POSITIVE);
		// Closing the list brings the main screen back, which must then speak with the new
		// correction: "Speak AAC" comes out as "speak a a c".
		Screens.close(screen, main);
		((TextView) main.get().findViewById(R.id.textbox)).setText("Speak AAC");
		Screens.action(main.get(), "SPEA");
		assertEquals("speak a a c", shadowOf(mainTts).getLastSpokenText());
	}

	@Test
	public void theAddButtonWaitsUntilTheCorrectionsHaveLoaded() {
		store("apple", "ap pel");
		List<Runnable> loading = new ArrayList<>();
		// Holds the loading tasks, so the screen opens with the corrections not yet loaded.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		SpeechCorrList screen = open();
		// Cancels the dialog shown on opening, so any dialog the add button opened would be the
		// latest one.
		dialog().cancel();
		screen.findViewById(R.id.speechcorr_add_button).performClick();
		// Before loading, the add button opens nothing; the latest dialog is still the cancelled
		// one.
		assertFalse(dialog().isShowing());
		// Running the held tasks and idling the looper fills the list from the store.
		loading.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("apple", text(row(screen, 0), R.id.label_textview));
	}
}
