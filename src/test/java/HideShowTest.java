/*
 * Hides the game's canvas behind a form and calls pauseApp, as an incoming call would. It then
 * checks that the play timer stops and that startApp brings the game back in its pause menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Hidden by the phone the loop idles; shown again the game comes back in its pause menu. */
public class HideShowTest {
	@Test
	public void hiddenGameIdlesAndReturnsPaused() throws Exception {
		Phone.startGame(0);
		Phone.frames(3);
		Phone.midletDisplay().setCurrent(new Form("Incoming call"));
		MIDletBridge.getMIDletAccess().pauseApp();
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Canvas.paused;
			}
		});
		// The play time is read by reflection before and after a 300 ms wait; if the loop were
		// still running, time would have grown.
		int time = Phone.field(Tetris2002Work.class, "time").getInt(Tetris2002Main.work);
		Thread.sleep(300);
		assertEquals("the loop idles", time, Phone.field(Tetris2002Work.class, "time").getInt(Tetris2002Main.work));

		MIDletBridge.getMIDletAccess().startApp();
		Phone.frames(2);
		assertFalse(Canvas.paused);
		// Mode 40 is the running game, as Phone.startGame waits for it.
		assertEquals(40, Phone.mode());
		assertEquals("in the pause menu", true, Phone.get("paused"));
		assertEquals(1, Phone.get("pauseStep"));
	}
}
