package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appstore.AppStore;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	@After
	public void unpaid() {
		AppStore.setPaid(false);
	}

	@Test
	public void anUnpaidPurchaseLeavesTheFreeVersion() {
		Upgrade upgrade = Robolectric.buildActivity(Upgrade.class).setup().get();
		upgrade.findViewById(R.id.upgrade_buy).performClick();
		assertFalse(Screens.prefs().getBoolean("fullversion", false));
		assertEquals("The purchase was not completed.", ((TextView) upgrade.findViewById(R.id.upgrade_message)).getText().toString());
		assertFalse(upgrade.isFinishing());
	}

	@Test
	public void aPaidPurchaseStoresTheFullVersion() {
		// The flag must be set before the click, because the purchase asks the store only when the
		// buy button is clicked.
		AppStore.setPaid(true);
		Upgrade upgrade = Robolectric.buildActivity(Upgrade.class).setup().get();
		upgrade.findViewById(R.id.upgrade_buy).performClick();
		assertTrue(Screens.prefs().getBoolean("fullversion", false));
		assertTrue(upgrade.isFinishing());
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(upgrade).getResultCode());
	}
}
