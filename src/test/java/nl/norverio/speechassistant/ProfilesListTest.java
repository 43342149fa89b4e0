/*
 * Tests the profile list screen, opened as row 5 of the main screen's settings menu, against the
 * SpeechDatabase and the shared preferences. The screen loads and saves in AsyncTasks, which the
 * setup makes run on the calling thread, so every click has finished its database work by the next
 * line. Rows are rebuilt from the list's adapter on each lookup, so they show the current data,
 * and clicks on their views reach the listeners the adapter set. Profiles are created, selected,
 * renamed and deleted through the add, rename and delete dialogs and their positive button.
 */
package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.galderia.Category;
import app.galderia.Profile;
import app.galderia.SpeechDatabase;

@RunWith(RobolectricTestRunner.class)
public class ProfilesListTest {

	/**
	 * The main screen used by the helpers and tests; a fresh one is started before each test.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void startApp() {
		// the profile list loads and saves in AsyncTasks: run them in line
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		main = Screens.start();
	}

	private ActivityController<ProfilesList> open() {
		ActivityController<ProfilesList> screen = Screens.openSetting(main, 5, ProfilesList.class);
		// Runs what was posted to the main looper while opening, so the loaded list and the note
		// dialog are on the screen before a test reads them.
		idle();
		return screen;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A new database object on the application context, reading the same stored data as the
	 * screen.
	 */
	private static SpeechDatabase db() {
		return new SpeechDatabase(org.robolectric.RuntimeEnvironment.getApplication());
	}

	private static ListView list(ActivityController<ProfilesList> screen) {
		return screen.get().findViewById(R.id.categories_list);
	}

