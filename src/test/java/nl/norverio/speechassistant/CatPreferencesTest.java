package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.galderia.Category;
import app.galderia.SpeechDatabase;
import appstore.AppStore;

@RunWith(RobolectricTestRunner.class)
public class CatPreferencesTest {

	@Before
	public void tasksRunAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void unpaid() {
		AppStore.setPaid(false);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the preference with this key, as a person taps its row. */
	static void click(PreferenceActivity screen, String key) {
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** The text of the info dialog on top (SpeechHelper.showInfoDialog). */
	static String info() {
		return ((TextView) shadowOf(dialog()).getView()).getText().toString().trim();
	}

	static ActivityController<CatPreferences> open(ActivityController<MainActivity> main) {
		return Screens.openSetting(main, 3, CatPreferences.class);
	}

	/** Buys the full version from the screen's upgrade entry; the screen starts again without it. */
	static ActivityController<CatPreferences> openFull(ActivityController<MainActivity> main) {
		ActivityController<CatPreferences> screen = open(main);
		click(screen.get(), "appupgrade");
		Screens.buyFullVersion(screen);
		return Screens.next(screen, CatPreferences.class);
	}

	@Test
	public void historyOnMakesTheHistoryCategoryAndClearEmptiesIt() {
		ActivityController<MainActivity> main = Screens.start();
		ActivityController<CatPreferences> screen = openFull(main);
		assertEquals(null, screen.get().findPreference("upgrade"));
		click(screen.get(), "historyspeak");
		SpeechDatabase database = new SpeechDatabase(main.get());
		Category history = database.getHistoryCategory();
		assertNotEquals(0L, history.getId());
		assertEquals("History", history.getName());

		history.setPhrases("Good morning|Thank you");
		database.updateCategoryPhrases(history);
		click(screen.get(), "clearhistory");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", database.getHistoryCategory().getPhrases());
	}

	@Test
	public void historyOnWorksForAProfileWithoutCategories() {
		ActivityController<MainActivity> main = Screens.start();
		SpeechDatabase database = new SpeechDatabase(main.get());
		database.deleteCategoriesFromProfile(database.getSelectedProfile().getId());
		ActivityController<CatPreferences> screen = openFull(main);
		click(screen.get(), "historyfullscreen");
		assertEquals(1, database.getSelectedCategories(true).size());
		assertNotEquals(0L, database.getHistoryCategory().getId());
	}

	@Test
	public void theFreeVersionRefusesHistory() {
		ActivityController<CatPreferences> screen = open(Screens.start());
		click(screen.get(), "historyspeak");
		assertEquals("This option is only available in the full version.", info());
		assertEquals(false, Screens.prefs().getBoolean("historyspeak", false));
	}
}
