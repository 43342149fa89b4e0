/*
 * Shows an editable list of phrases, with one row per index across five parallel lists (phrase,
 * tag, color, image, sound), and opens dialogs to edit, add, delete, move, color or attach an icon
 * to each entry. getView binds each row, styling newly inflated rows once through styleRow, and
 * wires every row button to a dialog method with that row's position and values captured at bind
 * time. Each dialog that changes data mutates the shared lists in place, calls
 * notifyDataSetChanged so rows are rebound, and sets PhrasesList.modified. Labels come from
 * loadStrings according to the stored app language, while the full-version flag and phrase limit
 * are read from default shared preferences in the constructor.
 */
package nl.norverio.speechassistant;

import app.buttons.SpeechHelper;
import app.buttons.ColorGridAdapter;
import app.buttons.IconLoader;
import app.buttons.TextListAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The adapter's own item list is phrases, so its count follows phrases.size(). The four other
 * lists must hold an entry at every index that phrases does, because getView and the dialogs index
 * all five with the same position.
 */
public class PhraseListAdapter extends ArrayAdapter {

	/**
	 * Overwritten in the constructor by the "fullversion" preference. When false, tags are cleared
	 * on save, the tag field is disabled, and the color and image buttons show a lock message
	 * instead of a picker.
	 */
	private boolean fullVersion = false;   //true if full version

	/**
	 * Localized dialog texts; loadStrings assigns all fourteen before any row or dialog uses them.
	 */
	private String editTitle;
	private String addTitle;
	private String deleteTitle;
	private String moveTitle;
	private String cancelLabel;
	private String fieldLabel;
	private String maxPhrasesMessage;
	private String maxPhrasesSuffix;
	private String fullVersionHint;
	private String colorPickerTitle;
	private String imagePickerTitle;
	private String clearLabel;
	private String colorLockMessage;
	private String imageLockMessage;

	private SharedPreferences prefs;
	/**
	 * Code from the "apptaal" preference. Besides choosing the strings, it selects the symbol
	 * asset file, and the value "cs" hides the tag field, the color button and the image slot.
	 */
	private String language;
	/**
	 * Raw scale preferences, and below them the same values multiplied by the screen-size factor
	 * in styleRow. The color picker uses the raw factors, while rows and the edit dialog use the
	 * multiplied ones.
	 */
	private float scaledWidthFactor;
	private float scaledHeightFactor;
	private float scaledWidth;
	private float scaledHeight;
	/**
	 * Screen diagonal from preferences, default 1. It stays 0 until styleRow first runs, and the
	 * dialogs size their text and choose their layouts from it.
	 */
	private float screenInches;
	/**
	 * "L" in landscape and "P" otherwise; set in styleRow and read by the edit and image dialogs.
	 */
	private String orientation;
	/**
	 * Display density, used to turn dp values into pixels in the edit dialog.
	 */
	private float density;
	/**
	 * Read once in the constructor. The value "RE" makes the phrase field multi-line; any other
	 * value gives a single line with a Done key.
	 */
	private String returnKeyAction;
	
	/**
	 * Used to hide the keyboard when the edit dialog closes.
	 */
	private InputMethodManager inputMethodManager;
	
	private final Context context;
    /**
     * These five lists are the caller's own objects, not copies, so every change made here is seen
     * by the caller.
     */
    private final ArrayList phrases;		//the list of phrases
    private final ArrayList tags;			//the optional tag for each phrase (full version only)
    private final ArrayList colors;			//optional background color for each phrase
    private final ArrayList images;         //optional button icon image for each phrase
    private final ArrayList sounds;         //optional sound for each phrase

    /**
     * The initializer is replaced in the constructor by the "maxphrases" preference, whose default
     * is 50.
     */
    private int maxPhrases = 100;

    /**
     * Preferences and strings are read only here, so later changes to language, version or limit
     * take effect only in a new adapter.
     */
    public PhraseListAdapter(Context context, ArrayList phrases, ArrayList tags, ArrayList colors, ArrayList images, ArrayList sounds) {
        // Passing phrases as the backing list makes getCount and getItem follow it.
        super(context, R.layout.phrase_list_adapter, phrases);
        this.context = context;
        this.phrases = phrases;
        this.tags = tags;
        this.colors = colors;
        this.images = images;
        this.sounds = sounds;

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		fullVersion = prefs.getBoolean("fullversion", false);
		maxPhrases = prefs.getInt("maxphrases", 50);
		returnKeyAction = prefs.getString("returnkeyaction","DN");

		// Must come after prefs is assigned, because loadStrings reads the language from it.
		loadStrings();
	}
	
