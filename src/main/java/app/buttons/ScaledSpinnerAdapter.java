/*
 * Spinner adapter that enlarges the stock text rows by setting their size to size plus scale, both
 * in the closed spinner and in its drop-down list.
 */
package app.buttons;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ScaledSpinnerAdapter extends ArrayAdapter{

    private float scale;
    private int size;

    public ScaledSpinnerAdapter(Context ctx, ArrayList items, int size, float scale) {
        super(ctx, 2131230797, items);
        // A scale above 9 is cut to three quarters. For example, size 12 with scale 12 gives 12 +
        // 9 = 21 dip, while scale 8 gives 20.
        if (scale > 9) {
            this.scale = scale * 0.75f;
        } else {
            this.scale = scale;
        }
        this.size = size;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are built with super.getView, so they use the same row layout as the
        // closed spinner. The cast requires that layout's root to be a TextView.
        TextView v = (TextView) super.getView(position, convertView, parent);
        // The sum is truncated before use: 12 + 8.6 gives 20 dip.
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(this.size + this.scale));
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(this.size + this.scale));
        return v;
    }
}
