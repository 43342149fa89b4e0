/*
 * Shared steps for the tests of the category settings screen and the lists it opens. Every action
 * taps a view or preference and then drains the main looper, so dialogs and started activities
 * exist by the time the next line looks for them. The dialog helpers always act on the most recent
 * dialog. open, openFull, categories and phrases chain these steps to walk from the main screen to
 * the list screens.
 */
package nl.norverio.speechassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;


/** Steps shared by the tests of CatPreferences and the category and phrase lists it opens. */
public abstract class CatScreens {

	/**
	 * Runs AsyncTask work on the calling thread, so any background work a screen starts has
	 * finished before the test goes on.
	 */
	@Before
	public void tasksRunAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Runs every message queued on the main looper. Without it, taps whose work is posted would
	 * leave dialogs and activities not yet shown.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View view) {
		view.performClick();
		idle();
	}

	/** Taps the preference with this key, as a person taps its row. */
	static void click(PreferenceActivity screen, String key) {
		// performClick is given the screen's PreferenceScreen so the tap is handled as the list
		// would handle it.
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		idle();
	}

	static AlertDialog dialog() {
		// Only the latest dialog is returned, so every helper built on this acts on whichever
		// dialog opened last.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(int button) {
		tap(dialog().getButton(button));
	}

	/** Taps cell `position` of the grid with this id in the dialog on top. */
	static void pick(int id, int position) {
		((GridView) dialog().findViewById(id)).performItemClick(null, position, 0);
		// An item click can post work just as a tap can, so the looper is drained here too.
		idle();
	}

	/** The text of the info dialog on top (SpeechHelper.showInfoDialog). */
	static String info() {
		// The info dialog's shadow view is its message TextView. trim drops surrounding whitespace
		// so tests compare the bare sentence.
		return ((TextView) shadowOf(dialog()).getView()).getText().toString().trim();
	}

	/** The view with this id in row i of the list with id `list`. */
	static View row(ActivityController<? extends Activity> screen, int list, int i, int id) {
		ListView listView = screen.get().findViewById(list);
		// Builds a fresh row view from the adapter rather than reading a laid-out child. Rows work
		// without layout, and a click on the returned view runs the adapter's listeners.
		return listView.getAdapter().getView(i, null, listView).findViewById(id);
	}

	static ActivityController<CatPreferences> open(ActivityController<MainActivity> main) {
		// Index 3 is the entry passed to Screens.openSetting for this screen; GeneralPreferences
		// uses 0.
		return Screens.openSetting(main, 3, CatPreferences.class);
	}

	/** Buys the full version from the screen's upgrade entry; the screen starts again without it. */
	static ActivityController<CatPreferences> openFull(ActivityController<MainActivity> main) {
		ActivityController<CatPreferences> settings = open(main);
		click(settings.get(), "appupgrade");
		// The purchase finishes the screen, so the restarted instance is taken with Screens.next.
		Screens.buyFullVersion(settings);
		return Screens.next(settings, CatPreferences.class);
	}

	static ActivityController<CategoriesList> categories(ActivityController<CatPreferences> settings) {
		click(settings.get(), "categories");
		return Screens.next(settings, CategoriesList.class);
	}

	/** The phrases of the first category, picked in the settings' category grid. */
	static ActivityController<PhrasesList> phrases(ActivityController<CatPreferences> settings) {
		click(settings.get(), "phrases");
		// Picks cell 0 of the category grid dialog, and the phrase list then opens for that first
		// category.
		pick(R.id.catgrid_gridview, 0);
		return Screens.next(settings, PhrasesList.class);
	}
}
