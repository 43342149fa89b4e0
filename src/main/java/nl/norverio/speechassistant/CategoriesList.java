/*
 * Shows the selected profile's categories for editing and saves them back. A load task reads the
 * categories in the background, adds one blank default category if there are none, and then builds
 * the list through setUpList. The adapter gets both the working list and the removal list, and the
 * save task deletes the removed entries before it inserts or updates the remaining ones. Cancel,
 * save and the Back key all check the static hasUnsavedChanges flag to choose between closing at
 * once, asking the user, or saving. Dialog texts, sizes and colours come from stored preferences
 * for language, theme and screen scaling.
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
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//=======================================================================================
//=======================================================================================
public class CategoriesList extends Activity
{
  private SharedPreferences prefs;
  private CategoryAdapter adapter;
  private boolean darkTheme;
  private ListView listView;
  private Button saveButton;
  private Button cancelButton;
  /**
   * Working list; the load task replaces it with the database result, and the adapter and the save
   * task use it after that.
   */
  private List categories = new ArrayList();
  /**
   * Categories the adapter marks for removal; the save task deletes them before it writes the
   * others.
   */
  private List removedCategories = new ArrayList();
  private SpeechDatabase database;
  private ProgressDialog progressDialog;
  /**
   * Set to "OK" or to an error text on the background thread, then read in onPostExecute on the UI
   * thread.
   */
  private String resultStatus;

  private String language; 
  private String titleText;
  private String dialogTitle;
  private String dialogMessage;
  private String confirmButtonText;
  private String discardButtonText;  
  private TextView titleView;
  private boolean fullVersion = false;
  /**
   * Static, so the value outlives an instance; onCreate resets it each time the screen opens.
   */
  public static boolean hasUnsavedChanges;
  /**
   * True only when the load task added the unsaved blank default; the save task passes it to
   * insertOrUpdateCategories.
   */
  public static boolean defaultCategoryCreated;
  private float scaleWidth; 
  private float scaleHeight;
  private float screenInches;

  private float density;
  private float scaledWidth;
  private float scaledHeight;

  
//=======================================================================================
private class LoadCategoriesTask extends AsyncTask<Void, Void, Void>
{
  @Override
  protected void onPreExecute()
  {
    // Both tasks share this one progressDialog field, and each onPostExecute dismisses it.
    progressDialog = new ProgressDialog(CategoriesList.this);
    progressDialog.setCancelable(true);
    progressDialog.show();
    progressDialog.setContentView(R.layout.progress_dialog);
  }
  
  @Override
  protected Void doInBackground(Void... unused)
  {
    //Load all categories
    categories = database.getSelectedCategories(false);
    //If the list is still empty, there was no default category yet
    if(categories.size() == 0)
    {
      //Add a default category for the selected profile
      // The default category exists only in this list until it is saved. It belongs to the
      // currently selected profile and gets sequence 1 as the first entry.
      long profileId = database.getSelectedProfile().getId();
      // The blank default has profile id, empty texts and position 1, so it is the first and only
      // entry.
      Category category = new Category();
      category.setProfileId(profileId);
      category.setName("");
      category.setExtra2("");
      category.setPosition(1L);
      category.setButtonColor("");
      categories.add(category);
      defaultCategoryCreated = true;
    }
    return(null);
  }
  
  
  @Override
  protected void onPostExecute(Void unused)
  {
    progressDialog.dismiss();   
    // The screen may be closing by the time loading ends, so the list is only built on a live
    // activity.
    if(!isFinishing())
    {
      setUpList();
    }
  }
}
  
//=======================================================================================
private class SaveCategoriesTask extends AsyncTask<Void, Void, Void>
{
  
  @Override
  protected Void doInBackground(Void... unused)
  {
    resultStatus = "OK";
    //Mark that the database has changed.
    prefs.edit()
         .putBoolean("databasechanged",true)
         .commit();
    // Deletes come first; inserts and updates run only if the deletes returned "OK", otherwise
    // that error text is kept for display.
    resultStatus = database.deleteCategories(removedCategories);
    if(resultStatus.equals("OK"))
    {
      resultStatus = database.insertOrUpdateCategories(categories,defaultCategoryCreated);
    }
    //We are now past the initial synchronisation of the database.
    if(prefs.getBoolean("initdatabase",false))
    {
      prefs.edit()
           .putBoolean("initdatabase",false)
           .commit();
    }
    return(null);
  }
  
  @Override
  protected void onPreExecute()
  {
    progressDialog = new ProgressDialog(CategoriesList.this);
    progressDialog.setCancelable(true);
    progressDialog.show();
    progressDialog.setContentView(R.layout.progress_dialog);
  }
  
