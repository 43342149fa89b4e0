/*
 * Tests the general settings screen through the PreferenceRows helpers, checking what each row
 * stores and which dialogs it opens. A language choice finishes the screen and the restarted one
 * reads in the new language. The function-key and navigation-key dialogs store key codes on Ok,
 * but a code already in use brings up a conflict dialog and leaves the keys dialog open. The
 * keyboard position, hide-keyboard confirmation, full-version refusal and upgrade, and the
 * feedback and about mails are followed through to the preferences or started intents.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class GeneralPreferencesTest {

	/**
	 * Index 0 is the entry passed to Screens.openSetting for this screen.
	 */
	static ActivityController<GeneralPreferences> open() {
		return Screens.openSetting(Screens.start(), 0, GeneralPreferences.class);
	}

	/** Picks the spinners' items of the function or navigation keys dialog and presses its Ok. */
	static AlertDialog pressOk(AlertDialog keys, int... items) {
		// Three items mean the function-key dialog (speak, clear, show); any other count means the
		// navigation dialog (select, toggle). Items are applied to the spinners in that order.
		int[] spinners = items.length == 3 ? new int[] { R.id.spinner_speak, R.id.spinner_clear, R.id.spinner_show }
				: new int[] { R.id.spinner_select, R.id.spinner_toggle };
		for (int i = 0; i < items.length; i++) {
			((Spinner) keys.findViewById(spinners[i])).setSelection(items[i]);
		}
		// Ok either stores the keys and closes the dialog, or leaves it open behind a conflict
		// dialog. The dialog is returned so tests can check isShowing.
		keys.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return keys;
	}

	@Test
	public void opensInEnglishAndInGerman() {
		assertEquals("Function keys", title(open().get(), "keyboardshortcuts"));
		Screens.prefs().edit().putString("apptaal", "de").commit();
		// The language is committed first, so the next open reads the title in German.
		assertEquals("Funktionstasten", title(open().get(), "keyboardshortcuts"));
	}

	@Test
	public void aLanguageChoiceRestartsTheScreenInThatLanguage() {
		ActivityController<GeneralPreferences> general = open();
		tap(general.get(), "apptaal");
		// Item 1 of the language list stores "nl" and finishes the screen, and the screen started
		// in its place reads in Dutch.
		choose(1);
		assertEquals("nl", Screens.prefs().getString("apptaal", ""));
		assertTrue(general.get().isFinishing());
		ActivityController<GeneralPreferences> again = Screens.next(general, GeneralPreferences.class);
		assertEquals("Functietoetsen", title(again.get(), "keyboardshortcuts"));
	}

	@Test
	public void aFunctionKeyIsStoredAndAKeyUsedTwiceIsRefused() {
		GeneralPreferences general = open().get();
		tap(general, "keyboardshortcuts");
		((android.widget.CheckedTextView) dialog().findViewById(R.id.functionkeys_checkbox)).performClick();
		// Speak takes item 7, clear item 0 and show item 1. Speak is stored as 131 and show as 66,
		// and the dialog closes.
		AlertDialog keys = pressOk(dialog(), 7, 0, 1);
		assertFalse(keys.isShowing());
		assertEquals(131, Screens.prefs().getInt("keycodespeak", 0));
		assertEquals(66, Screens.prefs().getInt("keycodeshow", 0));
		assertTrue(Screens.prefs().getBoolean("keyboardfunctionkeys", false));

		tap(general, "keyboardshortcuts");
		// Clear now takes item 7, the same as speak. Ok shows "Key conflict", the keys dialog
		// stays open, and clear is not stored.
		keys = pressOk(dialog(), 7, 7, 1);
		assertTrue(keys.isShowing());
		assertEquals("Key conflict", shadowOf(dialog()).getTitle());
		assertEquals("This key is already used for another function. Choose a different key.", message(dialog()));
		assertEquals(0, Screens.prefs().getInt("keycodeclear", 0));

		// a navigation key may not take a function key either
		tap(general, "keyboardnavigation");
		// Select item 18 clashes with a stored function key, so the conflict dialog, titled after
		// that key, appears and select is not stored.
		keys = pressOk(dialog(), 18, 0);
		assertTrue(keys.isShowing());
		assertEquals("F1 key", shadowOf(dialog()).getTitle());
		assertEquals(0, Screens.prefs().getInt("keycodeselect", 0));
	}

	@Test
	public void navigationKeysAndTheFocusColourAreStored() {
		GeneralPreferences general = open().get();
		tap(general, "keyboardnavigation");
		AlertDialog keys = dialog();
		// The colour button opens a grid on top of the keys dialog. Cell 67 is stored as #FF0000
		// at once, before Ok.
		keys.findViewById(R.id.button_colorkeys).performClick();
		PreferenceRows.idle();
		android.widget.GridView colours = (android.widget.GridView) dialog().findViewById(R.id.gridview);
		colours.performItemClick(null, 67, 0);
		assertEquals("#FF0000", Screens.prefs().getString("colorkeyfocus", ""));
		((android.widget.CheckedTextView) keys.findViewById(R.id.keynavigation_checkbox)).performClick();
		// Select item 5 is stored as 23 and toggle item 11 as 66, with navigation switched on.
		pressOk(keys, 5, 11);
		assertFalse(keys.isShowing());
		assertTrue(Screens.prefs().getBoolean("keyboardnavigation", false));
		assertEquals(23, Screens.prefs().getInt("keycodeselect", 0));
		assertEquals(66, Screens.prefs().getInt("keycodetoggle", 0));
	}

	@Test
	public void theKeyboardPositionRowOpensThePositionChoiceThatMovesTheKeyboard() {
		ActivityController<MainActivity> main = Screens.start();
		ActivityController<GeneralPreferences> general = Screens.openSetting(main, 0, GeneralPreferences.class);
		tap(general.get(), "positionkeyboard");
		// The position row starts KeyboardPreferences, which already shows its position grid. Cell
		// 2 is the last position, so the keyboard becomes the main layout's last child.
		ActivityController<KeyboardPreferences> keyboard = Screens.next(general, KeyboardPreferences.class);
		((android.widget.GridView) dialog().findViewById(R.id.lsNumbers)).performItemClick(null, 2, 0);
		Screens.close(keyboard, general);
		Screens.close(general, main);
		android.widget.LinearLayout layout = main.get().findViewById(R.id.mainlayout);
		assertEquals(layout.getChildCount() - 1, layout.indexOfChild(main.get().findViewById(R.id.keyboard)));
	}

	@Test
	public void hidingTheKeyboardAsksFirstAndCancelTurnsItOffAgain() {
		ActivityController<GeneralPreferences> general = open();
		tap(general.get(), "hidesoftkeyboard");
		// The switch is stored as on before the confirmation. Cancel turns it off again and
		// finishes the screen.
		assertTrue(Screens.prefs().getBoolean("hidesoftkeyboard", false));
		assertEquals("Hide the system keyboard", shadowOf(dialog()).getTitle());
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(Screens.prefs().getBoolean("hidesoftkeyboard", true));
		assertTrue(general.get().isFinishing());
	}

	@Test
	public void theFreeVersionRefusesAutocompleteAndTheUpgradeUnlocksIt() {
		ActivityController<GeneralPreferences> general = open();
		tap(general.get(), "autocomplete");
		// The free version shows the refusal message and leaves autocomplete off.
		assertFalse(Screens.prefs().getBoolean("autocomplete", false));
		assertEquals("This option is only available in the full version.", message(dialog()));

		tap(general.get(), "appupgrade");
		Screens.buyFullVersion(general);
		// The purchase restarts the screen without the upgrade row, and autocomplete can then be
		// switched on.
		GeneralPreferences full = Screens.next(general, GeneralPreferences.class).get();
		assertNull(full.findPreference("appupgrade"));
		tap(full, "autocomplete");
		assertTrue(Screens.prefs().getBoolean("autocomplete", false));
	}

	@Test
	public void feedbackAndTheAboutDialogMailTheVersionOnce() {
		// Registers an app for a text/plain ACTION_SEND, so the send intent has an activity to
		// resolve to.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "Compose";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		GeneralPreferences general = open().get();

		tap(general, "feedback");
		// Feedback starts a chooser wrapping the mail intent, with recipient, subject and a body
		// holding the app version line.
		Intent sent = shadowOf(general).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@app-feedback.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Feedback Speech Assistant", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0l\n"));

		tap(general, "about");
		AlertDialog about = dialog();
		assertEquals("About", shadowOf(about).getTitle());
		assertEquals("Version 1.0l", ((android.widget.TextView) about.findViewById(R.id.about_version)).getText().toString());
		// In the free version the about dialog shows its upgrade view. Its neutral button mails
		// the same version line again.
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_upgrade).getVisibility());
		press(about, AlertDialog.BUTTON_NEUTRAL);
		sent = shadowOf(general).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0l\n"));
	}
}
