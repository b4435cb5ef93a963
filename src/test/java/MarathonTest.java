import static org.junit.Assert.*;

import org.junit.Test;

/** Job 5: the game of gameMode 0 played with the keys of layout A. */
public class MarathonTest {
	@Test
	public void piecesFallMoveTurnHoldDropAndClearRows() throws Exception {
		Phone.startGame(0);
		final Tetris2002Work work = Tetris2002Main.work;
		final int y = work.D8;
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return work.D8 > y;
			}
		});

		int x = work.D7;
		Phone.press('4');
		assertEquals(x - 1, work.D7);
		Phone.hold('6', 600);
		assertTrue("a held key repeats", work.D7 >= x + 2);
		Phone.press('3');
		assertEquals(1, work.D9);
		Phone.press('1');
		assertEquals(0, work.D9);

		int type = work.D6;
		Phone.press('0');
		assertEquals(type, work.D12());
		int next = work.D6;
		Phone.press('0');
		assertEquals("hold only once a piece", next, work.D6);

		int[] tile = new int[1];
		Tetris2002Main.images[7].getRGB(tile, 0, 1, work.D6 * 6 + 3, 3, 1, 1);
		assertTrue("the ghost shows", Phone.count(Phone.screen(), tile[0] & 0xffffff) > 0);

		int row = work.D8, score = work.D5();
		Phone.hold('8', 300);
		assertTrue(work.D8 > row);
		assertTrue("a soft drop scores", work.D5() > score);

		// Four full rows under the piece: a hard drop clears them all.
		for (int r = 20; r < 24; r++) {
			for (int c = 2; c < 12; c++) {
				work.D3[c][r] = 2;
				work.D4[c][r] = 999;
			}
		}
		Phone.press('1');
		final int queued = work.D11()[0];
		Phone.press('2');
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				return work.D2() == 4 && (Integer) Phone.get("gameStep") == 10;
			}
		});
		assertEquals(queued, work.D6);
		assertEquals(1, Phone.get("sessionTetris"));
		assertTrue(work.D5() >= 800);
		assertEquals("the goal of 5 passed", 2, work.D6());
		assertFalse(work.D2(23));
		assertTrue("time runs", work.D1() > 0);
	}
}
