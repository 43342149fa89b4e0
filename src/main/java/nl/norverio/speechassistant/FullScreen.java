/*
 * Shows one piece of text full-screen in a large font, with buttons to speak it, play an attention
 * sound, set the volume, share it, rotate it and close the screen. onCreate reads the text and
 * options from the launching intent and from preferences, sizes the text and lays out the buttons,
 * then starts a TextToSpeech engine whose init callback may speak at once. toggleSpeak picks one
 * of three ways to speak: a stored recording through MediaPlayer, sentence-by-sentence audio from
 * ElevenLabsApi played through the same player, or the TTS engine with corrections, sentence
 * pauses and word highlighting driven by an utterance listener. The positions caretIndex,
 * highlightStart and lastRangeStart are shared by speakWithSettings, the listener callbacks,
 * toggleSpeak and stopSpeaking. The caller gets a "result" extra of "close" or "back" through
 * setResult.
 */
package nl.norverio.speechassistant;

import app.buttons.LocalizedStrings;
import app.buttons.SpeechHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Holds six pairs of a text button and an icon button, one pair for each action code SOUN, VOLU,
 * SPEA, SEND, ROTA and CLOS. Each icon sits centred over its button, and code reaches a pair by
 * its action code through getButton and getIconButton.
 */
public class FullScreen extends Activity {

    private Button soundButton;
    private Button soundIcon;
    private Button volumeButton;
    private Button volumeIcon;
    private Button speakButton;
    private Button speakIcon;
    private Button sendButton;
    private Button sendIcon;
    private Button closeButton;
    private Button closeIcon;
    private Button rotateButton;
    private Button rotateIcon;
    private LinearLayout rootLayout;
    private String ttsEngineName="";
    private String attentionSound;
    private MediaPlayer player;
    /**
     * On API 31 and up this makes both TTS and recordings use accessibility audio attributes and
     * routes audio to the built-in speaker as the communication device.
     */
    private boolean alwaysUseSpeaker=false;
    /**
     * Cached by selectCommunicationDevice after the first lookup, so the device list is searched
     * only once; stays null when no built-in speaker is listed.
     */
    private AudioDeviceInfo communicationDevice=null;
    /**
     * Pipe-separated entries, each a fixed-position comma string read by layoutActionButtons.
     */
    private String actionButtonsConfig;
    private String defaultActionButtonsConfig;
    /**
     * Indexes used in this class: 0 screen background, 1 button background, 4 button text, 5 text
     * colour, 6 text box tint, 7 icon colour, 8 speak button background.
     */
    private String[] colorScheme;
    private String orientation;
    private String appLanguage;
    private float widthScale;
    private float heightScale;
    private float screenInches;
    private float textSize;
    /**
     * Key codes of 0 mean no key is assigned; dispatchKeyEvent checks both before doing anything.
     */
    private int keyCodeSpeak;
    private int keyCodeShow;
    private boolean actionButtonsLeft;
    private float speechRate;
    private float pitch;
    private float recordingRate;
    private String speechLanguage;
    private String speechVoice;
    /**
     * "J" makes the TTS init callback speak at once when no auto-speak delay is set.
     */
    private String directShowSpeak;
    private HashMap speechCorrections = new HashMap();
    private boolean highlightWords;
    private int highlightColor;
    private boolean pauseBetweenWords;
    private long pauseBetweenSentences;
    /**
     * Holds only the utterance id, "HIGHLIGHT" or "", which the utterance listener tests with
     * contains.
     */
    private HashMap utteranceParams = new HashMap();
    /**
     * Mode codes compared in this class: in "SPON" a press while speaking does nothing, "SPST"
     * switches between speak and stop, and "SPPA" pauses and resumes, with a long press stopping.
     */
    private String speakButtonMode;
    /**
     * Both are milliseconds; 0 turns the feature off.
     */
    private int autoSpeakTime;
    private int disableTime;
    private boolean textRotated = false;
    /**
     * Set by doRotateText so onDestroy saves the rotation only when the user changed it.
     */
    private boolean rotationChanged = false;
    private SharedPreferences prefs;
    private LocalizedStrings stringResources;
    /**
     * A file name under files/Recordings; while non-empty, pressing speak plays it instead of
     * using TTS, and a failed playback clears it.
     */
    private String recordingPath = "";
    private float fontScale = 1.0f;
    private TextToSpeech tts;
    private Spannable textSpannable;
    /**
     * Index into the displayed text of the next word to highlight; onRangeStart moves it forward,
     * and toggleSpeak, stopSpeaking and onDone set it back to 0.
     */
    private int caretIndex = 0;
    /**
     * Resume point for SPPA mode: the start of the word being spoken, kept across a pause and used
     * by speakWithSettings to speak only from there.
     */
    private int highlightStart = 0;
    /**
     * Set only when layoutActionButtons shows the speak icon; updateSpeakIcon does nothing without
     * it.
     */
    private boolean hasSpeakIcon=false;
    private boolean imageUsed=false;
    private int imageSpanCount=0;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Sentences of the current ElevenLabsApi reading, with sentenceIndex pointing at the one being
     * played.
     */
    private List sentences = new ArrayList();
    private int sentenceIndex = 0;
    private boolean elevenLabsEnabled = false;
    private String elevenLabsApiKey = "";
    private String elevenLabsVoiceId = "";
    private String elevenLabsVoiceModel = "";
    private float elevenLabsStability = 0.5f;
    private float elevenLabsSimilarity = 0.8f;
    private TextView textView;
    /**
     * End offset of the last range handled; reset to -1 when each utterance starts.
     */
    private int lastRangeStart = -1;
    private String speakIconColor;
    /**
     * Tells the completion listener whether playback is really over or another sentence was
     * started.
     */
    private boolean playbackFinished = false;
    /**
     * Speaks one sentence through ElevenLabsApi. A cached file for the exact text plays at once;
     * otherwise synthesis runs asynchronously and its callback saves the bytes and plays them.
     * playAudio's completion listener then advances sentenceIndex and calls back here, so the two
     * methods together form the sentence loop.
     */
    private void speakText(String paragraph) {
        File cachedFile = ElevenLabsApi.findCachedFile(paragraph, getApplicationContext());
        if (cachedFile != null) {
            playAudio(cachedFile.getAbsolutePath(), true);
            return;
        }
        ElevenLabsApi.synthesizeSpeechAsync(
                elevenLabsApiKey, elevenLabsVoiceId, elevenLabsVoiceModel,
                paragraph, elevenLabsStability, elevenLabsSimilarity,
                new ElevenLabsApi.AudioCallback() {
                    @Override
                    public void onAudioResult(byte[] audioBytes, String error) {
                        // Playback and the icon and toast updates are posted to the UI thread,
                        // since they touch views and the shared player.
                        runOnUiThread(() -> {
                            String errorMsg = "";
                            if (error != null) {
                                errorMsg = error;
                            } else {
                                File audioFile = ElevenLabsApi.saveAudio(audioBytes, paragraph, getApplicationContext());
                                if (audioFile != null) {
                                    playAudio(audioFile.getAbsolutePath(), true);
                                } else {
                                    // A null from saveAudio is handled like an error: the message
                                    // is set here and shown below.
                                    errorMsg = "ElevenLabs audio recording is not available.";
                                }
                            }
                            // Any error sets the icon back to SPEAK and ends the chain;
                            // sentenceIndex is left where it was.
                            if (!errorMsg.isEmpty()) {
                                updateSpeakIcon("SPEAK");
                                SpeechHelper.showToast(FullScreen.this, 12, screenInches, errorMsg);
                            }
                        });
                    }

                });
    }

