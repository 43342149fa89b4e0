/*
 * Checks the instruction pages that MainActivity starts on its first run. firstStart builds
 * MainActivity itself and takes the started FirstTimeInstructions with Screens.next. The pager is
 * moved with the next and previous buttons; next on the last page ends the screen. Czech gets a
 * shorter set of pages, with the third page indicator hidden.
 */
package nl.norverio.speechassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstTimeInstructionsTest {

	private ActivityController<FirstTimeInstructions> firstStart() {
		// Building MainActivity fresh makes it take its first-run path, which starts
		// FirstTimeInstructions.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		return Screens.next(main, FirstTimeInstructions.class);
	}

	@Test
	public void theFirstStartShowsTheInstructionsAndASecondStartDoesNot() {
		FirstTimeInstructions instructions = firstStart().get();
		ViewPager pager = instructions.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Welcome", ((TextView) pager.getChildAt(0).findViewById(R.id.txtHeader)).getText().toString());
		// A second MainActivity in the same test starts no activity, so the first run was
		// remembered.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void nextAndPreviousMoveThroughThePagesAndNextOnTheLastReturns() {
		FirstTimeInstructions instructions = firstStart().get();
		ViewPager pager = instructions.findViewById(R.id.pager);
		View next = instructions.findViewById(R.id.btnNext);
		// Two taps of next from page 0 reach page 2, the last of three, where the button reads
		// Start.
		next.performClick();
		next.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Start", ((TextView) next).getText().toString());
		instructions.findViewById(R.id.btnPrev).performClick();
		assertEquals(1, pager.getCurrentItem());
		// From page 1, the first next reaches the last page and the second one, now Start,
		// finishes the screen.
		next.performClick();
		next.performClick();
		assertTrue(instructions.isFinishing());
	}

	@Test
	public void eachPagesTitleShowsBelowTheTitleBar() {
		FirstTimeInstructions instructions = firstStart().get();
		// Drains the looper so layout has run before screen positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		((ViewPager) instructions.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.txtHeader).getLocationOnScreen(at);
		// The header's top edge must lie at or below the action bar's height.
		assertTrue(at[1] >= instructions.getActionBar().getHeight());
	}

	@Test
	public void czechHasTwoPages() {
		// The language is stored before the first start, so the pager is built in Czech.
		Screens.prefs().edit().putString("apptaal", "cs").commit();
		FirstTimeInstructions instructions = firstStart().get();
		assertEquals(2, ((ViewPager) instructions.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(View.GONE, instructions.findViewById(R.id.imgPageIndicator3).getVisibility());
	}
}