  @Override
  protected void onPostExecute(Void unused)
  {
    progressDialog.dismiss();
    // On failure the screen stays open and shows the error text; only a full success closes it.
    if(!resultStatus.equals("OK"))
    {
      SpeechHelper.showInfoDialog(CategoriesList.this,15,screenInches,resultStatus,"Database");
    }
    else
    {
      CategoriesList.this.finish();
    }
  }
}
  
  
//=======================================================================================
private void applyLanguage()
{
  // The fallback "xxx" matches no branch, so a missing or unknown code gets the English texts.
  language = prefs.getString("apptaal","xxx");

  if(language.equals("nl"))
  {
    titleText = getString(R.string.titlecategories_nl);
    saveButton.setText(getString(R.string.save_nl));
    cancelButton.setText(getString(R.string.cancel_nl));
    dialogTitle = getString(R.string.unsavedchanges_nl);
    dialogMessage = getString(R.string.unsavedchangesmessage_nl);
    confirmButtonText = getString(R.string.save_nl2);
    discardButtonText = getString(R.string.discard_nl);
  }
  else if(language.equals("es"))
  {
    titleText = getString(R.string.titlecategories_es);
    saveButton.setText(getString(R.string.save_es));
    cancelButton.setText(getString(R.string.cancel_es));
    dialogTitle = getString(R.string.unsavedchanges_es);
    dialogMessage = getString(R.string.unsavedchangesmessage_es);
    confirmButtonText = getString(R.string.save_es2);
    discardButtonText = getString(R.string.discard_es);
  }
  else if(language.equals("de"))
  {
    titleText = getString(R.string.titlecategories_de);
    saveButton.setText(getString(R.string.save_de));
    cancelButton.setText(getString(R.string.cancel_de));
    dialogTitle = getString(R.string.unsavedchanges_de);
    dialogMessage = getString(R.string.unsavedchangesmessage_de);
    confirmButtonText = getString(R.string.save_de2);
    discardButtonText = getString(R.string.discard_de);
  }
  else if(language.equals("fr"))
  {
    titleText = getString(R.string.titlecategories_fr);
    saveButton.setText(getString(R.string.save_fr));
    cancelButton.setText(getString(R.string.cancel_fr));
    dialogTitle = getString(R.string.unsavedchanges_fr);
    dialogMessage = getString(R.string.unsavedchangesmessage_fr);
    confirmButtonText = getString(R.string.save_fr2);
    discardButtonText = getString(R.string.discard_fr);
  }
  else if(language.equals("it"))
  {
    titleText = getString(R.string.titlecategories_it);
    saveButton.setText(getString(R.string.save_it));
    cancelButton.setText(getString(R.string.cancel_it));
    dialogTitle = getString(R.string.unsavedchanges_it);
    dialogMessage = getString(R.string.unsavedchangesmessage_it);
    confirmButtonText = getString(R.string.save_it2);
    discardButtonText = getString(R.string.discard_it);
  }
  else //en
  {
    titleText = getString(R.string.titlecategories_en);
    saveButton.setText(getString(R.string.save_en));
    cancelButton.setText(getString(R.string.cancel_en));
    dialogTitle = getString(R.string.unsavedchanges_en);
    dialogMessage = getString(R.string.unsavedchangesmessage_en);  
    confirmButtonText = getString(R.string.save_en2);
    discardButtonText = getString(R.string.discard_en);
  }
  
}

//=======================================================================================
private void setUpList() 
{
  //Create the Categories screen.
  adapter = new CategoryAdapter(this, categories, removedCategories);

  listView.setAdapter(adapter);
  // applyScaling must run before showExitConfirmation can be used, because it sets screenInches
  // and density; applyLanguage sets titleText, which is used just below.
  applyScaling();
  applyLanguage();
  prefs.getInt("maxcat",0);
  fullVersion = prefs.getBoolean("fullversion",false);
  titleView.setText(titleText);
}

//=======================================================================================
public void doCancel(View view) 
{
  // Leaving with unsaved edits asks first; with nothing changed the screen simply closes.
  if(hasUnsavedChanges)
  {
    showExitConfirmation();
  }
  else
  {
    finish();
  }
}

//=======================================================================================
public void doSave(View view) 
{
  if(hasUnsavedChanges)
  {
    // The save task closes the screen itself once it succeeds.
    new SaveCategoriesTask().execute();
  }
  else
  {
    finish();
  }
}

//======================================================================================
public void showExitConfirmation()
{
  TextView textView = new TextView(getApplicationContext());
  
  textView.setText("\n"+dialogMessage+"\n");
  // Text grows with the screen: at 5.5 inches, (int)(5.5+15) gives 20 dip.
  textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(screenInches+15));
  if(darkTheme)
  {
    textView.setTextColor(getResources().getColor(R.color.white));
  }
  else
  {
    textView.setTextColor(getResources().getColor(R.color.black));
  }
  // Turns 20 dp into pixels, rounded: at density 2.0 that is (int)(40.5), so 40 px on each side.
  textView.setPadding
  ((int)(20*density+0.5f),0,(int)(20*density+0.5f),0);
  
  AlertDialog alert = new AlertDialog.Builder(this).create();
    
  alert.setTitle(dialogTitle);
  alert.setView(textView);
  // Stops a tap outside the dialog from closing it, so the user has to pick save or discard.
  alert.setCanceledOnTouchOutside(false);
  
  alert.setButton(AlertDialog.BUTTON_POSITIVE, confirmButtonText, new 
                  DialogInterface.OnClickListener() 
  {
    public void onClick(final DialogInterface dialog, int id) 
    {
      // The dialog closes, and the save task then finishes the screen on success or shows the
      // error.
      new SaveCategoriesTask().execute();
    }});
    
  alert.setButton(AlertDialog.BUTTON_NEGATIVE, discardButtonText, new 
                  DialogInterface.OnClickListener() 
  {
    public void onClick(final DialogInterface dialog, int id) 
    {
      CategoriesList.this.finish();
    }});
    
  alert.show();
  
  // The dialog buttons exist only after show(), hence the resize comes after it and checks for
  // null.
  TextView positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
  TextView negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
  if(positiveButton != null && negativeButton != null)
  {
    positiveButton.setTextSize(18);
    negativeButton.setTextSize(18);
  }
}

