/*
 * Drives the phrase list screen of the category settings end to end, through helpers inherited
 * from CatScreens, and checks what its save button writes to the SpeechDatabase and what the main
 * screen then shows. A category stores its phrases, tags, colours, images and sounds each as one
 * string with a pipe between the fields, so the tests read fields by their position. Screens are
 * opened in the order main, settings, phrase list and closed in reverse, so each result reaches
 * the screen below it.
 */
package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.galderia.Category;
import app.galderia.SpeechDatabase;

@RunWith(RobolectricTestRunner.class)
public class PhrasesListTest extends CatScreens {

	@Test
	public void anEditedPhraseItsTagAndColourReachTheDatabaseAndTheMainScreen() {
		ActivityController<MainActivity> main = Screens.start();
		ActivityController<CatPreferences> settings = openFull(main);
		ActivityController<PhrasesList> screen = phrases(settings);
		tap(row(screen, R.id.phraseslistview, 0, R.id.text_phrase));
		((EditText) dialog().findViewById(R.id.input_phrase)).setText("Hello there");
		((EditText) dialog().findViewById(R.id.input_tag)).setText("greeting");
		press(DialogInterface.BUTTON_POSITIVE);
		tap(row(screen, R.id.phraseslistview, 0, R.id.button_color));
		pick(R.id.gridview, 3);
		// button1 saves the edited list; only after it are the changes read back from the
		// database.
		tap(screen.get().findViewById(R.id.button1));

		SpeechDatabase database = new SpeechDatabase(main.get());
		Category category = (Category) database.getSelectedCategories(false).get(0);
		// split takes a regular expression, so the pipe must be escaped; "Hello there|..." gives
		// "Hello there" as element 0.
		assertEquals("Hello there", category.getPhrases().split("\\|")[0]);
		assertEquals("greeting", category.getLabels().split("\\|")[0]);
		assertEquals("#808080", category.getPhraseButtonColors().split("\\|")[0]);

		// Closing in reverse order hands each screen's result to the one below; main must then
		// show the stored phrase.
		Screens.close(screen, settings);
		Screens.close(settings, main);
		// The first phrase button shows the tag rather than the phrase and takes the stored
		// colour, while clicking it puts the phrase itself into the text box.
		Button button = (Button) ((GridLayout) main.get().findViewById(R.id.phrasebuttons)).getChildAt(0);
		assertEquals("greeting", button.getText().toString());
		assertEquals(Color.parseColor("#808080"), ((ColorDrawable) button.getBackground()).getColor());
		button.performClick();
		assertEquals("Hello there", MainActivityTest.text(main.get()));
	}

	@Test
	public void movingOneOfTwoEqualPhrasesSavesTheSoundsNewOrder() {
		ActivityController<CatPreferences> settings = open(Screens.start());
		SpeechDatabase database = new SpeechDatabase(settings.get());
		Category category = (Category) database.getSelectedCategories(false).get(0);
		// Both phrases are equal and only the first has a sound, so the stored sounds show whether
		// the sound moved with the row rather than being matched again by phrase text: moving row
		// 0 to place 1 must turn "hello.mp3|" into "|hello.mp3".
		category.setPhrases("Hello|Hello");
		category.setLabels("|");
		category.setPhraseButtonColors("|");
		category.setImages("|");
		category.setSounds("hello.mp3|");
		database.updateCategoryPhrases(category);
		ActivityController<PhrasesList> screen = phrases(settings);
		tap(row(screen, R.id.phraseslistview, 0, R.id.button_number));
		pick(R.id.move_gridview, 1);
		tap(screen.get().findViewById(R.id.button1));
		assertEquals("|hello.mp3", ((Category) database.getSelectedCategories(false).get(0)).getSounds());
	}

	@Test
	public void saveTappedBeforeThePhrasesHaveLoadedKeepsTheScreenOpen() {
		ActivityController<CatPreferences> settings = open(Screens.start());
		click(settings.get(), "phrases");
		pick(R.id.catgrid_gridview, 0);
		List<Runnable> loading = new ArrayList<>();
		// Collects the loading tasks instead of running them, so save is tapped while the list is
		// still empty.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		ActivityController<PhrasesList> screen = Screens.next(settings, PhrasesList.class);
		// Closes the dialog shown on opening, so that the tap below reaches the screen.
		dialog().cancel();
		tap(screen.get().findViewById(R.id.button1));
		// Running the held tasks afterwards fills the list; the screen must still be open and its
		// first row must show the number 1.
		loading.forEach(Runnable::run);
		idle();
		assertFalse(screen.get().isFinishing());
		assertEquals("1", ((Button) row(screen, R.id.phraseslistview, 0, R.id.button_number)).getText().toString());
	}
}
