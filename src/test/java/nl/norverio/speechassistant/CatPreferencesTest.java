/*
 * Drives the category settings screen through the shared CatScreens steps and checks the results
 * in the speech database and the stored preferences. Tests that need the full version reach the
 * screen through openFull, which buys the upgrade first and returns the restarted screen.
 * Free-version tests open it plainly and read the refusal from the info dialog on top. Every test
 * begins with Screens.start, so none depends on data left by another.
 */
package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.galderia.Category;
import app.galderia.SpeechDatabase;

@RunWith(RobolectricTestRunner.class)
public class CatPreferencesTest extends CatScreens {

	@Test
	public void historyOnMakesTheHistoryCategoryAndClearEmptiesIt() {
		ActivityController<MainActivity> main = Screens.start();
		ActivityController<CatPreferences> settings = openFull(main);
		// After the purchase the screen starts again without its upgrade row, so findPreference
		// finds nothing.
		assertEquals(null, settings.get().findPreference("upgrade"));
		// Switching historyspeak on must create the history category, so the id read next is
		// nonzero only if that happened.
		click(settings.get(), "historyspeak");
		SpeechDatabase database = new SpeechDatabase(main.get());
		Category history = database.getHistoryCategory();
		assertNotEquals(0L, history.getId());
		assertEquals("History", history.getName());

		// Phrases are kept as one string joined by "|". Storing two here gives the clear step
		// something to remove.
		history.setPhrases("Good morning|Thank you");
		database.updateCategoryPhrases(history);
		click(settings.get(), "clearhistory");
		// The clear only takes effect after the confirmation's positive button. The empty string
		// shows that every phrase went.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", database.getHistoryCategory().getPhrases());
	}

	@Test
	public void historyOnWorksForAProfileWithoutCategories() {
		ActivityController<MainActivity> main = Screens.start();
		SpeechDatabase database = new SpeechDatabase(main.get());
		// Removes every category of the selected profile, so the history category made next has no
		// other categories beside it.
		database.deleteCategoriesFromProfile(database.getSelectedProfile().getId());
		click(openFull(main).get(), "historyfullscreen");
		// The list returned for true holds exactly one entry once history is on, and the history
		// category now has a real id.
		assertEquals(1, database.getSelectedCategories(true).size());
		assertNotEquals(0L, database.getHistoryCategory().getId());
	}

	@Test
	public void theFreeVersionRefusesHistory() {
		// In the free version the tap only shows the info dialog, so the stored switch stays
		// false.
		click(open(Screens.start()).get(), "historyspeak");
		assertEquals("This option is only available in the full version.", info());
		assertEquals(false, Screens.prefs().getBoolean("historyspeak", false));
	}

	@Test
	public void theFreeVersionShowsTheUpgradeMessageForColourAndIcon() {
		ActivityController<CatPreferences> settings = open(Screens.start());
		ActivityController<CategoriesList> categories = categories(settings);
		// Row 0 of each list is enough. In the free version each tap opens an info dialog instead
		// of a picker.
		tap(row(categories, R.id.listview, 0, R.id.rowColor));
		assertEquals("Setting the colour of a category is only available in the full version.", info());
		tap(row(categories, R.id.listview, 0, R.id.rowPickIcon));
		assertEquals("Choosing the icon of a category is only available in the full version.", info());
		// Closing the category list returns to the settings screen, so the phrase list can be
		// opened from there.
		Screens.close(categories, settings);
		ActivityController<PhrasesList> phrases = phrases(settings);
		tap(row(phrases, R.id.phraseslistview, 0, R.id.button_color));
		assertEquals("Setting the colour of a phrase is only available in the full version.", info());
		tap(row(phrases, R.id.phraseslistview, 0, R.id.button_image_add));
		assertEquals("Choosing the icon of a phrase is only available in the full version.", info());
	}

	@Test
	public void czechRowsKeepTheIconButtonsHidden() {
		// The language is stored before any screen opens, so both lists start in Czech.
		Screens.prefs().edit().putString("apptaal", "cs").commit();
		ActivityController<CatPreferences> settings = open(Screens.start());
		ActivityController<CategoriesList> categories = categories(settings);
		// In Czech the icon picker and the icon view of the category rows stay hidden, and the
		// same holds for the phrase rows below.
		assertEquals(View.GONE, row(categories, R.id.listview, 0, R.id.rowPickIcon).getVisibility());
		assertEquals(View.GONE, row(categories, R.id.listview, 0, R.id.rowIcon).getVisibility());
		Screens.close(categories, settings);
		ActivityController<PhrasesList> phrases = phrases(settings);
		assertEquals(View.GONE, row(phrases, R.id.phraseslistview, 0, R.id.button_image_add).getVisibility());
		assertEquals(View.GONE, row(phrases, R.id.phraseslistview, 0, R.id.button_image).getVisibility());
	}
}