    /**
     * Starts an ElevenLabsApi reading of the whole text box. The cache is tried first with the
     * complete sanitized text, so audio saved for the full text plays in one go; only on a miss is
     * the text split into sentences and the first one passed to speakText. An empty box does
     * nothing, and text that sanitizes to empty shows a dialog and restores the icon.
     */
    private void speakFromTextBox() {
        if (!textView.getText().toString().isEmpty()) {
            String inputText = textView.getText().toString();
            updateSpeakIcon("STOP");
            // Clearing the list and index here makes every new press start at the first sentence.
            sentences.clear();
            sentenceIndex = 0;
            String cleanedText = SpeechHelper.sanitizeName(inputText);
            if (!cleanedText.isEmpty()) {
                File cachedFile = ElevenLabsApi.findCachedFile(cleanedText, getApplicationContext());
                if (cachedFile != null) {
                    playAudio(cachedFile.getAbsolutePath(), true);
                } else {
                    sentences = SpeechHelper.splitSentences(cleanedText);
                    if (!sentences.isEmpty()) {
                        speakText((String) sentences.get(sentenceIndex));
                    }
                }
            } else {
                SpeechHelper.showInfoDialog(this, 15, screenInches, "The text in the textbox can not be spoken", "");
                updateSpeakIcon("SPEAK");
            }
        }
    }