	private void loadStrings()
	{
		// Any code other than the six listed, including the "xxx" default used when the preference
		// is missing, falls through to the English branch.
		language = prefs.getString("apptaal","xxx");

		// Each branch assigns the same fourteen fields, so a new language branch has to assign
		// every one of them.
		if (language.equals("nl")) {
			editTitle = context.getString(R.string.dialog_title_edit_nl);
			deleteTitle = context.getString(R.string.dialog_title_delete_nl);
			addTitle = context.getString(R.string.dialog_title_add_nl);
			moveTitle = context.getString(R.string.dialog_title_move_nl);
			cancelLabel = context.getString(R.string.dialog_clear_cancel_nl);
			fieldLabel = context.getString(R.string.dialog_edit_label_nl);
			maxPhrasesMessage = context.getString(R.string.dialog_content_maxphrases_nl);
			maxPhrasesSuffix = context.getString(R.string.dialog_content_maxphrases_suffix_nl);
			colorPickerTitle = context.getString(R.string.dialog_title_color_picker_nl);
			imagePickerTitle = context.getString(R.string.dialog_title_image_picker_nl);
			clearLabel = context.getString(R.string.dialog_clear_button_nl);
			fullVersionHint = context.getString(R.string.dialog_edit_tag_hint_nl);
			colorLockMessage = context.getString(R.string.dialog_content_colorlock_nl);
			imageLockMessage = context.getString(R.string.dialog_content_imagelock_nl);
		}
		else if (language.equals("es")) {
			editTitle = context.getString(R.string.dialog_title_edit_es);
			deleteTitle = context.getString(R.string.dialog_title_delete_es);
			addTitle = context.getString(R.string.dialog_title_add_es);
			moveTitle = context.getString(R.string.dialog_title_move_es);
			cancelLabel = context.getString(R.string.dialog_clear_cancel_es);
			fieldLabel = context.getString(R.string.dialog_edit_label_es);
			maxPhrasesMessage = context.getString(R.string.dialog_content_maxphrases_es);
			maxPhrasesSuffix = context.getString(R.string.dialog_content_maxphrases_suffix_es);
			colorPickerTitle = context.getString(R.string.dialog_title_color_picker_es);
			imagePickerTitle = context.getString(R.string.dialog_title_image_picker_es);
			clearLabel = context.getString(R.string.dialog_clear_button_es);
			fullVersionHint = context.getString(R.string.dialog_edit_tag_hint_es);
			colorLockMessage = context.getString(R.string.dialog_content_colorlock_es);
			imageLockMessage = context.getString(R.string.dialog_content_imagelock_es);
		}
		else if (language.equals("de")) {
			editTitle = context.getString(R.string.dialog_title_edit_de);
			deleteTitle = context.getString(R.string.dialog_title_delete_de);
			addTitle = context.getString(R.string.dialog_title_add_de);
			moveTitle = context.getString(R.string.dialog_title_move_de);
			cancelLabel = context.getString(R.string.dialog_clear_cancel_de);
			fieldLabel = context.getString(R.string.dialog_edit_label_de);
			maxPhrasesMessage = context.getString(R.string.dialog_content_maxphrases_de);
			maxPhrasesSuffix = context.getString(R.string.dialog_content_maxphrases_suffix_de);
			colorPickerTitle = context.getString(R.string.dialog_title_color_picker_de);
			imagePickerTitle = context.getString(R.string.dialog_title_image_picker_de);
			clearLabel = context.getString(R.string.dialog_clear_button_de);
			fullVersionHint = context.getString(R.string.dialog_edit_tag_hint_de);
			colorLockMessage = context.getString(R.string.dialog_content_colorlock_de);
			imageLockMessage = context.getString(R.string.dialog_content_imagelock_de);
		}
		else if (language.equals("fr")) {
			editTitle = context.getString(R.string.dialog_title_edit_fr);
			deleteTitle = context.getString(R.string.dialog_title_delete_fr);
			addTitle = context.getString(R.string.dialog_title_add_fr);
			moveTitle = context.getString(R.string.dialog_title_move_fr);
			cancelLabel = context.getString(R.string.dialog_clear_cancel_fr);
			fieldLabel = context.getString(R.string.dialog_edit_label_fr);
			maxPhrasesMessage = context.getString(R.string.dialog_content_maxphrases_fr);
			maxPhrasesSuffix = context.getString(R.string.dialog_content_maxphrases_suffix_fr);
			colorPickerTitle = context.getString(R.string.dialog_title_color_picker_fr);
			imagePickerTitle = context.getString(R.string.dialog_title_image_picker_fr);
			clearLabel = context.getString(R.string.dialog_clear_button_fr);
			fullVersionHint = context.getString(R.string.dialog_edit_tag_hint_fr);
			colorLockMessage = context.getString(R.string.dialog_content_colorlock_fr);
			imageLockMessage = context.getString(R.string.dialog_content_imagelock_fr);
		}
		else if (language.equals("it")) {
			editTitle = context.getString(R.string.dialog_title_edit_it);
			deleteTitle = context.getString(R.string.dialog_title_delete_it);
			addTitle = context.getString(R.string.dialog_title_add_it);
			moveTitle = context.getString(R.string.dialog_title_move_it);
			cancelLabel = context.getString(R.string.dialog_clear_cancel_it);
			fieldLabel = context.getString(R.string.dialog_edit_label_it);
			maxPhrasesMessage = context.getString(R.string.dialog_content_maxphrases_it);
			maxPhrasesSuffix = context.getString(R.string.dialog_content_maxphrases_suffix_it);
			colorPickerTitle = context.getString(R.string.dialog_title_color_picker_it);
			imagePickerTitle = context.getString(R.string.dialog_title_image_picker_it);
			clearLabel = context.getString(R.string.dialog_clear_button_it);
			fullVersionHint = context.getString(R.string.dialog_edit_tag_hint_it);
			colorLockMessage = context.getString(R.string.dialog_content_colorlock_it);
			imageLockMessage = context.getString(R.string.dialog_content_imagelock_it);
		}
		else if (language.equals("pt")) {
			editTitle = context.getString(R.string.dialog_title_edit_pt);
			deleteTitle = context.getString(R.string.dialog_title_delete_pt);
			addTitle = context.getString(R.string.dialog_title_add_pt);
			moveTitle = context.getString(R.string.dialog_title_move_pt);
			cancelLabel = context.getString(R.string.dialog_clear_cancel_pt);
			fieldLabel = context.getString(R.string.dialog_edit_label_pt);
			maxPhrasesMessage = context.getString(R.string.dialog_content_maxphrases_pt);
			maxPhrasesSuffix = context.getString(R.string.dialog_content_maxphrases_suffix_pt);
			colorPickerTitle = context.getString(R.string.dialog_title_color_picker_pt);
			imagePickerTitle = context.getString(R.string.dialog_title_image_picker_pt);
			clearLabel = context.getString(R.string.dialog_clear_button_pt);
			fullVersionHint = context.getString(R.string.dialog_edit_tag_hint_pt);
			colorLockMessage = context.getString(R.string.dialog_content_colorlock_pt);
			imageLockMessage = context.getString(R.string.dialog_content_imagelock_pt);
		}
		else if (language.equals("cs")) {
			editTitle = context.getString(R.string.dialog_title_edit_cs);
			deleteTitle = context.getString(R.string.dialog_title_delete_cs);
			addTitle = context.getString(R.string.dialog_title_add_cs);
			moveTitle = context.getString(R.string.dialog_title_move_cs);
			cancelLabel = context.getString(R.string.dialog_clear_cancel_cs);
			fieldLabel = context.getString(R.string.dialog_edit_label_cs);
			maxPhrasesMessage = context.getString(R.string.dialog_content_maxphrases_cs);
			maxPhrasesSuffix = context.getString(R.string.dialog_content_maxphrases_suffix_cs);
			colorPickerTitle = context.getString(R.string.dialog_title_color_picker_cs);
			imagePickerTitle = context.getString(R.string.dialog_title_image_picker_cs);
			clearLabel = context.getString(R.string.dialog_clear_button_cs);
			fullVersionHint = context.getString(R.string.dialog_edit_tag_hint_cs);
			colorLockMessage = context.getString(R.string.dialog_content_colorlock_cs);
			imageLockMessage = context.getString(R.string.dialog_content_imagelock_cs);
		}
		else {
			editTitle = context.getString(R.string.dialog_title_edit_en);
			deleteTitle = context.getString(R.string.dialog_title_delete_en);
			addTitle = context.getString(R.string.dialog_title_add_en);
			moveTitle = context.getString(R.string.dialog_title_move_en);
			cancelLabel = context.getString(R.string.dialog_clear_cancel_en);
			fieldLabel = context.getString(R.string.dialog_edit_label_en);
			maxPhrasesMessage = context.getString(R.string.dialog_content_maxphrases_en);
			maxPhrasesSuffix = context.getString(R.string.dialog_content_maxphrases_suffix_en);
			colorPickerTitle = context.getString(R.string.dialog_title_color_picker_en);
			imagePickerTitle = context.getString(R.string.dialog_title_image_picker_en);
			clearLabel = context.getString(R.string.dialog_clear_button_en);
			fullVersionHint = context.getString(R.string.dialog_edit_tag_hint_en);
			colorLockMessage = context.getString(R.string.dialog_content_colorlock_en);
			imageLockMessage = context.getString(R.string.dialog_content_imagelock_en);
		}
	}

