/*
 * Edits the phrase list of one category. A background task loads the category by the id passed in
 * the launching intent, and its five pipe-separated strings are split into parallel lists for the
 * list adapter. On save the lists are joined back and written by a second background task. Both
 * tasks share one progress dialog field and the category object, and saving does nothing until
 * loading has finished. Cancel and back read the static modified flag, which this class only
 * resets in onCreate, and then either close or ask whether to save.
 */
package nl.norverio.speechassistant;

import app.buttons.SpeechHelper;
import app.galderia.Category;
import app.galderia.SpeechDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class PhrasesList extends Activity {

	/**
	 * Public and static, so it is shared by every instance and can be set from outside; onCreate
	 * resets it to false, and cancel and back only read it.
	 */
	public static boolean modified;
	private ListView listView;
	private float screenInches;
	private float density;
	private String searchWord;
	private String dialogTitle;
	private String dialogMessage;
	private String positiveButtonText;
	private String negativeButtonText;
	private SpeechDatabase phrasesDataSource;
	/**
	 * Starts empty and is replaced by the loaded category; the save task writes the edited strings
	 * back into this same object.
	 */
	private Category records = new Category();
	/**
	 * Shared by the load and save tasks; each creates a new dialog in onPreExecute and dismisses
	 * it when done.
	 */
	private ProgressDialog progressDialog;
	private long catid;
	/**
	 * Parallel lists with one entry per phrase, where index i of each belongs to phrase i.
	 * populateList makes the other four at least as long as the phrase list, which joinLists
	 * relies on.
	 */
	private ArrayList phrasesItems;
	private ArrayList translationItems;
	private ArrayList exampleItems;
	private ArrayList noteItems;
	private ArrayList extraItems;
	private String phrases;
	/**
	 * The old* fields keep the strings as loaded; save compares against them to skip a write when
	 * nothing changed.
	 */
	private String oldphrases;
	private String translationphrases;
	private String oldtranslationphrases;
	private String examplephrases;
	private String oldexamplephrases;
	private String notephrases;
	private String oldnotephrases;
	private String extraphrases;
	private String oldextraphrases;
	private PhraseListAdapter phrasesAdapter;
	private SharedPreferences preferences;
	/**
	 * Set by the save task to "OK" or to whatever the database update returns.
	 */
	private String saveResult;
	private boolean darkTheme;
	private Button saveButton;
	private Button cancelButton;
	private TextView headerTextView;

	/**
	 * Picks one set of string resources by the apptaal preference; any value other than the seven
	 * listed codes, including the "xxx" default for a missing key, gets the English set. It sets
	 * the button labels and stores the texts showExitDialog uses, so the buttons must already be
	 * looked up.
	 */
	private void applyLanguage() {
		String talkLanguage = preferences.getString("apptaal","xxx");
		if (talkLanguage.equals("nl")) {
			saveButton.setText(getString(R.string.gereed_nl));
			cancelButton.setText(getString(R.string.annuleren_nl));
			searchWord = getString(R.string.woord_nl).toLowerCase();
			dialogTitle = getString(R.string.niet_opgeslagen_nl);
			dialogMessage = getString(R.string.ik_wil_opslaan_nl);		
			positiveButtonText = getString(R.string.ja_nl);		
			negativeButtonText = getString(R.string.nee_nl);		
		} else if ((talkLanguage.equals("es"))) {
			saveButton.setText(getString(R.string.gereed_es));
			cancelButton.setText(getString(R.string.annuleren_es));
			searchWord = getString(R.string.woord_es).toLowerCase();
			dialogTitle = getString(R.string.niet_opgeslagen_es);
			dialogMessage = getString(R.string.ik_wil_opslaan_es);		
			positiveButtonText = getString(R.string.ja_es);		
			negativeButtonText = getString(R.string.nee_es);		
		} else if ((talkLanguage.equals("de"))) {
			saveButton.setText(getString(R.string.gereed_de));
			cancelButton.setText(getString(R.string.annuleren_de));
			searchWord = getString(R.string.woord_de).toLowerCase();
			dialogTitle = getString(R.string.niet_opgeslagen_de);
			dialogMessage = getString(R.string.ik_wil_opslaan_de);		
			positiveButtonText = getString(R.string.ja_de);		
			negativeButtonText = getString(R.string.nee_de);		
		} else if ((talkLanguage.equals("fr"))) {
			saveButton.setText(getString(R.string.gereed_fr));
			cancelButton.setText(getString(R.string.annuleren_fr));
			searchWord = getString(R.string.woord_fr).toLowerCase();
			dialogTitle = getString(R.string.niet_opgeslagen_fr);
			dialogMessage = getString(R.string.ik_wil_opslaan_fr);		
			positiveButtonText = getString(R.string.ja_fr);		
			negativeButtonText = getString(R.string.nee_fr);		
		} else if ((talkLanguage.equals("it"))) {
			saveButton.setText(getString(R.string.gereed_it));
			cancelButton.setText(getString(R.string.annuleren_it));
			searchWord = getString(R.string.woord_it).toLowerCase();
			dialogTitle = getString(R.string.niet_opgeslagen_it);
			dialogMessage = getString(R.string.ik_wil_opslaan_it);		
			positiveButtonText = getString(R.string.ja_it);		
			negativeButtonText = getString(R.string.nee_it);		
		} else if ((talkLanguage.equals("pt"))) {
			saveButton.setText(getString(R.string.gereed_pt));
			cancelButton.setText(getString(R.string.annuleren_pt));
			searchWord = getString(R.string.woord_pt).toLowerCase();
			dialogTitle = getString(R.string.niet_opgeslagen_pt);
			dialogMessage = getString(R.string.ik_wil_opslaan_pt);		
			positiveButtonText = getString(R.string.ja_pt);		
			negativeButtonText = getString(R.string.nee_pt);		
		} else if ((talkLanguage.equals("cs"))) {
			saveButton.setText(getString(R.string.gereed_cs));
			cancelButton.setText(getString(R.string.annuleren_cs));
			searchWord = getString(R.string.woord_cs).toLowerCase();
			dialogTitle = getString(R.string.niet_opgeslagen_cs);
			dialogMessage = getString(R.string.ik_wil_opslaan_cs);		
			positiveButtonText = getString(R.string.ja_cs);		
			negativeButtonText = getString(R.string.nee_cs);					
		} else {
			saveButton.setText(getString(R.string.gereed_en));
			cancelButton.setText(getString(R.string.annuleren_en));
			searchWord = getString(R.string.woord_en).toLowerCase();
			dialogTitle = getString(R.string.niet_opgeslagen_en);
			dialogMessage = getString(R.string.ik_wil_opslaan_en);		
			positiveButtonText = getString(R.string.ja_en);		
			negativeButtonText = getString(R.string.nee_en);		
		}		
	}
	
	private class LoadPhrasesTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Runs on the worker thread through doInBackground and replaces records with the category
         * for catid.
         */
        protected Void loadPhrases(Void... params) {
            records = phrasesDataSource.getCategory(catid);
            return null;
        }

        /**
         * Runs on the UI thread. The dialog is dismissed first, and the list is built only if the
         * activity is not already finishing, so no views of a closing activity are touched.
         */
        protected void finishLoad(Void result) {
        	progressDialog.dismiss();
        	if (!isFinishing())
        		populateList();
        }
        
        @Override
        protected Void doInBackground (Void... params) {
            return loadPhrases(params);
        }
        
        @Override
    	protected void onPostExecute(Void result) {
        	finishLoad(result);
        }   
        
        @Override
        protected void onPreExecute() {
	        progressDialog = new ProgressDialog(PhrasesList.this);
	        // Cancelable, so the user can dismiss the spinner, but dismissing it does not stop the
	        // task.
	        progressDialog.setCancelable(true);
	        progressDialog.show();
	        // Called after show, so the created dialog's content can be replaced by the spinner
	        // layout.
	        progressDialog.setContentView(R.layout.spinner);        			        	
        }
    }
	
	private class SavePhrasesTask extends AsyncTask<Void, Void, Void>
	{
	    /**
	     * Runs on the worker thread. The databasechanged flag is committed before the write, so it
	     * is set even when the update fails. The five strings go to phrases, labels, phrase button
	     * colors, images and sounds, the same pairing populateList reads them with.
	     */
	    protected Void savePhrases(Void... params) {
	    	saveResult = "OK";
	    	preferences.edit().putBoolean("databasechanged",true).commit();

			records.setPhrases(phrases);
			records.setLabels(translationphrases);
			records.setPhraseButtonColors(examplephrases);
			records.setImages(notephrases);
			records.setSounds(extraphrases);
			saveResult = phrasesDataSource.updateCategoryPhrases(records);
	        return null;
	    }
	
	    /**
	     * On the UI thread, any result other than "OK" is shown in an info dialog and the activity
	     * stays open; success closes it.
	     */
	    protected void finishSave(Void result) {
        	progressDialog.dismiss();
	    	if (!saveResult.equals("OK")) {
				SpeechHelper.showInfoDialog(PhrasesList.this,15,screenInches,saveResult,"Database");				
	    	} else
				PhrasesList.this.finish();	    	
	    }
	    
	    @Override
	    protected Void doInBackground (Void... params) {
	        return savePhrases(params);
	    }
	
	    @Override
		protected void onPostExecute(Void result) {
	    	finishSave(result);
	    }    
	
	    @Override
	    protected void onPreExecute() {
	        progressDialog = new ProgressDialog(PhrasesList.this);
	        progressDialog.setCancelable(true);
	        progressDialog.show();
	        progressDialog.setContentView(R.layout.spinner);        			        	
	    }
	}

	/**
	 * Also serves as the Yes action of the exit dialog.
	 */
	private void save() {
		// Until the load task has filled the lists there is nothing to save yet.
		if (phrasesItems == null)
			return;
		joinLists();
		// If these five joined strings match what was loaded, the activity closes without starting
		// a database write.
		if (phrases.equals(oldphrases) && 
			translationphrases.equals(oldtranslationphrases) && 
			examplephrases.equals(oldexamplephrases) && 
			notephrases.equals(oldnotephrases) && 
			extraphrases.equals(oldextraphrases)) 
			PhrasesList.this.finish();
		else {
			// joinLists blanks a label equal to its phrase, and populateList may have replaced
			// short lists, so the joined strings can differ from the loaded ones and start a write
			// even without user edits.
			new SavePhrasesTask().execute();
		}	
	}
	
	/**
	 * Builds the lists from the loaded category and attaches them to the list view; called from
	 * the load task on the UI thread.
	 */
	private void populateList() {
		String dummy = " ";
		
		boolean fullFeatured = preferences.getBoolean("fullversion",false);
		int maxPhrases = preferences.getInt("maxphrases",50);
		String title = records.getName();
		// An empty name is shown as a single space.
		if (title.length() == 0) title = dummy;
		oldphrases = phrases = records.getPhrases();
		oldtranslationphrases = translationphrases = records.getLabels();
		oldexamplephrases = examplephrases = records.getPhraseButtonColors();
		oldnotephrases = notephrases = records.getImages();
		oldextraphrases = extraphrases = records.getSounds();
        // The limit caps each list at maxPhrases entries, with the last one holding the unsplit
        // rest: with limit 2, "a|b|c" gives "a" and "b|c". A positive limit also keeps trailing
        // empty entries, and an empty string yields one empty entry, so each list has at least one
        // item.
        phrasesItems = new ArrayList(Arrays.asList(phrases.split("\\|",maxPhrases)));
        translationItems = new ArrayList(Arrays.asList(translationphrases.split("\\|",maxPhrases)));
        exampleItems = new ArrayList(Arrays.asList(examplephrases.split("\\|",maxPhrases)));
        noteItems = new ArrayList(Arrays.asList(notephrases.split("\\|",maxPhrases)));
        extraItems = new ArrayList(Arrays.asList(extraphrases.split("\\|",maxPhrases)));
        // A list shorter than the phrase list is not topped up but rebuilt as all empty strings:
        // phrases "a|b|c" with labels "x|y" leave three empty labels. Longer lists are kept as
        // they are, and joinLists ignores their entries past the phrase count.
        if (translationItems.size() < phrasesItems.size()) {
        	translationItems.clear();
        	for (int i = 0 ; i < phrasesItems.size(); i++) {
        		translationItems.add("");
        	}
        }     
        if (exampleItems.size() < phrasesItems.size()) {
        	exampleItems.clear();
        	for (int i = 0 ; i < phrasesItems.size(); i++) {
        		exampleItems.add("");
        	}
        }     
        if (noteItems.size() < phrasesItems.size()) {
        	noteItems.clear();
        	for (int i = 0 ; i < phrasesItems.size(); i++) {
        		noteItems.add("");
        	}
        }
        if (extraItems.size() < phrasesItems.size()) {
        	extraItems.clear();
        	for (int i = 0 ; i < phrasesItems.size(); i++) {
        		extraItems.add("");
        	}
        }
        
		listView = (ListView) findViewById(R.id.phraseslistview);		

		phrasesAdapter = new PhraseListAdapter(PhrasesList.this, phrasesItems,translationItems,exampleItems,noteItems,extraItems);
		listView.setAdapter(phrasesAdapter);
    	
    	// applyScale sets screenInches and density, which showExitDialog and the save error dialog
    	// read later.
    	applyScale();
		applyLanguage();
		headerTextView.setText(title);
	}

	/**
	 * doCancel and doSave take a View, the form a layout onClick handler needs.
	 */
	public void doCancel(View view) {
		// Asks before leaving only when modified is set; otherwise closes without saving.
		if (modified)
			showExitDialog();
		else
			this.finish();
	}

	public void doSave(View view) {
		save();
	}
	
	@Override
	public void onBackPressed() {
		// Same rule as doCancel; without changes, the default back handling closes the activity.
		if (modified)
			showExitDialog();
		else
		    super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	   super.onConfigurationChanged(newConfig);
	   // Setting the adapter again makes the list rebuild its rows for the new configuration.
	   // Android calls this only for changes the activity handles itself. Before the load task has
	   // built the list there is none yet.
	   if (listView != null)
		   listView.setAdapter(phrasesAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen from preferences and set before super.onCreate and setContentView,
        // so the inflated views use it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        darkTheme = preferences.getBoolean("darkthemesettings", false);
	    if (darkTheme) {
	        this.setTheme(R.style.MyCustomTheme1);        	
	    } else {
	        this.setTheme(R.style.MyCustomTheme);        	
	    }
	        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phraseslist);

		// The launching intent must carry extras; a missing catid key reads as 0.
		catid = this.getIntent().getExtras().getLong("catid");
		
		modified = false;
		// Views are looked up before the load task starts, because populateList, applyScale and
		// applyLanguage use them.
		saveButton = (Button) findViewById(R.id.button1);
		cancelButton = (Button) findViewById(R.id.cancelbutton);
		headerTextView = (TextView) findViewById(R.id.listtitletextview);
		phrasesDataSource = new SpeechDatabase(getApplicationContext());
			    
	    new LoadPhrasesTask().execute();
	}
	
	@Override
	public void onDestroy() {
		// Closes the database helper opened in onCreate.
		phrasesDataSource.close();
		super.onDestroy();
	}
	
	/**
	 * Asks whether to save before leaving. The text size grows with screenInches, so 5 inches
	 * gives 20 dip. Yes runs save, which either closes or starts the write; No closes without
	 * saving.
	 */
	public void showExitDialog() {		
		TextView tv = new TextView(getApplicationContext());
		tv.setText("\n" + dialogMessage + "\n");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (15 + screenInches));
		if (darkTheme) {
			tv.setTextColor(getResources().getColor(R.color.semidarkgrey));
		} else {
			tv.setTextColor(getResources().getColor(R.color.semiwhitegrey));			
		}	

		// Converts 20 dp to pixels with rounding: at density 2.0, 40.5 truncates to 40 px. Density
		// stays 0 until applyScale has run.
		tv.setPadding((int) (20 * density + 0.5f), 0, (int)(20 * density + 0.5f), 0);
		AlertDialog alertDialog = new AlertDialog.Builder(PhrasesList.this).create();
		alertDialog.setTitle(dialogTitle);
		alertDialog.setView(tv);
		// A stray touch outside the dialog does not dismiss the question.
		alertDialog.setCanceledOnTouchOutside(false);		
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				save();
            }
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PhrasesList.this.finish();
            }
		});	
	    alertDialog.show();
	    // The buttons are fetched after show, because the dialog has created them by then; the
	    // null check guards the case where a button is absent.
	    TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
	    TextView negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
	    if (positiveButton!=null && negativeButton!=null) {
	    	positiveButton.setTextSize(18);
	    	negativeButton.setTextSize(18);
	    }                          
	}

	/**
	 * Reverses the split in populateList by joining entry i of each list with "|". It reads only
	 * as many entries as there are phrases, so the other lists must be at least that long. A label
	 * equal to its phrase is stored empty: phrase "hello" with label "hello" saves label "". An
	 * empty phrase list gives five empty strings.
	 */
	public void joinLists() {
		if (phrasesItems.size() == 0) {
			phrases = "";
			translationphrases = "";
			examplephrases = "";
			notephrases = "";
			extraphrases = "";
		} else {
			StringBuilder sb = new StringBuilder();
			StringBuilder tr = new StringBuilder();		
			StringBuilder ex = new StringBuilder();		
			StringBuilder no = new StringBuilder();		
			StringBuilder ex2 = new StringBuilder();		
			for(int i=0; i<phrasesItems.size(); i++) {
				String p = (String) phrasesItems.get(i);
				String t = (String) translationItems.get(i);
				String e = (String) exampleItems.get(i);
				String n = (String) noteItems.get(i);
				String e2 = (String) extraItems.get(i);
				if (t.equals(p))
					t = "";

				// The first entry gets no leading separator, so n entries give n-1 separators.
				if (i == 0) {
					sb.append(p);
					tr.append(t);
					ex.append(e);		
					no.append(n);
					ex2.append(e2);		
				} else {
					sb.append("|" + p);
					tr.append("|" + t);
					ex.append("|" + e);		
					no.append("|" + n);		
					ex2.append("|" + e2);		
				}	
			}
			phrases = sb.toString();
			translationphrases = tr.toString();
			examplephrases = ex.toString();
			notephrases = no.toString();
			extraphrases = ex2.toString();
		}	
	}

	/**
	 * Sizes the header and buttons from the stored scale preferences (default 1) and the screen
	 * size band. It also stores screenInches and density, which the dialogs read later.
	 */
	public void applyScale() {
		float scaleWidth = preferences.getFloat("scalewidth",1);
		float scaleHeight = preferences.getFloat("scaleheight",1);
		screenInches = preferences.getFloat("screeninches",1);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
	
			// Each band multiplies both scales: below 4 inches by 1.4, below 6 by 1.3, below 7 by
			// 1.1, from 7 to under 9 unchanged, and 9 and above by 0.9.
			if (screenInches < 4) { //Small phones
	        	scaleWidth = 1.4f * scaleWidth;
	        	scaleHeight = 1.4f * scaleHeight;
	        } else if (screenInches < 6) { //Medium Phones
	        	scaleWidth = 1.3f * scaleWidth;
	        	scaleHeight = 1.3f * scaleHeight;
	        } else if (screenInches < 7) { //Large Phones
	        	scaleWidth = 1.1f * scaleWidth;
	        	scaleHeight = 1.1f * scaleHeight;
	        } else if (screenInches < 9) { //Small Tablets
	        } else { //Large Tablets
	           	scaleWidth = 0.9f * scaleWidth;
	        	scaleHeight = 0.9f * scaleHeight;        
	        }	
			
			// dim is the average of the two scales; at 5 inches with both preferences at 1 it is
			// 1.3, which gives buttons of 234 by 91 px.
			float dim = (scaleWidth + scaleHeight) / 2;
	
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 		
	        params.leftMargin = (int) (10 * scaleHeight);
	        headerTextView.setLayoutParams(params);
			headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scaleWidth);
			// This dip size replaces the pixel size set on the line before, so the header size
			// depends only on screenInches: 5 inches gives 19 dip.
			headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (14 + screenInches));
			if (darkTheme) {
				headerTextView.setTextColor(Color.WHITE);
			} else {
				headerTextView.setTextColor(Color.BLACK);			
			}	

			params = new RelativeLayout.LayoutParams((int) (180 * dim), (int) (70 * dim));
	        params.topMargin = (int) (10 * scaleHeight);
	        params.bottomMargin = (int) (10 * scaleHeight);

			cancelButton.setLayoutParams(params);
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27 * scaleWidth );
			
	        // Each button gets its own params object; the save button sits right of the cancel
	        // button with a gap of 15 scaled pixels.
	        params = new RelativeLayout.LayoutParams((int) (180 * dim), (int) (70 * dim));
	        params.topMargin = (int) (10 * scaleHeight);
	        params.bottomMargin = (int) (10 * scaleHeight);
	        params.leftMargin = (int) (15 * scaleWidth);
			params.addRule(RelativeLayout.RIGHT_OF,R.id.cancelbutton);
			saveButton.setLayoutParams(params);
			saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27 * scaleWidth );
			
			int color = 0;
			if (darkTheme) {
				color = getResources().getColor(R.color.paleorange);				
			} else {
				color = getResources().getColor(R.color.orange);				
			}
			saveButton.setBackgroundColor(color);
			cancelButton.setBackgroundColor(color);
	}
}
