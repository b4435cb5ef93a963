import static org.junit.Assert.*;

import org.junit.Test;

/** In the cascade game a block left hanging after a clear falls and clears again as a chain. */
public class CascadeTest {
	@Test
	public void hangingBlocksFallAndChain() throws Exception {
		Phone.startGame(1);
		assertEquals(1, Tetris2002Main.gameMode);
		final Tetris2002Work work = Tetris2002Main.work;
		// Row 23 full, row 22 open at column 11, and one block above that gap.
		for (int x = 2; x < 12; x++) {
			work.cells[x][23] = 3;
			work.groups[x][23] = 900;
			work.cells[x][22] = (byte) (x < 11 ? 3 : 0);
			work.groups[x][22] = (short) (x < 11 ? 901 : 0);
		}
		work.cells[11][21] = 4;
		work.groups[11][21] = 902;
		Phone.press('4');
		Phone.press('2');
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				return (Integer) Phone.get("gameStep") == 10 && work.getLines() == 2;
			}
		});
		assertEquals("the second clear is a chain of 2", 2, Phone.get("maxChain"));
		assertEquals(1, Phone.get("maxLines"));
		assertTrue("100 x 1, then 100 x 2 for the chain", work.getScore() >= 300);
		assertEquals(0, work.cells[11][21]);
	}
}
