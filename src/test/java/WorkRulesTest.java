import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

/** The rules of both games that Tetris2002Work keeps. */
public class WorkRulesTest {
	static final int T = 1, I = 6;

	/** A game at level 1 with the piece of this type in play at (6, 5). */
	static Tetris2002Work game(int type) throws Exception {
		Tetris2002Work work = new Tetris2002Work(null);
		work.init(1, 0);
		Method bringIn = Tetris2002Work.class.getDeclaredMethod("bringIn", int.class);
		bringIn.setAccessible(true);
		bringIn.invoke(work, type);
		return work;
	}

	static void fill(Tetris2002Work work, int row, int fromX, int toX) {
		for (int x = fromX; x <= toX; x++) {
			work.D3[x][row] = 3;
			work.D4[x][row] = 99;
		}
	}

	@Test
	public void turnsTryTheirShiftsAtWalls() throws Exception {
		Tetris2002Work work = game(T);
		assertTrue(work.D3(1));
		assertEquals(1, work.D9);
		assertTrue(work.D3(-1));
		assertEquals(0, work.D9);
		assertEquals(6, work.D7);

		// The upright four in a row at the left wall turns flat only two cells to the right.
		work = game(I);
		assertTrue(work.D3(1));
		while (work.D0(-1, 0))
			;
		assertEquals(2, work.D7);
		assertTrue(work.D3(1));
		assertEquals(2, work.D9);
		assertEquals(4, work.D7);

		// Walled in, no shift fits: the turn fails and nothing moves.
		work = game(T);
		fill(work, 6, 2, 11);
		fill(work, 3, 2, 11);
		work.D3[8][5] = work.D3[4][5] = 3;
		assertFalse(work.D3(1));
		assertEquals(0, work.D9);
		assertEquals(6, work.D7);
	}

	@Test
	public void fallAndLockTimers() throws Exception {
		Tetris2002Work work = game(T);
		work.D0(999);
		assertFalse(work.D22());
		work.D0(1);
		assertTrue(work.D22());
		assertFalse("the fall timer restarted", work.D22());
		assertEquals(0, work.D9());

		assertTrue(work.D24());
		work.D14();
		work.D0(499);
		assertFalse(work.D24());
		work.D0(1);
		assertTrue(work.D24());

		work.init(1, 19);
		assertEquals("level 20 falls 20 rows beyond the first", 20, work.D9());
	}

	@Test
	public void holdOnceAPiece() throws Exception {
		Tetris2002Work work = game(T);
		byte next = work.D11()[0];
		assertTrue(work.D29());
		assertTrue(work.D30());
		work.D41();
		assertEquals(T, work.D12());
		assertEquals(next, work.D6);
		assertFalse(work.D29());

		assertTrue(work.D19());
		assertTrue(work.D29());
		int current = work.D6;
		assertTrue(work.D30());
		assertEquals("the held piece comes back", T, work.D6);
		assertEquals(current, work.D12());
		assertEquals(6, work.D7);
		assertEquals(5, work.D8);
	}

	@Test
	public void movesDropsAndTheGhost() throws Exception {
		Tetris2002Work work = game(T);
		assertEquals(23, work.D13);
		assertTrue(work.D0(true));
		assertEquals("a soft drop scores 1 a row", 1, work.D5());
		work.D31();
		assertEquals(23, work.D8);
		assertEquals("a hard drop scores 2 a row", 1 + 2 * 17, work.D5());
		assertTrue(work.D23());
		assertFalse(work.D0(false));
	}

	@Test
	public void fullRowsAreCountedAndRemoved() throws Exception {
		Tetris2002Work work = game(T);
		fill(work, 23, 2, 11);
		fill(work, 22, 2, 10);
		fill(work, 21, 2, 11);
		work.D3[11][20] = 5;
		assertEquals(2, work.D26());
		assertEquals(21, work.D27());
		assertFalse(work.D2(22));

		assertTrue(work.D39());
		assertEquals("the row above moved down", 0, work.D3[11][23]);
		assertTrue(work.D2(22));
		assertTrue(work.D39());
		assertEquals(5, work.D3[11][22]);
		assertFalse(work.D39());
	}

	@Test
	public void pointsAwardsGoalAndLevel() throws Exception {
		Tetris2002Work work = game(T);
		assertEquals(5, work.D7());
		for (int y = 20; y < 24; y++)
			fill(work, y, 2, 11);
		work.D26();
		work.D37();
		work.updateScoreMarathon();
		assertEquals(800, work.D4());
		assertEquals(8, work.D3());
		assertEquals(4, work.D2());
		assertTrue("the goal of 5 is passed", work.D38());
		assertEquals(2, work.D6());
		assertEquals(5 - 8 + 10, work.D7());

		// The cascade multiplies by the chain: one row at level 2 in the second clear.
		work = game(T);
		work.init(1, 1);
		fill(work, 23, 2, 11);
		work.D26();
		work.D37();
		work.D37();
		work.updateScoreCascade();
		assertEquals(100 * 2 * 2, work.D4());
		assertEquals(1, work.D3());
		assertFalse(work.D38());
		assertEquals(10 - 1, work.D7());
	}

	@Test
	public void aTSpinNeedsATurnAndThreeCorners() throws Exception {
		for (int corners = 2; corners <= 3; corners++) {
			Tetris2002Work work = game(T);
			fill(work, 23, 2, 11);
			work.D3[6][23] = 0;
			if (corners == 3)
				work.D3[5][21] = 3;
			work.D7 = 6;
			work.D8 = 22;
			work.D9 = 1;
			assertTrue(work.D3(1));
			work.D33();
			work.D36();
			assertEquals(corners == 3, work.D32());
			assertEquals(corners == 3 ? 400 : 0, work.D5());
			assertEquals(corners == 3 ? 4 : 0, work.D3());
		}

		// A move after the turn spoils it.
		Tetris2002Work work = game(T);
		work.D3[5][4] = work.D3[7][4] = work.D3[5][6] = 3;
		assertTrue(work.D3(1));
		assertTrue(work.D0(0, 1));
		assertTrue(work.D0(0, -1));
		work.D33();
		work.D36();
		assertFalse(work.D32());
	}

	@Test
	public void cascadeGroupsSplitFallAndLand() throws Exception {
		Tetris2002Work work = game(T);
		fill(work, 23, 2, 10);
		// One group cut in two by an empty row: the upper part hangs over column 11.
		work.D3[11][20] = work.D3[11][22] = 4;
		work.D4[11][20] = work.D4[11][22] = 7;
		work.D3[10][22] = 4;
		work.D4[10][22] = 7;
		work.D35();
		assertTrue(work.D4[11][20] != work.D4[11][22]);
		assertEquals(work.D4[10][22], work.D4[11][22]);

		assertEquals("the part on row 20 falls, the rest stays", 1, work.D40());
		assertEquals(4, work.D3[11][21]);
		assertEquals(4, work.D3[11][22]);
		assertEquals("it lands", 2, work.D40());
		assertEquals(0, work.D3[11][20]);
		assertEquals(0, work.D40());
	}

	@Test
	public void gameOverFillsFromTheTopBlock() throws Exception {
		Tetris2002Work work = game(T);
		assertEquals(24, work.D28());
		work.D3[7][10] = 2;
		assertEquals(10, work.D28());
		work.D3[7][2] = 2;
		assertEquals(4, work.D28());
		work.D4(23);
		for (int x = 2; x < 12; x++) {
			assertEquals(8, work.D3[x][23]);
			assertEquals(work.D4[2][23], work.D4[x][23]);
		}
		assertTrue(work.D4[2][23] != 0);
	}
}
