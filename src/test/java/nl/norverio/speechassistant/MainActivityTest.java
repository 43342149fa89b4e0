package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.galderia.SpeechDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static MainActivity start() {
		return Screens.start().get();
	}

	static String label(LinearLayout layout, int i) {
		return ((Button) layout.getChildAt(i)).getText().toString();
	}

	@Test
	public void firstStartSeedsTheDatabaseOnceAndShowsTheDefaultCategories() {
		MainActivity main = start();
		LinearLayout cats = main.findViewById(R.id.categorybuttons);
		GridLayout phrases = main.findViewById(R.id.phrasebuttons);
		assertEquals(8, cats.getChildCount());
		assertEquals("Common", label(cats, 0));
		assertEquals("My name is ...", ((Button) phrases.getChildAt(0)).getText().toString());
		assertFalse(Screens.prefs().getBoolean("initdatabase", true));
		assertEquals(10, Screens.prefs().getString("colorscheme", "").split(",").length);

		start();
		assertEquals(1, new SpeechDatabase(main).getProfiles().size());

		cats.getChildAt(1).performClick();
		assertEquals("I would like", ((Button) phrases.getChildAt(0)).getText().toString());
	}

	@Test
	public void dutchAppLanguageGivesTheDutchDefaults() {
		Screens.prefs().edit().putString("apptaal", "nl").commit();
		LinearLayout cats = start().findViewById(R.id.categorybuttons);
		assertEquals("Algemeen", label(cats, 0));
	}

	@Test
	public void legacyCategoriesAreConverted() {
		Screens.prefs().edit().putString("categorieen", "Eten,Drinken").putString("woordencat1", "brood,kaas")
				.putString("woordencat2", "water").commit();
		MainActivity main = start();
		LinearLayout cats = main.findViewById(R.id.categorybuttons);
		assertEquals(2, cats.getChildCount());
		assertEquals("Drinken", label(cats, 1));
		assertEquals("kaas", ((Button) ((GridLayout) main.findViewById(R.id.phrasebuttons)).getChildAt(1)).getText().toString());
	}
}