    /**
     * Caches a row's child views so a recycled row can be rebound without findViewById. It is
     * stored in the row's tag.
     */
    static class ViewHolder {
        Button numberButton;
		TextView phraseText;
		ImageButton colorButton;
		ImageButton imageAddButton;
		ImageButton imageButton;
		ImageButton editButton;
		ImageButton deleteButton;
		ImageButton addButton;
    }

    /**
     * New rows are inflated, cached in a ViewHolder and styled once, while recycled rows reuse
     * their holder and their earlier styling. Text, color, icon slot and every click listener are
     * set on each call, so the listeners always capture the values of the position now shown.
     */
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        View phraseListView;
        final ViewHolder viewHolder;

        // A null rowView means the list has no recycled row to reuse.
        if (rowView == null) {
        	//rowView is not yet populated, so do it!
		    LayoutInflater inflater = LayoutInflater.from(parent.getContext());   //get the layout inflater with a useful context
		    // Passing no parent returns the view unattached; the list attaches the returned row
		    // itself.
		    phraseListView = inflater.inflate(R.layout.phrase_list_adapter, null); 

            // cache view fields into the holder
            viewHolder = new ViewHolder();
    		// Every id looked up here must exist in phrase_list_adapter, because the holder's
    		// fields are used later without null checks.
    		viewHolder.numberButton = (Button) phraseListView.findViewById(R.id.button_number);
    		viewHolder.phraseText = (TextView) phraseListView.findViewById(R.id.text_phrase);
            viewHolder.colorButton = (ImageButton) phraseListView.findViewById(R.id.button_color);
            viewHolder.imageAddButton = (ImageButton) phraseListView.findViewById(R.id.button_image_add);
            viewHolder.imageButton = (ImageButton) phraseListView.findViewById(R.id.button_image);
            viewHolder.editButton = (ImageButton) phraseListView.findViewById(R.id.button_edit);
            viewHolder.deleteButton = (ImageButton) phraseListView.findViewById(R.id.button_delete);
            viewHolder.addButton = (ImageButton) phraseListView.findViewById(R.id.button_add);

            // associate the holder with the view for later lookup
            phraseListView.setTag(viewHolder);

            //This is a new one, so we need to set styles for all elements.
            styleRow(viewHolder, position);
        }
        else {
        	//rowView is already populated, so just get out the tag with the viewHolder
	    	phraseListView = rowView;
			// Recycled rows keep the sizes styleRow gave them when first inflated, so a change in
			// scale preferences shows only on newly inflated rows.
			viewHolder = (ViewHolder) rowView.getTag();
        }

        //We have to do these things anyway 
        final String phrase = (String) phrases.get(position);
        // All five lists are read at the same position, so any list shorter than phrases throws
        // IndexOutOfBoundsException here.
        final String tag = (String) tags.get(position);
        final String color = (String) colors.get(position);
        final String image = (String) images.get(position);
        final String sound = (String) sounds.get(position);

		// Numbers are shown from 1, so index 0 reads "1".
		viewHolder.numberButton.setText(Integer.toString(position+1));
		// Example: tag "Home" with phrase "Hello" shows as "[Home] Hello". In the free version, or
		// when the tag is empty, only the phrase appears.
		if (fullVersion == true && ((String) tags.get(position)).length() != 0) {
	        viewHolder.phraseText.setText("[" + (String) tags.get(position) + "] " + (String) phrases.get(position));
		}
		else {
	        viewHolder.phraseText.setText((String) phrases.get(position));
		}
		