//=======================================================================================
public void applyScaling()
{
  scaleWidth = prefs.getFloat("scalewidth",1);
  scaleHeight = prefs.getFloat("scaleheight",1);
  screenInches = prefs.getFloat("screeninches",1);
  density  = getResources().getDisplayMetrics().density;

  float pixelFactor = 1.0f;
  // Picks a size factor from the screen's size band: smaller screens get larger factors, from 1.4
  // under 4 inches down to 0.9 from 9 inches up.
  if(screenInches < 4)
  {
    pixelFactor = 1.4f;
  }
  else if(screenInches < 6)
  {
   pixelFactor = 1.3f;
  }
  else if(screenInches < 7)
  {
   pixelFactor = 1.1f;
  }
  else if(screenInches < 9)
  {
   pixelFactor = 1.0f;
  }
  else
  {
   pixelFactor = 0.9f;
  }
  // Example: at 5 inches the factor is 1.3; with scaleWidth 1.2 and scaleHeight 1.0 this gives
  // scaledWidth 1.56, scaledHeight 1.3 and scaledDensity 1.43.
  scaledWidth = scaleWidth*pixelFactor;
  scaledHeight = scaleHeight*pixelFactor;
  float scaledDensity = (scaledWidth+scaledHeight)/2.0f;
 
  RelativeLayout.LayoutParams buttonlayoutParams = new RelativeLayout.LayoutParams
  (RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
  buttonlayoutParams.leftMargin = (int)(10*scaledHeight);
  titleView.setLayoutParams(buttonlayoutParams);
  titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(screenInches+14));
  if(darkTheme)
  {
    titleView.setTextColor(Color.WHITE);
  }
  else
  {
    titleView.setTextColor(Color.BLACK);
  }
  
  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
  ((int)(180*scaledDensity),(int)(70*scaledDensity)); 
  params.topMargin = (int)(10*scaledHeight);
  params.bottomMargin = (int)(10*scaledHeight);
  cancelButton.setLayoutParams(params);
  // Size is in raw pixels, not dip: 27*1.56 gives 42.12 px in the example above.
  cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,27*scaledWidth);
  
  RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams
  ((int)(180*scaledDensity),(int)(70*scaledDensity)); 
  params2.topMargin = (int)(10*scaledHeight);
  params2.bottomMargin = (int)(10*scaledHeight);
  params2.leftMargin = (int)(15*scaledWidth);
  // Puts save to the right of cancel, with its own left margin as the gap.
  params2.addRule(RelativeLayout.RIGHT_OF, R.id.cancelbutton);
  saveButton.setLayoutParams(params2);
  saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,27*scaledWidth);
  
  int color;
  if(darkTheme)
  {
    color = getResources().getColor(R.color.darkornament);
  }
  else
  {
    color = getResources().getColor(R.color.orange);
  }
  saveButton.setBackgroundColor(color);
  cancelButton.setBackgroundColor(color);
}

//=======================================================================================
@Override
public void onBackPressed()
{
  if(hasUnsavedChanges)
  {
    showExitConfirmation();
  }
  else
  {
    super.onBackPressed();
  }
}

//=======================================================================================
@Override
public void onCreate(Bundle savedInstanceState) 
{
  prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
  darkTheme = prefs.getBoolean("darkthemesettings",false);
  // The theme is set before super.onCreate and setContentView so that the layout is built with it.
  if(darkTheme)
  {
    setTheme(R.style.AppThemeDark);
  }
  else
  {
    setTheme(R.style.AppThemeLight);
  }
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_categories);
  // Both static flags are cleared because they would otherwise keep the values from an earlier
  // instance.
  hasUnsavedChanges = false;
  defaultCategoryCreated = false;
  saveButton = (Button)findViewById(R.id.savebutton);
  cancelButton = (Button)findViewById(R.id.cancelbutton);
  titleView = (TextView)findViewById(R.id.titlecategorieslabel);
  listView = (ListView)findViewById(R.id.listview);

  // Opened here and closed in onDestroy.
  database = new SpeechDatabase(getApplicationContext());
  
  // Loading runs in the background; the list is filled only when it finishes.
  new LoadCategoriesTask().execute();
}

//=======================================================================================
@Override
public void onDestroy() 
{
  //Close the database.
  database.close();
  // Always run.
  super.onDestroy();  
}

}
