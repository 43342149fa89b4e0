/*
 * Supplies square colour cells for a grid from a fixed table of hex colour strings. The
 * constructor parses every string once into swatches. After that, getView only looks up colours by
 * position. Cell size comes from two floats stored in the default shared preferences. The cell
 * whose hex string equals selectedColor gets a white-stroked background in place of its plain
 * fill.
 */
package app.buttons;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ColorGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Runs parallel to colorValues: index i in both holds the same colour. getCount reads this
     * list and getItem reads the strings.
     */
    private List swatches = new ArrayList();
    /**
     * Compared with equals against the table entries, so it must match exactly, including the '#'
     * and upper-case hex digits; "#ff0000" would mark no cell.
     */
    private String selectedColor;
    SharedPreferences prefs;
    private float screenInches;
    private float scaleWidth;

    private String[] colorValues = {"#000000", "#3C3C3C", "#666666", "#808080", "#999999", "#C1C1C1", "#E6E6E6", "#FFFFFF",
            "#054D46", "#06665D", "#088074", "#399990", "#6BB3AC", "#84C0BA", "#9CCCC7", "#CEE6E3",
            "#1E4C63", "#2F6C8C", "#3D8AB0", "#479FD3", "#5AC4F7", "#78D3F8", "#A5E1FA", "#D2EFFD",
            "#002642", "#00406E", "#19537C", "#33668B", "#4D799A", "#668CA8", "#99B3C5", "#B2C6D4",
            "#0000AA", "#0000FF", "#2233FF", "#3366FF", "#7575FF", "#9999FF", "#B2B2FF", "#D6D6EF",
            "#0047A1", "#0071C3", "#158FE1", "#33ADFF", "#47B5FF", "#5CBDFF", "#6BD1FA", "#89DAFB",
            "#003D00", "#005C00", "#007A00", "#009900", "#33AD33", "#66C266", "#99D699", "#CCEBCC",
            "#4E1629", "#6F223D", "#8D2E4F", "#AA395D", "#D44A7A", "#DE789D", "#E8A7BF", "#F3D4E0",
            "#800000", "#990000", "#CC0000", "#FF0000", "#FF3333", "#FF6666", "#FF9999", "#FFB2B2",
            "#A0461A", "#CA5A24", "#ED732E", "#F3AF3D", "#F3B757", "#F6C983", "#F9DAAE", "#FCEDD7",
            "#999900", "#CCCC00", "#E6E600", "#FFFF00", "#FFFF4D", "#FFFF80", "#FFFFB2", "#FFFFE6"};

    public ColorGridAdapter(Context ctx, String selectedColor) {

        this.context = ctx;
        this.selectedColor = selectedColor;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults 4.0 and 1.0 apply when the keys were never stored, which gives the larger
        // 85-pixel cells.
        this.screenInches = prefs.getFloat("screeninches", 4.0f);
        this.scaleWidth = prefs.getFloat("scalewidth", 1.0f);
        swatches = new ArrayList();
        for (int i = 0; i < colorValues.length; i++) {
            // Color.parseColor throws IllegalArgumentException on a malformed entry, so a bad
            // table value fails here at construction rather than while scrolling.
            swatches.add(Color.parseColor(colorValues[i]));
        }
    }

    @Override
    public int getCount() {

        return swatches.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the hex string, not the parsed Integer held in swatches.
        return colorValues[position];
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    // Displays a single cell in the gridView with a colour related to its position in the grid
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView;
        if (convertView == null) {

            // Creates a new view
            imageView = new ImageView(context);
            // Screens above 7 inches get the smaller base size. For example, scalewidth 2.0 gives
            // 150×150 px on an 8-inch screen and 170×170 px on a 5-inch screen.
            if (screenInches > 7.0f) {
                imageView.setLayoutParams(new AbsListView.LayoutParams((int)(75 * this.scaleWidth), (int)(75 * this.scaleWidth)));
            } else {
                imageView.setLayoutParams(new AbsListView.LayoutParams((int)(85 * this.scaleWidth), (int)(85 * this.scaleWidth)));
            }
        } else {
            imageView = (ImageView) convertView;
        }

        // The plain fill is set first on each bind; the bordered drawable below replaces it only
        // for the selected colour.
        imageView.setBackgroundColor((Integer) swatches.get(position));
        // Decorates the cell of the currently selected colour with white border
        if (position >= 0 && position < colorValues.length) {
            if (colorValues[position].equals(selectedColor)) {
                GradientDrawable border = new GradientDrawable();
                // The border drawable is filled with the same swatch, so the selected cell keeps
                // its colour inside a 3-pixel white stroke.
                border.setColor((Integer) swatches.get(position));
                border.setStroke(3, Color.WHITE);
                imageView.setBackground(border);
            }
        }
        // The view id equals the cell's grid position.
        imageView.setId(position);
        return imageView;
    }
}