        //Fill button with color. If color is empty string then fill with standard button gray
    	if (color.length() == 7 && color.charAt(0) == '#') {
			// Only a seven-character value starting with '#', such as "#FF8800", is parsed. The
			// view tag keeps the color for the picker to start from; any other value shows as
			// light gray with an empty tag.
			viewHolder.colorButton.setBackgroundColor(Color.parseColor(color));
	        viewHolder.colorButton.setTag(R.id.tag_color, color);
    	}
    	else  {
			viewHolder.colorButton.setBackgroundColor(Color.LTGRAY);
	        viewHolder.colorButton.setTag(R.id.tag_color, "");
    	}
        // The add-image button always keeps the light gray background.
        viewHolder.imageAddButton.setBackgroundColor(Color.LTGRAY);
    	// imageButton and imageAddButton share the same layout slot and exactly one of them is
    	// visible. INVISIBLE rather than GONE keeps the slot's space reserved. In Czech styleRow has
    	// hidden both, and they stay hidden.
    	if (language.equals("cs")) {
    	}
    	else if (!image.isEmpty()) {
			// A stored image name loads its icon onto the image button, which then takes the
			// shared slot.
			IconLoader.setButtonIcon(context, image, viewHolder.imageButton);
	        viewHolder.imageButton.setVisibility(View.VISIBLE);
	        viewHolder.imageAddButton.setVisibility(View.INVISIBLE);
    	}
    	else {
	        viewHolder.imageAddButton.setVisibility(View.VISIBLE);
	        viewHolder.imageButton.setVisibility(View.INVISIBLE);
    	}

