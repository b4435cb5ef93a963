import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The right soft key on the title asks to end; No returns to the title, Yes quits. */
public class CloseDialogTest {
	@Test
	public void noReturnsToTheTitleAndYesQuits() throws Exception {
		Phone.start();
		Phone.press('5');
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMode(90);
		Phone.press('8');
		Phone.press('5');
		Phone.waitMode(20);
		Phone.press('3');
		Phone.waitMode(90);
		assertSame(Tetris2002Main.midlet, MIDletBridge.getCurrentMIDlet());
		Phone.display().keyPressed('5');
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != Tetris2002Main.midlet;
			}
		});
	}
}
