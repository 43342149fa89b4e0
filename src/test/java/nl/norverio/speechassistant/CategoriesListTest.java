/*
 * Edits categories in CategoriesList and checks what reaches the database and the main screen.
 * Renames and additions both go through the same name dialog, and they only count once the save
 * button is tapped. The icon test goes through openFull, since the free version refuses the icon
 * picker.
 */
package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.galderia.Category;
import app.galderia.SpeechDatabase;

@RunWith(RobolectricTestRunner.class)
public class CategoriesListTest extends CatScreens {

	/**
	 * The dialog on top must be the name dialog. The text is typed into it and confirmed with the
	 * positive button.
	 */
	static void name(String text) {
		((EditText) dialog().findViewById(R.id.editText)).setText(text);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void aRenamedAndAnAddedCategoryAreSavedAndShown() {
		ActivityController<MainActivity> main = Screens.start();
		ActivityController<CatPreferences> settings = open(main);
		ActivityController<CategoriesList> screen = categories(settings);
		// Tapping the name of row 0 opens the rename dialog filled in by name.
		tap(row(screen, R.id.listview, 0, R.id.rowCategory));
		name("Greetings");
		// The add button of row 0 makes a new category, which later shows as the second button on
		// the main screen.
		tap(row(screen, R.id.listview, 0, R.id.rowAdd));
		name("Pets");
		tap(screen.get().findViewById(R.id.savebutton));
		assertEquals(true, screen.get().isFinishing());
		// Save finishes the list, and the database count of nine includes the added category.
		assertEquals(9, new SpeechDatabase(main.get()).getSelectedCategories(false).size());

		// Closing back to the main screen lets it rebuild its category buttons from the saved
		// data, in the order checked next.
		Screens.close(screen, settings);
		Screens.close(settings, main);
		LinearLayout buttons = main.get().findViewById(R.id.categorybuttons);
		assertEquals("Greetings", ((Button) buttons.getChildAt(0)).getText().toString());
		assertEquals("Pets", ((Button) buttons.getChildAt(1)).getText().toString());
	}

	@Test
	public void theIconPickersSearchThenPickStoresThePickedSymbol() {
		ActivityController<MainActivity> main = Screens.start();
		ActivityController<CategoriesList> screen = categories(openFull(main));
		tap(row(screen, R.id.listview, 1, R.id.rowPickIcon));
		((SearchView) dialog().findViewById(R.id.searchView)).setQuery("water", false);
		RecyclerView symbols = dialog().findViewById(R.id.symbolRecycler);
		// The recycler inside the dialog has not been laid out, so it is measured and laid out by
		// hand. Without this, findViewHolderForAdapterPosition returns null.
		symbols.measure(0, 0);
		symbols.layout(0, 0, 400, 400);
		// The query "water" leaves exactly one symbol, at position 0.
		assertEquals(1, symbols.getAdapter().getItemCount());
		tap(symbols.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.symbol_image));
		tap(screen.get().findViewById(R.id.savebutton));

		// Index 1 matches the row whose icon was picked. The chosen symbol's file name is stored
		// as the category's extra2.
		Category category = (Category) new SpeechDatabase(main.get()).getSelectedCategories(false).get(1);
		assertEquals("water_mb.png", category.getExtra2());
	}
}
