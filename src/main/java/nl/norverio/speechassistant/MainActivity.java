package nl.norverio.speechassistant;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import java.util.List;

import app.buttons.SpeechHelper;
import app.galderia.Category;
import app.galderia.SpeechDatabase;

/**
 * The app's start: the text box, the selected profile's category buttons and the phrase buttons
 * of the chosen category. It is the one place that starts the app's other screens.
 */
public class MainActivity extends Activity {

	private SharedPreferences prefs;
	private SpeechDatabase database;
	private CustomAutoCompleteView textBox;
	private LinearLayout categoryLayout;
	private GridLayout phraseLayout;
	private List categories;
	private Category category;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (prefs.getBoolean("darkthemesettings", false)) {
			setTheme(R.style.DarkTheme);
		} else {
			setTheme(R.style.LightTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		textBox = (CustomAutoCompleteView) findViewById(R.id.textbox);
		categoryLayout = (LinearLayout) findViewById(R.id.categorybuttons);
		phraseLayout = (GridLayout) findViewById(R.id.phrasebuttons);
		database = new SpeechDatabase(getApplicationContext());
		// initdatabase stays true until the database has been filled once
		if (prefs.getBoolean("initdatabase", true)) {
			storeScreenSettings();
			String language = prefs.getString("apptaal", "xxx");
			if (prefs.contains("categorieen")) {
				database.convertPrefsToDb(prefs, language);
			} else {
				database.initDatabase(prefs, language);
			}
		}
		loadCategories();
	}

	@Override
	public void onDestroy() {
		database.close();
		super.onDestroy();
	}

	/** Stores the screen size, the colour schemes and the free version's limits that the other screens read. */
	private void storeScreenSettings() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		String orientation = "P";
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = "L";
		}
		float inches = (float) Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
		String scheme = getString(R.string.default_colorscheme);
		prefs.edit().putFloat("screeninches", inches)
				.putFloat("scalewidth", SpeechHelper.getRelativeWidth(metrics.widthPixels, orientation))
				.putFloat("scaleheight", SpeechHelper.getRelativeHeight(metrics.heightPixels, orientation))
				.putString("colorschemedefault", scheme)
				.putString("colorscheme", scheme)
				.putInt("maxcat", 20)
				.putInt("maxphrases", 100)
				.commit();
	}

	/** One button per category of the selected profile; the first category's phrases are shown. */
	private void loadCategories() {
		categories = database.getSelectedCategories(false);
		categoryLayout.removeAllViews();
		for (int i = 0; i < categories.size(); i++) {
			final Category cat = (Category) categories.get(i);
			Button button = new Button(this);
			button.setText(cat.getName());
			button.setAllCaps(false);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPhrases(cat);
				}
			});
			categoryLayout.addView(button);
		}
		phraseLayout.removeAllViews();
		if (categories.size() > 0) {
			showPhrases((Category) categories.get(0));
		}
	}

	private void showPhrases(Category cat) {
		category = cat;
		phraseLayout.removeAllViews();
		String[] phrases = cat.getPhrases().split("\\|");
		for (int i = 0; i < phrases.length; i++) {
			if (phrases[i].length() == 0) {
				continue;
			}
			Button button = new Button(this);
			button.setText(phrases[i]);
			button.setAllCaps(false);
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
					GridLayout.spec(GridLayout.UNDEFINED, 1f));
			lp.width = 0;
			phraseLayout.addView(button, lp);
		}
	}
}
