import static org.junit.Assert.*;

import org.junit.Test;

/** The pieces stack up until one can't come in; the field fills grey; the result ranks and saves. */
public class GameOverTest {
	@Test
	public void stackedOutGameShowsItsRankAndSavesIt() throws Exception {
		Phone.startGame(0);
		final Tetris2002Work work = Tetris2002Main.work;
		for (int r = 20; r < 24; r++) {
			for (int c = 2; c < 12; c++)
				work.cells[c][r] = 2;
		}
		Phone.press('4');
		while ((Integer) Phone.get("gameStep") < 90)
			Phone.press('2');
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				return (Integer) Phone.get("gameStep") > 100;
			}
		});
		for (int c = 2; c < 12; c++)
			assertEquals("grey from the bottom", 8, work.cells[c][23]);

		Phone.waitMode(50);
		assertTrue(work.getScore() >= 800);
		assertEquals("RANK 1", Phone.get("rankText"));
		assertEquals("saved first", work.getScore(), Phone.savedInt(12));
		Phone.press('5');
		Phone.waitMode(10);
	}
}
