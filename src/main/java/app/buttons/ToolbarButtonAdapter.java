/*
 * Lets the user edit a list of fixed-format button entries: each row shows the code's localized
 * label with a checkbox, two toggle buttons, and up and down buttons that reorder. Every edit goes
 * straight into the caller's ArrayList and is followed by notifyDataSetChanged, so that list
 * itself is the result the caller reads back. The labels are chosen once in the constructor from
 * the apptaal preference.
 */
package app.buttons;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Collections;

import nl.norverio.speechassistant.R;

/**
 * Rows of the action-button editor. Each row edits one entry of the list in place: position 5
 * (Y/N shown), position 7 (I/T icon or text), position 9 (Y/N own colours or the colour scheme's)
 * and the entry's place in the list. The 4-letter code and the other fields stay as they are, so
 * the caller can rebuild its configuration from the list.
 */
public class ToolbarButtonAdapter extends ArrayAdapter {

    // The label arrays hold one label per code, in this order (5 characters per code).
    private static final String CODES = "CLEA SPEA CLEW SHOW SAVE SETT EDIT SEND SOUN ROTA KEYB CLOS USER VOLU";

    /**
     * The caller's list, changed in place by setField and the swaps; every entry must be at least
     * 10 characters long, because index 9 is read.
     */
    private final ArrayList buttons;
    /**
     * Ten density-independent pixels in device pixels, rounded: density 2.75 gives 27.5 + 0.5 =
     * 28.
     */
    private final int padding;
    /**
     * Indexed by a code's offset in CODES divided by 5.
     */
    private String[] labels;
    /**
     * Index 0 is shown for 'I', index 1 for any other character.
     */
    private String[] modes;
    /**
     * Index 0 is shown for 'Y', index 1 for any other character.
     */
    private String[] colorModes;

    // The main screen and FullScreen share the labels, so screenPart changes nothing in the rows.
    public ToolbarButtonAdapter(Context context, ArrayList buttons, float density, String screenPart) {
        super(context, R.layout.toolbar_button_row, buttons);
        this.buttons = buttons;
        this.padding = (int) (density * 10 + 0.5f);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The "xxx" default matches no branch, so a missing preference gives the English arrays.
        String language = prefs.getString("apptaal", "xxx");
        if (language.equals("nl")) {
            labels = context.getResources().getStringArray(R.array.actionbutton_labels_nl);
            modes = context.getResources().getStringArray(R.array.actionbutton_modes_nl);
            colorModes = context.getResources().getStringArray(R.array.actionbutton_colors_nl);
        } else if (language.equals("es")) {
            labels = context.getResources().getStringArray(R.array.actionbutton_labels_es);
            modes = context.getResources().getStringArray(R.array.actionbutton_modes_es);
            colorModes = context.getResources().getStringArray(R.array.actionbutton_colors_es);
        } else if (language.equals("de")) {
            labels = context.getResources().getStringArray(R.array.actionbutton_labels_de);
            modes = context.getResources().getStringArray(R.array.actionbutton_modes_de);
            colorModes = context.getResources().getStringArray(R.array.actionbutton_colors_de);
        } else if (language.equals("fr")) {
            labels = context.getResources().getStringArray(R.array.actionbutton_labels_fr);
            modes = context.getResources().getStringArray(R.array.actionbutton_modes_fr);
            colorModes = context.getResources().getStringArray(R.array.actionbutton_colors_fr);
        } else if (language.equals("it")) {
            labels = context.getResources().getStringArray(R.array.actionbutton_labels_it);
            modes = context.getResources().getStringArray(R.array.actionbutton_modes_it);
            colorModes = context.getResources().getStringArray(R.array.actionbutton_colors_it);
        } else if (language.equals("pt")) {
            labels = context.getResources().getStringArray(R.array.actionbutton_labels_pt);
            modes = context.getResources().getStringArray(R.array.actionbutton_modes_pt);
            colorModes = context.getResources().getStringArray(R.array.actionbutton_colors_pt);
        } else if (language.equals("cs")) {
            labels = context.getResources().getStringArray(R.array.actionbutton_labels_cs);
            modes = context.getResources().getStringArray(R.array.actionbutton_modes_cs);
            colorModes = context.getResources().getStringArray(R.array.actionbutton_colors_cs);
        } else {
            labels = context.getResources().getStringArray(R.array.actionbutton_labels_en);
            modes = context.getResources().getStringArray(R.array.actionbutton_modes_en);
            colorModes = context.getResources().getStringArray(R.array.actionbutton_colors_en);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the row gets the list's layout params.
            // Padding is set only on first inflation; reused rows keep it.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_button_row, parent, false);
            convertView.setPadding(padding, 0, padding, 0);
        }
        String entry = (String) buttons.get(position);
        final CheckBox shown = (CheckBox) convertView.findViewById(R.id.toolbar_button_shown);
        Button mode = (Button) convertView.findViewById(R.id.toolbar_button_mode);
        Button colors = (Button) convertView.findViewById(R.id.toolbar_button_colors);
        Button up = (Button) convertView.findViewById(R.id.toolbar_button_up);
        Button down = (Button) convertView.findViewById(R.id.toolbar_button_down);

        // Example: "SAVE" starts at offset 20 in CODES, 20 / 5 = 4, so labels[4] is shown.
        shown.setText(labels[CODES.indexOf(entry.substring(0, 4)) / 5]);
        shown.setChecked(entry.charAt(5) == 'Y');
        // Any character other than 'I' shows the text label, and clicking it then writes 'I'.
        mode.setText(entry.charAt(7) == 'I' ? modes[0] : modes[1]);
        colors.setText(entry.charAt(9) == 'Y' ? colorModes[0] : colorModes[1]);
        // Disabled at the ends, so the swaps below never index outside the list.
        up.setEnabled(position > 0);
        down.setEnabled(position < buttons.size() - 1);

        // Listeners are rebound on every getView, so position matches this row's current place
        // after each swap and refresh.
        shown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read after the click has toggled the box, so the new state is what gets stored.
                setField(position, 5, shown.isChecked() ? 'Y' : 'N');
            }
        });
        mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the entry again at click time rather than reusing the value bound above.
                setField(position, 7, ((String) buttons.get(position)).charAt(7) == 'I' ? 'T' : 'I');
            }
        });
        colors.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setField(position, 9, ((String) buttons.get(position)).charAt(9) == 'Y' ? 'N' : 'Y');
            }
        });
        up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Swapping whole entries moves each code together with its flags.
                Collections.swap(buttons, position, position - 1);
                notifyDataSetChanged();
            }
        });
        down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Collections.swap(buttons, position, position + 1);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /** Replaces one character of an entry; the entry keeps its length and its code. */
    private void setField(int position, int index, char value) {
        String entry = (String) buttons.get(position);
        // Characters before index and after it are kept, so only the one flag changes and the
        // length stays the same.
        buttons.set(position, entry.substring(0, index) + value + entry.substring(index + 1));
        // Rebinds the rows so the checkbox and button texts show the new value.
        notifyDataSetChanged();
    }
}
