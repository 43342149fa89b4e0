/*
 * A single callback with no arguments, so the listener must re-read the profiles itself.
 */
package app.buttons;

/**
 * Told by ProfileListAdapter after it changed a profile in the database, so the list can be
 * reloaded.
 */
public interface OnChangedListener {
    void onChanged();
}
