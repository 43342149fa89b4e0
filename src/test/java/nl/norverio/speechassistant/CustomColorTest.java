/*
 * Tests the custom colour screen, which is reached from the layout settings of the full version.
 * open buys the upgrade only when fullversion is not yet stored, so a test can open the screen
 * twice with a single purchase. A colour is set by tapping a part of the example and then a cell
 * of the colour grid. Save writes the comma-separated scheme to customcolorscheme and selects
 * "custom"; cancel and reset leave the default scheme in place.
 */
package nl.norverio.speechassistant;

import static nl.norverio.speechassistant.PreferenceRows.dialog;
import static nl.norverio.speechassistant.PreferenceRows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class CustomColorTest {

	/** The custom colour screen, reached from the layout settings of the full version (bought once). */
	static CustomColor open() {
		// On a second open within one test fullversion is already true, so the purchase is skipped
		// and the layout settings open directly.
		ActivityController<LayoutPreferences> layout = Screens.prefs().getBoolean("fullversion", false)
				? LayoutPreferencesTest.open() : LayoutPreferencesTest.openFull(Screens.start());
		tap(layout.get(), "customcolor");
		return Screens.next(layout, CustomColor.class).get();
	}

	/** Taps `part` of the example and picks colour `index` of the grid. */
	static void pick(CustomColor screen, int part, int index) {
		screen.findViewById(part).performClick();
		// The tap posts the colour dialog, so the looper is drained before dialog() looks for it.
		PreferenceRows.idle();
		((GridView) dialog().findViewById(R.id.colorpicker_gridview)).performItemClick(null, index, 0);
	}

	static String text(CustomColor screen, int id) {
		return ((Button) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void opensInEnglishAndInSpanish() {
		assertEquals("Save", text(open(), R.id.cSaveButton));
		Screens.prefs().edit().putString("apptaal", "es").commit();
		assertEquals("Guardar", text(open(), R.id.cSaveButton));
	}

	@Test
	public void saveStoresTheCustomSchemeAndSelectsIt() {
		CustomColor screen = open();
		// The delete button gets grid colour 67 and the info text gets colour 0. The test expects
		// these at positions 1 and 5 of the scheme, while position 0, left untouched, keeps
		// #F2F2F2.
		pick(screen, R.id.cDeleteButton, 67);
		pick(screen, R.id.cInfoText, 0);
		screen.findViewById(R.id.cSaveButton).performClick();
		String[] scheme = Screens.prefs().getString("customcolorscheme", "").split(",");
		assertEquals("#FF0000", scheme[1]);
		assertEquals("#000000", scheme[5]);
		assertEquals("#F2F2F2", scheme[0]);
		assertEquals("custom", Screens.prefs().getString("colorscheme", ""));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void resetBringsBackTheDefaultAndCancelStoresNothing() {
		CustomColor screen = open();
		// The background is changed and then cancelled. Nothing is written, so customcolorscheme
		// still equals colorschemedefault.
		pick(screen, R.id.cBackgroundLayout, 7);
		screen.findViewById(R.id.cCancelButton).performClick();
		assertTrue(screen.isFinishing());
		String defaults = Screens.prefs().getString("colorschemedefault", "");
		assertEquals(defaults, Screens.prefs().getString("customcolorscheme", ""));

		screen = open();
		pick(screen, R.id.cBackgroundLayout, 7);
		// Reset undoes the picked background before save, so saving stores the default scheme
		// again.
		screen.findViewById(R.id.cResetButton).performClick();
		screen.findViewById(R.id.cSaveButton).performClick();
		assertEquals(defaults, Screens.prefs().getString("customcolorscheme", ""));
	}
}
