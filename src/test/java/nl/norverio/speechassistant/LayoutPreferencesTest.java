/*
 * Robolectric tests of the layout settings screen: its titles in English and French, what the free
 * version refuses, and how scheme choices, action-button edits, slider values and custom colours
 * are stored and then shown on the main and full screens. Each test starts the main screen through
 * Screens, opens settings row 1 and, where needed, buys the full version first. The static helpers
 * are shared with other tests: saveCustomColours walks through the CustomColor screen, while list
 * and row reach the rows of an editor dialog's ListView.
 */
package nl.norverio.speechassistant;

import static nl.norverio.speechassistant.PreferenceRows.choose;
import static nl.norverio.speechassistant.PreferenceRows.dialog;
import static nl.norverio.speechassistant.PreferenceRows.message;
import static nl.norverio.speechassistant.PreferenceRows.press;
import static nl.norverio.speechassistant.PreferenceRows.tap;
import static nl.norverio.speechassistant.PreferenceRows.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowGradientDrawable;


@RunWith(RobolectricTestRunner.class)
public class LayoutPreferencesTest {

	/**
	 * Starts a fresh main screen and opens settings row 1, so the layout screen is in its free
	 * state.
	 */
	static ActivityController<LayoutPreferences> open() {
		return Screens.openSetting(Screens.start(), 1, LayoutPreferences.class);
	}

	/** The layout settings after buying the full version from their upgrade row. */
	static ActivityController<LayoutPreferences> openFull(ActivityController<MainActivity> main) {
		ActivityController<LayoutPreferences> layout = Screens.openSetting(main, 1, LayoutPreferences.class);
		tap(layout.get(), "appupgrade");
		Screens.buyFullVersion(layout);
		return Screens.next(layout, LayoutPreferences.class);
	}

	@Test
	public void opensInEnglishAndInFrench() {
		LayoutPreferences layout = open().get();
		assertEquals("Colour scheme", title(layout, "colorscheme"));
		assertEquals("Colours\n(full version)", title(layout, "colors"));
		// Changing apptaal only affects screens opened afterwards, so the French title is read
		// from a newly opened screen.
		Screens.prefs().edit().putString("apptaal", "fr").commit();
		assertEquals("Jeu de couleurs", title(open().get(), "colorscheme"));
	}

	@Test
	public void theFreeVersionOffersNoCustomColoursAndNoSchemeList() {
		LayoutPreferences layout = open().get();
		tap(layout, "customcolor");
		assertEquals("This option is only available in the full version.", message(dialog()));
		// No activity is started, so the custom colour screen is refused and not just covered by
		// the message.
		assertNull(shadowOf(layout).getNextStartedActivity());
		// The dark theme row is left out of the free screen entirely rather than disabled.
		assertNull(layout.findPreference("darkthemesettings"));
		tap(layout, "colorscheme");
		// In the free version the tap still raises a dialog, but its scheme list is not shown.
		assertFalse(dialog().getListView().isShown());
	}

	@Test
	public void aSchemeChoiceIsStoredForTheMainScreen() {
		tap(openFull(Screens.start()).get(), "colorscheme");
		// Picks the second scheme in the list; the preference then holds its ten comma-separated
		// colours.
		choose(1);
		assertEquals("#1E1E1E,#4D4D4D,#2F4F6F,#3A3A3A,#FFFFFF,#FFFFFF,#000000,#FFFFFF,#2F4F6F,#8CA6BF",
				Screens.prefs().getString("colorscheme", ""));
	}

	@Test
	public void actionButtonsEditedInTheDialogAreStoredInTheirNewState() {
		LayoutPreferences layout = openFull(Screens.start()).get();
		tap(layout, "mainactionbuttons");
		AlertDialog editor = dialog();
		ListView rows = list(editor.getWindow().getDecorView());
		// Row 0 starts as CLEA and row 1 as SPEA, so hiding row 0 and then moving row 1 up puts
		// SPEA first and the hidden CLEA second, as the stored entries below show.
		row(rows, 0).findViewById(R.id.toolbar_button_shown).performClick();
		row(rows, 1).findViewById(R.id.toolbar_button_up).performClick();
		row(rows, 5).findViewById(R.id.toolbar_button_mode).performClick();
		row(rows, 5).findViewById(R.id.toolbar_button_shown).performClick();
		press(editor, AlertDialog.BUTTON_POSITIVE);
		String[] stored = Screens.prefs().getString("mainactionbuttons", "").split("\\|");
		// One entry for each of the 13 action codes, joined with "|"; the order follows the edited
		// list.
		assertEquals(13, stored.length);
		assertEquals("SPEA,Y,I,Y,#0003A0,#9CAABE,#000000,N,R,N,X", stored[0]);
		assertEquals("CLEA,N,I,Y,#FF0000,#9CAABE,#000000,N,R,N,X", stored[1]);
		assertEquals("SETT,N,T,Y,#616161,#9CAABE,#000000,N,R,N,X", stored[5]);
		// hiding the settings button tells how to reach the settings without it
		assertEquals("Information", shadowOf(dialog()).getTitle());
	}

