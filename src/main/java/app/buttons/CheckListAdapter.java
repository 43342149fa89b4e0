/*
 * Builds the rows of a settings-style list where each row shows either a position-based icon or a
 * checkbox next to its text. On a fresh view, getView inflates the row, sizes and colours the
 * label from the constructor values, and stores the child views in a CheckViewHolder tag. Every
 * call then sets the icon, the text and the checkbox state for that position. Rows before
 * checkedFrom show an icon. The row at checkedFrom and the row after it show a checkbox whose
 * state is read from two booleans in the default shared preferences each time the row is bound.
 */
package app.buttons;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CheckListAdapter extends ArrayAdapter {

    /**
     * Read during every bind of the two checkbox rows, so a value stored elsewhere shows the next
     * time the row is redrawn.
     */
    SharedPreferences prefs;
    /**
     * The same list handed to super, so positions and counts agree with the base adapter; each
     * element is cast to CharSequence for the label.
     */
    private final ArrayList items;
    // Of this current device
    private double screenSize;
    /**
     * Multiplier for the label height in pixels; for example, scale 2.0 on a 5-inch screen gives
     * 2.0 × 80 = 160.
     */
    private float scale;
    private String label;
    private float density;
    // Rows from this position on show a checkbox instead of an icon
    private int checkedFrom;
    /**
     * Chosen once, when a row view is first created: true gives #f3f3f3 text, false gives black.
     */
    private boolean lightText;

    public CheckListAdapter(Context context, ArrayList values, float density, double screenSize, float scale, String label, int checkedFrom, boolean lightText) {
        // The layout id passed to super is the same one inflated in getView, so both describe the
        // same row.
        super(context, 2131230791, values);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.items = values;
        this.screenSize = screenSize;
        this.scale = scale;
        this.label = label;
        this.density = density;
        this.checkedFrom = checkedFrom;
        this.lightText = lightText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CheckViewHolder holder = null;

        // Size and colour are set only here. This holds because the constructor is the only shown
        // code that sets screenSize, scale and lightText, so a recycled view already has the right
        // values.
        if (convertView == null) {

            // A null root means the layout's own parent layout attributes are not applied; the
            // list supplies the row's params.
            convertView = LayoutInflater.from(parent.getContext()).inflate(2131230791, null);
            holder = new CheckViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(2131099851);
            holder.labelView = (TextView) convertView.findViewById(2131100007);
            holder.checkBox = (CheckBox) convertView.findViewById(2131099785);
            holder.rowLayout = (RelativeLayout) convertView.findViewById(2131099900);

            double screenInches = screenSize;
            // Detect screen size for appropriate measure settings
            if (screenInches < 5.5) {
                holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                holder.labelView.setHeight((int)(this.scale * 80));

            } else if (screenInches < 6.5) {
                holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                holder.labelView.setHeight((int)(this.scale * 75));
            } else if (screenInches < 8.0) {
                holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                holder.labelView.setHeight((int)(this.scale * 70));
            } else {
                holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                holder.labelView.setHeight((int)(this.scale * 65));
            }
            if (this.lightText) {
                holder.labelView.setTextColor(Color.parseColor("#f3f3f3"));
            } else {
                holder.labelView.setTextColor(Color.parseColor("#000000"));
            }
            // Caching the holder lets recycled views skip the findViewById lookups in the branch
            // below.
            convertView.setTag(holder);
        } else {

            holder = (CheckViewHolder) convertView.getTag();
        }

        // Icon per row position
        if (position == 0) {
            holder.iconView.setImageResource(2131034176);
        } else if (position == 1) {
            holder.iconView.setImageResource(2131034174);
        } else if (position == 2) {
            holder.iconView.setImageResource(2131034178);
        } else if (position == 3) {
            holder.iconView.setImageResource(2131034173);
        } else if (position == 4) {
            holder.iconView.setImageResource(2131034177);
        } else if (position == 5) {
            holder.iconView.setImageResource(2131034172);
        } else if (position == 6) {
            holder.iconView.setImageResource(2131034175);
        } else {
            // Blank
            holder.iconView.setImageDrawable(null);
        }

        // Throws ClassCastException if an element of the list is not a CharSequence.
        holder.labelView.setText((CharSequence)this.items.get(position));

        // Icon rows hide the checkbox so a view recycled from a checkbox row does not keep showing
        // it.
        if (position < this.checkedFrom) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        } else if (position == this.checkedFrom) {
            // Defaults to true when the key has never been stored. The next row's key defaults to
            // false.
            boolean onPref = prefs.getBoolean("directspeak", true);

            // Reflect the stored preference in the checkbox
            holder.iconView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            if (onPref == true) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else if (position == this.checkedFrom + 1) {
            // The row right after checkedFrom reads a second key, so exactly two checkbox rows
            // follow the icon rows.
            boolean onPref = prefs.getBoolean("directspeakclear", false);

            // Reflect the stored preference in the checkbox
            holder.iconView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            if (onPref == true) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        return convertView;
    }

    class CheckViewHolder {
        RelativeLayout rowLayout;
        ImageView iconView;
        TextView labelView;
        CheckBox checkBox;
    }
}
