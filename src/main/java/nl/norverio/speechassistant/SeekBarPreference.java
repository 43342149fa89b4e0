/*
 * A preference row with a seek bar and a value label that stores an int under its key as the user
 * drags. The android:key set in XML picks the range, and the volume key instead reads and sets the
 * music stream volume through AudioManager. The constructor fixes min, max and, for volume, the
 * current value. onCreateView reads the stored value for the other keys and configures the bar,
 * and onProgressChanged saves each change the user makes.
 */
package nl.norverio.speechassistant;

import android.content.Context;
import android.media.AudioManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements
		SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar;
	private TextView valueView;
	/**
	 * Raised above 0 only for recordingrate, to 50.
	 */
	private int minValue = 0;
	private int maxValue;
	private int defaultValue = 100;
	private int value;
	/**
	 * With a step of 1 the rounding in onProgressChanged leaves values unchanged.
	 */
	private int keyStep = 1;
	private String key;
	/**
	 * Set only for the volume key and used only when the key is volume.
	 */
	private AudioManager audioManager = null;

	/** The constructor receives the attributes from settings */
	public SeekBarPreference(Context theContext, AttributeSet attrs) {
		super(theContext, attrs);
		// The key comes from the android:key attribute and decides the range. Only the last branch
		// reads maximumValue from the XML; every key but volume reads defaultValue (100 if absent).
		key = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "key");
		if (key.equals("volume")) {

			audioManager = (AudioManager) theContext.getSystemService(Context.AUDIO_SERVICE);
			// For volume the range is 0 to the device's music stream maximum, and the start value
			// is the live volume, not a stored preference.
			maxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		} else {

			defaultValue = attrs.getAttributeIntValue(
					"http://schemas.android.com/apk/res/android", "defaultValue", 100);
			if (key.equals("textboxtextsize")) {
				maxValue = 60;
			} else {
				if (key.equals("phrasebuttontextsize")
						|| key.equals("catbuttontextsize")) {
					maxValue = 30;
				} else {
					if (key.equals("recordingrate")) {
						minValue = 50;
						maxValue = 150;
					} else {
						maxValue = attrs
								.getAttributeIntValue(
										"http://schemas.android.com/apk/res/nl.norverio.speechassistant",
										"maximumValue", 200);
					}
				}
			}
		}
	}

	/** The seekbar creation method */
	@Override
	protected View onCreateView(ViewGroup parent) {

		// Calls super, but returns its own inflated layout instead of the default view.
		super.onCreateView(parent);
		// Create layout
		LayoutInflater li = LayoutInflater.from(getContext());
		View preferencesView = li.inflate(R.layout.preferences_seekbar, null);
		seekBar = (SeekBar) preferencesView
				.findViewById(R.id.preferences_seekbar_component);
		valueView = (TextView) preferencesView
				.findViewById(R.id.preferences_seekbar_value);
		if (!key.equals("volume")) {
			// Read each time the view is built, so the bar shows the stored value; volume keeps
			// the value read in the constructor.
			value = getPersistedInt(defaultValue);
		}
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setKeyProgressIncrement(keyStep); // keyStep increment
		// The range is set before setProgress, so the progress is clamped to the final range
		// rather than to an older one.
		seekBar.setMin(minValue);
		seekBar.setMax(maxValue);
		seekBar.setProgress(value);
		valueView.setText(String.valueOf(value));
		return preferencesView;

	}

	/** Method used to process the progress change from seek bar */
	@Override
	public void onProgressChanged(SeekBar seekBar, int newValue, boolean fromTouch) {

		// Only user changes are stored; the setProgress call in onCreateView reports fromTouch as
		// false and so writes nothing.
		if (fromTouch) {
			if (keyStep >= 1) {										// Apply keyStep increment
				value = Math.round(newValue / keyStep) * keyStep;
			} else {
				value = newValue;
			}
			valueView.setText(String.valueOf(newValue));			// Set value in textbox
			// The raw bar value is stored and shown. For volume it also becomes the stream volume,
			// and flags 0 means no system volume panel appears.
			persistInt(newValue);
			if (key.equals("volume")){								// Set system volume
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newValue, 0);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
