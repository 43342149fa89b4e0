package nl.norverio.speechassistant;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * Callback que atualiza a UI com o resultado do carregamento da lista de vozes
 * ElevenLabs. Roda na main thread via runOnUiThread.
 */
class SpeechPreferences$ListLoadCallback implements ElevenLabsApi.VoiceListCallback {
    /**
     * Case-insensitive, so "anna" and "Bob" sort as anna, Bob.
     */
    private static int compareByName(ElevenLabsApi.Voice2 a, ElevenLabsApi.Voice2 b) {
        return a.name.compareToIgnoreCase(b.name);
    }

    @Override
    public void onVoicesResult(List<ElevenLabsApi.Voice2> voices, String err) {
        // The result may arrive on another thread, so all view work is moved onto the UI thread.
        this.outer.runOnUiThread(() -> this.handleResult(bar, err, voices, view));
    }

    /**
     * The bar is hidden on both outcomes. On error, elevenVoices is left unchanged. The stored
     * list is sorted in place, so the picker receives the same, now sorted, list.
     */
    private void handleResult(ProgressBar bar, String err, List<ElevenLabsApi.Voice2> voices, TextView view) {
        bar.setVisibility(View.GONE);
        if (err != null) {
            this.outer.showMessage(err);
        } else {
            this.outer.elevenVoices = voices;
            this.outer.elevenVoices.sort((a, b) -> compareByName(a, b));
            this.outer.showElevenVoicePicker(voices, view);
        }
    }

    final ProgressBar bar;
    final SpeechPreferences outer;
    final TextView view;

    SpeechPreferences$ListLoadCallback(SpeechPreferences prefs, ProgressBar bar, TextView view) {
        this.outer = prefs;
        this.bar = bar;
        this.view = view;
    }
}
