/*
 * Presses 5 on the intro well before its 3 s timeout, then samples the title's prompt band 30
 * times at 50 ms intervals. Both a drawn and a blank state have to appear before 5 leads on to the
 * menu.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** The intro gives way at once on 5; the title blinks its prompt; 5 goes to the menu. */
public class IntroTitleTest {
	@Test
	public void introGivesWayAndTitleBlinksUntil5() throws Exception {
		Phone.start();
		long shown = System.currentTimeMillis();
		Phone.press('5');
		Phone.waitMode(20);
		assertTrue("left before its 3 s", System.currentTimeMillis() - shown < 2500);
		boolean on = false, off = false;
		for (int i = 0; i < 30; i++) {
			BufferedImage screen = Phone.screen();
			int prompt = 0;
			for (int x = 0; x < 128; x++) {
				for (int y = 110; y < 126; y++) {
					// Any non-white pixel in rows 110 to 125 of the game area counts as the prompt
					// showing.
					if ((screen.getRGB(PlatformJ.offsetX + x, PlatformJ.offsetY + y) & 0xffffff) != 0xffffff)
						prompt++;
				}
			}
			on |= prompt > 0;
			off |= prompt == 0;
			Thread.sleep(50);
		}
		assertTrue("the prompt shows and hides", on && off);
		Phone.press('5');
		Phone.waitMode(30);
	}
}