    	//Anonymous listener to listen for clicks on ListView elements
		viewHolder.phraseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// Tapping the text opens the same edit dialog as the edit button, using the values
        		// captured when this row was bound.
        		showEditDialog("EDIT", position, phrase, tag, color, image, sound);
            }
        });

		viewHolder.numberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// The number button opens the move dialog for this row.
        		showMoveDialog(position, phrase, tag, color, image, sound);
            }
        });

		viewHolder.colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		if (fullVersion == true) {
        			// The current color is read from the button's tag, so the picker starts from
        			// the color shown, or from an empty string when none is set.
        			showColorPicker(position, (String) viewHolder.colorButton.getTag(R.id.tag_color));
        		}
        		else {
        			//free version doesn't have color picker
				    SpeechHelper.showInfoDialog(context,16,screenInches,colorLockMessage,"");
        		}
            }
        });

		viewHolder.imageAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		if (fullVersion == true) {
            		// Both icon buttons open the same picker. The captured image name decides
            		// whether the search field starts without focus.
            		showImagePicker(position, image);
        		}
        		else {
    			    SpeechHelper.showInfoDialog(context,16,screenInches,imageLockMessage,"");
        		}
            }
        });

		viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		if (fullVersion == true) {
            		showImagePicker(position, image);
        		}
        		else {
    			    SpeechHelper.showInfoDialog(context,16,screenInches,imageLockMessage,"");
        		}
            }
        });
		
		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// Delete asks for confirmation before the row is removed from all five lists.
        		showDeleteDialog("DELETE", position, phrase);
            }
        });
		 
		viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked before the dialog opens, so at the limit only the limit
                // message appears.
                if (!refuseAdd()) {
    				showEditDialog("ADD", position, phrase, tag, color, image, sound);
            	}
            }
        });

		viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		showEditDialog("EDIT", position, phrase, tag, color, image, sound);
            }
        });

		return phraseListView;
    }
    
    /**
     * Adding is refused, with the limit's message, once the list holds maxPhrases or more. The
     * main screen's SAVE asks it too.
     */
    public boolean refuseAdd() {
        // Example: with maxPhrases 50 and 50 phrases the add is refused, and the "100" inside the
        // stored message is replaced by "50". The free version also appends the suffix text.
        if (phrases.size() >= maxPhrases) {
            String message = "";
            if (fullVersion == false) {
                message = maxPhrasesMessage.replace("100", Integer.toString(maxPhrases)) + " " + maxPhrasesSuffix + ".";
            }
            else {
                message = maxPhrasesMessage.replace("100", Integer.toString(maxPhrases)) + ".";
            }
            // Reads the screen size from preferences rather than from the screenInches field,
            // which stays 0 until styleRow has run.
            SpeechHelper.showInfoDialog(context,15,prefs.getFloat("screeninches", 1),message,addTitle);
            return true;
        }
        return false;
    }

    /**
     * Sizes and positions every child of a row from the scale preferences and the screen size, and
     * refreshes the orientation, scale, screenInches and density fields the dialogs read later.
     * Row buttons are chained from the right, all below the phrase text: add at the parent's right
     * edge, then delete, edit, color and finally the image slot.
     */
    public void styleRow(ViewHolder viewHolder, int position) {
	    //Scale the components for all screen sizes
	    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	orientation = "L";
	    }
	    else {  	    	
	    	orientation = "P";
	    }
	    scaledWidthFactor = prefs.getFloat("scalewidth", 1);
	    scaledHeightFactor = prefs.getFloat("scaleheight", 1);
	    screenInches = prefs.getFloat("screeninches", 1);
	    
	    density = context.getResources().getDisplayMetrics().density;
	    
	    float factor;
	    // Smaller screens get larger factors. Example: screenInches 5.0 falls in the 4.0 to 6.0
	    // band, so the factor is 1.3; with scalewidth 1.0, scaledWidth is 1.3 and each 75 px
	    // button becomes (int) 97.5 = 97 px.
	    if (screenInches < 4.0f) {factor = 1.4f;} else if (screenInches < 6.0f) {factor = 1.3f;} else if (screenInches < 6.5f) {factor = 1.1f;} else if (screenInches < 7.5f) {factor = 1.05f;} else if (screenInches < 9.0f) {factor = 0.92f;} else {factor = 0.85f;} 
	    scaledWidth	= scaledWidthFactor * factor;
		scaledHeight = scaledHeightFactor * factor;
		
		// Square buttons use the width scale for both sides, so they stay square when the width
		// and height scales differ.
		LayoutParams lp = new LayoutParams(
				(int) (75 * scaledWidth),(int) (75 * scaledWidth));  	//must be scaledWidth
		lp.topMargin = (int) (10 * scaledHeight);
		lp.leftMargin = (int) (10 * scaledWidth);
		viewHolder.numberButton.setLayoutParams(lp);
		// The size is in raw pixels, so the number scales with the same factor as its button.
		viewHolder.numberButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scaledWidth);
		viewHolder.numberButton.setTextColor(Color.BLACK);
		viewHolder.numberButton.setBackgroundColor(Color.LTGRAY);

		lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (10 * scaledHeight);
		lp.leftMargin = (int) (10 * scaledWidth);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.button_number);
		viewHolder.phraseText.setLayoutParams(lp);
		// The size is in sp and grows one point per inch: a 5.5-inch screen gives (int) 19.5 = 19
		// sp.
		viewHolder.phraseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 + screenInches));

		lp = new LayoutParams(
			(int) (75 * scaledWidth),(int) (75 * scaledWidth));  	//must be scaledWidth
		lp.topMargin = (int) (10 * scaledHeight);
		lp.bottomMargin = (int) (10 * scaledHeight);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.button_color);     
		lp.addRule(RelativeLayout.BELOW, R.id.text_phrase); 
		// The image and add-image buttons get identical params, so they share one slot left of the
		// color button.
		viewHolder.imageButton.setLayoutParams(lp);
		
		lp = new LayoutParams(
			(int) (75 * scaledWidth),(int) (75 * scaledWidth));	
		lp.topMargin = (int) (10 * scaledHeight);
		lp.bottomMargin = (int) (10 * scaledHeight);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.button_color);     
		lp.addRule(RelativeLayout.BELOW, R.id.text_phrase); 
		viewHolder.imageAddButton.setLayoutParams(lp);
		
		lp = new LayoutParams(
			(int) (75 * scaledWidth),(int) (75 * scaledWidth));
		lp.topMargin = (int) (10 * scaledHeight);
		lp.leftMargin = (int) (10 * scaledHeight);
		lp.bottomMargin = (int) (10 * scaledHeight);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.button_edit);
		lp.addRule(RelativeLayout.BELOW, R.id.text_phrase);
		viewHolder.colorButton.setLayoutParams(lp);
		
		lp = new LayoutParams(
			(int) (75 * scaledWidth),(int) (75 * scaledWidth));
		lp.topMargin = (int) (10 * scaledHeight);
		lp.leftMargin = (int) (10 * scaledHeight);
		lp.bottomMargin = (int) (10 * scaledHeight);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.button_delete);
		lp.addRule(RelativeLayout.BELOW, R.id.text_phrase);
		viewHolder.editButton.setLayoutParams(lp);
		viewHolder.editButton.setBackgroundColor(Color.LTGRAY);
		
		lp = new LayoutParams(
			(int) (75 * scaledWidth),(int) (75 * scaledWidth));
		lp.topMargin = (int) (10 * scaledHeight);
		lp.leftMargin = (int) (10 * scaledHeight);
		lp.bottomMargin = (int) (10 * scaledHeight);    
		lp.addRule(RelativeLayout.LEFT_OF, R.id.button_add);
		lp.addRule(RelativeLayout.BELOW, R.id.text_phrase);
		viewHolder.deleteButton.setLayoutParams(lp);
		viewHolder.deleteButton.setBackgroundColor(Color.LTGRAY);
		// Delete and add are set visible each time a row is styled.
		viewHolder.deleteButton.setVisibility(View.VISIBLE);
		
		lp = new LayoutParams(
			(int) (75 * scaledWidth),(int) (75 * scaledWidth));
		lp.topMargin = (int) (10 * scaledHeight);
		lp.bottomMargin = (int) (10 * scaledHeight);
		lp.leftMargin = (int) (10 * scaledHeight);
		lp.rightMargin = (int) (10 * scaledHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.BELOW, R.id.text_phrase);
		viewHolder.addButton.setLayoutParams(lp);
		viewHolder.addButton.setBackgroundColor(Color.LTGRAY);
		viewHolder.addButton.setVisibility(View.VISIBLE);
		
	    //Czech hack
	    if (language.equals("cs")) {
			// GONE takes the color and image slot out of the layout. getView does not change these
			// buttons' visibility for "cs", so they stay hidden.
			viewHolder.colorButton.setVisibility(View.GONE);
			viewHolder.imageButton.setVisibility(View.GONE);
			viewHolder.imageAddButton.setVisibility(View.GONE); 
	    }
    }
    
    
    /**
     * One dialog serves both modes. "EDIT" fills the fields and replaces the entry at position;
     * any other mode (the add button passes "ADD") starts empty and inserts after that entry. On
     * an edit, the color, image and sound passed in are written back unchanged, while an added
     * entry gets empty ones.
     */
    public void showEditDialog(final String mode, final int position, final String phrase, final String tag, final String color, final String image, final String sound) {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		final View editPhraseView = inflater.inflate(R.layout.edit_phrase_dialog, null);
				
        final EditText phraseInput = (EditText) editPhraseView.findViewById(R.id.input_phrase);
   		// Multi-line input lets the return key insert line breaks. The other branch uses
   		// setRawInputType with IME_ACTION_DONE so the keyboard shows a Done key instead.
   		if (returnKeyAction.equals("RE")) {
   			phraseInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
  			phraseInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
   		}
   		else {
  			phraseInput.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
  			phraseInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
   		}
        // Example: a 7-inch screen gives (int) 22.0 = 22 sp.
        phraseInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (15 + screenInches));

		final TextView fieldLabelText = (TextView) editPhraseView.findViewById(R.id.text_edit_label);
		fieldLabelText.setText(fieldLabel + ":");
		fieldLabelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (15 + screenInches));
 
        final EditText tagInput = (EditText) editPhraseView.findViewById(R.id.input_tag);
        tagInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (15 + screenInches));
        tagInput.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
	 	tagInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
	
	    //Czech hack
	    if (language.equals("cs")) {
			// For "cs" the tag label and tag field are removed from the dialog.
			fieldLabelText.setVisibility(View.GONE);
			tagInput.setVisibility(View.GONE);
	    }

	    if (mode.equals("EDIT")) {
	        phraseInput.setText(phrase);
	        // Places the cursor at the end of the existing text.
	        phraseInput.setSelection(phrase.length());
	        tagInput.setText(tag);
	    }
	    else {
	        phraseInput.setText("");
	    }
	    
	    if (fullVersion == false) {
    		//tag is not allowed for free version - create a fake disabled tag input field
	        tagInput.setEnabled(false);
	        // The disabled field shows the hint in place of a tag. On OK the tag is discarded
	        // anyway, because fullVersion is false.
	        tagInput.setText(fullVersionHint);
	        tagInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (8 + screenInches));
	        // 14 dp in pixels with rounding: density 2.0 gives (int) 28.5 = 28.
	        tagInput.setPadding(0, (int) (14 * density + 0.5f), 0, 0);
	        tagInput.setBackgroundColor(Color.TRANSPARENT);
	        tagInput.setTextColor(Color.parseColor("#808080"));
	    }
	 
    	final AlertDialog editPhraseDialog = new AlertDialog.Builder(context).create();
        editPhraseDialog.setView(editPhraseView);
        // Only the buttons close the dialog; touches outside it are ignored.
        editPhraseDialog.setCanceledOnTouchOutside(false);

	    if (mode.equals("EDIT")) {
		    editPhraseDialog.setTitle(editTitle);
	    }
	    else {
		    editPhraseDialog.setTitle(addTitle);
	    }
	    editPhraseDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Ok", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) {
            	 // Reads the edited text; this local shadows the method's phrase parameter.
            	 String phrase  = phraseInput.getText().toString();			
            	 String tag     = tagInput.getText().toString();  	
            	 // A tag equal to the phrase is dropped, so a row never shows "[Hello] Hello".
            	 if (tag.equals(phrase)) {
            		 tag = "";
            	 }
            	 if (fullVersion == false) {
					tag = "";  								//tag is not allowed for free version
            	 }
	        	 if (mode.equals("EDIT")) {
	                 // An empty phrase leaves the lists unchanged in both modes.
	                 if (phrase.length() != 0) {        
	                     phrases.set(position, phrase);		
	                     tags.set(position, tag);
	                     colors.set(position, color);
	                     images.set(position, image);
	                     sounds.set(position, sound);
	                 }
	        	 }
	        	 else {
	                 if (phrase.length() != 0) {        
	                	 // Inserting at position+1 puts the new entry directly below the tapped
	                	 // row. All five lists get it at the same index, so they stay aligned.
	                	 phrases.add(position+1, phrase);		
	                	 tags.add(position+1, tag);
	                	 colors.add(position+1, "");		//no color if added
	                	 images.add(position+1, "");		//no image if added
	                	 sounds.add(position+1, "");		//no sound if added
	                 }
	        	 }
                 notifyDataSetChanged();						//refresh list to correctly show the (modified) phrase
            	 PhrasesList.modified = true;
            	 // Hides the keyboard through the phrase field's window token as the dialog
            	 // closes.
            	 inputMethodManager.hideSoftInputFromWindow(phraseInput.getWindowToken(), 0);
            	 return; 
	         } 
	    }); 
		editPhraseDialog.setButton(DialogInterface.BUTTON_NEGATIVE,cancelLabel, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) { 
	        	 inputMethodManager.hideSoftInputFromWindow(phraseInput.getWindowToken(), 0);
	        	 return; 
	         } 
	    }); 
	    
	    //Keyboard behaviour depends on orientation and screen size
	    if (orientation.equals("L")) {
		    // Landscape screens under 8.5 inches keep the keyboard hidden; at 8.5 or more it is
		    // shown and the window resizes. Example: a 10-inch tablet in landscape gets the
		    // visible, resizing mode.
		    if (screenInches < 8.5) {
				editPhraseDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	//phones
		    }
		    else {
				editPhraseDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE		//tablet
						 | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		    }
	    }
	    else {
		    // In portrait, screens of 4.5 inches or less keep the default soft input mode.
		    if (screenInches > 4.5) {
		    	editPhraseDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE		//portrait mode
		    															 | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		    }
	    }

    	// AlertDialog creates its buttons only in show(), so their text size can be set only after
    	// this call.
    	editPhraseDialog.show();
    	
    	//Force buttons on Alert dialog to be larger
		TextView positiveButton = editPhraseDialog.getButton(DialogInterface.BUTTON_POSITIVE);
	    TextView negativeButton = editPhraseDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
	    if (positiveButton != null && negativeButton != null) {
	    	positiveButton.setTextSize(18);
	    	negativeButton.setTextSize(18);
	    }

	    //Set width of alert if landscape tablet
	    if (orientation.equals("L") && screenInches > 6.5) editPhraseDialog.getWindow().setLayout((int) (800 * scaledWidth), LayoutParams.WRAP_CONTENT);
	}
    
    
    /**
     * Shows a grid of colors. Tapping one stores its string in colors at position, Clear stores an
     * empty string that getView shows as light gray, and Cancel leaves the list as it was.
     */
    public void showColorPicker(final int position, String color) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		final View colorPickerView = inflater.inflate(R.layout.color_picker_dialog, null);
	    GridView colorGrid = (GridView) colorPickerView.findViewById(R.id.gridview);
	    // The grid adapter receives the current color along with the context.
	    colorGrid.setAdapter(new ColorGridAdapter(context, color));
	    if (screenInches > 7) {
	    	// Column and dialog widths use the raw width preference, not the screen-size factor
	    	// from styleRow.
	    	colorGrid.setColumnWidth((int)(75 * scaledWidthFactor));
	    }
	    else {
	    	colorGrid.setColumnWidth((int)(85 * scaledWidthFactor));
	    }

	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setCancelable(true);
	    builder.setTitle(colorPickerTitle);
	    builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	        }
	    });
	    builder.setNeutralButton(clearLabel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	     	    colors.set(position, "");
                notifyDataSetChanged();					//refresh the screen with absent color
            	PhrasesList.modified = true;
	            dialog.cancel();
	        }
	    });

	    // The dialog is created before the grid listener is set, so the listener can dismiss it.
	    final AlertDialog colorDialog = builder.create();
	    colorGrid.setOnItemClickListener(new OnItemClickListener() {
	        public void onItemClick(AdapterView parent, View v, int pos, long id) {
	            // The grid item's toString is stored as the color value, unchanged.
	            String color = parent.getItemAtPosition(pos).toString();
	     	    colors.set(position, color);
                notifyDataSetChanged();					//refresh the screen with new color
                PhrasesList.modified = true;
                colorDialog.dismiss();
	            return;
	        }
	    });

	    colorDialog.setView(colorPickerView);
	    colorDialog.show();
	
    	//Force buttons on Alert dialog to be larger
		TextView negativeButton = colorDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
	    TextView neutralButton = colorDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
	    // Both buttons were added on the builder, so they exist once the dialog is shown.
	    negativeButton.setTextSize(18);
	    neutralButton.setTextSize(18);
	
	    if (screenInches > 7) {
	    	// The width wraps fewer, narrower columns on screens over 7 inches: 645 px against 748
	    	// px at a width preference of 1.
	    	colorDialog.getWindow().setLayout((int) (645 * scaledWidthFactor), LayoutParams.WRAP_CONTENT);
	    }
	    else {
	    	colorDialog.getWindow().setLayout((int) (748 * scaledWidthFactor), LayoutParams.WRAP_CONTENT);
	    }
    }
    
    /**
     * Shows the phrase for confirmation. OK removes index position from all five lists, so every
     * row below moves up one.
     */
    public void showDeleteDialog(String mode, final int position, String phrase) {
    	final AlertDialog deleteDialog = new AlertDialog.Builder(context).create();

    	TextView messageText = new TextView(context);
    	messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (15 + screenInches));
    	// The width is a fixed 600 px, while the height scales with the screen.
    	messageText.setWidth(600);
    	messageText.setHeight((int) (160 * scaledHeight));
    	// 10 dp in pixels with rounding: density 3.0 gives 30.
    	int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
    	messageText.setPadding(padding,  padding,  padding, padding);
    	messageText.setGravity(Gravity.TOP);
    	messageText.setText(phrase);
    	messageText.setBackgroundColor(Color.WHITE);
    	messageText.setTextColor(0xFF808080);

    	deleteDialog.setTitle(deleteTitle);
    	deleteDialog.setView(messageText);
    	deleteDialog.setCanceledOnTouchOutside(false);
    	deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Ok", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
			    // Every list loses the same index, which keeps the five lists aligned.
			    phrases.remove(position);							//remove the row from the list 
			    tags.remove(position);
			    colors.remove(position);
			    images.remove(position);
			    sounds.remove(position);
			    notifyDataSetChanged();								//rebuild the list with the removed row
            	PhrasesList.modified = true;
    		    return;
    	    } 
    	}); 
    	deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {  	
	        	return;
    	    } 
    	}); 
 
    	deleteDialog.show();
      	
    	//Force buttons on Alert dialog to be larger
  		TextView positiveButton = deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE);
  	    TextView negativeButton = deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
  	    if (positiveButton != null && negativeButton != null) {
  	    	positiveButton.setTextSize(18);
  	    	negativeButton.setTextSize(18);
  	    }

    }
    
    /**
     * Lists every phrase with its number in a grid. Choosing a cell moves the entry from position
     * to that index in all five lists; choosing its own cell only closes the dialog.
     */
    public void showMoveDialog(final int position, final String phrase, final String tag, final String color, final String image, final String sound) {
    	final AlertDialog moveDialog = new AlertDialog.Builder(context).create();
    	
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View moveDialogView = inflater.inflate(R.layout.move_dialog, null);
	    
	    //Build the list of items to show in the grid view
	    String[] rows =  new String[phrases.size()];
		String cell;
		for (int i=0; i<phrases.size(); i++) {
	    	// Example: index 0 with phrase "Hello" becomes "1: Hello", matching the number on its
	    	// row button.
	    	cell = (i+1) + ": " + (String) phrases.get(i);
	    	rows[i] = cell;
	    }

		TextListAdapter adapter = new TextListAdapter(context, rows, screenInches);
		
    	GridView gridview = (GridView) moveDialogView.findViewById(R.id.move_gridview);
    	gridview.setAdapter(adapter);
    	// Column width grows with the screen: 80, 100 or 120 dp, turned into pixels with rounding.
    	if (screenInches < 6) {
    		gridview.setColumnWidth((int) (80 * context.getResources().getDisplayMetrics().density + 0.5f));
    	}
    	else if (screenInches < 9) {
    		gridview.setColumnWidth((int) (100 * context.getResources().getDisplayMetrics().density + 0.5f));
    	}
    	else {
    		gridview.setColumnWidth((int) (120 * context.getResources().getDisplayMetrics().density + 0.5f));
    	}

    	moveDialog.setView(moveDialogView);
    	moveDialog.setTitle(moveTitle);
    	moveDialog.setCanceledOnTouchOutside(false);
    	gridview.setOnItemClickListener(new OnItemClickListener() {
	        public void onItemClick(AdapterView parent, View v, int pos, long id) {
	        	if (position != pos) {
	        		// Removing first and then inserting at pos in the shortened list leaves the
	        		// entry at index pos. Example: moving A from 0 to 2 in [A, B, C, D] gives [B,
	        		// C, D], then [B, C, A, D].
	        		phrases.remove(position);					//remove from original position
	        		phrases.add(pos, phrase);					//add to new position
	        		tags.remove(position);					//remove from original position
	        		tags.add(pos, tag);						//add to new position
	        		colors.remove(position);					//remove from original position
	        		colors.add(pos, color);					//add to new position
	        		images.remove(position);					//remove from original position
	        		images.add(pos, image);					//add to new position
	        		sounds.remove(position);					//remove from original position
	        		sounds.add(pos, sound);					//add to new position
	        		notifyDataSetChanged();					//refresh the screen
                	PhrasesList.modified = true;
	        	}
	        	// Closes the dialog whether or not the entry moved.
	        	moveDialog.cancel();
	        	return;
	        }
	    });

	    moveDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) { 
	            return;
	        } 
	    }); 
	    moveDialog.show();

	    //Force buttons on Alert dialog to be larger
    	TextView negativeButton = moveDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    	if (negativeButton != null) {
    		negativeButton.setTextSize(18);
    	}

	}
    
    /**
     * Loads a symbol list from an asset file chosen by language and shows it in a searchable grid.
     * Choosing a symbol stores its file name plus ".png" in images at position; Clear stores an
     * empty string, which getView shows as the add-image button.
     */
    public void showImagePicker(final int position, String image) {
        //get the list of images from an asset file
        final ArrayList iconList = new ArrayList<>();
        try {
            // Each comma-separated line gives the three fields of one IconItem. On IOException the
            // stack trace is printed and the picker opens with whatever was read, possibly
            // nothing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SpeechHelper.getSymbolInfoFile(language))));
            String line;
            while ((line = reader.readLine()) != null) {
	            String[] parts = line.split(",");
	            iconList.add(new IconItem(parts[0], parts[1], parts[2]));
            }
            reader.close();
        } catch (IOException e) { 
            e.printStackTrace();
        }
        
    	final AlertDialog imagePicker = new AlertDialog.Builder(context).create();
    	
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View imagePickerView = inflater.inflate(R.layout.image_picker, null);
		RecyclerView imageList = (RecyclerView) imagePickerView.findViewById(R.id.imageList);
		int columns;
		// Screens over 7 inches get five columns, others four.
		if (screenInches > 7) {
			columns = 5;
		}
		else {
			columns = 4;
		}
		GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columns);
		imageList.setLayoutManager(gridLayoutManager);
		final SymbolListAdapter adapter = new SymbolListAdapter(context, iconList, screenInches);
		imageList.setAdapter(adapter);

	    final SearchView searchView = (SearchView) imagePickerView.findViewById(R.id.search_icon);
	    // When an image is already set, the search field starts without focus.
	    if (!image.isEmpty()) {
	    	searchView.clearFocus();
	    }
	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		    @Override
		    public boolean onQueryTextSubmit(String query) {
		        // Submitting only drops the focus, because filtering already follows every change
		        // of text.
		        searchView.clearFocus();
		        return false;
	        }

		    @Override
		    public boolean onQueryTextChange(String newText) {
		        // Each change of the query re-filters the adapter's symbols.
		        adapter.filter(newText);
		        return true;
	        }
	    });


	    adapter.setOnItemClickListener(new SymbolListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int itemPosition, View view) {
	        	IconItem item = (IconItem) iconList.get(itemPosition);
				// Only the file name is kept, with ".png" appended, so a name "dog" is stored as
				// "dog.png".
				String imageFile = item.fileName  + ".png";
	     	    images.set(position, imageFile);
                notifyDataSetChanged();						//refresh the list
                PhrasesList.modified = true;

                //after selection, hide the keyboard
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard may still be up from the search field, so it is hidden before the
                // picker closes.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(),0);
                }
				imagePicker.dismiss();
			}
		});

        imagePicker.setView(imagePickerView);
		imagePicker.setTitle(imagePickerTitle);
		imagePicker.setCanceledOnTouchOutside(false);
    	imagePicker.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) { 
	            return;
	        } 
	    }); 
    	imagePicker.setButton(DialogInterface.BUTTON_NEUTRAL, clearLabel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) { 
	     	    // Clear removes the icon, and the row returns to showing the add-image button.
	     	    images.set(position, "");
                notifyDataSetChanged();				//refresh the screen with cleared image
                PhrasesList.modified = true;
                imagePicker.dismiss();
	            return;
	        } 
	    }); 
        imagePicker.show();

    	//Force buttons on Alert dialog to be larger
		TextView negativeButton = imagePicker.getButton(DialogInterface.BUTTON_NEGATIVE);
    	TextView neutralButton = imagePicker.getButton(DialogInterface.BUTTON_NEUTRAL);
    	// The text size of both buttons is set only when the negative button exists.
    	if (negativeButton != null) {
    		negativeButton.setTextSize(18);
    		neutralButton.setTextSize(18);
    	}

	    // In portrait the height is set to 1000 px times the height preference, and the width
	    // wraps its content.
	    if (orientation.equals("P")) {   //Portrait so override the auto setting
	    	imagePicker.getWindow().setLayout(LayoutParams.WRAP_CONTENT,(int) (1000 * scaledHeightFactor));
	    }
	}

    
}
