package nl.norverio.speechassistant;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Callback que processa o resultado da validação assíncrona da chave API.
 * Roda na main thread via runOnUiThread (handleResult é executado na UI thread).
 */
class SpeechPreferences$ApiKeyClickListener$KeyVerifyCallback implements ElevenLabsApi.ValidationCallback {
    /**
     * The listener fields are read here, before switching threads, and the result is then handled
     * on the UI thread.
     */
    @Override
    public void onValidationResult(boolean valid, String err) {
        SpeechPreferences$ApiKeyClickListener clickListener = this.outer;
        Activity activity = clickListener.outer;
        ProgressBar bar = clickListener.bar;
        SpeechPreferences.ApiKeyListener listener = clickListener.listener;
        activity.runOnUiThread(() -> this.handleResult(bar, valid, listener, input, dialog, err));
    }

    /**
     * Only a valid key is passed on as "ENTER" and closes the dialog. An invalid key keeps the
     * dialog open and shows the error text.
     */
    private void handleResult(ProgressBar bar, boolean valid, SpeechPreferences.ApiKeyListener listener, String keyText, DialogInterface dialog, String err) {
        bar.setVisibility(View.GONE);
        if (valid) {
            listener.onAction("ENTER", keyText);
            dialog.dismiss();
        } else {
            this.outer.outer.showMessage(err);
        }
    }

    final SpeechPreferences$ApiKeyClickListener outer;
    final String input;
    final DialogInterface dialog;

    SpeechPreferences$ApiKeyClickListener$KeyVerifyCallback(SpeechPreferences$ApiKeyClickListener outer, String input, DialogInterface dialog) {
        this.outer = outer;
        this.input = input;
        this.dialog = dialog;
    }
}
