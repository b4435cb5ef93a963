/*
 * Opens the instructions from menu row 4 and moves through them with keys. It compares GmodeHelp's
 * topLine against the screen's scroll state: the arrows page, left and right jump by section, and
 * digits jump to anchors.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The help text pages, sections and anchors, with its scroll bar; the right soft key goes back. */
public class InstructionsTest {
	static int topLine() throws Exception {
		return Phone.field(GmodeHelp.class, "topLine").getInt(null);
	}

	@Test
	public void pagesSectionsAnchorsAndBack() throws Exception {
		Phone.startToMenu();
		Phone.menu(4);
		Phone.waitMode(80);
		assertEquals(0, topLine());
		// The thumb is counted as white pixels on the first page.
		int thumb = Phone.count(Phone.screen(), 0xffffff);
		Phone.press(Phone.arrow(Canvas.DOWN));
		int page = Phone.field(GmodeHelp.class, "linesPerPage").getInt(null);
		assertEquals(page, topLine());
		assertTrue("the scroll bar shows", thumb > 0);
		Phone.press(Phone.arrow(Canvas.UP));
		assertEquals(0, topLine());

		Phone.press(Phone.arrow(Canvas.RIGHT));
		int section1 = topLine();
		assertTrue(section1 > 0);
		Phone.press('3');
		int anchor3 = topLine();
		assertTrue(anchor3 > section1);
		Phone.press(Phone.arrow(Canvas.LEFT));
		// The left arrow goes back one section start, landing between section 1 and anchor 3.
		assertTrue(topLine() < anchor3 && topLine() > section1);
		Phone.press('0');
		assertEquals(0, topLine());

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMode(30);
	}
}
