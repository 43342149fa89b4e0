/*
 * Backs a list of Category rows with editable widgets and routes every change to that list through
 * dialogs. getView inflates a row view once, sizes it with layoutRow and keeps its views in a
 * ViewHolder. On each bind it fills in number, name, color and icon and attaches listeners that
 * open the edit, move, color, icon or delete dialog. A confirming choice in a dialog changes the
 * shared item list, either through the adapter or by setting fields on a Category, then calls
 * notifyDataSetChanged and raises CategoriesList.hasUnsavedChanges; a delete also appends the
 * row's id to the caller's removedIds list. The constructor reads preferences and localized texts,
 * while layoutRow sets the orientation and scale fields that the dialogs read later, so a dialog
 * can only run after at least one row view has been created.
 */
package nl.norverio.speechassistant;

import app.buttons.ColorGridAdapter;
import app.buttons.IconLoader;
import app.buttons.SpeechHelper;
import app.buttons.TextListAdapter;
import app.galderia.Category;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

//=====================================================================================================================
public class CategoryAdapter extends ArrayAdapter {
//=====================================================================================================================

	private final Context context;
	/**
	 * Same list that was handed to the superclass, so insert and remove through the adapter and
	 * the direct get calls here work on one sequence of Category objects.
	 */
	private final List items;
	private SharedPreferences prefs;
	private InputMethodManager inputMethodManager;
	/**
	 * Ids of deleted rows, appended by the delete dialog; the list is owned by the caller, which
	 * sees the additions through the shared reference.
	 */
	private List removedIds;
	
	/**
	 * Read once from the "fullversion" preference; it decides whether the color and icon taps open
	 * pickers or only show a tip, and which message the add button shows at the limit.
	 */
	private boolean fullVersion = false;
	
	/**
	 * Code from the "apptaal" preference, "xxx" if unset; it selects the text set in loadStrings,
	 * hides the color and icon controls for "cs", and is passed on when choosing the symbol list
	 * file.
	 */
	private String language;
	/**
	 * Set to "L" or "P" by layoutRow; the edit dialog and the icon picker choose their heights
	 * from it.
	 */
	private String orientation;
	/**
	 * Row count at which every add button refuses to add; read from the "maxcat" preference, 0 if
	 * unset.
	 */
	private int maxCategories;
	/**
	 * Raw scale factors from preferences, loaded in layoutRow with a default of 1; the color and
	 * icon pickers size themselves with these unadjusted values.
	 */
	private float scaleWidth;
	private float scaleHeight;
	/**
	 * The raw scales multiplied by the screen-size factor chosen in layoutRow; row controls and
	 * the edit field are sized from these.
	 */
	private float scaledWidth;
	private float scaledHeight;
	/**
	 * Screen diagonal from preferences, default 1; it picks the size factor, text sizes, grid
	 * columns and dialog widths.
	 */
	private float screenInches;
	
	private String editTitle;
	private String addTitle;
	private String deleteTitle;
	/**
	 * deleteMessage and limitMessage are templates whose "CAT" marker is later replaced with a
	 * category name or with the limit.
	 */
	private String deleteMessage;
	private String cancelText;
	private String moveTitle;
	private String limitMessage;
	private String fullVersionMessage;
	private String selectTitle;
	private String iconTitle;
	private String removeText;
	private String colorTipMessage;
	private String iconTipMessage;
	
	//--------------------------------------------------------------------------------------------------------------
	public CategoryAdapter(Context pContext, List pItems, List pRemovedIds) {
		//--------------------------------------------------------------------------------------------------------------
		super(pContext, R.layout.categoryrow, pItems);
		context = pContext;
		items = pItems;
		removedIds = pRemovedIds;
		// Kept for the edit dialog, which hides the keyboard with it when either button is
		// pressed.
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Preferences are read only here, so a later change to "fullversion" or "maxcat" takes
		// effect only in a new adapter.
		fullVersion = prefs.getBoolean("fullversion", false);
		maxCategories = prefs.getInt("maxcat", 0);
		// Must run after prefs is assigned above, since it reads the language from it.
		loadStrings();
	}

