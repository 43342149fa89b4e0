/*
 * Robolectric tests of the main screen in use: whether action buttons and keyboard keys fit phone
 * and tablet widths, history updates, returning from the phrase editor, and the free version's
 * phrase limit. startOn sets the device qualifiers before starting, so the activity is laid out
 * for that size. The helpers inherited from CatScreens (openFull, click, tap, row, dialog, press,
 * info, idle) drive settings screens and dialogs.
 */
package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.galderia.Category;
import app.galderia.SpeechDatabase;

/** The main screen as a person uses it, on a phone and a tablet. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenInUseTest extends CatScreens {

	/**
	 * Qualifiers must be set before Screens.start so the activity inflates for that size; the
	 * screen is idled before its views are measured.
	 */
	private static MainActivity startOn(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		MainActivity main = Screens.start().get();
		idle();
		return main;
	}

	/** Each button of the layout is shown, and wholly within the screen's width. */
	private static void assertWithinScreen(ViewGroup layout) {
		// A button passes only if it has been laid out (width > 0), starts at or right of x = 0,
		// and its right edge is within the display width in pixels.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View button = layout.getChildAt(i);
			int[] at = new int[2];
			button.getLocationOnScreen(at);
			assertTrue(button.getWidth() > 0 && at[0] >= 0
					&& at[0] + button.getWidth() <= layout.getResources().getDisplayMetrics().widthPixels);
		}
	}

	private static Button categoryButton(MainActivity main, String name) {
		LinearLayout categories = main.findViewById(R.id.categorybuttons);
		for (int i = 0; i < categories.getChildCount(); i++) {
			if (((Button) categories.getChildAt(i)).getText().toString().equals(name)) {
				return (Button) categories.getChildAt(i);
			}
		}
		// A missing name fails the test with that name instead of returning null.
		throw new AssertionError(name + " is not on the main screen");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void everyActionButtonFitsBesideAUsableTextBoxOnAPhone() {
		// Two orientations times two sides for the action buttons gives four starts; each start
		// reads the new actionbuttonsleft value.
		for (String qualifiers : new String[] {"w360dp-h640dp-port", "w640dp-h360dp-land"}) {
			for (boolean left : new boolean[] {false, true}) {
				Screens.prefs().edit().putBoolean("actionbuttonsleft", left).commit();
				MainActivity main = startOn(qualifiers);
				GridLayout buttons = main.findViewById(R.id.actionbuttons);
				assertEquals(9, buttons.getChildCount());
				assertWithinScreen(buttons);
				// The text box must keep at least 160dp, converted to pixels with the display
				// density.
				assertTrue(main.findViewById(R.id.textbox).getWidth() >= 160 * main.getResources().getDisplayMetrics().density);
			}
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void theKeyboardsKeysShareTheWidthOfAPhoneAndATablet() {
		// The custom keyboard is enabled once, and both screen sizes are started with it.
		Screens.prefs().edit().putBoolean("enablecustomkeyboard", true).commit();
		for (String qualifiers : new String[] {"w360dp-h640dp", "w800dp-h1280dp"}) {
			GridLayout keys = startOn(qualifiers).findViewById(R.id.keyboard);
			// More than 26 keys, so more than just the letters is checked for fitting.
			assertTrue(keys.getChildCount() > 26);
			assertWithinScreen(keys);
		}
	}

	@Test
	public void aSpokenTextShowsUnderHistoryAtOnce() {
		ActivityController<MainActivity> main = Screens.start();
		ActivityController<CatPreferences> settings = openFull(main);
		// historyspeak is turned on from the category settings, which openFull has already
		// upgraded.
		click(settings.get(), "historyspeak");
		Screens.close(settings, main);
		((TextView) main.get().findViewById(R.id.textbox)).setText("Good morning");
		Screens.action(main.get(), "SPEA");
		categoryButton(main.get(), "History").performClick();
		// The spoken text is the first phrase of History as soon as it is opened, without a
		// restart.
		assertEquals("Good morning", MainActivityTest.phrase(main.get(), 0));
	}

	@Test
	public void theMainScreenComesBackOnTheEditedCategory() {
		ActivityController<MainActivity> main = Screens.start();
		((LinearLayout) main.get().findViewById(R.id.categorybuttons)).getChildAt(2).performClick();
		Screens.action(main.get(), "EDIT");
		ActivityController<PhrasesList> screen = Screens.next(main, PhrasesList.class);
		tap(row(screen, R.id.phraseslistview, 0, R.id.text_phrase));
		((EditText) dialog().findViewById(R.id.input_phrase)).setText("Hello there");
		press(DialogInterface.BUTTON_POSITIVE);
		tap(screen.get().findViewById(R.id.button1));
		Screens.close(screen, main);
		// The third selected category in the database now starts with the edited phrase, and its
		// second phrase is unchanged.
		String[] third = ((Category) new SpeechDatabase(main.get()).getSelectedCategories(true).get(2)).getPhrases().split("\\|");
		assertEquals("Hello there", third[0]);
		assertEquals("Hello there", MainActivityTest.phrase(main.get(), 0));
		assertEquals(third[1], MainActivityTest.phrase(main.get(), 1));
	}

	@Test
	public void saveKeepsThePhraseLimit() {
		SpeechDatabase database = new SpeechDatabase(Screens.start().get());
		Category first = (Category) database.getSelectedCategories(false).get(0);
		// "phrase" followed by 99 copies of "|phrase" gives exactly 100 phrases, the free
		// version's limit.
		first.setPhrases("phrase" + new String(new char[99]).replace("\0", "|phrase"));
		database.updateCategoryPhrases(first);
		// Started again so the screen reads the filled category.
		MainActivity main = Screens.start().get();
		((TextView) main.findViewById(R.id.textbox)).setText("One too many");
		Screens.action(main, "SAVE");
		assertEquals("A category can hold at most 100 phrases in the free version.", info());
		// The refused save leaves the count at 100.
		assertEquals(100, ((Category) database.getSelectedCategories(false).get(0)).getPhrases().split("\\|").length);
	}
}
