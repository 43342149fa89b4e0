/*
 * Tests the keyboard settings screen, built directly after Screens.start has prepared the app. The
 * titles are checked in English and Italian, and the position dialog stores the tapped cell
 * counting from zero.
 */
package nl.norverio.speechassistant;

import static nl.norverio.speechassistant.PreferenceRows.dialog;
import static nl.norverio.speechassistant.PreferenceRows.tap;
import static nl.norverio.speechassistant.PreferenceRows.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Nothing of this issue starts the keyboard settings (CatPreferences does), so the tests build the screen. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPreferencesTest {

	static KeyboardPreferences open() {
		// Screens.start is called only for its setup; its main screen is not used here.
		Screens.start();
		return Robolectric.buildActivity(KeyboardPreferences.class).setup().get();
	}

	@Test
	public void opensInEnglishAndInItalian() {
		assertEquals("Keyboard position", title(open(), "positionkeyboard"));
		Screens.prefs().edit().putString("apptaal", "it").commit();
		assertEquals("Posizione della tastiera", title(open(), "positionkeyboard"));
	}

	@Test
	public void aTappedPositionIsStoredCountingFromZero() {
		tap(open(), "positionkeyboard");
		AlertDialog positions = dialog();
		GridView grid = (GridView) positions.findViewById(R.id.lsNumbers);
		// The grid shows positions 1 to 3, so the cell at index 2 reads "3".
		assertEquals(3, grid.getCount());
		assertEquals("3", ((TextView) grid.getAdapter().getView(2, null, grid)).getText().toString());
		// Tapping index 2 stores 2, not the shown 3, and closes the dialog.
		grid.performItemClick(null, 2, 0);
		assertEquals(2, Screens.prefs().getInt("positionkeyboard", -1));
		assertFalse(positions.isShowing());
	}
}
