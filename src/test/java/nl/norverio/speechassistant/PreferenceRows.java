/*
 * Static helpers for preference screens: tap finds a row by its preference key and clicks it, and
 * the dialog helpers act on the latest AlertDialog, the one that row opened. Each action ends by
 * idling the main looper, because dialog and list listeners are posted there and would not have
 * run yet otherwise.
 */
package nl.norverio.speechassistant;

import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

/** Taps the rows of a preference screen and reads the dialogs they open, for the tests. */
final class PreferenceRows {

	/** Taps the row of the preference `key` in the screen's list. */
	static void tap(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// The instanceof check keeps items that are not preferences out of the cast; the view
			// passed to the click is built fresh by the adapter.
			if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				idle();
				return;
			}
		}
		// A key that is not in the list fails the test with its name instead of clicking nothing.
		fail(key + " is not on the screen");
	}

	static String title(PreferenceActivity screen, String key) {
		// findPreference gives null for an unknown key, so this throws rather than returning a
		// title.
		return screen.findPreference(key).getTitle().toString();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks item `index` of the list dialog that a ListPreference row opened. */
	static void choose(int index) {
		// No row view is passed; the dialog's click listener needs only the position.
		dialog().getListView().performItemClick(null, index, index);
		idle();
	}

	/** Presses a button of the dialog; AlertDialog runs its listener through the main looper. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Runs what the main looper has queued, so that a shown dialog is attached to its window. */
	static void idle() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The text of SpeechHelper.showInfoDialog's dialog, without the blank lines around it. */
	static String message(AlertDialog dialog) {
		// trim drops the newline before and after the text, so "\nFill in both fields.\n" reads as
		// "Fill in both fields.".
		return ((TextView) org.robolectric.Shadows.shadowOf(dialog).getView()).getText().toString().trim();
	}
}
