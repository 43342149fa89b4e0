/*
 * Moves through the app's activities the way a user would: start builds and resumes the main
 * screen, next creates whatever activity the current screen last started, and close tears a screen
 * down and brings the one below back. Started intents are taken from Robolectric's queues on the
 * starting activity, so each helper consumes the intent it uses and the next call sees the
 * following one. A screen started for a result gets its result handed back by close through the
 * requests map, so every next should be matched by a close of the same screen.
 */
package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import appstore.AppStore;
import keystore.DeviceKeyStore;

import java.util.HashMap;
import java.util.Map;

/** Drives the app's screens the way a person reaches them, for the tests. */
public final class Screens {

	/**
	 * Screens created from a start for a result, mapped to their request; close removes the entry.
	 * Being static, it is shared by all tests in the process.
	 */
	private static final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts the app as the launcher does; the first start's instructions are passed over. */
	public static ActivityController<MainActivity> start() {
		DeviceKeyStore.install();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent first = shadowOf(main.get()).peekNextStartedActivity();
		// Consuming the instructions intent here keeps it from being taken by a later call to
		// next.
		if (first != null && first.getComponent().getClassName().equals(FirstTimeInstructions.class.getName())) {
			shadowOf(main.get()).getNextStartedActivity();
		}
		return main;
	}

	/**
	 * Opens row `row` of the main screen's settings menu (0 general, 1 layout, 2 speech,
	 * 3 categories, 4 backups, 5 profiles, 6 speech corrections) and creates the screen it starts.
	 */
	public static <T extends Activity> ActivityController<T> openSetting(ActivityController<MainActivity> main, int row, Class<T> screen) {
		settingsRow(main.get(), row);
		return next(main, screen);
	}

	/** Clicks row `row` of the main screen's settings menu (rows 7 and 8 toggle directspeak and directspeakclear). */
	public static void settingsRow(MainActivity main, int row) {
		action(main, "SETT");
		ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The adapter builds the row view passed to the click; position and id are both the row
		// number.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Clicks the main screen's action button with this code (CLEA, SPEA, SHOW, ...). */
	public static void action(MainActivity main, String code) {
		main.findViewById(R.id.actionbuttons).findViewWithTag(code).performClick();
	}

	/** Creates the screen that `from` started last, which must be of class `screen`; `from` goes to the background. */
	public static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> from, Class<T> screen) {
		// Peeked before the plain intent is taken, because a start for a result is also queued
		// with its request and only the plain intent is consumed below.
		ShadowActivity.IntentForResult request = shadowOf(from.get()).peekNextStartedActivityForResult();
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The starting screen is paused and stopped before the new one is created, the order a
		// device uses.
		from.pause().stop();
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		// filterEquals compares action, data, type, component and categories but not extras, so a
		// request is paired only with the intent it started.
		if (request != null && request.intent.filterEquals(intent)) {
			requests.put(controller.get(), request);
			// The request also leaves the starting screen's queue, so a later next does not pair
			// it with another intent.
			shadowOf(from.get()).getNextStartedActivityForResult();
		}
		return controller;
	}

	/** Closes `screen` and brings `back` to the front again, with the screen's result when it was started for one. */
	public static void close(ActivityController<? extends Activity> screen, ActivityController<? extends Activity> back) {
		ShadowActivity.IntentForResult request = requests.remove(screen.get());
		screen.pause().stop().destroy();
		// back is restarted and handed the result before it resumes, so its result handler runs
		// first, as on a device.
		back.restart();
		if (request != null) {
			shadowOf(back.get()).receiveResult(request.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
		}
		back.resume();
	}

	/** Buys the full version through the Upgrade screen that `from` has just started, with the app store set to paid. */
	public static void buyFullVersion(ActivityController<? extends Activity> from) {
		// The store reports paid only around the buy click, so later checks see an unpaid store
		// again.
		AppStore.setPaid(true);
		Intent intent = shadowOf(from.get()).getNextStartedActivityForResult().intent;
		Upgrade upgrade = Robolectric.buildActivity(Upgrade.class, intent).setup().get();
		upgrade.findViewById(R.id.upgrade_buy).performClick();
		AppStore.setPaid(false);
		// The Upgrade screen is never closed; its result code and intent go to the starting
		// screen's result handler directly.
		shadowOf(from.get()).receiveResult(intent, shadowOf(upgrade).getResultCode(), shadowOf(upgrade).getResultIntent());
	}
}
