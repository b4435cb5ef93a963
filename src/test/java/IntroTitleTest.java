import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: the intro gives way at once on 5; the title blinks its prompt; 5 goes to the menu. */
public class IntroTitleTest {
	@Test
	public void introGivesWayAndTitleBlinksUntil5() throws Exception {
		Phone.start();
		long shown = System.currentTimeMillis();
		Phone.press('5');
		assertEquals(20, Phone.mode());
		assertTrue("left before its 3 s", System.currentTimeMillis() - shown < 2500);
		boolean on = false, off = false;
		for (int i = 0; i < 30; i++) {
			int prompt = Phone.count(Phone.screen(), 0x0000ff);
			on |= prompt > 0;
			off |= prompt == 0;
			Thread.sleep(50);
		}
		assertTrue("the prompt shows and hides", on && off);
		Phone.press('5');
		Phone.waitMode(30);
	}
}