	//--------------------------------------------------------------------------------------------------------------
	private void loadStrings() {
		//--------------------------------------------------------------------------------------------------------------
		language = prefs.getString("apptaal", "xxx");
		// Each branch fills the same thirteen text fields from the resources of one language, so
		// every field is set whichever branch runs.
		if (language.equals("nl")) {
			editTitle = context.getString(R.string.messageEdit);
			deleteTitle = context.getString(R.string.messageDelete);
			addTitle = context.getString(R.string.messageAdd);
			moveTitle = context.getString(R.string.messageMove);
			cancelText = context.getString(R.string.textCancel);
			deleteMessage = context.getString(R.string.errorDeleteConfirm);
			limitMessage = context.getString(R.string.messageMaxCategories);
			fullVersionMessage = context.getString(R.string.messageFullVersion);
			selectTitle = context.getString(R.string.textSelect);
			iconTitle = context.getString(R.string.titleIcon);
			removeText = context.getString(R.string.textRemove);  
			colorTipMessage = context.getString(R.string.messageSetColor);
			iconTipMessage = context.getString(R.string.messageSelectIcon);
		} else if (language.equals("es")) {
			editTitle = context.getString(R.string.messageEdit_es);
			deleteTitle = context.getString(R.string.messageDelete_es);
			addTitle = context.getString(R.string.messageAdd_es);
			moveTitle = context.getString(R.string.messageMove_es);
			cancelText = context.getString(R.string.textCancel_es);
			deleteMessage = context.getString(R.string.errorDeleteConfirm_es);
			limitMessage = context.getString(R.string.messageMaxCategories_es);
			fullVersionMessage = context.getString(R.string.messageFullVersion_es);
			selectTitle = context.getString(R.string.textSelect_es);
			iconTitle = context.getString(R.string.titleIcon_es);
			removeText = context.getString(R.string.textRemove_es);  
			colorTipMessage = context.getString(R.string.messageSetColor_es);
			iconTipMessage = context.getString(R.string.messageSelectIcon_es);
		} else if (language.equals("de")) {
			editTitle = context.getString(R.string.messageEdit_de);
			deleteTitle = context.getString(R.string.messageDelete_de);
			addTitle = context.getString(R.string.messageAdd_de);
			moveTitle = context.getString(R.string.messageMove_de);
			cancelText = context.getString(R.string.textCancel_de);
			deleteMessage = context.getString(R.string.errorDeleteConfirm_de);
			limitMessage = context.getString(R.string.messageMaxCategories_de);
			fullVersionMessage = context.getString(R.string.messageFullVersion_de);
			selectTitle = context.getString(R.string.textSelect_de);
			iconTitle = context.getString(R.string.titleIcon_de);
			removeText = context.getString(R.string.textRemove_de);  
			colorTipMessage = context.getString(R.string.messageSetColor_de);
			iconTipMessage = context.getString(R.string.messageSelectIcon_de);
		} else if (language.equals("fr")) {
			editTitle = context.getString(R.string.messageEdit_fr);
			deleteTitle = context.getString(R.string.messageDelete_fr);
			addTitle = context.getString(R.string.messageAdd_fr);
			moveTitle = context.getString(R.string.messageMove_fr);
			cancelText = context.getString(R.string.textCancel_fr);
			deleteMessage = context.getString(R.string.errorDeleteConfirm_fr);
			limitMessage = context.getString(R.string.messageMaxCategories_fr);
			fullVersionMessage = context.getString(R.string.messageFullVersion_fr);
			selectTitle = context.getString(R.string.textSelect_fr);
			iconTitle = context.getString(R.string.titleIcon_fr);
			removeText = context.getString(R.string.textRemove_fr);  
			colorTipMessage = context.getString(R.string.messageSetColor_fr);
			iconTipMessage = context.getString(R.string.messageSelectIcon_fr);
		} else if (language.equals("it")) {
			editTitle = context.getString(R.string.messageEdit_it);
			deleteTitle = context.getString(R.string.messageDelete_it);
			addTitle = context.getString(R.string.messageAdd_it);
			moveTitle = context.getString(R.string.messageMove_it);
			cancelText = context.getString(R.string.textCancel_it);
			deleteMessage = context.getString(R.string.errorDeleteConfirm_it);
			limitMessage = context.getString(R.string.messageMaxCategories_it);
			fullVersionMessage = context.getString(R.string.messageFullVersion_it);
			selectTitle = context.getString(R.string.textSelect_it);
			iconTitle = context.getString(R.string.titleIcon_it);
			removeText = context.getString(R.string.textRemove_it);  
			colorTipMessage = context.getString(R.string.messageSetColor_it);
			iconTipMessage = context.getString(R.string.messageSelectIcon_it);
		} else if (language.equals("pt")) {
			editTitle = context.getString(R.string.messageEdit_pt);
			deleteTitle = context.getString(R.string.messageDelete_pt);
			addTitle = context.getString(R.string.messageAdd_pt);
			moveTitle = context.getString(R.string.messageMove_pt);
			cancelText = context.getString(R.string.textCancel_pt);
			deleteMessage = context.getString(R.string.errorDeleteConfirm_pt);
			limitMessage = context.getString(R.string.messageMaxCategories_pt);
			fullVersionMessage = context.getString(R.string.messageFullVersion_pt);
			selectTitle = context.getString(R.string.textSelect_pt);
			iconTitle = context.getString(R.string.titleIcon_pt);
			removeText = context.getString(R.string.textRemove_pt);  
			colorTipMessage = context.getString(R.string.messageSetColor_pt);
			iconTipMessage = context.getString(R.string.messageSelectIcon_pt);
		} else if (language.equals("cs")) {
			editTitle = context.getString(R.string.messageEdit_cs);
			deleteTitle = context.getString(R.string.messageDelete_cs);
			addTitle = context.getString(R.string.messageAdd_cs);
			moveTitle = context.getString(R.string.messageMove_cs);
			cancelText = context.getString(R.string.textCancel_cs);
			deleteMessage = context.getString(R.string.errorDeleteConfirm_cs);
			limitMessage = context.getString(R.string.messageMaxCategories_cs);
			fullVersionMessage = context.getString(R.string.messageFullVersion_cs);
			selectTitle = context.getString(R.string.textSelect_cs);
			iconTitle = context.getString(R.string.titleIcon_cs);
			removeText = context.getString(R.string.textRemove_cs);  
			colorTipMessage = context.getString(R.string.messageSetColor_cs);
			iconTipMessage = context.getString(R.string.messageSelectIcon_cs);
		} else {
			editTitle = context.getString(R.string.messageEdit_en);
			deleteTitle = context.getString(R.string.messageDelete_en);
			addTitle = context.getString(R.string.messageAdd_en);
			moveTitle = context.getString(R.string.messageMove_en);
			cancelText = context.getString(R.string.textCancel_en);
			deleteMessage = context.getString(R.string.errorDeleteConfirm_en);
			limitMessage = context.getString(R.string.messageMaxCategories_en);
			fullVersionMessage = context.getString(R.string.messageFullVersion_en);
			selectTitle = context.getString(R.string.textSelect_en);
			iconTitle = context.getString(R.string.titleIcon_en);
			removeText = context.getString(R.string.textRemove_en);  
			colorTipMessage = context.getString(R.string.messageSetColor_en);
			iconTipMessage = context.getString(R.string.messageSelectIcon_en);
		}		
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//-----------------------------------------------------------------------------------------------------------------
		final ViewHolder holder;
		// A view is inflated only when no recycled one is passed in; layoutRow sizes it once and
		// the holder is stored as its tag, so a recycled view keeps its sizes and only gets new
		// data below.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.categoryrow, null);
			holder = new ViewHolder();
			holder.numberButton = (Button) convertView.findViewById(R.id.rowNumber);
			holder.nameText = (TextView) convertView.findViewById(R.id.rowCategory);
			holder.colorButton = (ImageButton) convertView.findViewById(R.id.rowColor);
			holder.pickIconButton = (ImageButton) convertView.findViewById(R.id.rowPickIcon);
			holder.iconImage = (ImageButton) convertView.findViewById(R.id.rowIcon);
			holder.editButton = (ImageButton) convertView.findViewById(R.id.rowEdit);
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.rowDelete);
			holder.addButton = (ImageButton) convertView.findViewById(R.id.rowAdd);
			convertView.setTag(holder);
			layoutRow(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Everything from here runs on every bind, so the listeners are attached again with this
		// row's position and values, replacing the ones left from the view's previous row.
		Category category = (Category) items.get(position);
		final String categoryName = category.getName();
		String categoryColor;
		// Get category data
		holder.numberButton.setText(Integer.toString(position+1));
		holder.nameText.setText(categoryName);
		categoryColor = category.getButtonColor();
		final String categoryIcon = category.getExtra2();
		// Only a string of seven characters starting with '#' is parsed, as in "#RRGGBB"; an empty
		// value or a name such as "red" falls to the gray branch and stores an empty tag.
		if ((categoryColor.length()) != 7 || (categoryColor.charAt(0) != '#')) {
			// Override any invalid color to light gray
			holder.colorButton.setBackgroundColor(Color.LTGRAY); 
			// The tag carries the accepted color to the color click handler, which hands it to the
			// picker as the current choice; empty means no color.
			holder.colorButton.setTag(R.id.colorTag, "");
		} else {
			holder.colorButton.setBackgroundColor(Color.parseColor(categoryColor));
			holder.colorButton.setTag(R.id.colorTag, categoryColor);
		}
		// Exactly one of the icon image and the pick button is visible. A row with no icon shows
		// the pick button on its gray background. In Czech layoutRow has hidden both, and they
		// stay hidden.
		holder.pickIconButton.setBackgroundColor(Color.LTGRAY);
		if (language.equals("cs")) {
		} else if (!categoryIcon.isEmpty()) {
			// The icon file name kept in extra2 is loaded into the image button, which sits in the
			// same spot as the pick button and takes its place.
			IconLoader.setButtonIcon(context, categoryIcon, holder.iconImage);
			holder.iconImage.setVisibility(View.VISIBLE);
			holder.pickIconButton.setVisibility(View.INVISIBLE);
		} else {
			holder.pickIconButton.setVisibility(View.VISIBLE);
			holder.iconImage.setVisibility(View.INVISIBLE);
		}
		// Attach click listeners
		holder.nameText.setOnClickListener(new OnClickListener() {
			// Tapping the name does the same as the edit button.
			public void onClick(View v){
				showEditDialog("EDIT",position,categoryName);
			}
		});
		holder.numberButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				// Tapping the row number opens the move dialog for this row.
				showMoveDialog(position);
			}
		});
		final ViewHolder colorHolder = holder;
		holder.colorButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				String colorValue = "";
				if (fullVersion) {
					// Get color string from tag
					colorValue = (String)colorHolder.colorButton.getTag(R.id.colorTag);
					showColorPicker(position,colorValue);
				} else {
					// Without the full version the tap only shows the color tip instead of the
					// picker.
					SpeechHelper.showInfoDialog(context, 16, screenInches,
							colorTipMessage, "");				
				}
			}
		});
		holder.pickIconButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				if (fullVersion) {
					// The current icon name goes to the picker, which uses it to decide whether
					// the search field keeps focus.
					showIconPicker(position,categoryIcon);
				} else {
					SpeechHelper.showInfoDialog(context, 16, screenInches,
							iconTipMessage, "");				
				}
			}
		});
		holder.iconImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				if (fullVersion) {
					showIconPicker(position,categoryIcon);
				} else {
					SpeechHelper.showInfoDialog(context, 16, screenInches,
							iconTipMessage, "");				
				}
			}
		});
		holder.deleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				showDeleteDialog("DELETE",position,categoryName);
			}
		});
		holder.addButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				// The limit is compared with the size of the whole list, not this row: with
				// "maxcat" at 20 and 20 rows, every row's add button is refused.
				if (items.size() >= maxCategories) {
					// Show limit reached dialog 
					if (fullVersion) {
						// At the limit the full version only gets a toast, while the free version
						// gets a dialog in which "CAT" is replaced with the limit, e.g. "20".
						Toast.makeText(context.getApplicationContext(), fullVersionMessage, Toast.LENGTH_LONG)
							.show();
					} else {
						String text = limitMessage.replace("CAT", 
						Integer.toString(maxCategories));
						SpeechHelper.showInfoDialog(context, 15, screenInches, text, addTitle);
					}
				} else {
					// Add a category
					showEditDialog("ADD",position,categoryName);				
				}
			}
		});
		holder.editButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				// The edit button opens the same dialog as tapping the name.
				showEditDialog("EDIT",position,categoryName);
			}
		});
		return convertView;
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void layoutRow(ViewHolder holder) {
		//-----------------------------------------------------------------------------------------------------------------
		// Determine orientation
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = "L";
		} else {
			orientation = "P";
		}
		// Loaded again for every newly inflated row, overwriting the adapter-wide fields that the
		// dialogs read later.
		scaleWidth = prefs.getFloat("scalewidth", 1);
		scaleHeight = prefs.getFloat("scaleheight", 1);
		screenInches = prefs.getFloat("screeninches", 1);
		// Adjust button size based on screen size
		float adjust = 1f;
		// Smaller screens get larger controls: 5 inches gives 1.3 and 10 inches gives 0.85; each
		// bound is exclusive, so exactly 6 inches gives 1.1.
		if (screenInches < 4) {
			adjust = 1.4f;
		} else if (screenInches < 6){
			adjust = 1.3f;
		} else if (screenInches < 6.5){
			adjust = 1.1f;
		} else if (screenInches < 7.5){
			adjust = 1.05f;
		} else if (screenInches < 9){
			adjust = 0.92f;
		} else {
			adjust = 0.85f;
		}
		// Adjust button size based on screen size
		scaledWidth = scaleWidth * adjust;
		scaledHeight = scaleHeight * adjust;
		// Label
		LayoutParams paramLabel = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins are pixel values scaled from a base of 10, and square controls from a base of
		// 75.
		paramLabel.topMargin = (int)(10 * scaledHeight);
		paramLabel.leftMargin = (int)(10 * scaledWidth);
		paramLabel.addRule(RelativeLayout.RIGHT_OF,R.id.rowNumber);
		holder.nameText.setLayoutParams(paramLabel);
		// Name text grows by one dip per inch, truncated: 5.5 inches gives (int)20.5 = 20 dip.
		holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(screenInches + 15 )); 
		// Button with number
		LayoutParams paramNumber = new LayoutParams((int)(75 * scaledWidth), (int)(75 * scaledWidth));
		paramNumber.topMargin = (int)(10 * scaledHeight);
		paramNumber.leftMargin = (int)(10 * scaledWidth);
		paramNumber.bottomMargin = (int)(10 * scaledWidth);
		holder.numberButton.setLayoutParams(paramNumber);
		// Number text is given in raw pixels rather than dip, so it follows the scale factor
		// directly: 28 × 1.95 = 54.6 pixels.
		holder.numberButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,28 * scaledWidth);
		// Set number colors
		holder.numberButton.setTextColor(Color.BLACK);
		holder.numberButton.setBackgroundColor(Color.LTGRAY);
		// Show icon
		LayoutParams paramIcon = new LayoutParams((int)(75 * scaledWidth), (int)(75 * scaledWidth));
		paramIcon.topMargin = (int)(10 * scaledHeight);
		paramIcon.bottomMargin = (int)(10 * scaledHeight);
		// Icon image and pick button get the same size and the same rules, so they overlap and
		// whichever getView leaves visible is the one seen.
		paramIcon.addRule(RelativeLayout.LEFT_OF,R.id.rowColor);
		paramIcon.addRule(RelativeLayout.BELOW,R.id.rowCategory);
		holder.iconImage.setLayoutParams(paramIcon);
		// Pick icon button
		LayoutParams paramPickIcon = new LayoutParams((int)(75 * scaledWidth), (int)(75 * scaledWidth));
		paramPickIcon.topMargin = (int)(10 * scaledHeight);
		paramPickIcon.bottomMargin = (int)(10 * scaledHeight);
		paramPickIcon.addRule(RelativeLayout.LEFT_OF,R.id.rowColor);
		paramPickIcon.addRule(RelativeLayout.BELOW,R.id.rowCategory);
		holder.pickIconButton.setLayoutParams(paramPickIcon);
		// Color button
		LayoutParams paramColor = new LayoutParams((int)(75 * scaledWidth), (int)(75 * scaledWidth));
		paramColor.topMargin = (int)(10 * scaledHeight);
		paramColor.leftMargin = (int)(10 * scaledHeight);
		paramColor.bottomMargin = (int)(10 * scaledHeight);
		paramColor.addRule(RelativeLayout.LEFT_OF,R.id.rowEdit);
		paramColor.addRule(RelativeLayout.BELOW,R.id.rowCategory);
		holder.colorButton.setLayoutParams(paramColor);
		// Edit button
		LayoutParams paramEdit = new LayoutParams((int)(75 * scaledWidth), (int)(75 * scaledWidth));
		paramEdit.topMargin = (int)(10 * scaledHeight);
		paramEdit.leftMargin = (int)(10 * scaledHeight);
		paramEdit.addRule(RelativeLayout.LEFT_OF,R.id.rowDelete);
		paramEdit.addRule(RelativeLayout.BELOW,R.id.rowCategory);
		holder.editButton.setLayoutParams(paramEdit);
		holder.editButton.setBackgroundColor(Color.LTGRAY);
		// Delete button
		LayoutParams paramDelete = new LayoutParams((int)(75 * scaledWidth), (int)(75 * scaledWidth));
		paramDelete.topMargin = (int)(10 * scaledHeight);
		paramDelete.leftMargin = (int)(10 * scaledHeight);
		paramDelete.addRule(RelativeLayout.LEFT_OF,R.id.rowAdd);
		paramDelete.addRule(RelativeLayout.BELOW,R.id.rowCategory);
		holder.deleteButton.setLayoutParams(paramDelete);
		holder.deleteButton.setBackgroundColor(Color.LTGRAY);
		holder.deleteButton.setVisibility(View.VISIBLE);
		// Add button
		LayoutParams paramAdd = new LayoutParams((int)(75 * scaledWidth), (int)(75 * scaledWidth));
		paramAdd.topMargin = (int)(10 * scaledHeight);
		paramAdd.leftMargin = (int)(10 * scaledHeight);
		paramAdd.rightMargin = (int)(10 * scaledHeight);
		// Controls are chained right to left below the name: add against the parent's right edge,
		// then delete, edit, color, and the icon controls, each placed to the left of the previous
		// one.
		paramAdd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramAdd.addRule(RelativeLayout.BELOW,R.id.rowCategory);
		holder.addButton.setLayoutParams(paramAdd);
		holder.addButton.setBackgroundColor(Color.LTGRAY);
		holder.addButton.setVisibility(View.VISIBLE);
		// Hide color and icon for Czech
		if (language.equals("cs")) {
			// GONE rather than INVISIBLE, so these controls take no space; getView never makes
			// them visible again for this language.
			holder.colorButton.setVisibility(View.GONE);
			holder.iconImage.setVisibility(View.GONE);
			holder.pickIconButton.setVisibility(View.GONE);
		}
	}

	//--------------------------------------------------------------------------------------------------------------
	public void showEditDialog(String action, final int position, String oldValue) {
		//--------------------------------------------------------------------------------------------------------------
		// Show edit dialog
		AlertDialog.Builder builder;
		AlertDialog alertDialog;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.edit, null);
		final EditText input = (EditText) layout.findViewById(R.id.editText);
		// Text size follows the adjusted width scale: with scaledWidth 1.95 it is 62.4 pixels.
		float adjustedTextSize = 32 * scaledWidth;
		input.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedTextSize);
		// The flags are distinct bits, so adding them equals combining them: plain text with
		// sentence capitalization.
		input.setRawInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// No full-screen extract editor in landscape, and the enter key shows Done.
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI + EditorInfo.IME_ACTION_DONE);
		// Landscape with a small height scale gets a shorter field so the dialog fits:
		// scaledHeight 0.8 gives 84 pixels instead of 128.
		if (orientation.equals("P")) {
			input.setHeight((int)( 160 * scaledHeight));
		} else if (scaledHeight < 0.9) {
			input.setHeight((int)( 105 * scaledHeight));
		} else {
			input.setHeight((int)( 160 * scaledHeight));
		}
		// Width is a fixed 600 pixels, not scaled.
		input.setWidth(600);
		// Allocate builder
		builder = new AlertDialog.Builder(context);
		alertDialog = builder.create();
		alertDialog.setView(layout);
		// Touching outside does not close the dialog, so a tap beside it cannot discard the typed
		// text.
		alertDialog.setCanceledOnTouchOutside(false); 
		// Show dialog content based on action("EDIT","ADD")
		if (action.equals("EDIT")) {
			alertDialog.setTitle(editTitle);
			input.setText(oldValue);
			// Places the cursor after the old name so typing continues at its end.
			input.setSelection(oldValue.length());
		} else {
			alertDialog.setTitle(addTitle);
			input.setText("");
		}
		// Define listener for affirmative button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// An edit stores the text as entered, even when empty, and marks the row "U"; an
				// add with empty text creates no row.
				String newValue = input.getText().toString();
 				// Edit
				if (action.equals("EDIT")) {
 					((Category)items.get(position)).setName(newValue);
 					((Category)items.get(position)).setStatus("U");
 					// Add
				} else {
					if (newValue.length() != 0) {
						Category newCategory = new Category();
						// A new row starts with id 0 and no color, and copies the profile id of the
						// row it was added from, so it stays in the same profile.
						newCategory.setId(0);
						newCategory.setProfileId(((Category)getItem(position)).getProfileId());
						newCategory.setName(newValue);
						newCategory.setButtonColor("");
						// Inserted right after the row whose add button was tapped: from index 2
						// the new row lands at index 3 and shows number 4.
						insert(newCategory, position+1);
						CategoriesList.defaultCategoryCreated = true;
					}
				}
				// Refresh list and mark changes
				notifyDataSetChanged(); 
				// The flag is raised even when an empty add created nothing or the name was left
				// unchanged.
				CategoriesList.hasUnsavedChanges = true;
				// The window was told to show the keyboard, so it is hidden explicitly when the
				// dialog closes.
				inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		// Define listener for negative button
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,cancelText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		// Allow typing in field
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Show dialog
		alertDialog.show();
		// Enlarge buttons
		TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		TextView negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		// The buttons exist only once the dialog is shown, hence the lookup after show and the
		// null check before resizing.
		if (positiveButton != null && negativeButton != null) {
			positiveButton.setTextSize(18);
			negativeButton.setTextSize(18);
		}
	}


	//--------------------------------------------------------------------------------------------------------------
	public void showColorPicker(final int position, String selectedColor) {
		//--------------------------------------------------------------------------------------------------------------
		// Initialize dialog and layout objects
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.colorgrid, null);
		final GridView gridview = (GridView) layout.findViewById(R.id.colorgrid);
		// The grid adapter receives the current color string, which is "" when the row had no
		// accepted color.
		gridview.setAdapter(new ColorGridAdapter(context,selectedColor));
		// Determine column width of grid depending on screen size
		float width;
		// Column and dialog widths use the raw scaleWidth without the screen factor: above 7
		// inches 75 per column in a 645-wide window, otherwise 85 in 748, both times scaleWidth.
		if (screenInches > 7) {
			width = 75 * scaleWidth;
		} else {
			width = 85 * scaleWidth;
		}
		gridview.setColumnWidth((int)width);
		// Allocate alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(selectTitle);
		builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int id) {
				dialogInterface.cancel();
			}
		});
		// Allow removal of color
		builder.setNeutralButton(removeText, new DialogInterface.OnClickListener() {
			// Remove clears the color to "", which getView shows as gray, and marks the row "U".
			public void onClick(DialogInterface dialogInterface, int id) {
				((Category)items.get(position)).setButtonColor("");
				((Category)items.get(position)).setStatus("U");
				notifyDataSetChanged();
				CategoriesList.hasUnsavedChanges = true;
				dialogInterface.cancel();

			}
		});
		// The dialog is created before the grid listener is set so that the listener can dismiss
		// it after a pick.
		final AlertDialog dialog = builder.create();
		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position2, long id2) {
				// The grid item's string form becomes the stored color; getView later uses it only
				// if it has seven characters and starts with '#'.
				String newValue = parent.getItemAtPosition(position2).toString();
				((Category)items.get(position)).setButtonColor(newValue);
				((Category)items.get(position)).setStatus("U");
				notifyDataSetChanged();
				CategoriesList.hasUnsavedChanges = true;
				dialog.dismiss();
			}
		});
		dialog.setView(layout);
		dialog.show();
		// Enlarge buttons
		TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		TextView neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		// Looked up after show, when the dialog has created its buttons.
		negativeButton.setTextSize(18);
		neutralButton.setTextSize(18);
		// Set width of dialog depending on screen size
		if (screenInches > 7) {
			dialog.getWindow().setLayout((int)(scaleWidth * 645), LayoutParams.WRAP_CONTENT);
		} else {
			dialog.getWindow().setLayout((int)(scaleWidth * 748), LayoutParams.WRAP_CONTENT);
		}
	}

	//--------------------------------------------------------------------------------------------------------------
	public void showDeleteDialog(String pAction, final int position, String pValue) {
		//--------------------------------------------------------------------------------------------------------------
		// Allocate builder
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// Add text view with padding to set text size dynamically based on screen size
		TextView text = new TextView(context); 
		// The "CAT" marker in the message is replaced with the category name.
		text.setText(deleteMessage.replace("CAT",pValue));
		// Same sizing rule as the row's name text: screen inches plus 15 dip, truncated.
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(screenInches + 15 )); 
		text.setPadding(30, 40, 30, 40);
		alertDialog.setTitle(deleteTitle); 
		alertDialog.setView(text);
		alertDialog.setCanceledOnTouchOutside(false); 
		// Define listener for affirmative button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Ok", new DialogInterface.OnClickListener() {
			// The id is recorded before the row is removed, since afterwards getItem(position)
			// would return the following row; a row added in this session carries id 0 from the
			// add path, so 0 is recorded for it.
			public void onClick(DialogInterface dialog,int which) {
				// Add ID of category to be removed to list
				removedIds.add(((Category) getItem(position)).getId());
				// Remove an existing category 
				remove((Category) getItem(position));
				// Refresh list and mark changes
				notifyDataSetChanged();
				CategoriesList.hasUnsavedChanges = true;
			}
		});
		// Define listener for negative button
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,cancelText, new DialogInterface.OnClickListener() {
			// Cancel leaves the list unchanged; the dialog closes on its own.
			public void onClick(DialogInterface dialog,int which) {
			}
		});
		// Show dialog
		alertDialog.show();
		// Enlarge buttons
		TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		TextView negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (positiveButton != null && negativeButton != null) {
			positiveButton.setTextSize(18);
			negativeButton.setTextSize(18);
		}
	}

	//--------------------------------------------------------------------------------------------------------------
	public void showMoveDialog(final int position) {
		//--------------------------------------------------------------------------------------------------------------
		AlertDialog moveDialog = new AlertDialog.Builder(context).create();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.movecategory, null);
		// Labels read "1: name", "2: name" and so on in current order, so a tapped grid position
		// equals a list index.
		String[] buttonArray = new String[items.size()];
		int i;
		for (i = 0; i < items.size(); i++){
			buttonArray[i] = (i + 1) + ": " + ((Category) items.get(i)).getName();
		}
		TextListAdapter adapter = new TextListAdapter(context,buttonArray,screenInches);
		GridView gridView = (GridView) layout.findViewById(R.id.movecategory);
		gridView.setAdapter(adapter);
		// Column widths of 80, 100 or 120 dp are turned into pixels with rounding: at density 2.0,
		// 100 dp gives (int)200.5 = 200.
		if (screenInches < 6){
			gridView.setColumnWidth((int) (80 * context.getResources().getDisplayMetrics().density + 0.5f));
		} else if (screenInches < 9){
			gridView.setColumnWidth((int) (100 * context.getResources().getDisplayMetrics().density + 0.5f));
		} else {
			gridView.setColumnWidth((int) (120 * context.getResources().getDisplayMetrics().density + 0.5f));
		}
		moveDialog.setView(layout);
		moveDialog.setTitle(moveTitle);
		moveDialog.setCanceledOnTouchOutside(false);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int targetPosition, long id) {
				// The row is removed first and then inserted at the tapped index of the shortened
				// list: with five rows, moving index 1 to target 4 leaves it last, and moving
				// index 4 to target 0 puts it first.
				Category moveCategory = (Category) getItem(position);
				remove((Category) getItem(position));
				insert(moveCategory,targetPosition);
				// Refresh list and mark changes
				notifyDataSetChanged();
				CategoriesList.hasUnsavedChanges = true;
				// Also raises defaultCategoryCreated, as the add path does.
				CategoriesList.defaultCategoryCreated = true;
				moveDialog.cancel();
			}
		});
		//Define listener for cancel button
		moveDialog.setButton(DialogInterface.BUTTON_NEGATIVE,cancelText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
			}
		});
		moveDialog.show();
		TextView negativeButton = moveDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		// The button exists only after show, hence the lookup here and the null check.
		if (negativeButton != null) {
			negativeButton.setTextSize(18);
		}
	}

	//--------------------------------------------------------------------------------------------------------------
	public void showIconPicker(final int position, final String selectedLabel) {
		//--------------------------------------------------------------------------------------------------------------
		// Read symbol list from assets
		final AlertDialog iconPickerDialog;
		final ArrayList<IconItem> symbolList = new ArrayList<IconItem>();
		// Each line is split on commas and its first three fields form one IconItem; a read
		// failure is printed and leaves only the lines read so far, none if the file could not be
		// opened.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets()
					.open(SpeechHelper.getSymbolInfoFile(language))));
	 		String line;
			while ((line = reader.readLine()) != null) {
				String[] words = line.split(",");
				IconItem newItem = new IconItem(words[0],words[1],words[2]);    
				symbolList.add(newItem);
			}
			reader.close();
		} catch (IOException e) {
			// Show stack trace
			e.printStackTrace();
		}
		// Allocate builder
		iconPickerDialog = new AlertDialog.Builder(context).create();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.symbolpicker, null);
		RecyclerView symbolRecycler = (RecyclerView) layout.findViewById(R.id.symbolRecycler);
		// Determine number of columns based on screen size
		int columns;
		// Five columns above 7 inches, four otherwise.
		if (screenInches > 7) {
			columns = 5;
		} else {
			columns = 4;
		}
		symbolRecycler.setLayoutManager(new GridLayoutManager(context,columns));
		// Create adapter and attach to view
		final SymbolListAdapter symbolAdapter = new SymbolListAdapter(context,symbolList,screenInches);
		symbolRecycler.setAdapter(symbolAdapter);
		final SearchView searchView = (SearchView) layout.findViewById(R.id.searchView);
		// Clear search focus when an icon is already set
		if (!selectedLabel.isEmpty()) {
			searchView.clearFocus();
		}
		//Set up search bar
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				// Only clears focus; returning false leaves the submit to SearchView's default
				// handling.
				return false;
			}
			public boolean onQueryTextChange(String newText) {
				symbolAdapter.filter(newText);
				// Each change of the query filters the grid again; returning true marks it
				// handled.
				return true;
			}
		});
		//Set up onItemClickListener for SymbolListAdapter
		symbolAdapter.setOnItemClickListener(new SymbolListAdapter.OnItemClickListener(){
			@Override
			public void onItemClick(int pos, View v) {
				// Icon file name is the symbol file name with .png extension
				String fileName = symbolList.get(pos).fileName+".png";
				((Category)items.get(position)).setExtra2(fileName);
				((Category)items.get(position)).setStatus("U");
				// getView loads the row icon from extra2, so this refresh shows the new icon at
				// once.
				notifyDataSetChanged();
				CategoriesList.hasUnsavedChanges = true;
				// Close keyboard and dialog
				InputMethodManager inputManager = (InputMethodManager) context.
						getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard may still be up from the search field, so it is hidden before the
				// dialog closes.
				if(inputManager != null) {
					inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				}
				iconPickerDialog.dismiss();
			}
		});
		iconPickerDialog.setView(layout);
		iconPickerDialog.setTitle(iconTitle);
		iconPickerDialog.setCanceledOnTouchOutside(false);
		//Define listener for cancel button
		iconPickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {}
		});
		//Define listener for remove icon button
		iconPickerDialog.setButton(AlertDialog.BUTTON_NEUTRAL, removeText, new DialogInterface.OnClickListener() {
			// Remove clears extra2, so on the next bind the row shows the pick button again.
			public void onClick(DialogInterface dialog,int which) {
				((Category)items.get(position)).setExtra2("");
				((Category)items.get(position)).setStatus("U");
				notifyDataSetChanged();
				CategoriesList.hasUnsavedChanges = true;
				iconPickerDialog.dismiss();
			}
		});
		iconPickerDialog.show();
		TextView negative = iconPickerDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		TextView neutral = iconPickerDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		if (negative != null) {
			negative.setTextSize(18);
			neutral.setTextSize(18);
		}
		// In portrait the height is 1000 times the raw height scale, e.g. 1500 pixels at scale
		// 1.5; in landscape the dialog keeps its default size.
		if (orientation.equals("P")) {
			iconPickerDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,(int)(scaleHeight * 1000));
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	class  ViewHolder {
		//-----------------------------------------------------------------------------------------------------------------
		Button numberButton;
		/**
		 * Views found once when a row is inflated, so each rebind reuses them without searching
		 * the layout again.
		 */
		TextView nameText;
		ImageButton colorButton;
		ImageButton pickIconButton;
		ImageButton iconImage;
		ImageButton editButton;
		ImageButton deleteButton;
		ImageButton addButton;
	}
}
