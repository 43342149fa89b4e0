package nl.norverio.speechassistant;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

/**
 * Handles a click in the API key dialog: validates the key asynchronously
 * and passes it to the {@link SpeechPreferences.ApiKeyListener} on success.
 */class SpeechPreferences$ApiKeyClickListener implements DialogInterface.OnClickListener {
     /**
      * Line breaks are removed before validation so a pasted key such as "abc\r\n" is checked and
      * stored as "abc". The bar is shown here and hidden by the callback whatever the result.
      */
     @Override
     public void onClick(DialogInterface dialog, int which) {
         this.bar.setVisibility(View.VISIBLE);
         String keyText = this.keyInput.getText().toString().replaceAll("[\\r\\n]", "");
         ElevenLabsApi.validateApiKeyAsync(this.outer.getApplicationContext(), keyText, new SpeechPreferences$ApiKeyClickListener$KeyVerifyCallback(this, keyText, dialog));
     }

     final EditText keyInput;
     final SpeechPreferences outer;
     final ProgressBar bar;
     final SpeechPreferences.ApiKeyListener listener;

     SpeechPreferences$ApiKeyClickListener(SpeechPreferences prefs, ProgressBar bar, EditText keyInput, SpeechPreferences.ApiKeyListener listener) {
         this.outer = prefs;
         this.bar = bar;
         this.keyInput = keyInput;
         this.listener = listener;
     }
}
