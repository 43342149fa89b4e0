package nl.norverio.speechassistant;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import java.util.List;

/**
 * Callback que processa o resultado do carregamento de vozes para o toggle
 * ElevenLabs. Se a verificação falhar, reverte o toggle e avisa o usuário.
 */
class SpeechPreferences$ElevenLabsCallback implements ElevenLabsApi.VoiceListCallback {
    @Override
    public void onVoicesResult(List<ElevenLabsApi.Voice2> voices, String err) {
        this.outer.runOnUiThread(() -> this.handleResult(bar, err, voices, button));
    }

    /**
     * The pref is enabled only when voices loaded and a voice is already selected. Without a
     * selection the toggle is unchecked and the user is told why. On error the toggle is unchecked
     * too and the message is shown.
     */
    private void handleResult(ProgressBar bar, String err, List<ElevenLabsApi.Voice2> voices, CompoundButton button) {
        bar.setVisibility(View.GONE);
        if (err != null) {
            button.setChecked(false);
            this.outer.showMessage(err);
        } else {
            this.outer.elevenVoices = voices;
            if (this.outer.hasSelectedVoice()) {
                this.outer.prefs.edit().putBoolean("elevenlabsenabled", true).commit();
            } else {
                button.setChecked(false);
                this.outer.showMessage(this.outer.getString(2131493748));
            }
        }
    }

    final ProgressBar bar;
    final SpeechPreferences outer;
    final CompoundButton button;

    SpeechPreferences$ElevenLabsCallback(SpeechPreferences prefs, ProgressBar bar, CompoundButton button) {
        this.outer = prefs;
        this.bar = bar;
        this.button = button;
    }
}
