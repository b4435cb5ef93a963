/*
 * Calls the key queue of GmodeSystemJC on the running main object. The game loop is paused, so
 * only the test takes keys. Each test starts from clearKey, or from an already emptied queue.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** GmodeSystemJC: the queue of pressed keys, held-key repeat and clearing. */
public class KeyQueueTest {
	static Tetris2002Main keys;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		// The game loop idles and leaves the queue to the test.
		Canvas.paused = true;
		Thread.sleep(200);
		keys = Phone.main();
		keys.clearKey();
	}

	@Test
	public void pressesComeOutInOrderAndAFullQueueDropsThem() throws Exception {
		keys.addKeyBuf(6);
		keys.addKeyBuf(9);
		keys.setKeyState(5, 0);
		// Each setKeyState call takes one queued key and puts it in both lastKey and currentKey.
		// With the queue empty, lastKey is 0.
		assertEquals(6, keys.lastKey);
		assertEquals(6, keys.currentKey);
		keys.setKeyState(5, 0);
		assertEquals(9, keys.lastKey);
		keys.setKeyState(5, 0);
		assertEquals(0, keys.lastKey);

		for (int i = 0; i < 40; i++)
			keys.addKeyBuf(1 + i % 20);
		int n = 0;
		while (keys.getKey() != 0)
			n++;
		// Of 40 keys added, only 30 come out, so the queue drops presses once it holds that many.
		assertEquals(30, n);
	}

	@Test
	public void aHeldKeyRepeatsAfterTheThresholdAtTheInterval() throws Exception {
		// With interval 0, a held key first fires on the 6th frame and then on every frame.
		// Interval 3 fires on the 6th frame and then on every third frame.
		assertEquals("the game loop's setKeyState(5, 0)", "0000055555", held(0));
		assertEquals("0000050050", held(3));

		keys.addKeyBuf(7);
		// A queued press replaces the repeat and restarts repeatCount at 0.
		keys.setKeyState(5, 3);
		assertEquals("a press wins over the repeat", 7, keys.currentKey);
		assertEquals(0, keys.repeatCount);
	}

	/** Holds key 5 for ten frames of setKeyState(5, interval); what currentKey gave on each. */
	private String held(int interval) {
		keys.clearKey();
		keys.setKeyState(5, interval);
		// Setting keyBits stands for key 5 being physically down, with nothing queued.
		GmodeSystemJC.keyBits = GmodeSystemJC.keyMasks[5];
		String fired = "";
		for (int i = 0; i < 10; i++) {
			keys.setKeyState(5, interval);
			fired += keys.currentKey;
			assertEquals(0, keys.lastKey);
			assertEquals(GmodeSystemJC.keyMasks[5], keys.keyState);
		}
		return fired;
	}

	@Test
	public void clearEmptiesTheQueueAndReleasesHeldKeys() throws Exception {
		keys.addKeyBuf(6);
		GmodeSystemJC.keyBits = GmodeSystemJC.keyMasks[6];
		keys.clearKey();
		keys.setKeyState(5, 0);
		assertEquals(0, keys.lastKey);
		assertEquals(0, keys.keyState);
	}
}
