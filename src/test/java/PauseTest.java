/*
 * Exercises the pause menu of a running game: it turns the ghost off, changes and then cancels the
 * key layout, restores the defaults and visits the instructions. It finally sets the ghost off
 * again and continues, checking that continuing saves the setting.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The pause menu's settings, key config, default settings and instructions, then continue saves. */
public class PauseTest {
	@Test
	public void pauseMenuChangesSettingsAndContinueSaves() throws Exception {
		Phone.startGame(0);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(true, Phone.get("paused"));
		boolean[] options = (boolean[]) Phone.get("options");

		Phone.press('8');
		Phone.press('8');
		Phone.press('4');
		assertFalse("ghost off", options[0]);

		Phone.press('8');
		Phone.press('8');
		Phone.press('8');
		Phone.press('5');
		Phone.press('6');
		assertEquals(1, Phone.get("keyConfig"));
		Phone.press(Phone.RIGHT_SOFT);
		// The right soft key cancels the layout change, restoring the earlier layout 0.
		assertEquals("cancel restores the layout", 0, Phone.get("keyConfig"));

		Phone.press('8');
		Phone.press('5');
		// The left soft key here restores the default settings, which turns the ghost back on.
		Phone.press(Phone.LEFT_SOFT);
		assertTrue("default settings", options[0]);

		Phone.press('8');
		Phone.press('5');
		Phone.waitMode(80);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMode(40);
		assertEquals("back to the paused game", true, Phone.get("paused"));

		// Five moves up bring the cursor back to the ghost setting before 4 turns it off again.
		// Two more moves up then reach the row that continues the game.
		for (int i = 0; i < 5; i++)
			Phone.press('2');
		Phone.press('4');
		Phone.press('2');
		Phone.press('2');
		Phone.press('5');
		assertEquals(false, Phone.get("paused"));
		assertEquals("the ghost setting saved", 0, Phone.savedRecord()[0]);
	}
}
