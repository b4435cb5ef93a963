/*
 * Walks the options screen from the menu, turning off the ghost and switching the key layout. It
 * visits and leaves the instructions, then checks the saved record after leaving options, and that
 * help opened from the menu returns to the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Options from the menu: a setting, the key layout, instructions and back; leaving saves. */
public class OptionsTest {
	@Test
	public void optionsChangeAndLeavingSaves() throws Exception {
		Phone.startToMenu();
		Phone.menu(2);
		Phone.waitMode(60);
		// Key 4 on the first row turns the ghost option off.
		Phone.press('4');
		assertFalse(((boolean[]) Phone.get("options"))[0]);

		Phone.press('8');
		Phone.press('8');
		Phone.press('8');
		Phone.press('5');
		Phone.press('6');
		Phone.press('5');
		assertEquals(1, Phone.get("keyConfig"));

		Phone.press('8');
		Phone.press('8');
		Phone.press('5');
		Phone.waitMode(80);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMode(60);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMode(30);
		// The saved record keeps the settings as its first 8 bytes, the ghost first, followed by
		// the layout as an int at offset 8.
		assertEquals("ghost off saved", 0, Phone.savedRecord()[0]);
		assertEquals("layout saved", 1, Phone.savedInt(8));

		Phone.menu(2);
		Phone.waitMode(80);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.frames(1);
		assertEquals("help from the menu goes back to the menu", 30, Phone.mode());
	}
}
