/*
 * Checks the menu's wrapping cursor and the starting level's bounds through key presses, including
 * the arrow colours on screen. It then checks that select starts the marathon at the chosen level.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The menu's rows wrap, the starting level stays in 1..15 with its arrows, select starts. */
public class MenuTest {
	@Test
	public void rowsWrapLevelsStayInRangeAndSelectStarts() throws Exception {
		Phone.startToMenu();
		// Moving up from row 0 wraps to the last row, 5 (EXIT). Moving down from there wraps back
		// to 0.
		Phone.press('2');
		assertEquals(5, Phone.get("menuCursor"));
		Phone.press('8');
		assertEquals(0, Phone.get("menuCursor"));

		int[] levels = (int[]) Phone.get("levels");
		Phone.press('4');
		assertEquals(0, levels[0]);
		// At the lowest level the left arrow is drawn dim (0x3600cf) and the right one white. At
		// the highest the two swap.
		assertEquals("left arrow dim", 0x3600cf, Phone.pixel(68, 28));
		assertEquals(0xffffff, Phone.pixel(124, 28));
		for (int i = 0; i < 15; i++)
			Phone.press('6');
		assertEquals(14, levels[0]);
		assertEquals(0xffffff, Phone.pixel(68, 28));
		assertEquals("right arrow dim", 0x3600cf, Phone.pixel(124, 28));

		Phone.press('5');
		Phone.waitMode(40);
		assertEquals(0, Tetris2002Main.gameMode);
		// Level row 14 is stored 1-based as level 15.
		assertEquals(15, Tetris2002Main.work.getLevel());
	}
}
