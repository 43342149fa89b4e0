/*
 * Lists the stored profiles and lets the user add one by copying an existing profile, starting
 * from a language default, or starting empty. onCreate applies the saved theme, finds the views,
 * opens SpeechDatabase and starts ProfilesLoadTask. When that task finishes it calls initList,
 * which builds the adapter and then applies the scale and the language strings. The add dialog
 * appends the new Profile to the shared profiles list at once and saves it in ProfileSaveTask; a
 * failed save shows the message and reloads through onChanged. Both tasks share the single
 * progressDialog field, and both run only after the database field is set.
 */
package nl.norverio.speechassistant;

import app.buttons.SpeechHelper;
import app.buttons.ProfileListAdapter;
import app.buttons.OnChangedListener;
import app.buttons.ScaledSpinnerAdapter;

import app.galderia.Profile;
import app.galderia.SaveResult;
import app.galderia.SpeechDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Passes itself to ProfileListAdapter as the OnChangedListener, so changes made through the
 * adapter reload the whole list from the database via onChanged.
 */
public class ProfilesList extends Activity implements OnChangedListener {

	/**
	 * Replaced with a new list by each load task, and appended to on the UI thread by the add
	 * dialog; initList hands the current list object to a fresh adapter after every load.
	 */
	private ArrayList<Profile> profiles = new ArrayList<Profile>();
	private boolean darkTheme;
	private SharedPreferences prefs;
	private ProfileListAdapter adapter;
	private SpeechDatabase database;
	private TextView titleView;
	private ListView profileList;
	/**
	 * Refilled in the app language by applyLanguage; the add dialog maps a spinner position in
	 * this list to the same position in R.array.language_values.
	 */
	private ArrayList<String> languageNames = new ArrayList<String>();
	private ImageButton addButton;
	/**
	 * Shared by both tasks: each onPreExecute replaces it, and each onPostExecute dismisses
	 * whichever dialog is current.
	 */
	private ProgressDialog progressDialog;
	private float scaleWidth;
	private float scaleHeight;
	/**
	 * Read from preferences in applyScale, with 1.0 if unset; it picks size bands and text sizes
	 * here and in the add dialog.
	 */
	private float screenInches;
	/**
	 * Both factors are the stored scale multiplied by a densityFactor chosen from screenInches in
	 * applyScale.
	 */
	private float heightFactor;
	private float widthFactor;
	private float density;
	private String language;
	/**
	 * Initial spinner position for the language option: 0 for English and any fallback, 1 to 7 for
	 * nl, es, de, fr, it, pt and cs.
	 */
	private int langIndex;
	private String addDialogTitle;
	private String cancelLabel;
	private String nameLabel;
	private String emptyNameMessage;
	private String defaultLabel;
	private String emptyLabel;
	private String copyLabel;

