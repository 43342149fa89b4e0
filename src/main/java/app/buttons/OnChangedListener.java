package app.buttons;

/**
 * Told by CategoryListAdapter after it changed a profile in the database, so the list can be
 * reloaded.
 */
public interface OnChangedListener {
    void onChanged();
}
