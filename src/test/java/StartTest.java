/*
 * Starts the MIDlet and checks that all 14 images load at their expected sizes, that the ranking
 * starts at its default, that the help text is read, and that the program goes on to the title.
 * readImage and readBytes are also fed through fewAtATime, which caps each read at 3 bytes, so
 * they must keep reading until their data is complete.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/** The MIDlet loads its images, records and help text and reaches the intro, then the title. */
public class StartTest {
	@Test
	public void loadsEverythingAndReachesTheTitle() throws Exception {
		Phone.start();
		assertEquals("the loading bar reached the last image", 14, GmodeLogo.progressCount);
		int[][] sizes = { { 27, 128 }, { 60, 8 }, { 42, 128 }, { 54, 24 }, { 60, 7 }, { 276, 22 }, { 230, 8 },
				{ 54, 24 }, { 21, 3 }, { 44, 6 }, { 50, 8 }, { 39, 68 }, { 27, 15 }, { 128, 94 } };
		for (int i = 0; i < 14; i++) {
			assertEquals(sizes[i][0], Tetris2002Main.images[i].getWidth());
			assertEquals(sizes[i][1], Tetris2002Main.images[i].getHeight());
		}
		Tetris2002Main main = Phone.main();
		// The resource is read through the 3-byte cap and the 4096-byte buffer, and the first
		// image still comes back 27 wide.
		assertEquals(27, main.readImage(fewAtATime(main.getClass().getResourceAsStream("Tetris2002.jah")), new byte[4096]).getWidth());
		byte[] msg = { 'a', 'b', 0, 0, 0, 0, 0 };
		// Of msg's seven bytes the result keeps "ab" and fills the rest with the five letters that
		// end the stream, which arrive at most 3 at a time.
		byte[] read = main.readBytes(fewAtATime(new ByteArrayInputStream(new byte[] { 0, 2, 0, 5, 'h', 'e', 'l', 'l', 'o' })), new byte[16], msg);
		assertEquals("abhello", new String(read));
		assertEquals("default ranking", 300, ((int[][]) Phone.get("scores"))[0][0]);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.field(GmodeHelp.class, "lineCount").getInt(null) > 0;
			}
		});
		assertTrue(((String) Phone.field(GmodeHelp.class, "helpText").get(null)).startsWith("<!0>"));
		Phone.waitMode(20);
	}

	/** A stream that gives at most 3 bytes a read, as a phone's may. */
	static InputStream fewAtATime(InputStream in) {
		return new FilterInputStream(in) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 3));
			}
		};
	}
}