	/**
	 * Reads all profiles off the UI thread and then rebuilds the list. The dialog is cancelable,
	 * but dismissing it does not stop the load.
	 */
	private class ProfilesLoadTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ProfilesList.this);
			progressDialog.setCancelable(true);
			progressDialog.show();
			// Called after show, so the custom loading layout replaces the one ProgressDialog
			// installs while it is first shown.
			progressDialog.setContentView(R.layout.database_loading);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Assigns a fresh list from the database; initList reads the field later on the UI
			// thread.
			profiles = database.getProfiles();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Check for finishing activity !
			if (!isFinishing()) {
				// Skipping this for a closing activity keeps the adapter, the layout changes and
				// the promo dialog away from a window that is going away.
				initList();
			}
		}

	}

	/**
	 * Inserts one profile and writes its database id back into the same object already added to
	 * profiles, so the visible entry gets its id without a reload.
	 */
	private class ProfileSaveTask extends
			AsyncTask<Profile, Integer, String> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ProfilesList.this);
			progressDialog.setCancelable(true);
			progressDialog.show();
			progressDialog.setContentView(R.layout.database_loading);
		}

		@Override
		protected String doInBackground(Profile... profile) {
			// Stored before the insert, so the flag is set whether or not the insert succeeds.
			prefs.edit().putBoolean("profileselected", true).commit();
			SaveResult result = database.insertProfile(profile[0]);
			// The message "OK" marks success; any other message is treated as error text and shown
			// to the user in onPostExecute.
			if (result.getMessage().equals("OK")) {
				profile[0].setId(result.getId());
			}
			return result.getMessage();
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// User message in case of error, and the list is loaded again without the unsaved
			// profile
			if (!result.equals("OK")) {
				SpeechHelper.showInfoDialog(ProfilesList.this, 15, screenInches,
						result, "Database");
				onChanged();
			}
		}

	}

	/**
	 * Picks the title, dialog labels, language names and langIndex from the apptaal preference.
	 * Any value other than nl, es, de, fr, it, pt or cs, including the "xxx" default for a missing
	 * key, falls through to English. It clears languageNames first, so repeated calls after each
	 * load do not add duplicates. titleView must already be found.
	 */
	private void applyLanguage() {
		language = prefs.getString("apptaal", "xxx");
		languageNames.clear();
		if (language.equals("nl")) {
			languageNames.addAll(Arrays.asList(getResources().getStringArray(
					R.array.category_languages_nl)));
			langIndex = 1;
			titleView.setText(getString(R.string.profiles_nl));
			addDialogTitle = getString(R.string.addProfileTitle_nl);
			cancelLabel = getString(R.string.cancel_nl);
			nameLabel = getString(R.string.profileName_nl);
			emptyNameMessage = getString(R.string.emptyProfileName_nl);
			defaultLabel = getString(R.string.profileDefault_nl);
			emptyLabel = getString(R.string.profileEmpty_nl);
			copyLabel = getString(R.string.profileCopy_nl);
		} else {
			if (language.equals("es")) {
				languageNames.addAll(Arrays.asList(getResources()
						.getStringArray(R.array.category_languages_es)));
				langIndex = 2;
				titleView.setText(getString(R.string.profiles_es));
				addDialogTitle = getString(R.string.addProfileTitle_es);
				cancelLabel = getString(R.string.cancel_es);
				nameLabel = getString(R.string.profileName_es);
				emptyNameMessage = getString(R.string.emptyProfileName_es);
				defaultLabel = getString(R.string.profileDefault_es);
				emptyLabel = getString(R.string.profileEmpty_es);
				copyLabel = getString(R.string.profileCopy_es);
			} else {
				if (language.equals("de")) {
					languageNames.addAll(Arrays.asList(getResources()
							.getStringArray(R.array.category_languages_de)));
					langIndex = 3;
					titleView.setText(getString(R.string.profiles_de));
					addDialogTitle = getString(R.string.addProfileTitle_de);
					cancelLabel = getString(R.string.cancel_de);
					nameLabel = getString(R.string.profileName_de);
					emptyNameMessage = getString(R.string.emptyProfileName_de);
					defaultLabel = getString(R.string.profileDefault_de);
					emptyLabel = getString(R.string.profileEmpty_de);
					copyLabel = getString(R.string.profileCopy_de);
				} else {
					if (language.equals("fr")) {
						languageNames.addAll(Arrays.asList(getResources()
								.getStringArray(R.array.category_languages_fr)));
						langIndex = 4;
						titleView.setText(getString(R.string.profiles_fr));
						addDialogTitle = getString(R.string.addProfileTitle_fr);
						cancelLabel = getString(R.string.cancel_fr);
						nameLabel = getString(R.string.profileName_fr);
						emptyNameMessage = getString(R.string.emptyProfileName_fr);
						defaultLabel = getString(R.string.profileDefault_fr);
						emptyLabel = getString(R.string.profileEmpty_fr);
						copyLabel = getString(R.string.profileCopy_fr);
					} else {
						if (language.equals("it")) {
							languageNames.addAll(Arrays.asList(getResources()
									.getStringArray(
											R.array.category_languages_it)));
							langIndex = 5;
							titleView.setText(getString(R.string.profiles_it));
							addDialogTitle = getString(R.string.addProfileTitle_it);
							cancelLabel = getString(R.string.cancel_it);
							nameLabel = getString(R.string.profileName_it);
							emptyNameMessage = getString(R.string.emptyProfileName_it);
							defaultLabel = getString(R.string.profileDefault_it);
							emptyLabel = getString(R.string.profileEmpty_it);
							copyLabel = getString(R.string.profileCopy_it);
						} else {
							if (language.equals("pt")) {
								languageNames
										.addAll(Arrays
												.asList(getResources()
														.getStringArray(
																R.array.category_languages_pt)));
								langIndex = 6;
								titleView.setText(getString(R.string.profiles_pt));
								addDialogTitle = getString(R.string.addProfileTitle_pt);
								cancelLabel = getString(R.string.cancel_pt);
								nameLabel = getString(R.string.profileName_pt);
								emptyNameMessage = getString(R.string.emptyProfileName_pt);
								defaultLabel = getString(R.string.profileDefault_pt);
								emptyLabel = getString(R.string.profileEmpty_pt);
								copyLabel = getString(R.string.profileCopy_pt);
							} else {
								if (language.equals("cs")) {
									languageNames
											.addAll(Arrays
													.asList(getResources()
															.getStringArray(
																	R.array.category_languages_cs)));
									langIndex = 7;
									titleView.setText(getString(R.string.profiles_cs));
									addDialogTitle = getString(R.string.addProfileTitle_cs);
									cancelLabel = getString(R.string.cancel_cs);
									nameLabel = getString(R.string.profileName_cs);
									emptyNameMessage = getString(R.string.emptyProfileName_cs);
									defaultLabel = getString(R.string.profileDefault_cs);
									emptyLabel = getString(R.string.profileEmpty_cs);
									copyLabel = getString(R.string.profileCopy_cs);
								} else {
									// English branch, also used for any unknown or missing app
									// language.
									languageNames
											.addAll(Arrays
													.asList(getResources()
															.getStringArray(
																	R.array.category_languages_en)));
									langIndex = 0;
									titleView.setText(getString(R.string.profiles_en));
									addDialogTitle = getString(R.string.addProfileTitle_en);
									cancelLabel = getString(R.string.cancel_en);
									nameLabel = getString(R.string.profileName_en);
									emptyNameMessage = getString(R.string.emptyProfileName_en);
									defaultLabel = getString(R.string.profileDefault_en);
									emptyLabel = getString(R.string.profileEmpty_en);
									copyLabel = getString(R.string.profileCopy_en);
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Runs after every load. A new adapter wraps the current profiles list, because the load
	 * replaced the list object the old adapter held. applyScale and applyLanguage run before the
	 * promo dialog, which needs widthFactor, screenInches and language.
	 */
	private void initList() {
		adapter = new ProfileListAdapter(ProfilesList.this, profiles,
				database, ProfilesList.this);
		profileList.setAdapter(adapter);
		applyScale();
		applyLanguage();
		boolean showInfo = prefs.getBoolean("showprofileinfo", true);
		if (showInfo) {
			// Clearing the flag before showing means the promo dialog appears on the first load
			// only; later reloads skip it.
			prefs.edit().putBoolean("showprofileinfo", false).commit();
			SpeechHelper.showPromoDialog(this, language, true, widthFactor,
					screenInches, darkTheme);
		}
	}

	/**
	 * Called by the adapter and after a failed save; starts a new load, which shows the progress
	 * dialog and rebuilds the adapter.
	 */
	@Override
	public void onChanged() {
		ProfilesLoadTask task = new ProfilesLoadTask();
		task.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Get preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The theme is chosen before super.onCreate and setContentView, so the inflated views use
		// it.
		darkTheme = prefs.getBoolean("darkthemesettings", false);
		// Set theme
		if (darkTheme) {
			setTheme(R.style.DarkTheme);
		} else {
			setTheme(R.style.LightTheme);
		}
		super.onCreate(savedInstanceState);
		// Inflate layout
		setContentView(R.layout.category_list);
		titleView = (TextView) findViewById(R.id.categories_title);
		profileList = (ListView) findViewById(R.id.categories_list);
		// Keeps the list scrolled to the bottom when its data changes, so a profile appended by
		// the add dialog comes into view.
		profileList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		addButton = (ImageButton) findViewById(R.id.add_button);
		// Open the database
		database = new SpeechDatabase(getApplicationContext());
		// Load profiles
		ProfilesLoadTask task = new ProfilesLoadTask();
		task.execute();
	}

	public void addProfile(View v) {
		// Nothing happens until the load task has built the list the new profile joins.
		if (adapter != null) {
			showAddProfileDialog();
		}
	}

	/**
	 * Builds a dialog with a name field, three radio options (copy, empty, language default) and
	 * one spinner. The spinner's adapter switches between profile names and language names with
	 * the chosen option, and it starts on the language list at langIndex.
	 */
	public void showAddProfileDialog() {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.category_new, null);
		final TextView catNameLabel = (TextView) view
				.findViewById(R.id.category_name_label);
		final EditText inputText = (EditText) view
				.findViewById(R.id.category_name);
		inputText.setRawInputType(InputType.TYPE_CLASS_TEXT);
		inputText.setImeOptions(EditorInfo.IME_ACTION_DONE
				| EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Text size grows with screen size: a screenInches of 5.0 gives (int) 19.0, so 19 dip.
		catNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((int) (screenInches + 14)));
		inputText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((int) (screenInches + 14)));
		catNameLabel.setText(nameLabel + ":");
		final RadioButton sameRadio = (RadioButton) view
				.findViewById(R.id.category_color_same);
		final RadioButton emptyRadio = (RadioButton) view
				.findViewById(R.id.category_color_default);
		final RadioButton defaultRadio = (RadioButton) view
				.findViewById(R.id.category_color_predefined);
		sameRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((int) (screenInches + 14)));
		emptyRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((int) (screenInches + 14)));
		defaultRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((int) (screenInches + 14)));
		sameRadio.setText(copyLabel);
		emptyRadio.setText(emptyLabel);
		defaultRadio.setText(defaultLabel);
		LinearLayout.LayoutParams lp_radio = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Converts a dp value to pixels with rounding: screenInches 5.0 and density 2.0 give (16 +
		// 1) * 2 + 0.5 = 34.5, which is cast to 34.
		lp_radio.topMargin = (int) (((screenInches * 3.2f) + 1.0f) * density + 0.5f);
		// The same LayoutParams object is set on both radio buttons, so both get the same top
		// margin.
		defaultRadio.setLayoutParams(lp_radio);
		emptyRadio.setLayoutParams(lp_radio);
		// profile name list
		ArrayList<String> profileNames = new ArrayList<String>();
		int initialSelection = 0;
		// Profiles with a blank name are left out of the spinner. initialSelection is the index in
		// profileNames of the last profile marked active.
		for (int p = 0; p < profiles.size(); p++) {
			if (profiles.get(p).getName().trim().length() != 0) {
				profileNames.add(profiles.get(p).getName());
				if (profiles.get(p).getSelected().equals("Y")) {
					initialSelection = profileNames.size() - 1;
				}
			}
		}
		final ArrayAdapter<String> categoryAdapter = new ScaledSpinnerAdapter(
				ProfilesList.this, profileNames, 14, screenInches);
		final ArrayAdapter<String> languageAdapter = new ScaledSpinnerAdapter(
				ProfilesList.this, languageNames, 14, screenInches);
		// Language codes; the predefined option reads the entry at the spinner's selected
		// position.
		final List<String> languages = Arrays.asList(getResources()
				.getStringArray(R.array.language_values));
		final Spinner categorySpinner = (Spinner) view
				.findViewById(R.id.category_list);
		categorySpinner.setVisibility(LinearLayout.VISIBLE);
		categorySpinner.setAdapter(languageAdapter);
		categorySpinner.setSelection(langIndex);
		RelativeLayout.LayoutParams lp_spinner = (RelativeLayout.LayoutParams) categorySpinner
				.getLayoutParams();
		// Size bands: below 4 inches the left margin is 20, below 6 it is 35, otherwise 50; at 8
		// inches or more the radio group's top also moves from 38 to 40. Both are dp values
		// converted to pixels with rounding.
		int topPadding = 38;
		int leftPadding;
		if (screenInches < 4.0f) {
			leftPadding = 20;
		} else {
			if (screenInches < 6.0f) {
				leftPadding = 35;
			} else {
				if (!(screenInches < 8.0f)) {
					topPadding = 40;
				}
				leftPadding = 50;
			}
		}
		lp_spinner.leftMargin = (int) (leftPadding * density + 0.5f);
		categorySpinner.setLayoutParams(lp_spinner);
		final RadioGroup copyGroup = (RadioGroup) view
				.findViewById(R.id.category_color_options);
		RelativeLayout.LayoutParams lp_radiogroup = (RelativeLayout.LayoutParams) copyGroup
				.getLayoutParams();
		lp_radiogroup.topMargin = (int) (topPadding * density + 0.5f);
		copyGroup.setLayoutParams(lp_radiogroup);
		// Final copy of initialSelection, so the listener below can use it.
		final int initial = initialSelection;
		RadioGroup radiogroup = (RadioGroup) view
				.findViewById(R.id.category_color_options);
		// Copy shows the profile names at the active profile, empty hides the spinner (INVISIBLE
		// keeps its space in the layout), and default shows the language names at langIndex.
		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.category_color_same:
							categorySpinner
									.setVisibility(LinearLayout.VISIBLE);
							categorySpinner.setAdapter(categoryAdapter);
							categorySpinner.setSelection(initial);
							break;
						case R.id.category_color_default:
							categorySpinner
									.setVisibility(LinearLayout.INVISIBLE);
							break;
						case R.id.category_color_predefined:
							categorySpinner
									.setVisibility(LinearLayout.VISIBLE);
							categorySpinner.setAdapter(languageAdapter);
							categorySpinner.setSelection(langIndex);
							break;
						}
					}
				});
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(view);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(addDialogTitle);
		// Left empty here; the real handler is set on the button after show, which keeps the
		// dialog open when the name is empty.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelLabel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(inputText.getWindowToken(),
								0);
					}
				});
		// Below 6 inches the keyboard starts hidden; on larger screens it is shown with the
		// dialog.
		if (screenInches < 6.0f) {
			alertDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} else {
			alertDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		// Show alert dialog
		alertDialog.show();
		// AlertDialog creates its buttons during show, so these lookups and the click listener
		// below must come after it.
		TextView alertOk = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		TextView alertCancel = alertDialog
				.getButton(AlertDialog.BUTTON_NEGATIVE);
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only an empty string is rejected; a name made of spaces passes here,
						// although the copy spinner leaves such names out.
						if (inputText.getText().toString().length() == 0) {
							SpeechHelper.showInfoDialog(ProfilesList.this, 15,
									screenInches, emptyNameMessage,
									addDialogTitle);
						} else {
							// Create profile
							Profile newProfile = new Profile();
							long source = 0;
							boolean isPrimary = false;
							String type;
							if (copyGroup.getCheckedRadioButtonId() == R.id.category_color_same) {
								// Finds the profile whose name equals the chosen spinner item.
								// With duplicate names the last match sets source and origin, and
								// isPrimary becomes true if any match is active. With no match,
								// source and origin stay 0.
								int origin = 0;
								for (int p = 0; p < profiles.size(); p++) {
									if (profiles
											.get(p)
											.getName()
											.equals(categorySpinner
													.getSelectedItem())) {
										source = profiles.get(p).getId();
										if (profiles.get(p).getSelected().equals("Y")) {
											isPrimary = true;
										}
										origin = p;
									}
								}
								// If cloning fails, the fresh Profile is kept.
								try {
									// The clone comes from the matched profile; name, description,
									// action, source id and selection are overwritten below.
									newProfile = (Profile) profiles.get(origin)
											.clone();
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								type = "COPY";
							} else {
								if (copyGroup.getCheckedRadioButtonId() == R.id.category_color_predefined) {
									// Valid because the predefined option always puts
									// languageAdapter in the spinner, so the position indexes
									// languageNames in step with language_values.
									newProfile.setAppLanguage(languages.get(categorySpinner
											.getSelectedItemPosition()));
									type = "DEFAULT";
								} else {
									// An empty profile takes the current app language.
									newProfile.setAppLanguage(prefs.getString("apptaal",
											"xxx"));
									type = "EMPTY";
								}
							}
							// Default and empty profiles, and a copy of the active profile, take
							// their layout, color, button, speech and other settings from the
							// current SharedPreferences. A copy of an inactive profile keeps
							// whatever the clone holds.
							if (type.equals("DEFAULT") || type.equals("EMPTY")
									|| isPrimary) {
								// Eight pipe-separated fields, each falling back to its default
								// when unset; a fresh install gives "L|N|N|180|60|thin|N|false".
								String sizeSettings = prefs.getString("buttonsize", "L") + "|" +
										prefs.getString("buttontextsize", "N") + "|"
										+ prefs.getString("catbuttonsize", "N") + "|"
										+ prefs.getString("displaysize", "180") + "|"
										+ prefs.getString("textsize", "60") + "|"
										+ prefs.getString("catbuttonborderlist", "thin") + "|"
										+ prefs.getString("actionbuttonsspace", "N") + "|"
										+ prefs.getBoolean("actionbuttonsleft", false);
								// Twenty pipe-separated fields in the order SpeechDatabase reads
								// them, with booleans as "true"/"false" and ints as decimals.
								String flagSettings = prefs.getBoolean("directspeak", false)
										+ "|"
										+ prefs.getBoolean("directspeakclear", false)
										+ "|" + prefs.getBoolean("directshow", false) + "|"
										+ prefs.getBoolean("undoclear", false) + "|"
										+ prefs.getBoolean("autoclear", false) + "|"
										+ prefs.getBoolean("autocomplete", false) + "|"
										+ prefs.getBoolean("confirmexit", false) + "|"
										+ prefs.getBoolean("speakkeyboardcharacter", false)
										+ "|"
										+ prefs.getBoolean("speakwordafterspace", false)
										+ "|" + prefs.getInt("keycodespeak", 0) + "|"
										+ prefs.getInt("keycodeclear", 0) + "|"
										+ prefs.getInt("keycodeshow", 0) + "|"
										+ prefs.getBoolean("keyboardnavigation", false)
										+ "|" + prefs.getInt("keycodeselect", 0)
										+ "|" + prefs.getInt("keycodetoggle", 0) + "|"
										+ prefs.getString("colorkeyfocus", "#FFFF00") + "|"
										+ prefs.getBoolean("enablecustomkeyboard", false) + "|"
										+ prefs.getInt("positionkeyboard", 0) + "|"
										+ prefs.getBoolean("historyspeak", false) + "|"
										+ prefs.getBoolean("historyfullscreen", false);
								newProfile.setColorScheme(prefs.getString("colorscheme", "x"));
								newProfile.setCustomColorScheme(prefs.getString("customcolorscheme",
										"x"));
								newProfile.setLayoutPrefs(sizeSettings);
								newProfile.setMainActionButtons(prefs.getString("mainactionbuttons",
										"xxx"));
								newProfile.setFullscreenButtons(prefs.getString("fullscreenactionbuttons",
										"xxx"));
								newProfile.setSpeechPrefs(prefs.getString("speechlanguage",
										"default"));
								newProfile.setOtherSettings(flagSettings);
							}
							// Name and description both take the typed text, and a new profile is
							// never marked as selected.
							newProfile.setName(inputText.getText().toString());
							newProfile.setDescription(inputText.getText().toString());
							newProfile.setCreateAction(type);
							newProfile.setCopyFromId(source);
							newProfile.setSelected("N");
							// Appended and shown before the save; the id arrives when
							// ProfileSaveTask succeeds, and a failed save triggers a reload that
							// rebuilds the list from the database.
							profiles.add(newProfile);
							adapter.notifyDataSetChanged();
							// Save profile object
							ProfileSaveTask task = new ProfileSaveTask();
							task.execute(newProfile);
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(inputText.getWindowToken(),
									0);
							alertDialog.dismiss();
						}
					}
				});
		// The 18 sp text size is applied only when both buttons were found.
		if (alertOk != null) {
			if (alertCancel != null) {
				alertOk.setTextSize(18);
				alertCancel.setTextSize(18);
			}
		}
	}

	/** Apply scale factor from settings */
	public void applyScale() {
		// Get density
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Kept in a field for the dp-to-pixel conversions in the add dialog.
		density = metrics.density;
		// Get scale factors
		scaleWidth = prefs.getFloat("scalewidth", 1.0f);
		scaleHeight = prefs.getFloat("scaleheight", 1.0f);
		screenInches = prefs.getFloat("screeninches", 1.0f);
		float densityFactor;
		// Bands: below 4 inches 1.4, below 6 1.3, below 7 1.1, below 9 0.92, otherwise 0.85. With
		// scalewidth 1.0 and screenInches 5.0, widthFactor becomes 1.3.
		if (screenInches < 4.0f) {
			densityFactor = 1.4f;
		} else {
			if (screenInches < 6.0f) {
				densityFactor = 1.3f;
			} else {
				if (screenInches < 7.0f) {
					densityFactor = 1.1f;
				} else {
					if (screenInches < 9.0f) {
						densityFactor = 0.92f;
					} else {
						densityFactor = 0.85f;
					}
				}
			}
		}
		widthFactor = scaleWidth * densityFactor;
		heightFactor = scaleHeight * densityFactor;
		// Set panel padding
		RelativeLayout mainPanel = (RelativeLayout) findViewById(R.id.category_background);
		// These values are raw pixels, not dp. The left side also uses heightFactor, so 1.3 gives
		// 13 px on the top, left and bottom.
		int n_top = (int) (10 * heightFactor);
		int n_left = (int) (10 * heightFactor);
		int n_right = 0;
		int n_bottom = (int) (10 * heightFactor);
		mainPanel.setPadding(n_left, n_top, n_right, n_bottom);
		// Set title
		RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_title.topMargin = (int) (10 * heightFactor);
		lp_title.leftMargin = (int) (10 * heightFactor);
		titleView.setLayoutParams(lp_title);
		// Smaller screens get a larger base size: 33 * 1.3 = 42.9 px at 5 inches.
		if (screenInches < 6.0f) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(33 * widthFactor));
		} else {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(30 * widthFactor));
		}
		// Set add button
		RelativeLayout.LayoutParams lp_add = new RelativeLayout.LayoutParams(
				(int) (75 * widthFactor), (int) (75 * widthFactor));
		// The button is square at 75 * widthFactor px (97 px at 1.3) and is pinned to the right
		// edge.
		lp_add.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp_add.rightMargin = (int) (10 * widthFactor);
		addButton.setLayoutParams(lp_add);
		addButton.setBackgroundColor(Color.LTGRAY);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs only for configuration changes the activity handles itself instead of being
		// recreated; setting the same adapter again makes the list rebuild its row views.
		profileList.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		// Closes the SpeechDatabase opened in onCreate before the activity is torn down.
		database.close();
		super.onDestroy();
	}

}
