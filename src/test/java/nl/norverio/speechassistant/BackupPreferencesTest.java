/*
 * Robolectric tests that drive the backup settings screen the way a user would, then check the
 * database, files and dialogs. Before each test, the main screen is started, the backup screen is
 * opened from it, and a SpeechDatabase is opened on the main activity. Helpers tap rows by key,
 * press dialog buttons, and answer document-picker requests with temporary files. Each of these
 * steps ends by draining the main looper. Most tests first call buy, which swaps the backup
 * controller for the one that follows the purchase. Later helpers must then use that new
 * controller.
 */
package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.galderia.Category;
import app.galderia.Correction;
import app.galderia.SpeechDatabase;

@RunWith(RobolectricTestRunner.class)
public class BackupPreferencesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<MainActivity> main;
	private ActivityController<BackupPreferences> backup;
	private SpeechDatabase db;

	@Before
	public void open() {
		main = Screens.start();
		backup = Screens.openSetting(main, 4, BackupPreferences.class);
		// Opened on the main activity's context so that setup and assertions work on the data the
		// screens read and write.
		db = new SpeechDatabase(main.get());
	}

	private static void idle() {
		// Runs every task queued on the main looper, so dialogs and posted work are finished
		// before the next step or assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the settings row with this key. */
	private void click(String key) {
		BackupPreferences screen = backup.get();
		ListView list = screen.findViewById(android.R.id.list);
		ListAdapter adapter = screen.getPreferenceScreen().getRootAdapter();
		Preference pref = screen.findPreference(key);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are matched by identity with the Preference object; an unknown key clicks
			// nothing and only the looper is drained.
			if (adapter.getItem(i) == pref) {
				list.performItemClick(null, i, i);
			}
		}
		idle();
	}

	private void buy() {
		click("appupgrade");
		// After the purchase, the backup screen that comes next replaces the old controller, and
		// every later helper works on it.
		Screens.buyFullVersion(backup);
		backup = Screens.next(backup, BackupPreferences.class);
	}

	private static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** The text of the latest message dialog. */
	private static String shown() {
		// The dialog's view is cast to a TextView and its text trimmed, so surrounding whitespace
		// never affects the comparisons.
		return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString().trim();
	}

	/** Hands the document the user picked to the request the screen started last. */
	private void pick(File file) {
		// Each call consumes one request started for a result, so the screen must have launched a
		// picker before pick is called.
		Intent request = shadowOf(backup.get()).getNextStartedActivityForResult().intent;
		shadowOf(backup.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
	}

	private File file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private File zip(String name, String... entries) throws Exception {
		File f = tmp.newFile(name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			// Arguments alternate entry name and content, e.g. zip("a.zip", "x", "?") holds one
			// entry "x" containing "?"; an odd count runs past the end.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return f;
	}

	private List<Category> categories() {
		return db.getSelectedCategories(true);
	}

	private String read(Uri uri) throws Exception {
		try (InputStream in = main.get().getContentResolver().openInputStream(uri)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	@Test
	public void theFreeVersionShowsTheUpgradeMessageForEachEntry() {
		String[] keys = {"backup", "restore", "importphrases", "backupcomplete", "restorecomplete", "sharecompletebackup", "exportrecordings", "importrecordings"};
		for (String key : keys) {
			click(key);
			// Every one of the eight rows must show the same upgrade message in the free version.
			assertEquals("This option is only available in the full version.", shown());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// No row may have started an activity while locked.
		assertNull(shadowOf(backup.get()).getNextStartedActivity());
	}

	@Test
	public void aTextBackupRestoresTheCategoriesIntoAnEmptiedProfile() throws Exception {
		Category food = categories().get(1);
		// Food gets a colour, labels and phrase colours first, so the round trip must carry more
		// than the default values.
		food.setButtonColor("#FF0000");
		food.setLabels("Want|");
		food.setPhraseButtonColors("#00FF00|#0000FF");
		db.updateCategoryPhrases(food);
		List<Category> before = categories();

		buy();
		click("backup");
		press(DialogInterface.BUTTON_POSITIVE);
		File saved = tmp.newFile("backup.txt");
		pick(saved);
		assertTrue(shown().startsWith("Backup saved: Backup_"));

		// The profile is emptied so that the restored categories cannot be leftovers of the old
		// ones.
		db.deleteCategoriesFromProfile(db.getSelectedProfile().getId());
		click("restore");
		pick(saved);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shown().startsWith("The backup has been restored."));

		List<Category> after = categories();
		assertEquals(before.size(), after.size());
		for (int i = 0; i < before.size(); i++) {
			Category b = before.get(i), a = after.get(i);
			assertEquals(b.getName(), a.getName());
			assertEquals(b.getPhrases(), a.getPhrases());
			assertEquals(b.getLabels(), a.getLabels());
			assertEquals(b.getButtonColor(), a.getButtonColor());
			assertEquals(b.getPhraseButtonColors(), a.getPhraseButtonColors());
			assertEquals(b.getExtra1(), a.getExtra1());
		}
		Screens.close(backup, main);
		LinearLayout buttons = main.get().findViewById(R.id.categorybuttons);
		// After closing the backup screen, the main screen's second category button must show Food
		// and its restored red background.
		assertEquals(before.get(1).getName(), ((Button) buttons.getChildAt(1)).getText().toString());
		assertEquals(Color.RED, ((GradientDrawable) buttons.getChildAt(1).getBackground()).getColor().getDefaultColor());
	}

	@Test
	public void aCompleteBackupRestoresARecordingAnImageAndACorrection() throws Exception {
		File files = main.get().getFilesDir();
		File recording = new File(files, "Recordings/hello.m4a");
		File image = new File(files, "Images/cup.png");
		recording.getParentFile().mkdirs();
		image.getParentFile().mkdirs();
		// A recording, an image and a speech correction are created so the complete backup must
		// carry files as well as database rows.
		Files.write(recording.toPath(), "sound".getBytes());
		Files.write(image.toPath(), "picture".getBytes());
		Category common = categories().get(0);
		common.setSounds("hello.m4a");
		common.setImages("cup.png");
		db.updateCategoryPhrases(common);
		Correction correction = new Correction();
		correction.setPhraseOriginal("Dr");
		correction.setPhraseCorrection("Doctor");
		db.insertSpeechCorrection(correction);

		buy();
		click("backupcomplete");
		File zip = tmp.newFile("complete.zip");
		pick(zip);
		assertTrue(shown().startsWith("Exported: backup_complete_"));

		// Everything the backup holds is removed before restoring, so each assertion below proves
		// the zip restored it.
		recording.delete();
		image.delete();
		db.deleteAllSpeechCorrections();
		db.deleteCategoriesFromProfile(db.getSelectedProfile().getId());
		click("restorecomplete");
		pick(zip);
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals("sound", new String(Files.readAllBytes(recording.toPath())));
		assertEquals("picture", new String(Files.readAllBytes(image.toPath())));
		List<Correction> corrections = db.getSpeechCorrections();
		assertEquals(1, corrections.size());
		assertEquals("Doctor", corrections.get(0).getPhraseCorrection());
		// Restoring corrections must also raise the speechcorrchanged preference.
		assertTrue(Screens.prefs().getBoolean("speechcorrchanged", false));
		assertEquals("hello.m4a", categories().get(0).getSounds());
		assertEquals("cup.png", categories().get(0).getImages());
	}

	/** Opens the import dialog of this entry for the category at this spinner position and reads the file into it. */
	private AlertDialog importInto(String key, int category, File file) {
		click(key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.importspinner)).setSelection(category);
		idle();
		dialog.findViewById(R.id.importbutton).performClick();
		pick(file);
		dialog.findViewById(R.id.closebutton).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		return dialog;
	}

	@Test
	public void aPhrasesFileOfThreeLinesAddsThreePhrasesToTheChosenCategory() throws Exception {
		Category food = categories().get(1);
		buy();
		// The empty line is skipped, so four lines give three phrases, appended after the existing
		// ones with "|" separators.
		importInto("importphrases", 1, file("phrases.txt", "Soup\nSalad\n\nBread\n"));
		assertEquals("Imported: 3", shown());
		Category after = categories().get(1);
		assertEquals(food.getPhrases() + "|Soup|Salad|Bread", after.getPhrases());
		// Each new phrase gets an empty sound slot, keeping the sounds aligned with the phrases.
		assertTrue(after.getSounds().endsWith("|||"));
		assertTrue(Screens.prefs().getBoolean("databasechanged", false));
	}

	@Test
	public void aRecordingsZipOfTwoFilesAddsTwoPhrasesWithTheirRecordings() throws Exception {
		Category food = categories().get(1);
		buy();
		// a one-letter entry and a Mac resource fork are passed over, not a reason to stop
		AlertDialog dialog = importInto("importrecordings", 1, zip("rec.zip", "x", "?", "._tea.m4a", "?", "tea.m4a", "t", "dir/coffee.MP3", "c"));
		assertEquals("Imported: 2", shown());
		assertFalse(dialog.isShowing());
		Category after = categories().get(1);
		// The expected order is coffee before tea, unlike the order of the entries in the zip.
		assertEquals(food.getPhrases() + "|coffee|tea", after.getPhrases());
		assertTrue(after.getSounds().endsWith("|coffee.MP3|tea.m4a"));
		// The entry's bytes, here "t", must be written under Recordings with the entry's own name.
		assertEquals("t", new String(Files.readAllBytes(new File(main.get().getFilesDir(), "Recordings/tea.m4a").toPath())));
	}

	@Test
	public void importedRecordingsGoWithTheirOwnPhrasesAndTheEarlierPhrasesKeepNone() throws Exception {
		buy();
		importInto("importrecordings", 1, zip("rec.zip", "greeting.m4a", "g", "bye.MP3", "b"));
		Screens.close(backup, main);
		((LinearLayout) main.get().findViewById(R.id.categorybuttons)).getChildAt(1).performClick();
		GridLayout phrases = main.get().findViewById(R.id.phrasebuttons);
		int n = phrases.getChildCount();
		// The last two phrase buttons of the second category must be the imported ones, bye first.
		assertEquals("bye", MainActivityTest.phrase(main.get(), n - 2));
		assertEquals("greeting", MainActivityTest.phrase(main.get(), n - 1));
		// For each button the test runs the CLEA action, taps the button, then runs the SHOW
		// action. The started activity's recordingtapped extra must name the recording only for
		// the two imported phrases and be null for all earlier ones.
		for (int i = 0; i < n; i++) {
			Screens.action(main.get(), "CLEA");
			phrases.getChildAt(i).performClick();
			Screens.action(main.get(), "SHOW");
			String recording = shadowOf(main.get()).getNextStartedActivity().getStringExtra("recordingtapped");
			assertEquals(i == n - 2 ? "bye.MP3" : i == n - 1 ? "greeting.m4a" : null, recording);
		}
	}

	@Test
	public void cancelDropsTheReadPhrasesSoDoneAfterReopeningImportsNothing() throws Exception {
		buy();
		click("importphrases");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.importbutton).performClick();
		pick(file("phrases.txt", "Soup"));
		// The negative button discards the phrases already read from the file.
		press(DialogInterface.BUTTON_NEGATIVE);
		click("importphrases");
		AlertDialog reopened = ShadowAlertDialog.getLatestAlertDialog();
		reopened.findViewById(R.id.closebutton).performClick();
		idle();
		// Done asks for no confirmation, so nothing can be imported
		assertSame(reopened, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(categories().get(0).getPhrases().contains("Soup"));
	}

	@Test
	public void sendAndShareStartTheirIntents() throws Exception {
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "Compose";
		// A single resolved app for multipart sends makes the backup's send intent name that
		// package.
		shadowOf(main.get().getPackageManager()).setResolveInfosForIntent(new Intent(Intent.ACTION_SEND).setType("multipart/*"), Collections.singletonList(mail));
		buy();

		click("backup");
		// The neutral button shares the text backup through a chooser wrapping a send intent whose
		// stream begins with the CAT000 names line.
		press(DialogInterface.BUTTON_NEUTRAL);
		Intent chooser = shadowOf(backup.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.mail", send.getPackage());
		assertTrue(read(send.getParcelableExtra(Intent.EXTRA_STREAM)).startsWith("CAT000:Common| "));

		click("sharecompletebackup");
		press(DialogInterface.BUTTON_POSITIVE);
		Intent share = shadowOf(backup.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("application/zip", share.getType());
		Uri zip = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The complete backup is shared as application/zip under a ".zbc" name, and its first
		// entry must be backup_complete.txt.
		assertTrue(zip.getPath().endsWith(".zbc"));
		try (ZipInputStream in = new ZipInputStream(main.get().getContentResolver().openInputStream(zip))) {
			assertEquals("backup_complete.txt", in.getNextEntry().getName());
		}
	}

	@Test
	public void theRestoreReportsAFileWithoutNamesLineAndUndoesAFailedInsert() throws Exception {
		List<Category> before = categories();
		buy();
		click("restore");
		// A file that does not begin with CAT000 is rejected before any confirmation, so no button
		// is pressed.
		pick(file("old.txt", "CAT001: Hello\r\n"));
		assertEquals("The file must start with the CAT000 line with the category names, not with CAT001", shown());

		// This trigger aborts inserting a category named Bad, so the restore fails on its second
		// category. The checks below require that the earlier insert was undone.
		db.getWritableDatabase().execSQL("CREATE TRIGGER refuse BEFORE INSERT ON categories WHEN NEW.name = 'Bad' BEGIN SELECT RAISE(ABORT, 'refused'); END");
		click("restore");
		pick(file("bad.txt", "CAT000:Good| Bad\r\nCAT001: Hi\r\nCAT002: Bye\r\n"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shown().startsWith("doRestore error:"));
		assertEquals(before.size(), categories().size());
		assertEquals(before.get(0).getName(), categories().get(0).getName());
	}

	@Test
	public void theLastOfTheMostCategoriesAFileMayHoldKeepsItsTags() throws Exception {
		StringBuilder names = new StringBuilder("CAT000:C1");
		StringBuilder lines = new StringBuilder();
		for (int c = 1; c <= 20; c++) {
			// For c = 3 the loop adds "| C3" to the names and the lines "CAT003: Hi 3" and
			// "CAT003L: tag 3", each ending in CRLF.
			names.append(c > 1 ? "| C" + c : "");
			lines.append(String.format("CAT%03d: Hi %d\r\nCAT%03dL: tag %d\r\n", c, c, c, c));
		}
		buy();
		click("restore");
		pick(file("full.txt", names + "\r\n" + lines));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(20, categories().size());
		// The labels of category 20, the last one in the file, must survive the restore.
		assertEquals("tag 20", categories().get(19).getLabels());
	}

	@Test
	public void aBlankNamedCategoryDoesNotShiftTheImportTarget() throws Exception {
		Category blank = categories().get(0);
		// Common gets a name of one space, so the spinner leaves it out and position 0 is Food.
		blank.setName(" ");
		db.updateCategoryPhrases(blank);
		Category food = categories().get(1);
		buy();
		// the spinner lists Food first, as Common's name is blank
		importInto("importphrases", 0, file("one.txt", "Soup"));
		// The phrase must land in Food, the second category, not in the first category of the
		// list.
		assertEquals(food.getPhrases() + "|Soup", categories().get(1).getPhrases());
	}

	@Test
	public void aCompleteRestoreSkipsShortEntryNames() throws Exception {
		buy();
		click("restorecomplete");
		// The one-letter entry "a" is skipped, and the restore is read from backup_complete.txt.
		pick(zip("short.zip", "a", "?", "backup_complete.txt", "CAT000:Only\r\nCAT001: One|Two\r\n"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Only", categories().get(0).getName());
		assertEquals("One|Two", categories().get(0).getPhrases());
	}

	@Test
	public void dutchAndPortugueseBranchesReadTheirOwnTexts() throws Exception {
		// The language is set before the screen is reopened, so the Dutch import button text is
		// read when the screen is created.
		Screens.prefs().edit().putString("apptaal", "nl").commit();
		backup = Screens.openSetting(main, 4, BackupPreferences.class);
		buy();
		click("importphrases");
		assertEquals("Tekstbestand openen", ((Button) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.importbutton)).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// The screen is not reopened after this change, so the Portuguese restore message shows
		// the language is read when the message is built.
		Screens.prefs().edit().putString("apptaal", "pt").commit();
		click("restore");
		pick(file("pt.txt", "CAT000:Casa\r\nCAT001: Olá\r\n"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shown().startsWith("O backup foi restaurado."));
	}
}
