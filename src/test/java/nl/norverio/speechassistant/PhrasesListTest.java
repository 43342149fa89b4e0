package nl.norverio.speechassistant;

import static nl.norverio.speechassistant.CatPreferencesTest.click;
import static nl.norverio.speechassistant.CatPreferencesTest.dialog;
import static nl.norverio.speechassistant.CatPreferencesTest.idle;
import static nl.norverio.speechassistant.CatPreferencesTest.info;
import static nl.norverio.speechassistant.CatPreferencesTest.press;
import static nl.norverio.speechassistant.CategoriesListTest.tap;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.galderia.Category;
import app.galderia.SpeechDatabase;
import appstore.AppStore;

@RunWith(RobolectricTestRunner.class)
public class PhrasesListTest {

	@Before
	public void tasksRunAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void unpaid() {
		AppStore.setPaid(false);
	}

	static void pick(int id, int position) {
		GridView grid = dialog().findViewById(id);
		grid.performItemClick(null, position, 0);
		idle();
	}

	/** Opens the phrases of the first category through the settings' category grid. */
	static ActivityController<PhrasesList> open(ActivityController<CatPreferences> settings) {
		click(settings.get(), "phrases");
		pick(R.id.catgrid_gridview, 0);
		return Screens.next(settings, PhrasesList.class);
	}

	static View row(ActivityController<PhrasesList> screen, int i, int id) {
		ListView list = screen.get().findViewById(R.id.phraseslistview);
		return list.getAdapter().getView(i, null, list).findViewById(id);
	}

	@Test
	public void anEditedPhraseItsTagAndColourReachTheDatabase() {
		ActivityController<MainActivity> main = Screens.start();
		ActivityController<PhrasesList> screen = open(CatPreferencesTest.openFull(main));
		tap(row(screen, 0, R.id.text_phrase));
		((EditText) dialog().findViewById(R.id.input_phrase)).setText("Hello there");
		((EditText) dialog().findViewById(R.id.input_tag)).setText("greeting");
		press(DialogInterface.BUTTON_POSITIVE);
		tap(row(screen, 0, R.id.button_color));
		pick(R.id.gridview, 3);
		tap(screen.get().findViewById(R.id.button1));

		SpeechDatabase database = new SpeechDatabase(main.get());
		Category category = database.getCategory(((Category) database.getSelectedCategories(false).get(0)).getId());
		assertEquals("Hello there", category.getPhrases().split("\\|")[0]);
		assertEquals("greeting", category.getLabels().split("\\|")[0]);
		assertEquals("#808080", category.getPhraseButtonColors().split("\\|")[0]);
		assertEquals(true, screen.get().isFinishing());
	}

	@Test
	public void theFreeVersionShowsTheUpgradeMessageForColourAndIcon() {
		ActivityController<PhrasesList> screen = open(CatPreferencesTest.open(Screens.start()));
		tap(row(screen, 0, R.id.button_color));
		assertEquals("Setting the colour of a phrase is only available in the full version.", info());
		tap(row(screen, 0, R.id.button_image_add));
		assertEquals("Choosing the icon of a phrase is only available in the full version.", info());
	}

	@Test
	public void czechRowsKeepTheIconButtonsHidden() {
		Screens.prefs().edit().putString("apptaal", "cs").commit();
		ActivityController<CatPreferences> settings = CatPreferencesTest.open(Screens.start());
		ActivityController<CategoriesList> categories = CategoriesListTest.open(settings);
		assertEquals(View.GONE, CategoriesListTest.row(categories, 0, R.id.rowPickIcon).getVisibility());
		assertEquals(View.GONE, CategoriesListTest.row(categories, 0, R.id.rowIcon).getVisibility());
		Screens.close(categories, settings);
		ActivityController<PhrasesList> phrases = open(settings);
		assertEquals(View.GONE, row(phrases, 0, R.id.button_image_add).getVisibility());
		assertEquals(View.GONE, row(phrases, 0, R.id.button_image).getVisibility());
	}
}
