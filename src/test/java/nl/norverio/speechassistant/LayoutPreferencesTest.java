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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class LayoutPreferencesTest {

	static ActivityController<LayoutPreferences> open() {
		return Screens.openSetting(Screens.start(), 1, LayoutPreferences.class);
	}

	/** The layout settings after buying the full version from their upgrade row. */
	static ActivityController<LayoutPreferences> openFull() {
		ActivityController<LayoutPreferences> layout = open();
		tap(layout.get(), "appupgrade");
		Screens.buyFullVersion(layout);
		return Screens.next(layout, LayoutPreferences.class);
	}

	@Test
	public void opensInEnglishAndInFrench() {
		LayoutPreferences layout = open().get();
		assertEquals("Colour scheme", title(layout, "colorscheme"));
		assertEquals("Colours\n(full version)", title(layout, "colors"));
		Screens.prefs().edit().putString("apptaal", "fr").commit();
		assertEquals("Jeu de couleurs", title(open().get(), "colorscheme"));
	}

	@Test
	public void theFreeVersionOffersNoCustomColoursAndNoSchemeList() {
		LayoutPreferences layout = open().get();
		tap(layout, "customcolor");
		assertEquals("This option is only available in the full version.", message(dialog()));
		assertNull(shadowOf(layout).getNextStartedActivity());
		assertNull(layout.findPreference("darkthemesettings"));
		tap(layout, "colorscheme");
		assertFalse(dialog().getListView().isShown());
	}

	@Test
	public void aSchemeChoiceIsStoredForTheMainScreen() {
		tap(openFull().get(), "colorscheme");
		choose(1);
		assertEquals("#1E1E1E,#4D4D4D,#2F4F6F,#3A3A3A,#FFFFFF,#FFFFFF,#000000,#FFFFFF,#2F4F6F,#8CA6BF",
				Screens.prefs().getString("colorscheme", ""));
	}

	@Test
	public void actionButtonsEditedInTheDialogAreStoredInTheirNewState() {
		LayoutPreferences layout = openFull().get();
		tap(layout, "mainactionbuttons");
		AlertDialog editor = dialog();
		ListView rows = list(editor.getWindow().getDecorView());
		row(rows, 0).findViewById(R.id.toolbar_button_shown).performClick();
		row(rows, 1).findViewById(R.id.toolbar_button_up).performClick();
		row(rows, 5).findViewById(R.id.toolbar_button_mode).performClick();
		row(rows, 5).findViewById(R.id.toolbar_button_shown).performClick();
		press(editor, AlertDialog.BUTTON_POSITIVE);
		String[] stored = Screens.prefs().getString("mainactionbuttons", "").split("\\|");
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
		View view = size.getView(null, layout.getListView());
		SeekBar bar = view.findViewById(R.id.preferences_seekbar_component);
		assertEquals("20", ((TextView) view.findViewById(R.id.preferences_seekbar_value)).getText().toString());
		assertEquals(30, bar.getMax());
		size.onProgressChanged(bar, 25, true);
		assertEquals(25, Screens.prefs().getInt("phrasebuttontextsize", 0));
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

	static View row(ListView rows, int position) {
		return rows.getAdapter().getView(position, null, rows);
	}
}
