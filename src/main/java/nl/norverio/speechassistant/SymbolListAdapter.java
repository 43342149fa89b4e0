/*
 * A RecyclerView adapter that shows icon items as image buttons with labels. It draws from the
 * list the caller passed in, and filter rebuilds that list from a snapshot. Each new holder gets
 * its image and text sizes from the screen size. A tap reports the holder's current position to
 * the listener, so setOnItemClickListener must be called before any symbol can be tapped.
 */
package nl.norverio.speechassistant;

import app.buttons.IconLoader;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Grid of the symbols of the icon pickers, each drawn with IconLoader. The callers index their own
 * list with the clicked position, so filter narrows that same list in place and restores it from a
 * copy taken at the start.
 */
public class SymbolListAdapter extends RecyclerView.Adapter<SymbolListAdapter.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(int position, View view);
	}

	private final Context context;
	/**
	 * The caller's list object, held by reference, so getItemCount and onBindViewHolder always
	 * reflect its current contents.
	 */
	private final ArrayList<IconItem> items;
	/**
	 * A snapshot taken only in the constructor, so items the caller adds to its list later are
	 * dropped by the next filter call.
	 */
	private final ArrayList<IconItem> allItems;
	private final float screenInches;
	private OnItemClickListener listener;

	public SymbolListAdapter(Context context, ArrayList<IconItem> items, float screenInches) {
		this.context = context;
		this.items = items;
		this.allItems = new ArrayList<IconItem>(items);
		this.screenInches = screenInches;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Keeps the symbols whose label or group contains the text, ignoring case. An empty text
	 * shows them all again.
	 */
	public void filter(String text) {
		// Both sides are lowercased with the default locale before contains is called; a null text
		// throws here.
		String query = text.toLowerCase();
		items.clear();
		for (IconItem item : allItems) {
			if (item.label.toLowerCase().contains(query) || item.group.toLowerCase().contains(query)) {
				items.add(item);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.symbol_list_item, parent, false);
		ViewHolder holder = new ViewHolder(view);
		// Symbols are 70 dp on screens under 7 inches and 90 dp on larger ones
		int side = (int) ((screenInches < 7 ? 70 : 90) * context.getResources().getDisplayMetrics().density + 0.5f);
		holder.image.setLayoutParams(new LinearLayout.LayoutParams(side, side));
		// The label grows with the screen and is truncated to whole sp, e.g. 5.5 inches gives 13
		// sp.
		holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (8 + screenInches));
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		IconItem item = items.get(position);
		// Item file names are stored without an extension, and ".png" is appended here.
		IconLoader.setButtonIcon(context, item.fileName + ".png", holder.image);
		holder.label.setText(item.label);
		holder.image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getAdapterPosition is read at tap time rather than bind time, so the index
				// matches the list as it stands after any filter.
				listener.onItemClick(holder.getAdapterPosition(), v);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageButton image;
		TextView label;

		ViewHolder(View view) {
			super(view);
			image = (ImageButton) view.findViewById(R.id.symbol_image);
			label = (TextView) view.findViewById(R.id.symbol_label);
		}
	}
}
