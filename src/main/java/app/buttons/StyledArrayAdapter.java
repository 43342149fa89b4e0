/*
 * Styles the stock text rows of a list. On every bind, each row gets text size textSize + 13 dip,
 * padding chosen by paddingStyle, and text and background colours parsed from hex strings.
 */
package app.buttons;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class StyledArrayAdapter extends ArrayAdapter {

    private float paddingScale;
    private float textSize;
    private String paddingStyle;
    private String textColor, backgroundColor;

    public StyledArrayAdapter(Context ctx, String[] items, float paddingScale, float textSize, String paddingStyle, String textColor, String backgroundColor) {

        // The layout's root must be a TextView, because getView casts the base adapter's view.
        super(ctx, 2131230722, items);

        this.paddingScale = paddingScale;
        this.textSize = textSize;
        this.paddingStyle = paddingStyle;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView v = (TextView) super.getView(position, convertView, parent);

        // Both branches add 13; for example, textSize 5 gives 18 dip.
        if (this.textSize > 9) {
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize + 13);
        } else {
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize + 13);
        }

        // Exactly "P" gives the taller padding. For example, paddingScale 2 gives left 20 and top
        // and bottom 36 with "P", and 24 otherwise; the right padding is always 0. A null
        // paddingStyle throws NullPointerException.
        if (this.paddingStyle.equals("P")) {
            v.setPadding((int) (this.paddingScale * 10), (int) (this.paddingScale * 18), 0, (int) (this.paddingScale * 18));
        } else {
            v.setPadding((int) (this.paddingScale * 10), (int) (this.paddingScale * 12), 0, (int) (this.paddingScale * 12));
        }
        // Colours are parsed on every bind, so a malformed hex string throws
        // IllegalArgumentException when the first row is drawn, not at construction.
        v.setTextColor(Color.parseColor(this.textColor));
        v.setBackgroundColor(Color.parseColor(this.backgroundColor));

        return v;
    }
}
