/*
 * Drives the records screen with keys only: it moves through the four tabs, then opens the
 * submenu's reset twice, cancelling the first time and confirming the second. The 999 planted in
 * the first ranking tells the two paths apart: the cancel keeps it, and the confirm replaces it
 * with the saved default 300.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The records' four tabs and the submenu's reset, which asks first. */
public class RecordsScreenTest {
	@Test
	public void tabsAndResetAll() throws Exception {
		Phone.startToMenu();
		((int[][]) Phone.get("scores"))[0][0] = 999;
		Phone.menu(3);
		Phone.waitMode(70);
		for (int i = 0; i < 4; i++)
			Phone.press('6');
		assertEquals(3, Phone.get("recordTab"));
		Phone.press('4');
		assertEquals(2, Phone.get("recordTab"));

		Phone.press(Phone.LEFT_SOFT);
		Phone.press('8');
		Phone.press('5');
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("cancel keeps the records", 999, ((int[][]) Phone.get("scores"))[0][0]);
		Phone.press('5');
		Phone.press('5');
		assertEquals(300, ((int[][]) Phone.get("scores"))[0][0]);
		assertEquals("and saves them", 300, Phone.savedInt(12));

		Phone.press(Phone.LEFT_SOFT);
		Phone.press('8');
		Phone.press('8');
		Phone.press('5');
		Phone.waitMode(30);
	}
}
