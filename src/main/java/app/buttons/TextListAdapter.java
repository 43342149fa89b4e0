/*
 * Binds a String array to list rows whose height steps with size and whose colours follow the dark
 * theme preference. When no recycled view is given, getView inflates the row, aligns it to the
 * start, fixes its height and colours, then caches its TextView in a TextViewHolder tag. Every
 * call sets the text from items. It uses the same row layout and ids as NumberAdapter but shows
 * the array's strings.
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

// Custom adapter from String[] values array to list view with specified height TextViews
public class TextListAdapter extends ArrayAdapter {

    private final Context context;
    /**
     * The same array handed to super, so positions the base adapter reports always index within
     * it.
     */
    private final String[] items;
    private final float size;
    private final boolean darkTheme;

    public TextListAdapter(Context context, String[] values, float size) {
        super(context, 2131230747, values);
        this.context = context;
        this.items = values;
        this.size = size;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once at construction; a later theme change needs a new adapter.
        this.darkTheme = prefs.getBoolean("darkthemesettings", false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextViewHolder holder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(2131230747, null);
            holder = new TextViewHolder();
            holder.textView = (TextView) convertView.findViewById(2131099998);
            // Align the text at the start of the row
            holder.textView.setGravity(Gravity.START);
            int listRowHeight;
            // For example, size 6.0 is not below 6, so the row is 60 dp. At density 3.0 that gives
            // 180.5, truncated to 180 pixels.
            if (size < 6.0f) {
                listRowHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
            } else if (size < 9.0f) {
                listRowHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
            } else {
                listRowHeight = (int) (70 * context.getResources().getDisplayMetrics().density + 0.5f);
            }

            // Definite height per screen size
            ViewGroup.LayoutParams listrow = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listRowHeight);
            holder.textView.setLayoutParams(listrow);
            // Set background and text colours
            if (darkTheme) {
                // Dark rows use a colour resource background; light rows use a second resource
                // with black text.
                holder.textView.setBackgroundColor(context.getResources().getColor(2130903056));
                // A whitish text colour
                holder.textView.setTextColor(0xFFF3F3F3);
            } else {
                holder.textView.setBackgroundColor(context.getResources().getColor(2130903057));
                holder.textView.setTextColor(0xFF000000);
            }

            convertView.setTag(holder);
        } else {

            holder = (TextViewHolder) convertView.getTag();
        }
        // Set on every call because a recycled row still holds the previous row's text.
        holder.textView.setText(items[position]);
        return convertView;
    }

    class TextViewHolder {
        TextView textView;
    }
}
