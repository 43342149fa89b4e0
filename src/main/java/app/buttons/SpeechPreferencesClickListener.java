/*
 * Click handler that passes its stored preferences object, icon, label, hint and checkbox, plus
 * the clicked view, to the static SpeechPreferences.openApiKeyDialog.
 */
package app.buttons;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import nl.norverio.speechassistant.SpeechPreferences;

public final class SpeechPreferencesClickListener implements View.OnClickListener {
    /**
     * All five references are public and final, so the dialog always receives the objects given at
     * construction.
     */
    public final SpeechPreferences preferences;
    public final ImageView icon;
    public final TextView label;
    public final TextView hint;
    public final CheckBox checkBox;

    public SpeechPreferencesClickListener(SpeechPreferences preferences, ImageView icon, TextView label, TextView hint, CheckBox checkBox) {
        this.preferences = preferences;
        this.icon = icon;
        this.label = label;
        this.hint = hint;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing else, so all click behaviour lives in openApiKeyDialog.
        SpeechPreferences.openApiKeyDialog(this.preferences, this.icon, this.label, this.hint, this.checkBox, view);
    }
}