	private static List<String> names(ActivityController<ProfilesList> screen) {
		List<String> names = new ArrayList<>();
		ListView list = list(screen);
		// getView with no view to reuse builds each row anew, so the names read are the current
		// ones.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) row(screen, i).findViewById(R.id.profile_name)).getText().toString());
		}
		return names;
	}

	private static View row(ActivityController<ProfilesList> screen, int i) {
		ListView list = list(screen);
		return list.getAdapter().getView(i, null, list);
	}

	/** Clicks the view `id` in the row showing `name`. */
	private static void clickInRow(ActivityController<ProfilesList> screen, String name, int id) {
		// The name must be listed, since the row index is its place in names.
		row(screen, names(screen).indexOf(name)).findViewById(id).performClick();
		idle();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the add dialog, fills the name, picks the radio button `kind` and the spinner row `item` (or -1). */
	private static AlertDialog addDialog(ActivityController<ProfilesList> screen, String name, int kind, int item) {
		screen.get().findViewById(R.id.add_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.category_name)).setText(name);
		((RadioGroup) dialog.findViewById(R.id.category_color_options)).check(kind);
		// With -1 the spinner keeps the row the dialog preselected, which the two preselection
		// tests read.
		if (item >= 0) {
			((Spinner) dialog.findViewById(R.id.category_list)).setSelection(item);
		}
		return dialog;
	}

	private static void add(ActivityController<ProfilesList> screen, String name, int kind, int item) {
		addDialog(screen, name, kind, item);
		ok();
	}

	private static List<String> categories(String profile) {
		List<String> names = new ArrayList<>();
		// getCategoriesByProfileName returns untyped objects, hence the cast.
		for (Object c : db().getCategoriesByProfileName(profile)) {
			names.add(((Category) c).getName());
		}
		return names;
	}

	@Test
	public void theProfilesAreListed() {
		ActivityController<ProfilesList> screen = open();
		assertEquals(List.of("Default profile"), names(screen));
		// The profile_name view is a radio button whose check marks the selected profile.
		assertTrue(((RadioButton) row(screen, 0).findViewById(R.id.profile_name)).isChecked());
	}

	@Test
	public void theProfilesNoteShowsOnce() {
		ActivityController<ProfilesList> screen = open();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Profiles", shadowOf(note).getTitle().toString());
		assertEquals("With profiles, every user or situation gets its own categories, phrases and settings.",
				((TextView) note.findViewById(R.id.promo_text1)).getText().toString());
		Screens.close(screen, main);
		// After closing and reopening, the note must not be showing again.
		open();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aCopyHasTheSourcesCategories() {
		add(open(), "Copy", R.id.category_color_same, -1);
		// The default profile has eight categories, and the copy must hold the same names in the
		// same order.
		assertEquals(8, categories("Copy").size());
		assertEquals(categories("Default profile"), categories("Copy"));
	}

	@Test
	public void aPredefinedDutchProfileHasTheDutchCategories() {
		add(open(), "Nederlands", R.id.category_color_predefined, 1);
		assertTrue(categories("Nederlands").contains("Algemeen"));
		assertFalse(categories("Nederlands").contains("Common"));
	}

	@Test
	public void selectingAProfileSwapsTheSettings() {
		// Settings are kept per profile: buttonsize is S when Nederlands is created and then set
		// to XL, so selecting Nederlands must bring back S together with app language nl, and
		// going back to the default profile must bring back XL.
		Screens.prefs().edit().putString("buttonsize", "S").commit();
		ActivityController<ProfilesList> screen = open();
		add(screen, "Nederlands", R.id.category_color_predefined, 1);
		// profileselected is cleared so that the assertion below shows the selection set it again.
		Screens.prefs().edit().putString("buttonsize", "XL").putBoolean("profileselected", false).commit();

		clickInRow(screen, "Nederlands", R.id.profile_name);
		assertTrue(Screens.prefs().getBoolean("profileselected", false));
		assertEquals("nl", Screens.prefs().getString("apptaal", ""));
		assertEquals("S", Screens.prefs().getString("buttonsize", ""));
		assertTrue(((RadioButton) row(screen, names(screen).indexOf("Nederlands")).findViewById(R.id.profile_name)).isChecked());
		Screens.close(screen, main);
		// Once the settings close, the main screen's first category button shows the selected
		// profile's categories.
		assertEquals("Algemeen", firstCategory());

		screen = open();
		clickInRow(screen, "Default profile", R.id.profile_name);
		assertEquals("XL", Screens.prefs().getString("buttonsize", ""));
		Screens.close(screen, main);
		assertEquals("Common", firstCategory());
	}

	private String firstCategory() {
		LinearLayout cats = main.get().findViewById(R.id.categorybuttons);
		return ((Button) cats.getChildAt(0)).getText().toString();
	}

	@Test
	public void renameAndDeleteChangeTheList() {
		ActivityController<ProfilesList> screen = open();
		add(screen, "Spare", R.id.category_color_default, -1);

		clickInRow(screen, "Spare", R.id.profile_rename);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Work");
		ok();
		assertEquals(List.of("Default profile", "Work"), names(screen));

		clickInRow(screen, "Work", R.id.profile_delete);
		// The delete dialog asks for confirmation; its positive button removes the profile.
		ok();
		assertEquals(List.of("Default profile"), names(screen));
	}

	@Test
	public void theSelectedProfileCannotBeDeleted() {
		ActivityController<ProfilesList> screen = open();
		clickInRow(screen, "Default profile", R.id.profile_delete);
		// Deleting the selected profile shows this message instead, and confirming it leaves the
		// one profile in place.
		assertEquals("The selected profile cannot be deleted. Select another profile first.",
				((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString().trim());
		ok();
		assertEquals(1, db().getProfiles().size());
	}

	@Test
	public void theLanguageListStartsAtTheAppLanguage() {
		// The spinner's preselected language follows apptaal, so de gives Deutsch.
		Screens.prefs().edit().putString("apptaal", "de").commit();
		AlertDialog dialog = addDialog(open(), "Neu", R.id.category_color_predefined, -1);
		assertEquals("Deutsch", ((Spinner) dialog.findViewById(R.id.category_list)).getSelectedItem());
	}

	@Test
	public void aCopyStartsAtTheSelectedProfilePastBlankNames() {
		// A one-space name and a later name are stored so the preselection cannot simply be the
		// first or a blank row; it must land on the selected default profile.
		Profile blank = new Profile();
		blank.setName(" ");
		db().insertProfile(blank);
		Profile other = new Profile();
		other.setName("Zeta");
		db().insertProfile(other);
		AlertDialog dialog = addDialog(open(), "Copy", R.id.category_color_same, -1);
		assertEquals("Default profile", ((Spinner) dialog.findViewById(R.id.category_list)).getSelectedItem());
	}

	@Test
	public void aNewProfileKeepsTheKeyboardAndHistorySettings() {
		// The keyboard and history settings at creation are kept in the new profile: after two of
		// them change, selecting Keys brings back true, 2 and true.
		Screens.prefs().edit().putBoolean("enablecustomkeyboard", true).putInt("positionkeyboard", 2)
				.putBoolean("historyspeak", true).commit();
		ActivityController<ProfilesList> screen = open();
		add(screen, "Keys", R.id.category_color_default, -1);
		Screens.prefs().edit().putBoolean("enablecustomkeyboard", false).putInt("positionkeyboard", 0).commit();

		clickInRow(screen, "Keys", R.id.profile_name);
		assertTrue(Screens.prefs().getBoolean("enablecustomkeyboard", false));
		assertEquals(2, Screens.prefs().getInt("positionkeyboard", 0));
		assertTrue(Screens.prefs().getBoolean("historyspeak", false));
	}
}