    /**
     * Plays a file through the shared player, which is created once and reset for each reuse.
     * isElevenLabs decides both how the path is read and whether completion moves on to the next
     * sentence. Any failure during setup, such as a missing file, shows a toast, clears
     * recordingPath so later presses use TTS, and falls back to speakWithSettings straight away.
     */
    private void playAudio(String audioPath, boolean isElevenLabs) {
        if (!isElevenLabs) {
            // Stored recordings are given by name and resolved under the app's files directory,
            // e.g. "a.mp3" becomes filesDir/Recordings/a.mp3.
            audioPath = getFilesDir().getAbsolutePath() + File.separator + "Recordings" + File.separator + audioPath;
            }
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.reset();
        }
        player.setLooping(false);
            try
        {
                // Audio attributes have to be set before setDataSource and prepare for the player
                // to use them.
                if ((alwaysUseSpeaker)&&(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
                    player.setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build());
                    selectCommunicationDevice();
                }
            player.setDataSource(audioPath);
            player.prepare();
            // Speed is applied after prepare; recordingRate is the stored percentage divided by
            // 100, so 125 plays at 1.25x.
            PlaybackParams playbackParams = new PlaybackParams();
            playbackParams.setSpeed(recordingRate);
            player.setPlaybackParams(playbackParams);
            player.start();
            updateSpeakIcon("STOP");
            // When playback ends, ElevenLabsApi audio moves on to the next sentence and clears the
            // flag again, so the icon keeps showing STOP; it goes back to SPEAK only after the
            // last sentence or after a plain recording.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playbackFinished = true;
                    if (isElevenLabs) {
                        sentenceIndex++;
                        // Example: with three sentences, completions move the index to 1, 2 and
                        // then 3; at 3 nothing more is spoken and the icon resets.
                        if ((sentenceIndex >= 0) && (sentenceIndex < sentences.size())) {
                            playbackFinished = false;
                            speakText((String) sentences.get(sentenceIndex));
                        }
                    }
                    if (playbackFinished) {
                        updateSpeakIcon("SPEAK");
                    }
                }
            });
        } catch (Exception excep) {
            SpeechHelper.showToast(this, 12, screenInches, "Recording does not exists.");
            recordingPath = "";
            speakWithSettings();
            excep.printStackTrace();
        }
    }
    /**
     * Applies the stored voice by exact name match against the engine's voices; setVoice returns a
     * non-negative value on success, and only then does the method return early. If the name is
     * empty or "default", the engine lists no voices, or no match succeeds, a non-empty stored
     * name is cleared in preferences and the language preference is used instead, unless that is
     * "default" too.
     */
    private void applyVoice() {
        if ((!speechVoice.equals(""))&&(!speechVoice.equals("default"))) {
            Set<Voice> voices = tts.getVoices();
            if (voices != null) {
                int result = -1;
                for (Voice voice : voices) {
                    if (voice.getName().equals(speechVoice)) {
                        result = tts.setVoice(voice);
                    }
                }
                if (result>=0) {
                    return;
                }
            }
        }
            if (!speechVoice.equals("")) {
                speechVoice="";
                // commit writes synchronously, so the cleared voice is saved even if the activity
                // ends right after.
                prefs.edit().putString("speechvoice", speechVoice).commit();
            }
            if (!speechLanguage.equals("default")) {
                tts.setLanguage(SpeechHelper.parseLocale(speechLanguage));
            }

    }

    /**
     * Installs the callbacks behind word highlighting and the SPPA resume point. The engine
     * reports ranges as offsets in the utterance, which can differ from the displayed text after
     * corrections, sentence splitting or a resume, so the listener keeps its own caretIndex into
     * the displayed text and uses only each range's length.
     */
    private void setUtteranceListener() {
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override
            public void onStart(String s) {
                // The HIGHLIGHT marker comes from the utterance id put in utteranceParams.
                if (s.contains("HIGHLIGHT")) {
                    textSpannable = (Spannable) textView.getText();
                }
                // Reset for each utterance so the range bookkeeping of one sentence does not carry
                // over to the next.
                lastRangeStart = -1;
            }

            @Override
            public void onRangeStart(String s, int start, int end, int frame) {
                super.onRangeStart(s, start, end, frame);
                // Range callbacks come from the engine's thread; the work is posted to the UI
                // thread because it reads and changes the text view.
                if (s.contains("HIGHLIGHT")||(speakButtonMode.equals("SPPA"))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips spaces, the listed punctuation and newlines so caretIndex
                            // lands on the first letter of the next displayed word. Example: for
                            // "Hi, you" the range for "Hi" highlights 0 to 2 and moves the caret
                            // to 3, which is the space; the range for "you" then skips to 4 and
                            // highlights 4 to 7.
                            while ((caretIndex<textView.getText().length())&&((textView.getText().toString().substring(caretIndex,caretIndex+1).matches("[ .,!?:;]"))||(textView.getText().toString().charAt(caretIndex)=='\n'))) {
                                caretIndex++;
                            }
                            // A range that would run past the displayed text is not highlighted
                            // and does not move the caret.
                            if (((end-start)+caretIndex)<=textView.getText().length()) {
                                // A range starting exactly where the previous one ended neither
                                // highlights nor moves the caret.
                                if (start!=lastRangeStart) {
                                    if (s.contains("HIGHLIGHT")) {
                                        textSpannable = (Spannable) textView.getText();
                                        if (textSpannable != null) {
                                            // A transparent span over the whole text covers older
                                            // highlights before the new word's span is added; old
                                            // spans stay on the text rather than being removed.
                                            textSpannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, textView.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                            textSpannable.setSpan(new BackgroundColorSpan(highlightColor), caretIndex, caretIndex + (end - start), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        }
                                    }
                                    if (speakButtonMode.equals("SPPA")) {
                                        // In SPPA mode the start of the current word is kept so a
                                        // later press can resume from it.
                                        highlightStart = caretIndex;
                                    }
                                    // The extra 1 steps over the one separator that usually
                                    // follows a word; the skip loop handles any more.
                                    caretIndex = caretIndex + ((end - start) + 1);
                                }
                            }
                            lastRangeStart=end;
                        }
                    });
                }
            }

            @Override
            public void onDone(String s) {
                // After the last piece, highlights are cleared. With images, a transparent span is
                // laid over everything so the ImageSpans stay; without images the text is reset to
                // a plain string, which drops all spans.
                if (s.contains("HIGHLIGHT")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each piece queued with QUEUE_ADD fires onDone; isSpeaking still
                            // being true means more pieces follow, so only the final piece, or
                            // reaching the end of the text, clears.
                            if ((!tts.isSpeaking())||(caretIndex>=(textView.getText().length()-1))) {
                                if (imageUsed) {
                                    textSpannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, textSpannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                } else {
                                    textView.setText(textView.getText().toString());
                                }
                            }
                        }
                    });
                }
                // Outside SPON mode the same test resets the positions and the icon once speaking
                // is over; otherwise a resume point that is already set moves to the current
                // caret.
                if (!speakButtonMode.equals("SPON")) {
                    if ((!tts.isSpeaking())||(caretIndex>=(textView.getText().length()-1))) {
                        caretIndex = 0;
                        highlightStart = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateSpeakIcon("SPEAK");
                                }
                        });
                    } else {
                        if (highlightStart != 0) {
                            highlightStart = caretIndex;
                                                }
                    }
                }
            }

            @Override
            public void onError(String s) {
            }
        });

    }

    /**
     * On API 31 and up with alwaysUseSpeaker set, routes communication audio to the built-in
     * speaker. The device is looked up once and kept in communicationDevice; nothing is routed
     * when none is listed.
     */
    public void selectCommunicationDevice() {
        if ((alwaysUseSpeaker)&&(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Look for BUILTIN_SPEAKER first
            if (communicationDevice==null) {
                for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
                    if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                        communicationDevice = device;
                        break;
                    }
                }
            }
            if (communicationDevice!=null) {
                audioManager.setCommunicationDevice(communicationDevice);
            }
        }
    }

    /**
     * Returns a drawable that shows the tint colour normally and turns transparent while pressed.
     * The pressed state is added first because StateListDrawable uses the first entry that
     * matches, and the wildcard matches every state. Color.parseColor throws
     * IllegalArgumentException for a tint it cannot parse.
     */
    public StateListDrawable createButtonBackground(  String tint) {
        int tintColor = Color.parseColor(tint);
        ColorDrawable colorDrawable = new ColorDrawable(tintColor);
        ColorDrawable pressedDrawable = new ColorDrawable(Color.TRANSPARENT);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        states.addState(StateSet.WILD_CARD, colorDrawable);
        return states;
    }

    /**
     * When disableTime is non-zero, disables the pressed view for that many milliseconds and greys
     * it: an icon pair gets a grey tint through tintButton, and a text-only button ("TXT") gets
     * light grey text. The delayed runnable enables it again and restores the colour kept in the
     * icon's tag or colorScheme[4]. The view has to be a Button because of the cast.
     */
    public void flashButton(final View view, final String kind)
      {
        if (disableTime!=0) {
          view.setEnabled(false);
          final Button button=(Button) view;
          if (!kind.equals("TXT")) {
              tintButton(kind,"#C1C1C1");
          } else {
              button.setTextColor(0xffe6e6e6);
          }
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                  view.setEnabled(true);
                  if (!kind.equals("TXT")) {
                      tintButton(kind,"TAG");
                    } else {
                      button.setTextColor(Color.parseColor(colorScheme[4]));
                  }
              }
          }, disableTime);
          }
      }

    /**
     * Holds the text button pressed for 100 ms, which with createButtonBackground makes it briefly
     * transparent behind its icon.
     */
    public void pressFeedback(final Button button) {
        button.setPressed(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // set the button state back to unpressed state
                button.setPressed(false);
            }
        }, 100);
    }

    /**
     * Speaks the text box through the TTS engine. When the engine is idle it sets the icon for the
     * mode and, if an SPPA resume point is set, speaks only from there. The text then goes through
     * corrections, optional word pauses, removal of a trailing tag and of the characters matched
     * by the range pattern; with sentence pauses or highlighting on, it is split into sentences
     * queued one by one, with optional silences between them.
     */
    public void speakWithSettings() {
        if ((tts != null) && (!textView.getText().toString().isEmpty())) {
            String text = textView.getText().toString();
            if (!tts.isSpeaking()) {
                if (speakButtonMode.equals("SPST")) {
                    updateSpeakIcon("STOP");
                } else if (speakButtonMode.equals("SPPA")) {
                    updateSpeakIcon("PAUSE");
                }
                // Example: highlightStart 12 in a 40-character text resumes from character 12, and
                // caretIndex starts there so highlighting stays aligned; a resume point at the
                // last character or beyond is ignored.
                if ((highlightStart!=0)&&(highlightStart<(text.length()-1))) {
                    caretIndex=highlightStart;
                    text=text.substring(caretIndex);
                }
            }
            // Corrections are looked up in lowercase, and the rebuilt text stays lowercase.
            text = SpeechHelper.applySpeechCorrections(text, speechCorrections);
            if (pauseBetweenWords) {
                // Puts a colon between words, e.g. "good day" becomes "good : day".
                text = text.replace(" ", " : ");
            }
            text = text.trim();
            // Drops a final space-and-# token, e.g. "see you #bye" becomes "see you".
            text = text.replaceAll(" #\\S+$", "");
            String strippedText = text.replaceAll("[\ud83c\udf00-\ud83d\udeff]", "");
            // Once characters are removed, the spoken text no longer lines up with the displayed
            // text; with highlighting on, the utterance id is cleared so the listener stops
            // highlighting. Only loadSettings fills the map again, so this lasts for the rest of
            // the activity.
            if (!text.equals(strippedText)) {
                text = strippedText;
                if (highlightWords) {
                    utteranceParams.clear();
                    utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
                }
            }
            boolean complete = true;
            // Runs of the same end mark are collapsed first, so "Really?!!" becomes "Really?!",
            // and the lookbehind split keeps each mark with its sentence: "Hi. How are you?" gives
            // "Hi." and " How are you?".
            if ((pauseBetweenSentences != 0) || (highlightWords)) {
                text = text.replaceAll("\\?+", "?");
                text = text.replaceAll("!+", "!");
                text = text.replaceAll("\\.+", ".");
                String[] textstrings = text.split("(?<=[.?!])");
                if (textstrings.length > 1) {
                    complete = false;
                    for (int i = 0; i < textstrings.length; i++) {
                        text = textstrings[i].trim();
                        // A piece made only of punctuation becomes empty. Every piece but the last
                        // is queued inside the loop, and the last is left in text and spoken
                        // below.
                        if (text.equals("?") || text.equals("!") || text.equals(".")) {
                            text = "";
                        } else if (i < (textstrings.length - 1)) {
                            tts.speak(text, TextToSpeech.QUEUE_ADD, utteranceParams);
                            if (pauseBetweenSentences != 0) {
                                tts.playSilentUtterance(pauseBetweenSentences, TextToSpeech.QUEUE_ADD, "");
                            }
                        }
                    }
                }
            }
            // A leading full stop, as in text that begins with ".", is removed before speaking.
            if (text.startsWith(".")) {
                text=text.substring(1);
            }
            // Unsplit text flushes anything still queued; the last of several pieces is added to
            // the queue so the pieces queued in the loop are kept.
            if (complete) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, utteranceParams);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_ADD, utteranceParams);
            }
        }
    }
        /**
         * Handles the speak button and key. If the engine is speaking, it stops unless the mode is
         * SPON; if the player is playing, it stops it and drops the ElevenLabsApi sentence list;
         * otherwise it starts a recording, an ElevenLabsApi reading or TTS, in that order of
         * priority. An empty text box only shows a toast.
         */
        public void toggleSpeak() {
            if ((tts != null)&&(!textView.getText().toString().isEmpty())) {
                // Reset before every path; speakWithSettings may move it again to a resume point.
                caretIndex=0;
                if (tts.isSpeaking()) {
                    if (!speakButtonMode.equals("SPON")) {
                        // In SPPA mode this is the pause: highlightStart is kept, so the next
                        // press resumes there through speakWithSettings.
                        tts.stop();
                        updateSpeakIcon("SPEAK");
                    }
                } else {
                    if ((player != null) && (player.isPlaying())) {
                        player.stop();
                        updateSpeakIcon("SPEAK");
                        if (elevenLabsEnabled) {
                            sentences.clear();
                            sentenceIndex = 0;
                        }
                    } else {
                        if (!recordingPath.isEmpty()) {
                            playAudio(recordingPath,false);
                        } else if (elevenLabsEnabled) {
                            speakFromTextBox();
                        } else {
                            speakWithSettings();
                        }
                    }
                }
            } else {
                SpeechHelper.showToast(this, 12, screenInches, stringResources.noTextMessage);
            }
        }

        /**
         * Full stop, used by the long press in SPPA mode: halts the engine, removes highlights and
         * clears both positions, so the next press starts from the beginning.
         */
        public void stopSpeaking() {
            tts.stop();
            if (highlightWords) {
                if (imageUsed) {
                    ((Spannable) textView.getText()).setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, textView.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    textView.setText(textView.getText().toString());
                }
            }
            caretIndex=0;
            highlightStart=0;
            updateSpeakIcon("SPEAK");
        }

        /**
         * Maps an action code to its text button; any code not listed, including "CLOS", gives the
         * close button.
         */
        public Button getButton(String action) {
            if (action.equals("SOUN")) {
                return soundButton;
            } else if (action.equals("VOLU")) {
                return volumeButton;
            } else if (action.equals("SPEA")) {
                return speakButton;
            } else if (action.equals("SEND")) {
                return sendButton;
            } else if (action.equals("ROTA")) {
                return rotateButton;
            } else {
                return closeButton;
            }
        }

        /**
         * Same mapping as getButton but for the icon that sits over the button.
         */
        public Button getIconButton(String action) {
            if (action.equals("SOUN")) {
                return soundIcon;
            } else if (action.equals("VOLU")) {
                return volumeIcon;
            } else if (action.equals("SPEA")) {
                return speakIcon;
            } else if (action.equals("SEND")) {
                return sendIcon;
            } else if (action.equals("ROTA")) {
                return rotateIcon;
            } else {
                return closeIcon;
            }
        }

        /**
         * Gives the view id used as a layout anchor when the next visible button is chained to
         * this one.
         */
        public int getButtonId(String action) {
            if (action.equals("SOUN")) {
                return soundButton.getId();
            } else if (action.equals("VOLU")) {
                return volumeButton.getId();
            } else if (action.equals("SPEA")) {
                return speakButton.getId();
            } else if (action.equals("SEND")) {
                return sendButton.getId();
            } else if (action.equals("ROTA")) {
                return rotateButton.getId();
            } else {
                return closeButton.getId();
            }
        }

        /**
         * Gives the localized default label, which may contain line breaks that
         * layoutActionButtons can turn into spaces.
         */
        public String getButtonLabel(String action) {
            if (action.equals("SOUN")) {
                return stringResources.soundLabel;
            } else if (action.equals("VOLU")) {
                return stringResources.volumeLabel;
            } else if (action.equals("SPEA")) {
                return stringResources.speakLabel;
            } else if (action.equals("SEND")) {
                return stringResources.sendLabel;
            } else if (action.equals("ROTA")) {
                return stringResources.rotateLabel;
            } else {
                return stringResources.closeLabel;
            }
        }

        /**
         * Reads every preference the screen uses into fields. It has to run before
         * stringResources, the text and the TTS engine are set up, since they read appLanguage,
         * highlightWords and the rates.
         */
        public void loadSettings () {
            appLanguage = prefs.getString("apptaal", "xxx");
            ttsEngineName=prefs.getString("ttsengine","");
            actionButtonsConfig = prefs.getString("fullscreenactionbuttons", "xxx");
            defaultActionButtonsConfig = "SOUN,Y,I,Y,#015100,#9CAABE,#000000,N,R,N,X|VOLU,Y,I,Y,#0047A1,#9CAABE,#000000,N,R,N,X|SPEA,Y,I,Y,#0003A0,#9CAABE,#000000,N,R,N,X|SEND,Y,I,Y,#088074,#9CAABE,#000000,N,R,N,X|ROTA,N,I,Y,#33668B,#9CAABE,#000000,N,R,N,X|CLOS,Y,I,Y,#FF0000,#9CAABE,#000000,N,R,N,X";
            // Each default entry is 42 characters long, so six entries and five separators make
            // 257; a stored value shorter than that is replaced by the default and saved.
            if (actionButtonsConfig.length() < 257) {
                actionButtonsConfig = defaultActionButtonsConfig;
                prefs.edit().putString("fullscreenactionbuttons", defaultActionButtonsConfig).commit();
            }

            String scheme = prefs.getString("colorscheme", "x");
            if (scheme.equals("custom")) {
                scheme = prefs.getString("customcolorscheme", "x");
            }
            // Later code reads indexes up to 8, so the scheme is expected to have at least nine
            // entries.
            colorScheme = scheme.split(",");
            disableTime = Integer.parseInt(prefs.getString("disabletime", "0"));
            autoSpeakTime= Integer.parseInt(prefs.getString("autospeaktime", "0"));
            actionButtonsLeft = prefs.getBoolean("actionbuttonsleft", false);
            speechLanguage = prefs.getString("speechlanguage", "default");
            speechVoice = prefs.getString("speechvoice", "");
            // Rates are stored as percentages: 150 gives 1.5f. A stored 0 becomes 0.1f for speech
            // rate and pitch but 1.0f for recordings.
            int value = prefs.getInt("speechrate", 100);
            if (value == 0)value = 10;
            speechRate = value / 100f;
            value = prefs.getInt("pitch", 100);
            if (value == 0)value = 10;
            pitch = value / 100f;
            value = prefs.getInt("recordingrate", 100);
            if (value == 0)value = 100;
            recordingRate = value / 100f;
            highlightWords = prefs.getBoolean("highlightwords", false);
            // Cleared first so the map only ever holds the one utterance id chosen below.
            utteranceParams.clear();
            if (highlightWords) {
                utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "HIGHLIGHT");
            } else {
                utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
            }
            if (highlightWords) {
                // The default highlight colour is swapped for another when the text colour
                // colorScheme[5] is a 7-character colour with luminance above 0.5; a value of any
                // other length keeps the default.
                highlightColor = 0xff00FFff;
                if (colorScheme[5].length() == 7) {
                    if (Color.luminance(Color.parseColor(colorScheme[5])) > 0.5) {
                        highlightColor = 0xff66ADFF;
                    }
                }
            }
            keyCodeSpeak = prefs.getInt("keycodespeak", 0);
            keyCodeShow = prefs.getInt("keycodeshow", 0);
            pauseBetweenSentences = Long.parseLong(prefs.getString("pausebetweensentences", "0"));
            pauseBetweenWords=prefs.getBoolean("pausebetweenwords",false);
            alwaysUseSpeaker=prefs.getBoolean("alwaysusespeaker",false);
            speakButtonMode=prefs.getString("speakbuttonmode","SPON");
            if (speakButtonMode.equals("SPPA")) {
            }
            textRotated = prefs.getBoolean("textrotated", false);
            elevenLabsEnabled = prefs.getBoolean("elevenlabsenabled", false);
            elevenLabsApiKey = ElevenLabsApi.getApiKey(this);
            elevenLabsVoiceId = prefs.getString("elevenlabsvoiceid", "");
            elevenLabsVoiceModel = prefs.getString("elevenlabsvoicemodel", "");
            elevenLabsStability = prefs.getFloat("elevenlabsstablilty", 0.5f);
            elevenLabsSimilarity = prefs.getFloat("elevenlabssimilarity", 0.8f);
        }


    /**
     * Sets orientation to "L" or "P" and gets widthScale and heightScale from the display size
     * through SpeechHelper; sizes in this class are constants multiplied by these. Above 9 screen
     * inches from preferences, button fonts shrink to 93%. Runs in onCreate and on each
     * configuration change, before layoutScreen.
     */
    public void updateScreenMetrics() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "L";
        } else {
            orientation = "P";
        }
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        widthScale = SpeechHelper.getRelativeWidth(screenWidth, orientation);
        heightScale = SpeechHelper.getRelativeHeight(screenHeight, orientation);
        screenInches = prefs.getFloat("screeninches", 1.0f);
        fontScale = 1.0f;
        if (screenInches > 9.0f) {fontScale = 0.93f;}
    }

    /**
     * Plays the attention sound through the shared player, resetting it first so it interrupts any
     * recording. The field this.attentionSound decides between the bundled asset and a URI, and
     * the parameter supplies the URI; the only caller passes the field, so both agree. A URI that
     * fails with IOException is replaced by the asset and the preference is set back to "default";
     * other errors are only printed.
     */
    public void playAttentionSound(String attentionSound) {
        try {
            if(player == null)
            {
                player = new MediaPlayer();
            }

            player.reset();
            if (this.attentionSound.equals("default")) {
                AssetFileDescriptor afd = getAssets().openFd("dingdong.mp3");
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                try {
                    player.setDataSource(getApplicationContext(),Uri.parse(attentionSound));
                } catch(IOException excep) {
                    this.attentionSound="default";
                    prefs.edit().putString("attentionsound", this.attentionSound).commit();
                    AssetFileDescriptor afd = getAssets().openFd("dingdong.mp3");
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                }
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(false);

            player.prepare();
            player.start();
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    player.stop();
                }
            });
            // Custom sounds longer than 10 seconds are stopped after 3 seconds by a timer whose
            // tick and finish times are equal, so it fires once.
            if ((!attentionSound.equals("default")) && (player.getDuration() > 10000)) {
                new CountDownTimer(3000, 3000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        try {
                            if (player != null) {
                                if (player.isPlaying()) player.stop();
                            }
                        } catch (Exception excep) {
                            excep.printStackTrace();
                        }
                    }
                }.start();
            }
        } catch (Exception excep) {
            excep.printStackTrace();
        }
    }

    /**
     * Places the button and icon pairs from actionButtonsConfig. Positions in an entry: 0-3 action
     * code, 5 'Y' for visible, 7 'I' for icon, 9 'Y' for the entry's own colours, 11-17 icon
     * colour, 19-25 background colour, 35, 37 and 39 text style flags, 41 onward a label or 'X'.
     */
    public void layoutActionButtons() {
        String buttons[] = actionButtonsConfig.split("\\|");
        int buttonWidth = 0;
        int buttonHeight = 0;
        int margTop = 0;
        int margLeft = 0;
        int iconHeight = 0;
        int hiddenButtons = 0;
        // Any hidden button makes the buttons taller and pushes the first visible one along by a
        // margin.
        for (int x = 0; x < buttons.length; x++) {
            if (buttons[x].substring(5, 6).equals("N")) {
                hiddenButtons++;
            }
        }
        if (orientation.equals("L")) {
            if (hiddenButtons == 0) {
                buttonHeight = (int) (heightScale * 104);
                buttonWidth = (int) (widthScale * 138);
                iconHeight = (int) (heightScale * 70);
            } else {
                buttonHeight = (int) (heightScale * 125);
                buttonWidth = (int) (widthScale * 138);
                iconHeight = (int) (heightScale * 70);
            }
        } else {
            if (hiddenButtons == 0) {
                buttonHeight = (int) (heightScale * 114);
                buttonWidth = (int) (widthScale * 114);
                iconHeight = (int) (heightScale * 75);
            } else {
                buttonHeight = (int) (heightScale * 130);
                buttonWidth = (int) (widthScale * 138);
                iconHeight = (int) (heightScale * 75);
            }
        }
        int visibleIndex = 1;
        String lastButton = "";
        try {
            // Visible buttons are chained in entry order: the first is anchored to the text view,
            // and each later one goes below (landscape) or to the right of (portrait) the previous
            // visible one.
            for (int x = 0; x < buttons.length; x++) {
                RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                String action = buttons[x].substring(0, 4);
                Button button = getButton(action);
                Button iconButton = getIconButton(action);
                if (buttons[x].charAt(5) == 'Y') {
                    button.setVisibility(View.VISIBLE);
                    if (visibleIndex == 1) {
                        if (orientation.equals("L")) {
                            if (!actionButtonsLeft) {
                                buttonLayout.addRule(RelativeLayout.RIGHT_OF, R.id.textviewclient);
                                margLeft = 12;
                            } else {
                                margLeft = 0;
                            }
                            if (hiddenButtons == 0) {
                                margTop = 2;
                            } else {
                                // Example: two hidden buttons in landscape give the first button a
                                // top margin of (2-1)*70+5 = 75, scaled by heightScale.
                                margTop = ((hiddenButtons - 1) * 70) + 5;
                            }
                        } else {
                            buttonLayout.addRule(RelativeLayout.BELOW, R.id.textviewclient);
                            if (hiddenButtons == 0) {
                                margTop = 15;
                                margLeft = 2;
                            } else {
                                margLeft = ((hiddenButtons - 1) * 77) + 5;
                                margTop = 15;
                            }
                        }
                    } else {
                        if (orientation.equals("L")) {
                            if (!actionButtonsLeft) {
                                buttonLayout.addRule(RelativeLayout.RIGHT_OF, R.id.textviewclient);
                                margLeft = 12;
                            } else {
                                margLeft = 0;
                            }
                            margTop = 15;
                            // lastButton is always set here, since the first visible button takes
                            // the visibleIndex 1 branch.
                            buttonLayout.addRule(RelativeLayout.BELOW, getButtonId(lastButton));
                        } else {
                            buttonLayout.addRule(RelativeLayout.BELOW, R.id.textviewclient);
                            buttonLayout.addRule(RelativeLayout.RIGHT_OF, getButtonId(lastButton));
                            margTop = 15;
                            margLeft = 15;
                        }
                    }
                    buttonLayout.topMargin = (int) (margTop * heightScale);
                    buttonLayout.leftMargin = (int) (margLeft * widthScale);
                    button.setLayoutParams(buttonLayout);
                    button.setBackground(createButtonBackground(colorScheme[1]));
                    String backGroundColor;
                    if (action.equals("SPEA")) {
                        if (buttons[x].charAt(9) == 'Y') {
                            backGroundColor = buttons[x].substring(19, 26);
                        } else {
                            // Without its own colours the speak button uses colorScheme[8], while
                            // the others use colorScheme[1].
                            backGroundColor = colorScheme[8];
                        }
                        // In SPPA mode a short press only pauses, so a long press on the button or
                        // its icon calls stopSpeaking.
                        if (speakButtonMode.equals("SPPA")) {
                            button.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    stopSpeaking();
                                    return true;
                                }
                            });
                            iconButton.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    stopSpeaking();
                                    return true;
                                }
                            });
                        }
                    } else {
                        if (buttons[x].charAt(9) == 'Y') {
                            backGroundColor = buttons[x].substring(19, 26);
                        } else {
                            backGroundColor = colorScheme[1];
                        }
                    }
                    button.setBackground(createButtonBackground(backGroundColor));

                    if (buttons[x].charAt(7) == 'I') {
                        iconButton.setVisibility(View.VISIBLE);
                        button.setTextColor(Color.TRANSPARENT);
                        RelativeLayout.LayoutParams buttonIconLayout;
                        if (action.equals("SPEA")) {
                            buttonIconLayout = new RelativeLayout.LayoutParams(iconHeight + 3, iconHeight + 3);
                        } else {
                            buttonIconLayout = new RelativeLayout.LayoutParams(iconHeight, iconHeight);
                        }
                        // getRules returns anchor ids indexed by verb, 0 when none is set; copying
                        // RIGHT_OF and BELOW puts the icon in its button's cell, and the margins
                        // add half the size difference to centre it, e.g. a 104-high button and
                        // 70-high icon add 17.
                        int[] relations = buttonLayout.getRules();
                        buttonIconLayout.addRule(RelativeLayout.RIGHT_OF, relations[RelativeLayout.RIGHT_OF]);
                        buttonIconLayout.addRule(RelativeLayout.BELOW, relations[RelativeLayout.BELOW]);
                        int topMarg = (buttonHeight - iconHeight) / 2;
                        int leftMarg = (buttonWidth - iconHeight) / 2;
                        buttonIconLayout.topMargin = ((int) (margTop * heightScale)) + topMarg;
                        buttonIconLayout.leftMargin = ((int) (margLeft * widthScale)) + leftMarg;
                        iconButton.setLayoutParams(buttonIconLayout);

                        String iconColor;
                        if (buttons[x].charAt(9) == 'Y') {
                            // Own icon colour goes through SpeechHelper.maybeLighten with the
                            // screen background colorScheme[0].
                            iconColor = SpeechHelper.maybeLighten(action, buttons[x].substring(11, 18), colorScheme[0]);
                        } else {
                            iconColor = colorScheme[7];
                        }
                        int iconCol = Color.parseColor(iconColor);
                        iconButton.getBackground().setColorFilter(iconCol, PorterDuff.Mode.MULTIPLY);
                        // The colour is kept in the tag so tintButton("TAG") can restore it after
                        // flashButton greys the icon.
                        iconButton.setTag(iconColor);
                        if (action.equals("SPEA")) {
                            // These two fields let updateSpeakIcon re-tint the speak icon whenever
                            // its drawable changes.
                            speakIconColor=iconColor;
                            hasSpeakIcon=true;
                        }
                    } else {
                        button.setTextColor(Color.parseColor(colorScheme[4]));
                        if (iconButton != null) {
                            iconButton.setVisibility(View.GONE);
                        }
                        if (buttons[x].charAt(37) == 'B') {
                            button.setTypeface(Typeface.DEFAULT_BOLD);
                        } else {
                            button.setTypeface(Typeface.DEFAULT);
                        }
                        // Position 39 'L' makes the text larger: by a quarter when position 35 is
                        // also 'L', otherwise by a fifth, e.g. 28 px becomes 35 or 33.6.
                        if (buttons[x].charAt(39) == 'L') {
                          if (buttons[x].charAt(35) == 'L') {
                            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize() + button.getTextSize() / 4);
                          } else {
                            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize() + button.getTextSize() / 5);
                          }
                        }
                        // Text from position 41 on is a custom label unless it starts with 'X';
                        // with position 35 'L', the localized label's line breaks become spaces.
                        if (buttons[x].length() > 41) {
                            if (buttons[x].charAt(41) != 'X') {
                                button.setText(buttons[x].substring(41));
                            } else {
                                if (buttons[x].charAt(35) == 'L') {
                                    button.setText(getButtonLabel(action).replace("\n", " "));
                                } else {
                                    button.setText(getButtonLabel(action));
                                }
                            }
                        } else {
                            if (buttons[x].charAt(35) == 'L') {
                                button.setText(getButtonLabel(action).replace("\n", " "));
                            } else {
                                button.setText(getButtonLabel(action));
                            }
                        }
                    }
                    visibleIndex++;
                    lastButton = action;
                } else {
                    button.setVisibility(View.GONE);
                    if (iconButton != null) {
                        iconButton.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception excep) {
            // A malformed entry stops layout partway; the default configuration is saved so the
            // next loadSettings uses it, while the current screen keeps what was already placed.
            excep.printStackTrace();
            prefs.edit().putString("fullscreenactionbuttons", defaultActionButtonsConfig).commit();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only acts when a key is assigned: the speak key toggles speaking on release, and the
        // show key closes the screen with result "close" on press; other keys get the default
        // handling.
        if ((keyCodeSpeak != 0) || (keyCodeShow !=0)) {
            int action = event.getAction();
            int keyCode = event.getKeyCode();
            if (action == KeyEvent.ACTION_UP) {
                if (keyCode == keyCodeSpeak) {
                    toggleSpeak();
                    return true;
                }
            } else if (action == KeyEvent.ACTION_DOWN) {
                if (keyCode == keyCodeShow) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", "close");
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Toggles speaking, then greys the pressed view and, when the icon is shown, briefly presses
     * the text button under it.
     */
    public void doActionSpeak(View v) {
        toggleSpeak();
        if (speakIcon.getVisibility()==View.VISIBLE) {
          flashButton(v, "SPEA");
          pressFeedback(speakButton);
        } else {
          flashButton(v, "TXT");
        }
    }

    /**
     * Ends the screen with RESULT_OK and a "close" result, the same as the show key.
     */
    public void doClose(View v) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "close");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

  /**
   * Turns the text view upside down or back; empty text is left alone, and rotationChanged makes
   * onDestroy save the state.
   */
  public void doRotateText(View v) {
    if (!(textView.getText().toString().length()==0)) {
      if (!textRotated) {
        textView.setRotation(180);
      } else {
        textView.setRotation(0);
      }
      textRotated = !textRotated;
      rotationChanged = true;
    }
  }
  /**
   * Swaps the speak icon for "SPEAK", "STOP" or "PAUSE"; any other status keeps the drawable but
   * re-applies the tint. Does nothing without a speak icon or for the one engine package excluded
   * here. The tint is applied again because setBackgroundResource gives a drawable without the
   * earlier filter.
   */
  public void updateSpeakIcon(String status) {
    if ((hasSpeakIcon)&&(!ttsEngineName.equals("es.codefactory.vocalizertts"))) {

        if (status.equals("SPEAK")) {
          speakIcon.setBackgroundResource(R.drawable.speak_icon);
        } else if (status.equals("STOP")) {
          speakIcon.setBackgroundResource(R.drawable.stop_icon);
        } else if (status.equals("PAUSE")) {
          speakIcon.setBackgroundResource(R.drawable.pause_icon);
        }
        speakIcon.getBackground().setColorFilter(Color.parseColor(speakIconColor), PorterDuff.Mode.MULTIPLY);
      }
  }


    /**
     * Picks a font size from the text length, shrinks it until each word fits the width, scales it
     * to the screen, and cuts it further when images are shown. Example: 1 character gives 500, 30
     * characters give 200-(30+6) = 164, and 400 or more give 50.
     */
    public void fitTextSize() {
        int textLength=textView.getText().length();
        if (textLength>0) {
            textSize = 200f;
            if (textLength == 1) {
                textSize = textSize + 300f;
          } else if (textLength == 2) {
                textSize = textSize + 180f;
            } else if (textLength < 4) {
                textSize = textSize + 70f;
            } else if (textLength < 6) {
                textSize = textSize + 20f;
            } else if (textLength < 20) {
                textSize = textSize - 0;
            } else if (textLength < 25) {
                textSize = textSize - textLength;
            } else if (textLength < 30) {
              textSize = textSize - (textLength+3);
            } else if (textLength < 35) {
              textSize = textSize - (textLength+6);
            } else if (textLength < 40) {
              textSize = textSize - (textLength+12);
            } else if (textLength < 50) {
              textSize = textSize - (textLength+16);
            }else if (textLength < 60) {
              textSize = textSize - (textLength+14);
            }else if (textLength < 70) {
              textSize = textSize - (textLength+12);
            }else if (textLength < 80) {
              textSize = textSize - (textLength+10);
            }else if (textLength < 90) {
              textSize = textSize - (textLength+6);
            } else if (textLength < 100) {
              textSize = textSize - textLength;
            } else if (textLength < 110) {
              textSize = textSize - (textLength-4);
            } else if (textLength < 120) {
              textSize = textSize - (textLength-9);
            } else if (textLength < 400) {
              if (textLength < 300) {
                // Integer division: 150 characters give 90 - 30/6 = 85, and 350 give 90 - 230/7 =
                // 90 - 32 = 58.
                textSize = 90 - ((textLength - 120) / 6);
              } else {
                textSize = 90 - ((textLength - 120) / 7);
              }
          } else {
                textSize = 50f;
            }
            String[] textWords = textView.getText().toString().split(" ");
            // shrink until every word fits the width
            for (int x = 0; (x < textWords.length) && (textSize > 90); x++) {
                // Each word is measured at the current size, and the size drops by 10 until the
                // word is narrower than 720*widthScale; the reduced size carries on to the next
                // word, and nothing shrinks once the size is 90 or less. Example: from 200, a word
                // too wide at 200 and 190 ends at 180.
                while (textSize > 90) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * widthScale));
                    if (textView.getPaint().measureText(textWords[x]) < (720 * widthScale)) {
                        break;
                    }
                    textSize = textSize - 10f;
                }
            }
            // Up to here the size is unscaled; from here it is in pixels, and PinchZoomListener
            // multiplies this stored value.
            textSize = textSize * widthScale;
            if ((imageUsed)&&(textSize>75)) {
                if (imageSpanCount==1) {
                    textSize =textSize*0.90f;
                }
                else if (imageSpanCount>1) {
                    float adjustedTextSize;
                    // Example: three images at size 180 give 180/1.8 = 100; two images at size 80
                    // give 66.7, raised to 70; results above 150 are capped.
                    adjustedTextSize=textSize/(0.6f*Math.min(imageSpanCount,3));
                    textSize=Math.max(70f,adjustedTextSize);
                    if (textSize>150) {
                      textSize=150;
                    }
                }

            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Tints a visible icon with a colour string, or with "TAG" restores the colour that
     * layoutActionButtons stored in its tag; a bad tag is ignored silently.
     */
    public void tintButton(String action, String tint) {
        Button iconButton=getIconButton(action);
        if ((iconButton!=null)&&(iconButton.getVisibility()==View.VISIBLE)) {
            if (tint.equals("TAG")) {
                try {
                    int iconCol = Color.parseColor(iconButton.getTag().toString());
                    iconButton.getBackground().setColorFilter(iconCol, PorterDuff.Mode.MULTIPLY);
                } catch (Exception excep) {

                }
            } else {
                int iconCol = Color.parseColor(tint);
                iconButton.getBackground().setColorFilter(iconCol, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Applies colours and sizes the text view for the orientation, sets button fonts, then places
     * the buttons last, because they anchor to the text view.
     */
    public void layoutScreen() {
        rootLayout.setBackgroundColor(Color.parseColor(colorScheme[0]));
        RelativeLayout.LayoutParams textViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (orientation.equals("L")) {
            textView.setHeight((int) (heightScale * 700));
            textView.setWidth((int) (widthScale * 1107));
            if (actionButtonsLeft) {
                // With buttons on the left in landscape, the text view is anchored to the right of
                // the speak button.
                textViewLayout.addRule(RelativeLayout.RIGHT_OF, R.id.speakbtnxmlclient);
                textViewLayout.leftMargin = (int) (widthScale * 10);
            }
        } else {
            textView.setHeight((int) (heightScale * 1050));
            textView.setWidth((int) (widthScale * 760));
        }
        textView.setPadding((int) (widthScale * 10), 0, (int) (widthScale * 5), 0);
        textView.setLayoutParams(textViewLayout);
        textView.setTextColor(Color.parseColor(colorScheme[5]));
        Drawable textViewBackground=getResources().getDrawable(R.drawable.custom_edittext);
        textViewBackground.setColorFilter(Color.parseColor(colorScheme[6]), PorterDuff.Mode.MULTIPLY);
        textView.setBackground(textViewBackground);

        if (textRotated) {
          textView.setRotation(180);
        }
        soundButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27 * widthScale*fontScale);
        volumeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * widthScale*fontScale);
        speakButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * widthScale*fontScale);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * widthScale*fontScale);
        rotateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * widthScale*fontScale);
        // For app language "de" the close label gets a smaller font.
        if (appLanguage.equals("de")) {
            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * widthScale*fontScale);
        } else {
            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * widthScale*fontScale);
        }

        layoutActionButtons();
    }
    /**
     * Creates the engine with the stored package name. When init succeeds, onInit applies rate,
     * pitch, voice, listener and audio attributes in that order, then may start speaking;
     * setUtteranceListener has to come before any speak so the first utterance is tracked.
     */
    public void initTts() {
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setSpeechRate(speechRate);
                    tts.setPitch(pitch);

                    applyVoice();
                    setUtteranceListener();
                    if ((alwaysUseSpeaker)&&(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build();
                        tts.setAudioAttributes(audioAttributes);
                    }
                    // An auto-speak delay in milliseconds takes precedence over directShowSpeak,
                    // which onCreate sets before initTts runs.
                    if (autoSpeakTime!=0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                speakWithSettings();
                            }
                        }, autoSpeakTime);
                    } else if (directShowSpeak.equals("J")) {
                        speakWithSettings();
                    }
                }
            }
        }, ttsEngineName);  // TTS engine package name
    }


    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result","back");
        setResult(RESULT_CANCELED,returnIntent);
        super.onBackPressed();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes metrics and lays the screen out again; the font size is not fitted again.
        super.onConfigurationChanged(newConfig);
        updateScreenMetrics();
        layoutScreen();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and setContentView so the views are
        // built with it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        if (prefs.getBoolean("darkthemesettings", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fullscreen);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; "showtext", "hashmappresent" and "directshowspeak" are
        // read from them.
        String inputText = extras.getString("showtext");
        // Runs before the images are sized, since that uses heightScale.
        updateScreenMetrics();
        imageUsed=extras.getBoolean("imageUsed");
        boolean largeImage=extras.getBoolean("largeimage");
        Spannable spannableText = new SpannableString("");
        imageSpanCount=0;
        if (imageUsed) {
            Spannable spannedText = SpeechHelper.spannedText;
            if (spannedText!=null) {
                ImageSpan[] imageSpans = spannedText.getSpans(0, spannedText.length(), ImageSpan.class);
                for (ImageSpan imageSpan : imageSpans) {
                    Drawable drawable = imageSpan.getDrawable();
                    int imageSize=180;
                    if (largeImage) {imageSize=300;}
                    // Each image becomes a square of 180*heightScale, or 300*heightScale with
                    // "largeimage"; the count later shrinks the font in fitTextSize.
                    drawable.setBounds(0, 0, (int)(heightScale*imageSize), (int)(heightScale*imageSize));
                    imageSpanCount++;
                }
                spannableText = spannedText;
            }
        }

        directShowSpeak = extras.getString("directshowspeak");
        // equals is called on the extra, so "hashmappresent" has to be present.
        if (extras.getString("hashmappresent").equals("J")) {
            speechCorrections = (HashMap) extras.getSerializable("hashmapspeechcorr");
        }
        if (extras.containsKey("recordingtapped")) {
            recordingPath = extras.getString("recordingtapped");
        } else {
            recordingPath ="";
        }

        rootLayout = (LinearLayout) findViewById(R.id.rootlayout);
        soundButton = (Button) findViewById(R.id.soundbtnxmlclient);
        soundIcon = (Button) findViewById(R.id.soundiconxmlclient);
        volumeButton = (Button) findViewById(R.id.volencbtnxmlclient);
        volumeIcon = (Button) findViewById(R.id.volenciconxmlclient);
        speakButton = (Button) findViewById(R.id.speakbtnxmlclient);
        speakIcon = (Button) findViewById(R.id.speakicon);
        sendButton = (Button) findViewById(R.id.sendbtnxmlclient);
        sendIcon = (Button) findViewById(R.id.sendicon);
        closeButton = (Button) findViewById(R.id.closebtnxmlclient);
        closeIcon = (Button) findViewById(R.id.closeicon);
        rotateButton = (Button) findViewById(R.id.rotatebtnxmlclient);
        rotateIcon = (Button) findViewById(R.id.rotateicon);
        textView = (TextView) findViewById(R.id.textviewclient);

        // Must come before stringResources and setText, which read appLanguage and highlightWords.
        loadSettings();

        stringResources = new LocalizedStrings(this, appLanguage);
        // The SPANNABLE buffer type lets the listener and stopSpeaking cast getText() to Spannable
        // to add highlight spans.
        if (highlightWords) {
            if (imageUsed) {
                textView.setText(spannableText, TextView.BufferType.SPANNABLE);
             }  else {
                textView.setText(inputText, TextView.BufferType.SPANNABLE);
            }
        } else {
            if (imageUsed) {
                textView.setText(spannableText);
            } else {
                textView.setText(inputText);
            }
        }
        // The engine starts only after the text is set, because onInit may speak straight away;
        // fitTextSize needs the text too.
        initTts();
        fitTextSize();

        layoutScreen();
        scaleDetector = new ScaleGestureDetector(this, new PinchZoomListener());
        gestureDetector = new GestureDetector(this, new ScrollListener());
        // Every touch on the text goes to the pinch and scroll detectors and is consumed.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                scaleDetector.onTouchEvent(motionEvent);
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
        attentionSound = prefs.getString("attentionsound","default");
        // Hardware volume keys then control STREAM_MUSIC, the stream the attention sound and the
        // volume dialog use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onDestroy() {
        // Releases the shared player and shuts the engine down so neither outlives the activity.
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
        } catch (Exception excep) {
            excep.printStackTrace();
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (rotationChanged) {
            // Saved only when the user rotated the text on this screen, so loadSettings restores
            // it next time.
            prefs.edit().putBoolean("textrotated", textRotated).commit();
        }
        super.onDestroy();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Plays the attention sound, then greys the pressed view and presses the text button when its
     * icon is shown.
     */
    public void startAttentionSound(View v) {
        playAttentionSound(attentionSound);
        if (soundIcon.getVisibility()==View.VISIBLE) {
          flashButton(v, "SOUN");
          pressFeedback(soundButton);
        } else {
          flashButton(v, "TXT");
        }
    }

    public void startSend(View v) {
        // Reloaded from preferences before sizing the share message.
        screenInches = prefs.getFloat("screeninches", 1.0f);
        String sendText = textView.getText().toString();
        SpeechHelper.shareText(this,sendText, stringResources.shareEmptyMessage,stringResources.shareEmptyTitle,screenInches);
        if (sendIcon.getVisibility()==View.VISIBLE) {
          flashButton(v, "SEND");
          pressFeedback(sendButton);
        } else {
          flashButton(v, "TXT");
        }
    }

    /**
     * Shows a dialog whose seek bar spans 0 to the maximum STREAM_MUSIC volume, starting at the
     * current level.
     */
    public void startVolumeDialog(View v) {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.volume_dialog, null);

        final SeekBar bar=(SeekBar)dialogLayout.findViewById(R.id.seekbar);
          LinearLayout.LayoutParams seekLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          seekLayout.topMargin=(int) (heightScale * 30);
          seekLayout.leftMargin=(int) (widthScale * 40);
          seekLayout.rightMargin=(int) (widthScale * 40);
          seekLayout.bottomMargin=(int) (widthScale * 50);
          bar.setLayoutParams(seekLayout);
          bar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
          bar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Volume changes as the bar moves, not only when OK is pressed.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        builder.setTitle(stringResources.volumeTitle);
        builder.setView(dialogLayout);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK sets the final bar value again; dismissing the dialog another way keeps the
                // volume already set while dragging.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, bar.getProgress(), 0);
            }
        });
        AlertDialog volEncDialog = builder.create();
        volEncDialog.setCanceledOnTouchOutside(false);
        volEncDialog.show();
        Button okButton = volEncDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (okButton != null) {
          okButton.setTextSize(18);
        }
        // The window width is set after show so it replaces the size chosen when the dialog was
        // shown.
        volEncDialog.getWindow().setLayout((int) (widthScale * 650), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each scale event multiplies the stored size, so zooming accumulates. The stored size is
     * already scaled to the screen.
     */
    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            try {
                float scaleFactor = detector.getScaleFactor();
                textSize = textSize * scaleFactor;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
              } catch (Exception excep) {
                excep.printStackTrace();
              }
            // Returning true marks the event as handled, so the detector measures each next factor
            // from this point and the factors multiply step by step.
            return true;
        }
    }

    /**
     * Scrolls the text view vertically with the finger, kept between the top and the end of the
     * text.
     */
    public class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                if (textView.getLineCount()!=0) {
                    // The end is the bottom of the last line minus the view height plus 50 pixels
                    // of slack, e.g. 1500 px of text in a 1050 px view gives 500.
                    int scrollEndY = (textView.getLayout().getLineTop(textView.getLineCount()) - textView.getHeight()+50);

                    if (scrollEndY < 0) {
                        scrollEndY = 0;
                    }
                    // Scrolls only when the text overflows, the view is not above the top, and the
                    // gesture is not pulling further up while already at the top.
                    if ((scrollEndY > 0) && (textView.getScrollY() >= 0) && (!((textView.getScrollY() == 0) && (((int) distanceY) < 0)))) {
                        // Example: at scroll 10 with distanceY -30, 10 + (-30) is below 0, so the
                        // view snaps to the top.
                        if ((textView.getScrollY() - ((int) distanceY * -1)) < 0) {
                            textView.scrollTo(0, 0);
                        } else if ((textView.getScrollY() + distanceY) > scrollEndY) {
                            textView.scrollTo(0, scrollEndY);
                        } else {
                            textView.scrollBy(0, (int) distanceY);
                        }
                    }
                }
            } catch (Exception excep) {
                excep.printStackTrace();
            }

            return true;
        }
    }
}
