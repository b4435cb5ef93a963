/*
 * Drives GmodeHelp directly, without keys, after Phone.start has loaded the MIDlet. It reads its
 * private line table and scroll state by reflection. Each test calls initialize again with its own
 * text, so no state carries over from one test to the next.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** GmodeHelp: line breaking, pages, sections and anchors, and a text that fits on one page. */
public class HelpRulesTest {
	static Font font;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		// MIDP constants: FACE_MONOSPACE (32), STYLE_PLAIN (0), SIZE_MEDIUM (0).
		font = Font.getFont(32, 0, 0);
	}

	static int get(String name) throws Exception {
		return Phone.field(GmodeHelp.class, name).getInt(null);
	}

	static String line(String text, int n) throws Exception {
		// Holds two entries per line, the start and end offsets of that line within the text.
		short[] ranges = (short[]) Phone.field(GmodeHelp.class, "lineRanges").get(null);
		return text.substring(ranges[2 * n], ranges[2 * n + 1]);
	}

	@Test
	public void linesBreakBetweenWordsWithinTheWidth() throws Exception {
		String text = "";
		for (int i = 0; i < 20; i++)
			text += "word" + i + " ";
		text += "\nnext";
		GmodeHelp.initialize(text, font, 128, 128, 4);
		int lines = get("lineCount");
		assertTrue(lines > 2);
		// The last two lines are left out: the one closed by the newline and the line "next".
		for (int n = 0; n < lines - 2; n++) {
			String line = line(text, n);
			// The width is checked after trim, so a line's trailing space does not count against
			// the limit.
			assertTrue("fits: " + line, font.stringWidth(line.trim()) <= 124);
			assertTrue("ends between words: " + line, line.endsWith(" "));
		}
		assertEquals("a newline ends a line", "next", line(text, lines - 1));
	}

	@Test
	public void pagesSectionsAndAnchors() throws Exception {
		String text = "<!0>top\n";
		for (int i = 1; i < 40; i++)
			text += (i == 10 ? "<!1>" : i == 20 ? "<HR><!2>" : i == 38 ? "<!3>" : "") + "line " + i + "\n";
		GmodeHelp.initialize(text, font, 128, 128, 4);
		int page = get("linesPerPage");
		int last = get("lineCount") - page;

		assertTrue(GmodeHelp.isMoveDown());
		assertFalse(GmodeHelp.isMoveUp());
		assertTrue(GmodeHelp.movePage(1));
		assertEquals(page, get("topLine"));
		assertTrue(GmodeHelp.movePage(5));
		// Paging past the end stops at lineCount - linesPerPage instead of leaving a part-empty
		// page.
		assertEquals("the last page fills the screen", last, get("topLine"));
		assertFalse(GmodeHelp.movePage(1));
		assertTrue(GmodeHelp.movePage(-9));
		assertEquals(0, get("topLine"));

		assertTrue(GmodeHelp.moveSection(1));
		assertEquals(10, get("topLine"));
		assertTrue(GmodeHelp.moveSection(1));
		assertEquals(20, get("topLine"));
		assertTrue(GmodeHelp.moveSection(-1));
		assertEquals(10, get("topLine"));
		assertTrue(GmodeHelp.moveTag(3));
		assertEquals("an anchor on the last page", last, get("topLine"));
		assertTrue(GmodeHelp.moveTag(0));
		assertEquals(0, get("topLine"));
		assertFalse("no such anchor", GmodeHelp.moveTag(7));
	}

	@Test
	public void aTextOnOnePageStays() throws Exception {
		GmodeHelp.initialize("<!0>one\n<!1>two", font, 128, 128, 4);
		assertEquals(2, get("lineCount"));
		assertFalse(GmodeHelp.isMoveDown());
		assertFalse(GmodeHelp.movePage(1));
		assertEquals(0, get("topLine"));
	}
}