	@Test
	public void aTextSizeSliderShowsItsOwnDefaultAndStoresItsValue() {
		LayoutPreferences layout = open().get();
		SeekBarPreference size = (SeekBarPreference) layout.findPreference("phrasebuttontextsize");
		// Builds the preference's row view directly with no convert view, so the value label and
		// seek bar can be read without scrolling the list.
		View view = size.getView(null, layout.getListView());
		SeekBar bar = view.findViewById(R.id.preferences_seekbar_component);
		assertEquals("20", ((TextView) view.findViewById(R.id.preferences_seekbar_value)).getText().toString());
		assertEquals(30, bar.getMax());
		// Calling the listener with fromUser true stores the value immediately, without any dialog
		// or button press.
		size.onProgressChanged(bar, 25, true);
		assertEquals(25, Screens.prefs().getInt("phrasebuttontextsize", 0));
	}

	@Test
	public void theChosenBorderAndItsCustomColourShowOnTheMainScreensCategoryButtons() {
		ActivityController<MainActivity> main = Screens.start();
		ActivityController<LayoutPreferences> layout = openFull(main);
		tap(layout.get(), "catbuttonborderlist");
		// Picks the third border style in the list.
		choose(2);
		// Grid index 67 for the border part; the stroke assertion below shows that this index
		// gives red.
		CustomColor colours = saveCustomColours(layout, R.id.cBorderButton, 67);
		// The preview's stroke width and fill are read on the colour screen so the main screen's
		// category button can be compared against them.
		ShadowGradientDrawable preview = shadowOf((GradientDrawable) colours.findViewById(R.id.cCatButtonButton).getBackground());
		// Returns to the main screen, which rebuilds its category buttons with the saved border.
		Screens.close(layout, main);
		View cat = ((LinearLayout) main.get().findViewById(R.id.categorybuttons)).getChildAt(0);
		ShadowGradientDrawable shown = shadowOf((GradientDrawable) cat.getBackground());
		assertEquals(Color.RED, shown.getStrokeColor());
		assertEquals(preview.getStrokeWidth(), shown.getStrokeWidth());
		assertEquals(preview.getLastSetColor(), shown.getLastSetColor());
	}

	@Test
	public void aButtonSwitchedToTheSchemesColoursTakesTheCustomSpeakColours() {
		ActivityController<MainActivity> main = Screens.start();
		ActivityController<LayoutPreferences> layout = openFull(main);
		// Saves pairs of (part, grid index): 67 for the speak icon and 83 for the speak button,
		// which the assertions below show as red and yellow.
		saveCustomColours(layout, R.id.cSpeakIconButton, 67, R.id.cSpeakButton, 83);
		for (String key : new String[] {"mainactionbuttons", "fullscreenactionbuttons"}) {
			tap(layout.get(), key);
			AlertDialog editor = dialog();
			ListView rows = list(editor.getWindow().getDecorView());
			// Speak is at row 1 in the main screen's button list and at row 2 in the full-screen
			// list.
			int speak = key.equals("mainactionbuttons") ? 1 : 2;
			// The colours toggle switches the row to the scheme colours and relabels it at once;
			// row() builds a new view, so the label shows the adapter's updated state.
			row(rows, speak).findViewById(R.id.toolbar_button_colors).performClick();
			assertEquals("Scheme colours", ((Button) row(rows, speak).findViewById(R.id.toolbar_button_colors)).getText().toString());
			press(editor, AlertDialog.BUTTON_POSITIVE);
		}
		Screens.close(layout, main);
		View speak = main.get().findViewById(R.id.actionbuttons).findViewWithTag("SPEA");
		// The main screen tints the speak button's background with a red MULTIPLY filter rather
		// than replacing the drawable.
		assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), speak.getBackground().getColorFilter());
		((TextView) main.get().findViewById(R.id.textbox)).setText("Hello");
		Screens.action(main.get(), "SHOW");
		FullScreen full = Screens.next(main, FullScreen.class).get();
		// The full screen keeps the speak icon colour as a hex string in the view's tag.
		assertEquals("#FF0000", full.findViewById(R.id.speakicon).getTag());
		// getCurrent takes the drawable the background is showing in its current state, which must
		// be a plain colour.
		assertEquals(Color.YELLOW, ((ColorDrawable) full.findViewById(R.id.speakbtnxmlclient).getBackground().getCurrent()).getColor());
	}

	/** For each part of CustomColor's example picks colour `index` of the grid, then saves and comes back to `layout`. */
	static CustomColor saveCustomColours(ActivityController<LayoutPreferences> layout, int... partsAndIndexes) {
		tap(layout.get(), "customcolor");
		ActivityController<CustomColor> colours = Screens.next(layout, CustomColor.class);
		for (int i = 0; i < partsAndIndexes.length; i += 2) {
			CustomColorTest.pick(colours.get(), partsAndIndexes[i], partsAndIndexes[i + 1]);
		}
		// Save is pressed before closing, so the colours are stored before the layout screen
		// resumes.
		colours.get().findViewById(R.id.cSaveButton).performClick();
		Screens.close(colours, layout);
		// The CustomColor activity is returned after it has closed so callers can still read its
		// preview views.
		return colours.get();
	}

	/** The first ListView in the view tree. */
	static ListView list(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Each call asks the adapter for a new row view with no convert view, so a click on one call's
	 * view only shows on the next call through the adapter's data.
	 */
	static View row(ListView rows, int position) {
		return rows.getAdapter().getView(position, null, rows);
	}
}
