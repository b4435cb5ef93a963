/*
 * Plays one marathon game through the keys of layout A and checks Tetris2002Work after each press.
 * The sequence runs in order: fall, move with repeat, turn both ways, hold, soft drop, and then a
 * hard drop onto four prepared full rows.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The game of gameMode 0 played with the keys of layout A. */
public class MarathonTest {
	@Test
	public void piecesFallMoveTurnHoldDropAndClearRows() throws Exception {
		Phone.startGame(0);
		final Tetris2002Work work = Tetris2002Main.work;
		final int y = work.pieceY;
		// Waits for one fall on the timer before any key is pressed.
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return work.pieceY > y;
			}
		});

		int x = work.pieceX;
		Phone.press('4');
		assertEquals(x - 1, work.pieceX);
		Phone.hold('6', 600);
		assertTrue("a held key repeats", work.pieceX >= x + 2);
		// In layout A, 3 turns right and 1 turns left.
		Phone.press('3');
		assertEquals(1, work.pieceDir);
		Phone.press('1');
		assertEquals(0, work.pieceDir);

		int type = work.pieceType;
		Phone.press('0');
		assertEquals(type, work.getHoldType());
		int next = work.pieceType;
		// The second 0 press is ignored, because a hold is allowed only once per piece.
		Phone.press('0');
		assertEquals("hold only once a piece", next, work.pieceType);

		int[] tile = new int[1];
		// Reads the colour of this piece type's tile from images[7] at x = type * 6 + 3, y = 3,
		// then looks for it on screen as the ghost.
		Tetris2002Main.images[7].getRGB(tile, 0, 1, work.pieceType * 6 + 3, 3, 1, 1);
		assertTrue("the ghost shows", Phone.count(Phone.screen(), tile[0] & 0xffffff) > 0);

		int row = work.pieceY, score = work.getScore();
		Phone.hold('8', 300);
		assertTrue(work.pieceY > row);
		assertTrue("a soft drop scores", work.getScore() > score);

		// Four full rows under the piece: a hard drop clears them all.
		for (int r = 20; r < 24; r++) {
			for (int c = 2; c < 12; c++) {
				work.cells[c][r] = 2;
				work.groups[c][r] = 999;
			}
		}
		Phone.press('1');
		final int queued = work.getNextTypes()[0];
		Phone.press('2');
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				return work.getLines() == 4 && (Integer) Phone.get("gameStep") == 10;
			}
		});
		assertEquals(queued, work.pieceType);
		assertEquals(1, Phone.get("sessionTetris"));
		assertTrue(work.getScore() >= 800);
		// Level 1 has a goal of 5, and the 4-row award of 8 passes it.
		assertEquals("the goal of 5 passed", 2, work.getLevel());
		assertFalse(work.isFullRow(23));
		assertTrue("time runs", work.getPlaySeconds() > 0);
	}
}
