package nl.norverio.speechassistant;

import static nl.norverio.speechassistant.CatPreferencesTest.click;
import static nl.norverio.speechassistant.CatPreferencesTest.dialog;
import static nl.norverio.speechassistant.CatPreferencesTest.idle;
import static nl.norverio.speechassistant.CatPreferencesTest.info;
import static nl.norverio.speechassistant.CatPreferencesTest.press;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import app.galderia.Category;
import app.galderia.SpeechDatabase;
import appstore.AppStore;

@RunWith(RobolectricTestRunner.class)
public class CategoriesListTest {

	@Before
	public void tasksRunAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void unpaid() {
		AppStore.setPaid(false);
	}

	static ActivityController<CategoriesList> open(ActivityController<CatPreferences> settings) {
		click(settings.get(), "categories");
		return Screens.next(settings, CategoriesList.class);
	}

	/** The view with this id in row i of the list. */
	static View row(ActivityController<CategoriesList> screen, int i, int id) {
		ListView list = screen.get().findViewById(R.id.listview);
		return list.getAdapter().getView(i, null, list).findViewById(id);
	}

	static void tap(View view) {
		view.performClick();
		idle();
	}

	static List names(SpeechDatabase database) {
		List categories = database.getSelectedCategories(false);
		for (int i = 0; i < categories.size(); i++) {
			categories.set(i, ((Category) categories.get(i)).getName());
		}
		return categories;
	}

	@Test
	public void aRenamedAndAnAddedCategoryAreSaved() {
		ActivityController<MainActivity> main = Screens.start();
		ActivityController<CatPreferences> settings = CatPreferencesTest.open(main);
		ActivityController<CategoriesList> screen = open(settings);
		tap(row(screen, 0, R.id.rowCategory));
		((EditText) dialog().findViewById(R.id.editText)).setText("Greetings");
		press(DialogInterface.BUTTON_POSITIVE);
		tap(row(screen, 0, R.id.rowAdd));
		((EditText) dialog().findViewById(R.id.editText)).setText("Pets");
		press(DialogInterface.BUTTON_POSITIVE);
		tap(screen.get().findViewById(R.id.savebutton));

		List names = names(new SpeechDatabase(main.get()));
		assertEquals(9, names.size());
		assertEquals("Greetings", names.get(0));
		assertEquals("Pets", names.get(1));
		assertEquals(true, screen.get().isFinishing());
	}

	@Test
	public void theFreeVersionShowsTheUpgradeMessageForColourAndIcon() {
		ActivityController<CategoriesList> screen = open(CatPreferencesTest.open(Screens.start()));
		tap(row(screen, 0, R.id.rowColor));
		assertEquals("Setting the colour of a category is only available in the full version.", info());
		tap(row(screen, 0, R.id.rowPickIcon));
		assertEquals("Choosing the icon of a category is only available in the full version.", info());
	}

	@Test
	public void theIconPickersSearchThenPickStoresThePickedSymbol() {
		ActivityController<MainActivity> main = Screens.start();
		ActivityController<CategoriesList> screen = open(CatPreferencesTest.openFull(main));
		tap(row(screen, 1, R.id.rowPickIcon));
		((SearchView) dialog().findViewById(R.id.searchView)).setQuery("water", false);
		RecyclerView symbols = dialog().findViewById(R.id.symbolRecycler);
		symbols.measure(0, 0);
		symbols.layout(0, 0, 400, 400);
		assertEquals(1, symbols.getAdapter().getItemCount());
		tap(symbols.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.symbol_image));
		tap(screen.get().findViewById(R.id.savebutton));

		Category category = (Category) new SpeechDatabase(main.get()).getSelectedCategories(false).get(1);
		assertEquals("water_mb.png", category.getExtra2());
	}
}
