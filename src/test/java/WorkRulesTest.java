/*
 * Exercises Tetris2002Work with no canvas. Each test starts a level-1 game with a chosen piece
 * brought in by the private bringIn, sets cells and groups by hand, and then checks one rule:
 * turns with wall shifts, fall and lock timers, hold, drops and their scores, row clears, marathon
 * and cascade scoring, T-spins, cascade groups or the game-over fill. Columns 2 to 11 form the
 * playing rows, which both fill and fillGrey cover.
 */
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

	/**
	 * Fills columns fromX to toX of one row with block 3 in group 99. Calling it with 2 to 11
	 * makes a full row, and stopping at 10 leaves column 11 open.
	 */
	static void fill(Tetris2002Work work, int row, int fromX, int toX) {
		for (int x = fromX; x <= toX; x++) {
			work.cells[x][row] = 3;
			work.groups[x][row] = 99;
		}
	}

	@Test
	public void turnsTryTheirShiftsAtWalls() throws Exception {
		Tetris2002Work work = game(T);
		assertTrue(work.turn(1));
		assertEquals(1, work.pieceDir);
		assertTrue(work.turn(-1));
		assertEquals(0, work.pieceDir);
		// A right turn followed by a left turn returns to direction 0 with no shift.
		assertEquals(6, work.pieceX);

		// The upright four in a row at the left wall turns flat only two cells to the right.
		work = game(I);
		assertTrue(work.turn(1));
		while (work.move(-1, 0))
			;
		assertEquals(2, work.pieceX);
		assertTrue(work.turn(1));
		assertEquals(2, work.pieceDir);
		assertEquals(4, work.pieceX);

		// Walled in, no shift fits: the turn fails and nothing moves.
		work = game(T);
		fill(work, 6, 2, 11);
		fill(work, 3, 2, 11);
		// Rows 3 and 6 are full and cells 4 and 8 of row 5 are set, so the T at (6, 5) has no room
		// for its turned shape under any shift.
		work.cells[8][5] = work.cells[4][5] = 3;
		assertFalse(work.turn(1));
		assertEquals(0, work.pieceDir);
		assertEquals(6, work.pieceX);
	}

	@Test
	public void fallAndLockTimers() throws Exception {
		Tetris2002Work work = game(T);
		// At level 1 a fall is due after 1000 units of advance: 999 is not enough, and one more
		// is.
		work.advance(999);
		assertFalse(work.isFallDue());
		work.advance(1);
		assertTrue(work.isFallDue());
		assertFalse("the fall timer restarted", work.isFallDue());
		assertEquals(0, work.getExtraFallRows());

		// Before restartLockTimer the lock is already due. After it, 500 units must pass.
		assertTrue(work.isLockDue());
		work.restartLockTimer();
		work.advance(499);
		assertFalse(work.isLockDue());
		work.advance(1);
		assertTrue(work.isLockDue());

		work.init(1, 19);
		assertEquals("level 20 falls 20 rows beyond the first", 20, work.getExtraFallRows());
	}

	@Test
	public void holdOnceAPiece() throws Exception {
		Tetris2002Work work = game(T);
		byte next = work.getNextTypes()[0];
		assertTrue(work.canHold());
		// canHold is checked after both hold and markHoldUsed. The T goes to hold, and the first
		// next type comes into play.
		assertTrue(work.hold());
		work.markHoldUsed();
		assertEquals(T, work.getHoldType());
		assertEquals(next, work.pieceType);
		assertFalse(work.canHold());

		assertTrue(work.nextPiece());
		assertTrue(work.canHold());
		int current = work.pieceType;
		// This second hold has no markHoldUsed and swaps the pieces, so the T returns to the start
		// position.
		assertTrue(work.hold());
		assertEquals("the held piece comes back", T, work.pieceType);
		assertEquals(current, work.getHoldType());
		assertEquals(6, work.pieceX);
		assertEquals(5, work.pieceY);
	}

	@Test
	public void movesDropsAndTheGhost() throws Exception {
		Tetris2002Work work = game(T);
		assertEquals(23, work.ghostY);
		assertTrue(work.fall(true));
		assertEquals("a soft drop scores 1 a row", 1, work.getScore());
		work.hardDrop();
		assertEquals(23, work.pieceY);
		// The soft drop took the T from row 5 to 6, and the hard drop takes it 17 rows to 23 at 2
		// each: 1 + 34 = 35.
		assertEquals("a hard drop scores 2 a row", 1 + 2 * 17, work.getScore());
		assertTrue(work.isLanded());
		// Once landed the piece cannot fall, so fall(false) returns false.
		assertFalse(work.fall(false));
	}

	@Test
	public void fullRowsAreCountedAndRemoved() throws Exception {
		Tetris2002Work work = game(T);
		fill(work, 23, 2, 11);
		fill(work, 22, 2, 10);
		fill(work, 21, 2, 11);
		// Rows 21 and 23 are full and row 22 lacks column 11. The 5 at (11, 20) lets the test
		// follow the rows above as they move down.
		work.cells[11][20] = 5;
		assertEquals(2, work.countFullRows());
		assertEquals(21, work.getTopFullRow());
		assertFalse(work.isFullRow(22));

		// Each call removes one full row. Removing row 23 moves everything above it down by one,
		// so row 22's gap reaches row 23 and the full row 21 becomes row 22.
		assertTrue(work.removeFullRow());
		assertEquals("the row above moved down", 0, work.cells[11][23]);
		assertTrue(work.isFullRow(22));
		// Removing that row brings the 5 down from row 21 to 22. No full row is left, so the next
		// call returns false.
		assertTrue(work.removeFullRow());
		assertEquals(5, work.cells[11][22]);
		assertFalse(work.removeFullRow());
	}

	@Test
	public void pointsAwardsGoalAndLevel() throws Exception {
		Tetris2002Work work = game(T);
		assertEquals(5, work.getGoal());
		for (int y = 20; y < 24; y++)
			fill(work, y, 2, 11);
		// Four full rows at level 1 give 800 points and an award of 8. That passes the goal of 5,
		// so the level rises to 2 and the leftover is carried into the new goal.
		work.countFullRows();
		work.addChain();
		work.updateScoreMarathon();
		assertEquals(800, work.getPoints());
		assertEquals(8, work.getAward());
		assertEquals(4, work.getLines());
		assertTrue("the goal of 5 is passed", work.isLevelUp());
		assertEquals(2, work.getLevel());
		assertEquals(5 - 8 + 10, work.getGoal());

		// The cascade multiplies by the chain: one row at level 2 in the second clear.
		work = game(T);
		work.init(1, 1);
		fill(work, 23, 2, 11);
		work.countFullRows();
		work.addChain();
		work.addChain();
		// At level 2 the goal starts at 10, and an award of 1 leaves 9, so there is no level up.
		work.updateScoreCascade();
		assertEquals(100 * 2 * 2, work.getPoints());
		assertEquals(1, work.getAward());
		assertFalse(work.isLevelUp());
		assertEquals(10 - 1, work.getGoal());
	}

	@Test
	public void aTSpinNeedsATurnAndThreeCorners() throws Exception {
		for (int corners = 2; corners <= 3; corners++) {
			Tetris2002Work work = game(T);
			fill(work, 23, 2, 11);
			work.cells[6][23] = 0;
			if (corners == 3)
				work.cells[5][21] = 3;
			work.pieceX = 6;
			work.pieceY = 22;
			work.pieceDir = 1;
			// The turn is the last action before lockPiece and checkTSpin.
			assertTrue(work.turn(1));
			work.lockPiece();
			work.checkTSpin();
			assertEquals(corners == 3, work.isTSpin());
			// With three corners the T-spin scores 400 and awards 4, and with two it scores
			// nothing.
			assertEquals(corners == 3 ? 400 : 0, work.getScore());
			assertEquals(corners == 3 ? 4 : 0, work.getAward());
		}

		// A move after the turn spoils it.
		Tetris2002Work work = game(T);
		// Three of the four corners around (6, 5) are filled, so only the moves after the turn
		// keep it from counting.
		work.cells[5][4] = work.cells[7][4] = work.cells[5][6] = 3;
		assertTrue(work.turn(1));
		assertTrue(work.move(0, 1));
		assertTrue(work.move(0, -1));
		work.lockPiece();
		work.checkTSpin();
		assertFalse(work.isTSpin());
	}

	@Test
	public void cascadeGroupsSplitFallAndLand() throws Exception {
		Tetris2002Work work = game(T);
		fill(work, 23, 2, 10);
		// One group cut in two by an empty row: the upper part hangs over column 11.
		work.cells[11][20] = work.cells[11][22] = 4;
		work.groups[11][20] = work.groups[11][22] = 7;
		work.cells[10][22] = 4;
		work.groups[10][22] = 7;
		// splitGroups gives the detached block on row 20 its own group, while (10, 22) and (11,
		// 22) stay in one group.
		work.splitGroups();
		assertTrue(work.groups[11][20] != work.groups[11][22]);
		assertEquals(work.groups[10][22], work.groups[11][22]);

		// The lower part rests on (10, 23), so only the upper block drops one row, to 21, just
		// above it. The second call returns 2 and a third returns 0.
		assertEquals("the part on row 20 falls, the rest stays", 1, work.fallCascade());
		assertEquals(4, work.cells[11][21]);
		assertEquals(4, work.cells[11][22]);
		assertEquals("it lands", 2, work.fallCascade());
		assertEquals(0, work.cells[11][20]);
		assertEquals(0, work.fallCascade());
	}

	@Test
	public void gameOverFillsFromTheTopBlock() throws Exception {
		Tetris2002Work work = game(T);
		// An empty board gives 24, one past the last row. A block at row 10 gives 10, but one at
		// row 2 still gives 4.
		assertEquals(24, work.getTopBlockRow());
		work.cells[7][10] = 2;
		assertEquals(10, work.getTopBlockRow());
		work.cells[7][2] = 2;
		assertEquals(4, work.getTopBlockRow());
		// fillGrey(23) sets every playing cell of row 23 to block 8 under one nonzero group.
		work.fillGrey(23);
		for (int x = 2; x < 12; x++) {
			assertEquals(8, work.cells[x][23]);
			assertEquals(work.groups[2][23], work.groups[x][23]);
		}
		assertTrue(work.groups[2][23] != 0);
	}
}
