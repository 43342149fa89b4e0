/*
 * A purchase screen that applies the theme and language stored in the default preferences. Title,
 * offer and button texts are chosen from one of seven language sets or the default set. The
 * failure text is kept for doBuy. doBuy asks AppStore for "fullversion". Only on success does it
 * store the flag and finish with RESULT_OK. Otherwise the screen stays open and shows the message,
 * so the user can try again.
 */
package nl.norverio.speechassistant;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import appstore.AppStore;

/**
 * The purchase screen. It offers the full version and asks the app store to buy it; only a paid
 * purchase writes "fullversion" and ends with RESULT_OK.
 */
public class Upgrade extends Activity {

	/**
	 * Kept from onCreate so doBuy writes the flag into the same default preferences.
	 */
	private SharedPreferences prefs;
	private TextView messageView;
	/**
	 * Chosen once in onCreate, so doBuy needs no language lookup of its own.
	 */
	private String failedText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The theme is set before super.onCreate and setContentView so the inflated views take it.
		if (prefs.getBoolean("darkthemesettings", false)) {
			setTheme(R.style.DarkTheme);
		} else {
			setTheme(R.style.LightTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);
		TextView titleView = (TextView) findViewById(R.id.upgrade_title);
		TextView offerView = (TextView) findViewById(R.id.upgrade_text);
		Button buyButton = (Button) findViewById(R.id.upgrade_buy);
		messageView = (TextView) findViewById(R.id.upgrade_message);
		// An unset apptaal yields "xxx", which matches no branch, so the default strings are used.
		String language = prefs.getString("apptaal", "xxx");
		if (language.equals("nl")) {
			titleView.setText(R.string.upgrade_title_nl);
			offerView.setText(R.string.upgrade_text_nl);
			buyButton.setText(R.string.upgrade_buy_nl);
			failedText = getString(R.string.upgrade_failed_nl);
		} else if (language.equals("es")) {
			titleView.setText(R.string.upgrade_title_es);
			offerView.setText(R.string.upgrade_text_es);
			buyButton.setText(R.string.upgrade_buy_es);
			failedText = getString(R.string.upgrade_failed_es);
		} else if (language.equals("de")) {
			titleView.setText(R.string.upgrade_title_de);
			offerView.setText(R.string.upgrade_text_de);
			buyButton.setText(R.string.upgrade_buy_de);
			failedText = getString(R.string.upgrade_failed_de);
		} else if (language.equals("fr")) {
			titleView.setText(R.string.upgrade_title_fr);
			offerView.setText(R.string.upgrade_text_fr);
			buyButton.setText(R.string.upgrade_buy_fr);
			failedText = getString(R.string.upgrade_failed_fr);
		} else if (language.equals("it")) {
			titleView.setText(R.string.upgrade_title_it);
			offerView.setText(R.string.upgrade_text_it);
			buyButton.setText(R.string.upgrade_buy_it);
			failedText = getString(R.string.upgrade_failed_it);
		} else if (language.equals("pt")) {
			titleView.setText(R.string.upgrade_title_pt);
			offerView.setText(R.string.upgrade_text_pt);
			buyButton.setText(R.string.upgrade_buy_pt);
			failedText = getString(R.string.upgrade_failed_pt);
		} else if (language.equals("cs")) {
			titleView.setText(R.string.upgrade_title_cs);
			offerView.setText(R.string.upgrade_text_cs);
			buyButton.setText(R.string.upgrade_buy_cs);
			failedText = getString(R.string.upgrade_failed_cs);
		} else {
			titleView.setText(R.string.upgrade_title);
			offerView.setText(R.string.upgrade_text);
			buyButton.setText(R.string.upgrade_buy);
			failedText = getString(R.string.upgrade_failed);
		}
	}

	public void doBuy(View view) {
		if (AppStore.buy("fullversion")) {
			// commit writes synchronously, so the flag is stored before finish returns control to
			// the caller.
			prefs.edit().putBoolean("fullversion", true).commit();
			setResult(RESULT_OK);
			finish();
		} else {
			// No result is set here, so leaving the screen after a failure does not return
			// RESULT_OK.
			messageView.setText(failedText);
		}
	}
}
