/*
 * Shows list rows labelled 1, 2, 3 and so on, one per element of the Integer array, using position
 * + 1 rather than the stored values. On a fresh view, getView inflates the row, sets centring, a
 * row height stepped by size and theme colours, then caches the TextView in a NumberViewHolder
 * tag. Every call sets the number text.
 */
package app.buttons;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class NumberAdapter extends ArrayAdapter {

    private final Context context;
    /**
     * Chooses the row height band: below 6, below 9, or 9 and above.
     */
    private final float size;
    private final boolean darkTheme;

    public NumberAdapter(Context context, Integer[] values, float size) {
        super(context, 2131230747, values);
        this.context = context;
        this.size = size;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once, so a theme changed later appears only in a newly constructed adapter.
        this.darkTheme = prefs.getBoolean("darkthemesettings", false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NumberViewHolder holder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(2131230747, null);
            holder = new NumberViewHolder();
            holder.textView = (TextView) convertView.findViewById(2131099998);
            // Centre the number text in the row
            holder.textView.setGravity(Gravity.CENTER);
            int listRowHeight;
            if (size < 6.0f) {
                // Converts dp to pixels with rounding. For example, density 2.0 gives 50 × 2 + 0.5
                // = 100.5, truncated to 100; density 1.5 gives 75.5, truncated to 75.
                listRowHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
            } else if (size < 9.0f) {
                listRowHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
            } else {
                listRowHeight = (int) (70 * context.getResources().getDisplayMetrics().density + 0.5f);
            }

            // A fixed-height AbsListView.LayoutParams makes every row the same height whatever the
            // text length.
            ViewGroup.LayoutParams listrow = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listRowHeight);
            holder.textView.setLayoutParams(listrow);

            // Set background and text colour
            if (darkTheme) {
                // The dark theme pairs a colour resource background with #F3F3F3 text; the light
                // theme pairs another resource with black.
                holder.textView.setBackgroundColor(context.getResources().getColor(2130903056));
                holder.textView.setTextColor(0xFFF3F3F3);
            } else {
                holder.textView.setBackgroundColor(context.getResources().getColor(2130903057));
                holder.textView.setTextColor(0xFF000000);
            }

            convertView.setTag(holder);
        } else {

            holder = (NumberViewHolder) convertView.getTag();
        }
        // The array's values are never read: an array whose first element is 7 still shows "1" on
        // its first row.
        holder.textView.setText(Integer.toString(position + 1));
        return convertView;
    }

    class NumberViewHolder {
        TextView textView;
    }
}
