/*
 * Robolectric tests showing that the main screen applies what the general, layout and keyboard
 * settings store: colours and theme, sizes, layout positions, full-version features, keyboard
 * navigation, sorting, the put button and images in the text box. Every test shares one main
 * controller; returnWith writes preferences while it is stopped and then restarts it, so the
 * values are applied when the screen resumes. buyFullVersion replaces that controller with a newly
 * started, upgraded one, and must come before returnWith in tests that need full-version features.
 */
package nl.norverio.speechassistant;

import static nl.norverio.speechassistant.PreferenceRows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.buttons.SpeechHelper;
import app.galderia.Category;
import app.galderia.SpeechDatabase;

/** The main screen honours what the general, layout and keyboard settings store. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenSettingsTest {

	/**
	 * Starts as null; returnWith starts it when needed, and buyFullVersion always replaces it.
	 */
	private ActivityController<MainActivity> main;

	/** Stores the preferences as the settings screens do and comes back to the main screen. */
	private MainActivity returnWith(Object... keyValues) {
		if (main == null) {
			main = Screens.start();
		}
		// Stopping before writing means the restart and resume apply all the new values at once.
		main.pause().stop();
		for (int i = 0; i < keyValues.length; i += 2) {
			Object value = keyValues[i + 1];
			if (value instanceof Boolean) {
				Screens.prefs().edit().putBoolean((String) keyValues[i], (Boolean) value).commit();
			} else if (value instanceof Integer) {
				Screens.prefs().edit().putInt((String) keyValues[i], (Integer) value).commit();
			} else {
				Screens.prefs().edit().putString((String) keyValues[i], (String) value).commit();
			}
		}
		main.restart().resume();
		return main.get();
	}

	/** Buys the full version from the general settings, where autocomplete is refused until then. */
	private void buyFullVersion() {
		main = Screens.start();
		ActivityController<GeneralPreferences> general = Screens.openSetting(main, 0, GeneralPreferences.class);
		tap(general.get(), "autocomplete");
		// Before the purchase the autocomplete tap is refused and the preference stays false.
		assertFalse(Screens.prefs().getBoolean("autocomplete", false));
		tap(general.get(), "appupgrade");
		Screens.buyFullVersion(general);
		tap(general.get(), "autocomplete");
		assertTrue(Screens.prefs().getBoolean("autocomplete", false));
		Screens.close(general, main);
	}

	@Test
	public void theColourSchemeAndTheDarkTheme() {
		String scheme = "#101010,#202020,#303030,#404040,#FFFFFF,#FFFF00,#000080,#FFFFFF,#505050,#606060";
		// Colour positions used below: index 0 is the screen background, index 5 the text box
		// colour (#FFFF00 becomes 0xFFFFFF00 with full alpha) and index 3 the phrase buttons.
		MainActivity screen = returnWith("colorscheme", "custom", "customcolorscheme", scheme);
		assertEquals(0xFF101010, ((ColorDrawable) screen.findViewById(R.id.mainlayout).getBackground()).getColor());
		assertEquals(0xFFFFFF00, ((TextView) screen.findViewById(R.id.textbox)).getCurrentTextColor());
		assertEquals(0xFF404040, ((ColorDrawable) ((GridLayout) screen.findViewById(R.id.phrasebuttons)).getChildAt(0).getBackground()).getColor());
		returnWith("darkthemesettings", true);
		// The theme change needs the main looper to run before the theme resource is read.
		PreferenceRows.idle();
		assertEquals(R.style.DarkTheme, (int) shadowOf(main.get()).callGetThemeResId());
	}

	@Test
	public void theTextAndButtonSizes() {
		MainActivity screen = returnWith("textboxtextsize", 44, "phrasebuttontextsize", 25, "catbuttontextsize", 15);
		// Text sizes are in sp, so the expected pixels use scaledDensity; 44 becomes 44 ×
		// scaledDensity, within half a pixel.
		float density = screen.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(44 * density, ((TextView) screen.findViewById(R.id.textbox)).getTextSize(), 0.5f);
		Button phrase = (Button) ((GridLayout) screen.findViewById(R.id.phrasebuttons)).getChildAt(0);
		assertEquals(25 * density, phrase.getTextSize(), 0.5f);
		assertEquals(15 * density, ((Button) ((LinearLayout) screen.findViewById(R.id.categorybuttons)).getChildAt(0)).getTextSize(), 0.5f);
		// The default minimum height is kept to compare against after switching to button size XL.
		int normal = phrase.getMinHeight();
		screen = returnWith("buttonsize", "XL", "catbuttonsize", "L");
		assertTrue(((Button) ((GridLayout) screen.findViewById(R.id.phrasebuttons)).getChildAt(0)).getMinHeight() > normal);
	}

	@Test
	public void actionButtonsOnTheLeftAndTheHiddenSystemKeyboard() {
		MainActivity screen = returnWith("actionbuttonsleft", true, "hidesoftkeyboard", true);
		// With actionbuttonsleft set, the action buttons become the first child of the text row.
		assertEquals(R.id.actionbuttons, ((LinearLayout) screen.findViewById(R.id.textrow)).getChildAt(0).getId());
		assertFalse(((TextView) screen.findViewById(R.id.textbox)).getShowSoftInputOnFocus());
	}

	@Test
	public void theFullVersionSettingsAreRefusedInTheFreeVersion() {
		// Without the upgrade all three are ignored: no suggestion adapter, and the tab buttons
		// and rotated field stay GONE.
		MainActivity screen = returnWith("autocomplete", true, "numberoftabs", "3", "extrarotatedfield", true);
		assertNull(((CustomAutoCompleteView) screen.findViewById(R.id.textbox)).getAdapter());
		assertEquals(View.GONE, screen.findViewById(R.id.tabbuttons).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.rotatedfield).getVisibility());
	}

	@Test
	public void autocompleteSuggestsTheProfilesPhrases() {
		buyFullVersion();
		CustomAutoCompleteView box = main.get().findViewById(R.id.textbox);
		assertNotNull(box.getAdapter());
		((android.widget.Filterable) box.getAdapter()).getFilter().filter("Good m");
		PreferenceRows.idle();
		assertEquals("Good morning", box.getAdapter().getItem(0).toString());
		// The suggestions hang under the text row by default; autolistundertextbox moves them
		// under the text box itself.
		assertEquals(R.id.textrow, box.getDropDownAnchor());
		returnWith("autolistundertextbox", true);
		// The same box reference still works after returnWith, because the activity is restarted
		// and not recreated.
		assertEquals(R.id.textbox, box.getDropDownAnchor());
	}

	@Test
	public void moreTextBoxesKeepTheirText() {
		buyFullVersion();
		// Two tabs; each keeps its own text, and switching tabs saves the current text and
		// restores the other's.
		MainActivity screen = returnWith("numberoftabs", "2");
		LinearLayout tabs = screen.findViewById(R.id.tabbuttons);
		TextView box = screen.findViewById(R.id.textbox);
		assertEquals(2, tabs.getChildCount());
		box.setText("first");
		tabs.getChildAt(1).performClick();
		assertEquals("", box.getText().toString());
		box.setText("second");
		tabs.getChildAt(0).performClick();
		assertEquals("first", box.getText().toString());
	}

	@Test
	public void theExtraRotatedFieldShowsTheText() {
		buyFullVersion();
		MainActivity screen = returnWith("extrarotatedfield", true);
		TextView rotated = screen.findViewById(R.id.rotatedfield);
		((TextView) screen.findViewById(R.id.textbox)).setText("Hello");
		assertEquals(View.VISIBLE, rotated.getVisibility());
		assertEquals(180f, rotated.getRotation(), 0f);
		assertEquals("Hello", rotated.getText().toString());
	}

	@Test
	public void theKeyboardSitsWherePositionKeyboardSays() {
		MainActivity screen = returnWith("positionkeyboard", 2);
		LinearLayout layout = screen.findViewById(R.id.mainlayout);
		// Position 2 puts the keyboard last in the main layout.
		assertEquals(R.id.keyboard, layout.getChildAt(layout.getChildCount() - 1).getId());
		screen = returnWith("positionkeyboard", 0);
		// Position 0 puts the keyboard directly above the category scroll.
		assertEquals(layout.indexOfChild(screen.findViewById(R.id.categoryscroll)) - 1, layout.indexOfChild(screen.findViewById(R.id.keyboard)));
	}

	@Test
	public void keyboardNavigationMovesAFocusAndSelects() {
		// TAB moves the focus, ENTER selects the focused item, and directspeak is off so selecting
		// changes nothing else.
		MainActivity screen = returnWith("keyboardnavigation", true, "keycodetoggle", KeyEvent.KEYCODE_TAB,
				"keycodeselect", KeyEvent.KEYCODE_ENTER, "colorkeyfocus", "#00FF00", "directspeak", false);
		((TextView) screen.findViewById(R.id.textbox)).setText("Hello");
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_TAB));
		View first = ((GridLayout) screen.findViewById(R.id.actionbuttons)).getChildAt(0);
		// The focused button gets a GradientDrawable background as its highlight.
		assertTrue(first.getBackground() instanceof GradientDrawable);
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The first action button is CLEA by default, so selecting it empties the text box.
		assertEquals("", ((TextView) screen.findViewById(R.id.textbox)).getText().toString());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_TAB));
		// The second TAB moves the focus on, and the first button gets back its background without
		// the highlight.
		assertFalse(first.getBackground() instanceof GradientDrawable);
	}

	private Button phrase(int i) {
		return (Button) ((GridLayout) main.get().findViewById(R.id.phrasebuttons)).getChildAt(i);
	}

	@Test
	public void sortLongPressEditAndSpeakCategory() {
		returnWith("sort", true, "longpressedit", true, "speakcategory", true);
		// With sort on the phrases are in alphabetical order.
		assertEquals("A moment, please.", phrase(0).getText().toString());
		// With longpressedit on, a long press opens the phrase editor.
		phrase(0).performLongClick();
		Intent edit = shadowOf(main.get()).getNextStartedActivity();
		assertTrue(edit.getComponent().getClassName().endsWith(".PhrasesList"));
		((LinearLayout) main.get().findViewById(R.id.categorybuttons)).getChildAt(1).performClick();
		assertEquals("Food/drink", MainActivityTest.spoken());
	}

	@Test
	public void thePutButtonPutsAPhraseWithoutSpeakingIt() {
		returnWith("putbuttonenabled", true);
		// With the put button enabled, each phrase cell is a LinearLayout whose second child is
		// the put button.
		LinearLayout cell = (LinearLayout) ((GridLayout) main.get().findViewById(R.id.phrasebuttons)).getChildAt(0);
		cell.getChildAt(1).performClick();
		assertEquals("My name is ...", MainActivityTest.text(main.get()));
		assertNull(MainActivityTest.spoken());
	}

	@Test
	public void iconsTagsAndImagesInTheTextBox() {
		buyFullVersion();
		SpeechDatabase database = new SpeechDatabase(main.get());
		Category first = (Category) database.getSelectedCategories(false).get(0);
		// Labels and images are "|"-separated lists aligned with the phrases; only the first
		// phrase gets a label and an image, and the rest are padded with empty entries up to the
		// same count.
		int count = first.getPhrases().split("\\|").length;
		String tags = "Me", images = "water_mb.png";
		for (int i = 1; i < count; i++) {
			tags += "|";
			images += "|";
		}
		first.setLabels(tags);
		first.setImages(images);
		database.updateCategoryPhrases(first);
		// databasechanged makes the restart reload the edited category.
		returnWith("databasechanged", true, "showimagesintextbox", true, "directspeak", false);
		assertEquals("Me", phrase(0).getText().toString());
		// A label replaces the button's text, and the image is set as the top compound drawable.
		assertNotNull(phrase(0).getCompoundDrawables()[1]);
		phrase(0).performClick();
		Editable text = ((TextView) main.get().findViewById(R.id.textbox)).getEditableText();
		// Tapping the phrase puts one ImageSpan into the text box, since showimagesintextbox is
		// on.
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		Screens.action(main.get(), "SHOW");
		Intent show = shadowOf(main.get()).getNextStartedActivity();
		assertTrue(show.getBooleanExtra("imageUsed", false));
		// SHOW passes imageUsed, and the spanned text with its image span is shared through the
		// static SpeechHelper.spannedText.
		assertEquals(1, SpeechHelper.spannedText.getSpans(0, SpeechHelper.spannedText.length(), ImageSpan.class).length);
	}
}
